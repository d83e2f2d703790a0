/*
 * Runs the task-execution screen. It holds an AMap map view, a camera preview SurfaceView, a
 * sample-photo review and an error-report flow that takes its own photos. The preview can be
 * hidden, shown full screen or shrunk into a corner window. Clicks on the controls and on the map
 * go to TaskExecutePresenter, which tracks whether a task is executing, paused for error reporting
 * or has its preview closed, and calls the public display methods here to switch layouts. A
 * receiver registered in onResume and unregistered in onPause updates the scrolling status line
 * and can stop collection or close the page. Dialog results come back by request code through
 * onPositiveButtonClicked, and camera and audio permissions go through EasyPermissions.
 */
package com.autonavi.dvr.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.errorreport.ErrorReportPicBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.manager.MediaPlayManager;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.rebuild.TaskExecutePresenter;
import com.autonavi.dvr.utils.DateUtil;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.Pix2Dip;
import com.autonavi.dvr.utils.RootCheckUtils;
import com.autonavi.dvr.utils.ScreenUtil;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.SunDownAndUpUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.view.ErrorReportBrowerDialog;
import com.autonavi.dvr.view.ErrorReportDialog;
import com.autonavi.dvr.view.VerticalTextview;
import com.autonavi.dvr.view.dialogfragment.ISimpleDialogListener;
import com.autonavi.dvr.view.dialogfragment.SimpleDialogFragment;
import com.autonavi.gdorientationlib.GDOrientationManager;
import com.autonavi.gdorientationlib.GDOrientationRegisterListener;
import com.autonavi.gdorientationlib.model.GDOrientationResult;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 页面入口，包含地图和照片回显、预览界面
 */

public class TaskExecuteActivity extends AbstractManagerActivity<TaskExecutePresenter>
        implements ISimpleDialogListener, GDOrientationRegisterListener,EasyPermissions.PermissionCallbacks {

    public static final String INTENT_DATA_KEY = "main_intent_data";

    private final static String BUNDLE_KEY="isExecuting";                       //用Bundle传递是否正在执行的指令

    /**
     * Request codes passed to the SimpleDialogFragment builders; onPositiveButtonClicked branches
     * on them to decide what a confirmed dialog does.
     */
    public static final int REQUEST_DIALOG_STOP_EXECUTE = 1;//停止采集对话框
    public static final int REQUEST_DIALOG_EXIT_ERROR_REPORT = 2;//退出采集页面对话框
    public static final int REQUEST_DIALOG_SHOW_LENGEND = 3;
    public static final int REQUEST_DIALOG_END = 4;//请注意任务结束后对话框
    public static final int QEQUEST_DIALOG_ERROR_TIP = 5;//报错页面操作对话框
    public static final int REQUEST_DIALOG_OFFLINE_DATA_REMINDER = 6;//离线数据提醒对话框
    /**
     * Matched together with RESULT_OK in onActivityResult before the task is executed again.
     */
    private static final int REQUEST_CODE = 233;                                //请求码
    /**
     * Battery temperature limit in degrees Celsius; at or above it, the battery branch of
     * mReceiver closes the page.
     */
    private static final double NUM_FIFTY=50.0;
    ErrorReportDialog errorReportDialog;//报错页面
    /**
     * Lines shown by the vertically scrolling status view txtTemp, with the temperature line
     * first. initViews, setCollectingTime and the battery branch of mReceiver each rebuild this
     * list.
     */
    ArrayList<String> txtTempVal = new ArrayList<String>();
    static final Logger log = Logger.getLogger(TaskExecuteActivity.class.getSimpleName());

    VerticalTextview txtTemp;
    HorizontalScrollView llLegendLayout;

    TextureMapView mapView;
    private AMap aMap;

    FrameLayout mSurfaceFrameLayout;
    SurfaceView mSurfaceView;

    private LinearLayout linearLayoutTool;
    private ImageView ivFull;
    private ImageView ivClose;
    private FrameLayout framelayoutCamera;
    private FrameLayout framelayoutMap;

    private RelativeLayout relayoutGuid;
    private Button btnGuid;
    ImageView ivSample;
    private ImageView imgPhotoReview;
    private Button btnBack;
    private Button btnLightControl;
    private Button btnTakePic;//控制执行任务的按钮
    private Button btnCancelCamera;
    private ImageView btnLocation;
    private BitmapDrawable mBitmapDrawable;//引导线bitmap

    /**
     * Legend price values that getLegendItemView turns into fixed labels instead of a per-km
     * price; they are compared after the price is rounded to two decimals.
     */
    private static final int NUM_FOUR_HUNDRED=400;
    private static final int NUM_FOUR_HUNDRED_AND_ONE=401;
    private static final int NUM_FOUR_HUNDRED_AND_TWO=402;
    private static final int NUM_FOUR_HUNDRED_AND_THREE=403;
    private static final int NUM_FOUR_HUNDRED_AND_FOUR=404;
    private static final int NUM_FOUR_HUNDRED_AND_FIVE=405;
    /**
     * Cap on error-report photos: when the count reaches it the add-photo camera button is hidden,
     * and below it the button is shown again.
     */
    private static final int NUM_EIGHT=8;

    private ImageView btnErrorReport;
    private Button btnErrorReportCancel;
    private Button btnErrorReportConfirm;
    private TextView txtErrorReportHint;
    private LinearLayout relayoutErrorReport;//非预览状态下底部的菜单布局
    private ImageView markerSwitch;
    ImageView imgAddPictures;//预览状态下右下角的的相机按钮

    private RelativeLayout rlSam;//样片回显界面
    RelativeLayout errorReportRela;//报错页面预览的图片
    ImageView imgErrorSample;//报错页面的图片
    /**
     * Heading from the orientation manager. It stays -1 until the first callback after
     * startERSetUI registers the listener, and it is passed to the error report with each photo.
     */
    public float degree=-1;
    private GDOrientationManager manager;
    private ProgressDialog progressDialog;
    private LinearLayout errpicBrowerLinearLayout;//报错页面里面的图片浏览框
    private ErrorReportBrowerDialog errorReportBrowerDialog;//报错页面里面的图片浏览框
    private String errpicSavePath;//报错图片的保存路径

    private static final int RC_CAMERA_AUDIO_PERMISSION = 0x7d;       //请求取得拍摄照片的权限（包括摄像头和音频）
    private static final int RC_CAMERA_PERMISSION = 0x7e;       //请求取得摄像头的权限

    LinearLayout contaionLine;

    /**
     * Temperature text shown before the first battery broadcast arrives; later replaced by a
     * formatted value such as "35.7".
     */
    String mTemperatureValue = "N/A";
    String mCollectContentDesc = null;
    /**
     * Last acquisition-time text. It stays null until setCollectingTime runs, and the battery
     * branch appends it only once it is set.
     */
    String mMacquisitionTimeValue = null;

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    /**
     * 获取intent传递过来的采集内容
     * @param mCollectContent
     */
    public void setmCollectContentDesc(String mCollectContent) {
        // Read by initViews, onResume, setCollectingTime and mReceiver. When non-null, the status
        // view holds two lines and auto-scrolls; otherwise one line is set directly.
        this.mCollectContentDesc = mCollectContent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is set on the window before super.onCreate and setContentView
        // run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        log.i("onCreate");
        setContentView(R.layout.activity_main);
        // initViews runs first, so the map view and all click listeners already exist when
        // mPresenter.initData is called.
        initViews(savedInstanceState);
        mPresenter.initData();
        manager = new GDOrientationManager(this);

        //将设置请求权限放在了每次打开activity的时候
        checkCameraAudioPermission();
    }

    /**
     * 如果没有音频和摄像头的权限这请求申请权限
     */
    @AfterPermissionGranted(RC_CAMERA_AUDIO_PERMISSION)
    private  void checkCameraAudioPermission(){
        // Both permissions are requested together when either is missing. The outcome arrives
        // through onRequestPermissionsResult, and a denial opens the settings prompt in
        // onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            EasyPermissions.requestPermissions(this, "需要摄像头及麦克风的权限！",RC_CAMERA_AUDIO_PERMISSION,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO);
        }
    }

    /**
     * 判断摄像头的权限
     * @return
     */
    @AfterPermissionGranted(RC_CAMERA_PERMISSION)
    public  boolean checkCameraPermission(){
        // Returns false while the request is pending, so callers such as startERSetUI stop. After
        // a grant, EasyPermissions invokes this annotated method again, which then just returns
        // true; the caller's action runs only on its next call.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, "开始拍摄需要摄像头的权限！",RC_CAMERA_PERMISSION,Manifest.permission.CAMERA);
            return false;
        }
        return true;
    }

    @Override
    public TaskExecutePresenter createPresenter() {
        // Supplies the presenter for this activity; it is constructed with this activity as its
        // argument.
        return new TaskExecutePresenter(this);
    }

    @Override
    public void onResume() {
        log.i("onResume");
        super.onResume();
        // Delay before the map and preview are restored: 1300 ms below Android 5.0, otherwise 0,
        // so the runnable only waits for the current message to finish.
        int time = 0;
        //android5.0以下的设备需要等待延迟时间不然的话地图会出现只有中间一块有，上下左右不显示的情况
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            time = 1300;
        }
        // Scrolling only matters when the description gives the view a second line to rotate to.
        if (null != mCollectContentDesc) {
            txtTemp.startAutoScroll();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mapView.onResume();
                MobclickAgent.onResume(TaskExecuteActivity.this);
                // Detaching the surface view and adding it back on every resume makes Android
                // create its surface anew before reInitTexture runs.
                mSurfaceFrameLayout.removeAllViews();
                mSurfaceFrameLayout.addView(mSurfaceView);

                // Executing with the preview open and not paused gives the small corner preview.
                // Every other combination shows the map page, with controls that match the
                // execution flag.
                if (mPresenter.isExecuting()) {
                    if (mPresenter.isClose() || mPresenter.isPaused()) {
                        displayMapPage(mPresenter.isExecuting());
                    } else {
                        changePreviewWindowToSmall(mPresenter.isExecuting());
                    }
                } else {
                    displayMapPage(mPresenter.isExecuting());
                }
                mPresenter.reInitTexture();
            }
        }, time);

        // Both actions share mReceiver and the same broadcast permission string. onPause
        // unregisters the receiver, so these registrations must stay paired with it in onResume.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), "com.autonavi.dvr.permission.MY_BROADCAST_RECEIVE", null);
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_TIME_TICK), "com.autonavi.dvr.permission.MY_BROADCAST_RECEIVE", null);
    }

    /**
     * 最小化设置高德地图的宽高，解决在部分手机第一次点击拍照按钮高德地图会闪一下问题
     * @param isHidden
     */
    private void setMapHide(boolean isHidden) {
        // Hiding never uses GONE here: the map view stays in the layout but is sized 1 by 1 pixel.
        ViewGroup.LayoutParams layoutParams = mapView.getLayoutParams();
        if (isHidden){
            layoutParams.width = 1;
            layoutParams.height = 1;
        }else {
            // The larger screen dimension becomes the width and the smaller one the height, so the
            // map is laid out landscape whatever order getScreenInfo returns; for 1080 and 1920 it
            // becomes 1920 by 1080.
            int lagerLevel = Utils.getScreenInfo(this)[0] > Utils.getScreenInfo(this)[1] ? Utils.getScreenInfo(this)[0] : Utils.getScreenInfo(this)[1];
            int smallLevel = Utils.getScreenInfo(this)[0] > Utils.getScreenInfo(this)[1] ? Utils.getScreenInfo(this)[1] : Utils.getScreenInfo(this)[0];
            layoutParams.width = lagerLevel;
            layoutParams.height = smallLevel;
        }
        mapView.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        log.i("onPause");
        // Undoes onResume: pauses analytics and the map, unregisters the receiver registered there
        // and stops the status text from scrolling.
        super.onPause();
        MobclickAgent.onPause(this);
        mapView.onPause();
        unregisterReceiver(mReceiver);
        txtTemp.stopAutoScroll();
    }

    @Override
    public void onDestroy() {
        log.i("onDestroy");
        // Presenter runnables and the message-box registration are released first, then the map
        // view is destroyed, and the camera is closed last.
        mPresenter.destroyRenderControllerRunnable();
        mPresenter.unregisterMsgBox();
        super.onDestroy();
        mapView.onDestroy();

        mPresenter.closeCamera();
    }

    private void initViews(Bundle savedInstanceState) {
        mapView = (TextureMapView) findViewById(R.id.map);
        // The map view needs its lifecycle calls forwarded by hand; onCreate must receive the
        // saved state before getMap is used.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        aMap = mapView.getMap();
        // Turns off the own-location layer, zoom buttons, rotation and tilt. Zoom gestures are
        // switched on and off later through the presenter when error reporting starts and ends.
        aMap.setMyLocationEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        // The presenter receives map-loaded and map-click events as well as the clicks of the
        // controls wired below.
        aMap.setOnMapLoadedListener(mPresenter);
        aMap.setOnMapClickListener(mPresenter);
        manager = new GDOrientationManager(this);
        txtTemp = (VerticalTextview) findViewById(R.id.temp);

        
        // Initial status line shown before any temperature or time is known; setCollectingTime and
        // the battery broadcast replace it.
        txtTempVal.add("手机温度：N/A");
        if (mCollectContentDesc != null) {
            txtTempVal.add(mCollectContentDesc);
        }
        txtTemp.setTextList(txtTempVal);
        txtTemp.setText(16f, ContextCompat.getColor(CEApplication.mContext, R.color.font_brown));
        //设置停留时长
        txtTemp.setTextStillTime(5000);
        //设置动画时间
        txtTemp.setAnimTime(400);
        btnTakePic = (Button) findViewById(R.id.button_capture);
        btnBack = (Button) findViewById(R.id.back_but);
        btnLightControl = (Button) findViewById(R.id.light_control);
        btnLocation = (ImageView) findViewById(R.id.setlocation);
        imgPhotoReview = (ImageView) findViewById(R.id.img_photo_review);
        btnTakePic.setOnClickListener(mPresenter);
        btnBack.setOnClickListener(mPresenter);
        btnLightControl.setOnClickListener(mPresenter);
        btnLocation.setOnClickListener(mPresenter);
        imgPhotoReview.setOnClickListener(mPresenter);

        ivSample = (ImageView) findViewById(R.id.sample_img);
        mSurfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        mSurfaceFrameLayout = (FrameLayout) findViewById(R.id.fl_camera_preview);
        RelativeLayout rlCameraSurvace = (RelativeLayout) findViewById(R.id.rl_camera_survace);
        ivFull = (ImageView) findViewById(R.id.iv_full);
        ivFull.setOnClickListener(mPresenter);
        linearLayoutTool = (LinearLayout) findViewById(R.id.rel_set);
        framelayoutCamera = (FrameLayout) findViewById(R.id.mImageLayout);
        framelayoutMap = (FrameLayout) findViewById(R.id.mMapLayout);
        relayoutGuid = (RelativeLayout) findViewById(R.id.guid_rel);
        // The guide-line image becomes the background of the overlay shown over the camera
        // preview.
        mBitmapDrawable = Pix2Dip.getBitmap(R.drawable.guidline);
        relayoutGuid.setBackground(mBitmapDrawable);
        btnGuid = (Button) findViewById(R.id.guid_but);
        btnGuid.setOnClickListener(mPresenter);
        llLegendLayout = (HorizontalScrollView) findViewById(R.id.map_legend);

        // These buttons only get the presenter as their listener and are not kept in fields.
        findViewById(R.id.allok_but).setOnClickListener(mPresenter);
        findViewById(R.id.cancel_but).setOnClickListener(mPresenter);
        findViewById(R.id.pic_error_but).setOnClickListener(mPresenter);
        btnCancelCamera = (Button) findViewById(R.id.cancel_camera_but);
        btnCancelCamera.setOnClickListener(mPresenter);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(mPresenter);

        rlSam = (RelativeLayout) findViewById(R.id.sample_pic);//样片回显布局
        errorReportRela = (RelativeLayout) findViewById(R.id.error_sample_pic);//报错页样片回显布局
        imgErrorSample = (ImageView) findViewById(R.id.error_sample_img);//报错页面的图片ImageView
        Button confirmButton = (Button) findViewById(R.id.confirm_error_but);
        confirmButton.setOnClickListener(mPresenter);
        Button cancelButton = (Button) findViewById(R.id.cancel_error_but);
        cancelButton.setOnClickListener(mPresenter);
        relayoutErrorReport = (LinearLayout) findViewById(R.id.errorReportLayout);

        btnErrorReport = (ImageView) findViewById(R.id.errorReport);
        btnErrorReport.setOnClickListener(mPresenter);
        btnErrorReportCancel = (Button) findViewById(R.id.errorReportCancel);
        btnErrorReportCancel.setOnClickListener(mPresenter);
        btnErrorReportConfirm = (Button) findViewById(R.id.errorReportConfirm);
        btnErrorReportConfirm.setOnClickListener(mPresenter);
        Button errorSaveOutside = (Button) findViewById(R.id.errorReportSave);
        errorSaveOutside.setOnClickListener(mPresenter);
        txtErrorReportHint = (TextView) findViewById(R.id.errorReportHint);

        imgAddPictures=(ImageView)findViewById(R.id.add_pictures);
        imgAddPictures.setOnClickListener(mPresenter);
        markerSwitch=(ImageView)findViewById(R.id.marker_switch);
        markerSwitch.setOnClickListener(mPresenter);
    }

    public void setErrorReportVisibilityGone() {
        btnErrorReport.setVisibility(View.GONE);
    }
    public TextureMapView getMapView() {
        return mapView;
    }
    /**
     * Returns null when the map view has not been looked up yet.
     */
    public AMap getAmap() {
        if(mapView!=null){
            return mapView.getMap();
        }
        return null;
    }
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Uses REQUEST_DIALOG_END; confirming plays the stop sound and calls stopCollectingSet in
     * onPositiveButtonClicked.
     */
    public void showStopCollectiongDialog(){
        SimpleDialogFragment.createBuilder(this, getFragmentManager())
                .setTitle("提示")
                .setMessage("结束后请尽快上传数据，确认要结束旅途？")
                .setCancelableOnTouchOutside(false)
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setViewType(2)
                .setRequestCode(REQUEST_DIALOG_END)
                .show();
    }
    /**
     * 开启报错时查看图片的对话框,如果获取到的ErrorReportPicBean不为null，点擦汗斥dialog进行浏览
     *
     * @param errPics errorReport缓存里面的数据
     * @param clickPos 点击的是哪个图片的position
     */
    public void startErrorReportBrowerDialog(ArrayList<ErrorReportPicBean> errPics, int clickPos){
            // The browse container is looked up once and then reused; each call replaces its
            // content with a new ErrorReportBrowerDialog that opens at clickPos.
            if(errpicBrowerLinearLayout==null){
                errpicBrowerLinearLayout = (LinearLayout) findViewById(R.id.errpic_brower_lin);
            }
            errorReportBrowerDialog=new ErrorReportBrowerDialog(this, errPics,clickPos);
            errorReportBrowerDialog.seteRBOnclicklistener(mPresenter);
            errpicBrowerLinearLayout.removeAllViews();
            errpicBrowerLinearLayout.addView(errorReportBrowerDialog);
            errpicBrowerLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 当点击浏览图片的返回的时候，去更新ErrorReportDialog里面的图片
     */
    public void onBackButtonClick(){

        // Refreshes the report's thumbnails and shows the camera button again only below
        // NUM_EIGHT: with 7 photos it reappears, with 8 it stays hidden.
        errpicBrowerLinearLayout.setVisibility(View.GONE);
        errorReportDialog.setErrorReportPics();
        if(errorReportDialog.getErrorReportPicsSize()<NUM_EIGHT){
            errorReportDialog.setCameraButtonVisible(true);
        }
    }

    private void startErrorReportDialog(float errRepDis) {


        // Error-report photos go to an "errorpic" folder under FileUtil.getFilePath; mkdirs also
        // creates any missing parent folders.
        errpicSavePath= FileUtil.getFilePath(this)+"errorpic";
        File errpicSaveDir = new File(errpicSavePath);
        if(!errpicSaveDir.exists()){
            errpicSaveDir.mkdirs();
        }
        // Each call adds a new ErrorReportDialog to the container. cancelERSetUI,
        // errorClickOptionBack and errorSubmitFinish remove it again and drop the reference.
        contaionLine=(LinearLayout)findViewById(R.id.contain_lin);
        errorReportDialog=new ErrorReportDialog(this);
        errorReportDialog.setReportDistance(errRepDis);
        contaionLine.addView(errorReportDialog);
        errorReportDialog.setErrorReportListener(mPresenter);

    }

    /**
     * 点击返回按钮弹出的对话框
     */
    public void displayBackDialog(){
        // An error report in progress is checked before normal execution, so a paused task shows
        // the exit-error-report dialog, not the stop dialog.
        if (mPresenter.isPaused()) {//报错中直接退出要保存提示
            SimpleDialogFragment.createBuilder(this, getFragmentManager())
                    .setTitle("退出提示")
                    .setMessage("目前正在报错任务，确认退出采集页面吗？")
                    .setCancelableOnTouchOutside(false)
                    .setPositiveButtonText("确定")
                    .setNegativeButtonText("取消")
                    .setViewType(2)
                    .setRequestCode(REQUEST_DIALOG_EXIT_ERROR_REPORT)
                    .show();
        } else if (mPresenter.isExecuting()) {
            SimpleDialogFragment.createBuilder(this, getFragmentManager())
                    .setTitle("停止采集")
                    .setMessage("目前正在执行任务，确认停止吗？")
                    .setCancelableOnTouchOutside(false)
                    .setPositiveButtonText("确定")
                    .setNegativeButtonText("取消")
                    .setViewType(2)
                    .setRequestCode(REQUEST_DIALOG_STOP_EXECUTE)
                    .show();
        } else {
            // When idle, the page notifies the tab activity, lets the presenter finish and then
            // closes without asking.
            mPresenter.sendMsgToMainTabActivity();
            mPresenter.finish();
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the presenter to adjust its stream, and back opens displayBackDialog.
        // Returning true for these three keys skips the default handling; other keys fall through
        // to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mPresenter.adjustStreamVolum(KeyEvent.KEYCODE_VOLUME_DOWN);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mPresenter.adjustStreamVolum(KeyEvent.KEYCODE_VOLUME_UP);
                break;
            case KeyEvent.KEYCODE_BACK:
              displayBackDialog();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 改变屏幕亮度
     * @param resId 要设置控件的resid
     * @param brightness 控件亮度,范围是0-255
     * @param toastMsg toast信息
     */
    public void setLightChange(int resId, int brightness, String toastMsg){
        btnLightControl.setBackgroundResource(resId);
        ScreenUtil.setScreenBrightness(this,brightness);
        ShowSingleToastUtil.getInstance().showTextToast(toastMsg, this);
    }

    public void singleButtonDialogForRoadTip(String title,String message,String buttonText,int requestCode) {

        // No dialog fragment is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        SimpleDialogFragment.createBuilder(this, getFragmentManager())
                .setTitle(title)
                .setMessage(message)
                .setCancelableOnTouchOutside(false)
                .setPositiveButtonText(buttonText)
                .setViewType(1)
                .setRequestCode(requestCode)
                .show();
    }

    public void onRegistError(int status) {

    }

    public void onRegistSuccess() {

    }

    /**
     * Hidden means zero size, so the preview takes no space. Shown means the full screen size from
     * getScreenInfo.
     */
    public void changeSurfaceView(boolean isHidden) {
        if (isHidden) {
            if (Logger.DBG) {
                log.i("隐藏相机");
            }
            changeSize(0, 0);
        } else {
            changeSize(Utils.getScreenInfo(this)[0], Utils.getScreenInfo(this)[1]);
        }

    }

    private void changeSize(int width, int height) {
        // Calling invalidate after setLayoutParams asks for a redraw at the new size.
        ViewGroup.LayoutParams layoutParams = getSurfaceView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        getSurfaceView().setLayoutParams(layoutParams);
        getSurfaceView().invalidate();
    }

    public void displayPic(final Bitmap bitmap) {
        if (Logger.DBG) {
            log.d("样片拍完了，");
        }
        // runOnUiThread makes sure the views are touched on the UI thread, whichever thread calls
        // this; the shutter sound plays before the image is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPresenter.playSound(R.raw.camera);
                // When paused and the presenter's view state is not 5, the photo belongs to an
                // error report: it is shown in the error preview and passed to errorReportDialog
                // with the current heading, which requires errorConfirmSetUI to have created the
                // dialog. Otherwise the normal sample page shows it.
                if (mPresenter.isPaused()&&(mPresenter.getViewState()!= 5)) {//报错拍照
                    errorReportRela.setVisibility(View.VISIBLE);
                    imgErrorSample.setImageBitmap(bitmap);
                    errorReportDialog.takePhoto(bitmap,degree);

                } else {
                    setSamplePageVisible(true);
                    ivSample.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void displayMapPage(boolean executing) {
        // The take-picture button art and the full-screen, close and review icons follow the
        // execution flag.
        if (executing) {
            btnTakePic.setBackgroundResource(R.drawable.camera_end);
            ivFull.setVisibility(View.VISIBLE);
            imgPhotoReview.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.VISIBLE);
            ivFull.setImageResource(R.drawable.iv_full_big);
            ivClose.setImageResource(R.drawable.iv_close_reset);
        } else {
            btnTakePic.setBackgroundResource(R.drawable.camera_begin);
            ivFull.setVisibility(View.GONE);
            imgPhotoReview.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
        }
        // While executing and paused for error reporting, the bottom icons stay hidden and the
        // camera frame is left alone. In every other case the map layout comes back and the
        // preview is shrunk to zero.
        if (mPresenter.isExecuting() && mPresenter.isPaused()) {
            if (mPresenter.isPaused()) {//在报错的时候不显示底部图标
                ivFull.setVisibility(View.GONE);
                imgPhotoReview.setVisibility(View.GONE);
                ivClose.setVisibility(View.GONE);
            }
        } else {//主要用于从相机界面返回主界面时设置控件显隐 执行任务的时候
            relayoutGuid.setVisibility(View.GONE);
            framelayoutCamera.setVisibility(View.GONE);
            linearLayoutTool.setVisibility(View.VISIBLE);
            framelayoutMap.setVisibility(View.VISIBLE);

            setMapHide(false);
            changeSurfaceView(true);
        }
    }

    /**
     * Full-screen camera with the guide overlay: the map shrinks to 1 by 1, the preview takes the
     * screen size and margins are cleared. The toolbar and corner icons are hidden.
     */
    public void displayPreviewPage() {
        setMapHide(true);
        changeSurfaceView(false);
        framelayoutCamera.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) framelayoutCamera.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        framelayoutCamera.setLayoutParams(params);
        relayoutGuid.setVisibility(View.VISIBLE);
        linearLayoutTool.setVisibility(View.GONE);
        ivFull.setVisibility(View.GONE);
        imgPhotoReview.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
    }

    public void setSamplePageVisible(boolean isVisible) {
        if (isVisible) {
            rlSam.setVisibility(View.VISIBLE);
        } else {
            rlSam.setVisibility(View.GONE);
        }
    }

    public void showLengendLayout(boolean isVisible) {
        if (isVisible) {
            llLegendLayout.setVisibility(View.VISIBLE);
        } else {
            llLegendLayout.setVisibility(View.GONE);
        }
    }


    public void initLegendView(final List<PriceColorBean> legends) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Legends are built only when no task is executing; during execution the legend
                // strip stays hidden whatever the list holds.
                if (!mPresenter.isExecuting()) {
                    if (legends == null || legends.size() <= 0) {
                        llLegendLayout.setVisibility(View.GONE);
                        return;
                    }
                    llLegendLayout.setVisibility(View.VISIBLE);
                    log.i("initLegendView: ");
                    llLegendLayout.removeAllViews();
                    // A HorizontalScrollView accepts only one direct child, so every item goes
                    // into this single horizontal LinearLayout.
                    LinearLayout priceColorItemLayout = new LinearLayout(TaskExecuteActivity.this);

                    for (PriceColorBean legend : legends) {
                        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        priceColorItemLayout.addView(getLegendItemView(legend), itemParams);
                    }
                    llLegendLayout.addView(priceColorItemLayout);
                } else {
                    llLegendLayout.setVisibility(View.GONE);
                }
            }
        });

    }



    final LinearLayout getLegendItemView(PriceColorBean entity) {

        //底图左侧图例
        LinearLayout priceLayout = (LinearLayout) LayoutInflater
                .from(TaskExecuteActivity.this).inflate(R.layout.map_legend_item, null);

        ImageView colorImage = (ImageView) priceLayout.findViewById(R.id.color);

        TextView priceView = (TextView) priceLayout.findViewById(R.id.price);

        // 价格为400~405时映射为对应的图例名称
        if (entity != null) {
            try {
                // Locale.US fixes the decimal point so Double.valueOf can parse the formatted
                // text. The price is rounded to two decimals first: 400.004 becomes "400.00" and
                // matches the 400 label, while 12.5 becomes "12.50" and shows as "12.5元/km".
                DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                double price = Double.valueOf(df.format(entity.getPrice()));
                if (price == 0) {
                    priceView.setText("默认");
                } else if(price == NUM_FOUR_HUNDRED){//匹配
                    priceView.setText("匹配");
                }else if(price == NUM_FOUR_HUNDRED_AND_ONE){//报错
                    priceView.setText("报错");
                }else if(price == NUM_FOUR_HUNDRED_AND_TWO){//历史报错
                    priceView.setText("历史报错");
                }else if(price == NUM_FOUR_HUNDRED_AND_THREE){//专属
                    priceView.setText("专属");
                }else if(price == NUM_FOUR_HUNDRED_AND_FOUR){//无效
                    priceView.setText("无效");
                }else if(price == NUM_FOUR_HUNDRED_AND_FIVE){//重点工程
                    priceView.setText("重点工程");
                }else {
                    priceView.setText(price + "元/km");
                }

                // Without a color, the swatch keeps the background set in the item layout.
                if (entity.getColor() != null) {
                    colorImage.setBackgroundColor(entity.getColor().toColor());
                }
            } catch (Exception e) {
                // A parse or color error is only logged; the item is still returned with whatever
                // text and color were already set.
                e.printStackTrace();
                log.i("图例解析失败: " + e.getMessage());
            }
        }
        return priceLayout;
    }

    public void setCollectingTime(String colletingTime, String offLineTime) {
        // For example, times "08:00" and "18:00" give the acquisition-time resource text followed
        // by "08:00 - 18:00".
        String acquisitionTime = getResources().getString(R.string.acquisition_time)+ colletingTime + " - " + offLineTime;
        // The status text is rebuilt only when this string changes, so repeated calls with the
        // same times leave the scrolling undisturbed.
        if (!TextUtils.equals(mMacquisitionTimeValue, acquisitionTime)) {
            txtTempVal.clear();
            txtTempVal.add("手机温度：" + mTemperatureValue + "℃; " + acquisitionTime);

            if (mCollectContentDesc != null) {
                txtTempVal.add(mCollectContentDesc);
                txtTemp.setTextList(txtTempVal);
            } else {
                // The single line is set directly, while txtTempVal still keeps it for the next
                // rebuild.
                txtTemp.setText("手机温度：" + mTemperatureValue + "℃; " + acquisitionTime);
            }

            mMacquisitionTimeValue = acquisitionTime;
        }
    }

    @Override
    public void onAccuracyLow(String roadAccuracy) {

    }

    @Override
    public void onOrientationChanged(GDOrientationResult gdOrientationResult) {
        // Only the first value of the orientation result is kept.
        degree = gdOrientationResult.getResult()[0];// 方位角
    }

    /**
     * 设置报错按钮的可见性
     */
    public void setErrorReportBtnVisibility(int visibity) {
        btnErrorReport.setVisibility(visibity);
    }

    /**
     *开始设置页面
     */
    public void startERSetUI(){
        //先检测权限
        if (!checkCameraPermission()) {
            // Without camera permission a request has been started, and the setup stops here.
            return;
        }
        // Enters error-report selection: the preview window closes and map zoom gestures are
        // enabled. The toolbar, legend, status text and icons are hidden, while the error bar and
        // marker switch are shown. The map zooms to level 20, and orientation updates start
        // feeding degree.
        mPresenter.closePWindow();
        mPresenter.setMapZoomGesturesEnable(true);
        linearLayoutTool.setVisibility(View.GONE);
        relayoutErrorReport.setVisibility(View.VISIBLE);
        txtErrorReportHint.setVisibility(View.VISIBLE);
        llLegendLayout.setVisibility(View.GONE);
        txtTemp.setVisibility(View.GONE);
        btnErrorReport.setVisibility(View.GONE);
        imgPhotoReview.setVisibility(View.INVISIBLE);
        ivFull.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        imgAddPictures.setVisibility(View.GONE);
        markerSwitch.setVisibility(View.VISIBLE);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
        manager.registOrientationDegressListener(this);
    }

    /**
     *点击取消，设置页面缩回
     */
    public void cancelERSetUI(boolean isLegendViswGone){
        // Restores the view that was active: the map page when the preview is closed, otherwise
        // the presenter reopens the preview window.
        if(mPresenter.isClose()){
            displayMapPage(mPresenter.isExecuting());
        }else {
            mPresenter.openPreviewWindow();
        }
        mPresenter.setMapZoomGesturesEnable(false);
        manager.unRegistOrientationDegressListener(this);
        linearLayoutTool.setVisibility(View.VISIBLE);
        relayoutErrorReport.setVisibility(View.GONE);
        txtErrorReportHint.setVisibility(View.GONE);
        // The caller decides whether the legend strip comes back.
        llLegendLayout.setVisibility(isLegendViswGone?View.GONE:View.VISIBLE);
        txtTemp.setVisibility(View.VISIBLE);
        btnErrorReport.setVisibility(View.VISIBLE);
        imgPhotoReview.setVisibility(View.VISIBLE);
        ivFull.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        imgAddPictures.setVisibility(View.VISIBLE);
        markerSwitch.setVisibility(View.GONE);
        if(errorReportDialog!=null){
            errorReportDialog.clearData();
        }
        // Removing the container's views and dropping the reference means the next
        // errorConfirmSetUI builds a fresh dialog.
        if(contaionLine!=null){

            contaionLine.removeAllViews();
            errorReportDialog=null;
        }
        // Back to zoom level 16 after the level 20 used for error-report selection.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        manager.unRegistOrientationDegressListener(this);
    }

    /**
     * 经纬度不为0的话点了确定，弹出报错页面
     */
    public void errorConfirmSetUI(float errRepDis){
        // Leaves selection mode and builds the report dialog with the distance passed in by the
        // caller.
        mPresenter.setMapZoomGesturesEnable(false);
        relayoutErrorReport.setVisibility(View.GONE);
        markerSwitch.setVisibility(View.GONE);
        startErrorReportDialog(errRepDis);
    }

    /**
     * 点击点映图，不是执行报错页面而且报错图片个数为0后，设置页面展示
     */
    public void errorClickOptionBack(){
        // Returns from the report dialog to selection mode. errorReportDialog must be non-null
        // here, because clearData is called before the container check.
        linearLayoutTool.setVisibility(View.GONE);
        relayoutErrorReport.setVisibility(View.VISIBLE);
        errorReportDialog.clearData();
        markerSwitch.setVisibility(View.VISIBLE);
        if (contaionLine != null) {
            contaionLine.removeAllViews();
            errorReportDialog = null;
        }
    }
    /**
     * 在报错状态揭查相片预览界面点击X
     */
    public void errorPreviewCancel() {
        // Hides the error photo preview, shows the report dialog's views and camera again, and
        // switches the screen from camera back to the map layout.
        errorReportRela.setVisibility(View.GONE);
        if(errorReportDialog!=null){
            errorReportDialog.setConvertViewVisible(true);
            errorReportDialog.setErrRepOptlineVisible(true);
            errorReportDialog.setErrorCameraVisible(false);
            errorReportDialog.setErrorCameraVisible(true);
        }
        framelayoutCamera.setVisibility(View.GONE);
        linearLayoutTool.setVisibility(View.VISIBLE);
        framelayoutMap.setVisibility(View.VISIBLE);
        setMapHide(false);

    }

    /**
     * 点击报错图片按钮,切换到相机界面
     */
    public void errorTakePhoto(){
        // Shows the camera frame with the guide overlay over a 1 by 1 map; the preview surface
        // size itself is not changed here.
        setMapHide(true);
        framelayoutCamera.setVisibility(View.VISIBLE);
        relayoutGuid.setVisibility(View.VISIBLE);
        linearLayoutTool.setVisibility(View.GONE);
        llLegendLayout.setVisibility(View.GONE);

    }

    /**
     * 预览相片后对图片不满意
     */
    public void errorPhotoDiscardSetUI(){
        // Both null checks let this run even when the preview layout or the report dialog was
        // never created.
        if(errorReportRela!=null){
            errorReportRela.setVisibility(View.GONE);
        }
        if (errorReportDialog != null) {
            errorReportDialog.discardPhoto();
        }
    }

    public void errorPhotoOKSetUI(){
        // If the dialog reference was dropped, a new one is attached so the photo can still be
        // saved; this one is built without setReportDistance.
        if(errorReportDialog == null){
            log.i("报错异常，errorReportDialog = null，重新创建");
            contaionLine=(LinearLayout)findViewById(R.id.contain_lin);
            errorReportDialog=new ErrorReportDialog(this);
            contaionLine.addView(errorReportDialog);
            errorReportDialog.setErrorReportListener(mPresenter);
        }
        errorReportDialog.setConvertViewVisible(true);
        errorReportDialog.setErrorCameraVisible(true);
        errorReportDialog.savePhoto();
        // For example, saving the eighth photo hides the camera button, and onBackButtonClick
        // shows it again once the count is below NUM_EIGHT.
        if(errorReportDialog.getErrorReportPicsSize()>= NUM_EIGHT){//8张报错图片后就不显示相机按钮
            errorReportDialog.setCameraButtonVisible(false);
        }
        errorReportRela.setVisibility(View.GONE);
        framelayoutCamera.setVisibility(View.GONE);
        linearLayoutTool.setVisibility(View.VISIBLE);
        framelayoutMap.setVisibility(View.VISIBLE);
        setMapHide(false);

        // Same layout choice as in onResume: the map page when the preview is closed, otherwise
        // the small preview.
        if(mPresenter.isClose()){
            displayMapPage(mPresenter.isExecuting());
        }else{
            changePreviewWindowToSmall(mPresenter.isExecuting());
        }
    }

    /**
     * 点离开报告页面，提交数据
     */
    public void errorSubmit(boolean isExecuting){
        // The isExecuting argument only decides whether the error bar is hidden; the layout
        // restore uses the presenter's own state.
        if(mPresenter.isClose()){
            displayMapPage(mPresenter.isExecuting());
        }else {
            mPresenter.openPreviewWindow();
        }
        if(!isExecuting) {
            relayoutErrorReport.setVisibility(View.GONE);
        }
        manager.unRegistOrientationDegressListener(this);

        // An indeterminate progress dialog that cannot be cancelled; errorSubmitFinish dismisses
        // it when the upload result arrives.
        progressDialog = ProgressDialog.show(this, "报错中", "正在报错，请稍后...", true, false);

        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        btnErrorReport.setVisibility(View.VISIBLE);
        linearLayoutTool.setVisibility(View.VISIBLE);
        txtErrorReportHint.setVisibility(View.GONE);
        txtTemp.setVisibility(View.VISIBLE);
        imgPhotoReview.setVisibility(View.VISIBLE);
        ivFull.setVisibility(View.VISIBLE);
        imgPhotoReview.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        markerSwitch.setVisibility(View.GONE);

    }
    public void markerSwitch(boolean isSwtich){
        if(isSwtich){
            markerSwitch.setImageResource(R.drawable.switch_open);
        }else{
            markerSwitch.setImageResource(R.drawable.switch_close);
        }

    }

    /**
     * 报错上传结束后提示
     */
    public void errorSubmitFinish(boolean isSuccess){

        // The report data is cleared and the progress dialog dismissed before the result toast is
        // shown through the application context.
        if(errorReportDialog!=null){
            errorReportDialog.clearData();
        }

        if(progressDialog!=null){
            progressDialog.dismiss();
        }

        if(isSuccess){
            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,"上报成功！");
        }else{
            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,"上报失败！");

        }
        // View removal is posted to the UI thread. Dropping the dialog reference lets the next
        // report build a new one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 上报之后恢复新增图片按钮
                imgAddPictures.setVisibility(View.VISIBLE);
                if (contaionLine != null) {
                    contaionLine.removeAllViews();
                    errorReportDialog = null;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result for REQUEST_CODE is handled, and Glide's memory cache is
        // cleared first. A result whose extras carry isExecuting false stops there; otherwise,
        // including a null intent, the map view state is set and the task is executed again.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            GlideApp.get(CEApplication.mContext).clearMemory();
            if (intent != null && !intent.getExtras().getBoolean("isExecuting")) {
                return;
            }
            mPresenter.setViewStateMap();
            mPresenter.getTaskWrapper().execute();

        }
    }

    /**
     * 执行任务过程中如果点击样片回显按钮弹出对话框提醒
     */
    public void showPhotoReviewDialog(){
        // Only a confirm button is offered, and no request code is given to the builder.
        SimpleDialogFragment.createBuilder(this, getFragmentManager())
                .setMessage("请在执行任务后进行回看，回看最多保存500张，上传后清空")
                .setCancelableOnTouchOutside(false)
                .setPositiveButtonText("确定")
                .setViewType(1)
                .show();
    }

    /**
     * 点击全屏按钮后
     */
    public void changePreviewWindowToFull() {

        // The map is set to 1 by 1 and the preview to full screen size. The guide overlay and
        // toolbar are hidden, and the corner icons switch to the exit-full-screen and close
        // images.
        setMapHide(true);
        changeSurfaceView(false);
        framelayoutCamera.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) framelayoutCamera.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        framelayoutCamera.setLayoutParams(params);
        relayoutGuid.setVisibility(View.GONE);
        linearLayoutTool.setVisibility(View.GONE);
        ivFull.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        imgPhotoReview.setVisibility(View.GONE);
        ivFull.setImageResource(R.drawable.iv_full_exit);
        ivClose.setImageResource(R.drawable.iv_close);

    }

    /**
     * 缩小相机窗口窗口
     */
    public void changePreviewWindowToSmall(boolean isExecuting) {
        if (isExecuting) {
            btnTakePic.setBackgroundResource(R.drawable.camera_end);
        } else {
            btnTakePic.setBackgroundResource(R.drawable.camera_begin);
        }
        relayoutGuid.setVisibility(View.GONE);
        framelayoutCamera.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) framelayoutCamera.getLayoutParams();
        // The camera frame is pushed down 35 dp so the small preview sits below the top of the
        // screen.
        params.setMargins(0, Pix2Dip.dip2px(this, 35), 0, 0);
        framelayoutCamera.setLayoutParams(params);
        linearLayoutTool.setVisibility(View.VISIBLE);
        framelayoutMap.setVisibility(View.VISIBLE);
        ivFull.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        imgPhotoReview.setVisibility(View.VISIBLE);
        ivFull.setImageResource(R.drawable.iv_full_big);
        ivClose.setImageResource(R.drawable.iv_close);

        setMapHide(false);

        // The preview is shrunk to a third of the first screen dimension and 40 percent of the
        // second; for 1920 by 1080 that is 640 by 432.
        changeSize((int) (Utils.getScreenInfo(this)[0] * 0.33333334f), (int) (Utils.getScreenInfo(this)[1] * 0.4f));
    }

    /**
     *离线数据提醒：网络异常或者没有网络的情况下，有一条及以上的任务线脱离任务列表；
     */
    public  void offlineDataReminder(){
        // Confirming finishes the page through onPositiveButtonClicked. The negative button "强制执行"
        // reaches onNegativeButtonClicked, which does nothing, so the page stays open.
        SimpleDialogFragment.createBuilder(this, getFragmentManager())
                .setTitle("提示")
                .setMessage("有任务线获取失败,可能导致故障,请联网手动刷新任务列表后再次执行？")
                .setCancelableOnTouchOutside(false)
                .setPositiveButtonText("确定")
                .setNegativeButtonText("强制执行")
                .setViewType(2)
                .setRequestCode(REQUEST_DIALOG_OFFLINE_DATA_REMINDER)
                .show();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Stop confirmed: collection is stopped, the tab activity notified and speed prompts
        // cleared, then the presenter and the activity finish.
        if (requestCode == REQUEST_DIALOG_STOP_EXECUTE) {
            mPresenter.stopCollecting();
            mPresenter.sendMsgToMainTabActivity();
            mPresenter.removeSpeedPromptMessage();
            mPresenter.finish();
            finish();
        } else if(requestCode == REQUEST_DIALOG_EXIT_ERROR_REPORT){
            // Exit from error reporting confirmed: the dialog's view is hidden, then the presenter
            // closes the error report.
            if(errorReportDialog!=null){
                errorReportDialog.setConvertViewVisible(false);
            }
            mPresenter.closeErrorReport();

        } else if (requestCode == REQUEST_DIALOG_SHOW_LENGEND) {
            // Legend dialog confirmed: the camera preview starts and the legend strip is hidden.
            mPresenter.startCameraPreview();
            showLengendLayout(false);
        }else if (requestCode == REQUEST_DIALOG_END) {
            //停止行驶的声音提示
            mPresenter.playSound(R.raw.stop);
            mPresenter.stopCollectingSet();
        }else if(requestCode == QEQUEST_DIALOG_ERROR_TIP){

        }else if(requestCode == REQUEST_DIALOG_OFFLINE_DATA_REMINDER){
            mPresenter.removeSpeedPromptMessage();
            mPresenter.finish();
            finish();
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
    }

    /**
     * 监听到电池温度改变：设置TextView显示
     * 监听到划分的时间段改变：设置TextView显示
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 357 becomes 35.7 and is
                // formatted as "35.7"; a missing extra gives 0.0.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                double tempVaule = temperature * 0.1;
                DecimalFormat fnum = new DecimalFormat("#0.0");
                String dd = fnum.format(tempVaule).toString();
                // The text is rebuilt only when the value changes; the first line carries the
                // acquisition time once setCollectingTime has run.
                if (!TextUtils.equals(mTemperatureValue, dd)) {
                    //如果温度和采集时间改变，则更新txtTemp中的文本内容
                    //先更新txtTempVal集合，然后重新设置到txtTemp中
                    //动画部分由txtTemp以及VerticalTextview类处理
                    txtTempVal.clear();
                    String firstLine;
                    if (null != mMacquisitionTimeValue) {
                        //旅途启动后目前运行在采集中、任务中、和报错中
                        firstLine = "手机温度：" + dd + "℃; " + mMacquisitionTimeValue;
                    } else {
                        firstLine = "手机温度：" + dd + "℃";
                    }

                    if (null != mCollectContentDesc) {
                        txtTempVal.add(firstLine);

                        txtTempVal.add(mCollectContentDesc);

                        txtTemp.setTextList(txtTempVal);
                    } else {
                        txtTemp.setText(firstLine);
                    }

                    mTemperatureValue = dd;
                }

                //电池温度过高时关闭页面
                if (tempVaule >= NUM_FIFTY) {
                    // At 50.0 degrees or more, for example a raw 500, the page warns, plays an
                    // alert and closes both presenter and activity. This check runs on every
                    // battery broadcast, even when the text did not change.
                    UIUtils.showToast(TaskExecuteActivity.this, "温度过高,您的手机可能不适合任务采集！");
                    MediaPlayManager.getInstance(TaskExecuteActivity.this).toStartPlay(R.raw.temptoohigh);
                    //关闭程序
                    mPresenter.finish();
                    TaskExecuteActivity.this.finish();
                }
            }else if (Intent.ACTION_TIME_TICK.equals(action)) {
                    //--------------没有root时先停止采集，弹出提示框
                if (!RootCheckUtils.allowAction()) {
                    // When RootCheckUtils.allowAction returns false, collection is stopped on this
                    // minute tick and nothing else is checked.
                    mPresenter.stopCollectingSet();
                    return;
                }

                LatLng location = mPresenter.getLocation();
                if (null == location) {
                    // Without a location the sunrise and sunset times cannot be computed, so the
                    // tick is ignored.
                    return;
                }

                //流程监听：1、只有在采集任务中和采集中的状态下才进行监听
                //          2、当时间不是当日的日出日落中间
                //                  2.1） exec_time的值是close，即开启了全天24小时工作的状态，什么也不做
                //                  2.2） exec_time的值不是close，弹出框提示，停止采集
                double latitude = location.latitude;
                double longtitude = location.longitude;
                // The results for flag 1 and flag 0 are used as the sunset and sunrise times
                // passed to DateUtil.
                double sunDownTime = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(latitude, longtitude, 1);
                double sunUpTime = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(latitude, longtitude, 0);
                if (mPresenter.isExecuting() && !DateUtil.isTakePhotoTimer(mPresenter.getGpsCalendar(), sunDownTime, sunUpTime)) { //采集中和采集任务中才判断
                    if (mPresenter.isPaused()) { //如果是报错模式则不管，报错需要补图  在报错模式不进行时间监听
                        return;
                    }
                    // The preference "exec_time" set to "close" turns the daylight limit off; with
                    // any other value the reminder is shown and collection stops.
                    String bundleExtra = SharedPreferencesUtil.getValueWithKey("exec_time");
                    if (TextUtils.equals(bundleExtra, "close")) {
                        return;
                    }
                    // The reminder shows the allowed window as sunrise and sunset times formatted
                    // by DateUtil, then a sound plays and the presenter stops collection.
                    String remind = "当前城市合适的做任务时间段为【" + DateUtil.getSunUpTime(sunUpTime)
                            + " - " + DateUtil.getSunDownTime(sunDownTime) + "】，请在此时间段内做任务。";
                    Toast.makeText(TaskExecuteActivity.this,remind,Toast.LENGTH_LONG).show();
                    MediaPlayManager.getInstance(TaskExecuteActivity.this).toStartPlay(R.raw.timenosupport);
                    mPresenter.stopCollectingSet();
                }
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and re-run the matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Each denied request opens an app-settings dialog with the matching explanation and its
        // own request code.
        if (requestCode == RC_CAMERA_AUDIO_PERMISSION) {
            //取消授权后提示
            new AppSettingsDialog.Builder(this).setTitle("权限申请").setPositiveButton("确认").setNegativeButton("取消")
                    .setRationale("高德车差事需要摄像头及麦克风的权限,请进入设置页面授权").setRequestCode(RC_CAMERA_AUDIO_PERMISSION).build().show();
        } else if (requestCode == RC_CAMERA_PERMISSION) {
            new AppSettingsDialog.Builder(this).setTitle("权限申请").setPositiveButton("确认").setNegativeButton("取消")
                    .setRationale("高德车差事需要摄像头权限,请进入设置页面授权").setRequestCode(RC_CAMERA_PERMISSION).build().show();
        }
    }
}
