/*
 * Shows the income breakdown of one task package. onCreate sets the layout, then initView stores
 * the views in a ViewHolder and builds the completion-rate explanation dialog, then initData reads
 * the package id and class from the intent and requests the settlement detail. When the request
 * succeeds, the first returned settlement goes to setupData, which fills in every amount and shows
 * or hides each income row. The ViewHolder is the state shared between initView and setupData. The
 * title bar's left button closes the screen, and onPause/onResume report to MobclickAgent.
 */
package com.autonavi.dvr.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.UpdateTaskStep;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageStepSettle;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.DecimalUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;

public class TaskPackageIncomeNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Upper bound, in percent, for the info point efficiency; a rate above it hides the efficiency
     * row.
     */
    private static int INFO_POINT_RATE = 100;
    private ViewHolder viewHolder;
    /**
     * Built once in initView and reused; the finish-rate tap handler checks it for null before
     * showing it.
     */
    AlertDialog completeRateDialog;
    /**
     * Read from the intent in initData, with 0 when the extra is missing, and passed on to
     * setupData.
     */
    int taskPackageClass; //任务包任务属性

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_package_income_new);
        // initView must run first: setupData writes into viewHolder and returns without doing
        // anything while it is null.
        initView();
        initData();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_mid_text);
        title.setText(R.string.item_txt_income_detail);
        findViewById(R.id.title_left_button).setOnClickListener(this);

        viewHolder = new ViewHolder();
        viewHolder.tvTotalIncome = (TextView) findViewById(R.id.tv_total_income);
        viewHolder.tvfinishRate = (TextView) findViewById(R.id.tv_finish_rate);
        viewHolder.llPlusMileage = (LinearLayout) findViewById(R.id.ll_plus_mileage);
        viewHolder.tvPlusMileage = (TextView) findViewById(R.id.tv_plus_mileage);
        viewHolder.tvPlusIncome = (TextView) findViewById(R.id.tv_plus_income);
        viewHolder.llErrorMileage = (LinearLayout) findViewById(R.id.ll_error_mileage);
        viewHolder.tvErrorMileage = (TextView) findViewById(R.id.tv_error_mileage);
        viewHolder.tvErrorIncome = (TextView) findViewById(R.id.tv_error_income);
        viewHolder.llRewardPrice = (LinearLayout) findViewById(R.id.ll_reward_price);
        viewHolder.tvRewardMileage = (TextView) findViewById(R.id.tv_reward_mileage);
        viewHolder.tvRewardIncome = (TextView) findViewById(R.id.tv_reward_income);
        viewHolder.llActivePrice = (LinearLayout) findViewById(R.id.ll_active_price);
        viewHolder.tvActiveMileage = (TextView) findViewById(R.id.tv_active_mileage);
        viewHolder.tvActiveIncome = (TextView) findViewById(R.id.tv_active_income);
        viewHolder.llUpdateMileage = (LinearLayout) findViewById(R.id.ll_update_mileage);
        viewHolder.llUpdateMileageContainer = (LinearLayout)
                findViewById(R.id.ll_update_mileage_container);
        viewHolder.llPunish = (LinearLayout) findViewById(R.id.ll_punish);
        viewHolder.tvPunishRate = (TextView) findViewById(R.id.tv_punish_rate);
        viewHolder.tvPunish = (TextView) findViewById(R.id.tv_punish);
        viewHolder.llPackagePlusprice = (LinearLayout) findViewById(R.id.ll_package_plusprice);
        viewHolder.tvPackagePlusprice = (TextView) findViewById(R.id.tv_package_plusprice);
        viewHolder.llSubsidy = (LinearLayout) findViewById(R.id.ll_subsidy);
        viewHolder.tvSubsidy = (TextView) findViewById(R.id.tv_subsidy);
        viewHolder.layoutEfficient = (LinearLayout) findViewById(R.id.ll_Efficient);
        viewHolder.tvPercent = (TextView) findViewById(R.id.tv_percent);

        // Tapping the finish-rate text re-shows the prebuilt dialog that explains how the rate is
        // computed.
        viewHolder.tvfinishRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completeRateDialog != null) {
                    completeRateDialog.show();
                }
            }
        });
        createCompleteRateDialog();
    }

    private void initData() {
        // A missing extra gives id 0, and the request is still sent with it.
        long taskPackageId = getIntent().getLongExtra("task_package_id", 0);
        taskPackageClass = getIntent().getIntExtra("task_package_class", 0);
        RequestBiz request = new RequestBiz(this);
        request.getTaskPackageIncomeNewDetail(taskPackageId,
                new ResponseListener<TaskPackageStepSettle>() {
                    @Override
                    public void onFinish(List<TaskPackageStepSettle> beans, Object request) {
                        // Only the first settlement is used; a null or empty list leaves the
                        // layout's default content in place.
                        if (beans != null && beans.size() > 0) {
                            setupData(beans.get(0), taskPackageClass);
                        }
                    }

                    @Override
                    public void onError(ErrorBean error, Object request) {
                        UIUtils.showToast(TaskPackageIncomeNewActivity.this,
                                error.getDescription());
                    }
                }, null);
    }

    /**
     * Formats every amount from one settlement. Money uses two decimals and mileage uses three.
     * Each row is visible only when its mileage, price or total shows something to pay. The
     * update-step rows are inflated one per step.
     */
    final void setupData(TaskPackageStepSettle taskPackageStepSettle, int taskPackageClass) {
        if (viewHolder == null || taskPackageStepSettle == null) return;
        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormat df2 = new DecimalFormat("0.000");
        // The group decides two things: whether the subsidy row can appear, and how each
        // update-step row is formatted.
        TaskPackageBean.TaskClassGroup classGroup = TaskPackageBean.TaskClassGroup.valueOf(taskPackageClass);
        boolean isMajorNew = classGroup == TaskPackageBean.TaskClassGroup.MAJOR_NEW;
        viewHolder.tvTotalIncome.setText(df.format(taskPackageStepSettle.getGrossIncome()));
        // The fraction becomes a percent with one decimal: 0.8567 gives 856.7 after the multiply,
        // rounds to 857, and times 0.1f gives 85.7, so the text is "完成率85.7%".
        viewHolder.tvfinishRate.setText("完成率" + String.format("%.1f", Math.round(taskPackageStepSettle.getFinishRate() * 1000) * 0.1f) + "%");
        viewHolder.tvPlusMileage.setText(df2.format(taskPackageStepSettle.getNewMiles()) + "km x " + df.format(taskPackageStepSettle.getNewUnitPrice()) + "元");
        viewHolder.tvPlusIncome.setText(df.format(taskPackageStepSettle.getNewTotalPrice()) + "元");
        // The row shows if either the miles or the total is positive; when both are zero it is
        // hidden.
        viewHolder.llPlusMileage.setVisibility(taskPackageStepSettle.getNewMiles() > 0 || taskPackageStepSettle.getNewTotalPrice() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.tvErrorMileage.setText(df2.format(taskPackageStepSettle.getReportMiles()) + "km x " + df.format(taskPackageStepSettle.getReportUnitPrice()) + "元");
        viewHolder.tvErrorIncome.setText(df.format(taskPackageStepSettle.getReportTotalPrice()) + "元");
        viewHolder.llErrorMileage.setVisibility(taskPackageStepSettle.getReportMiles() > 0 || taskPackageStepSettle.getReportTotalPrice() > 0 ? View.VISIBLE : View.GONE);
        // Unlike the new-mileage and report rows, this test uses the unit price rather than the
        // total.
        viewHolder.llRewardPrice.setVisibility(taskPackageStepSettle.getRewardMiles() > 0 || taskPackageStepSettle.getRewardUnitPrice() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.tvRewardMileage.setText(df2.format(taskPackageStepSettle.getRewardMiles()) + "km x " + df.format(taskPackageStepSettle.getRewardUnitPrice()) + "元");
        viewHolder.tvRewardIncome.setText(df.format(taskPackageStepSettle.getRewardTotalPrice()) + "元");
        viewHolder.llActivePrice.setVisibility(taskPackageStepSettle.getActiveMiles() > 0 || taskPackageStepSettle.getActiveUnitPrice() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.tvActiveMileage.setText(df2.format(taskPackageStepSettle.getActiveMiles()) + "km x " + df.format(taskPackageStepSettle.getActiveUnitPrice()) + "元");
        viewHolder.tvActiveIncome.setText(df.format(taskPackageStepSettle.getActiveTotalPrice()) + "元");
        viewHolder.tvPunishRate.setText("(" + taskPackageStepSettle.getDiscardRate() + "倍)");
        viewHolder.tvPunish.setText(df.format(taskPackageStepSettle.getDiscardPrice()) + "元");
        // The deduction is tested for being negative, so the row appears when the rate is positive
        // or the price is below zero (rate 0 and price -5 still show it).
        viewHolder.llPunish.setVisibility(taskPackageStepSettle.getDiscardRate() > 0 || taskPackageStepSettle.getDiscardPrice() < 0 ? View.VISIBLE : View.GONE);
        viewHolder.llPackagePlusprice.setVisibility(taskPackageStepSettle.getPlusPrice() > 0 ? View.VISIBLE : View.GONE);
        // The plus price is joined as a raw double, not through df, so 12.5 shows as "12.5元". The
        // subsidy below is shown the same way.
        viewHolder.tvPackagePlusprice.setText(taskPackageStepSettle.getPlusPrice() + "元");
        // The subsidy row appears only for the MAJOR_NEW group and only with a positive total.
        viewHolder.llSubsidy.setVisibility(isMajorNew && taskPackageStepSettle.getSubsidyTotalPrice() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.tvSubsidy.setText(taskPackageStepSettle.getSubsidyTotalPrice() + "元");
        // 信息点效率显示
        double infoPointRate = taskPackageStepSettle.getInfoPointRate();
        // The row appears only when the class equals the TASK_PLATFORM value and the rate is in
        // (0, 100]; 0 or 150 hides it.
        if (infoPointRate > 0 && infoPointRate <= INFO_POINT_RATE && taskPackageClass == TaskPackageBean
                .TaskPackageClass.TASK_PLATFORM.value()) {
            viewHolder.layoutEfficient.setVisibility(View.VISIBLE);
            viewHolder.tvPercent.setText(DecimalUtil.formatDecimal(infoPointRate, 2) + "%");
        } else {
            viewHolder.layoutEfficient.setVisibility(View.GONE);
        }

        // A null or empty step list hides the whole update-mileage section.
        List<UpdateTaskStep> updateTaskStepList = taskPackageStepSettle.getUpdateTaskStepList();
        if (updateTaskStepList != null && updateTaskStepList.size() > 0) {
            viewHolder.llUpdateMileage.setVisibility(View.VISIBLE);
            for (int i = 0; i < updateTaskStepList.size(); i++) {
                // Each step gets its own inflated item, which is appended to the container in list
                // order.
                View v = LayoutInflater.from(this).inflate(R.layout.update_mil_item, null);
                TextView tv_miles = (TextView) v.findViewById(R.id.tv_update_mileage);
                TextView tv_income = (TextView) v.findViewById(R.id.tv_update_income);
                UpdateTaskStep step = updateTaskStepList.get(i);
                StringBuilder miles = new StringBuilder();
                if (!isMajorNew) {
                    // Outside MAJOR_NEW, the step range comes first. The int cast truncates, so
                    // start 0.3 and end 0.6 give "(30%~60%) ", and 0.295 would give 29.
                    miles.append("(").append((int) (step.getStepStart() * 100)).append("%~")
                            .append((int) (step.getStepEnd() * 100)).append("%) ");
                }
                // MAJOR_NEW mini packages show the rate times the fixed price, with no 元 suffix:
                // rate 0.5 and price 20 give "50%x20.00".
                if (isMajorNew && step.isMiniPakcage()) {
                    miles.append((int) (step.getUpdateRate() * 100)).append("%x")
                            .append(df.format(step.getUpdateFixPrice()));
                } else {
                    // All other steps show miles times unit price: 1.5 km at 3 gives "1.500km x
                    // 3.00元".
                    miles.append(df2.format(step.getUpdateMiles())).append("km x ")
                            .append(df.format(step.getUpdateUnitPrice())).append("元");
                }
                tv_miles.setText(miles);
                tv_income.setText(df.format(step.getUpdateTotalPrice()) + "元");
                viewHolder.llUpdateMileageContainer.addView(v);
            }
        } else {
            viewHolder.llUpdateMileage.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the dialog and dismisses it at once, so the screen opens without it, while later
     * taps re-show the same instance. Its OK button dismisses it again.
     */
    private void createCompleteRateDialog() {
        completeRateDialog = CustomDialog.createDialogAndShow(
                this, "完成率 =（更新通过里程 + 报错通过里程）/ 下发总里程", "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener reads the field, which has been assigned by the time the
                        // button can be clicked.
                        completeRateDialog.dismiss();
                    }
                });
        if (completeRateDialog != null) {
            completeRateDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the title-bar back button is handled; other ids fall through.
        switch (vId) {
            case R.id.title_left_button:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the references looked up once in initView so that setupData does not search the view
     * tree again. The private constructor means only this activity creates it.
     */
    static class ViewHolder {
        TextView tvTotalIncome;
        TextView tvfinishRate;
        LinearLayout llPlusMileage;
        TextView tvPlusMileage;
        TextView tvPlusIncome;
        LinearLayout llErrorMileage;
        TextView tvErrorMileage;
        TextView tvErrorIncome;
        LinearLayout llRewardPrice;
        TextView tvRewardMileage;
        TextView tvRewardIncome;
        LinearLayout llActivePrice;
        TextView tvActiveMileage;
        TextView tvActiveIncome;
        LinearLayout llUpdateMileage;
        LinearLayout llUpdateMileageContainer;
        LinearLayout llPunish;
        TextView tvPunishRate;
        TextView tvPunish;
        LinearLayout llPackagePlusprice;
        TextView tvPackagePlusprice;
        LinearLayout llSubsidy;
        TextView tvSubsidy;
        LinearLayout layoutEfficient;
        TextView tvPercent;

        private ViewHolder() {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call below so that the analytics session matches the screen's
        // visible time.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
