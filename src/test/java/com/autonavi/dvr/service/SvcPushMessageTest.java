package com.autonavi.dvr.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.autonavi.dvr.activity.MessageListActivity;
import com.autonavi.dvr.bean.MessageBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.wrapper.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28: a pushed message reaches TaobaoIntentService, is stored for the user and shown as a notice. */
@RunWith(RobolectricTestRunner.class)
public class SvcPushMessageTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
        app = RuntimeEnvironment.getApplication();
        CEApplication.mUserInfo = new UserInfo();
        CEApplication.mUserInfo.mUserId = "10001";
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
    }

    private void push(String userId) throws Exception {
        Intent intent = new Intent(app, TaobaoIntentService.class);
        intent.putExtra("body", "{\"title\":\"新任务\",\"text\":\"北京有新的任务包\",\"ticker\":\"新消息\","
                + "\"userid\":\"" + userId + "\",\"exts\":{\"mtype\":3,\"date\":1765000000000}}");
        ServiceController<TaobaoIntentService> controller =
                Robolectric.buildService(TaobaoIntentService.class, intent).create().startCommand(0, 1);
        // the IntentService works on its own thread; wait until it has stopped itself
        for (int i = 0; i < 250 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void messageIsStoredAndNotified() throws Exception {
        push("10001");
        List<MessageBean> stored = DataManager.getInstance(app).getCommonWrapper().queryAllMessage("10001");
        assertEquals(1, stored.size());
        assertEquals("新任务", stored.get(0).getTitle());
        assertEquals(3, stored.get(0).getType());
        assertEquals(1765000000000L, stored.get(0).getDate());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新消息", shown.get(0).tickerText);
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MessageListActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void messageForAnotherUserIsDropped() throws Exception {
        push("20002");
        assertTrue(DataManager.getInstance(app).getCommonWrapper().queryAllMessage("20002").isEmpty());
        assertTrue(DataManager.getInstance(app).getCommonWrapper().queryAllMessage("10001").isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
