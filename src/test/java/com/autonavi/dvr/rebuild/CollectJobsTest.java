package com.autonavi.dvr.rebuild;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.PhotoReviewActivity;
import com.autonavi.dvr.activity.PhotoReviewGalleryActivity;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15-J18 on the collecting screen, reached and driven as CollectingScreen tells. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectJobsTest extends CollectingScreen {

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

        // the sunset stop on the GPS time of the location service's RMC sentences: noon in Beijing
        // (04:00 UTC) keeps collecting, 20:00 (12:00 UTC) stops it
        startCollecting();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        SimpleDateFormat day = new SimpleDateFormat("ddMMyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = day.format(new Date());
        for (String utc : new String[]{"040000.000", "120000.000"}) {
            shadowOf(lm).simulateNmeaMessage("$GNRMC," + utc + ",A,3954.660,N,11624.000,E,20.0,90.0," + date + ",,,A*00",
                    System.currentTimeMillis());
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            idle(100);
            assertEquals(utc.startsWith("04"), activity.mPresenter.isExecuting());
        }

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
