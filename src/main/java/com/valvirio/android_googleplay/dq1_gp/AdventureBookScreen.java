/*
 * Runs a slot-management screen over partyData as a frame-by-frame state machine. Each call to
 * update() moves stateCounters[0] (main state), stateCounters[1] (sub-step) and stateCounters[2]
 * (frame delay) through slot scanning, the mode menu, slot choice, name entry, two number grids,
 * the credits list and exit, and returns resultCode. The builders buildModeMenu, buildSlotMenu,
 * buildSlotSelect and buildChapterMenu fill a shared 20-entry widgets array at fixed indexes.
 * findSelectedWidget turns a drag on one of those widgets into pendingSelection, which the current
 * state then consumes. setGame must run before reset, and reset before the first update, because
 * reset reads gameContext and initScreen builds the panels every state touches.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.io.UnsupportedEncodingException;

public class AdventureBookScreen {

	/**
	 * Rows are chosen by menuMode and columns by widget index; each value is the action code state
	 * 110 maps a selection to, and -1 means buildModeMenu makes no widget for that column. For
	 * example row 1 with selection 3 gives action 4, which sends update to state 600.
	 */
	private static final int[][] menuOptions;
	private static final int[] presetIds;
	/**
	 * Twelve names that isValidName compares against with equals; an entered name equal to any
	 * entry is refused.
	 */
	private static final String[] reservedNames;

	static {
		menuOptions = new int[][]{{2, -1, -1, -1, -1, -1}, {0, 1, 5, 4, -1, -1}, {0, 3, 4, -1, -1, -1}, {4, -1, -1, -1, -1, -1}, {0, -1, -1, -1, -1, -1}};
		presetIds = new int[]{1, 4, 6};
		reservedNames = new String[]{"", "", "", "", "", "", "", "", "", "", "", ""};
	}

	/**
	 * Each row pairs a slash-separated format field with one line of text; initScreen reads rows
	 * in order until the row whose text is the "<END" marker, so that sentinel must stay last and
	 * no earlier row may use it.
	 */
	private static final String[][] licenseNotices = {
			{"14/1/0", "Android Support Library"},
			{"14/1/0", "/ Android SDK Terms and Conditions,"},
			{"14/1/0", "Apache License 2.0"},
			{"14/1/0", "-----------------------------------------"},
			{"14/1/0", "Support Library"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/tools/support-library/index.html"},
			{"14/1/0", ""},
			{"14/1/0", "Android SDK"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/sdk/index.html"},
			{"14/1/0", ""},
			{"14/1/0", "Terms and Conditions"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/sdk/terms.html"},
			{"14/1/0", ""},
			{"14/1/0", ""},
			{"14/1/0", "Copyright (c) 2005-2008, The Android Open Source Project"},
			{"14/1/0", ""},
			{"14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License."},
			{"14/1/0", "You may obtain a copy of the License at"},
			{"14/1/0", ""},
			{"12/1/0", "http://www.apache.org/licenses"},
			{"12/1/0", "/LICENSE-2.0"},
			{"14/1/0", ""},
			{"14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."},
			{"14/1/0", "See the License for the specific language governing permissions and limitations under the License."},
			{"14/1/0", ""},
			{"14/1/0", ""},
			{"14/1/0", "Google Cloud Messaging for Android Library"},
			{"14/1/0", " / Android SDK Terms and Conditions, Apache License 2.0"},
			{"14/1/0", "-----------------------------------------"},
			{"14/1/0", "Google Cloud Messaging for Android Library"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/google/gcm/index.html"},
			{"14/1/0", ""},
			{"14/1/0", "Android SDK"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/sdk/index.html"},
			{"14/1/0", ""},
			{"14/1/0", "Terms and Conditions"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/sdk/terms.html"},
			{"14/1/0", ""},
			{"14/1/0", ""},
			{"14/1/0", "Copyright 2012 Google Inc."},
			{"14/1/0", ""},
			{"14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License."},
			{"14/1/0", "You may obtain a copy of the License at"},
			{"14/1/0", ""},
			{"12/1/0", "http://www.apache.org/licenses"},
			{"12/1/0", "/LICENSE-2.0"},
			{"14/1/0", ""},
			{"14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied."},
			{"14/1/0", "See the License for the specific language governing permissions and limitations under the License."},
			{"14/1/0", ""},
			{"14/1/0", ""},
			{"14/1/0", "Google Play Billing Library"},
			{"14/1/0", " / Android SDK Terms and Conditions, Apache License 2.0"},
			{"14/1/0", "-----------------------------------------"},
			{"14/1/0", "Google Play In-app Billing"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/google/play/billing/index.html"},
			{"14/1/0", ""},
			{"14/1/0", "Android SDK"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/sdk/index.html"},
			{"14/1/0", ""},
			{"14/1/0", "Terms and Conditions"},
			{"12/1/0", "http://developer.android.com"},
			{"12/1/0", "/sdk/terms.html"},
			{"14/1/0", ""},
			{"14/1/0", ""},
			{"14/1/0", "Copyright (C) 2012 The Android Open Source Project"},
			{"14/1/0", "Copyright (C) 2012 Google Inc. All Rights Reserved."},
			{"14/1/0", ""},
			{"14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"},
			{"14/1/0", ""},
			{"12/1/0", "http://www.apache.org/licenses"},
			{"12/1/0", "/LICENSE-2.0"},
			{"14/1/0", ""},
			{"14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."},
			{"14/1/0", ""},
			{"14/1/0", ""},
			{"14/1/0", "Google Play Billing Library SubComponent:"},
			{"14/1/0", "-----------------------------------------"},
			{"14/1/0", "Base64.java (Google) / Apache License 2.0"},
			{"14/1/0", "-----------------------------------------"},
			{"14/1/0", "Copyright 2002, Google, Inc."},
			{"14/1/0", ""},
			{"14/1/0", "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at"},
			{"14/1/0", ""},
			{"12/1/0", "http://www.apache.org/licenses"},
			{"12/1/0", "/LICENSE-2.0"},
			{"14/1/0", ""},
			{"14/1/0", "Unless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License."},
			{"14/1/0", "-----------------------------------------"},
			{"14/1/0", ""},
			{"14/1/0", "<END"}};

	/**
	 * Created once by initScreen and kept across layouts; most states test its drag state to
	 * choose their alternate branch.
	 */
	public PagerView headerPanel;
	/**
	 * Recreated by every setLayout call, so anything attached to it is lost when the layout
	 * changes; the builders add their widgets here.
	 */
	public PagerView footerPanel;
	/**
	 * Holds the name-entry textTable; built unattached in initScreen and added to the game context
	 * only while a name is being entered.
	 */
	public MessageWindow2 listPanel;
	/**
	 * Two rows of entries, hiragana first and katakana second; each entry lists the characters
	 * that share one position value, so a voiced or semi-voiced form counts the same as its base,
	 * and entries with no characters never match.
	 */
	private static CharCursor[][] kanaTable;

	static {
		// For example 'か' and 'が' share value 0 and 'は', 'ば', 'ぱ' share value 4 in the first row,
		// while 'カ' has value 2 in the second row; lookupKanaValue searches the first row before
		// the second.
		kanaTable = new CharCursor[][] { { new CharCursor(new char[0], 11), new CharCursor(new char[0], 12), new CharCursor(new char[0], 13), new CharCursor(new char[0], 14), new CharCursor(new char[0], 15), new CharCursor(new char[] { 'は', 'ば', 'ぱ' }, 4), new CharCursor(new char[] { 'ひ', 'び', 'ぴ' }, 5), new CharCursor(new char[] { 'ふ', 'ぶ', 'ぷ' }, 6), new CharCursor(new char[] { 'へ', 'べ', 'ぺ' }, 7), new CharCursor(new char[] { 'ほ', 'ぼ', 'ぽ' }, 8), new CharCursor(new char[0], 11), new CharCursor(new char[0], 12), new CharCursor(new char[0], 13), new CharCursor(new char[0], 14), new CharCursor(new char[0], 15), new CharCursor(new char[] { 'か', 'が' }, 0), new CharCursor(new char[] { 'き', 'ぎ' }, 1), new CharCursor(new char[] { 'く', 'ぐ' }, 2), new CharCursor(new char[] { 'け', 'げ' }, 3), new CharCursor(new char[] { 'こ', 'ご' }, 4), new CharCursor(new char[0], 9), new CharCursor(new char[0], 10), new CharCursor(new char[0], 11), new CharCursor(new char[0], 12), new CharCursor(new char[0], 13), new CharCursor(new char[0], 10), new CharCursor(new char[0], 11), new CharCursor(new char[0], 12), new CharCursor(new char[0], -1), new CharCursor(new char[0], -2), new CharCursor(new char[] { 'さ', 'ざ' }, 5), new CharCursor(new char[] { 'し', 'じ' }, 6), new CharCursor(new char[] { 'す', 'ず' }, 7), new CharCursor(new char[] { 'せ', 'ぜ' }, 8), new CharCursor(new char[] { 'そ', 'ぞ' }, 9), new CharCursor(new char[0], 14), new CharCursor(new char[0], 15), new CharCursor(new char[0], 15), new CharCursor(new char[0], 15), new CharCursor(new char[0], 0), new CharCursor(new char[] { 'た', 'だ' }, 10), new CharCursor(new char[] { 'ち', 'ぢ' }, 11), new CharCursor(new char[] { 'つ', 'づ' }, 12), new CharCursor(new char[] { 'て', 'で' }, 13), new CharCursor(new char[] { 'と', 'ど' }, 14), new CharCursor(new char[0], 1), new CharCursor(new char[0], 2), new CharCursor(new char[0], 3), new CharCursor(new char[0], 4), new CharCursor(new char[0], 5), new CharCursor(new char[0], 15), new CharCursor(new char[0], 0), new CharCursor(new char[0], 1), new CharCursor(new char[0], 2), new CharCursor(new char[0], 3), new CharCursor(new char[0], 6), new CharCursor(new char[0], 7), new CharCursor(new char[0], 8), new CharCursor(new char[0], 9), new CharCursor(new char[0], 3) }, { new CharCursor(new char[0], 13), new CharCursor(new char[0], 14), new CharCursor(new char[0], 15), new CharCursor(new char[0], 0), new CharCursor(new char[0], 1), new CharCursor(new char[] { 'ハ', 'バ', 'パ' }, 6), new CharCursor(new char[] { 'ヒ', 'ビ', 'ピ' }, 7), new CharCursor(new char[] { 'フ', 'ブ', 'プ' }, 8), new CharCursor(new char[] { 'ヘ', 'ベ', 'ペ' }, 9), new CharCursor(new char[] { 'ホ', 'ボ', 'ポ' }, 10), new CharCursor(new char[0], 13), new CharCursor(new char[0], 14), new CharCursor(new char[0], 15), new CharCursor(new char[0], 0), new CharCursor(new char[0], 1), new CharCursor(new char[] { 'カ', 'ガ' }, 2), new CharCursor(new char[] { 'キ', 'ギ' }, 3), new CharCursor(new char[] { 'ク', 'グ' }, 4), new CharCursor(new char[] { 'ケ', 'ゲ' }, 5), new CharCursor(new char[] { 'コ', 'ゴ' }, 6), new CharCursor(new char[0], 11), new CharCursor(new char[0], 12), new CharCursor(new char[0], 13), new CharCursor(new char[0], 14), new CharCursor(new char[0], 15), new CharCursor(new char[0], 12), new CharCursor(new char[0], 13), new CharCursor(new char[0], 14), new CharCursor(new char[0], -1), new CharCursor(new char[0], -2), new CharCursor(new char[] { 'サ', 'ザ' }, 7), new CharCursor(new char[] { 'シ', 'ジ' }, 8), new CharCursor(new char[] { 'ス', 'ズ' }, 9), new CharCursor(new char[] { 'セ', 'ゼ' }, 10), new CharCursor(new char[] { 'ソ', 'ゾ' }, 11), new CharCursor(new char[0], 0), new CharCursor(new char[0], 15), new CharCursor(new char[0], 1), new CharCursor(new char[0], 15), new CharCursor(new char[0], 2), new CharCursor(new char[] { 'タ', 'ダ' }, 12), new CharCursor(new char[] { 'チ', 'ヂ' }, 13), new CharCursor(new char[] { 'ツ', 'ヅ' }, 14), new CharCursor(new char[] { 'テ', 'デ' }, 15), new CharCursor(new char[] { 'ト', 'ド' }, 0), new CharCursor(new char[0], 3), new CharCursor(new char[0], 4), new CharCursor(new char[0], 5), new CharCursor(new char[0], 6), new CharCursor(new char[0], 7), new CharCursor(new char[0], 1), new CharCursor(new char[0], 2), new CharCursor(new char[0], 3), new CharCursor(new char[0], 4), new CharCursor(new char[0], 5), new CharCursor(new char[0], 8), new CharCursor(new char[0], 9), new CharCursor(new char[0], 10), new CharCursor(new char[0], 11), new CharCursor(new char[0], 3), new CharCursor(new char[0], 0), new CharCursor(new char[0], 0), new CharCursor(new char[0], 0) } };
	}

	/**
	 * Only entry 13 is read, through getLabel.
	 */
	private static final String[] labels = {"", "冒険の書をつくる", "冒険の書を消す", "冒険の書を移す", "バトルメッセージのはやさ", "たびのねいろ", "中断した冒険をする", "オートセーブから再開する", "", "", "ひょうじそくど", "", "", "Copyright (c) 2002-2008 Xiph.org Foundation\n\nRedistribution and use in source and binary forms, with or without\nmodification, are permitted provided that the following conditions\nare met:\n\n- Redistributions of source code must retain the above copyright\nnotice, this list of conditions and the following disclaimer.\n\n- Redistributions in binary form must reproduce the above copyright\nnotice, this list of conditions and the following disclaimer in the\ndocumentation and/or other materials provided with the distribution.\n\n- Neither the name of the Xiph.org Foundation nor the names of its\ncontributors may be used to endorse or promote products derived from\nthis software without specific prior written permission.\n", "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS\n``AS IS'' AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT\nLIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR\nA PARTICULAR PURPOSE ARE DISCLAIMED.  IN NO EVENT SHALL THE FOUNDATION\nOR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL,\nSPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT\nLIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE,\nDATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY\nTHEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT\n(INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE\nOF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.", "", "", "", "", "", "", "", "" };
	/**
	 * Scrolling text list filled from licenseNotices in initScreen and shown inside creditsPanel
	 * while update is in state 75.
	 */
	public MessageLogWindow creditsList;

	/**
	 * Pushed onto the engine panel stack when mode-menu widget 5 is picked, and detached again
	 * when creditsList reports bit 0 in its pick result.
	 */
	public MessageWindow2 creditsPanel;

	/**
	 * Value update returns each frame: reset sets 1, state 999 sets 0 once the fade is done, and
	 * state 1000 sets 2.
	 */
	public int resultCode;

	/**
	 * Per-slot flag that is true where partyData reports slot state 1; state 10 fills entries 0 to
	 * 3, while state 100 refreshes only 0 to 2.
	 */
	public boolean[] slotEnabled;

	/**
	 * Compact list of enabled slot indexes built by collectEnabledSlots and padded with -1; state
	 * 300 maps a row selection through it.
	 */
	public int[] enabledSlots;

	/**
	 * Same compact form for slots whose flag is false, built by collectDisabledSlots and drawn by
	 * drawSlotIcons.
	 */
	public int[] disabledSlots;

	public int enabledCount;

	public int disabledCount;

	/**
	 * Index 0 is the main state of update, index 1 its sub-step and index 2 the frame delay used
	 * while slots are scanned.
	 */
	public int[] stateCounters;

	/**
	 * Shows the left half of the asset texture, centred in headerPanel.
	 */
	public TiledSprite imageSprite;

	/**
	 * Text read back from textTable; its length and characters set the name tag in step 40 of
	 * state 400.
	 */
	public String enteredName;
	/**
	 * Twenty shared widget slots addressed by fixed index. The builders write to set positions and
	 * findSelectedWidget reports the first dragged index, so one index names a different control
	 * on each screen.
	 */
	public MessageWindow2[] widgets;
	/**
	 * Bottom button of the two grid screens; dragging it confirms the highlighted choice in steps
	 * 30 and 40 of state 400. clearWidgets does not dispose it.
	 */
	public MessageWindow2 confirmButton;
	/**
	 * Last value applied by setDisplayMode; reset puts -1 here so the next call always reaches
	 * ActionPicker.
	 */
	public int displayMode;
	public int[] actionBuffer;
	/**
	 * Message window taken from gameContext in reset; most states act only while its isActive is
	 * false, so a shown message holds the state machine until it closes.
	 */
	public MessageWindow commandQueue;
	public FieldView gameContext;
	/**
	 * Two option indexes read back in step 40, each being an audio scroll value divided by 25.
	 */
	public int[] pageBounds;
	public int stepIndex;
	/**
	 * Guards initScreen so its panels and name data are built only on the first reset.
	 */
	public boolean initialized;
	/**
	 * Mode of the last setLayout call; buildSlotMenu and showHint read it to choose vertical
	 * offsets.
	 */
	public int layoutType;
	/**
	 * Full-width translucent black rectangle; states show or hide it, and in wide mode update
	 * raises it and keeps it visible.
	 */
	public ScaledSprite backdrop;
	/**
	 * Name-entry table filled from the name data file; its mode is 4 for language 0 and 8
	 * otherwise, and that mode is reapplied whenever entry restarts.
	 */
	public TextTable textTable;
	/**
	 * Widget index found by findSelectedWidget, or -1; states set it back to -1 after acting so
	 * one drag triggers one action.
	 */
	public int pendingSelection;
	public int hoverIndex;
	/**
	 * Value 0, 1 or 2 that picks the hint text in showHint; buildSlotMenu adds the header buttons
	 * only when it is 0.
	 */
	public int subState;
	/**
	 * Row of menuOptions in use; resetMode sets it to 4.
	 */
	public int menuMode;
	/**
	 * Index of the grid button confirmed in step 30, written back to textSource.cursor before
	 * saving.
	 */
	public int selectedEntry;

	/**
	 * Allocates the fixed-size arrays and leaves every panel null; nothing is built until setGame
	 * and reset have run.
	 */
	public AdventureBookScreen() {
		this.actionBuffer = new int[5];
		this.enabledSlots = new int[3];
		this.disabledSlots = new int[3];
		this.stateCounters = new int[5];
		this.slotEnabled = new boolean[4];
		this.pageBounds = new int[2];
		this.widgets = new MessageWindow2[20];
		this.initialized = false;
		this.headerPanel = null;
		this.footerPanel = null;
		this.listPanel = null;
		this.backdrop = null;
		this.imageSprite = null;
		for (int i = 0; i < 20; ++i)
			this.widgets[i] = null;
		this.textTable = null;
		this.confirmButton = null;
	}

	/**
	 * Maps a label index to display text: most indexes fetch a numbered string from the engine
	 * table, indexes 4, 8 and 9 give an empty string, 13 reads the static labels array, and
	 * anything outside 0 to 13 gives "error". showHint passes subState here, so subState 1 shows
	 * string 93.
	 */
	private String getLabel(int labelIndex) {
		String label = "";
		switch (labelIndex) {
			case 0:
				label = GameEngine.strings().getString(89);
				break;
			case 1:
				label = GameEngine.strings().getString(93);
				break;
			case 2:
				label = GameEngine.strings().getString(95);
				break;
			case 3:
				label = GameEngine.strings().getString(94);
				break;
			case 4:
				label = "";
				break;
			case 5:
				label = GameEngine.strings().getString(47);
				break;
			case 6:
				label = GameEngine.strings().getString(90);
				break;
			case 7:
				label = GameEngine.strings().getString(91);
				break;
			case 8:
				label = "";
				break;
			case 9:
				label = "";
				break;
			case 10:
				label = GameEngine.strings().getString(81);
				break;
			case 11:
				label = GameEngine.strings().getString(79);
				break;
			case 12:
				label = GameEngine.strings().getString(80);
				break;
			case 13:
				label = labels[labelIndex];
				break;
			default:
				label = "error";
				break;
		}
		return label;
	}

	/**
	 * Prepares a new run and must follow setGame, because it reads gameContext.windows.message. It
	 * nulls the widget slots without disposing them and puts update back in state 0.
	 */
	public void reset() {
		this.resultCode = 1;
		this.stateCounters[0] = 0;
		this.stateCounters[1] = 0;
		this.stateCounters[2] = 0;
		this.displayMode = -1;
		this.commandQueue = this.gameContext.windows.message;
		for (int i = 0; i < 20; ++i)
			this.widgets[i] = null;

		// Builds the panels only on the first reset; later resets reuse them.
		this.initScreen();
		this.pendingSelection = -1;
		this.hoverIndex = -1;
	}

	/**
	 * Advances one frame and returns resultCode; callers keep calling while it returns 1. Each
	 * branch matches stateCounters[0] and usually also requires commandQueue to be idle, so a step
	 * that shows a message resumes only after that message closes.
	 */
	public int update() {
		if (this.backdrop != null) {
			// In wide mode the backdrop goes to z order 1 and is shown every frame; otherwise it
			// drops to z order 0 and the states decide its visibility.
			if (this.gameContext.sceneRoot.wideMode) {
				this.backdrop.setZOrder(1);
				this.backdrop.show();
			} else {
				this.backdrop.setZOrder(0);
				if (this.stateCounters[0] != 55 && this.stateCounters[0] != 65 && this.stateCounters[0] == 55)
					this.backdrop.hide();
			}
		}
		// State 0 runs once: it sets display mode 3 and the 240 by 240 clip, clears the scan
		// counters and loads party data so state 10 can query slot states.
		if (this.stateCounters[0] == 0) {
			this.setDisplayMode(3);
			MapEventHandler.setBlendEnabled(false);
			MapEventHandler.setClipRect(0, 0, 240, 240);
			this.stateCounters[0] = 10;
			this.stateCounters[1] = 0;
			this.stateCounters[2] = 0;
			this.commandQueue.init();
			this.gameContext.partyData.load();
		} else if (this.stateCounters[0] == 10 && !this.commandQueue.isActive) {
			// State 10 inspects one slot per idle frame, slots 0 to 3, and moves to state 20 after
			// the fourth.
			if (this.stateCounters[2] == 0) {
				if (this.stateCounters[1] == 4) {
					this.stateCounters[0] = 20;
					this.stateCounters[1] = 0;
				} else {
					int state = this.gameContext.partyData.getSlotState(this.stateCounters[1]);
					if (state == 0)
						this.slotEnabled[this.stateCounters[1]] = false;
					else if (state == 1)
						this.slotEnabled[this.stateCounters[1]] = true;
					else {
						// A state other than 0 or 1 erases the slot, marks it disabled and passes
						// its name text to the message window, then starts a 7-frame delay before
						// the notice is shown.
						this.stateCounters[2] = 7;
						this.gameContext.partyData.eraseSlot(this.stateCounters[1]);
						this.slotEnabled[this.stateCounters[1]] = false;
						this.commandQueue.setPlayerName(this.gameContext.textSource.getText(4, 2, this.stateCounters[1]));
					}
					int[] stateCounters = this.stateCounters;
					++stateCounters[1];
				}
			} else if (this.stateCounters[2] == 1) {
				// The delay ends here. The branch below counts 7 down to 1 over six frames; on the
				// next frame text (4,0,0) is shown and scanning resumes with the next slot,
				// because the index was already advanced.
				this.commandQueue.showRawText(GameEngine.texts().getText(4, 0, 0));
				this.stateCounters[2] = 0;
			} else {
				// Counts the delay down by one each frame.
				int[] stateCounters2 = this.stateCounters;
				--stateCounters2[2];
			}
		} else if (this.stateCounters[0] == 20) {
			// State 20 builds the mode menu on layout 0 with menuMode 4 and enters state 50.
			this.stateCounters[0] = 50;
			this.stateCounters[1] = 0;
			this.setLayout(0);
			this.resetMode();
			this.buildModeMenu(true);
		} else if (this.stateCounters[0] == 50 && !this.commandQueue.isActive) {
			// State 50 reads the mode menu: widget 0 goes to state 55, widgets 1 and 2 go straight
			// to exit with partyData.selectedSlot 3 or 4, and widget 5 opens the credits.
			this.findSelectedWidget();
			if (this.stateCounters[0] != 55 && this.stateCounters[0] != 65 && this.stateCounters[0] <= 50)
				this.backdrop.hide();
			else
				this.backdrop.show();
			// A selection is handled only when the header panel is not dragged and the anim step
			// is idle; otherwise this state calls gameContext.showError.
			if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
				if (this.pendingSelection != -1) {
					// Here actionBuffer[0] holds the widget index itself, not a menuOptions entry.
					this.actionBuffer[0] = this.pendingSelection;
					this.pendingSelection = -1;
					if (this.actionBuffer[0] == 0) {
						this.subState = 0;
						this.footerPanel.hide();
						this.stateCounters[0] = 55;
						this.stateCounters[1] = 0;
					} else if (this.actionBuffer[0] == 1) {
						this.clearWidgets();
						// selectionChanged flags the new choice; slots 3 and 4 are the ones
						// buildModeMenu checked before offering widgets 1 and 2.
						this.gameContext.partyData.selectedSlot = 3;
						this.gameContext.partyData.selectionChanged = true;
						this.stateCounters[0] = 900;
					} else if (this.actionBuffer[0] == 2) {
						this.clearWidgets();
						this.gameContext.partyData.selectedSlot = 4;
						this.gameContext.partyData.selectionChanged = true;
						this.stateCounters[0] = 900;
					} else if (this.actionBuffer[0] == 5) {
						// setLayout(-1) reaches the default branch, so footerPanel stays null
						// while the credits are up; state 75 restores layout 0 before rebuilding
						// the menu.
						this.setLayout(-1);
						GameEngine.pushPanel(1, this.creditsPanel);
						this.stateCounters[0] = 75;
					}
				}
			} else
				this.gameContext.showError();
		} else if (this.stateCounters[0] == 55) {
			// State 55 has three steps: fade out over 500; at the dark point play sound 17, switch
			// to layout 1 and show the slot list; then wait for the fade-in to finish before
			// entering state 200.
			if (this.stateCounters[1] == 0) {
				this.gameContext.fader.fadeTo(500, 0, true);
				this.stateCounters[1] = 1;
			} else if (this.stateCounters[1] == 1 && this.gameContext.fader.done) {
				this.gameContext.audio.playSe(17);
				this.gameContext.fader.fadeTo(-500, 0, false);
				this.backdrop.show();
				(this.footerPanel.getBackground()).show();
				// The layout has to change before collectEnabledSlots, because that call builds
				// the slot rows on the new footerPanel and a later setLayout would dispose them.
				this.setLayout(1);
				this.collectEnabledSlots(1);
				this.footerPanel.show();
				this.stateCounters[1] = 2;
			} else if (this.stateCounters[1] == 2 && this.gameContext.fader.finished) {
				this.stateCounters[0] = 200;
				this.stateCounters[1] = 0;
			}
		} else if (this.stateCounters[0] == 65) {
			// State 65 runs 55 in reverse: sound 18, layout 0 and the mode menu at the dark point,
			// then state 50 once the fade-in finishes.
			if (this.stateCounters[1] == 0) {
				this.gameContext.fader.fadeTo(500, 0, true);
				this.stateCounters[1] = 1;
			} else if (this.stateCounters[1] == 1 && this.gameContext.fader.done) {
				this.gameContext.audio.playSe(18);
				this.gameContext.fader.fadeTo(-500, 0, false);
				this.setLayout(0);
				this.resetMode();
				this.buildModeMenu(false);
				this.subState = 0;
				this.backdrop.hide();
				this.stateCounters[1] = 2;
			} else if (this.stateCounters[1] == 2 && this.gameContext.fader.finished) {
				this.stateCounters[0] = 50;
				this.stateCounters[1] = 0;
			}
		} else if (this.stateCounters[0] == 75) {
			// Bit 1 of the pick result only plays the cursor sound; bit 0 closes the credits and
			// rebuilds layout 0 and the mode menu in state 50.
			int i = this.creditsList.pick(GameEngine.input());
			if ((i & 0x2) != 0)
				GameEngine.cursor().playSe(32, 5);
			else if ((i & 0x1) != 0) {
				this.creditsPanel.detachFromParent();
				this.setLayout(0);
				this.stateCounters[0] = 50;
				this.buildModeMenu(false);
			}
		} else if (this.stateCounters[0] == 100 && !this.commandQueue.isActive) {
			// State 100 re-reads slots 0 to 2 after states 300 and 700 have committed, then
			// rebuilds the menu on layout 1 and moves to state 110.
			for (int i = 0; i < 3; ++i)
				if (this.gameContext.partyData.getSlotState(i) == 1)
					this.slotEnabled[i] = true;
				else
					this.slotEnabled[i] = false;
			this.setLayout(1);
			this.resetMode();
			MapEventHandler.setBlendEnabled(false);
			MapEventHandler.setClipRect(0, 0, 240, 240);
			this.buildModeMenu(true);
			this.stateCounters[0] = 110;
			this.stateCounters[1] = 0;
			this.stateCounters[2] = 0;
			this.setDisplayMode(0);
		} else if (this.stateCounters[0] == 110 && !this.commandQueue.isActive) {
			this.findSelectedWidget();
			if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
				if (this.pendingSelection != -1) {
					// The widget index is mapped through row menuMode of menuOptions; with
					// menuMode 4 only index 0 gives action 0, and a -1 entry matches no case and
					// reaches state 700 through the final else.
					this.actionBuffer[0] = menuOptions[this.menuMode][this.pendingSelection];
					this.pendingSelection = -1;
					this.clearWidgets();
					(this.footerPanel.getBackground()).show();
					if (this.actionBuffer[0] == 0) {
						this.collectEnabledSlots(1);
						this.stateCounters[0] = 200;
					} else if (this.actionBuffer[0] == 1) {
						this.collectEnabledSlots(1);
						this.stateCounters[0] = 300;
						this.stateCounters[1] = 0;
					} else if (this.actionBuffer[0] == 2) {
						this.collectDisabledSlots(1);
						this.stateCounters[0] = 400;
					} else if (this.actionBuffer[0] == 3) {
						this.collectEnabledSlots(1);
						this.stateCounters[0] = 500;
						this.stateCounters[1] = 0;
					} else if (this.actionBuffer[0] == 4) {
						this.collectEnabledSlots(1);
						this.stateCounters[0] = 600;
						this.stateCounters[1] = 0;
					} else {
						this.collectEnabledSlots(1);
						this.stateCounters[0] = 700;
						this.stateCounters[1] = 0;
					}
				}
			} else {
				// The alternate branch leaves through state 1000, which makes update return 2.
				this.stateCounters[0] = 1000;
				this.setLayout(0);
			}
		} else if (this.stateCounters[0] == 200 && !this.commandQueue.isActive) {
			this.findSelectedWidget();
			if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
				// Slot rows sit at widget indexes 10 to 12, so index 10 selects slot 0 and index
				// 12 selects slot 2, and the screen then exits through state 900.
				if (this.pendingSelection != -1 && this.pendingSelection >= 10) {
					this.gameContext.partyData.selectedSlot = this.pendingSelection - 10;
					this.gameContext.partyData.selectionChanged = true;
					this.stateCounters[0] = 900;
					this.pendingSelection = -1;
				} else if (this.pendingSelection != -1 && this.pendingSelection <= 10) {
					// Lower indexes are the header buttons: 0 opens state 400 with subState 1 and
					// 1 opens state 600 with subState 2; the other indexes match no case and are
					// just cleared.
					switch (this.pendingSelection) {
						case 0:
							this.stateCounters[0] = 400;
							this.stateCounters[1] = 0;
							this.setLayout(0);
							this.subState = 1;
							this.clearWidgets();
							this.buildSlotMenu(false);
							break;
						case 1:
							this.stateCounters[0] = 600;
							this.stateCounters[1] = 0;
							this.setLayout(0);
							this.subState = 2;
							this.clearWidgets();
							this.buildSlotMenu(false);
							this.pendingSelection = -1;
							break;
					}

					this.pendingSelection = -1;
				}
			} else
				this.stateCounters[0] = 65;
		} else if (this.stateCounters[0] == 300 && !this.commandQueue.isActive) {
			// State 300 needs two selections: the first rebuilds the slot rows, and the second
			// assigns enabledSlots[selection] to the selected index, commits, shows text (4,0,5)
			// and returns to state 100. With enabledSlots {0, 2, -1}, a second selection of 1
			// calls assignSlot(2, 1).
			if (this.stateCounters[1] == 0) {
				if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
					if (this.pendingSelection != -1) {
						this.buildSlotMenu(false);
						this.stateCounters[1] = 10;
					}
				} else
					this.stateCounters[0] = 100;
			} else if (this.stateCounters[1] == 10) {
				if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
					if (this.pendingSelection != -1) {
						this.gameContext.partyData.assignSlot(this.enabledSlots[this.pendingSelection], this.pendingSelection);
						this.gameContext.partyData.commit();
						this.commandQueue.showRawText(GameEngine.texts().getText(4, 0, 5));
						this.stateCounters[0] = 100;
					}
				} else {
					this.buildModeMenu(false);
					this.buildSlotMenu(true);
					this.stateCounters[1] = 0;
				}
			}
		} else if (this.stateCounters[0] == 400 && !this.commandQueue.isActive) {
			// State 400 sub-steps: 0 picks a slot, 5 waits for the answer when that slot's state
			// is 1, 10 is name entry, 20 reopens entry after a refused name, 30 is the
			// eight-button grid and 40 is the two-row grid that ends in saving.
			this.findSelectedWidget();
			if (this.stateCounters[1] == 0) {
				if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
					if (this.pendingSelection != -1) {
						// Subtracting 10 turns row widgets 10 to 12 into slots 0 to 2.
						if (this.gameContext.partyData.getSlotState(this.pendingSelection - 10) == 1) {
							this.commandQueue.showRawText(GameEngine.texts().getText(4, 0, 8));
							this.stateCounters[1] = 5;
							this.commandQueue.hideRequested = false;
							this.setPanelsVisible(true);
							this.gameContext.partyData.selectedSlot = this.pendingSelection - 10;
						} else {
							this.stepIndex = 0;
							this.setDisplayMode(this.stepIndex + 1);
							this.stateCounters[1] = 10;
							this.gameContext.addPanel(1, this.listPanel);
							this.gameContext.partyData.selectedSlot = this.pendingSelection - 10;
							this.footerPanel.hide();
						}
					}
				} else {
					this.stateCounters[0] = 200;
					this.subState = 0;
					this.setLayout(1);
					this.buildSlotMenu(false);
				}
			} else if (this.stateCounters[1] == 5 && !this.commandQueue.isActive) {
				// The message window leaves the answer in operands[0]: 1 returns to slot choice
				// with setPanelsVisible(false), and any other value moves on to name entry.
				if (this.commandQueue.operands[0] == 1) {
					this.stateCounters[0] = 400;
					this.stateCounters[1] = 0;
					this.setPanelsVisible(false);
					this.setLayout(0);
					this.buildSlotMenu(false);
					this.pendingSelection = -1;
				} else {
					this.stepIndex = 0;
					this.setDisplayMode(this.stepIndex + 1);
					this.stateCounters[1] = 10;
					this.gameContext.addPanel(1, this.listPanel);
					this.footerPanel.hide();
					this.setPanelsVisible(false);
				}
			} else if (this.stateCounters[1] == 10) {
				// pick returns bit flags: bit 1 only plays the cursor sound, and bit 0 submits the
				// typed text. An empty name is ignored and entry stays open.
				int i = this.textTable.pick(GameEngine.input());
				if ((i & 0x2) != 0)
					GameEngine.cursor().playSe(32, 5);
				else if ((i & 0x1) != 0) {
					this.enteredName = this.textTable.readText(false);
					if (this.enteredName.length() > 0) {
						// A name equal to a reservedNames entry hides the table and shows text
						// (4,0,2); step 20 reopens the table once that message closes.
						if (this.isValidName(this.enteredName)) {
							this.listPanel.detachFromParent();
							this.stateCounters[1] = 30;
							this.pendingSelection = -1;
							this.footerPanel.show();
							this.setLayout(2);
							this.buildSlotSelect();
						} else {
							this.listPanel.hide();
							this.commandQueue.showRawText(this.gameContext.textSource.getText(4, 0, 2));
							this.stateCounters[1] = 20;
						}
					}
				} else if (this.headerPanel.isDragged() || this.gameContext.animStep.isPlaying()) {
					this.stateCounters[0] = 400;
					this.stateCounters[1] = 0;
					// The table mode is reset by language whenever entry is abandoned or reopened,
					// matching the mode chosen in initScreen.
					if (GameEngine.settings().language == 0)
						this.textTable.setMode(4);
					else
						this.textTable.setMode(8);
					this.listPanel.detachFromParent();
					this.pendingSelection = -1;
					this.footerPanel.show();
					this.setLayout(0);
					this.subState = 1;
					this.buildSlotMenu(false);
				}
			} else if (this.stateCounters[1] == 20 && !this.commandQueue.isActive) {
				this.stateCounters[1] = 10;
				if (GameEngine.settings().language == 0)
					this.textTable.setMode(4);
				else
					this.textTable.setMode(8);
				this.listPanel.show();
			} else if (this.stateCounters[1] == 30 && !this.commandQueue.isActive) {
				// Plays the hover sound while the pointer is over the confirm button.
				if (this.confirmButton.getLabel().isPointerOver())
					this.gameContext.audio.playSe(32, 5);
				if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
					if (this.pendingSelection != -1) {
						MapEventHandler.setAlphaTestEnabled(false);
						MapEventHandler.setTextureEnabled(true);
						// Tapping a grid button stores its index in textSource.cursor and rebuilds
						// the grid to redraw the highlight.
						this.gameContext.textSource.cursor = this.pendingSelection;
						this.buildSlotSelect();
						this.pendingSelection = -1;
					} else if (this.confirmButton.getLabel().isDragged()) {
						// On confirm, the first of buttons 0 to 7 whose label is active becomes
						// selectedEntry; if none is active, nothing changes and the grid stays.
						for (int i = 0; i < 8; ++i)
							if (this.widgets[i].getLabel().isActive()) {
								this.selectedEntry = i;
								this.gameContext.textSource.cursor = i;
								this.stateCounters[1] = 40;
								this.pendingSelection = -1;
								this.buildChapterMenu();
								break;
							}
					}
				} else {
					this.stateCounters[1] = 10;
					this.gameContext.addPanel(1, this.listPanel);
					this.footerPanel.hide();
				}
			} else if (this.stateCounters[1] == 40 && !this.commandQueue.isActive) {
				if (this.confirmButton.getLabel().isPointerOver())
					this.gameContext.audio.playSe(32, 5);
				if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
					if (this.pendingSelection != -1) {
						// Buttons 0 to 4 set the cursor scroll X and buttons 5 to 9 set scroll Y,
						// 25 per step; button 7 gives scroll Y (7 - 5) * 25 = 50. buildChapterMenu
						// divides by 25 to find the button to highlight.
						if (this.pendingSelection < 5)
							GameEngine.cursor().setScrollX(this.pendingSelection * 25);
						else
							GameEngine.cursor().setScrollY((this.pendingSelection - 5) * 25);
						this.clearWidgets();
						this.buildChapterMenu();
						this.pendingSelection = -1;
					} else if (this.confirmButton.getLabel().isDragged()) {
						// Confirm takes the first active top-row button as pendingSelection, then
						// reads both row choices back from the scroll values into pageBounds.
						for (int i = 0; i < 5; ++i)
							if (this.widgets[i].getLabel().isActive()) {
								this.pendingSelection = i;
								break;
							}

						this.pageBounds[0] = GameEngine.cursor().getScrollX() / 25;
						this.pageBounds[1] = GameEngine.cursor().getScrollY() / 25;
						this.listPanel.detachFromParent();
						// The name is read twice, once for the tag calculation below and once into
						// heroState.nameText.
						this.enteredName = this.textTable.readText(false);
						this.gameContext.heroState.nameText = this.textTable.readText(false);
						// a four-character name sums its kana values, any other length uses 15
						int j = 0;
						// Worked example: "かきはひ" sums 0 + 1 + 4 + 5 = 10, and "そたちつ" sums 9 + 10 +
						// 11 + 12 = 42, which the mask below turns into 10. The three listed
						// punctuation marks add nothing, and characters missing from kanaTable
						// also add 0.
						if (this.enteredName.length() == 4)
							for (int k = 0; k < 4; ++k) {
								char c = this.enteredName.charAt(k);
								if (c != '？' && c != '…' && c != '！')
									j += this.lookupKanaValue(c);
								else
									j += 0;
							}
						else
							j = 15;
						if (j < 0)
							j = 15;
						// Only the low four bits are kept, so the tag is 0 to 15, and heroState
						// and partyData stats receive the same value.
						this.gameContext.heroState.nameTag = j & 0xF;
						int l = j;
						this.gameContext.partyData.stats.nameTag = l & 0xF;
						this.gameContext.partyData.refresh();
						this.gameContext.textSource.cursor = this.selectedEntry;
						// The chosen top-row button and the stored second-row index are written
						// back as scroll values in steps of 25; button 3 gives 75.
						this.gameContext.audio.setScrollX(this.pendingSelection * 25);
						this.gameContext.audio.setScrollY(this.pageBounds[1] * 25);
						// The choice is persisted before state 900: flag 23 is set, a save is
						// requested, map mode and step become 1, game state 1 is marked dirty and
						// the scene root is flushed.
						this.gameContext.textSource.flags[23] = true;
						this.gameContext.partyData.saveRequested = true;
						this.gameContext.textSource.mapMode = 1;
						this.gameContext.textSource.mapStep = 1;
						GameEngine.gameState().markDirty(1);
						this.gameContext.sceneRoot.flush();
						this.stateCounters[0] = 900;
					}
				} else {
					// Backing out returns to the eight-button grid of step 30 on layout 2.
					MapEventHandler.setAlphaTestEnabled(true);
					this.stateCounters[1] = 30;
					this.setLayout(2);
					this.buildSlotSelect();
				}
			}
		} else if (this.stateCounters[0] != 500 || this.commandQueue.isActive) {
			if (this.stateCounters[0] == 600 && !this.commandQueue.isActive) {
				// State 600 sub-steps: 0 asks for confirmation naming the slot, 10 acts on the
				// answer, and 20 returns to the slot list in state 200.
				this.findSelectedWidget();
				if (this.stateCounters[1] == 0) {
					if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
						// Row widgets 10 to 12 give slots 0 to 2; the second test rules out index
						// 9.
						if (this.pendingSelection != -1 && this.pendingSelection - 10 != -1) {
							this.commandQueue.setPlayerName(this.gameContext.textSource.getText(4, 2, this.pendingSelection - 10));
							this.commandQueue.showRawText(this.gameContext.textSource.getText(4, 0, 3));
							this.stateCounters[1] = 10;
							this.setPanelsVisible(true);
						}
					} else {
						this.stateCounters[0] = 200;
						this.subState = 0;
						this.setLayout(1);
						this.buildSlotMenu(false);
					}
				} else if (this.stateCounters[1] == 10 && !this.commandQueue.isActive) {
					MapEventHandler.setBlendEnabled(false);
					MapEventHandler.setClipRect(0, 0, 240, 240);
					// operands[0] equal to 0 erases the slot and shows text (4,0,4) wrapped; any
					// other answer restores the list and hides the message scene.
					if (this.commandQueue.operands[0] == 0) {
						this.gameContext.partyData.eraseSlot(this.pendingSelection - 10);
						this.commandQueue.showWrapped(this.gameContext.textSource.getText(4, 0, 4), true);
						this.stateCounters[1] = 20;
					} else {
						this.setPanelsVisible(false);
						this.setLayout(0);
						this.buildSlotMenu(true);
						this.stateCounters[1] = 0;
						this.commandQueue.scene.hide();
						this.pendingSelection = -1;
					}
				} else if (this.stateCounters[1] == 20 && !this.commandQueue.isActive) {
					this.stateCounters[0] = 200;
					this.stateCounters[1] = 0;
					this.subState = 0;
					this.setPanelsVisible(false);
					this.setLayout(1);
					this.buildSlotMenu(true);
					this.commandQueue.scene.hide();
					this.pendingSelection = -1;
				}
			} else if (this.stateCounters[0] == 700 && !this.commandQueue.isActive) {
				// State 700 also takes two selections; the second calls swapSlots with that index,
				// commits, shows text (4,0,7) and returns to state 100.
				if (this.stateCounters[1] == 0) {
					if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
						if (this.pendingSelection != -1) {
							this.buildSlotMenu(false);
							MapEventHandler.setTextureEnabled(true);
							this.stateCounters[1] = 10;
						}
					} else
						this.stateCounters[0] = 100;
				} else if (this.stateCounters[1] == 10) {
					if (!this.headerPanel.isDragged() && !this.gameContext.animStep.isPlaying()) {
						if (this.pendingSelection != -1) {
							MapEventHandler.setTextureEnabled(false);
							this.gameContext.partyData.swapSlots(this.pendingSelection, this.pendingSelection);
							this.gameContext.partyData.commit();
							this.commandQueue.showRawText(this.gameContext.textSource.getText(4, 0, 7));
							this.stateCounters[0] = 100;
						}
					} else {
						MapEventHandler.setBlendEnabled(false);
						MapEventHandler.setClipRect(0, 0, 240, 240);
						this.buildModeMenu(false);
						this.buildSlotMenu(true);
						this.stateCounters[1] = 0;
					}
				}
			} else if (this.stateCounters[0] == 900 && !this.commandQueue.isActive) {
				// State 900 starts a 300 sound fade and shows the backdrop; state 999 then waits
				// for fader.done before disposing everything and setting resultCode 0.
				GameEngine.sound().fade(300, 0, true);
				this.backdrop.show();
				this.stateCounters[0] = 999;
			} else if (this.stateCounters[0] == 999 && !this.commandQueue.isActive && this.gameContext.fader.done) {
				this.resultCode = 0;
				this.clearWidgets();
				this.disposePanels();
			} else if (this.stateCounters[0] == 1000 && !this.commandQueue.isActive)
				this.resultCode = 2;
		}
		// A value of 1 keeps the caller looping; 0 and 2 are the two exit results.
		return this.resultCode;
	}

	/**
	 * Sets menuMode to 4, which makes buildModeMenu take its menuMode 4 path.
	 */
	public void resetMode() {
		int count = 0;
		for (int i = 0; i < 3; ++i)
			if (this.gameContext.partyData.getSlotState(i) == 1)
				++count;
		this.menuMode = 4;
	}

	/**
	 * Rebuilds enabledSlots as a compact list: slotEnabled {true, false, true} gives {0, 2, -1}
	 * with enabledCount 2. It then rebuilds the slot rows, so footerPanel must already hold the
	 * wanted layout.
	 */
	public void collectEnabledSlots(int i) {
		for (int j = 0; j < 3; ++j)
			this.enabledSlots[j] = -1;
		this.enabledCount = 0;
		for (int j = 0; j < 3; ++j)
			if (this.slotEnabled[j])
				this.enabledSlots[this.enabledCount++] = j;
		this.buildSlotMenu(true);
	}

	/**
	 * Fills disabledSlots the same way: slotEnabled {true, false, true} gives {1, -1, -1} with
	 * disabledCount 1. It then draws the icons.
	 */
	public void collectDisabledSlots(int i) {
		for (int j = 0; j < 3; ++j)
			this.disabledSlots[j] = -1;
		this.disabledCount = 0;
		for (int j = 0; j < 3; ++j)
			if (!this.slotEnabled[j])
				this.disabledSlots[this.disabledCount++] = j;
		this.drawSlotIcons(true);
	}

	/**
	 * Returns false on the first reservedNames entry that equals the input, and true otherwise; a
	 * null input returns true, since String.equals(null) is false.
	 */
	public boolean isValidName(String input) {
		for (int i = 0; i < 12; ++i)
			if (reservedNames[i].equals(input))
				return false;
		return true;
	}

	/**
	 * Linear search through both kanaTable rows. The first entry whose chars contain c gives its
	 * position, and an unmatched character gives 0.
	 */
	public int lookupKanaValue(char c) {
		for (int i = 0; i < kanaTable.length; ++i)
			for (int j = 0; j < kanaTable[i].length; ++j)
				for (int k = 0; k < kanaTable[i][j].chars.length; ++k)
					if (c == kanaTable[i][j].chars[k])
						return kanaTable[i][j].position;
		return 0;
	}

	/**
	 * Builds the mode menu into widgets 0 to 5. With menuMode 4 it switches to layout 3 and always
	 * makes row 0 from string 89. It adds row 1 only when partyData slot 3 has a non-zero state
	 * and row 2 only when slot 4 does, at y = (12 + rowHeight) * i + 12, so rowHeight 30 gives 12,
	 * 54 and 96. Other modes lay out one row per non-negative menuOptions entry at 24 + i *
	 * rowHeight.
	 */
	public void buildModeMenu(boolean flag) {
		float rowHeight = GameEngine.settings().lineHeight;
		if (this.menuMode == 4)
			this.setLayout(3);
		if (this.menuMode == 4)
			(this.footerPanel.getBackground()).hide();
		else
			(this.footerPanel.getBackground()).hide();
		for (int i = 0; i < 6; ++i) {
			if (menuOptions[this.menuMode][i] >= 0) {
				if (this.menuMode != 4)
					this.widgets[i] = this.createWidget(2, 0, this.footerPanel.getSize().x / 2.0F - 130.0F, 24 + i * rowHeight, 260.0F, rowHeight, this.gameContext.textSource.getText(4, 1, menuOptions[this.menuMode][i]), true, true);
				if (this.menuMode == 4 && i == 0)
					this.widgets[i] = this.createWidget(2, 0, this.footerPanel.getSize().x / 2.0F - 130.0F, (12.0F + rowHeight) * i + 12, 260.0F, rowHeight, this.gameContext.textSource.getString(89), true, true);
			}
			if (this.menuMode == 4 && i != 0) {
				if (i == 1 && this.gameContext.partyData.getSlotState(3) != 0)
					this.widgets[i] = this.createWidget(2, 0, this.footerPanel.getSize().x / 2.0F - 130.0F, (12.0F + rowHeight) * i + 12, 260.0F, rowHeight, this.getLabel(6), true, true);
				else if (i == 2 && this.gameContext.partyData.getSlotState(4) != 0)
					this.widgets[i] = this.createWidget(2, 0, this.footerPanel.getSize().x / 2.0F - 130.0F, (12.0F + rowHeight) * i + 12, 260.0F, rowHeight, this.getLabel(7), true, true);
			}
		}
		if (this.menuMode != 4)
			this.headerPanel.show();
		else {
			// The array is indexed by settings language, so the language value has to be 0 to 4
			// here.
			String[] stringArray = {"", "", "", "", ""};
			this.widgets[5] = this.createWidget(2, 0, this.footerPanel.getSize().x / 2.0F - 130.0F, 480.0F - GameEngine.settings().bottomMargin * 3.0F + GameEngine.settings().topOffset, GameEngine.settings().panelWidth, GameEngine.settings().bottomMargin, stringArray[GameEngine.settings().language], 0, true);
			// Widget 5 is created unattached and registered with the game context directly, so
			// replacing footerPanel leaves it in place; clearWidgets still disposes it.
			this.gameContext.addPanel(0, this.widgets[5]);
			this.headerPanel.hide();
		}
	}

	/**
	 * Lays out slots 0 to 2 as rows at indexes 10 to 12 with y = (12 + rowHeight) * i + 18 +
	 * yOffset, where yOffset is 15 for layout 0, 110 for layout 1 and 0 otherwise. With layout 1
	 * and rowHeight 30, slot 2 sits at 84 + 128 = 212. An occupied slot gets a child label at
	 * index 13 + i holding its name and count; an empty slot shows its placeholder text.
	 */
	public void buildSlotMenu(boolean flag) {
		float rowHeight = GameEngine.settings().lineHeight;
		float yOffset = (this.layoutType == 0) ? 15.0F : ((this.layoutType == 1) ? 110.0F : 0.0F);
		String[] labels = new String[3];
		labels[0] = GameEngine.strings().getText(4, 2, 0);
		labels[1] = GameEngine.strings().getText(4, 2, 1);
		labels[2] = GameEngine.strings().getText(4, 2, 2);
		String[] labels2 = new String[3];
		labels2[0] = "";
		labels2[1] = "";
		labels2[2] = "";
		for (int i = 0; i < 3; ++i) {
			if (this.gameContext.partyData.getSlotState(i) != 0) {
				String s = labels2[i] + this.gameContext.partyData.getSlotName(i);
				String s2 = String.format("", this.gameContext.partyData.getSlotCount(i));
				this.widgets[i + 10] = this.createWidget(2, 1, this.footerPanel.getSize().x / 2.0F - 130.0F, (12.0F + rowHeight) * i + (18.0F + yOffset), 260.0F, rowHeight, "", 1, true);
				this.widgets[i + 10 + 3] = this.createWidget(1, 0, 40.0F, 10.0F, 0.0F, 0.0F, s, false, false);
				this.widgets[i + 10 + 3].setAutoDispose(false);
				this.widgets[i + 10 + 3].showText(s2, 150.0F, 0.0F, 17, 0);
				this.widgets[i + 10].addNode(this.widgets[i + 10 + 3]);
			} else {
				this.widgets[i + 10] = this.createWidget(2, 1, this.footerPanel.getSize().x / 2.0F - 130.0F, (12.0F + rowHeight) * i + (18.0F + yOffset), 260.0F, rowHeight, labels[i], 1, false);
				// Empty rows receive the enabled state, except with subState 1, where they are
				// only made touchable.
				if (this.subState != 1)
					this.widgets[i + 10].setEnabledState(true);
				else
					this.widgets[i + 10].setTouchChildren(true);
			}
		}
		// Header buttons at indexes 0 and 1 appear only with subState 0, and the hint always goes
		// to index 2.
		if (this.subState == 0)
			this.buildHeaderButtons();
		this.showHint(this.subState);
		// Layout 1 gets a 2-pixel white rule 15 above the rows, at y 95.
		if (this.layoutType == 1) {
			int color = RgbaColor.pack( 255, 255, 255 );
			ScaledSprite sprite = new ScaledSprite(0.0f, yOffset - 15.0f, 319.0f, 2.0f, color);
			this.footerPanel.addChild(sprite);
		}
		this.headerPanel.show();
	}

	/**
	 * Replaces widget 2 with a centred label whose text is getLabel(subState) and whose y is 12 on
	 * layout 0 and 107 on any other layout; the old widget is disposed first so repeated calls
	 * keep a single hint.
	 */
	public void showHint(int i) {
		float yOffset = (this.layoutType == 0) ? 12.0F : 107.0F;
		if (this.widgets[2] != null) {
			GameUtil.dispose(this.widgets[2]);
			this.widgets[2] = null;
		}
		this.widgets[2] = this.createWidget(1, 1, this.footerPanel.getSize().x / 2.0F, yOffset, 0.0F, 0.0F, this.getLabel(i + 0), 1, false);
	}

	/**
	 * Rebuilds widgets 0 and 1 at the top of the footer. The loop stops at the first of slots 0 to
	 * 2 with a non-zero state, so canErase is true when any of them is in use; widget 1 is made
	 * touchable only then, and its enabled state receives the opposite value.
	 */
	public void buildHeaderButtons() {
		if (this.widgets[0] != null) {
			GameUtil.dispose(this.widgets[0]);
			this.widgets[0] = null;
		}
		if (this.widgets[1] != null) {
			GameUtil.dispose(this.widgets[1]);
			this.widgets[1] = null;
		}
		boolean canErase = false;
		float rowHeight = GameEngine.settings().lineHeight;
		this.widgets[0] = this.createWidget(2, 0, 30.0f, 15.0f, 260.0f, rowHeight, this.getLabel(1), 1, true);
		for (int i = 0; i < 3; ++i) {
			if (this.gameContext.partyData.getSlotState(i) != 0)
				canErase = true;
			else
				canErase = false;
			if (canErase)
				break;
		}
		this.widgets[1] = this.createWidget(2, 0, 30.0f, 15.0f + (10.0f + rowHeight), 260.0f, rowHeight, this.getLabel(2), 1, canErase);
		MessageWindow2 disabledHeader = this.widgets[1];
		boolean bool;
		if (canErase)
			bool = false;
		else
			bool = true;
		disabledHeader.setEnabledState(bool);
	}

	/**
	 * Sets a scissor box at (74, 88), 140 wide, whose height is 18 per disabled slot plus 12, then
	 * draws icon slot + 1 for each entry at x 192, 18 apart from y 108. Two entries give height 48
	 * and icons at 108 and 126.
	 */
	public void drawSlotIcons(boolean flag) {
		MapEventHandler.setScissor(74, 88, 140, this.disabledCount * 18 + 12, flag);
		for (int i = 0; i < this.disabledCount; ++i)
			if (this.disabledSlots[i] >= 0)
				ActionPicker.drawIcon(this.disabledSlots[i] + 1, 192, i * 18 + 108);
	}

	/**
	 * Forwards a mode to ActionPicker only when it differs from the last one. Mode 3 selects 0 on
	 * channels 0 and 2; any other mode selects 2 on channel 0, and modes 0, 1 and 2 then select 0,
	 * 5 or 6 on channel 2. Other values leave channel 2 unchanged.
	 */
	public void setDisplayMode(int i) {
		if (this.displayMode != i) {
			this.displayMode = i;
			if (this.displayMode == 3) {
				ActionPicker.select(0, 0);
				ActionPicker.select(2, 0);
			} else {
				ActionPicker.select(0, 2);
				if (i == 0)
					ActionPicker.select(2, 0);
				else if (i == 1)
					ActionPicker.select(2, 5);
				else if (i == 2)
					ActionPicker.select(2, 6);
			}
		}
	}

	/**
	 * Boolean form of the next overload: true attaches the widget to footerPanel (mode 1) and
	 * false leaves it unattached (mode 0).
	 */
	public MessageWindow2 createWidget(int i, int j, float f, float f2, float f3, float f4, String s, boolean flag, boolean flag2) {
		return this.createWidget(i, j, f, f2, f3, f4, s, flag ? 1 : 0, flag2);
	}

	/**
	 * Creates and shows a widget, then places it by visibilityMode: 1 as a footerPanel child, 2 as
	 * a footerPanel page, 3 under the scene root, and any other value leaves placement to the
	 * caller, as initScreen does with listPanel. The last flag only controls setTouchChildren.
	 * Modes 1 and 2 need footerPanel to exist.
	 */
	public MessageWindow2 createWidget(int labelStyle, int panelMode, float f, float f2, float f3, float f4, String s, int visibilityMode, boolean zOrder) {
		MessageWindow2 label = new MessageWindow2();
		label.show(labelStyle, f, f2, f3, f4, s, panelMode);
		if (visibilityMode == 1)
			this.footerPanel.addChild(label);
		else if (visibilityMode == 2)
			this.footerPanel.addPage(label);
		else if (visibilityMode == 3)
			this.gameContext.sceneRoot.scene.addChild(label);
		if (zOrder)
			label.setTouchChildren(true);
		return label;
	}

	/**
	 * Runs once per instance. It builds the header and footer panels, the name-entry table, the
	 * credits list and the backdrop, then loads the name data.
	 */
	public void initScreen() {
		if (!this.initialized) {
			this.disposePanels();
			// The header is a panelWidth by bottomMargin strip at x = 320 - panelWidth and y = 480
			// - bottomMargin + topOffset.
			float xOffset = 320.0f - GameEngine.settings().panelWidth;
			float yOffset = 480.0f - GameEngine.settings().bottomMargin;
			this.headerPanel = this.createPanel(xOffset, GameEngine.settings().topOffset + yOffset, GameEngine.settings().panelWidth, GameEngine.settings().bottomMargin, "", false, 1);
			this.headerPanel.setZOrder(2);
			this.imageSprite = new TiledSprite();
			// The sprite samples the full height and left half of the asset texture.
			this.imageSprite.setTextureRegion(this.gameContext.assets.texture, 0.0f, 0.0f, this.gameContext.assets.texture.getWidth() / 2, this.gameContext.assets.texture.getHeight());
			this.imageSprite.setMode(0);
			this.imageSprite.setCenter(this.headerPanel.getSize().x / 2.0f, this.headerPanel.getSize().y / 2.0f);
			this.headerPanel.addChild(this.imageSprite);
			this.footerPanel = this.createPanel(0.0f, 480.0f - GameEngine.settings().bottomMargin - GameEngine.settings().panelHeight, 320.0f, GameEngine.settings().panelHeight, "", false, 0);
			this.footerPanel.showPage(2, 0.0f, 0);
			this.footerPanel.showPage(1, 0.0f, 0);
			// setLayout(0) disposes the footer created just above and makes the layout-0 footer,
			// which is the one registered with the game context next.
			this.setLayout(0);
			this.gameContext.addPanel(0, this.headerPanel);
			this.gameContext.addPanel(0, this.footerPanel);
			this.headerPanel.hide();
			this.footerPanel.setTouchable(false);
			(this.footerPanel.getBackground()).hide();
			this.textTable = new TextTable();
			if ( GameEngine.settings().language == 0 )
				this.textTable.setMode( 4 );
			else
				this.textTable.setMode( 8 );
			this.listPanel = new MessageWindow2();
			// Mode 0 leaves listPanel unattached; state 400 adds it with addPanel when name entry
			// starts.
			this.listPanel = this.createWidget(1, 0, 0.0f, GameEngine.settings().topOffset, 0.0f, 0.0f, "", 0, true);
			this.listPanel.addNode(this.textTable);
			this.creditsList = new MessageLogWindow();
			this.creditsList.setMode(4);
			// each entry is "size/alignment/highlight" followed by the text line
			for (int i = 0; !AdventureBookScreen.licenseNotices[i][1].equals("<END"); ++i) {
				String[] strings = AdventureBookScreen.licenseNotices[i][0].split("/");
				int color = ActionPicker.parseField(strings[0]);
				int alignment = ActionPicker.parseField(strings[1]);
				int colorIndex = ActionPicker.parseField(strings[2]);
				int lineCount = colorIndex;
				// Each line is first wrapped to a width of 240 with the engine font; a third field
				// of 0 passes -1 as the last argument, and any other value passes the fixed
				// constant.
				this.creditsList.addText(TextFormatter.wrapText(AdventureBookScreen.licenseNotices[i][1], GameEngine.font(), 240.0f), color, alignment, (lineCount == 0) ? -1 : 859045887);
			}
			this.creditsPanel = new MessageWindow2();
			this.creditsPanel = this.createWidget(1, 0, 0.0f, GameEngine.settings().topOffset, 0.0f, 0.0f, "", 0, true);
			this.creditsPanel.addNode(this.creditsList);
			// The backdrop covers the full 320-wide screen in black at alpha 128.
			this.backdrop = new ScaledSprite(0.0f, 0.0f, 320.0f, GameEngine.settings().screenHeight, RgbaColor.pack(0, 0, 0, 128));
			this.gameContext.addPanel(0, this.backdrop);
			DataStream dataStream = null;
			// Language 0 reads nameJa.bin and every other language reads nameEn.bin; the loop
			// below parses both the same way.
			if (GameEngine.settings().language == 0)
				dataStream = this.gameContext.resources.open( "nameJa.bin");
			else
				dataStream = this.gameContext.resources.open( "nameEn.bin");
			byte[] arrayOfBytes = dataStream.getData();
			// Layout: a short count n, then n NUL-terminated UTF-8 headings, then for each heading
			// a short segment count followed by that many NUL-terminated strings. strings holds
			// three entries, so an n above 3 would overflow it.
			short s = dataStream.readShort();
			String[] strings = new String[]{null, null, null} ;
			for (int i = 0; i < s; ++i) {
				int j= 0;
				// Scans from the stream position to the next zero byte; skip(j + 1) then moves
				// past both the string and its terminator.
				while( arrayOfBytes[ dataStream.getPosition() + j ] != 0 ) {
					++j;
				}
				try {
					strings[i] = new String(arrayOfBytes, dataStream.getPosition(), j, "UTF-8");
				} catch (UnsupportedEncodingException unsupportedEncodingException) {}
				dataStream.skip(j + 1);
			}
			// The segments of one group are joined with no separator: segments "ab" and "cd" give
			// the body "abcd", stored under heading k.
			for (int k = 0; k < s; ++k) {
				short s1 = dataStream.readShort();
				String str = "";
				for (int m = 0; m < s1; ++m) {
					int i1 = dataStream.getPosition();
					int j = 0;
					while( arrayOfBytes[ i1 + j ] != 0 ) {
						++ j;
					}
					try {
						str = str + new String(arrayOfBytes, i1, j, "UTF-8");
					} catch (UnsupportedEncodingException unsupportedEncodingException) {}
					dataStream.skip(j + 1);
				}
				this.textTable.addEntry(strings[k], str);
			}
			// Other languages add one row, a section and a footer from strings 131 to 134 before
			// switching to mode 8.
			if (GameEngine.settings().language == 0) {
				this.textTable.setMode(4);
			} else {
				this.textTable.addRow(GameEngine.strings().getString(131), GameEngine.strings().getString(132));
				this.textTable.addSection(GameEngine.strings().getString(133));
				this.textTable.addFooter(GameEngine.strings().getString(134));
				this.textTable.setMode(8);
			}
			// Set last, so a failure part-way leaves the flag false; the next reset then disposes
			// what was built and tries again.
			this.initialized = true;
		}
	}


	/**
	 * Builds a PagerView with the given side, position, size and title. The attach flag would put
	 * it under footerPanel, but every call in this class passes false and registers the panel
	 * itself.
	 */
	public PagerView createPanel(float x, float y, float w, float h, String title, boolean attach, int side) {
		PagerView panel = new PagerView();
		panel.setSide(side);
		panel.setPosition(x, y);
		panel.setSize(w, h);
		panel.setTitle(title);
		if (attach)
			this.footerPanel.addChild(panel);
		return panel;
	}

	/**
	 * Switches to layout 4 and builds eight 40 by 40 buttons at widgets 0 to 7 with 45 pitch.
	 * Button i sits at x = (i mod 4) * 45 + 72 and y 71 or 116, so button 5 is at (117, 116). The
	 * button matching menuCursor.selected has its text cleared. Labels follow at indexes 8 to 10,
	 * and a new confirm button is added.
	 */
	public void buildSlotSelect() {
		Vec2 ap = new Vec2();
		String[] ad = new String[3];
		ad[0] = GameEngine.strings().getString(81);
		ad[1] = GameEngine.strings().getString(79);
		ad[2] = GameEngine.strings().getString(80);
		this.setLayout(4);
		this.clearWidgets();
		int i = 0;
		while (i < 8) {
			ap.x = ((i >= 4) ? (i - 4) : i) * 45.0f + 72.0f;
			ap.y = ((i >= 4) ? 1 : 0) * 45.0f + 71.0f;
			this.widgets[i] = new MessageWindow2();
			this.widgets[i].show(7, ap.x, ap.y, 40.0f, 40.0f, String.format("", i + 1), 1);
			this.footerPanel.addChild(this.widgets[i]);
			this.widgets[i].setTouchChildren(true);
			if (i == this.gameContext.menuCursor.selected)
				this.widgets[i].clearText();
			++i;
		}
		this.widgets[i++] = this.createWidget(1, 1, 160.0f, 14.0f, 0.0f, 0.0f, ad[0], 1, false);
		this.widgets[i++] = this.createWidget(1, 0, 32.0f, 71.0f, 0.0f, 0.0f, ad[1], 1, false);
		this.widgets[i++] = this.createWidget(1, 0, 250.0f, 143.0f, 0.0f, 0.0f, ad[2], 1, false);
		this.confirmButton = new MessageWindow2();
		// The confirm button is centred horizontally, with its top at the footer height minus
		// iconHeight minus 14.
		this.confirmButton.show(2, this.footerPanel.getSize().x / 2.0f - GameEngine.settings().iconWidth / 2.0f, this.footerPanel.getSize().y - GameEngine.settings().iconHeight - 14.0f, GameEngine.settings().iconWidth, GameEngine.settings().iconHeight, GameEngine.strings().getString(85), 1);
		this.confirmButton.setTouchChildren(true);
		this.footerPanel.addChild(this.confirmButton);
	}

	/**
	 * Keeps the current layout and builds two rows of five 40 by 40 buttons at y 58 and 138, the
	 * top row at widgets 0 to 4 and the bottom row at 5 to 9, at x = 53 + 43k. A button is
	 * highlighted by clearing its text when the audio scroll X (top) or Y (bottom) divided by 25
	 * equals its column; scroll X 50 marks column 2.
	 */
	public void buildChapterMenu() {
		Vec2 ap = new Vec2();
		String[] ad = new String[5];
		ad[0] = GameEngine.strings().getString(47);
		ad[1] = GameEngine.strings().getString(76);
		ad[2] = GameEngine.strings().getString(77);
		ad[3] = GameEngine.strings().getString(100);
		ad[4] = GameEngine.strings().getString(101);
		float[] ae = { 58.0f, 138.0f };
		this.clearWidgets();
		for (int i = 0; i < 2; ++i) {
			int j = (i == 0) ? 0 : 5;
			int k = 0;
			while (k < 5) {
				ap.x = 51.0f + 43.0f * k;
				ap.y = ae[i];
				this.widgets[j + k] = new MessageWindow2();
				this.widgets[j + k].show(7, ap.x + 2.0f, ap.y, 40.0f, 40.0f, String.format("", k + 1), 1);
				this.footerPanel.addChild(this.widgets[j + k]);
				this.widgets[j + k].setTouchChildren(true);
				if (i == 0) {
					if (this.gameContext.audio.getScrollX() / 0x19 == k)
						this.widgets[j + k].clearText();
				} else if (this.gameContext.audio.getScrollY() / 0x19 == k)
					this.widgets[j + k].clearText();
				++k;
			}
		}
		int i = 10;
		this.widgets[i++] = this.createWidget(1, 1, 160.0f, 14.0f, 0.0f, 0.0f, ad[0], 1, false);
		for (int m = 0; m < 2; ++m) {
			// Each row gets a left label, a right label and a caption 20 above it; n is 11 for the
			// top row and 14 for the bottom, so indexes 10 to 16 are used.
			int n = ((m == 0) ? 0 : 3) + i;
			this.widgets[n + 0] = this.createWidget(1, 1, 31.0f, ae[m], 0.0f, 0.0f, ad[1], 1, false);
			this.widgets[n + 1] = this.createWidget(1, 1, 288.0f, ae[m], 0.0f, 0.0f, ad[2], 1, false);
			this.widgets[n + 2] = this.createWidget(1, 1, this.footerPanel.getSize().x / 2.0f, ae[m] - 20.0f, 0.0f, 0.0f, ad[m + 3], 1, false);
		}
		// The old confirm button is disposed here because clearWidgets does not touch it.
		if (this.confirmButton != null) {
			GameUtil.dispose(this.confirmButton);
			this.confirmButton = null;
		}
		this.confirmButton = new MessageWindow2();
		this.confirmButton.show(2, this.footerPanel.getSize().x / 2.0f - GameEngine.settings().iconWidth / 2.0f, this.footerPanel.getSize().y - GameEngine.settings().iconHeight - 14.0f, GameEngine.settings().iconWidth, GameEngine.settings().iconHeight, GameEngine.strings().getString(85), 1);
		this.confirmButton.setTouchChildren(true);
		this.footerPanel.addChild(this.confirmButton);
	}

	/**
	 * Clears all widgets and replaces footerPanel with a touch-disabled panel for the given mode.
	 * Modes 0, 1, 2 and 4 keep the bottom edge at 480 - bottomMargin + topOffset, with heights
	 * panelHeight - 65, + 30, - 48 and + 15. Mode 3 is the mode-0 panel raised by 75, and mode 5
	 * is centred in screenHeight. With bottomMargin 50, panelHeight 265 and topOffset 0, mode 0 is
	 * 200 high at y 230.
	 */
	public void setLayout(int mode) {
		this.clearWidgets();
		if (this.footerPanel != null) {
			GameUtil.dispose(this.footerPanel);
			this.footerPanel = null;
		}
		this.layoutType = mode;
		float y;
		switch (mode) {
			case 0:
				y = 480.0f - GameEngine.settings().bottomMargin;
				y -= GameEngine.settings().panelHeight - 65.0f;
				this.footerPanel = this.createPanel(0.0f, GameEngine.settings().topOffset + y, 320.0f, GameEngine.settings().panelHeight - 65.0f, "", false, 0);
				break;
			case 1:
				y = 480.0f - GameEngine.settings().bottomMargin - GameEngine.settings().panelHeight - 30.0f;
				this.footerPanel = this.createPanel(0.0f, GameEngine.settings().topOffset + y, 320.0f, 30.0f + GameEngine.settings().panelHeight, "", false, 0);
				break;
			case 2:
				y = 480.0f - GameEngine.settings().bottomMargin;
				y -= GameEngine.settings().panelHeight - 48.0f;
				this.footerPanel = this.createPanel(0.0f, GameEngine.settings().topOffset + y, 320.0f, GameEngine.settings().panelHeight - 48.0f, "", false, 0);
				break;
			case 3:
				y = 480.0f - GameEngine.settings().bottomMargin;
				y -= GameEngine.settings().panelHeight - 65.0f;
				this.footerPanel = this.createPanel(0.0f, -75.0f + (y + GameEngine.settings().topOffset), 320.0f, GameEngine.settings().panelHeight - 65.0f, "", false, 0);
				break;
			case 4:
				y = 480.0f - GameEngine.settings().bottomMargin - GameEngine.settings().panelHeight - 15.0f;
				this.footerPanel = this.createPanel(0.0f, GameEngine.settings().topOffset + y, 320.0f, 15.0f + GameEngine.settings().panelHeight, "", false, 0);
				break;
			case 5:
				y = (GameEngine.settings().screenHeight - (GameEngine.settings().panelHeight + 110.0f)) / 2.0f;
				this.footerPanel = this.createPanel(0.0f, y, 320.0f, 110.0f + GameEngine.settings().panelHeight, "", false, 0);
				break;
			// Any other mode, such as -1, returns with footerPanel null and layoutType set, so
			// nothing may add to the footer until another layout is chosen.
			default:
				return;
		}
		this.footerPanel.setTouchable(false);
		this.gameContext.addPanel(0, this.footerPanel);
	}

	/**
	 * Shows the backdrop, then walks widgets 0 to 19. Each label under the pointer plays the hover
	 * sound, and the first dragged label sets pendingSelection and ends the scan, so the lowest
	 * index wins.
	 */
	public void findSelectedWidget() {
		this.backdrop.show();
		for (int i = 0; i < 20; ++i)
			if (this.widgets[i] != null) {
				if (this.widgets[i].getLabel().isPointerOver())
					this.gameContext.audio.playSe(32, 5);
				if (this.widgets[i].getLabel().isDragged()) {
					this.pendingSelection = i;
					return;
				}
				if (this.widgets[i].getLabel().isDragged()) {
					this.hoverIndex = i;
					return;
				}
			}
	}

	/**
	 * Disposes and nulls every widget slot; the panels, confirmButton and list panels are left
	 * alone.
	 */
	public void clearWidgets() {
		for (int i = 0; i < 20; ++i)
			if (this.widgets[i] != null) {
				GameUtil.dispose(this.widgets[i]);
				this.widgets[i] = null;
			}
	}

	/**
	 * Disposes each owned panel and sprite that is not null and nulls its field, so a second call
	 * does nothing; the initialized flag is left unchanged.
	 */
	public void disposePanels() {
		if (this.footerPanel != null) {
			GameUtil.dispose(this.footerPanel);
			this.footerPanel = null;
		}
		if (this.headerPanel != null) {
			GameUtil.dispose(this.headerPanel);
			this.headerPanel = null;
		}
		if (this.listPanel != null) {
			GameUtil.dispose(this.listPanel);
			this.listPanel = null;
		}
		if (this.backdrop != null) {
			GameUtil.dispose(this.backdrop);
			this.backdrop = null;
		}
		if (this.imageSprite != null) {
			GameUtil.dispose(this.imageSprite);
			this.imageSprite = null;
		}
		if (this.textTable != null) {
			GameUtil.dispose(this.textTable);
			this.textTable = null;
		}
		if (this.confirmButton != null) {
			GameUtil.dispose(this.confirmButton);
			this.confirmButton = null;
		}
		if (this.creditsPanel != null) {
			GameUtil.dispose(this.creditsPanel);
			this.creditsPanel = null;
		}
		if (this.creditsList != null) {
			GameUtil.dispose(this.creditsList);
			this.creditsList = null;
		}
	}

	/**
	 * Applies flag as the enabled state of both panels and every widget, and gives widgets touch
	 * handling only when flag is false. States pass true while a confirmation message is up and
	 * false afterwards.
	 */
	public void setPanelsVisible(boolean flag) {
		this.footerPanel.setEnabledState(flag);
		this.headerPanel.setEnabledState(flag);
		for (int i = 0; i < 20; ++i)
			if (this.widgets[i] != null) {
				this.widgets[i].setEnabledState(flag);
				if (flag)
					this.widgets[i].setTouchChildren(false);
				else
					this.widgets[i].setTouchChildren(true);
			}
	}

	/**
	 * Must be called before reset, which reads the message window from this context.
	 */
	public void setGame(FieldView game) {
		this.gameContext = game;
	}
}
