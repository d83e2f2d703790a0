package com.ali.auth.third.login;

import android.app.Activity;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.login.callback.LogoutCallback;

/**
 * Stand-in for the Taobao sign-in SDK's login service: logout ends the stand-in's session.
 */
public class LoginService {

    public void logout(Activity activity, LogoutCallback callback) {
        if (MemberSDK.getSession() == null) {
            callback.onFailure(10003, "not signed in");
            return;
        }
        MemberSDK.setSession(null);
        callback.onSuccess();
    }
}
