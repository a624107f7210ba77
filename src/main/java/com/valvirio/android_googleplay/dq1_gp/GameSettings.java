/*
 * Holds one instance's display state (two dimensions, fifteen counters, sixty window slots, seven
 * party slots, a visibility flag and two packed colours) next to static tables shared by every
 * instance. loadVolumeSettings reads numeric levels from a text file on external storage and hands
 * each one to GameContext.L() in file order: the first 56 go through c and the rest through b. The
 * static initializer fills tableEntries from SpriteTables.soundFiles when the class loads, so
 * SpriteTables must be usable by then.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameSettings {
	public int[] dims;
	public int[] counters;
	public int sceneIndex;
	MessageWindow2[] windows;
	MessageWindow2[] partyMembers;
	public boolean visible;
	public int textColor;
	public int accentColor;

	/**
	 * Filled once by the static initializer and shared by all instances; each entry carries its
	 * own soundFiles index, so an entry's position here is not that index.
	 */
	private static MapEntry[] tableEntries;
	private int nextIndex;

	/**
	 * 35 location labels, each a short code followed by a name; the last reuses the Ｍ10 name under
	 * a longer code.
	 */
	private static final String mapTitles[] = {
			"ＷＭ ワールド", 
			"Ｍ10 ラダトームの城 1Ｆ", 
			"Ｍ11 ラダトームの城 2Ｆ", 
			"Ｍ11ＯＰ ラダトームの城 2Ｆ", 
			"Ｍ12 ラダトームの城 Ｂ1Ｆ", 
			"Ｍ20 ラダトームの町", 
			"Ｍ30 リムルダールの町", 
			"Ｍ40 ガライの町", 
			"Ｍ50 マイラの村", 
			"Ｍ60 メルキドの町 1Ｆ", 
			"Ｍ61 メルキドの町 2Ｆ左", 
			"Ｍ62 メルキドの町 2Ｆ右", 
			"Ｍ70 ドムドーラの町", 
			"Ｈ10 雨のほこら 1Ｆ", 
			"Ｈ11 雨のほこら Ｂ1Ｆ", 
			"Ｈ20 聖なるほこら 1Ｆ", 
			"Ｈ21 聖なるほこら Ｂ1Ｆ", 
			"Ｄ10 ロトの洞窟 Ｂ1Ｆ", 
			"Ｄ11 ロトの洞窟 Ｂ2Ｆ", 
			"Ｄ20 岩山の洞窟 Ｂ1Ｆ", 
			"Ｄ21 岩山の洞窟 Ｂ2Ｆ", 
			"Ｄ30 沼地の洞窟 Ｂ1Ｆ", 
			"Ｄ40 ガライの墓 Ｂ1Ｆ", 
			"Ｄ41 ガライの墓 Ｂ2Ｆ", 
			"Ｄ42 ガライの墓 Ｂ3Ｆ", 
			"Ｄ43 ガライの墓 Ｂ4Ｆ", 
			"Ｄ50 竜王の城 1Ｆ", 
			"Ｄ51 竜王の城 Ｂ1Ｆ", 
			"Ｄ52 竜王の城 Ｂ2Ｆ", 
			"Ｄ53 竜王の城 Ｂ3Ｆ", 
			"Ｄ54 竜王の城 Ｂ4Ｆ", 
			"Ｄ55 竜王の城 Ｂ5Ｆ", 
			"Ｄ56 竜王の城 Ｂ6Ｆ", 
			"Ｄ57 竜王の城 Ｂ7Ｆ", 
			"Ｍ10ＥＤ ラダトームの城 1Ｆ",
	};
	/**
	 * 41 names, so valid item codes run from 0 to 40; index 0 is the "none" entry.
	 */
	public static final String[] itemNames = {
		"なし",
		"たけざお",
		"こんぼう",
		"どうのつるぎ",
		"てつのおの",
		"はがねのつるぎ",
		"ほのおのつるぎ",
		"ロトのつるぎ",
		"ぬののふく",
		"かわのふく",
		"くさりかたびら",
		"てつのよろい",
		"はがねのよろい",
		"まほうのよろい",
		"ロトのよろい",
		"かわのたて",
		"てつのたて",
		"みかがみのたて",
		"薬草",
		"たいまつ",
		"りゅうのうろこ",
		"キメラのつばさ",
		"かぎ",
		"せいすい",
		"ひかりのたま",
		"没ID",
		"ようせいのふえ",
		"ぎんのたてごと",
		"あまぐものつえ",
		"たいようのいし",
		"おうじょのあい",
		"ロトのしるし",
		"にじのしずく",
		"のろいのベルト",
		"しのくびかざり",
		"せんしのゆびわ",
		"すばやさのたね",
		"ふしぎなきのみ",
		"いのちのきのみ",
		"ちからのたね",
		"まもりのたね", 
	};
	
	/**
	 * A line counts only if it matches, so a line like "  65 bgm" yields 65 while text lines are
	 * skipped without using up an index. The 57th matching line (i = 56) goes to b(0, v), the 58th
	 * to b(1, v), and so on; nothing caps i. A missing file, a bad encoding or a read error only
	 * prints a stack trace, and values already applied stay in place.
	 */
	public static void loadVolumeSettings() {
		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard, "retro1/volume.txt");
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			InputStreamReader in = new InputStreamReader(fis,"UTF-8");
			BufferedReader br = new BufferedReader(in);
			String s = br.readLine();
			// only lines that start with a number count as entries
			for ( int i = 0; s != null; ) {
				Pattern p = Pattern.compile("^\\s*(\\d+)");
				Matcher m = p.matcher(s);
				if ( m.find() ) {
					if ( m.groupCount() >= 1 ) {
						String capture0 = m.group(1);
						// Used when the digits overflow int, e.g. "99999999999", which makes
						// parseInt throw.
						int captureInt0 = 80;
						try {
							captureInt0 = Integer.parseInt(capture0);
						}
						catch (NumberFormatException nfe) {
							
						}
						if ( i < 56 ) {
							GameContext.L().c(i, captureInt0);
						}
						else {
							GameContext.L().b(i - 56, captureInt0);
						}
						++i;
					}
				}
				s = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also closes the stream when reading throws before br.close is reached.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	static {
		// Pairs soundFiles entries with their indices in a fixed order. There are 51 entries
		// covering 0 to 57 except 1, 3, 4, 5, 6, 33 and 34, so soundFiles needs at least 58
		// elements or class initialisation fails.
		GameSettings.tableEntries = new MapEntry[] {
			new MapEntry(SpriteTables.soundFiles[18], 18),
			new MapEntry(SpriteTables.soundFiles[17], 17),
			new MapEntry(SpriteTables.soundFiles[20], 20),
			new MapEntry(SpriteTables.soundFiles[16], 16),
			new MapEntry(SpriteTables.soundFiles[24], 24),
			new MapEntry(SpriteTables.soundFiles[0], 0),
			new MapEntry(SpriteTables.soundFiles[11], 11),
			new MapEntry(SpriteTables.soundFiles[22], 22),
			new MapEntry(SpriteTables.soundFiles[2], 2),
			new MapEntry(SpriteTables.soundFiles[14], 14),
			new MapEntry(SpriteTables.soundFiles[25], 25),
			new MapEntry(SpriteTables.soundFiles[7], 7),
			new MapEntry(SpriteTables.soundFiles[8], 8),
			new MapEntry(SpriteTables.soundFiles[9], 9),
			new MapEntry(SpriteTables.soundFiles[12], 12),
			new MapEntry(SpriteTables.soundFiles[15], 15),
			new MapEntry(SpriteTables.soundFiles[38], 38),
			new MapEntry(SpriteTables.soundFiles[10], 10),
			new MapEntry(SpriteTables.soundFiles[19], 19),
			new MapEntry(SpriteTables.soundFiles[23], 23),
			new MapEntry(SpriteTables.soundFiles[21], 21),
			new MapEntry(SpriteTables.soundFiles[13], 13),
			new MapEntry(SpriteTables.soundFiles[26], 26),
			new MapEntry(SpriteTables.soundFiles[27], 27),
			new MapEntry(SpriteTables.soundFiles[28], 28),
			new MapEntry(SpriteTables.soundFiles[29], 29),
			new MapEntry(SpriteTables.soundFiles[30], 30),
			new MapEntry(SpriteTables.soundFiles[31], 31),
			new MapEntry(SpriteTables.soundFiles[32], 32),
			new MapEntry(SpriteTables.soundFiles[35], 35),
			new MapEntry(SpriteTables.soundFiles[36], 36),
			new MapEntry(SpriteTables.soundFiles[37], 37),
			new MapEntry(SpriteTables.soundFiles[39], 39),
			new MapEntry(SpriteTables.soundFiles[40], 40),
			new MapEntry(SpriteTables.soundFiles[41], 41),
			new MapEntry(SpriteTables.soundFiles[42], 42),
			new MapEntry(SpriteTables.soundFiles[43], 43),
			new MapEntry(SpriteTables.soundFiles[44], 44),
			new MapEntry(SpriteTables.soundFiles[45], 45),
			new MapEntry(SpriteTables.soundFiles[46], 46),
			new MapEntry(SpriteTables.soundFiles[47], 47),
			new MapEntry(SpriteTables.soundFiles[48], 48),
			new MapEntry(SpriteTables.soundFiles[49], 49),
			new MapEntry(SpriteTables.soundFiles[50], 50),
			new MapEntry(SpriteTables.soundFiles[51], 51),
			new MapEntry(SpriteTables.soundFiles[52], 52),
			new MapEntry(SpriteTables.soundFiles[53], 53),
			new MapEntry(SpriteTables.soundFiles[54], 54),
			new MapEntry(SpriteTables.soundFiles[55], 55),
			new MapEntry(SpriteTables.soundFiles[56], 56),
			new MapEntry(SpriteTables.soundFiles[57], 57),
		};
	}
	
	/**
	 * dims and counters start at zero and the window and party arrays start full of nulls.
	 * textColor is packed from (255, 255, 255) and accentColor from (255, 200, 0).
	 */
	public GameSettings() {
		this.dims = new int[2];
		this.counters = new int[15];
		this.sceneIndex = 0;
		this.windows = new MessageWindow2[60];
		this.partyMembers = new MessageWindow2[7];
		this.visible = false;
		this.textColor = RgbaColor.pack(255, 255, 255);
		this.accentColor = RgbaColor.pack(255, 200, 0);
		this.nextIndex = 0;
	}

}
