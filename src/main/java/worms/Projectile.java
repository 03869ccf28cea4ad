package worms;

/**
 * A shot or bomb of move type type. velX and velY are in 1/64 pixel a tick and fly by the steps
 * WormAi.traceTrajectory predicts; dirX and dirY are the same velocity in whole pixels a tick, as each
 * step leaves it.
 * y grows upward.
 */
public final class Projectile {

    public int type;
    public int posX;
    public int posY;
    public int dirX;
    public int dirY;
    public int velX;
    public int velY;
    public int gravity = 192;
    private boolean released;

    public Projectile(int x, int y) {
        posX = x;
        posY = y;
    }

    public void step() {
        posX += velX >> 6;
        posY += velY >> 6;
        velY -= gravity;
        if (WeaponInfo.get(type, 10) == 1 && !released) {
            velX += Game.windForce << 3;
        }
        dirX = velX >> 6;
        dirY = velY >> 6;
    }

    /** Turns by deg degrees; a positive deg lifts a shot heading down and right. */
    public void rotate(int deg) {
        double a = Math.toRadians(deg);
        int x = velX;
        velX = (int) (x * Math.cos(a) - velY * Math.sin(a));
        velY = (int) (x * Math.sin(a) + velY * Math.cos(a));
    }

    /** Lets the load go: from here the shell drops straight down. Only the first release counts. */
    public void release(boolean drop) {
        if (drop && !released) {
            released = true;
            velX = 0;
        }
    }
}
