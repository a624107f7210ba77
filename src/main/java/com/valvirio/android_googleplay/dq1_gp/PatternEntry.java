/*
 * Holds a regex compiled once at construction, together with an int flags value; an invalid
 * pattern throws PatternSyntaxException.
 */
package com.valvirio.android_googleplay.dq1_gp;

import java.util.regex.Pattern;

class PatternEntry
{
    public Pattern pattern;
    public int flags;

    public PatternEntry(String pattern, int flags)
    {
        this.flags = flags;
        this.pattern = Pattern.compile(pattern);
    }
}
