/*
 * Defines a single compile-time switch, USE_LVL, which is fixed to true.
 */
package com.valvirio.android_googleplay.dq1_gp;

public final class Option {
    public static final boolean USE_LVL = true;
}
