/*
 * Static logging helpers that prefix each message with a timestamp, the thread id and the calling
 * class, method and line, then write to Android's log under a changeable tag. Only verbose is
 * gated by the enabled flag; debug, error and wtf always log. A separate path appends messages to
 * a file through a Handler, and messages are dropped while the handler or file stream is null.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Logger2 {
    private static String tag = "CyranoWakeuper";
    public static boolean enabled;
    private static Logger2.LogThread logThread;
    private static Handler handler;
    private static FileOutputStream logFile;

    static {
        // Decided once at class load from Log.isLoggable; setTag checks again for the new tag.
        enabled = Log.isLoggable(tag, 6);
    }

    private Logger2() {
    }

    public static void setTag(String newTag) {
        // Logged before the change, so this line still carries the old tag.
        debug("changing log tag to %s", new Object[]{newTag});
        tag = newTag;
        enabled = Log.isLoggable(tag, 2);
    }

    public static void verbose(String format, Object... args) {
        // When disabled, the formatting, including the stack walk, is skipped entirely.
        if(enabled) {
            String message = formatMessage(format, args);
            Log.v(tag, message);
        }

    }

    public static void debug(String format, Object... args) {
        String message = formatMessage(format, args);
        Log.d(tag, message);
    }

    public static void error(String format, Object... args) {
        String message = formatMessage(format, args);
        Log.e(tag, message);
    }

    public static void errorWithException(Throwable throwable, String format, Object... args) {
        String message = formatMessage(format, args);
        Log.e(tag, message, throwable);
    }

    public static void logWtf(String format, Object... args) {
        String message = formatMessage(format, args);
        Log.wtf(tag, message);
    }

    public static void logWtfWithException(Throwable throwable, String format, Object... args) {
        String message = formatMessage(format, args);
        Log.wtf(tag, message, throwable);
    }

    private static String formatMessage(String format, Object... args) {
        // Without arguments the text is used literally, so a '%' in it is not treated as a format
        // specifier; callers here pass new Object[0] for plain messages.
        if(args != null && args.length >= 1) {
            format = String.format(Locale.US, format, args);
        }

        String caller = "<unknown>";
        // The first frames belong to Logger2 itself (formatMessage and the public method that
        // called it), and the loop skips them.
        StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        int count = stackTrace.length;

        // the first frame outside this class is the caller
        for(int i = 0; i < count; ++i) {
            StackTraceElement element = stackTrace[i];
            String className = element.getClassName();
            if(className.equals(Logger2.class.getName())) {
                continue;
            }

            className = className.substring(className.lastIndexOf(46) + 1);
            caller = className + "." + element.getMethodName() + " (" + element.getLineNumber() + ")";
            break;
        }

        Date time = Calendar.getInstance().getTime();
        StringBuilder builder = new StringBuilder();
        // getYear counts from 1900 and getMonth from 0, hence the adjustments. Fields are not
        // zero-padded, so a clock time of 9:05:03 appears as "9:5:3".
        builder = builder.append(1900 + time.getYear()).append("-").append(time.getMonth() + 1).append("-").append(time.getDate()).append(" ").append(time.getHours()).append(":").append(time.getMinutes()).append(":").append(time.getSeconds());
        String timestamp = builder.toString();
        // Three spaces separate the timestamp from the bracketed thread id.
        return String.format(Locale.US, "%s   [%d] %s: %s", timestamp, Thread.currentThread().getId(), caller, format);
    }

    public static void logStackTrace() {
        // Everything goes through verbose, so nothing is printed unless enabled is set.
        verbose("+++++ stack start +++++++++++++++++++++++++++++++", new Object[0]);
        StackTraceElement[] stackTrace = (new Throwable()).fillInStackTrace().getStackTrace();
        int count = stackTrace.length;

        for(int i = 0; i < count; ++i) {
            StackTraceElement element = stackTrace[i];
            if(!element.getClassName().equals(Logger2.class.getName())) {
                verbose(element.toString(), new Object[0]);
            }
        }

        verbose("----- stack end ---------------------------------", new Object[0]);
    }

    /**
     * Lets a caller put a full trace into a single message string.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return stringWriter.toString();
    }

    public static void postToLogThread(String message) {
        if(handler != null) {
            // The write happens later on the handler's thread, which keeps file I/O off the
            // caller's thread.
            handler.post(new LogMessageTask(message));
        }

    }

    static void writeToFile(String message) {
        if(logFile != null) {
            try {
                String separator = System.getProperty("line.separator");
                String line = message + separator;
                // Encoded with the default charset; write failures are swallowed so the caller is
                // not disturbed.
                logFile.write(line.getBytes());
            } catch (IOException e) {
            }

        }
    }

    public static void flush() {
    }

    public static void setFileLogEnabled(boolean enable) {
    }

    static class LogThread extends HandlerThread {
        protected LogThread() {
            super((String)null);
        }

        @Override
        public void run() {
            super.run();
            FileOutputStream stream = Logger2.logFile;
        }
    }
}
