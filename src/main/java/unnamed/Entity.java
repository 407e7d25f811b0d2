/*
 * Moves a sprite along a scripted path. Each call to advance first applies the stored velocity to
 * posX/posY. When the current row runs out, it reads the next {steps, dx, dy} row as a velocity, a
 * jump or an until-reached target, then hands off to the subclass through moveFrame. Flags switch
 * off and record collisions. writeState and readState append this class's six fields after the
 * superclass state in one fixed order.
 */
package unnamed;

public abstract class Entity extends Sprite {

    public int flags;
    public int velocityX;
    public int velocityY;
    public int frameIndex;

    public int[][] path;
    public int pathIndex;
    public int pathStep;

    public abstract void initState();
    public abstract void reverseDirection();
    public abstract void moveFrame();

    // path rows are {steps, dx, dy}; steps -1 jumps to (dx, dy), steps 0 moves until (dx, dy) is reached
    public final boolean advance(int speed) {
        int step = this.pathStep;
        int px = this.posX;
        int py = this.posY;
        int dx = this.velocityX;
        int dy = this.velocityY;
        int idx = this.pathIndex;
        boolean moving = true;

        // Velocity from the previous row is applied before any new row is read, so a freshly read
        // row first moves the sprite on the next call. Example: row {3, 2, 0} read now gives
        // pathStep 2. x then grows by 2 on each of the next three calls before the following row
        // is read.
        if (dx != 0 || dy != 0) {
            px += dx;
            py += dy;
        }

        // With no speed the path is not examined. The position still moves, pathStep still counts
        // down, and false is returned.
        if (speed <= 0) {
            moving = false;
        } else {
            // A negative step marks until-reached mode. Once the position equals the coordinates
            // of the row at the current index, idx moves past it and step 0 forces a fresh read
            // below.
            if (step < 0 && px == this.path[idx][1] && py == this.path[idx][2]) {
                idx++;
                step = 0;
            }

            if (step == 0) {
                step = this.path[idx][0];
                dx = this.path[idx][1];
                dy = this.path[idx][2];
                idx++;

                // A jump row places the sprite at (dx, dy) with zero velocity. Step 1 is stored as
                // pathStep 0, so the next call reads the following row at once.
                if (step == -1) {
                    step = 1;
                    px = dx;
                    py = dy;
                    dx = 0;
                    dy = 0;
                }

                // A zero row becomes step -1, stored as pathStep -2, which keeps the until-reached
                // test active on later calls.
                if (step == 0) {
                    step = -1;
                }
            }
        }

        this.pathStep = step - 1;
        this.pathIndex = idx;
        this.posX = px;
        this.posY = py;
        this.velocityX = dx;
        this.velocityY = dy;
        moveFrame();
        return moving;
    }

    public final void reverseHorizontal() {
        this.velocityX = -this.velocityX;
    }

    /**
     * Checks only the horizontal position after the next move, against screenWidth as the screen
     * width.
     */
    public final boolean isOffScreen() {
        int w = Resources.spriteSizes[this.spriteIndex][0];

        if (this.posX + this.velocityX >= 0 && this.posX + this.velocityX + w <= GameState2.screenWidth) {
            return false;
        }

        return true;
    }

    public final boolean collidesWith(Sprite other) {
        // Bit 256 turns collisions off for this entity. A hit sets bit 128, which stays set until
        // clearFlags removes it.
        if ((this.flags & 256) != 0) {
            return false;
        }

        if (super.collidesWith(other)) {
            this.flags |= 128;
            return true;
        }

        return false;
    }

    public final void addFlags(int mask) {
        this.flags |= mask;
    }

    public final void clearFlags(int mask) {
        this.flags &= ~mask;
    }

    /**
     * velocityX is kept. pathStep 0 makes the next advance with positive speed read row 0.
     */
    public final void resetPath() {
        this.velocityY = 0;
        this.pathIndex = 0;
        this.pathStep = 0;
    }

    /**
     * Writes six values after the superclass state. readState must read them in the same order,
     * with frameIndex before velocityY.
     */
    public final int writeState(int[] buf, int offset) {
        offset = super.writeState(buf, offset);
        buf[offset++] = this.flags;
        buf[offset++] = this.velocityX;
        buf[offset++] = this.frameIndex;
        buf[offset++] = this.velocityY;
        buf[offset++] = this.pathIndex;
        buf[offset++] = this.pathStep;
        return offset;
    }

    public final int readState(int[] buf, int offset) {
        // Mirror of writeState; returns the offset just past the six values.
        offset = super.readState(buf, offset);
        this.flags = buf[offset++];
        this.velocityX = buf[offset++];
        this.frameIndex = buf[offset++];
        this.velocityY = buf[offset++];
        this.pathIndex = buf[offset++];
        this.pathStep = buf[offset++];
        return offset;
    }

    public int[] getFrames(int state) {
        return null;
    }
}
