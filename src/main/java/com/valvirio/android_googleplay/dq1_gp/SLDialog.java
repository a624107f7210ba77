/*
 * Wraps an AlertDialog with up to three buttons. A subclass fills in the texts with create,
 * createYesNo or createOk, show builds and displays the dialog, and the game polls isYes, isNo or
 * isOther. Each button press sets a bit and calls onClick, and release dismisses the dialog and
 * clears all state.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.app.AlertDialog;
import android.content.DialogInterface;

class SLDialog extends SLObject {
	static public final int OK = 1;
	static public final int YES = OK;
	static public final int NO  = 2;
	static public final int OTHER  = 3;
	
	protected AlertDialog mDialog;
	protected String mTitle;
	protected String mMes;
	protected String mYes;
	protected String mNo;
	protected String mOther;

	protected SLBit mFlag;
	
	public SLDialog() {
		mDialog = null;
		mFlag = new SLBit();
		init();
	}
	
	private void init() {
		mDialog = null;
		mFlag.clear();
		mTitle = null;
		mMes = null;
		mYes = null;
		mNo = null;
		mOther = null;
	}
	
	@Override
	public void release() {
		super.release();
		if( mDialog != null ) {
			mDialog.dismiss();
		}
		init();
	}
	
	/**
	 * Runs after the pressed button's bit is set, and a subclass overrides it to react to the
	 * press.
	 */
	protected void onClick() {
	}
	
	protected void create(String title,String mes,String yes,String no,String other) {
		mTitle = title;
		mMes = mes;
		mYes = yes;
		mNo = no;
		mOther = other;
	}
	
	public void show() {
		Game app = (Game) SLFunc.GetContext();
		// The dialog is built inside a Runnable passed to Game.PostRunnable. It is built only on
		// the first show and reused afterwards, so texts changed after that are not applied until
		// release.
		app.PostRunnable(new Runnable() {			
			@Override
			public void run() {
				if( mDialog == null ) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SLFunc.GetContext());
					if(mTitle != null) builder.setTitle(mTitle);
					if(mMes != null) builder.setMessage(mMes);
					if(mYes != null) {
						builder.setPositiveButton(mYes, new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int whichButton){
				            	setIndex(OK);
				            	SLDialog.this.onClick();
				              }
						});
					}
					if(mNo != null) {
						builder.setNegativeButton(mNo, new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int whichButton){
				            	setIndex(NO);
				            	SLDialog.this.onClick();
				              }
					    });
					}
					if(mOther != null) {
						builder.setNeutralButton(mOther, new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int whichButton){
				            	setIndex(OTHER);
				            	SLDialog.this.onClick();
				              }
					    });
					}
					// The dialog is not cancelable, so only a button press closes it.
					builder.setCancelable(false);
					AlertDialog d = builder.create();
					mDialog = d;
				}
				mDialog.show();
			}
		});
	}
	
	protected void createYesNo(String title,String mes,String yes, String no) {
		create(title, mes, yes, no, null);
	}

	protected void createOk(String title,String mes,String ok) {
		create(title, mes, ok, null, null);
	}
	
	/**
	 * Each index sets its own bit: OK (1) sets 2, NO (2) sets 4 and OTHER (3) sets 8. The bits
	 * stay set until release, so every later poll sees the press.
	 */
	public void setIndex(int idx) {
		mFlag.on(1<<idx);
	}
	
	public boolean isPushed(int idx) {
		return mFlag.isOn(1<<idx);
	}
	
	public boolean isYes() {
		return isPushed(YES);
	}
	
	public boolean isNo() {
		return isPushed(NO);
	}

	public boolean isOther() {
		return isPushed(OTHER);
	}
	
	public boolean isUsed() {
		return (mDialog != null);
	}
}
