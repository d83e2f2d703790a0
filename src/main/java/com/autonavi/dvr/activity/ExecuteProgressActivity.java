/*
 * Shows a weekly mileage progress chart together with the next check time and the mileage still
 * needed. onCreate first looks for an ExecuteProgressBean in the intent, and only when that bean
 * or its weekly data is missing does it request one from the server through RequestBiz. Both paths
 * end in setViewData, which converts each day entry into an ExecuteProgressView.FinishMileageBean,
 * hands the list and the average to the chart, and fills the text views.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.user.DayFinishMileBean;
import com.autonavi.dvr.bean.user.ExecuteProgressBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.DateUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.view.ExecuteProgressView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 执行进度图表页面
 */

public class ExecuteProgressActivity extends BaseActivity {
    /**
     * The intent extra under this key is optional; without usable data the page fetches progress
     * from the server instead.
     */
    public static final String EXECUTE_PROGRESS_KEY = "EXECUTE_PROGRESS_KEY";
    static final Logger log = Logger.getLogger("ExecuteProgressActivity");
    private ExecuteProgressView mExecuteProgressView;
    private TextView tvCheckTime;
    private TextView tvUnfinishedDesc;
    private TextView tvUnfinishedMile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_execute_progress);
        TextView title = (TextView) findViewById(R.id.title_mid_text);
        title.setText(R.string.activity_execute_progress);

        findViewById(R.id.title_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mExecuteProgressView = (ExecuteProgressView) findViewById(R.id.fmv_finished_mile);
        tvCheckTime = (TextView) findViewById(R.id.tv_check_time);
        tvUnfinishedDesc = (TextView) findViewById(R.id.tv_unfinished_desc);
        tvUnfinishedMile = (TextView) findViewById(R.id.tv_unfinished_mile);

        ExecuteProgressBean bean = null;
        Intent intent = getIntent();
        // A missing intent and a missing extra are treated alike: only a log line is written and
        // bean stays null.
        if (intent == null || intent.getSerializableExtra(EXECUTE_PROGRESS_KEY) == null) {
            log.i("初始化失败，intent数据为Null");
        } else {
            bean = (ExecuteProgressBean) intent.getSerializableExtra(EXECUTE_PROGRESS_KEY);
        }
        // A bean that exists but has no weekly progress is also refetched, since setViewData would
        // otherwise ignore it.
        if (bean == null || bean.getWeekProgress() == null){
            RequestBiz biz = new RequestBiz(this);
            biz.getExecuteProgress(new ResponseListener<ExecuteProgressBean>() {
                @Override
                public void onFinish(List<ExecuteProgressBean> values, Object o) {
                    // Only the first returned element is used; a null or empty result yields null,
                    // which setViewData ignores.
                    ExecuteProgressBean bean = values != null && values.size() > 0 ? values.get(0) : null;
                    setViewData(bean);
                }

                @Override
                public void onError(ErrorBean error, Object o) {
                    // On failure the error is shown as a toast and logged, and the views keep
                    // their layout defaults.
                    UIUtils.showToast(ExecuteProgressActivity.this, error.getDescription());
                    log.i("获取执行进度出错："+error.getDescription());
                }
            },null);
        }else{
            setViewData(bean);
        }

    }

    /**
     * Returns without touching any view when there is no bean or no weekly data, so both load
     * paths can call it unconditionally.
     */
    final void setViewData(ExecuteProgressBean bean) {
        if (bean == null || bean.getWeekProgress() == null)
            return;
        List<ExecuteProgressView.FinishMileageBean> list = new ArrayList<>();
        // Chart entries keep the order of the week list, one per day entry.
        for (DayFinishMileBean dayFinishMile : bean.getWeekProgress()) {
            ExecuteProgressView.FinishMileageBean finishMile = new ExecuteProgressView.FinishMileageBean(dayFinishMile.getFinishTime(), dayFinishMile.getFinishedMiles());
            list.add(finishMile);
        }
        mExecuteProgressView.setFinishMiles(list, bean.getAverageMiles());

        //设置文字资源
        tvCheckTime.setText(tvCheckTime.getText() +
                DateUtil.formatDateToLastDay24Hour(bean.getNextCheckTime()));

        // Zero or negative remaining mileage counts as completed and clears the mileage text.
        if (bean.getUnFinishedMiles() <= 0) {
            tvUnfinishedDesc.setText("本期目标已完成");
            tvUnfinishedMile.setText("");
        } else {
            tvUnfinishedDesc.setText("达成目标还需要完成  ");
            // "%.0f" rounds to a whole number, so 12.6 remaining shows as "13km".
            tvUnfinishedMile.setText(String.format("%.0f", bean.getUnFinishedMiles()) + "km");
        }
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
