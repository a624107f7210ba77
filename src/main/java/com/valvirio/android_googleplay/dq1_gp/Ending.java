package com.valvirio.android_googleplay.dq1_gp;

import android.content.Context;
import android.view.WindowManager;

public class Ending {
	/**
	 * proc[0] is the phase (0, 10, 20, 30, 40, 50, 999), proc[1] the step within it, and proc[2]
	 * the page index for the message pages.
	 */
	public int proc[] = new int[3];
	/**
	 * Countdown lowered by WAIT_SPEED (25) on each sync and clamped at 0, so WAIT_TIME1 of 3000
	 * lasts 120 calls and WAIT_TIME4 of 4500 lasts 180.
	 */
	public int wait;
	public int cnt;
	/**
	 * Starting offset of the staff roll, set to the display height so the first line begins just
	 * below the screen.
	 */
	public float scrcnt;
	public SLImage img[] = new SLImage[5];
	private int mCopyRightXPos;
	private int mEndingDuration;
	private long mStaffrollPreviousTime;
	private int mStaffrollPreviousPosition;
	private long mStaffrollStartTime;
	private long mStaffrollStartPosition;
	/**
	 * Total roll height from calcStaffRollLength plus the display height, so the roll can scroll
	 * fully off the top.
	 */
	private float mStaffRollLength;
	/**
	 * Highest progress seen so far; scrolling uses it so the roll never moves backwards if the
	 * playback position drops.
	 */
	private float mPreviousProgress;
	public SLFont font;
	
	public static final int ENDING_TEXT = 100;
	
	/**
	 * Ten image slots refilled each frame; mbDraw3D marks a slot as taken.
	 */
	public SLImage[] mpImage = new SLImage[10];
	public SLVec2[] mpDrawPos = new SLVec2[10];
	public SLVec2[] mpDrawScale = new SLVec2[10];
	public boolean[] mbDraw3D = new boolean[10];
	/**
	 * Text slots, ENDING_TEXT of them; mTextIndex and mTextCount select the characters after the
	 * one-character prefix.
	 */
	public char[][] mpStr = new char[100][];
	public int[] mTextIndex = new int[100];
	public int[] mTextCount = new int[100];
	public SLVec2[] mTextPos = new SLVec2[100];
	public int[] miTextColor = new int[100];
	public boolean[] mbDrawText = new boolean[100];
	
	/**
	 * color1 is used for strings whose prefix is '1', color2 for any other prefix.
	 */
	private static final SLColor color1 = new SLColor(0,152,212);
	private static final SLColor color2 = new SLColor(0xff,0xff,0xff);
	
	private static final boolean near = true;
	
	private static final int WAIT_TIME1 = 3000;
	private static final int WAIT_TIME2 = 50;
	private static final int WAIT_TIME3 = 50;
	private static final int WAIT_TIME4 = 4500;
	private static final int SCROLL_SPEED = 18;
	private static final int SCROLL_SPEED2 = 16;
	private static final float SCROLL_SPEED3 = 1.0f;
	private static final int STAFF_MAX = 333;
	private static final int LOGO_OFSX = 20;
	
	// amount subtracted from wait each frame
	private static final int WAIT_SPEED = 1000/40;
	
	/**
	 * Loaded in phase 20 in this order; each index matches the entry at the same index in logoPos.
	 */
	private static final String[] ending_texname = {
		"DQ1_dragon.png",
		"DQ1_rogo.png",
		"DQ1_kira.png",
		"DQ1_sub.png",
		"DQ1_TM.png",
	};
	
	private static final String[] ending_locallogo = {
		"DQ1_sub_jp.png",
		"DQ1_sub_English.png",
		"DQ1_sub_Korea.png",
		"DQ1_sub_China1.png",
		"DQ1_sub_China2.png",
	};
	
	/**
	 * Offsets that phase 20 adds to LOGO_OFSX horizontally and to the computed y vertically.
	 */
	private static final SLVec2 logoPos[] = {
		new SLVec2(  0.0f,  0.0f),	//dragon
		new SLVec2( 19.0f, 37.0f),	//logo
		new SLVec2(  0.0f,  0.0f),	//きらきら
		new SLVec2(163.0f, 27.0f),
		new SLVec2(440.0f,155.0f),	//(TM)
	};
	
	public static final String ending_cyosaku[] = {
		"１ＤＲＡＧＯＮＱＵＥＳＴ Ｉ",
		"0",
		"0",
		"0＠1986,2013 ＡＲＭＯＲ ＰＲＯＪＥＣＴ",
		"0＠1986,2013 ＢＩＲＤ ＳＴＵＤＩＯ",
		"0＠1986,2013 ＳＵＺＵＫＩ ＷＯＲＫＳ",
		"0＠1986,2013 ＳＰＩＫＥ ＣＨＵＮＳＯＦＴ",
		"0＠1986,2013 ＳＱＵＡＲＥ ＥＮＩＸ",
		null,
	};
	
	/**
	 * Each string starts with a one-character code that the drawing and roll code reads as a
	 * colour or spacing code, not as text.
	 */
	public static final String ending_NameJa[][] = {
		{
			"8ドラゴンクエスト Ⅰ",
			"8スタッフ",
		},
		{
			"0",
			"1シナリオ＆ゲームデザイナー",
			"1ゼネラルディレクター",
			"2山田　太郎",
		},
		{
			"1キャラクター＆モンスターデザイン",
			"2佐藤　健",
		},
		{
			"1音楽",
			"2すずき　じろう",
		},
	};
	
	public static final String ending_NameEn[][] = {
		{
			"8DRAGON QUEST",
			"8STAFF",
		},
		{
			"0",
			"1SCENARIO & GAME DESIGN",
			"1GENERAL DIRECTOR",
			"2TARO YAMADA",
		},
		{
			"1CHARACTER & MONSTER DESIGN",
			"2KEN SATO",
		},
		{
			"1MUSIC",
			"2JIRO SUZUKI",
		},
	};
	
	/**
	 * Vector objects are created once so that initDrawData can reset them with set instead of
	 * allocating them on every frame.
	 */
	public Ending(){
		for(int i=0;i<10;i++){
			mpDrawPos[i] = new SLVec2();
			mpDrawScale[i] = new SLVec2();
		}
		for(int i=0;i<100;i++){
			mTextPos[i] = new SLVec2();
		}
		initDrawData();
	}
	
	/**
	 * Restarts the sequence at phase 0, blanks a 240x240 area, and takes the font from the first
	 * message text, which getDrawX needs for centering.
	 */
	public void init(){
		proc[0] = 0;
		proc[1] = 0;
		proc[2] = 0;
		Window.setColor(0, 0, 0);
		Window.fillRect(0,0,240,240);
		APP.mpMask().InitFlag(true);
		
		font = APP.mpMessage().mpText[0].getFont();
	}
	
	public void sync(){
		float scroll;
		// Vertical base for the logo images: half the display height plus 60 when DISP_Y is 0,
		// otherwise plus 80.
		int y = (int)((APP.v().DISP_HEIGHT/2));
		if(APP.v().DISP_Y == 0){
			y += 60;
		}else{
			y += 80;
		}
		// Clearing the lists on every call means that only entries queued during this call are in
		// the slots.
		initDrawData();
		wait -= WAIT_SPEED;
		if(wait < 0){
			wait = 0;
		}
		
		// The finish dialog is requested on any call that sees a back-key press, whatever the
		// phase.
		if(APP.mpTouchPanel().pushBackKey()){
			APP.S_showFinishDialog();
		}
		
		if(proc[0] == 0){
			if(proc[1] == 0){
				// The keep-screen-on flag is added through the Game's posted runnable rather than
				// directly from this call; phase 999 clears it the same way.
				System.gc();
				final Context context = SLFunc.GetContext();
				if (context instanceof Game) {
					final Game game = (Game) context;
					game.PostRunnable(new Runnable() {
						@Override
						public void run() {
							game.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
					});
				}
				GameSys.setFade(-500);
				APP.mpMask().setFade(-500, 0, false);
				proc[1] = 10;
				wait = WAIT_TIME1;
			}else if(proc[1] == 10){
				drawString(APP.gamedata().getMessageData(13, proc[2], 0), APP.v().DISP_HEIGHT/2-12);
				drawString(APP.gamedata().getMessageData(13, proc[2], 1), APP.v().DISP_HEIGHT/2+24);
				// The text stays until both the fade-in mask has completed and the wait has run
				// out.
				if(APP.mpMask().mbMaskComp && wait == 0){
					Window.setColor(0, 0, 0);
					Window.fillRect(0,0,240,240);
					proc[1] = 20;
					APP.mpMask().setFade(500, 0, true);
				}
			}else if(proc[1] == 20){
				if(APP.fadeflg()){
					drawString(APP.gamedata().getMessageData(13, proc[2], 0), APP.v().DISP_HEIGHT/2-12);
					drawString(APP.gamedata().getMessageData(13, proc[2], 1), APP.v().DISP_HEIGHT/2+24);
				}else{
					// Moves on to the pages drawn by drawName, starting at page 1.
					proc[0] = 10;
					proc[1] = 0;
					proc[2] = 1;
				}
			}
		}else if(proc[0] == 10){
			if(proc[1] == 0){
				Window.setColor(0, 0, 0);
				Window.fillRect(0,0,240,240);
				drawName();
				proc[1] = 5;
				wait = 3500;
				APP.mpMask().setFade(-500, 0, true);
			}else if(proc[1] == 5){
				if(APP.fadeflg()){
					drawName();
				}else{
					drawName();
					wait = WAIT_TIME1;
					System.gc();
					proc[1] = 10;
				}
			}else if(proc[1] == 10){
				if(wait != 0){
					drawName();
				}else{
					Window.setColor(0, 0, 0);
					Window.fillRect(0,0,240,240);
					proc[1] = 20;
					drawName();
					APP.mpMask().setFade(500, 0, true);
				}
			}else if(proc[1] == 20){
				if(APP.fadeflg()){
					drawName();
				}else{
					// Pages 1, 2 and 3 are each faded in, held and faded out, and then the logo
					// phase begins.
					if(proc[2] >= 3){
						proc[0] = 20;
						proc[1] = 0;
						proc[2] = 0;
					}else{
						proc[2] ++;
						proc[1] = 0;
					}
				}
			}
		}else if(proc[0] == 20){
			if(proc[1] == 0){
				for (int i = 0; i < 5; i++) {
					img[i] = SLImage.CreateImage(APP.mpRes().getData(ending_texname[i]), 4);
					img[i].setNearest(false);
				}
				SLImage near = img[1];
				GameSys.setFade(-500);
				APP.mpMask().setFade(-500, 0, true);
				proc[1] = 20;
			}else if(proc[1] == 20){
				// Images 0, 1, 4 and 3 are queued in that order at 0.55 scale; image 2 is loaded
				// but not queued here.
				setDrawData(img[0],(int)(logoPos[0].x+LOGO_OFSX),(int)(logoPos[0].y+y),0.55f,0.55f);
				setDrawData(img[1],(int)(logoPos[1].x+LOGO_OFSX),(int)(logoPos[1].y+y),0.55f,0.55f);
				setDrawData(img[4],(int)(logoPos[4].x+LOGO_OFSX),(int)(logoPos[4].y+y),0.55f,0.55f);
				setDrawData(img[3],(int)(logoPos[3].x+LOGO_OFSX),(int)(logoPos[3].y+y),0.55f,0.55f);
				if(APP.mpMask().mbMaskComp){
					System.gc();
					wait = WAIT_TIME4;
					proc[1] = 30;
				}
			}else if(proc[1] == 30){
				if(wait != 0){
				setDrawData(img[0],(int)(logoPos[0].x+LOGO_OFSX),(int)(logoPos[0].y+y),0.55f,0.55f);
				setDrawData(img[1],(int)(logoPos[1].x+LOGO_OFSX),(int)(logoPos[1].y+y),0.55f,0.55f);
				setDrawData(img[4],(int)(logoPos[4].x+LOGO_OFSX),(int)(logoPos[4].y+y),0.55f,0.55f);
				setDrawData(img[3],(int)(logoPos[3].x+LOGO_OFSX),(int)(logoPos[3].y+y),0.55f,0.55f);
				}else{
					GameSys.setFade(500);
					APP.mpMask().setFade(500, 0, true);
					proc[1] = 40;
					setDrawData(img[0],(int)(logoPos[0].x+LOGO_OFSX),(int)(logoPos[0].y+y),0.55f,0.55f);
					setDrawData(img[1],(int)(logoPos[1].x+LOGO_OFSX),(int)(logoPos[1].y+y),0.55f,0.55f);
					setDrawData(img[4],(int)(logoPos[4].x+LOGO_OFSX),(int)(logoPos[4].y+y),0.55f,0.55f);
					setDrawData(img[3],(int)(logoPos[3].x+LOGO_OFSX),(int)(logoPos[3].y+y),0.55f,0.55f);
				}
			}else if(proc[1] == 40){
				// Once the fade-out ends, the logo images are released and the staff roll state is
				// set up from the current sound position and system time.
				if(!APP.fadeflg()){
					for(int i=0;i<5;i++){
						if(img[i] != null){
							SLFunc.ObjRelease(img[i]);
							img[i] = null;
						}
					}
					Window.setColor(0, 0, 0);
					Window.fillRect(0,0,240,240);
					GameSys.clearFade();
					proc[0] = 30;
					proc[1] = 260;
					scrcnt = APP.v().DISP_HEIGHT;
					cnt = 0;
					APP.mpMask().mpRect.hide();
					mStaffRollLength = calcStaffRollLength() + APP.v().DISP_HEIGHT;
					if (near) {
						mEndingDuration = 146000;
						mStaffrollStartPosition = APP.sound().getPosition(25);
						mStaffrollPreviousTime = mStaffrollStartTime = SLFunc.GetSysTime();
						mPreviousProgress = 0;
					}
				}else{
					setDrawData(img[0],(int)(logoPos[0].x+LOGO_OFSX),(int)(logoPos[0].y+y),0.55f,0.55f);
					setDrawData(img[1],(int)(logoPos[1].x+LOGO_OFSX),(int)(logoPos[1].y+y),0.55f,0.55f);
					setDrawData(img[4],(int)(logoPos[4].x+LOGO_OFSX),(int)(logoPos[4].y+y),0.55f,0.55f);
					setDrawData(img[3],(int)(logoPos[3].x+LOGO_OFSX),(int)(logoPos[3].y+y),0.55f,0.55f);
				}
			}
		}else if(proc[0] == 30){
			String str;
			long position;
			float progress;
			if(near){
				// scroll progress follows the music playback position
				position = APP.sound().getPosition(25);
				// Progress is the share of playback from the roll's start to 15000 before
				// mEndingDuration. For example, with a start of 0 the span is 131000, so position
				// 65500 gives 0.5.
				progress = (float)(position - mStaffrollStartPosition) /
					(mEndingDuration - mStaffrollStartPosition - 15000);
				if(mPreviousProgress < progress){
					mPreviousProgress = progress;
				}
			}
			
			// The loop below adds back exactly what calcStaffRollLength counted, so after it
			// scroll equals (1 - progress) * (length + display height).
			scroll = scrcnt - (mStaffRollLength * mPreviousProgress);
			for(int i=0;i<STAFF_MAX;i++){
				str = APP.gamedata().getMessageData(14, i, 0);
				// Lines with prefix '2' or '3' are not drawn; '2' adds SCROLL_SPEED2 of extra
				// space and '3' removes 6.
				if(str.charAt(0) == '2'){//名前ラインの上に開きを空ける
					scroll+=SCROLL_SPEED2;
				}else if(str.charAt(0) == '3'){
					scroll-=6;
				}else{
					// Only lines inside the visible band from -20 to the display height are
					// queued, which keeps the text slots from filling up.
					if(scroll > -20 && scroll < APP.v().DISP_HEIGHT){
						drawString(str, scroll);
					}
				}
				scroll+=SCROLL_SPEED;
			}
			// The roll ends once the last line is above -20, which happens once progress passes
			// slightly beyond 1.
			if(scroll < -20){
				proc[0] = 40;
				proc[1] = 0;
			}else{
				cnt ++;
			}
		}else if(proc[0] == 40){
			if(proc[1] == 0){
				Window.setColor(0, 0, 0);
				Window.fillRect(0, 0, 240, 240);
				mCopyRightXPos = 320;
				for(int i=2;i<8;i++){
					Window.setColor(255, 255, 255);
					int x = getDrawX(APP.gamedata().getMessageData(15, 0, i), font);
					if(x < mCopyRightXPos){
						mCopyRightXPos = x;
					}
				}
				GameSys.setFade(-500);
				APP.mpMask().setFade(-500, 0, true);
				proc[1] = 10;
				wait = WAIT_TIME4;
			}else if(proc[1] == 10){
				drawString(APP.gamedata().getMessageData(15, 0, 0), APP.v().DISP_HEIGHT/2-54);
				drawString(APP.gamedata().getMessageData(15, 0, 1), APP.v().DISP_HEIGHT/2-72);
					for(int i=2;i<8;i++){
						Window.setColor(255, 255, 255);
						drawString(APP.gamedata().getMessageData(15, 0, i), mCopyRightXPos,
								(int)(APP.v().DISP_HEIGHT/2-76 + (i*20)));
					}
				if(APP.mpMask().mbMaskComp && wait == 0){
					APP.mpMask().setFade(500, 0, true);
					GameSys.setFade(500);
					proc[1] = 20;
				}
			}else if(proc[1] == 20){
				drawString(APP.gamedata().getMessageData(15, 0, 0), APP.v().DISP_HEIGHT/2-54);
				drawString(APP.gamedata().getMessageData(15, 0, 1), APP.v().DISP_HEIGHT/2-72);
					for(int i=2;i<8;i++){
						Window.setColor(255, 255, 255);
						drawString(APP.gamedata().getMessageData(15, 0, i), mCopyRightXPos,
								(int)(APP.v().DISP_HEIGHT/2-76 + (i*20)));
					}
				// When the mask reports its end, proc[2] holds 0 from the phase 10 exit, so the
				// test passes and the closing image phase begins.
				if(proc[1] == 20 && APP.mpMask().mbMaskEnd){
					drawString(APP.gamedata().getMessageData(15, 0, 0), APP.v().DISP_HEIGHT/2-54);
					drawString(APP.gamedata().getMessageData(15, 0, 1), APP.v().DISP_HEIGHT/2-72);
						for(int i=2;i<7;i++){
							Window.setColor(255, 255, 255);
							drawString(APP.gamedata().getMessageData(15, 0, i), mCopyRightXPos,
									(int)(APP.v().DISP_HEIGHT/2-76 + (i*20)));
						}
					if(proc[2] >= 0){
						Window.setColor(0, 0, 0);
						Window.fillRect(0,0,240,240);
						proc[0] = 50;
						proc[1] = 0;
					}else{
						proc[2] ++;	
						proc[1] = 0;
					}
				}
			}
		}else if(proc[0] == 50){
			if(proc[1] == 0){
				// The image is centered on x 160 and on half the display height; its long fade-in
				// uses -3000.
				img[0] = SLImage.CreateImage(APP.mpRes().getData("the_end.png"), 4);
				GameSys.setFade(-3000);
				APP.mpMask().setFade(-3000, 0, true);
				proc[1] = 10;
				setDrawData(img[0],160-img[0].getWidth()/2,
                                        (int) (APP.v().DISP_HEIGHT/2 - img[0].getHeight()/2),1.0f,1.0f);
				wait = 29500;
			}else if(proc[1] == 10){
				setDrawData(img[0],160-img[0].getWidth()/2,
                                        (int) (APP.v().DISP_HEIGHT/2 - img[0].getHeight()/2),1.0f,1.0f);
				// After the fade-in completes, either the 29500 wait (1180 calls) running out or a
				// touch starts the fade-out.
				if(APP.mpMask().mbMaskComp && (wait == 0 || APP.S_getTouchPanel().isTouchTrig())){
					GameSys.setFade(500);
					APP.mpMask().setFade(500, 0, true);
					proc[1] = 30;
				}
			}else if(proc[1] == 30){
				if(!APP.fadeflg()){
					proc[0] = 999;
					proc[1] = 0;
					proc[2] = 0;
				}else{
					setDrawData(img[0],160-img[0].getWidth()/2,
                                                (int) (APP.v().DISP_HEIGHT/2 - img[0].getHeight()/2),1.0f,1.0f);
				}
			}
		}else if(proc[0] == 999){
			// This teardown releases the closing image, stops the music, clears keep-screen-on and
			// switches the app process; it repeats if sync is called again.
			if(img[0] != null){
				SLFunc.ObjRelease(img[0]);
				img[0] = null;
			}
			APP.sound().stopBgm();
			final Context context = SLFunc.GetContext();
			if (context instanceof Game) {
				final Game game = (Game) context;
				game.PostRunnable(new Runnable() {
					@Override
					public void run() {
						game.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				});
			}
			APP.S_setProc(1);
		}
		// The mask is advanced after the phase logic, so fades started during this call begin to
		// take effect in the same frame.
		APP.mpMask().Control();
	}
	
	/**
	 * Adds SCROLL_SPEED for each of the STAFF_MAX lines, plus SCROLL_SPEED2 for a '2' prefix and
	 * minus 6 for a '3' prefix. For example, a '2' line contributes 34.
	 */
	private int calcStaffRollLength(){
		int length = 0;
		for(int i = 0; i < STAFF_MAX; ++i){
			length += SCROLL_SPEED;
			String str = APP.gamedata().getMessageData(14, i, 0);
			if(str.charAt(0) == '2'){
				length += SCROLL_SPEED2;
			}else if(str.charAt(0) == '3'){
				length -= 6;
			}
		}
		return length;
	}
	
	/**
	 * Measures the string without its prefix character and returns the X that centers it on 160.
	 */
	private int getDrawX(String str, SLFont font){
		return getDrawX(str.toCharArray(), 1, str.length()-1, font);
	}
	
	private int getDrawX(char[] str, int index, int length, SLFont font){
		return (int)(160.0f - (SLFunc.TextWidth(str, 1, length, font) / 2.0f));
	}
	
	/**
	 * Reads the colour code from the first character and centers the rest horizontally; the font
	 * must already be set by init.
	 */
	public void drawString(String str, float Y){
		char[] chars = str.toCharArray();
		char  color = chars[0];
		drawString(chars, 1, str.length()-1, color, getDrawX(str, font), Y);
	}
	
	public void drawString(String str, int drawX, float drawY){
		char[] chars = str.toCharArray();
		char  color = chars[0];
		drawString(chars, 1, str.length()-1, color, drawX, drawY);
	}
	
	/**
	 * Only the code '1' selects color1; every other code falls back to color2.
	 */
	public void drawString(char[] str, int index, int length, char color, int drawX, float drawY){

		SLColor sLColor;
		if (color == '1') {
			sLColor = color1;
		} else {
			sLColor = color2;
		}
		drawString(str, index, length, drawX, drawY, sLColor);
	}
	
	/**
	 * A leading '＠' after the prefix is replaced in the char array itself before it is stored, and
	 * the stored X is shifted right by 1.
	 */
	public void drawString(char[] str, int index, int length, int drawX, float drawY, SLColor sLColor){
		
		if(length > 0){
			if(str[index] == '＠'){
				str[index] = '©';
			}
		}
		
		setTextData(str, index, length, drawX+1, drawY, sLColor.color);
	}
	
	public void initDrawData(){
		int i;
		
		for(i=0;i<10;i++){
			mpImage[i] = null;
			mpDrawPos[i].set(0,0);
			mpDrawScale[i].set(1.0f,1.0f);
			mbDraw3D[i] = false;
		}
		for(i=0;i<100;i++){
			mpStr[i] = null;
			mTextPos[i].set(0,0);
			miTextColor[i] = 0;
			mbDrawText[i] = false;
		}
	}
	
	/**
	 * Takes the first free slot of the ten; once all ten are used, further images are dropped
	 * without notice.
	 */
	public void setDrawData(SLImage img, int x, int y, float sx, float sy){
		
		for(int i=0;i<10;i++){
			if(mbDraw3D[i] == false){
				mpImage[i] = img;
				mpDrawPos[i].set(x,y);
				mpDrawScale[i].set(sx,sy);
				mbDraw3D[i] = true;
				return;
			}
		}
	}
	
	/**
	 * Stores a reference to the char array, not a copy, in the first free slot; once all
	 * ENDING_TEXT slots are taken, the text is dropped.
	 */
	public void setTextData(char[] str, int index, int length, float drawX, float drawY, int color){
		
		for(int i=0;i<ENDING_TEXT;i++){
			if(mbDrawText[i] == false){
				mpStr[i  ] = str;
				mTextIndex[i  ] = index;
				mTextCount[i  ] = length;
				mTextPos[i].set(drawX,drawY);
				miTextColor[i  ] = color;
				mbDrawText[i  ] = true;
				return;
			}
		}
	}
	
	/**
	 * Pages from index 2 on have two lines, placed 24 above and 6 below the center; earlier pages
	 * have four lines, starting 56 above the center.
	 */
	public void drawName(){
		
		if(proc[2] >= 2){
			drawString(APP.gamedata().getMessageData(13, proc[2], 0), APP.v().DISP_HEIGHT/2-24);
			drawString(APP.gamedata().getMessageData(13, proc[2], 1), APP.v().DISP_HEIGHT/2+6);
		}else{
			drawString(APP.gamedata().getMessageData(13, proc[2], 0), APP.v().DISP_HEIGHT/2-56);
			drawString(APP.gamedata().getMessageData(13, proc[2], 1), APP.v().DISP_HEIGHT/2-40);
			drawString(APP.gamedata().getMessageData(13, proc[2], 2), APP.v().DISP_HEIGHT/2-24);
			drawString(APP.gamedata().getMessageData(13, proc[2], 3), APP.v().DISP_HEIGHT/2+6);
		}
	}

}
