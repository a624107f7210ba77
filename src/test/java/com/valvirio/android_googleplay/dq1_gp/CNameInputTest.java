package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The name keyboard as Open drives it: pages added from nameEn.bin, initialize(8), one
 * updateCheck a frame after the view tree's touch update, getName(false) at the end.
 * Keys are tapped at their place on the screen (first letter key at 5,140, size 29;
 * delete at 114,380 and finish at 218,380, 92 x 29).
 */
@RunWith(RobolectricTestRunner.class)
public class CNameInputTest {
	private static final float[] KEY_A = { 19, 154 };
	private static final float[] KEY_B = { 50, 154 };
	private static final float[] KEY_DELETE = { 160, 394 };
	private static final float[] KEY_FINISH = { 264, 394 };

	private SLTouchPanel panel;
	private CNameInput input;

	@Before
	public void setUp() {
		panel = new SLTouchPanel(RuntimeEnvironment.getApplication());
		panel.setScale(1.0f);
		panel.setOffset(0, 0);
		panel.setUpdateRatio(new SLFps(30).getFrameRatio());
		panel.update();

		input = new CNameInput();
		input.initialize(8);
		input.addPage("ABC", "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		input.addPage("abc", "abcdefghijklmnopqrstuvwxyz");
		input.changeTextLittle("a", "A");
		input.changeTextDelete("DEL");
		input.changeTextfinish("END");
		input.initialize(8);
	}

	/** One frame: touch event, panel update, the view tree's calc and touch update, then Open's updateCheck. */
	private int frame(int action, float[] at) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
		panel.dispatchTouchEvent(e);
		e.recycle();
		panel.update();
		input.calcCheckAll();
		input.updateTouchState(panel, 0);
		return input.updateCheck(panel);
	}

	private int tap(float[] at) {
		int down = frame(MotionEvent.ACTION_DOWN, at);
		assertEquals("touching a key sets bit 2", 2, down & 2);
		return frame(MotionEvent.ACTION_UP, at);
	}

	@Test
	public void nameIsCappedAtInitializeLength() {
		for (int i = 0; i < 10; i++) {
			tap(i % 2 == 0 ? KEY_A : KEY_B);
		}
		assertEquals("ABABABAB", input.getName(false));

		input.initialize(4);
		assertEquals("", input.getName(false));
		for (int i = 0; i < 6; i++) {
			tap(KEY_B);
		}
		assertEquals("BBBB", input.getName(false));
	}

	@Test
	public void deleteRemovesTheLastLetter() {
		tap(KEY_A);
		tap(KEY_B);
		tap(KEY_DELETE);
		assertEquals("A", input.getName(false));
		assertEquals("A*******", input.getName(true));
		tap(KEY_DELETE);
		tap(KEY_DELETE);
		assertEquals("", input.getName(false));
		tap(KEY_B);
		assertEquals("B", input.getName(false));
	}

	@Test
	public void finishKeySetsBit1() {
		tap(KEY_A);
		assertEquals(1, tap(KEY_FINISH) & 1);
		assertEquals("A", input.getName(false));
	}
}
