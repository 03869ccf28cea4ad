package worms;

/**
 * A worm of side team. posY is the height of its feet (y grows upward). aimAngle runs 0 (level) to 90
 * (up) for side 0 and 270 (up) to 360 (level) for side 1.
 */
public final class Worm {

    public int team;
    public int posX;
    public int posY;
    public int column;
    public int facing;
    public int action;
    public int health;
    public boolean active = true;
    public Structure linkedStructure;
    public int moveTimer;
    public int aimAngle;
    public int power;
    private int velY;
    private boolean inAir;
    private boolean reportLanding;
    private int climbTicks;

    public Worm(int team, int column, int health) {
        this.team = team;
        this.column = column;
        this.health = health;
        posX = column * 128 - 3072 + 64;
        posY = Terrain.groundYAt(posX);
        aimAngle = (team == 0) ? 45 : 315;
    }

    /** Steps 8 pixels along the ground; a raised block not yet climbed and a too steep column stop it. */
    public void walk(int dir) {
        if (inAir || climbTicks > 0) {
            return;
        }
        int x = posX + ((dir == 3) ? 8 : -8);
        int col = Game.columnAt(x);
        if (col != column && ((Terrain.tileAt(col) == 2 && Terrain.tileAt(column) != 2)
                || Math.abs(Terrain.slopeAt(col)) > 65)) {
            return;
        }
        posX = x;
        column = col;
        posY = Terrain.groundYAt(x);
        moveTimer = 4;
        GameCamera.follow(posX);
    }

    /** Jumps straight up from the ground; with reportLanding the game raises event 0 on landing. */
    public void jump(boolean reportLanding) {
        if (!inAir) {
            inAir = true;
            velY = 12;
            this.reportLanding = reportLanding;
        }
    }

    public void startAction(int id, boolean restart) {
        action = id;
        if (restart) {
            moveTimer = 0;
        }
    }

    /** Climbs onto the raised block on the facing side (2 right, 3 left) in 8 ticks. */
    public void performClimb() {
        climbTicks = 8;
    }

    public boolean isSettled() {
        return !inAir && climbTicks == 0;
    }

    public void advanceLinked() {
        linkedStructure = null;
    }

    /** Turns the aim 5 degrees up (3) or down (2) within the side's range. */
    public void rotateAim(int dir) {
        int low = team * 270;
        aimAngle += ((dir == 3) == (team == 0)) ? 5 : -5;
        aimAngle = Math.max(low, Math.min(low + 90, aimAngle));
    }

    public void chargePower() {
        power += 2;
    }

    /** One tick of the worm's own movement: the climb, the jump, and the crate in its column. */
    public void update() {
        if (moveTimer > 0) {
            moveTimer--;
        }
        if (climbTicks > 0) {
            int col = column + ((facing == 2) ? 1 : -1);
            posY += (Terrain.columnGroundY(col) - posY) / climbTicks;
            if (--climbTicks == 0) {
                posX = col * 128 - 3072 + ((facing == 2) ? 8 : 120);
                column = col;
                posY = Terrain.groundYAt(posX);
                WormAi.onStateEvent(this, 4);
            }
            return;
        }
        if (inAir) {
            posY += velY;
            velY -= 2;
            if (posY <= Terrain.groundYAt(posX)) {
                posY = Terrain.groundYAt(posX);
                inAir = false;
                if (reportLanding) {
                    WormAi.onStateEvent(this, 0);
                }
            }
            return;
        }
        Crate crate = Terrain.crateAt(column);
        if (crate != null && active) {
            Game.ammo[team][crate.weapon - 2] += crate.amount;
            Terrain.crates[column] = null;
        }
    }
}
