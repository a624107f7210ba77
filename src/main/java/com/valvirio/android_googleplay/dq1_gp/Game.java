/*
 * Hosts the game in a full-screen activity: onCreate checks save storage first, and only when that
 * passes builds the GameLoop view and registers a shutdown receiver. mGameScreenView also marks
 * that startup finished, so the pause, resume, destroy and back-key handlers do nothing while it
 * is null.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * The game's activity: shows the GameLoop view and passes it the lifecycle and the back key.
 */
public class Game extends Activity
{
	GameLoop mGameScreenView = null;
	ShutdownReceiver shutdownReceiver = null;

	/** Runs r on the UI thread. */
	public void PostRunnable(Runnable r)
	{
		runOnUiThread(r);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// セーブファイルの確認
		if (!DataFile.checkDisk(this))
		{
			new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.DISK_ERROR)
				.setCancelable(false)
				.setPositiveButton(R.string.OK, new FinishListener(this))
				.show();
			// Returning here leaves mGameScreenView null, so no later lifecycle step touches
			// sound, the view or the receiver.
			return;
		}

		Sound.soundInit();
		mGameScreenView = new GameLoop(this, false);
		setContentView(mGameScreenView.GetViewList());

		shutdownReceiver = new ShutdownReceiver(this);
		registerReceiver(shutdownReceiver, new IntentFilter(Intent.ACTION_SHUTDOWN));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (mGameScreenView != null)
		{
			Sound.soundSuspend();
			mGameScreenView.suspend();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (mGameScreenView != null)
		{
			Sound.soundResume();
			mGameScreenView.resume();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (mGameScreenView != null)
		{
			// The receiver is registered only on the path that creates the view, so it shares that
			// null check.
			unregisterReceiver(shutdownReceiver);
			Dq1.deleteInstance();
			Sound.soundRelease();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && mGameScreenView != null)
		{
			mGameScreenView.downBackKey();
			// Returning true consumes the key, so the default back handling does not finish the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
