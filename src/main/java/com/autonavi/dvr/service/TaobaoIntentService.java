/*
 * Receives push messages and turns them into stored messages and system notifications. onMessage
 * reads the JSON "body" extra and parses it into a MessageBean. It drops messages addressed to
 * another user, copies type and date out of exts, and marks the message unread. It inserts the
 * message into the local store and posts a notification only when the insert succeeds. The
 * notification opens the message list, except for mtype 15, which opens the main tab screen with
 * the parsed invitation attached.
 */
package com.autonavi.dvr.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.GsonUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.activity.MessageListActivity;
import com.autonavi.dvr.bean.MessageBean;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.taobao.agoo.TaobaoBaseIntentService;

/**
 * 推送消息接收投递服务
 */
public class TaobaoIntentService extends TaobaoBaseIntentService {
    private Logger logger = Logger.getLogger("TaobaoIntentService");

    /**
     * Static, so it is shared by all instances; each notification increments it and uses the new
     * value as both its notification id and its PendingIntent request code, so notifications do
     * not replace one another.
     */
    private static int count = 0;

    private void notify(Context context, MessageBean messageBean) {
        count++;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        Intent push;
        Intent notificationIntent = new Intent(context, MessageListActivity.class);
        Intent[] intents = getIntents(context);
        // Only mtype 15 gets the second intent, and its data JSON is parsed into a
        // LandlordInvitationBean passed as the serializable "push_message_key" extra.
        if(messageBean.getExts().getMtype() != 15) {
            push = intents[0];
        } else {
            push = intents[1];
            LandlordInvitationBean landlordInvitationBean =
                    GsonUtil.jsonObjToJava(messageBean.getExts().getData(), LandlordInvitationBean.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("push_message_key", landlordInvitationBean);
            push.putExtras(bundle);
        }
        // The unique request code plus FLAG_CANCEL_CURRENT make this PendingIntent carry the
        // extras of this message, not those of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, count, push, PendingIntent.FLAG_CANCEL_CURRENT);
        // 添加声音
        notification.defaults = Notification.DEFAULT_SOUND;
        // 设置通知图标
        notification.icon = R.drawable.ic_launcher;
        // 设置在摘要中的文字
        notification.tickerText = messageBean.getTicker();
        notification.contentView = new RemoteViews(getPackageName(), R.layout.message_notice_view);
        // 设置内容
        notification.contentView.setTextViewText(R.id.textview_notice, messageBean.getText());
        notification.contentView.setTextViewText(R.id.textview_title, messageBean.getTitle());
        // 设置启动的Activity
        notification.contentIntent = pendingIntent;
        notificationManager.notify(count, notification);
    }
    /**
     * Builds fresh intents on each call, so extras put on one notification's intent never reach
     * another. Index 0 opens MessageListActivity and index 1 opens MainTabActivity. NEW_TASK is
     * needed because these start from a service context.
     */
    private Intent[] getIntents(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(context, MessageListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setClass(context, MainTabActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return new Intent[] { intent, intent1};
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        String body = null;
        try {
            body = intent.getStringExtra("body");
            if (TextUtils.isEmpty(body)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageBean msg = JSON.parseObject(body, MessageBean.class);
        if (msg == null) {
            return;
        }
        // A null userid lets the message through for whoever is logged in; a non-null one must
        // equal the current user id.
        if (msg.getUserid() != null && !msg.getUserid().equals(UserManager.getInstance().getUserInfoId())) {
            return;
        }

        msg.setText(msg.getText());
        msg.setTitle(msg.getTitle());
        msg.setTicker(msg.getTicker());
        // getExts() must be non-null here, or the NullPointerException escapes onMessage.
        msg.setType(msg.getExts().getMtype());
        msg.setDate(msg.getExts().getDate());
        msg.setHasRead(0);
        // Type 2 messages keep the userid they arrived with; every other type is stamped with the
        // current user id before storing.
        if (msg.getType() != 2) {
            msg.setUserid(UserManager.getInstance().getUserInfoId());
        }
        // When the insert fails, nothing is shown; the result is logged only when Logger.DBG is
        // set.
        boolean mReceivePush = DataManager.getInstance(getApplicationContext()).getCommonWrapper().insertMessage(msg);
        if (!mReceivePush) {
            if (Logger.DBG) {
                logger.i("onMessage()[insertMessage:" + String.valueOf(mReceivePush) + "]");
            }
            return;
        }

        notify(context, msg);
    }

    private Notification getNotification(String text){
        return null;
    }

    @Override
    public void onError(Context context, String errorId) {
    }

    @Override
    public void onRegistered(Context context, String registerId) {
        // The registration id is only logged; nothing else in the code shown here uses it.
        logger.i("onRegistered()[current-thread-name:" + Thread.currentThread().getName() + "][" + registerId + "]");
    }

    @Override
    public void onUnregistered(Context context, String registerId) {
        logger.i("onUnregistered()[current-thread-name:" + Thread.currentThread().getName() + "][" + registerId + "]");
    }
}
