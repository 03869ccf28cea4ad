/*
 * Starts the game from guided.jad and checks the projectile's first velocity against the worm's
 * aim, then that it comes to rest over column 34 with the structure there down from 100 by
 * WeaponInfo.get(10, 14).
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GuidedShotTest {

    @Test
    void theGuidedShotStartsAlongTheAimAndIsSteeredOntoTheTarget() {
        Start.midlet("guided.jad");
        Structure base = Terrain.structureAt(34);
        Start.waitFor(() -> WormAi.state == 11, 20);
        Projectile shot = Game.activeProjectile;
        // velY is negated before the bearing is taken, and the bearing must lie within 1 of 90
        // minus the aim angle.
        int bearing = Game.angleBetween(0, 0, shot.velX, -shot.velY);
        assertTrue(Math.abs(90 - WormAi.currentWorm.aimAngle - bearing) <= 1, "starts at bearing " + bearing);

        Start.waitFor(() -> WormAi.state == -1, 20);
        assertEquals(34, Game.columnAt(shot.posX));
        assertEquals(100 - WeaponInfo.get(10, 14), base.hitPoints);
    }

    @Test
    void angleDirectionTurnsTheShorterWayAcross360() {
        // Between 350 and 10 the short way crosses 360 (20 degrees rather than 340), so the two
        // directions give different results: 3 one way, 2 back.
        assertEquals(3, WormAi.angleDirection(350, 10));
        assertEquals(2, WormAi.angleDirection(10, 350));
    }
}
