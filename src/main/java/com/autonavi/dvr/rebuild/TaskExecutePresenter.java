/*
 * Runs the task-execution screen. It reads the task packages passed in the launching intent,
 * builds a pricing helper, a map renderer (RenderTaskController) and a capture wrapper
 * (TaskWrapper), and connects them to GPS callbacks, map camera events, button clicks and a voice
 * wake-up listener. Each location fix goes through onLocationChanged into both controllers, while
 * camera moves go to the renderer and map clicks go to the capture wrapper. The three parts
 * exchange messages through the MsgBoxer registry under the RENDER, EXECUTE and MAIN types, and
 * MAIN messages come back through callback. initData must run before the listeners and click
 * handlers, because they use the fields it fills. viewState holds a numeric screen mode that the
 * click handlers switch and the legend listener reads.
 */
package com.autonavi.dvr.rebuild;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.common.log.Logger;
import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.common.mvp.IPresenter;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.PhotoReviewActivity;
import com.autonavi.dvr.activity.TaskExecuteActivity;
import com.autonavi.dvr.bean.AdcodeBean;
import com.autonavi.dvr.bean.errorreport.ErrorReportPicBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.bean.legend.RangePriceBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.biz.TaskPriceBiz;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.feedback.Feedback;
import com.autonavi.dvr.location.CeLocation;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.location.OnLocationChangeListener;
import com.autonavi.dvr.manager.MediaPlayManager;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.persistence.DataCacheManager;
import com.autonavi.dvr.persistence.wrapper.CacheWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.inter.PreviewCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.rebuild.util.ViewState;
import com.autonavi.dvr.render.manager.LegendManager;
import com.autonavi.dvr.utils.DateUtil;
import com.autonavi.dvr.utils.DeviceModelUtil;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.MapUtil;
import com.autonavi.dvr.utils.RootCheckUtils;
import com.autonavi.dvr.utils.ScreenUtil;
import com.autonavi.dvr.utils.SettingsUtil;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.SunDownAndUpUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.view.ErrorReportBrowerDialog;
import com.autonavi.dvr.view.ErrorReportDialog;
import com.cyrano.voicewakeuper.CyranoVoiceWakeuperListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.VoiceWakeuper;
import unnamed.WakeupResult;

public class TaskExecutePresenter extends AbstractPresenter<TaskExecuteActivity>
        implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener, IPresenter, OnLocationChangeListener, IMsgCallBack, ErrorReportBrowerDialog.ErrorRepBrowerOnclickListener, ErrorReportDialog.ErrorReportListener {
    static final Logger log = Logger.getLogger(TaskExecutePresenter.class.getSimpleName());
    /**
     * Set to true by closePreviewWindow when the small preview is hidden; openPreviewWindow and
     * both iv_full branches clear it, and iv_close reads it to decide which way to toggle.
     */
    private boolean isClose;
    /**
     * Numeric screen mode. The handlers in this class set it to 1 through 5: 1 for map or small
     * preview, 2 for full preview, 3 or 4 when guid_but starts the camera, and 5 while
     * PhotoReviewActivity is open.
     */
    final ViewState viewState;
    /**
     * Message code posted 60 s after a trip starts; stopCollectingSet and removeSpeedPromptMessage
     * cancel it.
     */
    private static final int SPEED_PROMPT = 1;

    CeLocation mCELocation;
    private Calendar gpsCalendar;
    TaskExecuteIntentData intentData;
    RenderTaskController renderTaskController;
    TaskWrapper taskWrapper;
    MsgBoxer msgBoxer;
    /**
     * Time of the last guid_but tap that was allowed to open the camera, used as a 2-second
     * debounce shared by both camera branches.
     */
    private long exitTime = 0;
    /**
     * Brightness step counter whose value mod 4 picks the level in setLightChange (0 full, 1 three
     * quarters, 2 half, 3 quarter); the value 2 matches the halved brightness that initData
     * applies.
     */
    private int mLigntControlIndex;

    public boolean isClose() {
        return isClose;
    }

    public int getViewState() {
        return viewState.getState();
    }

    /**
     * Static, so it holds no reference to the presenter. A SPEED_PROMPT message plays the quality
     * clip through the shared MediaPlayManager, and any other code is ignored. The no-argument
     * Handler constructor binds to the Looper of the thread that creates it, which is the thread
     * that runs initData.
     */
    public static class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SPEED_PROMPT:
                    MediaPlayManager.getInstance(CEApplication.mContext).toStartPlay(R.raw.quality);
                    break;
                default:
                    break;
            }
        }
    }

    private MyHandler myHandler;

    /**
     * Needs initData to have run, because myHandler is created there; removing the message stops a
     * quality clip that has not yet played.
     */
    public void removeSpeedPromptMessage() {
        myHandler.removeMessages(SPEED_PROMPT);
    }

    /**
     * The current music volume is saved in mOlderVolume and the stream is then raised to its
     * maximum without UI flags; onDestroy writes the saved value back.
     */
    public TaskExecutePresenter(TaskExecuteActivity activity) {
        super(activity);
        mLigntControlIndex = 2;
        msgBoxer = MsgBoxer.getInstance();
        mOlderVolume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        viewState = new ViewState();
    }

    /**
     * This initializer runs before the constructor body, so the volume the constructor saves is
     * not overwritten by the 0.
     */
    private int mOlderVolume = 0;

    /**
     * Call this once after construction. It fills intentData, packageID, adcodes, the controllers
     * and the handler, then registers the listeners that read them.
     */
    public void initData() {
        final Context appContext = mPage.getApplicationContext();
        gpsCalendar = Calendar.getInstance();
        myHandler = new MyHandler();
        // Starts from an empty cache; finish() clears it again when the screen is left.
        CacheWrapper.clearCache();
        mCELocation = CeLocationFactory.createLocation(LocationType.GPS);
        // From here on, GPS status, NMEA time, failures and fixes arrive in the
        // OnLocationChangeListener methods below.
        mCELocation.addLocationListener(this);
        intentData = (TaskExecuteIntentData) mPage.getIntent().getSerializableExtra("main_intent_data");
        // TaskClassGroup.valueOf(int) maps the task class number to its group.
        if(TaskPackageBean.TaskClassGroup.valueOf(intentData.getTaskClass())==TaskPackageBean.TaskClassGroup.PERSONAL
                || TaskPackageBean.TaskClassGroup.valueOf(intentData.getTaskClass())==TaskPackageBean.TaskClassGroup.MAJOR){
            // Personal and major task classes get no error-report entry; a second check with the
            // same condition further down also hides the button.
            mPage.setErrorReportVisibilityGone();
        }
        mPage.setmCollectContentDesc(intentData.getCollectContentDesc());
        // The current screen brightness becomes the 100% reference and the page starts at half of
        // it, e.g. 200 gives 100. That is why mLigntControlIndex is 2.
        mCurrentBright = ScreenUtil.getScreenBrightness(appContext);
        ScreenUtil.setScreenBrightness(mPage, mCurrentBright / 2);
        mLigntControlIndex = 2;
        // Maps package id to (unit task price, total); TaskPriceBiz uses it for per-package
        // pricing.
        Map<Long, Pair<Float, Double>> taskPackagePriceMap = new HashMap<Long, Pair<Float, Double>>();
        // Stays 0 when no package id equals the intent's task package id, and then the legend
        // range is looked up for price id 0.
        int legendPid = 0;
        List<TaskPackageBean> taskPackageBeans = (List<TaskPackageBean>) intentData.getTaskPackages();
        if (taskPackageBeans != null && taskPackageBeans.size() != 0) {
            // One slot per bean, in list order; slots for null beans stay 0.
            packageID = new long[taskPackageBeans.size()];
            boolean flag = false;
            for (int i = 0; i < taskPackageBeans.size(); i++) {
                TaskPackageBean bean = taskPackageBeans.get(i);
                if (bean != null) {
                    taskPackagePriceMap.put(bean.getId(), new Pair<Float, Double>(bean.getUnitTaskPrice(), bean.getTotal()));
                    long pid = bean.getId();
                    if (pid == intentData.getTaskPackageId()) {
                        legendPid = bean.getPriceId();
                    }
                    // Once any package that is not MAJOR is seen, flag stays true, so the
                    // cancrosspackage toast is shown at most once.
                    if (!flag && bean.getTaskClassGroup() != TaskPackageBean.TaskClassGroup.MAJOR) {
                        flag = true;
                    }
                    packageID[i] = pid;
                    List<AdcodeBean> adBeans = bean.getAdcodes();
                    // Only the first adcode's city code is collected per package; packages without
                    // adcodes add nothing, and duplicate codes are kept.
                    if (adBeans != null && adBeans.size() > 0) {
                        AdcodeBean adBean = adBeans.get(0);
                        String citycode = adBean.getCityCode();
                        adcodes.add(citycode);
                    }
                }
            }
            if (flag) {
                UIUtils.showToast(appContext, R.string.cancrosspackage);
            }
        }
        Log.i("TAG222222", "LatLng: " + intentData.getLatitude() + "," + intentData.getLongitude());
        // A coordinate of exactly 0 on either axis counts as no position, and the camera is left
        // where it is. The renderer below still receives the raw values.
        if (intentData.getLatitude() != 0 && intentData.getLongitude() != 0) {
            LatLng latLng = new LatLng(intentData.getLatitude(), intentData.getLongitude());
            mPage.getAmap().moveCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
        mPage.getAmap().setOnCameraChangeListener(this);
        mPage.getAmap().setOnMapLoadedListener(this);
        LegendManager manager = LegendManager.getInstance(appContext);
        RangePriceBean bean = manager.getRangePrices(legendPid);
        log.i("LegendRange: " + bean.toString());
        // The same TaskPriceBiz instance drives the renderer's colouring and the legend and rate
        // listeners set up in initLegendAndFinishRate.
        TaskPriceBiz priceBiz = new TaskPriceBiz(intentData.getTaskClass(), bean, taskPackagePriceMap);
        renderTaskController = new RenderTaskController(appContext, mPage.getMapView(), new LatLng(intentData.getLatitude(), intentData.getLongitude()), priceBiz, intentData.getPids());
        initLegendAndFinishRate(priceBiz);
        taskWrapper = new TaskWrapper(appContext, mPage.getSurfaceView());
        // MsgBoxer routes by type: RENDER messages reach renderTaskController, EXECUTE messages
        // reach taskWrapper, and MAIN messages reach callback in this class. unregisterMsgBox
        // removes all three.
        WeakReference<IMsgCallBack> ref = new WeakReference<IMsgCallBack>(renderTaskController);
        msgBoxer.register(MsgBoxer.Type.RENDER, ref.get());
        ref = new WeakReference<IMsgCallBack>(taskWrapper);
        msgBoxer.register(MsgBoxer.Type.EXECUTE, ref.get());
        ref = new WeakReference<IMsgCallBack>(this);
        msgBoxer.register(MsgBoxer.Type.MAIN, ref.get());
        if(TaskPackageBean.TaskClassGroup.valueOf(intentData.getTaskClass())==TaskPackageBean.TaskClassGroup.PERSONAL
                || TaskPackageBean.TaskClassGroup.valueOf(intentData.getTaskClass())==TaskPackageBean.TaskClassGroup.MAJOR){
            mPage.setErrorReportBtnVisibility(View.GONE);
        }
        // Any wake-up result, whatever its text, calls addPictures, which only marks an extra shot
        // while a trip is executing. The other listener events are ignored, and listening stops in
        // onDestroy.
        cyranoVoiceWakeuper = VoiceWakeuper.create(CEApplication.mContext, new CyranoVoiceWakeuperListener() {

            @Override
            public void onWakeuperResult(WakeupResult result) {
                result.getText();
                addPictures();
            }

            @Override
            public void onWakeuperBeginOfSpeech() {

            }

            @Override
            public void onWakeuperCanceled() {

            }

            @Override
            public void onWakeuperError(int errorCode) {

            }

            @Override
            public void onWakeuperStopListening() {

            }
        });
        cyranoVoiceWakeuper.startListening();
        // Both checks rely on packageID and intentData filled above.
        checkPackageRoadDB();
        chechkOfflineData();
    }

    /**
     * For each package id, opens its offline road database when the file exists, and shows a toast
     * naming the id when the file is missing or the database did not open. A null packageID,
     * meaning the intent carried no packages, skips all of it.
     */
    private void checkPackageRoadDB() {
        if (packageID == null) return;
        for (long pid : packageID) {
            if (FileUtil.isPackageRoadExist(String.valueOf(pid), CEApplication.mContext)) {
                DataCacheManager.getInstance(CEApplication.mContext).initRoadDB(String.valueOf(pid));
                if (!DataManager.getInstance(CEApplication.mContext).getRoadWrapper().isOpenedRoad(String.valueOf(pid))) {
                    log.e("数据库打开" + pid + "任务包离线路网文件失败");
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "打开" + pid + "任务包底图文件失败");
                }
            } else {
                log.e("未找到" + pid + "任务包离线路网文件");
                ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "未找到" + pid + "任务包底图文件");
            }
        }

    }

    /**
     * Calls offlineDataReminder once for each non-null intent package whose id is not among the
     * stored ids, so two missing packages trigger it twice. A null or empty stored list counts
     * every package as missing.
     */
    private void chechkOfflineData() {
        List<TaskPackageBean> taskPackageBeans = (List<TaskPackageBean>) intentData.getTaskPackages();
        List<Long> taskPackageIds = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getTaskPackageIds();
        if (taskPackageBeans == null) return;
        for (TaskPackageBean taskPackageBean : taskPackageBeans) {
            if (taskPackageBean == null) continue;
            if (taskPackageIds != null && taskPackageIds.size() > 0 && taskPackageIds.contains(taskPackageBean.getId())) continue;
            else {
                mPage.offlineDataReminder();
            }
        }
    }

    /**
     * Legend colour updates are applied only while viewState is 1, so changes that arrive in other
     * modes are dropped, not queued. A rate change plays the price sound and shows a per-kilometre
     * toast with the new price.
     */
    private void initLegendAndFinishRate(TaskPriceBiz priceBiz) {
        priceBiz.setOnTaskPriceColorChangeListener(new TaskPriceBiz.OnTaskPriceColorChangeListener() {
            @Override
            public void onChange(List<PriceColorBean> list) {
                if (viewState.getState() == 1) {
                    ((TaskExecuteActivity) mPage).initLegendView(list);
                }
            }
        });
        priceBiz.setOnTaskPackageRatePriceChangeListener(new TaskPriceBiz.OnTaskPackageRatePriceChangeListener() {
            @Override
            public void onChange(long taskPid, PriceColorBean colorBean) {
                log.i("taskPid: " + taskPid + " price: " + colorBean.getPrice());
                MediaPlayManager.getInstance(((TaskExecuteActivity) mPage).getApplication()).startPriceSound(colorBean.getPrice());
                ShowSingleToastUtil.getInstance().showGlobalToast(((TaskExecuteActivity) mPage).getApplication(), "现在开始每公里" + colorBean.getPrice() + "元喽");
            }
        });
    }

    private VoiceWakeuper cyranoVoiceWakeuper;

    /**
     * Last satellite count reported by the GPS source, passed to both controllers with every fix.
     * volatile makes writes from a callback thread visible to readers on other threads.
     */
    private volatile int mSatelliteCount = 0;
    /**
     * Read by onCameraChangeFinish and the errorReport button, which show the not_location toast
     * when it is false.
     */
    private volatile boolean gpsUsable = false;

    @Override
    public void onGpsStatusChanged(int count) {
        mSatelliteCount = count;
        // Four or more satellites count as usable: a count of 3 clears the flag and 4 sets it. A
        // location fix also sets it, in onLocationChanged.
        gpsUsable = count > 3;
    }

    @Override
    public void onNmeaReceived(long utcTime) {
        // Keeps a single Calendar instance updated with the NMEA UTC time; getGpsCalendar hands
        // out that same instance.
        gpsCalendar.setTimeInMillis(utcTime);
    }

    @Override
    public void onFail(int errorCode, String errorInfo) {
        ShowSingleToastUtil.getInstance().showTextToast(mPage.getApplicationContext().getResources().getString(R.string.not_location),
                mPage.getApplicationContext());
    }

    /**
     * Cleared after the first fix received while executing, and set back to true nowhere in this
     * class.
     */
    private volatile boolean isNeedSetTime = true;

    @Override
    public void onLocationChanged(Location location, Location gcjLocation) {
        gpsUsable = true;
        if (isNeedSetTime && taskWrapper.isExecuting()) {
            isNeedSetTime = false;
            // The third argument is 1 for the value stored as sunSetTime and 0 for sunRiseTime;
            // DateUtil formats both for the page.
            double sunSetTime = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(location.getLatitude(), location.getLongitude(), 1);
            double sunRiseTime = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(location.getLatitude(), location.getLongitude(), 0);
            String sunUp = DateUtil.getSunUpTime(sunRiseTime);
            String sunDown = DateUtil.getSunDownTime(sunSetTime);
            mPage.setCollectingTime(sunUp, sunDown);
        }
        // Skipped when the "location_mock" preference equals "Enabled". The && order checks the
        // API level before calling isFromMockProvider, which exists from API 18. A mock fix during
        // execution ends the trip through stopCollectingSet.
        if (!TextUtils.equals(SharedPreferencesUtil.getValueWithKey("location_mock"), "Enabled")
                && Build.VERSION.SDK_INT >= 18 && location.isFromMockProvider() && taskWrapper.isExecuting()) {
            stopCollectingSet();
            ShowSingleToastUtil.getInstance().showTextToast(mPage.getResources().getString(R.string.location_mock), mPage.getApplicationContext());
        }
        // Each fix goes to the renderer first and then to the capture wrapper, both with the
        // current satellite count.
        if (renderTaskController != null) {
            renderTaskController.onLocationChanged(location, gcjLocation, intentData, mSatelliteCount);
        }
        if (taskWrapper != null) {
            taskWrapper.onLocationChanged(location, gcjLocation, intentData, mSatelliteCount);
        }
    }

    /**
     * Shared by cancel_but and the error-photo flow (addPic); it switches to mode 2 before the
     * page shows the preview.
     */
    public void startCameraPreview() {
        viewState.setState(2);
        taskWrapper.preview();
        mPage.displayPreviewPage();
    }

    public void closeCamera() {
        taskWrapper.closeCamera();
    }

    public void camera(PreviewCallBack callBack) {
        taskWrapper.camera(callBack);
    }

    private Feedback mFeedback;

    /**
     * Runs only when the overlay check passes. A new Feedback is built on each resume and given
     * the file names under the app data "data" directory plus the stored package ids, then
     * attached to the map. File.list returns null when that directory is missing, and the null is
     * passed on as is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkSysytemAlertWindowPermission(mPage)) {
            mFeedback = new Feedback(mPage);
            File offlineDataFiles = new File(StorageHelper.getAppDataPath(CEApplication.mContext) + "data");
            mFeedback.setOfflineData(offlineDataFiles.list(), DataManager.getInstance(mPage.getApplicationContext()).getCommonWrapper().getTaskPackageIds());
            mFeedback.loadView();
            mFeedback.setMap(mPage.getAmap(), 0);
        }
    }

    @Override
    public void onPause() {
        // Removes the feedback view only when the overlay check passes again at pause time.
        super.onPause();
        if (checkSysytemAlertWindowPermission(mPage)) {
            mFeedback.removeView();
        }
    }

    /**
     * Below KitKat the result is always true. From KitKat to API 22, AppOpsManager is reached
     * through reflection and checkOp's result is compared with MODE_ALLOWED; a non-String service
     * name or any reflection exception gives false. API 23 to 25 rely on canDrawOverlays alone,
     * and API 26 and up also accept an op mode equal to MODE_ALLOWED when canDrawOverlays is
     * false.
     */
    private Boolean checkSysytemAlertWindowPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            //4.4以下默认有权限；6.0以下通过反射调用AppOpsManager.checkOp判断
            if (Build.VERSION.SDK_INT < 23 /* Build.VERSION_CODES.M */) {
                try {
                    Class clazz = Class.forName("android.content.Context");
                    Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                    field.setAccessible(true);
                    // The field is static, so the object passed to get is ignored.
                    Object obj = field.get(clazz);
                    if (!(obj instanceof String)) {
                        return false;
                    }
                    String str = (String) obj;
                    obj = clazz.getMethod("getSystemService", String.class).invoke(context, str);
                    Class localClass2 = Class.forName("android.app.AppOpsManager");
                    Field MODE_ALLOWED = localClass2.getDeclaredField("MODE_ALLOWED");
                    MODE_ALLOWED.setAccessible(true);
                    Method checkOp = localClass2.getMethod("checkOp", int.class, int.class, String.class);
                    int res = (Integer) checkOp.invoke(obj, 24, Binder.getCallingUid(), context.getPackageName());
                    if (res != MODE_ALLOWED.getInt(localClass2)) {
                        return false;
                    } else {
                        return true;
                    }
                } catch (Exception ex) {
                    return false;
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    if (appOpsManager == null) {
                        return false;
                    } else {
                        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(), context.getPackageName());
                        if (!Settings.canDrawOverlays(context) && mode != AppOpsManager.MODE_ALLOWED) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    return Settings.canDrawOverlays(context);
                }
            }
        }
    }

    /**
     * Removes the three MsgBoxer registrations made in initData and clears the capture
     * controller's data; onDestroy does not call this.
     */
    public void unregisterMsgBox() {
        msgBoxer.unregister(MsgBoxer.Type.RENDER);
        msgBoxer.unregister(MsgBoxer.Type.EXECUTE);
        msgBoxer.unregister(MsgBoxer.Type.MAIN);
        if (taskWrapper != null) {
            taskWrapper.clearExecuteTaskControllerData();
        }
    }

    /**
     * Restores the volume saved by the constructor and stops the voice listener before destroying
     * it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Feedback.setCurrenTrackFile(null);
        mCELocation.removeLocationListener(this);
        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mOlderVolume, 0);
        if (cyranoVoiceWakeuper != null) {
            cyranoVoiceWakeuper.stopListening();
            cyranoVoiceWakeuper.destroy();
        }
    }

    public void destroyRenderControllerRunnable() {
        if (renderTaskController != null) {
            renderTaskController.destroyRunnable();
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!gpsUsable) {
            ShowSingleToastUtil.getInstance().showTextToast(mPage.getApplicationContext().getResources().getString(R.string.not_location),
                    mPage.getApplicationContext());
        }
        renderTaskController.onCameraChangeFinish(cameraPosition, intentData.getTaskClass(), adcodes, packageID);
    }

    /**
     * City codes gathered in initData, one per package that has adcodes, in package order.
     */
    List<String> adcodes = new ArrayList<>();
    private int mCurrentBright;
    long[] packageID = null;

    /**
     * Draws each package polygon and moves the camera to fit the combined outline. It then
     * requests the error nodes, whether or not any packages exist.
     */
    @Override
    public void onMapLoaded() {
        List<TaskPackageBean> rangXYBeans = (List<TaskPackageBean>) intentData.getTaskPackages();
        if (rangXYBeans != null && rangXYBeans.size() > 0) {
            List<Double> xs = new ArrayList<Double>();
            List<Double> ys = new ArrayList<Double>();
            for (int i = 0; i < rangXYBeans.size(); i++) {
                TaskPackageBean bean = rangXYBeans.get(i);
                if (bean != null) {
                    double[] xys = bean.getXys();
                    long packageId = bean.getId();
                    renderTaskController.drawTaskPackagePolygon(packageId, xys);
                    // xys holds values in pairs. For each odd index j, xys[j] goes to xs and
                    // xys[j-1] goes to ys, both divided by 3600. For example {a,b,c,d} gives xs =
                    // {b/3600, d/3600} and ys = {a/3600, c/3600}; an unpaired last value is
                    // dropped.
                    for (int j = 0; j < xys.length; j++) {
                        if (j > 0 && j % 2 == 1) {
                            xs.add((xys[j]) / 3600.0d);
                            ys.add((xys[j - 1]) / 3600.0d);
                        }
                    }
                }
            }
            double[] xx = new double[xs.size()];
            double[] yy = new double[ys.size()];
            for (int m = 0; m < xs.size(); m++) {
                xx[m] = xs.get(m);
                yy[m] = ys.get(m);
            }
            if (xx.length > 0 && yy.length > 0) {
                // getBoundsWithXY takes ys first and xs second; when it returns bounds, the camera
                // fits them with a padding of 10.
                LatLngBounds latLngBounds = MapUtil.getBoundsWithXY(yy, xx);
                if (latLngBounds != null) {
                    mPage.getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
                }
            }
        }
        renderTaskController.getErrorNodeList();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        log.i(">>>>>>>>>>>>>>>>>>> onMapClick");
        // Hands the tapped point to the capture wrapper for route selection.
        taskWrapper.routeSelection(latLng);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_but:
                mPage.displayBackDialog();
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_back_but");
                break;
            case R.id.button_capture:
                // Camera permission, mock-location, root and device checks run in this order, and
                // the first one that fails ends the handler.
                if (!mPage.checkCameraPermission()) return;
                if (SettingsUtil.isMockLocationOpen(mPage)) {
                    UIUtils.showToast(mPage, mPage.getResources().getString(R.string.location_mock), Toast.LENGTH_LONG);
                    return;
                }
                if (!RootCheckUtils.allowAction())
                    return;
                // checkDevice reports a level through the listener. Only a level other than "P1"
                // opens a dialog: the stop dialog while executing, otherwise the road tip with
                // code 3. A "P1" level does nothing here, and the analytics event below is
                // recorded either way.
                new DeviceModelUtil(mPage).checkDevice("P1", new DeviceModelUtil.IForbiddenListener() {
                    @Override
                    public void deviceLevel(String level) {
                        if (!TextUtils.equals("P1", level)) {
                            if (taskWrapper.isExecuting()) {
                                if (Logger.DBG) log.e("停止旅途");
                                mPage.showStopCollectiongDialog();
                            } else {
                                mPage.singleButtonDialogForRoadTip(mPage.getString(R.string.noticetx), mPage.getString(R.string.tiproad), mPage.getString(R.string.iknow), 3);
                            }
                        }
                    }
                });
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_startTravel_button");
                break;
            case R.id.add_pictures:
                addPictures();
                break;
            case R.id.guid_but:
                // While executing and paused, the tap reopens the camera in mode 4; while
                // executing and not paused, it returns to the map in mode 1; when not executing,
                // it opens the camera in mode 3.
                if (taskWrapper.isExecuting()) {
                    if (taskWrapper.isPaused()) {
                        viewState.setState(4);
                        // exitTime is shared by both camera branches. A tap 1.5 s after the last
                        // accepted one returns early, with viewState already changed, while a tap
                        // 2.5 s later opens the camera.
                        if (System.currentTimeMillis() - exitTime < 2 * 1000) {
                            return;
                        }
                        exitTime = System.currentTimeMillis();
                        this.startCamera();
                    } else {
                        viewState.setState(1);
                        mPage.displayMapPage(taskWrapper.isExecuting());
                    }
                } else {
                    if (!taskWrapper.isExecuting()) {
                        viewState.setState(3);
                        if (System.currentTimeMillis() - exitTime < 2 * 1000) {
                            return;
                        }
                        exitTime = System.currentTimeMillis();
                        this.startCamera();
                    }
                }
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_takepic_but");
                break;
            case R.id.light_control:
                setLightChange();
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_light_control");
                break;
            case R.id.cancel_but:
                mPage.setSamplePageVisible(false);
                startCameraPreview();
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_cancel_but");
                break;
            case R.id.allok_but:
                // Starts a trip: plays the start sound, schedules the quality prompt, switches to
                // mode 1 and tells the wrapper to execute.
                playSound(R.raw.start);
                myHandler.sendEmptyMessageDelayed(SPEED_PROMPT, 60 * 1000);
                viewState.setState(1);
                taskWrapper.execute();
                // Zoom is raised to at least 16, e.g. 14 becomes 16 and 17 is kept; zoom gestures
                // are then disabled for personal tasks only.
                if (mPage.getAmap().getCameraPosition().zoom < 16.0f) {
                    mPage.getAmap().moveCamera(CameraUpdateFactory.zoomTo(16));
                }
                setMapZoomGesturesEnable(false);
                mPage.changePreviewWindowToSmall(true);
                mPage.setSamplePageVisible(false);
                // Brightness drops to a quarter and the counter becomes 3, so the next
                // light_control tap reaches 4 % 4 == 0, which is full brightness.
                mPage.setLightChange(R.drawable.light_onefour, mCurrentBright / 4, "亮度变为25%");
                mLigntControlIndex = 3;
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_allok_but");
                break;
            case R.id.cancel_error_but:
                mPage.errorPhotoDiscardSetUI();
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_cancel_error_but");
                break;
            case R.id.confirm_error_but:
                mPage.errorPhotoOKSetUI();
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_confirm_error_but");
                break;
            case R.id.cancel_camera_but:
                // A paused wrapper means the camera was opened from a paused trip, so only that
                // preview is cancelled; otherwise the map returns, and the legend is shown when no
                // trip runs.
                if (taskWrapper.isPaused()) {
                    mPage.errorPreviewCancel();
                } else {
                    mPage.displayMapPage(taskWrapper.isExecuting());
                    if (!taskWrapper.isExecuting()) mPage.showLengendLayout(true);
                }
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_cancel_camera_but");
                break;
            case R.id.img_photo_review:
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_img_photo_review");
                // When review is not allowed a dialog is shown. Otherwise PhotoReviewActivity
                // opens with request code 233 and the execution flag, the mode becomes 5 and the
                // trip is paused.
                if (!taskWrapper.isReviewPhoto()) {
                    mPage.showPhotoReviewDialog();
                } else {
                    Intent intent = new Intent(mPage, PhotoReviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isExecuting", taskWrapper.isExecuting());
                    intent.putExtras(bundle);
                    mPage.startActivityForResult(intent, 233);
                    viewState.setState(5);
                    taskWrapper.pause();
                }
                break;
            case R.id.errorReport:
                // Error reporting needs a usable GPS signal, a running trip and the camera
                // permission. It centres the map on the last GPS fix, then pauses capture before
                // the report is initialised.
                if(!gpsUsable){
                    ShowSingleToastUtil.getInstance().showTextToast(CEApplication.mContext.getResources().getString(R.string.not_location),
                            CEApplication.mContext);
                    return;
                }
                if(taskWrapper.isExecuting()) {
                    // Without the camera permission the request is shown and nothing is paused.
                    if (!mPage.checkCameraPermission()) {
                        break;
                    }
                    renderTaskController.setMapCenter(mCELocation.getLastLocationLatLng(LocationType.GPS));
                    log.i("开始报错");
                    mPage.startERSetUI();
                    taskWrapper.pause();
                    taskWrapper.initErrorReport();
                    MobclickAgent.onEvent(mPage, "TaskExecutePresenter_errorReport");
                }else{
                    ShowSingleToastUtil.getInstance().showTextToast("GPS定位上、开启旅途后才可以报错！",
                            CEApplication.mContext);
                }
                break;
            case R.id.errorReportCancel:
                // Same steps as closeErrorReport: cancel the report, reload error nodes, show
                // markers again if they were hidden, and re-enable the save reminder.
                mPage.cancelERSetUI(isExecuting());
                taskWrapper.cancel();
                renderTaskController.getErrorNodeList();
                if(!marker_switch_open) markerSwitch();
                errorReportReminder = false;
                log.i("取消报错");
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_errorReportCancel");
                break;
            case R.id.errorReportConfirm:
                // Confirming needs a matched error node; the page then shows the distance reported
                // by the wrapper.
                if(taskWrapper.getMatchErrorNode()==null) {
                    ShowSingleToastUtil.getInstance().showTextToast("未匹配上建议报错点，请选择报错任务！",
                            CEApplication.mContext);
                    return;
                }
                log.i("点击报错点拍照");
                mPage.errorConfirmSetUI(taskWrapper.getReportDistance());
                if(!marker_switch_open) markerSwitch();
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_errorReportConfirm");
                break;
            case R.id.errorReportSave:
                if(taskWrapper.getmErrorReportRoadMap()!=null && taskWrapper.getmErrorReportRoadMap().size() > 0) {
                    // The first save on a matched node whose status backup is 0 shows a tip with
                    // code 5 and returns. errorReportReminder then lets the next save through;
                    // cancelling or ERROR_FINISH clears it again. With no selected road the save
                    // is refused.
                    if (taskWrapper.getMatchErrorNode()!= null && taskWrapper.getMatchErrorNode().getStatusBackup()==0 && !errorReportReminder) {
                        errorReportReminder = true;
                        mPage.singleButtonDialogForRoadTip(mPage.getString(R.string.noticetx), mPage.getString(R.string.error_report_tip), mPage.getString(R.string.iknow), 5);
                        return;
                    }
                }else {
                    ShowSingleToastUtil.getInstance().showTextToast("请选择报错任务！",
                            CEApplication.mContext);
                    return;
                }
                log.i("点击报错完成");
                mPage.errorSubmit(false);
                // Saves without images, description or type (-1), passing false where
                // confirmSubmit passes true.
                taskWrapper.report(null, null, -1, false);
                if(!marker_switch_open) markerSwitch();
                break;
            case R.id.setlocation:
                renderTaskController.setMapCenter(mCELocation.getLastLocationLatLng(LocationType.GPS));
                MobclickAgent.onEvent(mPage, "TaskExecutePresenter_setlocation");
                break;
            case R.id.marker_switch:
                markerSwitch();
                break;
            case R.id.iv_close:
                // When the preview is closed and not full screen, it is reopened; otherwise,
                // including mode 2, the map is shown and the preview is marked closed.
                if (isClose && viewState.getState() != 2) {
                    openPreviewWindow();
                } else {
                    closePreviewWindow();
                }
                break;
            case R.id.iv_full:
                int state = viewState.getState();
                // From mode 1 or a closed preview, the preview goes full screen in mode 2; from
                // any other mode it shrinks back to mode 1. Both branches clear isClose.
                if (state == 1 || isClose) {
                    isClose = false;
                    viewState.setState(2);
                    mPage.changePreviewWindowToFull();
                } else {
                    isClose = false;
                    viewState.setState(1);
                    mPage.changePreviewWindowToSmall(taskWrapper.isExecuting());
                }
                break;
        }
    }

    /**
     * Starts visible; the error-report flows call markerSwitch when it is false, so markers are
     * always visible again afterwards.
     */
    private boolean marker_switch_open = true;
    /**
     * True after the status-backup tip has been shown once for the current error report.
     */
    private boolean errorReportReminder = false;

    /**
     * Shared by the add_pictures button and the voice wake-up. It only sets a flag on the wrapper,
     * and outside a running trip it shows a toast instead.
     */
    final void addPictures() {
        if (isExecuting()) {
            taskWrapper.setAddPictures(true);
        } else {
            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "请在\"开始\"旅途后加拍");
        }
    }

    /**
     * Flips the flag and applies it to both the renderer's error-node markers and the page's
     * switch icon.
     */
    private void markerSwitch() {
        if(marker_switch_open){
            marker_switch_open = false;
        }else{
            marker_switch_open = true;
        }
        renderTaskController.setErrorNodeMarkerVisible(marker_switch_open);
        mPage.markerSwitch(marker_switch_open);
    }

    public void openPreviewWindow() {
        viewState.setState(1);
        mPage.changePreviewWindowToSmall(taskWrapper.isExecuting());
        isClose = false;
    }

    /**
     * Shows the map and keeps mode 1, recording the closed state that iv_close and iv_full check.
     */
    public void closePreviewWindow() {
        mPage.displayMapPage(taskWrapper.isExecuting());
        viewState.setState(1);
        isClose = true;
    }

    /**
     * Opens the camera through the wrapper; the captured bitmap is handed to the page for display.
     */
    public void startCamera() {
        camera(new PreviewCallBack() {
            @Override
            public void callback(Bitmap bitmap) {
                ((TaskExecuteActivity) mPage).displayPic(bitmap);
            }
        });
    }

    /**
     * Same page change as closePreviewWindow but leaves isClose untouched.
     */
    public void closePWindow() {
        mPage.displayMapPage(taskWrapper.isExecuting());
        viewState.setState(1);
    }

    /**
     * Ends a trip: re-enables zoom for personal tasks, shows the map and legend, and stops the
     * wrapper. Brightness returns to half with counter 2, matching the initData level. The
     * renderer is told to cancel its stop-travel highlight and any pending quality prompt is
     * removed.
     */
    public void stopCollectingSet() {
        setMapZoomGesturesEnable(true);
        mPage.displayMapPage(!taskWrapper.isExecuting());
        mPage.showLengendLayout(true);
        taskWrapper.stop();
        mPage.setLightChange(R.drawable.light_half, mCurrentBright * 2 / 4, "亮度变为50%");
        mLigntControlIndex = 2;

        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.STOPTRAVEL_HIGHT_LIGHT_CANCEL, 0, 0, null);
        myHandler.removeMessages(SPEED_PROMPT);
    }

    /**
     * Each tap moves one step through the four levels. With a reference of 200 and counter 3, taps
     * give 4 → 200, 5 → 150, 6 → 100, 7 → 50, then back to 200. Integer division truncates, so 201
     * * 3 / 4 gives 150.
     */
    private void setLightChange() {
        mLigntControlIndex++;
        if (mLigntControlIndex % 4 == 0) {
            mPage.setLightChange(R.drawable.light_all, mCurrentBright, "亮度变为100%");
        } else if (mLigntControlIndex % 4 == 1) {
            mPage.setLightChange(R.drawable.light_thirdfour, mCurrentBright * 3 / 4, "亮度变为75%");
        } else if (mLigntControlIndex % 4 == 2) {
            mPage.setLightChange(R.drawable.light_half, mCurrentBright * 2 / 4, "亮度变为50%");
        } else if (mLigntControlIndex % 4 == 3) {
            mPage.setLightChange(R.drawable.light_onefour, mCurrentBright / 4, "亮度变为25%");
        }
        MobclickAgent.onEvent(mPage, "MainActivity_light_control");
    }

    public LatLng getLocation() {
        // Last GPS fix from the location source, also used to centre the map for error reports.
        return mCELocation.getLastLocationLatLng(LocationType.GPS);
    }

    public Calendar getGpsCalendar() {
        return gpsCalendar;
    }

    public boolean isExecuting() {
        return taskWrapper.isExecuting();
    }

    public boolean isPaused() {
        return taskWrapper.isPaused();
    }

    public void stopCollecting() {
        taskWrapper.stop();
    }

    /**
     * MsgBoxer delivers MAIN messages here. Both stop commands post their work to the UI thread,
     * while ERROR_FINISH runs on the calling thread.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void callback(MsgBoxer.COMMAND command, int arg1, int arg2, Object data) {
        switch (command) {
            case EXCEPTION_STOP_COLLECT:
                mPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        taskWrapper.stop();
                        mPage.displayMapPage(taskWrapper.isExecuting());
                        playSound(R.raw.stop);
                        ShowSingleToastUtil.getInstance().showGlobalToast(mPage, "执行过程中出现异常退出！");
                    }
                });
                break;
            case NOUSER_STOP_COLLECT:
                mPage.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        taskWrapper.stop();
                        mPage.displayMapPage(taskWrapper.isExecuting());
                        playSound(R.raw.stop);
                        ShowSingleToastUtil.getInstance().showGlobalToast(mPage, mPage.getResources().getString(R.string.nouserstoptravel));
                    }
                });
                break;
            case ERROR_FINISH:
                // data must be a Boolean carrying the submit result.
                Boolean result = (Boolean) data;
                mPage.errorSubmitFinish(result);
                log.i("报错提交完成，result="+result);
                // Capture was paused when the error report began, so the trip resumes here after
                // the page shows the result.
                taskWrapper.execute();
                errorReportReminder = false;
                break;
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        renderTaskController.onCameraChange(cameraPosition);
    }

    /**
     * Only the two volume keys change the music stream, with the system volume UI and a feedback
     * sound; other key codes do nothing.
     */
    public void adjustStreamVolum(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: //keycode louder 24
                mAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN: //keycode smaller 25
                mAudio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
        }
    }

    /**
     * Evaluated during construction after super(activity) returns and before the constructor body
     * that uses it, so it relies on mPage being set at that point.
     */
    private AudioManager mAudio = (AudioManager) mPage.getSystemService(Context.AUDIO_SERVICE);

    /**
     * Plays a raw resource through the shared MediaPlayManager, e.g. the start and stop sounds.
     */
    public void playSound(int mediaPlayerid) {
        MediaPlayManager.getInstance(CEApplication.mContext).toStartPlay(mediaPlayerid);
    }

    @Override
    public void onBackButtonClick() {
        mPage.onBackButtonClick();
    }

    @Override
    public void addPic() {
        mPage.errorTakePhoto();
        startCameraPreview();
    }

    @Override
    public void picOnItemClick(ArrayList<ErrorReportPicBean> imgs, int position) {
        ((TaskExecuteActivity) mPage).startErrorReportBrowerDialog(imgs, position);
    }

    @Override
    public void closeErrorReport() {
        log.i("取消报错");
        mPage.cancelERSetUI(isExecuting());
        taskWrapper.cancel();
        renderTaskController.getErrorNodeList();
        if(!marker_switch_open) markerSwitch();
        errorReportReminder = false;
    }

    @Override
    public void confirmSubmit(List<ErrorReportPicBean> imgs, String desc, int errorType) {
        log.i("报错提交");
        mPage.errorSubmit(true);
        taskWrapper.report(imgs,desc,errorType,true);
    }

    @Override
    public void onclickOptionBack() {
        mPage.errorClickOptionBack();
    }

    public void reInitTexture() {
        renderTaskController.reInitTexture();
    }

    /**
     * Clears the same cache that initData cleared at start.
     */
    public void finish() {
        CacheWrapper.clearCache();
    }

    /**
     * Only personal tasks change zoom gestures; major and any other groups keep their current
     * setting.
     */
    public void setMapZoomGesturesEnable(boolean enable) {
        TaskPackageBean.TaskClassGroup taskClassGroup = TaskPackageBean.TaskClassGroup.valueOf(intentData.getTaskClass());
        switch (taskClassGroup) {
            case MAJOR://专业拍摄(不允许拖拽，缩放)
                break;
            case PERSONAL://个人拍摄(允许拖拽，缩放)
                mPage.getAmap().getUiSettings().setZoomGesturesEnabled(enable);
                break;
        }
    }

    /**
     * Posts UPDATE_OFFLINE_DATA to whatever is registered under MAIN_ACTIVITY; the numeric
     * arguments and data are unused.
     */
    public void sendMsgToMainTabActivity() {
        MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN_ACTIVITY, MsgBoxer.COMMAND.UPDATE_OFFLINE_DATA, 0, 0, null);
    }

    public TaskWrapper getTaskWrapper() {
        return taskWrapper;
    }

    /**
     * Returns the mode to 1, the value the legend listener requires before it updates the legend.
     */
    public void setViewStateMap() {
        viewState.setState(1);
    }

}
