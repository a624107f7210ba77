/*
 * Runs a four-line message window. A table entry or a given string first has its name and number
 * tags filled in by getValueMessage, its conditional sections resolved by getIfMessage, and its
 * lines wrapped to mesWidth; set or setContinue then loads it into str[0] for playback.
 * moveMessage, reached through sync and called repeatedly, draws characters into the view chosen
 * by getCurrentLine and runs "<"-prefixed tag commands parsed by getCommandLocal. Those commands
 * scroll lines and wait on timers, sound, flashes or taps. They also show yes/no buttons, read and
 * write game flags, and jump or call into other entries through a 16-level string stack. draw
 * decides window visibility, and all playback state is reset on the call after endflg is set.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Message extends SLObject {

	/**
	 * The window top sits this far above the display bottom (DISP_HEIGHT - 180); outside battle,
	 * moveMessage raises it further by two thirds of its height.
	 */
	public static final float TEXTVIEW_Y = 180.0f;
	public static final float TEXTVIEW_H = 100.0f;

	public static final float ARROW_Y = 5.0f;
	public static final int ARROW_MODE = 0;

	public static final float YESUI_X = 70.0f;
	/**
	 * selWinDraw puts both buttons this far below the window top, each YESUI_W by YESUI_H.
	 */
	public static final float YESUI_Y = 110.0f;
	public static final float YESUI_W = 100.0f;
	public static final float YESUI_H = 30.0f;

	public static final int WINX = 228;
	public static final int WINY = 90;

	public static final int RETUTN_HEIGHT = 10;

	/**
	 * Logical step of a page roll or roll-up: y and rollpagecnt drop by 9 per call while
	 * scrollTextView lifts the text 11 pixels, so one 18-unit line equals two steps and 22 pixels.
	 */
	public static final int TEXT_SCROLL = 9;
	/**
	 * Advance of x for a full-width character (a space advances 6); also used in the evtname
	 * indent formula and in the constructor's initial line pitch of 14.
	 */
	public static final int FONTSIZE = 12;
	public static final int TEXT_MARGIN = 3;
	/**
	 * Top y of the first line; scrollTextView wraps any line that moves above it to the bottom.
	 */
	public static final int TEXT_BASE_Y = 9;

	public static final int ENABLE_SKIP = 0;

	public static final int DEFAULT_WAIT = 1;

	public static final int STALK_POS = -10;

	public static final String nullstr = "";

	/**
	 * Game context for tables, player data, sound, battle and the other windows; it must be set
	 * through setGame before set or moveMessage run.
	 */
	public Dq1 app;

	/**
	 * Wrap width computed by MessageWidthCheck before each getConvLFString call.
	 */
	public float mesWidth;

	/**
	 * Three-level message table assigned by set or set2, indexed [mes0][mes1][n].
	 */
	public String mes[][][];

	/**
	 * Row table[ev] cached by set or set2; it is used in place of mes when mes0 is -1, indexed
	 * [mes1][n].
	 */
	public String mes2[][];
	public int mes0, mes1;

	/**
	 * Arguments of the last parsed tag (up to three), and the yes/no answer in val[0].
	 */
	public int val[] = new int[4];
	/**
	 * Read position in each str slot; pointno selects the slot being played, up to the 16 levels
	 * that call tags can reach.
	 */
	private int point[] = new int[16];
	/**
	 * String stack: str[0] holds the main text, call tags push preprocessed entries with a
	 * trailing newline into later slots, and reaching the end of a slot above 0 pops back to the
	 * caller.
	 */
	public String str[] = new String[16];
	public String strbuf[] = new String[16];
	public String strbuf2[] = new String[16];

	/**
	 * Two number-word slots filled by setNumWord, consumed in order by number tags in
	 * getValueMessage and by vowel tag 111 in getIfMessage.
	 */
	private String[] messageNumWord = new String[2];
	private String[] messageWord = new String[2];
	/**
	 * Set by getValueMessage for each number tag: 1 when the word was null or "1", otherwise 0.
	 * Condition tag 90 reads it later.
	 */
	private int[] messageNumber = new int[2];

	private String messageName;
	private String damageValue;
	private String messageHero;
	/**
	 * 1 when getValueMessage wrote the damage tag with no value or "1"; read by condition tag 92.
	 */
	private int messageDamage;

	/**
	 * x is the pixel column in the current line and y the line offset in 18-unit steps, so y / 18
	 * picks the display line. spdcnt counts down to the next character and is refilled from
	 * defaultspdcnt. waitcnt is a timed pause, nameofs the speaker-name indent, and flgval the
	 * last check or yes/no result that the conditional jump tags test.
	 */
	public int spdcnt, defaultspdcnt, cnt, rollupcnt, waitcnt, x, y, nameofs, flgval;
	public char cbuf;
	public String cbufs, cbuf2;

	public SLImage img;

	/**
	 * Four display lines recycled as they scroll; their order on screen can differ from array
	 * order, which is why getCurrentLine sorts them by position.
	 */
	public SLTextView[] mpText = new SLTextView[4];
	/**
	 * Position of each line; scrollTextView moves these and updateText copies them to the views.
	 */
	public SLVec2[] mTextPos = new SLVec2[4];
	public int miCurrentLine;
	public int offset_x, offset_y;

	public CUIView mpTextView;
	public SLImage mpArrowImage;
	public SLImageView mpArrow;
	public CCtrlView mpYes;
	public CCtrlView mpNo;
	/**
	 * When cleared after a No or cancel in the top command menu, moveMessage leaves the yes/no
	 * buttons in place for that answer and resets this to true.
	 */
	public boolean mbRemoveUi;
	public String name;

	// 主人公の周りに並ぶ位置の割合(%)
	public static final int[] stalk_ofs = { 82, 72, 63, 54, 45, 36, 27, 18, 9, 0 };

	// コマンドの種類
	private static class Commands {
		public int comNo; // コマンド番号
		public Pattern pattern; // 書式チェック用Pattern

		public Commands(String reg, int no) {

			this.comNo = no;
			this.pattern = Pattern.compile(reg);

		}

	}

	/**
	 * Bracket commands for getCommand, tried in order on the text after the opening character;
	 * each pattern is anchored at the start and ends at ']', and each numeric group fills one val
	 * entry.
	 */
	private final Commands commands[] = {

	new Commands("^end]", 1),

			new Commands("^ret]", 2),

			new Commands("^home]", 3),

			new Commands("^clear]", 4),

			new Commands("^page]", 5),

			new Commands("^rollup]", 6),

			new Commands("^csr]", 7),

			new Commands("^name]", 8),

			new Commands("^key]", 9),

			new Commands("^rollpage]", 10),

			new Commands("^buf:([+-]?\\d+)]", 20),

			new Commands("^flg:([+-]?\\d+)]", 21),

			new Commands("^flg_set:([+-]?\\d+)]", 22),

			new Commands("^flg_reset:([+-]?\\d+)]", 23),

			new Commands("^jp:([+-]?\\d+)]", 30),

			new Commands("^jpz:([+-]?\\d+)]", 31),

			new Commands("^jpnz:([+-]?\\d+)]", 32),

			new Commands("^long_jp:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 33),

			new Commands("^long_jpz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 34),

			new Commands("^long_jpnz:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 35),

			new Commands("^flg_jp:([+-]?\\d+):([+-]?\\d+)]", 36),

			new Commands("^jsr:([+-]?\\d+)]", 37),

			new Commands("^long_jsr:([+-]?\\d+):([+-]?\\d+):([+-]?\\d+)]", 38),

			new Commands("^yesno:([+-]?\\d+)]", 40),

			new Commands("^wait:([+-]?\\d+)]", 50),

			new Commands("^flush:([+-]?\\d+)]", 51),

			new Commands("^evtmode:([+-]?\\d+)]", 52),

			new Commands("^rollpage:([+-]?\\d+)]", 53),

			new Commands("^shop:([+-]?\\d+)]", 54),

			new Commands("^check_item:([+-]?\\d+)]", 100),

			new Commands("^check_item2:([+-]?\\d+)]", 101),

			new Commands("^check_soubi:([+-]?\\d+)]", 102),

			new Commands("^flash:([+-]?\\d+)]", 103),

			new Commands("^flash_wait]", 104),

			new Commands("^bgm:([+-]?\\d+)]", 105),

			new Commands("^bgm_wait]", 106),

			new Commands("^mapbgm]", 107),

			new Commands("^bgm_continue]", 108),

			new Commands("^hpmax]", 110),

			new Commands("^mpmax]", 111),

			new Commands("^remove_noroi]", 112),

			new Commands("^check_turugi]", 113),

			new Commands("^subgold:([+-]?\\d+):([+-]?\\d+)]", 120),

			new Commands("^stalk]", 121),

			new Commands("^endheisi]", 122),

			new Commands("^se:([+-]?\\d+)]", 130),

			new Commands("^se_wait]", 131),

			new Commands("^messe:([+-]?\\d+)]", 132),

	};

	/**
	 * Timed pause lengths for a key-wait tag in battle, indexed by disp_speed 0 to 6; a speed of 7
	 * or more waits for a tap instead.
	 */
	private final int[] btl_wait = { 100, 200, 350, 500, 650, 800, 1000 };

	/**
	 * Condition stack for getIfMessage: nest holds each level's truth value, and nestIf whether
	 * text is in the if part (1) or the else part (0). Nesting is limited to 10 levels.
	 */
	public int nest[] = new int[10];
	public int nestIf[] = new int[10];

	public Message() {

		messageNumWord[0] = "";
		messageNumWord[1] = "";
		messageWord[0] = "";
		messageWord[1] = "";
		messageName = "";
		damageValue = "";
		messageHero = "";

		messageNumber[0] = 0;
		messageNumber[1] = 0;
		messageDamage = 0;

		mpTextView = new CUIView();
		mpTextView.setSize(320.0f, TEXTVIEW_H);
		mpTextView.setPos(0.0f, APP.v().DISP_HEIGHT - TEXTVIEW_Y);
		mpTextView.hide();
		mpTextView.setTouchAction(false);
		mpTextView.setClip(true);

		for (int i = 0; i < 4; i++) {

			mpText[i] = new SLTextView();
			mpText[i].setText("");
			mpText[i].setMargin(TEXT_MARGIN);
			mpTextView.addChild(mpText[i]);

			mTextPos[i] = new SLVec2();
			mTextPos[i].set(10, TEXT_BASE_Y + i * (FONTSIZE + 2));
		}

		mpArrowImage = SLImage.CreateImage(APP.mpRes().getData("icon_arrow.png"), 4);
		mpArrow = new SLImageView(mpArrowImage, 0.0f, 0.0f, mpArrowImage.getWidth(), mpArrowImage.getHeight());
		mpArrowImage.setNearest(true);
		// Shows only the top-left cell of the arrow image, a slice half as wide and a quarter as
		// high.
		mpArrow.setCutData(0, 0, mpArrowImage.getWidth() / 2, mpArrowImage.getHeight() / 4);
		mpArrow.setPos(160.0f, 95.0f);
		mpArrow.setOffsetType(0);

		mpTextView.addChild(mpArrow);

		for (int i = 0; i < 16; ++i)
			str[i] = null;

		if (img != null)
			init();

		mpYes = null;
		mpNo = null;
		mbRemoveUi = true;
	}

	/**
	 * Stores flg in mbHideText, so true makes draw hide the window rather than show it; set and
	 * setContinue pass false.
	 */
	public void setTextVisible(boolean flg) {
		mbHideText = flg;
	}

	public void setGame(Dq1 newapp) {
		app = newapp;
	}

	@Override
	public void release() {
		// Releases only the arrow image; the text views and yes/no buttons are released elsewhere.
		if (mpArrowImage != null) {
			SLFunc.ObjRelease(mpArrowImage);
			mpArrowImage = null;
		}
	}

	/**
	 * flg marks a message in progress and endflg that its top-level string has finished; the next
	 * moveMessage after endflg resets playback state and clears flg.
	 */
	public boolean flg = false, clearflg = false, drawflg = false, rollupflg = false;
	public boolean keyflg = false, csrflg = false, selflg = false;
	public boolean flush = false, flushcheck = false, battle = false, endflg = false;
	/**
	 * rollpage enables scrolling finished text off the top at key waits. evtmode draws a speaker
	 * prefix at line starts: evtnameflg requests the prefix, and evtcancel and secancel suppress
	 * it for the page.
	 */
	public boolean rollpage = false, rollpageflg = false, rollpageset = false, evtnameflg = false, evtmode = false, evtcancel = false, flashwait = false, loop = false,
			secancel = false, oneflush = false;
	/**
	 * rollpagecnt is the y at which the current page started, so a page roll scrolls back by that
	 * much. bgmwait and sewait count calls before sound is polled.
	 */
	public int rollpagecnt = 0, bgmwait = 0, sewait = 0;
	public int messe = 0;
	public String evtname = null;
	private int pointno = 0; // 検査中の文字列の番号
	/**
	 * Set by tag 48. Any value other than 0 or 1, including the reset value -1, lets plain
	 * characters run on within one call outside event mode or when secancel is set.
	 */
	public int seset = -1;
	public int bgmno, bgmno_old;

	/**
	 * Set on the first call of a key wait, so a tap is accepted only from the next call.
	 */
	public boolean mbFirst = false;
	public boolean mbHideText = false;
	public boolean tblType = false;
	public boolean evName = false;
	public boolean evNoName = false;

	/**
	 * -1 means no ID is registered; getValueMessage then writes placeholder text.
	 */
	private int monsterID = -1;
	private int itemID = -1;
	private int itemID2 = -1;

	/**
	 * Resets playback to the start of str[0] at the top-left, clears waits and flags, and rebuilds
	 * the four lines.
	 */
	void init() {
		endflg = false;
		drawflg = false;

		pointno = 0;
		point[pointno] = 0;
		spdcnt = 0;
		defaultspdcnt = 1;
		rollupcnt = waitcnt = x = y = nameofs = 0;
		loop = false;
		flush = false;
		flushcheck = false;
		rollpagecnt = y;
		seset = -1;
		keyflg = csrflg = false;
		selflg = false;
		flashwait = false;
		bgmwait = sewait = 0;
		miCurrentLine = getCurrentLine();

		clearText();
	}

	/**
	 * Starts playback of an already-processed string. With flg_set1 true it continues in the
	 * current window, breaking to a new line if the cursor is mid-line and requesting a roll-up
	 * when y reaches 72, the fifth line. With false it schedules a clear, which moveMessage
	 * performs before drawing.
	 */
	public void set(String _mes, boolean flg_set1) {
		if (flg_set1) {
			if (x != 0) {
				x = 0;
				y += 18;
				miCurrentLine = getCurrentLine();

				if (y >= 72)
					rollupflg = true;
			}
		} else {
			clearflg = true;
			x = 0;
			y = 0;
			miCurrentLine = getCurrentLine();
		}
		flg = true;
		endflg = false;
		drawflg = true;
		pointno = 0;
		point[pointno] = 0;
		str[pointno] = _mes;
		spdcnt = 0;
		defaultspdcnt = 1;
		rollupcnt = waitcnt = 0;
		nameofs = 0;
		loop = false;
		flush = false;
		flushcheck = false;
		if (evtmode) {
			evtnameflg = true;
			rollpage = true;
		}
		rollpagecnt = y;
		seset = -1;
		mpTextView.visible();

		for (int i = 0; i < 4; i++) {
			mpText[i].setTextColor(255, 255, 255);
		}

		// The key and UI views stay hidden while text plays; moveMessage also hides them on each
		// call.
		if (app.mpCKeyView != null) {
			app.mpCKeyView.hide();
		}
		if (app.mpUIView != null) {
			app.mpUIView.hide();
		}
		setTextVisible(false);
	}

	/**
	 * Like set with flg_set1 true, but it keeps the speed, the name indent and flush mode.
	 */
	public void setContinue(String _mes, boolean flg_set1) {
		if (flg_set1) {
			if (x != 0) {
				x = 0;
				y += 18;
				miCurrentLine = getCurrentLine();

				if (y >= 72)
					rollupflg = true;
			}
		}
		setContinue(_mes);
		// flg was just set by setContinue, so flushcheck is cleared here.
		if (flg) {
			flushcheck = false;
		}
	}

	/**
	 * Replaces the whole string stack with _mes at position 0 without touching x, y or the drawn
	 * lines; rollpageset makes the first character at a line start record the page start.
	 */
	public void setContinue(String _mes) {
		flg = true;
		endflg = false;
		drawflg = true;
		pointno = 0;
		point[pointno] = 0;
		str[pointno] = _mes;
		spdcnt = 0;
		rollupcnt = 0;
		loop = false;
		rollpageset = true;

		mpTextView.visible();
		setTextVisible(false);
	}

	/**
	 * Takes the raw table entry, with no value substitution, conditionals or wrapping, unlike
	 * setContinuelocal.
	 */
	public void setContinue(int num) {
		if (mes0 == -1) {
			setContinue(mes2[mes1][num]);
		} else {
			setContinue(mes[mes0][mes1][num]);
		}
		if (evtmode) {
			evtnameflg = true;
			rollpage = true;
		}
	}

	/**
	 * When mes0 is -1, e is ignored and only mes1 changes.
	 */
	public void setContinue(int e, int n1, int n) {
		if (mes0 == -1) {
			mes1 = n1;
			setContinue(mes2[mes1][n]);
		} else {
			mes0 = e;
			mes1 = n1;
			setContinue(mes[mes0][mes1][n]);
		}
		if (evtmode) {
			evtnameflg = true;
			rollpage = true;
		}
	}

	public void sync(boolean redrawflg, boolean eco) {
		moveMessage(redrawflg, eco);
	}

	/**
	 * Shows the window while a message draws. Otherwise it hides the window and frees the yes/no
	 * buttons only when no battle, command menu, shop, event or message is active. While a battle
	 * runs with APP.battle().proc[0] at 0, the window is hidden regardless.
	 */
	public void draw() {
		if (drawflg && mbHideText == false) {
			mpTextView.visible();
		} else {

			if (app.battle.flg == false && app.mpCommand.flg == false && flg == false
					&& app.shopwin.flg == false && app.event.flg == false) {
				mpTextView.hide();

				if (mpYes != null) {
					SLFunc.ObjRelease(mpYes);
				}
				if (mpNo != null) {
					SLFunc.ObjRelease(mpNo);
				}

				mpYes = null;
				mpNo = null;
			}
			if (mbHideText && flg == false) {
				mpTextView.hide();
			}
		}
		if (APP.battle().flg && APP.battle().proc[0] == 0) {
			mpTextView.hide();
		}
	}

	public void selWinDraw() {
		if ((cnt % 12) < 6 && val[0] != 0) {
			int sel = val[0];
		}

		// Drops any earlier buttons, then places Yes at x 40 and No at x 180 with labels from game
		// texts 54 and 55.
		removeYesNo();
		mpYes = new CCtrlView();
		mpYes.setParam(13, 40.0f, mpTextView.getPos().y + YESUI_Y, YESUI_W, YESUI_H, APP.gamedata().getTextEx(54), 1);
		mpYes.setTouchActionChild(true);
		mpNo = new CCtrlView();
		mpNo.setParam(13, 180.0f, mpTextView.getPos().y + YESUI_Y, YESUI_W, YESUI_H, APP.gamedata().getTextEx(55), 1);
		mpNo.setTouchActionChild(true);
		app.registView(2, mpYes);
		app.registView(2, mpNo);
	}

	// 文字列中のコマンドを取得
	public int getCommand() {
		// Skips the character at the cursor, the opening bracket, so the anchored patterns start
		// at the command name.
		point[pointno]++;
		int comNo;

		String curStr = str[pointno].substring(point[pointno]);

		// コマンド検査
		for (int i = 0; i < commands.length; i++) {
			Matcher m = commands[i].pattern.matcher(curStr);

			// The first matching pattern wins. Example: remaining text "wait:30]ab" matches the
			// wait pattern, val[0] becomes 30, the cursor moves past the 8 matched characters, and
			// 50 is returned.
			if (m.find()) {
				String key = m.group(); // マッチした文字列
				int gnum = m.groupCount(); // 数値引数の数
				for (int j = 0; j < gnum; j++) {
					val[j] = Integer.parseInt(m.group(j + 1));
				}

				point[pointno] += key.length();

				comNo = commands[i].comNo;
				return comNo;
			}
		}

		// On no match the remaining text is logged, the cursor stays one past the bracket, and 0
		// is returned.
		Log.e("Message", "\u30e1\u30c3\u30bb\u30fc\u30b8\u30b3\u30de\u30f3\u30c9\u89e3\u6790\u30a8\u30e9\u30fc" + curStr);

		return 0;
	}

	/**
	 * Appends to the view that getCurrentLine maps y to and reapplies its position, since
	 * scrolling may have moved it.
	 */
	public void updateText(char text) {
		int num = getCurrentLine();

		String stmp = mpText[num].getText();
		stmp += text;

		mpText[num].setPos(mTextPos[num]);
		mpText[num].setTextOffsetType(16);
		mpText[num].setText(stmp);

		mpTextView.visible();
	}

	/**
	 * String form of updateText, used for speaker prefixes.
	 */
	public void updateText(String text) {
		int num = getCurrentLine();

		String stmp = mpText[num].getText();
		stmp += text;

		mpText[num].setPos(mTextPos[num]);
		mpText[num].setTextOffsetType(16);
		mpText[num].setText(stmp);

		mpTextView.visible();
	}

	// 現在の y に対応する行(表示位置の上から順)を返す
	public int getCurrentLine() {

		// Orders the four views by their current y, top first, using an exchange sort that swaps
		// index alongside posy.
		int posy[] = new int[4];
		int index[] = new int[4];

		for (int i = 0; i < 4; i++) {
			posy[i] = (int) mpText[i].getPos().y;
			index[i] = i;
		}

		for (int i = 0; i < 3; i++) {
			for (int j = i + 1; j < 4; j++) {
				if (posy[i] > posy[j]) {
					// スワップ
					int tmp = posy[i];
					posy[i] = posy[j];
					posy[j] = tmp;
					int id = index[i];
					index[i] = index[j];

					index[j] = id;
				}
			}
		}

		int no;

		// Picks the view ranked y / 18. Example: after one roll-up the lines sit at 75, 9, 31 and
		// 53, which sort to views 1, 2, 3, 0, so y 18 gives view 2. Ranks above 3 are logged and
		// clamped to the bottom view.
		if (SLMath.Abs(y) / 18 > 3) {
			Log.e("Message", "添え字範囲外");
			no = index[3];
		} else {
			no = index[SLMath.Abs(y) / 18];
		}

		return no;
	}

	/**
	 * Replaces all four views with new, empty, white views at y 9, 31, 53 and 75, so scrolled and
	 * wrapped positions start over.
	 */
	public void clearText() {

		for (int i = 0; i < 4; i++) {
			mpTextView.removeChild(mpText[i]);
			SLFunc.ObjRelease(mpText[i]);
			mpText[i] = null;

			mpText[i] = new SLTextView();
			mpText[i].setText("");
			mpText[i].setTextColor(255, 255, 255);

			mTextPos[i].set(10, TEXT_BASE_Y + i * 22);

			mpText[i].setText("");
			mpText[i].setFontSize(APP.DefaultFont().getSize());

			mpText[i].setPos(mTextPos[i]);
			mpText[i].setTextOffsetType(16);
			mpTextView.addChild(mpText[i]);

		}
	}

	public void scrollTextView(int type) {

		float scroll;
		scroll = 11;

		for (int i = 0; i < 4; i++) {
			mTextPos[i].y -= scroll;

			// 上にはみ出した行は一番下へ回して空にする
			if (mTextPos[i].y < TEXT_BASE_Y) {
				// 88 is four pitches of 22, so a line wrapped from the top lands below the last
				// one and is emptied to take the next text.
				mTextPos[i].set(10, mTextPos[i].y + 88);
				mpText[i].setText("");
			}
			mpText[i].setPos(mTextPos[i].x, mTextPos[i].y);
		}
	}

	public void removeYesNo() {
		if (mpYes != null) {
			SLFunc.ObjRelease(mpYes);
			mpYes = null;
		}
		if (mpNo != null) {
			SLFunc.ObjRelease(mpNo);
			mpNo = null;
		}
	}

	/**
	 * The wrap width is 300 pixels less the width of game text 88, the same text moveMessage draws
	 * as the default speaker prefix in event mode.
	 */
	public void MessageWidthCheck() {
		float size = 300.0f;
		float Wsize = SLFunc.TextWidth(APP.gamedata().getText(88), APP.DefaultFont());
		size -= Wsize;

		mesWidth = size;
	}

	/**
	 * Plays entry [ev][ev2][no] of the local message table, passing eco as set's continue flag.
	 * getValueMessage must run before getIfMessage: it fills messageNumber and messageDamage,
	 * which the condition tags test, and it passes those tags through. Wrapping comes last so it
	 * measures the final text.
	 */
	public void set(int ev, int ev2, int no, boolean eco) {
		mes = app.mpData.LocalMessage;
		mes2 = app.mpData.LocalMessage[ev];

		tblType = false;
		mes0 = ev;
		mes1 = ev2;
		String strTmp = app.mpData.getMessageData(ev, ev2, no);
		strTmp = getValueMessage(strTmp);
		strTmp = getIfMessage(strTmp);
		MessageWidthCheck();
		strTmp = Main_Function.getConvLFString(strTmp, APP.DefaultFont(), mesWidth);
		set(strTmp, eco);
	}

	/**
	 * Same as the four-argument set but reads the map message table; tblType true makes later
	 * jumps read the map table too.
	 */
	public void set2(int ev, int ev2, int no, boolean eco) {
		mes = app.mpData.LocalMapMessage;
		mes2 = app.mpData.LocalMapMessage[ev];

		tblType = true;
		mes0 = ev;
		mes1 = ev2;
		String strTmp = app.mpData.getMapMessageData(ev, ev2, no);
		strTmp = getValueMessage(strTmp);
		strTmp = getIfMessage(strTmp);
		MessageWidthCheck();
		strTmp = Main_Function.getConvLFString(strTmp, APP.DefaultFont(), mesWidth);

		set(strTmp, eco);
	}

	/**
	 * Plays an arbitrary string through the same preprocessing, starting in a cleared window.
	 */
	public void set3(String str) {

		str = getValueMessage(str);
		str = getIfMessage(str);
		MessageWidthCheck();
		str = Main_Function.getConvLFString(str, APP.DefaultFont(), mesWidth);
		set(str, false);

	}

	/**
	 * Preprocesses text as set does, then continues in the current window.
	 */
	public void setContinuelocal(String text, boolean flg_set1) {

		String strTmp = getValueMessage(text);
		strTmp = getIfMessage(strTmp);
		MessageWidthCheck();
		strTmp = Main_Function.getConvLFString(strTmp, APP.DefaultFont(), mesWidth);
		setContinue(strTmp, flg_set1);
	}

	public void setContinuelocal(String t) {
		String text = t;

		String strTmp = getValueMessage(text);
		strTmp = getIfMessage(strTmp);
		MessageWidthCheck();
		strTmp = Main_Function.getConvLFString(strTmp, APP.DefaultFont(), mesWidth);
		setContinue(strTmp);
	}

	/**
	 * When mes0 is -1 the jump target is row mes1, entry num, item 0; otherwise it is
	 * [mes0][mes1][num]. tblType chooses between the map table and the normal table.
	 */
	public void setContinuelocal(int num) {
		if (mes0 == -1) {

			String txStr;

			if (tblType) {
				txStr = app.mpData.getMapMessageData(mes1, num, 0);
			} else {
				txStr = app.mpData.getMessageData(mes1, num, 0);
			}

			setContinuelocal(txStr);

		} else {

			String strTmp = tblType ? app.mpData.getMapMessageData(mes0, mes1, num) : app.mpData.getMessageData(mes0, mes1, num);

			setContinuelocal(strTmp);
		}
		if (evtmode) {
			evtnameflg = true;
			rollpage = true;
		}

		// For language 1 only, jumping to entry 1 of row 4 in table 1 turns off the page roll and
		// the speaker prefix.
		if (APP.v().LANGAUGE == 1) {
			if (mes0 == 1 && mes1 == 4 && num == 1) {
				rollpageset = false;
				evtnameflg = false;
				rollpage = false;
			}
		}
	}

	/**
	 * When mes0 is -1, only mes1 is replaced, e is ignored, and the lookup uses item 0 of entry n.
	 */
	public void setContinuelocal(int e, int n1, int n) {
		if (mes0 == -1) {
			mes1 = n1;

			String txStr;

			if (tblType) {
				txStr = app.mpData.getMapMessageData(mes1, n, 0);
			} else {
				txStr = app.mpData.getMessageData(mes1, n, 0);
			}

			setContinuelocal(txStr);

		} else {

			mes0 = e;
			mes1 = n1;

			String strTmp = tblType ? app.mpData.getMapMessageData(mes0, mes1, n) : app.mpData.getMessageData(mes0, mes1, n);

			setContinuelocal(strTmp);
		}
		if (evtmode) {
			evtnameflg = true;
			rollpage = true;
		}
	}

	public void setMonsterID(int idx) {
		monsterID = idx;
	}

	public void setItemID(int idx) {
		itemID = idx;
	}

	public void setItemID2(int idx) {
		itemID2 = idx;
	}

	/**
	 * idx must be 0 or 1; the value is kept as text so getValueMessage can compare it with "1".
	 */
	public void setNumWord(int idx, int value) {
		messageNumWord[idx] = SLFunc.ValueToStr(value);
	}

	public void setWord(int idx, String word) {
		messageWord[idx] = word;
	}

	public void setValueName(String _name) {
		messageName = _name;
	}

	public void setDamageValue(int damage) {
		damageValue = SLFunc.ValueToStr(damage);
	}

	public void setHero(String msg) {
		messageHero = msg;
	}

	// IF文処理
	// 条件タグで nest に条件値を積み、条件が成立しない区間の文字を取り除く
	public String getIfMessage(String _str) {

		// wordCnt walks messageNumber and messageNumWord in the order getValueMessage filled them,
		// and tags 90 and 111 share it.
		int wordCnt = 0;

		String str = _str;

		String ret = "";

		for (int i = 0; i < 10; i++) {
			nest[i] = 0;
			nestIf[i] = 0;
		}

		// lvif is the deepest level whose enclosing branches are all active; -1 means no condition
		// is open, so every character is kept.
		int p = 0; // 開始位置
		int lv = 0; // 条件のネスト数
		int lvif = -1; // 成立しているネストの位置
		int start;

		start = str.length();

		while (p < start) {
			String cs = str.substring(p, p + 1); // １文字取り出し
			p++;

			boolean addflg = true;
			if (cs.equals("<")) {
				addflg = false;
				// A tag is "<" plus two characters, mapped to an index by MoveMessage.getTagIndex.
				String ts = str.substring(p, p + 2); // タグ取り出し
				p += 2;

				int c = MoveMessage.getTagIndex(ts);

				int nowv = lv;
				int nowIf = 1;

				switch (c) {

				case 90:
					// Condition tags push their truth value and deepen lv; the block after the
					// switch then marks the new level as being in its if part.
					nest[lv++] = messageNumber[wordCnt] == 1 ? 1 : 0;
					++wordCnt;
					break;

				case 92:
					nest[lv++] = messageDamage == 1 ? 1 : 0;
					break;

				case 105: {
					int ck = 0;

					String tblStr = APP.gamedata().getTableString(8, itemID);

					switch (APP.v().LANGAUGE) {
					case 1:
						// True when the eighth '/'-separated field of the item's table-8 entry is
						// "Y"; other languages push 0.
						if (tblStr.split("/")[7].equals("Y")) {
							ck = 1;
						}
						break;
					default:
						break;
					}

					nest[lv++] = ck;
					break;
				}

				case 106:
					nest[lv++] = APP.gamedata().isVowel(app.mpPlayerData.nameStr) ? 1 : 0;
					break;

				case 107:
					nest[lv++] = APP.gamedata().isVowel(messageName) ? 1 : 0;
					break;

				case 108:
					nest[lv++] = APP.gamedata().isVowel(APP.gamedata().getTableStringEx(7, itemID)) ? 1 : 0;
					break;

				case 109:
					nest[lv++] = APP.gamedata().isVowel(APP.gamedata().getTableStringEx(7, itemID2)) ? 1 : 0;
					break;

				case 110:
					nest[lv++] = APP.gamedata().isVowel(APP.gamedata().getTableStringEx(12, monsterID)) ? 1 : 0;
					break;

				case 111:
					nest[lv++] = APP.gamedata().isVowel(messageNumWord[wordCnt]) ? 1 : 0;
					++wordCnt;
					break;

				case 0x70: // else
					nowIf = 0;
					// Switches the innermost open level to its else part; lv is unchanged, so the
					// push block below is skipped.
					nestIf[lv - 1] = 0;
					break;

				case 0x71: // 条件の終わり
					// Closing the tracked level moves lvif out to its parent, so with one level
					// open it returns to -1 and all text is kept again.
					--lv;
					if (lv <= lvif) {
						lvif = lv - 1;
					}
					break;

				default:
					// Unknown tags, including those meant for playback, are copied through
					// unchanged.
					cs = "<" + ts;
					addflg = true;
					break;
				}

				// A new level is tracked only when its parent's branch is active; otherwise lvif
				// stays behind and the level's text is dropped.
				if (nowv < lv) {
					nestIf[lv - 1] = nowIf;
					// 一つ前のネストが成立していれば次のネストへ進む
					if (lv > 1) {
						if (nestIf[lvif] == nest[lvif])
							++lvif;
					} else
						lvif = lv - 1;
				}
			}
			// Text is kept only at the tracked innermost level and only in a matching branch.
			// Example: with tag 90 and messageNumber[0] at 1, text up to the else tag is kept and
			// text from there to the end tag is dropped; with 0 it is the reverse.
			if (addflg) {
				boolean ok = true;
				if (lvif != -1) {
					if (lv - 1 == lvif)
						ok = (nestIf[lvif] == nest[lvif]);
					else
						ok = false;
				}

				if (ok)
					ret += cs;
			}

		}

		return ret;
	}

	// 名前・数値などのタグを実際の文字列に置き換える
	public String getValueMessage(String _str) {

		// wordCnt and valueCnt index the two-slot word arrays, so one string may hold at most two
		// number tags and two word tags.
		int wordCnt = 0;
		int valueCnt = 0;
		// Set by tag 63 so the next piece of output, a character or a substitution, goes through
		// MoveMessage.getCapString.
		boolean cap = false;

		String str = _str;

		String ret = "";

		int p = 0; // 開始位置
		int start;

		start = str.length();

		while (p < start) {
			String cs = str.substring(p, p + 1); // １文字取り出し
			String buf = "";
			p++;

			if (cs.equals("<")) {

				String ts = str.substring(p, p + 2); // タグ取り出し
				p += 2;

				int c = MoveMessage.getTagIndex(ts);

				switch (c) {

				case 0:
				case 72:
				case 73:
				case 80:
				case 81:
				case 82:
				case 83:
					// Monster-name tags set APP.v().NOUNTYPE to a per-tag value from 0 to 6 before
					// the table-12 lookup; with no monster registered, NOUNTYPE becomes 0 and a
					// placeholder is written.
					if (monsterID == -1) { // 登録されたモンスターIDがない場合
						APP.v().NOUNTYPE = 0;
						buf = "[M_NAME]";
						break;
					}
					if (c == 0) {
						APP.v().NOUNTYPE = 0;
					}
					if (c == 72) {
						APP.v().NOUNTYPE = 3;
					}
					if (c == 73) {
						APP.v().NOUNTYPE = 6;
					}
					if (c == 81) {
						APP.v().NOUNTYPE = 1;
					}
					if (c == 80) {
						APP.v().NOUNTYPE = 2;
					}
					if (c == 83) {
						APP.v().NOUNTYPE = 4;
					}
					if (c == 82) {
						APP.v().NOUNTYPE = 5;
					}

					buf = APP.gamedata().getTableStringEx(12, monsterID);
					break;
				case 1:
				case 66:
				case 69:
				case 74:
				case 77:
					// Item-name tags work the same way on table 8, but the placeholder case leaves
					// NOUNTYPE unchanged.
					if (itemID == -1) { // 登録されたアイテムIDがない場合
						buf = "[I_NAME]";
						break;
					}
					if (c == 1) {
						APP.v().NOUNTYPE = 0;
					}
					if (c == 66) {
						APP.v().NOUNTYPE = 3;
					}
					if (c == 69) {
						APP.v().NOUNTYPE = 6;
					}
					if (c == 77) {
						APP.v().NOUNTYPE = 1;
					}
					if (c == 74) {
						APP.v().NOUNTYPE = 2;
					}

					buf = APP.gamedata().getTableStringEx(8, itemID);
					break;
				case 2:
				case 67:
				case 70:
				case 75:
				case 78:
					if (itemID2 == -1) { // 登録されたアイテムIDがない場合
						buf = "[I_NAME2]";
						break;
					}
					if (c == 2) {
						APP.v().NOUNTYPE = 0;
					}
					if (c == 67) {
						APP.v().NOUNTYPE = 3;
					}
					if (c == 70) {
						APP.v().NOUNTYPE = 6;
					}
					if (c == 78) {
						APP.v().NOUNTYPE = 1;
					}
					if (c == 75) {
						APP.v().NOUNTYPE = 2;
					}
					buf = APP.gamedata().getTableStringEx(8, itemID2);
					break;

				case 3:
					// A missing word or "1" writes Main_Function.format(1, 1) and records 1 for
					// condition tag 90.
					if (messageNumWord[wordCnt] == null || messageNumWord[wordCnt].equals("1")) {
						buf = (Main_Function.format(1, 1));
						messageNumber[wordCnt] = 1;
					} else {
						buf = messageNumWord[wordCnt];
						messageNumber[wordCnt] = 0;
					}
					++wordCnt;

					break;
				case 4:
					if (messageWord[valueCnt] != null) {
						buf = messageWord[valueCnt];
					} else {
						buf = "[WORD]";
					}
					++valueCnt;
					break;
				case 7:
					// With app.proc 2 this uses mpPlayerData.nameStr; otherwise it uses the name
					// given by setHero, or a placeholder.
					if (app.proc == 2) {
						buf = app.mpPlayerData.nameStr;
					} else {
						if (!messageHero.isEmpty()) {
							buf = messageHero;
						} else {
							buf = "[HERO]";
						}
					}
					break;
				case 8:
					if (!messageName.isEmpty()) {
						buf = messageName;
					} else {
						buf = "[NAME]";
					}
					break;
				case 9:
					// Writes level + 1 as text; for example, level 4 prints 5.
					buf = SLFunc.ValueToStr(APP.mpPlayerData().level + 1);
					break;
				case 10:
					if (damageValue != null && !damageValue.equals("1")) {
						buf = damageValue;
						messageDamage = 0;
					} else {
						buf = (Main_Function.format(1, 1));
						messageDamage = 1;
					}
					break;
				case 63: // 次の文字列を大文字始まりにする
					cap = true;
					// continue skips the append, so this tag outputs nothing and cap carries over
					// to the next piece.
					continue;
				default:
					// Other tags stay in the text for getIfMessage and moveMessage; buf stays
					// empty.
					ret += "<" + ts;
					break;
				}

			} else {
				buf = cs;
			}

			if (cap == true) {
				buf = MoveMessage.getCapString(buf);
				cap = false;
			}

			ret += buf;
		}

		return ret;

	}

	// タグを解析して引数を val に読み込み、タグ番号を返す(不明なタグは -1)
	public int getCommandLocal() {
		// Expects the cursor on '<'. It skips that character, reads the two-character tag and then
		// the hex arguments the tag index calls for, leaving the cursor after them.
		point[pointno]++;

		String ts;
		ts = str[pointno].substring(point[pointno], point[pointno] + 2);
		point[pointno] += 2;

		int c = MoveMessage.getTagIndex(ts);

		int n;
		String s;

		switch (c) {
		case 11:
		case 12:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 20:
		case 21:
		case 25:
		case 26:
		case 29:
		case 37:
		case 46:
		case 47:
		case 49:
		case 50:
		case 51:
		case 53:
		case 55:
		case 57:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 115:
			// 引数なし
			break;
		case 13:
		case 19:
		case 22:
		case 23:
		case 24:
		case 27:
		case 28:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 38:
		case 39:
		case 40:
		case 41:
		case 48:
		case 52:
		case 54:
		case 59:
			// 16進2桁の引数1つ
			n = 0;
			s = str[pointno].substring(point[pointno], point[pointno] + 2);
			point[pointno] += 2;
			// The digits are passed to GameSys.strtoval with a 0x prefix.
			val[n] = GameSys.strtoval("0x" + s);
			break;
		case 42:
		case 43:
		case 44:
		case 45:
			// 16進1桁×2と16進2桁
			n = 0;
			// Two one-digit values and then one two-digit value fill val[0..2], which long jumps
			// and calls use as table, row and entry.
			for (int i = 0; i < 2; i++) {
				s = str[pointno].substring(point[pointno], point[pointno] + 1);
				point[pointno]++;
				val[n] = GameSys.strtoval("0x" + s);
				n++;
			}
			s = str[pointno].substring(point[pointno], point[pointno] + 2);
			point[pointno] += 2;
			val[n] = GameSys.strtoval("0x" + s);
			break;
		case 56:
			// 16進4桁の引数1つ
			n = 0;
			s = str[pointno].substring(point[pointno], point[pointno] + 4);
			point[pointno] += 4;
			val[n] = GameSys.strtoval("0x" + s);
			break;
		case 58:
			// 16進2桁の引数2つ
			n = 0;
			for (int i = 0; i < 2; i++) {
				s = str[pointno].substring(point[pointno], point[pointno] + 2);
				point[pointno] += 2;
				val[n] = GameSys.strtoval("0x" + s);
				n++;
			}
			break;
		default:
			// Unrecognised tags return -1 with the cursor already past the tag, and moveMessage
			// treats -1 like the end of the text.
			c = -1;
			break;

		}

		return c;
	}

	/**
	 * Advances playback by one call. Each pass of the do loop first serves pending work in
	 * priority order: clear, page roll, roll-up, flash wait, BGM wait, SE wait, key wait, yes/no,
	 * timed pause. Any of these still in progress returns. Otherwise the pass pops a finished
	 * subroutine or ends playback, and then outputs one character or runs one tag.
	 */
	public void moveMessage(boolean redrawflg, boolean eco) {
		String strTmp;

		if (flg == false) {
			endflg = false;
		} else {

			if (app.battle.flg) {
				mpTextView.setPos(0, APP.v().DISP_HEIGHT - TEXTVIEW_Y);
			} else {
				// Outside battle the window is raised by two thirds of its height, about 67 pixels
				// for a height of 100.
				mpTextView.setPos(0, APP.v().DISP_HEIGHT - TEXTVIEW_Y - mpTextView.getSize().y / 3 * 2);
			}
			if (app.mpCKeyView != null) {
				app.mpCKeyView.hide();
			}
			if (app.mpUIView != null) {
				app.mpUIView.hide();
			}

			if (endflg == false) {

				cnt++;
				// Call counter kept in 0..65535; the arrow blink uses cnt % 48.
				cnt = cnt & 65535;

				// Keeps stepping within one call while flg stays true and a tag set loop, flush
				// mode is on, a character set oneflush, or a battle is running.
				do {
					oneflush = false;

					if (clearflg) {
						clearText();
						clearflg = false;
					}
					if (rollpageflg) {

						APP.S_setFramecount(1.0f);
						// Scrolls back by rollpagecnt in 9-unit steps, one per call. Example: a
						// page started at y 36 takes four calls, bringing y to 0 and lifting the
						// text 44 pixels, two line pitches.
						if (rollpagecnt >= TEXT_SCROLL) {
							rollpagecnt -= TEXT_SCROLL;
							y -= TEXT_SCROLL;
							scrollTextView(1);
							return;
						} else {

							if (y < 0)
								y = 0;
							miCurrentLine = getCurrentLine();

							// When the roll finishes, the page start becomes the new y, so the
							// next roll measures from here.
							rollpagecnt = y;
							rollpageflg = false;
						}
						return;
					}
					if (rollupflg) {

						APP.S_setFramecount(1.0f);

						// A roll-up takes two scrolling calls (rollupcnt 0 to 9 to 18) and a third
						// that moves y back one line.
						if (rollupcnt < 18) {
							rollupcnt += TEXT_SCROLL;
							scrollTextView(1);
							return;
						} else {
							y -= 18;
							rollpagecnt -= 18;
							if (y < 0)
								y = 0;
							rollupcnt = 0;
							rollupflg = false;
						}
						return;
					}
					if (flashwait) {
						if (app.flashcnt > 0)
							return;
						else
							flashwait = false;
					}
					if (bgmwait > 0) {
						// bgmwait starts at 6. Five calls count it down, then it holds while
						// sound.check(bgmno) returns 0 or more.
						if (bgmwait == 1) {
							if (bgmno >= 0 && app.sound.check(bgmno) >= 0)
								return;
							bgmwait = 0;
						} else {
							bgmwait--;
							return;
						}
					}

					if (sewait > 0) {
						if (sewait == 1) {
							// sewait uses the same countdown, then holds while isSePlaying is
							// true.
							if (app.sound.isSePlaying())
								return;
							else
								sewait = 0;
						} else {
							sewait--;
							return;
						}
					}

					// Key wait: the first call only sets mbFirst, so a tap is accepted from the
					// following call, and in app proc 2 the back key also counts. A tap that ends
					// an arrow wait plays a sound outside battle and re-arms the page start and,
					// in event mode, the speaker prefix.
					if (keyflg) {

						int t_y = y + 24 + 12;

						if (x == 0)
							t_y -= 18;

						if (APP.proc() == 2) {

							if (mbFirst && (APP.mbTap() || app.mpTouchPanel.pushBackKey())) {
								if (csrflg) {
									if (!battle)
										app.sound.setSe(32, 5);
									csrflg = false;
									if (evtmode) {
										evtnameflg = true;
									}
									rollpageset = true;
								}

								keyflg = false;
								mbFirst = false;
								return;
							}

							// 送り矢印の点滅
							if (csrflg && eco) {
								// Blinks the arrow with a 48-call period, visible for the first
								// 24.
								if ((cnt % 48) < 24) {
									mpArrow.visible();
								} else {
									mpArrow.hide();
								}
							}
							mbFirst = true;

						} else {

							if (mbFirst && APP.S_getTouchPanel().isTap()) {

								if (csrflg) {
									if (!battle)
										app.sound.setSe(32, 5);

									csrflg = false;
									if (evtmode) {
										evtnameflg = true;
									}

									rollpageset = true;
								}

								keyflg = false;
								mbFirst = false;
								return;
							}

							// 送り矢印の点滅
							if (csrflg && eco) {
								if ((cnt % 48) < 24) {
									mpArrow.visible();
								} else {
									mpArrow.hide();
								}
							}
							mbFirst = true;
						}
						return;
					}

					mpArrow.hide();

					// Yes/no wait: Yes yields 0, and No or any cancel yields 1; the answer goes to
					// flgval for the jump tags that follow.
					if (selflg) {
						boolean selwait = false;

						if (mpYes != null && mpYes.getCtrlView().isTouchTrig()) {
							app.sound.setSe(32, 5);
						}

						if (mpNo != null && mpNo.getCtrlView().isTouchTrig()) {
							app.sound.setSe(32, 5);
						}

						if (mpYes != null && mpYes.getCtrlView().isSelect()) {
							val[0] = 0;
							selwait = true;
							mbRemoveUi = true;
							mpYes.resetTouchStateAll(0);
						} else if (mpNo != null && mpNo.getCtrlView().isSelect()) {
							val[0] = 1;
							selwait = true;
							mpNo.resetTouchStateAll(0);
							// In the top command menu, a No keeps the buttons alive once by
							// clearing mbRemoveUi.
							if (app.mpCommand.flg && app.mpCommand.cmdno == 0 && app.mpCommand.menuno == 0) {
								mbRemoveUi = false;
							}
						// cancel
						} else if (app.mpCommand.flg && app.mpCommand.mpModoruUi.isSelect()
								|| app.shopwin.flg && app.shopwin.mpModoruUi.isSelect()
								|| app.mpTouchPanel.pushBackKey()) {
							val[0] = 1;
							selwait = true;

							if (app.mpCommand.flg && app.mpCommand.cmdno == 0 && app.mpCommand.menuno == 0) {
								mbRemoveUi = false;
							}
						} else if (app.proc == 1
								&& (app.title.openwin.mpModoruUi.isSelect() || app.mpTouchPanel.pushBackKey())) {
							val[0] = 1;
							selwait = true;
						}

						if (selwait) {
							if (mbRemoveUi) {
								SLFunc.ObjRelease(mpYes);
								SLFunc.ObjRelease(mpNo);

								mpYes = null;
								mpNo = null;
							} else {
								mbRemoveUi = true;
							}

							flgval = val[0];
							selflg = false;
							// Restores the standard window size after the answer.
							mpTextView.setSize(320.0f, TEXTVIEW_H);

							if (!redrawflg) {
								app.redrawflg = true;
							}
							if (evtmode) {
								evtnameflg = true;
							}
							rollpageset = true;
						}

						return;
					}

					// Flush mode drops timed pauses.
					if (flush)
						waitcnt = 0;
					if (waitcnt > 0) {
						if (battle) {
							// Pause units drop by 30 per call in battle. Otherwise they drop by
							// 7.5 truncated to int, which removes 8 per call: 500 lasts 63 calls
							// outside battle and 17 in battle.
							waitcnt -= 30;
						} else
							waitcnt = (int) (waitcnt - 7.5f);
						return;
					}
					waitcnt = 0;

					// Reaching the end of the current string pops a subroutine level; at level 0
					// it sets endflg, and the next call resets state.
					if (point[pointno] >= str[pointno].length()) {
						if (pointno == 0) {
							endflg = true;
							return;
						} else {
							pointno--;
						}
					}

					// With defaultspdcnt at 1, a character or tag is handled on every pass.
					spdcnt--;

					if (spdcnt <= 0) {

						cbufs = str[pointno].substring(point[pointno], str[pointno].length());
						if (!cbufs.substring(0, 1).equals("<")) {

							boolean skip = false;
							strTmp = cbufs.substring(0, 1);

							// A newline moves to the next line and is consumed without drawing; y
							// reaching 72 starts a roll-up.
							if (strTmp.equals("\n")) {
								x = 0;
								y += 18;
								miCurrentLine = getCurrentLine();

								if (y >= 72)
									rollupflg = true;
								skip = true;
							} else if (x != 0 && evtmode && strTmp.equals("「")) {
								x -= 6;
							} else {
								// The first character on a line after a load or a tap records y as
								// the page start for the next page roll.
								if (x == 0 && rollpageset == true) {
									rollpageset = false;
									rollpagecnt = y;
									evtcancel = false;
									secancel = false;
								}

								// Event-mode line start. evNoName drops the prefix for the rest of
								// the page, and later lines of a named page are indented by
								// nameofs. A newly requested prefix is a language-based indent
								// when evName is set, game text 88, or evtname followed by 「.
								if (x == 0 && evtmode) {
									if (evNoName) {
										skip = false;
										evtnameflg = false;
										nameofs = 0;
										evtcancel = true;
										secancel = true;
										evNoName = false;
									} else if (evtcancel == false) {
										if (evtnameflg == false) {
											x += nameofs;

											mTextPos[getCurrentLine()].x = nameofs + 10;
											mpText[getCurrentLine()].setPos(mTextPos[getCurrentLine()]);

										} else {
											evtnameflg = false;
											if (evtname == null) {
												if (evName) {
													if (APP.v().LANGAUGE == 0)
														nameofs = 14;

													if (APP.v().LANGAUGE == 1)
														nameofs = 7;

													if (APP.v().LANGAUGE == 2)
														nameofs = 7;

													if (APP.v().LANGAUGE == 3)
														nameofs = 14;

													if (APP.v().LANGAUGE == 4)
														nameofs = 14;

													x = nameofs;
													evName = false;
												} else {

													strTmp = APP.gamedata().getText(88);
													updateText(strTmp);

													float Wsize = SLFunc.TextWidth(APP.gamedata().getText(88), APP.DefaultFont());
													nameofs = (int) (Wsize);
													x = nameofs;

												}
											} else {
												// Example: an evtname of length 4 gives (4 / 2) * 12
												// - 8 = 16 pixels.
												nameofs = ((evtname.length() / 2) * FONTSIZE) - 8;
												updateText(evtname);

												updateText("「");
												x += nameofs;
											}
										}
									}
								}
							}

							if (!skip) {
								strTmp = cbufs;

								// 半角&全角の幅
								if (strTmp.substring(0, 1).equals(" ")) {
									x += 6;
								} else {
									x += FONTSIZE;
								}

								point[pointno]++;

								strTmp = strTmp.substring(0, 1);

								if (!strTmp.isEmpty()) {
									updateText(strTmp);
								} else {
									updateText(" ");
								}

								spdcnt = defaultspdcnt;
								loop = false;
								// Outside event mode, unless seset is 0 or 1, each character keeps
								// the loop going, so the text runs on within one call until a wait
								// or the end.
								if ((evtmode == false || secancel) && seset != 0 && seset != 1)
									oneflush = true;

							} else {
								point[pointno]++;
								loop = false;
							}

						}
						// コマンド処理
						else {
							loop = false;
							switch (getCommandLocal()) {
							// End tag or unknown tag: playback ends at level 0; otherwise it pops
							// back to the caller.
							case -1:
							case 11:
								if (pointno == 0) {
									endflg = true;
									break;
								}
								pointno--;
								break;
							case 12: // キー待ち
								// In battle, a speed under 7 turns the key wait into a timed pause
								// from btl_wait; speed 2, for example, waits 350 units.
								if (battle) {
									if (app.mpData.disp_speed >= 7) {
										csrflg = true;
										flush = false;
										keyflg = true;
									} else {
										waitcnt = btl_wait[app.mpData.disp_speed];
									}
								} else {
									flush = false;
									keyflg = true;
								}
								// On later calls the page roll is served before the key wait,
								// since rollpageflg is checked first.
								if (rollpage) {
									rollpageflg = true;
								}
								break;
							case 13: // ウェイト
								// val[0] gives the pause in units of 30 per 500 pause units: 30
								// gives 500 and 15 gives 250.
								if (val[0] == 30) {
									waitcnt = 500;
									break;
								}
								waitcnt = (int) (500.0f * (val[0] / 30.0f));
								break;
							case 14:
								// Clears the window and returns the cursor to the top-left.
								clearflg = true;
								x = 0;
								y = 0;
								miCurrentLine = getCurrentLine();
								rollpagecnt = y;
								break;
							case 15:
								clearflg = true;
								break;
							case 17:
								evName = true;
								break;
							case 18:
								evNoName = true;
								break;
							case 19: // BGM
								// Remembers the playing BGM so tag 20 can restore it; a negative
								// number stops the music.
								bgmno = val[0];
								bgmno_old = app.sound.getBgm();
								if (bgmno >= 0) {
									app.sound.setBgm(bgmno);
								} else {
									app.sound.stopBgm();
								}
								break;
							case 20: // 元のBGMに戻す
								if (bgmno_old < 0) {
									app.sound.stopBgm();
								} else {
									app.sound.setBgm(bgmno_old, true, true);
								}
								break;
							case 21:
								bgmwait = 6;
								break;
							case 22: // 道具所持チェック(預かり所も含む)
								// Check tags set flgval and loop, so the following jump tag runs
								// in the same call.
								flgval = app.mpPlayerData.checkItem(val[0])
										| app.mpPlayerData.checkAzukeItem(val[0]) ? 1 : 0;
								loop = true;
								break;
							case 23: // 道具所持チェック
								flgval = app.mpPlayerData.checkItem(val[0]) ? 1 : 0;
								loop = true;
								break;
							case 24: // 道具装備チェック
								flgval = app.mpPlayerData.checkSoubiItem(val[0]) ? 1 : 0;
								loop = true;
								break;
							case 25: {
								int wep = app.mpPlayerData.getSoubiItem(0);
								// flgval is 1 only when the item equipped in slot 0 is 3, 5, 6 or
								// 7.
								if (wep == 3 || wep == 5 || wep == 6 || wep == 7)
									flgval = 1;
								else
									flgval = 0;
								break;
							}
							case 26:
								csrflg = true;
								break;
							case 27: // イベントモード
								if (val[0] == 0) {
									evtmode = false;
									evtnameflg = false;
									break;
								}
								rollpage = true;
								evtmode = true;
								if (x == 0) {
									evtnameflg = true;
									rollpageset = true;
								}
								break;
							case 28:
								// The flash length is four times the argument; tag 29 then waits
								// until app.flashcnt reaches 0.
								app.flashcnt = val[0] * 4;
								break;
							case 29:
								flashwait = true;
								break;
							case 30: // フラグ読み込み(255は呪い状態)
								// Index 255 reads the player's noroi flag instead of an event
								// flag.
								if (val[0] == 255) {
									flgval = app.mpPlayerData.noroi ? 1 : 0;
								} else {
									flgval = app.mpData.eventflg[val[0]] ? 1 : 0;
								}
								loop = true;
								break;
							case 31:
							case 34:
								app.mpData.eventflg[val[0]] = false;
								loop = true;
								break;
							case 32:
							case 35:
								app.mpData.eventflg[val[0]] = true;
								loop = true;
								break;
							case 33:
							case 36:
								if (val[0] == 0) {
									flush = false;
								} else {
									flush = true;
								}
								break;
							case 37:
								app.mpPlayerData.hp = app.mpPlayerData.maxhp;
								break;
							case 38:
								// Jump tags replace the whole string stack through
								// setContinuelocal, dropping any open subroutine.
								setContinuelocal(val[0]);
								loop = true;
								break;
							case 39:
								if (flgval != 0) {
									setContinuelocal(val[0]);
								}
								loop = true;
								break;
							case 40:
								if (flgval == 0) {
									setContinuelocal(val[0]);
								}
								loop = true;
								break;
							case 41: // サブルーチン呼び出し
								// Call: pushes the entry from the current table, preprocessed like
								// the main text plus a newline. At depth 16 the call is ignored,
								// but loop still continues.
								pointno++;
								if (pointno >= 16) {
									pointno--;
								} else {
									point[pointno] = 0;
									String s;
									if (mes0 == -1) {
										s = mes2[mes1][val[0]];
									} else {
										s = mes[mes0][mes1][val[0]];
									}
									s = getValueMessage(s);
									s = getIfMessage(s);
									MessageWidthCheck();
									s = Main_Function.getConvLFString(s, APP.DefaultFont(), mesWidth);
									str[pointno] = s + "\n";
								}
								loop = true;
								break;
							case 42:
								if (flgval != 0) {
									setContinuelocal(val[0], val[1], val[2]);
								}
								loop = true;
								break;
							case 43:
								if (flgval == 0) {
									setContinuelocal(val[0], val[1], val[2]);
								}
								loop = true;
								break;
							case 44:
								setContinuelocal(val[0], val[1], val[2]);
								loop = true;
								break;
							case 45: // サブルーチン呼び出し(テーブル指定)
								pointno++;
								if (pointno >= 16) {
									pointno--;
								} else {
									point[pointno] = 0;
									String s;
									// Like tag 41, but val[0..2] name the table, row and entry; a
									// val[0] of -1 reads mes2.
									if (val[0] == -1) {
										s = mes2[val[1]][val[2]];
									} else {
										s = mes[val[0]][val[1]][val[2]];
									}
									s = getValueMessage(s);
									s = getIfMessage(s);
									MessageWidthCheck();
									s = Main_Function.getConvLFString(s, APP.DefaultFont(), mesWidth);
									str[pointno] = s + "\n";
								}
								loop = true;
								break;
							case 46:
								for (int i = 0; i < 10; i++)
									app.mpPuppet[i + 2].muki = app.mpPuppet[i + 2].tbl.muki;
								break;
							case 47:
								app.setMapBgm(false, true);
								break;
							case 48:
								seset = val[0];
								break;
							case 49:
								app.mpPlayerData.mp = app.mpPlayerData.maxmp;
								break;
							case 50: // 呪いを解く
								// Removes equipment items 33 and 34 and clears noroi.
								app.mpPlayerData.removeSoubiItem(33);
								app.mpPlayerData.removeSoubiItem(34);
								app.mpPlayerData.noroi = false;
								break;
							case 51:
								// Outside battle with page roll on, this starts a new line and
								// rolls the page; tag 115 does the same without moving down.
								if (!battle && rollpage) {
									x = 0;
									y += 18;
									miCurrentLine = getCurrentLine();
									rollpageflg = true;
								}
								break;
							case 52:
								if (val[0] == 0) {
									rollpage = false;
								} else {
									rollpage = true;
								}
								break;
							case 53:
								rollupflg = true;
								break;
							case 54: // SE
								if (val[0] >= 0) {
									app.sound.setSe(val[0], 5);
								} else {
									app.sound.stopSe();
								}
								break;
							case 55:
								sewait = 6;
								break;
							case 56:
								app.shopwin.set(val[0]);
								break;
							case 57: {
								// 主人公の後ろに並ぶ位置を設定
								app.mpData.eventflg[31] = true;
								// Fills the ten history points along the line from puppet 10
								// (offset -3, -18) to the hero, each at stalk_ofs percent of the
								// distance. Example: dx 50 gives 41 for point 0 and 0 for point 9,
								// each then shifted by puppet_x; integer division truncates.
								app.mpPuppet[10].mode = 16;
								int puppet_x = app.mpPuppet[10].dispx - 3;
								int puppet_y = app.mpPuppet[10].dispy - 18;
								int dx = (int) (app.mpChara.mfPosX - puppet_x);
								int dy = (int) (app.mpChara.mfPosY - puppet_y);
								for (int i = 0; i < 10; i++) {
									app.mpChara.mHistory[i].posx = stalk_ofs[i] * dx / 100;
									app.mpChara.mHistory[i].posy = stalk_ofs[i] * dy / 100;
								}
								for (int i = 0; i < 10; i++) {
									app.mpChara.mHistory[i].posx += (float) puppet_x;
									app.mpChara.mHistory[i].posy += (float) puppet_y;
									app.mpChara.mHistory[i].Dir = app.mpPuppet[10].muki;
								}
								break;
							}
							case 58: // ゴールドを減らす(足りなければ分岐)
								// With too little gold this jumps to entry val[1] instead of
								// subtracting val[0].
								if (app.mpPlayerData.gold < val[0]) {
									setContinuelocal(val[1]);
									break;
								}
								app.mpPlayerData.subGold(val[0]);
								break;
							case 59: // はい/いいえ
								// Shows the yes/no buttons; the selflg branch collects the answer
								// on later calls.
								flush = false;
								app.sound.setSe(35, 5);
								selWinDraw();
								selflg = true;
								if (rollpage) {
									rollpageflg = true;
								}
								break;
							case 115:
								if (!battle && rollpage) {
									x = 0;
									miCurrentLine = getCurrentLine();
									rollpageflg = true;
								}
								break;
							default:
								break;
							}
						}
					}

				} while ((loop || flush || oneflush || battle) && flg == true);

				return;

			} else {
				// Runs on the call after endflg and clears all playback and event state, so draw
				// can hide the window.
				endflg = false;
				flg = false;
				drawflg = false;
				evtnameflg = false;
				evtname = null;
				evtmode = false;
				evtcancel = false;
				secancel = false;
				rollpage = false;
				rollpageset = false;
				seset = -1;
				evName = false;
				evNoName = false;
			}
		}
	}
}
