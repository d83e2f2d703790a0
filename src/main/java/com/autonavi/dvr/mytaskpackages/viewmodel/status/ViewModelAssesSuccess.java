/*
 * Fills one row of the task-package list for packages that passed review, using the layout from
 * getResId. setItemView hands the row to the base class, then initView looks up this row's widgets
 * into inherited view fields, and setModel writes inherited package values into them: income,
 * rates, distances and check date. setModel depends on initView having run for the same
 * convertView, because the widget fields are shared across binds. It also attaches two click
 * handlers: one opens the problem-photo screen, first clearing the unread count when a network is
 * available, and the other opens the detail screen for a result.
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
 * 通过
 */
public class ViewModelAssesSuccess extends AbstractViewModel {

    public ViewModelAssesSuccess(Context context) {
        super(context);
    }

    @Override
    public void setItemView(final int position, View convertView,
            final TaskPackageBean bean, IAdapter adapter) {
        super.setItemView(position, convertView, bean, adapter);

        // Lookup must come before setModel, because a recycled convertView would otherwise leave
        // the widget fields pointing at another row's views.
        initView(convertView);

        setModel(position, bean, adapter);
    }

    private void setModel(final int position, final TaskPackageBean bean, final IAdapter adapter) {

        // Income is the settled value, plus the activity reward only when the reward is positive
        // and the group is not MAJOR_NEW.
        StringBuilder value = new StringBuilder();
        value.append("￥").append(FormatUtil.formatDoubleDecimal(settleValue, 2, 0));

        boolean needPlus = (reward > 0) && (taskClassGroup != TaskClassGroup.MAJOR_NEW);
        value.append(needPlus ? ("+" + FormatUtil.formatDoubleDecimal(reward, 2, 0) + "(活动奖励)")
                : "");

        tvIncome.setText(value);

        // A settled value of exactly 0 replaces the whole income text with 待结算, even when a reward
        // was appended above.
        if (settleValue == 0) {
            tvIncome.setText("待结算");
        }

        //任务类型（房东，公路，大图）
        if (assignMode == 1) {
            // assignMode 1 is checked first, so a landlord package shows this icon whatever its
            // group; groups other than MAJOR_NEW and POOR_ROAD hide the icon.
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

        //完成率
        tvFinishRate.setText(String.format("%.1f", Math.round(finishRate*1000)*0.1f)+"%");

        //废片率
        double tmpDiscardRate = 100 * discardRate;
        // The discard rate is truncated to a whole percent and capped at 100: 0.1289 gives 12.89
        // and shows 12%, while 1.5 gives 150 and shows 100%. The finish rate just above is rounded
        // to tenths instead: 0.8567 gives round(856.7)=857, times 0.1f, shown as 85.7%.
        int multi = (int)tmpDiscardRate;
        if (multi > 100) {
            multi = 100;
        }
        tvDiscardRate.setText(multi + "%");

        // Hidden here; its final visibility is decided below. The tag text is written only when
        // activityBean exists.
        tvActivityTagFinished.setVisibility(View.GONE);
        //活动标签
        if (activityBean != null) {
            tvActivityTagFinished.setText(activityBean.getTag());
        }
        // The photo block and its click handler are set up only when some images were rejected; a
        // count of 0 hides the block.
        if (invalidImageCount > 0) {
            layoutImage.setVisibility(View.VISIBLE);
            //有效率
            if (!TextUtils.isEmpty(imageEffectiveRate)){
                // The parsed value is shown as a percentage, so "0.8765" shows 87.65%; a
                // non-numeric string makes Double.valueOf throw NumberFormatException.
                DecimalFormat df  = new DecimalFormat("#0.00%");
                tvEffectiveRate.setText(df.format(Double.valueOf(imageEffectiveRate)));
            }
            //图片数量
            tvImageCount.setText("查看"+ invalidImageCount +"张问题照片");
            tvImageCount.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View view) {
                    // Only with unread images and a network does the click store the unread count
                    // as the adapter tag for this position, zero the bean's count and push the
                    // update for taskPid; the review screen opens in every case.
                    if(unreadImageCount > 0&&NetUtil.hasNetwork(mContext)){
                        adapter.setTag(position, unreadImageCount);
                        bean.setUnreadImageCount(0);
                        executeBiz.getCommonWrapper().updateTaskPackageById(taskPid);
                    }
                    Intent intent = new Intent(mContext, ReviewFailedActivity.class);
                    intent.putExtra("taskPackageId", taskPid);
                    mContext.startActivity(intent);
                }
            });

        }else {
            layoutImage.setVisibility(View.GONE);
        }

        //任务包详情
        tvProgress.setText(FormatUtil.formatDoubleDecimal(pass, 2, 4) + "km/"
                + FormatUtil.formatDoubleDecimal(total, 2, 4) + "km");

        //审核未通过距离
        tvUpload.setText(FormatUtil.formatDoubleDecimal(unPass, 2, 4) + "km");

        // The assess button is hidden only for PERSONAL, and the discard rate only for MAJOR_NEW.
        btnDetailAssess.setVisibility(
                taskClassGroup != TaskClassGroup.PERSONAL ? View.VISIBLE : View.GONE);
        llDiscardRate.setVisibility(
                taskClassGroup == TaskClassGroup.MAJOR_NEW ? View.GONE : View.VISIBLE);

        tvActivityTagFinished.setVisibility(activityBean == null
                || taskClassGroup == TaskClassGroup.MAJOR_NEW
                || taskClassGroup == TaskClassGroup.PERSONAL ? View.GONE : View.VISIBLE);

        tvDate.setText(FormatUtil.formatDate(checkDate));

        btnDetailAssess.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                MobclickAgent.onEvent(mContext, "MyTaskAdapter_btnDetailAssess");
                // mContext is cast to Activity, so this needs an Activity context; request code
                // 1001 identifies the result in the host's onActivityResult.
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("task_package_bean", bean);
                ((Activity) mContext).startActivityForResult(intent, 1001);
            }
        });

    }

    private void initView(View convertView) {
        // Every lookup searches this convertView, so the layout from getResId must define each id;
        // a missing id leaves the field null.
        tvAssessStatus = (TextView)convertView.findViewById(R.id.tv_assess_status);//审核状态
        layoutDate = (LinearLayout)convertView.findViewById(R.id.ll_date);
        tvDate = (TextView)convertView.findViewById(R.id.tv_date);
        relativeLayoutIncome = (RelativeLayout)convertView.findViewById(R.id.rl_income);
        tvIncome = (TextView)convertView.findViewById(R.id.tv_income);
        llDiscardRate = (LinearLayout)convertView.findViewById(R.id.ll_discard_rate);//废片率
        tvDiscardRate = (TextView)convertView.findViewById(R.id.tv_discard_rate);
        llProgress = (LinearLayout)convertView.findViewById(R.id.ll_progress);//进度
        tvProgress = (TextView)convertView.findViewById(R.id.tv_progress);
        llUpload = (LinearLayout)convertView.findViewById(R.id.ll_upload);
        tvUpload = (TextView)convertView.findViewById(R.id.tv_upload);
        llFinishRate = (LinearLayout)convertView.findViewById(R.id.ll_finish_rate);//完成率
        tvFinishRate = (TextView)convertView.findViewById(R.id.tv_finish_rate);
        btnDetailAssess = (Button)convertView.findViewById(R.id.btn_detail_assess);//审核按钮
        tvActivityTagFinished = (TextView)convertView.findViewById(R.id.tv_activity_tag_finished);
        layoutImage = (LinearLayout)convertView.findViewById(R.id.ll_image);
        tvEffectiveRate = (TextView)convertView.findViewById(R.id.tv_effective_rate);
        tvImageCount = (TextView)convertView.findViewById(R.id.tv_image_count);

    }


    @Override
    public int getResId() {
        return R.layout.layout_mytask_verifysuccess_item;
    }
}
