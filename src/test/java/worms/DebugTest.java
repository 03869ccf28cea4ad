/*
 * Captures standard output, starts the game from debug.jad and, once WormAi reaches state 12,
 * checks that the listed AI log lines appear in order.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class DebugTest {

    @Test
    void withTheDebugSettingOnTheAisStepsAreLogged() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        Start.midlet("debug.jad");
        Start.waitFor(() -> WormAi.state == 12, 30);
        String log = out.toString();
        // the build (its cursor steps and placing), then the weapon, the aim, the power and the shot
        String[] steps = {"AI: menu page 0", "AI: slot 4", "AI: slot 16", "AI: weapon 12 ", "AI: message 138",
            "AI: message 131", "AI: menu page 0", "AI: weapon ", "AI: message 131", "AI: message 143",
            "AI: message 144", "AI: shot from "};
        // Each search starts at the previous match, so the steps must appear in this order. A
        // repeated step such as "AI: message 131" must be a later occurrence, since other steps
        // lie between. The trailing space in "AI: weapon 12 " keeps it from matching a longer
        // number.
        int at = 0;
        for (String step : steps) {
            at = log.indexOf(step, at);
            assertTrue(at >= 0, "no " + step + " in order in:\n" + log);
        }
    }
}
