package com.valvirio.android_googleplay.dq1_gp;

public class Command extends SLObject {

	public Dq1	app;

	public int		menuno;
	public int		cmdno;
	public boolean	subflg[]=new boolean[2];
	public int		id[] = new int[5];
	public int		page;
	public int		temptbl[] = new int[10];
	public boolean	mbUiEnable[] = new boolean[40];
	public CCtrlView	mpUi[] = new CCtrlView[40];
	public CCtrlView	mpText[] = new CCtrlView[40];
	public	int		activeid;
	public	int		oldactiveid;
	public	int		selectid;
	public	int		oldselectid;
	public		boolean		mbFirst;
	public		boolean		mbSort;
	public	CCtrlView	mpRect[] = new CCtrlView[40];
	
	public	CUIView	mpPageUi;
	public	SLVec2	UI_BASE_POS[] = new SLVec2[12];

	public CUIView	mpBackUi;
	public CCtrlView[] mpUseUi = new CCtrlView[3];
	public int miTextFlg;
	
	public int miSoubiMode;
	public int miUseNum;

	/**
	 * Returns format followed by num right-aligned to length characters, used for the fixed-width
	 * columns of MP and attack and defence values.
	 */
	public static String CreateNumString( String format, int num, int length )
	{
		String tmp = new String("     ");
		// Five spaces of padding then the last length characters right-align the number, so 7 with
		// length 3 gives "  7". A number wider than length loses its leading digits (1234 with
		// length 3 gives "234"). A length greater than five plus the digit count throws
		// StringIndexOutOfBoundsException.
		tmp += num;
		tmp = tmp.substring(tmp.length()-length);
		return String.format("%s%s", format, tmp);
	}

	public void addRect( CCtrlView p, float Sub_x, float Sub_y )
	{
		addRect(p, Sub_x, Sub_y, -1);
	}
	
	/**
	 * Adds a border rect the size of p's view at the given offset and stores it in mpRect. With n
	 * == -1 the first free slot of the 40 is used; if every slot is taken, slot 0 is overwritten.
	 */
	public void addRect( CCtrlView p, float Sub_x, float Sub_y, int n )
	{
		CUIView pUiViw = p.getCtrlView();
		
		int idx = 0;
		if( n == -1 )
		{
			for( int i = 0; i<40; ++i )
			{
				if( mpRect[i] == null )
				{
					idx = i;
					break;
				}
			}
		}
		
		SLVec2 vec = pUiViw.getSize();
		
		mpRect[idx] = new CCtrlView();
		mpRect[idx].setParam(3, Sub_x, Sub_y, vec.x, vec.y, "", 0);
		pUiViw.addChild(mpRect[idx]);
		mpRect[idx].visible();
	}
	
	// 呪文の説明と消費MP/現在MPを表示する
	public void UpDateJumonText()
	{
		int x, y;
		float base_x;
		float base_y;
		float plus_y;
		float backUiH;

		base_x = 8;
		base_y = 7;
		plus_y = 23;
		backUiH = 50;
		APP.v().NOUNTYPE = 0;
		String setJumonStr = APP.mpData().getTableStringEx(11, activeid);
		String jyumonmpwkstr=APP.gamedata().getTextEx(29);
		
		String jyumonmpstr;
		jyumonmpstr = CreateNumString("", GameData.jumontbl[activeid].syouhimp, 3);
		jyumonmpstr += "/" + CreateNumString("", app.mpPlayerData.mp, 3);

		if( mbUiEnable[11] )
		{
			app.removeView(mpUi[11]);
			mbUiEnable[11] = false;
		}
		removeText(5);
		removeText(6);
		
		addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, 11 );
		mpUi[11].setTouchAction(false);
		
		x = (int)(base_x + 0);
		CreateTextUi(setJumonStr, x, (int)base_y, 1, miTextFlg, 5);
		mpText[5].setAutoDelete(false);
		y = (int)(base_y + 0+plus_y);

		CreateTextUi(jyumonmpwkstr, x, y, 1, miTextFlg, 6);
		mpText[6].setSubText(jyumonmpstr, 140, 0, 33, 16777216);
		mpText[6].setAutoDelete(false);

		mpUi[11].addChildSub(mpText[5]);
		mpUi[11].addChildSub(mpText[6]);
		addRect(mpUi[11], (float)0, (float)(backUiH/2-1));
		
		updateConnectView();
	}

	public void drawSoubiInfo( boolean first )
	{
		String itemname="";
		String uistr[]=new String[2];
		String swapstr[] = { 
				APP.gamedata().getTextEx(20),
				APP.gamedata().getTextEx(21),
				APP.gamedata().getTextEx(22),
				APP.gamedata().getTextEx(108) };
		String nameStr = "";
		
		int no = 0;
		int itemno = 0;
		float base_x, base_y, backUiH;
		int x, y;
		boolean enableNum;
		
		base_x = 8;
		base_y = 9;
		enableNum = false;
		backUiH = 50;
		
		if( activeid >= 0 && activeid <= 10 )
		{
			itemno = app.mpPlayerData.item[activeid];
			// The low byte of an inventory entry is the item number used to index itemtbl and the
			// name tables; bit 0x100 is tested separately below.
			no = app.mpPlayerData.item[activeid] & 0xff;
			
			// In mode 3 while unsorted, the entry comes from temptbl instead of the player's
			// inventory, so activeid indexes that list.
			if( miSoubiMode == 3 && mbSort == false )
			{
				itemno = temptbl[activeid];
				no = itemno & 0xff;
			}
		}

		// itemの名前
		if( no != 0 )
			nameStr = APP.mpData().getTableStringEx(7, no);
		else
			nameStr = APP.gamedata().getTextEx(34);
		
		if( miSoubiMode == 0 )	// 攻撃力
		{
			int a = app.mpPlayerData.kougeki;
			int b = app.mpPlayerData.tikara + GameData.itemtbl[no].addval;
			
			// With bit 0x100 set only the current value is built and enableNum stays false, so the
			// layout below shows a single number with no arrow.
			if( (itemno & 0x100) == 0 )
			{
				uistr[0] = CreateNumString("", a, 3);
				uistr[1] = CreateNumString("", b, 3);
				enableNum = true;
			}
			else
				uistr[0] = CreateNumString("", a, 3);
			
			itemname = APP.gamedata().getTextEx(27);
		}
		else if( miSoubiMode == 1 || miSoubiMode == 2 )	// 守備力
		{
			int a = app.mpPlayerData.syubi;
			int b;
			
			if( miSoubiMode == 1 )
			{
				// The projected defence for body armour (mode 1) adds the equipped shield from
				// slot 2, and for a shield (mode 2) adds the armour from slot 1. In both cases the
				// candidate item replaces its own slot and item 20 adds its bonus if equipped.
				b = app.mpPlayerData.minomamori + GameData.itemtbl[app.mpPlayerData.getSoubiItem(2)].addval;
				b += GameData.itemtbl[no].addval;
				if( APP.mpPlayerData().checkSoubiItem(20) )
					b += GameData.itemtbl[20].addval;
			}
			else
			{
				b = app.mpPlayerData.minomamori + GameData.itemtbl[app.mpPlayerData.getSoubiItem(1)].addval;
				b += GameData.itemtbl[no].addval;
				if( APP.mpPlayerData().checkSoubiItem(20) )
					b += GameData.itemtbl[20].addval;
			}
			
			if( (itemno & 0x100) == 0 )
			{
				uistr[0] = CreateNumString("", a, 3);
				uistr[1] = CreateNumString("", b, 3);
				enableNum = true;
			}
			else
				uistr[0] = CreateNumString("", a, 3);
			
			itemname = APP.gamedata().getTextEx(28);
		}
		else if( no != 0 )
		{
			itemname = APP.gamedata().getTextEx(26);
			uistr[0] = "";
		}

		// Text slots 8 to 13 belong to this panel and are cleared before rebuilding, so repeated
		// calls do not stack text.
		for( int i=8; i< 14; ++i )
			removeText(i);
				
		// Mode 3 uses a two-line layout with name and label only, so slots 10, 11 and 13 are not
		// attached there.
		if( miSoubiMode != 3 )
		{
			removeUi(17);
			addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, 17 );
			mpUi[17].setTouchAction(false);
			
			// 黒枠の中にitemの名前
			x = (int)(base_x + 0);
			CreateTextUi(nameStr, x, (int)base_y, 1, miTextFlg, 8);
			
			y = 31;
			// 黒枠の中に付属文字列（攻撃力、守備力）
			CreateTextUi(itemname, x, y, 1, miTextFlg, 9);
			
			// 黒枠の中になに装備か
			x = 165;
			CreateTextUi(swapstr[miSoubiMode], x, (int)base_y, 1, miTextFlg, 12);
			
			if( enableNum )	// 守備力or攻撃力 0＿＞1
			{
				x = 160;
				// 0x1000000 is ORed into the flags only for the numeric fields, and the arrow in
				// slot 13 uses 0x20.
				CreateTextUi(uistr[0], x, y, 1, 0x1000000|miTextFlg, 10);
				
				x = 205;
				CreateTextUi(uistr[1], x, y, 1, 0x1000000|miTextFlg, 11);
				
				CreateTextUi("", 202, y, 1, miTextFlg|0x20, 13);
				
				mpUi[17].addChildSub(mpText[13]);	// 矢印
				mpUi[17].addChildSub(mpText[10]);	// 変更前
				mpUi[17].addChildSub(mpText[11]);	// 変更後
			}
			else
			{
				x = 205;
				CreateTextUi(uistr[0], x, y, 1, 0x1000000|miTextFlg, 11);
			
				CCtrlView pView = new CCtrlView();
				pView.setParam(1, 176, 31, 0, 0, "", 16);
				pView.setAutoDelete(true);
				mpUi[17].addChildSub(pView);
				mpUi[17].addChildSub(mpText[11]);	// 変更前
			}
			mpUi[17].addChildSub(mpText[8]);	// 名前
			mpUi[17].addChildSub(mpText[9]);	// 守備力or攻撃力
			mpUi[17].addChildSub(mpText[12]);	// 武器or防具
			addRect(mpUi[17], (float)0, (float)25);
		}
		else
		{
			removeUi(17);
			removeText(8);
			removeText(9);
			removeText(12);
			
			addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, 17 );
			mpUi[17].setTouchAction(false);
		
			// 左側に表示
			x = (int)(base_x + 0);
			y = 29;
			CreateTextUi(itemname, x, y, 1, miTextFlg, 8);
		
			y = 6;
			CreateTextUi(nameStr, x, y, 1, miTextFlg, 9);

			mpUi[17].addChildSub(mpText[8]);
			mpUi[17].addChildSub(mpText[9]);
			addRect(mpUi[17], (float)0, (float)25);
		}
		
		updateConnectView();
	}

	// ターゲットの選択
	public void SelectId()
	{
		CUIView	p;
		boolean f=false;
		int t=-1;
		int u=-1;

		// While a message is open, touches are ignored so the selection cannot change under it.
		if( app.mpMessage.flg )
		{
			return;
		}
		
		for( int i=0; i<40; ++i )
		{
			if( mbUiEnable[i] )
			{
				p = mpUi[i].getCtrlView();
				
				if( p.isTouchTrig() )
					app.sound.setSe(32,5);
				
				// Index i-20 is also compared against activeid, so a control and its partner
				// twenty slots higher count as the same entry and do not re-activate each other.
				if( i != activeid && i-20 != activeid && p.isActive() )
				{
 					mpUi[i].setTouchActive();
					
					if( menuno == 4 && ( cmdno != 1 || menuno != 4 ) )
					{
						t=i;
						break;
					}
					if( miSoubiMode == 3 && i == 12 )
					{
						t=i;
						break;
					}
					
					if( cmdno == 1 && menuno == 4 && id[3] == 100 && miSoubiMode == 3 )
					{
						SetActiveAll(i);
						f=true;
						t=i;
						break;
					}
					
					SetActiveAll(i);
					f=true;
					t=i;
					break;
				}
				else if( p.isSelect() )
				{
					t=i;
					break;
				}
			}
		}

		// Nothing changes until mbFirst is set. A plain select (f false) only moves selectid,
		// while an activation also swaps activeid and redraws the info panel for the current menu.
		if( t != -1 && mbFirst )
		{
			if( !f )
			{
				oldselectid = selectid;
				selectid = t;
			}
			// アクティブが変わった
			else if( activeid != t )
			{
				// oldactiveid takes the previous selectid here, not the previous activeid.
				oldactiveid = selectid;
				activeid = t;

				if( cmdno != 1 || menuno != 4 )
				{
					for( int n=0; n<40; ++n )
					{
						// u is never changed from -1, so only the new active control keeps its
						// touch state.
						if( mbUiEnable[n] && n != t && n != u )
							mpUi[n].resetTouchStateAll(0);
					}
				}
				
				if( cmdno == 0 )
				{				
					if( menuno == 0 )
						DrawDouguInfo();
					else if( menuno == 1 )
					{
						UpDateJumonText();
					}
					else if( menuno == 3 )
						drawSoubiInfo(true);
				}
				else if( subflg[0] )
				{
					if( menuno == 0 && id[3] != 100 )
					{
						drawSoubiInfo(true);
					}
					else if( menuno == 0 )
					{
						drawSoubiInfo(true);
					}
				}
			}
		}		
	}

	public void SetActiveAll( int n )
	{
		int			i;

		for( i=0; i<40; ++i )
		{
			// Controls are reset only when menuno is not 0, and never n itself or n+20.
			if( mbUiEnable[i] && i != n && menuno != 0 && i != n+20 )
				mpUi[i].resetTouchStateAll(0);
		}
	}

	/**
	 * 道具がない時のメッセージ表示
	 */
	public void		drawDougunai()
	{
		String doko = APP.gamedata().getTextEx(63);

		removeUiAll();
		SetGrayAll(true);
		addCommandUi(0, 360, 320, 30, doko, false, 0, 0);
	}

	// ステータスメニュー：つかう・すてる
	public void		DrawUseorDiscard()
	{
		int		flag;
		int		item_type;
		
		final boolean bEnable = true;
		
		removeUiAll();
		removeText(5);
		removeText(6);
		
		DrawDouguInfo();
		// Any of type bits 0x10, 1, 4 or 2 sets flag. Either that or bit 0x100 on the entry shows
		// the third button between the other two, with them spread to plus or minus 40 instead of
		// 30 around the centre.
		item_type = GameData.itemtbl[app.mpPlayerData.item[selectid] & 0xff].type;
		flag = 0;
		if( ( item_type & 0x10) != 0 )
			flag = 1;
		else if( ( item_type & 1) != 0 )
			flag = 1;
		else if( ( item_type & 4) != 0 )
			flag = 1;
		else if( ( item_type & 2) != 0 )
			flag = 1;

		if( ( app.mpPlayerData.item[selectid] & 0x100 ) == 0 && flag == 0 )
		{
			mpBackUi.addChild( mpUseUi[0] );
			mpBackUi.addChild( mpUseUi[1] );
			mpUseUi[0].setTouchActionChild(bEnable);
			mpUseUi[1].setTouchActionChild(bEnable);
			mpUseUi[0].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) - 30.0F - APP.v().USE_UI_HEIGHT / 2.0F);
			mpUseUi[1].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) + 30.0F - APP.v().USE_UI_HEIGHT / 2.0F);
		}
		else
		{
			mpBackUi.addChild( mpUseUi[0] );
			mpBackUi.addChild( mpUseUi[1] );
			mpUseUi[0].setTouchActionChild(bEnable);
			mpUseUi[1].setTouchActionChild(bEnable);
			mpBackUi.addChild( mpUseUi[2] );
			mpUseUi[2].setTouchActionChild(bEnable);

			mpUseUi[0].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) - 40.0F - APP.v().USE_UI_HEIGHT / 2.0F);
			mpUseUi[1].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) + 40.0F - APP.v().USE_UI_HEIGHT / 2.0F);
			mpUseUi[2].setPos(APP.v().BACK_W / 2.0F - APP.v().USE_UI_WIDTH / 2.0F, ( APP.v().BACK_H2 / 2.0F ) - 0.0F - APP.v().USE_UI_HEIGHT / 2.0F);
		}
		app.removeView(mpPageUi);
	}

	public void RemoveUse()
	{
		for(int i = 0; i < 3; ++i )
		{
			if( mpUseUi[i] != null && mpUseUi[i].hasParent() )
				mpUseUi[i].removeFromParent();
		}
	}
	
	public void CheckUse()
	{
		// Only one click sound is played per frame even if several buttons report a trigger.
		// mpUseUi[2] is checked only while attached, since it is added only in the three-button
		// layout.
		if( mpUseUi[0].getCtrlView().isTouchTrig() )
			app.sound.setSe(32,5);
		else if( mpUseUi[1].getCtrlView().isTouchTrig() )
			app.sound.setSe(32,5);
		else if( mpUseUi[2].hasParent() && mpUseUi[2].getCtrlView().isTouchTrig() )
			app.sound.setSe(32,5);

		if( mpUseUi[0].getCtrlView().isSelect() )
		{
			mpUseUi[0].resetTouchStateAll(0);
			// miUseNum is 1, 2 or 5 for the pressed button and 0 when none is selected, so callers
			// must read it every frame.
			miUseNum = 1;
		}
		else if( mpUseUi[1].getCtrlView().isSelect() )
		{
			mpUseUi[1].resetTouchStateAll(0);
			miUseNum = 2;
		}
		else if( mpUseUi[2].hasParent() && mpUseUi[2].getCtrlView().isSelect() )
		{
			mpUseUi[2].resetTouchStateAll(0);
			miUseNum = 5;
		}
		else
			miUseNum = 0;
	}	

	public void DrawDouguInfo()
	{
		final float base_x = 8;
		float base_y = 7;
		final float plus_y = 23;
		final float backUiH = 50;
		
		String JohoStr = APP.gamedata().getTextEx(15);	
		String JohoUseStr = APP.gamedata().getTextEx(16);	

		String NowSelectStr = new String("");
		
		// Reads the entry at activeid, so activeid must point at a valid inventory slot before
		// this is called.
		int itemno = app.mpPlayerData.item[activeid] & 0xff;

		NowSelectStr = APP.mpData().getTableStringEx(9, itemno);

		// Slot 13 and its text slots 5 and 6 are released before rebuilding so only one info panel
		// exists.
		if( mbUiEnable[13] )
		{
			removeText(5);
			removeText(6);
			if( mpUi[13] != null )
			{
				SLFunc.ObjRelease( mpUi[13] );
				mpUi[13] = null;
			}
			
			mbUiEnable[13] = false;
		}
			
		// When HP is at or below a quarter of max (for example 10 of 40), the text flag becomes
		// 256 and stays so for later panels, because nothing here resets it.
		if( app.playerdata.hp <= app.playerdata.maxhp/4 )
			miTextFlg = 256;
		
		addCommandUi( 0, (int)(mpBackUi.getPos().y - backUiH + 3), 320, (int) backUiH, "", false, 14, miTextFlg, 13 );
		
		int x = (int)(base_x + 0);
		CreateTextUi(NowSelectStr, x, (int)base_y, 1, miTextFlg, 5);
		mpText[5].setAutoDelete(false);
		int y = (int)(base_y + 0 + plus_y);

		// Type bit 0x80 selects which of two help strings is shown.
		if( (GameData.itemtbl[itemno].type & 0x80) != 0 )
		{
			CreateTextUi(JohoStr, x, y, 1, miTextFlg, 6);
			mpText[6].setAutoDelete(false);
		}
		else
		{
			CreateTextUi(JohoUseStr, x, y, 1, miTextFlg, 6);
			mpText[6].setAutoDelete(false);
		}

		mpUi[13].addChildSub(mpText[5]);
		mpUi[13].addChildSub(mpText[6]);

		addRect(mpUi[13], (float)0, (float)(backUiH/2-1));
		SetGrayAll(false);
		updateConnectView();
	}

	// 装備状況の表示（キャラ用）
	public void GetSoubiString(CUIView p)
	{
		// This variant prefixes each equipped item with "E " and puts the name on its own line
		// centred at half width. An empty slot (item 0) shows text 34 instead.
		final String Equip = "E ";
		String str = new String("");
			
		str = app.mpPlayerData.nameStr + "\n";

		String weapon;
		String armor;
		String shield;
		if( app.mpPlayerData.getSoubiItem(0) == 0 )
			weapon = APP.gamedata().getTextEx(34);
		else
			weapon = Equip + APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(0));
		if( app.mpPlayerData.getSoubiItem(1) == 0 )
			armor = APP.gamedata().getTextEx(34);
		else
			armor = Equip + APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(1));
		if( app.mpPlayerData.getSoubiItem(2) == 0 )
			shield = APP.gamedata().getTextEx(34);
		else
			shield = Equip + APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(2));
		
		removeText(5);
		removeText(6);
		removeText(7);
		removeText(11);

		SLVec2 vec = p.getSize();
		
		CreateTextUi(weapon, 5, 35, 1, 16, 5);
		CreateTextUi(armor, 5, 55, 1, 16, 6);
		CreateTextUi(shield, 5, 75, 1, 16, 7);
		CreateTextUi(str, (int)(vec.x/2), 9, 1, 1, 11);

		p.addChild(mpText[5]);
		p.addChild(mpText[6]);
		p.addChild(mpText[7]);
		p.addChild(mpText[11]);
	}
	
	// 装備状況の表示（キャラ用）
	public void GetSoubiString(CCtrlView p)
	{
		String str = new String("");

		String weapon = null;
		String armor = null;
		String shield = null;
		
		str = app.mpPlayerData.nameStr;
		if( app.mpPlayerData.getSoubiItem(0) == 0 )
			weapon = APP.gamedata().getTextEx(34);
		else
			weapon = APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(0));
		if( app.mpPlayerData.getSoubiItem(1) == 0 )
			armor = APP.gamedata().getTextEx(34);
		else
			armor = APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(1));
		if( app.mpPlayerData.getSoubiItem(2) == 0 )
			shield = APP.gamedata().getTextEx(34);
		else
			shield = APP.mpData().getTableStringEx(7, app.mpPlayerData.getSoubiItem(2));
		
		removeText(5);
		removeText(6);
		removeText(7);
		removeText(11);

		SLVec2 vec = p.getCtrlView().getSize();
		
		CreateTextUi(weapon, 20, 35, 1, 16, 5);
		CreateTextUi(armor,  20, 55, 1, 16, 6);
		CreateTextUi(shield, 20, 75, 1, 16, 7);
		// The name is shifted left by 5 per character to roughly centre it, for example 4
		// characters at width 200 gives x = 80.
		CreateTextUi(str,   (int)(vec.x/2-str.length()*5), 10, 1, 0, 11);
		p.addChild(mpText[5]);
		p.addChild(mpText[6]);
		p.addChild(mpText[7]);
		p.addChild(mpText[11]);
	}

	public void CheckRemove( CUIView p )
	{
		CheckRemove( p, false );
	}
	
	/**
	 * Detaches p if attached; with flg set it is also released, so the caller must not reuse it
	 * afterwards.
	 */
	public void CheckRemove( CUIView p, boolean flg )
	{
		if( p != null && p.hasParent() )
		{
			p.removeFromParent();
			if( flg )
				SLFunc.ObjRelease( p );
		}
	}
		
	public void	AddPageUi( int n )
	{
		// The page arrow is detached first so at most one copy is registered.
		CheckRemove( mpPageUi );
		
		if( menuno == 0 )
		{
			// In menu 0 the right arrow appears only on page 0 with at least 6 entries. Menu 3
			// shows the left arrow on page 1, otherwise the right arrow at 6 or more. Other menus
			// ignore n.
			if( page == 0 && n >= 6 )
			{
				mpPageUi.setText("→");
				mpPageUi.setPos(270, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);				
			}
			else if( page == 1 )
			{
				mpPageUi.setText("←");
				mpPageUi.setPos(0, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
		}
		else if( menuno == 3 )
		{
			if( page == 1 )
			{
				mpPageUi.setText("←");
				mpPageUi.setPos(0, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
			else if( n >= 6 )
			{
				mpPageUi.setText("→");
				mpPageUi.setPos(270, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
		}
		else
		{
			if( page == 0 )
			{
				mpPageUi.setText("→");
				mpPageUi.setPos(270, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
			else if( page == 1 )
			{
				mpPageUi.setText("←");
				mpPageUi.setPos(0, UI_BASE_POS[2].y);
				app.registView(2,mpPageUi);
			}
		}
	}
}
