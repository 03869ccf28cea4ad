/*
 * Gives the enemy a type 6 structure in column 40 and calls the private chooseWeapon through
 * reflection 200 times, with the argument 2.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class ChooseWeaponTest {

    @Test
    void whileTheEnemyOwnsAType6StructureWeapons7And9And10AreNeverPickedAtRandom() throws Exception {
        Terrain.structures[40] = new Structure(6, 1);
        WormAi.friendlySide = 0;
        WormAi.enemySide = 1;
        // Index n counts ammo for weapon n+2, so only weapons 8 to 11 have ammo. With 9 and 10
        // barred, only 8 and 11 should be picked.
        Game.ammo[0] = new byte[] {0, 0, 0, 0, 0, 0, 1, 1, 1, 1};
        Method choose = WormAi.class.getDeclaredMethod("chooseWeapon", int.class);
        choose.setAccessible(true);
        for (int n = 0; n < 200; n++) {
            int weapon = (Integer) choose.invoke(null, 2);
            assertTrue(weapon == 8 || weapon == 11, "picked weapon " + weapon);
        }
    }
}
