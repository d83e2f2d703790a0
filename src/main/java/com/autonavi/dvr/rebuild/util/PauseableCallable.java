package com.autonavi.dvr.rebuild.util;

import java.util.concurrent.Callable;

/**
 * A loop body run on a worker thread: it runs while isCancel is false and stores fixes unmatched
 * while pauseMatchFlag is set.
 */
public abstract class PauseableCallable implements Callable<Boolean> {
    protected volatile boolean isCancel;
    protected volatile boolean pauseMatchFlag;

    public void pause() {
        pauseMatchFlag = true;
    }

    public void resume() {
        pauseMatchFlag = false;
    }

    public boolean isPaused() {
        return pauseMatchFlag;
    }

    /** Ready for a new run. */
    public void reset() {
        isCancel = false;
        pauseMatchFlag = false;
    }

    public void cancle() {
        isCancel = true;
    }
}
