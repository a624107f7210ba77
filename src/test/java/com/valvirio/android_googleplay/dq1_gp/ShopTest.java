/*
 * Starts a new game before each test, sets the hero's gold, items, keys and stored gold directly
 * on PlayerData, then places the hero beside a town character and talks to it. The dialog is
 * driven as a user would: tapping buttons by their label and waiting for text to show on screen.
 * The helpers wait in bounded loops of frames, tapping (10, 300) now and then to move past
 * messages waiting for a tap. shopwin.proc[0] 100 is the shop's first choice and shopwin.flg is
 * false once the shop has closed; pd is read afterwards to check gold and items.
 */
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
		// A fresh game and PlayerData for each test, so changes in one test do not reach the next.
		h = FieldTest.newGame();
		pd = APP.mpPlayerData();
	}

	void talkInTown(int cx, int cy, int dir) {
		talk(h, 1, cx, cy, dir);
	}

	/** Puts the hero on a cell of the map the way a script's map change does, and talks to the one ahead. */
	static void talk(GameHost h, int map, int cx, int cy, int dir) {
		// Setting miNextMap and calling ChangeMap loads the map, and the puppets are removed and
		// made again for it before the hero is placed.
		APP.mpMap().miNextMap = map;
		APP.mpMap().ChangeMap();
		APP.S_DeletePuppet();
		APP.S_InitPuppet();
		// Cells are 16 pixels: cell (20, 27) puts the hero at (320, 432).
		APP.mpMap().SetCharaPos(cx * 16, cy * 16, dir);
		h.frames(10);
		h.tap(160, 150);
		h.frames(20);
	}

	void see(String text) {
		see(h, text);
	}

	/** Waits for the text, tapping through messages that wait for a tap. */
	static void see(GameHost h, String text) {
		// At most 60 rounds of 15 frames; in every fourth round (i = 3, 7, ...) it taps only if
		// the text is still missing, so a message that shows the text is not tapped past.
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
		// Stops once the first choice is offered with no message open, or after 40 rounds; the
		// assertion shows the screen if it never came.
		for (int i = 0; i < 40 && !(h.app().shopwin.proc[0] == 100 && !h.app().mpMessage.flg); i++) {
			h.frames(15);
			if (i % 4 == 3) h.tap(10, 300);
		}
		assertEquals(h.screen(), 100, h.app().shopwin.proc[0]);
	}

	void choose(String entry) {
		// 60 frames for the list to appear, and 10 between the taps so the first tap's choice is
		// shown before the second takes it.
		h.frames(60);
		h.tap(entry);
		h.frames(10);
		h.tap(entry);
	}

	void closed() {
		// The shop window counts as closed once shopwin.flg is false.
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
		// 30 gold is too little for Weapon 2, and the gold stays 30.
		see("You do not have enough gold.");
		assertEquals(30, pd.gold);
		pick("Buy", "Armor 8");
		see("Buy it?");
		h.tap("Yes");
		see("Equip it now?");
		// Armor 8 took 20 of the 30 gold.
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
		// Selling Weapon 1 adds its table sell value to the 10 gold left.
		assertEquals(10 + GameData.itemtbl[1].sellval, pd.gold);
		assertFalse(pd.checkItem(1));
	}

	@Test
	public void goodsShopRefusesFullBagAndSeventhHerb() {
		pd.gold = 100;
		// With 6 herbs the seventh is refused while gold stays 100.
		pd.yakusou = 6;
		pd.addItem(18);
		talkInTown(5, 9, 2);
		h.tap("Buy");
		choose("Herb");
		see("Buy it?");
		h.tap("Yes");
		see("You cannot carry more.");
		assertEquals(100, pd.gold);
		// All 10 bag slots are filled, so a Torch has no room.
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
		// 30 - 24 for one key leaves 6, too little for another.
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
		assertTrue(h.until(() -> h.app().shopwin.proc[0] == 130, 1200));	// once the inn's tune ends by itself
		see("Good morning.");
		// 60 - 50 for the night leaves 10, too little for a second night.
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
		// The bag is filled with items 8, 9 and 10 in turn, so one must be dropped to take the
		// Wing.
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
		// After the swap the bag still holds 10 items.
		assertEquals(10, java.util.Arrays.stream(pd.item).filter(v -> v != 0).count());
	}

	/** Turns a digit wheel of the vault's amount (0 tens, 1 ones of thousands) up once. */
	void digitUp(int digit) {
		h.tap(h.app().shopwin.mpUI[digit].getCtrlView().getChild("right_arrow"));
	}

	/** From the vault's first choice: store or take, then gold or an item. */
	void vault(String storeOrTake, String goldOrItem) {
		menu();
		h.tap(storeOrTake);
		h.frames(30);
		// Taps past a message between the two choices.
		h.tap(10, 300);
		h.tap(goldOrItem);
	}

	void amount() {
		// Taps until proc[0] is 300 or 600, the states in which the test works the amount
		// controls.
		for (int i = 0; i < 20 && h.app().shopwin.proc[0] != 300 && h.app().shopwin.proc[0] != 600; i++) {
			h.frames(15);
			h.tap(10, 300);
		}
		h.frames(10);
	}

	@Test
	public void bankStoresAndTakesGoldInThousandsWithinItsLimits() {
		pd.gold = 2500;
		talkInTown(16, 8, 3);
		see("This is the vault.");
		menu();
		h.tap("Take");
		see("Nothing is stored.");
		vault("Store", "Gold");
		amount();
		// Three turns of the thousands digit ask for 3000 with only 2500 carried.
		for (int i = 0; i < 3; i++) digitUp(1);
		h.tap("OK");
		see("You do not have that much.");
		vault("Store", "Gold");
		amount();
		// Max stores the whole thousands carried: 2000 of 2500, leaving 500.
		h.tap("Max");
		h.tap("OK");
		see("The gold is stored.");
		menu();
		assertEquals(500, pd.gold);
		assertEquals(2000, pd.azuke_gold);
		vault("Take", "Gold");
		see("You have 2000 gold stored.");
		amount();
		// 3000 asked with 2000 stored is refused.
		for (int i = 0; i < 3; i++) digitUp(1);
		h.tap("OK");
		see("Not that much is stored.");
		vault("Take", "Gold");
		amount();
		h.tap("Max");
		h.tap("OK");
		see("Here is your gold.");
		menu();
		assertEquals(2500, pd.gold);
		assertEquals(0, pd.azuke_gold);
	}

	@Test
	public void bankStoresAndTakesItemsWithinItsLimits() {
		java.util.Arrays.fill(pd.item, 0);
		pd.azuke_gold = 1000;
		talkInTown(16, 8, 3);
		vault("Take", "Item");
		see("No items are stored.");
		vault("Store", "Item");
		see("You have nothing to store.");
		pd.item[0] = 19;
		pd.item[1] = 20;
		// 256 marks the item as equipped; the vault refuses it.
		pd.item[2] = 33 | 256;		// an equipped belt
		// 99 of item 20 are already stored, so storing Dust finds no room.
		pd.azuke_item[20] = 99;
		vault("Store", "Item");
		choose("Belt");
		see("I cannot keep that.");
		see("Store another?");
		h.tap("Yes");
		choose("Dust");
		see("No more room for that.");
		vault("Store", "Item");
		choose("Torch");
		see("It is stored.");
		see("Store another?");
		h.tap("No");
		menu();
		// azuke_item is indexed by item number; one Torch (19) is now stored.
		assertEquals(1, pd.azuke_item[19]);
		assertFalse(pd.checkItem(19));
		// A full bag refuses the stored Torch until slot 9 is emptied.
		for (int i = 0; i < 10; i++) pd.item[i] = 8;
		vault("Take", "Item");
		choose("Torch");
		see("Your bag is full.");
		pd.item[9] = 0;
		vault("Take", "Item");
		choose("Torch");
		see("Here it is.");
		see("Take out another?");
		h.tap("No");
		menu();
		assertEquals(0, pd.azuke_item[19]);
		assertTrue(pd.checkItem(19));
	}

	@Test
	public void vaultHolds99000TheHero99999AndZeroIsNoDeal() {
		pd.gold = 500;
		pd.azuke_gold = 99000;
		talkInTown(16, 8, 3);
		vault("Store", "Gold");
		// At 99000 stored the vault takes no more gold.
		see("The vault is full.");
		pd.azuke_gold = 97000;
		vault("Store", "Gold");
		amount();
		h.tap("Max");		// less than 1000 carried: 0
		h.tap("OK");
		menu();
		assertEquals(500, pd.gold);
		assertEquals(97000, pd.azuke_gold);
		pd.gold = 5000;
		vault("Store", "Gold");
		amount();
		// 3000 more on top of 97000 would pass 99000, so it is refused.
		for (int i = 0; i < 3; i++) digitUp(1);
		h.tap("OK");
		see("The vault is full.");
		vault("Store", "Gold");
		amount();
		// Max stores only the 2000 of room: 5000 - 2000 = 3000 carried and 99000 stored.
		h.tap("Max");		// up to the vault's room
		h.tap("OK");
		see("The gold is stored.");
		menu();
		assertEquals(3000, pd.gold);
		assertEquals(99000, pd.azuke_gold);
		pd.gold = 99000;
		vault("Take", "Gold");
		amount();
		// 1000 more on 99000 carried would pass 99999, so it is refused.
		digitUp(1);
		h.tap("OK");
		see("You cannot carry that much.");
		menu();
		assertEquals(99000, pd.gold);
		assertEquals(99000, pd.azuke_gold);
		pd.gold = 97500;
		vault("Take", "Gold");
		amount();
		// Max takes 2000, the most under 99999: 97500 + 2000 = 99500 carried and 99000 - 2000 =
		// 97000 stored.
		h.tap("Max");		// up to what the hero can carry
		h.tap("OK");
		see("Here is your gold.");
		menu();
		assertEquals(99500, pd.gold);
		assertEquals(97000, pd.azuke_gold);
	}

	@Test
	public void keysStopAtSixAndHolyWaterNeedsRoom() {
		pd.gold = 100;
		java.util.Arrays.fill(pd.item, 0);
		pd.item[0] = 22;
		// With 5 keys one more can be bought, for 100 - 24 = 76 gold, and a seventh is refused.
		pd.kagi = 5;
		talkInTown(16, 10, 3);
		see("A key is 24 gold.");
		h.tap("Yes");
		see("Another?");
		assertEquals(6, pd.kagi);
		h.tap("Yes");
		see("You cannot carry more keys.");
		closed();
		assertEquals(76, pd.gold);
		assertEquals(6, pd.kagi);
		// Slot 0 holds the key and slots 1 to 9 are filled, so holy water (item 23) has no room
		// and the gold stays 76.
		for (int i = 1; i < 10; i++) pd.item[i] = 8;
		talkInTown(8, 27, 3);
		see("Holy water is 12 gold.");
		h.tap("Yes");
		see("Your bag is full.");
		closed();
		assertEquals(76, pd.gold);
		assertFalse(pd.checkItem(23));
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
		pd.nameStr = "CD";
		h.tap("Log 2");
		see("Your deeds are recorded.");
		// Log 2 is slot 1, and checkfile now finds a log there.
		assertEquals(1, h.app().datafile.checkfile(1));
		see("Will you go on?");
		h.tap("Yes");
		closed();
		// Another used log asks first, with its name; no goes back to the logs, the current one doesn't ask.
		FieldTest.act(h);
		see("Shall I record your deeds?");
		h.tap("Yes");
		// Used logs are listed as a full-width number and the name.
		see("１：AB");
		h.tap("１：AB");
		see("Write over the log of AB?");
		h.tap("No");
		// proc[0] 120 is the log list shown again after no.
		assertTrue(h.until(() -> h.app().shopwin.proc[0] == 120 && !h.app().mpMessage.flg, 100));
		choose("２：CD");
		see("Your deeds are recorded.");
		// Slot 0 keeps "AB" because the overwrite was refused.
		assertEquals("AB", h.app().datafile.getNameString(0));
		see("Will you go on?");
		h.tap("No");
		see("Farewell.");
		h.tap(10, 300);
		// proc 1 is the title.
		assertTrue(h.until(() -> h.app().proc == 1, 600));
	}
}
