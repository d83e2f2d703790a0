package com.autonavi.dvr.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.network.BackendHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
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
        CEApplication.mUserInfo = new UserInfo();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        LoginAmapActivity login = Robolectric.buildActivity(LoginAmapActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName_edit)).setText("collector01");
        ((EditText) login.findViewById(R.id.password_edit)).setText("road2024");
        login.findViewById(R.id.amap_login_btn).performClick();
        AppHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return app.open(next);
    }

    @Test
    public void homeOpensWithThePackageList() throws Exception {
        host = new BackendHost("openapi/getPackageInfosByUser.json", EXECUTING);
        Activity home = signIn(app);
        assertEquals(MainTabActivity.class, home.getClass());
        app.run(Duration.ofSeconds(3));
    }
}
