package worms;

/**
 * The 48 columns of the level, each 128 pixels wide: ground height at the column's middle (y grows
 * upward), the signed rise across the column, the tile code (2 a raised block), and the structure and
 * crate standing there.
 */
public final class Terrain {

    public static int[] ground = new int[48];
    public static int[] slope = new int[48];
    public static int[] tile = new int[48];
    public static Structure[] structures = new Structure[48];
    public static Crate[] crates = new Crate[48];

    public static int tileAt(int col) {
        return tile[col];
    }

    public static int slopeAt(int col) {
        return slope[col];
    }

    public static int columnGroundY(int col) {
        return ground[col];
    }

    /** Follows the column's slope across it; off the map the edge column goes on flat. */
    public static int groundYAt(int x) {
        int col = Game.columnAt(x);
        int offset = Math.max(0, Math.min(127, x + 3072 - col * 128));
        return ground[col] + slope[col] * (offset - 64) / 128;
    }

    public static Structure structureAt(int col) {
        return structures[col];
    }

    public static Crate crateAt(int col) {
        return crates[col];
    }

    public static Worm[] wormsAt(int col) {
        int count = 0;
        for (int n = 0; n < Game.worms.length; n++) {
            if (Game.worms[n].column == col) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        Worm[] found = new Worm[count];
        for (int n = 0; n < Game.worms.length; n++) {
            if (Game.worms[n].column == col) {
                found[--count] = Game.worms[n];
            }
        }
        return found;
    }
}
