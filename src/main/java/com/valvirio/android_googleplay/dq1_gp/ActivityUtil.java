package com.valvirio.android_googleplay.dq1_gp;

import android.app.Activity;

/*
    Activity utilities.
 */
class ActivityUtil {
    public static void
    finishActivity() {
        // the engine context is cast down to the activity
        ((Activity)SLFunc.GetContext()).finish();
    }
}
