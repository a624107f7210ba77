/*
 * Describes a non-cancelable alert dialog (title, message, up to three button labels) that
 * ShowDialogTask builds and shows via Game.runTask. Button listeners record the pressed button as
 * flag 1, 2 or 3 and then call init, an overridable hook; callers poll isFlagSet.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.app.AlertDialog;

class DialogBase extends Disposable {
	protected AlertDialog	dialog	= null;
	protected BitFlags		flags	= new BitFlags();
	protected String	title;
	protected String	message;
	protected String	positiveLabel;
	protected String	negativeLabel;
	protected String	neutralLabel;

	public DialogBase() {
		reset();
	}

	private void reset() {
		dialog = null;
		flags.clearAll();
		title = null;
		message = null;
		positiveLabel = null;
		negativeLabel = null;
		neutralLabel = null;
	}

	@Override
	public void release() {
		super.release();
		if (dialog != null) dialog.dismiss();
		reset();
	}
	

	/**
	 * Hook run after any button press, once that button's flag is set; empty here.
	 */
	protected void init() {
	}

	protected void setLabels(String title, String message, String positiveLabel, String negativeLabel,
			String neutralLabel) {
		this.title = title;
		this.message = message;
		this.positiveLabel = positiveLabel;
		this.negativeLabel = negativeLabel;
		this.neutralLabel = neutralLabel;
	}

	/**
	 * The dialog is not built here; the work is handed to the Game activity through runTask.
	 */
	public void show() {
		Game activity = (Game) Engine.getContext();
		activity.runTask(new ShowDialogTask(this));
	}

	protected void setLabels(String title, String message, String positiveLabel, String negativeLabel) {
		setLabels(title, message, positiveLabel, negativeLabel, null);
	}

	/**
	 * num is a bit position: setFlag(1) adds mask 2 and setFlag(3) adds mask 8.
	 */
	public void setFlag(int num) {
		flags.addFlags(1 << num);
	}

	public boolean isFlagSet(int num) {
		return flags.hasFlags(1 << num);
	}

	public boolean isFlagOneSet() {
		return isFlagSet(1);
	}

}
