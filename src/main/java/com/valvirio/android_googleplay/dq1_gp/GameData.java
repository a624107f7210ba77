/*
 * Holds the game's fixed data together with the state that links it up. It defines integer ids for
 * items, spells, maps, sounds, files, flags, monsters and message slots, plus lookup tables
 * indexed by those ids. It also holds per-map arrays of links, people, placed events, chests and
 * doors, which the constructor packs into map[] through MAPDT_SET. The constructor loads the
 * current language's text into LocalMessage and LocalMapMessage and parses event.bin into
 * event_system and event_map; all these byte parsers share one offset cursor, and each load resets
 * it to zero. The check methods test a position against one object and return a hit flag or probe
 * index. The event methods then pay out gold or items, update boxflg, posevtflg or doorflg by
 * object number, and hand the result to the app's message, player and sound objects.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

//データ

public class GameData extends SLObject
{
	/**
	 * Item type bits, each a separate power of two so that one ItemTable.type can hold several at
	 * once. The itemtbl type values break down into these bits: 65 is BUKI (1) plus BATTLE (64),
	 * and 192 is BATTLE plus SYOUHI (128). 257 and 260 add KEEP (256) to BUKI and YOROI, 320 is
	 * BATTLE plus KEEP, and 48 is SOUBI (16) plus NOROI (32).
	 */
	public static final int ITEM_TYPE_BUKI    = (1<<0);
	public static final int ITEM_TYPE_TATE    = (1<<1);
	public static final int ITEM_TYPE_YOROI   = (1<<2);
	public static final int ITEM_TYPE_KABUTO  = (1<<3);
	public static final int ITEM_TYPE_SOUBI   = (1<<4);
	public static final int ITEM_TYPE_NOROI   = (1<<5);
	public static final int ITEM_TYPE_BATTLE  = (1<<6);
	public static final int ITEM_TYPE_SYOUHI  = (1<<7);
	/**
	 * KEEP uses bit 8, the same value (256) as ITEM_MODE_EQUIP just below, so a number with 256
	 * set means one or the other only by the field it was read from.
	 */
	public static final int ITEM_TYPE_KEEP    = (1<<8);
    	
    	//装備状態
    public static final int ITEM_MODE_EQUIP = (1<<8);
    	
    	///アイテム一覧
    public static final int ITEM_NASHI = 0;                //なし
    /**
     * Item ids 1 to 40 follow ITEM_NASHI; itemtbl holds one row for each id 0 to 40, and itemtbl2
     * has the same 41 slots. The item column of box_info and posevt_info uses these ids; for
     * example, box_info row 8 holds 29, ITEM_TAIYOUNOISI, which eventSetBox tests for by name.
     */
    public static final int ITEM_TAKEZAO = 1;              //たけざお
    public static final int ITEM_KONBOU = 2;               //こんぼう
    public static final int ITEM_DOUNOTURUGI = 3;          //どうのつるぎ
    public static final int ITEM_TETUNOONO = 4;            //てつのおの
    public static final int ITEM_HAGANENOTURUGI = 5;       //はがねのつるぎ
    public static final int ITEM_HONOONOTURUGI = 6;        //ほのおのつるぎ
    public static final int ITEM_ROTONOTURUGI = 7;         //ロトのつるぎ
    public static final int ITEM_NUNONOFUKU = 8;           //ぬののふく
    public static final int ITEM_KAWANOFUKU = 9;           //かわのふく
    public static final int ITEM_KUSARIKATABIRA = 10;      //くさりかたびら
    public static final int ITEM_TETUNOYOROI = 11;         //てつのよろい
    public static final int ITEM_HAGANENOYOROI = 12;       //はがねのよろい
    public static final int ITEM_MAHOUNOYOROI = 13;        //まほうのよろい
    public static final int ITEM_ROTONOYOROI = 14;         //ロトのよろい
    public static final int ITEM_KAWANOTATE = 15;          //かわのたて
    public static final int ITEM_TETUNOTATE = 16;          //てつのたて
    public static final int ITEM_MIKAGAMINOTATE = 17;      //みかがみのたて
    public static final int ITEM_YAKUSOU = 18;             //やくそう
    public static final int ITEM_TAIMATU = 19;             //たいまつ
    public static final int ITEM_RYUUNOUROKO = 20;         //りゅうのうろこ
    public static final int ITEM_KIMERANOTUBASA = 21;      //キメラのつばさ
    public static final int ITEM_KAGI = 22;                //かぎ
    public static final int ITEM_SEISUI = 23;              //せいすい
    public static final int ITEM_HIKARINOTAMA = 24;        //ひかりのたま
    public static final int ITEM_SEKIBAN = 25;             //せきばん
    public static final int ITEM_YOUSEINOFUE = 26;         //ようせいのふえ
    public static final int ITEM_GINNOTATEGOTO = 27;       //ぎんのたてごと
    public static final int ITEM_AMAGUMONOTUE = 28;        //あまぐものつえ
    public static final int ITEM_TAIYOUNOISI = 29;         //たいようのいし
    public static final int ITEM_OUJYONOAI = 30;           //おうじょのあい
    public static final int ITEM_ROTONOSIRUSI = 31;        //ロトのしるし
    public static final int ITEM_NIJINOSIZUKU = 32;        //にじのしずく
    public static final int ITEM_NOROINOBERUTO = 33;       //のろいのベルト
    public static final int ITEM_SINOKUBIKAZARI = 34;      //しのくびかざり
    public static final int ITEM_SENSINOYUBIWA = 35;       //せんしのゆびわ
    public static final int ITEM_SUBAYASANOTANE = 36;      //すばやさのたね
    public static final int ITEM_FUSIGINAKINOMI = 37;      //ふしぎなきのみ
    public static final int ITEM_INOTINOKINOMI = 38;       //いのちのきのみ
    public static final int ITEM_TIKARANOTANE = 39;        //ちからのたね
    public static final int ITEM_MAMORINOTANE = 40;        //まもりのたね
        
    	//魔法
    public static final int JUMON_GIRA = 1;        //ギラ
    public static final int JUMON_RARIHO = 2;      //ラリホー
    public static final int JUMON_LEMIRA = 3;      //レミーラ
    public static final int JUMON_MAHOTON = 4;     //マホトン
    public static final int JUMON_RELEMIT = 5;     //リレミト
    public static final int JUMON_ROOLA = 6;       //ルーラ
    public static final int JUMON_TOHEROS = 7;     //トヘロス
    /**
     * JUMON_HOIMI takes 0 although it is listed after the others, so the ten ids cover 0 to 9.
     * That is the same count as the rows of jumontbl and the slots of jumontbl2. jumontbl's first
     * row has the lowest learn level, 3, and the levels rise row by row up to 19.
     */
    public static final int JUMON_HOIMI = 0;       //ホイミ
    public static final int JUMON_BEHOIMI = 8;     //ベホイミ
    public static final int JUMON_BEGIRAMA = 9;    //ベギラマ
    	
    	//魔法タイプ
    public static final int JUMON_TYPE_COMMAND     = (1<<0);
    public static final int JUMON_TYPE_BATTLE      = (1<<1);
    	
    	//マップ情報
    public static final int MAP_WM      = 0;
    public static final int MAP_M10     = 1;
    public static final int MAP_M11     = 2;
    public static final int MAP_M11OP   = 3;
    public static final int MAP_M12     = 4;
    public static final int MAP_M20     = 5;
    public static final int MAP_M30     = 6;
    public static final int MAP_M40     = 7;
    public static final int MAP_M50     = 8;
    public static final int MAP_M60     = 9;
    public static final int MAP_M61     = 10;
    public static final int MAP_M62     = 11;
    public static final int MAP_M70     = 12;
    public static final int MAP_H10     = 13;
    public static final int MAP_H11     = 14;
    public static final int MAP_H20     = 15;
    public static final int MAP_H21     = 16;
    public static final int MAP_D10     = 17;
    public static final int MAP_D11     = 18;
    public static final int MAP_D20     = 19;
    public static final int MAP_D21     = 20;
    public static final int MAP_D30     = 21;
    public static final int MAP_D40     = 22;
    public static final int MAP_D41     = 23;
    public static final int MAP_D42     = 24;
    public static final int MAP_D43     = 25;
    public static final int MAP_D50     = 26;
    public static final int MAP_D51     = 27;
    public static final int MAP_D52     = 28;
    public static final int MAP_D53     = 29;
    public static final int MAP_D54     = 30;
    public static final int MAP_D55     = 31;
    public static final int MAP_D56     = 32;
    public static final int MAP_D57     = 33;
    public static final int MAP_M10ED   = 34;
	/**
	 * Size of map[]. The constructor makes exactly one MAPDT_SET call for each of the 35 ids, so
	 * no slot is left null after construction.
	 */
	public static final int MAP_MAX     = 35;
    	
    	//マップタイプ
    public static final int MAP_TYPE_DARK    = (1<<0);
    public static final int MAP_TYPE_BATTLE  = (1<<1);
    public static final int MAP_TYPE_ROOLA   = (1<<2);
    public static final int MAP_TYPE_RELEMIT = (1<<3);
    	
    	//キャラ種類
    public static final int BAKA  = 0;
    public static final int HUMAN = 1;
    public static final int KAMI  = 2;
    
    	//キャラ行動
    public static final int ACT_NULL			= 0;
	/**
	 * ACT_NORMAL, ACT_MIMAMORI, ACT_NIGERU and the spell and flame codes below supply every value
	 * found in the monstertbl action arrays: 1, 2, 3, 16, 17, 18, 20, 24, 25, 32, 33 and 34.
	 */
	public static final int ACT_NORMAL			= 1;	
	public static final int ACT_MIMAMORI		= 2;
	public static final int ACT_NIGERU			= 3;

	/**
	 * Spell and flame actions are offsets from ACT_NORMAL, so ACT_HOIMI is 1 + 15 = 16 and
	 * ACT_FLAMEL is 1 + 33 = 34. Changing ACT_NORMAL moves all of them together, and with them the
	 * meaning of the numbers written into monstertbl.
	 */
	public static final int ACT_HOIMI			= ACT_NORMAL + 15;
	public static final int ACT_GIRA			= ACT_NORMAL + 16;
	public static final int ACT_RARIHO			= ACT_NORMAL + 17;
	public static final int ACT_MAHOTON			= ACT_NORMAL + 19;
	public static final int ACT_BEHOIMI			= ACT_NORMAL + 23;
	public static final int ACT_BEGIRAMA		= ACT_NORMAL + 24;
	public static final int ACT_FLAMES			= ACT_NORMAL + 31;
	public static final int ACT_FLAMEM			= ACT_NORMAL + 32;
	public static final int ACT_FLAMEL			= ACT_NORMAL + 33;

	/**
	 * These two codes are single bits, 0x1000 (4096) and 0x2000 (8192), far above the largest
	 * small action code, 34.
	 */
	public static final int ACT_DOUGU			= 0x1000;
	public static final int ACT_SOUBI			= 0x2000;
    	
    	//イベント
    public static final int PUPPET_EVENT = 0x010000;

    	//BGM
    public static final int BGM_BATTLE1       = 0;
    public static final int BGM_BATTLE0       = 1;
    public static final int BGM_DUNGEON1      = 2;
    public static final int BGM_DUNGEON2      = 3;
    public static final int BGM_DUNGEON3      = 4;
    public static final int BGM_DUNGEON4      = 5;
    public static final int BGM_DUNGEON5      = 6;
    public static final int BGM_CHURCH        = 7;
    public static final int BGM_CURSE         = 8;
    public static final int BGM_DEATH         = 9;
    public static final int BGM_YOUSEINOFUE   = 10;
    public static final int BGM_HOKORA        = 11;
    public static final int BGM_INN           = 12;
    public static final int BGM_ITEM          = 13;
    public static final int BGM_RYUOU         = 14;
    public static final int BGM_LEVEL         = 15;
    public static final int BGM_TOWN          = 16;
    public static final int BGM_OPEN          = 17;
    public static final int BGM_TITLE         = 18;
    public static final int BGM_PRINCESS      = 19;
    public static final int BGM_CASTLE        = 20;
    public static final int BGM_NIJINOSIZUKU  = 21;
    public static final int BGM_REQUIEM       = 22;
    public static final int BGM_GINNOTATEGOTO = 23;
    public static final int BGM_WORLD         = 24;
    public static final int BGM_FINALE        = 25;
    public static final int BGM_END           = 26;
    /**
     * 56 points past the last sound effect, to the first of the five empty names at the end of
     * SOUND_NAME; sound_tbl's final row, row 56, holds 56 in its first column.
     */
    public static final int BGM_SILENT        = 56;

    	//SE
    public static final int SE_IDOU         = 26;
    public static final int SE_TAKARA       = 27;
    public static final int SE_BUTUKARI     = 28;
    public static final int SE_OCHIRU       = 29;
    public static final int SE_DAMAGE       = 30;
    public static final int SE_KIMERA       = 31;
    public static final int SE_MOVE         = 32;
    public static final int SE_MESH         = 33;
    public static final int SE_MES          = 34;
    public static final int SE_WINDOW       = 35;
    public static final int SE_JYUMON       = 36;
    public static final int SE_ATTACK       = 37;
    /**
     * sound_tbl row 38 puts 38 in the second column instead of the fourth, and the SOUND_NAME
     * entry at 38 is the one name in the effect range that follows the BGM-style naming.
     */
    public static final int SE_BTLWIN       = 38;
    public static final int SE_EATTACK      = 39;
    public static final int SE_NIGERU       = 40;
    public static final int SE_KAISIN       = 41;
    public static final int SE_MISS         = 42;
    public static final int SE_KAIFUKU      = 43;
    public static final int SE_RARIHO       = 44;
    public static final int SE_BEGIRAMA     = 45;
    public static final int SE_TURUGI       = 46;
    public static final int SE_TAIMATU      = 47;
    public static final int SE_SEISUI       = 48;
    public static final int SE_DOOR         = 49;
    public static final int SE_DAGEKI       = 50;
    public static final int SE_ROTONOTURUGI = 51;
    public static final int SE_HONOU        = 52;
    public static final int SE_BTLDAMAGE    = 53;
    public static final int SE_GIRA         = 54;
    public static final int SE_MAHOTON      = 55;
        
    	//ファイル
    public static final int FILE_SD         = 0;
    public static final int FILE_CELLWM     = 22;
    public static final int FILE_CELLT1     = 23;
    public static final int FILE_CELLT2     = 24;
    public static final int FILE_CELLD1     = 25;
    public static final int FILE_CELLD2     = 26;
    public static final int FILE_CELLD3     = 27;
    public static final int FILE_CELLCOL    = 28;
    public static final int FILE_CELLOPT    = 29;
    public static final int FILE_CELLYANE   = 30;
    public static final int FILE_MAP        = 31;
    public static final int FILE_LEMIRA     = 66;
    public static final int FILE_TITLE      = 75;
    public static final int FILE_LOGO       = 82;
    public static final int FILE_ENDLOGO    = 83;
    public static final int FILE_SOUND      = 84;
    public static final int FILE_MONSTER    = 153;
    public static final int FILE_BGCOL      = 172;
    public static final int FILE_BATTLEBG   = 173;
    public static final int FILE_EFFECTCOL  = 183;
    /**
     * FILE_EFFECT00 to FILE_EFFECT14 step by 5 and FILE_EFFECT14 to FILE_FADE step by 6.
     * eff_TexName has the same pattern: groups of five names, then its last three groups of six.
     */
    public static final int FILE_EFFECT00   = 184;
    public static final int FILE_EFFECT03   = 189;
    public static final int FILE_EFFECT10   = 194;
    public static final int FILE_EFFECT11   = 199;
    public static final int FILE_EFFECT12   = 204;
    public static final int FILE_EFFECT13   = 209;
    public static final int FILE_EFFECT14   = 214;
    public static final int FILE_EFFECT15   = 220;
    public static final int FILE_EFFECT16   = 226;
    public static final int FILE_FADE       = 232;
    public static final int FILE_FONT       = 233;
    public static final int FILE_STRING     = 234;
    public static final int FILE_EVENT      = 235;
	public static final int FILE_MAX        = 236;
    	
    //ファイル種類
    public static final int FILE_TYPE_NONE   = 0;
    public static final int FILE_TYPE_IMAGE  = 1;
    public static final int FILE_TYPE_SOUND  = 2;
    public static final int FILE_TYPE_BIN    = 3;
    public static final int FILE_TYPE_PACKBIN    = 4;
    	
    /**
     * Inclusive side of the square test in the Ex collision methods: a probe offset hits when both
     * x and y lie in 0 to 10, giving eleven values per axis.
     */
    public static final int COLLISION_SIZE   = 10;		// 当たり判定サイズ
    /**
     * Lengths of the flag arrays below. BOX_LENGTH matches the 40 rows of box_info, and the box
     * numbers used in the map tables run from 1 to 38, inside that range.
     */
    public static final int BOX_LENGTH       = 40;		// 箱　内部データサイズ
    /**
     * Door numbers in the map tables run from 1 to 5, inside the eight doorflg slots; slot 0 is
     * not used by any door in these tables.
     */
    public static final int DOOR_LENGTH      = 8;		// ドア　内部データサイズ
    public static final int EVENT_LENGTH     = 40;		// イベント　内部データサイズ
    /**
     * posevt_info has 24 rows. Item, chest and pot events use numbers 1 to 23 to index both it and
     * posevtflg.
     */
    public static final int POSEV_LENGTH     = 24;		// ポジションイベント　内部データサイズ  
    /**
     * PosEvent.mode bits, whose low four bits are the MODE_MUKI_ directions. setPosEvent tests
     * TANSU and TSUBO first, then POS. Mode 40 (0x28) is TSUBO with the up bit, 26 (0x1A) is TANSU
     * with right and up, and 0x8f is POS open on all four sides.
     */
    public static final int MODE_TANSU       = 0x10;	// フラグ　タンス
    public static final int MODE_TSUBO       = 0x20;	// フラグ　壺イベント
    public static final int MODE_PUPPET      = 0x40;	// フラグ　人配置データ
    public static final int MODE_POS        = 0x80;	// フラグ　配置イベント
    /**
     * The collision methods treat POS2 like POS and require an exact position match. setPosEvent
     * tests only MODE_POS, so a POS2 event such as D50's 0x10f runs through the event branch, not
     * the placed-item branch.
     */
    public static final int MODE_POS2       = 0x100;

    public static final int MODE_OFF     = 0x10;
    /**
     * Each direction bit is 1 shifted left by the MUKI_ index of that direction: D is 0 → 1, R is
     * 1 → 2, L is 2 → 4, U is 3 → 8. That is why L is 4 while U is 8, and the pos table in
     * checkCollisionPosEvent is exactly this mapping.
     */
    public static final int MODE_MUKI_ALL   = 0x0f;
    public static final int MODE_MUKI_D     = 0x01;
    public static final int MODE_MUKI_R     = 0x02;
    public static final int MODE_MUKI_U     = 0x08;
    public static final int MODE_MUKI_L     = 0x04;

    /**
     * Facing indices, also used as the row index into COLLISION_DIR, which has rows only for 0 to
     * 3. MUKI_TAORE (4) has no row there and no MODE_MUKI_ bit, and setPuppetEvent leaves a puppet
     * facing it unturned.
     */
    public static final int MUKI_D   = 0;
    public static final int MUKI_R   = 1;
    public static final int MUKI_L   = 2;
    public static final int MUKI_U   = 3;
    public static final int MUKI_TAORE   = 4;
    	
    public static final int MODE_IDOU5x5	=1;
    public static final int MODE_IDOU1	=2;
	public static final int MODE_IDOU2	=3;
	public static final int MODE_IDOU3	=4;
	public static final int MODE_IDOU4	=5;
	public static final int MODE_IDOU5	=6;
	public static final int MODE_IDOU6	=7;
	public static final int MODE_IDOU7	=8;
	public static final int MODE_IDOU4x5	=9;
    public static final int MODE_COLCHK		=0x20;

    /* フラッグ値 */
    public static final int FLG_noroi = -1;
    /**
     * Flag indices into eventflg, which has EVENT_LENGTH (40) slots, enough for 0 to 38. The
     * constructor sets FLG_opening_event, and eventSetBox reads FLG_sinokubikazari.
     */
    public static final int FLG_resque_ = 0;
    public static final int FLG_windq1_ = 1;
    public static final int FLG_windq1withroto_ = 2;
    public static final int FLG_taiyou_ = 3;
    public static final int FLG_resque2_ = 4;
    public static final int FLG_dq1_dead_ = 5;
    public static final int FLG_beat_domu_akuma_ = 6;
    public static final int FLG_niji_ = 7;
    public static final int FLG_niji_pre_ = 8;
    public static final int FLG_tategoto_story_ = 9;
    public static final int FLG_amagumo_pre_ = 10;
    public static final int FLG_garai_old_ = 11;
    public static final int FLG_beat_numati_dragon_ = 12;
    public static final int FLG_rola_wait_at_king_ = 13;
    public static final int FLG_beat_down_golem_ = 14;
    public static final int FLG_ryu_joke_ = 15;
    public static final int FLG_windq1_withroto_ = 16;
    public static final int FLG_talk_nana_ = 17;
    public static final int FLG_talk_roko_ = 18;
    public static final int FLG_talk_roko2_ = 19;
    public static final int FLG_exit_castle = 20;
    public static final int FLG_win_rora = 21;
    public static final int FLG_tategoto_ = 22;
    public static final int FLG_opening_event = 23;
    public static final int FLG_load_event = 24;
    public static final int FLG_taiyou_end = 25;
    public static final int FLG_sinokubikazari = 26;
    public static final int FLG_king_orei = 27;
    public static final int FLG_kaidan_ = 28;
    public static final int FLG_dakko_ = 29;
    public static final int FLG_kagi_ = 30;
    public static final int FLG_stalk_ = 31;
    public static final int FLG_pafu_ = 32;
    public static final int FLG_remove_noroi_ = 33;
    public static final int FLG_op_setumei_ = 34;
    public static final int FLG_amagumo_exit_ = 35;
    public static final int FLG_tyudan_load = 36;
    public static final int FLG_garai_talk_ = 37;
    public static final int FLG_W21S  = 38;

    	//モンスター
    public static final int MON_SLIM = 0;
	/**
	 * Monster ids 0 to 39, the same count as the 40 rows of monstertbl, the 40 names in
	 * mon_TexName and the 40 monstertbl2 slots.
	 */
	public static final int MON_SLIMBESS = 1;
	public static final int MON_DRAKII = 2;
	public static final int MON_GHOUST = 3;
	public static final int MON_MAOUTUKAI = 4;
	public static final int MON_MEIJIDRAKII = 5;
	public static final int MON_OOSASORI = 6;
	public static final int MON_MEADA = 7;
	public static final int MON_METROGHOUST = 8;
	public static final int MON_DROLL = 9;
	public static final int MON_DRAKIIMA = 10;
	public static final int MON_GAIKOTU = 11;
	public static final int MON_MADOUSI = 12;
	public static final int MON_TENUNOSASORI = 13;
	public static final int MON_RECANT = 14;
	public static final int MON_SIREI = 15;
	public static final int MON_METALSLIM = 16;
	public static final int MON_HELLGHOUST = 17;
	public static final int MON_REKANTMIME = 18;
	public static final int MON_MEADALOAD = 19;
	public static final int MON_DROLLMEIJI = 20;
	public static final int MON_KIMERA = 21;
	public static final int MON_SINOSASORI = 22;
	public static final int MON_SINOKISI = 23;
	public static final int MON_GHOLEM = 24;
	public static final int MON_GOLDMAN = 25;
	public static final int MON_YOROINOKISI = 26;
	public static final int MON_MEIJIKIMERA = 27;
	public static final int MON_KAGENOKISI = 28;
	public static final int MON_KILLERRECANT = 29;
	public static final int MON_DRAGON = 30;
	public static final int MON_STARKIMERA = 31;
	public static final int MON_DAIMADOU = 32;
	public static final int MON_AKUMANOKISI = 33;
	public static final int MON_KEATHDRAGON = 34;
	public static final int MON_STONEMAN = 35;
	public static final int MON_SINIGAMINOKISI = 36;
	public static final int MON_DARTHDRAGON = 37;
	public static final int MON_RYUOU = 38;
	public static final int MON_RYUOU2 = 39;

    	//システムメッセージ
    public static final int SMES_KOUGEKI = 0;
    /**
     * System message ids, not contiguous (11, 12, 14, 17, 18 and 23 among others have no name).
     * SMES_MAX, 135, is the value the debug ids start from.
     */
    public static final int SMES_JUMON = 1;
    public static final int SMES_NIGERU = 2;
    public static final int SMES_DOUGU = 3;
    public static final int SMES_QUESTION_5 = 4;
    public static final int SMES_TUKAU = 5;
    public static final int SMES_SOUBI = 6;
    public static final int SMES_KITA = 7;
    public static final int SMES_MINAMI = 8;
    public static final int SMES_NISHI = 9;
    public static final int SMES_HIGASHI = 10;
    public static final int SMES_TUYOSA = 13;
    public static final int SMES_NAKUNARU = 15;
    public static final int SMES_NANDOMO = 16;
    public static final int SMES_SUTERU = 19;
    public static final int SMES_BUKI = 20;
    public static final int SMES_YOROI = 21;
    public static final int SMES_TATE = 22;
    public static final int SMES_SOUBISHINAI = 24;
    public static final int SMES_OWARU = 25;
    public static final int SMES_QUESTION_3 = 26;
    public static final int SMES_KOUGEKIRYOKU = 27;
    public static final int SMES_SYUBIRYOKU = 28;
    public static final int SMES_SYOUHI_MP = 29;
    public static final int SMES_SHISON = 30;
    public static final int SMES_LEVEL = 31;
    public static final int SMES_HP = 32;
    public static final int SMES_MP = 33;
    public static final int SMES_NASI = 34;
    public static final int SMES_TIKARA = 35;
    public static final int SMES_SUBAYASA = 36;
    public static final int SMES_MINOMAMORI = 37;
    public static final int SMES_MAX_HP = 38;
    public static final int SMES_MAX_MP = 39;
    public static final int SMES_KOUGEKIRYOKU2 = 40;
    public static final int SMES_SYUBIRYOKU2 = 41;
    public static final int SMES_EX = 42;
    public static final int SMES_SENTOUJUMON = 43;
    public static final int SMES_COMMAND = 44;
    public static final int SMES_TYUUDANNOSYO = 45;
    public static final int SMES_NEIRO = 47;
    public static final int SMES_KOKOROE = 48;
    public static final int SMES_TEBIKI = 49;
    public static final int SMES_UGOKIKATA = 50;
    public static final int SMES_OWARIKATA = 51;
    public static final int SMES_TUYOSANITUITE = 52;
    public static final int SMES_NO_KAGI = 53;
    public static final int SMES_YES = 54;
    public static final int SMES_NO = 55;
    public static final int SMES_BOUKENNOSYO = 56;
    public static final int SMES_NAMAEIRE = 57;
    public static final int SMES_KAINIKITA = 58;
    public static final int SMES_URINIKITA = 59;
    public static final int SMES_YAMERU = 60;
    public static final int SMES_MOTTERU = 62;
    public static final int SMES_MOTTENAI = 63;
    public static final int SMES_AZUKE = 68;
    public static final int SMES_HIKIDASU = 69;
    public static final int SMES_OKANE = 71;
    public static final int SMES_AZUKARI_G = 73;
    public static final int SMES_SIYOUSITENAI = 74;
    public static final int SMES_KIERU = 76;
    public static final int SMES_OOKII = 77;
    public static final int SMES_HAYAI = 79;
    public static final int SMES_OSOI = 80;
    public static final int SMES_HYOUJISOKUDO = 81;
    public static final int SMES_SETTEI = 82;
    public static final int SMES_SOUBISINAI = 83;
    public static final int SMES_AKI = 84;
    public static final int SMES_KETTEI = 85;
    public static final int SMES_MESTOP = 88;
    public static final int SMES_BOUKEN = 89;
    public static final int SMES_THUDAN = 90;
    public static final int SMES_AOTO = 91;
    public static final int SMES_BOUKEN_MAKE = 93;
    public static final int SMES_BOUKEN_COPY = 94;
    public static final int SMES_BOUKEN_DELL = 95;
    public static final int SMES_BOUKENSURU = 96;
    public static final int SMES_TITLEBACK = 97;
    public static final int SMES_TYUUDAN = 98;
    public static final int SMES_BGM = 100;
    public static final int SMES_SE = 101;
    public static final int SMES_CENTER_1 = 102;
    public static final int SMES_CENTER_2 = 103;
    public static final int SMES_S = 104;
    public static final int SMES_M = 105;
    public static final int SMES_L = 106;
    public static final int SMES_SOUSYOKU = 108;
    public static final int SMES_SAIDAI = 109;
    public static final int SMES_URENAI = 111;
    public static final int SMES_STRNAME_1 = 112;
    public static final int SMES_STRNAME_2 = 113;
    public static final int SMES_STRNAME_3 = 114;
    public static final int SMES_SAKUSEN = 115;
    public static final int SMES_HAITI = 116;
    public static final int SMES_HIDARI = 117;
    public static final int SMES_MIGI = 118;
    public static final int SMES_BASHO = 119;
    public static final int SMES_OOKISA = 120;
    public static final int SMES_SINI = 121;
    public static final int SMES_NERU = 122;
    public static final int SMES_MAHO = 123;
    public static final int SMES_URENAI2 = 124;
    public static final int SMES_KAKUNIN = 125;
    public static final int SMES_SAVE_MES = 126;
    public static final int SMES_BOUKEN_SYO = 127;
    public static final int SMES_BOUKEN_SYO1 = 128;
    public static final int SMES_BOUKEN_SYO2 = 129;
    public static final int SMES_BOUKEN_SYO3 = 130;
    public static final int SMES_INPUT_A = 131;
    public static final int SMES_INPUT_a = 132;
    public static final int SMES_INPUT_DELETE = 133;
    public static final int SMES_INPUT_FINISH = 134;
    public static final int SMES_MAX = 135;

    	//デバッグメッセージ
    public static final int DMES_DEBUG = 135;
    /**
     * Debug message ids begin at 135, equal to SMES_MAX, so the two ranges do not overlap.
     */
    public static final int DMES_KETTEI = 136;
    public static final int DMES_MODORU = 137;
    public static final int DMES_RENDA = 138;
    public static final int DMES_DEBUGMODE = 139;
    public static final int DMES_RUURA = 140;
    public static final int DMES_GAMED = 141;
    public static final int DMES_BATTL = 142;
    public static final int DMES_SOUND = 143;
    public static final int DMES_BENRI = 144;
    public static final int DMES_COMMAND = 145;
    public static final int DMES_DEBUGRUURA = 147;
    public static final int DMES_MAP = 148;
    public static final int DMES_GAMEDEBUG = 149;
    public static final int DMES_SOUBI = 150;
    public static final int DMES_AZUKARI = 151;
    public static final int DMES_LEVEL = 152;
    public static final int DMES_GOLD = 153;
    public static final int DMES_DOUGU = 154;
    public static final int DMES_NASI = 155;
    public static final int DMES_MONSTER = 156;
    public static final int DMES_P_LEVEL = 157;
    public static final int DMES_SOUNDCHECK = 158;
    public static final int DMES_FILE = 159;
    public static final int DMES_BGM = 160;
    public static final int DMES_VOL = 161;
    public static final int DMES_SE = 162;
    public static final int DMES_KATEGORI = 163;
    public static final int DMES_BGM_VOL = 164;
    public static final int DMES_SE_VOL = 165;
    public static final int DMES_MASUTA = 166;
    public static final int DMES_BGM2 = 167;
    public static final int DMES_SE2 = 168;
    public static final int DMES_STOP = 169;
    public static final int DMES_HOZON = 170;
    public static final int DMES_LOAD = 171;
    public static final int DMES_BENRICOMMAND = 172;
    public static final int DMES_LV_MAX = 173;
    public static final int DMES_G_MAX = 174;
    public static final int DMES_ALL_AZUKE = 175;
    public static final int DMES_T_SAVE = 176;
    public static final int DMES_T_LOAD = 177;
    public static final int DMES_AKARUKU = 178;
    public static final int DMES_KABENUKE = 179;
    public static final int DMES_ENKAUNTO = 180;
    public static final int DMES_SYOSOKU = 181;
    public static final int DMES_E_RITU = 182;
    public static final int DMES_KAGI = 183;
    public static final int DMES_KIDOU = 185;
    public static final int DMES_TEISI = 186;
    public static final int DMES_GENGOKIRIKAE = 187;
    public static final int DMES_GENGO = 188;
    public static final int DMES_JP = 190;
    public static final int DMES_EN = 191;
    public static final int DMES_KO = 192;
    public static final int DMES_HZ1 = 193;
    public static final int DMES_HZ2 = 194;
    /**
     * DMES_WM to DMES_M10ED (195 to 229) follow the MAP_ order exactly, so 195 plus a map id gives
     * that map's debug name id; for example 195 + 17 (MAP_D10) = 212, DMES_D10.
     */
    public static final int DMES_WM = 195;
    public static final int DMES_M10 = 196;
    public static final int DMES_M11 = 197;
    public static final int DMES_M11OP = 198;
    public static final int DMES_M12 = 199;
    public static final int DMES_M20 = 200;
    public static final int DMES_M30 = 201;
    public static final int DMES_M40 = 202;
    public static final int DMES_M50 = 203;
    public static final int DMES_M60 = 204;
    public static final int DMES_M61 = 205;
    public static final int DMES_M62 = 206;
    public static final int DMES_M70 = 207;
    public static final int DMES_H10 = 208;
    public static final int DMES_H11 = 209;
    public static final int DMES_H20 = 210;
    public static final int DMES_H21 = 211;
    public static final int DMES_D10 = 212;
    public static final int DMES_D11 = 213;
    public static final int DMES_D20 = 214;
    public static final int DMES_D21 = 215;
    public static final int DMES_D30 = 216;
    public static final int DMES_D40 = 217;
    public static final int DMES_D41 = 218;
    public static final int DMES_D42 = 219;
    public static final int DMES_D43 = 220;
    public static final int DMES_D50 = 221;
    public static final int DMES_D51 = 222;
    public static final int DMES_D52 = 223;
    public static final int DMES_D53 = 224;
    public static final int DMES_D54 = 225;
    public static final int DMES_D55 = 226;
    public static final int DMES_D56 = 227;
    public static final int DMES_D57 = 228;
    public static final int DMES_M10ED = 229;

    //--------------------------------------------------------------------------
    //  構造体
    //--------------------------------------------------------------------------

    	//箱
        public static class TreasureBox
    	    {
                /**
                 * x and y are stored as written. The draw and collision code multiplies them by
                 * 1.25 before comparing them with px, py or the map offset, so x 320 becomes 400.
                 * no indexes box_info and boxflg. M10 and M10ED both use numbers 4 to 7 at the
                 * same spots, so a box opened on one shows as opened on the other.
                 */
                public TreasureBox(int x, int y, int no)
        		    {
        		        this.x  = x;
        		        this.y  = y;
        		        this.no = no;
        		    }
                
        		public int  x;
        		public int  y;
        		public int  no;  //箱番号
    	    }
    	    
    	//ドア
        public static class Door
    	    {
                /**
                 * type drives both drawing and collision. drawDoor picks its image cell from (type
                 * & 255) + 2, and a type above 0x100 (M11OP's 265, 267, 268 and 270) never reports
                 * a hit. no indexes doorflg, which is keyed only by number, so equal numbers on
                 * different maps share one open state.
                 */
                public Door(int type, int x, int y, int no)
        		    {
        		        this.type = type;
        		        this.x    = x;
        		        this.y    = y;
        		        this.no   = no;
        		    }
                
        		public int  type;  //ドアの種類
        		public int  x;
        		public int  y;
        		public int  no;  //ドア番号
    	    }
    	    
    	//PosEvent
        public static class PosEvent
    	    {
                /**
                 * mode holds MODE_ kind and direction bits. event is a posevt_info and posevtflg
                 * row for placed items, chests and pots; for every other kind it is an event id,
                 * or a message id when 0x10000 or above.
                 */
                public PosEvent(int x, int y, int mode, int event, boolean sign)
        		    {
        		        this.x = x;
        		        this.y = y;
        		        this.mode = mode;
        		        this.event = event;
        		        this.sign = sign;
        		    }
                
        		public int	x;
                public int	y;
                public int	mode;
        		public int	event;
                public boolean sign;
    	    }
        
    	//PUPPET 
        public static class MapPuppet
    	    {
                /**
                 * no is the puppet kind passed to setMesse. event is a message id when its 0xF0000
                 * bits are clear, or PUPPET_EVENT plus an event id, as split by setPuppetEvent.
                 * muki is a MUKI_ facing that setPuppetEvent may rewrite on the live puppet
                 * object.
                 */
                public MapPuppet(int no, int x, int y, int muki, int mode, int event)
        		    {
        		        this.no    = no;
        		        this.x     = x;
        		        this.y     = y;
        		        this.muki  = muki;
        		        this.mode  = mode;
        		        this.event = event;
        		    }
                
        		public int   no;
        		public int   x;
        		public int   y;
        		public int   muki;
                public int   mode;
        		public int   event;
    	    }
    	    
    	//マップ遷移
        public static class MapLink
    	    {
                /**
                 * next is the destination map id, and nextx and nexty the position there. Return
                 * links mirror each other: M10's link at (240, 128) to map 2 at (208, 368) is
                 * answered by M11's link at (208, 368) to map 1 at (240, 128).
                 */
                public MapLink(int x, int y, int next, int nextx, int nexty, int muki)
        		    {
        		        this.x = x;
        		        this.y = y;
        		        this.next = next;
        		        this.nextx = nextx;
        		        this.nexty = nexty;
        		        this.muki = muki;
        		    }
          		public int x;
        		public int y;
        		public int next;
        		public int nextx;
        		public int nexty;
        		public int muki;
    	    }
        //マップデータ
        public static class MapDataTable
    	    {
        		/**
        		 * Each array is stored as given, possibly null, next to its length in the matching
        		 * _cnt field. MAPDT_SET sets a count to 0 when its array is null, so a count of 0
        		 * stands for a map without that kind of object.
        		 */
        		public MapLink[] link;
        		public int   link_cnt;
        		public MapPuppet[]  puppet;
        		public int   puppet_cnt;
        		public PosEvent[]  posevt;
        		public int   posevt_cnt;
        		public TreasureBox[]   box;
        		public int    box_cnt;
        		public Door[]  door;
        		public int   door_cnt;
    	    }
    	//マップ情報
        public static class MapTable
    	   {
                /**
                 * cell, map, bgm and type for one map id, one instance per maptbl row. Beside
                 * mapTex_Name, cell 22 goes with wm, 23 with townmap1, 24 with townmap2, 25 with
                 * dun1, 26 with dun2 and dun2a, and 27 with dun3. Every bgm value falls in the
                 * BGM_ range 0 to 25; row 0's 24 equals BGM_WORLD.
                 */
                public MapTable(int cell, int map, int bgm, int type)
        		    {
        		        this.cell = cell;
        		        this.map = map;
        		        this.bgm = bgm;
        		        this.type = type;
        		    }
        		public int cell;
        		public int map;
        		public int bgm;
        		public int type;
    	    }
    	//戦闘データ
        public static class MonsterTable
    	   {
                /**
                 * Keeps the action and msyubi arrays as passed, without copying, so each
                 * monstertbl row owns the array literal written in its own line. action holds
                 * eight codes and msyubi three numbers in every row.
                 */
                public MonsterTable(int subayasa, int kougeki, int syubi, int maxhp, int maxmp, int exp, int gold,
        		                    int brain, int atkptn, int[] action, int mikawasi, int[] msyubi)
        		    {
                    this.subayasa = subayasa;
                    this.kougeki = kougeki;
                    this.syubi = syubi;
                    this.maxhp = maxhp;
                    this.maxmp = maxmp;
                    this.exp = exp;
                    this.gold = gold;
                    this.brain = brain;
                    this.atkptn = atkptn;
                    this.action = action;
                    this.mikawasi = mikawasi;
                    this.msyubi = msyubi;
        		    }
        		
        		/**
        		 * Copies the scalar stats and clones both arrays, so editing a copy's action or
        		 * msyubi entries leaves the shared static monstertbl row untouched. RValue and
        		 * both of its arrays must be non-null, or the clone calls throw.
        		 */
        		public MonsterTable(MonsterTable RValue)
        		    {
	        		   this.subayasa = RValue.subayasa;
	        		   this.kougeki = RValue.kougeki;
	        		   this.syubi = RValue.syubi;
	        		   this.maxhp = RValue.maxhp;
	        		   this.maxmp = RValue.maxmp;
	        		   this.exp = RValue.exp;
	        		   this.gold = RValue.gold;
	        		   this.brain = RValue.brain;
	        		   this.atkptn = RValue.atkptn;
	        		   this.action = RValue.action.clone();
	        		   this.mikawasi = RValue.mikawasi;
	        		   this.msyubi = RValue.msyubi.clone();
        		    }
        		
        		public int   subayasa;
        		public int   kougeki;
        		public int   syubi;
        		public int   maxhp;
                public int   maxmp;
        		public int   exp;
        		public int   gold;
        		public int   brain;
        		public int   atkptn;
        		public int[]   action;
        		public int   mikawasi;   //見かわし  
        		/**
        		 * The three-slot array made here is replaced in both constructors, so it only
        		 * exists until construction finishes.
        		 */
        		public int[] msyubi = new int[3];
    	    }
    	    
    	//アイテム情報
        static class ItemTable
    	    {
                public ItemTable(int type, int addval, int sellval)
        		    {
                    this.type = type;
            		this.addval = addval;
            		this.sellval = sellval;
        		    }
                
        		public int type;   //種別
        		public int addval;   //効果
        		public int sellval;  //売値
    	    }
    	    
    	//魔法情報
        public static class JumonTable
    	    {
                public JumonTable(int type, int level, int syouhimp)
        		    {
                    this.type = type;
            		this.level = level;
            		this.syouhimp = syouhimp;
        		    }
        		public int type;  //種別
        		public int level;  //修得　レベル
        		public int syouhimp;  //消費　MP
    	    }
        
    	//アイテムメッセージ
        static class ItemTable2
	    {
			/**
			 * Filled by setMessageData4: name, name2 and three setumei strings per item. Any of
			 * them is null when its stored length was 0.
			 */
			public String name;
			public String name2;
			public String[] setumei = new String[3];
	    }
    	
    	//まほうメッセージ
        public static class JumonTable2
	    {
			/**
			 * Filled by setMessageData5 with a name and three setumei strings per spell, in stream
			 * order.
			 */
			String name;
            String[] setumei = new String[3];
	    }
    	//モンスターメッセージ
        public static class MonsterTable2
	    {
			/**
			 * Filled by setMessageData6 with one name per monster, in stream order.
			 */
			String name;
	    }
    //--------------------------------------------------------------------------
    //	ゲーム用定数データ
    //--------------------------------------------------------------------------
    private static final String[][] stringfile = {
        { "stringData.bin","stringMap.bin" },
        { "stringDataEn.bin","stringMapEn.bin" },
        { "stringDataKo.bin","stringMapKo.bin" },
        { "stringDataCh1.bin","stringMapCh1.bin" },
        { "stringDataCh2.bin","stringMapCh2.bin" },
    };
            
    	//宝箱情報 { ゴールド, アイテム }
        public static final int[][] box_info = {
        		{ 0,-1    },	    //なし
        		{ 120,-1  },	    //ゴールド
        		{ 0,19    },	    //たいまつ
        		{ 0,22    },      //かぎ
		        { 335,-1  },	    //ゴールド
        		{ 0,22    },      //かぎ
        		{ 0,37    },	    //ふしぎなきのみ
        		{ 0,36    },	    //すばやさのたね
        		{ 0,29    },	    //たいようのいし
        		{ 630,-1  },      //ゴールド
        		{ 0,19    },	    //たいまつ
        		{ 0,3     },	    //どうのつるぎ
        		{ 0,28    },      //あまぐものつえ
        		{ 0,38    },	    //いのちのきのみ
        		{ 0,32    },	    //にじのしずく
        		{ 335,-1  },	    //ゴールド
        		{ 530,-1  },      //ゴールド
        		{ 0,19    },	    //たいまつ
        		{ 0,35    },	    //せんしのゆびわ
        		{ 0,16    },	    //てつのたて
        		{ 0,39    },	    //ちからのたね
        		{ 0,37    },	    //ふしぎなきのみ
        		{ 0,22    },	    //かぎ
        		{ 530,-1  },      //ゴールド
        		{ 0,38    },	    //いのちのきのみ
        		{ 335,-1  },	    //ゴールド
        		{ 0,27    },	    //ぎんのたてごと
        		{ 0,7     },	    //ロトのつるぎ
        		{ 0,18    },      //やくそう
        		{ 500,-1  },      //ゴールド
        		{ 0,-1    },      //なし
        		{ 500,-1  },      //ゴールド
        		{ 0,21    },      //キメラのつばさ
        		{ 0,22    },      //かぎ
        		{ 0,33    },	    //のろいのベルト
        		{ 0,-1    },      //なし
        		{ 417,-1  },      //ゴールド
        		{ 0,18    },      //やくそう
        		{ 0,37    },	    //ふしぎなきのみ
        		{ 0,-1    },      //なし
	};
            
        /**
         * 61 names. Positions 0 to 25 pair with the BGM_ ids, 26 to 55 with the SE_ ids, and 56 to
         * 60 are empty strings. Entries 2 to 6 repeat one file so that five dungeon ids can share
         * it.
         */
        public static final String SOUND_NAME[] =
    	    { "RDQ1_bgm07_battle.akb", 
		      "RDQ1_bgm06_battleI.akb",
		      "RDQ1_bgm08_chika.akb",
		      "RDQ1_bgm08_chika.akb",	
		      "RDQ1_bgm08_chika.akb",	
		      "RDQ1_bgm08_chika.akb",	
		      "RDQ1_bgm08_chika.akb",	
              "RDQ_me01_church.akb",
            "RDQ_me02_cursed.akb",		
            "RDQ_me03_death.akb",		
            "RDQ_me07_fairy.akb",		
            "RDQ2_bgm11_hokora.akb",		
            "RDQ_me04_Inn1.akb",		
            "RDQ_me11_item.akb",		
            "RDQ1_bgm13_king.akb",		
            "RDQ_me05_level.akb",		
            "RDQ1_bgm04_machi.akb",		
            "RDQ1_bgm02_name.akb",		
            "RDQ1_bgm01_overture.akb",		
            "RDQ_me08_princess.akb",		
            "RDQ1_bgm03_radatomu.akb",		
            "RDQ_me10_rainbow.akb",		
            "RDQ2_bgm08_requiem.akb",		
            "RDQ_me09_silver.akb",		
            "RDQ1_bgm05_unknown.akb",		
            "RDQ1_bgm14_finale.akb",		
		                    "RDQ1_se_01.akb",
		                    "RDQ1_se_03.akb",
		                    "RDQ1_se_04.akb",
		                    "RDQ1_se_05.akb",
		                    "RDQ1_se_56.akb",
		                    "RDQ1_se_07.akb",
		                    "RDQ1_se_08.akb",
		                    "RDQ1_se_09.akb",
		                    "RDQ1_se_0a.akb",		
		                    "RDQ1_se_0b.akb",		
		                    "RDQ1_se_13.akb",		
		                    "RDQ1_se_16.akb",		
            		"RDQ_me06_win.akb",
		                    "RDQ1_se_19.akb",		
		                    "RDQ1_se_1b.akb",		
		                    "RDQ1_se_1c.akb",		
		                    "RDQ1_se_1d.akb",		
		                    "RDQ1_se_1e.akb",		
		                    "RDQ1_se_22.akb",		
		                    "RDQ1_se_25.akb",		
		                    "RDQ1_se_35.akb",		
		                    "RDQ1_se_48.akb",		
		                    "RDQ1_se_49.akb",		
		                    "RDQ1_se_4a.akb",		
		                    "RDQ1_se_4f.akb",		
		                    "RDQ1_se_51.akb",		
		                    "RDQ1_se_53.akb",		
		                    "RDQ1_se_06.akb",		
		                    "RDQ1_se_58.akb",		
		                    "RDQ1_se_59.akb",		
		                    "","","","",""
        };
        /**
         * Parallel to SOUND_NAME, with the same 61 entries. Only positions 0 to 24 can be nonzero;
         * every entry from 25 on is 0.
         */
        public static final float SOUND_LOOP_MS[] =
            {
                        45.183f,
                        0f,
                        22.984f,
                        22.984f,	
                        22.984f,	
                        22.984f,	
                        22.984f,
					    0f,
					    0f,
					    0f,
					    0f,
					    6.873f,
					    0f,
					    0f,
					    24.001f,
					    0f,
					    7.097f,
					    1.908f,
					    0f,
					    0f,
					    6.560f,
					    0f,
					    0f,
					    0f,
					    2.457f,
                        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
                        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
                        0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            };
    	
    	//敵TEX名前
        public static final String[] mon_TexName = {
            	        		"mon_00.png",
            	        		"mon_01.png",
            	        		"mon_02.png",
            	        		"mon_03.png",
                                "mon_04.png",
            	        		"mon_05.png",
            	        		"mon_06.png",
            	        		"mon_07.png",
                                "mon_08.png",
            	        		"mon_09.png",
            	        		"mon_0a.png",
            	        		"mon_0b.png",
                                "mon_0c.png",
            	        		"mon_0d.png",
            	        		"mon_0e.png",
            	        		"mon_0f.png",
                                "mon_10.png",
            	        		"mon_11.png",
            	        		"mon_12.png",
            	        		"mon_13.png",
                                "mon_14.png",
                                 "mon_15.png",
                                  "mon_16.png",
                                  "mon_17.png",
                                  "mon_18.png",
                                 "mon_19.png",
                                 "mon_1a.png",
                                 "mon_1b.png",
                                  "mon_1c.png",
                                  "mon_1d.png",
                                 "mon_1e.png",
                                 "mon_1f.png",
                                  "mon_20.png",
                                  "mon_21.png",
                                  "mon_22.png",
                                  "mon_23.png",
                                  "mon_24.png",
                                  "mon_25.png",
                                  "mon_26.png",
                                  "mon_27.png",
        };
    	
    	/**
    	 * 83 names: groups of five for 00 to 07 and 09 to 13, then groups of six for 14 to 16. The
    	 * numbering skips 08, so a name's position is not its group number times five past 40.
    	 */
    	public static final String eff_TexName[] = {
                    "ef_00_01.png",
            		"ef_00_02.png",
            		"ef_00_03.png",
            		"ef_00_04.png",
            		"ef_00_05.png",
        		
        	        "ef_01_01.png",
        		    "ef_01_02.png",
        		    "ef_01_03.png",
                    "ef_01_04.png",
            		"ef_01_05.png",
        		
        	        "ef_02_01.png",
        		    "ef_02_02.png",
        		    "ef_02_03.png",
                    "ef_02_04.png",
            		"ef_02_05.png",
            
                    "ef_03_01.png",
        		    "ef_03_02.png",
        		    "ef_03_03.png",
                    "ef_03_04.png",
                    "ef_03_05.png",
                   "ef_04_01.png",
        		    "ef_04_02.png",
        		    "ef_04_03.png",
                    "ef_04_04.png",
                    "ef_04_05.png",
                    "ef_05_01.png",
        		    "ef_05_02.png",
        		    "ef_05_03.png",
                    "ef_05_04.png",
                    "ef_05_05.png",
                    
                    "ef_06_01.png",
        		    "ef_06_02.png",
        		    "ef_06_03.png",
                    "ef_06_04.png",
                    "ef_06_05.png",
                    "ef_07_01.png",
        		    "ef_07_02.png",
        		    "ef_07_03.png",
                    "ef_07_04.png",
                    "ef_07_05.png",
                  "ef_09_01.png",
        		    "ef_09_02.png",
        		    "ef_09_03.png",
                    "ef_09_04.png",
                    "ef_09_05.png",
                    
                    "ef_10_01.png",
        		    "ef_10_02.png",
        		    "ef_10_03.png",
                    "ef_10_04.png",
                    "ef_10_05.png",
                    "ef_11_01.png",
        		    "ef_11_02.png",
        		    "ef_11_03.png",
                    "ef_11_04.png",
                    "ef_11_05.png",
                    "ef_12_01.png",
        		    "ef_12_02.png",
        		    "ef_12_03.png",
                    "ef_12_04.png",
                    "ef_12_05.png",
                    
                    "ef_13_01.png",
        		    "ef_13_02.png",
        		    "ef_13_03.png",
                    "ef_13_04.png",
                    "ef_13_05.png",
                    "ef_14_01.png",
        		    "ef_14_02.png",
        		    "ef_14_03.png",
                    "ef_14_04.png",
                    "ef_14_05.png",
                    "ef_14_06.png",
                    
                    "ef_15_01.png",
        		    "ef_15_02.png",
        		    "ef_15_03.png",
                    "ef_15_04.png",
                    "ef_15_05.png",
                    "ef_15_06.png",
                    "ef_16_01.png",
        		    "ef_16_02.png",
        		    "ef_16_03.png",
                    "ef_16_04.png",
                    "ef_16_05.png",
                    "ef_16_06.png",
	};
    	//背景TEX名前
        public static final String bgTex_Name[] =
    	    { "s01.png",
            "s02.png",
            "s03_00.png" ,
            "s04.png" ,
            "s05.png",
            "s06.png",
            "s07.png",
            "s08.png",
            "s09_pal.png",
            "s10.png",
            "s11.png",
            "s12.png",
            "s03.png",
            "s09.png",
        };

       	//マップTEX名前
        static final String[] mapTex_Name = {
            	        		"wm.png",
            	        		"townmap1.png",
            	        		"townmap1.png",
            	        		"townmap1.png",
            	        		"townmap1.png",
                                "townmap1.png",
            	        		"townmap1.png",
            	        		"townmap2.png",
            	        		"townmap2.png",
                                "townmap2.png",
            	        		"townmap2.png",
            	        		"townmap2.png",
            	        		"townmap2.png",
                                "townmap2.png",
                                "dun2.png",
                                "townmap1.png",
                                "dun2.png",
                                "dun1.png",
                                "dun1.png",
                                "dun2.png",
                                "dun2.png",
                                "dun2a.png",
                                "dun1.png",
                                "dun1.png",
                                "dun1.png",
                                "dun1.png",
                                "dun3.png",
                                "dun2.png",
                                "dun2.png",
                                "dun2.png",
                                "dun2.png",
                                "dun2.png",
                                "dun2.png",
                                "dun3.png",
                                "townmap1.png",
		};
	/**
	 * 35 suffixes in MAP_ id order, one per map. Unlike mapTex_Name, this array is not final.
	 */
	static String[] map_Name = {
            	        		"wm",
            	        		"m10",
            	        		"m11",
            	        		"m11OP",
            	        		"m12",
                                "m20",
            	        		"m30",
            	        		"m40",
                                "m50",
            	        		"m60",
            	        		"m61",
            	        		"m62",
                                "m70",
                                "H10",
                                "H11",
                                "H20",
                                "H21",
                                "D10",
                                "D11",
                                "D20",
                                "D21",
                                "D30",
                                "D40",
                                "D41",
                                "D42",
                                "D43",
                                "D50",
                                "D51",
                                "D52",
                                "D53",
                                "D54",
                                "D55",
                                "D56",
                                "D57",
                                "M10ED",
		};
    	//プレイヤーTEX名前
        public static String sdTex_Name[] = {
            	        		"sd_00.png",
            	        		"sd_01.png",
            	        		"sd_02.png",
            	        		"sd_03.png",
                                "sd_04.png",
            	        		"sd_05.png",
            	        		"sd_06.png",
            	        		"sd_07.png",
                                "sd_08.png",
            	        		"sd_09.png",
            	        		"sd_0b.png",
                                "sd_0c.png",
            	        		"sd_0d.png",
                                "sd_0e.png",
            	        		"sd_0f.png",
            	        		"sd_11.png",
                                "sd_12.png",
            	        		"sd_13.png",
            	        		"sd_14.png",
            	        		"sd_15.png",
                                "sd_16.png",
                                "sd_17.png",
        };
        
        //配置イベント情報 { ゴールド, アイテム }
        public static final int[][] posevt_info = {
        	{ 0,-1},
            { 0,18},
            { 0,-1},
            { 0,-1},
            { 0,18},
            { 0,38},
            { 0,-1},
            { 0,-1},
            { 0,21},
            { 0,-1},
            { 0,39},
            { 0,-1},
            { 0, 8},
            { 117,-1},
            { 0,40},
            { 0,21},
            { 0,-1},
            { 0,40},
            { 0,22},
            { 0,37},
            { 0,-1},
            { 0,31},
            { 0,26},
            { 0,14},
        };
        
      //マップ情報
        public static final MapTable maptbl[] = {
            new MapTable(22, 31, 24, 6),	    // 0 WM
            new MapTable(23, 32, 20, 4),	    // 1 M10
            new MapTable(23, 33, 20, 4),	    // 2 M11
            new MapTable(23, 34, 20, 4),	    // 3 M11OP
            new MapTable(23, 35, 20, 0),	    // 4 M12
            new MapTable(23, 36, 16, 4),	    // 5 M20
            new MapTable(23, 37, 16, 4),	    // 6 M30
            new MapTable(24, 38, 16, 4),	    // 7 M40
            new MapTable(24, 39, 16, 4),	    // 8 M50
            new MapTable(24, 40, 16, 4),	    // 9 M60
            new MapTable(24, 41, 16, 4),	    // 10 M61
            new MapTable(24, 42, 16, 4),	    // 11 M62
            new MapTable(24, 43, 22, 6),	    // 12 M70
            new MapTable(24, 44, 11, 4),	    // 13 H10
            new MapTable(26, 45, 11, 0),	    // 14 H11
            new MapTable(23, 46, 11, 4),	    // 15 H20
            new MapTable(26, 47, 11, 0),	    // 16 H21
            new MapTable(25, 48, 2, 9),	        // 17 D10
            new MapTable(25, 49, 3, 9),	        // 18 D11
            new MapTable(26, 50, 2, 11),	    // 19 D20
            new MapTable(26, 51, 3, 11),	    // 20 D21
            new MapTable(26, 52, 2, 11),	    // 21 D30
            new MapTable(25, 53, 2, 11),	    // 22 D40
            new MapTable(25, 54, 3, 11),	    // 23 D41
            new MapTable(25, 55, 4, 11),	    // 24 D42
            new MapTable(25, 56, 5, 11),	    // 25 D43
            new MapTable(27, 57, 2, 10),	    // 26 D50
            new MapTable(26, 58, 2, 11),	    // 27 D51
            new MapTable(26, 59, 3, 11),	    // 28 D52
            new MapTable(26, 60, 4, 11),	    // 29 D53
            new MapTable(26, 61, 5, 11),	    // 30 D54
            new MapTable(26, 62, 5, 11),	    // 31 D55
            new MapTable(26, 63, 5, 11),        // 32 D56
            new MapTable(27, 64, 6, 10),        // 33 D57
            new MapTable(23, 65, 20, 4),	    // 34 M10ED
        };   

        //当たり判定オフセット
        public static final int[][] COLLISION_MAP = {
            { -10, -10 },
            {   0, -10 },
            {  10, -10 },
            {  20, -10 },
            { -10,   0 },
            {  20,   0 },
            { -10,  10 },
            {  20,  10 },
            { -10,  20 },
            {   0,  20 },
            {  10,  20 },
            {  20,  20 },
            {   0,   0 },
        };

        //向き別 当たり判定の順番
        public static final int[][] COLLISION_DIR = {
            { 12, 9, 10, 6, 7, 4, 5, 1, 2 },
            { 12, 7, 5, 10, 2, 9, 1, 6, 4 },
            { 12, 4, 6, 1, 9, 2, 10, 5, 7 },
            { 12, 2, 1, 5, 4, 7, 6, 10, 9 },
        };

        //アイテム情報 { 種別, 効果, 売値 }
        public static final ItemTable[] itemtbl = {
            new ItemTable(0, 0, 0), new ItemTable(1, 2, 5), new ItemTable(1, 4, 30),
            new ItemTable(1, 10, 90), new ItemTable(1, 15, 280), new ItemTable(1, 20, 750),
            new ItemTable(65, 28, 4900), new ItemTable(257, 40, 0), new ItemTable(4, 2, 10),
            new ItemTable(4, 4, 35), new ItemTable(4, 10, 150), new ItemTable(4, 16, 500),
            new ItemTable(4, 24, 1500), new ItemTable(4, 24, 3850), new ItemTable(260, 28, 0),
            new ItemTable(2, 4, 45), new ItemTable(2, 10, 400), new ItemTable(2, 20, 7400),
            new ItemTable(128, 0, 5), new ItemTable(192, 0, 4), new ItemTable(16, 5, 10), new ItemTable(128, 0, 12),
            new ItemTable(128, 0, 26), new ItemTable(192, 0, 19), new ItemTable(0, 0, 0), new ItemTable(0, 0, 0),
            new ItemTable(320, 0, 0), new ItemTable(256, 0, 0), new ItemTable(256, 0, 0), new ItemTable(256, 0, 0),
            new ItemTable(256, 0, 0), new ItemTable(256, 0, 0), new ItemTable(256, 0, 0), new ItemTable(48, 0, 180),
            new ItemTable(48, 0, 1200), new ItemTable(16, 0, 15), new ItemTable(128, 0, 100),
            new ItemTable(128, 0, 100), new ItemTable(128, 0, 150), new ItemTable(128, 0, 112),
            new ItemTable(128, 0, 100),
        };

        //モンスター情報
        public static final MonsterTable[] monstertbl = {
            new MonsterTable(2, 5, 3, 3, 0, 1, 2, 0, 1, new int[]{1, 1, 1, 1, 1, 3, 3, 3}, 0, new int[]{100, 100, 0}),
            new MonsterTable(4, 7, 3, 4, 0, 2, 4, 0, 1, new int[]{1, 1, 3, 1, 3, 1, 3, 1}, 0, new int[]{100, 100, 0}),
            new MonsterTable(5, 9, 6, 6, 0, 3, 6, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[]{100, 100, 0}),
            new MonsterTable(6, 11, 8, 7, 0, 4, 8, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 4, new int[]{100, 100, 0}),
            new MonsterTable(6, 8, 12, 12, 8, 8, 16, 1, 0, new int[]{17, 1, 17, 1, 17, 1, 17, 3}, 0, new int[]{100, 100, 100}),
            new MonsterTable(8, 13, 13, 15, 8, 12, 20, 0, 0, new int[]{1, 17, 1, 17, 17, 1, 17, 1}, 1, new int[]{100, 100, 100}),
            new MonsterTable(4, 18, 35, 15, 0, 16, 25, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[]{100, 100, 0}),
            new MonsterTable(11, 20, 18, 22, 0, 14, 21, 1, 0, new int[]{1, 1, 1, 1, 1, 1, 3, 3}, 4, new int[]{100, 100, 0}),
            new MonsterTable(14, 18, 20, 23, 10, 15, 19, 1, 2, new int[]{17, 1, 17, 1, 17, 1, 3, 3}, 1, new int[]{100, 100, 100}),
            new MonsterTable(9, 24, 6, 35, 0, 18, 30, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[]{100, 100, 0}),
            new MonsterTable(16, 22, 26, 20, 10, 20, 25, 1, 2, new int[]{16, 17, 1, 17, 1, 16, 17, 3}, 4, new int[]{100, 100, 100}),
            new MonsterTable(17, 28, 22, 30, 0, 25, 42, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[]{100, 100, 0}),
            new MonsterTable(15, 26, 24, 28, 10, 28, 50, 1, 4, new int[]{1, 17, 17, 18, 18, 1, 3, 3}, 1, new int[]{100, 100, 100}),
            new MonsterTable(25, 36, 60, 22, 0, 31, 48, 0, 0, new int[]{1, 2, 1, 1, 2, 1, 1, 1}, 0, new int[]{100, 100, 0}),
            new MonsterTable(21, 40, 30, 34, 0, 40, 60, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[]{100, 100, 0}),
            new MonsterTable(23, 44, 34, 36, 9, 42, 62, 1, 1, new int[]{1, 1, 16, 1, 1, 16, 1, 16}, 0, new int[]{100, 100, 100}),
            new MonsterTable(153, 18, 254, 4, 6, 775, 6, 0, 0, new int[]{1, 3, 1, 3, 1, 3, 1, 17}, 0, new int[]{0, 0, 0}),
            new MonsterTable(26, 40, 38, 33, 14, 47, 72, 1, 0, new int[]{1, 18, 17, 1, 17, 1, 20, 3}, 2, new int[]{100, 36, 100}),
            new MonsterTable(23, 50, 36, 38, 6, 52, 80, 2, 2, new int[]{1, 1, 1, 20, 1, 20, 1, 1}, 1, new int[]{100, 100, 100}),
            new MonsterTable(28, 41, 40, 35, 30, 56, 95, 0, 0, new int[]{1, 16, 1, 16, 17, 17, 1, 16}, 8, new int[]{100, 0, 100}),
            new MonsterTable(11, 44, 16, 55, 10, 58, 110, 2, 0, new int[]{18, 1, 18, 1, 1, 18, 3, 1}, 0, new int[]{100, 85, 100}),
            new MonsterTable(31, 56, 48, 42, 0, 64, 105, 1, 0, new int[]{1, 1, 1, 3, 1, 3, 1, 1}, 1, new int[]{100, 100, 0}),
            new MonsterTable(33, 55, 90, 35, 0, 70, 110, 1, 0, new int[]{1, 1, 1, 3, 1, 1, 3, 1}, 0, new int[]{100, 48, 0}),
            new MonsterTable(36, 62, 46, 46, 12, 72, 120, 2, 3, new int[]{16, 1, 1, 1, 3, 1, 1, 1}, 0, new int[]{60, 12, 100}),
            new MonsterTable(39, 120, 60, 155, 0, 2500, 10, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[]{48, 0, 0}),
            new MonsterTable(26, 48, 30, 99, 0, 6, 650, 0, 0, new int[]{1, 2, 1, 1, 3, 1, 1, 1}, 1, new int[]{100, 24, 0}),
            new MonsterTable(45, 70, 71, 55, 6, 78, 150, 2, 6, new int[]{1, 1, 20, 1, 1, 1, 20, 1}, 1, new int[]{100, 85, 60}),
            new MonsterTable(44, 68, 62, 50, 12, 83, 135, 1, 1, new int[]{18, 1, 1, 18, 1, 16, 1, 16}, 4, new int[]{100, 85, 85}),
            new MonsterTable(40, 79, 51, 43, 0, 90, 148, 1, 0, new int[]{1, 1, 1, 3, 1, 1, 3, 1}, 15, new int[]{38, 24, 0}),
            new MonsterTable(45, 80, 65, 60, 0, 95, 155, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 2, new int[]{100, 100, 0}),
            new MonsterTable(47, 88, 72, 67, 0, 135, 160, 0, 0, new int[]{32, 1, 32, 1, 32, 1, 1, 1}, 0, new int[]{60, 0, 0}),
            new MonsterTable(52, 82, 65, 73, 15, 105, 169, 2, 1, new int[]{24, 1, 32, 1, 32, 1, 24, 1}, 2, new int[]{0, 85, 100}),
            new MonsterTable(49, 71, 60, 70, 16, 120, 185, 1, 1, new int[]{1, 25, 1, 25, 1, 1, 20, 1}, 1, new int[]{48, 0, 60}),
            new MonsterTable(53, 94, 92, 79, 4, 130, 165, 2, 0, new int[]{1, 1, 18, 1, 1, 18, 1, 18}, 1, new int[]{85, 0, 100}),
            new MonsterTable(52, 98, 80, 98, 0, 180, 150, 0, 0, new int[]{1, 32, 1, 1, 32, 1, 32, 32}, 2, new int[]{24, 24, 0}),
            new MonsterTable(40, 100, 40, 160, 0, 155, 148, 0, 0, new int[]{1, 1, 1, 1, 1, 1, 1, 1}, 0, new int[]{0, 85, 0}),
            new MonsterTable(57, 105, 99, 95, 14, 172, 152, 2, 1, new int[]{24, 1, 1, 24, 25, 1, 24, 25}, 4, new int[]{100, 0, 85}),
            new MonsterTable(62, 115, 104, 105, 3, 350, 143, 2, 5, new int[]{32, 20, 1, 32, 1, 1, 32, 1}, 2, new int[]{0, 12, 100}),
            new MonsterTable(55, 107, 110, 240, 40, 0, 0, 2, 0, new int[]{1, 18, 25, 1, 24, 25, 24, 1}, 2, new int[]{38, 0, 0}),
            new MonsterTable(90, 130, 150, 300, 0, 0, 0, 1, 6, new int[]{34, 34, 1, 1, 33, 32, 1, 32}, 0, new int[]{60, 0, 0}),
        };

        //攻撃パターン
        public static final int[][] attack_pttern = {
            { 32, 32, 32, 32, 32, 32, 32, 288 },
            { 38, 38, 34, 34, 30, 30, 26, 282 },
            { 46, 42, 38, 34, 30, 26, 22, 274 },
            { 100, 50, 30, 25, 20, 15, 10, 262 },
            { 64, 64, 64, 13, 13, 13, 13, 268 },
        };

        //エンカウント情報
        public static final int[] encount_tile = {
            3, 3, 2, 2, 3, 5, 4, 5,
            3, 2, 1, 2, 3, 3, 4, 5,
            4, 1, 0, 0, 2, 3, 4, 5,
            5, 1, 1, 12, 6, 6, 6, 6,
            5, 5, 4, 12, 9, 7, 7, 7,
            10, 9, 8, 12, 12, 12, 8, 7,
            10, 10, 11, 12, 13, 13, 9, 8,
            11, 11, 12, 13, 13, 12, 9, 9,
        };
        /**
         * One entry per map id (35, MAP_MAX). Most are -1. The others are 7 and 13 to 19, all
         * inside 0 to 19, the index range of the 20-row tile_monster and tile_level tables;
         * encount_tile above (8 by 8, values 0 to 13) also stays in that range.
         */
        public static final int[] encount_tile2 = {
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 13, -1, -1, -1, -1, -1, -1, 19, 14,
            19, 14, 7, 15, 15, 16, 16, 17, 17, 17, 18, 18, 18, -1,
        };
        public static final int[] collision_encount = { 7, 6, 8, 12, 8, 10, 8 };
        /**
         * 20 rows of five values each, all between 1 and 38, so every entry is a valid row number
         * of the 40-row monstertbl; row 19, for example, is {4, 5, 7, 8, 8}.
         */
        public static final int[][] tile_monster = {
            { 1, 1, 1, 2, 2 }, { 1, 2, 2, 2, 3 }, { 1, 2, 3, 4, 4 }, { 2, 2, 3, 4, 3 }, { 4, 5, 6, 6, 7 },
            { 4, 5, 6, 7, 12 }, { 6, 7, 12, 13, 5 }, { 12, 13, 14, 15, 15 }, { 14, 16, 14, 19, 26 }, { 16, 16, 19, 22, 26 },
            { 22, 23, 24, 27, 29 }, { 24, 27, 28, 29, 17 }, { 27, 28, 29, 30, 32 }, { 30, 31, 32, 32, 33 },
            { 9, 10, 11, 12, 13 }, { 18, 19, 20, 21, 24 }, { 30, 31, 32, 33, 34 }, { 33, 34, 35, 35, 36 },
            { 33, 36, 37, 37, 38 }, { 4, 5, 7, 8, 8 },
        };
        /**
         * 20 values, one per tile_monster row, so a row number picked for one table is also valid
         * in the other.
         */
        public static final int[] tile_level = {
            0, 1, 2, 4, 5, 8, 9, 12, 14, 15, 20, 21, 22, 23, 11, 13, 24, 25, 26, 7,
        };

        //魔法情報 { 種別, 修得レベル, 消費MP }
        static final JumonTable[] jumontbl = {
            new JumonTable(3, 3, 3), new JumonTable(2, 4, 2), new JumonTable(2, 7, 2),
            new JumonTable(1, 9, 2), new JumonTable(2, 10, 2), new JumonTable(1, 12, 6), new JumonTable(1, 13, 1),
            new JumonTable(1, 15, 2), new JumonTable(3, 17, 8), new JumonTable(2, 19, 5),
        };

        //サウンド対応表
        public static final int[][] sound_tbl = {
            { -1, 0, -1, -1 },
            { 1, -1, -1, -1 },
            { 2, -1, -1, -1 },
            { 2, -1, -1, -1 },
            { 2, -1, -1, -1 },
            { 2, -1, -1, -1 },
            { 2, -1, -1, -1 },
            { -1, -1, 7, -1 },
            { -1, -1, 8, -1 },
            { -1, 9, -1, -1 },
            { -1, -1, 10, -1 },
            { 11, -1, -1, -1 },
            { 12, -1, -1, -1 },
            { -1, -1, 13, -1 },
            { -1, 14, -1, -1 },
            { -1, 15, -1, -1 },
            { 16, -1, -1, -1 },
            { 17, -1, -1, -1 },
            { 18, -1, -1, -1 },
            { -1, -1, 19, -1 },
            { 20, -1, -1, -1 },
            { -1, -1, 21, -1 },
            { 22, -1, -1, -1 },
            { -1, -1, 23, -1 },
            { 24, -1, -1, -1 },
            { 25, -1, -1, -1 },
            { -1, -1, -1, 26 },
            { -1, -1, -1, 27 },
            { -1, -1, -1, 28 },
            { -1, -1, -1, 29 },
            { -1, -1, -1, 30 },
            { -1, -1, -1, 31 },
            { -1, -1, -1, 32 },
            { -1, -1, -1, 33 },
            { -1, -1, -1, 34 },
            { -1, -1, -1, 35 },
            { -1, -1, -1, 36 },
            { -1, -1, -1, 37 },
            { -1, 38, -1, -1 },
            { -1, -1, -1, 39 },
            { -1, -1, -1, 40 },
            { -1, -1, -1, 41 },
            { -1, -1, -1, 42 },
            { -1, -1, -1, 43 },
            { -1, -1, -1, 44 },
            { -1, -1, -1, 45 },
            { -1, -1, -1, 46 },
            { -1, -1, -1, 47 },
            { -1, -1, -1, 48 },
            { -1, -1, -1, 49 },
            { -1, -1, -1, 50 },
            { -1, -1, -1, 51 },
            { -1, -1, -1, 52 },
            { -1, -1, -1, 53 },
            { -1, -1, -1, 54 },
            { -1, -1, -1, 55 },
            { 56, -1, -1, -1 },
        };
 
         /*
         * マップリンク
         */
	    //ワールドマップ
	    private final MapLink[] maplink_WM = {
	        new MapLink(   752,752, 1, 200, 480, 3),
	        new MapLink(   760,752, 1, 200, 480, 3),
	        new MapLink(   768,752, 1, 200, 480, 3),
	        new MapLink(   824,720, 5,  48, 296, 1),
	        new MapLink(   832,720, 5,  48, 296, 1),
	        new MapLink(   840,720, 5,  48, 296, 1),
	        new MapLink(  1688,1216, 6, 496, 256, 2),
	        new MapLink(  1696,1216, 6, 496, 256, 2),
	        new MapLink(  1704,1216, 6, 496, 256, 2),
	        new MapLink(   88, 96, 7, 416, 256, 2),
	        new MapLink(   96, 96, 7, 416, 256, 2),
	        new MapLink(  104, 96, 7, 416, 256, 2),
	        new MapLink(  1728, 224, 8, 448, 496, 3),
	        new MapLink(  1736, 224, 8, 448, 496, 3),
	        new MapLink(  1216, 1696, 9, 280, 32, 0),
	        new MapLink(  1224, 1696, 9, 280, 32, 0),
	        new MapLink(  1232, 1696, 9, 280, 32, 0),
	        new MapLink(   448,1488,12, 96, 208, 1),
	        new MapLink(   456,1488,12, 96, 208, 1),
	        new MapLink(   464,1488,12, 96, 208, 1),
	        new MapLink(    1360,   80,13, 128, 96, 3),
	        new MapLink(  1792,1808,15, 128, 128, 3),
	        new MapLink(  512, 256, 17, 64, 64, 0),
	        new MapLink(  528, 976, 19, 320, 240, 0),
	        new MapLink(  1728, 768, 21, 32, 32, 0),
	        new MapLink(  1728, 848, 21, 32, 960, 0),
	        new MapLink(   848, 816,26, 232, 456, 3),
	        new MapLink(   856, 816,26, 232, 456, 3),
	        new MapLink(   864, 816,26, 232, 456, 3),
	    };
 
	    //ワールドマップ　イベント
	    private final PosEvent[] posevt_WM = {
			new PosEvent( 1408, 1872, 0x8f, 21, true ),
        };

	    //M10
	    private final MapLink[] maplink_M10 = {
	        new MapLink(  -1 ,  -1, 0, 760, 768,  0),   	//0	ワールドマップ
	        new MapLink( 240 ,128, 2, 208, 368,  0),    	//1	M11
	        new MapLink(496,480, 4, 192, 304, 0),	    //2	M12
	    };

	    /**
	     * No event here carries PUPPET_EVENT, so setPuppetEvent shows each one as message event &
	     * 0xFFFF. Event 4 appears on two puppets (176, 448 and 224, 448), so both show the same
	     * message. Kinds 5 and 13 give setMesse 0, kind 14 gives 1.
	     */
	    private final MapPuppet[] mappuppet_M10 = {
	        new MapPuppet(  5 ,256, 112,  2, 0, 0),
	        new MapPuppet(  5 ,256, 144,  2, 0, 1),
	        new MapPuppet( 13, 208, 208, 0, 33, 2),
	        new MapPuppet( 14, 160, 240, 0, 33, 3),
	        new MapPuppet(  5, 176, 448,1, 0, 4),
	        new MapPuppet(  5, 224, 448,2, 0, 4),
	        new MapPuppet(  5, 336, 320, 0, 1, 5),
	        new MapPuppet(  5, 272, 336,4, 0, 6),
	        new MapPuppet(  6, 352, 432, 2, 0, 7),
	        new MapPuppet(  7, 96, 368, 1, 1, 8),
	        new MapPuppet( 11, 128, 416,0, 0, 9),
	        new MapPuppet(  4, 48, 144,1, 0, 10),
	        new MapPuppet( 13, 160, 48,0, 0, 11),
	        new MapPuppet( 14, 144,48,0, 0, 12),
	        new MapPuppet(  5, 304,48,1, 2, 13),
	        new MapPuppet(  4,416, 208, 0, 1, 14),
	        new MapPuppet( 12, 352, 224,0, 0, 15),
	        new MapPuppet(9, 344, 192,0, 0, 16),
	        new MapPuppet( 5, 448, 256,2, 0, 17),
	        new MapPuppet(  4,416, 352,3,0, 18),
	        new MapPuppet( 14, 464, 96,2, 0, 19),
	        new MapPuppet( 7,416,  32,  0, 0, 20),
	        new MapPuppet(  5, 80, 256,3, 0, 21)
	    };
	    /**
	     * Modes 42 (0x2A) and 40 (0x28) have MODE_TSUBO, so events 1 to 3 are pots on posevt_info
	     * rows 1 to 3: row 1 pays item 18, rows 2 and 3 pay nothing. Modes 66, 68 and 72 are 0x40
	     * plus one direction bit, with none of TSUBO, TANSU or POS, so event 16 goes to
	     * app.event.set.
	     */
	    private final PosEvent[] posevt_M10 = {
	        new PosEvent(   320, 288,42,1, false),
	        new PosEvent(   336, 288,40,2, false),
	        new PosEvent(   352, 288,40,3, false),
	        new PosEvent(   336,432,66,16, false),
	        new PosEvent(   64,144,68,16, false),
	        new PosEvent(   416,48,72,16, false),
	    };
	    /**
	     * Boxes 4 to 7: box_info gives 335 gold (plus GetRand(16)), item 22, item 37 and item 36.
	     * box_M10ED repeats these numbers at the same positions, so their opened state carries
	     * over between the two maps.
	     */
	    private final TreasureBox[] box_M10 = {
	        new TreasureBox(  32,208,4 ),
	        new TreasureBox(  48,224,5 ),
	        new TreasureBox(  32,240,6 ),
	        new TreasureBox(  48,256,7 ),
	    };
	    /**
	     * Type 0 draws with mo 2. Door numbers 2 and 3 share their doorflg slots with M20, M30,
	     * M40, M50 and M60 doors of the same number, and allInitDoor clears all of them together.
	     */
	    private final Door[] door_M10 = {
	        new Door( 0,320,112, 2 ),
	        new Door( 0,96,240,3 ),
	    };
 
	    //M11
	    private final MapLink[] maplink_M11 = {
	        new MapLink(208, 368, 1, 240, 128, 0),	    //0	M10
	    };

	    /**
	     * The first and last puppets carry PUPPET_EVENT | 1 and | 2, so they run event ids 1 and 2
	     * through app.event. The other four show messages 1 to 4.
	     */
	    private final MapPuppet[] mappuppet_M11 = {
	        new MapPuppet(2,176, 160,0, 0, PUPPET_EVENT | 1),
	        new MapPuppet(3,240, 208,3, 9, 1),
	        new MapPuppet(5,176, 304,1, 0, 2),
	        new MapPuppet(5,240,304,2, 0, 3),
	        new MapPuppet(3,144,208,3, 16, 4),
	        new MapPuppet(1,240,160, 0, 16, PUPPET_EVENT | 2),
	    };
 
	    //M11OP
	    private final MapLink[] maplink_M11OP = {
	        new MapLink(208, 368, 1, 240, 128, 0),	    //0	M10
	    };

	    /**
	     * Same kinds and positions as the first four puppets of mappuppet_M11, with the first two
	     * events swapped in kind: the first puppet shows message 1, and the second runs event 1
	     * through app.event.
	     */
	    private final MapPuppet[] mappuppet_M11OP = {
	        new MapPuppet(2,176, 160,0, 0, 1),
	        new MapPuppet(3,240, 208,3, 1, PUPPET_EVENT | 1),
	        new MapPuppet(5,176, 304,1, 0, 2),
	        new MapPuppet(5,240,304,2, 0, 3),
	    };

	    /**
	     * Boxes 1 to 3: 120 gold (paid exactly, since 120 is not one of the randomised values),
	     * item 19 and item 22.
	     */
	    private final TreasureBox[] box_M11OP = {
	        new TreasureBox(  192,208, 1 ),
	        new TreasureBox(  208,208, 2 ),
	        new TreasureBox(  224,208, 3 ),
	    };
	    /**
	     * All six pieces use door number 1, so opening any one sets doorflg[1] and none of them is
	     * drawn after that. Types 265, 267, 268 and 270 exceed 0x100 and never collide; only 10
	     * and 13 can be hit. mo runs 11 to 16 in reading order, and 16 has low nibble 0 with 16 in
	     * the high bits.
	     */
	    private final Door[] door_M11OP = {
	        new Door(265,192,320,1),
	        new Door(10,208,320,1),
	        new Door(267,224,320,1),
	        new Door(268,192,336,1),
	        new Door(13,208,336,1),
	        new Door(270,224,336,1),
	    };
 
	    //M12
	    private final MapLink[] maplink_M12 = {
	        new MapLink(192, 304, 1, 496, 480, 0),	    //	M10
	    };

	    /**
	     * Both puppets are kind 6 (setMesse gives 0). The first runs event 1 through app.event;
	     * the second shows message 1.
	     */
	    private final MapPuppet[] mappuppet_M12 = {
	        new MapPuppet(6,192, 256, 0, 0, PUPPET_EVENT | 1),
	        new MapPuppet(6,344, 256, 4, 16, 1),
	    };
        /**
         * Mode 26 (0x1A) and 28 (0x1C) are TANSU with up plus right or left. Events 4 and 5 read
         * posevt_info rows 4 and 5, items 18 and 38, and setPosEvent shows message type 3 with
         * variant 2 when the item is added or 3 when it is refused.
         */
        private final PosEvent[] posevt_M12 = {
	        new PosEvent(   336, 224,26,4, false),
	        new PosEvent(   352, 224,28,5, false),
	    };
        /**
         * Box 8 holds item 29, ITEM_TAIYOUNOISI, one of the five items for which eventSetBox adds
         * 2 to the message number, giving 5 or 6.
         */
        private final TreasureBox[] box_M12 = {
	        new TreasureBox(  192,192,8 ),
	    };
	    
	    //M20
	    private final MapLink[] maplink_M20 = {
	        new MapLink( -1, -1, 0, 832, 728,  0),  	//0 ワールドマップ
	    };

	    /**
	     * Messages run 0 to 19, except rows 6 and 12, which carry PUPPET_EVENT | 2 and | 1 and go
	     * to app.event instead.
	     */
	    private final MapPuppet[] mappuppet_M20 = {
	        new MapPuppet(13, 128,304,0,1, 0),
	        new MapPuppet(12, 112, 192,0, 0, 1),
	        new MapPuppet(4, 224, 256,3,0, 2),
	        new MapPuppet(5, 224, 144,0,33, 3),
	        new MapPuppet(7, 288, 192,2,33, 4),
	        new MapPuppet(13, 368, 224, 0, 0, 5),
	        new MapPuppet(6, 432, 224, 1, 0, PUPPET_EVENT | 2),
	        new MapPuppet(5, 504, 80, 4, 0, 7),
	        new MapPuppet(5, 464, 304, 0, 1, 8),
	        new MapPuppet(4, 368, 352, 0, 0, 9),
	        new MapPuppet(14,288, 432,1,0, 10),
	        new MapPuppet(7, 384, 448,0,0, 11),
	        new MapPuppet(13,384,512,0,3, PUPPET_EVENT | 1),
	        new MapPuppet(6,232, 496, 4, 0, 13),
	        new MapPuppet(4,128,480,1,1, 14),
	        new MapPuppet(7,128, 128,0,0, 15),
	        new MapPuppet(8,448,128,2,0, 16),
	        new MapPuppet(12,224,400,2,0, 17),
	        new MapPuppet( 7, 464, 464,2, 0, 18),
	        new MapPuppet( 12, 176, 496,3, 0, 19),
	    };
	    /**
	     * Mode 45 (0x2D) is TSUBO with down, left and up; its event 6 reads posevt_info row 6,
	     * which is empty, so the pot message uses variant 0. Mode 24 (TANSU, up) event 7 is also
	     * empty. Mode 28, event 8, pays item 21.
	     */
	    private final PosEvent[] posevt_M20 = {
	        new PosEvent(   448, 224,45,6, false),
	        new PosEvent(   96, 400,24,7, false),
	        new PosEvent(   208, 464,28,8, false),
	        new PosEvent(   128,144,72,16, false),
	        new PosEvent(   432,128,66,16, false),
	        new PosEvent(   208,400,66,16, false),
	        new PosEvent(   448,464,66,16, false),
	        new PosEvent(   176,480,65,16, false),
	    };
	    /**
	     * Door numbers 1 and 2, shared by number with doors on other maps.
	     */
	    private final Door[] door_M20 = {
	        new Door( 0,400,160, 1 ),
	        new Door( 0,144,432, 2 ),
	    };
        
	    //M30
	    private final MapLink[] maplink_M30 = {
	        new MapLink( -1, -1, 0, 1696, 1224,  0),    //0 ワールドマップ
	    };

	    /**
	     * Every event is a plain message id from 0 to 19. Kinds 17 and 18 give setMesse 1 and 0.
	     */
	    private final MapPuppet[] mappuppet_M30 = {
	        new MapPuppet(14, 416, 256,2,1, 0),
	        new MapPuppet(11, 256, 224,1,1, 1),
	        new MapPuppet(18, 432, 336,3,0, 2),
	        new MapPuppet( 5, 176, 288,0,1, 3),
	        new MapPuppet(7, 144, 384,0,0, 4),
	        new MapPuppet(14, 144, 400,3,0, 5),
	        new MapPuppet(4, 128,432,3,33, 6),
	        new MapPuppet(17, 80, 400,1,0, 7),
	        new MapPuppet(4, 288, 448,2,1, 8),
	        new MapPuppet(6, 128, 240,2,0, 9),
	        new MapPuppet(5, 416, 208,3,1, 10),
	        new MapPuppet(14, 288, 144,0,0, 11),
	        new MapPuppet(13, 208, 160,3,1, 12),
	        new MapPuppet(14, 480, 48,0,1, 13),
	        new MapPuppet(13, 32, 448,1,0, 14),
	        new MapPuppet(12, 288, 320,1,0, 15),
	        new MapPuppet(7, 416, 144,0,0, 16),
	        new MapPuppet(6, 96, 144,1,6, 17),
	        new MapPuppet(6, 360, 400,4,0, 18),
	        new MapPuppet(7, 384, 96,0,0, 19),
	    };
	    /**
	     * Mode 40 pots: event 13's row is {117, -1}, paying 117 + GetRand(8) gold, and event 14
	     * pays item 40. The mode 26 chest, event 15, gives item 21. The mode 28 chest uses event
	     * 16, reading posevt_info row 16 (empty) and setting posevtflg[16]. The remaining event-16
	     * entries do not touch posevtflg.
	     */
	    private final PosEvent[] posevt_M30 = {
	        new PosEvent(   112, 80,40,13, false),
	        new PosEvent(   128,80,40,14, false),
	        new PosEvent(   288,128,26,15, false),
	        new PosEvent(   400,320,28,16, false),
	        new PosEvent(   96,400,68,16, false),
	        new PosEvent(   304,320,68,16, false),
	        new PosEvent(   416,160,72,16, false),
	        new PosEvent(   96,128,65,16, false),
	        new PosEvent(   112,128,65,16, false),
	    };
	    /**
	     * Box 13 holds item 38.
	     */
	    private final TreasureBox[] box_M30 = {
	        new TreasureBox(  432, 384,13 ),
	    };
        /**
         * Door numbers 1 and 2, the same flag slots as M20's doors.
         */
        private final Door[] door_M30 = {
	        new Door( 0,384,368, 1 ),
	        new Door( 0,400,400, 2 ),
	    };
 
	    //M40
	    private final MapLink[] maplink_M40 = {
	        new MapLink(  -1, -1, 0, 96, 104, 0),    //0 ワールドマップ
	        new MapLink( 400, 48,22, 256,432 , 0),      //1	D40
	    };

	    /**
	     * Messages 0 to 11, then two puppets with PUPPET_EVENT | 2 and | 1 that go to app.event.
	     */
	    private final MapPuppet[] mappuppet_M40 = {
	        new MapPuppet( 15, 368, 272, 2, 0,  0),
	        new MapPuppet( 14, 304, 272, 0, 1, 1),
	        new MapPuppet( 4, 224, 304, 0, 1, 2),
	        new MapPuppet( 6, 144, 336,3, 0, 3),
	        new MapPuppet( 13, 144, 224, 0, 0, 4),
	        new MapPuppet( 12, 384, 304,2, 0, 5),
	        new MapPuppet( 7, 272,336,3, 0, 6),
	        new MapPuppet( 7, 192,240, 2, 0, 7),
	        new MapPuppet( 13, 400,176, 0,33, 8),
	        new MapPuppet( 5, 368,160, 3, 0, 9),
	        new MapPuppet( 5, 336,160, 3, 0, 10),
	        new MapPuppet( 7, 288,96, 0,1, 11),
	        new MapPuppet( 17, 176,128, 0, 0, PUPPET_EVENT | 2),
	        new MapPuppet( 6, 352,48,1, 0, PUPPET_EVENT | 1),
	    };
	    /**
	     * All three are event-16 triggers through app.event, facing right (66) or down (65).
	     */
	    private final PosEvent[] posevt_M40 = {
	        new PosEvent(   368, 304,66,16, false),
	        new PosEvent(   272, 320,65,16, false),
	        new PosEvent(   176,240,66,16, false),
	    };
	    /**
	     * Boxes 9 to 11: 630 gold (paid exactly), item 19 and item 3.
	     */
	    private final TreasureBox[] box_M40 = {
	        new TreasureBox(  256,96,9 ),
	        new TreasureBox(  272,96,10 ),
	        new TreasureBox(  272,112,11 ),
	    };
	    /**
	     * Door numbers 1 and 2, again shared by number across maps.
	     */
	    private final Door[] door_M40 = {
	        new Door( 0,384,224, 1 ),
	        new Door( 0,176,160, 2 ),
	    };

	    //M50
	    private final MapLink[] maplink_M50 = {
	        new MapLink(  -1, -1, 0, 1728, 232,  0),    //  0	ワールドマップ
	    };

	    /**
	     * The ninth puppet carries PUPPET_EVENT | 1 and goes to app.event; the rest show messages
	     * 0 to 16, with 8 skipped.
	     */
	    private final MapPuppet[] mappuppet_M50 = {
	        new MapPuppet( 13, 464, 416,3,1, 0),
	        new MapPuppet( 12, 368, 336, 3, 0, 1),
	        new MapPuppet( 14, 384,320,2, 0, 2),
	        new MapPuppet( 5,336,288, 2, 1, 3),
	        new MapPuppet( 4,480,336,1, 4, 4),
	        new MapPuppet( 17,480,256,0,1, 5),
	        new MapPuppet( 18,504,128,4,0, 6),
	        new MapPuppet( 14,352,144,0,0, 7),
	        new MapPuppet( 14,272,144,0,0, PUPPET_EVENT | 1),
	        new MapPuppet( 7,272,240,1,1, 9),
	        new MapPuppet( 6,160,144,0,0, 10),
	        new MapPuppet( 13,256,432,0,1, 11),
	        new MapPuppet( 5,176,496,1,5, 12),
	        new MapPuppet( 18,512,320,2,0, 13),
	        new MapPuppet( 7,448,192,3,0, 14),
	        new MapPuppet( 7,368,464,3,8, 15),
	        new MapPuppet( 6,192,336,2,0, 16),
	    };
	    /**
	     * Mode 24 chests with events 9 to 12: rows 9 and 11 are empty, row 10 pays item 39 and row
	     * 12 item 8. The 0x8f entry is a MODE_POS placed item, event 22, item 26. It triggers only
	     * on an exact match at (380, 280) after scaling, with no 0.
	     */
	    private final PosEvent[] posevt_M50 = {
	        new PosEvent(   272, 112,24,9, false),
	        new PosEvent(   288, 112,24,10, false),
	        new PosEvent(   304, 112,24,11, false),
	        new PosEvent(   320, 112,24,12, false),
	        new PosEvent(   160, 160,72,16, false),
	        new PosEvent(   496,320,66,16, false),
	        new PosEvent(   448,176,65,16, false),
	        new PosEvent(   352,464,66,16, false),
	        new PosEvent(   304,224,0x8f,22, true),
        };
	    /**
	     * Door numbers 1 and 2.
	     */
	    private final Door[] door_M50 = {
	        new Door( 0,256,320,1 ),
	        new Door( 0,160,352,2 ),
	    };
	    
	    //M60
	    private final MapLink[] maplink_M60 = {
	        new MapLink(  -1 ,  -1,  0, 1224, 1680,   0),//0 ワールドマップ
	        new MapLink(  80, 80, 10, 112, 128,   0),//1	M61
	        new MapLink( 496,   80, 11,    112,  112,   0),//2	M62
	    };

	    /**
	     * Messages skip 1 and 13. The thirteenth and last puppets carry PUPPET_EVENT | 2 and | 1
	     * and run through app.event.
	     */
	    private final MapPuppet[] mappuppet_M60 = {
	        new MapPuppet( 5, 288, 144, 2, 1, 0),
	        new MapPuppet( 4, 224, 160, 3, 1, 2),
	        new MapPuppet( 5, 96, 144, 2, 0, 3),
	        new MapPuppet( 18, 80,240, 1, 0, 4),
	        new MapPuppet( 12, 96,320, 3, 7, 5),
	        new MapPuppet( 14,176, 368,3,1, 6),
	        new MapPuppet( 7,448, 304,0,1, 7),
	        new MapPuppet( 8,448,368, 3,1, 8),
	        new MapPuppet( 7,400,112,3,1, 9),
	        new MapPuppet( 7,176,96,0, 0, 10),
	        new MapPuppet( 7,160,240,2,0, 11),
	        new MapPuppet( 14,400,256,2,0, 12),
	        new MapPuppet( 6,496, 160,3,0, PUPPET_EVENT | 2),
	        new MapPuppet( 18, 448, 240,1,0, 14),
	        new MapPuppet( 13, 400, 448,0,1, 15),
	        new MapPuppet( 8, 480, 512,3,1, 16),
	        new MapPuppet( 17, 272, 304,0,0, 17),
	        new MapPuppet( 6, 280, 560,3, 0, 18),
	        new MapPuppet( 7, 96, 512,0, 0, PUPPET_EVENT | 1),
	    };
	    /**
	     * The first three are chests: event 17 (mode 28) pays item 40, 18 (mode 26) item 22, and
	     * 19 (mode 28) item 37. The rest are event-16 triggers facing various single sides.
	     */
	    private final PosEvent[] posevt_M60 = {
	        new PosEvent( 208,80,28,17, false),
	        new PosEvent( 112, 464,26,18, false),
	        new PosEvent( 448, 448,28,19, false),
	        new PosEvent( 96, 240,68,16, false),
	        new PosEvent( 384,112, 66,16, false),
	        new PosEvent( 384,128, 66,16, false),
	        new PosEvent( 176,112,72,16, false),
	        new PosEvent( 144, 240,66,16, false),
	        new PosEvent( 384,256, 66,16, false),
	        new PosEvent( 496,176, 72,16, false),
	        new PosEvent( 464,240,68,16, false),
	        new PosEvent( 400,464,72,16, false),
	        new PosEvent( 416, 464,72,16, false),
	        new PosEvent( 464, 512,66,16, false),
	        new PosEvent( 464, 528,66,16, false),
	        new PosEvent( 464, 544,66,16, false),
	        new PosEvent( 272, 544,65,16, false),
	        new PosEvent( 288, 544,65,16, false),
	    };
	    
	    /**
	     * Door numbers 1 to 5, the highest used in this file, inside DOOR_LENGTH.
	     */
	    private final Door[] door_M60 = {
	        new Door( 0,464,192,1 ),
	        new Door( 0,112,400,2 ),
	        new Door( 0,176,464,3 ),
	        new Door( 0,272,448,4 ),
	        new Door( 0,288,448,5 ),
	    };

	    //M61
	    private final MapLink[] maplink_M61 = {
	        new MapLink(  112, 128,9, 80,80,   0),//0 M60
	    };

	    /**
	     * A single kind-12 puppet (setMesse gives 1) showing message 0.
	     */
	    private final MapPuppet[] mappuppet_M61 = {
	        new MapPuppet( 12, 112,80,0, 0, 0),
	    };

	    /**
	     * Mode 72 opens only the up side, so checkCollisionPosEvent passes only with muki 3.
	     */
	    private final PosEvent[] posevt_M61 = {
	        new PosEvent( 112,96,72,16, false),
	    };

	    //M62
	    private final MapLink[] maplink_M62 = {
	        new MapLink(  112, 112, 9,  496, 80,   0),//0	M60
	        new MapLink(  160, 112,-2,  528, 80,   0),
	    };

	    /**
	     * A single kind-5 puppet showing message 0.
	     */
	    private final MapPuppet[] mappuppet_M62 = {
	        new MapPuppet( 5, 128,96,0, 0, 0),
	    };
	    
	    //M70
	    private final MapLink[] maplink_M70 = {
	        new MapLink(  -1, -1, 0,  456, 1496,   0),//0 ワールドマップ
	    };

	    /**
	     * A single puppet whose event, PUPPET_EVENT | 1, runs event id 1 through app.event.
	     */
	    private final MapPuppet[] mappuppet_M70 = {
	        new MapPuppet( 15, 176, 208, 2, 16, PUPPET_EVENT | 1),
	    };
	    /**
	     * 0x8f MODE_POS placed item with event 23, item 14, hit only at the exact scaled point
	     * (480, 360).
	     */
	    private final PosEvent[] posevt_M70 = {
		    new PosEvent( 384,288,0x8f, 23, true),
	    };

	    //H10
	    private final MapLink[] maplink_H10 = {
	        new MapLink( 128, 112, 0, 1360,   88,  0),  //0	ワールドマップ
	        new MapLink( 128,   64, 14, 112, 176,  3),  //1	H11
	    };
	    
	    //H11
	    private final MapLink[] maplink_H11 = {
	        new MapLink( 112, 176, 13, 128,  64,  0),    //0	H10
	    };

	    /**
	     * One puppet running event 1 through app.event.
	     */
	    private final MapPuppet[] mappuppet_H11 = {
	        new MapPuppet( 6, 96,112,0, 0, PUPPET_EVENT | 1),
	    };
	    
	    /**
	     * Box 12 holds item 28, ITEM_AMAGUMONOTUE, so eventSetBox shows message 5 or 6.
	     */
	    private final TreasureBox[] box_H11 = {
	        new TreasureBox(  96,80,12 ),		    
	    };
	    
	    //H20
	    private final MapLink[] maplink_H20 = {
	        new MapLink( 128, 144, 0, 1792, 1816,  0),	    //0	ワールドマップ
	        new MapLink( 128,   64, 16, 176, 192,  3),	    //1	H21
	    };

	    //H21
	    private final MapLink[] maplink_H21 = {
	        new MapLink( 176, 192,15,  128,  64,  0),	    //0	H20
	    };

	    /**
	     * One puppet running event 1 through app.event.
	     */
	    private final MapPuppet[] mappuppet_H21 = {
	        new MapPuppet( 6, 112,144,0, 0, PUPPET_EVENT | 1),
	    };
	    
	    /**
	     * Box 14 holds item 32, ITEM_NIJINOSIZUKU, another of the five items that move the message
	     * to 5 or 6.
	     */
	    private final TreasureBox[] box_H21 = {
	        new TreasureBox(  112,96,14 ),		    
	    };

	    //D10
	    private final MapLink[] maplink_D10 = {
	        new MapLink(    64,    64, 0, 512, 264,  0),//0 ワールドマップ
	        new MapLink(   368,   368,18, 320, 352,  0),//1	D11
	    };

	    //D11
	    private final MapLink[] maplink_D11 = {
	        new MapLink(  320, 352, 17, 368, 368,   0),//0	D10
	    };
	    
	    /**
	     * Mode 8 opens only the up side. The event is PUPPET_EVENT itself (0x10000), so
	     * setPosEvent shows message 0, the low 16 bits.
	     */
	    private final PosEvent[] posevt_D11 = {
	        new PosEvent( 336,96, 8,PUPPET_EVENT, false),
	        new PosEvent( 352,96, 8,PUPPET_EVENT, false),
	    };

	    //D20
	    private final MapLink[] maplink_D20 = {
	        new MapLink( 320, 240,0,  528, 976,  0),    //0 ワールドマップ
            new MapLink(   112,   80,20,    64, 64,  0),    //1	D21
            new MapLink(   112,  544,20,    64, 512,  0),   //2	D21
	        new MapLink(   624,  640,20, 576, 672,  0),    //3	D21
	    };

	    /**
	     * Box 15 pays 335 plus GetRand(16) gold.
	     */
	    private final TreasureBox[] box_D20 = {
	        new TreasureBox( 320,512, 15 ),
	    };

	    /**
	     * Four pieces with types 1 to 4 (mo 3 to 6) sharing door number 1, so one touch opens and
	     * hides all four.
	     */
	    private final Door[] door_D20 = {
	        new Door( 1,64,576, 1 ),
	        new Door( 2,80,576, 1 ),
	        new Door( 3,64,592, 1 ),
	        new Door( 4,80,592, 1 ),
	    };

	    //D21
	    private final MapLink[] maplink_D21 = {
	        new MapLink( 64,64,19, 112,80,  0),     //0 D20
	        new MapLink( 64,512,19, 112,544,  0),   //1 D20
	        new MapLink( 576,672,19, 624,640,  0),  //2 D20
	    };

	    /**
	     * Boxes 16 to 21: 530 gold (plus GetRand(8)), item 19, 35, 16, 39 and 37. Box 17 at (528,
	     * 80) is the one eventSetBox may swap for ITEM_SINOKUBIKAZARI.
	     */
	    private final TreasureBox[] box_D21 = {
	        new TreasureBox(  384,80,16 ),
	        new TreasureBox(  528, 80,17 ),
	        new TreasureBox(  368,368, 18 ),
	        new TreasureBox(  592,352, 19 ),
	        new TreasureBox(  352,576, 20 ),
	        new TreasureBox(  352,592, 21 ),
	    };
        //D30
	    private final MapLink[] maplink_D30 = {
	        new MapLink(  32, 32, 0, 1728, 768,   0),//0	ワールドマップ
	        new MapLink(  32, 960, 0, 1728, 856,   0),//1	ワールドマップ
	    };

	    /**
	     * Both puppets carry PUPPET_EVENT, running event ids 1 and 2 through app.event.
	     */
	    private final MapPuppet[] mappuppet_D30 = {
	        new MapPuppet( 1, 176, 624, 1, 0, PUPPET_EVENT | 1),
	        new MapPuppet( 22, 200, 688, 0, 0, PUPPET_EVENT | 2),
	    };

	    /**
	     * Types 1 to 4 under door number 1, the same four-piece layout as door_D20.
	     */
	    private final Door[] door_D30 = {
	        new Door( 1,96,672, 1 ),
	        new Door( 2,112,672, 1 ),
	        new Door( 3,96,688, 1 ),
	        new Door( 4,112,688, 1 ),
	    };

	    //D40
	    private final MapLink[] maplink_D40 = {
	        new MapLink(  256, 432, 7, 400,48,   0),    //0	M40
	        new MapLink(   112,640,23,  384,128,   0),  //1	D41
	    };

    	    /**
    	     * Boxes 22 to 24: item 22, 530 plus GetRand(8) gold, and item 38.
    	     */
    	    private final TreasureBox[] box_D40 = {
	        new TreasureBox(  432,80, 22 ),
	        new TreasureBox(  448,80, 23 ),
	        new TreasureBox(  464,80, 24 ),
	    };

	    /**
	     * Types 1 to 4 sharing door number 3.
	     */
	    private final Door[] door_D40 = {
	        new Door( 1,608,608, 3 ),
	        new Door( 2,624,608, 3 ),
	        new Door( 3,608,624, 3 ),
	        new Door( 4,624,624, 3 ),
	    };
  
   	    //D41
	    private final MapLink[] maplink_D41 = {
	        new MapLink( 384,128,22, 112,640,  0),
	        new MapLink( 64,96,24, 512,112,  0),
	        new MapLink( 432,96,24, 656,112,   0),
	        new MapLink( 64,400,24, 128,608,   0),
	        new MapLink( 432,400,24, 640,480,  0),
	        new MapLink( 192,256,24, 256,416,  0),
	    };
	    
	    //D42
	    private final MapLink[] maplink_D42 = {
	        new MapLink( 512,112,23,  64,96, 0),
	        new MapLink( 656,112,23, 432,96,  0),
	        new MapLink( 128,608, 23,  64,400, 0),
	        new MapLink( 640,480,23, 432,400,   0),
	        new MapLink( 256,416,23, 192,256,   0),
	        new MapLink( 352,224,25,    64,192,  0),
	        new MapLink( 400,352,25, 224,192,    0),
	    };
	    /**
	     * Box 25 pays 335 plus GetRand(16) gold. Box 26 holds item 27, ITEM_GINNOTATEGOTO, which
	     * moves the message to 5 or 6.
	     */
	    private final TreasureBox[] box_D42 = {
	        new TreasureBox(  80,80,25 ),
	        new TreasureBox(  496,288, 26 ),
	    };

     //D43
	    private final MapLink[] maplink_D43 = {
	        new MapLink(    64,192,24,    352,224,     0),
	        new MapLink(  224,192,24, 400,352,     0),
	    };   

	//D50
	    private final MapLink[] maplink_D50 = {
	        new MapLink( 240, 64, 27, 336, 48,  0),
	        new MapLink( 224, 464, 0, 856, 832,  0),
	        new MapLink( 232, 464, 0, 856, 832,  0),
	        new MapLink( 240, 464, 0, 856, 832,  0),
	        new MapLink ( 128,352,27, 176, 544,0),
	        new MapLink ( 352,352,27, 496, 544,0),
	    };
    
	/**
	 * The first entry (mode 8, PUPPET_EVENT) shows message 0 when approached facing up. The second
	 * is POS2 with event 1, hit only at exactly (300, 80) with no 0; setPosEvent runs it through
	 * app.event.set. It sits at the same data coordinates as D50's link to map 27.
	 */
	private final PosEvent[] posevt_D50 = {
	        new PosEvent(   240, 112,8,PUPPET_EVENT, false),
	        new PosEvent(   240, 64,0x10f,1, true),
	    };
	
	/**
	 * Two four-piece doors, numbers 1 and 2, with types 5 to 8 (mo 7 to 10).
	 */
	private final Door[] door_D50 = {
		        new Door( 5,112,208, 1 ),
		        new Door( 6,128,208, 1 ),
		        new Door( 7,112,224, 1 ),
		        new Door( 8,128,224, 1 ),
		        
		        new Door( 5,336,208, 2 ),
		        new Door( 6,352,208, 2 ),
		        new Door( 7,336,224, 2 ),
		        new Door( 8,352,224, 2 ),
		    };
	
	//D51
	    private final MapLink[] maplink_D51 = {
	        new MapLink (176,544,26, 128, 352, 0),
	        new MapLink (496,544,26, 352, 352, 0),
	        new MapLink (336,48,26,      240,64, 0),
	        new MapLink (496,640,28,      256,528, 0),
	        new MapLink (336,480,28,      320,304, 0),
	    };
	/**
	 * Box 27 holds item 7, ITEM_ROTONOTURUGI, one of the five items that move the message to 5 or
	 * 6.
	 */
	private final TreasureBox[] box_D51 = {
	        new TreasureBox(  336,416,27 ),
	    };
	
	/**
	 * Types 1 to 4 sharing door number 3.
	 */
	private final Door[] door_D51 = {
	        new Door( 1,320,96, 3 ),
	        new Door( 2,336,96, 3 ),
	        new Door( 3,320,112, 3 ),
	        new Door( 4,336,112, 3 ),
	    };
	
	//D52
	    private final MapLink[] maplink_D52 = {
	        new MapLink (256,528,27, 496,640, 0),
	        new MapLink (320,304,27, 336,480, 0),
	        new MapLink (352,528,29, 256,416, 0),
	        new MapLink (304,320,29, 304,320, 0),
	};
//D53
	    private final MapLink[] maplink_D53 = {
	        new MapLink (256,416,28, 352,528,  0),
	        new MapLink (304,320,28, 304,320,  0),
	        new MapLink (96,64,30, 96,112, 0),
	        new MapLink (192,176,30,144,304, 0),
	        new MapLink (368,96,30, 400,32, 0),
	    };
    
	/**
	 * Box 28 holds item 18. Box 29 pays 500 plus GetRand(4) gold.
	 */
	private final TreasureBox[] box_D53 = {
	        new TreasureBox(  80,272,28 ),
       new TreasureBox(  96,288,29 ),
	    };
//D54
	    private final MapLink[] maplink_D54 = {
	       new MapLink (96,112,29,96, 64, 0),
	       new MapLink (144,304,29,192, 176, 0),
	       new MapLink (400,32,29,368, 96, 0),
         	   new MapLink (256,400,31,144,368, 0),
         	   new MapLink (592,144,31,656, 64, 0),
	    };
    
	//D55
	private final MapLink[] maplink_D55 = {
 	      new MapLink (144,368,30,256,400, 0),
          new MapLink (656,64,30,592, 144, 0),
     	  new MapLink (176,64,31,144,368, 0),
    	  new MapLink (384,64,32,64,192, 0),
	    };

	//D56
	private final MapLink[] maplink_D56 = {
 	      new MapLink (64,192,31,384, 64, 0),
          new MapLink (400,192,33,192,576, 0),
	    };
	//D57
	private final MapLink[] maplink_D57 = {
	      new MapLink (192,576,32,400, 192, 3),
	    };
	/**
	 * Both puppets stand at the same spot with the same event, PUPPET_EVENT | 1; they differ in
	 * kind (19 and 20) and in mode.
	 */
	private final MapPuppet[] mappuppet_D57 = {
	      new MapPuppet( 19,288,464,0,0, PUPPET_EVENT | 1),
	      new MapPuppet( 20,288,464,0,16, PUPPET_EVENT | 1),
	    };
  
	    /**
	     * Boxes 30 to 38. Boxes 30 and 35 hold nothing, so the message variant is 0. 31 pays 500
	     * plus GetRand(4), 36 pays 417 plus GetRand(8), and the rest hold items 21, 22, 33, 18 and
	     * 37.
	     */
	    private final TreasureBox[] box_D57 = {
	        new TreasureBox(  208,224,30 ),
	        new TreasureBox(  224,224,31 ),
	        new TreasureBox(  240,224,32 ),
	        new TreasureBox(  208,240,33 ),
	        new TreasureBox(  256,240,34 ),
	        new TreasureBox(  208,256,35 ),
	        new TreasureBox(  224,256,36 ),
	        new TreasureBox(  240,256,37 ),
	        new TreasureBox(  256,256,38 ),
	    };
	/**
	 * Types 15 and 16 give mo 17 and 18: low nibbles 1 and 2, with 16 in the high bits. Both
	 * pieces share door number 4.
	 */
	private final Door[] door_D57 = {
	        new Door( 15,320,224,4 ),
	        new Door( 16,320,240, 4 ),
	    };
	 
	     //M10ED
	    private final MapLink[] maplink_M10ED = {
	        new MapLink(  -1 ,  -1, 0, 760, 760,   0),//0 ワールドマップ
	    };

	    /**
	     * Only the first puppet carries PUPPET_EVENT | 1; the rest show plain messages, with
	     * message 4 used by four puppets and 2 and 5 by two each.
	     */
	    private final MapPuppet[] mappuppet_M10ED = {
	        new MapPuppet(  2 ,192, 128,0, 0, PUPPET_EVENT | 1),
        	new MapPuppet(  1, 240, 160, 0, 16, 0),
	        new MapPuppet(  5 ,176, 224, 1, 0, 2),
	        new MapPuppet(  5 ,224, 224, 2, 0, 3),
	        new MapPuppet(  5 ,176, 208,1, 0, 4),
	        new MapPuppet(  5 ,224, 208,2, 0, 4),
	        new MapPuppet(  5 ,176, 192,1, 0, 5),
	        new MapPuppet(  5 ,224, 192,2, 0, 5),
	        new MapPuppet(  5 ,176, 176,1, 0, 4),
	        new MapPuppet(  5 ,224, 176,2, 0, 4),
            new MapPuppet(  5 ,176, 160,1, 0, 6),
	        new MapPuppet(  5 ,224, 160,2, 0, 2),
	        new MapPuppet(  14, 112, 272, 0, 0, 7),
	        new MapPuppet( 5, 272, 336,4, 0, 8),
	        new MapPuppet(  6, 352, 432, 2, 0, 9),
            new MapPuppet(  7, 112, 384,   1, 33, 10),
	        new MapPuppet( 11, 80, 352,0, 33, 11),
	    };

	    /**
	     * Repeats the first four rows of posevt_M10, including pot events 1 to 3, so their
	     * posevtflg state is shared with M10.
	     */
	    private final PosEvent[] posevt_M10ED = {
	        new PosEvent(   320, 288,42,1, false),
	        new PosEvent(   336, 288,40,2, false),
	        new PosEvent(   352, 288,40,3, false),
	        new PosEvent(   336,432,66,16, false),
	    };
	    /**
	     * Same numbers and positions as box_M10, so each box's opened state is shared between the
	     * two maps.
	     */
	    private final TreasureBox[] box_M10ED = {
	        new TreasureBox(  32,208,4 ),
	        new TreasureBox(  48,224,5 ),
	        new TreasureBox(  32,240,6 ),
	        new TreasureBox(  48,256,7 ),
	    };
	    private final Door[] door_M10ED = {
	        new Door( 0,320,112, 2 ),
	        new Door( 0,96,240,3 ),
	    };
 
	 //--------------------------------------------------------------------------
	 //   入手フラグ
	 //--------------------------------------------------------------------------
    
        public boolean[] eventflg = new boolean[EVENT_LENGTH];
        /**
         * Indexed by TreasureBox.no; true means opened. drawBox draws only these boxes, and
         * checkCollisionBoxEx adds 13 to its result for them.
         */
        public boolean[] boxflg = new boolean[BOX_LENGTH];
        /**
         * Indexed by PosEvent.event for placed items, chests and pots. setPosEvent sets the flag
         * on every touch of those kinds, even when nothing was paid.
         */
        public boolean[] posevtflg = new boolean[POSEV_LENGTH];
        /**
         * Indexed by Door.no. eventSetDoor sets a flag, and allInitDoor clears all of them.
         */
        public boolean[] doorflg = new boolean[DOOR_LENGTH];
    
      //--------------------------------------------------------------------------
	 //   マップ情報
	 //--------------------------------------------------------------------------
        public MapDataTable[] map = new MapDataTable[MAP_MAX];
    //--------------------------------------------------------------------------
    //   文字　アイテム情報
    //--------------------------------------------------------------------------
        public ItemTable2[] itemtbl2 = new ItemTable2[41];
        /**
         * Sized to the 10 spells and 40 monsters. setMessageData5 and setMessageData6 write from
         * index 0 up to the count byte they read.
         */
        public JumonTable2[] jumontbl2 = new JumonTable2[10];
        public MonsterTable2[] monstertbl2 = new MonsterTable2[40];
        public boolean datastore = false;

        public int disp_speed;
        public int fileno;
        public int key_pos;
        public int key_scale;
    
	    //--------------------------------------------------------------------------
	    //   コンストラクタ
	    //--------------------------------------------------------------------------
        public GameData()
	        {
            //マップ
            MAPDT_SET( MAP_WM, maplink_WM, null, posevt_WM, null, null );
            // Each call wraps one map's arrays into map[no]. The arrays passed here are already
            // built, because Java runs instance field initializers before the constructor body.
            MAPDT_SET( MAP_M10, maplink_M10, mappuppet_M10, posevt_M10, box_M10, door_M10 );
            MAPDT_SET( MAP_M11, maplink_M11, mappuppet_M11, null, null, null );
            // M11OP has boxes and doors but no position events, so its posevt count is 0.
            MAPDT_SET( MAP_M11OP, maplink_M11OP, mappuppet_M11OP, null, box_M11OP,door_M11OP );
            MAPDT_SET( MAP_M12, maplink_M12, mappuppet_M12, posevt_M12, box_M12, null );
            
            MAPDT_SET( MAP_M20, maplink_M20, mappuppet_M20, posevt_M20, null, door_M20 );
            MAPDT_SET( MAP_M30, maplink_M30, mappuppet_M30, posevt_M30, box_M30, door_M30  );
            MAPDT_SET( MAP_M40, maplink_M40, mappuppet_M40, posevt_M40, box_M40, door_M40  );
	        MAPDT_SET( MAP_M50, maplink_M50, mappuppet_M50, posevt_M50, null, door_M50  );
            MAPDT_SET( MAP_M60, maplink_M60, mappuppet_M60, posevt_M60, null, door_M60  );
            MAPDT_SET( MAP_M61, maplink_M61, mappuppet_M61, posevt_M61, null, null  );
            MAPDT_SET( MAP_M62, maplink_M62, mappuppet_M62, null, null, null  );
            MAPDT_SET( MAP_M70, maplink_M70, mappuppet_M70, posevt_M70, null, null  );
            
            MAPDT_SET( MAP_H10, maplink_H10, null, null, null, null  );
           MAPDT_SET( MAP_H11, maplink_H11, mappuppet_H11, null, box_H11, null  );
            MAPDT_SET( MAP_H20, maplink_H20, null, null, null, null  );
            MAPDT_SET( MAP_H21, maplink_H21, mappuppet_H21, null, box_H21, null  );
            
           MAPDT_SET( MAP_D10, maplink_D10, null, null, null, null);
            MAPDT_SET( MAP_D11, maplink_D11, null, posevt_D11, null, null);
            MAPDT_SET( MAP_D20, maplink_D20, null, null, box_D20, door_D20);
            MAPDT_SET( MAP_D21, maplink_D21, null, null, box_D21, null);
           MAPDT_SET( MAP_D30, maplink_D30, mappuppet_D30, null, null, door_D30 );
	       MAPDT_SET( MAP_D40, maplink_D40, null, null, box_D40, door_D40 );
	       MAPDT_SET( MAP_D41, maplink_D41, null, null, null, null);
	        MAPDT_SET( MAP_D42, maplink_D42, null, null, box_D42, null );
	      MAPDT_SET( MAP_D43, maplink_D43, null, null, null, null);
         MAPDT_SET( MAP_D50, maplink_D50, null, posevt_D50, null, door_D50 );
	       MAPDT_SET( MAP_D51, maplink_D51, null, null, box_D51, door_D51);
	       MAPDT_SET( MAP_D52, maplink_D52,null,null,null,null);
	       MAPDT_SET( MAP_D53, maplink_D53,null,null,box_D53,null);
	    		MAPDT_SET( MAP_D54, maplink_D54,null,null,null,null);
	    		MAPDT_SET( MAP_D55, maplink_D55,null,null,null,null);
            MAPDT_SET( MAP_D56, maplink_D56,null,null,null,null);
			MAPDT_SET( MAP_D57, maplink_D57,mappuppet_D57,null,box_D57,door_D57);
			
            MAPDT_SET( MAP_M10ED, maplink_M10ED, mappuppet_M10ED, posevt_M10ED, box_M10ED, door_M10 );
			
            //メッセージ
            stringData = null;
    	    LocalMessage = null;
    	    stringMap = null;
            LocalMapMessage = null;
            vowelWord = null;
    	    // Loads text for APP.v().LANGAUGE and resets the shared offset to 0 first. It runs
    	    // here because mbInitMessage starts false.
    	    setMessageData();
    	    // Cleared right after loading, so a later setMessageData() call loads the text again
    	    // instead of returning early.
    	    mbInitMessage = false;
            
    	    //イベント
    	    setEventData();
    	    
    	    //箱画像読み込み
    	    mpBox = SLImage.CreateImage( APP.mpRes().getData("door&box.png"), 4 );
    	    mpBox.setNearest( true );
            // Every new GameData starts with the opening event flag set and all other event flags
            // false.
            eventflg[FLG_opening_event] = true;
	    	}


            /**
             * Must run before any event, draw or collision method that touches app; the
             * constructor leaves app null.
             */
            public void setGame(Dq1 pView)
           {
            app = pView;
           }

       
		/**
		 * Frees mpBox at most once: the null check and reset make repeated calls do nothing.
		 */
		@Override
       public void release()
	       {
	       
	        if( mpBox != null )
        	    {
        	        SLFunc.ObjRelease( mpBox );
        	        mpBox = null;
                    
        	    }
           
	       }


	  //--------------------------------------------------------------------------
	  //   メンバ変数（Getter/Setter）
	  //--------------------------------------------------------------------------
        public Dq1 app;
        public SLImage mpBox;
        /**
         * Builds a fresh MapDataTable at map[no], replacing any earlier one; no must be below
         * MAP_MAX.
         */
        private void MAPDT_SET( int no, MapLink[] pLink, MapPuppet[] pPuppet, PosEvent[] pPos,
                                TreasureBox[] pBox, Door[] pDoor )
    	    {
    	        map[no] = new MapDataTable();
    	     
    	        map[no].link = pLink;
    	        // A null array gets count 0. MAP_WM, for example, passes null puppets, boxes and
    	        // doors, so those three counts in map[0] are 0.
    	        map[no].link_cnt = (pLink != null) ? pLink.length : 0;
                map[no].puppet = pPuppet;
                map[no].puppet_cnt = (pPuppet != null) ? pPuppet.length : 0;
               map[no].posevt = pPos;
                map[no].posevt_cnt = (pPos != null) ? pPos.length : 0;
                map[no].box = pBox;
                map[no].box_cnt = (pBox != null) ? pBox.length : 0;
                map[no].door = pDoor;
                map[no].door_cnt = (pDoor != null) ? pDoor.length : 0;
                    
    	    }
        
        //人　配置イベント セット
        public void setPuppetEvent( MapPuppet pPuppet, Player pPlayer, Puppet pObjPuppet )
    	    {
		       //音セット
               APP.sound().setSe( SE_MOVE , 5 );//移動音
               
               //プレイヤーの方を向く
               if( ( pObjPuppet.muki != MUKI_TAORE ) )
    	         {
                   // Turns the puppet to face the player: a player facing down turns it up, right
                   // turns it left, and the reverse. A fallen puppet (MUKI_TAORE) is skipped, and
                   // a miDir outside these four leaves muki as it was.
                   if( pPlayer.miDir == MUKI_D )
                	    pObjPuppet.muki = MUKI_U;
                    
        			else if( pPlayer.miDir == MUKI_R )
               		    pObjPuppet.muki = MUKI_L;
                    	
        			else if( pPlayer.miDir == MUKI_U )
                	    pObjPuppet.muki = MUKI_D;
                		
        			else if( pPlayer.miDir == MUKI_L )
                	    pObjPuppet.muki = MUKI_R;
               }
               
               // メッセージくり返す
               setMesse( pPuppet.no );
                
    		    //イベントセット
               if( ( pPuppet.event & 0xF0000 ) == 0 ) 
    		        {
                       // メッセージをセット
                      app.mpMessage.evtmode = true;
                      // Top bits clear: show message event & 0xFFFF for app.mpMap.miCurrentMap.
                      // evtmode is set just before, so the message runs in event mode.
                      APP.mpMessage().set2( app.mpMap.miCurrentMap, pPuppet.event & 0xFFFF,0, false );
                   }
               //サブイベント
                else if( ( pPuppet.event & 0xF0000 ) == PUPPET_EVENT )
                   {
                        // PUPPET_EVENT marker: start event event & 0xFFFF from event_map on
                        // app.mpMap.no. Any other value in bits 16 to 19, such as 0x20000, takes
                        // neither branch, so only the sound, turn and setMesse happen.
                        app.event.set( event_map, app.mpMap.no, pPuppet.event & 0xFFFF,0 );
                   }
               }
    	    
        //人の種類ごとのメッセージ設定
        public void setMesse( int no )
		    {
		        // Looks up puppet kind no in puppet_messe. Kind 8 gives 1, kind 5 gives 0, and any
		        // no outside 0 to 23 gives -1. The result goes to app.mpMessage.messe, the same
		        // field setPosEvent sets to -1 for position events.
		        int messe=0;
		        final int[] puppet_messe = {
			    	0,1,0,0,0,0,0,0,1,0,0,1,1,0,1,0,1,1,0,0,0,0,0,0,
			    };
		        
		        if( no >= 0 && no < puppet_messe.length )
				    messe = puppet_messe[no];
		        else
				    messe = -1;
                app.mpMessage.messe = messe;
			
		    }
        
        //人　当たり判定
        public boolean checkCollisionPosEvent( PosEvent pObj, int muki, int px, int py, int no )
            {
                // Half-width of the overlap test: a hit needs both |px − 1.25·x| and |py − 1.25·y|
                // below 20. An event at x 320 (400 after scaling) therefore accepts px from 381 to
                // 419.
                int mmm = 20;// 当たり判定
                boolean res = false;
                final int[] pos={1,2,4,8,};
                       // muki must be 0 to 3, the length of pos. The event must be open on that
                       // side: mode 72 (0x48) has only the up bit, so only muki 3 passes.
                       if( ( pObj.mode & MODE_MUKI_ALL & pos[muki] ) != 0 )
                       {// 調べる向きに配置イベントがあるなら
                         // Placed items (POS) and POS2 events need an exact hit, and only the call
                         // with no 0 tests it, so any other no returns false for them.
                         if((pObj.mode&MODE_POS) != 0
                                 || (pObj.mode&MODE_POS2) != 0)
                    		{
                            if(no == 0)
                        	{
                			    // The cast truncates after scaling: x 304 gives exactly 380, while
                			    // an odd value such as 301 gives 376 from 376.25.
                			    int x = (int)( pObj.x * 1.25f );
                			    int y = (int)( pObj.y * 1.25f );
                			    if( x==px && y==py ) res = true;
                		    }
                    	    }else {
                           //当たり判定チェック（矩形－矩形）
                    	    int x = (int)( px - ( pObj.x * 1.25f ) );
                    	    int y = (int)( py - ( pObj.y * 1.25f ) );
                    	    if( ! ( x <= -mmm ) ) if( ! ( x >= mmm ) )
                    		   if( ! ( y <= -mmm ) ) if( ! ( y >= mmm ) ) res = true;
                    	    }
                    	    
                       }
                return res;
            }
                   
          //人　当たり判定From
         public int checkCollisionPosEventEx( PosEvent pObj, int muki, int px, int py, int no )
            {
                // Returns the index within COLLISION_DIR[muki] of the first probe that hits, or
                // -1. Unlike checkCollisionPosEvent, it does not test the event's direction bits.
                int i;
                int res = -1;
                
                if( ( pObj.mode & MODE_POS ) == 0 && ( pObj.mode & MODE_POS2 ) == 0 )
    	        {
                    // Tries nine probe points around (px, py) in the order COLLISION_DIR[muki]
                    // lists them. Every row starts with 12, the {0, 0} entry of COLLISION_MAP, and
                    // then gives eight other offsets in an order set per facing; muki must be 0 to
                    // 3.
                    for( i = 0;i < 9;i++ )
            		    {
            		        int x, y;
        		            // Offset from the event's scaled position to the probe. For muki 0 the
        		            // second probe is COLLISION_MAP[9] = {0, 20}; with px 400, py 380 and
        		            // an event at (320, 320), scaled to (400, 400), this gives x 0, y 0,
        		            // and the method returns 1.
        		            x = ( int )( COLLISION_MAP[COLLISION_DIR[muki][i]][0] + px - pObj.x * 1.25f );
        			        y = ( int )( COLLISION_MAP[COLLISION_DIR[muki][i]][1] + py - pObj.y * 1.25f );
        			        // The centre probe must land exactly on the event. Each other probe
        			        // hits anywhere in the 0 to COLLISION_SIZE square, so it tolerates
        			        // small misalignment.
        			        if( i == 0 )
        			        {
					            if( x == 0 && y == 0 ) break;
        			        }
        			        else
        			        {
					            if( !( x < 0 ) && !( x > COLLISION_SIZE ) )
						            if( !( y < 0 ) && !( y > COLLISION_SIZE ) ) break;
        			        }
            		    }

                   // A loop that finished all nine probes without a break leaves i at 9, which
                   // becomes -1 for no hit.
                   if( i == 9 ) i = -1;
                   res = i;
                }
                else 
                {
                		// POS and POS2 kinds skip the probes: only an exact scaled match with no 0
                		// returns 0, and everything else keeps -1.
                		if(no == 0)
                {
			          int x = (int)( pObj.x * 1.25f );
			          int y = (int)( pObj.y * 1.25f );
			          if( x==px && y==py ) res = 0;
                }
                }
                return res;
            }
            

        //人　イベントセット
          public void setPosEvent( PosEvent pPos )
    	    {
		        //音セット
		        APP.sound().setSe( SE_MOVE , 5 );//移動音
			
		        // Variant passed to mpMessage.set. It stays 0 when the event's flag is already
		        // set, so a second visit shows the variant-0 message and pays nothing.
		        int eventIdx = 0;
		        int value;
    		    // Kinds with neither TSUBO nor TANSU are either placed items (MODE_POS) or
    		    // position events. The else branch handles both container kinds; a mode with both
    		    // bits goes there too.
    		    if( ( pPos.mode & MODE_TSUBO ) == 0 && ( pPos.mode & MODE_TANSU ) == 0 )
    		    {
    		    	if( ( pPos.mode & MODE_POS ) != 0 )
    	        	    {
    		                // 配置アイテム
    		                if( ! ( app.mpData.posevtflg[pPos.event] ) )
    			            {
						        // Column 1 of the posevt_info row named by event is the item id;
						        // the world map's event 21 gives item 31.
						        app.mpMessage.setItemID( posevt_info[pPos.event][1] );
                                // If the player can take the item, it is added and the variant is
                                // 1. Otherwise the event number is left in shopwin.item_id and the
                                // variant is 2.
                                if( app.mpPlayerData.checkAddItem( posevt_info[pPos.event][1] ) )
        				        {
                                    app.mpPlayerData.addItem( posevt_info[pPos.event][1] );
    					            eventIdx = 1;
        				        }
                                else
    					        {
						            app.shopwin.item_id = pPos.event;
    					            eventIdx = 2;
                                }
		                    }
		                    // Runs whether or not the item was new. posevtflg is set right after,
		                    // so a refused item is not offered again on the next touch.
		                    app.mpMessage.set( 0, 0, eventIdx, false );
    		                app.mpData.posevtflg[pPos.event] = true;
		                    app.redrawflg = true;
        		    }
    		        else
		            {
    		                // ポジションイベント
                            app.mpMessage.messe = -1;
        		            //人　イベントセット
                            if( pPos.event < 0x10000 )
        			            app.event.set(  event_map, app.mpMap.miCurrentMap, pPos.event,0 );
        			        else 
        			        {
        			            // メッセージをセット
                                app.mpMessage.evtmode = true;
                                // Events at or above 0x10000 show the message whose id is the low
                                // 16 bits; D11's PUPPET_EVENT (0x10000) gives message 0. Smaller
                                // ids, such as the many 16s and D50's 1, go to app.event.set above
                                // with event_map and the current map.
                                app.mpMessage.set2(app.mpMap.miCurrentMap, pPos.event & 0xFFFF, 0, false );
        			        }
	    	        }
    		    }
    		    else
    		    {
    		        // タンス・壺
    		        if( ! ( app.mpData.posevtflg[pPos.event] ) )
                        {
                            // Column 0 is gold. A nonzero value is paid instead of any item in
                            // column 1.
                            value = posevt_info[pPos.event][0];
				            if( value != 0 )
				            {
				                // 117 is the only gold value among the containers, and it gets a
				                // random bonus: 117 + GetRand(8).
				                if( value == 117 ) value += SLFunc.GetRand( 8 );//プラス値
    					        app.mpMessage.setNumWord( 0, value );
		                        app.mpPlayerData.addGold( value );
		                        eventIdx = 1;
				            }
    				        else if( posevt_info[pPos.event][1] != -1 )
    				        {
    					        // Same as the placed-item path, but the variants are 2 (added) and
    					        // 3 (refused), because variant 1 is used for gold here.
    					        app.mpMessage.setItemID( posevt_info[pPos.event][1] );
    					        if( app.mpPlayerData.checkAddItem( posevt_info[pPos.event][1] ) )
    					        {
                   		            app.mpPlayerData.addItem( posevt_info[pPos.event][1] );
						            eventIdx = 2;
    					        }
                                else
						        {
						            app.shopwin.item_id = pPos.event;
						            eventIdx = 3;
						        }
			                }
		       	        }
		            // The second argument is 2 for MODE_TSUBO and 3 otherwise (MODE_TANSU); a mode
		            // carrying both counts as TSUBO.
		            app.mpMessage.set( 0, ( pPos.mode & MODE_TSUBO ) != 0 ? 2 : 3, eventIdx, false );
		            // Set even when the container was already empty or its item was refused, so
		            // each container pays out at most once.
		            app.mpData.posevtflg[pPos.event] = true;
		            app.redrawflg = true;
	    	    }

		        //メッセージ中は操作UIを隠す
                app.mpCKeyView.hide();
                app.mpUIView.hide();
    	    }
        
        //箱描画
         public void drawBox( TreasureBox pObj )
  	        {
    		    // Map scroll offsets, truncated here. The DrawImage call below adds the unrounded
    		    // miMapPosX and miMapPosY instead.
    		    int mapX = (int)app.mpMap.miMapPosX;
    		    int mapY = (int)app.mpMap.miMapPosY;
			
    		    // Only opened boxes are drawn here, at 1.25 times the data position plus the map
    		    // offset; an unopened box gets no image from this method.
    		    if( boxflg[pObj.no] )//取った箱
             	{
    			    SLRender3D.DrawImage( mpBox, pObj.x*1.25f + app.mpMap.miMapPosX,
			                          pObj.y*1.25f + app.mpMap.miMapPosY, 20.0f, 0.0f, 20.0f, 20.0f);
                }
  	        }
  
         //箱　当たり判定
         public boolean checkCollisionBox( TreasureBox pObj, int px, int py )
       	     {
        	     //当たり判定チェック（矩形－矩形)
        	     int x = (int)( px - ( pObj.x * 1.25f ) );
        	     // Strict ±20 square around the scaled position, as in checkCollisionPosEvent.
        	     // Whether the box is opened is not tested here.
        	     int y = (int)( py - ( pObj.y * 1.25f ) );
        	     int mm = 20;
        	     if( ! ( x <= -mm ) ) if( ! ( x >= mm ) )
        		 	         if( ! ( y <= -mm ) ) if( ! ( y >= mm ) ) return true;
				
        	     return false;
        	}
        
         //箱　当たり判定 From
         public int checkCollisionBoxEx( TreasureBox pObj, int px, int py, int muki )
       	     {
                     // Starts at probe 1, skipping the centre probe that the other Ex methods test
                     // first. Results are 1 to 8, or -1 when no probe lands in the 0 to
                     // COLLISION_SIZE square.
                     int res = -1;
                     for( int i = 1;i < 9;i++ )
        			    {
        			        int x, y;
        		            x = ( int )( COLLISION_MAP[COLLISION_DIR[muki][i]][0] + px - pObj.x * 1.25f );
        			        y = ( int )( COLLISION_MAP[COLLISION_DIR[muki][i]][1] + py - pObj.y * 1.25f );
        			        if( ( x < 0 ) || ( x > COLLISION_SIZE ) ) continue;
        			        if( ( y < 0 ) || ( y > COLLISION_SIZE ) ) continue;
        			        res = i;
				
        			        // 取った箱は別扱い
        			        if( boxflg[pObj.no] ) res += 13;
        			        break;
				
          			    }
                     return res;
        	 }

 
           //箱 取得イベントセット
           public void eventSetBox( TreasureBox pObj )
            {   
      			//音セット
				if(! (boxflg[pObj.no]) )
    			app.sound.setSe( SE_TAKARA , 4 );//取得音
   				
                // Column 0 of box_info is gold and column 1 an item id or -1. The 40 rows match
                // BOX_LENGTH; rows 0, 30, 35 and 39 hold neither.
                int value = box_info[pObj.no][0];	
           		int messe = 0;
				
        		// An opened box gets message 1 and pays nothing. The take sound above also plays
        		// only for unopened boxes.
        		if( boxflg[pObj.no] )
        		{
        		    messe = 1;//取り出し済み
        		}
				else 
                {
            
                    if( value != 0 )//ゴールド
                    {
        			    // Random extras: 530 and 417 add GetRand(8), 335 adds GetRand(16), and 500
        			    // adds GetRand(4). 120 and 630 are paid as written.
        			    if( value == 530 || value == 417 ) value += SLFunc.GetRand( 8 );//プラス値
            			else if( value == 335 ) value += SLFunc.GetRand( 16 );//プラス値
            			else if( value == 500 ) value += SLFunc.GetRand(4);//プラス値
						
            			app.mpMessage.setNumWord( 0, value );
                        app.mpPlayerData.addGold( value );
            			messe = 2;
				
                    }
                    else if( box_info[pObj.no][1] != -1 )
                    {
        			// shopwin.item_id keeps the box number and item_no the item. setItemID,
        			// checkAddItem and addItem below all read item_no, so any swap must happen
        			// before them.
        			app.shopwin.item_id = pObj.no;
        			app.shopwin.item_no = box_info[pObj.no][1];
        			// Box 17 (D21, table item 19) is the only box whose item can change. While
        			// eventflg[FLG_sinokubikazari] is false, a GetRand(0x10000) result below
        			// 0x1000 replaces the item with ITEM_SINOKUBIKAZARI.
        			if(pObj.no == 17)
        			{
        				if(eventflg[FLG_sinokubikazari] != true)
                    	{
                    		// まれに しのくびかざり に変わる
                    		int rand = SLFunc.GetRand(0x10000);
                        	if(rand < 0x1000) app.shopwin.item_no = ITEM_SINOKUBIKAZARI;
                	    }
                    }
                    app.mpMessage.setItemID( app.shopwin.item_no );
                    // Message 3 if the item is added, 4 if the player cannot hold it. Either way
                    // the box is marked opened below.
                    if( app.mpPlayerData.checkAddItem( app.shopwin.item_no ) )
                    {
                    	app.mpPlayerData.addItem( app.shopwin.item_no );
			    	    messe = 3;
                	}//持てない
                    else
	    			    messe = 4;
					
        			// These five items move the message to 5 (added) or 6 (refused); boxes 8, 12,
        			// 14, 26 and 27 hold them. A box swapped to ITEM_SINOKUBIKAZARI is not among
        			// them.
        			if( app.shopwin.item_no == ITEM_TAIYOUNOISI ||app.shopwin.item_no == ITEM_AMAGUMONOTUE
        			|| app.shopwin.item_no == ITEM_NIJINOSIZUKU || app.shopwin.item_no == ITEM_GINNOTATEGOTO
        			|| app.shopwin.item_no == ITEM_ROTONOTURUGI)
        			{
        				messe += 2;
        			}
				}
			}
            // A box with neither gold nor item arrives here with message 0, and is still marked
            // opened.
            app.mpMessage.set( 0, 1, messe, false );
            boxflg[pObj.no] = true;
    	    app.redrawflg = true;
        
            //メッセージ中は操作UIを隠す
            app.mpCKeyView.hide();
            app.mpUIView.hide();
       }
        
       //ドア 表示
       public void drawDoor( Door pDoor )
        {
    		// Only closed doors are drawn. An opened door, including every other door with the
    		// same number on any map, draws nothing.
    		if( ! ( doorflg[pDoor.no] ) )//ドア 開いてる以外
            {
                int mo;
                // Image cell from the type: type 0 gives mo 2, and type 15 gives 17, whose low
                // nibble (1) times 20 and high bits (16) go to DrawImage. The & 255 drops the
                // 0x100 bit, so type 265 gives 9 + 2 = 11.
                mo = ( pDoor.type&255 ) + 2;
                
				SLRender3D.DrawImage( mpBox, pDoor.x*1.25f + app.mpMap.miMapPosX,
				                          pDoor.y*1.25f + app.mpMap.miMapPosY, 
				                     ( mo & 0xf ) * 20.0f, mo & 0xf0, 20.0f, 20.0f);
             }

        }
        
       //ドア 当たり判定
       public boolean checkCollisionDoor( Door pObj, int px, int py )
    	    {
    	        boolean out = false;
				
    	        // Only a closed door with type at most 0x100 blocks. The hit test is a strict ±20
    	        // square around the scaled position, as for boxes.
    	        if( ! ( doorflg[pObj.no] ) && pObj.type <= 0x100 )//ドア 開いてる以外
    	        {
    		        //当たり判定チェック（矩形－矩形）
    		        int x = (int)( px - ( pObj.x * 1.25f ) );
    		        int y = (int)( py - ( pObj.y * 1.25f ) );
				
		            int mm = 20;
			
                    if( ( ( x <= -mm ) ) == false ) if( ( ( x >= mm ) ) == false )
			            if( ( ( y <= -mm ) ) == false ) if( ( ( y >= mm ) ) == false ) out = true;
    	        }
    	        return out;
    	    }
        
       //ドア 当たり判定 From
       public int checkCollisionDoorEx( Door pObj, int px, int py, int muki )
            {
                int out;
                int i;
    		    
				out = -1;
    	        // An open door never reports a probe, whatever its type.
    	        if( doorflg[pObj.no] == true ) return out;//ドア 開いてる
				
    	        if( pObj.type <= 0x100 )
    		    {
			        for( i = 0;i < 9;i++ )
				    {
					    int x, y;
                        x = ( int )( COLLISION_MAP[COLLISION_DIR[muki][i]][0] + px - pObj.x * 1.25f );
					    y = ( int )( COLLISION_MAP[COLLISION_DIR[muki][i]][1] + py - pObj.y * 1.25f );
                        // Unlike the position event version, every probe, the centre included,
                        // accepts either an exact match or a point in the 0 to COLLISION_SIZE
                        // square.
                        if( ( x == 0 && y == 0 )
                            || ( !( x < 0 ) && !( x > COLLISION_SIZE ) && !( y < 0 ) && !( y > COLLISION_SIZE ) ) )
                        {
                            out = i;
                            break;
                        }
                    }
                }
				
                return out;
            }
        
    	    //ドア イベントセット
    		public void eventSetDoor( Door pObj )
            {
		        //音セット
				if(! (doorflg[pObj.no]) )
    		        {
                        //SE再生
                         app.sound.setSe( SE_DOOR, 5);
			        }
		        // Set on every call, while the sound plays only the first time. A second touch of
		        // an open door is therefore silent.
		        doorflg[pObj.no] = true;
	        }
            
            //終了時 フラグクリア
            public void allInitDoor()
   		        {
		        // Clears all eight flags. Because flags are keyed only by door number, this closes
		        // every door on every map at once.
		        for( int i = 0;i < doorflg.length;i++ ) doorflg[i] = false;
				
				}
		
        //テキスト 読み込み
        int  offset;
        /**
         * Raw language buffers. LocalMessage and LocalMapMessage hold the parsed strings as
         * [section][group][string], and freeMessageLocalData releases and clears all four.
         */
        private SLBinary stringData;
        public String[][][] LocalMessage;
        private SLBinary stringMap;
        public String[][][] LocalMapMessage;
        private boolean mbInitMessage;

	//イベント　２
    public short[][][] event_system;
               //マップ　３
	public short[][][][] event_map;
        private String [][]open_mes;
        private String [][]syscmd_mes;
        private String [][]window_mes;
        private String [][][]message_map;
        private String [][]message_system;
        private String []errormes;
        private String []jumonmes;
        private String []itemmes;
        private String [][]btlmes;

        public String ending_staff[] ;
        public String ending_name[][];
        public String ending_cyosaku[][] ;

       //モンスター名　データ
      public void setMessageData6( byte[] in )
      {
   		// The monster count is a single byte read as Java's signed byte. Each name is one
   		// length-prefixed string read by setMessageData(byte[]), which advances offset.
   		int m = in[offset++];
   		for( int i = 0;i < m;i++ )
   		    {
                monstertbl2[i] = new MonsterTable2();
                monstertbl2[i].name = setMessageData( in );
            }
      }

       //まほう　データ
      public void setMessageData5( byte[] in )
      {
   		// One byte is skipped before each spell's four strings; its value is not used.
   		int m = in[offset++];
   		for( int i = 0;i < m;i++ )
   		    {
                offset++;
                jumontbl2[i] = new JumonTable2();
                jumontbl2[i].name = setMessageData( in );
                jumontbl2[i].setumei[0] = setMessageData( in );
                jumontbl2[i].setumei[1] = setMessageData( in );
                jumontbl2[i].setumei[2] = setMessageData( in );
            }
      }

       //アイテム　データ
      public void setMessageData4( byte[] in )
      {
   		int m = in[offset++];
   		// Slot 0 gets an empty ItemTable2 to line up with ITEM_NASHI. Entries 1 to m are then
   		// read, so m must stay below 41.
   		itemtbl2[0] = new ItemTable2();
   		for( int i = 1;i < m + 1;i++ )
   		    {
                offset++;
                itemtbl2[i] = new ItemTable2();
                itemtbl2[i].name = setMessageData( in );
                itemtbl2[i].name2 = setMessageData( in );
                itemtbl2[i].setumei[0] = setMessageData( in );
                itemtbl2[i].setumei[1] = setMessageData( in );
                itemtbl2[i].setumei[2] = setMessageData( in );
            }
      }

       //文字３　データ
      public  String[][][]		setMessageData3( byte[] in )
      {
   		int i;
   		int m = in[offset++];

   		String[][][] out;
           // One extra slot, left null, marks the end: m 2 gives length 3 with out[2] null. The
           // same sentinel rule holds for setMessageData1 and setMessageData3.
           out = new String[m+1][][];

   		for( i = 0;i < m;i++ )
   		    {
                out[i] = setMessageData2( in );
            }
   		out[i] = null;
   		return out;
	    }
        
       //文字２　データ
        public String[][]		setMessageData2(  byte[] in )
   		 {
               int i;
   		int m = in[offset++];

   		String[][] out;
           out = new String[m+1][];

   		for( i = 0;i < m;i++ )
   		    {
                out[i] = setMessageData1( in );
            }
   		out[i] = null;
   		return out;
  	    	}
        
       //文字１　データ
     	public String[]		setMessageData1(  byte[] in )
	   	    {
               int i;
               int m = in[offset++];
   		String[] out;
           out = new String[m+1];

   		for( i = 0;i < m;i++ )
	    	    {
                out[i] = setMessageData( in );
            }
   		
            out[i] = null;
            return out;
	    	}

       //文字　データ
        public String			setMessageData( byte[] in )
			 {
               // The length is two bytes, low byte first. Each byte is raised by 256 when
               // negative, so 0x05, 0x00 gives 5 and 0x00, 0x01 gives 256.
               int l = in[offset++];
   		int h = in[offset++];

		String out = null;
               if( l < 0 ) l += 256;
               if( h < 0 ) h += 256;
   		int len = h*256 + l;
			    
   		if( len > 0 )
 			    {
 			    	try 
                    	{
                        	// Decodes len − 1 bytes as Shift-JIS and moves offset by len, so each
                        	// string's last counted byte is skipped; with len 5, four bytes are
                        	// decoded. len 0, or a failed decode, returns null and leaves offset
                        	// just past the two length bytes.
                        	out = new String( in, offset, len-1,"Shift-JIS" );//シフトジス
                        	offset += len;
                    	}
                    catch( UnsupportedEncodingException e ){}
           	}
   		return out;
			 }
        
       public void setMessageData()
          {
            // Loads once per flag reset. The constructor clears mbInitMessage after its own load,
            // so the next call here reloads.
            if( ! ( mbInitMessage ) )
		   	{
                mbInitMessage = true;
                offset = 0;
                setMessageLocalData();
            }
	     }
    
       public void setMessageLocalData()
		{
          	freeMessageLocalData();
		   	
            // Row APP.v().LANGAUGE of stringfile supplies the data and map file names, so the
            // value must be 0 to 4.
            stringData = APP.mpRes().getData( stringfile[APP.v().LANGAUGE][0] );
           	stringMap = APP.mpRes().getData( stringfile[APP.v().LANGAUGE][1] );

            int i;
        	int Count;
        	int Lens;
        	int j;
        	int k;
        	int len;//データ長
        	int len2;//文字長
        	int ofs;//配列Ｎｏ
            int saveofs;//Ｎｏ保存

            // The first short is the number of sections. Each section starts with len, its string
            // count.
            int size = stringData.getShort();
	
        	LocalMessage = new String[size][][];
        	
        	for( i = 0;i < size;i++ )
        	    {
	                len = stringData.getShort();

        	    // Sections 0 to 4, 13 and 15 are grouped: len is the total string count, spread
        	    // over groups that each start with their own count. A section number outside both
        	    // case lists reads only len and leaves its row null.
        	    switch( i )
        	    {
                   	case 0:
                   	case 1:
                   	case 2:
                   	case 3:
                   	case 4:
                    case 13:
                    case 15:
                   {
                       saveofs = stringData.getPtrIdx();
                       Lens = 0;
                       j = 0;
                       // The first pass only counts groups, skipping each string's len2 + 1 bytes,
                       // then seeks back to saveofs for the real read. For len 5 stored as groups
                       // of 2 and 3, Lens becomes 2 and the second pass fills rows of 2 and 3.
                       while( j < len )
                       {
                           Count = stringData.getShort();
                           for( k = 0; k < Count; k++ )
                           {
                               len2 = stringData.getShort();
                               stringData.skip( len2 + 1 );
                               j++;
                           }
                           Lens++;
                       }
                       LocalMessage[i] = new String[Lens][];
                       stringData.seek( saveofs );
                       
                       Lens = 0;
                       j = 0;
                       while( j < len )
                       {
                           Count = stringData.getShort();
                           LocalMessage[i][Lens] = new String[Count];

                           for( k = 0; k < Count; k++ )
                           {
                               len2 = stringData.getShort();
                               ofs = stringData.getPtrIdx();
                               LocalMessage[i][Lens][k] = SLFunc.CreateString( stringData.getBuffer(), ofs, len2 );
                               Log.d("","M:"+i+Lens+k+":"+LocalMessage[i][Lens][k]);
                               stringData.skip( len2 + 1 );
                               j++;
                           }
                           Lens++;
                       }
                       break;
                   }
                           
                    case 5: // Item-Message
                    case 6: // Jumon-Message
                    case 7:
                    case 8: // Item-name
                    case 9: // Item-Infomation
                    case 10: // Jumon-name
                    case 11: // Jumon-Infomation
                    case 12: // エネミーData
                    case 14:
                    case 16:
                    // Flat sections: each of the len strings goes into its own one-element row, so
                    // lookups always use index 0.
                    LocalMessage[i] = new String[len][];

                    for( j = 0; j < len; j++ )
                    {
                        LocalMessage[i][j] = new String[1];
                        len2 = stringData.getShort();
                        ofs = stringData.getPtrIdx();
                        LocalMessage[i][j][0] = SLFunc.CreateString( stringData.getBuffer(), ofs, len2 );
                        stringData.skip( len2 + 1 );
                    }
                    break;
                }
            }
	    	
           	// The map file uses the same grouped layout as the grouped sections above, with one
           	// section per map.
           	size = stringMap.getShort();
	    	
           	LocalMapMessage = new String[size][][];

            for( i = 0;i < size;i++ )
                {
                // Only sections 0 to 34, one per map id, are read. A later section is left null
                // and its bytes are not consumed.
                if( i >= 0 && i <= 34 )
        	    {
                    len = stringMap.getShort();
	                	
                    saveofs = stringMap.getPtrIdx();
                    Lens = 0;
                	j = 0;
                	
                	while( j < len )
                	{
                    	// まず文章のまとまりの数を数える
                    	Count = stringMap.getShort();
                    	for( k = 0; k < Count; k++ )
                    	{
                    	    len2 = stringMap.getShort();
                    	    stringMap.skip( len2 + 1 );
                    	    j++;
                    	}
                    	Lens++;
                	}
                	LocalMapMessage[i] = new String[Lens][];
                	stringMap.seek( saveofs );
                	
                	Lens = 0;
                	j = 0;
                	while( j < len )
                	{
                    	Count = stringMap.getShort();
                    	LocalMapMessage[i][Lens] = new String[Count];
                    	for( k = 0; k < Count; k++ )
                    	{
                    	    len2 = stringMap.getShort();
                    	    ofs = stringMap.getPtrIdx();
                    	    LocalMapMessage[i][Lens][k] = SLFunc.CreateString( stringMap.getBuffer(), ofs, len2 );
                    	    stringMap.skip( len2 + 1 );
                    	    j++;
                    	}
                    	Lens++;
                	}
            		}
                }
            
    	    // Language index 2 only: collects the final characters of certain names into
    	    // vowelWord, which isVowel consults.
    	    if (APP.v().LANGAUGE == 2)
    	    {
    	        // 名前の末尾文字から母音判定用の文字を集める
    	        int[] t = new int[] { 8, 10, 12 };
    	        int idx;
    	        int max = 0;
    	        String s = "";
    	        String str = "";
    	        String[] sp;
    	        
    	        // Section 8 is scanned from entry 1 to 39, section 10 from 0 to 9, and section 12
    	        // from 0 to 38.
    	        for (i = 0; i < t.length; i++)
    	        {
    	            idx = t[i];
    	            j = 0;
    	            max = 0;
    	            if (i == 0)
    	            {
    	                j = 1;
    	                max = 40;
    	            }
    	            if (i == 1)
    	            {
    	                j = 0;
    	                max = 10;
    	            }
    	            if (i == 2)
    	            {
    	                j = 0;
    	                max = 39;
    	            }
    	            
    	            int l;
    	            
    	            for (; j < max; j++)
    	            {
    	                s = getTableString(idx, j);
    	                sp = s.split("/");
    	                // Only entries of the form text/0 with non-empty text count. "ABC/0" adds
    	                // C, "ABC/1" adds nothing, and a character already in str is not added
    	                // again.
    	                if (sp.length > 1
    	                && !(sp[0].equals("")) && sp[1].equals("0"))
    	                {
    	                    l = sp[0].length();
    	                    s = sp[0].substring(l-1, l);
    	                    if (str.indexOf(s) < 0)
    	                    {
    	                        str += s;
    	                    }
    	                }
    	            }
    	        }
    	        vowelWord = str;
    	        Log.d("","vowelWord:"+vowelWord);
    	        Log.d("","voewl cnt:"+vowelWord.length());
    	    }
	    	
           }

	    	/**
	    	 * Releases both raw buffers if present and clears the parsed text and vowelWord.
	    	 * setMessageLocalData calls it first, so a reload replaces the old data instead of
	    	 * keeping stale rows.
	    	 */
	    	public void freeMessageLocalData()
	 	 		{
    			if (stringData != null)
    			    stringData.releaseBuffer();
    			if (stringMap != null)
    			    stringMap.releaseBuffer();
			    
    			stringData = null;
    			LocalMessage = null;
    			stringMap = null;
    			LocalMapMessage = null;
    			vowelWord = null;
			}
	   
    	//母音チェック
    	String vowelWord;
    	/**
    	 * Tests only the last character of s, so s must be non-empty. A character in vb returns
    	 * true without reading vowelWord; otherwise vowelWord must be non-null, which
    	 * setMessageLocalData ensures only for language 2.
    	 */
    	public boolean isVowel(String s)
    	{
    	    String vb = "adefhijoqrsuvwxyzADEFHIJOQRSUVWXYZ2459\u2161\u2163\u2164\u2168";
    	    int l = s.length();
    	    s = s.substring(l-1, l);
    	    if (vb.indexOf(s) >= 0) return true;
    	    if (vowelWord.indexOf(s) >= 0) return true;
    	    return false;
    	}
    	
       /**
        * No bounds or null checks: type must be a loaded section, and id and id2 an existing group
        * and string.
        */
       public String getMessageData(int type,int id,int id2)
	 			{
               return LocalMessage[type][id][id2];
              }
       public String getMapMessageData(int type,int id,int id2)
			 {
                return LocalMapMessage[type][id][id2];
			 }

            public String getMessageItem(int id)
			 {
                // Section 5 is flat, so id picks one string directly.
                return getMessageData(5,id,0);
			 }
            public String getMessageJumon(int id)
			 {
                return getMessageData(6,id,0);
			 	}
            public String getInfoItem(int id)
			 {
                return getMessageData(9,id,0);
			 	}
            public String getInfoJumon(int id)
			 {
                return getMessageData(11,id,0);
			 	}
            public String getCyosakuText(int id)
			 {
                // Section 15 is grouped, so id picks a group and this returns that group's first
                // string.
                return getMessageData(15,id,0);
			 	}
            
            public String getText(int id)
			 	{
                 // Same lookup as getTextEx, reading section 16 directly.
                 return LocalMessage[16][id][0];
			 }
            public String getTextEx( int id )
        	    {
                return getMessageData( 16,id,0 );
	    	    }
             /**
              * Reads section 12 through getTableString. For languages 1 and 2 it keeps only the
              * text before the first "/"; language 1 also passes it through
              * MoveMessage.getCapMString and, when big is true, getCapString. Other languages
              * return the entry whole.
              */
             public String getMonsterTable(int id, boolean big)
       	    {
     		    String s = getTableString(12, id);
     		    switch (APP.v().LANGAUGE)
     		    {
             		case 1:
               		case 2:
               		    s = s.split("/")[0];
                     if (APP.v().LANGAUGE == 1)
                     {
                         s = MoveMessage.getCapMString(s, big);
    	                 if (big)
    	                 {
                         s = MoveMessage.getCapString(s);
                     }
                 }
             }
    	    	return s;
          	}
    	    /**
    	     * Defaults big to true, so language 1 gets both MoveMessage steps.
    	     */
    	    public String getMonsterTable(int id)
       	    {
             return getMonsterTable(id,true);
		}
           	public String getTableString(int type,int id)
               				 {
    			// A negative id returns an empty string instead of indexing; any other id must
    			// exist in section type.
    			String out = "";
    			if( id >= 0 )
                	{
                    out = LocalMessage[type][id][0];
                    }
   				return out;
                               }

            public String getTableStringEx( int type, int idx)
            {
              	// NOUNTYPE is saved, then reset to 0 before use, so a setting affects only the
              	// next call; languages other than 1 and 2 just reset it.
              	int noun_type = 0;
           	    String out =  getTableString( type, idx );
                switch( APP.v().LANGAUGE )
                {
                    case 1:
                    case 2:
                        noun_type = APP.v().NOUNTYPE;
            			
                        APP.v().NOUNTYPE = 0;
						
                        // Only sections 8, 10 and 12 are split on "/". Other types keep the whole
                        // entry before getValueMessage.
                        switch( type )
                        {
                            case 8:
                            case 10:
                            case 12:
                                String []str = out.split("/");

                                out = str[0];
                                if( APP.v().LANGAUGE == 1 && noun_type != 0 )
                                {
                                	// Language 1 with noun_type n joins parts: with parts p0 to
                                	// p6, n 2 gives p2 + p3, n 3 gives p3 alone, n 5 gives p5 +
                                	// p6, and n 6 gives p6 alone. The entry needs more than n
                                	// parts, and seven when n is 4 to 6.
                                	String tmp = str[noun_type];
                                	switch( noun_type )
                                	{
                                	case 1:
                                	case 2:
                                	case 3:
                                	    out = str[3];
                                	    if( noun_type == 3 ) tmp = "";
                                	    break;
                                	case 4:
                                	case 5:
                                	case 6:
                                	    out = str[6];
                                	    if( noun_type == 6 ) tmp = "";
                                	    break;
                                	}
                                    if( ! tmp.equals("") )	out = tmp + out;
                                }
                            	break;
                        }
                        break;
                    default:
                        APP.v().NOUNTYPE = 0;
                        break;
                }            
                // Every path ends in getValueMessage, including the unsplit and other-language
                // cases.
                return APP.mpMessage().getValueMessage(out);
            }


	public         short[][][][]		setEventData3( byte[] in )
		    {
	    int i;
	    // The count is two bytes, low byte first, made unsigned: 0x03, 0x00 gives 3 entries, and
	    // 0xFF, 0x00 gives 255.
	    int l = in[offset++];
	    int h = in[offset++];
	    if( l < 0 ) l += 256;
	    if( h < 0 ) h += 256;
	    int m = h*256 + l;

	    short[][][][] out;
	            // One extra null slot at the end marks where the entries stop, as in setEventData2
	            // and setEventData1.
	            out = new short[m+1][][][];

	        for( i = 0;i < m;i++ )
	        {
	            out[i] = setEventData2( in );
	        }

	            out[i] = null;
	            return out;
         	} 

//イベント ２　データ
	public         short[][][]		setEventData2( byte[] in )
		    {
	    int i;
	    int l = in[offset++];
	    int h = in[offset++];
	    if( l < 0 ) l += 256;
	    if( h < 0 ) h += 256;
	    int m = h*256 + l;

	    short[][][] out;
	            out = new short[m+1][][];

	        for( i = 0;i < m;i++ )
	        {
	            out[i] = setEventData1( in );
	        }

	            out[i] = null;
	            return out;
	        }

//イベント １　データ
	public         short[][]			setEventData1( byte[] in )
	        {
	    int i;
	    int l = in[offset++];
	    int h = in[offset++];
	    if( l < 0 ) l += 256;
	    if( h < 0 ) h += 256;
	    int m = h*256 + l;

	    short[][] out;
	            out = new short[m+1][];

	        for( i = 0;i < m;i++ )
	        {
	            out[i] = setEventData( in );
	        }

	            out[i] = null;
	            return out;
        	} 

//イベント  データ
	public         short[]		setEventData( byte[] in )
       	{
	    int l = in[offset++];
	    int h = in[offset++];
	    if( l < 0 ) l += 256;
	    if( h < 0 ) h += 256;
	    int m = h*256 + l;

	    short []out;
	    // The payload is m shorts, two bytes each, read straight after the length bytes.
	    out = new short[m];

	    // wrap sets position to offset and limit to offset + 2m. asShortBuffer starts at that
	    // position, so the view holds exactly m shorts.
	    ByteBuffer bb = ByteBuffer.wrap(in, offset, m*2);
	    // Must come before asShortBuffer, because the view keeps the byte order in effect when it
	    // is created; the bytes 0x34, 0x12 read as 0x1234.
	    bb.order(ByteOrder.LITTLE_ENDIAN);
	    bb.asShortBuffer().get(out);
	    // Moves past the payload so the next call starts on the following length pair.
	    offset += m*2;

	    return out;
        	}

	
	public void setEventData()
		{

	    // The message parsers also use offset, so it is reset before reading event.bin.
	    offset = 0;
	    SLBinary binary;
	    binary = APP.mpRes().getData( "event.bin" );

	            byte []data;
	            data = binary.getBuffer();

	        // event.bin is read straight through: first the two-level event_system, then the
	        // three-level event_map. Swapping these calls would misread both.
	        event_system = setEventData2( data );

	    event_map = setEventData3( data );

	            }

	public void allStoreData()
		{
        	}
    
           public void allReleaseData()
	    		{
	    		}

	/**
	 * Writes |x| in decimal, padded on the left with spaces to at least l characters. The sign is
	 * dropped and longer numbers are not cut: format(-42, 5) gives "   42" and format(12345, 3)
	 * gives "12345".
	 */
	public static String format( int x, int l )
		{
	    final String s[] =
	    { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	    String s2 = "";
	    int i, k;
	    i = SLMath.Abs( x );
	    k = 0;
	    // The do-while always emits at least one digit, so format(0, 2) gives " 0", not just
	    // padding.
	    do
            {
                s2 = s[i % 10] + s2;
                k++;
                i /= 10;
            } while( i != 0 );
        // Pads only while the digit count is below l; l of 0 or less adds nothing.
        while( k < l )
	        {
	            s2 = " " + s2;
	            k++;
	        }
		return s2;
	}

}
