/*
 * Runs a compact script of short opcodes for scripted scenes: messages, flag tests and jumps,
 * fades, map changes and map writes, puppet and player moves, items, screen effects, battles and
 * sound. A caller picks a script with set or setMap. These store the table, the row pointer ptr
 * and the cursor no0/no1, and raise flg. After that, sync is called repeatedly and reads codes
 * through getDataInc until one of them ends the call. Opcodes that wait step no1 back by one, so
 * the same opcode is read again on the next call. While a battle, a message or any of the three
 * effect slots is active, sync only hides the UI views; effect_draw advances each slot and clears
 * it when it is done.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.util.Log;

public class Event extends SLObject {
	/**
	 * Opcode values as stored in a script row; any operands an opcode takes follow it in the same
	 * row and are read by it through getDataInc.
	 */
	public static final int EVT_NULL = 0;
	public static final int EVT_MESINIT = 1;
	public static final int EVT_MES = 2;
	public static final int EVT_EVTMES = 3;
	public static final int EVT_EVTMES2 = 4;
	public static final int EVT_MESDRAW = 5;
	public static final int EVT_REDRAW = 6;
	public static final int EVT_KEYWAIT = 7;
	public static final int EVT_EVTMES_RND3 = 8;

	public static final int EVT_FLG_SET = 10;
	public static final int EVT_FLG_RESET = 11;
	public static final int EVT_JP_FLG = 12;
	public static final int EVT_JPZ_FLG = 13;
	public static final int EVT_JP_NOROI = 14;
	public static final int EVT_JP = 15;

	public static final int EVT_SHOP = 20;
	public static final int EVT_FADEWAIT = 21;
	public static final int EVT_FADESET = 22;
	public static final int EVT_FADESET2 = 23;
	public static final int EVT_MAPCHG = 24;
	public static final int EVT_WAIT = 25;
	public static final int EVT_MAP_WRITE = 26;
	public static final int EVT_MAP_RESET = 27;
	public static final int EVT_DEAD = 28;
	public static final int EVT_MAP_WRITE2 = 29;
	public static final int EVT_MOVE_WAIT = 30;
	public static final int EVT_PLAYER_MUKI = 31;

	public static final int EVT_PUPPET_MUKI = 40;
	public static final int EVT_PUPPET_MOVEX = 41;
	public static final int EVT_PUPPET_MOVEY = 42;
	public static final int EVT_PUPPET_MODE = 43;
	public static final int EVT_PUPPET_MEETX = 44;
	public static final int EVT_CHK_PUPPET_POS = 45;
	public static final int EVT_PUPPET_OFFSETX = 46;
	public static final int EVT_PUPPET_LOCK = 47;
	public static final int EVT_PUPPET_POS = 48;
	public static final int EVT_PUPPET_GOX = 49;
	public static final int EVT_CHK_PLAYER_POS = 50;
	public static final int EVT_PUPPET_MUKILOCK = 51;
	public static final int EVT_PUPPET_MOVEX2 = 52;
	public static final int EVT_PUPPET_MOVEY2 = 53;
	public static final int EVT_PLAYER_MOVEX = 54;
	public static final int EVT_PLAYER_MOVEY = 55;
	public static final int EVT_PLAYER_GOY = 56;

	public static final int EVT_CHECK_ITEM = 60;
	public static final int EVT_ITEM_ADD = 61;
	public static final int EVT_ITEM_DEL = 62;

	public static final int EVT_EFFECT = 63;

	public static final int EVT_BATTLE = 64;

	public static final int EVT_BGMSET = 65;
	public static final int EVT_BGM_CONTINUE = 66;
	public static final int EVT_BGMWAIT = 67;
	public static final int EVT_MESBUF_WEAPON = 68;

	public static final int EVT_FLASH = 69;
	public static final int EVT_FLASHWAIT = 70;

	public static final int EVT_BLACK_OUT = 71;
	public static final int EVT_MAPYURE = 72;
	public static final int EVT_MAPYUREWAIT = 73;
	public static final int EVT_SESET = 74;
	public static final int EVT_SEWAIT = 75;
	public static final int EVT_MESSE = 76;
	public static final int EVT_EFFECT_WAIT = 77;
	
	public static final int EVT_HIME_DEMO = 90;
	public static final int EVT_RAPPA_DEMO = 91;
	public static final int EVT_ENDING = 92;

	/**
	 * getDataInc also returns this value when ptr or the current row is null, so a missing row
	 * ends the script the same way.
	 */
	public static final int EVT_END = 32767;

	public Dq1 app;

	/**
	 * evt0 is -1 when the script came from the three-level table, and the message opcodes use it
	 * to choose set or set2; no0 is the row within ptr and no1 the read position within that row.
	 */
	public int evt0, evt1;
	public int no0, no1;

	public short[][][][] evt;
	public short[][][] evt2;

	/**
	 * wait drops by 30 on each sync call; setwait drops by one on each call that gets past wait
	 * and the busy checks.
	 */
	public int wait;
	public int setwait;
	public short[][] ptr;

	/**
	 * Three effect slots; while any slot is true, sync runs no opcodes.
	 */
	public boolean[] effect = new boolean[3];
	public int[] effecttime = new int[3];
	public int[] effectno = new int[3];
	public int[] effectx = new int[3];
	public int[] effecty = new int[3];
	/**
	 * The six images come from eff_TexName entries 65 to 70, and effect_draw picks one by
	 * effecttime/2.
	 */
	public SLImage[] mpEffect = new SLImage[6];

	public int cnt;

	public int bgmno, bgmno_old;

	public boolean flg = false;
	public Event(){
		effect[0] = false;
		effect[1] = false;
		effect[2] = false;
		for(int i=0; i<6; i++){
			// i+65 maps slots 0..5 to texture entries 65..70.
			mpEffect[i] = SLImage.CreateImage(APP.mpRes().getData(GameData.eff_TexName[i+65]), 4);
		}
	}

	public void setGame(Dq1 game){
		app = game;
	}

	@Override
	public void release() {
		// Each slot is released once and set to null, so a second call does nothing.
		for(int i=0; i<6; i++){
			if(mpEffect[i] != null){
				SLFunc.ObjRelease(mpEffect[i]);
				mpEffect[i] = null;
			}
		}

	}


	public void set(short[][][][] tbl, int evt0, int evt1, int no0){
		// If any level is null, the call returns and leaves the running script, its cursor and flg
		// as they were. For example, set(tbl, 2, 1, 0) makes ptr tbl[2][1] and starts at row 0,
		// position 0.
		if(tbl == null || tbl[evt0] == null || tbl[evt0][evt1] == null || tbl[evt0][evt1][no0] == null){
			return;
		}
		evt = tbl;
		this.evt0 = evt0;
		this.evt1 = evt1;
		this.no0 = no0;
		this.no1 = 0;
		ptr = evt[evt0][evt1];
		wait = 0;
		setwait = 0;
		flg = true;
	}
	/**
	 * Three-level form: evt0 is set to -1 so message opcodes call set instead of set2.
	 */
	public void set(short[][][] tbl, int evt1, int no0){
		if(tbl == null || tbl[evt1] == null || tbl[evt1][no0] == null){
			return;
		}
		evt2 = tbl;
		this.evt0 = -1;
		this.evt1 = evt1;
		this.no0 = no0;
		this.no1 = 0;
		ptr = evt2[evt1];
		wait = 0;
		setwait = 0;
		flg = true;
	}

	public void setMap(){
		// Starts the event_map entry for the current map number, at group 0 and row 0, and does
		// nothing when that entry is absent.
		if(APP.mpData().event_map[APP.mpMap().no] == null || APP.mpData().event_map[APP.mpMap().no][0] == null){
			return;
		}
		set(APP.mpData().event_map, APP.mpMap().no, 0, 0);
	}

	/**
	 * Returns the value under the cursor and then advances no1. no1 is not bounded here, so each
	 * row relies on a code that stops or redirects reading before the row ends.
	 */
	public int getDataInc() {
		if (ptr == null)
			return EVT_END;
		if(ptr[no0] == null)
			return EVT_END;
		int ret = ptr[no0][no1];
		++no1;

		return ret;
	}

	public void sync() {
		if(flg == false){
			return;
		}
		if(APP.mpCKeyView() != null){
			APP.mpCKeyView().hide();
		}
		if(APP.mpUiChange() != null){
			APP.mpUiChange().hide();
		}
		if(APP.mpUIView() != null){
			APP.mpUIView().hide();
		}
		// This return comes before the wait countdown, so wait does not run down while a battle,
		// message or effect is active.
		if(APP.battle().flg || APP.mpMessage().flg || effect[0] || effect[1] || effect[2]){
			return;
		}
		int[] d = new int[4];
		// Example: with wait 75, successive calls leave 45 and then 15. On the third call it would
		// reach -15, so it is set to 0 and opcodes run in that same call.
		if(wait>0){
			wait-=30;
			if(wait>0){
				return;
			}
			wait = 0;
		}

		// Wraps from 65535 back to 0.
		cnt = (cnt+1)&0xFFFF;

		if(setwait > 0){
			--setwait;
		}
		// continue a runs the next opcode in this same call, and break a ends the call.
		a: while(true){
			int code = getDataInc();
			switch(code){
			case EVT_NULL:
			{
				// no1 has already moved past this code, so the next call resumes with the code
				// after it.
				break a;
			}
			case EVT_END:
			{
				flg = false;
				break a;
			}
			case EVT_MESINIT:
			{
				APP.mpMessage().init();
				APP.mpMessage().clearText();
				continue a;
			}
			case EVT_MES:
			{
				int msgno = getDataInc();
				if(evt0 == -1){
					// The operand packs two indices: msgno/256 and its low byte. For example, 515
					// (0x0203) gives 2 and 3.
					APP.mpMessage().set(0, msgno/256, msgno&0xFF, true);
				}else{
					APP.mpMessage().set2(evt0, msgno/256, msgno&0xFF, true);
				}
				break a;
			}
			case EVT_EVTMES:
			{
				int msgno = getDataInc();
				if(evt0 == -1){
					APP.mpMessage().evtmode = true;
					APP.mpMessage().set(0, msgno/256, msgno&0xFF, true);
				}else{
					APP.mpMessage().evtmode = true;
					APP.mpMessage().set2(evt0, msgno/256, msgno&0xFF, true);
				}
				break a;
			}
			case EVT_EVTMES_RND3:
			{
				int msgno = getDataInc();
				// The result of GetRand(3) is added to the packed number before it is split.
				msgno += SLFunc.GetRand(3);
				if(evt0 == -1){
					APP.mpMessage().evtmode = true;
					APP.mpMessage().set(0, msgno/256, msgno&0xFF, true);
				}else{
					APP.mpMessage().evtmode = true;
					APP.mpMessage().set2(evt0, msgno/256, msgno&0xFF, true);
				}
				break a;
			}
			case EVT_EVTMES2:
			{
				int msg1 = getDataInc();
				int msg2 = getDataInc();
				APP.mpMessage().evtmode = true;
				// The first operand is passed to set2 as the table index in place of evt0.
				APP.mpMessage().set2(msg1, msg2/256, msg2&0xFF, true);
				break a;
			}
			case EVT_MESDRAW:
			{
				APP.mpMessage().drawflg = true;
				continue a;
			}
			case EVT_REDRAW:
			{
				APP.S_setRedrawFlg(true);
				APP.S_setDisp(true);
				continue a;
			}
			case EVT_KEYWAIT:
			{
				// When a touch trigger or the back key is seen, no1 steps back so this opcode is
				// read again on the next call; otherwise the next call moves past it.
				if(APP.mbTouchTrig() == true || app.mpTouchPanel.pushBackKey()){
					no1--;
				}
				break a;
			}
			case EVT_FLG_SET:
			{
				APP.mpData().eventflg[getDataInc()] = true;
				continue a;
			}
			case EVT_FLG_RESET:
			{
				APP.mpData().eventflg[getDataInc()] = false;
				continue a;
			}
			case EVT_JP_FLG:
			{
				// Operands are a flag index and a target row. When the jump is taken, no0 becomes
				// the target and no1 restarts at 0; otherwise no1++ skips the unread target. For
				// example, the row [12, 5, 3, ...] goes to row 3 when flag 5 is set, or else
				// continues after the 3.
				if(APP.mpData().eventflg[getDataInc()] == true){
					no0 = getDataInc();
					no1=0;
				}else{
					no1++;
				}
				continue a;
			}
			case EVT_JPZ_FLG:
			{
				if(APP.mpData().eventflg[getDataInc()] == false){
					no0 = getDataInc();
					no1=0;
				}else{
					no1++;
				}
				continue a;
			}
			case EVT_JP_NOROI:
			{
				if(APP.mpPlayerData().noroi == true){
					no0 = getDataInc();
					no1=0;
				}else{
					no1++;
				}
				continue a;
			}

			case EVT_JP:
			{
				no0 = getDataInc();
				no1=0;
				continue a;
			}
			case EVT_SHOP:
			{
				APP.shopwin().set(getDataInc());
				break a;
			}
			case EVT_FADEWAIT:
			{
				// Stepping no1 back undoes the read of this code, which is how every waiting
				// opcode here repeats on later calls.
				if(APP.fadeflg() == true){
					no1--;
				}
				break a;
			}
			case EVT_FADESET:
			{
				APP.mpMask().setFade(getDataInc(), 0, true);
				break a;
			}
			case EVT_FADESET2:
			{
				APP.mpMask().setFade(getDataInc(), 1, true);
				break a;
			}
			case EVT_MAPCHG:
			{
				// Waits for the fade before reading the four operands: the next map number, then
				// three values for SetCharaPos.
				if(APP.fadeflg() == true){
					no1 --;
					break a;
				}
				d[0] = getDataInc();
				d[1] = getDataInc();
				d[2] = getDataInc();
				d[3] = getDataInc();

				APP.mpMap().miNextMap = d[0];
				APP.mpMap().ChangeMap();

				// Puppets are deleted and rebuilt only after ChangeMap, so they are set up for the
				// new map.
				APP.S_DeletePuppet();
				APP.S_InitPuppet();
				APP.mpMap().SetCharaPos(d[1], d[2], d[3]);
				APP.mpMessage().mpTextView.hide();
				APP.mpMessage().mbHideText = true;
				APP.mpData().allInitDoor();
				continue a;
			}
			case EVT_WAIT:
			{
				// Because 30 is taken off on each call, an operand of 90 holds the script for
				// three calls.
				wait = getDataInc();
				break a;
			}
			case EVT_MAP_WRITE:
			{
				d[0] = getDataInc();
				d[1] = getDataInc();
				int adr = 256;
				// Each map cell takes four bytes, starting at offset 256. For example, x 3 and y 2
				// on a map 10 wide give 256+12+80=348.
				adr += d[0]*4 + d[1]*(APP.mpMap().miMapSizeX*4);
				d[2] = getDataInc();
				// The low byte goes to cell byte 0 and d[2]/256 goes to byte 3, each brought into
				// the signed byte range. For example, 456 gives 200, stored as -56, and 1.
				APP.mpMap().miMapData[adr+0] = (byte) ((d[2]&0xFF)>=128?(d[2]&0xFF)-256:(d[2]&0xFF));
				APP.mpMap().miMapData[adr+3] = (byte) ((d[2]/256)>=128?(d[2]/256)-256:(d[2]/256));

				continue a;
			}
			case EVT_MAP_WRITE2:
			{
				// If no map is loaded, the frame ends here without reading the operands. The next
				// frame then tests this opcode again.
				if(app.mpMap.miMapSize == 0){
					no1--;
					break a;
				}

				d[0] = getDataInc();
				d[1] = getDataInc();
				int adr = 256;
				adr += d[0]*4 + d[1]*(APP.mpMap().miMapSizeX*4);
				d[2] = getDataInc();
				// Only cell byte 1 is written, from the upper part d[2]/256.
				APP.mpMap().miMapData[adr+1] = (byte) ((d[2]/256)>=128?(d[2]/256)-256:(d[2]/256));

				continue a;
			}
			case EVT_MAP_RESET:
			{
				APP.mpMap().reset();
				continue a;
			}
			case EVT_DEAD:
			{
				// HP and MP are restored to their maximums and gold is halved by integer division,
				// so 101 becomes 50.
				APP.mpPlayerData().hp = APP.mpPlayerData().maxhp;
				APP.mpPlayerData().mp = APP.mpPlayerData().maxmp;
				APP.mpPlayerData().gold/=2;
				APP.mpChara().disp = true;
				continue a;
			}
			case EVT_MOVE_WAIT:
			{
				// ORs all remaining event moves of the player and the current map's puppets, so
				// any non-zero value keeps the script waiting.
				int result = 0;
				result |= APP.mpChara().evtmove_x;
				result |= APP.mpChara().evtmove_y;
				for(int i=0; i<APP.mpData().map[APP.mpMap().no].puppet_cnt; i++){
					result |= APP.mpPuppet()[i].evtmove_x;
					result |= APP.mpPuppet()[i].evtmove_y;
				}
				if(result!=0) no1--;
				break a;
			}
			case EVT_PLAYER_MUKI:
			{
				APP.mpChara().miDir = getDataInc();
				continue a;
			}
			case EVT_PUPPET_MUKI:
			{
				d[0] = getDataInc();
				d[1] = getDataInc();
				APP.mpPuppet()[d[0]].muki = d[1];
				continue a;
			}
			case EVT_PUPPET_MOVEX:
			{
				int no = getDataInc();
				APP.mpPuppet()[no].evtwait = 500;
				// The distance is scaled by 1.25 and truncated, so 16 becomes 20.
				APP.mpPuppet()[no].evtmove_x = (int) (getDataInc()*1.25f);
				continue a;
			}
			case EVT_PUPPET_MOVEY:
			{
				int no = getDataInc();
				APP.mpPuppet()[no].evtwait = 500;
				APP.mpPuppet()[no].evtmove_y = (int) (getDataInc()*1.25f);
				continue a;
			}
			case EVT_PUPPET_MODE:
			{
				d[0] = getDataInc();
				d[1] = getDataInc();
				APP.mpPuppet()[d[0]].mode = d[1];
				continue a;
			}
			case EVT_PUPPET_MEETX:
			{
				int no = getDataInc();
				int len = getDataInc();
				// The sign of the distance is flipped when the player's scaled x is at or left of
				// the puppet, so the puppet moves toward the player.
				if(APP.mpChara().miMapPosX*1.25f <= APP.mpPuppet()[no].x){
					len = -len;
				}
				APP.mpPuppet()[no].evtwait = 500;
				APP.mpPuppet()[no].evtmove_x = (int) (len*1.25f);
				continue a;
			}
			case EVT_CHK_PUPPET_POS:
			{
				int no = getDataInc();
				int x = getDataInc();
				int y = getDataInc();
				// Compares the scaled target with the puppet position by exact equality, then
				// jumps like EVT_JP_FLG.
				if(APP.mpPuppet()[no].x == x*1.25f && APP.mpPuppet()[no].y == y*1.25f){
					no0 = getDataInc();
					no1=0;
				}else{
					no1++;
				}
				continue a;
			}
			case EVT_PUPPET_OFFSETX:
			{
				d[0] = getDataInc();
				d[1] = getDataInc();
				APP.mpPuppet()[d[0]].x += d[1];
				continue a;
			}
			case EVT_PUPPET_LOCK:
			{
				d[0] = getDataInc();
				if(d[0] == 0){
					APP.S_setPuppetLock(false);
				}else{
					APP.S_setPuppetLock(true);
				}
				continue a;
			}
			case EVT_PUPPET_POS:
			{
				int no = getDataInc();
				APP.mpPuppet()[no].x = (int) (getDataInc()*1.25f);
				APP.mpPuppet()[no].y = (int) (getDataInc()*1.25f);
				continue a;
			}
			case EVT_PUPPET_GOX:
			{
				int no = getDataInc();
				APP.mpPuppet()[no].evtwait = 500;
				// Scaled target minus current x gives the offset still to move.
				APP.mpPuppet()[no].evtmove_x = (int) (getDataInc()*1.25f - APP.mpPuppet()[no].x);
				continue a;
			}
			case EVT_CHK_PLAYER_POS:
			{
				int x = getDataInc();
				int y = getDataInc();
				// Player position is compared unscaled, unlike the puppet checks above.
				if(APP.mpChara().miMapPosX == x && APP.mpChara().miMapPosY == y){
					no0 = getDataInc();
					no1=0;
				}else{
					no1++;
				}
				continue a;
			}

			case EVT_PUPPET_MUKILOCK:
			{
				int no = getDataInc();
				d[0] = getDataInc();
				if(d[0] == 0){
					APP.mpPuppet()[no].muki_lock = false;
				}else{
					APP.mpPuppet()[no].muki_lock = true;
				}
				continue a;
			}
			case EVT_PUPPET_MOVEX2:
			{
				int no = getDataInc();
				APP.mpPuppet()[no].evtmove_x = (int) (getDataInc()*1.25f);
				APP.mpPuppet()[no].evtwait = getDataInc();
				continue a;
			}
			case EVT_PUPPET_MOVEY2:
			{
				int no = getDataInc();
				APP.mpPuppet()[no].evtmove_y = (int) (getDataInc()*1.25f);
				APP.mpPuppet()[no].evtwait = getDataInc();
				continue a;
			}
			case EVT_PLAYER_MOVEX:
			{
				APP.mpChara().evtmove_x = getDataInc();
				continue a;
			}
			case EVT_PLAYER_MOVEY:
			{
				APP.mpChara().evtmove_y = getDataInc();
				continue a;
			}
			case EVT_PLAYER_GOY:
			{
				APP.mpChara().evtmove_y = getDataInc() - APP.mpChara().y;
				continue a;
			}

			case EVT_CHECK_ITEM:
			{
				d[0] = getDataInc();
				if(APP.mpPlayerData().checkItem(d[0]) == true){
					no0 = getDataInc();
					no1=0;
				}else{
					no1++;
				}
				continue a;
			}
			case EVT_ITEM_ADD:
			{
				d[0] = getDataInc();
				// The jump is taken when addItem returns false; otherwise the target is skipped.
				if(APP.mpPlayerData().addItem(d[0]) == false){
					no0 = getDataInc();
					no1=0;
				}else{
					no1++;
				}
				continue a;
			}
			case EVT_ITEM_DEL:
			{
				d[0] = getDataInc();
				APP.mpPlayerData().delItem(d[0]);
				continue a;
			}

			case EVT_EFFECT:
			{
				// Type 0 starts slot 0 and type 1 starts all three; any other value starts none.
				// effectno selects a row of Battle.effect_tbl.
				int type = getDataInc();
				if(type == 0){
					effect[0] = true;
					this.effectno[0] = 20;
					effecttime[0] = 0;
					effectx[0] = 48;
					effecty[0] = -8;
				}else if(type == 1){
					effect[0] = true;
					this.effectno[0] = 16;
					effecttime[0] = 0;
					effectx[0] = 48;
					effecty[0] = 0;
					
					effect[1] = true;
					effectno[1] = 20;
					effecttime[1] = 0;
					effectx[1] = 40;
					effecty[1] = 24;
					
					effect[2] = true;
					effectno[2] = 16;
					effecttime[2] = 0;
					effectx[2] = 40;
					effecty[2] = 56;
				}
				continue a;
			}
			case EVT_BATTLE:
			{
				d[0] = getDataInc();
				APP.battle().set(d[0]);
				APP.mpChara().hosuu = 0;
				continue a;
			}
			case EVT_BGMSET:
			{
				bgmno = getDataInc();
				// Keeps the current tune so EVT_BGM_CONTINUE can return to it. A negative operand
				// stops music, and setwait 6 lets EVT_SEWAIT hold for several calls.
				bgmno_old = app.sound.getBgm();
				
				if(bgmno >=0){
					
					app.sound.setBgm(bgmno);
				}else{
					app.sound.stopBgm();
				}
				setwait = 6;
				continue a;
			}
			case EVT_BGM_CONTINUE:
			{
				// A negative saved tune stops music instead of calling setBgm.
				if(bgmno_old < 0){
					app.sound.stopBgm();
				}
				else{
					app.sound.setBgm(bgmno_old, true, true);
				}
				continue a;
			}
			case EVT_BGMWAIT:
			{
				// Waits while the tune that EVT_BGMSET started (bgmno 0 or above) still plays.
				if(bgmno < 0 || app.sound.check(bgmno) < 0){
					break a;
				}
				no1--;
				break a;
			}
			case EVT_MESBUF_WEAPON:
			{
				APP.mpMessage().setItemID(APP.mpPlayerData().getSoubiItem(0));
				continue a;
			}
			case EVT_FLASH:
			{
				// The flash count is the operand times 4, and EVT_FLASHWAIT holds until flashcnt
				// is 0 or less.
				APP.S_setFlashCnt(getDataInc()*4);
				continue a;
			}
			case EVT_FLASHWAIT:
			{
				if(APP.flashcnt() <=0){
					break a;
				}
				no1--;
				break a;
			}
			case EVT_BLACK_OUT:
			{
				// Turns the display off and starts a fade with value 0, then ends this call.
				APP.S_setDisp(false);
				APP.mpMask().setFade(0, 0, true);
				break a;
			}
			case EVT_MAPYURE:
			{
				APP.mpMap().yurecnty = getDataInc();
				continue a;
			}
			case EVT_MAPYUREWAIT:
			{
				if(APP.mpMap().yurecnty > 0){
					no1--;
				}

				break a;
			}
			case EVT_SESET:
			{
				d[0] = getDataInc();
				app.sound.stopSe();
				if(d[0] >=0){
					app.sound.setSe(d[0], 2);
				}
				setwait = 6;
				continue a;
			}
			case EVT_SEWAIT:
			{
				// setwait covers the calls right after EVT_SESET or EVT_BGMSET, even if
				// isSePlaying is false at that point.
				if(app.sound.isSePlaying() == true || setwait>0){
					no1 --;
				}
				break a;
			}
			case EVT_MESSE:
			{
				d[0] = getDataInc();
				APP.mpMessage().messe = d[0];
				continue a;
			}
			case EVT_EFFECT_WAIT:
			{
				if(effect[0] || effect[1] || effect[2]){
					no1--;
				}
				break a;
			}
			case EVT_HIME_DEMO:
			{
				d[0] = getDataInc();
				APP.mpPuppet()[d[0]].mode = 0;
				// The puppet is placed at the player's x and y times 20, given a 20-unit x move,
				// and the call ends.
				APP.mpPuppet()[d[0]].x = APP.mpChara().x*20;
				APP.mpPuppet()[d[0]].y = APP.mpChara().y*20;
				APP.mpPuppet()[d[0]].evtwait = 500;
				APP.mpPuppet()[d[0]].evtmove_x = 20;
				break a;
			}

			case EVT_RAPPA_DEMO:
			{
				// Puppets 2 to 9 get no 255 and a fresh sdTex_Name[21] image, and any old image is
				// released first. Draw data is then rebuilt, and visible enabled puppets and the
				// player are synced and drawn within this call.
				APP.mpPuppet()[2].no = 255;
				APP.mpPuppet()[3].no = 255;
				APP.mpPuppet()[4].no = 255;
				APP.mpPuppet()[5].no = 255;
				APP.mpPuppet()[6].no = 255;
				APP.mpPuppet()[7].no = 255;
				APP.mpPuppet()[8].no = 255;
				APP.mpPuppet()[9].no = 255;
				for(int i=2; i<10; i++){
					if(APP.mpPuppet()[i].img != null){
						SLFunc.ObjRelease(APP.mpPuppet()[i].img);
					}
					APP.mpPuppet()[i].img = SLImage.CreateImage(APP.mpRes().getData(GameData.sdTex_Name[21]), 4);
					APP.mpPuppet()[i].img.setNearest(true);
				}
				APP.S_InitDrawData();
				for(int i=0; i<APP.mpData().map[APP.mpMap().miCurrentMap].puppet_cnt; i++){
					if(APP.mpPuppet()[i].mask == false && APP.mbPuppetEnable()[i] == true){
						APP.mpPuppet()[i].sync();
					}
				}
				APP.mpChara().Draw();
				continue a;
			}
			case EVT_ENDING:
			{
				// Sets app.proc to 3 and hides the message text view.
				app.proc = 3;
				app.mpMessage.mpTextView.hide();
				break a;
			}
			default:
			{
				// An unknown code is logged and ends the call; no1 is already past it, so the next
				// call continues after it.
				Log.e("Event", "Event コマンドが理解できません "+code);
				break a;
			}
			}
		}
	}
	
	/**
	 * Each call advances effecttime up to twice the frame count in Battle.effect_tbl plus one, and
	 * draws image effecttime/2 at the 1.3333 scale. With 3 frames, times 1 to 6 draw images 0, 0,
	 * 1, 1, 2, 2. Time 7 draws nothing, and the next call clears the slot.
	 */
	public void effect_draw(int no){
		int tex;
		SLRender3D.SetScale(1.3333f, 1.3333f);

		if(effecttime[no] < Battle.effect_tbl[effectno[no]][1]*2+1){
			effecttime[no]++;
			
			tex = effecttime[no]/2;
			if(tex < Battle.effect_tbl[effectno[no]][1]){
				SLRender3D.DrawImage(mpEffect[tex], effectx[no]*1.3333f, effecty[no]*1.3333f+APP.v().DISP_Y);
			}
		}else{
			effect[no] = false;
		}
		// The scale is reset so later drawing is not enlarged.
		SLRender3D.SetScale(1, 1);
	}
}
