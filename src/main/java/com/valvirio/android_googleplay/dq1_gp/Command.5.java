package com.valvirio.android_googleplay.dq1_gp;

/**
 * Builds and redraws the in-game command menus; drawing is driven by flags, so each panel is
 * rebuilt only when its flag is raised and the flag is cleared before drawing.
 */
public class Command extends SLObject {
	public Dq1 app;

	public int cmdno;					// コマンド種類
	public int menuno;					// メニュー番号
	
	public boolean [] subflg = new boolean[2];
	public boolean [] subdraw= new boolean[2];
	public int [] id	= new int[5];
	public int [] tbl 	= new int[10];
	public int [] index	= new int[10];
	public int tblcnt;
	public CCtrlView [] mpUi 	= new CCtrlView[40];
	public CCtrlView [] mpText	= new CCtrlView[40];
	public int miTextFlg;
	public CUIView mpBackUi;		// メイン背景
	public CUIView mpGoldUi;		// ゴールド群
	public boolean drawflg;

	public int activeid;
	public int lastuse;

	/**
	 * Panels are redrawn only while drawflg or subdraw is true, so a caller must set the flag
	 * again to force a repaint after state changes.
	 */
	public void draw() {
		switch(cmdno) {
			case	0:	// メインメニュー群
				if( drawflg == true ) {
					drawflg = false;
					// The main panel is drawn inactive while a submenu is open, so subflg[0] must
					// be set before drawflg is handled.
					drawMain( (subflg[0] == true) ? false : true );
				}
				if( subflg[0] == true ) {	// サブがある場合
					// menuno is forced to 0 here, so only the item branch below is reached from
					// this method.
					menuno = 0;
					if( menuno == 0 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							// The item list and its info take the same active state, inactive when
							// a second submenu level is open.
							drawDougu( ( subflg[1] == true ) ? false : true  );
							drawDouguInfo( ( subflg[1] == true ) ? false : true );
						}
						if( subdraw[1]  == true ) {
							subdraw[1] = false;
							drawDouguDousuru(true);
						}
					} else if( menuno == 1 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawJumon( (subflg[1] == true) ? false : true );
							drawJumonInfo( ( subflg[1] == true ) ? false : true );
						}
					} else if( menuno == 2 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawTuyosa( (subflg[1] == true) ? false : true  );
						}
						if( subdraw[1]  == true ) {
							subdraw[1] = false;
							drawTuyosa2(true);
						}
					} else {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawSoubi( (subflg[1] == true) ? false : true  );
							drawSoubiInfo( (subflg[1] == true) ? false : true  );
						}
					}
				}
				break;
			case	1:	// システム群
				if( drawflg == true ) {
					drawflg = false;
					drawSysMain( (subflg[0] == true) ? false : true );
				}
				if( subflg[0] == true ) {	// サブがある場合
					// menuno is forced to 0, and no branch below tests for 0, so none of these
					// panels is drawn from here.
					menuno = 0;
					if( menuno == 1 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
						}
					} else if( menuno == 2 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
						}
					} else if( menuno == 3 ) {
						if( subdraw[0]  == true ) {
							subdraw[0] = false;
							drawKokoroe( (subflg[1] == true) ? false : true );
						}
					}
				}
				break;
			}
	}

	/**
	 * Fills tbl and index with matching entries, resetting both to -1 and tblcnt to 0 first so
	 * stale entries never survive a call; type indexes type1 and must be 0 to 3.
	 */
	public void getSoubiTbl(int type) {
		// 装備種類ごとのアイテム属性ビット
		int [] type1 = {
				1,
				4,
				2,
				16,
		};
		int itemno = 0;
		tblcnt = 0;
		for( int i = 0; i < 10;i++ ) {
			tbl[i] = -1;
			index[i] = -1;
		}
		int j = 0;
		for( int i = 0;i < 10;i++ ) {
			// itemno stays 0, so this test is never true and tblcnt always ends at 0.
			if( (itemno > 0) && ( GameData.itemtbl[0].type & type1[type] ) != 0 ) {
				tbl[j] = itemno;
				index[j] = i;
				j++;
			}
		}
		tblcnt = j;
	}

	public void drawMain(boolean flg) {

	}

	/**
	 * Lists the player's items in two columns of five, one column per page; entries at index 5 and
	 * up are offset by BACK_W.
	 */
	public void drawDougu(boolean flg) {
		int i = 0,no;
		int cnt = 0;
		SLVec2 []  v = new SLVec2[10];
		int [] uiflg = new int[10];
		String [] numstr = new String[10];
		boolean [] numtext = new boolean[10];
		float x,y;
		float w = APP.v().MAINUI_W;
		float h = APP.v().BATTLE_CMD_H;
		boolean tukattayo = false;

		changeBackSize(1);
		mpBackUi.setPageMax(0, 0, 0);
		mpBackUi.setPage(0);
		// Previous item buttons are removed before rebuilding, otherwise the new ones would stack
		// on top of them.
		RemoveUse();
		// With no item in the first slot the menu falls back to the main menu and nothing else is
		// built.
		if( APP.mpPlayerData().item[0] == 0 ) {	// アイテム0だったら
			BackMainMenu();
		} else {
			for( i = 0; i < 10;i++ ) {
				v[i] = new SLVec2();
				v[i].set(0,0);
				uiflg[i] = 0;
				numstr[i] = "";
				numtext[i] = false;
				no = app.mpPlayerData.item[i];
				if( no > 0 ) {	// アイテムが存在する
					// Bit 0x100 marks an equipped item; the low 8 bits are the item number used
					// for the name lookup.
					if( (no & 0x100) != 0 ) {	// 装備フラグ
						no &= 0xff;
						x = APP.v().BACK_W/2 - w/2 + ( (i <= 4) ? 0 : APP.v().BACK_W);
						// Slot 7 gives row 2 of the second column, so y = 15 + 2 * (h + 5).
						y = 15 + ( (i >= 5) ? (i-5) : i ) * (h+5);
						v[i].set(x,y);
						uiflg[i] = 16;
						addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,
								   APP.mpData().getTableStringEx(7, no),
								   true,8,17,i/*targetno*/
						);
						tukattayo = true;
					} else {
						no &= 0xff;
					}
					// Items 22 and 18 show a count taken from kagi and yakusou.
					if( no == 22 ) {
						numstr[i] = SLFunc.ValueToStr(app.mpPlayerData.kagi);
						numtext[i] = true;
						app.checkKagi();
	 				} else if( no == 18 ) {
						numstr[i] = SLFunc.ValueToStr(app.mpPlayerData.yakusou);
						numtext[i] = true;
	 				}
					// Equipped items were already added with style 17, so only unequipped ones are
					// added here.
					if( tukattayo == false ) {
						x = APP.v().BACK_W/2 - w/2 + ( (i <= 4) ? 0 : APP.v().BACK_W);
						y = 15 + ( (i >= 5) ? (i-5) : i ) * (h+5);
						v[i].set(x,y);
						uiflg[i] = 0;
						addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,
								   APP.mpData().getTableStringEx(7, no),
								   true,8,1,i/*targetno*/
						);
						if( numtext[i] == true ) {
							mpUi[i].setSubText(numstr[i], w-2.f, h-20.f,
								33,
								301989888 );
						}
					}
					// On first open the first slot is active; otherwise the slot matching the last
					// used item, with or without the equip bit, becomes active.
					if( (i == 0) && (lastuse == -1) ) {	// 一番はじめ
						mpUi[0].setTouchActive();
						activeid = 0;
						DrawDouguInfo();
						activeid = -1;
					} else {
						// If nothing matches, focus goes back to slot 0; since this runs for each
						// item, the last item checked decides focus.
						if( lastuse == no || lastuse == (no&0xff) ) {
							mpUi[i].setTouchActive();
							activeid = i;
							DrawDouguInfo();
							activeid = -1;
						} else {
							mpUi[0].setTouchActive();
							activeid = 0;
							DrawDouguInfo();
							activeid = -1;
						}
					}
					tukattayo = false;
					cnt++;
				}
			}
			// Six or more items spill into the second column, so a second page is enabled.
			if( cnt >= 6 ) {	// ページが必要
				mpBackUi.setPageMax(2, 0);	// ページ設定
				mpBackUi.setPageTextPos( APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y );
			}
			SetGrayAll(false);
			// lastuse is consumed here, so the next open starts from the first slot unless it is
			// set again.
			lastuse = -1;
			addLabelText(APP.gamedata().getTextEx(3),true);
		}

	}

	public void drawDouguInfo(boolean flg) {
		
	}

	public void drawDouguDousuru(boolean flg) {
		
	}

	public void drawSoubi(boolean flg) {
		int no,targetno;

		if( (id[0] != 0) && (id[0] != 1) ) {
			targetno = id[0];
		}
		for( int i = 0;i < 5;i++ ) {	
			no = tbl[0];
		}
		targetno = id[0];

		if( tblcnt > 5 ) {
		}
	}

	public void drawJumon(boolean flg) {

	}

	/**
	 * Lists spells of type bit 1 in order; spells above the player's level appear as grayed
	 * placeholders that cannot be touched.
	 */
	public void drawJumonInfo(boolean flg) {
		int i,cnt = 0;
		float w,h;
		SLVec2 v;

		removeUiAll();
		w = APP.v().MAINUI_W;
		h = APP.v().BATTLE_CMD_H;
		changeBackSize(1);
		for( i = 0;i < 10;i++ ) {
			v = new SLVec2();
			// cnt counts only listed spells, so rows stay packed even when table entries are
			// skipped.
			v.set( APP.v().BACK_W/2 - w/2, APP.v().JUMONUI_Y + (APP.v().JUMONUI_MERGIN_H+h)*cnt );
			if( (GameData.jumontbl[i].type & 1) != 0 ) {
				if( GameData.jumontbl[i].level <= app.mpPlayerData.level ) {
					APP.v().NOUNTYPE = 0;
					addScrollCommandUi((int)v.x,(int) v.y,(int) w,(int)h,
							   APP.mpData().getTableStringEx(10,i),
								true,8,1,i/*targetno*/);
				} else {
					addScrollCommandUi((int)v.x,(int) v.y,(int) w,(int)h,
							   APP.gamedata().getTextEx(4),
							   true,7,1,i/*targetno*/);
					// mpUi is indexed by table position i, which assumes addScrollCommandUi stores
					// buttons under targetno.
					mpUi[i].setGray(true);
					mpUi[i].getCtrlView().setTouchAction(false);
				}
    			if( i == lastuse ) {
					mpUi[i].setTouchActive();
					activeid = i;
					UpDateJumonText();
					activeid = lastuse;
				}
				cnt++;
			}
		}
		// With no last used spell, the first button becomes active for the info text.
		if( lastuse == -1 ) {	// はじめ
			mpUi[0].setTouchActive();
			activeid = 0;
			UpDateJumonText();
			activeid = -1;
		}
		lastuse = -1;
		mpGoldUi.hide();
		addLabelText(APP.gamedata().getTextEx(1),true);
	}

	/**
	 * Builds the status screen over three pages: names and level, stats, then equipment; slots 4
	 * to 22 of mpText are cleared first.
	 */
	public void drawTuyosa(boolean flg) {
		String [] namestr = {
				app.mpPlayerData.nameStr,
				Main_Function.getConvLFString(APP.gamedata().getTextEx(30),APP.DefaultFont(),100),
				APP.gamedata().getTextEx(31),
		};
		String [] statusstr = {
				APP.gamedata().getTextEx(35),
				APP.gamedata().getTextEx(36),
				APP.gamedata().getTextEx(37),
				APP.gamedata().getTextEx(38),
				APP.gamedata().getTextEx(39),
				APP.gamedata().getTextEx(40),
				APP.gamedata().getTextEx(41),
				APP.gamedata().getTextEx(42),
		};
		String [] sele = {
				APP.gamedata().getTextEx(20),
				APP.gamedata().getTextEx(21),
				APP.gamedata().getTextEx(22),
		};
		// 名前欄はレベルの位置だけ値を持つ
		String [] namevaluestr = new String[3];
		namevaluestr[2] = GameData.format(app.mpPlayerData.level, 2);
		String [] valuestr = {
				GameData.format(app.mpPlayerData.tikara, 3),
				GameData.format(app.mpPlayerData.subayasa, 3),
				GameData.format(app.mpPlayerData.minomamori, 3),
				GameData.format(app.mpPlayerData.maxhp, 3),
				GameData.format(app.mpPlayerData.maxmp, 3),
				GameData.format(app.mpPlayerData.kougeki, 3),
				GameData.format(app.mpPlayerData.syubi, 3),
				GameData.format(app.mpPlayerData.exp, 5),
		};
		String [] seletest = new String[3];
		for( int i = 0; i < 3;i++ ) {
			if( app.mpPlayerData.getSoubiItem(i) == 0 ) {
				seletest[i] = APP.gamedata().getTextEx(34);
			} else {
				seletest[i] = APP.mpData().getTableStringEx(7,app.mpPlayerData.getSoubiItem(i) );
			}
		}
		removeTextAll();
		removeUiAll();
		changeBackSize(1);
		for( int i = 4; i < 22;i++ )
			removeText(i);
		
		float x = APP.v().TSUYOSA_X1;
		float y = APP.v().TSUYOSA_Y1;
		float deltax = 0;
		float deltay = 20;
		for( int i = 0; i < namestr.length;i++ ) {
			CreateTextUi(namestr[i], (int)x, (int)y,
					1,
					miTextFlg,i + 4 );
			mpBackUi.addScrollChild(mpText[i+4]);
			if( namevaluestr[i] != null ) {
				mpText[i+4].setSubText(namevaluestr[i], deltax+60, 0, 33, 0x1000000 | miTextFlg );		
			}
			// Each name line advances by its measured text height plus 6, so multi-line names do
			// not overlap.
			deltay = mpText[i+4].getTextView().getSize().y + 6;
			y += deltay;
		}

		y = APP.v().TSUYOSA_Y1;
		x = APP.v().TSUYOSA_X1 + APP.v().BACK_W/2;
		float ww = APP.v().BACK_W/2 - APP.v().TSUYOSA_X1*2;
		for( int i = 0; i < statusstr.length;i++ ) {
			CreateTextUi(statusstr[i], (int)x, (int)y,
				1,
				miTextFlg,i + 9 );
			mpBackUi.addScrollChild(mpText[i + 9]);
			// Each stat line is also copied into another view, and the value is set on both so
			// they match.
			CCtrlView uiview = createUiCopy(mpText[i + 9],statusstr[i],1,miTextFlg,0);
			if( valuestr[i] != null ) {
				mpText[i + 9].setSubText(":" + valuestr[i], ww, 0, 33, 0x1000000 | miTextFlg );		
				uiview.setSubText(":" + valuestr[i], ww, 0, 33, 0x1000000 | miTextFlg );		
			}
			y += 20;
		}
		x = APP.v().BACK_W + APP.v().TSUYOSA_X3;
		y = APP.v().TSUYOSA_Y1;
		for( int i = 0; i < sele.length;i++ ) {
			CreateTextUi(sele[i], (int)x, (int)y,
				1,
				miTextFlg,i + 17 );
			mpBackUi.addScrollChild(mpText[i + 17]);
			if( seletest[i] != null ) {
				// Equipment names go into slots 20 to 22, indented by 10 and 14 pixels below each
				// heading.
				CreateTextUi(seletest[i], (int)(x+10), (int)(y+14),
					1,
					miTextFlg | 0x10,i + 20 );
				mpBackUi.addScrollChild(mpText[i + 20]);
				
			}
			y += 34;
		}
		// ページ番号描画
		mpBackUi.setPageMax(3, 0, 0);
		mpBackUi.setPageTextPos( APP.v().PAGETEXT_X, APP.v().PAGETEXT_Y );

		drawTuyosa2(true);
	}

	/**
	 * Draws two six-entry spell lists on the third page; type bit 2 fills the first list and bit 1
	 * the second, each limited to the player's level.
	 */
	public void drawTuyosa2(boolean flg) {
		float x,y;
		String [] yazirusi = new String[10];		
		String [] titlestr = {
			APP.gamedata().getTextEx(43),
			APP.gamedata().getTextEx(44),
		};
		int i,j;
		
		for( i = 0;i < 10;i++ ) {
			tbl[i] = -1;
		}
		for( i = 0, j = 0;i < 10;i++ ) {
			if( (((GameData.jumontbl[i].type & 2) != 0)) &&
				(GameData.jumontbl[i].level <= app.mpPlayerData.level) ) {
				tbl[j++] = i;
			}
		}
		// Only six entries are shown; any beyond that are dropped, and empty places show the
		// placeholder text.
		for( i = 0;i < 6;i++ ) {
			if( tbl[i] >= 0) {
				APP.v().NOUNTYPE = 0;
				yazirusi[i] = APP.mpData().getTableStringEx(10,tbl[i]);
			} else {
				yazirusi[i] = APP.gamedata().getTextEx(4);
			}
		}
		float sw = APP.v().BACK_W/2;
		float addx = 10;
		x = APP.v().TSUYOSA_X1 + addx;
		y = APP.v().TSUYOSA_Y4 + 5;
		// Six positions in two columns, half a background wide apart, with 20 pixels between rows.
		SLVec2 [] v = {
			new SLVec2(x,y),
			new SLVec2(x + sw,y),
			new SLVec2(x,y + 20),
			new SLVec2(x + sw,y + 20),
			new SLVec2(x,y + 40),
			new SLVec2(x + sw,y + 40),
		}; 
		CreateTextUi(titlestr[0],
			(int)(v[0].x + APP.v().BACK_W*2),
			(int)(v[0].y-20),
			1,
			miTextFlg,35);		

		mpBackUi.addScrollChild(mpText[35]);
		createUiCopy(mpText[35],titlestr[0],1,0,1);
		// Text slots 23 to 28 are freed before reuse so old views are not left attached to the
		// page.
		for( i = 0;i < 6;i++ ) {
			removeText(i+23);
			CreateTextUi(yazirusi[i],
					(int)(v[i].x + APP.v().BACK_W*2),
					(int)v[i].y,
					1,
					miTextFlg,i+23);
			mpBackUi.addScrollChild(mpText[i+23]);
		}
		for( i = 0;i < tbl.length;i++ )
			tbl[i] = -1;
		for( i = 0, j = 0;i < 10;i++ ) {
			if( (((GameData.jumontbl[i].type & 1) != 0)) &&
				(GameData.jumontbl[i].level <= app.mpPlayerData.level) ) {
				tbl[j++] = i;
			}
		}
		for( i = 0;i < 6;i++ ) {
			if( tbl[i] >= 0) {
				APP.v().NOUNTYPE = 0;
				yazirusi[i] = APP.mpData().getTableStringEx(10,tbl[i]);
			} else {
				yazirusi[i] = APP.gamedata().getTextEx(4);
			}
		}
		CreateTextUi(titlestr[1],
				(int)(v[0].x + APP.v().BACK_W*2),
				(int)(v[0].y + APP.v().TSUYOSA_Y5-20),
			1,
			miTextFlg,36);		
		mpBackUi.addScrollChild(mpText[36]);
		createUiCopy(mpText[36],titlestr[1],1,0,1);
		// The second list uses slots 29 to 34, shifted down by TSUYOSA_Y5.
		for( i = 0;i < 6;i++ ) {
			removeText(i+29);
			CreateTextUi(yazirusi[i],
					(int)(v[i].x + APP.v().BACK_W*2),
					(int)(v[i].y + APP.v().TSUYOSA_Y5),
					1,
					miTextFlg,i+29);
			mpBackUi.addScrollChild(mpText[i+29]);
		}

	}

	public void drawSakusen() {
		float w,h;
		SLVec2 []	v 	=	new SLVec2[6];
		String [] buttonName = {
			APP.gamedata().getTextEx(6),
            APP.gamedata().getTextEx(82),
            APP.gamedata().getTextEx(48),
            APP.gamedata().getTextEx(98),
		};

		w = APP.v().MAINUI_W;
		h = APP.v().BATTLE_CMD_H;
		removeUiAll();
		changeBackSize(2);
		mpBackUi.setPageMax(0, 0, 0);
		mpBackUi.setPage(0);
		for( int i = 0; i < buttonName.length;i++ ) {
			v[i] = new SLVec2();
			v[i].set(APP.v().SAKUSEN_X -w/2,APP.v().SAKUSEN_Y + (APP.v().SAKUSEN_M_Y + h) * i );
		}
		for( int i = 0; i < buttonName.length;i++ ) {
			addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,buttonName[i],
					true,2,1);
		}
 		// The extra button is placed outside the scroll area at a fixed x of 320 minus its width.
 		addCommandUi((int)(320-w),(int)(APP.v().DISP_Y+h),(int)(w),(int)(h),
    			APP.gamedata().getTextEx(97),
    			true,2,0,6/*targetno*/);

		resetSubFrame();
	}

	public void drawSetting() {
		float w,h,y,mergin;

		SLVec2 []	v 	=	new SLVec2[6];
		y = APP.v().SAKUSEN_Y + APP.v().BATTLE_CMD_H/2 + 5;
		w = APP.v().MAINUI_W;
		h = APP.v().BATTLE_CMD_H;
		mergin = APP.v().SAKUSEN_M_Y;

		removeUiAll();
		changeBackSize(2);
		mpBackUi.setPageMax(0, 0, 0);
		mpBackUi.setPage(0);
		String [] buttonName = {
			APP.gamedata().getTextEx(116),
			APP.gamedata().getTextEx(81),
			APP.gamedata().getTextEx(47)
		};
			
		for( int i = 0; i < buttonName.length;i++ ) {
			v[i] = new SLVec2();
			v[i].set(APP.v().SAKUSEN_X - w/2,(h + mergin) * i + y );
			addScrollCommandUi((int)v[i].x,(int) v[i].y,(int) w,(int)h,buttonName[i],
					true,2,1);
		}

		resetSubFrame();
		
	}

}
