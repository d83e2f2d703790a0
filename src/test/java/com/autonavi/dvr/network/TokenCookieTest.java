package com.autonavi.dvr.network;

import android.content.Intent;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.bean.QqGroupBean;
import com.autonavi.dvr.manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The stoken comes from the login cookie and goes into later URLs; an unknown one brings E2. */
@RunWith(RobolectricTestRunner.class)
public class TokenCookieTest {

    private BackendHost host;
    private RequestBiz biz;
    private List<Object> result;

    private final ResponseListener listener = new ResponseListener() {
        public void onFinish(List list, Object tag) {
            result = list;
        }

        public void onError(ErrorBean e, Object tag) {
            result = java.util.Collections.<Object>singletonList(e.getCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        host = new BackendHost("openapi/getQqGroup.json", "{\"qqGroup\":\"55501\"}");
        biz = new RequestBiz(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void cookieTokenIsSentWithLaterRequests() throws Exception {
        biz.loginAmap("collector01", "road2024", listener, null);
        AppHost.await(() -> result != null);
        assertEquals("10001", host.backend.userOfToken(SharedPreferencesUtil.getStoken()));
        result = null;
        biz.getQqGroup(listener, null);
        AppHost.await(() -> result != null);
        assertEquals("55501", ((QqGroupBean) result.get(0)).getQqGroup());
    }

    @Test
    public void unknownTokenSendsTheUserBackToLogin() throws Exception {
        SharedPreferencesUtil.setValues("stoken", "stale");
        SharedPreferencesUtil.setValues(UserManager.USERINFO_CODE.USERINFO_ID, "10001");
        SharedPreferencesUtil.setValues(UserManager.USERINFO_CODE.LOGIN_NAME, "collector01");
        biz.getQqGroup(listener, null);
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginAmapActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("collector01", intent.getStringExtra("mobile_num"));
        assertEquals("", UserManager.getInstance().getUserInfoId());
    }
}
