/*
 * Drives the title's adventure-log window through GameHost taps and checks both its state numbers
 * (open.proc) and the raw save files on disk. The helpers share the host and open fields, which
 * restart() replaces together, so every test calls restart() or sets both fields itself before
 * tapping. logsAfterANewGame plays a new game on a separate GameHost first, so slot 0 holds a log,
 * and then restarts. The file checks read slot n at byte n*512+1: its head code is at offset 0 and
 * a 16-bit check code is at offsets 1 and 2.
 */
package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The adventure logs from the title: new (overwrite, empty name), continue, resume suspended and autosave, delete. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
	/**
	 * Replaced by restart(); any helper that reads it acts on the latest app, not on one from an
	 * earlier host.
	 */
	private GameHost host;
	private Open open;

	/** A new game "AB" played to the field, then the app started again and the logs menu opened. */
	private void logsAfterANewGame() {
		new GameHost().newGame("AB");
		restart();
		logs();
	}

	private void logs() {
		// proc[0] 200 is the logs menu; the test fails if it does not appear within the limit of
		// 300 given to until.
		host.tap(open.mpUi[0]);
		assertTrue(host.until(() -> open.proc[0] == 200, 300));
	}

	private void restart() {
		host = new GameHost();
		// open must be taken from the new app, because the old window belongs to the host that was
		// replaced.
		host.titleMenu();
		open = host.app().title.openwin;
	}

	/** Taps the message's yes or no button. */
	private void answer(boolean yes) {
		Message m = host.app().mpMessage;
		// The yes button exists only once the question is shown, so the tap waits for it; the 10
		// frames after the tap let the window act on it.
		assertTrue(host.until(() -> m.mpYes != null, 100));
		host.tap(yes ? m.mpYes : m.mpNo);
		host.frames(10);
	}

	/** Taps until the message window has closed or asks yes or no. */
	private void closeMessages() {
		Message m = host.app().mpMessage;
		// The result is ignored on purpose of flow: if no message opens, the loop below does not
		// run at all.
		host.until(() -> m.flg, 100);
		// At most 10 taps; it stops as soon as the window closes or a yes/no question appears
		// (mpYes set), so a following answer() still finds its button.
		for (int i = 0; i < 10 && m.flg && m.mpYes == null; i++) {
			host.tap(160, 200);
			host.frames(10);
		}
	}

	private byte[] file() throws Exception {
		return Files.readAllBytes(new File(host.game.getFilesDir(), DataFile.DATA_FILE_NAME).toPath());
	}

	@Test
	public void occupiedSlotAsksToOverwriteAndAnEmptyNameDoesNothing() throws Exception {
		logsAfterANewGame();
		host.tap(open.mpUi[0]);
		// mpUi[10] is slot 0, which already holds "AB", so the tap asks first (proc[1] 5) instead
		// of opening the name entry.
		host.tap(open.mpUi[10]);
		assertEquals(5, open.proc[1]);
		answer(false);
		// Answering no goes back to the logs menu (400, 0) and leaves the name entry detached.
		assertArrayEquals(new int[] { 400, 0 }, new int[] { open.proc[0], open.proc[1] });
		assertFalse(open.mpNameBase.hasParent());

		host.tap(open.mpUi[10]);
		answer(true);
		assertEquals(10, open.proc[1]);
		assertTrue(open.mpNameBase.hasParent());
		// With no name typed, tapping gamedata text 134 keeps proc[1] at 10 and leaves slot 0's
		// head byte in the file untouched.
		host.tap(host.app().gamedata.getTextEx(134));
		host.frames(10);
		assertEquals(10, open.proc[1]);
		assertEquals(DataFile.HEAD_CODE, file()[1]);
	}

	@Test
	public void continueLoadsTheLog() {
		new GameHost().newGame("AB");
		restart();
		// Right after a plain new game the title offers neither a suspended game (entry 1) nor an
		// autosave (entry 2).
		assertNull("no suspended game offered", open.mpUi[1]);
		assertNull("no autosave offered", open.mpUi[2]);
		logs();
		host.tap(open.mpUi[10]);
		assertTrue(host.until(() -> host.app().proc == 2, 300));
		host.frames(2);
		Dq1 app = host.app();
		assertEquals("AB", app.mpPlayerData.nameStr);
		assertEquals(1, app.mpPlayerData.item[0]);
		assertEquals("speed chosen in the new game", 3, app.mpData.disp_speed);
		assertEquals(3, app.mpMap.miCurrentMap);
		// Continuing from mpUi[10] loads slot 0, so the running game saves back to fileno 0.
		assertEquals(0, app.datafile.fileno);
	}

	@Test
	public void suspendedAndAutosavedGamesAreOfferedAndResume() {
		host = new GameHost();
		host.newGame("AB");
		Dq1 app = host.app();
		closeMessages();
		// the hero steps down once (the pad's lower arm), then the journey is suspended from the
		// command menu and left for the title
		SLVec2 pad = app.mpCKeyView.getPos();
		// 50 below the pad's centre is its lower arm; holding it starts one step and releasing it
		// lets the step finish.
		host.down(pad.x, pad.y + 50);
		host.until(() -> host.app().mpMap.mbMove, 15);
		host.up(pad.x, pad.y + 50);
		host.until(() -> !host.app().mpMap.mbMove, 30);
		float x = app.mpChara.miMapPosX, y = app.mpChara.miMapPosY;
		// The hero ends one 16-pixel cell below 192.
		assertEquals(192 + 16, y, 0);
		host.tap(app.mpUIView);
		host.frames(5);
		host.tap("Plan");
		host.frames(10);
		host.tap("Suspend");
		answer(true);
		closeMessages();
		answer(false);
		closeMessages();
		assertTrue("back to the title", host.until(() -> host.app().proc == 1, 300));
		host.titleMenu();
		open = host.app().title.openwin;
		assertNotNull("suspended game offered", open.mpUi[1]);
		assertNull(open.mpUi[2]);

		host.tap(open.mpUi[1]);
		assertTrue(host.until(() -> host.app().proc == 2, 300));
		host.frames(2);
		app = host.app();
		// A resumed suspended game runs with fileno 3, the suspend slot.
		assertEquals(3, app.datafile.fileno);
		assertEquals("AB", app.mpPlayerData.nameStr);
		assertEquals(x, app.mpChara.miMapPosX, 0);
		assertEquals(y, app.mpChara.miMapPosY, 0);

		// an autosave (Battle's, after a won battle) on the field is offered after a restart
		int f = app.datafile.fileno;
		// fileno picks the slot save() writes, so it is set to 4 only for this call and put back,
		// leaving the running game's slot number unchanged.
		app.datafile.fileno = 4;
		app.datafile.save();
		app.datafile.fileno = f;
		restart();
		assertNotNull(open.mpUi[1]);
		assertNotNull("autosave offered", open.mpUi[2]);
		host.tap(open.mpUi[2]);
		assertTrue(host.until(() -> host.app().proc == 2, 300));
		host.frames(2);
		assertEquals(4, host.app().datafile.fileno);
		assertEquals("AB", host.app().mpPlayerData.nameStr);
	}

	@Test
	public void deleteAsksNoKeepsYesDeletesEmptySlotsGray() throws Exception {
		logsAfterANewGame();
		host.tap(open.mpUi[1]);
		// proc[0] 600 is the delete list; slot 0 holds a log, slots 1 and 2 are empty and shown
		// gray.
		assertEquals(600, open.proc[0]);
		assertFalse(open.mpUi[10].isGray());
		assertTrue(open.mpUi[11].isGray());
		assertTrue(open.mpUi[12].isGray());
		host.tap(open.mpUi[11]);
		assertFalse("an empty slot can't be picked", host.app().mpMessage.flg);

		host.tap(open.mpUi[10]);
		answer(false);
		// checkfile answers 1 for a slot holding a valid log and 0 for an empty one.
		assertEquals(1, host.app().datafile.checkfile(0));
		assertEquals(DataFile.HEAD_CODE, file()[1]);

		host.tap(open.mpUi[10]);
		answer(true);
		assertTrue(host.until(() -> open.proc[0] == 200, 100));
		// Deleting zeroes slot 0's head byte, so the slot reads as empty.
		assertEquals(0, file()[1]);
		assertTrue("nothing left to delete", open.mpUi[1].isGray());
	}

	/**
	 * Byte ofs of slot no: the file has one byte before the slots and each slot is 512 bytes; slot
	 * 1, offset 2 is index 512+1+2 = 515. The mask gives 0..255.
	 */
	private static int slot(byte[] file, int no, int ofs) {
		return file[no * 512 + 1 + ofs] & 0xff;
	}

	@Test
	public void saveFilesAreMadeWholeAndSlotsAreWrittenKeptAndCleared() throws Exception {
		host = new GameHost();
		Dq1 app = host.app();
		host.newGame("AB");
		File f1 = new File(host.game.getFilesDir(), DataFile.DATA_FILE_NAME);
		File f2 = new File(host.game.getFilesDir(), DataFile.DATA_FILE_NAME_2);
		assertEquals("Game made both files", DataFile.SAVEDATA_SIZE, f1.length());
		// A 10-byte second file has the wrong size, so checkDisk must rebuild it as SAVEDATA_SIZE
		// zero bytes.
		Files.write(f2.toPath(), new byte[10]);
		byte[] first = Files.readAllBytes(f1.toPath());
		assertTrue(DataFile.checkDisk(host.game));
		assertArrayEquals("a file of another size is made anew", new byte[DataFile.SAVEDATA_SIZE], Files.readAllBytes(f2.toPath()));
		assertArrayEquals("a whole one is kept", first, Files.readAllBytes(f1.toPath()));

		DataFile d = app.datafile;
		app.mpPlayerData.nameStr = "CD";
		app.mpPlayerData.level = 7;
		d.fileno = 1;
		d.save();
		byte[] b = Files.readAllBytes(f1.toPath());
		assertArrayEquals("both files hold the same", b, Files.readAllBytes(f2.toPath()));
		assertEquals(DataFile.HEAD_CODE, slot(b, 1, 0));
		// The check code starts at CRC_CODE, adds each byte from offset 4 to 511 and keeps 16
		// bits; it is stored low byte at offset 1 and high byte at offset 2.
		int sum = DataFile.CRC_CODE;
		for (int i = 4; i < 512; i++) sum = (sum + slot(b, 1, i)) & 0xffff;
		assertEquals("check code over bytes 4 to 511", sum, slot(b, 1, 1) | slot(b, 1, 2) << 8);
		assertEquals(0, slot(b, 2, 0));
		assertEquals("the new game's log stays", "AB", d.getNameString(0));
		assertEquals("CD", d.getNameString(1));
		assertEquals(7, d.getlevel(1));
		assertEquals(1, d.checkfile(1));
		assertEquals(0, d.checkfile(2));

		// the autosave keeps the other slots; any other save clears the autosave
		d.fileno = 4;
		d.save();
		assertEquals(1, d.checkfile(4));
		assertEquals(1, d.checkfile(1));
		assertEquals(1, d.checkfile(0));
		d.fileno = 2;
		d.save();
		assertEquals(0, d.checkfile(4));
		assertEquals(1, d.checkfile(1));
		assertEquals(1, d.checkfile(2));

		// kill clears the slot in both files; the second file's slot 1 head byte is read back as
		// 0.
		d.kill(1);
		assertEquals(0, d.checkfile(1));
		assertEquals(1, d.checkfile(2));
		assertEquals(0, slot(Files.readAllBytes(f2.toPath()), 1, 0));

		// with no valid slot in the first file the second is read
		Files.write(f1.toPath(), new byte[DataFile.SAVEDATA_SIZE]);
		assertEquals(1, d.checkfile(2));
	}

	@Test
	public void openChecksNamesAndListsTheSlots() {
		host = new GameHost();
		host.titleMenu();
		open = host.app().title.openwin;
		assertTrue(open.checkNgName("AB"));
		assertFalse("the blank entries of the list refuse an empty name", open.checkNgName(""));
		// Expected counts for two kana, with 0 for a letter outside the table.
		assertEquals(4, open.checkNameNum('ば'));
		assertEquals(14, open.checkNameNum('ヅ'));
		assertEquals("letters outside the table count 0", 0, open.checkNameNum('A'));

		// Slot 0 is free and slots 1 and 2 are used: setFileMenu(1) lists the used slots 1 and 2
		// padded with -1, and setClearFileMenu(1) lists only the free slot 0.
		open.file[0] = false;
		open.file[1] = true;
		open.file[2] = true;
		open.setFileMenu(1);
		assertEquals(2, open.tblcnt);
		assertArrayEquals(new int[] { 1, 2, -1 }, open.tbl);
		open.setClearFileMenu(1);
		assertEquals(1, open.tblcnt2);
		assertArrayEquals(new int[] { 0, -1, -1 }, open.tbl2);
	}
}
