/*
 * Holds an array of three string labels, all null until assigned.
 */
package com.valvirio.android_googleplay.dq1_gp;

class StringTriple {
	public String[] labels;

	StringTriple() {
		this.labels = new String[3];
	}
}
