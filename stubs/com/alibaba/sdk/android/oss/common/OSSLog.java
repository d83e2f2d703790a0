package com.alibaba.sdk.android.oss.common;

import android.util.Log;

/**
 * Stand-in for the storage SDK's logger switch.
 */
public class OSSLog {
    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void logDebug(String message) {
        if (enabled) {
            Log.d("OSS-Stub", message);
        }
    }
}
