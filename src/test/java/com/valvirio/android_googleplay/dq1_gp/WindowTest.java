package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Window.useItem's refusals and equip rules, in the king's room (map 3) of a new game. */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
	/** The bag slot of an item: the bag is sorted after equipping. */
	private static int slot(PlayerData pd, int no) {
		for (int i = 0; i < pd.item.length; i++)
			if ((pd.item[i] & 0xff) == no) return i;
		return -1;
	}

	@Test
	public void useItemRefusesByPlaceAndTargetAndTogglesEquipment() {
		GameHost host = FieldTest.newGame();
		Dq1 app = host.app();
		PlayerData pd = app.mpPlayerData;
		int[] ret = new int[3];
		pd.item[0] = 19;		// torch: no light needed here
		Window.useItem(0, app.mpMessage, ret, app);
		assertArrayEquals(new int[] { 1, 6, -1 }, ret);
		assertEquals(19, pd.item[0]);
		pd.item[0] = 22;		// key: no door ahead
		Window.useItem(0, app.mpMessage, ret, app);
		assertEquals(17, ret[0]);
		assertEquals(-1, ret[2]);
		assertEquals(22, pd.item[0]);
		pd.item[1] = 20;		// equipped on use, taken off on the next
		Window.useItem(1, app.mpMessage, ret, app);
		assertEquals(2, ret[0]);
		assertTrue((pd.item[slot(pd, 20)] & 0x100) != 0);
		Window.useItem(slot(pd, 20), app.mpMessage, ret, app);
		assertEquals(3, ret[0]);
		assertFalse((pd.item[slot(pd, 20)] & 0x100) != 0);
		pd.item[2] = 33;		// a cursed item curses
		Window.useItem(2, app.mpMessage, ret, app);
		assertEquals(28, ret[0]);
		assertTrue(pd.noroi);
	}
}
