/*
 * Drives one computer-controlled worm through a turn as a state machine kept in static fields, so
 * only one worm is handled at a time. setWorm resets the state to 0 and snapshots ammo counts;
 * after that, tick is called repeatedly. tick counts down delay and then advances the current
 * state. The planning states 0, 2, 4 and 7 are routed by dispatchState to seekNearbyCrate,
 * planAttack, pickTarget and planMove. These choose a target column and hand over to walking (1,
 * 3, 5), menu navigation (16, 17), aiming (8, 9), air-strike camera (10) or projectile steering
 * (11, 18) states. onStateEvent, which tick itself also calls, moves the machine on when a walk, a
 * menu choice or a climb ends. The map is 48 columns of 128 pixels, and 10000 means no column was
 * found.
 */
package worms;

public final class WormAi {

    /**
     * Set only by setWorm; onStateEvent ignores events whose worm is not this one.
     */
    public static Worm currentWorm;
    public static int friendlySide;
    public static int enemySide;
    /**
     * Current step of the machine; -1 locks the camera, and values with no case in tick wait for
     * onStateEvent or for nothing.
     */
    public static int state;
    /**
     * Inclusive column bounds found by computeScanRange; left can end above right when the worm's
     * own column blocks the walk, and then every scan loop is empty.
     */
    public static int scanRightLimit;
    public static int scanLeftLimit;
    public static int targetCol;
    /**
     * Pixel x the walking states head for; walking stops once the worm is within 16 pixels of it.
     */
    public static int targetLockX;
    public static int weaponType;
    public static int selectedWeapon;
    public static int moveType;
    /**
     * Highest columnScore written by the last scoreColumns call; planMove only picks columns whose
     * score equals it.
     */
    public static int bestScore;
    /**
     * Launch velocity in 1/64 pixel per tick; searchTrajectory also uses these as its loop
     * variables, so they hold the last tried values until a solution is kept.
     */
    public static int grappleX;
    public static int grappleY;
    /**
     * Power the charge must exceed before firing, kept in 0..63 by planMove.
     */
    public static int weaponPower;
    public static int gunAngle;
    public static int powerShift;
    /**
     * Column of the page 0 weapon grid used by chooseWeapon (target type plus 1), or 0 when no
     * typed weapon was chosen.
     */
    public static int weapon_id;
    public static int airStrikeX;
    public static int targetId;
    /**
     * Number of tick calls to skip before the next step; set after menu moves, climbs and events
     * so that each step stays visible.
     */
    public static int delay;
    /**
     * Walking state (1, 3 or 5) saved before a climb and restored by event 4.
     */
    public static int resumeState;
    /**
     * When positive, adds a random error scaled by this value to aim angles, velocities and
     * air-strike positions.
     */
    public static int wind;
    /**
     * Counts of our own objects by type, taken once in setWorm; planAttack first fills the types
     * whose count is zero.
     */
    public static int supplyCount;
    public static int mineCount;
    public static int homerCount;
    public static int ninjarCount;
    public static int napalmCount;
    public static int bombCount;
    public static int bananaCount;
    public static int targetX;
    public static int targetY;
    /**
     * Target slot in the 4-wide weapon menu grid, set by locateSlot; left unchanged if locateSlot
     * finds no match.
     */
    public static int selectedWeaponGridCol;
    public static int selectedWeaponGridRow;
    public static boolean hasTarget;
    /**
     * Score per map column, with one entry for each of the 48 columns; only the range passed to
     * scoreColumns is refreshed on each call.
     */
    public static int[] columnScore = new int[48];

    /**
     * Weights read by scoreColumns: 0 and 2 for worms, 1 and 10..13 for structures, 3 for crates,
     * 4..9 for one-shot kills.
     */
    public static byte[] scoreWeights;

    /**
     * The ammo counts are taken only here, so later changes to our objects are not seen until
     * setWorm is called again.
     */
    public static final void setWorm(Worm worm) {
        currentWorm = worm;
        friendlySide = currentWorm.team;
        // Any team other than 0 is treated as side 1, so the enemy is always the other of the two
        // sides.
        if (friendlySide == 0) {
            enemySide = 1;
        } else {
            enemySide = 0;
        }
        // State 0 makes the next tick run dispatchState, which starts with seekNearbyCrate; delay
        // is not reset here.
        state = 0;
        supplyCount = Game.countObjects(friendlySide, 3);
        bananaCount = Game.countObjects(friendlySide, 0);
        homerCount = Game.countObjects(friendlySide, 1);
        ninjarCount = Game.countObjects(friendlySide, 2);
        bombCount = Game.countObjects(friendlySide, 5);
        mineCount = Game.countObjects(friendlySide, 4);
        napalmCount = Game.countObjects(friendlySide, 6);
    }

    /**
     * Advances the AI by at most one step per call. It does nothing while the worm's action is 13,
     * and delay is not counted down during that time either. States with no case here (2, 4, 7,
     * 12, 13, 15) make tick do nothing until something else changes state.
     */
    public static final void tick() {
        if (currentWorm.action == 13) {
            return;
        }
        // Each skipped call uses one unit of delay, so delay = 7 means the next step happens on
        // the eighth call.
        if (delay > 0) {
            delay--;
            return;
        }

        switch (state) {
            case -1:
                GameCamera.setLocked(true);

                return;
            case 0:
                dispatchState();
                return;

            case 1:
            case 3:
            case 5: {
                // While the worm is linked to a structure, advanceLinked runs instead of walking,
                // and the state is left unchanged.
                if (currentWorm.linkedStructure != null) {
                    currentWorm.advanceLinked();
                    return;
                }
                // Positive means the target lies to the right; the band of ±16 pixels counts as
                // arrived.
                int targetDir = targetLockX - currentWorm.posX;
                // offset of the worm inside its 128 pixel wide column
                int pDir = (currentWorm.posX + 3072) % 128;
                // Example: a worm at x = -2950 gives pDir = 122, so it is in the right half of
                // column 0 and may start a climb to the right.
                if (targetDir > 16) {
                    currentWorm.walk(3);
                    // A climb starts only when the worm is past the middle of its column, the
                    // target is over one column away, a next column exists and the tile there is
                    // type 2.
                    if (pDir > 64 && targetCol > currentWorm.column + 1 && currentWorm.column < 47
                            && Terrain.tileAt(currentWorm.column + 1) == 2) {
                        // climb
                        resumeState = state;
                        // State 14 calls performClimb after the 7-tick delay; resumeState lets
                        // event 4 return to this same walking state afterwards.
                        state = 14;
                        currentWorm.facing = 2;
                        currentWorm.startAction(1, true);
                        delay = 7;
                        currentWorm.action = 0;
                    }
                } else if (targetDir < -16) {
                    currentWorm.walk(2);
                    if (pDir < 64 && targetCol < currentWorm.column - 1 && currentWorm.column > 0
                            && Terrain.tileAt(currentWorm.column - 1) == 2) {
                        // climb
                        resumeState = state;
                        state = 14;
                        currentWorm.facing = 3;
                        currentWorm.startAction(1, true);
                        delay = 7;
                        currentWorm.action = 0;

                    }
                } else {
                    // On arrival, state 3 raises event 1 (open the menu to place a structure),
                    // state 5 raises event 2 (wait to settle), and state 1 jumps.
                    if (state == 3) {
                        onStateEvent(currentWorm, 1);
                        return;
                    } else if (state == 5) {
                        onStateEvent(currentWorm, 2);
                        return;
                    } else if (state == 1) {
                        // Jump
                        currentWorm.jump(true);
                        return;
                    }

                }
                break;
            }
            case 6:
                // The action is forced to 0 on every tick until the worm is settled; after that,
                // state 13 has no handler here.
                currentWorm.action = 0;
                if (currentWorm.isSettled()) {
                    state = 13;
                    return;
                }
                break;
            case 8: {
                // planMove clamps side 0 angles to 0..90 and side 1 angles to 270..360, so the
                // rotateAim direction for the same difference is swapped between the sides. Aiming
                // stops once the difference is within 20 degrees.
                int angleDiff = gunAngle - currentWorm.aimAngle;
                if (((friendlySide == 0) && (angleDiff > 20)) || ((friendlySide == 1) && (angleDiff < -20))) {
                    currentWorm.rotateAim(3);
                    if (Game.debugMode) {
                        DebugLog.print(DebugText.message(143));
                    }
                    return;
                } else if (((friendlySide == 0) && (angleDiff < -20)) || ((friendlySide == 1) && (angleDiff > 20))) {
                    currentWorm.rotateAim(2);
                    if (Game.debugMode) {
                        DebugLog.print(DebugText.message(142));
                    }
                    return;

                }
                state = 9;
                return;
            }
            case 9: {
                // Power grows by one chargePower call per tick; for example, with weaponPower 40
                // the shot fires on the first tick the power reaches 41 or more.
                currentWorm.chargePower();
                if (Game.debugMode) {
                    DebugLog.print(DebugText.message(144));
                }
                if (currentWorm.power > weaponPower) {
                    Game.fire(true, grappleX, grappleY, false);

                    if (Game.debugMode) {
                        DebugLog.print(DebugText.shot(Game.activeProjectile.posX,
                                Game.activeProjectile.posY, grappleX, grappleY));
                    }
                    // Move type 10 is steered in flight by state 11, type 3 is released over the
                    // target column by state 18, and any other type goes to state 12.
                    if (moveType == 10) {
                        state = 11;
                        return;
                    } else if (moveType == 3) {
                        state = 18;
                        return;
                    } else {
                        state = 12;
                        return;
                    }
                }
                break;
            }
            case 10: {
                // The camera scrolls until it is within 50 pixels of airStrikeX, with the scenery
                // following; the strike uses the camera position, so it can land up to 50 pixels
                // off airStrikeX.
                int camDiff = airStrikeX - GameCamera.positionX;
                DebugLog.print("airStrikeX = " + airStrikeX + " camX = " + GameCamera.positionX + " (airStrikeX - GameCamera.positionX) = " + camDiff);
                if (camDiff > 50) {
                    DebugLog.print("moving cam right");
                    GameCamera.scroll(3);
                    Game.scenery.scrollTo(GameCamera.positionX);
                    return;
                } else if (camDiff < -50) {
                    DebugLog.print("moving cam left");
                    GameCamera.scroll(2);
                    Game.scenery.scrollTo(GameCamera.positionX);
                    return;
                }
                DebugLog.print("FIRING AIRSTRIKE");
                if (Game.debugMode) {
                    DebugLog.print(DebugText.airStrike(GameCamera.positionX));
                }
                state = 12;
                Game.launchAirStrike(selectedWeapon, GameCamera.positionX);
                return;
            }
            case 11: {
                // State 11 turns the active projectile by 12 degrees per tick; the y direction is
                // negated before angleBetween, as in planMove and below.
                int wormX = Game.activeProjectile.posX;
                int wormY = Game.activeProjectile.posY;
                int wormFaceX = Game.activeProjectile.dirX;
                int wormFaceY = Game.activeProjectile.dirY;
                int wormShotAngle = Game.angleBetween(0, 0, wormFaceX, -wormFaceY);

                // True while the projectile is still on our side of borderX (left of it for side
                // 0, right of it for side 1); there it only turns when its angle lies in 90..180
                // or 180..270.
                boolean causesFriendlyFire = (friendlySide == 0) ? wormX < Game.borderX : wormX > Game.borderX;
                if (!causesFriendlyFire) {
                    // Within 256 pixels of targetX, if the ground height four direction steps
                    // ahead is above the projectile, homing stops and only the same turn as on our
                    // side is applied.
                    if ((Math.abs(wormX - targetX) < 256)
                            && Terrain.groundYAt(wormX + wormFaceX * 4) > (wormY + wormFaceY * 4)) {
                        if (wormShotAngle > 90 && wormShotAngle < 180) {
                            Game.activeProjectile.rotate(12);
                        } else if (wormShotAngle > 180 && wormShotAngle < 270) {
                            Game.activeProjectile.rotate(-12);
                        }
                        return;
                    }

                    int idealInitiateAngle = Game.angleBetween(wormX, -wormY, targetX, -targetY);
                    if (wind > 0) {
                        // Adds Game.random(wind * 2) - wind to the wanted angle, so the steering
                        // aims slightly off the true line.
                        idealInitiateAngle += Game.random(wind * 2) - wind;
                    }

                    // 0 leaves the heading alone; 2 turns by +12 and 3 turns by -12.
                    int dir = angleDirection(wormShotAngle, idealInitiateAngle);

                    if (dir == 2) {
                        Game.activeProjectile.rotate(12);
                    } else if (dir == 3) {
                        Game.activeProjectile.rotate(-12);
                    }
                } else {
                    // pointing in the wrong direction
                    if (wormShotAngle > 90 && wormShotAngle < 180) {
                        Game.activeProjectile.rotate(12);
                    } else if (wormShotAngle > 180 && wormShotAngle < 270) {
                        Game.activeProjectile.rotate(-12);
                    }
                    return;

                }
                break;
            }
            case 14: {
                // State 15 is set before performClimb so the climb starts only once; tick then
                // does nothing until event 4.
                state = 15;
                currentWorm.performClimb();
                return;
            }
            case 16:
            case 17: {

                // Slots are laid out 4 per row, so slot 9 is column 1, row 2. Each visit moves one
                // step, columns first and then rows.
                int currentGridCol = Game.selectedSlot % 4;
                int currentGridRow = Game.selectedSlot / 4;
                if (currentGridCol < selectedWeaponGridCol) {
                    // go right
                    Game.selectedSlot++;
                    if (Game.debugMode) {
                        DebugLog.print(DebugText.slot(Game.selectedSlot));
                    }
                } else if (currentGridCol > selectedWeaponGridCol) {
                    // go left
                    Game.selectedSlot--;
                    if (Game.debugMode) {
                        DebugLog.print(DebugText.slot(Game.selectedSlot));
                    }
                } else if (currentGridRow < selectedWeaponGridRow) {
                    // go down
                    Game.selectedSlot += 4;
                    if (Game.debugMode) {
                        DebugLog.print(DebugText.slot(Game.selectedSlot));
                    }
                } else if (currentGridRow > selectedWeaponGridRow) {
                    // go up
                    Game.selectedSlot -= 4;
                    if (Game.debugMode) {
                        DebugLog.print(DebugText.slot(Game.selectedSlot));
                    }
                } else {
                    // we've reached the wanted slot
                    if (state == 16) {
                        onStateEvent(currentWorm, 5);
                    } else {
                        onStateEvent(currentWorm, 6);
                    }

                    if (Game.debugMode) {
                        DebugLog.print(DebugText.message(131));
                    }
                }
                // The 3-tick pause and repaint also follow the final step, after the event has
                // already changed the state.
                delay = 3;
                Game.canvas.repaint();
                return;
            }
            case 18: {
                // Once the projectile is over targetCol, it is released only when Game.random(6)
                // returns 0, so the release point is random from tick to tick.
                if (Game.columnAt(Game.activeProjectile.posX) == targetCol && Game.random(6) == 0) {
                    Game.activeProjectile.release(true);
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns 0 when the raw difference is at most 12, otherwise 3 when the shorter way round
     * increases the angle and 2 when it decreases it. Example: initial 10, desired 100 gives 90 <=
     * 270, so 3. Initial 350, desired 10 gives 340 > 20, so 3, going up through 360. The close
     * test does not wrap, so 359 against 0 is not treated as close.
     */
    public static final int angleDirection(int initial, int desired) {
        if (Math.abs(initial - desired) <= 12) {
            // close enough
            return 0;
        }
        // get the shortest
        if (desired >= initial) {
            if (desired - initial <= (360 - desired) + initial) {
                return 3;
            } else {
                return 2;
            }

        }
        // desired < initial
        if (initial - desired <= (360 - initial) + desired) {
            return 2;
        } else {
            return 3;
        }

    }

    /**
     * Converts a chosen weapon number into the move type used for WeaponInfo rows and for scoring;
     * unknown numbers map to 1.
     */
    private static int mapWeaponToMove(int weapon_id) {
        switch (weapon_id) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 12;
            case 3:
                return 7;
            case 4:
                return 3;
            case 5:
                return 0;
            case 6:
                return 5;
            case 7:
                return 6;
            case 8:
                return 11;
            case 9:
                return 9;
            case 10:
                return 8;
            case 11:
                return 10;
            default:
                return 1;
        }
    }

    private static void seekNearbyCrate() {
        // Crates more than 8 columns away are ignored. When none is near, planning falls through
        // to planAttack within the same tick.
        computeScanRange(7);
        Crate crate = findNearestCrate();
        if ((crate == null) || Math.abs(crate.column - currentWorm.column) > 8) {
            // nothing close enough, plan an attack
            state = 2;
            dispatchState();
        } else {
            setTargetPosition(crate.column);
            // State 1 walks to the centre of the crate's column and then jumps there.
            state = 1;
        }

    }

    private static void planAttack() {
        computeScanRange(5);
        // When the enemy has any type 6 objects, a site for type 1 is required first; without one,
        // planning skips straight to picking a target.
        if (Game.countObjects(enemySide, 6) > 0) {
            int severalLocations = findGroundColumn(1, false, false);
            if (severalLocations == 10000) {
                state = 4;
                dispatchState();
                return;
            }

        }
        // Nearest site for type 0, with medDist allowing fallback columns; no supply or no site
        // skips placing entirely.
        int grenadeLocation = findGroundColumn(0, true, false);
        if ((supplyCount == 0) || (grenadeLocation == 10000)) {
            state = 4;
            dispatchState();
            return;
        }
        int worseGrenadeLocation = findGroundColumn(1, true, false);
        // True only when there is no type 1 site and no structure at all in the scan range.
        boolean officialNoGrenade = (worseGrenadeLocation == 10000)
                && findBestWorm(false) == null;

        // The chain fills the first missing own type, in the order 1, 2, 5, 4, 6. It then tops up
        // types 2, 1 and 0 while each has fewer than 6, with type 0 only when type 1 is
        // unavailable. canUseWeapon returns true for every input, so those calls never filter.
        if ((bananaCount != 0) && !officialNoGrenade) {
            int fallbackLocation;
            if (worseGrenadeLocation == 10000) {
                state = 4;
                dispatchState();
            } else if ((homerCount == 0) && (canUseWeapon(1) || ((ninjarCount == 0) && canUseWeapon(2)))
                    && Game.isAvailable(1)) {
                beginShot(worseGrenadeLocation, 1);
            } else if ((ninjarCount == 0) && canUseWeapon(2) && Game.isAvailable(2)) {
                beginShot(worseGrenadeLocation, 2);
            } else if ((bombCount == 0) && Game.isAvailable(5)) {
                beginShot(worseGrenadeLocation, 5);
            } else if ((mineCount == 0) && Game.isAvailable(4)) {
                beginShot(worseGrenadeLocation, 4);
            } else if ((napalmCount == 0) && Game.isAvailable(6) && (Game.countObjects(friendlySide, 9) == 0)) {
                beginShot(worseGrenadeLocation, 6);
            } else if (Game.isAvailable(2) && (Game.countObjects(friendlySide, 2) < 6)
                    && (fallbackLocation = findGroundColumn(2, false, false)) != 10000) {
                // build up more of this type
                beginShot(fallbackLocation, 2);
            } else if (Game.isAvailable(1) && (Game.countObjects(friendlySide, 1) < 6)
                    && (fallbackLocation = findGroundColumn(1, false, false)) != 10000) {
                beginShot(fallbackLocation, 1);
            } else if (!Game.isAvailable(1) && (Game.countObjects(friendlySide, 0) < 6)
                    && (fallbackLocation = findGroundColumn(0, false, false)) != 10000) {
                beginShot(fallbackLocation, 0);
            } else {
                state = 4;
                dispatchState();
            }
        } else {
            // Reached without bananas or when nothing is in range; it places type 0 at the medDist
            // site.
            beginShot(grenadeLocation, 0);
        }

    }

    private static void pickTarget() {
        // findBestWorm(true) prefers targets that some weapon with ammo can hit; any target in
        // range is the fallback.
        computeScanRange(3);
        Structure target = findBestWorm(true);
        if (target == null) {
            target = findBestWorm(false);
        }
        if (target == null) {

            // With no target in range, weapon 0 or 1 is picked at random and the menu is walked
            // through state 17 to event 6, then planMove.
            hasTarget = false;

            if (Game.random(2) == 0) {
                selectedWeapon = 0;
            } else {
                selectedWeapon = 1;
            }

            weapon_id = 0;
            locateSlot(selectedWeapon);
            Game.menuMode = 1;

            if (Game.debugMode) {
                DebugLog.print(DebugText.menu(Game.menuPage));
            }
            state = 17;
            delay = 10;
            Game.canvas.repaint();
            return;
        }
        // attack this target
        hasTarget = true;
        targetId = target.type;

        // Already linked to the target, so the weapon is chosen at once and the walk is skipped.
        if ((currentWorm.linkedStructure != null) && (currentWorm.linkedStructure == target)) {
            // no need to move

            if (hasTarget) {
                selectedWeapon = chooseWeapon(targetId);
            }
            locateSlot(selectedWeapon);
            Game.menuMode = 1;

            if (Game.debugMode) {
                DebugLog.print(DebugText.menu(Game.menuPage));
            }
            state = 17;
            delay = 10;

            Game.canvas.repaint();
            return;

        }

        // State 5 walks to a point near the target's middle and then waits to settle through event
        // 2 and state 6.
        state = 5;
        aimAtTarget(target);

    }

    private static void planMove() {
        // selectWeapon uses the weapon chosen earlier by pickTarget, chooseWeapon or the random
        // fallback.
        Game.selectWeapon(selectedWeapon, weapon_id);
        if (Game.debugMode) {
            DebugLog.print(DebugText.weapon(selectedWeapon, weapon_id));
        }
        currentWorm.rotateAim(2);

        // Move type picks the WeaponInfo row; column 6 of that row gives the flight type used for
        // the range and aim below.
        moveType = mapWeaponToMove(selectedWeapon);

        powerShift = 1;
        int flightType = WeaponInfo.get(moveType, 6);
        int min, max;
        // Side 0 scores columns from borderColumn to 47, and side 1 scores 0 to borderColumn - 1.
        // For flight types 1 and 2 the range shrinks: with border 24, side 0 uses columns 32..43.
        if (friendlySide == 0) {
            min = Game.borderColumn;
            max = 48;

            if (flightType == 1 || flightType == 2) {
                min += 8;
                max -= 4;
            }

        } else {
            min = 0;
            max = Game.borderColumn;
            if (flightType == 1 || flightType == 2) {
                max -= 8;
                min += 4;
            }

        }

        scoreColumns(moveType, min, max);
        int secureEndPoint = 0;
        int dist = max - min;

        // pick a random column among the best scored ones
        do {
            secureEndPoint = min + Game.random(dist);
        } while (columnScore[secureEndPoint] != bestScore);

        // Flight type 2 aims two columns short, toward our own side.
        if (flightType == 2) {
            if (friendlySide == 0) {
                targetCol = secureEndPoint - 2;
            } else {
                targetCol = secureEndPoint + 2;
            }
        } else {
            targetCol = secureEndPoint;
        }
        // Centre pixel of the column, with column 24 starting at x = 0; for example, column 30
        // gives 30 * 128 + 64 - 3072 = 832.
        targetX = targetCol * 128 + 64
                - 3072;
        targetY = Terrain.columnGroundY(targetCol);
        switch (moveType) {
            case 0:
            case 9:
            case 8:
            case 1:
            case 2:
            case 12:
            case 3:
            case 7:
                // The launch point is taken from Game.activeProjectile's position, not from the
                // worm.
                int wormX = Game.activeProjectile.posX;
                int wormY = Game.activeProjectile.posY;
                searchTrajectory(targetCol, wormX, wormY, targetX,
                        targetY);

                if (wind > 0) {
                    grappleX += Game.random(wind * 32) - wind * 16;
                    grappleY += Game.random(wind * 32) - wind * 16;
                }
                // Speed shifted right by 7 when powerShift is 1; for example, a velocity of (3000,
                // 4000) has length 5000 and gives power 39. Values of 64 and above are capped at
                // 63.
                weaponPower = Game.sqrt(grappleX * grappleX + grappleY
                        * grappleY)
                        >> (6 + powerShift);
                if (weaponPower >= 64) {
                    weaponPower = 63;
                }
                // Converts the velocity angle into the gun's frame: side 0 uses 90 minus the
                // angle, so a 60 degree shot becomes 30, clamped to 0..90. Side 1 uses 630 minus
                // the angle, clamped to 270..360.
                gunAngle = Game.angleBetween(0, 0, grappleX, -grappleY);
                if (friendlySide == 0) {
                    gunAngle = 90 - gunAngle;
                } else {
                    gunAngle = 630 - gunAngle;
                }
                if (friendlySide == 0) {
                    if (gunAngle < 0) {
                        gunAngle = 0;
                    } else if (gunAngle > 90) {
                        gunAngle = 90;
                    }
                } else {
                    if (gunAngle < 270) {
                        gunAngle = 270;
                    } else if (gunAngle > 360) {
                        gunAngle = 360;
                    }
                }
                state = 8;
                break;
            // Air-strike move types aim with aimAirStrike and then scroll the camera in state 10
            // at scroll speed 6.
            case 5:
            case 6:
            case 11:
                aimAirStrike(targetX, targetY);
                state = 10;
                Game.cameraScrollSpeed = 6;
                return;
            case 10:
                // Move type 10 is fired at fixed power 32, at 45 degrees (or 315 for side 1), with
                // zero velocity, and is then steered in state 11.
                weaponPower = 32;
                if (friendlySide == 0) {
                    gunAngle = 45;
                } else {
                    gunAngle = 315;
                }

                grappleX = grappleY = 0;
                state = 8;
            default:
                break;

        }
    }

    private static void aimAirStrike(int targetX, int targetY) {
        // Shifts the strike upwind by its drift over the fall. Example: windForce 2 gives 32 *
        // 1333 >> 1 = 21328, then >> 6 = 333 pixels. The result is clamped to ±3008, the centres
        // of columns 0 and 47.
        int hSpeedNapalm = (Game.windForce << 4);
        int timeOfFlight = (hSpeedNapalm * 1333) >> 1;
        airStrikeX = targetX - (timeOfFlight >> 6);
        if (wind > 0) {
            airStrikeX += Game.random(wind * 8) - wind * 4;
        }
        if (airStrikeX < -3008) {
            airStrikeX = -3008;
        } else if (airStrikeX > 3008) {
            airStrikeX = 3008;
        }

    }

    /**
     * Sweeps the vertical launch speed in steps of 80: upward from 0 to 7920, or downward from
     * 8000 for flight types 1 and 2. For each speed it solves the flight time under gravity 192
     * per tick, derives the horizontal speed for the distance minus wind drift, and traces the
     * arc. An exact column hit returns at once; otherwise the closest arc is restored at the end.
     */
    private static void searchTrajectory(int targetGridCol, int wormX, int wormY, int targetX, int targetY) {

        // find best velocity
        int flightType = WeaponInfo.get(moveType, 6);
        boolean affectedByWind = (WeaponInfo.get(moveType, 10) == 1);
        int bestVelX = 4000;
        int bestVelY = 4000;
        int bydev = 10000;
        int min = 0;
        int max = 0;
        int inc = 0;
        boolean startsWithPos = true;
        if (flightType == 1 || flightType == 2) {
            min = 8000;
            max = 0;
            inc = -80;
            startsWithPos = false;
        } else {
            min = 0;
            max = 8000;
            inc = 80;
            startsWithPos = true;
        }

        for (grappleY = min; (startsWithPos) ? (grappleY < max) : (grappleY > max); grappleY += inc) {
            int velY = grappleY;
            // Square root of the discriminant of the height equation, with the height difference
            // scaled by 64 to match the velocity units.
            int timeInFlight = Game.sqrt(velY * velY - 384 * ((targetY - wormY) << 6));

            // -b +- sqrt(b*b -4ac)/2a, select the largest of the 2
            int realTimeInFlight = 0;
            int doubleGravity = -192;
            int t1 = (-velY - timeInFlight) / doubleGravity;
            int t2 = (-velY + timeInFlight) / doubleGravity;
            // When both roots are 0, the pair is skipped, which keeps the division below from
            // using a zero time.
            if (t1 != 0 || t2 != 0) {
                realTimeInFlight = (t1 > t2) ? t1 : t2;

                int windDrift = Game.windForce << 3;
                if (!affectedByWind) {
                    windDrift = 0;
                }
                // Horizontal speed in 1/64 pixel per tick that covers the distance in
                // realTimeInFlight ticks, minus half the accumulated wind push.
                grappleX = ((targetX - wormX) << 6) / realTimeInFlight - (windDrift * realTimeInFlight >> 1);

                long requiredStr = (long) grappleX * grappleX + (long) grappleY * grappleY;
                // With powerShift 1 this is 64 << 7 = 8192. That matches weaponPower in planMove,
                // where a speed of 8192 maps to power 64.
                long maxStr = 64 << (6 + powerShift);
                long maxStrQuadred = maxStr * maxStr;
                // The horizontal speed must point toward the target or be zero; arcs going the
                // other way are not considered.
                boolean shootRight = (targetX > wormX && grappleX >= 0) || (targetX < wormX && grappleX <= 0);
                if (shootRight && requiredStr <= maxStrQuadred) {
                    // weapon can reach that point, check for collisions
                    int collisionPoint = traceTrajectory(moveType, wormX, wormY, grappleX, grappleY);
                    if (targetGridCol == collisionPoint) {
                        // found solution
                        return;
                    } else {
                        // A hit on our own side returns 20000, so its deviation loses to any real
                        // ground hit in the 48 columns.
                        int newDev = Math.abs(targetGridCol - collisionPoint);
                        if (newDev < bydev) {
                            bestVelX = grappleX;
                            bestVelY = grappleY;
                            bydev = newDev;
                        }
                    }
                }
            }

        }
        // If no arc passed the checks, grappleX and grappleY keep the values from the sweep's last
        // iteration.
        if (bydev < 10000) {
            grappleX = bestVelX;
            grappleY = bestVelY;
        }

    }

    /**
     * Steps the shot one tick at a time and returns the column where it first goes below the
     * ground or into a structure, or 20000 when the structure belongs to our side. Move type 4 is
     * not stopped by structures. The loop ends only on a hit.
     */
    private static int traceTrajectory(int type, int wormX, int wormY, int velX, int velY) {
        boolean affectedByWind = (WeaponInfo.get(type, 10) == 1);
        int curCol = 0;
        int curPixelY = 0;
        Structure curCorpse = null;
        do {
            // Velocities are in 1/64 pixel per tick, the same units searchTrajectory works in.
            wormX += velX >> 6;
            wormY += velY >> 6;
            velY -= 192;
            if (affectedByWind) {
                velX += Game.windForce << 3;
            }
            curCol = Game.columnAt(wormX);
            curPixelY = Terrain.groundYAt(wormX);
            curCorpse = Terrain.structureAt(curCol);

            if (curCorpse != null && type != 4) {
                // A structure fills the column from the ground height up by its height; the shot
                // hits it once it is below that top.
                if (curPixelY + curCorpse.height > wormY) {
                    if (curCorpse.owner == friendlySide) {
                        // would hit our own side
                        return 20000;
                    } else {
                        return curCol;
                    }
                }
            }
            if (curPixelY > wormY) {
                // hit the ground
                return curCol;
            }

        } while (true);
    }

    /**
     * Runs the planning step for states 0, 2, 4 and 7 in the same call; any other state is left
     * for tick.
     */
    private static void dispatchState() {
        switch (state) {
            case 0:
                seekNearbyCrate();
                break;
            case 2:
                planAttack();
                break;
            case 4:
                pickTarget();
                break;
            case 7:
                planMove();
                break;
            default:
                break;

        }

    }

    /**
     * Weapons 7, 9 and 10 are excluded by chooseWeapon when the enemy owns type 6 objects.
     */
    private static boolean isAllowedWeapon(int weapon) {
        if ((weapon == 7) || (weapon == 9) || (weapon == 10)) {
            return false;
        }
        return true;
    }

    /**
     * For target types 0..2, counts the page 0 weapons in grid column type + 1 that have ammo. For
     * example, type 1 checks slots 2, 6, 10 and 14. One match is returned as is, several are
     * picked at random, and none falls back to weapon 0 or 1 with weapon_id 0. Types above 2
     * return 0.
     */
    private static int chooseWeapon(int strCol) {
        if (strCol > 2) {
            if (Game.random(2) == 0) {
                return 0;
            }
            return 0;

        }
        boolean safe = (Game.countObjects(enemySide, 6) > 0);
        int foundWeapon = 0;
        int weaponCount = 0;
        weapon_id = strCol + 1;
        for (int y = 0; y < 4; y++) {
            // try next weapon
            int nextWeapon = Game.weaponGrid[0][y * 4 + weapon_id];
            if (nextWeapon == -1) {
                continue;
            }
            if (safe && !isAllowedWeapon(nextWeapon)) {
                continue;
            }
            // Ammo is indexed by weapon number minus 2, per side.
            if (Game.ammo[friendlySide][nextWeapon - 2] > 0) {
                weaponCount++;
                foundWeapon = nextWeapon;
            }

        }
        if (weaponCount == 1) {
            if (foundWeapon == -1) {
                System.out.println(" ************ HUGE AI PROBLEM #1");
            }
            return foundWeapon;
        } else if (weaponCount > 1) {
            // randomly choose
            int nextWeapon = 0;
            // This retry loop ends because at least two rows in this column have a weapon with
            // ammo that the type 6 exclusion used above leaves in.
            do {
                int r = Game.random(4);
                nextWeapon = Game.weaponGrid[0][r * 4 + weapon_id];

            } while (nextWeapon == -1 || (safe && !isAllowedWeapon(nextWeapon))
                    || Game.ammo[friendlySide][nextWeapon - 2] == 0);
            if (nextWeapon == -1) {
                System.out.println(" ************ HUGE AI PROBLEM #2");
            }

            return nextWeapon;
        }
        weapon_id = 0;
        return (Game.random(2) == 0) ? 0
                : 1;
    }

    private static void locateSlot(int weapon) {
        // Searches the 24 slots of the current menu page (6 rows of 4) and stops at the first
        // match.
        for (int n = 0; n < 24; n++) {
            if (Game.weaponGrid[Game.menuPage][n] == weapon) {
                selectedWeaponGridCol = n % 4;
                selectedWeaponGridRow = n / 4;
                return;
            }
        }
    }

    private static void beginShot(int strCol, int wpn) {
        // State 3 walks to the column; on arrival, event 1 opens the menu, state 16 moves to this
        // slot, and event 5 places a structure of weaponType at targetCol.
        state = 3;
        weaponType = wpn;
        // The menu entry for placing type wpn holds weapon number wpn + 12.
        locateSlot(wpn + 12);
        setTargetPosition(strCol);

    }

    private static boolean canUseWeapon(int weapon) {
        return true;
    }

    private static void scoreColumns(int type, int from, int to) {
        Structure corpse = null;
        bestScore = 0;

        // WeaponInfo columns 13 and 14 give the radius and power; move types 4, 5 and 6 count
        // three times as strong when scoring.
        int blastRadius = WeaponInfo.get(type, 13);
        int blastPower = WeaponInfo.get(type, 14);
        if (type == 4
                || type == 5 || type == 6) {
            blastRadius *= 3;
            blastPower *= 3;
        }
        // Each column adds structure damage weights, kill bonuses when blastPower exceeds the
        // structure's hit points, a crate bonus, and per active worm a radius-scaled weight plus a
        // bonus if its health is below blastRadius. For example, two active worms add 2 *
        // scoreWeights[0] * blastRadius.
        for (int n = from; n < to; n++) {
            columnScore[n] = 0;

            corpse = Terrain.structureAt(n);
            if (corpse != null) {
                columnScore[n] += blastPower
                        * scoreWeights[1];
                if (corpse.type >= 3 && corpse.type <= 6) {
                    columnScore[n] += blastPower * scoreWeights[(corpse.type - 3) + 10];
                }

                if (blastPower > corpse.hitPoints) {
                    // we can destroy it with one shot
                    switch (corpse.type) {
                        case 0:
                            columnScore[n] += scoreWeights[4];
                            // check count
                            if (Game.countObjects(enemySide, 0) == 1
                                    && Game.countObjects(enemySide, 1) == 0) {
                                columnScore[n] += scoreWeights[5];

                            }
                            break;
                        case 1:
                            columnScore[n] += scoreWeights[6];
                            // check count
                            if (Game.countObjects(enemySide, 1) == 1
                                    && Game.countObjects(enemySide, 2) == 0) {
                                columnScore[n] += scoreWeights[7];

                            }
                            break;
                        case 2:
                            columnScore[n] += scoreWeights[8];
                            // check count
                            if (Game.countObjects(enemySide, 2) == 1) {
                                columnScore[n] += scoreWeights[9];
                            }
                            break;
                        default:
                            break;

                    }
                }

            }

            if (Terrain.crateAt(n) != null) {
                columnScore[n] += scoreWeights[3];
            }

            Worm[] snipeThisWorms = Terrain.wormsAt(n);
            if (snipeThisWorms != null) {
                int f = snipeThisWorms.length;
                while (--f >= 0) {
                    if (snipeThisWorms[f].active) {
                        columnScore[n] += scoreWeights[0] * blastRadius;
                        if (snipeThisWorms[f] == null) {
                            System.out
                                    .println("worm is somehow null!");
                            continue;
                        }
                        if (snipeThisWorms[f].health < blastRadius) {
                            columnScore[n] += scoreWeights[2];
                        }

                    }

                }
            }
            if (columnScore[n] > bestScore) {
                bestScore = columnScore[n];
            }

        }
    }

    /**
     * Events from other worms are ignored. Event 0 restarts planning after 7 ticks; 1 opens the
     * menu for placing; 2 waits to settle; 3 chooses a weapon once linked to the target type; 4
     * ends a climb; 5 places a structure and picks a target; 6 plans the shot.
     */
    public static final void onStateEvent(Worm from, int event) {
        if (from != currentWorm) {
            return;
        }

        switch (event) {
            case 0:
                delay = 7;
                state = 0;
                dispatchState();
                return;
            case 1: {
                Game.menuMode = 1;

                if (Game.debugMode) {
                    DebugLog.print(DebugText.menu(Game.menuPage));
                }
                state = 16;
                delay = 10;
                Game.canvas.repaint();
                return;

            }
            case 2: {
                currentWorm.moveTimer = 0;
                delay = 5;

                state = 6;
                return;
            }
            case 3: {
                // Event 3 reads currentWorm.linkedStructure, so it needs the worm to be linked; a
                // link to another structure type is ignored.
                if (currentWorm.linkedStructure.type != targetId) {
                    return;
                }
                if (hasTarget) {
                    selectedWeapon = chooseWeapon(targetId);
                }
                locateSlot(selectedWeapon);
                Game.menuMode = 1;
                if (Game.debugMode) {
                    DebugLog.print(DebugText.menu(Game.menuPage));
                }
                state = 17;
                delay = 10;

                Game.canvas.repaint();
                return;
            }
            // This ends a climb: state 15 has no handler in tick, so the AI waits there until this
            // restores the walking state saved in resumeState.
            case 4:
                delay = 7;
                state = resumeState;
                return;
            case 5: {
                delay = 10;
                Game.menuMode = 2;

                if (Game.debugMode) {
                    switch (weaponType) {
                        case 0:
                            DebugLog.print(DebugText.weapon(12, weapon_id));
                            break;
                        case 1:
                            DebugLog.print(DebugText.weapon(13, weapon_id));
                            break;
                        default:
                            break;
                    }
                }
                if (Game.debugMode) {
                    DebugLog.print(DebugText.message(138));
                }
                // The new structure is placed at the column beginShot chose, and
                // Game.structurePlaced is set before targeting starts in the same call.
                Structure supply = Game.createStructure(0, weaponType, friendlySide, false);
                supply.placeAt(targetCol);
                Game.addStructure(supply);
                Game.structurePlaced = true;
                state = 4;
                dispatchState();
                return;

            }
            case 6:

                delay = 5;
                // planMove runs immediately; delay 5 applies to whichever state it sets.
                state = 7;
                dispatchState();

                break;

            default:
                break;
        }
    }

    private static void aimAtTarget(Structure target) {
        // pick a position around the middle of the target
        targetLockX = target.posX + (target.width >> 1)
                + Game.random(50) - 25;
        targetCol = Game.columnAt(targetLockX);
    }

    private static void setTargetPosition(int targetCol) {
        WormAi.targetCol = targetCol;
        // Centre pixel of the column: column 0 gives -3008 and column 47 gives 2944.
        targetLockX = WormAi.targetCol * 128 + 64 - 3072;
    }

    /*
     * returns the nearest one found within the scan range
     */
    private static Crate findNearestCrate() {
        // The left scan includes the worm's own column; a crate found on the right replaces it
        // only when strictly closer, so ties go to the left.
        Crate nearest = null;
        int minDist = 10000;
        for (int n = currentWorm.column; n >= scanLeftLimit; n--) {
            Crate crate = Terrain.crateAt(n);
            if (crate != null) {
                nearest = crate;
                minDist = currentWorm.column - n;
                break;
            }
        }
        for (int n = currentWorm.column; n <= scanRightLimit; n++) {
            Crate crate = Terrain.crateAt(n);
            if (crate != null) {
                if ((n - currentWorm.column) < minDist) {
                    nearest = crate;
                }
                break;
            }
        }
        return nearest;

    }

    /*
     * returns the nearest suitable column, or 10000 if none can be found
     */
    private static int findGroundColumn(int type, boolean medDist, boolean ignoreReachable) {

        // Each column is probed with this flag: bit 1 marks a usable column, bit 4 one to skip
        // unless ignoreReachable, and bit 2 separates a fallback column (set) from a preferred one
        // (clear).
        int jumpFlag = Structure.flagFor(type, 5);
        int leftMinDist = 10000;
        int left = 10000;

        int rightMinDist = 10000;
        int right = 10000;
        for (int n = currentWorm.column; n >= scanLeftLimit; n--) {
            byte worm = Structure.probe(n, jumpFlag, null);
            if ((worm & 1) == 1) {
                if (ignoreReachable || (worm & 4) != 4) {

                    if ((worm & 2) != 2) {
                        // Despite the names, left keeps the nearest preferred column on either
                        // side and right keeps the nearest fallback.
                        left = n;
                        leftMinDist = currentWorm.column - n;
                        break;
                    }
                    if (right == 10000) {
                        right = n;
                        rightMinDist = currentWorm.column - n;
                    }
                }

            }

        }

        for (int n = currentWorm.column; n <= scanRightLimit; n++) {
            byte worm = Structure.probe(n, jumpFlag, null);
            if ((worm & 1) == 1) {
                if (ignoreReachable || (worm & 4) != 4) {
                    if ((worm & 2) != 2) {
                        // A preferred column on the right replaces the left-side result only when
                        // strictly closer.
                        if (n - currentWorm.column < leftMinDist) {
                            left = n;
                        }
                        break;
                    }
                    if (n - currentWorm.column < rightMinDist) {
                        right = n;
                        rightMinDist = n - currentWorm.column;
                    }

                }
            }
        }

        // choose best path
        if (!medDist) {
            // Without medDist only a preferred column counts. With it, a fallback is used next,
            // and then one retry that ignores bit 4, which itself returns 10000 if still nothing
            // is found.
            return left;
        }
        if (left == 10000) {
            if (right == 10000 && !ignoreReachable) {
                return findGroundColumn(type, true, true);
            }
            return right;
        }
        if (right == 10000) {
            return left;
        }
        return left;
    }

    /*
     * returns the best target structure within the scan range, or null
     */
    private static Structure findBestWorm(boolean needAmmo) {
        // Types 0..2 always beat other types; among them the higher type wins, then the nearer
        // one. Among types above 2 the nearest wins. Example: type 1 at distance 5, then type 2 at
        // distance 9, picks type 2. With needAmmo, only types 0..2 pass.
        Structure bestWorm = null;
        int minDist = 10000;
        Structure worm = null;
        int targType = -1;
        for (int n = scanLeftLimit; n <= scanRightLimit; n++) {
            worm = Terrain.structureAt(n);
            if (worm != null) {
                targType = worm.type;
                if (!needAmmo || canAttackFrom(targType)) {

                    int dist = Math.abs(n - currentWorm.column);
                    if ((bestWorm == null) || ((targType <= 2) && ((bestWorm.type < targType) || (bestWorm.type > 2))) || ((targType <= 2) && (bestWorm.type == targType) && (dist < minDist)) || ((bestWorm.type > 2) && (dist < minDist))) {
                        minDist = dist;
                        bestWorm = worm;

                    }

                }

            }

        }
        return bestWorm;
    }

    /**
     * True when some page 0 weapon in grid column targType + 1 has ammo for our side; types above
     * 2 are never attackable.
     */
    private static boolean canAttackFrom(int targType) {
        if (targType > 2) {
            return false;
        }
        byte[] teamAmmo = Game.ammo[friendlySide];
        for (int n = 0; n < 4; n++) {
            int weapon = Game.weaponGrid[0][n * 4 + (targType + 1)];
            if (weapon == -1) {
                continue;
            }
            if (teamAmmo[weapon - 2] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks left and then right from the worm's column until a map edge, the border, a type 2 tile
     * forming a cliff, a slope steeper than 65, or a type 7 structure. Each limit then steps back
     * to the last passable column. The argument is not read.
     */
    private static void computeScanRange(int dist) {
        scanLeftLimit = currentWorm.column;
        Structure corpse = null;
        while (scanLeftLimit >= 0) {
            // Side 1 may not scan left of borderColumn; side 0 may reach borderColumn itself on
            // the right.
            if (friendlySide == 1 && scanLeftLimit < Game.borderColumn) {
                break;
            }
            if (Terrain.tileAt(scanLeftLimit) == 2) {
                // A type 2 tile stops the walk only at the map edge, or when the next tile is also
                // type 2 or has a slope steeper than 65.
                if (scanLeftLimit == 0 || Terrain.tileAt(scanLeftLimit - 1) == 2 || Math.abs(Terrain.slopeAt(scanLeftLimit - 1)) > 65) {
                    break;
                }
            }

            if (Math.abs(Terrain.slopeAt(scanLeftLimit)) > 65) {
                break;
            }

            // stop at gas
            corpse = Terrain.structureAt(scanLeftLimit);
            if (corpse != null && corpse.type == 7) {
                break;
            }

            scanLeftLimit--;
        }
        // Undoes the step that failed, so the limit is the last passable column; if the worm's own
        // column fails, the limit ends at column + 1.
        scanLeftLimit++;
        scanRightLimit = currentWorm.column;
        while (scanRightLimit < 48) {
            if (friendlySide == 0 && scanRightLimit > Game.borderColumn) {
                break;
            }
            if (Terrain.tileAt(scanRightLimit) == 2) {
                if (scanRightLimit == 47 || Terrain.tileAt(scanRightLimit + 1) == 2 || Math.abs(Terrain.slopeAt(scanRightLimit + 1)) > 65) {
                    break;
                }
            }
            if (Math.abs(Terrain.slopeAt(scanRightLimit)) > 65) {
                break;
            }

            // stop at gas
            corpse = Terrain.structureAt(scanRightLimit);
            if (corpse != null && corpse.type == 7) {
                break;
            }
            scanRightLimit++;
        }
        // Same step back on the right; a blocked own column gives column - 1, so the range is
        // empty.
        scanRightLimit--;
    }
}
