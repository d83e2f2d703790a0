/*
 * Fills one row of the task-package list for packages that failed review, using the layout from
 * getResId. setItemView hands the row to the base class, then initView looks up widgets into
 * inherited fields, and setModel writes inherited package values into them. Compared with the
 * passed row, this one shows the failed distance and a full income breakdown, hides income for
 * PERSONAL packages, and takes its progress from finished rather than pass. The same two click
 * handlers open the problem-photo screen and the detail screen.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.ReviewFailedActivity;
import com.autonavi.dvr.activity.TaskDetailActivity;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean.TaskClassGroup;
import com.autonavi.dvr.mytaskpackages.viewmodel.AbstractViewModel;
import com.autonavi.dvr.utils.FormatUtil;
import com.autonavi.dvr.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

/**
 * 未通过
 */
public class ViewModelAssessFail extends  AbstractViewModel{

    public ViewModelAssessFail(Context context) {
        super(context);
    }

    @Override
    public void setItemView(int position, View convertView,
            TaskPackageBean bean, IAdapter adapter) {
        super.setItemView(position, convertView, bean, adapter);
        // initView must run before setModel, so the shared widget fields refer to this convertView
        // rather than to a recycled row's views.
        initView(convertView);
        setModel(position, bean, adapter);
    }

    /**
     * setModel also writes ivTaskClass, layoutImage, tvEffectiveRate and tvImageCount, which this
     * method does not look up.
     */
    private void initView(View convertView) {
        tvActivityTagFinished = (TextView)convertView.findViewById(R.id.tv_activity_tag_finished);
        layoutActivity = (LinearLayout)convertView.findViewById(R.id.ll_activity);
        tvActivityTag = (TextView)convertView.findViewById(R.id.tv_activity_tag);
        tvActivityEndTime = (TextView)convertView.findViewById(R.id.tv_activity_end_time);
        tvActivityDesc = (TextView)convertView.findViewById(R.id.tv_activity_desc);
        relativeLayoutIncome = (RelativeLayout)convertView.findViewById(R.id.rl_income);
        tvIncomeTitle = (TextView)convertView.findViewById(R.id.tv_income_title);
        tvIncome = (TextView)convertView.findViewById(R.id.tv_income);
        layoutPlus = (LinearLayout)convertView.findViewById(R.id.ll_plus);
        tvPlus = (TextView)convertView.findViewById(R.id.tv_plus);
        layoutDate = (LinearLayout)convertView.findViewById(R.id.ll_date);
        tvDateTitle = (TextView)convertView.findViewById(R.id.tv_date_title);
        tvDate = (TextView)convertView.findViewById(R.id.tv_date);
        layloutPreFinishDate = (LinearLayout)convertView.findViewById(R.id.ll_pre_finish_date);
        tvPreFinishDate = (TextView)convertView.findViewById(R.id.tv_pre_finish_date);
        tvProgress = (TextView)convertView.findViewById(R.id.tv_progress);
        tvVerfyfail = (TextView)convertView.findViewById(R.id.tv_verfyfail);
        btnDetailAssess = (Button)convertView.findViewById(R.id.btn_detail_assess);
    }

    private void setModel(final int position, final TaskPackageBean bean, final IAdapter adapter) {
        //任务类型
        if (assignMode == 1) {
            // assignMode 1 is checked first and wins over every group; any group other than
            // MAJOR_NEW and POOR_ROAD hides the icon.
            ivTaskClass.setImageResource(R.drawable.ic_landlord);
            ivTaskClass.setVisibility(View.VISIBLE);
        } else if (taskClassGroup == TaskClassGroup.MAJOR_NEW) {
            ivTaskClass.setImageResource(R.drawable.ic_major);
            ivTaskClass.setVisibility(View.VISIBLE);
        } else if (taskClassGroup == TaskClassGroup.POOR_ROAD) {
            ivTaskClass.setImageResource(R.drawable.gettaskfragment_ic_poor_road);
            ivTaskClass.setVisibility(View.VISIBLE);
        } else {
            ivTaskClass.setVisibility(View.GONE);
        }
        //活动标签
        if (activityBean != null) {
            tvActivityTagFinished.setText(activityBean.getTag());
        }
        // Visible only when an activity exists and the group is neither MAJOR_NEW nor PERSONAL.
        tvActivityTagFinished.setVisibility(
                activityBean == null || taskClassGroup == TaskClassGroup.MAJOR_NEW
                        || taskClassGroup == TaskClassGroup.PERSONAL ? View.GONE : View.VISIBLE);

        tvActivityTagFinished.setVisibility(
                activityBean == null || taskClassGroup == TaskClassGroup.MAJOR_NEW
                        || taskClassGroup == TaskClassGroup.PERSONAL ? View.GONE : View.VISIBLE);

        tvDate.setText(FormatUtil.formatDate(checkDate));

        //审核未通过距离
        tvVerfyfail.setText(FormatUtil.formatDoubleDecimal(unPass, 2, 4) + "km");

        // Visibility here uses the group derived from taskClasses through TaskClassGroup.valueOf,
        // not the taskClassGroup field used above; only PERSONAL hides the income.
        if (TaskClassGroup
                .valueOf(taskClasses) == TaskClassGroup.PERSONAL) {
            relativeLayoutIncome.setVisibility(View.GONE);
        } else {
            relativeLayoutIncome.setVisibility(View.VISIBLE);
        }


        //收益
        StringBuilder value = new StringBuilder();
        // Each extra is appended only when positive, in the order bonus, plusPrice, reward. For
        // example, base 10, bonus 0, plusPrice 2 and reward 1 give ￥ and the formatted 10, then
        // +2(加价), then +1(活动奖励). Unlike the passed row, the reward is kept for MAJOR_NEW and a
        // zero base is not replaced with text.
        value.append("￥").append(FormatUtil.formatDoubleDecimal(baseIncoming, 2, 4)).append(
                bonus > 0 ? ("+" + FormatUtil.formatDoubleDecimal(bonus, 2, 4) + "(奖励)") : "")
                .append(plusPrice > 0 ?
                        ("+" + FormatUtil.formatDoubleDecimal(plusPrice, 2, 4) + "(加价)") : "")
                .append(reward > 0 ?
                        ("+" + FormatUtil.formatDoubleDecimal(reward, 2, 4) + "(活动奖励)") : "");

        tvIncome.setText(value);

        // With no rejected images the block is hidden and no click handler is attached.
        if (invalidImageCount > 0) {
            layoutImage.setVisibility(View.VISIBLE);
            //有效率
            if (!TextUtils.isEmpty(imageEffectiveRate)) {
                DecimalFormat df = new DecimalFormat("#0.00%");
                // Shown as a percentage of the parsed value, so "0.8765" shows 87.65%; a
                // non-numeric string makes Double.valueOf throw NumberFormatException.
                tvEffectiveRate.setText(df.format(Double.valueOf(imageEffectiveRate)));
            }
            //图片数量
            tvImageCount.setText("查看" + invalidImageCount + "张问题照片");
            tvImageCount.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    // With unread images and a network, the click stores the unread count as the
                    // adapter tag for this position, zeroes the bean's count and pushes the update
                    // for taskPid before opening the review screen; otherwise it only opens the
                    // screen.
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

        //任务包详情
        tvProgress.setText(FormatUtil.formatDoubleDecimal(finished, 2, 4) + "km/"
                + FormatUtil.formatDoubleDecimal(total, 2, 4) + "km");

        btnDetailAssess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast requires mContext to be an Activity; request code 1001 lets the host
                // identify the result in onActivityResult.
                MobclickAgent.onEvent(mContext, "MyTaskAdapter_btnDetailAssess");
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("task_package_bean", bean);
                ((Activity) mContext).startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    public int getResId() {
        // Layout for failed packages; it must contain every id that initView looks up.
        return R.layout.layout_mytask_verifyfail_item;
    }
}
