/*
 * Runs the shop-style dialogs of the game as step machines and builds the menus they show. sync()
 * chooses one handler from the top four bits of shopno. Each handler advances its main step in
 * proc[0] and a sub-step in proc[1], and most steps wait until app.mpMessage.flg is false, so each
 * waits for the current message to finish. set() must come first: it records the shop number,
 * raises flg and rewinds the counters, and the handler's last step clears flg. Widgets are kept in
 * mpUI, mpText, mpSubText, mpSelect and the base views; createUi/createCtrlUi build them, and
 * resetUi, deleteCtrlUiAll or a handler's final step release them, while draw() consumes the
 * windraw and golddraw requests.
 */
package com.valvirio.android_googleplay.dq1_gp;

/**
 * One instance serves every visit in turn. set() rearms it, the handler chosen by sync() creates
 * and releases its own widgets, and release() frees only the digit image loaded by the
 * constructor.
 */
public class Shop extends SLObject {
    /**
     * Indices 0 to 22 match the cases of getShopStr(int), which turns each one into a label.
     * shopNum_MAX, 23, is one past the last index, and getShopStr(int) returns nullStr for any
     * index outside 0 to 21.
     */
    public static class shopNum {
        public static final int S_STR_AZUKARIG = 10;
        public static final int S_STR_AZUKERU = 3;
        public static final int S_STR_DOUGU = 5;
        public static final int S_STR_G = 7;
        public static final int S_STR_HIKIDASU = 4;
        public static final int S_STR_KAINIKITA = 1;
        public static final int S_STR_KOUGEKI = 13;
        public static final int S_STR_MINUS = 20;
        public static final int S_STR_MODORU = 0;
        public static final int S_STR_MOTTENAI = 12;
        public static final int S_STR_MOTTERU = 11;
        public static final int S_STR_MUGEN = 16;
        public static final int S_STR_NAKUNARU = 15;
        public static final int S_STR_NULL = 22;
        public static final int S_STR_OK = 21;
        public static final int S_STR_OKANE = 6;
        public static final int S_STR_PLUS = 19;
        public static final int S_STR_SIYOUSITENAI = 18;
        public static final int S_STR_SYUBI = 14;
        public static final int S_STR_URINIKITA = 2;
        public static final int S_STR_YAMERU = 17;
        public static final int S_STR_ZERO = 8;
        public static final int S_STR_ZEROG = 9;
        public static final int shopNum_MAX = 23;
    }

    public static class CtrlUiType {
        public static final int TYPE_HIDE = 0;
        public static final int TYPE_MESSAGE = 3;
        public static final int TYPE_NORMAL = 1;
        public static final int TYPE_PRICE = 4;
        public static final int TYPE_SCROLL = 2;
    }

    public static class SAVE_NUM {
        public static final int SAVE_BASE = 0;
        public static final int SAVE_FILE = 1;
        public static final int SAVE_LEVEL = 20;
        public static final int SAVE_NAME = 10;
    }

    /**
     * Values stored in miShopMode. shopItem sets 0 or 1 from the left or right choice button,
     * shopAzukari sets 2 or 3, and drawSuteruItem forces 1. drawItemInfo uses 0 for the buy-side
     * panel and 3 to treat miActive itself as the item id.
     */
    public static class SHOP_MODE {
        public static final int SHOPMODE_AZUKE = 2;
        public static final int SHOPMODE_HIKIDASI = 3;
        public static final int SHOPMODE_KAI = 0;
        public static final int SHOPMODE_URI = 1;
    }

    /**
     * These match literal indices used below: mpUI[5] is the amount panel of drawGoldMenu, and
     * mpUI[50] is the info box whose two text lines sit in mpUI[51] and mpUI[52]. The SHOP_MAX_*
     * values equal the lengths of mpUI, mpText and tbl, mpRect and mpSubText, and the literal loop
     * bounds 61, 41, 10 and 3, so resizing one means editing those literals too.
     */
    public static final int GOLD_UI = 5;
    public static final int INFO_TEXT1 = 51;
    public static final int INFO_TEXT2 = 52;
    public static final int INFO_TEXT3 = 53;
    public static final int INFO_UI = 50;
    public static final int SHOP_MAX_RECT = 10;
    public static final int SHOP_MAX_SUBTEXT = 3;
    public static final int SHOP_MAX_TEXT = 41;
    public static final int SHOP_MAX_UI = 61;
    /**
     * 80 by 30 is the size updateGold gives the gold box it places at x 240, so its right edge
     * lands at 320, the width every full-width panel in this class uses.
     */
    public static final float S_GOLD_H = 30.0f;
    public static final float S_GOLD_W = 80.0f;
    public static final int S_ITEM_X = 20;
    public static final int T_UI_WIDTH = 260;
    public static final String nullStr = "";
    private static final String[] getShopStr = new String[]{"もどる", "かいにきた", "うりにきた", "あずける", "ひきだす", "どうぐ", "おかね", "G", "000", " 0 0 0 G", "あずかりG", "もっている", "もっていない", "こうげき力", "しゅび力", "つかうと　なくなる", "なんかいでも　つかえる", "やめる", "使用してません", "+", "-", "けってい"};
    /**
     * Item ids on offer, indexed as [type][shopno & 255]. Type 0 (shop kind 0x0000) has rows 0 to
     * 6, and type 1 (kind 0x1000) has rows 0 to 5. Every row is six wide and padded with -1; the
     * copy loop in shopItem stops at the first negative, so -1 may only appear at the end.
     * Example: type 1, row 4 yields the two ids 20 and 21.
     */
    private static final int[][][] shop_list = new int[][][]{new int[][]{new int[]{1, 2, 3, 8, 9, 15}, new int[]{3, 4, 5, 11, 12, 13}, new int[]{2, 3, 4, 9, 10, 16}, new int[]{3, 4, 11, 12, 15, -1}, new int[]{1, 2, 3, 9, 10, 16}, new int[]{4, 5, 12, 13, -1, -1}, new int[]{6, 17, -1, -1, -1, -1}}, new int[][]{new int[]{18, 19, 20, -1, -1, -1}, new int[]{18, 19, 21, -1, -1, -1}, new int[]{18, 19, 20, -1, -1, -1}, new int[]{18, 19, 20, 21, -1, -1}, new int[]{20, 21, -1, -1, -1, -1}, new int[]{20, 21, -1, -1, -1, -1}}};
    /**
     * Set through setGame and dereferenced by every handler, so it must be set before the first
     * sync().
     */
    public Dq1 app;
    /**
     * Read only by shopMax. item_no is the offered item when shopno bits 0xf00 equal 0x100.
     * item_id picks the posevt_info row when those bits equal 0x200, and it is also the index
     * whose boxflg or posevtflg entry shopMax clears on a decline.
     */
    public int item_id;
    public int item_no;
    public boolean mbReDraw;
    /**
     * True while drawKainikita's two choice buttons exist. While it is true, shopItem re-shows the
     * message text view on each call so the text stays beside the buttons.
     */
    public boolean message_visible;
    /**
     * checkSelect ignores an active entry whose index equals this. It sets this to the previously
     * active index each time it takes a new active entry.
     */
    public int miOldActive;
    public int miOldSelect;
    public int miShopMode;
    public CCtrlView mpAzukeGold;
    public SLImageView mpCancelView;
    public CTextView mpGUi;
    public CCtrlView mpGoldSub;
    public String mpGoldText;
    public boolean okflg;
    /**
     * Packed shop request. Bits 0xf000 pick the handler in sync and draw, and bits 0xf00 tell
     * shopMax where its item comes from. The low byte is a shop_list row, an item id for shopMax,
     * or a mode for king, where 2 jumps to step 400. Example: 0x1003 runs shopItem(1) on row 3.
     */
    public int shopno;
    /**
     * Number of entries placed in tbl by the last rebuild. The list drawing code scans fixed
     * ranges of 6, 10 or 40 instead of reading this count.
     */
    public int tblcnt;
    /**
     * Paired per-window flags. windraw[n] asks draw() for one repaint and is cleared when
     * consumed, and winflg[n] records whether window n is open. draw() grays the item menu frame
     * while winflg[1] is false, and set() clears all five of each.
     */
    public boolean[] winflg = new boolean[5];
    public boolean[] windraw = new boolean[5];
    /**
     * Choices carried between steps. id[0] is the first button pressed (0 left, 1 right), id[1] is
     * the chosen item id or gold amount, and id[2] is the second-level button in shopAzukari.
     */
    public int[] id = new int[5];
    /**
     * Entries behind the list buttons, -1 when empty. Values copied from the inventory keep their
     * full value, so bit 256 survives and the item id is read with & 255. Buy lists hold plain ids
     * from shop_list, and the withdraw list holds ids 1 to 40.
     */
    public int[] tbl = new int[41];
    /**
     * Amount picker state. index[0] and index[1] are the ten-thousands and thousands digits, each
     * 0 to 9, which shopAzukari turns into index[0]*10000 + index[1]*1000. index[2] is set to 1
     * and used as a digit selector.
     */
    public int[] index = new int[4];
    /**
     * Step counters. proc[0] is the running handler's main step and proc[1] its sub-step; set()
     * resets both to 0. shopYado also uses proc[1] as a countdown, and proc[2] is only ever
     * zeroed.
     */
    public int[] proc = new int[5];
    /**
     * The two side-by-side choice buttons shared by drawKainikita, drawAzukeru and
     * drawOkaneOrDougu; index 0 is the left button.
     */
    public CCtrlView[] mpSelect = new CCtrlView[2];
    public CCtrlView[] mpSubText = new CCtrlView[3];
    public CCtrlView[] mpUI = new CCtrlView[61];
    public CCtrlView[] mpText = new CCtrlView[41];
    public CUIImageView[] mpGoldButton = new CUIImageView[4];
    public SLRectView[] mpRect = new SLRectView[10];
    /**
     * Digit images. Entries 0 and 1 sit in the two spinner buttons and entries 3 to 6 in the fixed
     * row of mpUI[2]; drawGoldMenu fills these six and leaves entry 2 unset.
     */
    public CUIImageView[] mpGoldView = new CUIImageView[7];
    /**
     * Width of each list button. The price label of a buy or sell row is placed 54 to the right of
     * this width.
     */
    public float MAINUI_W = APP.v().MAP_CMD_WIDTH3;
    /**
     * Raised by set() and cleared by the final step of whichever handler runs, so it reads true
     * while a shop is in progress.
     */
    public boolean flg = false;
    /**
     * Repaint request for the gold display, consumed by draw(). Steps set it after any change to
     * gold.
     */
    public boolean golddraw = false;
    /**
     * Indices into mpUI of the entry checkSelect last saw selected (miSelect) and highlighted
     * (miActive), or -1 for none. Handlers reset miSelect to -1 after acting so that one tap is
     * handled once.
     */
    public int miSelect = -1;
    public int miActive = -1;
    public CCtrlView mpSubUi = null;
    public CUIView mpModoruUi = null;
    public CUIView mpBackUi = null;
    public CUIView mpGoldUi = null;
    /**
     * Digit sheet, read as a grid of 5 columns by 3 rows of equal cells. drawGoldMenu and
     * checkGoldMenu cut digit d from column d % 5, row d / 5.
     */
    public SLImage mpNumImg;

    /**
     * Every widget slot starts null, and the drawing and release code tests for null before use.
     * set() repeats the same clearing for each new visit.
     */
    public Shop() {
        int i;
        for (i = 0; i < 61; i++) {
            this.mpUI[i] = null;
        }
        for (i = 0; i < 41; i++) {
            this.mpText[i] = null;
        }
        for (i = 0; i < 3; i++) {
            this.mpSubText[i] = null;
        }
        for (i = 0; i < 10; i++) {
            this.mpRect[i] = null;
        }
        // Loaded once per instance and freed only by release().
        this.mpNumImg = SLImage.CreateImage(APP.mpRes().getData("font_k00.png"), 4);
    }

    /**
     * Must be called before sync(); the handlers reach the message window, player data, sound and
     * map through app.
     */
    public void setGame(Dq1 app) {
        this.app = app;
    }

    /**
     * Labels for the shopNum indices. Some are fixed strings and the rest are gamedata texts
     * fetched by number on each call; index 22 and any unknown index return nullStr.
     */
    private String getShopStr(int mode) {
        switch (mode) {
            case 0:
                return "もどる";
            case 1:
                return APP.gamedata().getTextEx(58);
            case 2:
                return APP.gamedata().getTextEx(59);
            case 3:
                return APP.gamedata().getTextEx(68);
            case 4:
                return APP.gamedata().getTextEx(69);
            case 5:
                return APP.gamedata().getTextEx(3);
            case 6:
                return APP.gamedata().getTextEx(71);
            case 7:
                return "G";
            case 8:
                return "000";
            case 9:
                return " 0 0 0 G";
            case 10:
                return APP.gamedata().getTextEx(73);
            case 11:
                return APP.gamedata().getTextEx(62);
            case 12:
                return APP.gamedata().getTextEx(63);
            case 13:
                return APP.gamedata().getTextEx(40);
            case 14:
                return APP.gamedata().getTextEx(41);
            case 15:
                return APP.gamedata().getTextEx(15);
            case 16:
                return APP.gamedata().getTextEx(16);
            case 17:
                return APP.gamedata().getTextEx(60);
            case 18:
                return APP.gamedata().getTextEx(74);
            case 19:
                return "+";
            case 20:
                return "-";
            case 21:
                return APP.gamedata().getTextEx(85);
            case 22:
                return nullStr;
            default:
                return nullStr;
        }
    }

    /**
     * Frees only mpNumImg and nulls it, so a second call does nothing. Widget views are released
     * by the handlers' final steps, resetUi and deleteCtrlUiAll instead.
     */
    @Override
    public void release() {
        if (this.mpNumImg != null) {
            SLFunc.ObjRelease(this.mpNumImg);
            this.mpNumImg = null;
        }
    }

    /**
     * Starts a visit: records the packed shop number, raises flg and rewinds proc[0] to proc[2] so
     * the next sync() enters step 0. The widget arrays are set to null without being released, so
     * views from an earlier visit must already have been released by that visit's last step.
     */
    public void set(int no) {
        this.shopno = no;
        this.flg = true;
        int i;
        for (i = 0; i < this.winflg.length; i++) {
            this.winflg[i] = false;
            this.windraw[i] = false;
        }
        this.proc[0] = 0;
        this.proc[1] = 0;
        this.proc[2] = 0;
        for (i = 0; i < 61; i++) {
            this.mpUI[i] = null;
        }
        for (i = 0; i < 41; i++) {
            this.mpText[i] = null;
        }
        for (i = 0; i < 3; i++) {
            this.mpSubText[i] = null;
        }
        for (i = 0; i < 10; i++) {
            this.mpRect[i] = null;
        }
    }

    /**
     * Call after set(); each call advances the chosen handler by at most one step. Kinds 0x0000
     * and 0x1000 share shopItem with type 0 or 1, and 0x3000 and 0x4000 share shopItem2 the same
     * way. Kinds 0x8000 and above do nothing.
     */
    public void sync() {
        // the upper nibble of shopno selects the kind of shop
        switch (this.shopno & 0xf000) {
            case 0:
                shopItem(0);
                return;
            case 4096:
                shopItem(1);
                return;
            case 8192:
                shopAzukari();
                return;
            case 12288:
                shopItem2(0);
                return;
            case 16384:
                shopItem2(1);
                return;
            case 20480:
                shopYado();
                return;
            case 24576:
                shopMax();
                return;
            case 28672:
                king();
                return;
            default:
                return;
        }
    }

    /**
     * Buy and sell flow. Main steps: 0 greets and builds the base widgets, 10 shows the two choice
     * buttons, 100 waits for a choice, 200 runs the buy list and 300 the sell list. Step 900 says
     * message 2 and rebuilds the widgets, 910 returns to the choice buttons, and 999 releases
     * everything and clears flg. type picks both the message set getMessageData(3, type, n) and
     * the shop_list row group.
     */
    public void shopItem(int type) {
        if (this.message_visible) {
            this.app.mpMessage.mpTextView.visible();
        }
        // Step 0 does not wait on the message window, because set() has just rewound it and
        // nothing is showing yet. Every later step in this method waits until mpMessage.flg is
        // false.
        if (this.proc[0] == 0) {
            this.proc[0] = 10;
            this.app.mpMessage.set3(this.app.mpData.getMessageData(3, type, 0));
            this.golddraw = true;
            initUi();
        } else if (this.proc[0] == 10 && !this.app.mpMessage.flg) {
            this.winflg[0] = true;
            this.windraw[0] = true;
            this.proc[0] = 100;
            this.proc[1] = 0;
            this.proc[2] = 0;
            drawKainikita();
            this.mpModoruUi.visible();
        } else if (this.proc[0] == 100 && !this.app.mpMessage.flg) {
            updateScroll();
            if (this.proc[1] == 0) {
                if (this.mpSelect[0].getCtrlView().isTouchTrig() || this.mpSelect[1].getCtrlView().isTouchTrig()) {
                    this.app.sound.setSe(32, 5);
                }
                // The back button or back key takes priority over a choice made in the same call
                // and sends sub-step 999 to the farewell message.
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[1] = 999;
                } else if (this.mpSelect[0].getCtrlView().isSelect() || this.mpSelect[1].getCtrlView().isSelect()) {
                    drawItemMenu(false);
                    // tbl is cleared to -1 before refilling because the draw code treats any value
                    // above 0 as an entry; without this, leftovers from an earlier, longer list
                    // would still show.
                    this.tblcnt = 0;
                    for (int i = 0; i < this.tbl.length; i++) {
                        this.tbl[i] = -1;
                    }
                    if (this.mpSelect[0].getCtrlView().isSelect()) {
                        this.id[0] = 0;
                        this.miShopMode = 0;
                    } else if (this.mpSelect[1].getCtrlView().isSelect()) {
                        this.id[0] = 1;
                        this.miShopMode = 1;
                    }
                    // The choice buttons are released on every path out of step 100, either here
                    // or at the farewell in sub-step 999.
                    drawKainikita(false);
                    if (this.id[0] == 0) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 3), true);
                        this.message_visible = false;
                        this.proc[1] = 10;
                    } else if (this.id[0] == 1) {
                        // Only inventory slot 0 is tested. A nonzero value proceeds to the sell
                        // list; zero shows message 11 and jumps straight to step 900 without
                        // listing anything.
                        if (this.app.mpPlayerData.item[0] != 0) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 10), true);
                            this.message_visible = false;
                            this.proc[1] = 10;
                            return;
                        }
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 11), true);
                        this.windraw[0] = true;
                        this.winflg[1] = true;
                        this.message_visible = false;
                        this.proc[0] = 900;
                    } else {
                        this.proc[1] = 999;
                    }
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                // The text view is hidden and miSelect reset before the list opens, so the earlier
                // tap on a choice button is not read as a row.
                hideTextView();
                this.miSelect = -1;
                if (this.id[0] == 0) {
                    this.windraw[0] = true;
                    this.winflg[1] = true;
                    this.windraw[1] = true;
                    // The low byte picks the row. Type 0 with shopno 0x0002 copies 2, 3, 4, 9, 10
                    // and 16 and ends with tblcnt 6; row 5 stops at its first -1 with tblcnt 4.
                    int shopno2 = this.shopno & 255;
                    // The bound uses the length of the first row, 6, which is the width of every
                    // row.
                    for (int i = 0; i < shop_list[0][0].length && shop_list[type][shopno2][i] >= 0; i++) {
                        this.tbl[i] = shop_list[type][shopno2][i];
                        this.tblcnt++;
                    }
                    drawItemBuy(true);
                    this.proc[0] = 200;
                    this.proc[1] = 0;
                    this.proc[2] = 0;
                } else if (this.id[0] == 1) {
                    this.windraw[0] = true;
                    this.winflg[1] = true;
                    this.windraw[1] = true;
                    this.tblcnt = 0;
                    // Compacts the ten inventory slots into tbl, skipping values not above 0 and
                    // keeping bit 256. Slots holding 5, 0 and 0x10C give tbl 5, 0x10C with tblcnt
                    // 2.
                    for (int i = 0; i < 10; i++) {
                        if (this.app.mpPlayerData.item[i] > 0) {
                            this.tbl[this.tblcnt++] = this.app.mpPlayerData.item[i];
                        }
                    }
                    drawItemSell(true);
                    this.proc[0] = 300;
                    this.proc[1] = 0;
                    this.proc[2] = 0;
                }
            } else if (this.proc[1] == 999 && !this.app.mpMessage.flg) {
                // Leaving: farewell message 1, close window 0 and remove the choice buttons; step
                // 999 releases the rest once the message ends.
                this.app.redrawflg = true;
                this.golddraw = true;
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 1), true);
                this.winflg[0] = false;
                drawKainikita(false);
                this.proc[0] = 999;
            }
        } else if (this.proc[0] == 200 && !this.app.mpMessage.flg) {
            updateScroll();
            if (this.proc[1] == 0) {
                // checkSelect leaves miSelect at the mpUI index of the tapped row. drawItemBuy
                // puts row n at mpUI[n], so that index is also the position in tbl.
                checkSelect();
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[0] = 900;
                    this.mpModoruUi.resetTouchStateAll(0);
                } else if (this.miSelect != -1) {
                    // The asking price is twice sellval, so sellval 15 quotes 30G. Item 6 uses
                    // prompt 18 instead of 4. Graying the list stops further taps from being read
                    // while the prompt is up.
                    this.id[1] = this.tbl[this.miSelect];
                    this.miSelect = -1;
                    this.app.mpMessage.setItemID(this.id[1]);
                    this.app.mpMessage.setNumWord(0, GameData.itemtbl[this.id[1]].sellval * 2);
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, this.id[1] == 6 ? 18 : 4), true);
                    this.proc[1] = 5;
                    setGrayAll(true);
                }
            } else if (this.proc[1] == 5 && !this.app.mpMessage.flg) {
                this.app.redrawflg = true;
                this.app.mpMessage.drawflg = true;
                this.golddraw = true;
                this.windraw[1] = true;
                this.winflg[2] = true;
                if (this.app.mpMessage.val[0] == 0) {
                    this.proc[1] = 10;
                } else if (this.app.mpMessage.val[0] == 1) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 17), true);
                    this.proc[1] = 6;
                }
            } else if (this.proc[1] == 6 && !this.app.mpMessage.flg) {
                this.windraw[1] = true;
                this.winflg[2] = false;
                this.proc[1] = 0;
                // Redrawing the buy list rebuilds its buttons and ungrays mpBackUi, undoing the
                // setGrayAll done at selection.
                drawItemBuy(true);
                hideTextView();
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                // Checks run in order: gold, then the cap on item 18, then room in the bag. With
                // 25 gold and sellval 15, the 30G price fails first with message 5. Gold is taken
                // only after checkAddItem passes, so a full bag costs nothing.
                if (this.app.mpPlayerData.gold < GameData.itemtbl[this.id[1]].sellval * 2) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 5), true);
                    this.proc[0] = 900;
                } else if (this.id[1] != 18 || this.app.mpPlayerData.yakusou < 6) {
                    if (this.app.mpPlayerData.checkAddItem(this.id[1])) {
                        this.app.mpPlayerData.subGold(GameData.itemtbl[this.id[1]].sellval * 2);
                        this.golddraw = true;
                        // Type 0 goes through one more prompt in sub-step 20 before adding the
                        // item; other types add it directly in sub-step 200.
                        if (type == 0) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 7), true);
                            this.proc[1] = 20;
                        } else {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 9), true);
                            this.proc[1] = 200;
                        }
                    } else {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 6), true);
                        this.proc[0] = 900;
                    }
                } else {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 7), true);
                    this.proc[0] = 900;
                }
            } else if (this.proc[1] == 20 && !this.app.mpMessage.flg) {
                this.app.redrawflg = true;
                this.app.mpMessage.drawflg = true;
                this.golddraw = true;
                this.windraw[1] = true;
                this.winflg[2] = true;
                // Reply 0 shows message 8 and then adds and equips the item in sub-step 100. Any
                // other reply shows message 9 and only adds the item in sub-step 200.
                if (this.app.mpMessage.val[0] == 0) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 8), true);
                    this.proc[1] = 100;
                    return;
                }
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 9), true);
                this.proc[1] = 200;
            } else if (this.proc[1] == 100 && !this.app.mpMessage.flg) {
                this.app.mpPlayerData.addItem(this.id[1]);
                // find the slot of the item just added and equip it
                int i = 9;
                // Scanning down from slot 9 picks the highest-numbered slot that holds this id,
                // and that slot index is what equipSoubiItem receives.
                while (i >= 0 && this.app.mpPlayerData.item[i] != this.id[1]) {
                    i--;
                }
                this.app.mpPlayerData.equipSoubiItem(i);
                this.proc[0] = 900;
                return;
            } else if (this.proc[1] == 200 && !this.app.mpMessage.flg) {
                this.app.mpPlayerData.addItem(this.id[1]);
                this.proc[0] = 900;
            }
        } else if (this.proc[0] == 300 && !this.app.mpMessage.flg) {
            updateScroll();
            if (this.proc[1] == 0) {
                checkSelect();
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[0] = 900;
                } else if (this.miSelect != -1) {
                    // The id is masked with & 255 because inventory values may carry bit 256.
                    // Items whose table type has bit 256 are refused with message 12. Others are
                    // offered at plain sellval, half the buy price: sellval 15 sells for 15G
                    // against 30G to buy.
                    this.id[1] = this.tbl[this.miSelect] & 255;
                    this.app.mpMessage.setItemID(this.id[1]);
                    if ((GameData.itemtbl[this.id[1]].type & 256) != 0) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 12), true);
                        this.proc[0] = 900;
                    } else {
                        this.app.mpMessage.setNumWord(0, GameData.itemtbl[this.id[1]].sellval);
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 13), true);
                        this.proc[1] = 10;
                    }
                    setGrayAll(true);
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                this.app.redrawflg = true;
                this.app.mpMessage.drawflg = true;
                this.golddraw = true;
                this.windraw[0] = true;
                this.windraw[1] = true;
                this.winflg[2] = true;
                // On reply 0 the sale goes ahead unless the entry has bit 256 and the item type
                // has bit 32 together, which shows message 16 instead. Reply 1, the back button or
                // the back key cancel with message 15.
                if (this.app.mpMessage.val[0] == 0) {
                    if ((this.tbl[this.miSelect] & 256) == 0 || (GameData.itemtbl[this.id[1]].type & 32) == 0) {
                        if (this.app.mpMessage.val[0] == 0) {
                            // Gold is added here. The item itself is removed in sub-step 100,
                            // after thanks message 14 has finished.
                            this.app.mpPlayerData.addGold(GameData.itemtbl[this.id[1]].sellval);
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 14), true);
                            this.proc[1] = 100;
                        }
                    } else {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 16), true);
                        this.proc[0] = 900;
                    }
                } else if (this.app.mpMessage.val[0] == 1 || this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 15), true);
                    this.proc[0] = 900;
                }
            } else if (this.proc[1] == 100 && !this.app.mpMessage.flg) {
                // delItem is given miSelect, the list position, as the slot. tbl is then rebuilt
                // from the inventory the same way as when the list was opened.
                this.app.mpPlayerData.delItem(this.miSelect, false);
                this.miSelect = -1;
                int i;
                for (i = 0; i < this.tbl.length; i++) {
                    this.tbl[i] = -1;
                }
                this.tblcnt = 0;
                for (i = 0; i < 10; i++) {
                    if (this.app.mpPlayerData.item[i] > 0) {
                        this.tbl[this.tblcnt++] = this.app.mpPlayerData.item[i];
                    }
                }
                this.proc[0] = 900;
            }
        } else if (this.proc[0] == 900 && !this.app.mpMessage.flg) {
            // Common return point for finished, refused or cancelled actions. Message 2 plays, and
            // resetUi releases the list, info box and base widgets and then builds fresh base
            // widgets, since shopno here is never 0x7000.
            this.app.redrawflg = true;
            this.golddraw = true;
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type, 2), true);
            this.proc[0] = 910;
            resetUi();
            this.miSelect = -1;
        } else if (this.proc[0] == 910 && !this.app.mpMessage.flg) {
            // Back to the choice buttons at step 100 with all sub-steps zeroed. Any sub-panel
            // views still held are released here.
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            this.winflg[0] = true;
            this.windraw[0] = true;
            this.winflg[1] = false;
            this.winflg[2] = false;
            this.proc[0] = 100;
            this.proc[1] = 0;
            this.proc[2] = 0;
            this.miSelect = -1;
            drawKainikita();
            if (this.mpSubText[0] != null) {
                SLFunc.ObjRelease(this.mpSubText[0]);
                this.mpSubText[0] = null;
            }
            if (this.mpSubText[1] != null) {
                SLFunc.ObjRelease(this.mpSubText[1]);
                this.mpSubText[1] = null;
            }
            if (this.mpSubText[2] != null) {
                SLFunc.ObjRelease(this.mpSubText[2]);
                this.mpSubText[2] = null;
            }
            if (this.mpSubUi != null) {
                SLFunc.ObjRelease(this.mpSubUi);
                this.mpSubUi = null;
            }
        } else if (this.proc[0] == 999 && !this.app.mpMessage.flg) {
            // Final step: releases the base widgets and the choice buttons. Clearing flg marks the
            // visit as finished, and the nulled fields let a later set() and initUi start clean.
            this.flg = false;
            SLFunc.ObjRelease(this.mpBackUi);
            SLFunc.ObjRelease(this.mpModoruUi);
            SLFunc.ObjRelease(this.mpGoldUi);
            this.mpGoldUi = null;
            this.mpModoruUi = null;
            this.mpBackUi = null;
            drawKainikita(false);
        }
    }

    /**
     * Storage flow moving gold and items between the player and azuke_gold / azuke_item, using
     * message set 2. Step 100 picks a side: left sets miShopMode 2 and id[0] 0, right sets 3 and
     * 1. Steps 200 and 500 then pick gold or items, 300 and 600 move gold with the two-digit
     * picker, and 400 and 700 move items one unit at a time. Step 800 says message 29, 900 and 910
     * return to step 100, and 999 releases everything.
     */
    public void shopAzukari() {
        if (this.proc[0] == 0) {
            this.proc[0] = 10;
            this.app.mpMessage.set3(this.app.mpData.getMessageData(3, 2, 0));
            this.golddraw = true;
            initUi();
        } else if (this.proc[0] == 10 && !this.app.mpMessage.flg) {
            this.winflg[0] = true;
            this.windraw[0] = true;
            this.proc[0] = 100;
            this.proc[1] = 0;
            this.proc[2] = 0;
            drawAzukeru();
            this.mpModoruUi.visible();
        } else if (this.proc[0] == 100 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                if (this.mpSelect[0].getCtrlView().isTouchTrig() || this.mpSelect[1].getCtrlView().isTouchTrig()) {
                    this.app.sound.setSe(32, 5);
                }
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[1] = 999;
                } else if (this.mpSelect[0].getCtrlView().isSelect() || this.mpSelect[1].getCtrlView().isSelect()) {
                    if (this.mpSelect[0].getCtrlView().isSelect()) {
                        this.miShopMode = 2;
                        this.id[0] = 0;
                    } else if (this.mpSelect[1].getCtrlView().isSelect()) {
                        this.miShopMode = 3;
                        this.id[0] = 1;
                    }
                    // The side buttons are released here; sub-step 10 replaces them with the
                    // gold-or-items pair from drawOkaneOrDougu.
                    deleteCtrlUi(this.mpSelect[0]);
                    deleteCtrlUi(this.mpSelect[1]);
                    // The picker is reset to 00 thousand, and index[2] is 1, naming the second
                    // digit.
                    this.index[0] = 0;
                    this.index[1] = 0;
                    this.index[2] = 1;
                    this.index[3] = 0;
                    if (this.id[0] == 0) {
                        this.app.redrawflg = true;
                        this.golddraw = true;
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 3), true);
                        this.proc[1] = 10;
                    } else if (this.id[0] == 1) {
                        // The right side is refused only when azuke_gold and getAzukeItemCnt() are
                        // both 0; either one alone is enough to continue to the gold-or-items
                        // choice.
                        if (this.app.mpPlayerData.azuke_gold == 0 && this.app.mpPlayerData.getAzukeItemCnt() == 0) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 4), true);
                            drawAzukariMenu(false);
                            this.proc[0] = 900;
                        } else {
                            this.app.redrawflg = true;
                            this.golddraw = true;
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 5), true);
                            this.proc[1] = 10;
                        }
                    } else {
                        this.proc[1] = 999;
                    }
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                this.winflg[2] = true;
                this.windraw[2] = true;
                this.proc[1] = 0;
                this.proc[2] = 0;
                if (this.id[0] == 0) {
                    this.proc[0] = 200;
                    drawOkaneOrDougu();
                } else if (this.id[0] == 1) {
                    this.proc[0] = 500;
                    drawOkaneOrDougu();
                }
            } else if (this.proc[1] == 999 && !this.app.mpMessage.flg) {
                this.app.redrawflg = true;
                this.golddraw = true;
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 1), true);
                this.winflg[0] = false;
                if (this.mpSelect[0] != null) {
                    SLFunc.ObjRelease(this.mpSelect[0]);
                    this.mpSelect[0] = null;
                }
                if (this.mpSelect[1] != null) {
                    SLFunc.ObjRelease(this.mpSelect[1]);
                    this.mpSelect[1] = null;
                }
                this.proc[0] = 999;
            }
        } else if (this.proc[0] == 200 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                if (this.mpSelect[0].getCtrlView().isTouchTrig() || this.mpSelect[1].getCtrlView().isTouchTrig()) {
                    this.app.sound.setSe(32, 5);
                }
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[0] = 900;
                    deleteCtrlUi(this.mpSelect[0]);
                    deleteCtrlUi(this.mpSelect[1]);
                } else if (this.mpSelect[0].getCtrlView().isSelect() || this.mpSelect[1].getCtrlView().isSelect()) {
                    if (this.mpSelect[0].getCtrlView().isSelect()) {
                        this.id[2] = 0;
                    } else if (this.mpSelect[1].getCtrlView().isSelect()) {
                        this.id[2] = 1;
                    }
                    deleteCtrlUi(this.mpSelect[0]);
                    deleteCtrlUi(this.mpSelect[1]);
                    drawAzukariMenu2(false);
                    this.tblcnt = 0;
                    for (int i = 0; i < this.tbl.length; i++) {
                        this.tbl[i] = -1;
                    }
                    if (this.id[2] == 0) {
                        // azuke_gold is capped at 99000. At or above the cap, message 7 ends the
                        // deposit before the picker opens.
                        if (this.app.mpPlayerData.azuke_gold >= 99000) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 7), true);
                            this.windraw[2] = true;
                            this.winflg[1] = true;
                            this.proc[0] = 900;
                            return;
                        }
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 6), true);
                        this.proc[1] = 10;
                    } else if (this.id[2] == 1) {
                        // As in shopItem, only inventory slot 0 decides whether there is anything
                        // to store.
                        if (this.app.mpPlayerData.item[0] != 0) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 12), true);
                            this.proc[1] = 10;
                            return;
                        }
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 10), true);
                        this.windraw[2] = true;
                        this.winflg[1] = true;
                        this.proc[0] = 900;
                    } else {
                        this.proc[0] = 900;
                    }
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                if (this.id[2] == 0) {
                    this.windraw[2] = true;
                    this.winflg[1] = true;
                    this.windraw[1] = true;
                    this.proc[0] = 300;
                    this.proc[1] = 0;
                    this.proc[2] = 0;
                    drawGoldMenu();
                } else if (this.id[2] == 1) {
                    this.windraw[2] = true;
                    this.winflg[1] = true;
                    this.windraw[1] = true;
                    this.tblcnt = 0;
                    // Same compaction as in shopItem: nonzero inventory values go into tbl with
                    // bit 256 kept. drawAzukariItem reads the inventory itself, while the step-400
                    // code reads tbl[miSelect].
                    for (int i = 0; i < 10; i++) {
                        if (this.app.mpPlayerData.item[i] > 0) {
                            this.tbl[this.tblcnt++] = this.app.mpPlayerData.item[i];
                        }
                    }
                    this.proc[0] = 400;
                    this.proc[1] = 0;
                    this.proc[2] = 0;
                    drawAzukariItem(true);
                }
            }
        } else if (this.proc[0] == 300 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                // checkGoldMenu updates index[0] and index[1] from the spinner and fill buttons.
                // mpUI[3] is the confirm button made by drawGoldMenu.
                checkGoldMenu();
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[0] = 900;
                    deleteCtrlUi(this.mpUI[5]);
                    this.mpUI[5] = null;
                } else if (this.mpUI[3].getCtrlView().isSelect()) {
                    deleteCtrlUi(this.mpUI[5]);
                    this.mpUI[5] = null;
                    // Two digits give 0 to 99000 in steps of 1000, so digits 4 and 7 make 47000.
                    // Zero skips to step 900 without any message.
                    this.id[1] = (this.index[0] * 10000) + (this.index[1] * 1000);
                    if (this.id[1] == 0) {
                        this.proc[0] = 900;
                    } else {
                        drawAzukariGold(false);
                        drawAzukariGold2(false);
                        // Checks in order: more than the carried gold shows message 9, and a
                        // stored total above 99000 shows message 7. With 95000 stored, depositing
                        // 5000 would give 100000 and is refused.
                        if (this.id[1] > this.app.mpPlayerData.gold) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 9), true);
                            this.proc[0] = 900;
                        } else if (this.app.mpPlayerData.azuke_gold + this.id[1] > 99000) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 7), true);
                            this.proc[0] = 900;
                        } else {
                            this.app.mpMessage.setNumWord(0, this.id[1]);
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 8), true);
                            this.proc[1] = 10;
                        }
                    }
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                // The gold moves only here, after confirmation message 8 has finished.
                this.app.mpPlayerData.subGold(this.id[1]);
                this.app.mpPlayerData.azuke_gold += this.id[1];
                this.proc[0] = 900;
            }
        } else if (this.proc[0] == 400 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                hideTextView();
                checkSelect();
                updateScroll();
                this.okflg = false;
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[0] = 900;
                } else if (this.miSelect != -1) {
                    this.id[1] = this.tbl[this.miSelect] & 255;
                    this.app.mpMessage.setItemID(this.id[1]);
                    // Each stored id is capped at 99 units. When azuke_item[id] is already 99,
                    // message 13 refuses the item.
                    if (this.app.mpPlayerData.azuke_item[this.id[1]] >= 99) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 13), true);
                        this.proc[0] = 900;
                    } else {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 14), true);
                        this.proc[1] = 10;
                    }
                    setGrayAll(true);
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                // The item is stored when the entry lacks bit 256 or its type lacks bit 32;
                // otherwise messages 16 and 17 play and nothing moves. Storing increments
                // azuke_item[id] and deletes inventory slot miSelect.
                if ((this.tbl[this.miSelect] & 256) == 0 || (GameData.itemtbl[this.id[1]].type & 32) == 0) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 15), true);
                    this.proc[1] = 200;
                    this.app.mpPlayerData.azuke_item[this.id[1]]++;
                    this.app.mpPlayerData.delItem(this.miSelect, false);
                    this.miSelect = -1;
                } else {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 16), true);
                    this.proc[1] = 100;
                }
            } else if (this.proc[1] == 100 && !this.app.mpMessage.flg) {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 17), true);
                this.proc[1] = 200;
            } else if (this.proc[1] == 200 && !this.app.mpMessage.flg) {
                // If slot 0 is now empty the flow ends. Otherwise message 18 asks whether to
                // continue, and sub-step 210 reads the reply.
                if (this.app.mpPlayerData.item[0] == 0) {
                    this.proc[0] = 900;
                } else {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 18), true);
                    this.proc[1] = 210;
                }
            } else if (this.proc[1] == 210 && !this.app.mpMessage.flg) {
                // Reply 0 rebuilds the list over three sub-steps: 210 shows message 12, 215 resets
                // and redraws the widgets, and 220 rebuilds tbl and returns to sub-step 0 of step
                // 400.
                if (this.app.mpMessage.val[0] == 0) {
                    this.app.redrawflg = true;
                    this.app.mpMessage.drawflg = true;
                    this.golddraw = true;
                    this.windraw[2] = true;
                    this.windraw[1] = true;
                    this.winflg[2] = true;
                    this.winflg[3] = true;
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 12), true);
                    this.proc[1] = 215;
                    this.app.mpMessage.removeYesNo();
                } else {
                    this.proc[0] = 900;
                }
            } else if (this.proc[1] == 215 && !this.app.mpMessage.flg) {
                this.proc[1] = 220;
                resetUi();
                // drawAzukariItem builds its buttons straight from the inventory and seeds tbl[0],
                // so the list appears one call before sub-step 220 fully rebuilds tbl.
                drawAzukariItem(true);
            } else if (this.proc[1] == 220 && !this.app.mpMessage.flg) {
                this.windraw[1] = true;
                this.winflg[3] = false;
                int i;
                for (i = 0; i < this.tbl.length; i++) {
                    this.tbl[i] = -1;
                }
                this.tblcnt = 0;
                for (i = 0; i < 10; i++) {
                    if (this.app.mpPlayerData.item[i] > 0) {
                        this.tbl[this.tblcnt++] = this.app.mpPlayerData.item[i];
                    }
                }
                this.proc[0] = 400;
                this.proc[1] = 0;
                this.proc[2] = 0;
            }
        } else if (this.proc[0] == 500 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                if (this.mpSelect[0].getCtrlView().isTouchTrig() || this.mpSelect[1].getCtrlView().isTouchTrig()) {
                    this.app.sound.setSe(32, 5);
                }
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.proc[0] = 900;
                    deleteCtrlUi(this.mpSelect[0]);
                    deleteCtrlUi(this.mpSelect[1]);
                } else if (this.mpSelect[0].getCtrlView().isSelect() || this.mpSelect[1].getCtrlView().isSelect()) {
                    if (this.mpSelect[0].getCtrlView().isSelect()) {
                        this.id[2] = 0;
                    } else if (this.mpSelect[1].getCtrlView().isSelect()) {
                        this.id[2] = 1;
                    }
                    deleteCtrlUi(this.mpSelect[0]);
                    deleteCtrlUi(this.mpSelect[1]);
                    drawAzukariMenu3(false);
                    this.tblcnt = 0;
                    for (int i = 0; i < this.tbl.length; i++) {
                        this.tbl[i] = -1;
                    }
                    if (this.id[2] == 0) {
                        // With nothing stored, message 20 ends the flow here. Otherwise the stored
                        // total is passed with setNumWord for message 19.
                        if (this.app.mpPlayerData.azuke_gold == 0) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 20), true);
                            this.windraw[2] = true;
                            this.winflg[1] = true;
                            this.proc[0] = 900;
                            return;
                        }
                        this.app.mpMessage.setNumWord(0, this.app.mpPlayerData.azuke_gold);
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 19), true);
                        this.proc[1] = 10;
                    } else if (this.id[2] == 1) {
                        if (this.app.mpPlayerData.getAzukeItemCnt() == 0) {
                            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 24), true);
                            this.windraw[2] = true;
                            this.winflg[1] = true;
                            this.proc[0] = 900;
                            return;
                        }
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 25), true);
                        this.proc[1] = 10;
                    } else {
                        this.proc[0] = 900;
                    }
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                if (this.id[2] == 0) {
                    this.windraw[2] = true;
                    this.winflg[1] = true;
                    this.windraw[1] = true;
                    this.proc[0] = 600;
                    this.proc[1] = 0;
                    this.proc[2] = 0;
                    drawGoldMenu();
                } else if (this.id[2] == 1) {
                    this.windraw[2] = true;
                    this.winflg[1] = true;
                    this.windraw[1] = true;
                    this.tblcnt = 0;
                    // drawHikidasiItem, called below, refills tbl with ids 1 to 40 and sets tblcnt
                    // to 40.
                    for (int i = 0; i < this.app.mpPlayerData.azuke_item.length; i++) {
                        this.tbl[this.tblcnt++] = i;
                    }
                    drawAzukariMenu2(true);
                    drawHikidasiItem();
                    this.proc[0] = 700;
                    this.proc[1] = 0;
                    this.proc[2] = 0;
                }
            }
        } else if (this.proc[0] == 600 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                checkGoldMenu();
                // Backing out of the withdraw picker goes to step 800 for message 29 rather than
                // straight to step 900.
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    drawAzukariGold(false);
                    drawAzukariGold2(false);
                    deleteCtrlUi(this.mpUI[5]);
                    this.mpUI[5] = null;
                    this.proc[0] = 800;
                } else if (this.mpUI[3].getCtrlView().isSelect()) {
                    deleteCtrlUi(this.mpUI[5]);
                    this.mpUI[5] = null;
                    // Same digit arithmetic as the deposit picker. Zero goes to step 800, more
                    // than azuke_gold shows message 21, and a carried total above 99999 shows
                    // message 22. With 98000 carried, withdrawing 3000 would give 101000 and is
                    // refused.
                    this.id[1] = (this.index[0] * 10000) + (this.index[1] * 1000);
                    drawAzukariGold(false);
                    drawAzukariGold2(false);
                    if (this.id[1] == 0) {
                        this.proc[0] = 800;
                    } else if (this.id[1] > this.app.mpPlayerData.azuke_gold) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 21), true);
                        this.proc[0] = 900;
                    } else if (this.app.mpPlayerData.gold + this.id[1] > 99999) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 22), true);
                        this.proc[0] = 900;
                    } else {
                        this.app.mpMessage.setNumWord(0, this.id[1]);
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 23), true);
                        this.proc[1] = 10;
                    }
                } else {
                    this.index[this.index[2]] = (this.index[this.index[2]] + 10) % 10;
                    drawAzukariGold3(true);
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                // Transfer after message 23 finishes: the carried gold rises and azuke_gold falls
                // by the same amount.
                this.app.mpPlayerData.addGold(this.id[1]);
                this.app.mpPlayerData.azuke_gold -= this.id[1];
                this.proc[0] = 900;
            }
        } else if (this.proc[0] == 700 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                checkSelect();
                updateScroll();
                this.okflg = false;
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    resetUi();
                    this.proc[0] = 800;
                } else if (this.miSelect != -1) {
                    // drawHikidasiItem places the button for stored id i at mpUI[i], so the
                    // selected index is the item id itself.
                    this.id[1] = this.miSelect;
                    this.app.mpMessage.setItemID(this.id[1]);
                    // Only room in the bag is checked here; the unit leaves storage later, in
                    // sub-step 100, 110 or 120.
                    if (this.app.mpPlayerData.checkAddItem(this.id[1])) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 14), true);
                        this.proc[1] = 10;
                    } else {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 26), true);
                        this.proc[0] = 900;
                    }
                    setGrayAll(true);
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 27), true);
                this.proc[1] = 100;
            } else if (this.proc[1] == 100 && !this.app.mpMessage.flg) {
                // When getAzukeItemCnt() reports 1, the unit is moved and the flow ends. Otherwise
                // message 28 asks whether to take more, and the unit is moved in sub-step 110 or
                // 120 whatever the reply.
                if (this.app.mpPlayerData.getAzukeItemCnt() == 1) {
                    this.app.mpPlayerData.azuke_item[this.id[1]]--;
                    this.app.mpPlayerData.addItem(this.id[1]);
                    this.proc[0] = 900;
                } else {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 28), true);
                    resetUi();
                    this.proc[1] = 110;
                }
            } else if (this.proc[1] == 110 && !this.app.mpMessage.flg) {
                // Reply 0 keeps going: message 25 plays, then sub-step 120 moves the unit and
                // rebuilds the list. Any other reply moves the unit and ends the flow.
                if (this.app.mpMessage.val[0] == 0) {
                    this.app.redrawflg = true;
                    this.app.mpMessage.drawflg = true;
                    this.golddraw = true;
                    this.windraw[2] = true;
                    this.windraw[1] = true;
                    this.winflg[2] = true;
                    this.winflg[3] = true;
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 25), true);
                    this.proc[1] = 120;
                } else {
                    this.app.mpPlayerData.azuke_item[this.id[1]]--;
                    this.app.mpPlayerData.addItem(this.id[1]);
                    this.proc[0] = 900;
                }
            } else if (this.proc[1] == 120 && !this.app.mpMessage.flg) {
                // After one unit moves, tbl is rebuilt from the ids whose stored count is above 0,
                // and drawHikidasiItem then redraws the list from azuke_item.
                this.app.mpPlayerData.azuke_item[this.id[1]]--;
                this.app.mpPlayerData.addItem(this.id[1]);
                this.windraw[1] = true;
                this.winflg[3] = false;
                int i;
                for (i = 0; i < this.tbl.length; i++) {
                    this.tbl[i] = -1;
                }
                this.tblcnt = 0;
                for (i = 0; i < this.app.mpPlayerData.azuke_item.length; i++) {
                    if (this.app.mpPlayerData.azuke_item[i] > 0) {
                        this.tbl[this.tblcnt++] = i;
                    }
                }
                drawHikidasiItem();
                this.miSelect = -1;
                this.proc[0] = 700;
                this.proc[1] = 0;
                this.proc[2] = 0;
            }
        } else if (this.proc[0] == 800 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 29), true);
            this.proc[0] = 900;
        } else if (this.proc[0] == 900 && !this.app.mpMessage.flg) {
            // Same return point as in shopItem, plus removeYesNo so no prompt buttons carry over
            // into the next choice.
            this.app.redrawflg = true;
            this.golddraw = true;
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 2, 2), true);
            this.proc[0] = 910;
            resetUi();
            this.app.mpMessage.removeYesNo();
        } else if (this.proc[0] == 910 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            this.winflg[0] = true;
            this.windraw[0] = true;
            this.winflg[1] = false;
            this.winflg[2] = false;
            this.proc[0] = 100;
            this.proc[1] = 0;
            this.proc[2] = 0;
            drawAzukeru();
        } else if (this.proc[0] == 999 && !this.app.mpMessage.flg) {
            // Release goes through deleteUi and deleteCtrlUi, which skip null fields, so this step
            // works whichever side buttons still exist.
            this.flg = false;
            deleteUi(this.mpBackUi);
            deleteUi(this.mpModoruUi);
            deleteUi(this.mpGoldUi);
            deleteCtrlUi(this.mpSelect[0]);
            deleteCtrlUi(this.mpSelect[1]);
            this.mpBackUi = null;
            this.mpModoruUi = null;
            this.mpGoldUi = null;
            this.mpSelect[0] = null;
            this.mpSelect[1] = null;
        }
    }

    /**
     * One-item sale using message set type + 3: type 0 sells item 22 and type 1 sells item 23.
     * Step 0 quotes the price, step 10 acts on the reply, and steps 900 and 999 close the dialog.
     */
    public void shopItem2(int type) {
        int cost;
        int no;
        // The price depends on the type and, for type 0, on mpMap.no: map 1 costs 24, map 6 costs
        // 16 and any other map 32. Type 1 always costs 12.
        if (type == 0) {
            no = 22;
            if (this.app.mpMap.no == 1) {
                cost = 24;
            } else if (this.app.mpMap.no == 6) {
                cost = 16;
            } else {
                cost = 32;
            }
        } else {
            no = 23;
            cost = 12;
        }
        if (this.proc[0] == 0) {
            this.golddraw = true;
            // setNumWord comes before set3 so the greeting can show the price.
            this.app.mpMessage.setNumWord(0, cost);
            this.app.mpMessage.set3(this.app.mpData.getMessageData(3, type + 3, 0));
            this.proc[0] = 10;
            initUi();
        } else if (this.proc[0] == 10 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            this.golddraw = true;
            if (this.app.mpMessage.val[0] == 0) {
                // checkKagi runs before kagi is read, so the cap of 6 uses a fresh count. Checks
                // in order: gold (message 2), the cap for type 0 (message 5), then room in the bag
                // (message 3). Gold is taken only when the item fits.
                this.app.checkKagi();
                if (this.app.mpPlayerData.gold < cost) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type + 3, 2), true);
                    this.proc[0] = 900;
                } else if (type != 0 || this.app.mpPlayerData.kagi < 6) {
                    if (this.app.mpPlayerData.checkAddItem(no)) {
                        this.app.mpPlayerData.subGold(cost);
                        this.golddraw = true;
                        this.app.mpPlayerData.addItem(no);
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type + 3, 4), true);
                    } else {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type + 3, 3), true);
                        this.proc[0] = 999;
                    }
                } else {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type + 3, 5), true);
                    this.proc[0] = 999;
                }
            } else {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type + 3, 1), true);
                this.proc[0] = 999;
            }
        } else if (this.proc[0] == 900 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, type + 3, 1), true);
            this.proc[0] = 999;
        } else if (this.proc[0] == 999 && !this.app.mpMessage.flg) {
            // Final step: releases the three base views and clears flg.
            this.flg = false;
            SLFunc.ObjRelease(this.mpBackUi);
            SLFunc.ObjRelease(this.mpGoldUi);
            SLFunc.ObjRelease(this.mpModoruUi);
            this.mpBackUi = null;
            this.mpGoldUi = null;
            this.mpModoruUi = null;
        }
        if (this.app.mpMessage.flg) {
            boolean selflg = this.app.mpMessage.selflg;
        }
    }

    /**
     * Charges for a full hp/mp restore, fading out and back with bgm 12 played in between. From
     * step 110 on, the steps do not wait on the message window. Step 110 waits for the mask, 120
     * for the sound and a countdown, 130 for the mask again plus 20 more calls, and 200 for
     * app.fadeflg to drop.
     */
    public void shopYado() {
        int cost;
        // Cost by mpMap.no: map 5 costs 3, 6 costs 24, 7 costs 6, 8 costs 12 and any other map 50.
        if (this.app.mpMap.no == 5) {
            cost = 3;
        } else if (this.app.mpMap.no == 6) {
            cost = 24;
        } else if (this.app.mpMap.no == 7) {
            cost = 6;
        } else if (this.app.mpMap.no == 8) {
            cost = 12;
        } else {
            cost = 50;
        }
        if (this.proc[0] == 0) {
            this.golddraw = true;
            this.app.mpMessage.setNumWord(0, cost);
            this.app.mpMessage.set3(this.app.mpData.getMessageData(3, 5, 0));
            this.proc[0] = 10;
            initUi();
        } else if (this.proc[0] == 10 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            this.golddraw = true;
            if (this.app.mpMessage.val[0] == 0) {
                // Not enough gold shows message 2. Otherwise the cost is taken right away, before
                // the restore in step 100.
                if (this.app.mpPlayerData.gold < cost) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 5, 2), true);
                    this.proc[0] = 900;
                } else {
                    this.app.mpPlayerData.subGold(cost);
                    this.golddraw = true;
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 5, 1), true);
                    this.proc[0] = 100;
                }
            } else {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 5, 5), true);
                this.proc[0] = 999;
            }
        } else if (this.proc[0] == 100 && !this.app.mpMessage.flg) {
            // hp and mp are set to their maxima. setFade then starts the fade-out, and the message
            // frame's priority drops to 0 for its duration.
            this.app.mpPlayerData.hp = this.app.mpPlayerData.maxhp;
            this.app.mpPlayerData.mp = this.app.mpPlayerData.maxmp;
            this.app.mpMask.setFade(300, 0, true);
            APP.mpMessage().mpTextView.getFrameView().setPriority(0);
            APP.mpMessage().mpTextView.calc();
            this.proc[0] = 110;
        } else if (this.proc[0] == 110) {
            // Once the mask reports the fade as done, bgm 12 starts and proc[1] is set to 6 as a
            // countdown while the text is hidden.
            if (APP.mpMask().mbMaskEnd) {
                this.app.sound.setBgm(12);
                this.proc[0] = 120;
                this.proc[1] = 6;
                APP.mpMessage().mpTextView.hide();
                APP.mpMessage().mbHideText = true;
            } else {
                this.app.mpMessage.drawflg = true;
                this.app.redrawflg = true;
                this.golddraw = true;
            }
        } else if (this.proc[0] == 120) {
            // proc[1] falls by one per call. The fade-in starts only when sound.check(12) returns
            // -1 and proc[1] has gone below 0, which takes at least 7 calls after step 110 set it
            // to 6.
            this.proc[1]--;
            if (this.app.sound.check(12) == -1 && this.proc[1] < 0) {
                this.app.mpMessage.drawflg = false;
                if (this.proc[1] <= 0) {
                    this.app.redrawflg = true;
                    this.app.mpMask.setFade(-300, 0, false);
                    this.proc[0] = 130;
                    // proc[1] is reused as a delay: once the mask is done, 1000 falls by 50 per
                    // call, so 20 calls pass before step 200.
                    this.proc[1] = 1000;
                    this.app.setMapBgm(true, false);
                }
            }
        } else if (this.proc[0] == 130) {
            if (APP.mpMask().mbMaskEnd) {
                this.proc[1] -= 50;
                if (this.proc[1] <= 0) {
                    this.proc[0] = 200;
                }
            }
        } else if (this.proc[0] == 200) {
            if (this.app.fadeflg) {
                this.app.redrawflg = true;
            } else {
                this.app.redrawflg = true;
                // Message 4 is shown only when eventflg[0] is set and both eventflg[4] and
                // eventflg[13] are clear; every other case gets message 3.
                if (!this.app.mpData.eventflg[0] || this.app.mpData.eventflg[4] || this.app.mpData.eventflg[13]) {
                    this.app.mpMessage.set3(this.app.mpData.getMessageData(3, 5, 3));
                } else {
                    this.app.mpMessage.set3(this.app.mpData.getMessageData(3, 5, 4));
                }
                // The message frame goes back to priority 2 and text is unhidden before the
                // closing message.
                APP.mpMessage().mpTextView.getFrameView().setPriority(2);
                APP.mpMessage().mbHideText = false;
                this.proc[0] = 999;
            }
        } else if (this.proc[0] == 900 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 5, 5), true);
            this.proc[0] = 999;
        } else if (this.proc[0] == 999 && !this.app.mpMessage.flg) {
            this.flg = false;
            SLFunc.ObjRelease(this.mpBackUi);
            SLFunc.ObjRelease(this.mpGoldUi);
            SLFunc.ObjRelease(this.mpModoruUi);
            this.mpGoldUi = null;
            this.mpBackUi = null;
            this.mpModoruUi = null;
        }
    }

    /**
     * Offers to exchange an inventory item for item no. Step 0 checks the caps, steps 100 and 110
     * ask, 120 lists the inventory, and 200 picks and confirms the item to drop. Step 900 clears
     * the source flag and 999 releases everything.
     */
    public void shopMax() {
        int no;
        // Source of the item id: bits 0xf00 equal to 0x100 take item_no, 0x200 take column 1 of
        // posevt_info[item_id], and any other value takes the low byte of shopno.
        if ((this.shopno & 0xf00) == 256) {
            no = this.item_no;
        } else if ((this.shopno & 0xf00) == 512) {
            no = GameData.posevt_info[this.item_id][1];
        } else {
            no = this.shopno & 255;
        }
        if (this.proc[0] == 0) {
            initUi();
            // The gold box made by initUi is released at once; this flow shows no gold.
            SLFunc.ObjRelease(this.mpGoldUi);
            this.mpGoldUi = null;
            this.app.mpMessage.setItemID2(no);
            // Items 22 and 18 are capped at 6 held (kagi, yakusou). At the cap, message 7 leads
            // straight to step 900.
            if ((no == 22 && this.app.mpPlayerData.kagi >= 6) || (no == 18 && this.app.mpPlayerData.yakusou >= 6)) {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 7), true);
                this.proc[0] = 900;
            } else {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 0), true);
                this.proc[0] = 100;
            }
        } else if (this.proc[0] == 100 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 1), true);
            this.proc[0] = 110;
        } else if (this.proc[0] == 110 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            if (this.app.mpMessage.val[0] == 0) {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 2), true);
                this.proc[0] = 120;
                return;
            }
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 6), true);
            this.proc[0] = 900;
            setGrayAll(true);
        } else if (this.proc[0] == 120 && !this.app.mpMessage.flg) {
            this.winflg[1] = true;
            this.windraw[1] = true;
            int i;
            for (i = 0; i < this.tbl.length; i++) {
                this.tbl[i] = -1;
            }
            this.tblcnt = 0;
            for (i = 0; i < 10; i++) {
                if (this.app.mpPlayerData.item[i] > 0) {
                    this.tbl[this.tblcnt++] = this.app.mpPlayerData.item[i];
                }
            }
            // Old buttons are released before drawSuteruItem builds the list. drawSuteruItem also
            // sets miShopMode to 1, so the info panel uses its non-buy layout.
            deleteCtrlUiAll();
            drawSuteruItem();
            this.mpBackUi.setTouchActionChild(true);
            setAutoDeleteAll(false);
            this.mpModoruUi.visible();
            hideTextView();
            this.proc[0] = 200;
            this.proc[1] = 0;
            this.proc[2] = 0;
            this.miSelect = -1;
        } else if (this.proc[0] == 200 && !this.app.mpMessage.flg) {
            if (this.proc[1] == 0) {
                updateScroll();
                checkSelect();
                // Back returns to step 100, which asks again with message 1 instead of leaving.
                if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                    this.app.redrawflg = true;
                    this.app.mpMessage.drawflg = true;
                    this.winflg[1] = false;
                    this.proc[0] = 100;
                    setGrayAll(true);
                } else if (this.miSelect != -1) {
                    this.id[1] = this.tbl[this.miSelect] & 255;
                    this.app.mpMessage.setItemID(this.id[1]);
                    // The item is refused with message 4 when its type has bit 256, or when it is
                    // item 22 or 18 and the held count is anything other than exactly 1. Otherwise
                    // the same bit 256 / bit 32 test as selling chooses between confirming with
                    // message 3 and refusing with message 8. Refusals go to sub-step 900, which
                    // says message 2 and rebuilds the list at step 120.
                    if ((GameData.itemtbl[this.id[1]].type & 256) != 0 || ((this.id[1] == 22 && this.app.mpPlayerData.kagi != 1) || (this.id[1] == 18 && this.app.mpPlayerData.yakusou != 1))) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 4), true);
                        setGrayAll(true);
                        this.proc[1] = 900;
                    } else if ((this.tbl[this.miSelect] & 256) == 0 || (GameData.itemtbl[this.id[1]].type & 32) == 0) {
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 3), true);
                        this.proc[1] = 10;
                        setGrayAll(true);
                    } else {
                        this.app.mpMessage.init();
                        this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 8), true);
                        this.proc[1] = 900;
                        this.miSelect = -1;
                        setGrayAll(true);
                    }
                }
            } else if (this.proc[1] == 10 && !this.app.mpMessage.flg) {
                this.app.redrawflg = true;
                this.app.mpMessage.drawflg = true;
                this.winflg[1] = false;
                if (this.app.mpMessage.val[0] == 0) {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 5), true);
                    this.proc[1] = 100;
                } else {
                    this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 6), true);
                    this.proc[0] = 900;
                }
            } else if (this.proc[1] == 100 && !this.app.mpMessage.flg) {
                // The chosen slot is removed before the new item is added, which frees the room
                // the new item needs. This path goes straight to step 999, so step 900 and its
                // flag clearing are skipped.
                this.app.mpPlayerData.delItem(this.miSelect, false);
                this.app.mpPlayerData.addItem(no);
                this.miSelect = -1;
                this.proc[0] = 999;
            } else if (this.proc[1] == 800 && !this.app.mpMessage.flg) {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 8), true);
                this.proc[0] = 900;
            } else if (this.proc[1] == 900 && !this.app.mpMessage.flg) {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 6, 2), true);
                this.proc[0] = 120;
                this.miSelect = -1;
            }
        } else if (this.proc[0] == 900 && !this.app.mpMessage.flg) {
            // Reached on every decline or refusal: the flag of the source box or event is cleared
            // here, whereas a completed exchange leaves it untouched.
            if ((this.shopno & 0xf00) == 256) {
                this.app.mpData.boxflg[this.item_id] = false;
            } else if ((this.shopno & 0xf00) == 512) {
                this.app.mpData.posevtflg[this.item_id] = false;
            }
            setGrayAll(true);
            this.proc[0] = 999;
        } else if (this.proc[0] == 999 && !this.app.mpMessage.flg) {
            this.flg = false;
            deleteCtrlUiAll();
            deleteUi(this.mpBackUi);
            deleteUi(this.mpGoldUi);
            deleteUi(this.mpModoruUi);
            deleteCtrlUi(this.mpSubUi);
            this.mpBackUi = null;
            this.mpGoldUi = null;
            this.mpModoruUi = null;
            this.mpSubUi = null;
        }
    }

    /**
     * Level report, an optional save and an optional quit, using message set 7. Low byte 2 of
     * shopno only shows the level message and message 11. Other values go on to ask about saving
     * (step 20, reply 0) and then about quitting.
     */
    public void king() {
        if (this.mpGoldUi != null) {
            this.mpGoldUi.hide();
        }
        // messe is forced to 0 on every call, and the gold box is hidden whenever it exists.
        this.app.mpMessage.messe = 0;
        if (this.proc[0] == 0) {
            this.miSelect = -1;
            // Below level 30, the experience still needed is passed for message 0 as
            // levelup_exp[level] - exp; a table value of 500 with 320 exp gives 180. At level 30
            // or above, message 1 is used and no number is set.
            if (this.app.mpPlayerData.level >= 30) {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 1), true);
            } else {
                this.app.mpMessage.setNumWord(0, PlayerData.levelup_exp[this.app.mpPlayerData.level] - this.app.mpPlayerData.exp);
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 0), true);
            }
            // Low byte 2 jumps to step 400; 1 and every other value go to step 10.
            if ((this.shopno & 255) == 1) {
                this.proc[0] = 10;
            } else if ((this.shopno & 255) == 2) {
                this.proc[0] = 400;
            } else {
                this.proc[0] = 10;
            }
        } else if (this.proc[0] == 10 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 2), true);
            this.proc[0] = 20;
            initUi();
            this.mpGoldUi.hide();
            APP.mpMessage().mbRemoveUi = true;
        } else if (this.proc[0] == 20 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            if (this.app.mpMessage.val[0] == 0) {
                this.proc[0] = 100;
                return;
            }
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 5), true);
            this.app.mpMessage.mbRemoveUi = true;
            this.proc[0] = 300;
        } else if (this.proc[0] == 100 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 3), true);
            this.proc[0] = 110;
        } else if (this.proc[0] == 110 && !this.app.mpMessage.flg) {
            this.winflg[0] = true;
            this.windraw[0] = true;
            this.proc[0] = 120;
            drawSave(false);
        } else if (this.proc[0] == 120 && !this.app.mpMessage.flg) {
            checkSelect();
            if (this.mpModoruUi.isSelect() || this.app.mpTouchPanel.pushBackKey()) {
                this.app.redrawflg = true;
                this.winflg[0] = false;
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 5), true);
                this.proc[0] = 300;
            } else if (this.miSelect != -1) {
                this.windraw[0] = true;
                this.winflg[1] = true;
                setGrayAll(true);
                // drawSave puts slot n's button at mpUI[n + 1], so subtracting 1 gives the file
                // number: tapping mpUI[2] saves to file 1. A slot whose checkfile result is not 1,
                // or the file already in use, is saved without asking. Otherwise message 4 names
                // the file and asks first.
                int tmp = this.miSelect - 1;
                if (this.app.datafile.checkfile(tmp) != 1 || tmp == this.app.mpData.fileno) {
                    this.proc[0] = 200;
                    return;
                }
                setGrayAll(true);
                this.app.mpMessage.setValueName(this.app.datafile.getNameString(tmp));
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 4), true);
                this.proc[0] = 130;
            }
        } else if (this.proc[0] == 130 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            this.windraw[0] = true;
            // Reply 0 saves. Anything else returns to the slot list at step 120 with the list
            // ungrayed.
            if (this.app.mpMessage.val[0] == 0) {
                this.proc[0] = 200;
                return;
            }
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 3), true);
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            this.winflg[1] = false;
            setGrayAll(false);
            this.miSelect = -1;
            this.proc[0] = 120;
        } else if (this.proc[0] == 200 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 10), true);
            // The file number is derived from miSelect again here, so miSelect must keep its value
            // from step 120 or 130 until this step.
            this.app.datafile.fileno = this.miSelect - 1;
            this.miSelect = -1;
            this.app.datafile.save();
            this.proc[0] = 210;
        } else if (this.proc[0] == 210 && !this.app.mpMessage.flg) {
            deleteCtrlUiAll();
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            this.winflg[0] = false;
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 6), true);
            this.proc[0] = 220;
        } else if (this.proc[0] == 220 && !this.app.mpMessage.flg) {
            deleteCtrlUiAll();
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            // After saving, reply 0 ends normally and any other reply goes to the quit sequence at
            // step 800.
            if (this.app.mpMessage.val[0] == 0) {
                this.proc[0] = 900;
            } else {
                this.proc[0] = 800;
            }
        } else if (this.proc[0] == 300 && !this.app.mpMessage.flg) {
            deleteCtrlUiAll();
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 6), true);
            this.proc[0] = 310;
        } else if (this.proc[0] == 310 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            // Without saving: reply 0 ends. Otherwise message 7 asks again; reply 0 then quits and
            // anything else goes back to saving at step 100.
            if (this.app.mpMessage.val[0] == 0) {
                this.proc[0] = 900;
            } else {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 7), true);
                this.proc[0] = 320;
            }
        } else if (this.proc[0] == 320 && !this.app.mpMessage.flg) {
            this.app.redrawflg = true;
            this.app.mpMessage.drawflg = true;
            if (this.app.mpMessage.val[0] == 0) {
                this.proc[0] = 800;
            } else {
                this.proc[0] = 100;
            }
        } else if (this.proc[0] == 400 && !this.app.mpMessage.flg) {
            // Mode 2 ends here: message 11 plays only when level is below 30, followed by the
            // closing message at step 900.
            if (this.app.mpPlayerData.level >= 30) {
                this.proc[0] = 900;
            } else {
                this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 11), true);
                this.proc[0] = 900;
            }
        } else if (this.proc[0] == 800 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 9), true);
            this.proc[0] = 810;
        } else if (this.proc[0] == 810 && !this.app.mpMessage.flg) {
            // Quit sequence: 810 starts both fades, 820 waits for mbMaskEnd to read false, and 826
            // waits for it to read true again. This ensures the fade has begun and ended before
            // the screen is cleared.
            GameSys.setFade(300);
            this.app.mpMask.setFade(300, 0, true);
            this.proc[0] = 820;
        } else if (this.proc[0] == 820 && !this.app.mpMessage.flg && !this.app.mpMask.mbMaskEnd) {
            this.proc[0] = 825;
        } else if (this.proc[0] == 825 && !this.app.mpMessage.flg) {
            this.app.mpMessage.drawflg = true;
            this.proc[0] = 826;
        } else if (this.proc[0] == 826 && !this.app.mpMessage.flg && APP.mpMask().mbMaskEnd) {
            this.app.mpMessage.drawflg = false;
            // Clears the 240 by 240 area to black, clears flg, sets app.proc to 1 and raises
            // app.reset. Only mpModoruUi is released on this path.
            Window.setColor(0, 0, 0);
            Window.fillRect(0, 0, 240, 240);
            this.flg = false;
            this.app.proc = 1;
            SLFunc.ObjRelease(this.mpModoruUi);
            this.mpModoruUi = null;
            this.app.reset = true;
        } else if (this.proc[0] == 900 && !this.app.mpMessage.flg) {
            this.app.mpMessage.setContinuelocal(this.app.mpData.getMessageData(3, 7, 8), true);
            this.proc[0] = 999;
        } else if (this.proc[0] == 999 && !this.app.mpMessage.flg) {
            this.flg = false;
            deleteUi(this.mpModoruUi);
            this.mpModoruUi = null;
        }
    }

    /**
     * Repaints on request, clearing each windraw and golddraw flag as it is consumed so each
     * request repaints once. Kinds 0x0000 and 0x1000 draw the menu frame and gold through Window,
     * and kinds 0x2000 to 0x5000 rebuild the gold box with updateGold. Kinds 0x6000 and 0x7000
     * draw nothing here.
     */
    public void draw() {
        switch (this.shopno & 0xf000) {
            case 0:
            case 4096:
                if ((this.shopno & 0xf000) == 4096) {
                }
                if (this.windraw[0]) {
                    this.windraw[0] = false;
                    drawItemMenu(!this.winflg[1]);
                    this.golddraw = true;
                }
                if (this.golddraw) {
                    this.golddraw = false;
                    Window.drawGold(true);
                }
                if (this.windraw[1]) {
                    this.windraw[1] = false;
                    return;
                }
                return;
            case 8192:
                if (this.windraw[0]) {
                    this.windraw[0] = false;
                    drawAzukariMenu(true);
                    this.golddraw = true;
                }
                if (this.windraw[2]) {
                    this.windraw[2] = false;
                    this.golddraw = true;
                }
                if (this.golddraw) {
                    this.golddraw = false;
                    updateGold();
                }
                if (this.windraw[1]) {
                    this.windraw[1] = false;
                    return;
                }
                return;
            case 12288:
            case 16384:
            case 20480:
                if (this.golddraw) {
                    this.golddraw = false;
                    updateGold();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws the fixed 92 by 66 frame at the origin, grayed when grayFlg is true.
     */
    public void drawItemMenu(boolean grayFlg) {
        int x = 0;
        int y = 0;
        Window.draw(x, y, 92, 66, grayFlg);
    }

    /**
     * Builds the buy list from tbl[0..5]. Each entry above 0 gets a scrolling button at mpUI[i]
     * and a price label at mpUI[i + 10]. Rows 0 to 4 stack in the first column and row 5 starts a
     * second column BACK_W to the right, so a sixth entry turns on two pages.
     */
    public void drawItemBuy(boolean flg) {
        float w = this.MAINUI_W;
        float h = APP.v().BATTLE_CMD_H;
        float priceY = 8.0f;
        int[] no = new int[6];
        SLVec2[] pos = new SLVec2[6];
        String[] str = new String[6];
        String[] price = new String[6];
        int[] uiflg = new int[6];
        int count = 0;
        for (int i = 0; i < 6; i++) {
            no[i] = this.tbl[i];
            str[i] = nullStr;
            pos[i] = new SLVec2();
            pos[i].set(0.0f, 0.0f);
            if (no[i] > 0) {
                if (this.mpUI[i] != null) {
                    SLFunc.ObjRelease(this.mpUI[i]);
                    this.mpUI[i] = null;
                }
                no[i] = no[i] & 255;
                // x is 20, plus BACK_W when i is 5 or more. y is 15 + row * (h + 5), where row is
                // i up to 4 and i - 5 after that, so i = 5 sits level with i = 0, one page over.
                pos[i].set(20.0f + (i <= 4 ? 0.0f : APP.v().BACK_W), ((i >= 5 ? i - 5 : i) * (h + 5.0f)) + 15.0f);
                str[i] = APP.mpData().getTableStringEx(7, no[i]);
                this.mpUI[i] = createCtrlUi(8, 0, pos[i].x, pos[i].y, w, h, str[i], 2, true);
                switch (this.miShopMode) {
                    case 0:
                        // Price text is twice sellval in mode 0 and sellval in mode 1. A price of
                        // 0 or less uses text 124 wrapped at 40 pixels; if the wrap adds a line
                        // break, priceY drops to 0 for this label and every later one in the loop.
                        if (GameData.itemtbl[no[i]].sellval * 2 > 0) {
                            price[i] = String.format("%dG", Integer.valueOf(GameData.itemtbl[no[i]].sellval * 2));
                            uiflg[i] = 16777216;
                            break;
                        }
                        price[i] = Main_Function.getConvLFString(APP.gamedata().getTextEx(124), APP.DefaultFont(), 40.0f);
                        if (price[i].indexOf("\n") >= 0) {
                            priceY = 0.0f;
                        }
                        uiflg[i] = 0;
                        break;
                    case 1:
                        if (GameData.itemtbl[no[i]].sellval > 0) {
                            price[i] = String.format("%dG", Integer.valueOf(GameData.itemtbl[no[i]].sellval));
                            uiflg[i] = 16777216;
                            break;
                        }
                        price[i] = Main_Function.getConvLFString(APP.gamedata().getTextEx(124), APP.DefaultFont(), 40.0f);
                        if (price[i].indexOf("\n") >= 0) {
                            priceY = 0.0f;
                        }
                        uiflg[i] = 0;
                        break;
                    default:
                        break;
                }
                if (this.mpUI[i + 10] != null) {
                    SLFunc.ObjRelease(this.mpUI[i + 10]);
                    this.mpUI[i + 10] = null;
                }
                this.mpUI[i + 10] = createCtrlUi(1, uiflg[i] | 2, pos[i].x + w + 54.0f, pos[i].y + priceY, 0.0f, 0.0f, price[i], 2, false);
                count++;
            }
        }
        if (count >= 6) {
            this.mpBackUi.setPageMax(2, 0.0f, 0);
            this.mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
        }
        this.mpBackUi.visible();
        this.mpBackUi.setGray(false);
        this.mpBackUi.setTouchActionChild(true);
        // The first row is highlighted and described, so tbl[0] must hold an entry when this is
        // called.
        this.miActive = 0;
        this.mpUI[this.miActive].setTouchActive();
        drawItemInfo(false, 0, 0);
    }

    /**
     * Sell list from the compacted tbl, up to ten rows over two pages. Bit 256 on an entry gives
     * its button flag 16. Items 22 and 18 get a count label from kagi or yakusou, attached as a
     * child and kept in mpText[i], and checkKagi refreshes kagi first. Prices are plain sellval,
     * with the same text-124 fallback as drawItemBuy.
     */
    public void drawItemSell(boolean flg) {
        boolean[] use = new boolean[10];
        int[] type = new int[10];
        int[] uiflg = new int[10];
        SLVec2[] pos = new SLVec2[10];
        String[] str = new String[10];
        String[] price = new String[10];
        int[] priceflg = new int[10];
        boolean[] numtextflg = new boolean[10];
        String[] numtext = new String[10];
        int count = 0;
        float w = this.MAINUI_W;
        float h = APP.v().BATTLE_CMD_H;
        float priceY = 8.0f;
        for (int i = 0; i < 10; i++) {
            use[i] = false;
            type[i] = 8;
            pos[i] = new SLVec2();
            pos[i].set(20.0f + (i <= 4 ? 0.0f : APP.v().BACK_W), ((i >= 5 ? i - 5 : i) * (h + 5.0f)) + 15.0f);
            uiflg[i] = 0;
            str[i] = nullStr;
            numtextflg[i] = false;
            int no = this.tbl[i];
            if (no > 0) {
                if ((no & 256) != 0) {
                    uiflg[i] = 16;
                }
                no &= 255;
                if (no == 22) {
                    this.app.checkKagi();
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    numtext[i] = String.format("%d", Integer.valueOf(this.app.mpPlayerData.kagi));
                    numtextflg[i] = true;
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    this.mpText[i] = createCtrlUi(1, 16777218, w - 2.0f, h - 12.0f, 0.0f, 0.0f, numtext[i], 0, false);
                    this.mpUI[i].getCtrlView().addChild(this.mpText[i]);
                    count++;
                } else if (no == 18) {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    numtext[i] = String.format("%d", Integer.valueOf(this.app.mpPlayerData.yakusou));
                    numtextflg[i] = true;
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    this.mpText[i] = createCtrlUi(1, 16777218, w - 2.0f, h - 12.0f, 0.0f, 0.0f, numtext[i], 0, false);
                    this.mpUI[i].getCtrlView().addChild(this.mpText[i]);
                    count++;
                } else {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    count++;
                }
                if (GameData.itemtbl[no].sellval > 0) {
                    price[i] = String.format("%dG", Integer.valueOf(GameData.itemtbl[no].sellval));
                    priceflg[i] = 16777216;
                } else {
                    price[i] = Main_Function.getConvLFString(APP.gamedata().getTextEx(124), APP.DefaultFont(), 40.0f);
                    if (price[i].indexOf("\n") >= 0) {
                        priceY = 0.0f;
                    }
                    priceflg[i] = 0;
                }
                this.mpUI[i + 10] = createCtrlUi(1, priceflg[i] | 2, pos[i].x + w + 54.0f, pos[i].y + priceY, 0.0f, 0.0f, price[i], 2, false);
            }
        }
        // Unlike drawItemBuy, fewer than six rows explicitly set one page.
        if (count >= 6) {
            this.mpBackUi.setPageMax(2, 0.0f, 0);
            this.mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
        } else {
            this.mpBackUi.setPageMax(1, 0.0f, 0);
        }
        this.mpBackUi.visible();
        this.mpBackUi.setGray(false);
        this.miActive = 0;
        this.mpUI[this.miActive].setTouchActive();
        drawItemInfo(false, 0, 0);
    }

    /**
     * Same rows as drawItemSell, but centered in mpBackUi and without prices, for the exchange
     * list. Setting miShopMode to 1 makes drawItemInfo use its non-buy layout and call
     * setSubFrame. kagi is shown as held, without a checkKagi call.
     */
    public void drawSuteruItem() {
        boolean[] use = new boolean[10];
        int[] type = new int[10];
        int[] uiflg = new int[10];
        SLVec2[] pos = new SLVec2[10];
        String[] str = new String[10];
        boolean[] numtextflg = new boolean[10];
        String[] numtext = new String[10];
        int count = 0;
        float w = this.MAINUI_W;
        // x centers a button of width w; for example, a 240-wide mpBackUi with w 100 gives x 70.
        float x = this.mpBackUi.getSize().x / 2.0f - w / 2.0f;
        float h = APP.v().BATTLE_CMD_H;
        this.miShopMode = 1;
        for (int i = 0; i < 10; i++) {
            use[i] = false;
            type[i] = 8;
            pos[i] = new SLVec2();
            pos[i].set(x + (i <= 4 ? 0.0f : APP.v().BACK_W), ((i >= 5 ? i - 5 : i) * (h + 5.0f)) + 15.0f);
            uiflg[i] = 0;
            str[i] = nullStr;
            numtextflg[i] = false;
            int no = this.tbl[i];
            if (no > 0) {
                if ((no & 256) != 0) {
                    uiflg[i] = 16;
                }
                no &= 255;
                if (no == 22) {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    numtext[i] = String.format("%d", Integer.valueOf(this.app.mpPlayerData.kagi));
                    numtextflg[i] = true;
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    this.mpText[i] = createCtrlUi(1, 16777218, w - 2.0f, h - 12.0f, 0.0f, 0.0f, numtext[i], 0, false);
                    this.mpUI[i].getCtrlView().addChild(this.mpText[i]);
                    count++;
                } else if (no == 18) {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    numtext[i] = String.format("%d", Integer.valueOf(this.app.mpPlayerData.yakusou));
                    numtextflg[i] = true;
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    this.mpText[i] = createCtrlUi(1, 16777218, w - 2.0f, h - 12.0f, 0.0f, 0.0f, numtext[i], 0, false);
                    this.mpUI[i].getCtrlView().addChild(this.mpText[i]);
                    count++;
                } else {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    count++;
                }
            }
        }
        if (count >= 6) {
            this.mpBackUi.setPageMax(2, 0.0f, 0);
            this.mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
        } else {
            this.mpBackUi.setPageMax(1, 0.0f, 0);
        }
        this.mpBackUi.visible();
        this.mpBackUi.setGray(false);
        this.miActive = 0;
        this.mpUI[this.miActive].setTouchActive();
        drawItemInfo(false, 0, 0);
    }

    /**
     * Rebuilds the info box (mpUI[50] to mpUI[52] plus the divider in mpRect[0]) and the stats
     * sub-panel mpSubUi for the highlighted entry, then reconnects them to mpBackUi. The entry
     * comes from miActive, miShopMode, tbl and shopno.
     */
    public void drawItemInfo(boolean flg, int shoptype, int type) {
        boolean allowflg = false;
        String str2 = APP.gamedata().getTextEx(15);
        String str3 = APP.gamedata().getTextEx(16);
        float suby = APP.v().DATAUI_H / 2.0f - 15.0f;
        float suby2 = suby + 15.0f;
        int no;
        // In mode 3 the button index is the item id itself (see drawHikidasiItem); otherwise the
        // id is the low byte of tbl[miActive].
        if (this.miShopMode == 3) {
            no = this.miActive;
        } else {
            no = this.tbl[this.miActive] & 255;
        }
        String str = APP.mpData().getTableStringEx(9, no);
        if (this.mpUI[51] != null) {
            SLFunc.ObjRelease(this.mpUI[51]);
            this.mpUI[51] = null;
        }
        if (this.mpUI[52] != null) {
            SLFunc.ObjRelease(this.mpUI[52]);
            this.mpUI[52] = null;
        }
        if (this.mpUI[50] != null) {
            SLFunc.ObjRelease(this.mpUI[50]);
            this.mpUI[50] = null;
        }
        this.mpUI[50] = createCtrlUi(14, 0, 0.0f, 3.0f + (this.mpBackUi.getPos().y - 50.0f), 320.0f, 50.0f, nullStr, 0, false);
        this.app.registView(0, this.mpUI[50]);
        this.mpUI[51] = createCtrlUi(1, 0, 5.0f, 7.0f, 0.0f, 0.0f, str, 0, false);
        // The second info line is text 15 when the item type has bit 128 and text 16 otherwise.
        if ((GameData.itemtbl[no].type & 128) != 0) {
            this.mpUI[52] = createCtrlUi(1, 0, 5.0f, 30.0f, 0.0f, 0.0f, str2, 0, false);
        } else {
            this.mpUI[52] = createCtrlUi(1, 0, 5.0f, 30.0f, 0.0f, 0.0f, str3, 0, false);
        }
        this.mpUI[50].addChildSub(this.mpUI[51]);
        this.mpUI[50].addChildSub(this.mpUI[52]);
        this.mpRect[0] = new SLRectView(0.0f, (this.mpUI[50].getCtrlView().getSize().y / 2.0f) - 1.0f, this.mpUI[50].getCtrlView().getSize().x - 2.0f, 2.0f, SLColor.RGB(255, 255, 255));
        this.mpUI[50].addChildSub(this.mpRect[0]);
        if (this.mpSubText[0] != null) {
            SLFunc.ObjRelease(this.mpSubText[0]);
            this.mpSubText[0] = null;
        }
        if (this.mpSubText[1] != null) {
            SLFunc.ObjRelease(this.mpSubText[1]);
            this.mpSubText[1] = null;
        }
        if (this.mpSubText[2] != null) {
            SLFunc.ObjRelease(this.mpSubText[2]);
            this.mpSubText[2] = null;
        }
        if (this.mpSubUi != null) {
            SLFunc.ObjRelease(this.mpSubUi);
            this.mpSubUi = null;
        }
        // The sub-panel is recreated on every call, at the left edge just above the back button's
        // row.
        this.mpSubUi = createCtrlUi(14, 0, 0.0f, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H - APP.v().DATAUI_H, 3.0f + APP.v().DATAUI_W, APP.v().DATAUI_H, getShopStr(12), 0, false);
        int tempbougyo;
        // Buy-side layout, used in mode 0 except in the 0x2000 and 0x6000 shops. The first
        // matching type bit wins, tested in the order 128, 1, 4, 2, 16.
        if (this.miShopMode == 0 && (this.shopno & 0xf000) != 8192 && (this.shopno & 0xf000) != 24576) {
            if ((GameData.itemtbl[no].type & 128) != 0) {
                // Bit-128 items show whether the player already holds one, using label 11 or 12.
                if (this.app.mpPlayerData.checkItem(no)) {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, (APP.v().DATAUI_H / 2.0f) - 7.0f, 0.0f, 0.0f, getShopStr(11), 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, (APP.v().DATAUI_H / 2.0f) - 7.0f, 0.0f, 0.0f, getShopStr(12), 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                }
            } else if ((GameData.itemtbl[no].type & 1) != 0) {
                // Bit 1: an equipped item shows "E" with the current kougeki. Otherwise current
                // kougeki is on the left and tikara + addval on the right, so tikara 12 with
                // addval 10 shows 22.
                if (this.app.mpPlayerData.checkSoubiItem(no)) {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(13), 0, false);
                    String subtext = "E " + GameData.format(this.app.mpPlayerData.kougeki, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, 34.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(13), 0, false);
                    String subtext = GameData.format(this.app.mpPlayerData.kougeki, 3);
                    String subtext2 = GameData.format(this.app.mpPlayerData.tikara + GameData.itemtbl[no].addval, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                }
            } else if ((GameData.itemtbl[no].type & 4) != 0) {
                // Bits 4 and 2 work as a pair. tempbougyo is minomamori plus the addval of the
                // equipped item in the other slot (slot 2 here, slot 1 in the bit-2 branch), plus
                // 5 when item 20 is equipped. The left value adds the current slot's addval and
                // the right value the candidate's: minomamori 10, other slot 4, item 20 worn and
                // candidate 12 give 31 on the right.
                tempbougyo = this.app.mpPlayerData.minomamori;
                tempbougyo += GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(2)].addval;
                if (this.app.mpPlayerData.checkSoubiItem(20)) {
                    tempbougyo += 5;
                }
                if (this.app.mpPlayerData.checkSoubiItem(no)) {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = "E " + GameData.format(this.app.mpPlayerData.syubi, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, 34.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = GameData.format(GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(1)].addval + tempbougyo, 3);
                    String subtext2 = GameData.format(GameData.itemtbl[no].addval + tempbougyo, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                }
            } else if ((GameData.itemtbl[no].type & 2) != 0) {
                tempbougyo = this.app.mpPlayerData.minomamori;
                tempbougyo += GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(1)].addval;
                if (this.app.mpPlayerData.checkSoubiItem(20)) {
                    tempbougyo += 5;
                }
                if (this.app.mpPlayerData.checkSoubiItem(no)) {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = "E " + GameData.format(this.app.mpPlayerData.syubi, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, 34.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = GameData.format(GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(2)].addval + tempbougyo, 3);
                    String subtext2 = GameData.format(GameData.itemtbl[no].addval + tempbougyo, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                }
            } else if ((GameData.itemtbl[no].type & 16) != 0) {
                // Bit-16 items show whether they are held, with an "E" prefix when held and
                // equipped.
                if (this.app.mpPlayerData.checkItem(no)) {
                    if (this.app.mpPlayerData.checkSoubiItem(no)) {
                        String subtext = "E " + getShopStr(11);
                        this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, (APP.v().DATAUI_H / 2.0f) - 7.0f, 0.0f, 0.0f, subtext, 0, false);
                        this.mpSubUi.addChildSub(this.mpSubText[0]);
                    } else {
                        this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, (APP.v().DATAUI_H / 2.0f) - 7.0f, 0.0f, 0.0f, getShopStr(11), 0, false);
                        this.mpSubUi.addChildSub(this.mpSubText[0]);
                    }
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, (APP.v().DATAUI_H / 2.0f) - 7.0f, 0.0f, 0.0f, getShopStr(12), 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                }
            }
            this.app.registView(0, this.mpSubUi);
        } else if (this.miShopMode == 1 || (this.shopno & 0xf000) == 8192 || (this.shopno & 0xf000) == 24576) {
            if ((GameData.itemtbl[no].type & 128) != 0) {
                this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, (APP.v().DATAUI_H / 2.0f) - 7.0f, 0.0f, 0.0f, getShopStr(5), 0, false);
                this.mpSubUi.addChildSub(this.mpSubText[0]);
                this.app.registView(0, this.mpSubUi);
            } else if ((GameData.itemtbl[no].type & 1) != 0) {
                if (this.app.mpPlayerData.checkSoubiItem(no)) {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(13), 0, false);
                    String subtext = GameData.format(this.app.mpPlayerData.kougeki, 3);
                    String subtext2 = GameData.format(this.app.mpPlayerData.tikara, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(13), 0, false);
                    String subtext = GameData.format(this.app.mpPlayerData.kougeki, 3);
                    String subtext2 = GameData.format(this.app.mpPlayerData.tikara + GameData.itemtbl[no].addval, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                }
            } else if ((GameData.itemtbl[no].type & 4) != 0) {
                tempbougyo = this.app.mpPlayerData.minomamori;
                tempbougyo += GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(2)].addval;
                if (this.app.mpPlayerData.checkSoubiItem(20)) {
                    tempbougyo += 5;
                }
                if (this.app.mpPlayerData.checkSoubiItem(no)) {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = GameData.format(GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(1)].addval + tempbougyo, 3);
                    String subtext2 = GameData.format(tempbougyo, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = GameData.format(GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(1)].addval + tempbougyo, 3);
                    String subtext2 = GameData.format(GameData.itemtbl[no].addval + tempbougyo, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                }
            } else if ((GameData.itemtbl[no].type & 2) != 0) {
                tempbougyo = this.app.mpPlayerData.minomamori;
                tempbougyo += GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(1)].addval;
                if (this.app.mpPlayerData.checkSoubiItem(20)) {
                    tempbougyo += 5;
                }
                if (this.app.mpPlayerData.checkSoubiItem(no)) {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = GameData.format(GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(2)].addval + tempbougyo, 3);
                    String subtext2 = GameData.format(tempbougyo, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                } else {
                    this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, suby, 0.0f, 0.0f, getShopStr(14), 0, false);
                    String subtext = GameData.format(GameData.itemtbl[this.app.mpPlayerData.getSoubiItem(2)].addval + tempbougyo, 3);
                    String subtext2 = GameData.format(GameData.itemtbl[no].addval + tempbougyo, 3);
                    this.mpSubText[1] = createCtrlUi(1, 2, -10.0f + (APP.v().DATAUI_W / 2.0f), suby2, 0.0f, 0.0f, subtext, 0, false);
                    this.mpSubText[2] = createCtrlUi(1, 2, (APP.v().DATAUI_W / 2.0f) + 35.0f, suby2, 0.0f, 0.0f, subtext2, 0, false);
                    this.mpSubUi.addChildSub(this.mpSubText[0]);
                    this.mpSubUi.addChildSub(this.mpSubText[1]);
                    this.mpSubUi.addChildSub(this.mpSubText[2]);
                    allowflg = true;
                }
            } else if ((GameData.itemtbl[no].type & 16) != 0 || (GameData.itemtbl[no].type & 256) != 0) {
                this.mpSubText[0] = createCtrlUi(1, 1, APP.v().DATAUI_W / 2.0f, (APP.v().DATAUI_H / 2.0f) - 7.0f, 0.0f, 0.0f, getShopStr(5), 0, false);
                this.mpSubUi.addChildSub(this.mpSubText[0]);
            }
            if (this.mpSubText[0] != null) {
                this.mpSubText[0].setAutoDelete(false);
            }
            if (this.mpSubText[1] != null) {
                this.mpSubText[1].setAutoDelete(false);
            }
            this.app.registView(0, this.mpSubUi);
        }
        // Whenever a left/right pair of numbers was drawn, an extra empty control with flag 33 is
        // added between the two numbers.
        if (allowflg) {
            CCtrlView view3 = createCtrlUi(1, 33, (APP.v().DATAUI_W / 2.0f) + 7.0f, suby + 15.0f, 0.0f, 0.0f, nullStr, 0, false);
            this.mpSubUi.addChildSub(view3);
        }
        // mpBackUi is removed from its parent and registered again on layer 0 after the panels
        // above, and updateConnectView then links the panels to it.
        this.mpBackUi.removeFromParent();
        APP.S_registView(0, this.mpBackUi);
        updateConnectView();
        // Every mode except 0 and 3 gets the sub-frame.
        if (this.miShopMode != 0 && this.miShopMode != 3) {
            setSubFrame(true, 0);
        }
    }

    public void drawAzukariMenu(boolean flg) {
    }

    public void drawAzukariMenu2(boolean flg) {
    }

    public void drawAzukariMenu3(boolean flg) {
    }

    public void drawAzukariGold(boolean flg) {
    }

    public void drawAzukariGold2(boolean flg) {
    }

    public void drawAzukariGold3(boolean flg) {
    }

    /**
     * Item list for storing, built straight from the ten inventory slots and centered in mpBackUi;
     * button i is placed for inventory slot i. The held counts of items 22 and 18 are shown when
     * at least 1.
     */
    public void drawAzukariItem(boolean flg) {
        boolean[] use = new boolean[10];
        int[] type = new int[10];
        int[] uiflg = new int[10];
        SLVec2[] pos = new SLVec2[10];
        String[] str = new String[10];
        int count = 0;
        float x = APP.v().BACK_W / 2.0f;
        float w = this.MAINUI_W;
        float h = APP.v().BATTLE_CMD_H;
        this.mpBackUi.visible();
        for (int i = 0; i < 10; i++) {
            use[i] = false;
            type[i] = 8;
            pos[i] = new SLVec2();
            pos[i].set(x - w / 2.0f + (i <= 4 ? 0.0f : APP.v().BACK_W), ((i >= 5 ? i - 5 : i) * (h + 5.0f)) + 15.0f);
            uiflg[i] = 0;
            str[i] = nullStr;
            int no = this.app.mpPlayerData.item[i];
            if (no > 0) {
                if ((no & 256) != 0) {
                    uiflg[i] = 16;
                }
                no &= 255;
                if (no == 22) {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    count++;
                    if (this.app.mpPlayerData.kagi >= 1) {
                        this.mpUI[i].setSubText(String.format("%d", Integer.valueOf(APP.mpPlayerData().kagi)), w, h - 20.0f, 0, 536870913);
                    }
                } else if (no == 18) {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    count++;
                    if (this.app.mpPlayerData.yakusou >= 1) {
                        this.mpUI[i].setSubText(String.format("%d", Integer.valueOf(APP.mpPlayerData().yakusou)), w, h - 20.0f, 0, 536870913);
                    }
                } else {
                    str[i] = APP.mpData().getTableStringEx(7, no);
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    count++;
                }
            }
        }
        // tbl[0] is seeded from slot 0 because drawItemInfo reads tbl[miActive]. With no items,
        // nothing is highlighted or described.
        if (count > 0) {
            this.mpUI[0].setTouchActive();
            this.miActive = 0;
            this.tbl[0] = APP.mpPlayerData().item[0];
            drawItemInfo(false, this.shopno, 0);
        }
        if (count >= 6) {
            this.mpBackUi.setPageMax(2, 0.0f, 0);
            this.mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
        }
        hideTextView();
        this.miSelect = -1;
    }

    /**
     * Withdraw list. tbl becomes 1 to 40 with tblcnt 40, and a button is made at mpUI[i] for each
     * id i from 1 to 40, except 25, whose stored count is above 0. Buttons are packed in display
     * order, five per column, so the seventh shown (count 6) sits in column 1, row 1.
     */
    public void drawHikidasiItem() {
        boolean[] use = new boolean[41];
        int[] type = new int[41];
        int[] uiflg = new int[41];
        SLVec2[] pos = new SLVec2[41];
        String[] str = new String[41];
        int count = 0;
        float x = APP.v().BACK_W / 2.0f;
        float w = this.MAINUI_W;
        float h = APP.v().BATTLE_CMD_H;
        this.mpBackUi.visible();
        hideTextView();
        this.miSelect = -1;
        this.tblcnt = 0;
        for (int j = 1; j < 41; j++) {
            this.tbl[this.tblcnt++] = j;
        }
        for (int i = 1; i < 41; i++) {
            type[i] = 8;
            uiflg[i] = 0;
            pos[i] = new SLVec2();
            pos[i].set(0.0f, 0.0f);
            // The column offset is BACK_W * (count / 5), and the row offset is (h + 5) * (count %
            // 5) below y 15.
            pos[i].set(x - w / 2.0f + (int) (APP.v().BACK_W * (count / 5)), 15.0f + (5.0f + h) * (count % 5));
            if (i != 25) {
                int no = this.app.mpPlayerData.azuke_item[i];
                if (no > 0) {
                    str[i] = APP.mpData().getTableStringEx(7, i);
                    this.mpUI[i] = createCtrlUi(type[i], uiflg[i], pos[i].x, pos[i].y, w, h, str[i], 2, true);
                    use[i] = true;
                    String numstr = String.format("%d", Integer.valueOf(no));
                    CCtrlView numUi = new CCtrlView();
                    numUi.setParam(1, w - 1.0f, h - 12.0f, 0.0f, 0.0f, numstr, 2);
                    numUi.setFontSize(10.0f);
                    this.mpUI[i].addChildSub(numUi);
                    // The first shown item becomes active and fills the info box, with miActive
                    // holding the item id as mode 3 expects.
                    if (count == 0) {
                        this.mpUI[i].setTouchActive();
                        this.miActive = i;
                        this.miOldActive = this.miActive;
                        drawItemInfo(false, this.shopno, 0);
                    }
                    count++;
                }
            }
        }
        if (count >= 6) {
            // Pages round up to whole columns: 7 items give (7 + 4) / 5 = 2 pages, and 11 items
            // give 3.
            this.mpBackUi.setPageMax((count + 4) / 5, 0.0f, 0);
            this.mpBackUi.setPageTextPos(APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y);
        }
        resetSubFrame();
    }

    /**
     * Save-slot list for king. Panel mpUI[0] sits above the message window, the slot buttons are
     * mpUI[1..3], the name labels mpUI[10..12] and the title mpUI[4]. A slot whose checkfile
     * result is not 0 gets a touchable button with its number, name and level; any other slot gets
     * an untouchable button with text str[i].
     */
    public void drawSave(boolean flg) {
        float h = APP.v().BATTLE_CMD_H;
        float y = 15.0f;
        String[] str = new String[3];
        str[0] = APP.gamedata().getMessageData(4, 2, 0);
        str[1] = APP.gamedata().getMessageData(4, 2, 1);
        str[2] = APP.gamedata().getMessageData(4, 2, 2);
        String[] numstr = new String[]{"１：", "２：", "３："};
        deleteCtrlUiAll();
        this.mpUI[0] = createCtrlUi(14, 0, 0.0f, APP.mpMessage().mpTextView.getPos().y - (APP.v().BACK_H2 - 65.0f), 320.0f, APP.v().BACK_H2 - 65.0f, nullStr, 0, false);
        this.mpUI[0].setTouchActionChild(true);
        this.mpUI[0].getCtrlView().setTouchAction(false);
        this.mpUI[0].setAutoDelete(false);
        APP.S_registView(1, this.mpUI[0]);
        for (int i = 0; i < 3; i++) {
            if (this.app.datafile.checkfile(i) != 0) {
                String name = new StringBuilder(String.valueOf(numstr[i])).append(this.app.datafile.getNameString(i)).toString();
                String levStr = String.format("Lv%d", Integer.valueOf(this.app.datafile.getlevel(i)));
                // Buttons are 260 wide, centered by starting 130 left of the panel's middle, and
                // spaced h + 12 apart from y 33.
                this.mpUI[i + 1] = createCtrlUi(2, 1, (this.mpUI[0].getCtrlView().getSize().x / 2.0f) - 130.0f, (12.0f + h) * i + (18.0f + y), 260.0f, h, nullStr, 0, true);
                this.mpUI[i + 1].setAutoDelete(false);
                this.mpUI[i + 10] = createCtrlUi(1, 0, 40.0f, 10.0f, 0.0f, 0.0f, name, 0, false);
                this.mpUI[i + 10].setAutoDelete(false);
                this.mpUI[i + 10].setSubText(levStr, 150.0f, 0.0f, 17, 0);
                this.mpUI[i + 1].addChildSub(this.mpUI[i + 10]);
                this.mpUI[0].addChildSub(this.mpUI[i + 1]);
            } else {
                this.mpUI[i + 1] = createCtrlUi(2, 1, (this.mpUI[0].getCtrlView().getSize().x / 2.0f) - 130.0f, (12.0f + h) * i + (18.0f + y), 260.0f, h, str[i], 0, false);
                this.mpUI[i + 1].setAutoDelete(false);
                this.mpUI[i + 1].setTouchActionChild(true);
                this.mpUI[0].addChildSub(this.mpUI[i + 1]);
            }
        }
        this.mpUI[4] = createCtrlUi(1, 1, this.mpUI[0].getCtrlView().getSize().x / 2.0f, 12.0f, 0.0f, 0.0f, APP.gamedata().getTextEx(127), 0, false);
        this.mpUI[4].setAutoDelete(false);
        this.mpUI[0].addChildSub(this.mpUI[4]);
        this.mpModoruUi.visible();
    }

    /**
     * Creates the base widgets. The back button mpModoruUi goes in the bottom-right corner with
     * the left half of the cancel image, and mpBackUi, the list area, sits above it,
     * right-aligned. Both start hidden, and mpBackUi starts with touch off, until a step shows
     * them; updateGold then creates the gold box.
     */
    public void initUi() {
        this.mpModoruUi = createUi(320.0f - APP.v().BACK_VIEW_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H, APP.v().BACK_VIEW_W, APP.v().BACK_VIEW_H, nullStr, false, 1);
        this.mpCancelView = new SLImageView();
        this.mpCancelView.setImage(this.app.mpCommand.mpCancel, 0.0f, 0.0f, this.app.mpCommand.mpCancel.getWidth() / 2, this.app.mpCommand.mpCancel.getHeight());
        this.mpCancelView.setOffsetType(0);
        this.mpCancelView.setPos(this.mpModoruUi.getSize().x / 2.0f, this.mpModoruUi.getSize().y / 2.0f);
        this.mpModoruUi.addChild(this.mpCancelView);
        this.mpBackUi = createUi(320.0f - APP.v().BACK_W, APP.v().DISP_HEIGHT - APP.v().BACK_VIEW_H - APP.v().BACK_H2, APP.v().BACK_W, APP.v().BACK_H2, nullStr, false, 0);
        // The last setPageMax wins, so the list starts with one page; the draw routines raise it
        // when six or more rows appear.
        this.mpBackUi.setPageMax(2, 0.0f, 0);
        this.mpBackUi.setPageMax(1, 0.0f, 0);
        this.app.registView(0, this.mpModoruUi);
        this.app.registView(0, this.mpBackUi);
        this.mpModoruUi.hide();
        this.mpBackUi.hide();
        this.mpBackUi.setTouchAction(false);
        updateGold();
    }

    /**
     * The gold text is fixed when the view is built, so every change to gold needs a fresh call,
     * and the old box is released first. CreateNumString formats the amount at 5 digits, and a G
     * is appended.
     */
    public void updateGold() {
        if (this.mpGoldUi != null) {
            SLFunc.ObjRelease(this.mpGoldUi);
            this.mpGoldUi = null;
        }
        this.mpGoldText = Command.CreateNumString(nullStr, this.app.mpPlayerData.gold, 5);
        this.mpGoldText = new StringBuilder(String.valueOf(this.mpGoldText)).append("G").toString();
        this.mpGoldUi = createUi(240.0f, APP.v().DISP_Y + 0.0f, 80.0f, 30.0f, nullStr, false, 0);
        this.mpGoldUi.setTouchAction(false);
        this.mpGoldSub = createCtrlUi(1, 16777218, 65.0f, 10.0f, 0.0f, 0.0f, this.mpGoldText, 0, false);
        this.mpGoldUi.addChild(this.mpGoldSub);
        this.app.registView(0, this.mpGoldUi);
    }

    /**
     * Releases the info box, the base widgets and the sub-panel, and nulls every mpUI reference;
     * slots other than 50 to 52 are only nulled. It then builds fresh base widgets unless shopno
     * is exactly 0x7000, so king with low byte 1 or 2 still gets a rebuild.
     */
    public void resetUi() {
        if (this.mpUI[51] != null) {
            SLFunc.ObjRelease(this.mpUI[51]);
            this.mpUI[51] = null;
        }
        if (this.mpUI[52] != null) {
            SLFunc.ObjRelease(this.mpUI[52]);
            this.mpUI[52] = null;
        }
        if (this.mpUI[50] != null) {
            SLFunc.ObjRelease(this.mpUI[50]);
            this.mpUI[50] = null;
        }
        if (this.mpBackUi != null) {
            SLFunc.ObjRelease(this.mpBackUi);
            this.mpBackUi = null;
        }
        if (this.mpModoruUi != null) {
            SLFunc.ObjRelease(this.mpModoruUi);
            this.mpModoruUi = null;
        }
        if (this.mpGoldUi != null) {
            SLFunc.ObjRelease(this.mpGoldUi);
            this.mpGoldUi = null;
        }
        for (int i = 0; i < 61; i++) {
            this.mpUI[i] = null;
        }
        if (this.mpSubText[0] != null) {
            SLFunc.ObjRelease(this.mpSubText[0]);
            this.mpSubText[0] = null;
        }
        if (this.mpSubText[1] != null) {
            SLFunc.ObjRelease(this.mpSubText[1]);
            this.mpSubText[1] = null;
        }
        if (this.mpSubText[2] != null) {
            SLFunc.ObjRelease(this.mpSubText[2]);
            this.mpSubText[2] = null;
        }
        if (this.mpSubUi != null) {
            SLFunc.ObjRelease(this.mpSubUi);
            this.mpSubUi = null;
        }
        if (this.shopno != 28672) {
            initUi();
            this.mpModoruUi.visible();
        }
    }

    /**
     * disp true attaches the view to mpBackUi, which must already exist; initUi passes false for
     * both base views.
     */
    public CUIView createUi(float x, float y, float w, float h, String str, boolean disp, int type) {
        CUIView view = new CUIView();
        view.setFrameType(type);
        view.setPos(x, y);
        view.setSize(w, h);
        view.setText(str);
        if (disp) {
            this.mpBackUi.addChild(view);
        }
        return view;
    }

    /**
     * disp picks the parent: 0 none (the caller adds or registers the view), 1 a plain child of
     * mpBackUi, 2 a scrolling child of mpBackUi, and 3 a child of the message text view. touch
     * calls setTouchActionChild(true) on the new control.
     */
    public CCtrlView createCtrlUi(int type, int flg, float x, float y, float w, float h, String str, int disp, boolean touch) {
        CCtrlView ctrl = new CCtrlView();
        ctrl.setParam(type, x, y, w, h, str, flg);
        if (disp == 1) {
            this.mpBackUi.addChild(ctrl);
        } else if (disp == 2) {
            this.mpBackUi.addScrollChild(ctrl);
        } else if (disp == 3) {
            this.app.mpMessage.mpTextView.addChild(ctrl);
        }
        if (touch) {
            ctrl.setTouchActionChild(true);
        }
        return ctrl;
    }

    public void deleteUi(CUIView ui) {
        if (ui != null) {
            SLFunc.ObjRelease(ui);
        }
    }

    public void deleteCtrlUi(CCtrlView ctrl) {
        if (ctrl != null) {
            SLFunc.ObjRelease(ctrl);
        }
    }

    /**
     * Releases and nulls all 61 slots; deleteCtrlUi does the null check.
     */
    public void deleteCtrlUiAll() {
        for (int i = 0; i < 61; i++) {
            deleteCtrlUi(this.mpUI[i]);
            this.mpUI[i] = null;
        }
    }

    /**
     * Scans mpUI in index order, skipping null and gray views. The first selected view sets
     * miSelect and ends the scan. Failing that, the first active view whose index is not
     * miOldActive becomes miActive, and for kinds 0x0000, 0x1000, 0x2000 and 0x6000 it is
     * highlighted and described. After either case, the touch state of every other view is reset.
     */
    public void checkSelect() {
        int select2 = 0;
        boolean isselect = false;
        boolean isactive = false;
        int i;
        for (i = 0; i < 61; i++) {
            if (this.mpUI[i] != null && !this.mpUI[i].isGray()) {
                if (this.mpUI[i].getCtrlView().isTouchTrig()) {
                    this.app.sound.setSe(32, 5);
                }
                if (this.mpUI[i].getCtrlView().isSelect()) {
                    select2 = i;
                    this.miSelect = i;
                    isselect = true;
                    break;
                }
                if (this.miOldActive != i && this.mpUI[i].getCtrlView().isActive()) {
                    this.miOldActive = this.miActive;
                    select2 = i;
                    this.miActive = i;
                    isactive = true;
                    // Kinds other than those four record the new miActive without redrawing the
                    // info box.
                    if ((this.shopno & 0xf000) != 4096 && (this.shopno & 0xf000) != 0) {
                        if ((this.shopno & 0xf000) == 8192) {
                            this.mpUI[i].setTouchActive();
                            drawItemInfo(false, this.shopno, 0);
                            break;
                        }
                        if ((this.shopno & 0xf000) == 24576) {
                            this.mpUI[i].setTouchActive();
                            drawItemInfo(false, this.shopno, 0);
                            setAutoDeleteAll(false);
                        }
                        break;
                    }
                    this.mpUI[i].setTouchActive();
                    drawItemInfo(false, this.shopno, 0);
                    break;
                }
            }
        }
        if (isselect || isactive) {
            for (i = 0; i < 61; i++) {
                if (this.mpUI[i] != null && select2 != i) {
                    this.mpUI[i].resetTouchStateAll(0);
                }
            }
        }
    }

    public void drawKainikita() {
        drawKainikita(true);
    }

    /**
     * sw true creates the two first-level buttons at x 40 and 180, 110 below the top of the
     * message view, on layer 2; sw false releases whichever of them exist. message_visible follows
     * sw, so shopItem keeps the text view shown only while the buttons are up.
     */
    public void drawKainikita(boolean sw) {
        if (sw) {
            float x = 110.0f;
            float y = this.app.mpMessage.mpTextView.getPos().y;
            this.mpSelect[0] = createCtrlUi(13, 0, x - 70.0f, y + 110.0f, 100.0f, 30.0f, getShopStr(1), 0, true);
            this.mpSelect[1] = createCtrlUi(13, 0, x + 70.0f, y + 110.0f, 100.0f, 30.0f, getShopStr(2), 0, true);
            this.mpSelect[0].visible();
            this.mpSelect[1].visible();
            this.app.registView(2, this.mpSelect[0]);
            this.app.registView(2, this.mpSelect[1]);
            this.message_visible = true;
            return;
        }
        if (this.mpSelect[0] != null) {
            SLFunc.ObjRelease(this.mpSelect[0]);
            this.mpSelect[0] = null;
        }
        if (this.mpSelect[1] != null) {
            SLFunc.ObjRelease(this.mpSelect[1]);
            this.mpSelect[1] = null;
        }
        this.message_visible = false;
    }

    /**
     * Same layout as drawKainikita(true) with labels 3 and 4, but message_visible is left as it
     * is.
     */
    public void drawAzukeru() {
        float x = 110.0f;
        float y = this.app.mpMessage.mpTextView.getPos().y;
        this.mpSelect[0] = createCtrlUi(13, 0, x - 70.0f, y + 110.0f, 100.0f, 30.0f, getShopStr(3), 0, true);
        this.mpSelect[1] = createCtrlUi(13, 0, x + 70.0f, y + 110.0f, 100.0f, 30.0f, getShopStr(4), 0, true);
        this.mpSelect[0].visible();
        this.mpSelect[1].visible();
        this.app.registView(2, this.mpSelect[0]);
        this.app.registView(2, this.mpSelect[1]);
    }

    /**
     * Same layout again: the left button (id[2] 0) carries label 6 and the right button (id[2] 1)
     * label 5.
     */
    public void drawOkaneOrDougu() {
        float x = 110.0f;
        float y = this.app.mpMessage.mpTextView.getPos().y;
        this.mpSelect[0] = createCtrlUi(13, 0, x - 70.0f, y + 110.0f, 100.0f, 30.0f, getShopStr(6), 0, true);
        this.mpSelect[1] = createCtrlUi(13, 0, x + 70.0f, y + 110.0f, 100.0f, 30.0f, getShopStr(5), 0, true);
        this.mpSelect[0].visible();
        this.mpSelect[1].visible();
        this.app.registView(2, this.mpSelect[0]);
        this.app.registView(2, this.mpSelect[1]);
    }

    /**
     * Builds the amount picker inside panel mpUI[5] above the message window. Spinners mpUI[0] and
     * mpUI[1] start on digit 0, mpUI[2] is a fixed row of four cells, mpUI[3] confirms and mpUI[4]
     * fills in the largest amount. mpAzukeGold shows the stored total above the panel; it reads
     * mpGoldUi's height, so the gold box must exist.
     */
    public void drawGoldMenu() {
        this.mpUI[0] = createCtrlUi(12, 0, 30.0f, 50.0f, 40.0f, 40.0f, nullStr, 0, false);
        this.mpUI[0].getCtrlView().setTouchAction(false);
        this.mpGoldView[0] = new CUIImageView(new SLImageView());
        this.mpGoldView[0].getView().setImage(this.mpNumImg, 0.0f, 0.0f, this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
        this.mpGoldView[0].setPos(this.mpUI[0].getCtrlView().getSize().x / 2.0f - this.mpNumImg.getWidth() / 5 / 2, this.mpUI[0].getCtrlView().getSize().x / 2.0f - this.mpNumImg.getHeight() / 3 / 2 - 1.0f);
        this.mpUI[0].addChildSub(this.mpGoldView[0]);
        this.mpUI[1] = createCtrlUi(12, 0, 70.0f, 50.0f, 40.0f, 40.0f, nullStr, 0, false);
        this.mpUI[1].getCtrlView().setTouchAction(false);
        this.mpGoldView[1] = new CUIImageView(new SLImageView());
        this.mpGoldView[1].getView().setImage(this.mpNumImg, 0.0f, 0.0f, this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
        this.mpGoldView[1].setPos(this.mpUI[1].getCtrlView().getSize().x / 2.0f - this.mpNumImg.getWidth() / 5 / 2, this.mpUI[1].getCtrlView().getSize().y / 2.0f - this.mpNumImg.getHeight() / 3 / 2 - 1.0f);
        this.mpUI[1].addChildSub(this.mpGoldView[1]);
        this.mpUI[2] = createCtrlUi(1, 0, 100.0f, 54.0f, 40.0f, 40.0f, nullStr, 0, false);
        this.mpUI[2].setFontSize(30.0f);
        int i;
        for (i = 3; i < 7; i++) {
            this.mpGoldView[i] = new CUIImageView(new SLImageView());
            if (i != 6) {
                this.mpGoldView[i].getView().setImage(this.mpNumImg, 0.0f, 0.0f, this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
            } else {
                // Cells 3 to 5 show digit 0. Cell 6 is cut from row 2, column 0 of the sheet,
                // outside the ten digit cells.
                this.mpGoldView[i].getView().setImage(this.mpNumImg, 0.0f, this.mpNumImg.getHeight() / 3 * 2, this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
            }
            // The cells sit 30 apart from x 15: at 15, 45, 75 and 105.
            this.mpGoldView[i].setPos((i - 3) * 30 + 15, 2.0f);
            this.mpUI[2].addChildSub(this.mpGoldView[i]);
        }
        this.mpUI[5] = createCtrlUi(14, 0, 0.0f, APP.mpMessage().mpTextView.getPos().y - 170.0f, 320.0f, 170.0f, nullStr, 0, false);
        this.mpUI[5].setTouchActionChild(true);
        this.mpUI[5].getCtrlView().setTouchAction(false);
        APP.S_registView(1, this.mpUI[5]);
        float w = APP.v().BACK_VIEW_W;
        this.mpUI[3] = createCtrlUi(2, 0, 320.0f - w - 10.0f, this.mpUI[5].getCtrlView().getSize().y - APP.v().BACK_VIEW_H - 10.0f, w, APP.v().BACK_VIEW_H, getShopStr(21), 0, true);
        this.mpUI[3].setTouchActionChild(true);
        this.mpUI[4] = createCtrlUi(2, 0, this.mpUI[3].getPos().x - 10.0f - 50.0f, this.mpUI[3].getPos().y, 50.0f, this.mpUI[3].getCtrlView().getSize().y, APP.gamedata().getTextEx(109), 0, true);
        this.mpUI[4].setTouchActionChild(true);
        for (i = 0; i < 5; i++) {
            this.mpUI[5].addChildSub(this.mpUI[i]);
        }
        this.mpAzukeGold = createCtrlUi(14, 0, 160.0f, -this.mpGoldUi.getSize().y + 3.0f, 160.0f, this.mpGoldUi.getSize().y, nullStr, 0, false);
        this.mpText[0] = createCtrlUi(1, 0, 10.0f, 8.0f, 0.0f, 0.0f, getShopStr(10), 0, false);
        this.mpText[1] = createCtrlUi(1, 2, this.mpAzukeGold.getCtrlView().getSize().x - 10.0f, 8.0f, 0.0f, 0.0f, String.format("%dG", Integer.valueOf(APP.mpPlayerData().azuke_gold)), 0, false);
        this.mpAzukeGold.addChildSub(this.mpText[0]);
        this.mpAzukeGold.addChildSub(this.mpText[1]);
        this.mpUI[5].addChildSub(this.mpAzukeGold);
    }

    /**
     * Called once per picker step. A right tap raises a digit, with 9 wrapping to 0; a left tap
     * lowers it, with 0 wrapping to 9. The digit cell is then recut, so digit 7 comes from column
     * 2, row 1 of the sheet.
     */
    public void checkGoldMenu() {
        if (this.mpUI[4].getCtrlView().isTouchTrig() || this.mpUI[3].getCtrlView().isTouchTrig()) {
            this.app.sound.setSe(32, 5);
        }
        if (this.mpUI[0].getCtrlView().isSelectR()) {
            this.app.sound.setSe(32, 5);
            this.index[0]++;
            if (this.index[0] == 10) {
                this.index[0] = 0;
            }
            this.mpGoldView[0].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[0] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[0] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
        }
        if (this.mpUI[1].getCtrlView().isSelectR()) {
            this.app.sound.setSe(32, 5);
            this.index[1]++;
            if (this.index[1] == 10) {
                this.index[1] = 0;
            }
            this.mpGoldView[1].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[1] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[1] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
        }
        if (this.mpUI[0].getCtrlView().isSelectL()) {
            this.app.sound.setSe(32, 5);
            this.index[0]--;
            if (this.index[0] == -1) {
                this.index[0] = 9;
            }
            this.mpGoldView[0].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[0] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[0] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
        }
        if (this.mpUI[1].getCtrlView().isSelectL()) {
            this.app.sound.setSe(32, 5);
            this.index[1]--;
            if (this.index[1] == -1) {
                this.index[1] = 9;
            }
            this.mpGoldView[1].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[1] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[1] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
        }
        // Headroom: azukemax is what still fits under the 99000 storage cap, and hikimax what fits
        // under 99999 carried.
        int nowgold = APP.mpPlayerData().gold;
        int azukegold = APP.mpPlayerData().azuke_gold;
        int azukemax = 99000 - azukegold;
        int hikimax = 99999 - APP.mpPlayerData().gold;
        // the second button fills in the largest amount possible
        if (this.mpUI[4].getCtrlView().isSelect()) {
            // Deposit (step 300): with at least 1000 carried, the fill is min(gold, azukemax)
            // rounded down to thousands. With 23456 carried and 90000 stored, the minimum is 9000,
            // giving digits 0 and 9. With under 1000 carried, both digits become 0.
            if (this.proc[0] == 300) {
                if (nowgold >= 1000) {
                    int num = SLMath.Min(nowgold, azukemax) / 1000;
                    this.index[0] = num / 10;
                    this.index[1] = num % 10;
                    this.mpGoldView[0].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[0] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[0] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
                    this.mpGoldView[1].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[1] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[1] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
                } else {
                    this.index[0] = 0;
                    this.index[1] = 0;
                }
                this.mpGoldView[0].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[0] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[0] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
                this.mpGoldView[1].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[1] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[1] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
            } else {
                // When withdrawing, the fill is the smaller of stored gold and the room left under
                // the 99999 carried cap, in thousands.
                int num = SLMath.Min(hikimax, azukegold) / 1000;
                // Example: carrying 97500 with 40000 stored, hikimax is 2499, so num is 2 and the
                // digits read 0 and 2, for 2000.
                this.index[0] = num / 10;
                this.index[1] = num % 10;
                this.mpGoldView[0].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[0] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[0] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
                this.mpGoldView[1].getView().setCutData((this.mpNumImg.getWidth() / 5) * (this.index[1] % 5), (this.mpNumImg.getHeight() / 3) * (this.index[1] / 5), this.mpNumImg.getWidth() / 5, this.mpNumImg.getHeight() / 3);
            }
        }
    }

    public void hideTextView() {
        this.app.mpMessage.mpTextView.hide();
    }

    /**
     * Grays or restores every shop view and turns touch on mpBackUi's children off or on to match.
     * checkSelect also skips gray views, so taps on the list are ignored while a prompt runs over
     * it. The divider line switches between two fixed colours.
     */
    public void setGrayAll(boolean sw) {
        int i;
        if (this.mpBackUi != null) {
            this.mpBackUi.setGray(sw);
            if (sw) {
                this.mpBackUi.setTouchActionChild(false);
            } else {
                this.mpBackUi.setTouchActionChild(true);
            }
        }
        for (i = 0; i < 61; i++) {
            if (this.mpUI[i] != null) {
                this.mpUI[i].setGray(sw);
            }
        }
        if (this.mpSubUi != null) {
            this.mpSubUi.setGray(sw);
        }
        for (i = 0; i < 3; i++) {
            if (this.mpSubText[i] != null) {
                this.mpSubText[i].setGray(sw);
            }
        }
        if (this.mpRect[0] != null) {
            if (sw) {
                this.mpRect[0].setColor(-1734831873);
            } else {
                this.mpRect[0].setColor(-252647169);
            }
        }
    }

    public void setAutoDeleteAll(boolean sw) {
        for (int i = 0; i < 61; i++) {
            if (this.mpUI[i] != null) {
                this.mpUI[i].setAutoDelete(sw);
            }
        }
    }

    /**
     * Left and right taps on mpBackUi move one page with a sound, and the page text is refreshed
     * on every call.
     */
    public void updateScroll() {
        if (this.mpBackUi != null) {
            if (this.mpBackUi.isSelectL()) {
                this.app.sound.setSe(32, 5);
                this.mpBackUi.setPage(this.mpBackUi.getPage() - 1);
            } else if (this.mpBackUi.isSelectR()) {
                this.app.sound.setSe(32, 5);
                this.mpBackUi.setPage(this.mpBackUi.getPage() + 1);
            }
            this.mpBackUi.updatePageText();
        }
    }

    /**
     * Drops all connections of the sub-panel, mpBackUi and the info box. It then connects the
     * sub-panel, and the info box when present, to mpBackUi and updates each. mpSubUi must exist;
     * drawItemInfo creates it before calling this.
     */
    public void updateConnectView() {
        CUIView iv = null;
        if (this.mpUI[50] != null) {
            iv = this.mpUI[50].getCtrlView();
        }
        CUIView[] list = new CUIView[]{this.mpSubUi.getCtrlView(), this.mpBackUi, iv};
        int i;
        for (i = 0; i < list.length; i++) {
            if (list[i] != null) {
                list[i].disconnectViewAll();
            }
        }
        this.mpSubUi.getCtrlView().connectView(true, this.mpBackUi);
        if (iv != null) {
            iv.connectView(true, this.mpBackUi);
        }
        for (i = 0; i < list.length; i++) {
            if (list[i] != null) {
                list[i].connectViewUpdate();
            }
        }
    }

    /**
     * Places the selection sub-frame on mpBackUi. y starts at MAP_CMD_CHAR_OFS_Y -
     * MAP_CMD_CHAR_MARGIN + 48 and gains hh + margin sel + 2 times, where hh is DATAUI_H - 7 cut
     * to int, so sel 0 adds two steps. The last two arguments say whether sel is 0 and whether it
     * equals cnt, which is 1 when all is true and 0 otherwise.
     */
    public void setSubFrame(boolean all, int sel) {
        int cnt;
        if (all) {
            cnt = 1;
        } else {
            cnt = 0;
        }
        int hh = (int) (APP.v().DATAUI_H - 7.0f);
        float y = APP.v().MAP_CMD_CHAR_OFS_Y - APP.v().MAP_CMD_CHAR_MARGIN + 48.0f;
        float selh = hh;
        float selw = APP.v().MAP_CMD_CHAR_WINDOW_W - 6.0f;
        for (int i = 0; i < sel + 2; i++) {
            y += hh + APP.v().MAP_CMD_CHAR_MARGIN;
        }
        this.mpBackUi.setSubFrame(y, selw, selh, APP.v().MAP_CMD_CHAR_OFS_Y + APP.v().DATAUI_H_ADD * 3.0f, sel == 0, sel == cnt);
    }

    /**
     * Removes the sub-frame and turns off the frame view's clip rectangle.
     */
    public void resetSubFrame() {
        this.mpBackUi.removeSubFrame();
        this.mpBackUi.getFrameView().clipRectOff();
    }
}
