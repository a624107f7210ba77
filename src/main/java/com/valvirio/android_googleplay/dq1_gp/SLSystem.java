/*
 * Ends the app by finishing the current Activity; it also holds device-type constants.
 */
package com.valvirio.android_googleplay.dq1_gp;

import android.app.Activity;

class SLSystem {
	public static void EndApp() {
		// The stored context must be an Activity, or this cast throws ClassCastException.
		Activity app = (Activity)SLFunc.GetContext();
		app.finish();
	}
	public static final int DEVTYPE_NONE = -1;
	public static final int DEVTYPE_3GS = 0;
	public static final int DEVTYPE_4 = 1;
	public static final int DEVTYPE_4S = 2;
	public static final int DEVTYPE_5 = 3;
}
