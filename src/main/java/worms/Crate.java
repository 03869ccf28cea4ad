package worms;

/** A crate of ammo lying in a column; the worm that reaches the column takes it. */
public final class Crate {

    public int column;
    public int weapon;
    public int amount;
}
