/*
 * Shows a map with a bottom card describing one task package, delegating behaviour to a
 * LandlordPresenter. createPresenter supplies the presenter, which listens for clicks on the back,
 * discard, enroll and locate buttons and loads data at the end of onCreate. The presenter reaches
 * the map through getMapView and fills or hides the card through showBottomDialog. Each lifecycle
 * step, plus state saving, is forwarded to the MapView, which needs these calls to manage its
 * rendering.
 */
package com.autonavi.dvr.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.landlord.LandlordPresenter;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.utils.DecimalUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

/**
 * 房东页面
 */
public class LandlordActivity extends AbstractManagerActivity<LandlordPresenter> {

    public static final String INTENT_DATA_KEY = "data";
    public static final int REQUEST_CODE = 10000;
    private MapView mapView;
    /**
     * Formats start times as epoch milliseconds, the same value compared with
     * System.currentTimeMillis below.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landlord);
        initView();
        // Called after initView has assigned mapView, and before the presenter loads data that may
        // draw on the map.
        mapView.onCreate(savedInstanceState);
        mPresenter.initData();
    }

    @Override
    public LandlordPresenter createPresenter() {
        return new LandlordPresenter(this);
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title_mid_text);
        title.setText(R.string.activity_landlord);
        // mPresenter is used here right after super.onCreate, so it must already exist at this
        // point.
        findViewById(R.id.title_left_button).setOnClickListener(mPresenter);
        findViewById(R.id.btn_discard_landlord).setOnClickListener(mPresenter);
        findViewById(R.id.btn_enroll_landlord).setOnClickListener(mPresenter);
        findViewById(R.id.iv_location).setOnClickListener(mPresenter);
        mapView = (MapView) findViewById(R.id.mv_mapview);
        mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
        llBottomDialog = (LinearLayout) findViewById(R.id.ll_bottom_dialog);
        tvDialogTitle = (TextView) findViewById(R.id.tv_task_package_title);
        tvDialogStatus = (TextView) findViewById(R.id.tv_task_package_status);
        tvDialogIncome = (TextView) findViewById(R.id.tv_task_package_income);
        tvDialogDistance = (TextView) findViewById(R.id.tv_task_package_distance);
        tvDialogMiles = (TextView) findViewById(R.id.tv_task_package_miles);
        tvDialogStartTime = (TextView) findViewById(R.id.tv_task_package_start_time);

    }

    public MapView getMapView() {
        return mapView;
    }

    private LinearLayout llBottomDialog;
    private TextView tvDialogTitle;
    private TextView tvDialogStatus;
    private TextView tvDialogIncome;
    private TextView tvDialogDistance;
    private TextView tvDialogMiles;
    private TextView tvDialogStartTime;

    public void showBottomDialog(boolean show, TaskPackageBean taskPackage) {
        // Visibility is applied first, and the fields are filled even when hiding. A null package
        // shows dashes.
        llBottomDialog.setVisibility(show ? View.VISIBLE : View.GONE);
        if (taskPackage != null) {
            tvDialogTitle.setText(taskPackage.getName());
            // Claimed value 2 takes priority over timing. Otherwise the package reads as started
            // once now passes its start time, and upcoming before it.
            String status = taskPackage.getClaimed() == 2 ? "他人已领" : (System.currentTimeMillis() > taskPackage.getStartTime() ? "已开始" : "即将开始");
            tvDialogStatus.setText(status);
            // Base income always appears. Bonus, plus price and reward are appended with a tag
            // only when positive, and reward is dropped for the MAJOR_NEW group. For base 20,
            // bonus 5 and others 0, this gives ¥, the base, then + and the bonus with its tag.
            String incomeStr = "¥"
                    + DecimalUtil.formatDecimal(taskPackage.getBaseincome(), 2)
                    + (taskPackage.getBonus() <= 0 ? "" : "+" + DecimalUtil.formatDecimal(taskPackage.getBonus(), 2) + "(奖励)")
                    + (taskPackage.getPlusPrice() <= 0 ? "" : "+" + DecimalUtil.formatDecimal(taskPackage.getPlusPrice(), 2) + "(加价)")
                    + (taskPackage.getReward() <= 0 || taskPackage.getTaskClassGroup() == TaskPackageBean.TaskClassGroup.MAJOR_NEW ? "" : "+" + DecimalUtil.formatDecimal(taskPackage.getReward(), 2) + "(活动奖励)");
            tvDialogIncome.setText(incomeStr);
            tvDialogDistance.setText(DecimalUtil.formatDecimal(taskPackage.getDistance(), 2) + "km");
            tvDialogMiles.setText(DecimalUtil.formatDecimal(taskPackage.getTotal(), 2) + "km");
            tvDialogStartTime.setText(dateFormat.format(taskPackage.getStartTime()));
            // With a last known fix, the distance from the device replaces the package's stored
            // distance set just above.
            Location location = CeLocationFactory.createLocation(LocationType.AMAP).getLastLocation();
            if (location != null) {
                //有定位时用当前定位计算距离
                double distance = getDistance(taskPackage.getyCrood() / 3600d, taskPackage.getxCrood() / 3600d,
                        location.getLatitude(), location.getLongitude());
                // distanceBetween reports meters, so dividing by 1000 gives km; 2500 m shows as
                // 2.5 km.
                tvDialogDistance.setText(DecimalUtil.formatDecimal(distance / 1000, 2) + "km");
            }

        } else {
            tvDialogTitle.setText("--");
            tvDialogStatus.setText("--");
            tvDialogIncome.setText("--");
            tvDialogDistance.setText("--");
            tvDialogMiles.setText("--");
            tvDialogStartTime.setText("--");
        }
    }

    private double getDistance(double lat1, double lng1, double lat2, double lng2) {
        // distanceBetween writes the distance in meters into the first slot; one element is enough
        // when no bearings are wanted.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mapView.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
