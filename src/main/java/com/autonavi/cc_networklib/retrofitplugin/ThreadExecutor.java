/*
 * An Executor that runs each task synchronously, with no queue and no thread switch.
 */
package com.autonavi.cc_networklib.retrofitplugin;

import java.util.concurrent.Executor;

public class ThreadExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        // 直接在调用线程执行
        r.run();
    }
}
