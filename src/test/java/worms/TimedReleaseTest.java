/*
 * Starts the game from timed.jad with zero wind and a forced release roll. It checks that the
 * shell fired in state 18 stops moving sideways over column 34 and is still there when the AI
 * reaches state -1.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.jupiter.api.Test;

class TimedReleaseTest {

    @Test
    void theShellLetsItsLoadGoOverTheTargetColumnAndItLandsThere() throws Exception {
        Start.midlet("timed.jad");
        WormAi.wind = 0;
        // the AI releases on a one in six roll each tick over the target: here the first roll wins
        Field rnd = Game.class.getDeclaredField("rnd");
        rnd.setAccessible(true);
        // Only nextInt(6) is forced to 0; every other bound keeps its normal random draw.
        rnd.set(null, new Random() {
            public int nextInt(int n) {
                return (n == 6) ? 0 : super.nextInt(n);
            }
        });
        Start.waitFor(() -> WormAi.state == 18, 20);
        Projectile shell = Game.activeProjectile;
        // Also stops on state -1, so a missed release fails the assertions below rather than
        // timing out.
        Start.waitFor(() -> shell.velX == 0 || WormAi.state == -1, 10);
        assertEquals(34, Game.columnAt(shell.posX));
        assertEquals(0, shell.velX);
        Start.waitFor(() -> WormAi.state == -1, 10);
        assertEquals(0, shell.velX);
        assertEquals(34, Game.columnAt(shell.posX));
    }
}
