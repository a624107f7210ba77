/*
 * Handles in-text markup codes written as "<" followed by two uppercase hex digits. toMarkupCode
 * builds a code from a value and parseHexByte reads the digits back. applyMarkup removes every
 * code from a string and acts only on code 0x72, which capitalizes the next visible character
 * unless fullscreenFlag is set.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class MarkupUtil
{
	public static String capitalizeFirst(String text)
	{
		/* 最初の一文字を大文字にして返す。 */
		
		int length = text.length();
		
		if (length == 0)
		{	return  text;
		}
		else
		{
			// "abc" becomes "Abc" and "a" becomes "A"; toUpperCase here uses the default locale.
			return text.substring(0, 1).toUpperCase() + (length > 1 ? text.substring(1,length) : "");
		}
	}

    /**
     * Every character outside a code is kept: "<72hello" gives "Hello", or "hello" with
     * fullscreenFlag set. A "<" followed by fewer than two characters makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String applyMarkup(String text, boolean fullscreenFlag)
    {
        boolean capitalizeNext = false;
        String result = "";
        int cursor = 0;

        while (cursor < text.length())
        {
            // 文字を取り出してカーソルを進める。
            String ch = text.substring(cursor, cursor + 1);
            String output = "";
            cursor += 1;

            // マークアップ開始用の文字が現れたときは、以下の処理で消費してしまう。
            if (ch.equals("<"))
            {
                // 次の２文字を取り出して２つ進める。
                String markup = text.substring(cursor, cursor + 2);
                cursor += 2;

                // Any other code falls through with empty output and is dropped.
                if (MarkupUtil.parseHexByte(markup) == 0x72)
                {
                    // 次の文字を大文字化する。
                    if (!fullscreenFlag)
                    {
                        capitalizeNext = true;
                    }
                    continue;
                }
            }
            else
            {
                output = ch;
            }

            // The flag waits for the next piece that has text; other markup leaves it set.
            if (capitalizeNext && output.length() > 0)
            {
                output = capitalizeFirst(output);
                capitalizeNext = false;
            }

            result += output;
        }

        return result;
    }

    public static int parseHexByte(String text)
    {
        String SYMBOLS_TABLE = "0123456789ABCDEF";

        // A character outside the table, lowercase digits included, makes indexOf return -1 and
        // gives a wrong result; "3C" gives 3 * 16 + 12 = 60.
        int hi = SYMBOLS_TABLE.indexOf(text.substring(0, 1));
        int lo = SYMBOLS_TABLE.indexOf(text.substring(1, 2));
        return (hi << 4) | lo;
    }

    public static String toMarkupCode(int value)
    {
        String SYMBOLS_TABLE = "0123456789ABCDEF";
        String MARKUP_START = "<";

        // Both digits index the table only for values 0 to 255; 0x3c gives "<3C".
        String hex2 = SYMBOLS_TABLE.substring(value % 16, value % 16 + 1);
        String hex1 = SYMBOLS_TABLE.substring(value / 16, value / 16 + 1);
        return MARKUP_START + hex1 + hex2;
    }
}
