/*
 * Ties the platform's lifecycle to the game's static state. startApp fills that state in order
 * (settings, level, AI weights, canvas, first turn), and only then shows the canvas and starts a
 * thread whose run loop calls Game.step until it is interrupted.
 */
package worms;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts the game: loads the level (app property Worms-Level, else /level.txt), reads the debug
 * setting (Worms-Debug: true), shows the battlefield and runs 20 ticks a second.
 */
public final class WormsMidlet extends MIDlet implements Runnable {

    protected void startApp() throws MIDletStateChangeException {
        Game.debugMode = "true".equals(getAppProperty("Worms-Debug"));
        String level = getAppProperty("Worms-Level");
        try {
            // A missing or unreadable level becomes a MIDletStateChangeException carrying the
            // IOException's message, so the app does not start.
            Game.loadLevel((level == null) ? "/level.txt" : level);
        } catch (IOException e) {
            throw new MIDletStateChangeException(e.getMessage());
        }
        WormAi.scoreWeights = new byte[] {1, 1, 20, 10, 30, 40, 40, 50, 50, 60, 2, 1, 1, 1};
        Game.canvas = new Game();
        // This needs the worms from loadLevel, and it comes before the thread starts because step
        // reads WormAi.currentWorm.
        Game.startTurn();
        Display.getDisplay(this).setCurrent(Game.canvas);
        new Thread(this).start();
    }

    public void run() {
        while (true) {
            Game.step();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the tick loop for good.
                return;
            }
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
