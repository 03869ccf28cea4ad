package worms;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The battlefield: the level, the turns of the two sides, the flying shots and their explosions, and
 * the canvas that draws it all at a quarter of its size. Side 0 owns the columns left of
 * borderColumn, side 1 the rest.
 */
public final class Game extends Canvas {

    /** Ticks a turn may last before it is ended. */
    static final int TURN_TICKS = 2400;
    /** Ticks between the end of a turn and the next one. */
    static final int PAUSE_TICKS = 20;

    public static Game canvas;
    public static Scenery scenery = new Scenery();
    public static boolean debugMode;
    public static int borderX;
    public static int borderColumn;
    public static int windForce;
    public static int[][] weaponGrid = {{0, 2, 5, 8, 1, 3, 6, 9, -1, 4, 7, 10, -1, -1, -1, 11,
        12, 13, 14, 15, 16, 17, 18, -1}};
    public static byte[][] ammo = new byte[2][10];
    public static int menuMode;
    public static int menuPage;
    public static int selectedSlot;
    public static Projectile activeProjectile;
    public static int cameraScrollSpeed;
    public static boolean structurePlaced;
    public static Worm[] worms;
    /** Turns started so far, counted once each has begun; the side of the next one is turns & 1. */
    public static int turns;
    public static Vector shots = new Vector();
    private static int turnTicks;
    private static int[] lastWorm = {-1, -1};
    private static int armedWeapon;
    private static int blastX;
    private static int blastY;
    private static int blastRadius;
    private static int blastTicks;
    private static Random rnd = new Random();
    private static String level;
    private static int read;

    public static int random(int n) {
        return rnd.nextInt(n);
    }

    public static int sqrt(int n) {
        return (n <= 0) ? 0 : (int) Math.sqrt(n);
    }

    /** The bearing from (x1, y1) to (x2, y2) in screen coordinates: 0 up, 90 right, 180 down, 270 left. */
    public static int angleBetween(int x1, int y1, int x2, int y2) {
        int a = (int) Math.round(Math.toDegrees(Math.atan2(x2 - x1, y1 - y2)));
        return (a + 360) % 360;
    }

    public static int columnAt(int x) {
        return Math.max(0, Math.min(47, (x + 3072) / 128));
    }

    public static int countObjects(int side, int type) {
        int count = 0;
        for (int n = 0; n < 48; n++) {
            Structure s = Terrain.structures[n];
            if (s != null && s.owner == side && s.type == type) {
                count++;
            }
        }
        return count;
    }

    /** Whether the side whose turn it is may build the type: 1 needs a 0, 2 needs a 1, 4 to 6 need a 2. */
    public static boolean isAvailable(int type) {
        int side = WormAi.friendlySide;
        switch (type) {
            case 0:
                return true;
            case 1:
            case 2:
                return countObjects(side, type - 1) > 0;
            case 4:
            case 5:
            case 6:
                return countObjects(side, 2) > 0;
            default:
                return false;
        }
    }

    public static Structure createStructure(int column, int type, int owner, boolean add) {
        Structure s = new Structure(type, owner);
        s.placeAt(column);
        if (add) {
            addStructure(s);
        }
        return s;
    }

    public static void addStructure(Structure s) {
        Terrain.structures[columnAt(s.posX)] = s;
    }

    /**
     * Arms the worm whose turn it is and closes the menu. The new shot waits at the top of the
     * worm's building, or above the worm. id, the grid column the AI used, is not needed here.
     */
    public static void selectWeapon(int weapon, int id) {
        Worm w = WormAi.currentWorm;
        Structure s = w.linkedStructure;
        armedWeapon = weapon;
        menuMode = 0;
        w.power = 0;
        if (s != null) {
            activeProjectile = new Projectile(s.posX + (s.width >> 1), s.topY());
        } else {
            activeProjectile = new Projectile(w.posX, w.posY + 16);
        }
    }

    /**
     * Launches the armed shot with velocity (vx, vy) in 1/64 pixel a tick. The guided shot (move
     * type 10) instead starts along the aim at a speed from the power, and feels no gravity.
     */
    public static void fire(boolean useAmmo, int vx, int vy, boolean lockCamera) {
        Projectile p = activeProjectile;
        Worm w = WormAi.currentWorm;
        p.type = WormAi.moveType;
        if (useAmmo && armedWeapon > 1) {
            ammo[w.team][armedWeapon - 2]--;
        }
        if (p.type == 10) {
            double a = Math.toRadians(w.aimAngle);
            int speed = ((w.team == 0) ? w.power : -w.power) << 6;
            vx = (int) (speed * Math.cos(a));
            vy = (int) (speed * Math.sin(a));
            p.gravity = 0;
        }
        p.velX = vx;
        p.velY = vy;
        shots.addElement(p);
        GameCamera.setLocked(lockCamera);
    }

    /** Three bombs fall slowly from above x and drift with the wind on their way down. */
    public static void launchAirStrike(int weapon, int x) {
        ammo[WormAi.friendlySide][weapon - 2]--;
        for (int n = -1; n <= 1; n++) {
            Projectile bomb = new Projectile(x + n * 48, Terrain.groundYAt(x) + 416);
            bomb.type = WormAi.moveType;
            bomb.gravity = 0;
            bomb.velY = -8 << 6;
            shots.addElement(bomb);
        }
    }

    /** The next side's next living worm begins its turn; a side with none left ends the game. */
    public static void startTurn() {
        int side = turns & 1;
        for (int n = 1; n <= worms.length; n++) {
            int i = (lastWorm[side] + n) % worms.length;
            Worm w = worms[i];
            if (w.team == side && w.active) {
                lastWorm[side] = i;
                turnTicks = 0;
                windForce = random(7) - 3;
                WormAi.wind = windForce;
                selectedSlot = 0;
                GameCamera.setLocked(false);
                GameCamera.follow(w.posX);
                WormAi.setWorm(w);
                WormAi.onStateEvent(w, 0);
                turns++;
                return;
            }
        }
    }

    private static void endTurn() {
        WormAi.state = -1;
        turnTicks = 0;
        menuMode = 0;
        shots.removeAllElements();
    }

    /** One tick of the game. */
    public static void step() {
        Worm w = WormAi.currentWorm;
        if (WormAi.state != -1 && (!w.active || ++turnTicks > TURN_TICKS)) {
            endTurn();
        }
        WormAi.tick();
        for (int n = 0; n < worms.length; n++) {
            worms[n].update();
        }
        if (WormAi.state == 13 && w.isSettled() && w.moveTimer == 0) {
            Structure s = Terrain.structureAt(w.column);
            if (s != null && s.owner == w.team) {
                w.linkedStructure = s;
                WormAi.onStateEvent(w, 3);
            }
        }
        for (int n = shots.size() - 1; n >= 0; n--) {
            Projectile p = (Projectile) shots.elementAt(n);
            p.step();
            Structure s = Terrain.structureAt(columnAt(p.posX));
            int ground = Terrain.groundYAt(p.posX);
            if ((s != null && p.type != 4 && ground + s.height > p.posY) || ground > p.posY) {
                explode(p);
                shots.removeElementAt(n);
                if (shots.isEmpty()) {
                    endTurn();
                }
            }
        }
        if (!shots.isEmpty()) {
            GameCamera.follow(((Projectile) shots.elementAt(0)).posX);
        }
        if (WormAi.state == -1 && ++turnTicks > PAUSE_TICKS) {
            startTurn();
        }
        if (blastTicks > 0) {
            blastTicks--;
        }
        canvas.repaint();
    }

    /** Structures in the blast lose its power in hit points; worms lose health by nearness. */
    private static void explode(Projectile p) {
        int radius = WeaponInfo.get(p.type, 13);
        for (int col = 0; col < 48; col++) {
            Structure s = Terrain.structures[col];
            if (s != null && Math.max(s.posX - p.posX, p.posX - s.posX - s.width) <= radius
                    && p.posY - radius <= s.topY()) {
                s.hitPoints -= WeaponInfo.get(p.type, 14);
                if (s.hitPoints <= 0) {
                    Terrain.structures[col] = null;
                    for (int n = 0; n < worms.length; n++) {
                        if (worms[n].linkedStructure == s) {
                            worms[n].linkedStructure = null;
                        }
                    }
                }
            }
        }
        for (int n = 0; n < worms.length; n++) {
            Worm w = worms[n];
            int dx = w.posX - p.posX;
            int dy = w.posY + 8 - p.posY;
            int dist = sqrt(dx * dx + dy * dy);
            if (w.active && dist < radius) {
                w.health -= radius - dist;
                if (w.health <= 0) {
                    w.health = 0;
                    w.active = false;
                    w.action = 13;
                }
            }
        }
        blastX = p.posX;
        blastY = p.posY;
        blastRadius = radius;
        blastTicks = 10;
    }

    /**
     * Reads a level resource: lines of a keyword and numbers, # starting a comment. ground, slope and
     * tile give 48 values each; border COLUMN; structure COLUMN TYPE OWNER; crate COLUMN WEAPON AMOUNT;
     * worm SIDE COLUMN HEALTH; ammo SIDE and ten counts for weapons 2 to 11.
     */
    public static void loadLevel(String name) throws IOException {
        InputStream in = Game.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no level " + name);
        }
        StringBuffer text = new StringBuffer();
        for (int c = in.read(); c != -1; c = in.read()) {
            text.append((char) c);
        }
        in.close();
        level = text.toString();
        read = 0;
        Vector found = new Vector();
        for (String key = nextWord(); key != null; key = nextWord()) {
            if (key.equals("ground")) {
                readColumns(Terrain.ground);
            } else if (key.equals("slope")) {
                readColumns(Terrain.slope);
            } else if (key.equals("tile")) {
                readColumns(Terrain.tile);
            } else if (key.equals("border")) {
                borderColumn = nextInt();
                borderX = borderColumn * 128 - 3072;
            } else if (key.equals("structure")) {
                createStructure(nextInt(), nextInt(), nextInt(), true);
            } else if (key.equals("crate")) {
                Crate crate = new Crate();
                crate.column = nextInt();
                crate.weapon = nextInt();
                crate.amount = nextInt();
                Terrain.crates[crate.column] = crate;
            } else if (key.equals("worm")) {
                found.addElement(new Worm(nextInt(), nextInt(), nextInt()));
            } else if (key.equals("ammo")) {
                byte[] side = ammo[nextInt()];
                for (int n = 0; n < 10; n++) {
                    side[n] = (byte) nextInt();
                }
            } else {
                throw new IOException("unknown word in level: " + key);
            }
        }
        worms = new Worm[found.size()];
        found.copyInto(worms);
    }

    private static void readColumns(int[] into) {
        for (int n = 0; n < 48; n++) {
            into[n] = nextInt();
        }
    }

    private static int nextInt() {
        return Integer.parseInt(nextWord());
    }

    private static String nextWord() {
        while (read < level.length()) {
            char c = level.charAt(read);
            if (c == '#') {
                while (read < level.length() && level.charAt(read) != '\n') {
                    read++;
                }
            } else if (c <= ' ') {
                read++;
            } else {
                int start = read;
                while (read < level.length() && level.charAt(read) > ' ') {
                    read++;
                }
                return level.substring(start, read);
            }
        }
        return null;
    }

    private int screenY(int y) {
        return getHeight() - 8 - y / 4;
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // world x at the screen's left edge
        int left = GameCamera.positionX - w * 2;
        g.setColor(0xc8e0f8);
        g.fillRect(0, 0, w, h);
        scenery.paint(g, w, h);
        for (int col = 0; col < 48; col++) {
            int x = col * 128 - 3072;
            int sx = (x - left) / 4;
            int y0 = screenY(Terrain.groundYAt(x));
            int y1 = screenY(Terrain.groundYAt(x + 127));
            g.setColor((Terrain.tileAt(col) == 2) ? 0x808080 : 0x3c9a3c);
            g.fillTriangle(sx, y0, sx + 32, y1, sx, h);
            g.fillTriangle(sx + 32, y1, sx + 32, h, sx, h);
            Structure s = Terrain.structureAt(col);
            if (s != null) {
                g.setColor((s.owner == 0) ? 0xc03030 : 0x3030c0);
                g.fillRect((s.posX - left) / 4, screenY(s.topY()), s.width / 4, s.height / 4);
            }
            if (Terrain.crateAt(col) != null) {
                g.setColor(0xe0c000);
                g.fillRect(sx + 13, screenY(Terrain.columnGroundY(col) + 24), 6, 6);
            }
        }
        g.setColor(0);
        g.drawLine((borderX - left) / 4, 0, (borderX - left) / 4, h);
        for (int n = 0; n < worms.length; n++) {
            Worm worm = worms[n];
            if (worm.active) {
                g.setColor((worm.team == 0) ? 0xff8080 : 0x8080ff);
                g.fillRect((worm.posX - left) / 4 - 2, screenY(worm.posY + 16), 4, 4);
            }
        }
        Worm t = WormAi.currentWorm;
        double a = Math.toRadians(t.aimAngle);
        int reach = (t.team == 0) ? 12 : -12;
        int sx = (t.posX - left) / 4;
        int sy = screenY(t.posY + 8);
        g.setColor(0);
        g.drawLine(sx, sy, sx + (int) (reach * Math.cos(a)), sy - (int) (reach * Math.sin(a)));
        g.fillRect(2, h - 5, t.power, 3);
        for (int n = 0; n < shots.size(); n++) {
            Projectile p = (Projectile) shots.elementAt(n);
            g.fillRect((p.posX - left) / 4 - 1, screenY(p.posY) - 1, 3, 3);
        }
        if (blastTicks > 0) {
            g.setColor(0xff8000);
            g.drawArc((blastX - blastRadius - left) / 4, screenY(blastY + blastRadius), blastRadius / 2,
                    blastRadius / 2, 0, 360);
        }
        if (menuMode != 0) {
            for (int n = 0; n < 24; n++) {
                int cx = 8 + (n % 4) * 24;
                int cy = 8 + (n / 4) * 18;
                g.setColor((n == selectedSlot) ? 0xffff00 : 0xffffff);
                g.fillRect(cx, cy, 22, 16);
                g.setColor(0);
                g.drawRect(cx, cy, 22, 16);
                if (weaponGrid[menuPage][n] != -1) {
                    g.drawString(String.valueOf(weaponGrid[menuPage][n]), cx + 2, cy + 2, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
