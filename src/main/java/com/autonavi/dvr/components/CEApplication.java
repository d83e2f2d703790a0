package com.autonavi.dvr.components;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.common.log.Log;
import com.autonavi.common.network.NetworkManager;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.network.AppTokenListener;

/**
 * The app's Application: holds the shared context, main-thread handler and signed-in user,
 * and initialises the helpers that every screen uses.
 */
public class CEApplication extends Application {

    public static Context mContext;

    public static Handler mHandler;

    public static UserInfo mUserInfo = new UserInfo();

    /** Tab shown on the home screen. */
    public static int currentTabIndex;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        Log.init(this, "DVR");
        StorageHelper.init("dvr");
        SharedPreferencesUtil.init(this);
        NetworkManager.getInstance().init(this, new AppTokenListener());
    }
}
