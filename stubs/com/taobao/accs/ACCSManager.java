package com.taobao.accs;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Taobao ACCS push channel (not served by any registry): remembers which user
 * this device is bound to for pushes; no connection to a push service is made.
 */
public class ACCSManager {

    private static volatile String boundUser;

    public static void bindUser(Context context, String userId) {
        boundUser = userId;
        Log.d("ACCSManager", "bindUser " + userId);
    }

    public static void unbindUser(Context context) {
        Log.d("ACCSManager", "unbindUser " + boundUser);
        boundUser = null;
    }

    /** The user bound last, or null after unbindUser. */
    public static String getBoundUser() {
        return boundUser;
    }
}
