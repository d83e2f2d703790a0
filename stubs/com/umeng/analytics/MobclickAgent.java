package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK (not served by any registry): records the events and
 * page/session marks the app reports in memory and in the log; nothing leaves the device.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    private static final List<String> RECORDED = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        record("pageStart " + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd " + page);
    }

    /** What was reported so far, oldest first, e.g. "event LoginAmapActivity_mAmapLoginBtn". */
    public static List<String> getRecorded() {
        synchronized (RECORDED) {
            return new ArrayList<>(RECORDED);
        }
    }

    private static void record(String line) {
        RECORDED.add(line);
        Log.d(TAG, line);
    }
}
