/*
 * Starts the game headless from crate.jad and tracks the shared static state of WormAi, Terrain
 * and Game across two turns. On the first turn the crate at column 9 must vanish with the worm on
 * column 9 and ammo[0][3] at 2. On the second turn, the worm on column 40 leaves the crate at
 * column 31 in place.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class CrateTest {

    @Test
    void aWormClimbsToANearCrateTakesItAndPlansOnAndLeavesAFarOne() {
        Start.midlet("crate.jad");
        Worm worm = WormAi.currentWorm;
        assertEquals(1, WormAi.state);
        Start.waitFor(() -> WormAi.state == 15, 10);
        Start.waitFor(() -> Terrain.crateAt(9) == null, 10);
        assertEquals(9, worm.column);
        assertEquals(2, Game.ammo[0][3]);
        Start.waitFor(() -> WormAi.state == 17, 10);

        // side 1's crate lies 9 columns away: its worm plans its attack in the first tick instead
        Start.waitFor(() -> Game.turns == 2, 50);
        // Skips any -1 state at the turn change, so the first state of the new turn is the one
        // checked against 1.
        Start.waitFor(() -> WormAi.state != -1, 2);
        assertNotEquals(1, WormAi.state);
        assertNotNull(Terrain.crateAt(31));
        assertEquals(40, WormAi.currentWorm.column);
    }
}
