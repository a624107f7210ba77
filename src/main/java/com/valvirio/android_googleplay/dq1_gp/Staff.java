/*
 * Declares an empty class in the game package, with no members.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Staff {
}
