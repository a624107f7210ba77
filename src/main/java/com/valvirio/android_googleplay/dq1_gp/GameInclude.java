/*
 * Screen size, map tile size, drawing scale, movement speeds and 0/1 switches for the game, plus
 * nested holders for key UI positions, facing directions and character types. Only constants are
 * declared; there are no methods or state.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class GameInclude
{
	/**
	 * The logical screen is 320 by 480, and the window size and MENU_BASELY are derived from it,
	 * so changing SCREEN_W or SCREEN_H moves them too.
	 */
	public static final int SCREEN_W					= 320;
	public static final int SCREEN_H					= 480;
	public static final int MAPCHIP_SIZE				= 16;
	public static final int WINDOW_WIDTH				= SCREEN_W;
	public static final int WINDOW_HEIGHT				= SCREEN_H;
	/**
	 * These int switches hold 0 or 1; in this block only STATUS and FULL_EQUIP are 1.
	 */
	public static final int STATUS						= 1;
	public static final int WALL_HACK					= 0;
	public static final int DISABLE_SHOP				= 0;
	public static final int DISABLE_SAVE				= 0;
	public static final int PLAYERDATA_DEBUG			= 0;
	public static final int NO_ENCOUNT					= 0;
	public static final int DISABLE_SOUND				= 0;
	public static final int FULL_STATUS					= 0;
	public static final int FULL_EQUIP					= 1;
	public static final int FILE_KILL					= 0;
	public static final float DRAW_SIZE					= (1.25f);
	public static final float DRAW_SIZE2				= (1.3333f);
	public static final int SIZE_WM_X					= 256;
	public static final int SIZE_WM_Y					= 256;
	/**
	 * MOVE_SPEED and MOVE_ADD_SPEED are cast from double literals, so 0.9 becomes the nearest
	 * float rather than exactly 0.9.
	 */
	public static final float MOVE_SPEED				= (float)(3.25);
	public static final float MOVE_SPEED2				= 3;
	public static final float MOVE_DEFAULT_SPEED		= 0.5f;
	public static final float MOVE_ADD_SPEED			= (float)(0.9);
	public static final int ADD_KEY					= 1;
	public static final int MAP_ANIM_SPEED			= (5);
	public static final int MOVE_FRAME					= 2;
	public static final int STATYS_S					= 1;
	public static final int BUTTON_BASERX				= 100;
	public static final int SEKAITIZU_TENMETU			= 1;

	/**
	 * SCREEN_H minus 240, which is 240 at the current height of 480.
	 */
	public static final int MENU_BASELY				= SCREEN_H - 240;

	/**
	 * KEYPOS and COMUIPOS number four slots in opposite directions: LEFT is 0 in KEYPOS but 3 in
	 * COMUIPOS, and RIGHT is 3 and 0. The small size constant is named intKEYSIZE_SMALL.
	 */
	public class KEYUI_POSNUM
	{
		public static final int KEYPOS_LEFT				= (0);
		public static final int KEYPOS_CENTER1			= (1);
		public static final int KEYPOS_CENTER2			= (2);
		public static final int KEYPOS_RIGHT			= (3);

		public static final int COMUIPOS_RIGHT			= (0);
		public static final int COMUIPOS_CENTER1		= (1);
		public static final int COMUIPOS_CENTER2		= (2);
		public static final int COMUIPOS_LEFT			= (3);
		public static final int intKEYSIZE_SMALL			= (0);
		public static final int KEYSIZE_MEDIUM			= (1);
		public static final int KEYSIZE_LARGE			= (2);
	}

	/**
	 * Four direction values from 0 to 3; migi is 1 and hidari is 2, so declaration order is not
	 * value order.
	 */
	public class Muki {
	    public static final int shita = 0;
	    public static final int hidari = 2;
	    public static final int migi = 1;
	    public static final int ue = 3;
	}
	/**
	 * Character type IDs cover every value from 0 to 21 exactly once. They are declared out of
	 * order (Ossan is 16, Dragon is 20), so check the numbers before adding a new one.
	 */
	public class Type {
	 	public static final int Hero = 0;
	 	public static final int Hime = 1;
	 	public static final int King = 2;
	 	public static final int Daizin = 3;
	 	public static final int Knight = 4;
	 	public static final int Knight2 = 5;
	 	public static final int Magician = 6;
	 	public static final int Shounin = 7;
	 	public static final int Shister = 8;
	 	public static final int Old_M = 9;
	 	public static final int Child_M = 10;
	 	public static final int Child_F = 11;
	 	public static final int Man = 12;
	 	public static final int Woman = 13;
	 	public static final int Ossan = 16;
	 	public static final int Shizin = 14;
	 	public static final int Old_F = 15;
	 	public static final int Dragon = 20;
	 	public static final int Ryuuou = 17;
	 	public static final int Ryuuou2 = 18;
	 	public static final int Hime2 = 19;
	 	public static final int Knight3 = 21;
	 }
}
