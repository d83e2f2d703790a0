package com.autonavi.dvr.rebuild;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.TaskExecuteActivity;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.fragment.GetTaskFragment;
import com.autonavi.dvr.fragment.HomeJ9Test;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.persistence.DBHelper;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.MapUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collecting screen as the user reaches it, for the job tests on it (J15-J19): package 5002 of
 * the sample data (class 5, so error reports are offered), its roads 900001 (both ways, nodes
 * 9000011 to 9000012) and 900002 (one way, on to 9000022) along 39.911 N, driven east.
 */
public abstract class CollectingScreen {

    protected static final long PID = 5002L;
    protected static final double LAT = 39.911;

    protected BackendHost backend;
    protected final AppHost host = new AppHost();
    protected ActivityController<TaskExecuteActivity> controller;
    protected TaskExecuteActivity activity;
    // a map (GCJ-02) position minus its WGS-84 fix
    private double dLng;
    private double dLat;
    private long sampleShot;

    @Before
    public void setUpCollecting() throws Exception {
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
    public void tearDownCollecting() throws Exception {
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
    protected void open() throws Exception {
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
    protected static void idle(long ms) throws InterruptedException {
        Thread.sleep(Math.min(ms, 200));
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** A GPS fix on the map position given, heading east at 10 m/s, one second after the last. */
    protected void drive(double lng) throws InterruptedException {
        drive(lng, false);
    }

    protected void drive(double lng, boolean mock) throws InterruptedException {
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

    protected static void positive() throws Exception {
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    protected void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** Start, the road tip, the camera's surface, the sample shot, all OK. */
    protected void startCollecting() throws Exception {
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

    protected static List<TrackLogBean> trackRows() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getTrackDaoOpera().list(TableKey.TRACK_LOG, null, null);
    }
}
