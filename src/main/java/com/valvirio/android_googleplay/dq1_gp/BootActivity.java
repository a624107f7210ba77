package com.valvirio.android_googleplay.dq1_gp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: waits with a progress dialog until the downloader reports the data ready
 * (downloadState 1), then starts Game. Cancelling the dialog ends it.
 */
public class BootActivity extends Activity {
   /** Set once the data has been found ready in this process. */
   static boolean bootCompleted = false;

   final Downloader downloader = new Downloader();
   volatile int downloadState = 0;
   volatile boolean finishing = false;
   boolean cancelled = false;
   ProgressDialog progressDialog;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (bootCompleted) {
         startGame();
         return;
      }
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.setTitle(R.string.app_name);
      this.progressDialog.setIndeterminate(true);
      this.progressDialog.setOnCancelListener(new BootCancelListener(this));
      this.progressDialog.show();
      new BootWaitThread(this).start();
   }

   void startGame() {
      startActivity(new Intent(this, Game.class));
      finish();
   }

   @Override
   public void finish() {
      this.finishing = true;
      super.finish();
   }

   @Override
   protected void onDestroy() {
      if (this.progressDialog != null) {
         this.progressDialog.dismiss();
      }
      super.onDestroy();
   }
}
