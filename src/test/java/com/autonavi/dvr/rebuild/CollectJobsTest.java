package com.autonavi.dvr.rebuild;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.PhotoReviewActivity;
import com.autonavi.dvr.activity.PhotoReviewGalleryActivity;
import com.autonavi.dvr.activity.TaskExecuteActivity;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.fragment.GetTaskFragment;
import com.autonavi.dvr.fragment.HomeJ9Test;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.persistence.DBHelper;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.MapUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15-J18 on the collecting screen: package 5002 of the sample data (class 5, so error reports are
 * offered), its roads 900001 (both ways, nodes 9000011 to 9000012) and 900002 (one way, on to
 * 9000022) along 39.911 N, driven east.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectJobsTest {

    private static final long PID = 5002L;
    private static final double LAT = 39.911;

    private BackendHost backend;
    private final AppHost host = new AppHost();
    private ActivityController<TaskExecuteActivity> controller;
    private TaskExecuteActivity activity;
    // a map (GCJ-02) position minus its WGS-84 fix
    private double dLng;
    private double dLat;
    private long sampleShot;

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
        // the app's one GPS source lives as long as its process, i.e. this test
        for (String name : new String[]{"gpsLocation", "amapLocation"}) {
            Field location = CeLocationFactory.class.getDeclaredField(name);
            location.setAccessible(true);
            location.set(null, null);
        }
        String packages = new String(Files.readAllBytes(Paths.get("stubs/backend/data/packages.json")),
                StandardCharsets.UTF_8).replace("{\"pid\": 5002, \"packageName\": \"东四十条包\", \"productType\": 4",
                "{\"pid\": 5002, \"packageName\": \"东四十条包\", \"productType\": 5");
        backend = BackendHost.sample("packages.json", packages);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        double[] gcj = MapUtil.getOffset(116.40, LAT);
        dLng = gcj[0] - 116.40;
        dLat = gcj[1] - LAT;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
        PersistTestSupport.resetStores();
    }

    /** The executing row of the package in "my packages". */
    private static View row(Activity home) {
        ListView list = home.findViewById(R.id.inner_listView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_task_name);
            if (name != null && "东四十条包".contentEquals(name.getText())
                    && list.getChildAt(i).findViewById(R.id.btn_download) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Signs in, downloads the package's road network in "my packages", then 执行 on the take-task map. */
    private void open() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        Activity home = HomeJ9Test.signIn(host);
        home.findViewById(R.id.rl_mainTab_moreInfo_box).performClick();
        host.run(Duration.ofSeconds(2));
        AppHost.await(() -> row(home) != null && row(home).findViewById(R.id.btn_download).isShown());
        row(home).findViewById(R.id.btn_download).performClick();
        AppHost.await(() -> FileUtil.isPackageRoadExist(String.valueOf(PID), home)
                && DataManager.getInstance(home).getCommonWrapper().getOfflineData(PID).size() == 3);
        home.findViewById(R.id.rl_mainTab_todoMission).performClick();
        host.run(Duration.ofSeconds(1));
        drive(116.40);
        GetTaskFragment map = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            map = f instanceof GetTaskFragment ? (GetTaskFragment) f : map;
        }
        AMap amap = map.getaMap();
        Marker[] marker = new Marker[1];
        AppHost.await(() -> {
            for (Object o : new ArrayList<>(amap.getOverlays())) {
                if (o instanceof Marker && Long.valueOf(PID).equals(((Marker) o).getObject())) {
                    marker[0] = (Marker) o;
                }
            }
            return marker[0] != null;
        });
        host.run(Duration.ofSeconds(2));
        android.graphics.Point p = amap.getProjection().toScreenLocation(marker[0].getPosition());
        long t = SystemClock.uptimeMillis();
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        TextView action = map.getDialogTaskBottom().findViewById(R.id.task_action);
        AppHost.await(() -> "执行".contentEquals(action.getText()));
        action.performClick();
        Intent execute = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(TaskExecuteActivity.class, execute).setup();
        activity = controller.get();
        idle(1000);
    }

    /** Runs the main looper for the given time, while the app's own threads go on. */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(Math.min(ms, 200));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A GPS fix on the map position given, heading east at 10 m/s, one second after the last. */
    private void drive(double lng) throws InterruptedException {
        drive(lng, false);
    }

    private void drive(double lng, boolean mock) throws InterruptedException {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT - dLat);
        fix.setLongitude(lng - dLng);
        fix.setBearing(90f);
        fix.setSpeed(10f);
        fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setMock(mock);
        shadowOf(lm).simulateLocation(fix);
        idle(1000);
    }

    private static void positive() throws Exception {
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** Start, the road tip, the camera's surface, the sample shot, all OK. */
    private void startCollecting() throws Exception {
        drive(116.3951);
        click(R.id.button_capture);
        positive();
        SurfaceView preview = activity.getSurfaceView();
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // the sample button takes one tap in two seconds
        Thread.sleep(Math.max(0, sampleShot + 2100 - System.currentTimeMillis()));
        sampleShot = System.currentTimeMillis();
        click(R.id.guid_but);
        AppHost.await(() -> {
            idle(100);
            return activity.findViewById(R.id.allok_but).isShown();
        });
        click(R.id.allok_but);
        assertTrue(activity.mPresenter.isExecuting());
    }

    /** Drives road 900001 end to end. */
    private void driveFirstRoad() throws Exception {
        for (double lng = 116.3953; lng < 116.4052; lng += 0.0006) {
            drive(lng);
        }
    }

    private void tap(double lng) {
        android.graphics.Point p = activity.getAmap().getProjection().toScreenLocation(new LatLng(LAT, lng));
        View map = activity.getMapView();
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<TrackLogBean> trackRows() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getTrackDaoOpera().list(TableKey.TRACK_LOG, null, null);
    }

    @Test
    public void j15DriveTakesPhotosWritesTheTrackAndLocksTheRoadOnStop() throws Exception {
        open();
        startCollecting();
        driveFirstRoad();
        click(R.id.button_capture);
        positive();
        AppHost.await(() -> !activity.mPresenter.isExecuting());

        File images = new File(FileUtil.getFilePath(activity) + "images");
        AppHost.await(() -> images.listFiles() != null && images.listFiles().length > 5);
        assertTrue(images.listFiles()[0].length() > 100);
        AppHost.await(() -> {
            List<TrackLogBean> rows = trackRows();
            return rows.size() > 5 && rows.get(rows.size() - 1).getPhotoId() != null;
        });
        assertEquals("900001", trackRows().get(2).getRoadId());
        // locked by the drive, confirmed by the server (flag 2), and gone from the roads to do
        Map<String, TaskLockBean> locks = DataManager.getInstance(activity).getCommonWrapper().getTaskLockByPid(PID);
        assertNotNull(locks.get("900001"));
        AppHost.await(() -> DataManager.getInstance(activity).getCommonWrapper().getTaskLockByPid(PID)
                .get("900001").getLockFlag() == 2);
        assertNull(com.autonavi.dvr.persistence.wrapper.RoadWrapper.getTask("900001|1"));
    }

    @Test
    public void j16ErrorReportAfterALockStoresPhotoTypeNodeAndLock() throws Exception {
        open();
        startCollecting();
        driveFirstRoad();
        drive(116.4056);
        click(R.id.errorReport);
        idle(500);
        // a road beyond the one just locked
        tap(116.4070);
        assertNotNull(activity.mPresenter.taskWrapper.getmErrorReportRoadMap().get("900002"));
        drive(116.4058);
        click(R.id.errorReportConfirm);
        ErrorNodeBean node = activity.mPresenter.taskWrapper.getMatchErrorNode();
        assertEquals(9000012L, node.getNodeId());
        // the error type, a photo, a look at it, then submit
        GridView types = activity.findViewById(R.id.reason_gridview);
        types.performItemClick(types.getChildAt(2), 2, 2);
        click(R.id.add_pic_iv);
        click(R.id.guid_but);
        AppHost.await(() -> {
            idle(100);
            return activity.findViewById(R.id.confirm_error_but).isShown();
        });
        click(R.id.confirm_error_but);
        ((View) activity.findViewById(R.id.err_rep_pic).getParent()).performClick();
        assertTrue(activity.findViewById(R.id.errpic_brower_lin).isShown());
        activity.onBackButtonClick();
        click(R.id.confir_submit_but);
        AppHost.await(() -> !activity.mPresenter.taskWrapper.isPaused());

        CommonWrapper common = DataManager.getInstance(activity).getCommonWrapper();
        // the photographed node closes the reported road, which is locked and its node with it
        assertEquals(ErrorNodeBean.LOCKED, common.getErrorNodes(new long[]{PID}).get("9000012").getStatus());
        AppHost.await(() -> common.getTaskLockByPid(PID).get("900002").getLockFlag() == 2);
        // the error point's row: the photo's heading and its error record; a driven point's: the GPS bearing
        click(R.id.button_capture);
        positive();
        AppHost.await(() -> !activity.mPresenter.isExecuting());
        TrackLogBean error = null;
        for (TrackLogBean row : trackRows()) {
            if (row.getErrorId() > 0) {
                error = row;
            } else if (row.getPhotoId() != null && !row.getPhotoId().isEmpty()) {
                assertEquals(90f, row.getHeading(), 0f);
            }
        }
        assertEquals("900002", error.getRoadId());
        assertEquals(activity.degree, error.getHeading(), 0f);
    }

    @Test
    public void j17TappedPhotoOpensFullScreenAndPages() throws Exception {
        File images = new File(FileUtil.getFilePath(RuntimeEnvironment.getApplication()) + "images");
        images.mkdirs();
        for (int i = 0; i < 3; i++) {
            File f = new File(images, "2026121709000" + i + "_" + i + ".jpg");
            Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            f.setLastModified(1700000000000L + i * 1000);
        }
        open();
        click(R.id.img_photo_review);
        Intent review = shadowOf(activity).getNextStartedActivity();
        PhotoReviewActivity grid = Robolectric.buildActivity(PhotoReviewActivity.class, review).setup().get();
        AppHost.await(() -> grid.adapter != null);
        idle(100);
        RecyclerView list = grid.findViewById(R.id.grid_recycleView);
        View cell = list.getChildAt(1);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);

        Intent full = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoReviewGalleryActivity.class.getName(), full.getComponent().getClassName());
        PhotoReviewGalleryActivity gallery = Robolectric.buildActivity(PhotoReviewGalleryActivity.class, full).setup().get();
        AppHost.await(() -> gallery.adapter != null);
        assertEquals(3, gallery.viewPager.getAdapter().getCount());
        assertEquals(1, gallery.viewPager.getCurrentItem());
        gallery.viewPager.arrowScroll(View.FOCUS_RIGHT);
        idle(500);
        assertEquals(2, gallery.viewPager.getCurrentItem());
    }

    @Test
    public void j18HeadingFromGravityAndMagneticFieldWhileReporting() throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        open();
        startCollecting();
        drive(116.3960);
        click(R.id.errorReport);
        // the phone upright in landscape, its back to the east: gravity along x, the field north and down
        for (int i = 0; i < 30; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{9.8f, 0f, 0.1f}).build());
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[]{-40f, 20f, 0f}).build());
            idle(20);
        }
        assertTrue(activity.degree > 60 && activity.degree < 120);
        click(R.id.errorReportCancel);
        assertFalse(activity.mPresenter.taskWrapper.isPaused());
    }

    @Test
    public void automaticStopsMockFixRootCheckAndBatteryHeat() throws Exception {
        open();
        Context app = RuntimeEnvironment.getApplication();
        startCollecting();
        drive(116.3956, true);
        assertFalse(activity.mPresenter.isExecuting());
        assertEquals(activity.getString(R.string.location_mock), ShadowToast.getTextOfLatestToast());

        // the minute's root check alone (the sunset window switched off)
        SharedPreferencesUtil.setValues(SharedPreferencesUtil.EXEC_TIME, "close");
        startCollecting();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        assertTrue(activity.mPresenter.isExecuting());
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "1");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(100);
        assertFalse(activity.mPresenter.isExecuting());
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "0");

        startCollecting();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 499));
        idle(100);
        assertFalse(activity.isFinishing());
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 500));
        idle(100);
        assertTrue(activity.isFinishing());
    }
}
