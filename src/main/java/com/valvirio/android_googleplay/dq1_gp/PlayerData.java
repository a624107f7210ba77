/*
 * Keeps the hero's stats, level growth, gold, ten inventory slots and stored-item counts.
 * checkLevelup tests exp against levelup_exp, and setLevelup adds per-level gains from tables
 * whose rows were picked from nametype by init. Each slot holds an item number in the low 8 bits
 * plus 0x100 when equipped. Slot changes go through sortItem, which puts equipped items first and
 * empty slots last, and removals and equip changes also call calcStatus to derive kougeki and
 * syubi from GameData.itemtbl. Items 22 and 18 stack in the kagi and yakusou counters while using
 * a single slot.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class PlayerData extends SLObject {
	public static final int MAX_GOLD	 	= 99999;
	public static final int MAX_EXP 		= 70000;
	public static final int MAX_LEVEL 		=    30;
	public static final int MAX_AZUKE_ITEM =    41;
	
	
	/**
	 * levelup_exp[level] is the exp needed to leave that level, so at level 1, exp 7 qualifies for
	 * level 2. Index 0 is never read because level starts at 1.
	 */
	public static final int 					levelup_exp[] = {
		0,7,23,47,110,220,450,800,1300,2000,2900,4000,5500,7500,10000,13000,17000,21000,25000,29000,33000,37000,41000,45000,49000,53000,57000,61000,65000,70000
		};
	
	/**
	 * In the gain tables the row is the 0/1 growth type and the column is the level before the
	 * increment; for example, going from level 1 to 2 with tikara_type 0 adds levelup_tikara[0][1]
	 * = 2.
	 */
	public static final int					levelup_tikara[][] = {
		{ 0, 2, 2, 1, 4, 4, 5, 4, 4, 5, 5, 8, 4, 8, 8, 4, 0,13, 2, 5, 5, 3, 2, 4,10, 4, 8, 5, 5, 5},
		{ 0, 2, 2, 1, 3, 4, 5, 3, 4, 4, 5, 7, 3, 8, 7, 3, 0,12, 2, 4, 3, 2, 2, 3, 9, 3, 7, 5, 4, 5}
	};

	public static final int					levelup_subayasa[][] = {
		{ 0, 0, 2, 2, 2, 0, 7, 3, 2, 9, 4, 5, 8, 7, 9, 6, 8, 6, 2, 2, 2, 0, 4, 4, 2, 5, 2, 8, 5,10},
		{ 0, 0, 2, 2, 2, 0, 6, 3, 1, 8, 4, 5, 7, 6, 8, 6, 7, 5, 2, 2, 2, 0, 3, 4, 2, 4, 2, 7, 5, 9 }
	};
	
	public static final int					levelup_minomamori[][] = {
		{ 0, 0, 1, 1, 1, 0, 3, 2, 1, 4, 2, 3, 4, 3, 5, 3, 4, 3, 1, 1, 1, 0, 2, 2, 1, 2, 1, 4, 3,5},
		{ 0, 0, 1, 1, 1, 0, 3, 1, 1, 4, 2, 3, 3, 3, 4, 3, 3, 3, 1, 1, 1, 0, 2, 2, 1, 2, 1, 3, 2,5 }
	};
	
	public static            int				levelup_maxhp[][] = {
		{ 0, 7, 2, 7, 4, 3, 2, 6, 4, 4, 8, 1, 7, 8, 8, 6, 8,15,15, 8,11, 9, 7, 5, 4, 6, 9, 6, 5,10},
		{ 0, 6, 2, 6, 4, 4, 1, 5, 4, 3, 7, 1, 7, 7, 7, 5, 8,13,14, 7,10, 8, 6, 5, 3, 6, 8, 5, 5,10 }
	};
	
	public static final int					levelup_maxmp[][] = {
		{ 0, 0, 4, 7, 4, 4, 2, 3, 7, 4,10, 8, 6, 6, 2,23, 5, 8, 7,13, 7, 9, 7, 8, 0, 7, 7, 5, 10, 10 },
		{ 0, 0, 4, 6, 4, 3, 2, 3, 6, 4, 9, 7, 5, 6, 1,21, 5, 7, 6,12, 7,10, 6, 7, 0, 7, 6, 5, 9 ,10 }
	};
	
	// 装備種別ごとのアイテムタイプのビット
	public static final int soubi_type_tbl[] = {
		0x01,
		0x04,
		0x02,
		0x10
		};
	
	/**
	 * Set by SetGame, which must run before addItem(22) because addItem calls app.checkKagi.
	 */
	Dq1 app;
	
	public int	level;
	public int	exp;
	public int	hp;
	public int	mp;
	public int	maxhp_type;
	public int	maxmp_type;
	public int	tikara_type;
	public int	subayasa_type;
	public int	minomamori_type;
	public int	minomamori;
	public int	tikara;
	public int	subayasa;
	public int	luck;
	public int	maxhp;
	public int	maxmp;
	public int	kougeki;
	public int	syubi;
	public boolean	noroi;
	public boolean	poison;
	/**
	 * 0 is an empty slot; otherwise the low 8 bits are the item number and bit 0x100 marks it as
	 * equipped.
	 */
	public int[]	item;
	/**
	 * Holds a count per index; checkAzukeItem tests one index and getAzukeItemCnt sums them all.
	 */
	public int[]	azuke_item;
	/**
	 * Counts of items 22 (kagi) and 18 (yakusou); the shared slot stays filled while the count is
	 * above 0, and addItem caps each count at 6.
	 */
	public int	kagi;
	public int	yakusou;
	public int	gold;
	public int	azuke_gold;
	/**
	 * Selects column 0..15 of param_init and type_init; the constructor runs init with nametype 0,
	 * so init must run again after nametype is set.
	 */
	public int	nametype;
	public float	relemit_x;
	public float	relemit_y;
	public int	lemira_cnt;
	public int	toheros_cnt;
	public int	seisui_cnt;
	
	public String nameStr;

	/**
	 * Rows are the starting tikara, subayasa, minomamori and maxhp, indexed by nametype.
	 */
	public final int						param_init[][] = {
		{ 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7, 6, 7,},
		{ 6, 5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 5, 6, 5,},
		{ 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2,},
		{15,15,16,16,15,15,13,13,15,15,14,14,15,15,15,15,}
	};
	
	/**
	 * Each 0/1 entry picks the row of the matching levelup_ table.
	 */
	public final int	type_init[][] = {
		{1,0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,},	//チカラ型
		{1,1,0,0,1,1,0,0,1,1,0,0,1,1,0,0,},	//すばやさ型
		{1,1,0,0,1,1,0,0,1,1,0,0,1,1,0,0,},	//みのまもり型
		{0,0,1,1,0,0,1,1,0,0,1,1,0,0,1,1,},	//体力型
		{0,1,0,1,0,1,0,1,0,1,0,1,0,1,0,1}	//魔力型
	};

	public PlayerData()
	{
		// Every slot loop hard-codes 10, so this length must stay 10.
		item = new int[10];
		azuke_item = new int[41];
		nameStr = "ゆうしゃ";
		init();
	}
	
	public void SetGame(Dq1 app)
	{
		this.app = app;
	}
	
	/**
	 * For nametype 1 this gives tikara 7, subayasa 5, minomamori 2 and maxhp 15, with growth rows
	 * 0, 1, 1, 0 and 1 for tikara, subayasa, minomamori, maxhp and maxmp.
	 */
	public void init()
	{
		level = 1;
		tikara = param_init[0][nametype];
		subayasa = param_init[1][nametype];
		minomamori = param_init[2][nametype];
		maxhp = param_init[3][nametype];
		maxmp = 0;
		exp = 0;
		luck = 0;
		hp = maxhp;
		mp = maxmp;
		tikara_type = type_init[0][nametype];
		subayasa_type = type_init[1][nametype];
		minomamori_type = type_init[2][nametype];
		maxhp_type = type_init[3][nametype];
		maxmp_type = type_init[4][nametype];
		noroi = false;
		poison = false;
		
		for(int i=0;i<item.length;i++){
			item[i] = 0;
		}
		for(int i=0;i<azuke_item.length;i++){
			azuke_item[i] = 0;
		}
		kagi = 0;
		yakusou = 0;
		
		gold = 0;
		azuke_gold = 0;
		
		relemit_x = 760.0f;
		relemit_y = 752.0f;
		
		lemira_cnt = 0;
		toheros_cnt = 0;
		seisui_cnt = 0;
		
		// All slots are empty here, so calcStatus reads no item table entry and kougeki and syubi
		// equal the base stats.
		calcStatus();
	}
	
	/**
	 * Reports at most one pending level per call; exp 23 at level 1 needs two check/setLevelup
	 * rounds, because levelup_exp[2] is also 23.
	 */
	public boolean checkLevelup()
	{
		boolean flg = false;
		
		if(level >= 30){
			level = 30;
		}else if(exp >= levelup_exp[level]){
			flg = true;
		}		
		
		return flg;
	}
	
	public void setLevelup()
	{
		// setLevelup does not check exp itself, so it relies on checkLevelup being called first.
		if(level >= 30)	{
			level = 30;
			return;
		}

		tikara += levelup_tikara[tikara_type][level];
		subayasa += levelup_subayasa[subayasa_type][level];	
		minomamori += levelup_minomamori[minomamori_type][level];
		// maxhp grows, but hp is left as it is, so the gain does not heal.
		maxhp += levelup_maxhp[maxhp_type][level];
		maxmp += levelup_maxmp[maxmp_type][level];
		level ++;

		calcStatus();		
	}

	/**
	 * The result is clamped to the range 0 to MAX_EXP, so negative values subtract exp without
	 * going below zero.
	 */
	public void addExp(int val)
	{
		exp += val;
		if(exp < 0){ exp = 0; }
		if(exp > MAX_EXP){ exp = MAX_EXP; }
	}

	public void subGold(int val)
	{
		addGold(-val);
	}
	
	public void addGold(int val)
	{
		gold += val;
		if(gold < 0){ gold = 0; }
		if(gold > MAX_GOLD){ gold = MAX_GOLD; }
	}
	
	public void subHp(int val)
	{
		addHp(-val);
	}
	
	/**
	 * Clamps hp to the range 0 to maxhp; subHp passes a negated value here.
	 */
	public void addHp(int val)
	{
		hp += val;
		if(hp < 0){ hp = 0; }
		if(hp > maxhp){ hp = maxhp; }
	}

	public void subMp(int val)
	{
		addMp(-val);
	}
	
	/**
	 * maxmp starts at 0, so mp stays 0 until a level gain raises maxmp.
	 */
	public void addMp(int val)
	{
		mp += val;
		if(mp < 0){ mp = 0; }
		if(mp > maxmp){ mp = maxmp; }
	}
	
	/**
	 * Finds the first slot holding item number no, whether equipped or not, and removes it through
	 * the slot-based overload with flg false.
	 */
	public boolean delItem(int no)
	{
		int i;
		
		for(i=0;i<10;i++){
			if(item[i] > 0){
				if((item[i] & 0xFF) == no){
					return delItem(i, false);
				}
			}			
		}
		return false;
	}	
	
	/**
	 * For a stacked item only the counter drops; with kagi 3, a call leaves kagi at 2, returns
	 * true and keeps the slot, and only the last one clears it.
	 */
	public boolean delItem(int idx, boolean flg)
	{
		
		boolean bRet = false;
		int no;
		
		no = (item[idx] & 0xFF);
		
		if(no > 0){
			if(no == 22 && kagi != 0){
				kagi --;
				if(kagi != 0){
					return true;
				}
			}else if(no == 18 && yakusou != 0){
				yakusou --;
				if(yakusou != 0){
					return true;
				}
			}
			
			// flg指定時は0x80のタイプを持つアイテムだけ消す
			if(flg){
				if((GameData.itemtbl[no].type & 0x80) == 0){
					return bRet;
				}
			}
			// sortItem moves later items forward, so slot indexes the caller holds are stale
			// afterwards.
			item[idx] = 0;
			sortItem();
			calcStatus();
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * A new 22 or 18 takes a slot only when its counter goes from 0 to 1; later ones just raise
	 * the counter.
	 */
	public boolean addItem(int no)
	{
		boolean bRet = false;
		final int kagi_max = 6;					//かぎの所持数の上限
		final int yakusou_max = 6;				//やくそうの所持数の上限
		
		if(no == 22){
			app.checkKagi();
			if(item[9] > 0){ // 10個目の枠が埋まっていて、まだかぎを持っていなければ追加できない
				if(kagi == 0){
					return bRet;
				}
			}
			if( kagi >= kagi_max ) {
				return bRet;
			}
			kagi ++;
			if(kagi != 1){
				return true;
			}
		}else if(no == 18){
			if(item[9] > 0){ // 10個目の枠が埋まっていて、まだやくそうを持っていなければ追加できない
				if(yakusou == 0){
					return bRet;
				}
			}
			if( yakusou >= yakusou_max ){
				return bRet;
			}
			yakusou ++;
			if(yakusou != 1){
				return true;
			}
		}
		
		// sortItem keeps empty slots last, so this fills the first gap.
		for(int i=0;i<10;i++){
			if(item[i] <= 0){
				item[i] = no;
				sortItem();
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	//アイテムを整える
	public void sortItem()
	{
		int minno;
		int minval;
		int tmp;
		
		// This is a selection sort on a key: the item number alone for equipped items, 1000 plus
		// the number for unequipped 22/18, 3000 plus the number for other unequipped items, and
		// 8000 for empty slots; for example, [5, 0, 22, 0x103] becomes [0x103, 22, 5, 0].
		for(int i=0;i<9;i++){
			minval = 9999;
			minno = i;
			for(int j=i;j<10;j++){
				tmp = (item[j] & 0xFF);
				if(item[j] <= 0){ tmp = 5000; }
				
				if((item[j] & 0x100) == 0){ // 装備していないものたち
					tmp += 1000; // 装備<非装備
					// カギ・やくそう以外の非装備アイテムはさらに後ろへ
					if(item[j] != 22 && item[j] != 18){
						tmp += 2000;
					}
				}
				
				if(minval > tmp){
					minval = tmp;
					minno = j;
				}
			}

			tmp = item[i];
			item[i] = item[minno];
			item[minno] = tmp;
		}
	}
	
	/**
	 * Matches on the item number only, so equipped copies count too.
	 */
	public boolean checkItem(int no)
	{	
		for(int i=0;i<10;i++){
			if(item[i] > 0 ){
				if((item[i] & 0xFF) == no ){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * no must be between 0 and 40 to stay inside azuke_item.
	 */
	public boolean checkAzukeItem(int no)
	{	
		return(azuke_item[no] !=0);
	}
	
	//アイテムを追加できるか
	public boolean checkAddItem(int no){
		
		boolean flg = false;
		
		if(no == 18 ){
			if(yakusou >= 6){
				return flg;
			}else if(yakusou >= 1){
				return true;
			}			
		}else if(no == 22 ){
			if(kagi >= 6){
				return flg;
			}else if(kagi >= 1){
				return true;
			}
		}

		// Empty slots are sorted last, so an empty item[9] means at least one slot is free.
		if(item[9] == 0){
			flg = true;
		}else{
			flg = false;
		}
		
		
		return flg;
	}
	
	/**
	 * type 0..3 indexes soubi_type_tbl; returns the first equipped item whose itemtbl type has
	 * that bit, or 0 if none does.
	 */
	public int getSoubiItem(int type)
	{
		for(int i=0;i<10;i++){
			if(item[i] > 0 ){
				if((item[i] & 0x100) != 0 ){
					if((GameData.itemtbl[item[i] & 0xFF].type & soubi_type_tbl[type]) != 0){
						return item[i] & 0xFF;
					}
				}
			}
		}
		return 0;
	}
	
	public boolean checkSoubiItem(int no)
	{
		for(int i=0;i<10;i++){
			if(item[i] > 0 ){
				if((item[i] & 0x100) != 0 ){
					if((item[i] & 0xFF) == no ){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Clears 0x100 from every slot whose item type shares the category bit, then re-sorts and
	 * recomputes the attack and defense values.
	 */
	public void resetSoubiItem(int type)
	{
		for(int i=0;i<10;i++){
			if((GameData.itemtbl[item[i] & 0xFF].type & soubi_type_tbl[type]) != 0){
				item[i] &= 0xFF;
			}
		}
		sortItem();
		calcStatus();
	}
	
	/**
	 * Unequips every copy of itemno rather than a single slot.
	 */
	public void removeSoubiItem(int itemno)
	{
		for(int i=0;i<10;i++){
			if((item[i] & 0xFF) == itemno){
				item[i] &= 0xFF;
			}
		}
		sortItem();
		calcStatus();
	}
	
	/**
	 * Slots without 0x10 in their item type allow one equipped item per category among bits 0x01,
	 * 0x02 and 0x04; a 0x10 item only clears other copies of itself.
	 */
	public void equipSoubiItem(int idx)
	{
		if(idx < 0 || idx >= 10){ return; }

		int no = (item[idx] & 0xFF);
		if((GameData.itemtbl[no].type & 0x10) != 0){
			//同じアイテムの装備を外す
			for(int i=0;i<10;i++){
				if((item[i] & 0xFF) == no){
					item[i] &= 0xFF;
				}
			}
		}else{
			int tmp = (GameData.itemtbl[no].type & 0x07);
			for(int i=0;i<10;i++){
				if((GameData.itemtbl[item[i] & 0xFF].type & tmp) != 0){
					item[i] &= 0xFF;
				}
			}
		}
		// Setting 0x100 after the clearing loops means the chosen slot ends up equipped even
		// though those loops also matched it; sortItem then may move it away from idx.
		item[idx] |= 0x100;
		if((GameData.itemtbl[no].type & 0x20) != 0){
	        noroi = true;  // 選んだアイテムが呪われていたら
		}
		sortItem();
		calcStatus();
	}
	
	/**
	 * Returns the total of all counts, not the number of distinct indexes held.
	 */
	public int getAzukeItemCnt()
	{
		int tmp = 0;
		
		for(int i=0;i<azuke_item.length;i++){
			tmp += azuke_item[i];
		}
		return tmp;
	}
	
	/**
	 * With tikara 10 and minomamori 4, an equipped 0x01 item with addval 5 and an equipped 0x04
	 * item with addval 3 give kougeki 15 and syubi 7.
	 */
	public void calcStatus()
	{
		kougeki = tikara;
		
		syubi = minomamori;
		
		for(int i=0;i<10;i++){
			if(item[i] > 0 ){
				if((item[i] & 0x100) != 0 ){
					if((GameData.itemtbl[item[i] & 0xFF].type & 0x01) != 0){
						kougeki += GameData.itemtbl[item[i] & 0xFF].addval;
					}else{
						syubi += GameData.itemtbl[item[i] & 0xFF].addval;
					}
				}
			}
		}

		if(kougeki > 999){
			kougeki = 999;
		}
		if(syubi > 999){
			syubi = 999;
		}
	}
	
	public void debugStatus()
	{
	}
}
