package com.autonavi.dvr.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.bean.LogBean;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.mytaskpackages.upload.SerializableMap;
import com.autonavi.dvr.mytaskpackages.upload.TrackUploadActivity;
import com.autonavi.dvr.mytaskpackages.upload.TrackUploadManager;
import com.autonavi.dvr.mytaskpackages.upload.service.IuiUpdateListener;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadService;
import com.autonavi.dvr.mytaskpackages.upload.view.TrackUploadDataBean;
import com.autonavi.dvr.mine.MineJobsTest;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24 below the screen: TrackUploadManager queues the pending track, OssUploadService merges and
 * uploads it to the storage stand-in, the completion reaches the backend, the row is marked
 * uploaded, its files are removed and the manager reports the queue complete; from the login screen
 * through My packages with stop and start again; the retries of a failed upload and the resume of
 * one stopped halfway.
 */
@RunWith(RobolectricTestRunner.class)
public class SvcTrackUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BackendHost host;
    private Application app;

    static class Ui implements IuiUpdateListener, IMsgCallBack {
        final List<String> events = new CopyOnWriteArrayList<>();

        public void onStart(int position) { events.add("start:" + position); }
        public void onProgress(int position) {
            if (!events.contains("progress:" + position)) {
                events.add("progress:" + position);
            }
        }
        public void onFinish(int position) { events.add("finish:" + position); }
        public void onError(int position) { events.add("error:" + position); }

        @Override
        public void callback(MsgBoxer.COMMAND command, int arg1, int arg2, Object obj) {
            events.add("loaded:" + arg1);
        }
    }

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
        app = RuntimeEnvironment.getApplication();
        host = new BackendHost(
                "ccsservice/openapi/getStsToken.json", "{\"accessKeyId\":\"ak1\",\"accessKeySecret\":\"sk1\","
                        + "\"securityToken\":\"st1\",\"expiration\":\"2099-01-01T00:00:00Z\","
                        + "\"endpoint\":\"https://oss.example\",\"bucketName\":\"ccs-track\","
                        + "\"dbPath\":\"data\",\"logPath\":\"log\"}",
                "ccsservice/openapi/completeUpload.json", "{}");
        System.setProperty("oss.stub.root", folder.newFolder("oss").getPath());
        final boolean[] signedIn = new boolean[1];
        new RequestBiz(app).loginAmap("collector01", "road2024", new ResponseListener() {
            public void onFinish(List list, Object tag) { signedIn[0] = true; }
            public void onError(ErrorBean error, Object tag) { }
        }, null);
        AppHost.await(() -> signedIn[0]);
        SharedPreferencesUtil.setValues("userinfo_username", "collector01");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("oss.stub.root");
        host.stop();
        PersistTestSupport.resetStores();
    }

    /** A pending track of package 1001: its .dat (track DB with the user's LOG row), its .db and its row. */
    private byte[] track(CommonWrapper wrapper, File day, int n) throws Exception {
        return track(wrapper, day, n, new byte[]{5, 6, (byte) n});
    }

    private byte[] track(CommonWrapper wrapper, File day, int n, byte[] db) throws Exception {
        String base = new File(day, "dvr_1001_" + n).getPath();
        LogBean log = new LogBean();
        log.setUserName("collector01");
        DataManager.getInstance(app).initTrackDB(base, ".dat").addLogDomain(log);
        Files.write(new File(base + ".db").toPath(), db);
        TrackUploadBean row = new TrackUploadBean();
        row.setFileName(base);
        row.setUploadStateFlag("0");
        row.setUserName("collector01");
        row.setTaskPid("1001");
        row.setmTotalFileSize(new File(base + ".dat").length() + db.length);
        assertTrue(wrapper.addUploadStateData(row));
        // what the service merges: the .db followed by the .dat
        byte[] dat = Files.readAllBytes(new File(base + ".dat").toPath());
        byte[] merged = Arrays.copyOf(db, db.length + dat.length);
        System.arraycopy(dat, 0, merged, db.length, dat.length);
        return merged;
    }

    /** Binds the upload service (the system's part), then loads the pending tracks into the manager. */
    private TrackUploadManager loadedManager(Ui ui) throws Exception {
        OssUploadService service = Robolectric.buildService(OssUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OssUploadService.class),
                service.onBind(null));
        MsgBoxer.getInstance().register(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY, ui);
        TrackUploadManager manager = TrackUploadManager.getInstance();
        manager.init(app, ui);
        Map<String, String> classes = new HashMap<>();
        classes.put("1001", "3");
        manager.firstInitData(classes);
        AppHost.await(() -> ui.events.contains("loaded:" + TrackUploadManager.INIT_DATA_COMPLETE));
        return manager;
    }

    @Test
    public void pendingTracksAreStoredReportedAndMarkedUploadedInTurn() throws Exception {
        File day = new File(app.getFilesDir(), "DvRecorder/20261217");
        assertTrue(day.mkdirs());
        CommonWrapper wrapper = DataManager.getInstance(app).getCommonWrapper();
        byte[] first = track(wrapper, day, 1);
        byte[] second = track(wrapper, day, 2);

        Ui ui = new Ui();
        TrackUploadManager manager = loadedManager(ui);
        assertEquals(2, manager.getDataSource().size());
        assertEquals("20261217", manager.getDataSource().get(0).getTaskDate());

        manager.setBeginUpload(true);
        manager.startUpload();
        AppHost.await(manager::isUploadComplete);

        // the last row's finish is reported twice: once for the row, once for the whole queue
        assertEquals("[loaded:1, start:0, progress:0, finish:0, start:1, progress:1, finish:1, finish:1]",
                ui.events.toString());
        File bucket = new File(System.getProperty("oss.stub.root"), "ccs-track/data");
        assertArrayEquals(first, Files.readAllBytes(new File(bucket, "1001_1.db").toPath()));
        assertArrayEquals(second, Files.readAllBytes(new File(bucket, "1001_2.db").toPath()));
        assertEquals(0, day.list().length);
        assertTrue(wrapper.selectUnUploadList("collector01").isEmpty());
        assertFalse(manager.isBeginUpload());
        MsgBoxer.getInstance().unregister(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY);
        manager.stopService();
    }

    @Test
    public void uploadScreenUploadsOnClickAndShowsEachRowDone() throws Exception {
        File day = new File(app.getFilesDir(), "DvRecorder/20261218");
        assertTrue(day.mkdirs());
        CommonWrapper wrapper = DataManager.getInstance(app).getCommonWrapper();
        byte[] first = track(wrapper, day, 1);
        track(wrapper, day, 2);
        OssUploadService service = Robolectric.buildService(OssUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OssUploadService.class),
                service.onBind(null));

        Map<String, String> classes = new HashMap<>();
        classes.put("1001", "3");
        SerializableMap map = new SerializableMap();
        map.setTaskClassMap(classes);
        Intent intent = new Intent(app, TrackUploadActivity.class);
        intent.putExtra("map", map);
        final TrackUploadActivity screen = Robolectric.buildActivity(TrackUploadActivity.class, intent).setup().get();
        AppHost.await(() -> screen.getAdapter().getItemCount() == 2 && !screen.progressDialog.isShowing());

        screen.getBtnUpload().performClick();
        assertEquals("停止上传", screen.getBtnUpload().getText().toString());
        AppHost.await(() -> TrackUploadManager.getInstance().isUploadComplete());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("开始上传", screen.getBtnUpload().getText().toString());
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.stickyheader_recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            TextView status = (TextView) rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_task_status);
            assertEquals("上传成功", status.getText().toString());
        }
        File bucket = new File(System.getProperty("oss.stub.root"), "ccs-track/data");
        assertArrayEquals(first, Files.readAllBytes(new File(bucket, "1001_1.db").toPath()));
        assertTrue(wrapper.selectUnUploadList("collector01").isEmpty());
        screen.getBtnUpload().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已上传所有数据", ShadowToast.getTextOfLatestToast());
    }

    /** J24 from the login screen: My packages' upload button, then start, stop at once, and start again. */
    @Test
    public void uploadFromMyPackagesStopsAndStartsAgain() throws Exception {
        File day = new File(app.getFilesDir(), "DvRecorder/20261220");
        assertTrue(day.mkdirs());
        CommonWrapper wrapper = DataManager.getInstance(app).getCommonWrapper();
        byte[] merged = track(wrapper, day, 1);
        OssUploadService service = Robolectric.buildService(OssUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OssUploadService.class),
                service.onBind(null));
        AppHost screens = new AppHost();
        MainTabActivity main = MineJobsTest.home(screens);
        main.findViewById(R.id.rl_mainTab_moreInfo_box).performClick();
        main.findViewById(R.id.btn_upload).performClick();
        final TrackUploadActivity screen = (TrackUploadActivity) screens.open(shadowOf(main).getNextStartedActivity());
        AppHost.await(() -> screen.getAdapter().getItemCount() == 1 && !screen.progressDialog.isShowing());
        File stored = new File(System.getProperty("oss.stub.root"), "ccs-track/data/1001_1.db");

        screen.getBtnUpload().performClick();
        screen.getBtnUpload().performClick();
        assertEquals("开始上传", screen.getBtnUpload().getText().toString());
        AppHost.await(() -> manager().getDataSource().get(0).getUploadStatus() == TrackUploadDataBean.UPLOAD_STOP);
        assertFalse(stored.exists());
        assertEquals(1, wrapper.selectUnUploadList("collector01").size());

        screen.getBtnUpload().performClick();
        assertEquals("停止上传", screen.getBtnUpload().getText().toString());
        AppHost.await(() -> manager().isUploadComplete());
        assertArrayEquals(merged, Files.readAllBytes(stored.toPath()));
        assertTrue(wrapper.selectUnUploadList("collector01").isEmpty());
        assertEquals(TrackUploadDataBean.UPLOAD_SUCCESS, manager().getDataSource().get(0).getUploadStatus());
        // the completion reached the backend once, for the whole object
        List<Map<String, String>> reported = host.backend.received("/ccsservice/openapi/completeUpload");
        assertEquals(1, reported.size());
        assertEquals("1001", reported.get(0).get("taskId"));
        assertEquals(String.valueOf(merged.length), reported.get(0).get("filesize"));
    }

    /** An upload stopped halfway keeps what was stored and its sizes; started again, it goes on to the whole object. */
    @Test
    public void uploadStoppedHalfwayResumes() throws Exception {
        File day = new File(app.getFilesDir(), "DvRecorder/20261221");
        assertTrue(day.mkdirs());
        CommonWrapper wrapper = DataManager.getInstance(app).getCommonWrapper();
        byte[] db = new byte[32 << 20];
        new java.util.Random(7).nextBytes(db);
        byte[] merged = track(wrapper, day, 1, db);
        Ui ui = new Ui();
        TrackUploadManager manager = loadedManager(ui);
        File part = new File(System.getProperty("oss.stub.root"), "ccs-track/data/1001_1.db.part");

        manager.setBeginUpload(true);
        manager.startUpload();
        long end = System.currentTimeMillis() + 15000;
        while (part.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(1);
            if (!part.exists()) {
                ShadowLooper.idleMainLooper();
            }
        }
        manager.setBeginUpload(false);
        manager.stopUpload();
        AppHost.await(() -> manager.getDataSource().get(0).getUploadStatus() == TrackUploadDataBean.UPLOAD_STOP);
        long kept = part.length();
        assertTrue(kept + " of " + merged.length, kept > 0 && kept < merged.length);
        long saved = wrapper.selectUnUploadList("collector01").get(0).getmCurrentFileSize();
        assertTrue(saved + " of " + kept, saved > 0 && saved <= kept);

        manager.setBeginUpload(true);
        manager.startUpload();
        AppHost.await(manager::isUploadComplete);
        assertArrayEquals(merged, Files.readAllBytes(new File(part.getParentFile(), "1001_1.db").toPath()));
        assertTrue(wrapper.selectUnUploadList("collector01").isEmpty());
        MsgBoxer.getInstance().unregister(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY);
        manager.stopService();
    }

    private static TrackUploadManager manager() {
        return TrackUploadManager.getInstance();
    }

    @Test
    public void failedUploadIsRetriedThreeTimesThenReported() throws Exception {
        // no STS token from the backend: every attempt fails
        Files.delete(host.data.resolve("ccsservice/openapi/getStsToken.json"));
        File day = new File(app.getFilesDir(), "DvRecorder/20261219");
        assertTrue(day.mkdirs());
        track(DataManager.getInstance(app).getCommonWrapper(), day, 1);
        Ui ui = new Ui();
        TrackUploadManager manager = loadedManager(ui);

        manager.setBeginUpload(true);
        manager.startUpload();
        long end = System.currentTimeMillis() + 30000;
        while (!ui.events.contains("error:0") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        int starts = 0;
        for (String event : ui.events) {
            starts += event.equals("start:0") ? 1 : 0;
        }
        assertEquals("first try and three retries", 4, starts);
        assertTrue(ui.events.toString(), ui.events.get(ui.events.size() - 1).equals("error:0"));
        assertEquals(1, DataManager.getInstance(app).getCommonWrapper().selectUnUploadList("collector01").size());
        MsgBoxer.getInstance().unregister(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY);
        manager.stopService();
    }
}
