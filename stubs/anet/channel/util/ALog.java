package anet.channel.util;

import android.util.Log;

/**
 * Stand-in for the outside network library's logger: b(tag, message, requestInfo) logs at debug level.
 */
public class ALog {
    public static void b(String tag, String message, String requestInfo) {
        Log.d(tag, message + (requestInfo != null ? " " + requestInfo : ""));
    }
}
