/*
 * Holds one int of bit flags. Callers pass masks to turn bits on or off, test them, or replace the
 * whole value; on, off and setBool return the updated flags.
 */
package com.valvirio.android_googleplay.dq1_gp;

class SLBit {
	private int flags = 0;
	
	public static SLBit[] CreateArray(int length) {
		SLBit[] result = new SLBit[length];
		
		for (int i = 0; i < length; ++i) {
			result[i] = new SLBit();
		}
		
		return result;
	}
	
	public SLBit() {
		// Nothing to do
	}
	
	public int get() {
		return this.flags;
	}

	public void set(int flags) {
		this.flags = flags;
	}
	
	public int setBool(int flags, boolean accept) {
		return accept ? this.on(flags) : this.off(flags);
	}

	public void clear() {
		this.flags = 0;
	}
	
	public final int on(int flags) {
		this.flags |= flags;
		
		return this.flags;
	}
	
	public final int off(int flags) {
		this.flags &= ~flags;
		
		return this.flags;
	}
	
	public final boolean isOn(int flags) {
		// True if any bit of the mask is set, not only all of them; a zero mask always gives
		// false.
		return (this.flags & flags) != 0;
	}

	public final boolean isOff(int flags) {
		return !this.isOn(flags);
	}
	
}
