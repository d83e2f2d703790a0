package com.autonavi.dvr.landlord;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.autonavi.common.utils.GsonUtil;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.LandlordActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.activity.MyLandlordActivity;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.utils.DateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import static com.autonavi.dvr.mine.MineJobsTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27: the landlord invitation on the home screen (discard with a reason, enroll on the team's map) and My landlord. */
@RunWith(RobolectricTestRunner.class)
public class LandlordJobsTest {

    private BackendHost backend;
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Dialog shownDialog() throws Exception {
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof LandlordDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void invitationOnHomeIsDiscardedWithAReason() throws Exception {
        backend = BackendHost.sample();
        home(host);
        Dialog dialog = shownDialog();
        assertEquals("海淀区\n正在招募地主", text(dialog, R.id.tv_landlord_enroll_cities));
        assertEquals("4人瓜分12.50元", text(dialog, R.id.tv_landlord_enroll_count));
        assertEquals("任务开始时间：" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date(1765152000000L)),
                text(dialog, R.id.tv_landlord_enroll_date));
        assertEquals(1, SharedPreferencesUtil.getIntValue("lord_invitation"));

        dialog.findViewById(R.id.btn_landlord_dialog_cancel).performClick();
        dialog.findViewById(R.id.btn_landlord_dialog_confirm).performClick();
        assertEquals("请选择放弃的原因", ShadowToast.getTextOfLatestToast());
        GridView reasons = (GridView) dialog.findViewById(R.id.gv_gridview);
        View lowIncome = reasons.getAdapter().getView(1, null, reasons);
        assertEquals("收入偏低", ((TextView) lowIncome).getText().toString());
        lowIncome.performClick();
        dialog.findViewById(R.id.btn_landlord_dialog_confirm).performClick();
        assertFalse(dialog.isShowing());
        AppHost.await(() -> "已放弃地主邀请".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = backend.backend.received("/api/discardInvite").get(0);
        assertEquals("302", sent.get("groupId"));
        assertEquals("2", sent.get("discardReason"));
        assertEquals(0, SharedPreferencesUtil.getIntValue("lord_invitation"));
    }

    @Test
    public void invitationOpensTheTeamsMapWherePackagesShowAndEnrollIsSent() throws Exception {
        backend = BackendHost.sample();
        MainTabActivity main = home(host);
        shownDialog().findViewById(R.id.btn_landlord_dialog_confirm).performClick();
        Intent toMap = shadowOf(main).getNextStartedActivityForResult().intent;
        LandlordActivity map = (LandlordActivity) host.open(toMap);
        MapView mapView = map.getMapView();
        AppHost.await(() -> marker(mapView, 5001) != null && marker(mapView, 5010) != null);

        tap(mapView, marker(mapView, 5001));
        assertEquals(View.VISIBLE, map.findViewById(R.id.ll_bottom_dialog).getVisibility());
        assertEquals("朝阳门外一号包", text(map, R.id.tv_task_package_title));
        assertEquals("¥36.0", text(map, R.id.tv_task_package_income));
        assertEquals("3.6km", text(map, R.id.tv_task_package_miles));

        map.findViewById(R.id.btn_enroll_landlord).performClick();
        AppHost.await(() -> backend.backend.received("/api/acceptInvite").size() == 1);
        assertEquals("302", backend.backend.received("/api/acceptInvite").get(0).get("groupId"));
        Dialog done = shownDialog();
        assertEquals("知道了", text(done, R.id.btn_landlord_dialog_confirm));
        assertEquals(0, SharedPreferencesUtil.getIntValue("lord_invitation"));
        done.findViewById(R.id.btn_landlord_dialog_confirm).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void withoutTheOverlayPermissionHomeAsksNothingAndAPushedInvitationStillShows() throws Exception {
        backend = BackendHost.sample();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainTabActivity main = home(host);
        host.run(Duration.ofSeconds(1));
        // it asks for the permission instead of checking for invitations
        assertFalse(ShadowDialog.getLatestDialog() instanceof LandlordDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.backend.received("/api/getUserContractInviteInfo").isEmpty());

        // the push message of an invitation, then back from the team's map by the back key and by the title's button
        Intent push = new Intent(app, MainTabActivity.class);
        push.putExtra(MainTabActivity.INTENT_DATA_KEY, invitation());
        main.onNewIntent(push);
        for (boolean backKey : new boolean[]{true, false}) {
            shownDialog().findViewById(R.id.btn_landlord_dialog_confirm).performClick();
            Intent toMap = shadowOf(main).getNextStartedActivityForResult().intent;
            LandlordActivity map = (LandlordActivity) host.open(toMap);
            if (backKey) {
                map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                map.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                map.findViewById(R.id.title_left_button).performClick();
            }
            assertTrue(map.isFinishing());
            shadowOf(main).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            assertTrue(shownDialog().isShowing());
        }
    }

    @Test
    public void myLandlordShowsTheTeamsFiguresAndRankingAndTheInvitation() throws Exception {
        backend = BackendHost.sample();
        MainTabActivity main = home(host);
        shownDialog().findViewById(R.id.btn_close).performClick();
        main.findViewById(R.id.rl_mainTab_myAccount_box).performClick();
        main.findViewById(R.id.layout_myadvise).performClick();
        MyLandlordActivity mine = (MyLandlordActivity) host.open(shadowOf(main).getNextStartedActivity());
        AppHost.await(() -> text(mine, R.id.group_area_tv).length() > 0);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.contract_layout).getVisibility());
        assertEquals("朝阳区", text(mine, R.id.group_area_tv));
        assertEquals("12", text(mine, R.id.complete_package_tv));
        assertEquals("43", text(mine, R.id.complete_miles_tv));
        assertEquals("5人", text(mine, R.id.person_count_tv));
        assertEquals("3个", text(mine, R.id.surplus_package_tv));
        assertEquals("11km", text(mine, R.id.surplus_miles_tv));
        assertEquals(DateUtil.getFormatDate(1765152000000L), text(mine, R.id.begin_time_tv));
        ListView ranking = (ListView) mine.findViewById(R.id.ranking_listview);
        assertEquals(2, ranking.getAdapter().getCount());
        View second = ranking.getAdapter().getView(1, null, ranking);
        assertEquals("A02****03", ((TextView) second.findViewById(R.id.auto_id_tv)).getText().toString());
        assertEquals("4", ((TextView) second.findViewById(R.id.complete_count_tv)).getText().toString());

        host.run(Duration.ofSeconds(1)); // a second tap within one second is ignored
        mine.findViewById(R.id.lord_invitation).performClick();
        Dialog dialog = shownDialog();
        assertEquals("4人瓜分12.50元", text(dialog, R.id.tv_landlord_enroll_count));
        assertEquals(View.GONE, mine.getIvIncomingTodo().getVisibility());
    }

    /** The sample's invitation, as the push message carries it. */
    private static LandlordInvitationBean invitation() throws Exception {
        return GsonUtil.jsonObjToJava(new String(Files.readAllBytes(Paths.get("stubs/backend/data/api/getUserContractInviteInfo.json")),
                StandardCharsets.UTF_8), LandlordInvitationBean.class);
    }

    private static Marker marker(MapView mapView, long id) {
        for (Object overlay : mapView.getMap().getOverlays()) {
            if (overlay instanceof Marker && Long.valueOf(id).equals(((Marker) overlay).getObject())) {
                return (Marker) overlay;
            }
        }
        return null;
    }

    private static void tap(MapView mapView, Marker marker) {
        Point p = mapView.getMap().getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
