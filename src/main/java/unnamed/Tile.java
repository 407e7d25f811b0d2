/*
 * Drives one lane piece: its health and animation frames by type, its sideways movement, and a
 * chance on each tick to call state.addItem. The static fields are shared by every tile and by
 * GameBoard, which counts them down and raises them as pieces are removed. getGlobals and
 * setGlobals save and restore those fields as one fixed-order array, while toState and fromState
 * store one tile as a 17-int array headed by its lane.
 */
package unnamed;

public final class Tile extends Entity {

   /**
    * Indexed by type - 1, so types run from 1 to 10.
    */
   private static final byte[] DEFAULT_HEALTH = new byte[]{
      10, 10, 10, 20, 20, 20, 30, 30, 30, 20
   };
   /**
    * Frame-change period in ticks for types 1 to 9; type 10 animates through moveLoop instead.
    */
   private static final byte[] FRAME_PERIOD = new byte[]{
      4, 4, 4, 4, 4, 4, 4, 4, 4
   };
   public static int scoreLimit;
   public static int stepAccum;
   public static int stepReload;
   public static int stepCounter;
   public static int keyMask;
   public static int keyHoldTicks;
   public static int keyValue;
   public static int frameTick;
   public int type;
   private int frameCount;
   private int frameTimer;
   private int minFrame;
   private int maxFrame;

   /**
    * Type 10 cycles a three-frame window of a 12-frame sprite. Other types use sprite 7 + type - 1
    * (7 for type 1, 15 for type 9) and switch between two frames.
    */
   public final void initState() {
      this.resetPath();
      this.frame = this.frameIndex = 0;
      this.health = DEFAULT_HEALTH[this.type - 1];
      this.displayHealth = this.health;
      this.velocityX = 0;
      this.flags = 8;
      if(this.type == 10) {
         this.minFrame = 0;
         this.maxFrame = 3;
         this.spriteIndex = 16;
         this.frameCount = 12;
      } else {
         this.spriteIndex = 7 + (this.type - 1);
         this.frameTimer = FRAME_PERIOD[this.type - 1];
         this.frameCount = 2;
      }

   }

   /**
    * Always returns true. Under flag 256, other types only step frame through the flush sprite,
    * while type 10 keeps running moveLoop; in both cases checkKeyHit is skipped.
    */
   public final boolean update() {
      ++keyValue;
      this.posX += this.velocityX;
      if(this.type == 10) {
         this.moveFrame();
         if((this.flags & 256) != 0) {
            return true;
         }
      } else {
         if((this.flags & 256) != 0) {
            ++this.frame;
            return true;
         }

         this.moveFrame();
      }

      this.checkKeyHit();
      return true;
   }

   public final void moveFrame() {
      if(this.type == 10) {
         this.moveLoop();
      } else {
         if(--this.frameTimer <= 0) {
            this.frameTimer = FRAME_PERIOD[this.type - 1];
            if(++this.frameIndex >= this.frameCount) {
               this.frameIndex = 0;
            }
         }

         // Flag 128 shows the extra frame frameCount (2) for one tick and is cleared as it is
         // used.
         if((this.flags & 128) == 0) {
            this.frame = this.frameIndex;
         } else {
            this.flags &= ~128;
            this.frame = this.frameCount;
         }
      }
   }

   /**
    * frameIndex cycles within minFrame up to maxFrame - 1. Each time frameTick's low byte is 80,
    * the window moves up by three: 0-3, then 3-6, 6-9 and 9-12. Reaching 12 resets the window to
    * 0-3, shows frame 12 and registers the tile through state.addMapEntry. GameBoard's frameTick
    * cycle hits 80 four times, at 80, 336, 592 and 848, before it restarts.
    */
   private void moveLoop() {
      ++this.frameIndex;
      if(this.frameIndex >= this.maxFrame) {
         this.frameIndex = this.minFrame;
      }

      if(frameTick >= 0 && (frameTick & 255) == 80) {
         this.minFrame = this.maxFrame;
         this.maxFrame += 3;
         this.frameIndex = this.minFrame;
         if(this.frameIndex >= this.frameCount) {
            this.maxFrame = (this.minFrame = 0) + 3;
            this.frameIndex = this.frameCount;
            state.addMapEntry(this);
         }
      }

      if((this.flags & 256) != 0) {
         ++this.frame;
      } else {
         if((this.flags & 128) == 0) {
            this.frame = this.frameIndex;
         } else {
            this.flags &= ~128;
            this.frame = this.frameCount;
         }

      }
   }

   /**
    * Fires when randomValue and keyValue agree on the bits in keyMask and keyHoldTicks is
    * positive. Each match uses up one keyHoldTicks, even when the tile lacks flag 1 or scoreLimit
    * is reached.
    */
   private void checkKeyHit() {
      if((GameState.randomValue & keyMask) == (keyValue & keyMask) && keyHoldTicks > 0) {
         --keyHoldTicks;
         if((this.flags & 1) != 0 && state.getTileCount() < scoreLimit) {
            state.addItem(this.posX, this.posY + 12, 4);
         }
      }

   }

   public final void startSprite(int spriteIndex) {
      this.spriteIndex = spriteIndex;
      this.frame = 0;
   }

   public final void setSprite(int spriteIndex) {
      this.spriteIndex = spriteIndex;
   }

   public final void resetAnimation() {
      if(this.type == 10) {
         this.spriteIndex = 16;
         this.frameCount = 12;
         this.frame = this.frameIndex;
      } else {
         this.frameCount = 2;
         this.spriteIndex = 7 + (this.type - 1);
         this.frame = 0;
         this.frameIndex = 0;
         this.frameTimer = FRAME_PERIOD[this.type - 1];
      }

   }

   /**
    * Reduces velocityX to 1 or -1 by its sign, with 0 becoming -1, and sets flag 1, which
    * checkKeyHit requires.
    */
   public final void reverseDirection() {
      this.velocityX = this.velocityX > 0?1:-1;
      this.flags |= 1;
   }

   /**
    * Layout: lane, then Entity's writeState fields, then type, frameTimer, minFrame and maxFrame.
    */
   public final int[] toState(int lane) {
      int[] data = new int[17];
      data[0] = lane;
      int index = super.writeState(data, 1);

      data[index++] = this.type;
      data[index++] = this.frameTimer;
      data[index++] = this.minFrame;
      data[index] = this.maxFrame;
      return data;
   }

   /**
    * Returns the index after the last value read. spriteIndex and frameCount are not stored, so
    * they are rebuilt from type.
    */
   public final int fromState(int[] data, int offset) {
      int index = super.readState(data, offset);

      this.type = data[index++];
      this.frameTimer = data[index++];
      this.minFrame = data[index++];
      this.maxFrame = data[index++];
      if(this.type == 10) {
         this.spriteIndex = 16;
         this.frameCount = 12;
      } else {
         this.spriteIndex = 7 + (this.type - 1);
         this.frameCount = 2;
      }

      return index;
   }

   public static int[] getGlobals() {
      int[] globals;
      (globals = new int[7])[0] = scoreLimit;
      globals[1] = stepAccum;
      globals[2] = stepCounter;
      globals[3] = keyMask;
      globals[4] = keyHoldTicks;
      globals[5] = keyValue;
      globals[6] = frameTick;
      return globals;
   }

   public static void setGlobals(int[] globals) {
      scoreLimit = globals[0];
      stepAccum = globals[1];
      stepCounter = globals[2];
      keyMask = globals[3];
      keyHoldTicks = globals[4];
      keyValue = globals[5];
      frameTick = globals[6];
   }

}
