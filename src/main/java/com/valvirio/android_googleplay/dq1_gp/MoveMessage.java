/*
 * String helpers for message text whose inline tags are '<' followed by two uppercase hex digits.
 * getTagIndex and getTagString convert between a tag and its number. getCapMString strips tags
 * from text, using getCapString for the character after a 0x72 tag.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class MoveMessage
{
	/**
	 * Uppercases only the first character; an empty string comes back unchanged.
	 */
	public static String getCapString(String src) {
		int i = src.length();
		if (i != 0) {
			String s11;
			String s12 = src.substring(0, 1).toUpperCase();
			if (i > 1) {
				s11 = src.substring(1, i);
			} else {
				s11 = "";
			}
			src = s12 + s11;
		}

		return src;
	}

	/**
	 * With flg true the 0x72 tag is ignored, so "<72hello" gives "Hello" when flg is false and
	 * "hello" when true. Each '<' must be followed by two characters, or substring throws.
	 */
	public static String getCapMString(String src, boolean flg) {

		String sub	= "";
		String ret	= "";
		int ctr		= 0;
		int len		= src.length();

		boolean cap = false;

		while(ctr < len) {
			int ind = -1;

			sub = src.substring(ctr, ctr+1);
			ctr ++;

			if(sub.equals("<")) {
				sub = src.substring(ctr, ctr+2);
				ctr += 2;
				ind = MoveMessage.getTagIndex(sub);
				// tags are dropped; tag 0x72 capitalizes the next character
				sub = "";
				if(ind == 0x72) {
					if(!flg) cap = true;
					continue;
				}
			}
			if(cap && sub.length() > 0) {
				sub = getCapString(sub);
				cap = false;
			}
			ret += sub;
		}
		
		return ret;
	}

	/**
	 * Reads the first two characters as uppercase hex, so "3C" gives 3 << 4 | 12 = 60 = 0x3c. Any
	 * other character makes indexOf return -1, and the result is negative.
	 */
	public static int getTagIndex(String str) {
		String p = "0123456789ABCDEF";
		int ret = 0;
		
		String s1 = str.substring(0, 1);
		String s2 = str.substring(1, 2);
		
		if(s1.length() > 0) {
			ret = p.indexOf(s1) << 4;
		}
		if(s2.length() > 0) ret |= p.indexOf(s2);
	
		return ret;
	}
	
	/**
	 * Inverse of getTagIndex for 0 to 255: 0x3c gives "<3C". index / 16 must be below 16, or
	 * substring throws.
	 */
	public static String getTagString(int index) {
		String p = "0123456789ABCDEF";
		int  n3;
		String s2 = p.substring((index%0x10), (index%0x10)+1);
		
		n3 = index/0x10;
		String s1 = p.substring(n3, n3 + 1);

		s2 = s1 + s2;
		s2 = "<"+s2;
		
		return s2;
	}
}
