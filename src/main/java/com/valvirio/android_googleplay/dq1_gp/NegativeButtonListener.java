/*
 * On a negative-button press, sets flag 2 on the dialog owner, then runs its init hook.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class NegativeButtonListener implements DialogInterface.OnClickListener {
	final ShowDialogTask task;

	NegativeButtonListener(ShowDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.owner.setFlag(2);
		task.owner.init();
	}
}
