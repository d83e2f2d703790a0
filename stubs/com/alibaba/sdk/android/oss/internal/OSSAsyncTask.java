package com.alibaba.sdk.android.oss.internal;

import java.util.concurrent.Future;

/**
 * Stand-in for the storage SDK's handle on a running request; cancel() stops the upload at the
 * next part.
 */
public class OSSAsyncTask<T> {
    private volatile boolean canceled;
    private volatile Future<?> future;

    public void setFuture(Future<?> future) {
        this.future = future;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isCompleted() {
        return future != null && future.isDone();
    }
}
