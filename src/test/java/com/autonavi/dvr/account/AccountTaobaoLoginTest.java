package com.autonavi.dvr.account;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.network.BackendHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J3: the login screen's Taobao button, through the sign-in stand-in's account link, to the backend's Taobao login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTaobaoLoginTest {

    private BackendHost host;

    @After
    public void tearDown() {
        System.clearProperty("taobao.stub.user");
        if (host != null) {
            host.stop();
        }
    }

    /** Sets up a device as J2 does and opens the login screen. */
    static LoginAmapActivity openLogin() {
        CEApplication.mUserInfo = new UserInfo();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(LoginAmapActivity.class).setup().get();
    }

    /** Taps the Taobao button as the stand-in's user tb10001 and returns the screen it opens. */
    static Intent signInWithTaobao() throws Exception {
        System.setProperty("taobao.stub.user", "tb10001");
        LoginAmapActivity login = openLogin();
        login.findViewById(R.id.taobao_login).performClick();
        AppHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void taobaoButtonSignsInTheLinkedAccountAndOpensMainTab() throws Exception {
        host = new BackendHost();
        assertEquals(MainTabActivity.class.getName(), signInWithTaobao().getComponent().getClassName());
        assertEquals("10001", host.backend.userOfToken(SharedPreferencesUtil.getStoken()));
        assertEquals(CEConstant.LoginMode.Login_Taobao.value, UserManager.getInstance().getLoginMode());
        assertEquals("tb10001", UserManager.getInstance().getUserInfoId());
    }
}
