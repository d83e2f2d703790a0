/*
 * A ThreadPoolExecutor whose default constructor runs tasks one at a time with room for one
 * waiting task. The other constructor lets callers choose the pool sizes, queue and rejection
 * policy, and the overridden hooks only call the superclass.
 */
package com.autonavi.dvr.persistence.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExtExecutor extends ThreadPoolExecutor {

    public static final long KEEP_ALIVE_TIME = 2L;

    /**
     * Under DiscardOldestPolicy, a task submitted while one runs and one waits drops the waiting
     * task and queues the new one.
     */
    public ExtExecutor() {
        super(1, 1, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(1),
                new DiscardOldestPolicy());
    }

    public ExtExecutor(int coreSize, int maxiSize, BlockingQueue<Runnable> blockingQueue,
                       RejectedExecutionHandler handler) {
        // The keep-alive time here is 2 milliseconds, not the 2 seconds used by the default
        // constructor.
        super(coreSize, maxiSize, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, blockingQueue, handler);
    }

    @Override
    public void setRejectedExecutionHandler(RejectedExecutionHandler handler) {
        super.setRejectedExecutionHandler(handler);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
    }
}
