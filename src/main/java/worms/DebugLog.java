package worms;

/** The AI's log: one line per step while Game.debugMode is on. */
public final class DebugLog {

    public static void print(String s) {
        System.out.println("AI: " + s);
    }
}
