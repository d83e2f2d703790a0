package com.autonavi.gdorientationlib;

import android.util.Log;

/**
 * Verbose log of the orientation library.
 */
public class GDOLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
