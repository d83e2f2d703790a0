package com.autonavi.dvr.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.common.network.NetworkManager;
import com.autonavi.common.network.api.TokenListener;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.manager.UserManager;

/**
 * 登录状态失效时的处理，由应用在NetworkManager.init时传入：
 * relogin（服务返回E2，登录已过期）清除登录态并回到登录页，登录名保留在输入框；
 * logout（服务返回16）清除登录态并回到登录页。
 */
public class AppTokenListener implements TokenListener {

    @Override
    public void relogin(Context context, NetworkManager.Params params) {
        String loginName = UserManager.getInstance().getLoginName();
        UserManager.getInstance().clear();
        startLogin(context, loginName);
    }

    @Override
    public void logout(Context context) {
        UserManager.getInstance().clear();
        startLogin(context, null);
    }

    /** The callers run on the network thread, so the login screen is started from the main thread. */
    private void startLogin(Context context, String loginName) {
        final Context app = context.getApplicationContext();
        final Intent intent = new Intent(app, LoginAmapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (loginName != null) {
            intent.putExtra("mobile_num", loginName);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                app.startActivity(intent);
            }
        });
    }
}
