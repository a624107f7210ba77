package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The command menu from a new game in the king's room (map 3): the icon opens it, its four buttons
 * are Item, Spell, Status and Plan (mpUi[0..3]).
 */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
	private GameHost host;
	private Dq1 app;
	private Command cmd;
	private PlayerData pd;

	@Before
	public void setUp() {
		host = FieldTest.newGame();
		app = host.app();
		cmd = app.mpCommand;
		pd = app.mpPlayerData;
	}

	private void open(int button) {
		host.tap(app.mpUIView);
		host.frames(5);
		assertTrue(cmd.flg);
		if (button >= 0) {
			host.tap(cmd.mpUi[button].getCtrlView());
			host.frames(10);
		}
	}

	/** The message shown, without its tags. */
	private boolean shows(String message) {
		return host.screen().contains(message.split("<")[0]);
	}

	/** Selects the item of this name in the list and opens its use/discard buttons. */
	private void choose(String name) {
		host.tap(name);
		host.frames(5);
		if (!cmd.mpUseUi[0].hasParent())
			host.tap(name);
		host.frames(5);
	}

	/** Taps through the messages until this one shows; false when it does not. */
	private boolean tapsTo(String message) {
		for (int i = 0; i < 6 && !shows(message); i++) {
			host.tap(160, 200);
			host.frames(10);
		}
		return shows(message);
	}

	@Test
	public void menuClosesWithBackLongBackOrATapOutside() {
		open(-1);
		host.back();
		assertFalse(cmd.flg);
		open(-1);
		host.tap(160, 100);
		assertFalse(cmd.flg);
		open(2);
		assertEquals(2, cmd.menuno);
		SLView back = cmd.mpModoruUi;
		float x = (back.mHitRect.x + back.mHitRect.w) / 2, y = (back.mHitRect.y + back.mHitRect.h) / 2;
		host.down(x, y);
		host.frames(40);		// over 750 ms
		host.up(x, y);
		host.frames(5);
		assertFalse(cmd.flg);
	}

	@Test
	public void withNothingLearnedOrCarriedItemAndSpellSaySo() {
		// a new game carries item 1: discard it first
		open(0);
		choose(app.mpData.getTableStringEx(7, 1));
		host.tap(cmd.mpUseUi[1].getCtrlView());
		host.frames(20);
		host.tap("Yes");
		FieldTest.close(host);
		assertFalse(pd.checkItem(1));
		host.back();
		host.frames(10);
		if (!cmd.flg)
			open(-1);
		host.tap(cmd.mpUi[0].getCtrlView());
		host.frames(10);
		assertTrue(shows(app.mpData.getMessageItem(8)));
		FieldTest.close(host);
		assertTrue(cmd.flg);
		host.tap(cmd.mpUi[1].getCtrlView());
		host.frames(10);
		assertTrue(shows(app.mpData.getMessageJumon(7)));
	}

	@Test
	public void statusPagesTurnWithTheArrows() {
		open(2);
		assertEquals(0, cmd.mpBackUi.getPage());
		host.tap(285, 419);
		host.frames(10);
		assertEquals(1, cmd.mpBackUi.getPage());
		host.tap(133, 419);
		host.frames(10);
		assertEquals(0, cmd.mpBackUi.getPage());
	}

	@Test
	public void itemUseAndDiscardRefusedWhereTheCodeChecksAndDiscardOtherwise() {
		// the torch and the key from the chests at (13,13) and (14,13)
		FieldTest.step(host, FieldTest.RIGHT, 2);
		FieldTest.act(host);
		FieldTest.close(host);
		FieldTest.step(host, FieldTest.RIGHT, 1);
		FieldTest.act(host);
		FieldTest.close(host);
		assertTrue(pd.checkItem(22) && pd.checkItem(19));
		open(0);
		// the torch lights nothing here: refused and kept
		choose("Torch");
		host.tap(cmd.mpUseUi[0].getCtrlView());
		host.frames(10);
		assertTrue(tapsTo(app.mpData.getMessageItem(6)));
		assertTrue(pd.checkItem(19));
		FieldTest.close(host);
		host.frames(10);
		// the key cannot be dropped in this room
		choose("Key");
		host.tap(cmd.mpUseUi[1].getCtrlView());
		host.frames(10);
		assertTrue(shows(app.mpData.getMessageItem(10)));
		FieldTest.close(host);
		host.frames(10);
		assertTrue(pd.checkItem(22));
		// the torch can: asked, yes, gone
		choose("Torch");
		host.tap(cmd.mpUseUi[1].getCtrlView());
		host.frames(20);
		assertTrue(shows(app.mpData.getMessageItem(9)));
		host.tap("Yes");
		host.frames(20);
		assertFalse(pd.checkItem(19));
		FieldTest.close(host);
		// the new game's weapon (item 1) has a third button: equip
		choose(app.mpData.getTableStringEx(7, 1));
		assertTrue(cmd.mpUseUi[2].hasParent());
		host.tap(cmd.mpUseUi[2].getCtrlView());
		host.frames(10);
		assertEquals(1, pd.getSoubiItem(0));
	}

	@Test
	public void spellWithTooLittleMpIsRefusedAndHealRestoresHpForItsMp() {
		// level 3 has learned the heal spell (spell 0, 3 MP)
		pd.level = 3;
		pd.maxmp = 10;
		pd.mp = 2;
		pd.hp = 5;
		String heal = app.mpData.getTableStringEx(10, 0);
		open(1);
		host.tap(heal);		// the only spell stands picked: one tap casts
		host.frames(10);
		assertTrue(shows(app.mpData.getMessageJumon(8)));
		FieldTest.close(host);
		host.frames(10);
		assertEquals(5, pd.hp);
		assertEquals(2, pd.mp);
		pd.mp = 5;
		host.tap(heal);
		host.frames(10);
		assertTrue(shows(app.mpData.getMessageJumon(10)));
		assertTrue(tapsTo(app.mpData.getMessageJumon(11)));		// healed to the full 15
		assertEquals(15, pd.hp);
		assertEquals(2, pd.mp);
		FieldTest.close(host);
		assertTrue(cmd.flg);
	}

	@Test
	public void discardRefusesImportantItemsAndTheWornCursedItem() {
		pd.item[0] = 26;			// type bit 0x100: important
		pd.item[1] = 33 | 0x100;	// cursed, worn
		pd.noroi = true;
		open(0);
		choose(app.mpData.getTableStringEx(7, 26));
		host.tap(cmd.mpUseUi[1].getCtrlView());
		host.frames(10);
		assertTrue(shows(app.mpData.getMessageItem(10)));	// refused without asking
		FieldTest.close(host);
		host.frames(10);
		choose(app.mpData.getTableStringEx(7, 33));
		host.tap(cmd.mpUseUi[1].getCtrlView());
		host.frames(20);
		host.tap("Yes");
		host.frames(20);
		assertTrue(shows(app.mpData.getMessageItem(12)));	// asked, then refused
		FieldTest.close(host);
		assertTrue(pd.checkItem(26) && pd.checkSoubiItem(33));
	}
}
