package com.valvirio.android_googleplay.dq1_gp;

/**
 * Holds an array of three strings, each null until assigned.
 */
public class StringTripleHolder {

	String[] labels = new String[3];
}
