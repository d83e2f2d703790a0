package com.autonavi.dvr.service;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.autonavi.dvr.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J31's APK download when the server fails (the download itself runs in UiHelpAboutTest). */
@RunWith(RobolectricTestRunner.class)
public class SvcApkDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] apk = new byte[50000];
    private SvcFileServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server = new SvcFileServer(apk);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ServiceController<DownloadService> start(String url) {
        Intent intent = new Intent(app, DownloadService.class);
        intent.putExtra("titleId", R.string.app_name);
        intent.putExtra("apkname", "dvr.apk");
        intent.putExtra("apkUrl", url);
        intent.putExtra("updateDir", folder.getRoot().getPath());
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    private static void awaitStop(ServiceController<DownloadService> controller) throws Exception {
        for (int i = 0; i < 500 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void serverErrorIsAFailureNotAnInstall() throws Exception {
        ServiceController<DownloadService> controller = start(server.url("/broken"));
        awaitStop(controller);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new File(folder.getRoot(), "dvr.apk").length() > 0);
    }
}
