/*
 * Taps through the title until background music 18 plays, then stops it and sets it again. After
 * stopBgm, check(18) still answers 0 or more while check(18, false) answers -1; one frame after
 * setBgm(18), check(18, false) is 0 or more again.
 */
package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	@Test
	public void titleMusicPausesAndResumes() {
		GameHost host = new GameHost();
		Sound sound = host.app().sound;
		host.frames(30);
		host.tap(160, 240);
		host.frames(60);
		host.tap(160, 240);
		assertTrue(host.until(() -> sound.check(18) >= 0, 300));
		assertTrue(sound.check(18, false) >= 0);

		sound.stopBgm();
		assertTrue(sound.check(18) >= 0);
		assertEquals(-1, sound.check(18, false));

		sound.setBgm(18);
		host.frames(1);
		assertTrue(sound.check(18, false) >= 0);
	}
}
