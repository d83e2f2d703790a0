/*
 * A Logger implementation that sends each message to Android logcat under one shared tag and to a
 * dated file on external storage. init(Context, String) stores the context and tag in static
 * fields and must run first. The level methods all go through write with the NORMAL type, while
 * callers can choose LOCK, OPERATE or ERROR by calling write directly. write works out today's
 * path for the chosen type and reopens that type's static PrintStream through init(LogType)
 * whenever the stream is missing or its file is gone. The streams are static and shared by every
 * Log instance.
 */
package com.autonavi.common.log;

import android.content.Context;
import android.os.Environment;

import com.autonavi.common.utils.FileHelper;
import com.autonavi.common.utils.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log extends Logger {
    // 常量
    private static final String LOG_FILE_NAME = "normal.log";

    /**
     * The Date argument is passed twice because %tF (ISO date) and %tT (24-hour time) each consume
     * one argument. An entry reads as the date and time in brackets, followed directly by the
     * message.
     */
    private static final String LOG_ENTRY_FORMAT = "[%tF %tT]%s";

    private static final String LOCK_LOG_FILE_NAME = "lock.log";

    private static final String OPERATE_LOG_FILE_NAME = "operate.log";

    private static final String ERROR_LOG_FILE_NAME = "error.log";

    /**
     * Same date and time, separated from the message by a comma and without brackets. Used for the
     * LOCK, ERROR and OPERATE files.
     */
    private static final String OTHER_LOG_FORMAT = "%tF %tT,%s";

    /**
     * Set by init and passed to StorageHelper to find the log directory. Because it is static, the
     * last init call applies to every instance.
     */
    private static Context mContext;

    // 资源
    private static PrintStream logStream = null;

    /**
     * There is one stream per LogType. Each is opened lazily by init(LogType) in append mode and
     * replaced when its file changes.
     */
    private static PrintStream lockLogStream = null;

    private static PrintStream operateLogStream = null;

    private static PrintStream errorLogStream = null;

    /**
     * The tag for every logcat call; it is null until init runs.
     */
    private static String APP_TAG;

    // 方法


    public static void init(Context context, String tag){
        // Must be called before any logging, so that the file path lookup and the logcat tag have
        // values.
        mContext = context;
        APP_TAG = tag;
    }

    /**
     * 可接收的日志类型
     *
     */
    public enum LogType {
        /**
         * Each type maps to its own daily file and its own stream.
         */
        NORMAL, LOCK, OPERATE, ERROR
    }

    /**
     * Create log with the given name
     *
     * @param name
     */
    public Log(String name) {
        super(name);
    }

    @Override
    protected void debug(String message) {
        // Every level also writes to the NORMAL file, where the level is not recorded; only logcat
        // keeps it.
        android.util.Log.d(APP_TAG, message);
        write(message, null);
    }

    @Override
    protected void error(String message) {
        android.util.Log.e(APP_TAG, message);
        write(message, null);
    }

    @Override
    protected void info(String message) {
        android.util.Log.i(APP_TAG, message);
        write(message, null);
    }

    @Override
    protected void warn(String message) {
        android.util.Log.w(APP_TAG, message);
        write(message, null);
    }

    @Override
    protected void debug(String message, Throwable t) {
        // The Throwable goes only to the file, as a stack trace; logcat gets just the message.
        android.util.Log.d(APP_TAG, message);
        write(message, t);
    }

    @Override
    protected void error(String message, Throwable t) {
        android.util.Log.e(APP_TAG, message);
        write(message, t);
    }

    @Override
    protected void info(String message, Throwable t) {
        android.util.Log.i(APP_TAG, message);
        write(message, t);
    }

    @Override
    protected void warn(String message, Throwable t) {
        android.util.Log.w(APP_TAG, message);
        write(message, t);
    }

    /**
     * 以正常日志类型写入
     *
     * @param message
     * @param t
     */
    private void write(String message, Throwable t) {
        write(message, t, LogType.NORMAL);
    }

    /**
     * 写入消息到日志文件
     *
     * @param message
     * @param t
     */
    public void write(String message, Throwable t, LogType type) {
        // Everything runs inside a catch-all, so a logging failure never reaches the caller.
        try {

            // One Date serves both the file name and the entry timestamp, so each entry lands in
            // the file for the day it is stamped with.
            Date date = new Date();

            PrintStream currentStream = null;
            String logPath = null;
            String log2FileFormat = null;

            // yyyyMMdd gives one file per day per type. A new SimpleDateFormat is built on each
            // call because instances are not meant to be shared across threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String curTime = format.format(date);

            switch (type) {
                case NORMAL:
                    logPath = StorageHelper.getLogPath(mContext)
                            + "log" + File.separator + curTime + "_" + LOG_FILE_NAME;
                    // Reopens the stream when none exists yet or the expected file is absent. That
                    // covers the first write, a deleted file, and a change of day where today's
                    // file has not been created yet. The check is repeated under the class lock so
                    // that concurrent writers open the stream only once.
                    if (null == logStream || !FileHelper.isExistFile(logPath)) {
                        synchronized (Log.class) {
                            if (null == logStream || !FileHelper.isExistFile(logPath)) {
                                init(type);
                            }
                        }
                    }
                    currentStream = logStream;
                    log2FileFormat = LOG_ENTRY_FORMAT;
                    break;
                case LOCK:
                    logPath = StorageHelper.getLogPath(mContext)
                            + "log" + File.separator + curTime + "_" + LOCK_LOG_FILE_NAME;
                    if (null == lockLogStream || !FileHelper.isExistFile(logPath)) {
                        synchronized (Log.class) {
                            if (null == lockLogStream || !FileHelper.isExistFile(logPath)) {
                                init(type);
                            }
                        }
                    }
                    currentStream = lockLogStream;
                    log2FileFormat = OTHER_LOG_FORMAT;
                    break;
                case ERROR:
                    logPath = StorageHelper.getLogPath(mContext)
                            + "log" + File.separator + curTime + "_" + ERROR_LOG_FILE_NAME;
                    if (null == errorLogStream || !FileHelper.isExistFile(logPath)) {
                        synchronized (Log.class) {
                            if (null == errorLogStream || !FileHelper.isExistFile(logPath)) {
                                init(type);
                            }
                        }
                    }
                    currentStream = errorLogStream;
                    log2FileFormat = OTHER_LOG_FORMAT;
                    break;
                case OPERATE:
                    logPath = StorageHelper.getLogPath(mContext)
                            + "log" + File.separator + curTime + "_" + OPERATE_LOG_FILE_NAME;
                    if (null == operateLogStream || !FileHelper.isExistFile(logPath)) {
                        synchronized (Log.class) {
                            if (null == operateLogStream || !FileHelper.isExistFile(logPath)) {
                                init(type);
                            }
                        }
                    }
                    currentStream = operateLogStream;
                    log2FileFormat = OTHER_LOG_FORMAT;
                    break;
            }
            // If init could not open a stream, for example because storage is not mounted, nothing
            // reaches the file.
            if (currentStream != null && log2FileFormat != null) {
                currentStream.printf(log2FileFormat, date, date, message);
                currentStream.print("\n");
            }
            // The stack trace follows the entry line in the same file.
            if (t != null) {
                t.printStackTrace(currentStream);
                if (currentStream != null) {
                    currentStream.print("\n");
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * 初始化指定的日志类型
     * @param type
     */
    private void init(LogType type) {
        // logPath stays null unless external storage reports MEDIA_MOUNTED. In that case no stream
        // is opened, and any existing one is kept.
        String logPath = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                File file;
                // Uses the same directory prefix that write checks against, so the file opened
                // here is the one that check looks for.
                logPath = (StorageHelper.getLogPath(mContext) + "log") + File.separator;
                file = new File(logPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
            if (logPath != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                String curTime = format.format(new Date());
                File file = null;
                switch (type) {
                    case NORMAL:
                        file = new File(logPath, curTime + "_" + LOG_FILE_NAME);
                        android.util.Log.d(APP_TAG, "Normal log to file : " + file);
                        // The stream for the old or deleted file is closed before it is replaced.
                        if (logStream != null) {
                            logStream.close();
                        }
                        // Append mode keeps earlier entries when the same day's file is reopened,
                        // and autoflush is on.
                        logStream = new PrintStream(new FileOutputStream(file, true), true);
                        break;
                    case ERROR:
                        file = new File(logPath, curTime + "_" + ERROR_LOG_FILE_NAME);
                        android.util.Log.d(APP_TAG, "Error log to file : " + file);
                        if (errorLogStream != null) {
                            errorLogStream.close();
                        }
                        errorLogStream = new PrintStream(new FileOutputStream(file, true), true);
                        break;
                    case LOCK:
                        file = new File(logPath, curTime + "_" + LOCK_LOG_FILE_NAME);
                        android.util.Log.d(APP_TAG, "Lock log to file : " + file);
                        if (lockLogStream != null) {
                            lockLogStream.close();
                        }
                        lockLogStream = new PrintStream(new FileOutputStream(file, true), true);
                        break;
                    case OPERATE:
                        file = new File(logPath, curTime + "_" + OPERATE_LOG_FILE_NAME);
                        android.util.Log.d(APP_TAG, "Operate log to file : " + file);
                        if (operateLogStream != null) {
                            operateLogStream.close();
                        }
                        operateLogStream = new PrintStream(new FileOutputStream(file, true), true);
                        break;
                }
            }
        } catch (Throwable th) {
        }
    }

    @Override
    protected void finalize() {
        // Closes the static streams that all instances share, so collecting any one Log closes
        // them for every other instance. The next write sees null and reopens its stream through
        // init.
        try {
            super.finalize();
            if (logStream != null) {
                logStream.close();
                logStream = null;
            }
            if (lockLogStream != null) {
                lockLogStream.close();
                lockLogStream = null;
            }
            if (operateLogStream != null) {
                operateLogStream.close();
                operateLogStream = null;
            }
            if (errorLogStream != null) {
                errorLogStream.close();
                errorLogStream = null;
            }
        } catch (Throwable th) {
        }
    }
}
