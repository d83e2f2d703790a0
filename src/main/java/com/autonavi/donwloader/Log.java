/*
 * Routes log messages through a level filter, then either to a registered Callback or to standard
 * output. Each of the five level methods returns early when the static logLevel is above its own
 * level. Otherwise the message goes to the callback, or is printed with a timestamp, the thread
 * name, fixed labels, the tag and the message. Both logLevel and callback are static, so a single
 * setting applies to every caller. The Throwable overload renders a stack trace and sends it
 * through the error path.
 */
package com.autonavi.donwloader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

class Log {

    public static final int LOG_LEVEL_ANY = 0;
    public static final int LOG_LEVEL_VERBOSE = 1;
    public static final int LOG_LEVEL_DEBUG = 2;
    public static final int LOG_LEVEL_INFO = 3;
    public static final int LOG_LEVEL_WARNING = 4;
    public static final int LOG_LEVEL_ERROR = 5;
    /**
     * Highest constant, above LOG_LEVEL_ERROR, so setting it makes every method return early, e
     * included.
     */
    public static final int LOG_LEVEL_NO_PRINT = 6;

    /**
     * While null, every message that passes the level filter is printed to standard output.
     */
    private static Callback callback;
    /**
     * The default 0 is below every level, so all messages pass until setLogLevel is called.
     */
    private static int logLevel = LOG_LEVEL_ANY;


    public interface Callback {
        void v(String tag, String msg);

        void d(String tag, String msg);

        void i(String tag, String msg);

        void w(String tag, String msg);

        void e(String tag, String msg);
    }

    public static void setCallback(Callback callback) {
        Log.callback = callback;
    }

    public static void setLogLevel(int logLevel) {
        Log.logLevel = logLevel;
    }

    public static void v(String tag, String msg) {
        // Example: after setLogLevel(LOG_LEVEL_INFO), 3 > 1 drops v and 3 > 2 drops d, while i, w
        // and e still pass.
        if (logLevel > LOG_LEVEL_VERBOSE) {
            return;
        }
        if (callback != null) {
            callback.v(tag, msg);
        } else {
            // Console form: the time, two spaces, the thread name, then fixed labels around the
            // tag and the message.
            System.out.println(time() + "  " + Thread.currentThread().getName() + " \u7481\u677f\u7d8d\u951b\u6c25\ufffd\ufffd" + tag + "\u9286\ufffd" + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logLevel > LOG_LEVEL_DEBUG) {
            return;
        }
        if (callback != null) {
            callback.d(tag, msg);
        } else {
            System.out.println(time() + "  " + Thread.currentThread().getName() + " \u748b\u51ad\u762f\u951b\u6c25\ufffd\ufffd" + tag + "\u9286\ufffd" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logLevel > LOG_LEVEL_INFO) {
            return;
        }
        if (callback != null) {
            callback.i(tag, msg);
        } else {
            System.out.println(time() + "  " + Thread.currentThread().getName() + " \u6dc7\u2103\u4f05\u951b\u6c25\ufffd\ufffd" + tag + "\u9286\ufffd" + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (logLevel > LOG_LEVEL_WARNING) {
            return;
        }
        if (callback != null) {
            callback.w(tag, msg);
        } else {
            System.out.println(time() + "  " + Thread.currentThread().getName() + " \u7480\ufe40\u61a1\u951b\u6c25\ufffd\ufffd" + tag + "\u9286\ufffd" + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel > LOG_LEVEL_ERROR) {
            return;
        }
        if (callback != null) {
            callback.e(tag, msg);
        } else {
            System.out.println(time() + "  " + Thread.currentThread().getName() + " \u95bf\u6b12\ue1e4\u951b\u6c25\ufffd\ufffd" + tag + "\u9286\ufffd" + msg);
        }
    }

    /**
     * A null throwable is dropped without output, and the stack trace still passes through e's
     * level filter.
     */
    public static void e(String tag, Throwable e) {
        if (e == null) {
            return;
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        e(tag, writer.toString());
    }

    /**
     * Formats the local time to the second, then appends milliseconds as three digits (45 becomes
     * ".045"). Both parts come from a single clock read.
     */
    private static String time() {
        long now = System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(now)
                + String.format(Locale.CHINA, ".%03d", now % 1000);
    }
}
