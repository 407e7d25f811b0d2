/*
 * Runs the playfield: five lanes of Tile objects plus one Alien that enters on its own, all moved,
 * drawn, hit and saved here. Each update call first drives pieces along their entry path
 * (updateLane, or advance for the alien). Once a piece stops, its lane switches to side-to-side
 * movement that turns at the screen edge (settleLane). markForRemoval and the flush countdown in
 * update move a tile from lanes 0 to 3 into the bottom lane in two animated phases, while isBusy
 * sweeps removed pieces through Pool and keeps pieceCount in step; saveState and loadState share
 * one fixed order of entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameBoard extends Pool {

   /**
    * Static and shared; it grows by the health each hit removes and is zeroed by clearAll.
    */
   public static int score;

   public static final int cellWidth = GameState2.sideOffset;
   /**
    * Raised whenever score changes or the board is cleared; this class only ever sets it.
    */
   public static boolean needsRedraw;
   /**
    * The single Alien reused for every type 11 spawn; activeTile points to it while it is in play
    * and is null otherwise.
    */
   private Alien specialTile;
   private Alien activeTile;
   /**
    * Five lanes, index 4 being the bottom lane that insertIntoBottomLane fills; element order
    * matters because the first and last elements are treated as the two ends of the row.
    */
   private Vector[] lanes;
   /**
    * Tiles picked by markForRemoval and flagged 256, held here until the second flush phase ends.
    */
   private Vector pending;
   /**
    * True during the first flush phase (sprite 18), false during the second (sprite 17), after the
    * tiles have reached the bottom lane.
    */
   private boolean waitingForRemove;
   private boolean flushing;
   /**
    * Ticks left in the current flush phase, set to the frame count of that phase's sprite.
    */
   private int countdown;
   /**
    * The lane isBusy is sweeping, read back by getDropCount.
    */
   private int currentLane;
   /**
    * Per lane, true when the first element is the leading end of the row, so settleLane tests that
    * element rather than the last one for leaving the screen.
    */
   private boolean[] reversed;
   private int startDelay;
   /**
    * Step argument for the alien's next advance while it enters; it drops by one after each call.
    */
   private int remainingSteps;
   /**
    * Per lane, the elapsedTicks value a lane waits for before its entry movement starts.
    */
   private int[] laneDelays;
   /**
    * Per lane, the step count passed to advance, dropping by one on each tick the lane moves.
    */
   private int[] laneSteps;
   /**
    * Pieces in play, the alien included; isBusy reports true until this reaches zero.
    */
   private int pieceCount;
   private int elapsedTicks;
   /**
    * True while the alien is still on its entry path, before its own update takes over.
    */
   private boolean spawning;
   /**
    * True while a lane is still on its entry path and handled by updateLane; false once it moves
    * side to side under settleLane.
    */
   private boolean[] laneStopped;

   /**
    * Fills the inherited idlePool with 20 spare tiles and creates five empty lanes, each with room
    * for five pieces.
    */
   public GameBoard() {
      this.specialTile = new Alien();
      this.idlePool = new Vector(20);

      for(int i = 19; i >= 0; --i) {
         this.idlePool.addElement(new Tile());
      }

      this.lanes = new Vector[5];

      for(int i = 4; i >= 0; --i) {
         this.lanes[i] = new Vector(5);
      }

      this.pending = new Vector(5);
      this.reversed = new boolean[5];
      this.laneStopped = new boolean[5];
      this.laneDelays = new int[5];
      this.laneSteps = new int[5];
      needsRedraw = true;
   }

   /**
    * Puts lanes 0 to 3 back into entry mode and lane 4 straight into side-to-side mode; lane
    * contents, score and the alien are left as they are.
    */
   public final void reset() {
      this.pieceCount = 0;
      this.waitingForRemove = false;
      this.flushing = false;
      this.elapsedTicks = 0;
      this.spawning = true;

      for(int i = 4; i >= 0; --i) {
         this.reversed[i] = false;
         this.laneStopped[i] = true;
      }

      this.laneStopped[4] = false;
   }

   /**
    * Returns false only for an empty lane. Once the lane's delay has passed, every piece takes one
    * entry step. Because moving is overwritten on each pass, the lane leaves entry mode when the
    * element at index 0, handled last, reports that its path is done. Any piece that stops has its
    * direction fixed by reverseDirection and clears Tile.keyHoldTicks.
    */
   private boolean updateLane(int lane) {
      boolean moving = true;
      if(this.lanes[lane].size() == 0) {
         return false;
      } else {
         if(this.elapsedTicks >= this.laneDelays[lane]) {
            Vector laneItems = this.lanes[lane];
            int steps = this.laneSteps[lane];

            for(int i = this.lanes[lane].size() - 1; i >= 0; --i) {
               Entity entity;
               if(!(moving = (entity = (Entity)laneItems.elementAt(i)).advance(steps))) {
                  Tile.keyHoldTicks = 0;
                  entity.reverseDirection();
               }
            }

            this.laneSteps[lane] = steps - 1;
            if(!moving) {
               this.laneStopped[lane] = false;
               if(this.lanes[lane].size() > 0) {
                  Entity first = (Entity)this.lanes[lane].firstElement();
                  Entity last = (Entity)this.lanes[lane].lastElement();
                  int  direction = first.velocityX;
                  // Example: with first.posX 10, last.posX 60 and velocityX -1, the row heads
                  // toward the first element, so reversed becomes true.
                  if(first.posX < last.posX) {
                     this.reversed[lane] = direction < 0;
                  } else {
                     this.reversed[lane] = direction >= 0;
                  }
               }
            }
         }

         return true;
      }
   }

   /**
    * Returns false for an empty lane. If the leading end is off screen, the whole row turns before
    * this tick's update, and reversed flips so the new leading end is the one tested next time.
    */
   private boolean settleLane(int lane) {
      if(this.lanes[lane].size() == 0) {
         return false;
      } else {
         Vector laneItems = this.lanes[lane];
         Entity edge;
         if((edge = (Entity)(this.reversed[lane]?this.lanes[lane].firstElement():this.lanes[lane].lastElement())).isOffScreen()) {
            this.reversed[lane] = !this.reversed[lane];

            for(int i = this.lanes[lane].size() - 1; i >= 0; --i) {
               ((Entity)laneItems.elementAt(i)).reverseHorizontal();
            }
         }

         for(int i = this.lanes[lane].size() - 1; i >= 0; --i) {
            ((Entity)laneItems.elementAt(i)).update();
         }

         return true;
      }
   }

   /**
    * Advances the board one tick. It returns false only when the alien's own update returns false,
    * after which activeTile is dropped.
    */
   public final boolean update() {
      boolean alive = true;
      GameState.rollRandom();
      Tile.frameTick++;
      ++this.elapsedTicks;
      // stepAccum grows by 256 in decrementPending, so more values of these four bits pass as
      // pieces are removed; with stepAccum 512, the values 0, 256 and 512 pass.
      if((GameState.randomValue & 0xf00) <= Tile.stepAccum) {
         ++Tile.keyHoldTicks;
      }

      if(this.activeTile != null) {
         if(!this.spawning) {
            if(!(alive = this.activeTile.update())) {
               this.activeTile = null;
            }
         } else if(this.elapsedTicks >= this.startDelay) {
            this.spawning = this.activeTile.advance(this.remainingSteps);
            --this.remainingSteps;
            if(!this.spawning) {
               this.activeTile.reverseDirection();
            }
         }
      }

      for(int lane = 4; lane >= 0; --lane) {
         if(!this.laneStopped[lane]) {
            this.settleLane(lane);
         } else {
            this.updateLane(lane);
         }
      }

      // This runs after the lane updates because Tile.moveLoop tests the same condition during
      // them. Trace from 0: at 80, frameTick becomes 336 masked to 320 and reaches 336 sixteen
      // ticks later. It then goes to 576 and on to 592, then to 832 and on to 848. There the sum
      // 1104 passes 1024 and frameTick restarts at 0, so the condition holds at 80, 336, 592 and
      // 848.
      if(Tile.frameTick >= 0 && (Tile.frameTick & 255) == 80) {
         Tile.frameTick += 256;
         Tile.frameTick = Tile.frameTick >= 1024?0:Tile.frameTick & 0xff40;
      }

      // The first phase ends by moving every pending tile into the bottom lane with sprite 17 and
      // starting the second countdown. The second phase ends by clearing flag 256, restoring each
      // tile's normal animation and emptying pending.
      if(this.flushing) {
         --this.countdown;
         if(this.countdown <= 0) {
            if(this.waitingForRemove) {
               for(int i = this.pending.size() - 1; i >= 0; --i) {
                  Tile tile;
                  (tile = (Tile)this.pending.elementAt(i)).startSprite(17);
                  this.insertIntoBottomLane(tile);
               }

               this.countdown = Resources.frameCoords[17].length;
               this.waitingForRemove = false;
            } else {
               this.flushing = false;

               for(int i = this.pending.size() - 1; i >= 0; --i) {
                  Tile tile;
                  (tile = (Tile)this.pending.elementAt(i)).clearFlags(256);
                  tile.resetAnimation();
               }

               this.pending.removeAllElements();
            }
         }
      }

      return alive;
   }

   /**
    * Places tile in the bottom lane at the first break in a row spaced cellWidth apart and gives
    * it the row's direction. It then removes the tile from whichever of lanes 0 to 3 held it.
    */
   private void insertIntoBottomLane(Tile tile) {
      Vector bottom;
      int size = (bottom = this.lanes[4]).size();
      int index = 0;
      int nextX = 0;
      int direction = 0;

      // find the first gap in the row of tiles
      for(; index < size; ++index) {
         Tile current;
         int x = (current = (Tile)bottom.elementAt(index)).posX;
         if(direction == 0) {
            direction = current.velocityX;
         }

         if(index + 1 < size) {
            nextX = x + cellWidth;
            if(nextX != ((Tile)bottom.elementAt(index + 1)).posX) {
               // The extra increment is needed because break skips the loop's own ++index; this
               // puts the tile right after the tile before the gap.
               ++index;
               break;
            }
         } else {
            nextX = x + cellWidth;
         }
      }

      // Example with cellWidth 16 and tiles at 10, 26 and 58: the gap after 26 gives index 2 and
      // nextX 42. With no gap, index ends at size and nextX lies one cell past the last tile.
      if(size == 0) {
         nextX = tile.posX;
         direction = tile.velocityX;
      } else if(nextX + tile.getWidth() > GameState2.screenWidth) {
         index = 0;
         nextX -= cellWidth * 5;
      }

      tile.posX = nextX;
      tile.posY = GameState2.bottomLaneY;
      tile.velocityX = direction;
      // A tile at the front becomes the first element, so reversed for the bottom lane is
      // recomputed from its direction.
      if(index == 0) {
         this.reversed[4] = direction < 0;
      }

      bottom.insertElementAt(tile, index);

      // Only lanes 0 to 3 are searched, and removal stops at the first lane that held the tile.
      for(int lane = 0; lane < 4; ++lane) {
         if(this.lanes[lane].removeElement(tile)) {
            return;
         }
      }

   }

   /**
    * A dead alien is scored with 4 if it was still entering and 1 otherwise, then each lane is
    * swept by Pool.moveItems. Returns true while any piece remains in play.
    */
   public final boolean isBusy() {
      if(this.activeTile != null && this.activeTile.health == 0) {
         int points = this.spawning?4:1;
         effects.addLock(this.activeTile.posX, this.activeTile.posY, points);
         this.decrementPending();
         this.activeTile = null;
         GameState2.playSound(4);
      }

      for(int lane = 4; lane >= 0; --lane) {
         // Pool.moveItems works on actors; each element it drops counts as one removed piece.
         this.actors = this.lanes[lane];
         this.currentLane = lane;
         int before = this.actors.size();
         super.moveItems();
         int removed = before - this.actors.size();

         for(int i = removed; i > 0; --i) {
            this.decrementPending();
         }
      }

      if(this.pieceCount > 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Counts one piece gone; when exactly one is left and the alien is in play, the alien goes into
    * hiding. Each time stepCounter runs out it is reloaded from stepReload and stepAccum rises by
    * 256. If exactly 8 or 4 pieces remain at that moment, keyMask becomes 7 or 3, so
    * Tile.checkKeyHit compares fewer bits and matches more often.
    */
   private void decrementPending() {
      --this.pieceCount;
      if(this.pieceCount == 1 && this.activeTile != null) {
         GameState.rollRandom();
         this.activeTile.enterHiding();
      }

      --Tile.stepCounter;
      if(Tile.stepCounter == 0) {
         Tile.stepCounter = Tile.stepReload;
         Tile.stepAccum += 256;
         int mask;
         if(this.pieceCount == 8) {
            mask = 7;
         } else {
            if(this.pieceCount != 4) {
               return;
            }

            mask = 3;
         }

         Tile.keyMask = mask;
      }

   }

   /**
    * Adds and counts one piece. Type 11 reuses the single Alien as activeTile, and any other type
    * takes a Tile from the pool. Tile.initState then indexes its tables by type - 1, so tile types
    * must lie in 1 to 10.
    */
   public final void spawn(int x, int y, int type, int lane, int sequence) {
      Entity piece;
      ++this.pieceCount;
      if(type == 11) {
         piece = this.specialTile;
         this.activeTile = this.specialTile;
      } else {
         Tile tile = (Tile)this.acquire();
         tile.type = type;
         piece = tile;
      }

      piece.initState();
      piece.posX = x;
      piece.posY = y;
      piece.path = GameState2.paths[sequence].rows;
      piece.pathIndex = GameState2.paths[sequence].startRow;
      piece.pathStep = 0;
      if(type != 11) {
         // The path's delay and step count apply to the whole lane, so the last piece spawned into
         // a lane sets them.
         this.laneDelays[lane] = GameState2.paths[sequence].delay;
         this.laneSteps[lane] = GameState2.paths[sequence].steps;
         this.lanes[lane].addElement(piece);
         return;
      }

      this.startDelay = GameState2.paths[sequence].delay;
      this.remainingSteps = GameState2.paths[sequence].steps;
      // A negative frameTick keeps the low-byte-80 checks in update and Tile.moveLoop off until it
      // counts back up to zero.
      Tile.frameTick = -this.remainingSteps;
   }

   /**
    * Draws the alien first, then lanes 4 down to 0 by pointing actors at each lane in turn.
    */
   public final void paint(Graphics graphics) {
      if(this.activeTile != null) {
         this.activeTile.draw(graphics);
      }

      for(int lane = 4; lane >= 0; --lane) {
         this.actors = this.lanes[lane];
         super.draw(graphics);
      }

   }

   /**
    * Registers the new Tile in idlePool before returning it.
    */
   public final Sprite createActor() {
      Tile tile;
      this.idlePool.addElement(tile = new Tile());
      return tile;
   }

   /**
    * Gives 4 for a lane still on its entry path and 1 for a settled lane, the same 4-or-1 split
    * isBusy uses for the alien.
    */
   public final int getDropCount() {
      // Pool uses this during the sweep; currentLane is set by isBusy before each sweep.
      return this.laneStopped[this.currentLane]?4:1;
   }

   /**
    * Flags one tile from lanes 0 to 3 that is not excluded and not already flagged, and starts the
    * first flush phase on it. Nothing happens when pending tiles plus bottom-lane tiles already
    * number five or more.
    */
   public final void markForRemoval(Tile excluded) {
      if(this.pending.size() + this.lanes[4].size() >= 5) {
         return;
      }

      // pick a starting slot from the key state
      int start;
      // Reduces randomValue & 31 (0 to 31) below 20 by subtracting 20; for example, 27 becomes 7,
      // which gives lane 1 and index 2 below.
      for(start = GameState.randomValue & 31; start >= 20; start -= 20) {
         ;
      }

      int startLane = start / 5;
      int startIndex = start - startLane * 5;
      int size;
      // A start index past the lane's end is pulled back to its last tile, or to 0 for an empty
      // lane.
      if((size = this.lanes[startLane].size()) <= startIndex && (startIndex = size - 1) < 0) {
         startIndex = 0;
      }

      int lane = startLane;
      int index;
      // The search starts one slot after the start and wraps through lanes 0 to 3, so the start
      // slot is the last one tried.
      if((index = startIndex + 1) >= size) {
         ++lane;
         index = 0;
         if(lane >= 4) {
            lane = 0;
         }

         size = this.lanes[lane].size();
      }

      Tile candidate = null;
      boolean searching = true;

      while(searching) {
         for(; index < size; ++index) {
            if((candidate = (Tile)this.lanes[lane].elementAt(index)) != excluded && (candidate.flags & 256) == 0) {
               searching = false;
               break;
            }

            // This is checked after the candidate test, so the start slot itself is still
            // considered before the search gives up.
            if(lane == startLane && index == startIndex) {
               candidate = null;
               searching = false;
               break;
            }
         }

         // Ends the search on returning to an empty start lane, where the inner loop never reaches
         // the start slot.
         if(size == 0 && lane == startLane && index == startIndex) {
            candidate = null;
            break;
         }

         index = 0;
         if(++lane >= 4) {
            lane = 0;
         }

         size = this.lanes[lane].size();
      }

      if(candidate == null) {
         return;
      }

      // A call during a running flush adds its tile to pending, resets countdown and returns to
      // the first phase.
      this.flushing = true;
      candidate.addFlags(256);
      candidate.startSprite(18);
      this.countdown = Resources.frameCoords[18].length;
      this.pending.addElement(candidate);
      this.waitingForRemove = true;
      GameState.rollRandom();
   }

   /**
    * Runs from the last shot down, passing each one to applyShot.
    */
   public final void applyShots(Vector shots) {
      for(int i = shots.size() - 1; i >= 0; --i) {
         this.applyShot((Enemy)shots.elementAt(i));
      }

   }

   public final void applyBullets(Vector bullets) {
      for(int i = bullets.size() - 1; i >= 0; --i) {
         this.applyProjectile((Sprite)bullets.elementAt(i));
      }

   }

   /**
    * Lets one shot hit the alien and then tiles in lanes 4 down to 0, stopping once the shot's
    * health is used up. Unlike in applyProjectileToLane, tiles flagged 256 are not skipped here.
    * The shot's health is read before shot.hit, so nothing hit does to it changes the damage
    * dealt, and only a drop in a target's health adds to score.
    */
   private void applyShot(Enemy shot) {
      if(shot.health <= 0) {
         return;
      }

      if(this.activeTile != null && this.activeTile.collidesWith(shot)) {
         int before = this.activeTile.health;
         int power = shot.health;
         shot.hit(this.activeTile.displayHealth);
         this.activeTile.damage(power);
         int lost;
         if((lost = before - this.activeTile.health) > 0) {
            score += lost;
            needsRedraw = true;
         }
      }

      if(shot.health <= 0) {
         return;
      }

      for(int lane = 4; lane >= 0; --lane) {
         Vector laneItems;
         for(int i = (laneItems = this.lanes[lane]).size() - 1; i >= 0; --i) {
            Sprite target;
            if((target = (Sprite)laneItems.elementAt(i)).collidesWith(shot)) {
               int power = shot.health;
               int before = target.health;
               shot.hit(target.displayHealth);
               target.damage(power);
               int lost;
               if((lost = before - target.health) > 0) {
                  score += lost;
                  needsRedraw = true;
               }

               if(shot.health <= 0) {
                  return;
               }
            }
         }
      }

   }

   /**
    * Works like applyShot, but the projectile's displayHealth is its strength and both sides take
    * damage. The lane loop ends as soon as the projectile's health reaches zero.
    */
   public final void applyProjectile(Sprite projectile) {
      if(this.activeTile != null && this.activeTile.collidesWith(projectile)) {
         int strength = projectile.displayHealth;
         int before = this.activeTile.health;
         projectile.damage(this.activeTile.displayHealth);
         this.activeTile.damage(strength);
         int lost;
         if((lost = before - this.activeTile.health) > 0) {
            score += lost;
            needsRedraw = true;
         }
      }

      for(int lane = 4; lane >= 0; --lane) {
         if(projectile.health <= 0) {
            return;
         }

         this.applyProjectileToLane(lane, projectile);
      }

   }

   /**
    * Skips tiles flagged 256, so tiles in a flush cannot be hit by projectiles.
    */
   private void applyProjectileToLane(int lane, Sprite projectile) {
      Vector laneItems = this.lanes[lane];

      for(int i = laneItems.size() - 1; i >= 0; --i) {
         Tile tile;
         if(((tile = (Tile)laneItems.elementAt(i)).flags & 256) == 0 && tile.collidesWith(projectile)) {
            int before = tile.health;
            int strength = projectile.displayHealth;
            projectile.damage(tile.displayHealth);
            tile.damage(strength);
            int lost;
            if((lost = before - tile.health) > 0) {
               score += lost;
               needsRedraw = true;
            }

            if(projectile.health <= 0) {
               return;
            }
         }
      }

   }

   /**
    * Resumes the alien's timers; does nothing when no alien is in play.
    */
   public final void onShow() {
      if(this.activeTile != null) {
         this.activeTile.resumeTimers();
      }

   }

   /**
    * Pauses the alien's timers; does nothing when no alien is in play.
    */
   public final void onHide() {
      if(this.activeTile != null) {
         this.activeTile.pauseTimers();
      }

   }

   /**
    * Builds the save as a Vector of int arrays in a fixed order, which loadState reads back in the
    * same order. First come a nine-value header and Tile's globals, then three lane flag arrays
    * and the lane delays and steps. Last come the alien's data or an empty array, then one entry
    * per tile, lanes 0 to 4 in lane order.
    */
   public final Vector saveState() {
      Vector state;
      (state = new Vector(this.pieceCount + 7)).addElement(new int[]{score, this.countdown, this.startDelay, this.remainingSteps, this.elapsedTicks, this.pieceCount, GameState2.boolToInt(this.flushing), GameState2.boolToInt(this.waitingForRemove), GameState2.boolToInt(this.spawning)});
      state.addElement(Tile.getGlobals());
      int[] flags;
      (flags = new int[5])[0] = GameState2.boolToInt(this.reversed[0]);
      flags[1] = GameState2.boolToInt(this.reversed[1]);
      flags[2] = GameState2.boolToInt(this.reversed[2]);
      flags[3] = GameState2.boolToInt(this.reversed[3]);
      flags[4] = GameState2.boolToInt(this.reversed[4]);
      state.addElement(flags);
      (flags = new int[5])[0] = GameState2.boolToInt(this.reversed[0]);
      flags[1] = GameState2.boolToInt(this.reversed[1]);
      flags[2] = GameState2.boolToInt(this.reversed[2]);
      flags[3] = GameState2.boolToInt(this.reversed[3]);
      flags[4] = GameState2.boolToInt(this.reversed[4]);
      state.addElement(flags);
      (flags = new int[5])[0] = GameState2.boolToInt(this.laneStopped[0]);
      flags[1] = GameState2.boolToInt(this.laneStopped[1]);
      flags[2] = GameState2.boolToInt(this.laneStopped[2]);
      flags[3] = GameState2.boolToInt(this.laneStopped[3]);
      flags[4] = GameState2.boolToInt(this.laneStopped[4]);
      state.addElement(flags);
      state.addElement(this.laneDelays);
      state.addElement(this.laneSteps);
      state.addElement(this.activeTile != null?this.activeTile.saveState():new int[0]);

      for(int lane = 0; lane < 5; ++lane) {
         int size = this.lanes[lane].size();

         for(int i = 0; i < size; ++i) {
            Tile piece = (Tile)this.lanes[lane].elementAt(i);
            state.addElement(piece.toState(lane));
         }
      }

      return state;
   }

   /**
    * Restores entries in saveState's order. The number of tile entries read comes from the saved
    * pieceCount, less one when an alien was saved, so pieceCount must equal the saved tiles plus
    * the alien.
    */
   public final void loadState(Vector state, int[][][] layouts) {
      int index = 0;
      int[] header;
      score = (header = (int[])state.elementAt(index++))[0];
      this.countdown = header[1];
      this.startDelay = header[2];
      this.remainingSteps = header[3];
      this.elapsedTicks = header[4];
      this.pieceCount = header[5];
      this.flushing = GameState2.isPositive(header[6]);
      this.waitingForRemove = GameState2.isPositive(header[7]);
      this.spawning = GameState2.isPositive(header[8]);
      Tile.setGlobals((int[])state.elementAt(index++));
      int[] flags;
      this.reversed[0] = GameState2.isPositive((flags = (int[])state.elementAt(index++))[0]);
      this.reversed[1] = GameState2.isPositive(flags[1]);
      this.reversed[2] = GameState2.isPositive(flags[2]);
      this.reversed[3] = GameState2.isPositive(flags[3]);
      this.reversed[4] = GameState2.isPositive(flags[4]);
      this.reversed[0] = GameState2.isPositive((flags = (int[])state.elementAt(index++))[0]);
      this.reversed[1] = GameState2.isPositive(flags[1]);
      this.reversed[2] = GameState2.isPositive(flags[2]);
      this.reversed[3] = GameState2.isPositive(flags[3]);
      this.reversed[4] = GameState2.isPositive(flags[4]);
      this.laneStopped[0] = GameState2.isPositive((flags = (int[])state.elementAt(index++))[0]);
      this.laneStopped[1] = GameState2.isPositive(flags[1]);
      this.laneStopped[2] = GameState2.isPositive(flags[2]);
      this.laneStopped[3] = GameState2.isPositive(flags[3]);
      this.laneStopped[4] = GameState2.isPositive(flags[4]);
      this.laneDelays = (int[])state.elementAt(index++);
      this.laneSteps = (int[])state.elementAt(index++);

      int remaining = this.pieceCount;
      int[] activeState;
      if((activeState = (int[])state.elementAt(index++)).length == 0) {
         this.activeTile = null;
      } else {
         this.loadPiece(activeState, layouts);
         --remaining;
      }

      for(int i = 0; i < remaining; ++i) {
         this.loadPiece((int[])state.elementAt(index++), layouts);
      }

   }

   /**
    * A first value of 11 marks the alien; any other value is the lane written by Tile.toState.
    * Tiles are appended in saved order, so each lane's order comes back, and the path comes from
    * layouts, with the alien looked up as lane 4.
    */
   private void loadPiece(int[] data, int[][][] layouts) {
      Entity piece;
      int  lane;
      if(data[0] == 11) {
         this.activeTile = this.specialTile;
         this.activeTile.loadState(data, 1);
         piece = this.activeTile;
         lane = 4;
      } else {
         Tile tile;
         (tile = (Tile)this.acquire()).fromState(data, 1);
         piece = tile;
         lane = data[0];
         this.lanes[lane].addElement(piece);
         // If a flush was saved in progress, flagged tiles are put back into pending.
         if(this.flushing) {
            this.insertPending(tile);
         }
      }

      int sequence = layouts[lane][1][0];
      piece.path = GameState2.paths[sequence].rows;
   }

   /**
    * Only tiles flagged 256 are added. Each gets the sprite of the current phase, and pending
    * stays sorted by posX ascending, with a tile of equal posX placed after those already there.
    */
   private void insertPending(Tile tile) {
      if((tile.flags & 256) != 0) {
         tile.setSprite(this.waitingForRemove?18:17);
         int size = this.pending.size();
         int index;

         Tile other;
         for(index = 0; index < size && !(tile.posX < (other = (Tile)this.pending.elementAt(index)).posX); ++index) {
            ;
         }

         if(index == size) {
            this.pending.addElement(tile);
         } else {
            this.pending.insertElementAt(tile, index);
         }

      }
   }

   /**
    * Empties each lane through Pool.clearAll, drops the alien and zeroes score; pieceCount and the
    * flush state are not touched.
    */
   public final void clearAll() {
      for(int lane = 4; lane >= 0; --lane) {
         this.actors = this.lanes[lane];
         super.clearAll();
      }

      this.activeTile = null;
      score = 0;
      needsRedraw = true;
   }

}
