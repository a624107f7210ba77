/*
 * Shows the given message in a dialog that cannot be cancelled and has a single OK button. Its
 * FinishOnClickListener finishes the activity, so the only way out of the dialog closes the
 * activity.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.app.AlertDialog;

class ErrorDialogRunnable implements Runnable {
   final BootActivity activity;
   final String message;

   ErrorDialogRunnable(BootActivity activity, String message) {
      this.activity = activity;
      this.message = message;
   }

   @Override
   public void run() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      builder.setMessage(this.message);
      builder.setCancelable(false);
      builder.setPositiveButton(this.activity.getString(R.string.OK), new FinishOnClickListener(this));
      builder.show();
   }
}
