package worms;

/**
 * A structure standing in one column. Types 0 to 2 are buildings that weapons are fired from, 3 the
 * base, 4 to 6 special buildings and 7 gas.
 */
public final class Structure {

    /** Per type: hit points, width, height, two fields this game leaves 0, and the columns kept from the border. */
    private static final int[][] TABLE = {
        {40, 80, 48, 0, 0, 2},
        {60, 88, 64, 0, 0, 3},
        {80, 96, 80, 0, 0, 4},
        {100, 112, 64, 0, 0, 6},
        {50, 64, 40, 0, 0, 2},
        {50, 64, 40, 0, 0, 2},
        {50, 64, 40, 0, 0, 2},
        {30, 96, 24, 0, 0, 0}};

    public int type;
    public int owner;
    public int hitPoints;
    public int posX;
    public int width;
    public int height;

    public Structure(int type, int owner) {
        this.type = type;
        this.owner = owner;
        hitPoints = TABLE[type][0];
        width = TABLE[type][1];
        height = TABLE[type][2];
    }

    /** Centres the structure in the column. */
    public void placeAt(int col) {
        posX = col * 128 - 3072 + ((128 - width) >> 1);
    }

    /** The height of its roof: the ground under its middle plus its own height. */
    public int topY() {
        return Terrain.groundYAt(posX + (width >> 1)) + height;
    }

    public static int flagFor(int type, int n) {
        return TABLE[type][n];
    }

    /**
     * Bit 1: a structure can stand in the column (no other structure than ignore, no crate, no raised
     * block, not too steep). Bit 2: a structure stands next to it. Bit 4: it is nearer the border than
     * borderGap columns.
     */
    public static byte probe(int col, int borderGap, Structure ignore) {
        byte bits = 0;
        Structure there = Terrain.structureAt(col);
        if ((there == null || there == ignore) && Terrain.crateAt(col) == null && Terrain.tileAt(col) != 2
                && Math.abs(Terrain.slopeAt(col)) <= 65) {
            bits |= 1;
        }
        if ((col > 0 && Terrain.structureAt(col - 1) != null) || (col < 47 && Terrain.structureAt(col + 1) != null)) {
            bits |= 2;
        }
        if (Math.abs(col - Game.borderColumn) < borderGap) {
            bits |= 4;
        }
        return bits;
    }
}
