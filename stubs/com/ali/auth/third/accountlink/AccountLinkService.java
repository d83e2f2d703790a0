package com.ali.auth.third.accountlink;

import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;

/**
 * Stand-in for the Taobao sign-in SDK's account linking. No real account is ever used: bind signs
 * in the account named by the system property "taobao.stub.user" (its open id), or fails when
 * the property is unset or the bind parameters are missing.
 */
public class AccountLinkService {

    public static final String USER_PROPERTY = "taobao.stub.user";

    private BindCallback bindCallback;

    public void setBindCallback(BindCallback bindCallback) {
        this.bindCallback = bindCallback;
    }

    public void bind(LoginCallback callback) {
        IbbParams params = bindCallback == null ? null : bindCallback.getBindIbb();
        if (params == null || params.code != AccountLinkType.COOPERATION_TB_LOGIN) {
            callback.onFailure(10004, "bind parameters missing");
            return;
        }
        String user = System.getProperty(USER_PROPERTY);
        if (user == null || user.length() == 0) {
            callback.onFailure(10003, "no account signed in");
            return;
        }
        Session session = new Session();
        session.openSid = user;
        MemberSDK.setSession(session);
        callback.onSuccess(session);
    }
}
