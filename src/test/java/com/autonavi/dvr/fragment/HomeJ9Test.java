package com.autonavi.dvr.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.activity.UiFeedbackTest;
import com.autonavi.dvr.biz.UserLoginDevice;
import com.autonavi.dvr.landlord.bean.LandlordGroupBean;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.network.BackendHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 home: from the login screen into MainTabActivity with one executing package. */
@RunWith(RobolectricTestRunner.class)
public class HomeJ9Test {

    public static final String EXECUTING = "[{\"id\":900001,\"name\":\"朝阳区一号包\",\"status\":1,\"total\":12.5,\"finished\":2.5,"
            + "\"taskClasses\":1,\"enddate\":4102444800000}]";

    private BackendHost host;
    private final AppHost app = new AppHost();

    @After
    public void tearDown() {
        host.stop();
    }

    /** Signs collector01 in on the login screen and opens the screen that it starts. */
    public static Activity signIn(AppHost app) throws Exception {
        return app.open(UiFeedbackTest.signIn());
    }

    @Test
    public void homeOpensWithThePackageListAndTheLandlordReplyWithoutOverlayPermission() throws Exception {
        host = new BackendHost("openapi/getPackageInfosByUser.json", EXECUTING);
        Activity home = signIn(app);
        assertEquals(MainTabActivity.class, home.getClass());
        app.run(Duration.ofSeconds(3));
        // the landlord screen answers an invitation while the overlay permission is off
        LandlordGroupBean group = new LandlordGroupBean();
        group.setGroupArea("北京市");
        LandlordInvitationBean invitation = new LandlordInvitationBean();
        invitation.setGroupList(Collections.singletonList(group));
        ((MainTabActivity) home).onActivityResult(10000, -1, new Intent().putExtra("data", invitation));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** J12's several-users gate: a user just registered by mobile reported no device at login. */
    @Test
    public void theFirstFixsDeviceReportLetsAUserAloneClaim() throws Exception {
        host = new BackendHost();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // a new process: the factory's location (static) listens to this test's location manager
        Field amap = CeLocationFactory.class.getDeclaredField("amapLocation");
        amap.setAccessible(true);
        amap.set(null, null);
        Activity home = signIn(app);
        SharedPreferencesUtil.setValues("mutli_user", "");
        assertTrue(UserLoginDevice.checkMutiUser(home));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        AppHost.await(() -> !SharedPreferencesUtil.getValueWithKey("mutli_user").isEmpty());
        assertFalse(UserLoginDevice.checkMutiUser(home));
    }
}
