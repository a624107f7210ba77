/*
 * Shared integer constants for the game: font heights, key bits, noun-form codes, control layout
 * flags, control type IDs and language IDs. It declares only static final ints, with no methods or
 * state.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class GameDefine
{

	/**
	 * Three font heights, from FONT_H at 11 down to FONT_H3 at 9.
	 */
	public static final int	FONT_H				= 11;
	public static final int	FONT_H2				= 10;
	public static final int	FONT_H3				= 9;
	/**
	 * Key codes are single bits (1, 2, 4, 8 and 16), so several held keys can be ORed into one
	 * mask and tested with &.
	 */
	public static final int	KEY_LEFT			= 0x0001 << 0;
	public static final int	KEY_UP				= 0x0001 << 1;
	public static final int	KEY_RIGHT			= 0x0001 << 2;
	public static final int	KEY_DOWN			= 0x0001 << 3;
	public static final int	KEY_SELECT			= 0x0001 << 4;
	/**
	 * Noun-form codes are plain values from 0 to 7, not separate bits. NOUN_TYPE is 0x07, the
	 * three low bits, so it can mask any of them out of a larger int.
	 */
	public static final int	NOUN_NONE			= 0x00;
	public static final int	NOUN_SGL_DEF		= 0x01;
	public static final int	NOUN_SGL_INDEF		= 0x02;
	public static final int	NOUN_SGL			= 0x03;
	public static final int	NOUN_PLR_DEF		= 0x04;
	public static final int	NOUN_PLR_INDEF		= 0x05;
	public static final int	NOUN_PLR			= 0x06;
	public static final int	NOUN_TYPE			= 0x07;
	/**
	 * Each control flag takes one bit so that flags can be combined in one int. Bits 0–9, 12, 13,
	 * 16–20, 24–26, 28 and 29 are used, and the declarations are not in bit order, so check the
	 * used bits before adding one.
	 */
	public static final int	CONTROLFLAG_CENTER				 = 0x01 << 0;
	public static final int	CONTROLFLAG_RIGHT				 = 0x01 << 1;
	public static final int	CONTROLFLAG_LEFT				 = 0x01 << 2;
	public static final int	CONTROLFLAG_CENTER_UD			 = 0x01 << 3;
	/**
	 * CENTER_ALL sets bits 0 and 3 together, value 0x09.
	 */
	public static final int	CONTROLFLAG_CENTER_ALL			 = CONTROLFLAG_CENTER|CONTROLFLAG_CENTER_UD;
	public static final int	CONTROLFLAG_EQUIP				 = 0x01 << 4;
	public static final int	CONTROLFLAG_ARROW				 = 0x01 << 5;
	public static final int	CONTROLFLAG_CURSOR_POS			 = 0x01 << 6;
	public static final int	CONTROLFLAG_CURSOR_OFS			 = 0x01 << 7;
	public static final int	CONTROLFLAG_SETTING				 = 0x01 << 12;
	public static final int	CONTROLFLAG_PAGE_ARROW_DOWN		 = 0x01 << 13;
	public static final int	CONTROLFLAG_NEAR_DEATH			 = 0x01 << 8;
	public static final int	CONTROLFLAG_DEAD				 = 0x01 << 9;
	public static final int	CONTROLFLAG_ICON_POISON			 = 0x01 << 17;
	public static final int	CONTROLFLAG_ICON_PARALYZE		 = 0x01 << 18;
	public static final int	CONTROLFLAG_ICON_CURSE			 = 0x01 << 19;
	public static final int	CONTROLFLAG_ICON_DEAD			 = 0x01 << 16;
	public static final int	CONTROLFLAG_ICON_CENTER			 = 0x01 << 20;
	/**
	 * ICON_ALL joins the four status icon bits 16 to 19, value 0x000F0000, but leaves out
	 * ICON_CENTER at bit 20.
	 */
	public static final int	CONTROLFLAG_ICON_ALL			 = CONTROLFLAG_ICON_POISON|CONTROLFLAG_ICON_PARALYZE|CONTROLFLAG_ICON_CURSE|CONTROLFLAG_ICON_DEAD;
	public static final int	CONTROLFLAG_TEXT_INTER			 = 0x01 << 24;
	public static final int	CONTROLFLAG_SUBTEXT_NO_OFS		 = 0x01 << 25;
	public static final int	CONTROLFLAG_FONT_SIZE_S			 = 0x01 << 28;
	public static final int	CONTROLFLAG_FONT_SIZE_M			 = 0x01 << 29;
	public static final int	CONTROLFLAG_SCROLL				 = 0x01 << 26;

	/**
	 * Control type IDs are distinct plain numbers, not bits, so compare them with == rather than
	 * &; 6 is not assigned here.
	 */
	public static final int	CONTROL_TEXT				= 1;
	public static final int	CONTROL_SELECT				= 2;
	public static final int	CONTROL_LINE				= 3;
	public static final int	CONTROL_LINE3				= 4;
	public static final int	CONTROL_BUTTON				= 5;
	public static final int	CONTROL_SELECT1				= 7;
	public static final int	CONTROL_SELECT2				= 8;
	public static final int	CONTROL_SELECT3				= 9;
	public static final int	CONTROL_SELECT4				= 10;
	public static final int	CONTROL_TEXT2				= 11;
	public static final int	CONTROL_SELECT5				= 12;
	public static final int	CONTROL_SELECT6				= 13;
	public static final int	CONTROL_FRAME				= 14;
	public static final int	CONTROL_LINE2				= 15;
/**
 * Language IDs run from 0 to 4 without gaps, so they can index a per-language array; the LANGAUGE_
 * spelling is the name callers must use.
 */
public static final int LANGAUGE_JA			= (0);
	public static final int	LANGAUGE_EN			= (1);
	public static final int	LANGAUGE_KO			= (2);
	public static final int	LANGAUGE_CH_1		= (3);
	public static final int	LANGAUGE_CH_2		= (4);
}
