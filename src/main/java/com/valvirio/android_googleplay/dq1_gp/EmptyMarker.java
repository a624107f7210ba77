/*
 * Declares a class that has no fields or methods.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class EmptyMarker {
}
