/*
 * Loads airstrike.jad and fixes the wind at 3 on both the game and the AI. It then waits for AI
 * state 10, where the target and strike point are known, then state 12, where the bombs are
 * falling, and then -1, when the turn is over.
 */
package worms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AirStrikeTest {

    @Test
    void theCameraScrollsUpwindOfTheTargetAndTheBombsDriftOntoIt() {
        Start.midlet("airstrike.jad");
        Game.windForce = 3;
        WormAi.wind = 3;
        Structure base = Terrain.structureAt(28);
        int cameraStart = GameCamera.positionX;
        Start.waitFor(() -> WormAi.state == 10, 20);
        assertEquals(28, WormAi.targetCol);
        // Column 28's middle is 28*128-3072+64 = 576, so the strike should land near x = 77,
        // within 12 pixels.
        assertTrue(Math.abs(576 - 499 - WormAi.airStrikeX) <= 12, "strike at " + WormAi.airStrikeX);

        Start.waitFor(() -> WormAi.state == 12, 20);
        assertTrue(Math.abs(GameCamera.positionX - WormAi.airStrikeX) <= 100, "camera at " + GameCamera.positionX);
        assertTrue(GameCamera.positionX - cameraStart > 400);
        // The bombs are added for n = -1, 0 and 1, so element 1 is the middle one.
        Projectile middle = (Projectile) Game.shots.elementAt(1);
        Start.waitFor(() -> WormAi.state == -1, 10);
        assertEquals(28, Game.columnAt(middle.posX));
        // A base (type 3) starts with 100 hit points.
        assertTrue(base.hitPoints < 100);
    }
}
