/*
 * With no jad, runs the default game, waits for an AI shot in state 11, 12 or 18 to finish and for
 * turn 2, then checks that side 1 plays and no "AI:" line was printed.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void anAiTurnRunsToItsShotAndTheOtherSidePlaysNextWithNoAiLogWhileDebugModeIsOff() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        Start.midlet(null);
        // Side 0 plays the first turn.
        assertEquals(0, WormAi.friendlySide);
        Start.waitFor(() -> WormAi.state == 11 || WormAi.state == 12 || WormAi.state == 18, 120);
        Start.waitFor(() -> WormAi.state == -1, 30);
        Start.waitFor(() -> Game.turns == 2, 5);
        assertEquals(1, WormAi.friendlySide);
        assertEquals(1, WormAi.currentWorm.team);
        assertFalse(out.toString().contains("AI:"));
    }
}
