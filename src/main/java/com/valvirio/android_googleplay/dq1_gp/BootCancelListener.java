/*
 * Ends the boot activity when a dialog is cancelled, setting the activity's cancelled flag before
 * calling finish.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class BootCancelListener implements DialogInterface.OnCancelListener {
    final BootActivity activity;

    BootCancelListener(BootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.cancelled = true;
        this.activity.finish();
    }
}
