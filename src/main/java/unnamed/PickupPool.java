/*
 * Keeps a pool of Enemy objects that all share one kind. The constructor fills the idle list with
 * initSize of them, and each spawn method takes one through acquire, resets it, places it and
 * appends it to the active list.
 */
package unnamed;

import java.util.Vector;

public final class PickupPool extends Pool {

    private int kind;

    public PickupPool(int type, int initSize) {
        this.kind = type;
        this.actors = new Vector<Sprite>(initSize);
        this.idlePool = new Vector<Sprite>(initSize);

        for (int i = initSize - 1; i >= 0; i--) {
            idlePool.addElement(new Enemy(kind));
        }
    }

    public final Sprite createActor() {
        // The new object goes into the free list rather than being handed straight out, so acquire
        // can take it from there.
        Enemy p = new Enemy(kind);
        idlePool.addElement(p);
        return p;
    }

    public final void spawnAnimated(int x, int y, boolean flip) {
        // In this method initState runs before the position is set. The direction is applied only
        // for kind 1.
        Enemy p = (Enemy) acquire();
        p.initState();
        p.posX = x;
        p.posY = y;
        if (kind == 1) p.setDirection(flip);
        actors.addElement(p);
    }

    public final void spawnSimple(int x, int y) {
        spawnAnimated(x, y, false);
    }

    /**
     * Unlike spawnAnimated, level is assigned before initState runs, so the reset sees the given
     * type.
     */
    public final void spawnTyped(int x, int y, int type) {
        Enemy p = (Enemy) acquire();
        p.level = type;
        p.posX = x;
        p.posY = y;
        p.initState();
        actors.addElement(p);
    }

    public final int activeCount() {
        return actors.size();
    }

    /**
     * Depends only on the pool's kind and not on how many actors are active: 2 for kinds 0, 1, 2
     * and 6, and 0 for any other kind.
     */
    public final int getDropCount() {
        switch (kind) {
            case 0:
            case 1:
            case 2:
            case 6:
                return 2;
            default:
                return 0;
        }
    }
}
