package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shops of the start town (map 1) and the king of the start castle, talked to as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	GameHost h;
	PlayerData pd;

	@Before
	public void start() {
		h = FieldTest.newGame();
		pd = APP.mpPlayerData();
	}

	/** Puts the hero next to a townsperson of the town the way a script's map change does, and talks. */
	void talkInTown(int cx, int cy, int dir) {
		APP.mpMap().miNextMap = 1;
		APP.mpMap().ChangeMap();
		APP.S_DeletePuppet();
		APP.S_InitPuppet();
		APP.mpMap().SetCharaPos(cx * 16, cy * 16, dir);
		h.frames(10);
		h.tap(160, 150);
		h.frames(20);
	}

	/** Waits for the text, tapping through messages that wait for a tap. */
	void see(String text) {
		for (int i = 0; i < 60 && !h.screen().contains(text); i++) {
			h.frames(15);
			if (i % 4 == 3 && !h.screen().contains(text)) h.tap(10, 300);
		}
		assertTrue(text + "\n" + h.screen(), h.screen().contains(text));
	}

	/** Opens a list with the named button and picks the entry: a first tap shows it, a second takes it. */
	void pick(String button, String entry) {
		menu();
		h.tap(button);
		choose(entry);
	}

	/** Waits for the shop's first choice (buy or sell, store or take) to be offered again. */
	void menu() {
		for (int i = 0; i < 40 && !(h.app().shopwin.proc[0] == 100 && !h.app().mpMessage.flg); i++) {
			h.frames(15);
			if (i % 4 == 3) h.tap(10, 300);
		}
		assertEquals(h.screen(), 100, h.app().shopwin.proc[0]);
	}

	void choose(String entry) {
		h.frames(60);
		h.tap(entry);
		h.frames(10);
		h.tap(entry);
	}

	void closed() {
		for (int i = 0; i < 40 && h.app().shopwin.flg; i++) {
			h.frames(15);
			if (i % 4 == 3) h.tap(10, 300);
		}
		assertFalse(h.screen(), h.app().shopwin.flg);
	}

	@Test
	public void weaponShopBuysOffersToEquipAndSells() {
		pd.gold = 30;
		talkInTown(20, 27, 1);
		h.tap("Buy");
		choose("Weapon 2");
		see("Buy it?");
		h.tap("Yes");
		see("You do not have enough gold.");
		assertEquals(30, pd.gold);
		pick("Buy", "Armor 8");
		see("Buy it?");
		h.tap("Yes");
		see("Equip it now?");
		assertEquals(10, pd.gold);
		h.tap("Yes");
		see("It is equipped.");
		menu();
		assertTrue(java.util.Arrays.toString(pd.item), pd.checkSoubiItem(8));
		pick("Sell", "Weapon 1");
		see("Sell it?");
		h.tap("Yes");
		see("Thank you.");
		menu();
		assertEquals(10 + GameData.itemtbl[1].sellval, pd.gold);
		assertFalse(pd.checkItem(1));
	}

	@Test
	public void goodsShopRefusesFullBagAndSeventhHerb() {
		pd.gold = 100;
		pd.yakusou = 6;
		pd.addItem(18);
		talkInTown(5, 9, 2);
		h.tap("Buy");
		choose("Herb");
		see("Buy it?");
		h.tap("Yes");
		see("You cannot carry more.");
		assertEquals(100, pd.gold);
		for (int i = 0; i < 10; i++) pd.item[i] = 8;
		pd.yakusou = 0;
		pick("Buy", "Torch");
		see("Buy it?");
		h.tap("Yes");
		see("Your bag is full.");
		assertEquals(100, pd.gold);
	}

	@Test
	public void keysAndHolyWaterAreBoughtWithTheirChecks() {
		pd.gold = 30;
		talkInTown(16, 10, 3);
		see("A key is 24 gold.");
		h.tap("Yes");
		see("Another?");
		assertEquals(6, pd.gold);
		assertTrue(pd.checkItem(22));
		h.tap("Yes");
		see("You do not have enough gold.");
		see("Come again.");
		closed();
		talkInTown(8, 27, 3);
		see("Holy water is 12 gold.");
		h.tap("No");
		see("Come again.");
		closed();
		assertEquals(6, pd.gold);
	}

	@Test
	public void innTakesTheFeeAndRestores() {
		pd.gold = 60;
		pd.hp = 1;
		pd.mp = 0;
		talkInTown(26, 4, 3);
		see("A night is 50 gold.");
		h.tap("Yes");
		h.frames(60);
		ShadowSead.finishAll();
		see("Good morning.");
		assertEquals(10, pd.gold);
		assertEquals(pd.maxhp, pd.hp);
		assertEquals(pd.maxmp, pd.mp);
		closed();
		talkInTown(26, 4, 3);
		h.tap("Yes");
		see("You do not have enough gold.");
		assertEquals(10, pd.gold);
	}

	@Test
	public void fullBagSwapsOneItemOut() {
		for (int i = 0; i < 10; i++) pd.item[i] = 8 + i % 3;
		talkInTown(10, 4, 3);
		see("Drop something to take Wing?");
		h.tap("Yes");
		see("What will you drop?");
		h.tap(10, 300);
		choose("Armor 10");
		see("Drop Armor 10 and take Wing?");
		h.tap("Yes");
		closed();
		assertTrue(pd.checkItem(0x15));
		assertEquals(10, java.util.Arrays.stream(pd.item).filter(v -> v != 0).count());
	}

	@Test
	public void kingTellsExperienceSavesAndNoGoesToTitle() {
		// The king stands two cells up from the start, across the throne room's step.
		FieldTest.step(h, FieldTest.UP, 1);
		FieldTest.act(h);
		see("You need 7 more exp.");
		see("Shall I record your deeds?");
		h.tap("Yes");
		see("Log 2");
		h.tap("Log 2");
		see("Your deeds are recorded.");
		assertEquals(1, h.app().datafile.checkfile(1));
		see("Will you go on?");
		h.tap("No");
		see("Farewell.");
		h.tap(10, 300);
		assertTrue(h.until(() -> h.app().proc == 1, 600));
	}
}
