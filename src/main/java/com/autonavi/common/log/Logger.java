package com.autonavi.common.log;

/**
 * Base of the app's loggers: callers take one by name with getLogger and log through
 * d/i/w/e; the subclass decides where each level goes.
 */
public abstract class Logger {

    /** Debug switch that the callers check before building a log message. */
    public static boolean DBG = true;

    private final String tag;

    protected Logger(String name) {
        tag = name;
    }

    public static Logger getLogger(String name) {
        return new Log(name);
    }

    public String getTag() {
        return "[" + tag + "]";
    }

    public void d(String message) {
        debug(getTag() + message);
    }

    public void d(String message, Throwable t) {
        debug(getTag() + message, t);
    }

    public void i(String message) {
        info(getTag() + message);
    }

    public void i(String message, Throwable t) {
        info(getTag() + message, t);
    }

    public void w(String message) {
        warn(getTag() + message);
    }

    public void w(String message, Throwable t) {
        warn(getTag() + message, t);
    }

    public void e(String message) {
        error(getTag() + message);
    }

    public void e(String message, Throwable t) {
        error(getTag() + message, t);
    }

    protected abstract void debug(String message);

    protected abstract void debug(String message, Throwable t);

    protected abstract void info(String message);

    protected abstract void info(String message, Throwable t);

    protected abstract void warn(String message);

    protected abstract void warn(String message, Throwable t);

    protected abstract void error(String message);

    protected abstract void error(String message, Throwable t);
}
