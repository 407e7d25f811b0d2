/*
 * Keeps the live sprites of one kind in actors and recycles finished ones through idlePool, where
 * a health of 0 marks a sprite as free for acquire. advance runs each sprite's update and drops
 * those that return false. moveItems and releaseAll remove dead or all sprites, asking
 * getDropCount whether to add a lock through the shared effects state. collideWith trades damage
 * between each colliding actor and a target. saveState and loadState turn the actors into int
 * arrays and back in the same order.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Pool {

    public Vector actors;
    public Vector idlePool;

    /**
     * Shared by all pools. It must be set through setEffects before a pool with a positive
     * getDropCount removes sprites.
     */
    public static GameState effects;

    public abstract Sprite createActor();

    public static void setEffects(GameState s) {
        effects = s;
    }

    public boolean advance() {
        int count = this.actors.size();

        // Walking backwards keeps the indexes of unvisited sprites valid when one is removed.
        for (int i = count - 1; i >= 0; i--) {
            Sprite s = (Sprite) this.actors.elementAt(i);

            if (!s.update()) {
                this.actors.removeElementAt(i);
                count--;
            }
        }

        return count > 0;
    }

    public boolean moveItems() {
        int count = this.actors.size();

        for (int i = count - 1; i >= 0; i--) {
            Sprite s = (Sprite) this.actors.elementAt(i);

            if (s.health <= 0) {
                int drops;

                if ((drops = getDropCount()) > 0) {
                    effects.addLock(s.posX, s.posY, drops);
                }

                this.actors.removeElementAt(i);
                count--;
            }
        }

        return count > 0;
    }

    public final void releaseAll() {
        int count = this.actors.size();

        for (int i = count - 1; i >= 0; i--) {
            Sprite s = (Sprite) this.actors.elementAt(i);
            s.health = 0;
            int drops;

            if ((drops = getDropCount()) > 0) {
                effects.addLock(s.posX, s.posY, drops);
            }

            this.actors.removeElementAt(i);
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < this.actors.size(); i++) {
            ((Sprite) this.actors.elementAt(i)).draw(g);
        }
    }

    // reuses a pooled sprite whose health is zero, or creates a new one
    public final Sprite acquire() {
        Sprite found = null;
        int count = this.idlePool.size();

        // The chosen sprite is not removed from idlePool, so only its health tells whether it is
        // free.
        for (int i = count - 1; i >= 0; i--) {
            Sprite s = (Sprite) this.idlePool.elementAt(i);

            if (s.health == 0) {
                found = s;
                break;
            }
        }

        if (found == null) {
            found = createActor();
        }

        return found;
    }

    public void collideWith(Sprite target) {
        if (target.displayHealth <= 0) {
            return;
        }

        int count = this.actors.size();

        for (int i = count - 1; i >= 0; i--) {
            Sprite attacker = (Sprite) this.actors.elementAt(i);
            if (attacker.collidesWith(target)) {
                // The target's displayHealth is read before target.damage, so the attacker is hit
                // with the target's value from before this collision.
                int dmg = target.displayHealth;
                target.damage(attacker.displayHealth);
                attacker.damage(dmg);

                // Once the target dies, no further attackers are tested.
                if (target.health <= 0) {
                    return;
                }
            }
        }
    }

    public final void collideAll(Vector targets) {
        int count = targets.size();

        for (int i = count - 1; i >= 0; i--) {
            collideWith((Sprite) targets.elementAt(i));
        }
    }

    /**
     * A default of 0 means dead sprites leave nothing behind.
     */
    public int getDropCount() {
        return 0;
    }

    public Vector saveState() {
        int count = this.actors.size();
        Vector saved = new Vector(count);

        for (int i = 0; i < count; i++) {
            Sprite s = (Sprite) this.actors.elementAt(i);
            saved.addElement(s.saveState());
        }

        return saved;
    }

    public final void loadState(Vector saved) {
        int count = saved.size();

        for (int i = 0; i < count; i++) {
            int[] buf = (int[]) saved.elementAt(i);
            Sprite s = acquire();
            s.loadState(buf);
            this.actors.addElement(s);
        }
    }

    public void clearAll() {
        int count = this.actors.size();

        // Unlike releaseAll, this gives no drops. Health 0 lets acquire reuse the sprites.
        for (int i = count - 1; i >= 0; i--) {
            Sprite s = (Sprite) this.actors.elementAt(i);
            s.health = 0;
            this.actors.removeElementAt(i);
        }
    }
}
