package worms;

/**
 * Formats the lines of the AI's log. The text table behind the message ids is not part of the
 * project, so a message line carries its id.
 */
public final class DebugText {

    public static String message(int id) {
        return "message " + id;
    }

    public static String shot(int x, int y, int vx, int vy) {
        return "shot from " + x + "," + y + " velocity " + vx + "," + vy;
    }

    public static String airStrike(int x) {
        return "air strike at " + x;
    }

    public static String slot(int n) {
        return "slot " + n;
    }

    public static String menu(int page) {
        return "menu page " + page;
    }

    public static String weapon(int w, int id) {
        return "weapon " + w + " grid column " + id;
    }
}
