package worms;

/** The AI's log: one line per step, printed only while Game.debugMode is on. */
public final class DebugLog {

    public static void print(String s) {
        if (Game.debugMode) {
            System.out.println("AI: " + s);
        }
    }
}
