/*
 * Starts the game from shot.jad and, at state 12, calls the private WormAi.traceTrajectory by
 * reflection with the AI's move type, launch point and grapple values. Its predicted column must
 * equal targetCol, 34. The fired projectile must then end over column 34, take WeaponInfo.get(12,
 * 14) off that structure, and the turn must pass.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

class ShotTest {

    @Test
    void theShotFliesWhereTraceTrajectorySaysAndDamagesTheTargetAndTheTurnEnds() throws Exception {
        Start.midlet("shot.jad");
        // no aim jitter, so the AI's exact solution is the one fired
        WormAi.wind = 0;
        // Fetched before the shot, so the damage can be read from the same object afterward.
        Structure base = Terrain.structureAt(34);
        Start.waitFor(() -> WormAi.state == 12, 20);
        Structure from = WormAi.currentWorm.linkedStructure;
        // Launch x is the middle of the linked structure; for example, posX 100 and width 9 give
        // 100 + 4 = 104. The launch y is the ground there plus the structure's height.
        int x = from.posX + (from.width >> 1);
        Method trace = WormAi.class.getDeclaredMethod("traceTrajectory", int.class, int.class, int.class, int.class,
                int.class);
        trace.setAccessible(true);
        Object predicted = trace.invoke(null, WormAi.moveType, x, Terrain.groundYAt(x) + from.height, WormAi.grappleX,
                WormAi.grappleY);
        assertEquals(34, WormAi.targetCol);
        assertEquals(34, predicted);

        Start.waitFor(() -> WormAi.state == -1, 10);
        assertEquals(34, Game.columnAt(Game.activeProjectile.posX));
        assertEquals(100 - WeaponInfo.get(12, 14), base.hitPoints);
        Start.waitFor(() -> Game.turns == 2, 5);
    }
}
