package com.autonavi.dvr.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadService;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.persistence.PersistTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: the floating icon on home → screenshot → FeedbackActivity → upload and report. */
@RunWith(RobolectricTestRunner.class)
public class UiFeedbackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendHost backend;

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores(); // the database opens where this device keeps it
        System.setProperty("oss.stub.root", folder.newFolder("oss").getPath());
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
        System.clearProperty("oss.stub.root");
        backend.stop();
    }

    /** Signs collector01 in on the login screen as J2 does and returns the screen it opens. */
    public static Intent signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CEApplication.mUserInfo = new UserInfo();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        LoginAmapActivity login = Robolectric.buildActivity(LoginAmapActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName_edit)).setText("collector01");
        ((EditText) login.findViewById(R.id.password_edit)).setText("road2024");
        login.findViewById(R.id.amap_login_btn).performClick();
        AppHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void floatingIconSendsTheScreenshotLogsAndReport() throws Exception {
        backend = BackendHost.sample();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its card, where logs go
        ShadowSettings.setCanDrawOverlays(true); // the user allowed the floating window in the settings
        OssUploadService oss = Robolectric.buildService(OssUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OssUploadService.class),
                oss.onBind(new Intent()));
        AppHost host = new AppHost();
        host.open(signIn());
        View icon = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            icon = window instanceof ImageView ? window : icon;
        }
        ShadowView.clickOn(icon);
        Activity feedback = host.run(Duration.ofSeconds(1));
        assertEquals(FeedbackActivity.class, feedback.getClass());
        GridView types = feedback.findViewById(R.id.gv_feedback_types);
        AppHost.await(() -> types.getCount() == 2
                && ((TextView) feedback.findViewById(R.id.qqNumber)).getText().toString().contains("55501"));
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1); // 采集问题
        assertFalse(feedback.findViewById(R.id.navi_right_button).isEnabled());
        ListView subtypes = feedback.findViewById(R.id.lv_feedback_subtypes);
        subtypes.performItemClick(subtypes.getAdapter().getView(0, null, subtypes), 0, 0); // 拍照失败
        ShadowView.clickOn(feedback.findViewById(R.id.navi_right_button));
        AppHost.await(() -> ShadowToast.showedToast("反馈成功") || ShadowToast.showedToast("反馈失败"));
        assertTrue(ShadowToast.showedToast("反馈成功"));
        assertTrue(feedback.isFinishing());

        Map<String, String> report = backend.backend.received("/openapi/feedback").get(0);
        assertEquals("21", report.get("type"));
        assertTrue(report.get("user").contains("collector01"));
        String picture = report.get("screenshotUrl").substring(report.get("screenshotUrl").lastIndexOf('/') + 1);
        String log = report.get("logUrl").substring(report.get("logUrl").lastIndexOf('/') + 1);
        File stored = new File(System.getProperty("oss.stub.root"), "ccs-track/log");
        assertTrue(log.endsWith("_log.zip"));
        AppHost.await(() -> new File(stored, picture).length() > 0 && new File(stored, log).length() > 0
                && stored.list((dir, name) -> name.endsWith("_db_local.db")).length > 0);
    }
}
