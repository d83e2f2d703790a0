/*
 * Binds one row of the task-package list using the settled-item layout. setItemView calls the base
 * class first, then initView looks up every widget in this row's view, then setModel fills those
 * widgets from inherited fields and the bean. setModel picks the class icon, builds the income,
 * rate and mileage texts, and shows the problem-photo and activity-tag sections only when their
 * data applies. It also wires the click handlers that open the review, detail and income screens.
 * setModel writes to the views that initView assigns, so the two must run in that order on each
 * bind.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.ReviewFailedActivity;
import com.autonavi.dvr.activity.TaskDetailActivity;
import com.autonavi.dvr.activity.TaskPackageIncomeActivity;
import com.autonavi.dvr.activity.TaskPackageIncomeNewActivity;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.mytaskpackages.viewmodel.AbstractViewModel;
import com.autonavi.dvr.utils.FormatUtil;
import com.autonavi.dvr.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class ViewModelSettled extends AbstractViewModel {

    private TextView tvUnComplete;

    public ViewModelSettled(Context context) {
        super(context);
    }

    @Override
    public void setItemView(final int position, View itemView,
            final TaskPackageBean bean, final IAdapter adapter) {
        // Runs before initView and setModel so the base class has handled this position before the
        // widgets are bound and filled.
        super.setItemView(position, itemView, bean, adapter);
        initView(itemView);
        setModel(position, bean, adapter);
    }

    private void setModel(final int position, final TaskPackageBean bean,
            final IAdapter adapter) {

        // The first match wins: assignMode 1 shows the landlord icon whatever the group is, then
        // MAJOR_NEW, then POOR_ROAD, and any other case hides the icon.
        if (assignMode == 1) {
            ivTaskClass.setImageResource(R.drawable.ic_landlord);
            ivTaskClass.setVisibility(View.VISIBLE);
        } else if (taskClassGroup == TaskPackageBean.TaskClassGroup.MAJOR_NEW) {
            ivTaskClass.setImageResource(R.drawable.ic_major);
            ivTaskClass.setVisibility(View.VISIBLE);
        } else if (taskClassGroup == TaskPackageBean.TaskClassGroup.POOR_ROAD) {
            ivTaskClass.setImageResource(R.drawable.gettaskfragment_ic_poor_road);
            ivTaskClass.setVisibility(View.VISIBLE);
        } else {
            ivTaskClass.setVisibility(View.GONE);
        }

        // The settled amount is always shown; the activity reward and its label are appended only
        // when reward is positive.
        tvIncome.setText("￥" + FormatUtil.formatDoubleDecimal(settleValue, 2, 4) + (
                reward > 0 ? "+" + FormatUtil.formatDoubleDecimal(reward, 2, 4) + "(活动奖励)" : "")
        );
        // The assess button is hidden for PERSONAL packages, and the income button appears only
        // when status equals the SETTLED status value.
        btnDetailAssess.setVisibility(taskClassGroup == TaskPackageBean.TaskClassGroup.PERSONAL ? View.GONE : View.VISIBLE);
        btnDetailIncome.setVisibility(status == TaskPackageBean.TaskPackageStatus.SETTLED.value() ?
                View.VISIBLE : View.GONE);

        // Rounds the fraction to one decimal of a percent: 0.8567 gives 856.7, which rounds to
        // 857, times 0.1 is 85.7, shown as "85.7%".
        tvFinishRate.setText(String.format("%.1f", Math.round(finishRate * 1000) * 0.1f) + "%");
        // Truncates rather than rounds and caps at 100: 0.129 shows "12%", and 1.5 becomes 150,
        // which shows "100%".
        int discardRatePercent = (int) (discardRate * 100.0f);
        tvDiscardRate.setText(((discardRatePercent > 100) ? 100 : discardRatePercent) + "%");

        // The tag needs an activity bean and a group other than MAJOR_NEW or PERSONAL; its text is
        // still set whenever the bean exists, even while hidden.
        tvActivityTagFinished.setVisibility(
                activityBean != null && taskClassGroup != TaskPackageBean.TaskClassGroup.MAJOR_NEW
                        && taskClassGroup != TaskPackageBean.TaskClassGroup.PERSONAL
                        ? View.VISIBLE : View.GONE);
        if(activityBean !=null){
            tvActivityTagFinished.setText(activityBean.getTag());
        }

        tvDate.setText(FormatUtil.formatDate(settleTime));
        if (invalidImageCount > 0) {
            layoutImage.setVisibility(View.VISIBLE);
            // The string holds a fraction, so "0.9512" formats to "95.12%"; an empty value leaves
            // the text unchanged, and non-numeric text throws from Double.valueOf.
            if(!TextUtils.isEmpty(imageEffectiveRate)){
                tvEffectiveRate.setText(new DecimalFormat("#0.00%").format(Double.valueOf(imageEffectiveRate)));
            }
            tvImageCount.setText("查看" + invalidImageCount + "张问题照片");
            /**
             * 如果有新的问题图片，就要作已读处理
             */
            tvImageCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The unread state is cleared only when there are unread images and a network:
                    // the adapter is tagged with the old count, the bean is zeroed and the package
                    // update is requested. When offline the count stays, so a later tap tries
                    // again; either way the review screen opens.
                    if (unreadImageCount > 0 && NetUtil.hasNetwork(mContext)) {
                        adapter.setTag(position, unreadImageCount);
                        bean.setUnreadImageCount(0);
                        executeBiz.getCommonWrapper().updateTaskPackageById(taskPid);
                    }
                    Intent intent = new Intent(mContext, ReviewFailedActivity.class);
                    intent.putExtra("taskPackageId", taskPid);

                    mContext.startActivity(intent);

                }
            });
        } else {
            layoutImage.setVisibility(View.GONE);
        }

        // Unpassed mileage is the sum of three parts, clamped to zero when negative: 1.2 + 0.5 -
        // 2.0 = -0.3, which shows "0km".
        double newmiles = bean.getUnpassNewMiles();
        double updatemiles = bean.getUnpassUpdateMiles();
        double reportmiles = bean.getUnpassReportMiles();
        double  unPassMiles = (newmiles + updatemiles + reportmiles) < 0 ? 0 : (newmiles + updatemiles + reportmiles);

        tvUpload.setText(FormatUtil.formatDoubleDecimal(unPassMiles, 2, 0) + "km");
        newmiles = bean.getPassNewMiles();
        updatemiles = bean.getPassUpdateMiles();
        reportmiles = bean.getPassReportMiles();
        double  passMiles = (newmiles + updatemiles + reportmiles) < 0 ? 0 : (newmiles + updatemiles + reportmiles);

        tvProgress.setText(FormatUtil.formatDoubleDecimal(passMiles, 2, 0) + "km");
        //未完成
        double unFinishMiles = bean.getUnfinishedMiles();

        double  unFinishs = (unFinishMiles) < 0 ? 0 : (unFinishMiles);
        tvUnComplete.setText(FormatUtil.formatDoubleDecimal(unFinishs,2,0)+"km");

        // Started for result with request code 1001, which needs mContext to be an Activity; any
        // other Context fails the cast.
        btnDetailAssess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "MyTaskAdapter_btnDetailAssess");
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("task_package_bean", bean);
                ((Activity) mContext).startActivityForResult(intent, 1001);
            }
        });

        btnDetailIncome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "MyTaskAdapter_btnDetailIncome");
                // A modelType of 0 picks the older income screen, and any other value picks the
                // newer one.
                Class<?> cls = modelType == 0 ? TaskPackageIncomeActivity.class :
                    TaskPackageIncomeNewActivity.class;
                Intent intent = new Intent(mContext, cls);
                intent.putExtra("task_package_id", taskPid);
                intent.putExtra("task_package_class", taskClasses);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Each id must exist in the layout from getResId; otherwise findViewById returns null and
     * setModel fails on that view.
     */
    private void initView(View itemView) {
        tvTaskName = (TextView) itemView.findViewById(R.id.tv_task_name);
        ivTaskClass = (ImageView) itemView.findViewById(R.id.iv_task_class);
        tvAssessStatus = (TextView) itemView.findViewById(R.id.tv_assess_status);
        layoutDate = (LinearLayout) itemView.findViewById(R.id.ll_date);
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);

        relativeLayoutIncome = (RelativeLayout) itemView.findViewById(R.id.rl_income);
        tvIncome = (TextView) itemView.findViewById(R.id.tv_income);
        llDiscardRate = (LinearLayout) itemView.findViewById(R.id.ll_discard_rate);
        tvDiscardRate = (TextView) itemView.findViewById(R.id.tv_discard_rate);
        llProgress = (LinearLayout) itemView.findViewById(R.id.ll_progress);
        tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        llUpload = (LinearLayout) itemView.findViewById(R.id.ll_upload);
        tvUpload = (TextView) itemView.findViewById(R.id.tv_upload);
        llFinishRate = (LinearLayout) itemView.findViewById(R.id.ll_finish_rate);
        tvFinishRate = (TextView) itemView.findViewById(R.id.tv_finish_rate);
        btnDetailIncome = (Button) itemView.findViewById(R.id.btn_detail_income);
        btnDetailAssess = (Button) itemView.findViewById(R.id.btn_detail_assess);

        tvActivityTagFinished = (TextView) itemView.findViewById(R.id.tv_activity_tag_finished);
        layoutImage = (LinearLayout) itemView.findViewById(R.id.ll_image);
        tvEffectiveRate = (TextView) itemView.findViewById(R.id.tv_effective_rate);
        tvImageCount = (TextView) itemView.findViewById(R.id.tv_image_count);

        tvUnComplete = (TextView)itemView.findViewById(R.id.tv_unComplete);
    }

    @Override
    public int getResId() {
        return R.layout.layout_mytask_settled_item;
    }
}
