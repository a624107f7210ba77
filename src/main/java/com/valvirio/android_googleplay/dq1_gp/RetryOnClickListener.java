/*
 * Positive-button handler of the download error dialog. It calls the downloader's start again with
 * the same activity to retry the download.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class RetryOnClickListener implements DialogInterface.OnClickListener {
   final DownloadErrorRunnable parent;

   RetryOnClickListener(DownloadErrorRunnable parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int which) {
      this.parent.activity.downloader.start(this.parent.activity);
   }
}
