package unnamed;

/**
 * Shooter driven by a state machine kept in flags. 8 is patrol, 0x10 is patrol with random turns
 * and drops, 0x20 is retreat, 0x40 is drop, and 0x80 shows a special frame once. 1 enables firing,
 * 2 allows type 2 shots in the shooting roll, and 4 allows type 0 drops. frameTimer, randomSeed
 * and jumpCount are static, so every Alien shares them.
 */
public final class Alien extends Entity
{
    // Type 2 shots are only spawned while the pool holds fewer than this
    public static int fireDelay;
    
    // Directed shots are only spawned while fewer than this are active
    public static int attackRange;
    
    // Ticks remaining before the next shooting decision
    public static int frameTimer;
    
    // Bitmask applied to the random bits for the shooting delay
    public static int randomSeed;
    
    // Step count at which a type 4 shot is spawned
    public static int stepLimit;
    
    // Number of drop phases left
    public static int jumpCount;
    
    // Number of animation frames in the cycle
    private int cycleLength;
    
    // Counter for tracking the fire step number
    private int stepCounter;
    
    // Timer with id 1, enables dropping shots when it expires
    private TickTask moveTask;
    
    // Saved remaining time for moveTask when paused
    private int pausedMoveDelay;
    
    // Timer with id 2, starts the retreat when it expires
    private TickTask resumeTask;
    
    // Saved remaining time for resumeTask when paused
    private int pausedResumeDelay;
    
    // Current step within the drop phase
    private int jumpStep;
    
    // Number of random direction changes since the last edge bounce
    private int bounceCount;
    
    // Only saved and restored
    private int extraState;
    
    public Alien()
    {
        spriteIndex = 6;
        cycleLength = 7;
    }
    
    /**
     * Cancels both timers before resetting so a restart never leaves an old one running. A paused
     * delay of -1 means nothing to resume.
     */
    public final void initState()
    {
        resetPath();
        if (moveTask != null)
        {
            moveTask.cancel();
            moveTask = null;
        }
        if (resumeTask != null)
        {
            resumeTask.cancel();
            resumeTask = null;
        }
        health = 60;
        displayHealth = 60;
        velocityX = 0;
        frame = 0;
        frameIndex = 0;
        pausedMoveDelay = -1;
        pausedResumeDelay = -1;
        
        // Start in horizontal patrol
        flags = 8;
        
        // Randomize starting frame timer
        frameTimer = (GameState.randomValue & randomSeed) >> 1;
        
        stepCounter = 0;
        
        // Schedule the timer that enables dropping shots
        moveTask = new TickTask(this, 1);
        // After 46 s this sets flag 4 and halves randomSeed. The first delay above is half the
        // usual range: seed 0x1f gives 0 to 15.
        GameState2.gameTimer.schedule(moveTask, 46000L);
    }
    
    /**
     * Handles one movement state per tick, checked in the order 8, 0x10, 0x20, 0x40, then animates
     * and counts down the shooting delay. Returns false only once the retreating sprite crosses a
     * screen edge.
     */
    public final boolean update()
    {
        boolean result = true;
        frameTimer--;
        
        // Horizontal movement (patrol)
        if ((flags & 8) != 0)
        {
            patrol();
        }
        // Patrol with random turns and drop phases
        else if ((flags & 0x10) != 0)
        {
            startJump();
        }
        // Retreat: leave the screen
        else if ((flags & 0x20) != 0)
        {
            int spriteWidth = Resources.spriteSizes[spriteIndex][0];
            posX += velocityX;
            
            if (posX < 0 || posX + spriteWidth > GameState2.screenWidth)
            {
                result = false;
            }
        }
        // Drop phase
        else if ((flags & 0x40) != 0)
        {
            // Each drop tick moves 2 px down. After 15 ticks (30 px) the alien returns to random
            // patrol with type 2 shots off.
            posY += 2;
            jumpStep++;
            
            if (jumpStep == 15)
            {
                jumpStep = 0;
                flags &= ~0x40;
                flags |= 0x10;
                flags &= ~2;
                // Halving keeps the low bit, so the mask shrinks 0x1f, 0x0f and so on down to 1
                // and never reaches 0. Shooting delays get shorter each time.
                randomSeed = randomSeed >> 1 | 1;
            }
            
            // Spawn a type 2 shot below the alien
            if (state.getLadderCount() < fireDelay)
            {
                state.addItem(posX, posY + 16, 2);
            }
        }
        
        moveFrame();
        if (frameTimer > 0)
        {
            return result;
        }
        
        // Randomize next shooting delay
        int randomBits = GameState.randomValue;
        // The delay is at least 4 ticks; with randomSeed 0x1f it is 4 to 35. randomValue is read
        // here but not rolled.
        frameTimer = 4 + (randomBits & randomSeed);
        
        // Only shoot while firing is enabled
        if ((flags & 1) == 0)
        {
            return result;
        }
        
        // One in four chance of a type 2 shot
        if ((randomBits & 3) == 0 && state.getLadderCount() < fireDelay && (flags & 2) != 0)
        {
            // Only this branch is silent. The other branches play sound 1 unless they return
            // early.
            state.addItem(posX, posY + 16, 2);
        }
        else
        {
            // Directed shot beside the alien
            if (state.getItemCount() < attackRange)
            {
                int shotX;
                boolean shotLeft;
                
                int shotY = posY;
                
                // The shot is placed 12 px on the side opposite the movement, with shotLeft true
                // when moving right.
                if (velocityX > 0)
                {
                    shotX = posX - 12;
                    shotLeft = true;
                }
                else
                {
                    shotX = posX + 12;
                    shotLeft = false;
                }
                state.addItemToLayer(shotX, shotY, shotLeft, 1);
            }
            // Otherwise drop a type 0 shot if allowed
            else
            {
                // Type 0 drops need flag 4, which is set only when moveTask expires. Without it
                // this tick has no shot and no sound.
                if ((flags & 4) == 0)
                {
                    return result;
                }
                
                state.addItem(posX, posY + 16, 0);
            }
            GameState2.playSound(1);
        }
        return result;
    }
    
    // Advance the animation frame
    public final void moveFrame()
    {
        // frameIndex cycles 0 to cycleLength-1 even while the special frame shows. Frame
        // cycleLength is never reached by the cycle itself.
        this.frameIndex++;
        if (this.frameIndex >= cycleLength)
        {
            this.frameIndex = 0;
        }
        if ((flags & 0x80) == 0)
        {
            frame = this.frameIndex;
        }
        else
        {
            // Show frame cycleLength once
            flags &= ~0x80;
            frame = this.cycleLength;
        }
    }
    
    // Move horizontally and bounce off the screen edges
    private void patrol()
    {
        int spriteWidth = Resources.spriteSizes[spriteIndex][0];
        posX += velocityX;
        // The bounce test uses <= and >=, so the sprite reverses on touching an edge, while
        // retreat uses strict tests and ends only past it. The doubled step undoes this move and
        // takes one inward: posX 1 with velocity -2 ends at 3.
        if (posX <= 0 || posX + spriteWidth >= GameState2.screenWidth)
        {
            velocityX = -velocityX;
            posX += velocityX << 1;
            bounceCount = 0;
        }
    }
    
    // Patrol with random direction changes and drop phases
    private void startJump()
    {
        // Rolls every tick. The drop chance is 1 in 32 while jumpCount remains; otherwise the
        // reversal chance is 3 in 128.
        GameState.rollRandom();
        int randomBits = GameState.randomValue;
        
        // Randomly enter the drop phase
        if (jumpCount > 0 && (randomBits & 0x1f) == 0)
        {
            flags |= 0x40;
            flags |= 2;
            flags &= ~0x10;
            jumpStep = 0;
            jumpCount--;
        }
        // Otherwise randomly reverse, at most twice between edge bounces
        else if ((randomBits & 0x7f) < 3 && bounceCount < 2)
        {
            bounceCount++;
            velocityX = -velocityX;
        }
        patrol();
    }
    
    public final void damage(int amount)
    {
        int previousHealth = this.health;
        super.damage(amount);
        // Shots are counted from the actual drop in health, one per 10. Going from 60 to 35 fires
        // 2 shots, and the remainder under 10 is not carried to the next call.
        for (int hits = (previousHealth - this.health) / 10; hits > 0; hits--)
        {
            // One shot per 10 health lost, all but the last with a random offset
            boolean more = hits > 1;
            fire(more);
        }
    }
    
    public final void enterHiding()
    {
        // Stop the horizontal patrol
        flags &= ~8;
        // Both branches leave flag 8 off, and the retreat timer starts 20 s later either way.
        if (jumpCount > 0)
        {
            // Enter the drop phase
            flags |= 0x40;
            flags |= 2;
            jumpStep = 0;
            jumpCount--;
        }
        else
        {
            // Patrol with random turns
            flags |= 0x10;
            flags &= ~2;
        }
        resumeTask = new TickTask(this, 2);
        GameState2.gameTimer.schedule(resumeTask, 20000L);
    }
    
    public final void onTimerExpired(int timerId)
    {
        // moveTask expired
        if (timerId == 1)
        {
            moveTask.cancel();
            moveTask = null;
            randomSeed = randomSeed >> 1 | 1;
            flags |= 4;
        }
        // resumeTask expired -> retreat
        else
        {
            resumeTask.cancel();
            resumeTask = null;
            flags &= ~0x10;
            flags &= ~0x40;
            flags &= ~1;
            flags |= 0x20;
            // Quadruples the speed and clears flag 1, so no more shots. Clearing 0x10 and 0x40
            // lets the 0x20 branch run.
            velocityX <<= 2;
        }
    }
    
    // Spawn a shot, with a random offset when spread is set
    private void fire(boolean spread)
    {
        int randomBits = GameState.randomValue;
        int offsetX = 0;
        int offsetY = 0;
        int spawnX;
        int spawnY;
        int shotType;
        
        // The counter rises on every call whether or not a shot spawns. Type 4 comes only on the
        // call equal to stepLimit, because only initState resets the counter.
        stepCounter++;
        
        // Fire on the step limit or at random
        if (stepCounter == stepLimit || (randomBits & 1) == 0)
        {
            if (spread)
            {
                // Random offset of -7..8
                offsetX = (randomBits >> 8 & 0xf) - 7;
                offsetY = (randomBits >> 4 & 0xf) - 7;
            }
            spawnX = offsetX + posX;
            spawnY = offsetY + (posY + 12);
            
            // Select shot type: mostly 0 or 1, otherwise 2 or 3
            int typeRoll = randomBits >> 1 & 0xf;
            
            // Type 4 on the step limit
            if (stepCounter == stepLimit)
            {
                shotType = 4;
            }
            else
            {
                // typeRoll is 0 to 15: 0 to 11 give type 0 or 1, and 12 to 15 give type 2 or 3.
                if (typeRoll < 12)
                {
                    shotType = typeRoll & 1;
                }
                else
                {
                    shotType = 2 + (typeRoll & 1);
                }
            }
            
            // These downgrades chain, so a type 3 can end as 0 or 1 when both conditions hold.
            // Type 4 is never downgraded.
            if (shotType == 3 && Player2.maxSpeedRight == 6)
            {
                shotType = 2;
            }
            
            if (shotType == 2 && Player2.weaponLevel == 3)
            {
                shotType = typeRoll & 1;
            }
            
            state.addDoor(spawnX, spawnY, shotType);
        }
        
        // Rolled even when no shot spawns, so each call in the damage loop sees new bits.
        GameState.rollRandom();
    }
    
    public final void pauseTimers()
    {
        long now = System.currentTimeMillis();
        if (moveTask != null)
        {
            // Milliseconds left until the task was due; it is resumed later as a fresh task with
            // the same id.
            pausedMoveDelay = (int)(moveTask.scheduledExecutionTime() - now);
            moveTask.cancel();
            moveTask = null;
        }
        if (resumeTask != null)
        {
            pausedResumeDelay = (int)(resumeTask.scheduledExecutionTime() - now);
            resumeTask.cancel();
            resumeTask = null;
        }
    }
    
    public final void resumeTimers()
    {
        // -1 means no timer to restore. Resetting it stops a second call from scheduling a
        // duplicate.
        if (pausedMoveDelay >= 0)
        {
            moveTask = new TickTask(this, 1);
            GameState2.gameTimer.schedule(moveTask, pausedMoveDelay);
            pausedMoveDelay = -1;
        }
        if (pausedResumeDelay >= 0)
        {
            resumeTask = new TickTask(this, 2);
            GameState2.gameTimer.schedule(resumeTask, pausedResumeDelay);
            pausedResumeDelay = -1;
        }
    }
    
    // Set speed 2 in the current direction and enable firing
    public final void reverseDirection()
    {
        if (velocityX > 0)
        {
            velocityX = 2;
        }
        else
        {
            velocityX = -2;
        }
        // Sets bits 1 and 2, turning firing on and allowing type 2 shots. A zero velocity becomes
        // -2.
        flags |= 3;
    }
    
    public final int[] saveState()
    {
        // Layout is tag 11, then the Entity fields from index 1, then nine Alien fields in exactly
        // the order loadState reads them. The static fields saved here are shared by all aliens.
        // fireDelay, attackRange and stepLimit are not saved.
        int[] state = new int[21];
        state[0] = 11;
        int next = super.writeState(state, 1);
        state[next++] = frameTimer;
        state[next++] = randomSeed;
        state[next++] = jumpCount;
        state[next++] = stepCounter;
        state[next++] = pausedMoveDelay;
        state[next++] = pausedResumeDelay;
        state[next++] = jumpStep;
        state[next++] = bounceCount;
        state[next] = extraState;
        return state;
    }
    
    public final int loadState(int[] state, int offset)
    {
        int next = super.readState(state, offset);
        frameTimer = state[next++];
        randomSeed = state[next++];
        jumpCount = state[next++];
        stepCounter = state[next++];
        pausedMoveDelay = state[next++];
        pausedResumeDelay = state[next++];
        jumpStep = state[next++];
        bounceCount = state[next++];
        extraState = state[next++];
        // Restarts any timer that was pending when the state was saved, since the tasks themselves
        // are not stored.
        resumeTimers();
        return next;
    }
}
