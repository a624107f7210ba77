package com.valvirio.android_googleplay.dq1_gp;

/**
 * A single int bitmask. Every mutator returns the new mask.
 */
class BitFlags {
	private int flags = 0;
	
	public static BitFlags[] createArray(int length) {
		BitFlags[] result = new BitFlags[length];
		
		for (int i = 0; i < length; ++i) {
			result[i] = new BitFlags();
		}
		
		return result;
	}
	
	public BitFlags() {
		// Nothing to do
	}
	
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	public int applyFlag(int flags, boolean accept) {
		return accept ? this.addFlags(flags) : this.removeFlags(flags);
	}

	public void clearAll() {
		this.flags = 0;
	}
	
	public final int addFlags(int flags) {
		this.flags |= flags;
		
		return this.flags;
	}
	
	public final int removeFlags(int flags) {
		this.flags &= ~flags;
		
		return this.flags;
	}
	
	/**
	 * This is true if any of the given bits is set, not all of them. Passing 0 always gives false.
	 */
	public final boolean hasFlags(int flags) {
		return (this.flags & flags) != 0;
	}

	public final boolean lacksFlags(int flags) {
		return !this.hasFlags(flags);
	}
	
}
