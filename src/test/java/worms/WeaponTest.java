/*
 * Starts the game from weapon.jad and follows the first AI turn through states 5, 17 and 8,
 * checking target column 12, the structure there, weapon 5, slot 2 and move type 0. On turn 2, the
 * worm at column 40 must reach state 17 with weapon 0 or 1.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WeaponTest {

    @Test
    void aWormEntersItsBestBuildingWithAmmoAndWalksTheCursorToItsWeaponOrTakesWeapon0Or1WithoutOne() {
        Start.midlet("weapon.jad");
        Worm worm = WormAi.currentWorm;
        assertEquals(5, WormAi.state);
        assertEquals(12, WormAi.targetCol);
        Start.waitFor(() -> WormAi.state == 17, 10);
        assertSame(Terrain.structureAt(12), worm.linkedStructure);
        assertEquals(5, WormAi.selectedWeapon);
        Start.waitFor(() -> WormAi.state == 8, 5);
        assertEquals(2, Game.selectedSlot);
        assertEquals(0, WormAi.moveType);

        Start.waitFor(() -> Game.turns == 2, 50);
        assertEquals(17, WormAi.state);
        assertTrue(WormAi.selectedWeapon <= 1);
        assertEquals(40, WormAi.currentWorm.column);
    }
}
