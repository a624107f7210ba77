/*
 * Runs an in-game debug menu as a two-level state machine: proc[0] moves between setup (0), the
 * command list (10) and a running sub-screen (20), while proc[1] tracks each sub-screen's own
 * setup (0) and input (10) phases. init must run first; it records the player's position and
 * builds the touch keys, registering the OK key as the parent of the arrow and back keys. Each
 * frame sync reads the keys and dispatches on subproc to a handler that edits map, level, gold,
 * items, battle, sound volumes, convenience toggles or, once unlocked, a hidden flag page. draw
 * picks the matching *_draw method from the same state. Closing releases the OK key and clears
 * flg.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Debug{
	/**
	 * 0 shows the normal seven-row command list; 1 adds a hidden debug row, giving eight rows
	 * (0..7). It is set by pressing left or right on row MENU_MAX-1 and cleared when debug() runs
	 * its return row.
	 */
	private int DEBUG_COMMAND = 0;

	/**
	 * proc[0] is the outer state (0 setup, 10 command list, 20 sub-screen); proc[1] is the inner
	 * phase inside the current sub-screen.
	 */
	public int[] proc = new int[2];
	/**
	 * subproc is the command row confirmed with OK and selects the sub-screen; ret_proc keeps the
	 * value passed to init.
	 */
	public int subproc,ret_proc;
	/**
	 * Cursor row shared by every screen; each screen wraps it to its own row count, and sync
	 * resets it to 0 on entering a sub-screen.
	 */
	public int csrnum;
	/**
	 * Scratch values per sub-screen: in game() 0 is the map, 1 the level minus one, 2 the gold and
	 * 3..12 the ten item ids; battle() uses 0 for monster id and 1 for level minus one; sound()
	 * uses 0 as the BGM index and 1 as the SE offset; benri() uses 10.
	 */
	public int[] val = new int[15];
	/**
	 * Shared drawing coordinates and loop counter; ofsx is the horizontal scroll of the map list,
	 * a multiple of -320.
	 */
	public int ofsx,x,y,i,wait;
	/**
	 * The rapid key triggers only once wait has reached 2, and each trigger sets wait back to 0.
	 */
	static final private int RAPID_WAIT = 2;
	/**
	 * repcount counts frames that left or right has been held on the sound screen; old_map and
	 * old_level are recorded by init.
	 */
	public int rapidcount,playcount,repcount,old_map,old_level;
	public int testLangauge = 0;

	/**
	 * Splits debugData: entries 0..21 are BGM picks, entries from 22 on are sound effects; it is
	 * also the modulus that wraps the BGM index.
	 */
	private static final int SE_OFS = 22;

	/**
	 * Sizes of mpUi and mpKey; DEBUG_MAX_KEY equals the seven indices defined in debugkey.
	 */
	static final public int DEBUG_MAX_UI	= 60;
	static final public int DEBUG_MAX_KEY	= 7;

	/**
	 * MENU_MAX is the normal command-list row count; BENRI_MAX is the convenience-screen row
	 * count, including its return row.
	 */
	static private final int MENU_MAX = 7;
	static private final int BENRI_MAX = 12;
	
	/**
	 * 35 labels, one for each map number 0..34 that the map-jump screen wraps over.
	 */
	static final private String mapname[]={
		"\uff37\uff2d \u30ef\u30fc\u30eb\u30c9",							//WORLD MAP
		"\uff2d10 \u30e9\u30c0\u30c8\u30fc\u30e0\u306e\u57ce 1\uff26",		//MAP10 F1
		"\uff2d11 \u30e9\u30c0\u30c8\u30fc\u30e0\u306e\u57ce 2\uff26",		//MAP11 F2
		"\uff2d11\uff2f\uff30 \u30e9\u30c0\u30c8\u30fc\u30e0\u306e\u57ce 2\uff26",		//MAP11OP
		"\uff2d12 \u30e9\u30c0\u30c8\u30fc\u30e0\u306e\u57ce \uff221\uff26",//MAP12 B1
		"\uff2d20 \u30e9\u30c0\u30c8\u30fc\u30e0\u306e\u753a",				//MAP20
		"\uff2d30 \u30ea\u30e0\u30eb\u30c0\u30fc\u30eb\u306e\u753a",			//MAP30
		"\uff2d40 \u30ac\u30e9\u30a4\u306e\u753a",							//MAP40
		"\uff2d50 \u30de\u30a4\u30e9\u306e\u6751",							//MAP50
		"\uff2d60 \u30e1\u30eb\u30ad\u30c9\u306e\u753a 1\uff26",			//MAP60
		"\uff2d61 \u30e1\u30eb\u30ad\u30c9\u306e\u753a 2\uff26\u5de6",		//MAP61
		"\uff2d62 \u30e1\u30eb\u30ad\u30c9\u306e\u753a 2\uff26\u53f3",		//MAP62
		"\uff2d70 \u30c9\u30e0\u30c9\u30fc\u30e9\u306e\u753a",				//MAP70
		"\uff2810 \u96e8\u306e\u307b\u3053\u3089 1\uff26",					//DUN10 F1
		"\uff2811 \u96e8\u306e\u307b\u3053\u3089 \uff221\uff26",			//DUN11 B1
		"\uff2820 \u8056\u306a\u308b\u307b\u3053\u3089 1\uff26",			//DUN20 F1
		"\uff2821 \u8056\u306a\u308b\u307b\u3053\u3089 \uff221\uff26",		//DUN21 B1
		"\uff2410 \u30ed\u30c8\u306e\u6d1e\u7a9f \uff221\uff26",			//CAVE10 B1
		"\uff2411 \u30ed\u30c8\u306e\u6d1e\u7a9f \uff222\uff26",			//CAVE11 B2
		"\uff2420 \u5ca9\u5c71\u306e\u6d1e\u7a9f \uff221\uff26",			//CAVE20 B1
		"\uff2421 \u5ca9\u5c71\u306e\u6d1e\u7a9f \uff222\uff26",			//CAVE21 B2
		"\uff2430 \u6cbc\u5730\u306e\u6d1e\u7a9f \uff221\uff26",			//CAVE30 B1
		"\uff2440 \u30ac\u30e9\u30a4\u306e\u5893 \uff221\uff26",			//KGRAVE40 B1
		"\uff2441 \u30ac\u30e9\u30a4\u306e\u5893 \uff222\uff26",			//KGRAVE41 B2
		"\uff2442 \u30ac\u30e9\u30a4\u306e\u5893 \uff223\uff26",			//KGRAVE42 B3
		"\uff2443 \u30ac\u30e9\u30a4\u306e\u5893 \uff224\uff26",			//KGRAVE43 B4
		"\uff2450 \u7adc\u738b\u306e\u57ce 1\uff26",						//DRAGON50 F1
		"\uff2451 \u7adc\u738b\u306e\u57ce \uff221\uff26",					//DRAGON51 B1
		"\uff2452 \u7adc\u738b\u306e\u57ce \uff222\uff26",					//DRAGON52 B2
		"\uff2453 \u7adc\u738b\u306e\u57ce \uff223\uff26",					//DRAGON53 B3
		"\uff2454 \u7adc\u738b\u306e\u57ce \uff224\uff26",					//DRAGON54 B4
		"\uff2455 \u7adc\u738b\u306e\u57ce \uff225\uff26",					//DRAGON55 B5
		"\uff2456 \u7adc\u738b\u306e\u57ce \uff226\uff26",					//DRAGON56 B6
		"\uff2457 \u7adc\u738b\u306e\u57ce \uff227\uff26",					//DRAGON57 B7
		"\uff2d10\uff25\uff24 \u30e9\u30c0\u30c8\u30fc\u30e0\u306e\u57ce 1\uff26",//MAP10ED F1
	};
	/**
	 * Item names indexed by item id 0..40, matching the item upper bound of 40 in game();
	 * game_draw appends them when the language setting is not 0, and id 25 is drawn as a blank row
	 * instead.
	 */
	static final public String itemNameJa[]={
		"\u306a\u3057",//無し
		"\u305f\u3051\u3056\u304a",//たけざお
		"\u3053\u3093\u307c\u3046",//こんぼう
		"\u3069\u3046\u306e\u3064\u308b\u304e",//どうのつるぎ
		"\u3066\u3064\u306e\u304a\u306e",//てつのおの
		"\u306f\u304c\u306d\u306e\u3064\u308b\u304e",//はがねのつるぎ
		"\u307b\u306e\u304a\u306e\u3064\u308b\u304e",//ほのおのつるぎ
		"\u30ed\u30c8\u306e\u3064\u308b\u304e",//ロトのつるぎ
		"\u306c\u306e\u306e\u3075\u304f",//ぬののふく
		"\u304b\u308f\u306e\u3075\u304f",//かわのふく
		"\u304f\u3055\u308a\u304b\u305f\u3073\u3089",//くさりかたびら
		"\u3066\u3064\u306e\u3088\u308d\u3044",//てつのよろい
		"\u306f\u304c\u306d\u306e\u3088\u308d\u3044",//はがねのよろい
		"\u307e\u307b\u3046\u306e\u3088\u308d\u3044",//まほうのよろい
		"\u30ed\u30c8\u306e\u3088\u308d\u3044",//ロトのよろい
		"\u304b\u308f\u306e\u305f\u3066",//かわのたて
		"\u3066\u3064\u306e\u305f\u3066",//てつのたて
		"\u307f\u304b\u304c\u307f\u306e\u305f\u3066",//みかがみのたて
		"\u85ac\u8349",//薬草
		"\u305f\u3044\u307e\u3064",//たいまつ
		"\u308a\u3085\u3046\u306e\u3046\u308d\u3053",//りゅうのうろこ
		"\u30ad\u30e1\u30e9\u306e\u3064\u3070\u3055",//キメラのつばさ
		"\u304b\u304e",//かぎ
		"\u305b\u3044\u3059\u3044",//せいすい
		"\u3072\u304b\u308a\u306e\u305f\u307e",//ひかりのたま
		"\u6ca1ID",//没ID
		"\u3088\u3046\u305b\u3044\u306e\u3075\u3048",//ようせいのふえ
		"\u304e\u3093\u306e\u305f\u3066\u3054\u3068",//ぎんのたてごと
		"\u3042\u307e\u3050\u3082\u306e\u3064\u3048",//あまぐものつえ
		"\u305f\u3044\u3088\u3046\u306e\u3044\u3057",//たいようのいし
		"\u304a\u3046\u3058\u3087\u306e\u3042\u3044",//おうじょのあい
		"\u30ed\u30c8\u306e\u3057\u308b\u3057",//ロトのしるし
		"\u306b\u3058\u306e\u3057\u305a\u304f",//にじのしずく
		"\u306e\u308d\u3044\u306e\u30d9\u30eb\u30c8",//のろいのベルト
		"\u3057\u306e\u304f\u3073\u304b\u3056\u308a",//しのくびかざり
		"\u305b\u3093\u3057\u306e\u3086\u3073\u308f",//せんしのゆびわ
		"\u3059\u3070\u3084\u3055\u306e\u305f\u306d",//すばやさのたね
		"\u3075\u3057\u304e\u306a\u304d\u306e\u307f",//ふしぎなきのみ
		"\u3044\u306e\u3061\u306e\u304d\u306e\u307f",//いのちのきのみ
		"\u3061\u304b\u3089\u306e\u305f\u306d",//ちからのたね
		"\u307e\u3082\u308a\u306e\u305f\u306d",//まもりのたね
	};

	/***********************
	 * 	タッチ管理
	 ***********************/
	CCtrlView[] mpUi = new CCtrlView[DEBUG_MAX_UI];
	/**
	 * The seven touch keys, indexed by the debugkey constants and rebuilt by init.
	 */
	CCtrlView[] mpKey = new CCtrlView[DEBUG_MAX_KEY];
	/**
	 * True while the debug menu is open; every exit path sets it false, after releasing the OK key
	 * where it does.
	 */
	public boolean flg = false;
	// コマンドボタン色
	public int col1 = SLColor.RGB(255, 255, 255);
	public int col2 = SLColor.RGB(255, 200, 0);

	/**
	 * Per-frame input step. Setup moves straight to the command list; in the list, BACK or the
	 * device back key closes the menu, OK opens the row under the cursor, and up or down move the
	 * cursor; in a sub-screen, the handler for subproc runs.
	 */
	public void sync() {
		if (proc[0] == 0) {
			/*****************
			 * 	コマンド表示
			 *****************/
			proc[0] = 10;
			// Entering the list always hides the debug row again until it is unlocked once more.
			DEBUG_COMMAND =0;
		} else if (proc[0] == 10) {
			if (mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect()
					|| APP.mpTouchPanel().pushBackKey()) {
				// The null check keeps a second close from releasing an already released key.
				if (mpKey[debugkey.DEBUG_OK] != null) {
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}
				flg = false;
			} else if (mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect()) {
				/*********************
				 * 	処理分岐:OK
				 *********************/
				proc[0] = 20;
				// proc[1]=0 makes the chosen sub-screen run its setup phase on the next frame, and
				// csrnum is reused as that screen's cursor.
				proc[1] = 0;
				subproc = csrnum;
				csrnum = 0;
			} else {
				/*****************
				 * 	十字ボタン
				 *****************/
				if (mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect()) {
					// Wraps down over 7 rows when locked (6 goes to 0) and over 8 when unlocked (7
					// goes to 0).
					csrnum++;
					if (DEBUG_COMMAND == 0) {
						if (csrnum >= MENU_MAX) {
							csrnum = 0;
						}
					}
					if (DEBUG_COMMAND == 1) {
						if (csrnum >= MENU_MAX + 1) {
							csrnum = 0;
						}
					}
				}
				if (mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()) {
					// Up wraps the other way: with the debug row locked, row 0 goes to 6;
					// unlocked, it goes to 7.
					csrnum--;
					if (DEBUG_COMMAND == 0) {
						if (csrnum <= -1) {
							csrnum = MENU_MAX - 1;
						}
					}
					if (DEBUG_COMMAND == 1) {
						if (csrnum <= -1) {
							csrnum = MENU_MAX;
						}
					}
				}
				// 最終項目で左右を押すとデバッグコマンドを有効化
				if ((csrnum == MENU_MAX - 1)
						&& ((mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect())
								|| (mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect()))) {
					DEBUG_COMMAND = 1;
				}
			}
		} else if (proc[0] == 20) {
			/*****************
			 * 	処理分岐
			 *****************/
			switch (subproc) {
			// Rows 0..5 map in order to the map, game, battle, sound, convenience and language
			// screens.
			case 0:
				roora();
				break;
			case 1:
				game();
				break;
			case 2:
				battle();
				break;
			case 3:
				sound();
				break;
			case 4:
				benri();
				break;
			case 5:
				langauge();
				break;
			case 6:
			case 7:
				// With the debug row unlocked, row 6 opens debug() and row 7 closes; locked, row 6
				// is the close row, so both cases fall through to the close code below.
				if (DEBUG_COMMAND == 1) {
					if (subproc == 6) {
						debug();
						break;
					}
				}
				if (mpKey[debugkey.DEBUG_OK] != null) {
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}
				flg = false;
				break;
			}
		}
	}
	
	/**
	 * Draws the game-edit screen for game(). Rows are 15 pixels apart: level, gold, then ten item
	 * slots, each slot highlighted when csrnum equals its slot index plus 2.
	 */
	public void game_draw(SLCanvas canvas){
		/*****************
		 * 	表示分岐
		 *****************/
		if(proc[1]==0){
			Window.setBaseColor(true);
			Window.fillRect(0,0,240,240);
			Window.setColor( 0, 255, 255);
		}else if(proc[1]==10){
			/*****************
			 * 	画面
			 *****************/
			x=40;
			y=(int) (50+APP.v().DISP_Y); 
			Window.setBaseColor(true);
			Window.fillRect(x,y-13,200,195);
			Window.setColor( 255, 255, 255);
			
			y=25;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(149),x-10,y,col1);
			y+=15;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(150),x-10,y,col1);
			y+=15;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(151),x-10,y,col1);
			y+=30;

			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(152),x,y,
					csrnum == 0 ? col2 : col1);
			// val[1] holds the level minus one, so 0 is shown as 1.
			SLDraw.DrawText(canvas,String.format("%d",val[1]+1),x+72,y);
			y+=15;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(153),x,y,
					csrnum == 1 ? col2 : col1);
			SLDraw.DrawText(canvas,String.format("%d",val[2]),x+72,y);
			y+=15;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(154),x,y,col1);
			y+=15;
			// i is the item slot; GameSys.drawValue prints the slot number before the item name.
			for(i=0;i<10;i++){
				GameSys.drawValue(   i,x+24,y);
				// Id 25 gets an empty string rather than a table lookup, but it still takes a row
				// so later slots stay aligned with their cursor positions.
				if ( val[i+3]==25 ) {
					SLDraw.DrawText(canvas,"",x+48,y,
							csrnum == i+2 ? col2 : col1);
					y += 15;
				}else
				if(val[i+3]!=0){
					// Language 0 shows only the table name; any other language appends the
					// itemNameJa entry after ":(".
					if(APP.v().LANGAUGE == 0){
						SLDraw.DrawText(canvas,APP.mpData().getTableStringEx(7,val[i+3]),x+48,y,
								csrnum == i+2 ? col2 : col1);
						y+=15;
					}else{
						SLDraw.DrawText(canvas,APP.mpData().getTableStringEx(7,val[i+3])+":("+itemNameJa[val[i+3]],x+48,y,
								csrnum == i+2 ? col2 : col1);
						y+=15;
					}
				}else{
					// Id 0 shows a fixed text instead of the table entry.
					SLDraw.DrawText(canvas,APP.gamedata().getTextEx(155),x+48,y,
							csrnum == i+2 ? col2 : col1);
					y+=15;
				}
			}
		}
	}

	/******************
	 * 	初期化
	 ******************/
	public void init(int no){
		GameSys.setSoftLabel( 0,0 );
		GameSys.setSoftLabel( 2,0 );  
		GameSys.clearFade();
		proc[0]=0;
		proc[1]=0;
		ret_proc=no;
		old_map=-1;
		old_level=-1;
		csrnum=0;
		
		// The position and direction at the moment the menu opens are copied into the save data.
		APP.datafile().x = APP.mpChara().x;// 開いた時の座標と向き
		APP.datafile().y = APP.mpChara().y;
		APP.datafile().muki = APP.mpChara().muki;
		APP.datafile().map = APP.mpMap().no;
		old_map=APP.mpMap().no;
		old_level=APP.datafile().player.level;
		
		// Releasing the old keys first means a repeated init starts from fresh key objects.
		for(int i=0; i<mpKey.length; i++){
			if(mpKey[i] != null){
				SLFunc.ObjRelease(mpKey[i]);
				mpKey[i]=null;
			}
		}
		for(int i=0; i<DEBUG_MAX_UI; i++){
			mpUi[i] = null;
		}

		// The four arrows sit 60 pixels up, right, down and left of a common point, each 60 by 60.
		mpKey[debugkey.DEBUG_UP] = new CCtrlView();
		mpKey[debugkey.DEBUG_UP].		setParam(13,  0, -60, 60, 60, "↑",0);

		mpKey[debugkey.DEBUG_RIGHT] = new CCtrlView();
		mpKey[debugkey.DEBUG_RIGHT].	setParam(13,  60, 0, 60, 60, "→",0);

		mpKey[debugkey.DEBUG_DOWN] = new CCtrlView();
		mpKey[debugkey.DEBUG_DOWN].	setParam(13,  0, 60, 60, 60, "↓",0);

		mpKey[debugkey.DEBUG_LEFT]  = new CCtrlView();
		mpKey[debugkey.DEBUG_LEFT].	setParam(13,  -60, 0, 60, 60, "←",0);

		mpKey[debugkey.DEBUG_OK]   = new CCtrlView();
		mpKey[debugkey.DEBUG_BACK]  = new CCtrlView();
		mpKey[debugkey.DEBUG_RAPID]  = new CCtrlView();

		// OK sits at x 200, 120 pixels above the display bottom; BACK and RAPID sit below and to
		// either side of the arrow cross.
		mpKey[debugkey.DEBUG_OK]   .setParam(13, 200,  APP.v().DISP_HEIGHT-120, 60, 60, APP.gamedata().getTextEx(136), 0);
		mpKey[debugkey.DEBUG_BACK]  .setParam(13, -60,  60, 60, 60, APP.gamedata().getTextEx(137), 0);
		mpKey[debugkey.DEBUG_RAPID] .setParam(13, 60,  60, 60, 60, APP.gamedata().getTextEx(138), 0);

	    // Every key except OK and RAPID becomes a touch child of OK, so registering OK alone
	    // brings the arrows and BACK with it; RAPID is not added here.
	    for(int i=0; i<DEBUG_MAX_KEY; i++){
	        if(i!=debugkey.DEBUG_OK && i!=debugkey.DEBUG_RAPID){
	        	mpKey[i].setTouchActionChild(true);
	        	mpKey[debugkey.DEBUG_OK].addChildSub(mpKey[i]);
	        }
	    }
	    mpKey[debugkey.DEBUG_OK].setTouchActionChild(true);
	    APP.S_registView(2, mpKey[debugkey.DEBUG_OK]);
	    flg = true;

	    // The normal key and UI views are hidden while the debug menu takes input.
	    APP.mpCKeyView().hide();
	    APP.mpUIView().hide();
	}

	/**
	 * Index constants into mpKey; DEBUG_MAX_KEY must stay one past the highest of them.
	 */
	private static class debugkey{
		public final static int DEBUG_UP	= 0;
		public final static int DEBUG_RIGHT	= 1;
		public final static int DEBUG_DOWN	= 2;
		public final static int DEBUG_LEFT	= 3;
		public final static int DEBUG_BACK	= 4;
		public final static int DEBUG_OK	= 5;
		public final static int DEBUG_RAPID	= 6;
	}

	/***************
	 * 	表示
	 ***************/
	public void draw(SLCanvas canvas) {
		if(proc[0]==10){
			/*****************
			 * 	画面
			 *****************/
			x=40;

			// Title at 25 pixels below DISP_Y, with rows from 40 onward, 18 pixels apart.
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(139),x-10,25+APP.v().DISP_Y,col1);
			float y=40+APP.v().DISP_Y;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(140),x,y,
					csrnum == 0 ? col2 : col1);
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(141),x,y,
					csrnum == 1 ? col2 : col1);
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(142),x,y,
					csrnum == 2 ? col2 : col1);
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(143),x,y,
					csrnum == 3 ? col2 : col1);
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(144),x,y,
					csrnum == 4 ? col2 : col1);
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(188),x,y,
					csrnum == 5 ? col2 : col1);
			y+=18;

			// When unlocked, the debug row takes index 6 and the close row moves to 7, matching
			// the wrap limits in sync.
			if (DEBUG_COMMAND != 0) {
				SLDraw.DrawText(canvas,APP.gamedata().getTextEx(145),x,y,
						csrnum == 6 ? col2 : col1);
				y+=18;
				SLDraw.DrawText(canvas,APP.gamedata().getTextEx(137),x,y,
						csrnum == 7  ? col2 : col1);
				y+=18;
			} else {
				SLDraw.DrawText(canvas,APP.gamedata().getTextEx(137),x,y,
						csrnum == 6  ? col2 : col1);
				y+=18;
			}
		}else if(proc[0]==20){
			/*************
			 * 	分岐
			 *************/
			switch(subproc){
			case 0:
				roora_draw(canvas);
				break;
			case 1:
				game_draw(canvas);
				break;
			case 2:
				battle_draw(canvas);
				break;
			case 3:
				sound_draw(canvas);
				break;
			case 4:
				benri_draw(canvas);
				break;
			case 5:
				langauge_draw(canvas);
				break;
			}
			// The debug page is drawn outside the switch, so it appears only while the row is
			// unlocked.
			if (DEBUG_COMMAND != 0) {
				if (subproc == 6) {
					debug_draw(canvas);
				}
			}
		}
	}
	/******************
	 * 	フィールド
	 ******************
	 *	マップ移動
	 */
	public void roora(){
		if(proc[1]==0){
			// Loads the same snapshot as game(); this screen then only changes val[0].
			val[0]=APP.datafile().map;
			val[1]=APP.playerdata().level-1;
			val[2]=APP.playerdata().gold;
			for(int i=0;i<10;i++){
				val[i+3]=APP.playerdata().item[i]&0xff;
			}
			proc[1] = 10;
			return;
		}
		// 処理分岐:戻る
		if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||APP.mpTouchPanel().pushBackKey() ){
			proc[0] = 0;
			proc[1] = 0;
			return;
		}
		
		if(proc[1]==10){
			// 処理分岐:OK
			if(mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect()){
				// 移動先マップへのリンクから出現座標と向きを取得
				APP.mpMap().miNextMap=val[0];
				// Scans every map from 34 down to 0, and each map's links from last to first, for
				// a link leading to the chosen map. The break leaves only the inner loop, so a
				// match in a lower-numbered map overwrites an earlier one; the result is the
				// last-listed matching link of the lowest-numbered map that has one. If no link
				// matches, the next-position fields keep their old values.
				for(int i=34;i>=0;i--){
					for(int i2=APP.gamedata().map[i].link_cnt-1;i2>=0;i2--){
						if(APP.mpMap().miNextMap==APP.gamedata().map[i].link[i2].next){
							APP.mpMap().miNextPosX2=APP.gamedata().map[i].link[i2].nextx;
							APP.mpMap().miNextPosY2=APP.gamedata().map[i].link[i2].nexty;
							APP.mpMap().miNextDir=APP.gamedata().map[i].link[i2].muki;
							break;
						}
					}
				}				
				// Setting mbChanging with mbChange false hands the map switch to the map logic,
				// after which the menu closes.
				APP.mpMask().InitFlag(false);
				APP.mpMap().mbChanging = true;
				APP.mpMap().mbChange = false;
				if (mpKey[debugkey.DEBUG_OK] != null) {
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}
				flg = false;
				
			}else
			// 処理分岐:左
			if(mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect()){
				// Left and right jump a whole column of 15. Example: 20 goes to 5; 5 goes to -10,
				// which wraps to 34.
				csrnum -= 15;
				if (csrnum < 0) {
					csrnum = 34;
				}
				val[0]=csrnum;
				// Column times -320 scrolls the list; csrnum 34 is in column 2, so ofsx becomes
				// -640.
				ofsx=(csrnum/15)*-320;
			// 処理分岐:右
			}else if(mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect()){
				// Example: 30 plus 15 is 45, which is 35 or more, so it wraps to 0.
				csrnum+=15;
				if(csrnum>=35){
					csrnum=0;
				}
				val[0]=csrnum;
				ofsx=(csrnum/15)*-320;
			// 処理分岐:上
			}else if(mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()){
				csrnum--;
				if (csrnum < 0) {
					csrnum = 34;
				}
				val[0]=csrnum;
				ofsx=(csrnum/15)*-320;
			// 処理分岐:下
			}else if(mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect()){
				csrnum++;
				if(csrnum>=35){
					csrnum=0;
				}
				val[0]=csrnum;
				ofsx=(csrnum/15)*-320;
			}
		}
	}
	
	/*
	 *	マップ移動描画
	 */
	public void roora_draw(SLCanvas canvas){
		if(proc[1]==10){
			/*****************
			 * 	画面
			 *****************/
			float y=25+APP.v().DISP_Y;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(147),30,y,col1);
			y+=15;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(148),x,y,col1);
			y+=15;
			x=25;
			//マップ一覧 (15件ごとに列を分ける)
			for(i=0;i<35;i++){
				SLDraw.DrawText(canvas,APP.gamedata().getTextEx(i+195),ofsx+x+((i/15)*320),y,
						csrnum == i ? col2 : col1);
				y+=15;
				if(y>=280+APP.v().DISP_Y){
					y=55+APP.v().DISP_Y;
				}
			}
		}
	}

	/*************
	 * フィールド
	 *************
	 *	ゲームエディット
	 */
	public void game() {
		// Upper bounds per val index: map 34, level index 29 (levels 1..30), gold 99999, then 40
		// for each item id.
		int[] max = { 34, 29, 99999,
							40, 40, 40, 40, 40, 40, 40, 40, 40, 40 };
		if (proc[1] == 0) {
			val[0] = APP.datafile().map;
			val[1] = APP.playerdata().level - 1;
			val[2] = APP.playerdata().gold;
			for (i = 0; i < 10; i++) {
				val[i + 3] = APP.playerdata().item[i] & 0xff;
			}
			proc[1] = 10;
			return;

		} else if (proc[1] == 10) {
			// 処理分岐:OK
			if (mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect()) {
				// The relemit coordinates are saved before player.init() and restored after it, so
				// they survive the reset.
				int temp_x = (int) APP.mpPlayerData().relemit_x;
				int temp_y = (int) APP.mpPlayerData().relemit_y;

				APP.datafile().player.init();

				APP.datafile().player.gold = val[2];
				for (i = 0; i < 10; i++) {
					// Each of the ten slot values is passed to addItem, including empty ones.
					APP.datafile().player.addItem(val[i + 3]);
				}
				APP.datafile().player.level = 1;
				// Setting exp to the table entry for the chosen level index and levelling up from
				// 1 until checkLevelup fails lets the usual level-up code derive the stats, rather
				// than writing them directly.
				APP.datafile().player.exp = PlayerData.levelup_exp[val[1]];
				while (APP.datafile().player.checkLevelup()) {
					APP.datafile().player.setLevelup();
				}
				// HP and MP are filled to the new maximums.
				APP.datafile().player.hp = APP.datafile().player.maxhp;
				APP.datafile().player.mp = APP.datafile().player.maxmp;
				APP.mpPlayerData().relemit_x = temp_x;
				APP.mpPlayerData().relemit_y = temp_y;

				if (mpKey[debugkey.DEBUG_OK] != null) {
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}
				flg = false;
				return;
			} else
			// 処理分岐:戻る
			if ((mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect())
					|| APP.mpTouchPanel().pushBackKey()) {
				proc[0] = 0;
				proc[1] = 0;
			}
			// 処理分岐:左
			if (mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect()) {
				// Row r edits val[r+1], so row 0 is the level, row 1 the gold and rows 2..11 the
				// items. Gold steps by 1000: 500 minus 1000 is -500, which wraps to 99999.
				i = csrnum + 1;
				if (i != 2) {
					val[i]--;
				} else {
					val[i] -= 1000;
				}
				if (val[i] < 0) {
					val[i] = max[i];
				}
			} else
			// 処理分岐:右
			if (mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect()) {
				i = csrnum + 1;
				if (i != 2) {
					val[i]++;
				} else {
					val[i] += 1000;
				}
				// Going past the bound wraps to 0; for gold, 99500 plus 1000 becomes 100500, which
				// is over 99999, so it becomes 0.
				if (val[i] > max[i]) {
					val[i] = 0;
				}
			} else
			// 処理分岐:上
			if (mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()) {
				// Twelve rows: 0 wraps to 11, and 11 wraps to 0.
				csrnum--;
				if (csrnum < 0) {
					csrnum = 11;
				}
			} else
			// 処理分岐:下
			if (mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect()) {
				csrnum++;
				if (csrnum >= 12) {
					csrnum = 0;
				}
			}
		}

	}
	/*
	 *	バトルエディット
	 */
	public void battle() {
		int[] max = {39,29};
		if (proc[1] == 0) {
			val[0] = 0;//敵ID
			val[1] = APP.playerdata().level - 1;//レベル
			csrnum = 0;
			proc[1] = 10;
		}else if(proc[1] == 10){
			// 処理分岐:戻る
			if (mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||
					APP.mpTouchPanel().pushBackKey())
					 {
				proc[0] = 0;
				csrnum = 0;
				return;
			} else
			// 処理分岐:OK
			if (mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect()) {
				APP.datafile().player.init();
				// The debug monster is registered before the player is levelled, and the battle is
				// set with the same id afterwards.
				APP.S_setDebugMonster(val[0]);
				APP.datafile().player.level = 1;
				APP.datafile().player.exp = PlayerData.levelup_exp[val[1]];
				while (APP.datafile().player.checkLevelup()) {
					APP.datafile().player.setLevelup();
				}
				APP.datafile().player.hp = APP.datafile().player.maxhp;
				APP.datafile().player.mp = APP.datafile().player.maxmp;

				APP.battle().set(val[0]);
				flg = false;
				if (mpKey[debugkey.DEBUG_OK] != null) {
					SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
					mpKey[debugkey.DEBUG_OK] = null;
				}
				return;
			} else
			// 処理分岐:左
			if (mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect()) {
					// The cursor row indexes val directly: row 0 is the monster, row 1 the level
					// index.
					i = csrnum;
					val[i]--;
					if ( val[i] < 0 ) {
						val[i] = max[i];
					}
			}else
			// 処理分岐:右
			if (mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect()) {
					i = csrnum;
					val[i]++;
					if ( val[i] > max[i] ) {
						val[i] = 0;
					}
			}else
			// 処理分岐:上
			if (mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()) {
				csrnum--;
				if (csrnum < 0) {
					csrnum = 1;
				}
			}else
			// 処理分岐:下
			if (mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect()) {
				csrnum++;
				if (csrnum > 1) {
					csrnum = 0;
				}
			}}
	}

	/*	バトルエディット描画
	 */
	public void battle_draw(SLCanvas canvas) {
		/*****************
		 * 	表示分岐
		 *****************/
		if (proc[1] == 0) {
			proc[1] = 10;
		} else if (proc[1] == 10) {
			/************
			 * 	画面
			 ************/
			x=40;
			y=(int) (60+APP.v().DISP_Y);
			Window.setBaseColor(true);
			Window.fillRect(x,y-13,200,54);
			Window.setColor( 255, 255, 255);

			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(156),x,y,
					csrnum == 0 ? col2 : col1);
			SLDraw.DrawText(canvas,String.format("%d",val[0]),x+72,y,
					csrnum == 0 ? col2 : col1);
			// Shows the monster's table name next to its number.
			SLDraw.DrawText(canvas,APP.mpData().getMonsterTable(val[0],false),x+96,y,
					csrnum == 0 ? col2 : col1);
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(157),x,y,
					csrnum == 1 ? col2 : col1);
			SLDraw.DrawText(canvas,String.format("%d",val[1]+1),x+120,y);
			y+=18;
		}
	}
	/*
	 * フィールド
	 *	サウンド機能
	 */
	private static class debugSound {
		public String name;
		public int num;
		public debugSound(String str, int n) {
			name = str;
			num = n;
		}
	}
	/**
	 * The order here defines the lists on the sound screen: entries 0..21 are BGM, and entries
	 * from SE_OFS on are sound effects reached as val[1]+SE_OFS.
	 */
	static private debugSound[] debugData={
		new debugSound(GameData.SOUND_NAME[18],18),
		new debugSound(GameData.SOUND_NAME[17],17),
		new debugSound(GameData.SOUND_NAME[20],20),
		new debugSound(GameData.SOUND_NAME[16],16),
		new debugSound(GameData.SOUND_NAME[24],24),
		new debugSound(GameData.SOUND_NAME[ 0], 0),
		new debugSound(GameData.SOUND_NAME[11],11),
		new debugSound(GameData.SOUND_NAME[22],22),
		new debugSound(GameData.SOUND_NAME[ 2], 2),
		new debugSound(GameData.SOUND_NAME[14],14),
		new debugSound(GameData.SOUND_NAME[25],25),
		new debugSound(GameData.SOUND_NAME[ 7], 7),
		new debugSound(GameData.SOUND_NAME[ 8], 8),
		new debugSound(GameData.SOUND_NAME[ 9], 9),
		new debugSound(GameData.SOUND_NAME[12],12),
		new debugSound(GameData.SOUND_NAME[15],15),
		new debugSound(GameData.SOUND_NAME[38],38),
		new debugSound(GameData.SOUND_NAME[10],10),
		new debugSound(GameData.SOUND_NAME[19],19),
		new debugSound(GameData.SOUND_NAME[23],23),
		new debugSound(GameData.SOUND_NAME[21],21),
		new debugSound(GameData.SOUND_NAME[13],13),
		new debugSound(GameData.SOUND_NAME[26],26),
		new debugSound(GameData.SOUND_NAME[27],27),
		new debugSound(GameData.SOUND_NAME[28],28),
		new debugSound(GameData.SOUND_NAME[29],29),
		new debugSound(GameData.SOUND_NAME[30],30),
		new debugSound(GameData.SOUND_NAME[31],31),
		new debugSound(GameData.SOUND_NAME[32],32),
		new debugSound(GameData.SOUND_NAME[35],35),
		new debugSound(GameData.SOUND_NAME[36],36),
		new debugSound(GameData.SOUND_NAME[37],37),
		new debugSound(GameData.SOUND_NAME[39],39),
		new debugSound(GameData.SOUND_NAME[40],40),
		new debugSound(GameData.SOUND_NAME[41],41),
		new debugSound(GameData.SOUND_NAME[42],42),
		new debugSound(GameData.SOUND_NAME[43],43),
		new debugSound(GameData.SOUND_NAME[44],44),
		new debugSound(GameData.SOUND_NAME[45],45),
		new debugSound(GameData.SOUND_NAME[46],46),
		new debugSound(GameData.SOUND_NAME[47],47),
		new debugSound(GameData.SOUND_NAME[48],48),
		new debugSound(GameData.SOUND_NAME[49],49),
		new debugSound(GameData.SOUND_NAME[50],50),
		new debugSound(GameData.SOUND_NAME[51],51),
		new debugSound(GameData.SOUND_NAME[52],52),
		new debugSound(GameData.SOUND_NAME[53],53),
		new debugSound(GameData.SOUND_NAME[54],54),
		new debugSound(GameData.SOUND_NAME[55],55),
		new debugSound(GameData.SOUND_NAME[56],56),
		new debugSound(GameData.SOUND_NAME[57],57),
	};

	/**
	 * Sound screen with eleven rows: pick and play a BGM or SE, adjust per-resource, track and
	 * master volumes, stop all sound, and save or load volumes as a text file.
	 */
	public void sound() {

		if (proc[1] == 0) {
			val[0] = 0;
			val[1] = 0;
			csrnum = 0;
			proc[1] = 10;
			playcount = 0;
			rapidcount=0;
		} else if (proc[1] == 10) {

			if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ){
				proc[0] = 0;
				csrnum = 0;
			}

			else {
				// 処理分岐:上
				if (mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()) {
					// Adding 11 before the modulo keeps the value non-negative, so 0 moves up to
					// 10.
					csrnum = (csrnum - 1 + 11) % 11;
				}
				// 処理分岐:下
				if (mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect()) {
					csrnum = (csrnum + 1 + 11) % 11;
				}
				// 処理分岐:左
				int num = 0;
				// Left and right use isTouch, so they react while held, unlike the isSelect
				// presses used elsewhere.
				if (mpKey[debugkey.DEBUG_LEFT].getCtrlView().isTouch()) {
					num = -1;
				}
				// 処理分岐:右
				if (mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isTouch()) {
					num = 1;
				}

				// 押しっぱなし時のリピート待ち
				if (num == 0) {
					repcount = 0;
				} else {
					if (repcount > 0) {
						if (repcount < 10) {
							num = 0;
						}
					}
					repcount++;
				}

				boolean OK = false;
				if(mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect()){
					OK = true;
				}
				// 処理分岐:連射
				if (mpKey[debugkey.DEBUG_RAPID].getCtrlView().isTouch()) {
					if (wait >= RAPID_WAIT) {
						OK = true;
						wait = 0;
						playcount++;
					}
				}

				switch (csrnum) {
				case 0:
					// The BGM index wraps modulo 22; 0 with -1 gives (0-1+22)%22 = 21.
					val[csrnum] = (val[0] + num + SE_OFS) % SE_OFS;
					if (OK) {
						APP.sound().setBgm(debugData[val[0]].num);
					}
					break;
				case 1:// 各bgm音量
					// Volumes are clamped to 0..100 after the step.
					APP.sound().setResourceVolume(
							debugData[val[0]].num,
							SLMath.Min(SLMath.Max(
									APP.sound().getResourceVolume(
													debugData[val[0]].num)
													+ num, 0), 100));
					if (OK) {
						APP.sound().setBgm(debugData[val[0]].num);
					}
					break;
				case 2:
					// The SE offset wraps modulo 27, so sound effects come from debugData[22..48].
					val[1] = (val[1] + num + SE_OFS + 5) % (SE_OFS + 5);
					if (OK) {
						APP.sound().setSe(debugData[val[1] + SE_OFS].num, 4);
					}
					break;
				case 3:
					APP.sound().setResourceVolume(
							debugData[val[1] + SE_OFS].num,
							SLMath.Min(SLMath.Max(
									APP.sound().getResourceVolume(
											debugData[val[1] + SE_OFS].num)
											+ num, 0), 100));
					if (OK) {
						APP.sound().setSe(debugData[val[1] + SE_OFS].num, 4);
					}
					break;
				case 4:
					APP.sound()
							.setTrackVolume(
									0,
									SLMath.Min(SLMath.Max(
											APP.sound().getTrackVolume(0) + num,
											0), 100));
					break;
				case 5:
					APP.sound()
							.setTrackVolume(
									1,
									SLMath.Min(SLMath.Max(
											APP.sound().getTrackVolume(1) + num,
											0), 100));
					break;
				case 6:
					// Master volume moves in five levels of 25: volume/25 gives 0..4, the step is
					// added, the result wraps modulo 5, and it is scaled back. Example: 100 gives
					// 4, plus 1 is 5, which wraps to 0, so volume 0.
					APP.sound().setBgmVolume(
							((APP.sound().getBgmVolume() / 25) + num + 5) % 5 * 25);
					break;
				case 7:
					APP.sound().setSeVolume(
							((APP.sound().getSeVolume() / 25) + num + 5) % 5 * 25);
					break;
				case 8:// 停止
					if (OK) {
						APP.sound().stopAll();
					}
					break;
				case 9:
					if (OK) {
						// 外部ストレージの retro1ディレクトリ内 volume.txtにsave
						File sdpath = Environment
								.getExternalStorageDirectory();
						// The directory is created on first save, so later saves only overwrite
						// the file.
						File retro1Dir = new File(sdpath, "retro1");
						if (!retro1Dir.exists()) {// ディレクトリ存在しない場合は生成
							retro1Dir.mkdirs();
						}
						File volumeFile = new File(retro1Dir, "volume.txt");
						FileOutputStream outfile = null;
						try {
							outfile = new FileOutputStream(
									volumeFile, false);// 上書きモード
							OutputStreamWriter writer = new OutputStreamWriter(
									outfile, "UTF-8");
							BufferedWriter bw = new BufferedWriter(writer);
							// Writes one line per resource as value,//name, then a blank line,
							// then the BGM and SE track volumes; loadVolumes reads that layout
							// back in this order.
							for (int i=0; i<56; i++){
								int v = APP.sound().getResourceVolume(i);
								bw.write( String.format("%d,//%s", v, GameData.SOUND_NAME[i] ));
								bw.newLine();
							}
							bw.newLine();//改行
							bw.write( String.format("%d,//bgm track", APP.sound().getTrackVolume(0)));
							bw.newLine();//改行
							bw.write( String.format("%d,//se track", APP.sound().getTrackVolume(1)));
							bw.newLine();//改行
							// The writer is closed on the success path; on an exception the
							// stack trace is printed and the file stream is closed below.
							bw.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (outfile != null) {
								try {
									outfile.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				case 10:// load
					if (OK) {
						loadVolumes();
					}
					break;
				}
			}
		}
	}
	/**
	 * Draws the sound screen; each row uses checkColor with its row number, so the highlight
	 * matches the 0..10 cursor of sound().
	 */
	public void sound_draw(SLCanvas canvas) {
		/*****************
		 * 	表示分岐
		 *****************/
		if (proc[1] == 0) {
			/**
			 * 	準備画面
			 */
			x=40;
			y=60;
			Window.setBaseColor(true);
			Window.fillRect(0,0,240,240);
			Window.setColor( 0, 255, 255);
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(158),x-10,y-35);
		}else
		if (proc[1] == 10) {
			/************
			 * 表示
			 ************/
			int ofsx = -14;
			x=40;
			y=(int) (60+APP.v().DISP_Y);
			Window.setBaseColor(true);
			Window.fillRect(x,y-13,200,54);
			Window.setColor( 255, 255, 255);

			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(158),x-10,25,col1);
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(159),x+ofsx,y,col1);
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(160),x,y,checkColor(0));
			SLDraw.DrawText(canvas,SLFunc.ValueToStr(val[0]),x+48,y,checkColor(0));
			SLDraw.DrawText(canvas,debugData[val[0]].name,x+72,y,checkColor(0));
			y+=18;
			SLDraw.DrawText(canvas,String.format(" vol : %d",APP.sound().getResourceVolume(debugData[val[0]].num)),x,y,checkColor(1));

			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(162),x,y,checkColor(2));
			SLDraw.DrawText(canvas,SLFunc.ValueToStr(val[1]),x+48,y,checkColor(2));
			SLDraw.DrawText(canvas,debugData[val[1]+SE_OFS].name,x+72,y,checkColor(2));
			y+=18;
			SLDraw.DrawText(canvas,String.format(" vol : %d",APP.sound().getResourceVolume(debugData[val[1]+SE_OFS].num)),x,y,checkColor(3));

			y+=36;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(163),x+ofsx,y,col1);
			y+=18;
			SLDraw.DrawText(canvas,String.format("ＢＧＭ vol : %d",APP.sound().getTrackVolume(0)),x,y,checkColor(4));
			y+=18;
			SLDraw.DrawText(canvas,String.format("ＳＥ    vol : %d",APP.sound().getTrackVolume(1)),x,y,checkColor(5));

			y+=36;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(166),x+ofsx,y,col1);
			y+=18;
			// Master volumes are shown as level 1..5 (volume/25+1).
			SLDraw.DrawText(canvas,String.format("ＢＧＭ: %d",APP.sound().getBgmVolume()/25+1),x,y,checkColor(6));
			y+=18;
			SLDraw.DrawText(canvas,String.format("ＳＥ\u3000: %d",APP.sound().getSeVolume()/25+1),x,y,checkColor(7));
			y+=36;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(169),x,y,checkColor(8));
			y+=18;
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(170),x,y,checkColor(9));
			y+=18;
			int col=checkColor(10);
			SLDraw.DrawText(canvas,APP.gamedata().getTextEx(171),x,y,col);
			y+=18;
		}
	}
	
	/**
	 * Reads retro1/volume.txt from external storage. Every line that starts with digits is applied
	 * in order: the first 56 as resource volumes, and later ones as track volumes (line 57 is
	 * track 0, line 58 is track 1). Lines without a leading number, such as the blank separator,
	 * are skipped and do not advance the count. A missing file or a read error prints a stack
	 * trace.
	 */
	static public void loadVolumes(){
		File sdpath = Environment.getExternalStorageDirectory();
		File volumeFile = new File(sdpath, "retro1/volume.txt");
		FileInputStream infile = null;
		try {
			infile = new FileInputStream( volumeFile );
			InputStreamReader reader = new InputStreamReader( infile, "UTF-8");
			BufferedReader br = new BufferedReader( reader );
			String s;
			int no=0;
			s = br.readLine();
			for(;s != null;){
				// Only leading spaces and digits are matched, so text after the number, such as
				// the name comment, is ignored.
				Pattern pattern = Pattern.compile( "^\\s*(\\d+)");//先頭のスペースと数字だけ間を読む
				Matcher m = pattern.matcher( s );
				if(m.find()  && m.groupCount() >= 1){
					String s1 = m.group(1);
					// Applied only if the parse fails, for example when a digit run is too long
					// for an int.
					int v = 80;//default 音量
					try{
						v = Integer.parseInt( s1 );
					}catch(NumberFormatException e){/*正常に変換できなかった場合だが例外を捕まえるだけに*/}
					
					if( no < 56 ){
						APP.sound().setResourceVolume(no, v);
					}else{
						// Lines after the 56th give track numbers from 0 upward, passed as is to
						// setTrackVolume.
						int track=no - 56;
						APP.sound().setTrackVolume(track, v);
					}
					no++;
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
			if (infile != null) {
				try {
					infile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
			
	// フィールド
	// 便利機能
	public void benri(){
				if(proc[0]!=0){
					boolean reset = false;
					// BACK forces the cursor to the return row and runs it through the same switch
					// as OK.
					if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||APP.mpTouchPanel().pushBackKey() ){
						reset = true;
						csrnum=BENRI_MAX-1;
					}
					if(mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() || reset){

						// The current save slot is kept so that saving to slot 3 can restore it.
						int tmpno = APP.datafile().fileno;
						switch(csrnum){
						case 0://レベル３０
							while(APP.playerdata().level < 30){
								APP.playerdata().setLevelup();
							}
							// After levelling to 30, exp is set to a fixed value.
							APP.playerdata().exp = 70000;
							break;
						case 1://ゴールド９９９９９
							APP.playerdata().gold = 99999;
							APP.playerdata().azuke_gold = 99999;
							break;
						case 2://預けアイテム拡張
							// Sets every one of the 41 stored-item counts to 99.
							for( int i=0; i<41;i++ ){
								APP.playerdata().azuke_item[i] = 99;
							}
							break;
						case 3: // データ3にセーブ
							APP.datafile().fileno = 3;
							APP.datafile().save();
							APP.datafile().fileno = tmpno;
							break;
						// Loading leaves fileno at 3, closes the menu and returns at once,
						// skipping the cursor handling below.
						case 4: //データ3をロード
							APP.datafile().fileno = 3;
							APP.datafile().loadflg = true;
							APP.S_load();
							flg = false;
							if (mpKey[debugkey.DEBUG_OK] != null) {
								SLFunc.ObjRelease(mpKey[debugkey.DEBUG_OK]);
								mpKey[debugkey.DEBUG_OK] = null;
							}
							return;
						case 5://ライトモード
							if ( APP.v().LIGHT_MODE ){
								APP.v().LIGHT_MODE = false;
							}else{
								APP.v().LIGHT_MODE = true;
							}
							break;
						case 6://壁抜けモード
							if ( APP.v().WALLHACK_MODE ){
								APP.v().WALLHACK_MODE = false;
							}else{
								APP.v().WALLHACK_MODE = true;
							}
							break;
						case 7://平和モード
							if ( APP.v().PEACEFUL_MODE ){
								APP.v().PEACEFUL_MODE = false;
							}else{
								APP.v().PEACEFUL_MODE = true;
							}
							break;
						case 8://通常移動速度
							APP.v().MOV_DEF_SPE=0.5f;
							break;
						case 9://エンカウント表示
							if ( APP.v().ENC_DRAW ){
								APP.v().ENC_DRAW = false;
							}else{
								APP.v().ENC_DRAW = true;
							}
							break;
						// val[10] is the value chosen with left or right on this row, in the range
						// 0..6.
						case 10:
							APP.mpPlayerData().kagi = val[10];
							break;
						case BENRI_MAX-1:// 戻る
							proc[0]=0;
							csrnum=0;
							break;
						}
					}
					if(mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect()){
						csrnum++;
						if(csrnum>=BENRI_MAX){
							csrnum=0;
						}
					}
				    if(mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()){
				        csrnum--;
				        if(csrnum<=-1){
				            csrnum=BENRI_MAX-1;
				        }
				    }

					// Speed steps by 0.05 and wraps above 3.0 to 0; benri_draw shows it times 100,
					// so 0.5 appears as 50.
					if(mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect()){
						if(csrnum==8){
							APP.v().MOV_DEF_SPE+=0.05f;
							if(APP.v().MOV_DEF_SPE> 3.0f){
								APP.v().MOV_DEF_SPE = 0;
							}
						}
					}
					if(mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect()){
						if(csrnum==8){
							// The double 0.05 is subtracted and the compound assignment narrows
							// back to float; below 0 it wraps to 3.0.
							APP.v().MOV_DEF_SPE-=0.05;
							if(APP.v().MOV_DEF_SPE<0){
								APP.v().MOV_DEF_SPE = 3.0f;
							}
						}
					}
					// Row 10 cycles val[10] through 0..6 in both directions.
					if(mpKey[debugkey.DEBUG_RIGHT].getCtrlView().isSelect()){
						if(csrnum==10){
							val[csrnum]++;
							if(val[csrnum]>6){
								val[csrnum]=0;
							}
						}
					}
				    if(mpKey[debugkey.DEBUG_LEFT].getCtrlView().isSelect()){
						if(csrnum==10){
							val[csrnum]--;
							if(val[csrnum]< 0){
								val[csrnum]=6;
							}
						}
				    }
				}
			}
	
	/**
	 * Draws the twelve convenience rows in the same order as the switch in benri(), appending the
	 * on or off text to toggle rows, the speed times 100 to row 8, and val[10] to row 10.
	 */
	public void benri_draw(SLCanvas canvas) {
		String[] benriStr = { APP.gamedata().getTextEx(173),
								APP.gamedata().getTextEx(174),
								APP.gamedata().getTextEx(175),
								APP.gamedata().getTextEx(176),
								APP.gamedata().getTextEx(177),
								APP.gamedata().getTextEx(178),
								APP.gamedata().getTextEx(179),
								APP.gamedata().getTextEx(180),
								APP.gamedata().getTextEx(181),
								APP.gamedata().getTextEx(182),
								APP.gamedata().getTextEx(183),
								APP.gamedata().getTextEx(137),
		};
		// Index 0 is appended when a flag is true, index 1 when it is false.
		String[] boolStr = {
								APP.gamedata().getTextEx(185),
								APP.gamedata().getTextEx(186),
		};
		/*****************
		 * 	表示分岐
		 *****************/
			if (proc[0] == 0) {
			} else {
				float y = 25 + APP.v().DISP_Y;
				SLDraw.DrawText(canvas,APP.gamedata().getTextEx(172),0,y,col1);
				y+=18;
				int x = 30;
				SLDraw.DrawText(canvas,benriStr[0], x, y,
						csrnum == 0 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[1], x, y,
						csrnum == 1 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[2], x, y,
						csrnum == 2 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[3], x, y,
						csrnum == 3 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[4], x, y,
						csrnum == 4 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[5] +(APP.v().LIGHT_MODE?boolStr[0]:boolStr[1]), x, y,
						csrnum == 5 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[6] +(APP.v().WALLHACK_MODE?boolStr[0]:boolStr[1]), x, y,
						csrnum == 6 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[7] +(APP.v().PEACEFUL_MODE?boolStr[0]:boolStr[1]), x, y,
						csrnum == 7 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[8] +String.format("%d",(int)(APP.v().MOV_DEF_SPE*100)), x, y,
						csrnum == 8 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[9] +(APP.v().ENC_DRAW?boolStr[0]:boolStr[1]), x, y,
						csrnum == 9 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[10] +String.format("%d",val[10]), x, y,
						csrnum == 10 ? col2 : col1);
				y += 18;
				SLDraw.DrawText(canvas,benriStr[11], x, y,
						csrnum == 11 ? col2 : col1);
				y += 18;
			}
	}
	// フィールド　言語
	public void langauge(){
			if(proc[0]!=0){
				if(proc[1]==0){
					// The current language is copied once on entry and shown by langauge_draw.
					testLangauge = APP.v().LANGAUGE;
					proc[1]=10;
			    }else if(proc[1]==10){
					boolean reset = false;
				if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||APP.mpTouchPanel().pushBackKey() ){
					reset = true;
					csrnum = 1;
					}
					if(mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() || reset){
						int tmpno=APP.datafile().fileno;
						switch (csrnum) {
					case 1:// リターン
						proc[0]=0;
						csrnum=0;
					break;
						}
					}
					if(mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() ){
						csrnum++;
						if(csrnum>=2)csrnum=0;
			        }
			        if(mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()){
			            csrnum--;
			            if(csrnum<=-1)csrnum=1;
				}
			}
			}
	}
	
	/**
	 * Shows the language row with the name for testLangauge, which indexes five entries, so it
	 * must be 0..4.
	 */
	public void langauge_draw(SLCanvas canvas){
		String []lanMenuStr={
				APP.gamedata().getTextEx(188),
				APP.gamedata().getTextEx(137),
		};
		String []langaugeStr={
				APP.gamedata().getTextEx(190),
				APP.gamedata().getTextEx(191),
				APP.gamedata().getTextEx(192),
				APP.gamedata().getTextEx(193),
				APP.gamedata().getTextEx(194),
		};

		if(proc[0]!=0){
			if(proc[1]==10){
				float y=25+APP.v().DISP_Y;
				SLDraw.DrawText(canvas,APP.gamedata().getTextEx(187),0,y,col1);
				y+=18;
				String tmpstr=lanMenuStr[0];
				tmpstr+=langaugeStr[testLangauge];
				SLDraw.DrawText(canvas,tmpstr,30,y,checkColor(0));
				y+=18;
				SLDraw.DrawText(canvas,lanMenuStr[1],30,y,checkColor(1));
				y+=18;
			}
		}		
	}
	
	//	debugコマンド
	public void debug(){
		if(proc[0]!=0){
			if(mpKey[debugkey.DEBUG_DOWN].getCtrlView().isSelect() ){
				csrnum++;
				if(csrnum>=9)csrnum=0;
			}
			if(mpKey[debugkey.DEBUG_UP].getCtrlView().isSelect()){
				csrnum--;
				if(csrnum<=-1)csrnum=8;

			}
			boolean key = false;
			// BACK forces row 8, so it runs the return case.
			if(mpKey[debugkey.DEBUG_BACK].getCtrlView().isSelect() ||APP.mpTouchPanel().pushBackKey() ){
				key = true;
				csrnum = 8;
			}

			if(mpKey[debugkey.DEBUG_OK].getCtrlView().isSelect() || key){

				switch(csrnum){

					case 0://判定拡大
						// Turning the enlarged check off also turns collision drawing off, since
						// row 1 can only enable that drawing while the enlarged check is on.
						if (APP.v().CHECK_EVENT_EX)						{
							APP.v().CHECK_EVENT_EX = false;
							APP.v().COLLISION_DRAW = false;
						}
						else	{
							APP.v().CHECK_EVENT_EX = true;						}
						break;
					
					case 1://判定範囲表示
						if( APP.v().COLLISION_DRAW)
						{
							APP.v().COLLISION_DRAW = false;
						}
						else if(APP.v().CHECK_EVENT_EX)
						{
							APP.v().COLLISION_DRAW = true;
						}break;
					case 2://一歩移動
						// MOVE_TEST and MOVE_TYPE are always switched together.
						if (APP.v().MOVE_TEST)
						{
							APP.v().MOVE_TEST = false;
							APP.v().MOVE_TYPE = false;
						}else{
							APP.v().MOVE_TEST = true;
							APP.v().MOVE_TYPE = true;

						}break;
					case 3://DEBUG_FLG[0] 接触情報表示
					case 4://DEBUG_FLG[1] 持ち物表示
					case 5://DEBUG_FLG[2] NPCｺﾘｼﾞｮﾝ表示
					case 6://DEBUG_FLG[3]
					case 7://DEBUG_FLG[4]
						// Rows 3..7 map to DEBUG_FLG[0..4] by subtracting 3.
						if( APP.v().DEBUG_FLG[csrnum-3] ){
							APP.v().DEBUG_FLG[csrnum-3]=false;
						}else{
							APP.v().DEBUG_FLG[csrnum-3]=true;
						}
						break;
					case 8:// 戻る
						proc[0]=0;
						csrnum=0;
						DEBUG_COMMAND=0;
						break;
					}
			}
		}
	}
	/**
	 * Draws the nine flag rows in the order of debug(), with notes in size 12 text and rows in
	 * size 14, each showing its current state.
	 */
	public void debug_draw(SLCanvas canvas) {
		String[] debugStr={
				"判定拡大",
				"判定範囲表示",
				"一歩移動",
				"DEBUG1[接触情報表示]",
				"DEBUG2[持ち物表示]",
				"DEBUG3[NPCｺﾘｼﾞｮﾝ表示]",
				"DEBUG4[なし]",
				"DEBUG5[なし]",
				"戻る"
			};
			if(proc[0]!=0){
				float y = 25+APP.v().DISP_Y;
				SLDraw.DrawText(canvas,"***デバッグコマンド***",0,y,col1);
				y+=18;
				
				SLDraw.SetTextSize(12);
				SLDraw.DrawText(canvas,"※開発者用のデバッグフラグ置き場",0,y,col1);
				y+=13;
				SLDraw.DrawText(canvas,	"注)切り替えに伴い挙動がおかしくなる可能性あり",0,y,col1);
				y+=18;
				SLDraw.DrawText(canvas,"※機能系",30,y,col1);		
				y+=13;
				SLDraw.SetTextSize(14);

				SLDraw.DrawText(canvas,debugStr[0]+(APP.v().CHECK_EVENT_EX?":ON":":OFF(旧ver)"),35,y,
						csrnum == 0 ? col2 : col1);
				
				y+=18;
				SLDraw.DrawText(canvas,debugStr[1]+(APP.v().COLLISION_DRAW?":ON":":OFF"),35,y,
						csrnum == 1 ? col2 : col1);

				y+=18;
				SLDraw.DrawText(canvas,debugStr[2]+(APP.v().MOVE_TEST?":ON":":OFF"),35,y,
						csrnum == 2 ? col2 : col1);

				y+=28;
				SLDraw.SetTextSize(12);
				SLDraw.DrawText(canvas,"※情報表示デバッグ系",30,y,col1);
				y+=13;
				SLDraw.SetTextSize(14);

				SLDraw.DrawText(canvas,debugStr[3]+(APP.v().DEBUG_FLG[0]?":ON":":OFF"),35,y,
						csrnum == 3 ? col2 : col1);
				y+=18;
				SLDraw.DrawText(canvas,debugStr[4]+(APP.v().DEBUG_FLG[1]?":ON":":OFF"),35,y,
						csrnum == 4 ? col2 : col1);
				y+=18;
				SLDraw.DrawText(canvas,debugStr[5]+(APP.v().DEBUG_FLG[2]?":ON":":OFF"),35,y,
						csrnum == 5 ? col2 : col1);
				y+=18;
				SLDraw.DrawText(canvas, debugStr[6] +(APP.v().DEBUG_FLG[3]?":ON":":OFF"),35,y,
						csrnum == 6 ? col2 : col1);
				y+=18;
				SLDraw.DrawText(canvas, debugStr[7] +(APP.v().DEBUG_FLG[4]?":ON":":OFF"),35,y,
						csrnum == 7 ? col2 : col1);
				y+=18;
				SLDraw.DrawText(canvas, debugStr[8],35,y,
						csrnum == 8 ? col2 : col1);

				y+=18;
			}
	}
	//個別カラーチェック
	public int checkColor(int num){
		return num == csrnum ? col2 : col1;
	}

}
