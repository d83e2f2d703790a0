package com.autonavi.dvr.account;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.biz.UserLoginDevice;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.utils.CommonUtil;
import com.autonavi.dvr.utils.DeviceModelUtil;
import com.autonavi.dvr.utils.RootCheckUtils;
import com.autonavi.dvr.utils.SettingsUtil;
import com.autonavi.dvr.view.DeviceModelDialog;
import com.autonavi.dvr.view.MutilUserDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: the device checks, with the device's state set the way a phone would have it. The root
 * check's file and app lists are hidden resources (empty here), so its rooted branches find
 * nothing on this machine and are not driven.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDeviceChecksTest {

    private BackendHost host;
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = app.getContentResolver();

    /** What a new process starts without: the cached root check and the location source of an earlier application. */
    private static void newProcess() throws Exception {
        RootCheckUtils.clearRootCheckResult();
        Field location = CeLocationFactory.class.getDeclaredField("amapLocation");
        location.setAccessible(true);
        location.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        Settings.Secure.putString(settings, Settings.Secure.ALLOW_MOCK_LOCATION, "0");
    }

    @After
    public void tearDown() throws Exception {
        newProcess();
        System.clearProperty("taobao.stub.user");
        host.stop();
    }

    @Test
    public void firstFixReportsTheDeviceAndAMockFixRaisesTheAbnormalDialog() throws Exception {
        host = new BackendHost();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity main = new AppHost().open(AccountTaobaoLoginTest.signInWithTaobao());
        assertNull(RootCheckUtils.getsRootedReason());
        assertTrue(RootCheckUtils.allowAction());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setMock(true);
        shadowOf(lm).simulateLocation(fix);
        String device = CommonUtil.getDeviceId();
        AppHost.await(() -> host.backend.rootReportOf(device) != null
                && device.equals(SharedPreferencesUtil.getValueWithKey("device_id_tb10001")));
        assertEquals("root=false&mock=true", host.backend.rootReportOf(device));
        assertTrue(host.backend.usersOfDevice(device).contains("10001"));
        assertFalse(RootCheckUtils.allowAction());
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getFragmentManager().findFragmentByTag("simple_dialog"));
    }

    @Test
    public void mockLocationSettingIsRefused() throws Exception {
        host = new BackendHost();
        RootCheckUtils.isSystemRooted();
        assertTrue(RootCheckUtils.allowAction());
        // (this host lets any app add a test GPS provider, so SettingsUtil reads "open" even at "0")
        Settings.Secure.putString(settings, Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        assertTrue(SettingsUtil.isMockLocationOpen(app));
        assertFalse(RootCheckUtils.allowAction());
    }

    @Test
    public void forbiddenPhoneModelShowsTheModelDialog() throws Exception {
        ShadowBuild.setModel("Lowres X1");
        host = new BackendHost("device-levels.json", "{\"Lowres X1\":\"P1\"}");
        Activity main = new AppHost().open(AccountTaobaoLoginTest.signInWithTaobao());
        List<String> levels = new ArrayList<>();
        new DeviceModelUtil(main).checkDevice("P1", levels::add);
        AppHost.await(() -> !levels.isEmpty());
        assertEquals("P1", levels.get(0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DeviceModelDialog);
        assertEquals("禁止使用机型", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTxt)).getText().toString());
    }

    private LoginAmapActivity login(String name) throws Exception {
        LoginAmapActivity login = AccountTaobaoLoginTest.openLogin();
        ((EditText) login.findViewById(R.id.userName_edit)).setText(name);
        ((EditText) login.findViewById(R.id.password_edit)).setText("road2024");
        login.findViewById(R.id.amap_login_btn).performClick();
        AppHost.await(() -> shadowOf(login).getNextStartedActivity() != null);
        return login;
    }

    @Test
    public void secondAccountOnTheDeviceGetsTheSeveralUsersDialog() throws Exception {
        host = new BackendHost("users.json", "[{\"loginname\":\"collector01\",\"password\":\"road2024\",\"profile\":{\"id\":\"10001\"}},"
                + "{\"loginname\":\"collector02\",\"password\":\"road2024\",\"profile\":{\"id\":\"10002\"}}]");
        assertFalse(UserLoginDevice.checkMutiUser(login("collector01")));
        UserManager.getInstance().clear();
        assertTrue(UserLoginDevice.checkMutiUser(login("collector02")));
        assertTrue(ShadowDialog.getLatestDialog() instanceof MutilUserDialog);
        assertEquals("该设备已被2个账号使用",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descTxt)).getText().toString());
    }
}
