package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The views hang under one root view, and each frame runs as GameLoop.ctrl does it: the touch panel
 * updates, the view tree takes its touch state, the game reads the views, the tree recalculates.
 */
@RunWith(RobolectricTestRunner.class)
public class UiViewsTest {
	private SLTouchPanel panel;
	private SLView root;

	private static SLImage image(int w, int h) {
		SLImage img = new SLImage();
		img.setBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		return img;
	}

	@Before
	public void setUp() {
		SLFunc.SetFpsObj(new SLFps(30));
		panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
		panel.update();
		root = new SLView(0, 0, 320, 470);
		// as GameMain.uiInit sets them: frame, page arrow, cursor, button frame; icons of the controls
		CUIView.SetImage(0, image(96, 32));
		CUIView.SetImage(1, image(40, 20));
		CUIView.SetImage(2, image(40, 20));
		CUIView.SetImage(3, image(120, 48));
		for (int i = 0; i < 4; i++) {
			CCtrlView.SetImage(i, image(64, 64));
		}
	}

	private void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		panel.dispatchTouchEvent(e);
		e.recycle();
	}

	/** One frame: the panel and the views take the input, then the game reads the views. */
	private void frame(Runnable game) {
		panel.update();
		root.updateTouchState(panel, 0);
		root.updateAnimAll();
		game.run();
		root.calcCheckAll();
	}

	private void tap(float x, float y, Runnable game) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame(game);
		frame(game);
		Thread.sleep(50);	// a tap is a press shorter than 200 ms on the real clock
		touch(MotionEvent.ACTION_UP, x, y);
		frame(game);
		frame(game);
	}

	@Test
	public void padReportsTheArmTouchedAndTheCentreTap() throws InterruptedException {
		SLImage[] keys = { image(160, 160), image(40, 80), image(60, 120) };
		final CKeyView pad = new CKeyView(keys, panel);
		pad.setPos(160, 380);
		root.addChild(pad);
		final int[] state = new int[1];
		Runnable game = new Runnable() {	// GameMain.CheckTouch, then the reset at the end of its calc
			public void run() {
				pad.checkState();
				state[0] = pad.getKeyState();
				if (!panel.isTouch()) pad.resetState();
			}
		};
		frame(game);

		// arms at 100 from the centre; a press reports after its first 100 ms. Up is 2, down 8, as
		// Button walks the hero (2 to map direction 3, y - 1).
		float[][] arms = { { 70, 380, 1 }, { 160, 290, 2 }, { 250, 380, 4 }, { 160, 470 - 10, 8 } };
		for (float[] arm : arms) {
			touch(MotionEvent.ACTION_DOWN, arm[0], arm[1]);
			frame(game);
			frame(game);
			Thread.sleep(150);
			frame(game);
			assertEquals((int) arm[2], state[0]);
			touch(MotionEvent.ACTION_UP, arm[0], arm[1]);
			frame(game);
			frame(game);
			Thread.sleep(250);
		}

		final int[] seen = new int[1];
		tap(160, 380, new Runnable() {
			public void run() {
				pad.checkState();
				seen[0] |= pad.getKeyState();
				if (!panel.isTouch()) pad.resetState();
			}
		});
		assertEquals(16, seen[0]);

		// left held, then the finger slides toward the upper-left diagonal: still left
		Thread.sleep(250);
		touch(MotionEvent.ACTION_DOWN, 60, 340);
		frame(game);
		frame(game);
		Thread.sleep(150);
		frame(game);
		assertEquals(1, state[0]);
		touch(MotionEvent.ACTION_MOVE, 75, 355);
		frame(game);
		assertEquals(1, state[0]);
	}

	@Test
	public void pagesTurnWithTheArrowsAndStayWithinTheirCount() throws InterruptedException {
		// as Shop.createUi and its page setup: a frame of three pages, arrows at the bottom
		final CUIView view = new CUIView();
		view.setFrameType(0);
		view.setPos(10, 100);
		view.setSize(300, 200);
		view.setText("");
		view.setPageMax(3, 0.0f, 0);
		root.addChild(view);
		Runnable game = new Runnable() {	// Shop.updateScroll
			public void run() {
				if (view.isSelectL()) {
					view.setPage(view.getPage() - 1);
				} else if (view.isSelectR()) {
					view.setPage(view.getPage() + 1);
				}
				view.updatePageText();
			}
		};
		frame(game);
		assertEquals(0, view.getPage());
		assertEquals(3, view.getPageMax());

		// left arrow box (70..110, 280..300), right arrow box (210..250, 280..300)
		tap(230, 290, game);
		assertEquals(1, view.getPage());
		tap(230, 290, game);
		assertEquals(2, view.getPage());
		// past the last page the scroller comes round to the first (SLScrollView.setPage)
		tap(230, 290, game);
		assertEquals(0, view.getPage());
		tap(90, 290, game);
		assertEquals(2, view.getPage());
		tap(90, 290, game);
		assertEquals(1, view.getPage());
		// a tap beside the arrows turns nothing
		tap(160, 290, game);
		assertEquals(1, view.getPage());
	}

	@Test
	public void grayedControlIsNotSelectedUntilUngrayed() throws InterruptedException {
		// as Shop.createCtrlUi(2, 0, 20, 50, 100, 30, str, 0, true)
		final CCtrlView ctrl = new CCtrlView();
		ctrl.setParam(2, 20, 50, 100, 30, "BUY", 0);
		ctrl.setTouchActionChild(true);
		root.addChild(ctrl);
		final boolean[] selected = new boolean[1];
		Runnable game = new Runnable() {	// Shop.checkSelect
			public void run() {
				if (!ctrl.isGray() && ctrl.getCtrlView().isSelect()) selected[0] = true;
			}
		};
		frame(game);

		ctrl.setGray(true);
		assertTrue(ctrl.isGray());
		tap(70, 65, game);
		assertFalse(selected[0]);

		ctrl.setGray(false);
		assertFalse(ctrl.isGray());
		tap(70, 65, game);
		assertTrue(selected[0]);
	}
}
