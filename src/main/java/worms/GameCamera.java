package worms;

/** The view: positionX is the world x at the middle of the screen. */
public final class GameCamera {

    public static int positionX;
    private static boolean locked;

    public static void scroll(int dir) {
        positionX += (dir == 3) ? Game.cameraScrollSpeed : -Game.cameraScrollSpeed;
    }

    public static void setLocked(boolean b) {
        locked = b;
    }

    /** Keeps what moves at x in view, unless the camera is locked. */
    public static void follow(int x) {
        if (!locked) {
            positionX = x;
            Game.scenery.scrollTo(x);
        }
    }
}
