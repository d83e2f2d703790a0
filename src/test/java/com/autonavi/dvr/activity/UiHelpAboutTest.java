package com.autonavi.dvr.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.service.DownloadService;
import com.autonavi.dvr.utils.UpgradeUtils;
import com.autonavi.dvr.view.HiddenEggDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30 help (FAQ and the H5 pages) and J31 About, from the Mine tab after sign-in; the update check's rules. */
@RunWith(RobolectricTestRunner.class)
public class UiHelpAboutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private BackendHost backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendHost.sample();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Signs in, shows the Mine tab and taps one of its entries; returns the screen it opens. */
    private Activity fromMine(int entry) throws Exception {
        Activity main = host.open(UiFeedbackTest.signIn());
        main.findViewById(R.id.rl_mainTab_myAccount_box).performClick();
        host.run(Duration.ofSeconds(1));
        main.findViewById(entry).performClick();
        return host.run(Duration.ofSeconds(1));
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.title_mid_text)).getText().toString();
    }

    private Activity tapRow(Activity screen, int position) throws Exception {
        ListView list = screen.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return host.open(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void faqCategoryQuestionAndPage() throws Exception {
        Activity faq = fromMine(R.id.layout_userguide);
        assertEquals("常见问题", title(faq));
        Activity questions = tapRow(faq, 1);
        assertEquals("任务执行", title(questions));
        assertEquals(5, ((ListView) questions.findViewById(R.id.listView)).getAdapter().getCount());
        Activity page = tapRow(questions, 3);
        assertEquals(AgreeActivity.class, page.getClass());
        assertEquals("如何报错", title(page));
        assertEquals("https://mp.weixin.qq.com/s/JcJJNRGlOJEp6AR0IGng9Q", page.getIntent().getStringExtra("agree_url"));
        assertEquals("安全规范", title(tapRow(faq, 5)));
    }

    @Test
    public void eachAgreePageShowsItsTitle() throws Exception {
        String[] titles = {null, "用户协议", "服务条款", "淘宝账号服务协议", "用户注册协议", "提现指南", "新手指南", "结算比例",
            "推荐机型", "审核标准", "新结算标准", "排名奖励", "活动详情", "问答", "地主规则", "安全规范", "隐私权政策"};
        for (int type = 1; type < titles.length; type++) {
            Intent intent = new Intent(app, AgreeActivity.class).putExtra("agree_type", type)
                    .putExtra("agree_url", "https://service.example/html/" + type).putExtra("title", "问答");
            assertEquals(titles[type], title(host.open(intent)));
        }
        assertEquals("用户协议", title(host.open(new Intent(app, AgreeActivity.class))));
    }

    @Test
    public void aboutShowsVersionDownloadsTheUpdateAndOpensHiddenSettings() throws Exception {
        Activity about = fromMine(R.id.layout_aboutours);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals(app.getString(R.string.app_name) + " V7.3.0", ((TextView) about.findViewById(R.id.app_title)).getText().toString());

        about.findViewById(R.id.store_path).performClick();
        assertEquals("无需修改存储路径", ShadowToast.getTextOfLatestToast());

        // a newer version is published; the manual check offers it
        Files.write(backend.data.resolve("api/app/upgrade.do.json"), ("{\"ver\":70,\"myAppLink\":"
                + "\"https://update.example/apk/dvr-7.4.0.apk\",\"desc\":\"修复已知问题\",\"forceUpgrade\":0}").getBytes(StandardCharsets.UTF_8));
        about.findViewById(R.id.button_userdetail_checkversion).performClick();
        AppHost.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(offer).getMessage().toString());
        ServiceController<DownloadService> download = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                download.get().onBind(new Intent()));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!DownloadService.class.getName().equals(started.getComponent().getClassName()));
        download.withIntent(started).startCommand(0, 1);
        AppHost.await(() -> shadowOf(download.get()).isStoppedBySelf() && !progress.isShowing());
        assertEquals(100, progress.getProgress());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Files.size(backend.data.resolve("files/apk/dvr-7.4.0.apk")), new java.io.File(install.getData().getPath()).length());
        NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.app_name) + "下载完成", shadowOf(notices).getNotification(1).tickerText);

        // fast taps on the logo, then quit at once: the hidden settings instead of signing out
        for (int i = 0; i < 12; i++) {
            about.findViewById(R.id.logoImg).performClick();
        }
        about.findViewById(R.id.button_userdetail_more_quit).performClick();
        Dialog hidden = ShadowDialog.getLatestDialog();
        assertTrue(hidden instanceof HiddenEggDialog && hidden.isShowing());

        // the statement, read only: no 同意 / 不同意 row for a signed-in user
        about.findViewById(R.id.protocol).performClick();
        Activity statement = host.run(Duration.ofSeconds(1));
        assertEquals(StatementActivity.class, statement.getClass());
        assertEquals(View.GONE, statement.findViewById(R.id.confirm_line).getVisibility());
    }

    /** Publishes the server's version answer, runs a check and returns the update dialog, or null once the check ended without one. */
    private AlertDialog check(Activity screen, List<String> results, boolean manual, String answer) throws Exception {
        Files.write(backend.data.resolve("api/app/upgrade.do.json"), answer.getBytes(StandardCharsets.UTF_8));
        ShadowAlertDialog.reset();
        int before = results.size();
        UpgradeUtils upgrade = UpgradeUtils.getInstance();
        upgrade.initData(screen);
        upgrade.setListener((hasNewVersion, second, force) -> results.add(hasNewVersion + "," + force));
        upgrade.setManualUpdate(manual);
        upgrade.update();
        AppHost.await(() -> results.size() > before || ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return results.size() > before ? null : ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void upgradeOffersOnlyNewerVersionsAndReportsADeclinedForcedOne() throws Exception {
        UiFeedbackTest.signIn();
        Activity screen = host.open(new Intent(app, AboutActivity.class));
        List<String> results = new ArrayList<>();
        assertNull(check(screen, results, true, "{\"ver\":69,\"myAppLink\":\"https://update.example/apk/dvr-7.4.0.apk\",\"forceUpgrade\":0}"));
        assertEquals("[false,false]", results.toString());
        assertTrue(ShadowToast.showedToast("您的软件是最新版本，无需更新"));

        AlertDialog forced = check(screen, results, false, "{\"ver\":70,\"myAppLink\":\"https://update.example/apk/dvr-7.4.0.apk\",\"forceUpgrade\":1}");
        assertEquals("发现新版本，需要更新后才能继续使用", shadowOf(forced).getMessage().toString());
        assertEquals("关闭", forced.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[false,false, true,true]", results.toString()); // home exits on this one

        AlertDialog optional = check(screen, results, false, "{\"ver\":70,\"myAppLink\":\"https://update.example/apk/dvr-7.4.0.apk\",\"forceUpgrade\":0}");
        assertEquals("发现新版本，是否更新？", shadowOf(optional).getMessage().toString());
        optional.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, results.size());
    }
}
