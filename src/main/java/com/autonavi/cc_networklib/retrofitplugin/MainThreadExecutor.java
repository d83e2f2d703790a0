package com.autonavi.cc_networklib.retrofitplugin;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 把任务投递到主线程执行
 */
public class MainThreadExecutor implements Executor {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable r) {
        handler.post(r);
    }
}
