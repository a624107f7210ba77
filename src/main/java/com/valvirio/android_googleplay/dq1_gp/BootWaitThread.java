/*
 * Background thread that starts the download and then polls the activity's downloadState every 100
 * ms until it equals 1. It then posts BootReadyRunnable to the UI thread.
 */
package com.valvirio.android_googleplay.dq1_gp;

class BootWaitThread extends Thread {
   final BootActivity activity;

   BootWaitThread(BootActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      this.activity.downloader.start(this.activity);

      // The finishing flag is checked after each sleep, so the thread returns without posting
      // anything if the activity closes mid-wait. An interrupt only cuts one sleep short.
      while(this.activity.downloadState != 1) {
         try {
            sleep(100L);
         } catch (InterruptedException ignored) {
         }

         if (this.activity.finishing) {
            return;
         }
      }

      this.activity.runOnUiThread(new BootReadyRunnable(this));
   }
}
