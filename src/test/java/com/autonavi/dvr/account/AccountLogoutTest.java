package com.autonavi.dvr.account;

import android.content.Intent;

import com.ali.auth.third.core.MemberSDK;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.AboutActivity;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.network.BackendHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J7: logging out from the About screen, and the forced logout of a Taobao session older than 70 days. */
@RunWith(RobolectricTestRunner.class)
public class AccountLogoutTest {

    private BackendHost host;
    private String token;

    @Before
    public void setUp() throws Exception {
        host = new BackendHost();
        AccountTaobaoLoginTest.signInWithTaobao();
        token = SharedPreferencesUtil.getStoken();
        assertEquals("10001", host.backend.userOfToken(token));
    }

    @After
    public void tearDown() {
        System.clearProperty("taobao.stub.user");
        host.stop();
    }

    @Test
    public void quitOnAboutEndsTheSessionsAndOpensLogin() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.button_userdetail_more_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm2).performClick();
        AppHost.await(() -> shadowOf(about).peekNextStartedActivity() != null);
        assertEquals(LoginAmapActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertNull(host.backend.userOfToken(token));
        assertNull(MemberSDK.getSession());
        assertFalse(UserManager.getInstance().checkLogin());
    }

    @Test
    public void expiredTaobaoSessionIsLoggedOutOnTheLoginScreen() throws Exception {
        SharedPreferencesUtil.putLongValue("taobao_session_date", System.currentTimeMillis() - 71L * 24 * 3600 * 1000);
        LoginAmapActivity login = Robolectric.buildActivity(LoginAmapActivity.class).setup().get();
        AppHost.await(() -> host.backend.userOfToken(token) == null && !UserManager.getInstance().checkLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
