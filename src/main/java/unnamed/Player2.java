/*
 * Drives the player ship. Left and right moves build up speed and keep posX between 0 and maxX.
 * The fire methods spawn items through state.addItem, and collect applies pickups by their level.
 * Weapon level, ammo, speed limits and lives are static, so they are shared by every instance and
 * outlast a single object. update runs each tick: it counts down a pending respawn, lifts the ship
 * back into its row, blinks it and counts down the cooldowns. saveState and loadState store all of
 * this as one flat int array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Player2 extends Sprite {

    /**
     * The constructor does not set weaponLevel, grenades or missiles; resetGame does.
     */
    public static int weaponLevel;
    public static int maxSpeedRight;
    public static int maxSpeedLeft;
    public static int grenades;
    public static int missiles;
    public static int lives;

    private int velocityX;
    private int blinkTimer;
    /**
     * -1 means no respawn is pending. A positive value counts down in update, and reaching 0
     * triggers the respawn there.
     */
    private int respawnDelay;
    private boolean rising;
    public boolean visible;
    private int flyAwayFrames;
    private int fireCooldown;
    /**
     * While nonzero, movement and every fire method are refused. It only counts down in update on
     * ticks when the ship is not rising.
     */
    private int stateTimer;
    /**
     * Rightmost posX, fixed at construction from the width of sprite 0.
     */
    private int maxX;

    public Player2() {
        maxSpeedRight = 4;
        maxSpeedLeft = -4;
        spriteIndex = 0;
        maxX = GameState2.screenWidth - Resources.spriteSizes[spriteIndex][0];
        health = 10;
        displayHealth = 10;
        lives = 2;
        respawnDelay = -1;
        visible = true;
    }

    /**
     * Turning around first drops any rightward speed to 0, then speed grows by 2 per call up to
     * maxSpeedLeft. With the limit at -4, calls move the ship 2 and then 4 pixels.
     */
    public final void moveLeft() {
        if (stateTimer != 0) return;
        frame = 2;
        if (velocityX > maxSpeedLeft) {
            if (velocityX > 0) velocityX = 0;
            velocityX -= 2;
        }
        posX += velocityX;
        if (posX < 0) posX = 0;
    }

    /**
     * Mirrors moveLeft. The position is clamped to maxX so the sprite stays fully on screen.
     */
    public final void moveRight() {
        if (stateTimer != 0) return;
        frame = 1;
        if (velocityX < maxSpeedRight) {
            if (velocityX < 0) velocityX = 0;
            velocityX += 2;
        }
        posX += velocityX;
        if (posX > maxX) posX = maxX;
    }

    public final void draw(Graphics g) {
        super.draw(g);
        // Clearing the frame after drawing means a left or right frame shows only on ticks when a
        // move was called.
        frame = 0;
    }

    /**
     * Returns false only when a respawn comes due with lives below 0. Otherwise it returns true,
     * including on every countdown tick.
     */
    public final boolean update() {
        if (respawnDelay > 0) {
            respawnDelay--;
            return true;
        }
        if (respawnDelay == 0) {
            respawnDelay = -1;
            if (lives < 0) return false;
            visible = true;
            posX = GameState2.playerSpawnX;
            posY = GameState2.playerSpawnY;
            rising = true;
            health = 10;
            displayHealth = 10;
            // This lock survives the rise, because stateTimer is decremented only in the
            // non-rising branch. Controls return one tick after the ship reaches its row.
            stateTimer = 1;
        }
        if (rising) {
            // On respawn the player moves up 2 per tick from the spawn point until reaching
            // playerRowY, and the blink timer runs down meanwhile.
            if (posY > GameState2.playerRowY) {
                blinkTimer--;
                posY -= 2;
            } else {
                blinkTimer--;
                rising = false;
            }
        } else {
            // die sets blinkTimer to 50, so the ship alternates between sprites 1 and 0 each tick
            // and settles on 0 when the timer reaches 1.
            if (blinkTimer > 1) {
                blinkTimer--;
                spriteIndex = ((blinkTimer & 1) == 0) ? 1 : 0; // blink sprite toggle
            } else if (blinkTimer == 1) {
                blinkTimer = 0;
                spriteIndex = 0;
            }

            if (fireCooldown > 0) fireCooldown--;
            if (stateTimer > 0) stateTimer--;
        }
        return true;
    }

    public final boolean shootBasic(int activeShots) {
        if (stateTimer != 0) return false;
        if (activeShots >= weaponLevel) return false; // the weapon level caps the shots in flight
        // With no shot in flight the cooldown is ignored, so only further shots are rate-limited
        // to one every 5 ticks.
        if (fireCooldown != 0 && activeShots != 0) return false;
        fireCooldown = 5;
        // Shots start 4 pixels above the ship.
        state.addItem(posX, posY - 4, 3);
        GameState2.playSound(0);
        return true;
    }

    public final boolean fireMissile(int activeMissiles) {
        if (stateTimer != 0) return false;
        // Only one missile can be in flight at a time, and each missile fired uses one from the
        // stock.
        if (activeMissiles >= 1 || missiles <= 0) return false;
        state.addItem(posX, posY - 4, 6);
        missiles--;
        GameState2.playSound(1);
        return true;
    }

    public final boolean fireBomb(int activeBombs) {
        if (stateTimer != 0) return false;
        // The 5-tick lockout is set before the bomb and grenade checks, so a rejected bomb
        // attempt still blocks movement and firing.
        stateTimer = 5;
        if (activeBombs >= 4 || grenades <= 0) return false;
        state.addItem(posX, posY - 20, 5);
        grenades--;
        GameState2.playSound(2);
        return true;
    }

    /**
     * Returns true only if the ship overlaps the pickup and its effect was applied. At a cap (99
     * grenades, missiles or lives, weapon level 3, or speed 6) the pickup is left alone.
     */
    public final boolean collect(Enemy p) {
        boolean collected = collidesWith(p);
        if (collected) {
            switch (p.level) {
                case 0: // ammo
                    if (grenades < 99) {
                        grenades++;
                    } else
                        collected = false;
                    break;
                case 1: // ammo
                    if (missiles < 99) {
                        missiles++;
                    } else
                        collected = false;
                    break;
                case 2: // weapon upgrade
                    if (weaponLevel < 3) {
                        weaponLevel++;
                    } else
                        collected = false;
                    break;
                case 3: // run faster
                    if (maxSpeedRight < 6) {
                        // Speed rises from 4 to 6 and then stops; the left limit is kept as the
                        // negative of the right one.
                        maxSpeedRight += 2;
                        maxSpeedLeft = -1 * maxSpeedRight;
                    } else
                        collected = false;
                    break;
                case 4: // extra life
                    if (lives < 99) lives++;
                    else
                        collected = false;
                    break;
                default:
                    collected = false;
                    break;
            }

            if (collected) {
                p.damage(displayHealth);
                GameState2.playSound(5);
            }
        }
        return collected;
    }

    /**
     * lives counts spare lives, so 0 still means one more life and -1 means the game is over.
     */
    public static boolean hasLives() {
        if (lives >= 0) return true;
        return false;
    }

    public final void die(int delay) {
        this.respawnDelay = delay;
        visible = false;
        health = 10;
        blinkTimer = 50;

        // Halving with a floor of 4 turns 6 into 3 and then raises it to 4, so a death always
        // drops the speed back to the base value.
        Player2.maxSpeedRight >>= 1;
        if (maxSpeedRight < 4) maxSpeedRight = 4;
        Player2.maxSpeedLeft = -maxSpeedRight;

        velocityX = 0;

        Player2.weaponLevel--;
        if (weaponLevel < 1) weaponLevel = 1;
    }

    public final boolean isBlinkOver() {
        if (blinkTimer <= 0) return true;
        return false;
    }

    /**
     * Unlike the respawn inside update, this does not set rising. stateTimer stays at 1 until
     * riseIntoPlace clears it, and flyAwayFrames becomes -1 so the first flyAway call starts at
     * frame 0.
     */
    public final void respawn() {
        posX = GameState2.playerSpawnX;
        posY = GameState2.playerSpawnY;
        stateTimer = 1;
        flyAwayFrames = -1;
        velocityX = 0;
        fireCooldown = 0;
    }

    /**
     * Returns true while the ship is still moving up 2 per call. The caller must keep calling it
     * until it returns false.
     */
    public final boolean riseIntoPlace() {
        if (posY > GameState2.playerRowY) {
            posY -= 2;
            return true;
        }
        stateTimer = 0;
        return false;
    }

    public final boolean flyAway() {
        flyAwayFrames++;

        // The fly-away pauses 5 frames, then rises faster and faster: by 2, 4, 8 and then
        // 16 per frame, until it ends off screen at -20.
        if (flyAwayFrames < 5) {
            frame = 0;
        } else if (flyAwayFrames < 15) {
            posY -= 2;
        } else if (flyAwayFrames < 18) {
            posY -= 4;
        } else if (flyAwayFrames < 21) {
            posY -= 8;
        } else if (posY > -20) {
            posY -= 16;
        }

        // After the phases of 20, 12 and 24 pixels, the ship is snapped to -20 once it passes -14.
        if (posY <= -14) {
            posY = -20;
            return false;
        }
        return true;
    }

    /**
     * Booleans are stored as ints through boolToInt and read back with isPositive.
     */
    public final int[] saveState() {
        // The order of fields must match loadState exactly. Its size, 19, holds the 5 values the
        // superclass writes before the 14 written here.
        int[] data = new int[19];
        int idx = 0;
        idx = super.writeState(data, idx);
        data[idx++] = weaponLevel;
        data[idx++] = maxSpeedRight;
        data[idx++] = maxSpeedLeft;
        data[idx++] = grenades;
        data[idx++] = missiles;
        data[idx++] = lives;
        data[idx++] = velocityX;
        data[idx++] = blinkTimer;
        data[idx++] = respawnDelay;
        data[idx++] = GameState2.boolToInt(rising);
        data[idx++] = GameState2.boolToInt(visible);
        data[idx++] = flyAwayFrames;
        data[idx++] = fireCooldown;
        data[idx] = stateTimer;
        return data;
    }

    /**
     * The array must hold at least 19 values in saveState's order. The static fields are
     * overwritten too, which affects every instance.
     */
    public final void loadState(int[] state) {
        int idx = 0;
        idx = super.readState(state, idx);
        weaponLevel = state[idx++];
        maxSpeedRight = state[idx++];
        maxSpeedLeft = state[idx++];
        grenades = state[idx++];
        missiles = state[idx++];
        lives = state[idx++];
        velocityX = state[idx++];
        blinkTimer = state[idx++];
        respawnDelay = state[idx++];
        rising = GameState2.isPositive(state[idx++]);
        visible = GameState2.isPositive(state[idx++]);
        flyAwayFrames = state[idx++];
        fireCooldown = state[idx++];
        stateTimer = state[idx];
    }

    /**
     * Unlike the constructor, this also restores the stock to 2 grenades, 1 missile and weapon
     * level 1.
     */
    public final void resetGame() {
        blinkTimer = 0;
        spriteIndex = 0;
        maxSpeedRight = 4;
        maxSpeedLeft = -4;
        velocityX = 0;
        health = 10;
        displayHealth = 10;
        lives = 2;
        respawnDelay = -1;
        visible = true;
        grenades = 2;
        missiles = 1;
        weaponLevel = 1;
    }

    public final void damage(int dmg) {
        super.damage(dmg);
        // Losing the last spare life here leaves lives at -1. The respawn check in update then
        // reports that with false. The respawn delay itself comes from die.
        if (health <= 0) {
            lives--;
            visible = false;
            stateTimer = 1;
            GameState2.playSound(3);
            GameState2.vibrate();
        }
    }

}
