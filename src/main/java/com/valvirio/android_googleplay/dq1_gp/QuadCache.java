/*
 * Eight-slot cache of rectangles matched by exact float equality. A slot id of -1 marks a free
 * slot, and a used slot stores its own index. When every slot is used, insert frees them all and
 * reuses slot 0.
 */
package com.valvirio.android_googleplay.dq1_gp;

class QuadCache {

	public FloatRect2[] rects = new FloatRect2[8];
	public int[] slotIds = new int[rects.length];

	public QuadCache() {
		for (int i = 0; i < rects.length; i++) {
			rects[i] = new FloatRect2();
			slotIds[i] = -1;
		}
	}

	public int find(float x0, float y0, float x1, float y1) {
		for (int i = 0; i < rects.length; i++) {
			// Exact float compare: 0.1 and 0.1000001 count as different rectangles.
			if (slotIds[i] != -1 && rects[i].left == x0 && rects[i].top == y0 && rects[i].right == x1
					&& rects[i].bottom == y1) {
				return slotIds[i];
			}
		}
		return -1;
	}

	// Returns the free slot used, or -1 when the cache had to be reset.
	public int insert(float x0, float y0, float x1, float y1) {
		int i, slot, realSlot;

		realSlot = slot = -1;
		for (i = 0; i < rects.length; i++) {
			if (slotIds[i] == -1) {
				realSlot = i;
				slot = i;
				break;
			}
		}
		if (slot == -1) {
			// No free slots. Reset the cache.
			for (i = 0; i < rects.length; i++) {
				slotIds[i] = -1;
			}
			slot = 0;
		}

		rects[slot].set(x0, y0, x1, y1);
		slotIds[slot] = slot;

		// After a reset this is -1 even though slot 0 holds the rectangle, and find returns 0 for
		// it.
		return realSlot;
	}

	public void clear() {
		for (int i = 0; i < rects.length; i++) {
			slotIds[i] = -1;
		}
	}

	static public QuadCache[] createArray(int count) {
		QuadCache[] array = new QuadCache[count];
		for (int i = 0; i < array.length; i++) {
			array[i] = new QuadCache();
		}
		return array;
	}
}
