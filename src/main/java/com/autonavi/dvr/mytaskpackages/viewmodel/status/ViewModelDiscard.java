/*
 * Fills one list row for a discarded task package: setItemView runs the base binding, then
 * initView looks up the row's widgets. setModel then writes income, the problem-photo section, a
 * class icon, mileage progress, completion rate and the discard date; it must come after initView
 * because it writes through the widget fields initView assigns. The problem-photo link clears the
 * unread count when online, then opens ReviewFailedActivity.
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
 * 状态=已废弃（已作废）
 *
 */
public class ViewModelDiscard extends AbstractViewModel {


    public ViewModelDiscard(Context context) {
        super(context);
    }

    @Override
    public void setItemView(final int position, View view, final TaskPackageBean taskPackageBean, final IAdapter adapter) {
        super.setItemView(position,view, taskPackageBean,adapter);

        initView(view);
        setModel(position, taskPackageBean, adapter);
    }

    private void initView(View view) {
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        ivTaskClass = (ImageView) view.findViewById(R.id.iv_task_class);
        tvTaskName = (TextView) view.findViewById(R.id.tv_task_name);
        tvIncome = (TextView) view.findViewById(R.id.tv_income);

        relativeLayoutIncome = (RelativeLayout) view.findViewById(R.id.rl_income);
        tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        tvFinishRate = (TextView) view.findViewById(R.id.tv_finish_rate);

        layoutImage = (LinearLayout) view.findViewById(R.id.ll_image);
        tvEffectiveRate = (TextView) view.findViewById(R.id.tv_effective_rate);
        tvImageCount = (TextView) view.findViewById(R.id.tv_image_count);
    }

    private void setModel(final int position, final TaskPackageBean taskPackageBean, final IAdapter adapter) {
        // 个人包不显示收入
        if (TaskPackageBean.TaskClassGroup.valueOf(taskClasses) == TaskPackageBean.TaskClassGroup.PERSONAL) {
            // The group is derived from taskClasses here, not read from taskClassGroup as in the
            // icon logic below.
            relativeLayoutIncome.setVisibility(View.GONE);
        } else {
            relativeLayoutIncome.setVisibility(View.VISIBLE);
        }

        // Base income always shows; each extra amount is appended with its label only when above
        // zero, so a zero or negative bonus, markup or reward adds nothing to the text.
        tvIncome.setText("￥" + FormatUtil.formatDoubleDecimal(baseIncoming, 2, 4)
                + (bonus <= 0 ? "" : ("+" + FormatUtil.formatDoubleDecimal(bonus, 2, 4) + "(奖励)"))
                + (plusPrice <= 0 ? "" : ("+" + FormatUtil.formatDoubleDecimal(plusPrice, 2, 4) + "(加价)"))
                + (reward <= 0 ? "" : ("+" + FormatUtil.formatDoubleDecimal(reward, 2, 4) + "(活动奖励)")));

        if (invalidImageCount > 0) {
            layoutImage.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(imageEffectiveRate)) {
                // Multiplies by 100 and keeps two decimals, e.g. "0.92" shows as 92.00%; a null or
                // empty rate leaves the field untouched, and a non-numeric one throws
                // NumberFormatException.
                DecimalFormat df = new DecimalFormat("#0.00%");
                String percentage = df.format(Double.valueOf(imageEffectiveRate));
                tvEffectiveRate.setText(percentage);
            }
            tvImageCount.setText("查看" + invalidImageCount + "张问题照片");

            tvImageCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing happens only with unread images and a network connection: the
                    // adapter tag at this position keeps the count, the bean's count drops to 0
                    // and the package is updated. Offline, the count stays.
                    if (unreadImageCount > 0 && NetUtil.hasNetwork(mContext)) {
                        adapter.setTag(position, unreadImageCount);
                        taskPackageBean.setUnreadImageCount(0);
                        
                        executeBiz.getCommonWrapper().updateTaskPackageById(taskPid);
                    }

                    // Opens on every tap, whether or not anything was cleared.
                    Intent intent = new Intent(mContext, ReviewFailedActivity.class);
                    intent.putExtra("taskPackageId", taskPid);
                    mContext.startActivity(intent);
                }
            });
        } else {
            layoutImage.setVisibility(View.GONE);
        }

        // 设置包的标签
        if (assignMode == 1) {
            // 地主包
            ivTaskClass.setImageResource(R.drawable.ic_landlord);
            // assignMode 1 wins over the class group; every branch sets visibility, so no earlier
            // icon state carries over.
            ivTaskClass.setVisibility(View.VISIBLE);
        } else {
            if (taskClassGroup == TaskPackageBean.TaskClassGroup.MAJOR_NEW) {
                // 专业道路
                ivTaskClass.setImageResource(R.drawable.ic_major);
                ivTaskClass.setVisibility(View.VISIBLE);
            } else if (taskClassGroup == TaskPackageBean.TaskClassGroup.POOR_ROAD) {
                // 穷游包
                ivTaskClass.setImageResource(R.drawable.gettaskfragment_ic_poor_road);
                ivTaskClass.setVisibility(View.VISIBLE);
            } else {
                ivTaskClass.setVisibility(View.GONE);
            }
        }


        tvProgress.setText(FormatUtil.formatDoubleDecimal(finished, 2, 4) + "km/" + FormatUtil.formatDoubleDecimal(total, 2, 4) + "km");

        // Turns the rate into a percentage with one decimal: 0.8567 × 1000 = 856.7, rounded to
        // 857, times 0.1 gives 85.7 and the text 85.7%.
        float value = Math.round(finishRate * 1000) * 0.1F;
        tvFinishRate.setText(String.format("%.1f", value) + "%");
        // The row's date is the discard time, not the added or end date.
        tvDate.setText(FormatUtil.formatDate(discardTime));
    }

    @Override
    public int getResId() {
        return R.layout.layout_mytask_discard_item;
    }
}
