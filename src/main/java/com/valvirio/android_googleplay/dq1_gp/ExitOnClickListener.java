/*
 * Negative-button handler of the download error dialog. It finishes the activity, which it reaches
 * through the DownloadErrorRunnable that built the dialog.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
   final DownloadErrorRunnable parent;

   ExitOnClickListener(DownloadErrorRunnable parent) {
      this.parent = parent;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int which) {
      this.parent.activity.finish();
   }
}
