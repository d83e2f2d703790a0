/*
 * Lets the user pick a city and returns it to the caller as an activity result. initData loads
 * provinces and cities from the local database, or from the network when none are stored.
 * getAvailableTaskCount then fetches per-city package counts, merges them into the CityBean
 * objects, puts the current city in its own group at the top and binds the list. mProvinces is the
 * list shared by these steps and the adapter, and the loading dialog stays up until one of the
 * callbacks ends the chain. Choosing a city or pressing back goes through returnResult, which
 * finishes the screen.
 */
package com.autonavi.dvr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.adapter.CityExpandableListViewAdapter;
import com.autonavi.dvr.bean.CityBean;
import com.autonavi.dvr.bean.ProvinceCitiesBean;
import com.autonavi.dvr.bean.taskpackage.CityPackageNumberInfo;
import com.autonavi.dvr.bean.taskpackage.PackCount;
import com.autonavi.dvr.database.DatabaseManager;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityActivity extends BaseActivity implements View.OnClickListener {
    private Button mBackButton;

    /**
     * Result code passed to setResult; a caller that receives it reads the city from the extras
     * under the keys below.
     */
    public static final int SELECT_CITY_RESULT = 10000;
    public static final String CITY_NAME_KEY = "city_name"; // 城市名
    public static final String CITY_CODE_KEY = "city_code"; // adcode
    public static final String CITY_CENTER_X_KEY = "city_center_x"; // 中心点x
    public static final String CITY_CENTER_Y_KEY = "city_center_y"; // 中心点y
    public static final String CITY_COLLECT_MODE = "city_collect_mode"; // 积分采集模式
    ExpandableListView mCityList;
    CityExpandableListViewAdapter mCityAdapter;
    List<ProvinceCitiesBean> mProvinces;
    String mCurrentCityCode;
    /**
     * Index of the group that is currently expanded, or -1 when none is; the group click listener
     * uses it to keep at most one province open.
     */
    int mExpandIndex = -1;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_city_changer);
        initView();
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        mCityList = (ExpandableListView) findViewById(R.id.city_list);
        mCityList.setGroupIndicator(null);
        mCityList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (mExpandIndex == -1) {
                    mCityList.expandGroup(groupPosition);
                    mCityList.setSelectedGroup(groupPosition);
                    mExpandIndex = groupPosition;
                } else {
                    if (mExpandIndex == groupPosition) {
                        mCityList.collapseGroup(mExpandIndex);
                        mExpandIndex = -1;
                    } else {
                        mCityList.collapseGroup(mExpandIndex);
                        mCityList.expandGroup(groupPosition);
                        mCityList.setSelectedGroup(groupPosition);
                        mExpandIndex = groupPosition;
                    }
                }
                return true;
            }
        });
        mCityList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {
                // groupPosition indexes mProvinces directly, which is the same list the adapter
                // was built from, including the current-city group at index 0.
                returnResult(mProvinces.get(groupPosition).getCities().get(childPosition));
                return true;
            }
        });
        mBackButton = (Button) findViewById(R.id.title_left_button);
        mBackButton.setOnClickListener(this);
    }

    private void initData() {
        // Only warns; loading continues and the requests report their own errors.
        if (!Utils.isNetworkAvailable()) {
            Utils.showGlobalToast(this, "请检查网络！");
        }
        mCurrentCityCode = SharedPreferencesUtil.getValueWithKey(CITY_CODE_KEY);
        // With no stored code, a fixed default adcode is used to pick the current-city group.
        if ("".equals(mCurrentCityCode)) {
            mCurrentCityCode = "110000";
        }
        showLoadingProgress();

        // 先本地查询，有无城市列表数据
        mProvinces = DatabaseManager.getInstance().queryAllCityData();
        // The city list is fetched from the network only when the database has none. Both branches
        // can lead to getAvailableTaskCount, and that call closes the dialog.
        if (mProvinces == null || mProvinces.size() == 0) {
            getCityData();
        } else {
            getAvailableTaskCount();
        }
    }

    /**
     * A null city, as passed by the back button, finishes without calling setResult, so the caller
     * gets no city extras.
     */
    final void returnResult(final CityBean city) {
        if (city != null) {
            Intent it = new Intent();
            Bundle bd = new Bundle();
            bd.putString(CITY_NAME_KEY, city.getName());
            bd.putString(CITY_CODE_KEY, city.getAdcode());
            bd.putDouble(CITY_CENTER_X_KEY, city.getCenterX());
            bd.putDouble(CITY_CENTER_Y_KEY, city.getCenterY());
            bd.putInt(CITY_COLLECT_MODE, city.getCollectMode());
            it.putExtras(bd);
            setResult(SELECT_CITY_RESULT, it);
        }
        finish();
    }

    /**
     * Entry point for callers; their request code comes back in onActivityResult together with
     * SELECT_CITY_RESULT.
     */
    public static void startForResult(final Activity activity, final int request) {
        Intent it = new Intent();
        it.setClass(activity, CityActivity.class);
        activity.startActivityForResult(it, request);
    }

    @Override
    public void onClick(View view) {
        if (view == mBackButton) {
            returnResult(null);
        }
    }

    private void showLoadingProgress() {
        // The dialog is built once and reused. It is not cancelable, so the user cannot work with
        // a half-filled list.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.loading_tip));
            mProgressDialog.setCancelable(false);
        }
        // Prevents show from being called a second time while the dialog is already up.
        if (mProgressDialog.isShowing()) {
            return;
        }
            mProgressDialog.show();
    }

    final void closeLoadingProgress() {
        // The dialog is left alone once the activity is finishing, because its window may already
        // be going away.
        if (mProgressDialog != null && !isFinishing()) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * 加载全国所有城市
     */
    private void getCityData() {
        RequestBiz request = new RequestBiz(this);
        request.getProvinceCitiesList(new ResponseListener<ProvinceCitiesBean>() {

            @Override
            public void onFinish(List<ProvinceCitiesBean> lst, Object obj) {
                // A null or empty reply only closes the dialog and leaves the list without an
                // adapter.
                if (lst != null && lst.size() > 0) {
                    if (mProvinces == null) {
                        mProvinces = new ArrayList<ProvinceCitiesBean>();
                    }
                    // The contents are replaced in place instead of reassigning the field, so the
                    // same list object carries on into getAvailableTaskCount.
                    mProvinces.clear();
                    mProvinces.addAll(lst);
                    getAvailableTaskCount();
                } else {
                    closeLoadingProgress();
                }
            }

            @Override
            public void onError(ErrorBean bean, Object obj) {
                closeLoadingProgress();
            }
        }, null);
    }

    /**
     * 获取可用任务包数
     */
    final void getAvailableTaskCount() {
        RequestBiz request = new RequestBiz(this);
        request.getCityPackInfo(new ResponseListener<CityPackageNumberInfo>() {

            @Override
            public void onFinish(List<CityPackageNumberInfo> lst, Object arg1) {
                // The capacity is sized so the map does not rehash at the default 0.75 load
                // factor. For example, 30 entries give 30 / 0.75 + 1 = 41 as the requested
                // capacity.
                int initCapacity = 16;
                if (lst != null) {
                    initCapacity = (int) ((double) lst.size() / 0.75) + 1;
                }
                Map<String, CityPackageNumberInfo> cityInfoMap = new HashMap<String, CityPackageNumberInfo>(
                        initCapacity);
                if (lst != null && lst.size() > 0) {
                    for (CityPackageNumberInfo info : lst) {
                        // If an adcode appears twice in the reply, the later entry replaces the
                        // earlier one.
                        cityInfoMap.put(info.getAdCode(), info);
                    }
                }
                ProvinceCitiesBean currentCity = null;
                List<CityBean> currentCityList = null;
                for (int i = 0; i < mProvinces.size(); i++) {
                    List<CityBean> cityList = mProvinces.get(i).getCities();
                    for (int k = 0; k < cityList.size(); k++) {
                        CityBean city = cityList.get(k);

                        // 当前城市单独组成一组，放在列表首位
                        if (mCurrentCityCode.equals(city.getAdcode())) {
                            currentCityList = new ArrayList<CityBean>();
                            currentCityList.add(city);
                            currentCity = new ProvinceCitiesBean();
                            currentCity.setProvinceId(mProvinces.get(i).getProvinceId());
                            currentCity.setProvinceName(mProvinces.get(i).getProvinceName());
                            currentCity.setCities(currentCityList);
                        }

                        // 积分采集模式
                        if (cityInfoMap.containsKey(city.getAdcode())) {

                            List<PackCount> packageInfoList = cityInfoMap.get(city.getAdcode()).getPackCountList();
                            // Each city found in the reply is set to mode 0 before its counts are
                            // applied. Cities missing from the reply keep whatever mode they
                            // already had.
                            city.setCollectMode(0);
                            if (null != packageInfoList && packageInfoList.size() > 0) {
                                for (PackCount packageCountInfo : packageInfoList) {
                                    // Only statuses 2 and 3 are read and any other status is
                                    // ignored. A later entry with the same status overwrites the
                                    // earlier count.
                                    if (packageCountInfo.getStatus() == 2) { // 可刷状态
                                        city.setAvailPacks(packageCountInfo.getCount());
                                    } else if (packageCountInfo.getStatus() == 3) { // 总包数
                                        city.setTotalPacks(packageCountInfo.getCount());
                                    }
                                }
                            }
                        }
                    }
                }
                // The current-city group is placed in front of every province, so adapter group
                // indices are one higher than in the list as loaded.
                mProvinces.add(0, currentCity);
                mCityAdapter = new CityExpandableListViewAdapter(CityActivity.this, mProvinces);
                mCityList.setAdapter(mCityAdapter);
                closeLoadingProgress();
            }

            @Override
            public void onError(ErrorBean bean, Object arg1) {
                // Shows the error's description and closes the dialog; the list is left without an
                // adapter.
                Toast.makeText(CityActivity.this, bean.getDescription(), Toast.LENGTH_SHORT).show();
                closeLoadingProgress();
            }
        }, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
