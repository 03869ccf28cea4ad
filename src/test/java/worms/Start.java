package worms;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/** Starts the MIDlet as the README does, without a window, and waits on the running game. */
final class Start {

    static void midlet(String jad) {
        Headless.main((jad == null)
                ? new String[] {"--rms", "memory", "--appclassloader", "system", "worms.WormsMidlet"}
                : new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                    "src/test/resources/" + jad, "worms.WormsMidlet"});
        waitFor(() -> Game.turns > 0, 10);
    }

    /** Polls the game until done holds; fails after the given seconds. */
    static void waitFor(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in " + seconds + " s");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
