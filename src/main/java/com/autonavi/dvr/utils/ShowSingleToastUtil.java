package com.autonavi.dvr.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 同一时间只显示一个Toast：新的提示替换还在显示的旧提示。可在任意线程调用。
 */
public class ShowSingleToastUtil {

    private static final ShowSingleToastUtil INSTANCE = new ShowSingleToastUtil();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Toast toast;

    public static ShowSingleToastUtil getInstance() {
        return INSTANCE;
    }

    public void showGlobalToast(final Context context, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public void showTextToast(String text, Context context) {
        showGlobalToast(context, text);
    }
}
