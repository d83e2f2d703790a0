package com.autonavi.dvr.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.MessageListActivity;
import com.autonavi.dvr.activity.UiFeedbackTest;
import com.autonavi.dvr.network.BackendHost;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.taobao.accs.ACCSManager;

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

/** J28: a message posted to the push stand-in reaches TaobaoIntentService, the notice and the message list. */
@RunWith(RobolectricTestRunner.class)
public class SvcPushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendHost backend;

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
        backend = BackendHost.sample();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        PersistTestSupport.resetStores();
    }

    /** Posts a message for the user to the push channel, then runs the service it starts as the system does. */
    private void push(String userId) throws Exception {
        assertTrue(ACCSManager.push(app, "{\"title\":\"新任务\",\"text\":\"北京有新的任务包\",\"ticker\":\"新消息\","
                + "\"userid\":\"" + userId + "\",\"exts\":{\"mtype\":3,\"date\":1765000000000}}"));
        Intent delivered;
        do {
            delivered = shadowOf(app).getNextStartedService();
        } while (!TaobaoIntentService.class.getName().equals(delivered.getComponent().getClassName()));
        ServiceController<TaobaoIntentService> service =
                Robolectric.buildService(TaobaoIntentService.class, delivered).create().startCommand(0, 1);
        AppHost.await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void pushedMessageIsNotifiedListedAndMarkedRead() throws Exception {
        AppHost host = new AppHost();
        host.open(UiFeedbackTest.signIn());
        assertEquals("10001", ACCSManager.getBoundUser());
        push("10001");
        CommonWrapper messages = DataManager.getInstance(app).getCommonWrapper();
        assertEquals(1, messages.getMsgCount("10001", true));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新消息", shown.get(0).tickerText);

        MessageListActivity list = (MessageListActivity) host.open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        ListView rows = list.findViewById(R.id.message_listView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(0, messages.getMsgCount("10001", true));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void messageForAnotherUserIsDropped() throws Exception {
        UiFeedbackTest.signIn();
        push("20002");
        CommonWrapper messages = DataManager.getInstance(app).getCommonWrapper();
        assertTrue(messages.queryAllMessage("20002").isEmpty());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
