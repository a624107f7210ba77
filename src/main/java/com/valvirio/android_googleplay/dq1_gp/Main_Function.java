/*
 * Text layout helpers: fixed-width number formatting and word wrapping of message strings to a
 * pixel width measured with an SLFont. getConvLFString first wraps at "<3C" markers (tag 0x3c),
 * strips them, then wraps at spaces through getSplitString. getSplitString uses getCmdWidth so
 * that inline tag text does not count toward a line's width.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Main_Function
{
    /**
     * Writes the digits of |num| right-aligned in at least max characters, padded with spaces. The
     * sign is dropped and longer results are not cut. format(-42, 5) gives "   42", and the i == 0
     * test makes 0 give "0".
     */
    public static String format(int num, int max)
    {
        String ret = "";
        int calc = Math.abs(num);
        String dot[] = new String[]{ "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", };
        for(int i = 0; i == 0 || calc != 0; calc /= 10, i++) {
            ret = dot[calc % 10] + ret;
        }
        for(int i=ret.length(); i < max; i++) {
            ret = " " + ret;
        }

        return ret;
    }
    
	public static String getConvLFString(String str, SLFont cpFont, float mkszm)
	{
		return getConvLFString(str, cpFont, mkszm, mkszm);
	}
	
	/**
	 * mk1 limits the first output line and mk2 the lines after it. The CAP markers are removed
	 * only after wrapping, so they act as break points but never appear in the result.
	 */
	public static String getConvLFString(String str, SLFont cpFont, float mk1, float mk2)
	{
		String retStr = str;
		String CAP = MoveMessage.getTagString(0x3c);
		
		if(retStr.indexOf(CAP) >= 0) {
			retStr = SLFunc.StringGSub(getSplitString(retStr, CAP, cpFont, mk1, mk2), CAP, "");
		}

		if(retStr.indexOf(" ") >= 0) {
			retStr = getSplitString(retStr, " ", cpFont, mk1, mk2);
		}
		
		return retStr;
	}
	
	public static String getSplitString(String str, String comStr, SLFont cpFont, float mk1)
	{
		return getSplitString(str, comStr, cpFont, mk1, mk1);
	}
		
	/**
	 * Greedy wrap: each input line is split on comStr, and pieces are joined back with comStr
	 * while the width, minus tag widths from getCmdWidth, stays within max. Otherwise a newline
	 * starts a new row and max becomes mk2. With one-unit characters and mk1 = 5, "aa bb" joins at
	 * width 5, then "cc" would reach 8 and goes to a new row. A negative max disables wrapping.
	 */
	public static String getSplitString(String str, String comStr, SLFont cpFont, float mk1, float mk2)
	{
		// comStr is passed to String.split, so it is read as a regular expression; a space or
		// "<3C" matches literally.
		String[] lines = str.split("\n");
		String ret = "";
		String[] arg;
		float cmdLen, tmpCmdLen;
		float fLen, mkLen;
		float max;
		
		max = mk1;
		for(int j = 0; j < lines.length; j++) {
			String line = lines[j];
			arg = line.split(comStr);
			String tmp = arg[0];
			cmdLen	= getCmdWidth(arg[0], cpFont);;
			fLen	= SLFunc.TextWidth(tmp, cpFont);
			// Tag separators are stripped afterwards, so they add no width between pieces.
			mkLen	= (comStr.indexOf("<") >= 0)? 0: SLFunc.TextWidth(comStr, cpFont);

			for(int i = 1; i < arg.length; i ++) {
				tmpCmdLen = getCmdWidth(arg[i], cpFont);
				float tmpLen;
				tmpLen = SLFunc.TextWidth(arg[i], cpFont);

				if(max < 0 || (fLen + tmpLen + mkLen - (cmdLen + tmpCmdLen) <= max)) {
					tmp = tmp + comStr;
					tmp = tmp + arg[i];
					fLen += tmpLen + mkLen;
					cmdLen += tmpCmdLen;
				} else {
					tmp = tmp + "\n";
					tmp = tmp + arg[i];
					fLen = tmpLen;
					cmdLen = tmpCmdLen;
					max = mk2;
				}
			}
			ret += tmp;
			if(j < lines.length-1) ret += "\n";
			// Lines after an existing newline use mk2.
			max = mk2;
		}

		return ret;
	}

	/**
	 * Each '<' in arg counts as the width of "<00", a tag and its two hex digits, and the codes
	 * listed below add the width of "00" or "0000" more. The caller subtracts this total from the
	 * measured width. For "a<0D12", the tag reads as 0x0d and the result is width("<00") +
	 * width("00").
	 */
	public static float getCmdWidth(String arg, SLFont cpFont) {
		float ret;
		String[] lines = arg.split("<");
		
		ret = SLFunc.TextWidth("<00", cpFont) * (lines.length-1);

		for(int i = 1; i < lines.length; i ++) {
			int cmd = MoveMessage.getTagIndex(lines[i]);
			switch(cmd) {
				case 0x0d:
				case 0x13:
				case 0x16:
				case 0x17:
				case 0x18:
				case 0x1b:
				case 0x1c:
				case 0x1e:
				case 0x1f:
				case 0x20:
				case 0x21:
				case 0x22:
				case 0x23:
				case 0x24:
				case 0x26:
				case 0x27:
				case 0x28:
				case 0x29:
				case 0x30:
				case 0x34:
				case 0x36:
				case 0x3b:
					ret += SLFunc.TextWidth("00", cpFont);
					break;
				case 0x2a:
				case 0x2b:
				case 0x2c:
				case 0x2d:
				case 0x38:
				case 0x3a:
					ret += SLFunc.TextWidth("0000", cpFont);
					break;
				default:
					break;
			}
		}
		
		return ret;
	}

}
