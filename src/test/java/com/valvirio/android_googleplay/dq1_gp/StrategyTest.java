package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.valvirio.android_googleplay.sead.Sead;

/**
 * The command menu's Plan entry from a new game in the king's room (map 3): its list is
 * Equip, Settings, Tips, Suspend (mpUi[0..3]) and a Title button (mpUi[6]).
 */
@RunWith(RobolectricTestRunner.class)
public class StrategyTest {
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

	/** Opens the command menu, its Plan button, and taps this entry of the Plan list. */
	private void plan(int entry) {
		host.tap(app.mpUIView);
		host.frames(5);
		host.tap(cmd.mpUi[3].getCtrlView());
		host.frames(10);
		tap(cmd.mpUi[entry]);
	}

	private void tap(CCtrlView view) {
		host.tap(view);
		host.frames(10);
	}

	private void tap(String text) {
		host.tap(text);
		host.frames(10);
	}

	private boolean shows(String message) {
		return host.screen().contains(message.split("<")[0]);
	}

	@Test
	public void equipmentEquipsAndRemovesPerCategoryAndTheCursedItemStays() {
		// weapons 1 and 2, armour 8, shield 15 (worn), accessories 20 and 33 (cursed)
		int[] bag = { 1, 2, 8, 15 | 0x100, 20, 33, 0, 0, 0, 0 };
		System.arraycopy(bag, 0, pd.item, 0, bag.length);
		plan(0);
		tap(cmd.mpUi[0]);					// Weapon: its page, then one page a category
		tap("Weapon 2");					// the first tap picks, the second equips
		tap("Weapon 2");
		assertEquals(2, pd.getSoubiItem(0));
		assertEquals(1, cmd.miSoubiMode);
		tap("Armor 8");
		tap("Armor 8");
		assertEquals(8, pd.getSoubiItem(1));
		assertEquals(2, cmd.miSoubiMode);
		String remove = app.gamedata.getTextEx(83);
		tap(remove);
		tap(remove);
		assertEquals(0, pd.getSoubiItem(2));
		assertEquals(3, cmd.miSoubiMode);
		String cursed = app.mpData.getTableStringEx(7, 33);
		tap(cursed);
		tap(cursed);
		assertTrue(pd.checkSoubiItem(33));
		assertTrue(pd.noroi);
		FieldTest.close(host);
		host.frames(10);
		tap(cursed);						// taking it off is refused
		assertTrue(shows(app.mpData.getMessageItem(12)));
		FieldTest.close(host);
		host.frames(10);
		assertTrue(pd.checkSoubiItem(33));
		tap(cmd.mpUi[12]);					// done: back to the command menu
		assertEquals(0, cmd.cmdno);
		assertTrue(pd.checkSoubiItem(2) && pd.checkSoubiItem(8) && pd.checkSoubiItem(33));
	}

	@Test
	public void equipOpensWithThreeAccessoriesWornAndATapOnItsInfoBoxKeepsTheMenu() {
		int[] bag = { 1, 2, 20 | 0x100, 34 | 0x100, 35 | 0x100, 0, 0, 0, 0, 0 };
		System.arraycopy(bag, 0, pd.item, 0, bag.length);
		plan(0);
		assertTrue(cmd.flg);
		tap(cmd.mpUi[0]);
		tap("Weapon 2");					// picked: its info box shows
		tap(cmd.mpUi[17]);
		assertTrue(cmd.flg);
	}

	@Test
	public void settingsApplyPadLayoutAndSizeSpeedAndVolumesAtOnce() {
		plan(1);
		tap(cmd.mpUi[0]);					// pad layout: place 2 (pad right, menu left), size 2
		tap(cmd.mpUi[2]);
		tap(cmd.mpUi[6]);
		assertEquals(2, app.mpData.key_pos);
		assertEquals(2, app.mpData.key_scale);
		assertEquals(APP.v().COM_UI_POS[2].x, app.mpUIView.getPos().x, 0.01f);
		assertEquals(APP.v().KEY_SIZE[2], app.mpCKeyView.getScale().x, 0.01f);
		assertTrue(app.mpCKeyView.getPos().x > 160);
		tap(cmd.mpKetteiUi);
		assertFalse(cmd.flg);
		plan(1);
		tap(cmd.mpUi[1]);					// message speed 8 (index 7)
		tap(cmd.mpUi[7]);
		assertEquals(7, app.mpData.disp_speed);
		tap(cmd.mpKetteiUi);
		assertFalse(cmd.flg);
		plan(1);
		tap(cmd.mpUi[2]);					// music loudest, effects off
		tap(cmd.mpUi[4]);
		tap(cmd.mpUi[5]);
		assertEquals(100, app.sound.getBgmVolume());
		assertEquals(0, app.sound.getSeVolume());
		Sead[] bgm = ReflectionHelpers.getField(app.sound, "mSead");
		assertEquals(1.0f, ShadowSead.get(bgm[0]).volume, 0.01f);		// the playing music follows
		tap(cmd.mpKetteiUi);
		assertFalse(cmd.flg);
	}

	@Test
	public void tipsShowEachTopicsMessage() {
		plan(2);
		for (int topic = 0; topic < 4; topic++) {
			tap(cmd.mpUi[topic]);
			assertTrue(shows(app.mpData.getMessageData(2, 2, topic)));
			FieldTest.close(host);
			host.frames(10);
			assertEquals(0, cmd.id[0]);		// back at the topic list
		}
	}

	@Test
	public void suspendWritesSlot3ThenContinuesOrQuitsToTheTitle() {
		assertEquals(0, app.datafile.checkfile(3));
		plan(3);
		assertTrue(shows(app.mpData.getMessageData(2, 0, 1)));
		tap("Yes");
		assertEquals(1, app.datafile.checkfile(3));
		host.tap(160, 200);
		host.frames(20);
		assertTrue(shows(app.mpData.getMessageData(2, 0, 6)));		// keep playing?
		tap("Yes");
		host.frames(10);
		assertFalse(cmd.flg);
		assertEquals(2, app.proc);
		plan(3);
		tap("Yes");
		host.tap(160, 200);
		host.frames(20);
		tap("No");
		assertTrue(shows(app.mpData.getMessageData(2, 0, 7)));		// farewell
		host.tap(160, 200);
		assertTrue(host.until(() -> app.proc == 1, 300));
	}

	@Test
	public void backToTitleAsksAndDropsTheAutosave() {
		app.datafile.fileno = 4;				// an autosave as a battle leaves one
		app.datafile.save();
		assertEquals(1, app.datafile.checkfile(4));
		host.tap(app.mpUIView);
		host.frames(5);
		host.tap(cmd.mpUi[3].getCtrlView());
		host.frames(10);
		tap(cmd.mpUi[6]);
		assertTrue(shows(app.mpData.getMessageData(2, 0, 4)));
		tap("No");
		assertEquals(1, cmd.cmdno);				// the Plan list again
		assertEquals(2, app.proc);
		tap(cmd.mpUi[6]);
		tap("Yes");
		assertTrue(host.until(() -> app.proc == 1, 300));
		assertEquals(0, app.datafile.checkfile(4));
	}
}
