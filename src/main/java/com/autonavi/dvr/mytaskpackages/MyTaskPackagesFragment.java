/*
 * Fragment that lists the user's task packages in two tabs, unfinished and finished, inside a
 * pull-to-refresh layout. A header shows a risk icon and text, a check time and several action
 * buttons. The presenter, created here, handles every header click, owns both list adapters and
 * their load-more statuses, and fills the header through the public update methods. onCreateView
 * registers a local broadcast receiver, binds the views, then asks the presenter to load data. The
 * broadcast starts a refresh, and a Handler message ends both refresh and load-more.
 */
package com.autonavi.dvr.mytaskpackages;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.common.mvp.AbstractFragment;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.analytics.MobclickAgent;

public class MyTaskPackagesFragment extends AbstractFragment<MyTaskPackagesPresenter> {

    /**
     * Records which tab was last chosen, even when that tab's adapter was not ready yet.
     */
    private boolean mIsUnfinished;
    private Button mBtnUnfinished;
    private Button mBtnFinished;
    public ListView innerListView;
    private View mViewIndictorUnfinished;
    private View mViewIndictorFinished;
    private TextView tvCheckTime;
    private TextView tvRiskDesc;
    private Button mBtnDelayCheckTime;
    private Button mBtnLookUpProgress;
    private Button mBtnInvalidImage;
    private Button mBtnUnreadImage;
    /**
     * onActivityResult reloads the list only when a result arrives with both this request code and
     * RESULT_CODE.
     */
    public static final int REQUEST_CODE = 1001;
    public static final int RESULT_CODE = 1002;
    /**
     * A local broadcast with this action triggers an automatic pull-down refresh.
     */
    public static final String BROAD_CAST_ACTION = "refresh_recycle_view";
    private ImageView ivRiskIcon;
    /**
     * Unread counts above this value show as "99+" instead of the number.
     */
    private static int INAVLID_IMAGE_COUNT = 99;
    private MyTaskPackagesBroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;
    public SmartRefreshLayout smartRefreshLayout;
    private static final int DOUBLE_CLICK_TIME = 500;
    /**
     * Uptime of the last two taps on the top area, oldest first; both start at zero.
     */
    long[] mHits = new long[2];
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            finishAllRefresh();
        }
    };

    @Override
    public MyTaskPackagesPresenter createPresenter() {
        return new MyTaskPackagesPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_task, container, false);
        // Registered on every view creation; the method first unregisters any receiver from an
        // earlier creation, so only one is active.
        registerBroadCast();
        initView(view);
        mPresenter.initData();
        return view;
    }

    private void registerBroadCast() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(CEApplication.mContext).unregisterReceiver(broadcastReceiver);
        }
        broadcastReceiver = new MyTaskPackagesBroadcastReceiver();
        intentFilter = new IntentFilter(BROAD_CAST_ACTION);
        //注册广播接收器
        LocalBroadcastManager.getInstance(CEApplication.mContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void initView(View v) {
        smartRefreshLayout = (SmartRefreshLayout) v.findViewById(R.id.smart_refresh_layout);
        innerListView = (ListView) v.findViewById(R.id.inner_listView);
        ClassicsHeader classicsHeader = (ClassicsHeader) v.findViewById(R.id.class_header);
        classicsHeader.setEnableLastTime(false);
        ClassicsFooter classicsFooter = (ClassicsFooter) v.findViewById(R.id.class_footer);
        classicsFooter.setFinishDuration(50);
        View header = v.findViewById(R.id.header);
        View topLayout = header.findViewById(R.id.top_layout);
        // 双击顶部区域时回到列表顶部
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shift out the oldest tap and store the current one. For taps at 1000 and 1300
                // ms, mHits is [1000, 1300] and 1000 > 1300 - 500, so the list jumps to the top.
                // For taps at 1000 and 1600 ms, 1000 > 1100 fails and nothing happens.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length -1);
                mHits[mHits.length-1] = SystemClock.uptimeMillis();
                if(mHits[0] > SystemClock.uptimeMillis() - DOUBLE_CLICK_TIME){
                    innerListView.setSelection(0);
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "回到顶部");
                }
            }
        });

        // The presenter is the click listener for every header control wired below.
        header.findViewById(R.id.iv_reward_rule).setOnClickListener(mPresenter);
        LinearLayout layoutUnfinished = (LinearLayout) header.findViewById(R.id.layout_unfinished);
        LinearLayout layoutFinished = (LinearLayout) header.findViewById(R.id.layout_finished);
        mBtnUnfinished = (Button) header.findViewById(R.id.unfinished);
        mBtnFinished = (Button) header.findViewById(R.id.finished);
        mViewIndictorUnfinished = header.findViewById(R.id.view_indictor_unfinished);
        mViewIndictorFinished = header.findViewById(R.id.view_indictor_finished);
        ivRiskIcon = (ImageView) header.findViewById(R.id.iv_risk_icon);
        tvRiskDesc = (TextView) header.findViewById(R.id.tv_risk_desc);
        tvCheckTime = (TextView) header.findViewById(R.id.tv_check_time);
        mBtnDelayCheckTime = (Button) header.findViewById(R.id.btn_delay_check_time);
        mBtnLookUpProgress = (Button) header.findViewById(R.id.btn_look_up_progress);
        mBtnInvalidImage = (Button) header.findViewById(R.id.btn_invalid_image);
        mBtnUnreadImage = (Button) header.findViewById(R.id.btn_unread_image);
        mBtnInvalidImage.setOnClickListener(mPresenter);
        mBtnUnreadImage.setOnClickListener(mPresenter);
        layoutUnfinished.setOnClickListener(mPresenter);
        layoutFinished.setOnClickListener(mPresenter);
        mBtnUnfinished.setOnClickListener(mPresenter);
        mBtnFinished.setOnClickListener(mPresenter);
        mBtnDelayCheckTime.setOnClickListener(mPresenter);
        mBtnLookUpProgress.setOnClickListener(mPresenter);
        ImageView ivUpload = (ImageView) header.findViewById(R.id.btn_upload);
        ivUpload.setOnClickListener(mPresenter);
        // Opens on the unfinished tab. If the presenter has no adapter yet, this only styles the
        // tab buttons and returns.
        showUnfinishedTasks(true);
    }

    /**
     * 显示未审核/审核数据列表
     *
     * @param unfinished 是否是 未审核
     */
    public void showUnfinishedTasks(boolean unfinished) {
        mIsUnfinished = unfinished;
        mBtnUnfinished.setTextColor(unfinished ?
                ContextCompat.getColor(getActivity(), R.color.title_bg) : ContextCompat.getColor(getActivity(), R.color.txt_gray_unfocused));
        mBtnFinished.setTextColor(unfinished ?
                ContextCompat.getColor(getActivity(), R.color.txt_gray_unfocused) : ContextCompat.getColor(getActivity(), R.color.title_bg));
        mViewIndictorUnfinished.setVisibility(unfinished ? View.VISIBLE : View.INVISIBLE);
        mViewIndictorFinished.setVisibility(unfinished ? View.INVISIBLE : View.VISIBLE);
        if (unfinished) {
            // Without an adapter the list keeps whatever it showed before; only the tab styling
            // changes.
            if (mPresenter.getmAdapterUnfinished() == null) {
                return;
            }
            //设置在上拉加载事件
            switch (mPresenter.loadMoreStatusUnFinished.getStatus()) {
                case 1:
                    smartRefreshLayout.setLoadmoreFinished(true);
                    break;
                case 2:
                    smartRefreshLayout.setEnableLoadmore(false);
                    break;
                default:
                    smartRefreshLayout.setEnableLoadmore(true);
                    smartRefreshLayout.setLoadmoreFinished(false);
            }
            // Swapping adapters switches the list contents between tabs; each tab keeps its own
            // adapter and data.
            innerListView.setAdapter(mPresenter.getmAdapterUnfinished());
            mPresenter.getmAdapterUnfinished().notifyDataSetChanged();
        } else {
            if (mPresenter.getmAdapterFinished() == null) {
                return;
            }
            switch (mPresenter.loadMoreStatusFinished.getStatus()) {
                case 1:
                    smartRefreshLayout.setLoadmoreFinished(true);
                    break;
                case 2:
                    smartRefreshLayout.setEnableLoadmore(false);
                    break;
                default:
                    smartRefreshLayout.setEnableLoadmore(true);
                    smartRefreshLayout.setLoadmoreFinished(false);
            }
            innerListView.setAdapter(mPresenter.getmAdapterFinished());
            mPresenter.getmAdapterFinished().notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request/result pair reloads the list from page 1, replacing it as a pull-down
        // does. Every result is still passed to super.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            mPresenter.setPage(1);
            mPresenter.refreshType = MyTaskPackagesPresenter.REFRESH_DOWN;
            mPresenter.getMyTaskPackagesAndUpdateView(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class MyTaskPackagesBroadcastReceiver extends BroadcastReceiver {
        private MyTaskPackagesBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && BROAD_CAST_ACTION.equals(intent.getAction())) {
                // Starts the layout's refresh as if the user had pulled down, so the usual refresh
                // path reloads the list.
                smartRefreshLayout.autoRefresh();
            }
        }
    }

    /**
     * Sets the risk icon and text color along with the texts, the progress button tag and the
     * delay button state.
     */
    public void updateViewForTaskPackageBeanArrayNull(int resId, int color, CharSequence riskDesc, CharSequence checkTime, Object tag, boolean enabled, int background) {
        ivRiskIcon.setImageResource(resId);
        tvRiskDesc.setTextColor(color);
        tvRiskDesc.setText(riskDesc);
        tvCheckTime.setText(checkTime);
        mBtnLookUpProgress.setTag(tag);
        mBtnDelayCheckTime.setEnabled(enabled);
        mBtnDelayCheckTime.setBackgroundResource(background);
    }

    /**
     * Same as the method above but keeps the current risk icon and color.
     */
    public void updateViewForTaskPackageBeanArrayNotNull(CharSequence riskDesc, CharSequence checkTime, Object tag, boolean enabled, int background) {
        tvRiskDesc.setText(riskDesc);
        tvCheckTime.setText(checkTime);
        mBtnLookUpProgress.setTag(tag);
        mBtnDelayCheckTime.setEnabled(enabled);
        mBtnDelayCheckTime.setBackgroundResource(background);
    }

    public void updateRiskResAndColor(int resId, int color) {
        ivRiskIcon.setImageResource(resId);
        tvRiskDesc.setTextColor(color);
    }

    public void tvCheckTimeSetText(CharSequence checkTime) {
        tvCheckTime.setText(checkTime);
    }

    public Button getmBtnLookUpProgress() {
        return mBtnLookUpProgress;
    }

    /**
     * The page value only becomes the message's what and is otherwise unused. The Handler runs on
     * the thread that created the fragment, so finishAllRefresh runs there even when this is
     * called from another thread.
     */
    public void sendMsgToPage(Integer page) {
        mHandler.sendEmptyMessage(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the end of this page view to the analytics SDK under the name "MyTaskFragment".
        MobclickAgent.onPageEnd("MyTaskFragment");
    }

    /**
     * 设置未读图片按钮中的文字
     */
    public void setUnreadImageText() {
        // A stored count of zero or less hides the badge. For example, 150 shows "99+" and 99
        // shows "99".
        int invalidImageCount = SharedPreferencesUtil.getIntValue("invalidImageCount");
        if (invalidImageCount <= 0) {
            mBtnUnreadImage.setVisibility(View.GONE);
        } else {
            if (invalidImageCount > INAVLID_IMAGE_COUNT) {
                mBtnUnreadImage.setText("99+");
            } else {
                mBtnUnreadImage.setText(String.valueOf(invalidImageCount));
            }
            mBtnUnreadImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Clears every registration in the shared upload proxy, not only those made from this
        // screen.
        UploadProxyListener.getInstance().clearListener();
        //取消注册广播
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(CEApplication.mContext).unregisterReceiver(broadcastReceiver);
            // Nulling the field keeps a later registerBroadCast from unregistering the receiver a
            // second time.
            broadcastReceiver = null;
        }
        super.onDestroy();
    }

    public boolean isUnfinished() {
        return mIsUnfinished;
    }

    /**
     * Finishes both the refresh and the load-more animation, so it does not matter which one is
     * running.
     */
    public void finishAllRefresh() {
        smartRefreshLayout.finishLoadmore();
        smartRefreshLayout.finishRefresh();
    }
}
