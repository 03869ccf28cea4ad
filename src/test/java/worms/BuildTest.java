/*
 * Side 0 owns its base, so its worm heads for column 13 and puts a type 0 structure there. Once
 * side 1's turn starts, that side never enters state 3 and builds nothing.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class BuildTest {

    @Test
    void aSideWithItsBaseWalksToTheNearestFirstChoiceColumnAndBuildsThereAndOneWithoutBuildsNothing() {
        Start.midlet("build.jad");
        assertEquals(3, WormAi.state);
        assertEquals(13, WormAi.targetCol);
        Start.waitFor(() -> WormAi.state == 16, 10);
        Start.waitFor(() -> Terrain.structureAt(13) != null, 10);
        // Slot 16 of weaponGrid's only page holds 12.
        assertEquals(16, Game.selectedSlot);
        assertEquals(0, Terrain.structureAt(13).type);
        assertEquals(0, Terrain.structureAt(13).owner);
        assertEquals(1, Game.countObjects(0, 0));

        // turns reaches 2 only after side 1's turn has begun, and the next wait gives its state
        // two ticks to leave -1.
        Start.waitFor(() -> Game.turns == 2, 50);
        Start.waitFor(() -> WormAi.state != -1, 2);
        assertNotEquals(3, WormAi.state);
        assertEquals(0, Game.countObjects(1, 0));
    }
}
