package com.valvirio.android_googleplay.dq1_gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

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
		// The game's random numbers are seeded, so townspeople walk and battles go the same way each run.
		ReflectionHelpers.setStaticField(SLFunc.class, "mRand", new java.util.Random(1));
	}

	/** Starts the program from its launcher activity, BootActivity, as in a new process. */
	static BootActivity launch() {
		BootActivity.bootCompleted = false;
		return Robolectric.buildActivity(BootActivity.class).setup().get();
	}

	/** Runs the UI thread until boot starts Game, returned; null when boot shows a dialog of its own or ends. */
	static GameHost started(BootActivity boot) {
		Intent next;
		while ((next = shadowOf(boot).getNextStartedActivity()) == null) {
			Dialog shown = dialog();
			if (boot.isFinishing() || shown != null && shown != boot.progressDialog) return null;
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
		return new GameHost(next);
	}

	/** Ends the game's activity, as when the user closes it. */
	void close() {
		controller.pause().stop().destroy();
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

	/** A tap in the middle of a view's touch area (a CCtrlView's is its control view's). */
	void tap(SLView view) {
		SLRect r = view instanceof CCtrlView ? ((CCtrlView) view).getCtrlView().mHitRect : view.mHitRect;
		tap((r.x + r.w) / 2, (r.y + r.h) / 2);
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

	/** Puts a finger down at (x, y) and leaves it there; up() lifts it. */
	void down(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	void move(float x, float y) {
		touch(MotionEvent.ACTION_MOVE, x, y);
	}

	void up(float x, float y) {
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Plays a new adventure log from the title to the field as a user taps it: the title menu's
	 * adventure logs, "make", the first slot (empty), the name typed on the name keyboard (keys of
	 * its first page), a message speed, the music and effect volumes, confirm. Returns on the field.
	 */
	void newGame(String name) {
		titleMenu();
		Open open = app().title.openwin;
		tap(open.mpUi[0]);
		must(until(() -> open.proc[0] == 200, 300), "adventure log menu");
		tap(open.mpUi[0]);
		must(until(() -> open.proc[0] == 400, 30), "slots");
		tap(open.mpUi[10]);
		must(until(() -> open.proc[1] == 10, 30), "name keyboard");
		for (char c : name.toCharArray()) tap(String.valueOf(c));
		tap(app().gamedata.getTextEx(134));
		must(until(() -> open.proc[1] == 30, 30), "message speed");
		tap(open.mpUi[3]);
		tap(open.mpKetteiUi);
		must(until(() -> open.proc[1] == 40, 30), "volume");
		tap(open.mpUi[2]);
		tap(open.mpUi[7]);
		tap(open.mpKetteiUi);
		must(until(() -> app().proc == 2, 300), "field");
		frames(2);
	}

	/** Taps through the logo and the staff names (at the top, where no button is) until the title menu waits. */
	void titleMenu() {
		java.util.function.BooleanSupplier menu = () -> app().proc == 1 && !app().reset
				&& app().title.openwin.proc[0] == 50 && app().title.openwin.mpUi[0] != null;
		for (int i = 0; i < 200 && !menu.getAsBoolean(); i++) {
			if (app().title.proc[0] < 20) tap(160, 10);
			frames(5);
		}
		must(menu.getAsBoolean(), "title menu");
	}

	private void must(boolean reached, String what) {
		if (!reached) throw new AssertionError("did not reach " + what + "\n" + screen());
	}

	void back() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(3);
	}

	/**
	 * The texts of the visible views and of the ending, each with its position, one a line; and the
	 * images that show, with their position, size and name in the data archive: the title's, the
	 * ending's, then the image views'.
	 */
	String screen() {
		StringBuilder sb = new StringBuilder();
		Title title = app().title;
		for (int i = 0; app().proc == 1 && i < title.img.length; i++) {
			if (title.drawimg[i] && title.img[i] != null) {
				// GameMain draws the title's images at 0.55 of their size
				image(title.drawpos[i].x * 0.55f, title.drawpos[i].y * 0.55f + app().v.DISP_Y,
						title.img[i].getWidth() * 0.55f, title.img[i].getHeight() * 0.55f, title.img[i], "", sb);
			}
		}
		Ending ending = app().ending;
		for (int i = 0; app().proc == 3 && i < ending.mpImage.length; i++) {
			if (ending.mbDraw3D[i] && ending.mpImage[i] != null) {
				SLVec2 scale = ending.mpDrawScale[i];
				// GameMain draws them at their position and size times the scale
				image(ending.mpDrawPos[i].x * scale.x, ending.mpDrawPos[i].y * scale.y,
						ending.mpImage[i].getWidth() * scale.x, ending.mpImage[i].getHeight() * scale.y, ending.mpImage[i], "", sb);
			}
		}
		for (int i = 0; app().proc == 3 && i < Ending.ENDING_TEXT; i++) {
			if (ending.mbDrawText[i] && ending.mTextCount[i] > 0) {
				sb.append(String.format("%4.0f %4.0f  %s%n", ending.mTextPos[i].x, ending.mTextPos[i].y,
						new String(ending.mpStr[i], ending.mTextIndex[i], ending.mTextCount[i])));
			}
		}
		texts(ReflectionHelpers.getField(app(), "mpCtrlView"), sb);
		return sb.toString();
	}

	private void texts(SLView view, StringBuilder sb) {
		if (view == null || !view.isVisible()) return;
		if (view instanceof SLTextView && ((SLTextView) view).mText != null && !((SLTextView) view).getText().isEmpty()) {
			SLVec2 p = view.getDrawPos();
			sb.append(String.format("%4.0f %4.0f  %s%n", p.x, p.y, ((SLTextView) view).getText()));
		}
		if (view instanceof SLImageView) {
			SLRect r = view.mHitRect;
			SLImageView v = (SLImageView) view;
			// where it shows one part of its image, the part's place in the image
			String part = v.mpImage == null || (v.mCutSize.x == v.mpImage.getWidth() && v.mCutSize.y == v.mpImage.getHeight())
					? "" : String.format(" part at %.0f,%.0f", v.mCutPos.x, v.mCutPos.y);
			boolean chosen = view instanceof CFrameView && ((CFrameView) view).isSelected();
			image(r.x, r.y, r.w - r.x, r.h - r.y, v.mpImage, part + (chosen ? " chosen" : ""), sb);
		}
		for (SLView child : view.getChildList()) texts(child, sb);
	}

	/** The archive's image names by their bytes. */
	private java.util.Map<Integer, String> imageNames;

	private void image(float x, float y, float w, float h, SLBitmap image, String state, StringBuilder sb) {
		if (imageNames == null) {
			imageNames = new java.util.HashMap<>();
			String[] names = ReflectionHelpers.getField(ReflectionHelpers.getField(app().mpRes, "mNameList"), "names");
			for (String name : names) {
				if (name.endsWith(".png")) imageNames.putIfAbsent(java.util.Arrays.hashCode(app().mpRes.getData(name).getBuffer()), name);
			}
		}
		String name = image == null || image.mData == null ? null : imageNames.get(java.util.Arrays.hashCode(image.mData));
		if (name != null) sb.append(String.format("%4.0f %4.0f  [%s %.0fx%.0f%s]%n", x, y, name, w, h, state));
	}

	/** The dialog that shows, if any. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The dialog that shows: its title, message and buttons; empty when none shows. */
	static String dialogText() {
		Dialog dialog = dialog();
		if (!(dialog instanceof AlertDialog)) return "";
		StringBuilder sb = new StringBuilder("dialog: " + shadowOf(dialog).getTitle());
		CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
		if (message != null) sb.append(" / ").append(message);
		for (Button button : buttons()) sb.append("  [").append(button.getText()).append("]");
		return sb.append("\n").toString();
	}

	/** The buttons that the dialog that shows has. */
	private static java.util.List<Button> buttons() {
		java.util.List<Button> buttons = new java.util.ArrayList<>();
		Dialog dialog = dialog();
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
			if (button != null && button.getVisibility() == View.VISIBLE) buttons.add(button);
		}
		return buttons;
	}

	/** Presses the button of the dialog that shows by its label. */
	static void press(String label) {
		for (Button button : buttons()) {
			if (label.contentEquals(button.getText())) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}
}
