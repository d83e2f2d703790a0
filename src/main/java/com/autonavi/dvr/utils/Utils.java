/*
 * Static helpers for screen size, toasts posted to the main thread, version name and code, network
 * state, greatest common divisor, a delayed keyboard toggle and manifest metadata lookup. Several
 * read the app-wide CEApplication.mContext rather than a passed context, and the one-thread
 * scheduled executor is used only by openKeyboard.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.log.LogBiz;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.NamedThreadFactoryBuilder;

/**
 * 其他的工具类
 */
public class Utils {
    static final LogBiz LOG_BIZ = new LogBiz("utils");
    public static final String G = "1qaz";

    /**
     * 创建一个名称是Utils_Thread的线程池，其核心线程数为 1。
     */
    private static ThreadFactory namedThreadFactory = new NamedThreadFactoryBuilder().setName("Utils_Thread").build();
    /**
     * One core thread runs the scheduled tasks one after another.
     */
    private static ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1, namedThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Returns {width, height} in pixels from the display metrics of the context's resources.
     */
    public static int[] getScreenInfo(Context context) {
        final int[] arr = new int[2];
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        arr[0] = screenWidth;
        arr[1] = screenHeight;
        return arr;
    }

    /**
     * Posting to the main looper lets callers on any thread use it; the passed context is only
     * logged, and the toast is built on the application context.
     */
    public static void showGlobalToast(final Context context, final String text) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (Logger.DBG) {
                        LOG_BIZ.e("context:" + context + ",text:" + text);
                    }
                    Toast.makeText(CEApplication.mContext, text, Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            if (Logger.DBG) {
                LOG_BIZ.i("showGlobalToast exception:" + e);
            }
        }
    }

    /**
     * Same as the two-argument form but the caller picks the duration, such as Toast.LENGTH_LONG.
     */
    public static void showGlobalToast(final Context context, final String text, final int duration) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CEApplication.mContext, text, duration).show();
                }
            });

        } catch (Exception e) {
            if (Logger.DBG) {
                LOG_BIZ.i("showGlobalToast exception:" + e);
            }
        }
    }

    // 返回版本名称
    public static String getVersion() {
        try {
            return CEApplication.mContext.getPackageManager().getPackageInfo(CEApplication.mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

            if (Logger.DBG) {
                LOG_BIZ.e("Failed to get package information.");
            }
            return null;
        }

    }

    /**
     * Returns the version code as a decimal string, or null when the lookup fails.
     */
    public static String getVersionCode() {
        try {
            return String.valueOf(CEApplication.mContext.getPackageManager().getPackageInfo(
                    CEApplication.mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            if (Logger.DBG) {
                LOG_BIZ.e("Failed to get package information.");
            }
            return null;
        }

    }

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable() {

        // Returns false when no network is active; otherwise both the connected flag and the
        // CONNECTED state must hold.
        ConnectivityManager cm = (ConnectivityManager)
                CEApplication.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        return info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED;

    }

    /**
     * Returns a ConnectivityManager type constant such as TYPE_WIFI, or -1 when no connected
     * network exists.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            return activeNetInfo.getType();
        }
        return -1;
    }

    /**
     * Euclid's algorithm after putting the smaller value in width. Example 1920 and 1080: 1920 %
     * 1080 = 840, 1080 % 840 = 240, 840 % 240 = 120, 240 % 120 = 0, so 120 is returned. A zero
     * width with a positive height returns the height; two zeros return 0.
     */
    public static int getGCD(int width, int height){
        if(width >= height){
            int temp = width;
            width = height;
            height = temp;
        }

        while (width != 0){
            int temp = height % width;
            height = width;
            width = temp;
        }
        return height;
    }

    /**
     * Toggles the soft keyboard, opening it if hidden and hiding it if shown, 500 ms later on the
     * executor thread.
     */
    public static void openKeyboard(final Context con) {
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null for a null context or an empty key, when the package is not found, or when
     * there is no metadata bundle or no string under the key.
     */
    public static String getAppMetaData(Context context, String mdk) {
        String applicationData = null;

        if (context == null || TextUtils.isEmpty(mdk)) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    applicationData = applicationInfo.metaData.getString(mdk);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return applicationData;
    }

}
