/*
 * Lists stored push messages for the current user and clears their unread state on open. onCreate
 * loads all messages for the user id from the local data manager and binds them to a list through
 * the adapter. It then marks that user's messages read and cancels all notifications posted by the
 * app. Loading happens only in onCreate, so resuming does not refresh the list.
 */
package com.autonavi.dvr.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.adapter.PushMessageAdaper;
import com.autonavi.dvr.bean.MessageBean;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends BaseActivity {

    private ListView messageListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; requesting a window feature after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_message_list);
        messageListView = (ListView) findViewById(R.id.message_listView);

        List<MessageBean> list = new ArrayList<MessageBean>();
        DataManager manager = DataManager.getInstance(this
                .getApplicationContext());
        // Replaces the empty list created above with the query result for the current user id.
        list = manager.getCommonWrapper().queryAllMessage(UserManager.getInstance().getUserInfoId());

        PushMessageAdaper messageAdapter = new PushMessageAdaper(this, list);
        messageListView.setAdapter(messageAdapter);

        initTitle();

        // Runs after the list is loaded and bound, marking the same user's messages read.
        DataManager.getInstance(this.getApplicationContext())
                .getCommonWrapper().updateMessageRead(UserManager.getInstance().getUserInfoId());

        NotificationManager nm = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification posted by this app, not only message ones.
        nm.cancelAll();
    }

    private void initTitle() {
        Button leftButton = (Button) this.findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) this.findViewById(R.id.title_mid_text);
        title.setText(getString(R.string.title_mymessage));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
