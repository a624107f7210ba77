/*
 * Supplies two static helpers. One draws a random number by passing 65536 as the bound to
 * Engine.nextRandomBelow. The other parses a signed decimal or 0x-prefixed hexadecimal integer by
 * hand.
 */
package com.valvirio.android_googleplay.dq1_gp;

public class Camera {

	public static int randomBelow(final GameContext2 gameContext2) {
		return Engine.nextRandomBelow(65536);
	}

	/**
	 * Expects a non-empty string. It reads an optional '-', then an optional lowercase "0x" that
	 * switches to base 16, and stops at the first non-digit and returns what it has so far. For
	 * example, "-0x1F" gives -31 and "12ab" gives 12, because a to f count only in hex mode. Too
	 * many digits wrap around silently in int arithmetic.
	 */
	public static int parseInt(final String s) {
		int i = 0;
		final boolean b = s.charAt(0) == '-';
		int n = b ? 1 : 0;
		int b2;
		if (s.length() >= n + 2 && s.charAt(n) == '0' && s.charAt(n + 1) == 'x') {
			n += 2;
			b2 = 1;
		} else {
			b2 = 0;
		}
		do {
			int n2 = -1;
			if (s.charAt(n) >= '0' && s.charAt(n) <= '9') {
				n2 = s.charAt(n) - '0';
			}
			if (b2 != 0 && s.charAt(n) >= 'a' && s.charAt(n) <= 'f') {
				n2 = s.charAt(n) - 'a' + 10;
			}
			if (b2 != 0 && s.charAt(n) >= 'A' && s.charAt(n) <= 'F') {
				n2 = s.charAt(n) - 'A' + 10;
			}
			if (n2 < 0) {
				if (b) {
					i = -i;
				}
				return i;
			}
			if (b2 != 0) {
				i = i * 16 + n2;
			} else {
				i = i * 10 + n2;
			}
		} while (++n < s.length());
		if (b) {
			i = -i;
		}
		return i;
	}

	public static void reset() {}

	public static void clear() {}

	public static void setOffset(final int x, final int y) {}

	public static void setPosition(final int x, final int y, final int z) {}

	public static void setZoom(final int zoom) {}

	public static void update() {}
}
