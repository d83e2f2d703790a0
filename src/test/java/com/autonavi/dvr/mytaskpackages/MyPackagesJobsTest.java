package com.autonavi.dvr.mytaskpackages;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.ErrorBigPicActivity;
import com.autonavi.dvr.activity.ExecuteProgressActivity;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.activity.ReviewFaildGalleryActivity;
import com.autonavi.dvr.activity.ReviewFailedActivity;
import com.autonavi.dvr.activity.TaskDetailActivity;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageAssessDetailBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.mytaskpackages.viewmodel.ViewModelTypeFactory;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.service.LockTaskThread;
import com.autonavi.dvr.utils.DateUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20–J23 from login against the backend stand-in: my task packages (a row for each state, pull to
 * refresh and load more, discard with the blacklist check, retake), a package's assessment detail
 * with its sample pictures, the images that failed review, and the execution progress.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPackagesJobsTest {

    private static final long NOW = System.currentTimeMillis();
    private static final long DAY = 24L * 3600 * 1000;
    private static final long CHECK = NOW + 3 * DAY;

    private final AppHost host = new AppHost();
    private BackendHost backend;
    private Activity main;
    private ListView list;
    /** Signed-in paths that answer these data in place of the stand-in's. */
    private final Map<String, JsonElement> answers = new HashMap<>();

    /** A package of collector01 in the stand-in's packages.json keys. */
    private static String pkg(int pid, int status, String more) {
        return "{\"pid\":" + pid + ",\"packageName\":\"朝阳-" + pid + "\",\"productType\":4,\"planMiles\":3.6,"
                + "\"beginTime\":" + (NOW - 9 * DAY) + ",\"endTime\":" + (NOW + 30 * DAY) + ",\"collectCycle\":\"7\","
                + "\"baseIncome\":36.0,\"adcodes\":[\"110105\"],\"xycoord\":[419080,143640],\"geom\":{\"coordinates\":"
                + "[[419040,143600],[419120,143600],[419120,143680],[419040,143680]]},\"collector\":\"10001\","
                + "\"periodId\":1,\"finished\":2.2,\"status\":" + status + more + "}";
    }

    /** Six unfinished packages (one page and one more), six finished ones, two of them discarded. */
    private static final String PACKAGES = "[" + pkg(5101, 1, "") + "," + pkg(5102, 2, "") + ","
            + pkg(5103, 3, ",\"checkdate\":" + (NOW - 3600000) + ",\"unpass\":1.4,\"invalidImageCount\":1,"
            + "\"unreadImageCount\":1,\"imageEffectiveRate\":\"0.5\"") + ","
            + pkg(5104, 1, "") + "," + pkg(5105, 1, "") + "," + pkg(5106, 1, "") + ","
            + pkg(5107, 4, "") + "," + pkg(5108, 5, "") + "," + pkg(5109, 6, "") + "," + pkg(5110, 7, "") + ","
            + pkg(5111, 8, "") + "," + pkg(5112, 7, "") + "]";

    /** Logs collector01 in on the sample data with these packages and opens the package tab of the home screen. */
    private void home() throws Exception {
        backend = BackendHost.sample("packages.json", PACKAGES, "roads.json", "[{\"gid\":910001,\"pid\":5101,\"dir\":3,"
                        + "\"mileage\":0.6},{\"gid\":910002,\"pid\":5101,\"dir\":1,\"mileage\":0.3}]",
                "api/getUserContractInviteInfo.json", "null",
                "api/getAuditStaticInfo.do.json", "[{\"code\":11,\"type\":0,\"desc\":\"漏拍\",\"miles\":1.5,\"showpic\":1},"
                        + "{\"code\":12,\"type\":1,\"desc\":\"轨迹漂移\",\"miles\":2,\"showpic\":0}]",
                "openapi/getauditpics.do.json", "[{\"pic\":\"https://service.example/sample/11.jpg\"}]",
                "api/getCollectProgressByUser.json", "{\"riskLevel\":1,\"riskLevelDesc\":\"进度偏慢\",\"totalMiles\":20,"
                        + "\"unFinishedMiles\":12.6,\"averageMiles\":3,\"nextCheckTime\":" + CHECK + ",\"dayCollectProgress\":"
                        + "[{\"finishedMiles\":2.5,\"finishTime\":" + (NOW - DAY) + "},{\"finishedMiles\":4,\"finishTime\":" + NOW + "}]}");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        Files.write(backend.data.resolve("files/sample/11.jpg"), jpeg.toByteArray());
        answers.forEach((path, data) -> backend.backend.route(path, (params, user) -> data));
        CEApplication.mUserInfo = new UserInfo();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity login = host.open(new Intent(RuntimeEnvironment.getApplication(), LoginAmapActivity.class));
        ((EditText) login.findViewById(R.id.userName_edit)).setText("collector01");
        ((EditText) login.findViewById(R.id.password_edit)).setText("road2024");
        login.findViewById(R.id.amap_login_btn).performClick();
        AppHost.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        main = host.open(shadowOf(login).getNextStartedActivity());
        main.findViewById(R.id.rl_mainTab_moreInfo_box).performClick();
        list = main.findViewById(R.id.inner_listView);
        AppHost.await(() -> list.getAdapter().getCount() == 5);
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** The row the list shows at a position (the adapter's view, as the ListView lays it out). */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(text(i, R.id.tv_task_name)).append(' ');
        }
        return names.toString().trim();
    }

    /** Scrolls the list to its end and pulls up (load more), or to its top and pulls down (refresh). */
    private void pull(boolean up) {
        list.setSelection(up ? list.getCount() - 1 : 0);
        ShadowLooper.idleMainLooper();
        for (int i = 0; up && i < 50 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
            ShadowLooper.idleMainLooper();
        }
        View layout = main.findViewById(R.id.smart_refresh_layout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, up ? 100 : 700, 0));
    }

    /** The text of a row's view. */
    private String text(int position, int viewId) {
        return ((TextView) row(position).findViewById(viewId)).getText().toString();
    }

    /**
     * Stores the roads locked while collecting 5101, sends them as a stopped collection does and,
     * once the stand-in has confirmed them, pulls the list to refresh.
     */
    private void sendLocks(TaskLockBean... locks) throws Exception {
        CommonWrapper common = DataManager.getInstance(main).getCommonWrapper();
        for (TaskLockBean lock : locks) {
            common.addOfflineLockDomain(lock);
        }
        new LockTaskThread(main, new long[]{5101}, 0, LockTaskThread.TAG_LOCK_BY_PIDS).run();
        AppHost.await(() -> common.getUnlockTaskList(new long[]{5101}).isEmpty());
        pull(false);
    }

    private static void click(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    @Test
    public void j20BothListsShowTheirStatesAndPageOnPull() throws Exception {
        home();
        assertEquals("朝阳-5101 朝阳-5102 朝阳-5103 朝阳-5104 朝阳-5105", names());
        assertEquals(R.layout.layout_mytask_execute_item, row(0).getTag());
        assertEquals(R.layout.layout_mytask_assessing_item, row(1).getTag());
        assertEquals(R.layout.layout_mytask_verifyfail_item, row(2).getTag());
        assertEquals("执行中 审核中 考核失败", text(0, R.id.tv_assess_status) + " "
                + text(1, R.id.tv_assess_status) + " " + text(2, R.id.tv_assess_status));
        // a load more that fails is asked for again by the next one
        backend.backend.stop();
        ShadowToast.reset();
        pull(true);
        AppHost.await(() -> ShadowToast.shownToastCount() > 0);
        backend.backend.start();
        pull(true);
        AppHost.await(() -> list.getAdapter().getCount() == 6);
        assertEquals("朝阳-5106", text(5, R.id.tv_task_name));
        pull(false);
        AppHost.await(() -> list.getAdapter().getCount() == 5);

        main.findViewById(R.id.finished).performClick();
        AppHost.await(() -> names().startsWith("朝阳-5107"));
        assertEquals("朝阳-5107 朝阳-5108 朝阳-5109 朝阳-5110 朝阳-5111", names());
        int[] rows = {R.layout.layout_mytask_verifysuccess_item, R.layout.layout_mytask_settled_item,
                R.layout.layout_mytask_outdate_item, R.layout.layout_mytask_discard_item, R.layout.layout_mytask_close_item};
        String[] states = {"考核成功", "已结算", "已过期", "已作废", "已关闭"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], row(i).getTag());
            assertEquals(states[i], text(i, R.id.tv_assess_status));
        }
        pull(true);
        AppHost.await(() -> list.getAdapter().getCount() == 6);
        assertEquals("朝阳-5112", text(5, R.id.tv_task_name));
    }

    @Test
    public void j20ExecutingRowShowsTheMileageOfTheRoadsLockedAndIsSubmittedFromEightyPercent() throws Exception {
        home();
        assertEquals("0.0km/3.6km", text(0, R.id.tv_progress));
        sendLocks(new TaskLockBean(910001, 1, 0, 1, 5101), new TaskLockBean(910002, 1, 0, 1, 5101));
        AppHost.await(() -> "0.9km/3.6km".equals(text(0, R.id.tv_progress)));
        // 0.9 of the roads' 1.5 km: refused with that rate
        row(0).findViewById(R.id.btn_submit).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("当前任务包暂不能提交审核，完成率60.0%",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content1)).getText().toString());
        click(R.id.btn_confirm1);
        sendLocks(new TaskLockBean(910001, 2, 0, 1, 5101));
        AppHost.await(() -> "1.5km/3.6km".equals(text(0, R.id.tv_progress)));
        row(0).findViewById(R.id.btn_submit).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2) != null);
        assertEquals("提交后将不能继续执行该任务包，确认提交审核吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2)).getText().toString());
        click(R.id.btn_confirm2);
        AppHost.await(() -> R.layout.layout_mytask_assessing_item == (int) row(0).getTag());
        assertEquals("朝阳-5101", text(0, R.id.tv_task_name));
        assertEquals("审核中", text(0, R.id.tv_assess_status));
    }

    @Test
    public void j20DiscardWarnsOfTheBlacklistAndReloadsTheList() throws Exception {
        home();
        row(0).findViewById(R.id.iv_discard).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("丢弃后您将被列入黑名单，确认丢弃该任务包吗？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content2)).getText().toString());
        click(R.id.btn_confirm2);
        AppHost.await(() -> names().startsWith("朝阳-5102"));
        assertEquals("朝阳-5102 朝阳-5103 朝阳-5104 朝阳-5105 朝阳-5106", names());
    }

    @Test
    public void j20RetakeFromTheDetailReloadsTheList() throws Exception {
        home();
        pull(true);
        AppHost.await(() -> list.getAdapter().getCount() == 6);
        row(2).findViewById(R.id.btn_detail_assess).performClick();
        ShadowActivity.IntentForResult toDetail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyTaskPackagesFragment.REQUEST_CODE, toDetail.requestCode);
        Activity detail = host.open(toDetail.intent);
        TextView retake = detail.findViewById(R.id.task_action);
        assertEquals("补做", retake.getText().toString());
        retake.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(detail::isFinishing);
        assertEquals(MyTaskPackagesFragment.RESULT_CODE, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(toDetail.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        AppHost.await(() -> R.layout.layout_mytask_execute_item == (int) row(2).getTag());
        assertEquals("朝阳-5101 朝阳-5102 朝阳-5103 朝阳-5104 朝阳-5105", names());
    }

    @Test
    public void j21DetailListsTheReasonsAndOpensTheSamplePictures() throws Exception {
        home();
        row(2).findViewById(R.id.btn_detail_assess).performClick();
        Activity detail = host.open(shadowOf(main).getNextStartedActivityForResult().intent);
        assertEquals(TaskDetailActivity.class, detail.getClass());
        GridView reasons = detail.findViewById(R.id.gv_assess_fail);
        AppHost.await(() -> reasons.getAdapter() != null);
        int missed = -1;
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            Object item = reasons.getAdapter().getItem(i);
            if (item != null && "漏拍".equals(((TaskPackageAssessDetailBean) item).getDescription())) {
                missed = i;
            }
        }
        reasons.performItemClick(null, missed, missed);
        View samples = detail.findViewById(1000);
        assertEquals(View.VISIBLE, samples.getVisibility());
        shadowOf(main).clearNextStartedActivities();
        samples.performClick();
        AppHost.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity pictures = host.open(shadowOf(detail).getNextStartedActivity());
        assertEquals(ErrorBigPicActivity.class, pictures.getClass());
        ListView pics = pictures.findViewById(R.id.lv_errorbigpic);
        assertEquals(1, pics.getAdapter().getCount());
        ImageView picture = pics.getAdapter().getView(0, null, pics).findViewById(R.id.iv_errorbigpic_item);
        // Volley's image loader hands its answers on 100 ms later: the clock moves on meanwhile
        AppHost.await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return picture.getDrawable() != null;
        });
    }

    @Test
    public void j22FailedReviewImagesOpenInTheGallery() throws Exception {
        home();
        main.findViewById(R.id.btn_invalid_image).performClick();
        Activity failed = host.open(shadowOf(main).getNextStartedActivity());
        assertEquals(ReviewFailedActivity.class, failed.getClass());
        RecyclerView grid = failed.findViewById(R.id.grid_recycleView);
        AppHost.await(() -> grid.getAdapter().getItemCount() > 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        TextView name = grid.getChildAt(0).findViewById(R.id.text_description);
        AppHost.await(() -> name.getText().length() > 0);
        assertEquals("东直门包", name.getText().toString());
        grid.getChildAt(0).performClick();
        Activity gallery = host.open(shadowOf(failed).getNextStartedActivity());
        assertEquals(ReviewFaildGalleryActivity.class, gallery.getClass());
        assertEquals("东直门包", ((TextView) gallery.findViewById(R.id.task_id)).getText().toString());
        assertEquals("图片模糊", ((TextView) gallery.findViewById(R.id.failed_reason_content)).getText().toString());
        assertEquals("请擦拭镜头后补采", ((TextView) gallery.findViewById(R.id.suggest_content)).getText().toString());
        ImageView photo = (ImageView) ((android.view.ViewGroup) gallery.findViewById(R.id.view_pager)).getChildAt(0);
        AppHost.await(() -> photo.getDrawable() != null);
    }

    @Test
    public void j23ProgressShowsTheCheckDateAndTheDistanceLeft() throws Exception {
        home();
        TextView risk = main.findViewById(R.id.tv_risk_desc);
        AppHost.await(() -> "进度偏慢".contentEquals(risk.getText()));
        String checkDate = DateUtil.formatDateToLastDay24Hour(CHECK);
        assertEquals(checkDate, ((TextView) main.findViewById(R.id.tv_check_time)).getText().toString());
        main.findViewById(R.id.btn_look_up_progress).performClick();
        Activity progress = host.open(shadowOf(main).getNextStartedActivity());
        assertEquals(ExecuteProgressActivity.class, progress.getClass());
        assertTrue(((TextView) progress.findViewById(R.id.tv_check_time)).getText().toString().endsWith(checkDate));
        assertEquals("13km", ((TextView) progress.findViewById(R.id.tv_unfinished_mile)).getText().toString());
    }

    @Test
    public void j23EmptyAnswersToTheUnreadCountAndToTheDelayChangeNothing() throws Exception {
        answers.put("/api/countAuditImage", JsonNull.INSTANCE);
        answers.put("/api/checkDelayCollect", new JsonArray());
        home();
        TextView check = main.findViewById(R.id.tv_check_time);
        String checkDate = DateUtil.formatDateToLastDay24Hour(CHECK);
        AppHost.await(() -> checkDate.contentEquals(check.getText()));
        main.findViewById(R.id.btn_delay_check_time).performClick();
        AppHost.await(() -> !backend.backend.received("/api/checkDelayCollect").isEmpty());
        host.run(Duration.ofSeconds(1));
        assertEquals(checkDate, check.getText().toString());
    }

    /** A status code the app doesn't know shows the expired row. */
    @Test
    public void unknownStatusShowsAsExpired() {
        ViewModelTypeFactory rows = new ViewModelTypeFactory(RuntimeEnvironment.getApplication());
        for (int status : new int[]{0, 9, -1}) {
            assertEquals("status " + status, R.layout.layout_mytask_outdate_item, rows.type(status));
        }
    }
}
