/*
 * Static helpers and soft-label codes: a random number source, a text-to-int parser, and fade,
 * soft-label and value-drawing entry points.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class GameSys
{
	public static final int	FRAME_TIME				= 50;

	public static int getRand(Dq1 p)
	{
		return SLFunc.GetRand(65536);
	}
public static final int	SOFT_LABEL_NULL			= 0;
	public static final int	SOFT_LABEL_OK				= 1;
	public static final int	SOFT_LABEL_CANCEL			= 2;
	public static final int	SOFT_LABEL_COMMAND			= 3;
	public static final int	SOFT_LABEL_OPTION			= 4;
	public static final int	SOFT_LABEL_KATAKANA			= 5;
	public static final int	SOFT_LABEL_HIRAGANA		= 6;
public static void initFade()
	{
	}
public static void setFade(int mode)
	{
	}
public static void clearFade()
	{
	}
public static void initSoftLabel()
	{
	}
public static void setSoftLabel( int left, int right )
	{
	}
	public static void drawValue(int value, int stock1x, int stock1y)
	{
	}
	/**
	 * Parses an optional '-', then an optional lowercase "0x" prefix, then digits, stopping at the
	 * first character that is not a digit (or a hex digit after 0x). Text with no leading digits
	 * gives 0. For example, "-0x1F" sets the sign, switches to hex and reads 1 then F for 31,
	 * returning -31. The first character is read before any length check, so an empty text or "-"
	 * alone throws.
	 */
	public static int strtoval(String text)
	{
		int sign = 0;
		int ctr = 0;
		int base = 0; 
		int now = 0;
		
		int retval = 0;
	   
	 	if (text.charAt(ctr) == '-')
	 	{	   
	 		sign = 1;
	 		ctr ++;
	 	}
	  
		if (text.length() >= ctr + 2 && 
				text.charAt(ctr) == '0' && 
				text.charAt(ctr + 1) == 'x') {
	 		// base 2 marks hex mode here; it is not the radix.
	 		base = 2;
	 		ctr += 2;
		}
	  
		 for ( ; ;)
		 {
			// For '0' to '9', the low four bits of the char code are the digit value.
			if ((text.charAt(ctr) >= '0') && (text.charAt(ctr) <= '9'))
	 		now = text.charAt(ctr) & 0x0f;
			else {	
			if (
				base == 2 &&
	 			(text.charAt(ctr) >= 'a') &&
	 			(text.charAt(ctr) <= 'f')) {
				now = text.charAt(ctr) - 'a' + 10;
			} else
	 
			if (
				base == 2 &&
	 			(text.charAt(ctr) >= 'A') && 
	 			(text.charAt(ctr) <= 'F')) {
				now = text.charAt(ctr) - 'A' + 10;
			} else {
				now = -1;
			}
			if (now < 0) break;
			}
		
			if (base == 2)
			{
				retval *= 16;
		} else {
			retval *= 10;
		}	
			retval += now;
	
			if (++ctr >= text.length()) break;
		 }
	 
	 // Subtracting twice the value negates it: 31 - 62 = -31.
	 if (sign == 1)
		retval -= retval * 2;
	return retval;
}
}
