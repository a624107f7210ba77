/*
 * Formats numbers and wraps text for display. formatNumber writes the decimal digits of a number's
 * magnitude, left-padded with spaces. wrapTextWithIndent wraps in two passes, first at the markup
 * code built from 0x3c and then at spaces, each time through wrapLines. wrapLines fills lines
 * greedily up to a width measured with Engine.measureText2, minus the width that measureMarkup
 * assigns to embedded markup codes. The first line may have a different width from the rest.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class TextFormatter
{
    /**
     * The sign is dropped: (-42, 5) gives "   42" with three spaces, and a minWidth below the
     * digit count adds nothing.
     */
    public static String formatNumber(int number, int minWidth)
    {
        String[] digitStrings = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

        String result = "";
        int n = Math.abs(number);
        int digits = 0;
        // The digits == 0 test makes zero produce "0" rather than an empty string.
        while (digits == 0 || n != 0)
        {
            int rem = n % 10;
            result = digitStrings[rem] + result;
            digits++;
            n = n / 10;
        }

        while (digits < minWidth)
        {
            result = " " + result;
            digits++;
        }

        return result;
    }

    /**
     * Every line gets the same width.
     */
    public static String wrapText(String text, TextMeasure measure, float maxWidth)
    {
        return wrapTextWithIndent(text, measure, maxWidth, maxWidth);
    }

    public static String wrapTextWithIndent(String text, TextMeasure measure, float firstLineWidth, float continuedLineWidth)
    {
        String LINE_BREAK_DELIM = MarkupUtil.toMarkupCode(0x3c);
        String SPACE_DELIM = " ";

        // Pass one breaks lines only where the code appears; the result then goes through
        // Engine.regexReplace with the code as the pattern and an empty replacement.
        if (text.indexOf(LINE_BREAK_DELIM) >= 0)
        {
            String result = wrapLines(text, LINE_BREAK_DELIM, measure, firstLineWidth, continuedLineWidth);
            text = Engine.regexReplace(result, LINE_BREAK_DELIM, "");
        }

        // Pass two works on pass one's output, so its lines can be split further at spaces; its
        // width budget starts over at firstLineWidth.
        if (text.indexOf(SPACE_DELIM) >= 0)
        {
            String result = wrapLines(text, SPACE_DELIM, measure, firstLineWidth, continuedLineWidth);
            text = result;
        }

        return text;
    }

    /**
     * Splits on "\n" into paragraphs, then greedily joins words with delim while the width, minus
     * the markup width, fits. delim is used as a regex by split, so regex metacharacters in it are
     * not literal. Every line after the first, whether after an inserted break or an existing
     * "\n", uses continuedLineWidth.
     */
    public static String wrapLines(String text, String delim, TextMeasure measure, float firstLineWidth, float continuedLineWidth)
    {
        String result = "";
        float maxWidth = firstLineWidth;
        // Java's split drops trailing empty strings, so trailing "\n" characters do not appear in
        // the result.
        String[] paragraphs = text.split("\n");
        for (int i = 0; i < paragraphs.length; i++)
        {
            String[] words = paragraphs[i].split(delim);
            // The first word always starts the line, even if it alone is wider than the limit.
            String lineText = words[0];

            float lineMarkupWidth = measureMarkup(words[0], measure);
            float lineTextWidth = Engine.measureText2(lineText, measure);
            float delimWidth = 0.0f;

            // A delimiter containing "<" is measured as zero width; wrapTextWithIndent passes such
            // text through regexReplace afterwards.
            if (delim.indexOf("<") >= 0)
            {
                delimWidth = 0.0f;
            }
            else
            {
                delimWidth = Engine.measureText2(delim, measure);
            }

            for (int j = 1; j < words.length; j++)
            {
                float wordTextWidth = Engine.measureText2(words[j], measure);
                float wordMarkupWidth = measureMarkup(words[j], measure);
                // A negative maxWidth turns wrapping off. Otherwise the joined width minus all
                // markup width must fit: a line of 60 with markup 12, a word of 30 and a space of
                // 4 give 94 - 12 = 82, which fits a width of 90 but not 80.
                if (maxWidth < 0.0f || ((lineTextWidth + wordTextWidth + delimWidth) - (lineMarkupWidth + wordMarkupWidth)) <= maxWidth)
                {
                    lineText = lineText + delim + words[j];
                    lineTextWidth += wordTextWidth + delimWidth;
                    lineMarkupWidth += wordMarkupWidth;
                }
                else
                {
                    // A break takes the place of the delimiter, and from here on the paragraph
                    // uses continuedLineWidth.
                    lineText = lineText + "\n" + words[j];
                    lineTextWidth = wordTextWidth;
                    lineMarkupWidth = wordMarkupWidth;
                    maxWidth = continuedLineWidth;
                }
            }

            result = result + lineText;
            if (i < paragraphs.length - 1)
            {
                result = result + "\n";
            }
            // Later paragraphs also start at continuedLineWidth, so only the very first line uses
            // firstLineWidth.
            maxWidth = continuedLineWidth;
        }

        return result;
    }

    // Width taken up by markup codes, which is subtracted from the measured line width.
    public static float measureMarkup(String text, TextMeasure measure)
    {
        // Each "<" counts as one code as wide as "<00", and the codes listed below add the width
        // of "00" or "0000" on top. For example, "ab<72cd" splits into "ab" and "72cd", giving one
        // code of "<00" width, and 0x72 adds nothing.
        String[] markers = text.split("<");
        float markerWidth1 = Engine.measureText2("<00", measure);
        float width = markerWidth1 * (float)(markers.length - 1);

        for (int i = 1; i < markers.length; i++)
        {
            // Only the first two characters after each "<" are read as the code; a shorter piece
            // makes substring throw.
            switch (MarkupUtil.parseHexByte(markers[i]))
            {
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
                    width += Engine.measureText2("00", measure);
                    break;

                case 0x2a:
                case 0x2b:
                case 0x2c:
                case 0x2d:
                case 0x38:
                case 0x3a:
                    width += Engine.measureText2("0000", measure);
                    break;
            }
        }

        return width;
    }
}
