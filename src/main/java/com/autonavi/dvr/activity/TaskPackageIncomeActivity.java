/*
 * Fetches one task package's income breakdown from the server by the id passed in the intent, and
 * fills a fixed set of labels with it. initView must run before initData, because the response
 * handler writes through the view holder that initView builds. Only the first element of the
 * response list is displayed. Each optional income row is hidden when its amounts have nothing to
 * report. Most rows hide when their values are zero or negative, but the punishment row uses a
 * different sign test on its amount.
 */
package com.autonavi.dvr.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.taskpackage.TaskPackageIncomeDetailBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.DecimalUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 任务包收益明细
 */
public class TaskPackageIncomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the package id, read as a long in initData.
     */
    public static final String INTENT_BUNDLE_DATA_KEY_ID = "task_package_id";
    public static final String INTENT_BUNDLE_DATA_KEY_CLASS = "task_package_class";

    /**
     * Caches every view lookup made once in initView; it stays null until then, and setupData
     * checks for that.
     */
    private ViewHolder viewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_package_income);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_mid_text)).setText(R.string.item_txt_income_detail);
        findViewById(R.id.title_left_button).setOnClickListener(this);

        viewHolder = new ViewHolder();
        viewHolder.tvTotalIncome = (TextView) findViewById(R.id.tv_total_income);
        viewHolder.tvTaskPackageName = (TextView) findViewById(R.id.tv_task_package_name);
        viewHolder.tvBaseMileage = (TextView) findViewById(R.id.tv_base_mileage);
        viewHolder.tvBaseIncome = (TextView) findViewById(R.id.tv_base_income);

        viewHolder.llPlusMileage = (LinearLayout) findViewById(R.id.ll_plus_mileage);
        viewHolder.tvPlusMileage = (TextView) findViewById(R.id.tv_plus_mileage);
        viewHolder.tvPlusIncome = (TextView) findViewById(R.id.tv_plus_income);

        viewHolder.llErrorMileage = (LinearLayout) findViewById(R.id.ll_error_mileage);
        viewHolder.tvErrorMileage = (TextView) findViewById(R.id.tv_error_mileage);
        viewHolder.tvErrorIncome = (TextView) findViewById(R.id.tv_error_income);

        viewHolder.llBonus = (LinearLayout) findViewById(R.id.ll_bonus);
        viewHolder.tvBonusRate = (TextView) findViewById(R.id.tv_bonus_rate);
        viewHolder.tvBonus = (TextView) findViewById(R.id.tv_bonus);

        viewHolder.llAddIncome = (LinearLayout) findViewById(R.id.ll_add_income);
        viewHolder.tvAddIncome = (TextView) findViewById(R.id.tv_add_income);

        viewHolder.llPunish = (LinearLayout) findViewById(R.id.ll_punish);
        viewHolder.tvPunishRate = (TextView) findViewById(R.id.tv_punish_rate);
        viewHolder.tvPunish = (TextView) findViewById(R.id.tv_punish);

        viewHolder.llEfficient = (LinearLayout) findViewById(R.id.ll_Efficient);
        viewHolder.tvPercent = (TextView) findViewById(R.id.tv_percent);
    }

    private void initData() {
        // A missing extra defaults to 0, and the request is still sent with that id.
        long id = getIntent().getLongExtra(INTENT_BUNDLE_DATA_KEY_ID, 0);
        new RequestBiz(this).getTaskPackageIncomeDetail(id, new ResponseListener<TaskPackageIncomeDetailBean>() {
            @Override
            public void onFinish(List<TaskPackageIncomeDetailBean> list, Object requestTag) {
                // Only the first bean is used; an empty list leaves every view at its layout
                // defaults.
                if (list.size() > 0) {
                    setupData(list.get(0));
                }
            }

            @Override
            public void onError(ErrorBean error, Object requestTag) {
                // On failure the server's error description is shown as a toast, and the views are
                // not touched.
                UIUtils.showToast(TaskPackageIncomeActivity.this, error.getDescription());
            }
        }, null);
    }

    final void setupData(TaskPackageIncomeDetailBean bean) {
        if (viewHolder == null || bean == null) {
            return;
        }

        // Incomes are formatted to 2 decimal places and mileages to 3. The empty-string prefix
        // turns the formatted result into a String for setText.
        viewHolder.tvTotalIncome.setText("" + DecimalUtil.formatDecimal(bean.getTotalIncome(), 2));
        viewHolder.tvTaskPackageName.setText(bean.getPackageName());
        // A null or empty package name hides the label instead of showing a blank line.
        viewHolder.tvTaskPackageName.setVisibility(TextUtils.isEmpty(bean.getPackageName()) ? View.GONE : View.VISIBLE);
        viewHolder.tvBaseMileage.setText("(" + DecimalUtil.formatDecimal(bean.getBaseMileage(), 3) + "km)");
        viewHolder.tvBaseIncome.setText(DecimalUtil.formatDecimal(bean.getBaseIncome(), 2) + "元");

        viewHolder.tvPlusMileage.setText("(" + DecimalUtil.formatDecimal(bean.getPlusMileage(), 3) + "km)");
        viewHolder.tvPlusIncome.setText(DecimalUtil.formatDecimal(bean.getPlusIncome(), 2) + "元");
        // The row is hidden only when both mileage and income are zero or below. For example,
        // mileage 0 with income 5 still shows the row.
        boolean plusFlag = bean.getPlusMileage() <= 0 && bean.getPlusIncome() <= 0;
        viewHolder.llPlusMileage.setVisibility(plusFlag ? View.GONE : View.VISIBLE);//加量加价里程

        viewHolder.tvErrorMileage.setText("(" + DecimalUtil.formatDecimal(bean.getErrorMileage(), 3) + "km)");
        viewHolder.tvErrorIncome.setText(DecimalUtil.formatDecimal(bean.getErrorIncome(), 2) + "元");
        boolean errorFlag = bean.getErrorMileage() <= 0 && bean.getErrorIncome() <= 0;
        viewHolder.llErrorMileage.setVisibility(errorFlag ? View.GONE : View.VISIBLE);

        // The multiplier is printed as-is, without formatDecimal, inside the "(…倍)" wrapper.
        viewHolder.tvBonusRate.setText("(" + bean.getBonusRate() + "倍)");
        viewHolder.tvBonus.setText(DecimalUtil.formatDecimal(bean.getBonus(), 2) + "元");
        boolean rateIsZero = bean.getBonusRate() <= 0 && bean.getBonus() <= 0;//高里程加价倍率和高里程加价
        viewHolder.llBonus.setVisibility(rateIsZero ? View.GONE : View.VISIBLE);

        viewHolder.tvAddIncome.setText(DecimalUtil.formatDecimal(bean.getAddIncome(), 2) + "元");//任务包临时加价
        // The temporary add-on row appears only for a strictly positive amount.
        viewHolder.llAddIncome.setVisibility(bean.getAddIncome() <= 0 ? View.GONE : View.VISIBLE);

        viewHolder.tvPunishRate.setText("(" + bean.getPunishRate() + "倍)");
        viewHolder.tvPunish.setText(DecimalUtil.formatDecimal(bean.getPunish(), 2) + "元");
        // Unlike the other rows, the amount test here is >= 0. Rate 0 with punish 5 hides the row,
        // while rate 0 with punish -10 shows it. Any positive rate also shows it.
        boolean punishFlag = bean.getPunishRate() <= 0 && bean.getPunish() >= 0;//扣分倍率和扣分
        viewHolder.llPunish.setVisibility(punishFlag ? View.GONE : View.VISIBLE);

        // The efficiency row appears only for a positive rate, shown with 2 decimals and a "%"
        // suffix.
        if (bean.getInfoPointRate() > 0) {
            viewHolder.llEfficient.setVisibility(View.VISIBLE);
            viewHolder.tvPercent.setText(DecimalUtil.formatDecimal(bean.getInfoPointRate(), 2) + "%");
        } else {
            viewHolder.llEfficient.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_button) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so analytics records the time this screen spends in
        // the foreground.
        MobclickAgent.onPause(TaskPackageIncomeActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(TaskPackageIncomeActivity.this);
    }


    /**
     * Groups each optional income row as a LinearLayout with its text views, so setupData can set
     * the texts and toggle the whole row's visibility together.
     */
    static class ViewHolder {
        TextView tvTotalIncome;
        TextView tvTaskPackageName;
        TextView tvBaseMileage;
        TextView tvBaseIncome;

        LinearLayout llPlusMileage;
        TextView tvPlusMileage;
        TextView tvPlusIncome;

        LinearLayout llErrorMileage;
        TextView tvErrorMileage;
        TextView tvErrorIncome;

        LinearLayout llBonus;
        TextView tvBonusRate;
        TextView tvBonus;

        LinearLayout llAddIncome;
        TextView tvAddIncome;

        LinearLayout llPunish;
        TextView tvPunishRate;
        TextView tvPunish;

        LinearLayout llEfficient;
        TextView tvPercent;
    }
}
