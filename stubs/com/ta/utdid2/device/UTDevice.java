package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the outside device-id library: a random id made once per install and kept in the
 * app's preferences.
 */
public class UTDevice {
    private static final String PREFS = "utdid_stub";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).commit();
        }
        return id;
    }

    public static String getUtdidForUpdate(Context context) {
        return getUtdid(context);
    }
}
