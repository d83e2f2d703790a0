package com.autonavi.dvr.render.task.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.autonavi.common.mvp.AbstractFragment;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.BannerActivity;
import com.autonavi.dvr.activity.BannerWebActivity;
import com.autonavi.dvr.activity.CityActivity;
import com.autonavi.dvr.activity.TaskExecuteActivity;
import com.autonavi.dvr.bean.legend.ColorBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.fragment.GetTaskFragment;
import com.autonavi.dvr.fragment.GetTaskFragmentPresenter;
import com.autonavi.dvr.fragment.HomeJ9Test;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.mytaskpackages.MyTaskPackagesFragment;
import com.autonavi.dvr.mytaskpackages.RoadNetworkRowJ13Test;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.view.MutilUserDialog;
import com.autonavi.dvr.view.TaskBottomDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10–J12 and J14 on the take-task map from login against the stand-in's sample data, then collecting after J13. */
@RunWith(RobolectricTestRunner.class)
public class TakeTaskMapTest {

    private BackendHost host;
    private final AppHost app = new AppHost();

    /** The stores and the factory's locations (static) open in this test's app and leave with it. */
    private static void reset() throws Exception {
        PersistTestSupport.resetStores();
        for (String name : new String[] {"amapLocation", "gpsLocation"}) {
            Field location = CeLocationFactory.class.getDeclaredField(name);
            location.setAccessible(true);
            location.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        reset();
        host = BackendHost.sample();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
        host.stop();
        reset();
    }

    private GetTaskFragment map() throws Exception {
        return map(true);
    }

    /** Signs in, gives the device a fix in Beijing (if located) and returns the take-task map. */
    private GetTaskFragment map(boolean located) throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity home = HomeJ9Test.signIn(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        if (located) {
            shadowOf(lm).simulateLocation(fix);
        }
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof GetTaskFragment) {
                return (GetTaskFragment) f;
            }
        }
        throw new AssertionError("no map");
    }

    private static TaskGetController controller(GetTaskFragment map) throws Exception {
        Field presenter = AbstractFragment.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        return ((GetTaskFragmentPresenter) presenter.get(map)).getTaskController();
    }

    private static String packages(GetTaskFragment map) throws Exception {
        TaskGetController controller = controller(map);
        synchronized (controller.mTaskPackageArray) {
            return new TreeSet<>(controller.mTaskPackageArray.keySet()).toString();
        }
    }

    /** The texts of the views under the group, in order, joined by spaces. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Clicks the view under the group that shows the text. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String action(TaskBottomDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.task_action)).getText().toString();
    }

    /** Taps the package's marker on the map view, as a finger would. */
    private static void tap(GetTaskFragment map, long pid) {
        for (Object o : map.getaMap().getOverlays()) {
            if (o instanceof Marker && Long.valueOf(pid).equals(((Marker) o).getObject())) {
                Point p = map.getaMap().getProjection().toScreenLocation(((Marker) o).getPosition());
                long t = SystemClock.uptimeMillis();
                map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
                map.getMapView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
                return;
            }
        }
        throw new AssertionError("no marker " + pid);
    }

    @Test
    public void theCitysPackagesWithTheirLegendThenAnotherCitys() throws Exception {
        GetTaskFragment map = map();
        // J10: free and executing packages of Beijing, the legend of the ladder prices
        AppHost.await(() -> "[5001, 5002, 5010]".equals(packages(map)));
        assertEquals("北京市", map.getTvCity().getText().toString());
        assertEquals("0.0元/公里 8.0元/公里 10.0元/公里 ", texts(map.getDialogTaskBottom().findViewById(R.id.legend_layout)));
        // J11: the city picker lists the current city first, then provinces with free package counts
        map.getView().findViewById(R.id.city_line_layout).performClick();
        Activity home = map.getActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        CityActivity cities = (CityActivity) app.open(forResult.intent);
        ExpandableListView list = cities.findViewById(R.id.city_list);
        AppHost.await(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder seen = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            seen.append(texts(adapter.getGroupView(g, false, null, list)));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                seen.append(((TextView) child.findViewById(R.id.tv_city)).getText()).append('=')
                        .append(((TextView) child.findViewById(R.id.tv_size)).getText()).append(' ');
            }
        }
        assertEquals("北京市 北京市=1 北京市 北京市=1 浙江省 杭州市=2 ", seen.toString());
        list.performItemClick(null, 2, 0); // opens 浙江省
        list.performItemClick(null, 3, 0); // 杭州市
        assertTrue(cities.isFinishing());
        shadowOf(home).receiveResult(forResult.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        AppHost.await(() -> "[6001, 6002, 6003]".equals(packages(map)));
        assertEquals("杭州市", map.getTvCity().getText().toString());
    }

    @Test
    public void aClaimedPackageIsCollectedAfterItsRoadNetworkDownload() throws Exception {
        GetTaskFragment map = map();
        Activity home = map.getActivity();
        AppHost.await(() -> packages(map).contains("5001"));
        app.run(Duration.ofSeconds(2));
        // J12: the package's details, its roads priced by the ladder, then the claim
        tap(map, 5001);
        TaskBottomDialog dialog = map.getDialogTaskBottom();
        AppHost.await(() -> dialog.getVisibility() == View.VISIBLE);
        assertEquals("朝阳门外一号包 ¥36.0 领取", ((TextView) dialog.findViewById(R.id.task_name)).getText() + " "
                + ((TextView) dialog.findViewById(R.id.task_income_value)).getText() + " " + action(dialog));
        TaskGetController controller = controller(map);
        AppHost.await(() -> {
            synchronized (controller.mRoadList) {
                return controller.mRoadList.size() == 2;
            }
        });
        synchronized (controller.mRoadList) {
            assertEquals("[900011, 900012]", new TreeSet<>(controller.mRoadList.keySet()).toString());
        }
        dialog.findViewById(R.id.task_action).performClick();
        AppHost.await(() -> "执行".equals(action(dialog)) && DataManager.getInstance(home).getCommonWrapper().getOfflineData(5001L).size() == 2);
        for (Object shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof MutilUserDialog);
        }
        // without its road network the package is not opened for collecting
        dialog.findViewById(R.id.task_action).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先到任务列表中下载任务包"));
        ShadowDialog.getLatestDialog().dismiss();
        // J13 in its row of "my packages", then 执行 on the map
        home.findViewById(R.id.rl_mainTab_moreInfo_box).performClick();
        app.run(Duration.ofSeconds(2));
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof MyTaskPackagesFragment) {
                ((MyTaskPackagesFragment) f).smartRefreshLayout.autoRefresh(); // pulled down
            }
        }
        AppHost.await(() -> "路网未下载|下载".equals(RoadNetworkRowJ13Test.status(home, "朝阳门外一号包")));
        RoadNetworkRowJ13Test.row(home, "朝阳门外一号包").findViewById(R.id.btn_download).performClick();
        AppHost.await(() -> "路网已下载|".equals(RoadNetworkRowJ13Test.status(home, "朝阳门外一号包")));
        home.findViewById(R.id.rl_mainTab_todoMission).performClick();
        app.run(Duration.ofSeconds(1));
        tap(map, 5001);
        AppHost.await(() -> dialog.getVisibility() == View.VISIBLE && "执行".equals(action(dialog)));
        dialog.findViewById(R.id.task_action).performClick();
        // 东四十条包, also executing, has no road network yet: the user goes on with this one
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续执行"));
        Intent execute = shadowOf(home).getNextStartedActivity();
        assertEquals(TaskExecuteActivity.class.getName(), execute.getComponent().getClassName());
        TaskExecuteIntentData data = (TaskExecuteIntentData) execute.getSerializableExtra(TaskExecuteActivity.INTENT_DATA_KEY);
        assertEquals(5001L, data.getTaskPackageId());
        ActivityController<TaskExecuteActivity> screen = Robolectric.buildActivity(TaskExecuteActivity.class, execute).setup();
        TaskExecuteActivity collecting = screen.get();
        // its legend names 401 the road of the error report under way, 402 those of stored error tasks
        collecting.initLegendView(Arrays.asList(new PriceColorBean(401, new ColorBean(0, 0, 0, 255)),
                new PriceColorBean(402, new ColorBean(0, 0, 0, 255))));
        app.run(Duration.ofMillis(100));
        assertEquals("报错 历史报错 ", texts(collecting.findViewById(R.id.map_legend)));
        screen.pause().stop().destroy(); // its wake-word engine and receivers end with it
    }

    @Test
    public void aDetailWithoutItsPointStillHidesTheClaimOfAnAssignedPackage() throws Exception {
        // J12: the detail answer of 5001, assigned to its collector (assignMode 1), comes without xycoord
        JsonObject detail = null;
        for (JsonElement p : JsonParser.parseString(new String(Files.readAllBytes(host.data.resolve("packages.json")),
                StandardCharsets.UTF_8)).getAsJsonArray()) {
            if (p.getAsJsonObject().get("pid").getAsLong() == 5001) {
                detail = p.getAsJsonObject();
            }
        }
        detail.remove("xycoord");
        detail.addProperty("assignMode", 1);
        JsonObject answer = detail;
        host.backend.route("/api/getPackageDetailForAppIndexClick", (params, user) -> answer);
        GetTaskFragment map = map();
        AppHost.await(() -> packages(map).contains("5001"));
        app.run(Duration.ofSeconds(2));
        tap(map, 5001);
        TaskBottomDialog dialog = map.getDialogTaskBottom();
        AppHost.await(() -> dialog.getVisibility() == View.VISIBLE);
        assertEquals("朝阳门外一号包", ((TextView) dialog.findViewById(R.id.task_name)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.task_action).getVisibility());
        TaskGetController controller = controller(map);
        AppHost.await(() -> { // its roads come before the test ends
            synchronized (controller.mRoadList) {
                return controller.mRoadList.size() == 2;
            }
        });
    }

    @Test
    public void theActivityCentreAndItsPagesFromTheMapsBanner() throws Exception {
        // a city without an activity of its own hides the tip once located (setYellowTip)
        GetTaskFragment map = map(false);
        Activity home = map.getActivity();
        View tip = map.getRlActivityNewTip();
        // J14: the banner of the highest weight over the map opens its page
        AppHost.await(() -> tip.getVisibility() == View.VISIBLE && "月度里程挑战".contentEquals(map.getTvActivityNewTip().getText()));
        tip.performClick();
        Activity page = app.open(shadowOf(home).getNextStartedActivity());
        String link = "https://campaign.example/activities/index.html?stoken=";
        assertTrue(shadowOf((WebView) page.findViewById(R.id.customer)).getLastLoadedUrl().startsWith(link));
        // the activity centre lists the banners with the stand-in's images, each opening its page
        map.getView().findViewById(R.id.iv_activity).performClick();
        Activity centre = app.open(shadowOf(home).getNextStartedActivity());
        assertEquals(BannerActivity.class, centre.getClass());
        ListView list = centre.findViewById(R.id.lv_banner);
        AppHost.await(() -> list.getAdapter().getCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        ImageView banner = list.getChildAt(2).findViewById(R.id.iv_banner_item);
        // ImageLoader hands its answers on after a delay on the main looper
        AppHost.await(() -> app.run(Duration.ofMillis(100)) != null && banner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 320);
        banner.performClick();
        Activity web = app.open(shadowOf(centre).getNextStartedActivity());
        assertEquals(BannerWebActivity.class, web.getClass());
        assertTrue(shadowOf((WebView) web.findViewById(R.id.customer)).getLastLoadedUrl().startsWith(link));
    }
}
