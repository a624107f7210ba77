package com.valvirio.android_googleplay.dq1_gp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Does the host's part for the game under Robolectric: starts Game, gives its window focus,
 * creates the GL surface, draws frames and delivers touches and the back key.
 */
class GameHost {
	final ActivityController<Game> controller;
	final Game game;

	GameHost() {
		this(null);
	}

	/** Starts Game from the intent that started it, or directly when there is none. */
	GameHost(Intent intent) {
		// The game is a singleton that outlives a test: each host starts a new one.
		Dq1.deleteInstance();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		controller = Robolectric.buildActivity(Game.class, intent).setup();
		game = controller.get();
		controller.windowFocusChanged(true);
		frames(1);
	}

	/** Starts the launcher activity, BootActivity, and then the activity it starts. */
	static GameHost boot() {
		BootActivity.bootCompleted = false;
		BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(boot).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		return new GameHost(next);
	}

	Dq1 app() {
		return Dq1.getInstance();
	}

	/** Draws n frames at the game's rate, running what the UI thread was handed in between. */
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			SLFps fps = game.mGameScreenView.GetFpsObj();
			if (fps != null) fps.fpsWait();
			game.mGameScreenView.calc();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs frames until the condition holds; false when it did not within max frames. */
	boolean until(java.util.function.BooleanSupplier done, int max) {
		for (int i = 0; i < max; i++) {
			if (done.getAsBoolean()) return true;
			frames(1);
		}
		return done.getAsBoolean();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		game.mGameScreenView.mTouchPanel.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A tap at logical coordinates: down, a frame, up, and frames for the game to read it. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	/** A tap in the middle of a view's touch area. */
	void tap(SLView view) {
		tap((view.mHitRect.x + view.mHitRect.w) / 2, (view.mHitRect.y + view.mHitRect.h) / 2);
	}

	/** A tap on the visible text as screen() lists it; fails when it is not shown. */
	void tap(String text) {
		for (String line : screen().split("\n")) {
			String[] p = line.trim().split("\\s+", 3);
			if (p.length == 3 && p[2].equals(text)) {
				tap(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
				return;
			}
		}
		throw new AssertionError("not on screen: " + text + "\n" + screen());
	}

	void back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(3);
	}

	/** The texts of the visible views, each with its position, one a line. */
	String screen() {
		StringBuilder sb = new StringBuilder();
		texts(org.robolectric.util.ReflectionHelpers.getField(app(), "mpCtrlView"), sb);
		return sb.toString();
	}

	private static void texts(SLView view, StringBuilder sb) {
		if (view == null || !view.isVisible()) return;
		if (view instanceof SLTextView && !((SLTextView) view).getText().isEmpty()) {
			SLVec2 p = view.getDrawPos();
			sb.append(String.format("%4.0f %4.0f  %s%n", p.x, p.y, ((SLTextView) view).getText()));
		}
		for (SLView child : view.getChildList()) texts(child, sb);
	}
}
