package com.valvirio.android_googleplay.dq1_gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Started from Game: the title menu shows, and a new game with a typed name reaches the field and writes its log. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void newGameReachesTheStartMapAndWritesItsLog() throws Exception {
		GameHost host = new GameHost();
		host.titleMenu();
		assertEquals(1, host.app().proc);
		assertTrue(host.screen().contains(host.app().gamedata.getTextEx(89)));

		host.newGame("HERO");

		assertEquals(2, host.app().proc);
		assertEquals(3, host.app().mpMap.miCurrentMap);
		assertEquals("HERO", host.app().mpPlayerData.nameStr);
		byte[] file = Files.readAllBytes(new File(host.game.getFilesDir(), DataFile.DATA_FILE_NAME).toPath());
		assertEquals(DataFile.SAVEDATA_SIZE, file.length);
		assertEquals(DataFile.HEAD_CODE, file[1]);
		assertEquals("HERO", new String(file, 1 + 16 + 2, 4, StandardCharsets.UTF_8));
		assertEquals("version, speed, volumes, then the map", 3, file[9]);
	}

	@Test
	public void theFrameThreadEndsWhenTheGameCloses() throws Exception {
		GameHost host = new GameHost();
		// with the GL surface up the thread paces frames in SLFps.fpsWait
		((SLOpenGLView) ReflectionHelpers.getField(host.game.mGameScreenView, "mSLView")).onSurfaceCreated(null, null);
		host.frames(5);
		Thread thread = host.game.mGameScreenView.mThread;
		host.close();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}
}
