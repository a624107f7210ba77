/*
 * Sends MotionEvents to SLTouchPanel through dispatchTouchEvent and calls update() after each,
 * because the values read back (trigger, release, tap, slide, position) are checked only after an
 * update. setUp uses scale 2 and no offset, so a device point (200, 100) reads back as (100, 50).
 * The frame ratio comes from a 30 fps SLFps.
 */
package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Touches reach the panel in device pixels, as the view list delivers them; after the next update()
 * they read back in logical coordinates (device / scale).
 */
@RunWith(RobolectricTestRunner.class)
public class SLTouchPanelTest {
	private SLTouchPanel panel;

	@Before
	public void setUp() {
		panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
		// as SLGameView.LibInit / SetDrawOffset and GameLoop.init (30 fps) set it up
		panel.setScale(2.0f);
		panel.setOffset(0, 0);
		panel.setUpdateRatio(new SLFps(30).getFrameRatio());
		panel.update();
	}

	private void touch(int action, float x, float y) {
		// A single-pointer event at device pixels (x, y) with no meta state.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
		panel.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void tapReadsBackAtLogicalPosition() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		panel.update();
		assertTrue(panel.isTouchTrig(0));
		assertTrue(panel.isTouchEvent());

		Thread.sleep(50);	// a tap is a press of 1..199 ms on the real clock (SLFunc.GetSysTime)
		touch(MotionEvent.ACTION_UP, 200, 100);
		panel.update();
		assertTrue(panel.isTouchRelease(0));
		assertTrue(panel.isTap());
		assertFalse(panel.isSlide(0));
		// 200 / 2 = 100 and 100 / 2 = 50.
		assertEquals(100f, panel.getPos(0).x, 0.001f);
		assertEquals(50f, panel.getPos(0).y, 0.001f);
	}

	@Test
	public void liftingASecondFingerKeepsTheFirstHeld() {
		// Pointer ids 0 and 1; the first stays at (0, 0) and the second is at device (200, 200).
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		ids[0].id = 0;
		ids[1].id = 1;
		at[1].x = at[1].y = 200;
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		panel.update();
		// Puts pointer index 1 into the action's index bits, so the pointer down and up refer to
		// the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int action : new int[] { MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_POINTER_UP | second }) {
			// Two pointers with precision 1 and no flags or source.
			MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
			panel.dispatchTouchEvent(e);
			e.recycle();
			panel.update();
		}
		// Only the second finger is released; the first still reads as held and not released.
		assertTrue(panel.isTouchRelease(1));
		assertTrue(panel.isTouch(0));
		assertFalse(panel.isTouchRelease(0));
	}

	@Test
	public void slideUpReadsBackAsSlide() {
		touch(MotionEvent.ACTION_DOWN, 100, 400);
		panel.update();
		// five frames of 40 device pixels up: 20 logical a 30 fps frame, 10 a 60 fps frame
		for (int y = 360; y >= 200; y -= 40) {
			touch(MotionEvent.ACTION_MOVE, 100, y);
			panel.update();
		}
		// From device y 400 to 200 is -200 device pixels, -100 logical at scale 2.
		assertEquals(-100f, panel.getMoveDist(0).y, 0.001f);
		touch(MotionEvent.ACTION_UP, 100, 200);
		panel.update();
		assertTrue(panel.isSlide(0));
		assertFalse(panel.isFlick(0));
		assertEquals(1, panel.getSlideState(0));
		assertEquals(10f, panel.getSlideSpeed(0), 0.001f);
		// The release point (100, 200) divided by the scale of 2.
		assertEquals(50f, panel.getPos(0).x, 0.001f);
		assertEquals(100f, panel.getPos(0).y, 0.001f);
	}
}
