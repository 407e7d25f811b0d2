/*
 * Runs one of two callbacks as a TimerTask: mode 0 passes its stored index to an Alien's
 * onTimerExpired, and mode 1 calls a Listener's onTick.
 */
package unnamed;

import java.util.TimerTask;

public final class TickTask extends TimerTask {

   private Alien target;
   private int index;
   private int mode;
   private Listener callback;

   public TickTask(Alien target, int index) {
      this.target = target;
      this.index = index;
      this.mode = 0;
   }

   public TickTask(Listener callback) {
      this.callback = callback;
      this.mode = 1;
   }

   public final void run() {
      if(this.mode == 0) {
         this.target.onTimerExpired(this.index);
         return;
      }

      this.callback.onTick();
   }

}
