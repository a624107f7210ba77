/*
 * OK-button handler of the error message dialog. It finishes the activity held by the
 * ErrorDialogRunnable that created the dialog.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
   final ErrorDialogRunnable dialog;

   FinishOnClickListener(ErrorDialogRunnable dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int which) {
      this.dialog.activity.finish();
   }
}
