package com.autonavi.dvr.network;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: name and password on the login screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJ2Test {

    private BackendHost host;
    private LoginAmapActivity activity;

    @Before
    public void setUp() throws Exception {
        host = new BackendHost();
        CEApplication.mUserInfo = new UserInfo();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        activity = Robolectric.buildActivity(LoginAmapActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void login(String name, String password) {
        ((EditText) activity.findViewById(R.id.userName_edit)).setText(name);
        ((EditText) activity.findViewById(R.id.password_edit)).setText(password);
        activity.findViewById(R.id.amap_login_btn).performClick();
    }

    @Test
    public void signsInStoresProfileReportsDeviceAndOpensMainTab() throws Exception {
        login("collector01", "road2024");
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", UserManager.getInstance().getUserInfoId());
        assertEquals("collector01", CEApplication.mUserInfo.mUserName);
        assertEquals("10001", host.backend.userOfToken(SharedPreferencesUtil.getStoken()));
        assertTrue(host.backend.usersOfDevice(CommonUtil.getDeviceId()).contains("10001"));
        assertEquals("", SharedPreferencesUtil.getValueWithKey(UserManager.USERINFO_CODE.PASSWORD));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("collector01", "wrong");
        AppHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("提示：用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyNameIsRefused() {
        ((EditText) activity.findViewById(R.id.password_edit)).setText("road2024");
        assertFalse(activity.findViewById(R.id.amap_login_btn).isEnabled());
        login("   ", "road2024");
        assertEquals(activity.getString(R.string.username_input_tip), ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesUtil.getStoken());
    }
}
