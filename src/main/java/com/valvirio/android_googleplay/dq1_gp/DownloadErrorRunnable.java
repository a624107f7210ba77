/*
 * Builds and shows a download error dialog titled with the app name, which the user cannot cancel.
 * YES restarts the download through RetryOnClickListener. NO finishes the activity through
 * ExitOnClickListener.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.app.AlertDialog;

class DownloadErrorRunnable implements Runnable {
   final BootActivity activity;

   DownloadErrorRunnable(BootActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      builder.setTitle(this.activity.getString(R.string.app_name));
      builder.setMessage(this.activity.getString(R.string.DOWNLOAD_ERROR));
      builder.setCancelable(false);
      builder.setPositiveButton(this.activity.getString(R.string.YES), new RetryOnClickListener(this));
      builder.setNegativeButton(this.activity.getString(R.string.NO), new ExitOnClickListener(this));
      builder.show();
   }
}
