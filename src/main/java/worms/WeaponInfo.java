package worms;

/**
 * The flight of the 13 move types that WormAi.mapWeaponToMove gives. Move types 5, 6 and 11 are air
 * strikes, 10 the guided shot and 3 the timed release shell; the rest fly as ballistic shots.
 */
public final class WeaponInfo {

    /** Field 6: 0 a plain shot, 1 a lob (the timed release shell too, so it comes down over its target), 2 a lob that lands two columns short. */
    private static final int[] FLIGHT = {1, 1, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** Field 10: 1 when the wind moves the shot. */
    private static final int[] WIND = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 1};
    /** Field 13: blast radius in pixels. */
    private static final int[] RADIUS = {48, 40, 40, 64, 48, 48, 56, 48, 64, 56, 64, 64, 40};
    /** Field 14: blast power, the hit points a structure loses. */
    private static final int[] POWER = {30, 20, 20, 40, 30, 25, 30, 35, 50, 45, 60, 40, 25};

    public static int get(int type, int field) {
        switch (field) {
            case 6:
                return FLIGHT[type];
            case 10:
                return WIND[type];
            case 13:
                return RADIUS[type];
            default:
                return POWER[type];
        }
    }
}
