/*
 * Drives the task-claiming map screen. It loads the stored city code, wires map, location and
 * package-selection listeners into a TaskGetController, and reacts to camera moves by resolving
 * the city under the map center and reloading that city's data. Depending on the city's collect
 * mode it either draws claimable task packages, spreading overlapping markers and fitting the
 * camera to them, or shows the city's online mileage for personal tasks. Selecting a package loads
 * its detail into the bottom dialog, where the user claims it or, once it is claimed and its road
 * file is downloaded, launches TaskExecuteActivity with related claimed packages. It also manages
 * the activity/banner tip, a once-per-version evening prompt and a refresh of the offline
 * province/city table. mAdcode, mLatLng and mCityCollectMode are shared state that every reload
 * reads.
 */
package com.autonavi.dvr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.autonavi.common.log.Logger;
import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.AgreeActivity;
import com.autonavi.dvr.activity.BannerActivity;
import com.autonavi.dvr.activity.BannerWebActivity;
import com.autonavi.dvr.activity.CityActivity;
import com.autonavi.dvr.activity.MainTabActivity;
import com.autonavi.dvr.activity.TaskExecuteActivity;
import com.autonavi.dvr.bean.ActiveDisplayBean;
import com.autonavi.dvr.bean.AdcodeBean;
import com.autonavi.dvr.bean.CityBean;
import com.autonavi.dvr.bean.DownloadBean;
import com.autonavi.dvr.bean.GeneralTaskBean;
import com.autonavi.dvr.bean.OfflineProvince;
import com.autonavi.dvr.bean.PolygonBean;
import com.autonavi.dvr.bean.ProvinceCitiesBean;
import com.autonavi.dvr.bean.RoadDownloadBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.banner.BannerItemBean;
import com.autonavi.dvr.bean.legend.LegendBean;
import com.autonavi.dvr.bean.taskpackage.PackageBean;
import com.autonavi.dvr.bean.taskpackage.PackageDataBean;
import com.autonavi.dvr.bean.taskpackage.PackageTakeBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.biz.UserLoginDevice;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.control.CommonControl;
import com.autonavi.dvr.control.TaskDataBiz;
import com.autonavi.dvr.database.DatabaseManager;
import com.autonavi.dvr.feedback.Feedback;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.render.listener.AdcodeListener;
import com.autonavi.dvr.render.listener.LegendListener;
import com.autonavi.dvr.render.listener.LocationListener;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.listener.TaskPackageListener;
import com.autonavi.dvr.render.manager.CityManager;
import com.autonavi.dvr.render.manager.LegendManager;
import com.autonavi.dvr.render.task.controller.TaskGetController;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.utils.DateUtil;
import com.autonavi.dvr.utils.DeviceModelUtil;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.FileUtils;
import com.autonavi.dvr.utils.RootCheckUtils;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.UpgradeUtils;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.view.CustomDialog;
import com.autonavi.dvr.view.TakePackageDialog;
import com.autonavi.dvr.view.TaskBottomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/********************************************************************************
 * @Module   :   领取任务页 presenter
 * @File     :   GetTaskFragmentPresenter.java
 * @Comment  :   包含业务逻辑的处理
********************************************************************************/
public class GetTaskFragmentPresenter extends AbstractPresenter<GetTaskFragment>
        implements View.OnClickListener {

    /**
     * Shared logger for this presenter; takePackage also writes its operate records for claim
     * attempts, successes and failures through it.
     */
    static final LogBiz LOG_BIZ = new LogBiz("GetTaskFragmentPresenter");

    private static final int MAP_COUNT = 10; //地图拉远时，以小于等于这个数的任务包的点来计算地图要移动的bounds
    /**
     * Renders packages on the map and reports map, location and selection events. It is created in
     * initData, so any method that uses it needs initData to have run first.
     */
    TaskGetController taskController;
    TaskDataBiz taskDataBiz;
    RequestBiz requestBiz;
    /**
     * Latest fix from onLocationChange, sent with the claim request in takePackage; it stays null
     * until the first location update arrives.
     */
    Location mCurrentLatLng;
    /**
     * Point whose city is being shown. Camera changes, the first location fix and city selection
     * set it, and it is the center for package and detail requests.
     */
    LatLng mLatLng;

    /**
     * Current city code. initData seeds it from preferences; getCityCode and
     * onActivityResultForPresenter replace it.
     */
    String mAdcode;
    /**
     * Field initializers run after the superclass constructor, so this captures whatever
     * mPage.getActivity() returns at that moment. It is never refreshed, unlike the local lookups
     * in showDialog and onPostExecute.
     */
    Activity activity = mPage.getActivity();
    /**
     * True while a camera move made by getTaskPackagesByCity is in progress. While it is set,
     * onCameraChanged does not treat the move as a user pan and re-resolve the city. mHandler
     * clears it one second later.
     */
    boolean isCameraChangedByNewLatLngBounds = false;
    public final static String ROAD_NET_PATH = StorageHelper.getOfflineDataPath(CEApplication.mContext)
            + "data" + File.separator; // 离线文件存放路径 - data目录
    /**
     * Shared by showDialog and showDownloadDialog; their button listeners dismiss the dialog
     * through this field rather than through a local variable.
     */
    AlertDialog dialogDownload;

    private boolean isRedDotClicked = false;//是否点击红点

    private boolean isHaveActivity = false; //是否有活动
    private boolean isYelloTipClicked;//黄色banner浮层是否被点击
    /**
     * Activity list from the last getAcitivityCitys response. setYellowTip rereads it after a city
     * change without sending a new request.
     */
    List<ActiveDisplayBean> activies;
    /**
     * True when the tip shown comes from a nationwide entry (adcode "0"); the tip click handler
     * then opens BannerActivity.
     */
    boolean countryActivity;

    /**
     * getBanner sets this to the first item of its response list. Its display weight is saved when
     * the tip is opened or closed, so the same banner is not shown again.
     */
    BannerItemBean weightMaxItem; //BannerItemBean内的权重最大的item

    private List<OfflineProvince> mOffLineProvince = new ArrayList<>();
    private List<List<RoadDownloadBean>> mOffLineCityMap = new ArrayList<>();
    public GetTaskFragmentPresenter(GetTaskFragment v) {
        super(v);
    }

    /**
     * -1 means no mode is known yet. getTaskByAdcode returns at once for negative values, and
     * getCityCode treats any mode that differs from this one as a change.
     */
    int mCityCollectMode = -1; //用于解决若此次城市的任务模式不变，则不需要重复初始化dialog；

    /**
     * A Handler built with the no-argument constructor binds to the creating thread's Looper. Its
     * only handled message (what 0) ends the programmatic-camera window opened in
     * getTaskPackagesByCity.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    isCameraChangedByNewLatLngBounds = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets up the screen once the view exists. It falls back to a fixed default city code when
     * none is stored. It takes the map from the MapView only if the page has none yet, disables
     * rotation and tilt, then loads the legend for that city. requestBiz must be built before
     * setYelloTipVisibleOrGone, which sends a request through it. The host activity must be a
     * MainTabActivity, or the cast throws ClassCastException.
     */
    public void initData() {
        mAdcode = SharedPreferencesUtil.getValueWithKey("city_code");
        if (TextUtils.isEmpty(mAdcode)) {
            mAdcode = "110000";
        }
        if (mPage.getaMap() == null) {
            mPage.setaMap(mPage.getMapView().getMap());
            mPage.getaMap().getUiSettings().setRotateGesturesEnabled(false);//是否允许地图旋转
            mPage.getaMap().getUiSettings().setTiltGesturesEnabled(false);//是否允许地图倾斜
        }
        LegendManager.getInstance(CEApplication.mContext).getLegend(new LegendListener() {
            @Override
            public void onLegendResult(LegendBean legendBean, Object callback) {
                LOG_BIZ.i("legend = " + legendBean.toString());
                mPage.getDialogTaskBottom().initMapLegend(legendBean);
            }
        }, mAdcode);

        taskDataBiz = new TaskDataBiz(CEApplication.mContext);
        requestBiz = new RequestBiz(CEApplication.mContext);

        // Camera moves by the user re-resolve the city through getCityCode. Clicks on empty map
        // hide the bottom dialog.
        taskController = new TaskGetController(CEApplication.mContext, mPage.getMapView(), new MapListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mPage.getDialogTaskBottom().setVisibility(View.GONE);
            }

            @Override
            public void onMapLoaded(Rect rect, LatLng latlng, float zoom) {
            }

            @Override
            public void onTasksRendered(boolean isSuccess) {
            }

            @Override
            public void onCameraChanged(Rect rect, LatLng latLng, float zoom) {
                // Skips moves caused by the bounds fit in getTaskPackagesByCity; otherwise that
                // fit would start another city lookup and reload.
                if (isCameraChangedByNewLatLngBounds) {
                    return;
                }
                mLatLng = latLng;
                getCityCode();
            }
        });

        taskController.setLocationListener(new LocationListener() {
            @Override
            public void onTimeChange(long timeStamp) {
            }

            @Override
            public void onGpsStatusChanged(int gpsStatus) {
            }

            @Override
            public void onLocationChange(Location location) {
                // Keeps the fix for claim requests and persists it as a "longitude,latitude"
                // string, with longitude first.
                mCurrentLatLng = location;
                SharedPreferencesUtil.setValues("latlngstring", location.getLongitude() + ","
                        + location.getLatitude());
            }

            @Override
            public void onLocationLoaded(Location location) {
                //首次定位或定位
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The first fix centers the map at zoom 12 and looks up the city there. A later
                // camera callback for the same point finds an unchanged city in getCityCode and
                // stops there.
                mPage.getaMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 12));
                getCityCode();
            }
        });

        taskController.setTaskPackageListener(new TaskPackageListener()
        {
            @Override
            public void onSelect(final TaskPackageBean taskPackage,
                    final ArrayMap<Long, TaskPackageBean> taskPackageList)
            {
                // Nothing is fetched when the controller reports no package.
                if (taskPackage == null) {
                    return;
                }

                mPage.getProgressBar().setVisibility(View.VISIBLE);
                // The detail request sends the map point multiplied by 3600, the same scale that
                // other code in this class divides by 3600 to build a LatLng.
                requestBiz.getSinglePackageDetail(taskPackage.getId(), mLatLng.longitude * 3600.0f
                        , mLatLng.latitude * 3600.0f, new ResponseListener<PackageBean>()
                {
                    @Override
                    public void onFinish(List<PackageBean> packageBeans, Object callback)
                    {
                        mPage.getProgressBar().setVisibility(View.GONE);
                        // An empty response only hides the progress bar and leaves the dialog
                        // unchanged.
                        if (packageBeans == null || packageBeans.size() <= 0) return;
                        PackageBean packageBean = packageBeans.get(0);
                        TaskPackageBean taskPackageBean = null;
                        if (packageBean != null)
                        {
                            // The detail bean lacks the map-side fields, so scope, claim state,
                            // adcodes, coordinates and task class are copied from the package the
                            // controller reported. A null detail is passed on as null, which hides
                            // the dialog in non-personal modes.
                            taskPackageBean = packageBean.toTaskPackageBean();
                            taskPackageBean.setScope(taskPackage.getScope());
                            taskPackageBean.setClaimed(taskPackage.getClaimed());
                            taskPackageBean.setAdcodeFromAdcodeBean(taskPackage.getAdcodes());
                            taskPackageBean.setXys(taskPackage.getXys());
                            taskPackageBean.setxCrood(taskPackage.getxCrood());
                            taskPackageBean.setyCrood(taskPackage.getyCrood());
                            taskPackageBean.setTaskClasses(taskPackage.getTaskClasses());
                        }
                        showTaskPackageDetail(taskPackageBean, taskPackageList);
                    }

                    @Override
                    public void onError(ErrorBean error, Object call)
                    {
                        mPage.getProgressBar().setVisibility(View.GONE);
                        // Shows the server's description when there is one; otherwise shows a
                        // generic network error text.
                        if (error != null && !TextUtils.isEmpty(error.getDescription())) {
                            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, error.getDescription());
                        } else {
                            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,
                                    "网络异常");
                        }
                    }
                }, null);
            }
        });

        setYelloTipVisibleOrGone();

        initOfflineCityData();

        MainTabActivity mainTabActivity = (MainTabActivity) activity;
        Feedback feedback = mainTabActivity.getFeedback();
        if (feedback != null) {
            feedback.setMap(mPage.getaMap(), 44);
        }

    }

    /**
     * Fills the bottom dialog for a selected package and installs its action. In personal mode the
     * layout switch is skipped, but setTaskInfo still runs below. The ArrayMap values are copied
     * into a list so the action can later find sibling packages and update them. The claim state
     * decides the action: 0, 5 and 6 claim the package, 1 executes it, and any other value does
     * nothing.
     */
    final void showTaskPackageDetail(final TaskPackageBean taskPackageBean,
            final ArrayMap<Long, TaskPackageBean> taskPackageList)
    {
        if (mCityCollectMode != TaskPackageBean.TaskPackageClass.TASK_PERSONAL.value()) {
            mPage.getDialogTaskBottom().setLayoutVisibility(
                    TaskBottomDialog.LayoutVisibility.PACKAGE);
            mPage.getDialogTaskBottom().setTaskInfo(taskPackageBean);
            mPage.getDialogTaskBottom().setVisibility(taskPackageBean == null ? View.GONE : View.VISIBLE);
        }
        final List<TaskPackageBean> taskPackages = new ArrayList<>();
        for (int i = 0; i < taskPackageList.size(); i++) {
            TaskPackageBean task = taskPackageList.valueAt(i);
            taskPackages.add(task);
        }

        mPage.getDialogTaskBottom().setTaskInfo(taskPackageBean);

        mPage.getDialogTaskBottom().setTaskAction(new TaskBottomDialog.TaskAction() {
            @Override
            public void onTaskAction(TaskPackageBean taskPackage) {

                if (UserLoginDevice.checkMutiUser(activity)) return;

                if (taskPackage.getClaimed() == 0
                        || taskPackage.getClaimed() == 5
                        || taskPackage.getClaimed() == 6) {
                    takePackage(taskPackage, taskPackages);
                } else if (taskPackage.getClaimed() == 1) {
                    // Execution needs the package's offline task data. When none is stored yet,
                    // the user is told to retry in a minute.
                    List<TaskDataBean> offlineDatas = DataManager.getInstance(CEApplication.mContext)
                            .getCommonWrapper().getOfflineData(taskPackage.getId());
                    if (offlineDatas == null || offlineDatas.size() <= 0) {
                        ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "任务包数据更新中，请等待1分钟后重试");
                        return;
                    }
                    // The selected package's road file must exist before starting; otherwise the
                    // user is sent to download it.
                    if (!FileUtil.isPackageRoadExist(String.valueOf(taskPackage.getId()), CEApplication.mContext)) {
                        showDownloadDialog();
                        return;
                    }
                    // Builds the run list with the selected package first, followed by every other
                    // claimed package of the same task class. For example, selecting package 5
                    // with claimed siblings 7 (same class) and 9 (other class) gives [5, 7].
                    List<TaskPackageBean> executePackages = new ArrayList<>();
                    executePackages.add(taskPackage);
                    for (TaskPackageBean packageBean : taskPackages) {
                        if (packageBean.getClaimed() == 1
                                && packageBean.getTaskClasses()
                                == taskPackage.getTaskClasses()
                                && packageBean.getId() != taskPackage.getId()) {
                            executePackages.add(packageBean);
                        }
                    }
                    // execute reads each package's DownloadBean status, so the status must be
                    // stamped first.
                    dealWithPackageRoadNetworkStatus(executePackages);
                    // Launch parameters come from the detail bean captured when the dialog was
                    // filled. The run list holds the packages gathered by the action.
                    execute(taskPackageBean, executePackages);
                }
            }
        });
    }

    /**
     * Gives every package a fresh DownloadBean: status 1 when its road file exists on disk, 0
     * otherwise. Any earlier bean is replaced.
     */
    final void dealWithPackageRoadNetworkStatus(List<TaskPackageBean> taskPackages) {
        boolean isExist;
        for (TaskPackageBean taskPackage : taskPackages) {
            isExist = FileUtil.isPackageRoadExist(String.valueOf(taskPackage.getId()), CEApplication.mContext);
            if (isExist) {
                DownloadBean downloadBean = new DownloadBean();
                downloadBean.setStatus(1);
                taskPackage.setDownloadBean(downloadBean);
            }  else {
                DownloadBean downloadBean = new DownloadBean();
                downloadBean.setStatus(0);
                taskPackage.setDownloadBean(downloadBean);
            }
        }
    }

    /**
     * Splits packages by download status: those at 1 are ready, all others lack road data. With
     * none missing it launches directly. Otherwise it lists the missing ids in ascending order,
     * joined by "、", in a dialog that lets the user download first or continue with only the ready
     * packages. Example: missing ids 12 and 7 sort to 7, 12; the loop builds "7、12、", and dropping
     * the last character leaves "7、12".
     */
    final void execute(TaskPackageBean taskPackage, List<TaskPackageBean> taskPackages) {

        List<TaskPackageBean> readyExecute = new ArrayList<>();
        List<TaskPackageBean> noRoadNetPackageId = new ArrayList<>();
        for (TaskPackageBean taskPackageBean : taskPackages) {
            if (taskPackageBean.getDownloadBean().getStatus() == 1) {
                readyExecute.add(taskPackageBean);
                continue;
            }
            if (taskPackageBean.getDownloadBean().getStatus() != 1) {
                noRoadNetPackageId.add(taskPackageBean);
            }
        }
        if (noRoadNetPackageId.size() > 0) {
            Collections.sort(noRoadNetPackageId, new Comparator<TaskPackageBean>() {
                @Override
                public int compare(TaskPackageBean lhs, TaskPackageBean rhs) {
                    return lhs.getId() > rhs.getId() ? 1 : -1;
                }
            });
            StringBuffer packageIds = new StringBuffer();
            for (TaskPackageBean taskPackageBean : noRoadNetPackageId) {
                packageIds.append(taskPackageBean.getId());
                packageIds.append("、");
            }
            showDialog(taskPackage, readyExecute, packageIds.substring(0, packageIds.length() - 1));
        } else {
            gotoExecuteTaskPackage(taskPackage, readyExecute);
        }
    }

    /**
     * Offers to switch to the task list through MsgBoxer or to continue with only the ready
     * packages. It does nothing when the activity is gone or finishing, since a dialog cannot be
     * shown on it. The message is the string resource plus the missing ids.
     */
    private void showDialog(final TaskPackageBean taskPackage,
            final List<TaskPackageBean> readyExecute, String ids) {
        Activity activity = mPage.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialogDownload = null;
        dialogDownload = CustomDialog.createDialogAndShowForPackageRoadNetwork(mPage.getContext(), "提示",
                mPage.getString(R.string.dialog_affect_collection) + "\n包id：" + ids,
                "去下载任务",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN_ACTIVITY,
                                MsgBoxer.COMMAND.GO_TO_MY_TASK_FRAGMENT, 0, 0, null);
                        dialogDownload.dismiss();
                    }
                },
                "继续执行",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoExecuteTaskPackage(taskPackage, readyExecute);
                        dialogDownload.dismiss();
                    }
                });
        // Touching outside leaves the dialog open, so the user has to pick one of the two buttons.
        dialogDownload.setCanceledOnTouchOutside(false);
        dialogDownload.show();
    }

    /**
     * Shown when the selected claimed package has no road file. One button switches the main
     * activity to the task list through MsgBoxer; the other only closes the dialog.
     */
    final void showDownloadDialog()
    {
        Activity activity = mPage.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialogDownload = null;
        dialogDownload = CustomDialog.createDialogAndShowForPackageRoadNetwork(mPage.getContext(), "提示",
                "请先到任务列表中下载任务包，再开始执行",
                "去下载",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN_ACTIVITY,
                                MsgBoxer.COMMAND.GO_TO_MY_TASK_FRAGMENT, 0, 0, null);
                        dialogDownload.dismiss();
                    }
                },
                "放弃",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDownload.dismiss();
                    }
                });
        dialogDownload.setCanceledOnTouchOutside(false);
        dialogDownload.show();
    }

    /**
     * Packs the launch data for TaskExecuteActivity. Coordinates are divided by 3600 to get
     * degrees, with y as latitude and x as longitude; for example, y 144000 becomes 40.0. The data
     * also carries the package id, the run list, the current city code and the content
     * description. CommonControl.isInExecute is set to true before the activity starts.
     */
    final void gotoExecuteTaskPackage(TaskPackageBean taskPackage, List<TaskPackageBean> taskPackages)
    {
        MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_ExecuteTask");
        Intent intent = new Intent(activity, TaskExecuteActivity.class);
        intent.putExtra("main_intent_data",
                new TaskExecuteIntentData(taskPackage.getTaskClasses(),
                        taskPackage.getyCrood() / 3600d, taskPackage.getxCrood() / 3600d,
                        taskPackage.getId(), taskPackages, mAdcode, taskPackage.getCollectContentDesc()));
        CommonControl.isInExecute = true;
        mPage.startActivity(intent);
    }


    /**
     * Resolves the city at mLatLng and reloads only on a change. isAdcodeChanged stays true,
     * meaning return early, for a null result or for one whose code and collect mode both match
     * the current ones. When either differs, it hides the bottom dialog, adopts the new code and
     * mode, refreshes the tip and city label, loads that city's tasks and stores the code for the
     * next start. Example: same code but mode 1 instead of 0 triggers a reload.
     */
    final void getCityCode()
    {
        CityManager.getInstance(CEApplication.mContext).getAdcode(mLatLng, false, new AdcodeListener() {
            @Override
            public void onAdcodeResult(AdcodeBean cityInfo, Object callback) {
                boolean isAdcodeChanged = true;
                if (cityInfo != null) {
                    if (!mAdcode.equals(cityInfo.getCityCode())
                            || cityInfo.getCollectMode() != mCityCollectMode) {
                        isAdcodeChanged = false;
                    }
                }
                if (isAdcodeChanged) {
                    return;
                }
                mPage.getDialogTaskBottom().setLayoutVisibility(
                        TaskBottomDialog.LayoutVisibility.GONE);
                // The null case already returned above, so cityInfo is non-null here.
                mCityCollectMode = cityInfo.getCollectMode();
                mAdcode = cityInfo.getCityCode();

                setYellowTip();
                setCity(cityInfo.getCityName(), cityInfo.getCityCode());
                getTaskByAdcode(mCityCollectMode, mAdcode, mLatLng);
                SharedPreferencesUtil.setValues("city_code", cityInfo.getCityCode());
            }
        }, mLatLng);
    }


    /**
     * Claims a package on the server. It stops when RootCheckUtils.allowAction() refuses, and
     * while an upgrade is pending it starts the update instead of claiming. The request goes out
     * only when the device check reports a level other than "P1". On status 0, the user sees how
     * many more packages may be claimed. The matching listed package is marked executing, claimed
     * and owned by the current user with an end date, its city's offline data is fetched, and the
     * map marker switches to claimed.
     */
    final void takePackage(final TaskPackageBean taskPackage, final List<TaskPackageBean> taskPackages) {
        if (!RootCheckUtils.allowAction()) {
            return;
        }
        if (!UpgradeUtils.getInstance().getUpdateComplete()) {
            UpgradeUtils.getInstance().update();
            return;
        }

        DeviceModelUtil deviceModelUtil = new DeviceModelUtil(activity);
        deviceModelUtil.checkDevice("P1", new DeviceModelUtil.IForbiddenListener()
        {
            @Override
            public void deviceLevel(String userlevel)
            {
                if (!TextUtils.equals("P1", userlevel))
                {
                    modelPermission();
                }
            }

            private void modelPermission()
            {
                LOG_BIZ.operate(taskPackage.getId() + "", "领取任务包", "发起操作", "");
                // The package id is passed as the request's callback value; onFinish matches list
                // entries against it.
                requestBiz.takePackage(taskPackage.getId() + "", mCurrentLatLng, new ResponseListener<PackageTakeBean>()
                {
                    @Override
                    public void onFinish(List<PackageTakeBean> packageBean, Object callback)
                    {
                        PackageTakeBean bean;
                        // Only the first entry of the response is read.
                        bean = packageBean.get(0);
                        // Any status other than 0 is ignored without feedback.
                        if (bean.getStatus() == 0) {
                            LOG_BIZ.operate(taskPackage.getId() + "", "领取任务包", "领取成功", "");
                            String successStr = "您已成功领取该任务包";
                            if (taskPackage.getTaskClassGroup() == TaskPackageBean.TaskClassGroup.POOR_ROAD) {
                                successStr = "道路验证任务领取成功";
                            }
                            // Example: maxTake 5 and took 2 append "，还可以再领取3个。".
                            successStr += "，还可以再领取" + (bean.getMaxTake() - bean.getTook()) + "个。";
                            UIUtils.showToast(CEApplication.mContext, successStr);
                            for (TaskPackageBean taskPackageBean : taskPackages) {
                                if (taskPackageBean.getId() == (long) callback) {
                                    taskPackageBean.setStatus(TaskPackageBean.TaskPackageStatus.EXECUTING.value());
                                    taskPackageBean.setCollector(UserManager.getInstance().getUserInfoId());
                                    taskPackageBean.setClaimed(1);

                                    // The end date is now plus collectcycle days. 60*60*24*1000 is
                                    // 86,400,000 ms, which fits in an int, and multiplying by the
                                    // long collectcycle makes the result long, so a cycle of 3
                                    // adds 259,200,000 ms. parseLong throws NumberFormatException
                                    // if the cycle text is not a number.
                                    long collectcycle = Long.parseLong(taskPackageBean.getCollectcycle());
                                    long endDate = System.currentTimeMillis()
                                            + 60 * 60 * 24 * 1000 * collectcycle;
                                    taskPackageBean.setEnddate(endDate);
                                    mPage.getDialogTaskBottom().setTaskInfo(taskPackageBean);
                                    // Offline data is requested for the package's first adcode
                                    // only. The list needs at least one entry, since get(0) throws
                                    // on an empty list.
                                    List<AdcodeBean> adcodes = taskPackageBean.getAdcodes();
                                    String cityCode = adcodes.get(0).getCityCode();
                                    String cityName = adcodes.get(0).getCityName();
                                    taskDataBiz.opreateFullAmountOfflineData(cityCode, cityName, taskPackageBean.getId(), 1);
                                    break;
                                }
                            }
                            //更换地图上点的状态
                            taskController.setTaskPackageClaimedState(((Long) callback).longValue(), 1);
                        }
                    }

                    @Override
                    public void onError(ErrorBean error, Object call)
                    {
                        UIUtils.showToast(CEApplication.mContext, error.getDescription());
                        LOG_BIZ.operate(taskPackage.getId() + "", "领取任务包", "领取失败," + error.getDescription(), "");
                    }
                }, taskPackage.getId());
            }
        });
    }

    /**
     * Fetches the activity list and picks the first entry that is active and either matches the
     * current city code or has code "0" (nationwide), then shows its tip. List order decides
     * between the two kinds. With no entries, or with no match by the last entry, it falls back to
     * getBanner, as it also does on a request error. Example: entries [inactive nationwide, active
     * current city] show the city tip with countryActivity false.
     */
    private void setYelloTipVisibleOrGone() {
        requestBiz.getAcitivityCitys(new ResponseListener<ActiveDisplayBean>()
        {
            @Override
            public void onFinish(List<ActiveDisplayBean> t, Object callback)
            {
                activies = t;
                if (activies == null || activies.size() == 0) { //无活动，去取Banner活动
                    countryActivity = false;
                    getBanner();
                    return;
                }

                //是否需要黄色Tip
                for (int i = 0; i < activies.size(); i++) {
                    ActiveDisplayBean activityTemp = activies.get(i);
                    // The adcode is turned into a string by concatenation so it can be compared
                    // with mAdcode and with "0".
                    String adcodeTemp = "" + activityTemp.getAdCode();

                    if (adcodeTemp.equals(mAdcode)  //adcode对应
                            && activityTemp.getIsActive() == 1) {
                        countryActivity = false;
                        setActivityTip(activityTemp);
                        break;
                    } else if ("0".equals(adcodeTemp)
                            && activityTemp.getIsActive() == 1) { //全国活动
                        countryActivity = true;
                        setActivityTip(activityTemp);
                        break;
                    } else {

                        // Reaching the last index without a match means no activity tip applies.
                        if (i ==  activies.size() - 1) { //取不到黄色值，去取Banner活动
                            countryActivity = false;
                            getBanner();
                        }
                    }
                }

            }

            @Override
            public void onError(ErrorBean error, Object callback)
            {
                LOG_BIZ.e("getAcitivityCitys:" + error.getDescription());
                getBanner();
            }
        }, null);
    }

    /**
     * Refreshes the offline province/city table at most once per day and app version. When both
     * stored markers match and the table has provinces, the download icon is enabled at once.
     * Otherwise the version is stored first, then the list is fetched and saved on a background
     * thread. The date is stored only after saving, so a failed fetch leaves the date stale and
     * the next start tries again. The icon is enabled after saving or on error.
     */
    private void initOfflineCityData() {
        String currentVersionName = Utils.getVersion();
        String versionName = SharedPreferencesUtil.getValueWithKey(
                "app_version");
        final String nowDate = DateUtil.getNowDate();
        String historyDate = SharedPreferencesUtil.getValueWithKey(
                "roadcity_update_time");
        List<OfflineProvince> oprovince = DatabaseManager.getInstance().queryAllProvince();
        if (versionName.equals(currentVersionName) && nowDate.equals(historyDate)
                && oprovince.size() != 0) {
            mPage.getIvDownload().setClickable(true);
            mPage.getIvDownload().setImageResource(R.drawable.ic_download);
        } else {
            SharedPreferencesUtil.setValues("app_version", currentVersionName);

            RequestBiz requestBiz = new RequestBiz(CEApplication.mContext);
            requestBiz.getProvinceCitiesList(new ResponseListener<ProvinceCitiesBean>() {
                @Override
                public void onFinish(final List<ProvinceCitiesBean> province1,
                                     Object callback) {

                    // Deleting and re-inserting every province and city runs off the main thread
                    // inside doInBackground.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            saveProvinceAndCities(province1);
                            SharedPreferencesUtil.setValues(
                                    "roadcity_update_time", nowDate);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // The page may be gone by the time saving ends; in that case the icon
                            // is left alone.
                            if (mPage == null || mPage.getActivity() == null
                                    || mPage.getActivity().isFinishing()) {
                                return;
                            }
                            // onPostExecute already runs on the main thread, so runOnUiThread runs
                            // the Runnable immediately.
                            mPage.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPage.getIvDownload().setClickable(true);
                                    mPage.getIvDownload().setImageResource(R.drawable.ic_download);
                                }
                            });
                        }
                    }.execute();

                }

                @Override
                public void onError(ErrorBean errorBean, Object callback) {
                    UIUtils.showToast(activity, errorBean.getDescription());
                    mPage.getIvDownload().setClickable(true);
                    mPage.getIvDownload().setImageResource(R.drawable.ic_download);
                }
            }, null);
        }
    }

    /**
     * Re-evaluates the cached activity list for the current city without a new request; it is
     * called after a city change. Each entry before the first match hides the tip and clears
     * isHaveActivity and countryActivity. A city match sets isHaveActivity and shows that tip. A
     * nationwide match (code "0") sets countryActivity, leaves isHaveActivity as the earlier
     * entries left it, and shows its tip. With no cached list nothing changes, and there is no
     * banner fallback here.
     */
    final void setYellowTip() {
        //是否需要黄色Tip
        if (activies != null && activies.size() > 0) {
            for (int i = 0; i < activies.size(); i++) {
                ActiveDisplayBean activityTemp = activies.get(i);
                String adcodeTemp = "" + activityTemp.getAdCode();

                if (adcodeTemp.equals(mAdcode)  //adcode对应
                        && activityTemp.getIsActive() == 1) {
                    isHaveActivity = true;
                    countryActivity = false;
                    setActivityTip(activityTemp);
                    break;
                } else if ("0".equals(adcodeTemp)
                        && activityTemp.getIsActive() == 1) { //全国活动
                    countryActivity = true;
                    setActivityTip(activityTemp);
                    break;
                } else {
                    isHaveActivity = false;
                    countryActivity = false;
                    mPage.getRlActivityNewTip().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows an activity tip. The yellow layer and red dot appear only if the user has not
     * dismissed them. The detail text is made visible, the new icon is hidden, and the tip text is
     * set from the entry's description.
     */
    final void setActivityTip(ActiveDisplayBean activityTemp) {
        setYelloTipVisible();
        mPage.getTvActivityDetail().setVisibility(View.VISIBLE);
        mPage.getIvActivityNewIcon().setVisibility(View.GONE);
        setSmallRedDotVisible();
        mPage.getTvActivityNewTip().setText(activityTemp.getDescription());
    }

    /**
     * A null or blank name, such as "  ", shows the pleaseselect string instead.
     */
    final void setCity(String currentCityName, String adcode) {
        if (currentCityName == null || "".equals(currentCityName.trim())) {
            mPage.getTvCity().setText(CEApplication.mContext.getResources().getString(
                    R.string.pleaseselect));
        } else {
            mPage.getTvCity().setText(currentCityName);
        }

    }


    /**
     * Public entry that reloads the current city's tasks and schedules the prompt check after 2 s
     * and the tip focus after 5 s. After onStop has cleared the handler, only the reload runs.
     */
    public void getTaskByAdcodeForPresenter() {

        getTaskByAdcode(mCityCollectMode, mAdcode, mLatLng);
        if (mHandlerMessage != null) {
            mHandlerMessage.sendEmptyMessageDelayed(MSG_SHOW_PROMPT, 2000); //2秒后弹框
            mHandlerMessage.sendEmptyMessageDelayed(MSG_FOCUS_ACTIVITY, 5000); //5秒后设置活动tips可获取焦点
        }
    }

    private static final int MSG_SHOW_PROMPT = 2;
    private static final int MSG_FOCUS_ACTIVITY = 1;
    /**
     * Runs the delayed UI steps scheduled from getTaskByAdcodeForPresenter. Each message is
     * dropped when the activity is gone or finishing.
     */
    private Handler mHandlerMessage = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mPage.getActivity() == null
                    || mPage.getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_PROMPT: // 显示领取任务包提示
                    checkShowPrompt();
                    break;
                case MSG_FOCUS_ACTIVITY: // 活动出现时，引导触屏
                    mPage.getTvActivityNewTip().setFocusable(true);
                    mPage.getTvActivityNewTip().requestFocus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Removes both pending messages and drops the handler, so a stopped page gets no delayed
     * prompt or focus change.
     */
    @Override
    public void onStop() {
        if (mHandlerMessage != null) {
            mHandlerMessage.removeMessages(MSG_FOCUS_ACTIVITY);
            mHandlerMessage.removeMessages(MSG_SHOW_PROMPT);
            mHandlerMessage = null;
        }
        super.onStop();
    }

    /**
     * Loads a city's tasks by collect mode, which is passed as color. Negative modes, such as the
     * initial -1, do nothing. Mode 0 switches the bottom dialog to the package layout and hides it
     * until a package is picked; any other mode shows the task layout. The personal mode loads
     * mileage; every other mode loads packages around latlng.
     */
    public void getTaskByAdcode(final int color, final String adcode, final LatLng latlng) {
        if (color < 0) {
            return;
        }
        mPage.getDialogTaskBottom().setLayoutVisibility(
                color == 0
                        ? TaskBottomDialog.LayoutVisibility.PACKAGE
                        : TaskBottomDialog.LayoutVisibility.TASK);
        mPage.getDialogTaskBottom().setVisibility(color == 0
                ? View.GONE
                : View.VISIBLE);
        if (color == TaskPackageBean.TaskPackageClass.TASK_PERSONAL.value()) {
            getOnlineMilesByCity(adcode);
        } else {
            getTaskPackagesByCity(adcode, latlng);
        }

    }


    /**
     * 显示活动的黄色背景浮层
     */
    final void setYelloTipVisible() {
        // Once the user has closed the tip, it stays hidden for the rest of this presenter's life.
        if (!isYelloTipClicked) {
            mPage.getRlActivityNewTip().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置活动的小红点可见
     */
    final void setSmallRedDotVisible() {
        // After the user has tapped the activity icon, the red dot is not shown again by this
        // presenter.
        if (!isRedDotClicked) {
            mPage.getIvActivityNew().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 得到Banner
     */
    final void getBanner() {
        // Shows the red dot if any banner link is missing from the locally saved URLs. It shows
        // the first banner's description in the yellow tip unless that banner's display weight
        // equals the saved weight, which the close and open handlers store. Example: saved weight
        // 3 with a first item of weight 5 shows the tip; a first item of weight 3 hides it. An
        // empty list changes nothing.
        requestBiz.getBanner(new ResponseListener<BannerItemBean>()
        {
            @Override
            public void onFinish(List<BannerItemBean> list, Object callback)
            {
                if (list ==null ||list.size() ==0) {
                    return;
                }

                //有本地未保存过的linkurl时显示小红点
                List<String> bannerUrls = SharedPreferencesUtil.getBannerUrls();
                for (BannerItemBean bannerItemBean : list) {
                    if (!bannerUrls.contains(bannerItemBean.getLinkUrl())) {
                        setSmallRedDotVisible();
                        break;
                    }
                }

                //设置黄色背景活动框
                //Banner的权重与本地保存的权重作比较，不同才显示
                if (list != null && list.size() > 0) {

                    // The first item of the response is taken as the tip source and kept for the
                    // click handlers.
                    weightMaxItem = list.get(0);
                    int displayweight = weightMaxItem.getDisplayweight();
                    if (SharedPreferencesUtil.getBannerTip() != displayweight) {
                        setYelloTipVisible();
                        // Banner tips hide the detail text and the new icon, unlike activity tips.
                        mPage.getTvActivityDetail().setVisibility(View.GONE);
                        mPage.getIvActivityNewIcon().setVisibility(View.GONE);
                        //赋值TV
                        if (!TextUtils.isEmpty(weightMaxItem.getDesc())) {
                            mPage.getTvActivityNewTip().setText(weightMaxItem.getDesc());
                        }
                    } else {
                        mPage.getRlActivityNewTip().setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(ErrorBean error, Object callback) {
                UIUtils.showToast(CEApplication.mContext, error.getDescription());
            }
        }, null);
    }

    /**
     * Replaces the stored tables. All provinces and cities are deleted first. Then each province
     * is inserted, and its cities are stored with the returned row id as their province id. A
     * province whose insert returns -1 is skipped together with its cities. initOfflineCityData
     * calls this on a background thread.
     */
    final void saveProvinceAndCities(List<ProvinceCitiesBean> province) {
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        databaseManager.delAllProvince();
        databaseManager.delAllCity();
        for (ProvinceCitiesBean provincePart : province) {
            OfflineProvince offlineProvince = new OfflineProvince();
            offlineProvince.setProvinceName(provincePart.getProvinceName());
            long privinceId = databaseManager.insertToProvince(offlineProvince);
            if (privinceId == -1) {
                continue;
            }
            List<CityBean> cities = provincePart.getCities();
            for (CityBean city : cities) {

                RoadDownloadBean roadCity = new RoadDownloadBean();
                roadCity.setProId(privinceId);
                roadCity.setAdcode(city.getAdcode());
                roadCity.setCity(city.getName());
                roadCity.setAmapcity(city.getAmapCity2());
                roadCity.setSize(city.getSize());
                roadCity.setVersion(city.getVersion());
                roadCity.setTask_status(city.getTaskState());
                roadCity.setCenterX(city.getCenterX());
                roadCity.setCenterY(city.getCenterY());

                databaseManager.insertToCity(roadCity);
            }
        }
    }

    /**
     * Personal-mode loading: clears the map's packages first, then fetches the city's online
     * mileage. The bottom dialog gets the mileage and an action that opens TaskExecuteActivity
     * with the personal class, the current map point, id 0, no package list and this adcode. Only
     * when mileage is above 0 is a single placeholder package (id 0, personal class) drawn.
     */
    private void getOnlineMilesByCity(final String adcode) {
        taskController.setTaskPackages(null, adcode,
                TaskPackageBean.TaskPackageClass.TASK_ALL.value());

        requestBiz.getOnLineMilesByCity(adcode, new ResponseListener<GeneralTaskBean>()
        {
            @Override
            public void onFinish(List<GeneralTaskBean> generalTaskBeans, Object callback)
            {
                if (mPage.getActivity() == null || mPage.getActivity().isFinishing()) {
                    return;
                }
                // Only the first response entry is read.
                mPage.getDialogTaskBottom().setGeneralTaskMiles(generalTaskBeans.get(0).getTaskMiles(),
                        adcode);
                mPage.getDialogTaskBottom().setTaskInfo(null);
                mPage.getDialogTaskBottom().setTaskAction(new TaskBottomDialog.TaskAction() {
                    @Override
                    public void onTaskAction(TaskPackageBean taskPackageBean) {
                        Intent intent = new Intent(activity, TaskExecuteActivity.class);
                        Log.i("TAG2", "out latLng: " + mLatLng);
                        intent.putExtra("main_intent_data",
                                new TaskExecuteIntentData(
                                        TaskPackageBean.TaskPackageClass.TASK_PERSONAL.value(),
                                        mLatLng.latitude, mLatLng.longitude,
                                        0, null, adcode, null));
                        mPage.startActivity(intent);
                    }
                });
                if (generalTaskBeans.get(0).getTaskMiles() > 0) {
                    List<TaskPackageBean> beansTask = new ArrayList<>();
                    TaskPackageBean taskPackageBean = new TaskPackageBean();
                    taskPackageBean.setId(0);
                    taskPackageBean.setTaskClasses(TaskPackageBean.TaskPackageClass.TASK_PERSONAL.value());
                    beansTask.add(taskPackageBean);
                    taskController.setTaskPackages(beansTask, adcode,
                            TaskPackageBean.TaskPackageClass.TASK_PERSONAL.value());
                }
            }

            @Override
            public void onError(ErrorBean errorBean, Object callback) {
                if (errorBean != null) {
                    UIUtils.showToast(CEApplication.mContext, errorBean.getDescription());
                }
            }
        }, adcode);
    }

    /**
     * 按城市获取任务包并显示在地图上
     *
     * @param adcode 城市编码
     * @param currentLatLng 中心点
     */
    private void getTaskPackagesByCity(final String adcode, final LatLng currentLatLng) {
        // The center is sent multiplied by 3600, like the other package requests.
        requestBiz.getPackagesByCity(adcode, currentLatLng.longitude * 3600f,
                currentLatLng.latitude * 3600f, new ResponseListener<PackageDataBean>()
        {
            @Override
            public void onFinish(List<PackageDataBean> packageBeans, Object callback)
            {
                if (mPage.getActivity() == null
                        || mPage.getActivity().isFinishing())
                {
                    return;
                }
                if (packageBeans == null || packageBeans.size() <= 0
                        || packageBeans.get(0) == null) {
                    return;
                }
                List<TaskPackageBean> beans = new ArrayList<>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                List<String> strings = new ArrayList<>();
                // Every package gets the same two-entry adcode list: the callback value's text and
                // cityName. cityName is assigned only in onActivityResultForPresenter, so it is
                // null before a city is picked.
                strings.add(callback.toString());
                strings.add(cityName);
                List<PackageBean> packageBeanList = packageBeans.get(0).getList();

                // Maps each used coordinate pair to itself to detect packages drawn at the same
                // spot. Pair compares both members, so equal coordinates collide.
                Map<Pair, Pair> overlapXYMap = new HashMap<>(MAP_COUNT);
                if (packageBeanList != null && packageBeanList.size() > 0)
                {
                    for (int i = 0; i < packageBeanList.size(); i++)
                    {
                        PackageBean packageBean = packageBeanList.get(i);
                        packageBean.setAdcodes(strings);
                        Pair<Double, Double> xyPair = new Pair(packageBean.getXycoord()[0],
                                packageBean.getXycoord()[1]);

                        //key重复时偏移值计算
                        if (overlapXYMap.containsKey(xyPair)) {
                            // A repeated position moves by a fixed step along x, then steps y down
                            // by the same amount until the pair is free. Example with step d and
                            // three packages at (100, 200): the first keeps its spot, the second
                            // goes to (100+d, 200), and the third finds that taken and goes to
                            // (100+d, 200-d). The array from getXycoord is changed in place and
                            // set back.
                            double[] xycoord = packageBean.getXycoord();
                            xycoord[0]+= 8.47457627118644;
                            Pair<Double, Double> pair = new Pair(xycoord[0], xycoord[1]);
                            while (overlapXYMap.get(pair) != null) {
                                // Stored values equal their keys, so this check holds whenever the
                                // pair is present, and the loop steps again.
                                if (overlapXYMap.get(pair).first.equals(xycoord[0]) && overlapXYMap.get(pair).second.equals(xycoord[1])) {
                                    xycoord[1] -= 8.47457627118644;
                                    pair = new Pair<>(xycoord[0], xycoord[1]);
                                } else {
                                    break;
                                }
                            }
                            overlapXYMap.put(pair, pair);
                            packageBean.setXycoord(xycoord);
                        } else {
                            overlapXYMap.put(xyPair, xyPair);
                        }
                        beans.add(packageBean.toTaskPackageBean());

                        // Only the first MAP_COUNT (10) packages shape the camera bounds; later
                        // ones are drawn but not fitted. A city with 25 packages therefore fits to
                        // its first 10.
                        if (i < MAP_COUNT) {
                            builder.include(new LatLng(packageBean.getXycoord()[1] / 3600,
                                    packageBean.getXycoord()[0] / 3600));
                        }
                    }
                } else {
                    // A city with no packages shows the bottom dialog with zero mileage.
                    mPage.getDialogTaskBottom().setVisibility(View.VISIBLE);
                    mPage.getDialogTaskBottom().setGeneralTaskMiles(0, adcode);
                }

                overlapXYMap.clear();
                //移动屏幕范围，具体范围现在定为前10个
                if (beans.size() > 0) {
                    // The flag set before moveCamera keeps onCameraChanged from re-resolving the
                    // city during this fit; the delayed message 0 clears it after 1000 ms. The
                    // padding is 12.
                    LatLngBounds build = builder.build();
                    isCameraChangedByNewLatLngBounds = true;
                    mPage.getaMap().moveCamera(CameraUpdateFactory.newLatLngBounds(build, 12));
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }
                taskController.setTaskPackages(beans, adcode,
                        TaskPackageBean.TaskPackageClass.TASK_ALL.value());
            }

            @Override
            public void onError(ErrorBean errorBean, Object callback)
            {
                UIUtils.showToast(CEApplication.mContext, errorBean.getDescription());
            }
        }, adcode);
    }

    /**
     * 显示提示图片
     */
    private void showPrompt() {
        // The button icon switches to close while the dialog is open, and the dismiss listener
        // restores the help icon.
        mPage.getIvTakePackagePrompt().setImageResource(R.drawable.close);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        TakePackageDialog dialog = new TakePackageDialog(activity);
        dialog.setmOnDismissListener(new TakePackageDialog.OnDismissListener() {
            @Override
            public void dialogDismiss() {
                mPage.getIvTakePackagePrompt().setImageResource(R.drawable.help);
            }
        });

        // The dialog is placed using the button's top-left screen coordinates and the display
        // width in pixels.
        int[] leftTopLocation = new int[2];
        mPage.getIvTakePackagePrompt().getLocationOnScreen(leftTopLocation);
        int pixelsRt_x = leftTopLocation[0];
        int pixelsRt_y = leftTopLocation[1];

        WindowManager windowManager = (WindowManager) activity.getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int pixelsWidth = displayMetrics.widthPixels;

        dialog.showDialog(pixelsRt_x, pixelsRt_y, pixelsWidth);
    }

    /**
     * Applies a city chosen in CityActivity. Name, code, center and collect mode come from the
     * result extras and replace the current city state before the label and tip update. The
     * center, stored multiplied by 3600, is divided back into degrees (y latitude, x longitude),
     * and the map jumps there at zoom 12. The city outline is then requested. mAdcode must be
     * numeric, since Integer.parseInt throws NumberFormatException otherwise. Tasks reload only
     * when at least one polygon comes back.
     */
    public void onActivityResultForPresenter(Intent data) {
        Bundle bundle = data.getExtras();
        cityName = bundle.getString("city_name");
        mAdcode = bundle.getString("city_code");
        centerX = bundle.getDouble("city_center_x");
        centerY = bundle.getDouble("city_center_y");
        mCityCollectMode = bundle.getInt("city_collect_mode");
        setCity(cityName, mAdcode);
        setYellowTip();
        // Example: centerY 144000 and centerX 432000 give latitude 40.0 and longitude 120.0.
        mLatLng = new LatLng(centerY / 3600, centerX / 3600);
        // mAdcode and mCityCollectMode are already updated, so a camera callback here stops in
        // getCityCode if the center resolves to the same city and mode.
        mPage.getaMap().moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 12));
        if (!TextUtils.isEmpty(mAdcode)) {
            requestBiz.getPolygon(Integer.parseInt(mAdcode), new ResponseListener<PolygonBean>() {
                @Override
                public void onFinish(List<PolygonBean> polygonBeans, Object callback) {
                    if (mPage.getActivity() == null
                            || mPage.getActivity().isFinishing()) {
                        return;
                    }
                    if (polygonBeans != null && polygonBeans.size() > 0) {
                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (PolygonBean polygonTemp : polygonBeans) {
                            // Points from every polygon go into one builder, so the bounds cover
                            // all of them.
                            for (double[] coord : polygonTemp.getCoordinates().getCoordinates()) {
                                builder.include(new LatLng(coord[1] / 3600, coord[0] / 3600));
                            }
                        }
                        //移动屏幕范围，存在多个围栏，取最大范围
                        LatLngBounds build = builder.build();
                        mPage.getaMap().moveCamera(CameraUpdateFactory.newLatLngBounds(build, 12));
                        // Tasks are centered on the city center, not on the fitted bounds.
                        getTaskByAdcode(mCityCollectMode, mAdcode, new LatLng(centerY / 3600, centerX / 3600));
                    }
                }

                @Override
                public void onError(ErrorBean errorBean, Object callback) {
                    // Failures are only logged, and only in debug builds.
                    if (Logger.DBG) {
                        LOG_BIZ.e("getCityPolygonWityAdcode error:" + errorBean.getDescription());
                    }
                }
            }, mAdcode);
        } else if (Logger.DBG) {
            LOG_BIZ.e("mAdcode:" + mAdcode);
        }
    }

    public TaskGetController getTaskController() {
        return taskController;
    }

    /**
     * 检测是否有标记显示弹框
     */
    final void checkShowPrompt() {
        // Shows the take-package prompt only on the first tab, only at or after hour POP_HOUR (18)
        // local time, and only once per app version. The key includes Utils.getVersion(), so a new
        // version prompts again. Example: 17:59 returns, 18:00 continues. The marker is written
        // right after showing, so later checks return early.
        if (CEApplication.currentTabIndex != 0) {
            return;
        }

        /**  每天18点后才会显示 */
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour < POP_HOUR) {
            return;
        }

        String accessKey = "take_package_dialog" + Utils.getVersion();

        String accessValue = SharedPreferencesUtil.getValueWithKey(accessKey);
        if (!TextUtils.isEmpty(accessValue) && !TextUtils.equals(accessValue, "")) {
            return;
        }
        showPrompt();

        SharedPreferencesUtil.setValues(accessKey, "dont prompt again");

    }

    /**
     * Set only from the city picker result; cityName also labels packages in
     * getTaskPackagesByCity. centerX and centerY are on the same 3600 scale as package
     * coordinates.
     */
    String cityName;
    double centerY, centerX;
    private static final int POP_HOUR = 18;

    /**
     * Dispatches the screen's clicks by view id; most branches record an analytics event before
     * acting.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.city_line_layout:
                MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_city_line_layout");
                intent.setClass(activity, CityActivity.class);
                // The picked city comes back through onActivityResultForPresenter.
                mPage.startActivityForResult(intent, mPage.REQUEST_CODE);
                break;

            case R.id.iv_download:
                // initOfflineCityData makes the icon clickable once the offline city table is
                // ready or its fetch failed.
                if (mPage.getIvDownload().isClickable()) {
                    MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_iv_download");
                    intent.setClass(activity, OfflineMapActivity.class);
                    mPage.startActivity(intent);
                }
                break;

            case R.id.mPromptBtn:
                MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_mPromptBtn");
                showPrompt();
                break;

            case R.id.mRefreshBtn:
                MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_mRefreshBtn");
                // Refresh reloads packages only when both a city and a map point are known, and it
                // hides the bottom dialog either way.
                if (!TextUtils.isEmpty(mAdcode) && mLatLng != null) {
                    getTaskPackagesByCity(mAdcode, mLatLng);
                }
                if (mPage.getDialogTaskBottom() != null && mPage.getDialogTaskBottom().isShown()) {
                    mPage.getDialogTaskBottom().setVisibility(View.GONE);
                }
                break;

            case R.id.mLocationBtn:
                MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_mLocationBtn");
                // Uses the last known location from the map location source; without one, a toast
                // says there is no location.
                Location location = CeLocationFactory.createLocation(LocationType.AMAP).getLastLocation();
                if (location != null) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    taskController.changeMapCamera(latLng);
                } else {
                    ShowSingleToastUtil.getInstance().showTextToast(CEApplication.mContext.
                            getResources().getString(R.string.not_location), CEApplication.mContext);
                }
                break;

            case R.id.iv_activity:
                MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_iv_activity");
                intent.setClass(activity, BannerActivity.class);
                mPage.startActivity(intent);

                // setSmallRedDotVisible checks this flag, so the red dot stays hidden from now on.
                isRedDotClicked = true;
                mPage.getIvActivityNew().setVisibility(View.GONE);
                break;

            case R.id.rl_activity_new_tip: //上活动banner的浮层
                MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_rl_activity_new_tip");

                // A banner tip with no city activity opens the banner link and saves its weight,
                // so getBanner keeps it hidden afterwards. A nationwide activity opens the banner
                // list. Otherwise AgreeActivity opens with a fixed page and type 12.
                if (weightMaxItem != null && !isHaveActivity) {
                    mPage.getRlActivityNewTip().setVisibility(View.GONE);

                    SharedPreferencesUtil.setBannerTip(weightMaxItem.getDisplayweight());
                    Intent intent1 = new Intent(activity, BannerWebActivity.class);
                    intent1.putExtra("url", weightMaxItem.getLinkUrl());
                    mPage.startActivity(intent1);
                } else if (countryActivity) { //全国活动进入banner
                    Intent intent1 = new Intent(activity, BannerActivity.class);
                    mPage.startActivity(intent1);
                } else {
                    Intent intent1 = new Intent(activity, AgreeActivity.class);
                    intent1.putExtra("agree_url",
                            "https://campaign.example/activities/index.html");
                    intent1.putExtra("agree_type", 12);
                    mPage.startActivity(intent1);
                }

                break;

            case R.id.iv_activity_new_close: //黄色banner上的删除
                MobclickAgent.onEvent(activity, "GetTaskFragmentPresenter_iv_activity_new_close");

                // Saving the weight keeps the same banner from reappearing in getBanner. The flag
                // stops setYelloTipVisible from showing any tip again.
                if (weightMaxItem != null) {
                    SharedPreferencesUtil.setBannerTip(weightMaxItem.getDisplayweight());
                }
                isYelloTipClicked = true; //用户点了删除
                mPage.getRlActivityNewTip().setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
