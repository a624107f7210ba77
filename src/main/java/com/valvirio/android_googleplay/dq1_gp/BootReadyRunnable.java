/*
 * Runs on the UI thread when the boot wait ends. Unless the activity is finishing, it flags boot
 * as complete, hides the progress dialog and starts the game.
 */
package com.valvirio.android_googleplay.dq1_gp;

class BootReadyRunnable implements Runnable {
   final BootWaitThread parent;

   BootReadyRunnable(BootWaitThread parent) {
      this.parent = parent;
   }

   @Override
   public void run() {
      if (!this.parent.activity.finishing) {
         BootActivity.bootCompleted = true;
         this.parent.activity.progressDialog.hide();
         this.parent.activity.startGame();
      }

   }
}
