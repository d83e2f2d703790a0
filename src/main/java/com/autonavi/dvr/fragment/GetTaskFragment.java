/*
 * Shows the task map screen as the view half of an MVP pair: it inflates the layout, sets up the
 * map and bottom dialog, and sends every click to the presenter. The presenter reaches the views
 * through the getters and does the data loading. Each lifecycle callback is also forwarded to the
 * MapView. On every resume it asks the presenter for the current city's tasks. On destroy it saves
 * the map's center to shared preferences before tearing down the map and the presenter's task
 * controller.
 */
package com.autonavi.dvr.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.common.mvp.AbstractFragment;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.ActiveDisplayBean;
import com.autonavi.dvr.utils.DeviceModelUtil;
import com.autonavi.dvr.view.TaskBottomDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GetTaskFragment extends AbstractFragment<GetTaskFragmentPresenter> {

	private AMap aMap;
	private ImageView ivLocation;
	private ImageView ivActivity;
	private ImageView ivDownload;
	private ImageView ivDownloadNew;
	private ImageView ivActivityNew;
	private ImageView ivActivityNewClose, ivActivityNewIcon;

	private RelativeLayout rlActivityNewTip;
	private MapView mapView;
	private TextView tvCity;
	private LinearLayout llDailog;
	private LinearLayout llCity;
	private TextView tvActivityNewTip;
	private TextView tvActivityDetail;
	private Context mContext;
	private ProgressBar progressBar;
	private ImageView ivTakePackagePrompt;
	private ImageView ivRefreshBtn;
	private TaskBottomDialog dialogTaskBottom;
	private static final Logger log = Logger.getLogger("GetTaskFragment");
	/**
	 * Request code that onActivityResult expects for the city choice result.
	 */
	public final int REQUEST_CODE = 11;
	/** 点击城市按钮是true */
	private boolean isOnclickCityButton = false;

	public boolean isOnclickCityButton() {
		return isOnclickCityButton;
	}

	public void setIsOnclickCityButton(boolean isOnclickCityButton) {
		this.isOnclickCityButton = isOnclickCityButton;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (Logger.DBG) {
			log.i("onCreateView");
		}
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_get_task, container, false);
		// The views and aMap are assigned before the presenter's initData runs.
		initView(savedInstanceState, view);
		mPresenter.initData();
		new DeviceModelUtil(mContext).checkDevice("P2", null);
		return view;

	}

	private void initView(Bundle savedInstanceState, View view) {

		llDailog = (LinearLayout) view.findViewById(R.id.mDailogLayout);
		// The bottom task dialog is a view added to the layout container and starts hidden.
		dialogTaskBottom = new TaskBottomDialog(getActivity());
		llDailog.addView(dialogTaskBottom);
		dialogTaskBottom.setVisibility(View.GONE);
		ivLocation = (ImageView) view.findViewById(R.id.mLocationBtn);
		ivActivity = (ImageView) view.findViewById(R.id.iv_activity);
		ivActivityNew = (ImageView) view.findViewById(R.id.iv_activity_new);
		ivDownload = (ImageView) view.findViewById(R.id.iv_download);
		ivTakePackagePrompt = (ImageView) view.findViewById(R.id.mPromptBtn);
		ivRefreshBtn = (ImageView) view.findViewById(R.id.mRefreshBtn);
		// All clicks go to the presenter, which must implement View.OnClickListener.
		ivLocation.setOnClickListener(mPresenter);
		ivActivity.setOnClickListener(mPresenter);
		ivDownload.setOnClickListener(mPresenter);
		ivTakePackagePrompt.setOnClickListener(mPresenter);
		ivRefreshBtn.setOnClickListener(mPresenter);
		// setOnClickListener makes a view clickable, so disabling the download button has to come
		// after it.
		ivDownload.setClickable(false);
		ivDownloadNew = (ImageView) view.findViewById(R.id.iv_dowload_new);
		tvCity = (TextView) view.findViewById(R.id.title_city_textview);
		llCity = (LinearLayout) view.findViewById(R.id.city_line_layout);
		llCity.setOnClickListener(mPresenter);

		mapView = (MapView) view.findViewById(R.id.map);
		// MapView needs the saved state passed in from onCreateView before getMap is used.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Rotate and tilt gestures and 3D buildings are turned off, so the map stays flat and is
		// not rotated by gestures.
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.showBuildings(false);
		rlActivityNewTip = (RelativeLayout) view.findViewById(R.id.rl_activity_new_tip);
		rlActivityNewTip.setOnClickListener(mPresenter);
		tvActivityNewTip = (TextView) view.findViewById(R.id.tv_activity_new_tip);
		ivActivityNewClose = (ImageView) view.findViewById(R.id.iv_activity_new_close);
		ivActivityNewClose.setOnClickListener(mPresenter);
		ivActivityNewIcon = (ImageView) view.findViewById(R.id.iv_activity_new_icon);
		tvActivityDetail = (TextView) view.findViewById(R.id.tv_activity_detail);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

	}

	/**
	 * Returns a fixed list of two active entries, adcodes 110000 and 120000, with sample
	 * descriptions.
	 */
	private List<ActiveDisplayBean> getTestActityCitys() {
		List<ActiveDisplayBean> activeDisplays = new ArrayList<ActiveDisplayBean>();
		ActiveDisplayBean activeDisplay = new ActiveDisplayBean();
		activeDisplay.setAdCode(110000);
		activeDisplay.setCityName("北京");
		activeDisplay.setDescription("北京拉奉绝对来说分解了锁定接口疯了谁都荆");
		activeDisplay.setIsActive(1);
		ActiveDisplayBean activeDisplay2 = new ActiveDisplayBean();
		activeDisplay2.setAdCode(120000);
		activeDisplay2.setCityName("天津");
		activeDisplay2.setDescription("天津拉奉绝对来说分解了锁定接口疯了谁都荆防颗粒");
		activeDisplay2.setIsActive(1);
		activeDisplays.add(activeDisplay);
		activeDisplays.add(activeDisplay2);
		return activeDisplays;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only custom positive result codes pass: Activity.RESULT_OK is -1 and RESULT_CANCELED is
		// 0, so both are ignored.
		if (requestCode == REQUEST_CODE && resultCode > 0) {
			setIsOnclickCityButton(true);
			mPresenter.onActivityResultForPresenter(data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GetTaskFragment");
		mapView.onResume();
		// Tasks are fetched again on every resume, not only when the view is first created.
		mPresenter.getTaskByAdcodeForPresenter();
	}

	/**
	 * 重新获取当前城市的任务
	 */
	public void refresh() {
		// Does nothing while the presenter is still null.
		if (mPresenter != null)
			mPresenter.getTaskByAdcodeForPresenter();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GetTaskFragment");
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView's state goes into the same bundle that initView later passes to
		// mapView.onCreate.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public GetTaskFragmentPresenter createPresenter() {
		return new GetTaskFragmentPresenter(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The camera center is read before mapView.onDestroy releases the map; latitude and
		// longitude are saved as strings under separate keys.
		CameraPosition cameraPosition = aMap.getCameraPosition();
		LatLng target = cameraPosition.target;
		SharedPreferencesUtil.setValues("screencenterlast_lat", String.valueOf(target.latitude));
		SharedPreferencesUtil.setValues("screencenterlast_lon", String.valueOf(target.longitude));
		mapView.onDestroy();
		// The presenter's task controller is destroyed after the map.
		mPresenter.getTaskController().onDestroy();
	}

	public RelativeLayout getRlActivityNewTip() {
		return rlActivityNewTip;
	}

	public TextView getTvCity() {
		return tvCity;
	}

	public ImageView getIvActivityNew() {
		return ivActivityNew;
	}

	public ImageView getIvTakePackagePrompt() {
		return ivTakePackagePrompt;
	}

	public TaskBottomDialog getDialogTaskBottom() {
		return dialogTaskBottom;
	}

	public ImageView getIvDownload() {
		return ivDownload;
	}

	public ImageView getIvDownloadNew() {
		return ivDownloadNew;
	}

	public MapView getMapView() {
		return mapView;
	}

	public TextView getTvActivityNewTip() {
		return tvActivityNewTip;
	}

	public ImageView getIvActivityNewIcon() {
		return ivActivityNewIcon;
	}

	public TextView getTvActivityDetail() {
		return tvActivityDetail;
	}

	/**
	 * Replaces the map reference that onDestroy later reads for the camera center, so a null here
	 * would fail there.
	 */
	public void setaMap(AMap aMap) {
		this.aMap = aMap;
	}

	public AMap getaMap() {
		return aMap;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

}
