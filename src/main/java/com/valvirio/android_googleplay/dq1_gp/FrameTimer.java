/*
 * Static stopwatch in Engine.nanoTime units: start sets the origin, and markLap and markTotal
 * store the time elapsed since it, so start must come first.
 */
package com.valvirio.android_googleplay.dq1_gp;

final class FrameTimer {
	private static long startTime;
	private static long lapTime;
	private static long totalTime;
	private static BitFlags flags = new BitFlags();
	
	public static void reset() {
		flags.setFlags(0);
		totalTime			= 0l;
		lapTime				= 0l;
		startTime			= 0l;
	}
	
	public static void start() {
		startTime			= Engine.nanoTime();
	}
	
	public static void markLap() {
		lapTime				= Engine.nanoTime() - startTime;
	}

	public static void markTotal() {
		totalTime			= Engine.nanoTime() - startTime;
	}

}
