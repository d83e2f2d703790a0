/*
 * Binds one row of the task-package list for closed packages. setItemView runs the base class
 * step, initView looks up this layout's widgets, and setModel fills them. setModel hides the
 * income row for personal packages and builds an income line from up to four parts. It shows a
 * problem-photo section with a click handler when invalid images exist, picks the class icon, and
 * writes progress and completion rate. setModel writes to the views that initView assigns, so that
 * order is required.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.ReviewFailedActivity;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.mytaskpackages.viewmodel.AbstractViewModel;
import com.autonavi.dvr.utils.FormatUtil;
import com.autonavi.dvr.utils.NetUtil;

import java.text.DecimalFormat;

/**
 * 已关闭
 */
public class ViewModelShutDown extends AbstractViewModel {

    public ViewModelShutDown(Context context) {
        super(context);
    }

    @Override
    public void setItemView(final int position, View itemView,
                            final TaskPackageBean bean, final IAdapter adapter) {
        super.setItemView(position, itemView, bean, adapter);
        initView(itemView);
        setModel(position, bean, adapter);
    }

    private void initView(View itemView) {
        tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        ivTaskClass = (ImageView) itemView.findViewById(R.id.iv_task_class);
        tvIncome = (TextView) itemView.findViewById(R.id.tv_income);
        relativeLayoutIncome = (RelativeLayout) itemView.findViewById(R.id.rl_income);
        tvProgress = (TextView) itemView.findViewById(R.id.tv_progress);
        tvFinishRate = (TextView) itemView.findViewById(R.id.tv_finish_rate);
        layoutImage = (LinearLayout) itemView.findViewById(R.id.ll_image);
        tvEffectiveRate = (TextView) itemView.findViewById(R.id.tv_effective_rate);
        tvImageCount = (TextView) itemView.findViewById(R.id.tv_image_count);
    }

    private void setModel(final int position, final TaskPackageBean bean, final IAdapter adapter) {

        // The income row is hidden when the group derived from taskClasses is PERSONAL, but the
        // text below is still set.
        relativeLayoutIncome.setVisibility(TaskPackageBean.TaskClassGroup.valueOf(taskClasses) == TaskPackageBean.TaskClassGroup.PERSONAL ? View.GONE : View.VISIBLE);
        // Base income always appears; bonus, markup and activity reward are each appended with
        // their label only when positive. For example, base 10, bonus 2, markup 0 and reward 1
        // give the base plus the bonus and reward parts, with no markup part.
        tvIncome.setText("￥" + FormatUtil.formatDoubleDecimal(baseIncoming, 2, 4)
                + (bonus > 0 ? "+" + FormatUtil.formatDoubleDecimal(bonus, 2, 4) + "(奖励)" : "")
                + (plusPrice > 0 ? "+" + FormatUtil.formatDoubleDecimal(plusPrice, 2, 4) + "(加价)" : "")
                + (reward > 0 ? "+" + FormatUtil.formatDoubleDecimal(reward, 2, 4) + "(活动奖励)" : ""));

        // Closed rows show endDate, where settled rows show the settle time.
        tvDate.setText(FormatUtil.formatDate(endDate));
        // The section appears only for a positive invalid count. A tap clears the unread state
        // only when online with unread images, and it always opens the review screen with the
        // package id.
        if (invalidImageCount > 0) {
            layoutImage.setVisibility(View.VISIBLE);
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

        // The first match wins: assignMode 1 beats any group, and unmatched cases hide the icon.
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

        // Progress is written as finished kilometres over total kilometres.
        tvProgress.setText(FormatUtil.formatDoubleDecimal(finished, 2, 4) + "km/"
                + FormatUtil.formatDoubleDecimal(total, 2, 4) + "km");
        // Uses the same rounding as settled rows, so 0.8567 shows "85.7%".
        tvFinishRate.setText(String.format("%.1f", Math.round(finishRate * 1000) * 0.1f) + "%");
    }

    @Override
    public int getResId() {
        return R.layout.layout_mytask_close_item;
    }
}
