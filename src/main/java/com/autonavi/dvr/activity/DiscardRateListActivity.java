/*
 * Shows a list of history records fetched from the server, plus an entry that opens an explanatory
 * web page. onCreate binds the views, creates an empty backing list and then calls getDiscardList,
 * whose callback fills that list and attaches a DiscardRateAdapter over it. The back button
 * finishes the activity, and onPause/onResume report the page's visibility to MobclickAgent.
 */
package com.autonavi.dvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.adapter.DiscardRateAdapter;
import com.autonavi.dvr.bean.user.DiscardListBean;
import com.autonavi.dvr.network.RequestBiz;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 代脱率(历史)界面
 */

public class DiscardRateListActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout discardRateIntruduction;
    private Button titleLeftButton;
    ListView lvDiscardRate;
    List<DiscardListBean> listDiscardRate;
    Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;

        setContentView(R.layout.activity_discard_rate_list);
        lvDiscardRate = ((ListView) findViewById(R.id.listview_discard_rate));
        discardRateIntruduction = ((RelativeLayout) findViewById(R.id.discard_rate_intruduction));
        titleLeftButton = ((Button) findViewById(R.id.title_left_button));
        discardRateIntruduction.setOnClickListener(this);
        titleLeftButton.setOnClickListener(this);
        // The list exists before the request is sent, because the response callback clears and
        // refills this same instance.
        listDiscardRate = new ArrayList<DiscardListBean>();
        getDiscardList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discard_rate_intruduction:    //代脱率介绍
                // The page address travels as the "url" extra, which BannerWebActivity reads to
                // decide what to load.
                Intent i = new Intent(this, BannerWebActivity.class);
                i.putExtra("url", "https://mp.weixin.qq.com/s?__biz=MzI4MDAzNDcyNA==&mid=2650378524&idx=1&sn=a886b6a9a905b0b46161ad55c01cfe1d&chksm=f3b39dd7c4c414c1deb6ea884502d04e048882aa8203c01595de2bb7c4b9ea922d2899effe01#rd");
                startActivity(i);
                // The click is also counted as a named analytics event.
                MobclickAgent.onEvent(this, "DiscardRateListActivity_discard_rate_intruduction");
                break;
            case R.id.title_left_button:
                finish();
                break;
            default:
                break;
        }
    }

    private void getDiscardList() {
        // Only the list in the response is used; the request tag and the trailing argument are
        // passed as null.
        new RequestBiz(this).getDiscardList(new ResponseListener<DiscardListBean>() {
            @Override
            public void onFinish(List<DiscardListBean> value, Object requestTag) {
                // Clearing first means a null or empty response leaves the list empty and sets no
                // new adapter.
                listDiscardRate.clear();
                if (value != null && value.size() > 0) {
                    try {
                        if (value != null) {
                            if (value.size() > 0) {
                                listDiscardRate.addAll(value);
                                if (listDiscardRate.size() > 0) {
                                    // A new adapter is built on every successful response, always
                                    // wrapping the shared listDiscardRate instance.
                                    DiscardRateAdapter mAdapter = new DiscardRateAdapter(mContext, listDiscardRate);
                                    lvDiscardRate.setAdapter(mAdapter);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(ErrorBean error, Object requestTag) {
                // A failed request is only logged; the list view keeps whatever it showed before.
                Log.i("TAG", "getDiscardList onError: " + error.toString());
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume calls pair up so the analytics agent can time how long this page is
        // visible.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
