package com.autonavi.dvr.mine;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.pulltorefresh.PullToRefreshScrollView;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.BannerWebActivity;
import com.autonavi.dvr.activity.DiscardRateListActivity;
import com.autonavi.dvr.activity.IncomeActivity;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.activity.TaskPackageIncomeActivity;
import com.autonavi.dvr.activity.TaskPackageIncomeNewActivity;
import com.autonavi.dvr.bean.user.UserIncomeBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.identity.IdentityActivity;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.view.FinishRateView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25 Mine tab and J26 income, the withdrawal gate and discard history, from the login screen on the sample data. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    private BackendHost backend;
    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Signs collector01 in on the login screen and returns the home screen that it opens. */
    public static MainTabActivity home(AppHost host) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CEApplication.mUserInfo = new UserInfo();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        final Activity login = host.open(new Intent(app, LoginAmapActivity.class));
        ((EditText) login.findViewById(R.id.userName_edit)).setText("collector01");
        ((EditText) login.findViewById(R.id.password_edit)).setText("road2024");
        login.findViewById(R.id.amap_login_btn).performClick();
        AppHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (MainTabActivity) host.open(shadowOf(login).getNextStartedActivity());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger pulling the view down from its top by 300 pixels. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {50, 70, 200, 350, 350};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void mineTabShowsProfileLevelIncomeAndChartAndRefreshesOnPull() throws Exception {
        backend = BackendHost.sample();
        MainTabActivity main = home(host);
        main.findViewById(R.id.rl_mainTab_myAccount_box).performClick();
        AppHost.await(() -> text(main, R.id.txt_user_income).equals("120.50") && text(main, R.id.txt_finish_rat).equals("85.0"));
        assertEquals("ID:10001", text(main, R.id.txt_userid));
        assertEquals("采集员一号", text(main, R.id.txt_nickname));
        // a member of a landlord team shows the team's badge instead of the level
        assertEquals("", text(main, R.id.txt_userlevel));
        assertEquals(View.GONE, main.findViewById(R.id.arrorImg).getVisibility());
        assertEquals("10", text(main, R.id.txt_user_discard_rate));
        assertEquals("已验证", text(main, R.id.checkResultTV));
        // the chart's bars, newest first
        Field rates = FinishRateView.class.getDeclaredField("mFinishRates");
        rates.setAccessible(true);
        List<String> bars = new ArrayList<>();
        for (FinishRateView.FinishRateBean bar : (List<FinishRateView.FinishRateBean>) rates.get(main.findViewById(R.id.frv_finish_rate))) {
            bars.add(bar.id + "=" + bar.rate);
        }
        assertEquals("[5007=0.3, 5006=1.0, 5005=1.0]", bars.toString());

        // the balance and the level change on the server; pulling the page down shows them
        Files.write(backend.data.resolve("openapi/getCash.json"),
                "{\"available\":126.0,\"reg_cashin\":306,\"rew_cashin\":20.5}".getBytes(StandardCharsets.UTF_8));
        Files.write(backend.data.resolve("api/getUserRankInfo.do.json"), ("{\"rank\":3,\"rankName\":\"金牌采集员\",\"avgFinishRate\":0.9,"
                + "\"giveUpRate\":0.05,\"isContractUser\":false,\"identityCheckResult\":\"1\",\"finishRateHis\":[]}").getBytes(StandardCharsets.UTF_8));
        PullToRefreshScrollView page = (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
        pullDown(page);
        assertEquals(true, page.isRefreshing());
        AppHost.await(() -> !page.isRefreshing());
        assertEquals("126.00", text(main, R.id.txt_user_income));
        assertEquals("LV3  金牌采集员", text(main, R.id.txt_userlevel));
        assertEquals("90.0", text(main, R.id.txt_finish_rat));
        // an empty wallet answer still ends the pull
        Files.write(backend.data.resolve("openapi/getCash.json"), "[]".getBytes(StandardCharsets.UTF_8));
        pullDown(page);
        assertEquals(true, page.isRefreshing());
        AppHost.await(() -> !page.isRefreshing());
        assertEquals("126.00", text(main, R.id.txt_user_income));
    }

    @Test
    public void incomeShowsTheTotalsAndWithdrawsToTheWalletAndDiscardHistoryListsEachPackage() throws Exception {
        backend = BackendHost.sample();
        MainTabActivity main = home(host);
        main.findViewById(R.id.rl_mainTab_myAccount_box).performClick();
        AppHost.await(() -> text(main, R.id.txt_user_income).equals("120.50") && text(main, R.id.txt_finish_rat).equals("85.0"));

        main.findViewById(R.id.layout_myincome).performClick();
        Activity income = host.open(shadowOf(main).getNextStartedActivity());
        assertEquals("120.50", text(income, R.id.left_money));
        assertEquals("￥320.50", text(income, R.id.withdraw_money_x));
        assertEquals("￥200.00", text(income, R.id.withdraw_total_x));
        assertEquals(View.GONE, income.findViewById(R.id.real_name_auth_rl).getVisibility());
        income.findViewById(R.id.withdraw_button).performClick();
        Intent wallet = shadowOf(income).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wallet.getAction());
        assertEquals("androidamap://openFeature?featureName=Wallet&sourceApplication=Wallet", wallet.getDataString());

        main.findViewById(R.id.layout_my_discard_rate).performClick();
        Activity history = host.open(shadowOf(main).getNextStartedActivity());
        assertEquals(DiscardRateListActivity.class, history.getClass());
        ListView list = (ListView) history.findViewById(R.id.listview_discard_rate);
        AppHost.await(() -> list.getAdapter() != null);
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
        String[][] rows = {{"呼家楼包", "放弃时间：", format.format(1765500000000L)},
                {"团结湖包", "过期时间：", format.format(1765238400000L)}};
        assertEquals(rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.textview_task_name)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.textview_task_status)).getText().toString());
            assertEquals(rows[i][2], ((TextView) row.findViewById(R.id.textview_task_date)).getText().toString());
        }
        history.findViewById(R.id.discard_rate_intruduction).performClick();
        assertEquals(BannerWebActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    /** The settled packages of the sample data, 国贸包 (modelType 0) and 湖滨包 (1), from the finished list's income buttons. */
    @Test
    public void settledPackagesShowTheirIncomeInTheOldAndTheNewScreen() throws Exception {
        JsonArray settled = new JsonArray();
        for (JsonElement p : JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/backend/data/packages.json")), StandardCharsets.UTF_8)).getAsJsonArray()) {
            if (p.getAsJsonObject().has("status") && p.getAsJsonObject().get("status").getAsInt() == 5) {
                settled.add(p);
            }
        }
        backend = BackendHost.sample("packages.json", settled.toString());
        MainTabActivity main = home(host);
        main.findViewById(R.id.rl_mainTab_moreInfo_box).performClick();
        main.findViewById(R.id.finished).performClick();
        ListView list = (ListView) main.findViewById(R.id.inner_listView);
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_detail_income).performClick();
        Activity old = host.open(shadowOf(main).getNextStartedActivity());
        assertEquals(TaskPackageIncomeActivity.class, old.getClass());
        AppHost.await(() -> text(old, R.id.tv_task_package_name).equals("国贸包"));
        assertEquals("36.0", text(old, R.id.tv_total_income));
        assertEquals("(3.0km)", text(old, R.id.tv_base_mileage));
        assertEquals("30.0元", text(old, R.id.tv_base_income));
        assertEquals("6.0元", text(old, R.id.tv_plus_income));
        assertEquals("(1.0倍)", text(old, R.id.tv_bonus_rate));
        assertEquals(View.GONE, old.findViewById(R.id.ll_punish).getVisibility());
        assertEquals("0.9%", text(old, R.id.tv_percent));

        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_detail_income).performClick();
        Activity steps = host.open(shadowOf(main).getNextStartedActivity());
        assertEquals(TaskPackageIncomeNewActivity.class, steps.getClass());
        AppHost.await(() -> text(steps, R.id.tv_total_income).equals("37.00"));
        assertEquals("完成率100.0%", text(steps, R.id.tv_finish_rate));
        assertEquals("0.600km x 10.00元", text(steps, R.id.tv_plus_mileage));
        assertEquals("0.200km x 5.00元", text(steps, R.id.tv_error_mileage));
        ViewGroup updates = (ViewGroup) steps.findViewById(R.id.ll_update_mileage_container);
        assertEquals(1, updates.getChildCount());
        assertEquals("(0%~100%) 3.000km x 10.00元", ((TextView) updates.findViewById(R.id.tv_update_mileage)).getText().toString());
        assertEquals("30.00元", ((TextView) updates.findViewById(R.id.tv_update_income)).getText().toString());
        steps.findViewById(R.id.tv_finish_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The withdrawal gate: a real-name check of "1" and a balance of at least 5 (or none known yet). */
    @Test
    public void withdrawalNeedsTheRealNameCheckAndFiveYuan() throws Exception {
        Object[][] cases = {{"1", 5.0, true}, {"1", 4.99, false}, {"1", null, true}, {"3", 86.5, false}, {"", 86.5, false}};
        for (Object[] c : cases) {
            SharedPreferencesUtil.setIdNumberCheck((String) c[0]);
            CEApplication.mUserInfo = new UserInfo();
            if (c[1] != null) {
                CEApplication.mUserInfo.mUserIncome = new UserIncomeBean();
                CEApplication.mUserInfo.mUserIncome.setAvailable((Double) c[1]);
            }
            IncomeActivity income = Robolectric.buildActivity(IncomeActivity.class).setup().get();
            income.findViewById(R.id.withdraw_button).performClick();
            Intent wallet = shadowOf(income).getNextStartedActivity();
            String name = c[0] + "/" + c[1];
            assertEquals(name, c[2], wallet != null);
            boolean verified = "1".equals(c[0]);
            assertEquals(name, verified ? View.GONE : View.VISIBLE, income.findViewById(R.id.real_name_auth_rl).getVisibility());
            if (!verified) {
                income.findViewById(R.id.goto_auth_btn).performClick();
                assertEquals(IdentityActivity.class.getName(), shadowOf(income).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }
}
