package worms;

import javax.microedition.lcdui.Graphics;

/** The backdrop of hills behind the terrain; it moves at half the camera's speed. */
public final class Scenery {

    private int offset;

    public void scrollTo(int x) {
        offset = x / 2;
    }

    public void paint(Graphics g, int w, int h) {
        g.setColor(0x9ab0c8);
        for (int x = -(offset / 4 % 80) - 80; x < w + 80; x += 80) {
            g.fillTriangle(x, h, x + 40, h / 2, x + 80, h);
        }
    }
}
