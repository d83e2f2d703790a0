/*
 * Fills one list row for a task package under review: setItemView runs the base binding, then
 * initView looks up the row's widgets, then setModel writes dates, the activity banner, the income
 * breakdown, mileage, a class icon and progress into them. setModel must follow initView, since it
 * writes through the widget fields that initView assigns. Two click handlers are attached: the
 * banner opens AgreeActivity, and the problem-photo link opens ReviewFailedActivity, first
 * clearing the unread count when it can.
 */
package com.autonavi.dvr.mytaskpackages.viewmodel.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.AgreeActivity;
import com.autonavi.dvr.activity.ReviewFailedActivity;
import com.autonavi.dvr.bean.ActivityBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.mytaskpackages.viewmodel.AbstractViewModel;
import com.autonavi.dvr.utils.FormatUtil;
import com.autonavi.dvr.utils.NetUtil;

import java.text.DecimalFormat;

/**
 * 状态=审核中
 * 
 */
public class ViewModelAssessing extends AbstractViewModel {

	/**
	 * Milliseconds in one day (24 × 60 × 60 × 1000); as a long, it keeps 10 * ONE_DAY out of int
	 * arithmetic.
	 */
	private static final long ONE_DAY = 86400000L;

	public ViewModelAssessing( Context context) {
		super(context);
	}

	@Override
	public void setItemView(final int position, View view, final TaskPackageBean taskPackageBean, final IAdapter adapter) {
		super.setItemView(position,view,taskPackageBean, adapter);
		initView(view);
		setModel(position,taskPackageBean, adapter);
	}

	private void initView(View view) {
		layoutActivity = (LinearLayout) view.findViewById(R.id.ll_activity);
		tvActivityTag = (TextView) view.findViewById(R.id.tv_activity_tag);
		tvActivityEndTime = (TextView) view.findViewById(R.id.tv_activity_end_time);
		tvActivityDesc = (TextView) view.findViewById(R.id.tv_activity_desc);

		relativeLayoutIncome = (RelativeLayout) view.findViewById(R.id.rl_income);
		tvIncomeTitle = (TextView) view.findViewById(R.id.tv_income_title);
		tvIncome = (TextView) view.findViewById(R.id.tv_income);

		layoutPlus = (LinearLayout) view.findViewById(R.id.ll_plus);
		tvPlus = (TextView) view.findViewById(R.id.tv_plus);

		layoutDate = (LinearLayout) view.findViewById(R.id.ll_date);
		tvDateTitle = (TextView) view.findViewById(R.id.tv_date_title);
		tvDate = (TextView) view.findViewById(R.id.tv_date);

		layloutPreFinishDate = (LinearLayout) view.findViewById(R.id.ll_pre_finish_date);
		tvPreFinishDate = (TextView) view.findViewById(R.id.tv_pre_finish_date);

		tvProgress = (TextView) view.findViewById(R.id.tv_progress);
	}

	private void setModel(final int position,TaskPackageBean taskPackageBean, final IAdapter adapter) {
		tvDate.setText(FormatUtil.formatDate(addDate));

		// 显示活动
		boolean isActivityShown = activityBean != null && taskClassGroup != TaskPackageBean.TaskClassGroup.MAJOR_NEW && taskClassGroup != TaskPackageBean.TaskClassGroup.PERSONAL;
		// The banner shows only when an activity is attached and the package is neither MAJOR_NEW
		// nor PERSONAL; GONE also frees the banner's space in the row.
		layoutActivity.setVisibility(isActivityShown ? View.VISIBLE : View.GONE);
		// 预计出包时间=添加时间+10天
		long preFinishDate = addDate + 10 * ONE_DAY;
		tvPreFinishDate.setText(FormatUtil.formatDate(preFinishDate));

		// 设置活动信息
		if (activityBean != null) {
			ActivityBean bean = activityBean;

			// 计算活动剩余天数=活动结束时间-当前时间
			double tmp = bean.getEndTime() - System.currentTimeMillis();
			// Rounds a partial day up, so 1.2 days left shows 2 and 0.1 shows 1; an activity that
			// ended 0.5 days ago gives ceil(-0.5) = 0, and one that ended 1.5 days ago gives -1.
			// tmp is a double, so the fraction survives the division.
			int remainingDays = (int) Math.ceil(tmp / ONE_DAY);

			tvActivityTag.setText(bean.getTag());
			tvActivityEndTime.setText("剩余" + remainingDays + "天");
			tvActivityDesc.setText(bean.getDesc());

			// 活动标签
			tvActivityTagFinished.setText(bean.getTag());
		}

		layoutActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, AgreeActivity.class);
				intent.putExtra("agree_url", "https://service.example/activities/index.html");
				intent.putExtra("agree_type", 12);
				mContext.startActivity(intent);
			}
		});

		// Base income always shows; bonus, markup and activity reward are each appended with their
		// label only when above zero. For example, base 12.5, bonus 3 and the rest 0 give ￥, the
		// formatted 12.5, then +, the formatted 3 and (奖励).
		tvIncome.setText("￥" + FormatUtil.formatDoubleDecimal(baseIncoming, 2, 4)
				+ (bonus <= 0 ? "" : ("+" + FormatUtil.formatDoubleDecimal(bonus, 2, 4) + "(奖励)"))
				+ (plusPrice <= 0 ? "" : ("+" + FormatUtil.formatDoubleDecimal(plusPrice, 2, 4) + "(加价)"))
				+ (reward <= 0 ? "" : ("+" + FormatUtil.formatDoubleDecimal(reward, 2, 4) + "(活动奖励)")));

		// Unlike the banner, this tag is hidden only for PERSONAL, so a MAJOR_NEW package with an
		// activity shows the tag but not the banner.
		tvActivityTagFinished.setVisibility(activityBean != null && taskClassGroup != TaskPackageBean.TaskClassGroup.PERSONAL ? View.VISIBLE : View.GONE);

		// 设置包的标签
		if (assignMode == 1) {
			// 地主包
			ivTaskClass.setImageResource(R.drawable.ic_landlord);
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
		
		tvPlus.setText(FormatUtil.formatDoubleDecimal(newMileage, 2, 4) + "km");

		// 个人包不显示收入
		if (TaskPackageBean.TaskClassGroup.valueOf(taskClasses) == TaskPackageBean.TaskClassGroup.PERSONAL) {
			relativeLayoutIncome.setVisibility(View.GONE);
		} else {
			relativeLayoutIncome.setVisibility(View.VISIBLE);
		}

		if (invalidImageCount > 0) {
			layoutImage.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(imageEffectiveRate)) {
				// "#0.00%" multiplies by 100 and keeps two decimals, so "0.8567" shows as 85.67%;
				// a null or empty rate skips this, and a non-numeric one makes Double.valueOf
				// throw NumberFormatException.
				DecimalFormat df = new DecimalFormat("#0.00%");
				String percentage = df.format(Double.valueOf(imageEffectiveRate));
				tvEffectiveRate.setText(percentage);
			}
			tvImageCount.setText("查看" + invalidImageCount + "张问题照片");

			tvImageCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only with unread images and a network connection is the unread count written
					// to the adapter tag for this position, reset to 0 on the bean and pushed
					// through updateTaskPackageById; offline it stays for a later tap, yet the
					// review screen below opens on every tap.
					if (unreadImageCount > 0 && NetUtil.hasNetwork(mContext)) {
						adapter.setTag(position, unreadImageCount);
						taskPackageBean.setUnreadImageCount(0);
						
						executeBiz.getCommonWrapper().updateTaskPackageById(taskPid);
					}
					
					Intent intent = new Intent(mContext, ReviewFailedActivity.class);
					intent.putExtra("taskPackageId",taskPid);
					mContext.startActivity(intent);
				}
			});

		} else {
			layoutImage.setVisibility(View.GONE);
		}

		tvProgress.setText(FormatUtil.formatDoubleDecimal(finished, 2, 4) + "km/" + FormatUtil.formatDoubleDecimal(total, 2, 4) + "km");
	}

	@Override
	public int getResId() {
		return R.layout.layout_mytask_assessing_item;
	}
}
