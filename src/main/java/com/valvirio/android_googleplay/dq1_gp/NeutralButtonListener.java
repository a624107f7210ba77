/*
 * On a neutral-button press, sets flag 3 on the dialog owner, then runs its init hook.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.content.DialogInterface;

class NeutralButtonListener implements DialogInterface.OnClickListener {
	final ShowDialogTask task;

	NeutralButtonListener(ShowDialogTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.owner.setFlag(3);
		task.owner.init();
	}
}
