/*
 * Main tab screen hosting a three-page ViewPager (get-task, task list, mine) under a bottom bar,
 * plus push, upgrade, location-report, root-dialog and floating-feedback wiring. onCreate
 * registers two local broadcast receivers, builds views, starts an automatic upgrade check,
 * registers with MsgBoxer, binds and starts the upload service, then checks location and overlay
 * permissions; feedback is set up only when overlay drawing is allowed. Tab taps call
 * vpContent.setCurrentItem, whose onPageSelected calls changeTab to update selection, title and
 * feedback map. Each onResume adds the location listener again; the first fix removes it and
 * reports the device, root and mock status.
 */
package com.autonavi.dvr.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.MapsInitializer;
import com.android.volley.Response;
import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.manager.ActivityManager;
import com.autonavi.dvr.adapter.MainTabAdapter;
import com.autonavi.dvr.biz.UserLoginDevice;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.feedback.Feedback;
import com.autonavi.dvr.feedback.bean.FeedbackUserBean;
import com.autonavi.dvr.fragment.GetTaskFragment;
import com.autonavi.dvr.landlord.LandlordInvitationBiz;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.listener.CheckUpdateListener;
import com.autonavi.dvr.location.CeLocation;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.location.OnLocationChangeListener;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.mytaskpackages.MyTaskPackagesFragment;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadService;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadServiceConnection;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.rebuild.util.Devices;
import com.autonavi.dvr.utils.CommonUtil;
import com.autonavi.dvr.utils.DesClass;
import com.autonavi.dvr.utils.MapUtil;
import com.autonavi.dvr.utils.Pix2Dip;
import com.autonavi.dvr.utils.RootCheckUtils;
import com.autonavi.dvr.utils.UpgradeUtils;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.view.CustomeViewPager;
import com.autonavi.dvr.view.dialogfragment.ISimpleDialogListener;
import com.autonavi.dvr.view.dialogfragment.SimpleDialogFragment;
import com.taobao.accs.ACCSManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the upgrade, location, MsgBoxer, dialog-button and runtime-permission callback
 * interfaces, so this activity itself is the listener handed to each of those collaborators.
 */
public class MainTabActivity extends FragmentActivity implements
        View.OnClickListener, CheckUpdateListener, OnLocationChangeListener, IMsgCallBack,
        ISimpleDialogListener, EasyPermissions.PermissionCallbacks {
    /**
     * Package-visible and static so the anonymous Volley listeners and inner receivers log through
     * the same tag.
     */
    static final LogBiz LOG_BIZ = new LogBiz(MainTabActivity.class.getSimpleName());
    /**
     * Tab constants equal the ViewPager positions used in onClick (0 get-task, 1 list, 2 mine), so
     * onPageSelected maps position n to the constant whose value is n.
     */
    private static final int TAB_INDEX_GET_TASK = 0;
    private static final int TAB_INDEX_MINE = 2;
    private static final int TAB_INDEX_LIST = 1;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    private static final int DOUBLE_CLICK_TIME = 2000;
    /**
     * Extra key under which launch or new intents carry a serialized LandlordInvitationBean.
     */
    public static final String INTENT_DATA_KEY = "push_message_key";
    private TextView tvTitle;
    private View viewTitle;
    private TextView tvFindMission;
    private TextView tvMyAccount;
    private TextView tvMoreInfo;
    ImageView ivMoreInfoNew;
    private ImageView ivMyAccountNew;
    private RelativeLayout rlMainInfoBox;
    private RelativeLayout rlMoreInfoBox;
    private RelativeLayout rlMyAccountBox;
    private CustomeViewPager vpContent;
    private MainTabAdapter adapter;
    /**
     * Time of the last back press; starting at 0 makes the first press always exceed
     * DOUBLE_CLICK_TIME and show the toast.
     */
    private long exitTime = 0;
    private AboutBroadcastReceiver aboutBroadcastReceiver;
    private RootBroadcastReceiver rootBroadcastReceiver;
    private IntentFilter rootIntentFilter, aboutIntentFilter;
    /**
     * Set by the UPDATE_OFFLINE_DATA command, cleared by any unhandled command, and read or reset
     * by callers through the accessor pair at the end of the class.
     */
    private boolean needRefreshListToMyTaskFragment;
    private TextView tvTaskStrategy;

    /* ===================================引导页================================== */
    private int mMainTabGuidePage = 1;
    /**
     * Holds whichever guide bitmap is currently shown; replaced when the guide advances.
     */
    private Bitmap mBitmap;
    private ImageView imgMainTab;
    /* ===================================引导页================================== */

    /* ===================================feedback================================== */
    private Feedback mFeedback;
    /**
     * Guards the one-time device-id report and mock-status check; it is never set back to true, so
     * later fixes in this activity's lifetime skip them.
     */
    private boolean isFirstReport = true;
    private LandlordInvitationBiz landlordInvitationBiz;
    /**
     * Created lazily on the first resume and reused for every later resume.
     */
    private CeLocation ceLocation;
    /* ===================================feedback================================ */

    /* ===================================tab图标================================== */
    private ImageView imgMainTabTodoMission;
    private ImageView imgMainTabMoreInfo;
    private ImageView imgMainTabMyAccount;
    private LandlordInvitationBean mLandlordInvitationBean;
    /* ===================================tab图标================================== */
    private OssUploadServiceConnection serviceConnection;
    private Intent serviceIntent;
    private boolean bindSuccess;
    /**
     * Request code of the blocking device dialog; onPositiveButtonClicked finishes the activity
     * only for this code.
     */
    private static final int REQUEST_DIALOG_CHECK_GPS = 101;
    /**
     * Used both for the runtime location request and for the settings dialogs shown after it.
     */
    private static final int RC_ACCESS_FINE_LOCATION = 124;
    private static final int RC_SYSTEM_ALERT_WINDOW = 125;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);

        // 记录主Activity页面信息
        ActivityManager.getScreenManager().setMainTabActivity(this);
        rootBroadcastReceiver = new RootBroadcastReceiver();
        rootIntentFilter = new IntentFilter("local_broad_cast_root_dialog");
        // Both receivers go on the application-context LocalBroadcastManager and are unregistered
        // in onDestroy.
        LocalBroadcastManager.getInstance(CEApplication.mContext).registerReceiver(rootBroadcastReceiver,
                rootIntentFilter);
        aboutBroadcastReceiver = new AboutBroadcastReceiver();
        aboutIntentFilter = new IntentFilter("local_broad_cast_about_exit_app");
        LocalBroadcastManager.getInstance(CEApplication.mContext)
                .registerReceiver(aboutBroadcastReceiver, aboutIntentFilter);
        RootCheckUtils.isSystemRooted();
        RootCheckUtils.setExectueStatus(0);
        // initView must run before initData, which sets visibility on ivMyAccountNew and would
        // fail on an unassigned view.
        initView();
        // Registers this activity as the upgrade listener; checkResult may end the process if a
        // forced update is found.
        checkNewVersion();
        initData();
        startOssUploadService();
        //绑定用户userInfoId情况，无论push启动还是正常，此处都绑定
        ACCSManager.bindUser(getApplicationContext(), UserManager.getInstance().getUserInfoId());
        LOG_BIZ.operate("-1", "启动APP", "启动成功", "MainTabActivity onCreate()");

        /* start彩蛋打印log */
        outputEggOptions();
        /* start feedback 入口 */
        boolean access_fineLocation = checkLocationPermission();
        // Created before initFeedBack because that method uses it to show or check landlord
        // invitations.
        landlordInvitationBiz = new LandlordInvitationBiz(this);
        // Overlay granted: feedback and invitation checks run now. Overlay missing with location
        // already granted: offer the settings page. Location still pending: onPermissionsGranted
        // or onPermissionsDenied shows the dialog later. In the last two cases mFeedback stays
        // null, so resume, pause and changeTab skip feedback work.
        if (checkSysytemAlertWindowPermission(this)) {
            initFeedBack();
        }else if(access_fineLocation){
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消")
                    .setRationale("车差事需要申请浮动窗口权限,需要打开设置页面么?")
                    .setRequestCode(RC_ACCESS_FINE_LOCATION)
                    .build()
                    .show();
        }
    }

    /**
     * EasyPermissions calls the annotated method again once every permission under
     * RC_ACCESS_FINE_LOCATION is granted; the returned boolean is only used on the direct call
     * from onCreate.
     */
    @AfterPermissionGranted(RC_ACCESS_FINE_LOCATION)
    private boolean checkLocationPermission() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(this, perms)) {
            return true;
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "高德车差事需要开启位置权限！",
                    RC_ACCESS_FINE_LOCATION, perms);
            return false;
        }
    }

    //检查权限
    private Boolean checkSysytemAlertWindowPermission(final Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        } else if (Build.VERSION.SDK_INT < 23) {
            try {
                // Reads Context.APP_OPS_SERVICE and calls AppOpsManager.checkOp(int, int, String)
                // through reflection; any exception, or a non-String service field, yields false.
                Class clazz = Class.forName("android.content.Context");
                Field field = clazz.getDeclaredField("APP_OPS_SERVICE");
                field.setAccessible(true);
                Object object = field.get(clazz);
                if (object instanceof String) {
                    String service = (String) object;
                    Object appOpsManager = clazz.getMethod("getSystemService", String.class)
                            .invoke(context, service);
                    Class aClass = Class.forName("android.app.AppOpsManager");
                    Field field2 = aClass.getDeclaredField("MODE_ALLOWED");
                    field2.setAccessible(true);
                    Method method = aClass.getMethod("checkOp", int.class, int.class,
                            String.class);
                    // Op code handed to checkOp under the name OP_SYSTEM_ALERT_WINDOW.
                    int OP_SYSTEM_ALERT_WINDOW = 24;
                    Object result = method.invoke(appOpsManager, OP_SYSTEM_ALERT_WINDOW,
                            Binder.getCallingUid(), context.getPackageName());
                    // Granted only when checkOp returns exactly the MODE_ALLOWED value read
                    // reflectively; any other mode counts as denied.
                    return (Integer) result == field2.getInt(aClass);
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        } else if (Build.VERSION.SDK_INT >= 26) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context
                    .APP_OPS_SERVICE);
            if (manager == null) {
                return false;
            }
            int result = manager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    android.os.Process.myUid(), context.getPackageName());
            // Denied only when both checks fail; for example, a mode other than MODE_ALLOWED with
            // canDrawOverlays true still returns true.
            if (result != AppOpsManager.MODE_ALLOWED && !Settings.canDrawOverlays(context)) {
                return false;
            }
            return true;
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    private void initFeedBack() {
        // Creates the instance used by loadView and removeView, then configures Feedback
        // statically with icon, URL carrying the stored stoken, user details, log directory,
        // version and device strings.
        mFeedback = new Feedback(this);
        String stoken = SharedPreferencesUtil.getStoken();
        String feedBackUrl = "https://service.example/openapi/feedback" + "?stoken=" + stoken;
        Feedback.init(getResources().getDrawable(R.drawable.ic_feedback),
                feedBackUrl,
                new FeedbackUserBean(SharedPreferencesUtil.getValueWithKey("user_info_id"),
                        SharedPreferencesUtil.getValueWithKey("userinfo_username"),
                        SharedPreferencesUtil.getIntValue("login_style") == 1 ? "Amap" : "Taobao"),
                StorageHelper.getAppDataPath(CEApplication.mContext) + "feedback" +
                        File.separator,
                "ccsdata_log",
                CommonUtil.getVersionCode(this),
                CommonUtil.getVersionName(this),
                CommonUtil.getDeviceId(),
                String.format("Linux;Android %s;%s Build %s",
                        Build.VERSION.RELEASE, Build.MODEL, Build.ID));
        /* 查询房东邀请 */
        Bundle bundle = getIntent().getExtras();
        // An invitation delivered with the launch intent is shown directly; otherwise the biz
        // object asks the server whether one is pending.
        if (bundle != null) {
            mLandlordInvitationBean = (LandlordInvitationBean) bundle.getSerializable(INTENT_DATA_KEY);
        }
        if (mLandlordInvitationBean != null) {
            landlordInvitationBiz.showInvitationDialog(mLandlordInvitationBean);
        } else {
            landlordInvitationBiz.checkLandlordInvitation();
        }
    }

    private void startOssUploadService() {
        // The service is both bound and started, so it does not depend only on this binding;
        // onDestroy unbinds it when the bind succeeded and stops it.
        serviceConnection = new OssUploadServiceConnection();
        serviceIntent = new Intent(this, OssUploadService.class);
        bindSuccess = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(serviceIntent);
    }

    /**
     * Writes the hidden debug options stored in preferences to the log at start-up.
     */
    private void outputEggOptions() {
        String focusMode = SharedPreferencesUtil.getValueWithKey("car_errands_camera_focus_mode");
        String locType = SharedPreferencesUtil.getValueWithKey("locate_way");
        String mockLoc = SharedPreferencesUtil.getValueWithKey("location_mock");
        String execTime = SharedPreferencesUtil.getValueWithKey("exec_time");
        String roadRect = SharedPreferencesUtil.getValueWithKey("rect");
        LOG_BIZ.i("彩蛋配置项 Focus Mode: " + focusMode + ", Loc type: " + locType
                + ", Mock loc: " + mockLoc + ", Exec Time: " + execTime
                + ", Road Rect: " + roadRect);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras, then resets the
        // bar to the first tab; changeTab does not move the ViewPager itself.
        setIntent(intent);
        changeTab(0);
        // Any extras lead to an invitation dialog with the bean read from INTENT_DATA_KEY.
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            mLandlordInvitationBean = (LandlordInvitationBean) getIntent().getExtras().getSerializable
                    (INTENT_DATA_KEY);
            landlordInvitationBiz.showInvitationDialog(mLandlordInvitationBean);
        }
    }

    private void uploadDeviceInfoToPush() {
        // Created once; the listener is added on each resume and removed in onPause or in the
        // first location callback, so reports follow only the first fix after each resume.
        if (ceLocation == null) {
            ceLocation = CeLocationFactory.createLocation(LocationType.AMAP);
        }
        ceLocation.addLocationListener(this);
    }

    private void checkNewVersion() {
        // Automatic (non-manual) check whose outcome arrives in checkResult.
        UpgradeUtils upgradeUtils = UpgradeUtils.getInstance();
        upgradeUtils.initData(this);
        upgradeUtils.setListener(this);
        upgradeUtils.setManualUpdate(false);
        upgradeUtils.update();
    }

    private void initData() {
        // Points the map SDK cache at the app's map directory before any map view in the fragments
        // uses it.
        MapsInitializer.sdcardDir = MapUtil.getMapSdCacheDir(this);
        DataManager dataManager = DataManager.getInstance(CEApplication.mContext);
        int type = dataManager.getCommonWrapper().getMsgCount(UserManager.getInstance().getUserInfoId(), true);
        // A positive unread-message count shows the dot on the account tab.
        if (type > 0) {
            ivMyAccountNew.setVisibility(View.VISIBLE);
        }
        getUnreadImageCount();
        // 注册handler msg 回调
        WeakReference<MainTabActivity> mainActivityWeakReference = new
                WeakReference<>(this);
        // Registers for MsgBoxer commands delivered to callback; onDestroy unregisters the
        // MAIN_ACTIVITY slot.
        MsgBoxer.getInstance().register(MsgBoxer.Type
                .MAIN_ACTIVITY, mainActivityWeakReference.get());
    }

    private void initView() {
        viewTitle = findViewById(R.id.title_layout);
        // The shared title bar stays hidden on every tab; only the strategy link is shown, and
        // only on the get-task tab.
        viewTitle.setVisibility(View.GONE);
        tvTitle = (TextView) findViewById(R.id.title_mid_text);
        tvTaskStrategy = (TextView) findViewById(R.id.task_strategy);
        tvTaskStrategy.setVisibility(View.VISIBLE);
        tvTaskStrategy.setOnClickListener(this);
        vpContent = (CustomeViewPager) findViewById(R.id.vp_mainTab_content);
        tvFindMission = (TextView) findViewById(R.id.tv_mainTab_todoMission);
        // The first tab starts selected to match the ViewPager's initial page 0.
        tvFindMission.setSelected(true);
        tvMyAccount = (TextView) findViewById(R.id.tv_mainTab_myAccount);
        tvMoreInfo = (TextView) findViewById(R.id.tv_mainTab_moreInfo);
        ivMoreInfoNew = (ImageView) findViewById(R.id.iv_mainTab_moreInfo_new);
        ivMyAccountNew = (ImageView) findViewById(R.id.iv_mainTab_myAccount_new);
        rlMainInfoBox = (RelativeLayout) findViewById(R.id.rl_mainTab_todoMission);
        rlMoreInfoBox = (RelativeLayout) findViewById(R.id.rl_mainTab_moreInfo_box);
        rlMyAccountBox = (RelativeLayout) findViewById(R.id.rl_mainTab_myAccount_box);
        adapter = new MainTabAdapter(getSupportFragmentManager());
        vpContent.setAdapter(adapter);
        vpContent.setOnPageChangeListener(onPageChangeListener);
        ((Button) findViewById(R.id.title_left_button)).setVisibility(View.GONE);
        tvTitle.setText(R.string.tab_main);
        imgMainTab = (ImageView) findViewById(R.id.maintab_img);
        imgMainTab.setOnClickListener(this);
        // The guide overlay starts on page 1; getMainTabGuidSharedfrence then decides whether it
        // is shown at all.
        mBitmap = Pix2Dip.readBitMap(R.drawable.maintab_guid_page1);
        imgMainTab.setImageBitmap(mBitmap);
        rlMainInfoBox.setOnClickListener(this);
        rlMyAccountBox.setOnClickListener(this);
        rlMoreInfoBox.setOnClickListener(this);

        //tab图标
        imgMainTabTodoMission = (ImageView) findViewById(R.id.img_mainTab_todoMission);
        imgMainTabMoreInfo = (ImageView) findViewById(R.id.img_mainTab_moreInfo);
        imgMainTabMyAccount = (ImageView) findViewById(R.id.img_mainTab_myAccount);
        imgMainTabTodoMission.setSelected(true);
        getMainTabGuidSharedfrence();
    }

    private void getUnreadImageCount() {
        new RequestBiz(CEApplication.mContext).getUnreadImageCount(-1, new Response.Listener(){
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = (JSONObject) response;
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject todo = data.optJSONObject("todo");
                        if (todo != null) {
                            int taskCount = todo.optInt("task_count");
                            if (taskCount > 0) {
                                ivMoreInfoNew.setVisibility(View.VISIBLE);
                                SharedPreferencesUtil.setValues("invalidImageCount", taskCount);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches a response that is not a JSONObject, among other failures, and only
                    // logs it.
                    LOG_BIZ.i(e + "++");
                }
            }
        }, null);
    }

    @Override
    public void onDestroy() {
        // Tears down in roughly the reverse of onCreate: upgrade listener, MsgBoxer slot,
        // receivers, then the upload service.
        UpgradeUtils.getInstance().unregister();
        MsgBoxer.getInstance().unregister(MsgBoxer.Type.MAIN_ACTIVITY);
        if (rootBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(CEApplication.mContext)
                    .unregisterReceiver(rootBroadcastReceiver);
            rootBroadcastReceiver = null;
        }

        if(aboutIntentFilter != null){
            LocalBroadcastManager.getInstance(CEApplication.mContext)
                    .unregisterReceiver(aboutBroadcastReceiver);
            aboutIntentFilter = null;
        }

        // Unbinds only a successful binding; stopService runs regardless so the started service
        // ends.
        if(bindSuccess) unbindService(serviceConnection);
        stopService(serviceIntent);
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Stops location callbacks while paused; onResume adds the listener again.
        if (ceLocation != null) {
            ceLocation.removeLocationListener(this);
        }
        // feedback 移除
        if (checkSysytemAlertWindowPermission(this)) {
            if (mFeedback != null) {
                mFeedback.removeView();
            }
        }
    }

    public Feedback getFeedback() {
        return mFeedback;
    }

    public void onResume() {
        // Hands the upgrade helper this activity again on every resume.
        UpgradeUtils.getInstance().initData(this);
        // feedback 初始化
        if (checkSysytemAlertWindowPermission(this)) {
            if (mFeedback != null) {
                // Passes the file names in the app data "data" directory (File.list returns null
                // if it is not a directory) and the stored task package ids, then shows the
                // floating entry.
                File dirFile = new File(StorageHelper.getAppDataPath(CEApplication.mContext) + "data");
                mFeedback.setOfflineData(dirFile.list(),
                        DataManager.getInstance(getApplicationContext())
                                .getCommonWrapper()
                                .getTaskPackageIds());
                mFeedback.loadView();
            }
        }

        super.onResume();
        MobclickAgent.onResume(this);
        // 开始定位，定位后上报设备信息
        uploadDeviceInfoToPush();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The package rows start TaskDetailActivity from this activity: its result goes on to the list.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyTaskPackagesFragment) fragment.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 10000 carries an invitation bean in the "data" extra; a null intent or
        // missing bean shows nothing.
        if (requestCode == 10000 && data != null) {
            LandlordInvitationBean bean = (LandlordInvitationBean) data.getSerializableExtra("data");
            if (bean != null){
                landlordInvitationBiz.showInvitationDialog(bean);
            }
        }
    }

    final void changeTab(int newTabIndex) {
        // Stores the tab globally and first detaches feedback from any map; only the get-task
        // branch attaches it again, so the feedback entry appears only on that tab.
        CEApplication.currentTabIndex = newTabIndex;
        // 隐藏feedback 控件
        if (mFeedback != null) {
            mFeedback.setMap(null, 0);
        }
        if (newTabIndex == TAB_INDEX_GET_TASK) {
            viewTitle.setVisibility(View.GONE);
            tvFindMission.setSelected(true);
            tvMyAccount.setSelected(false);
            tvMoreInfo.setSelected(false);
            tvTitle.setText(R.string.tab_main);
            imgMainTabTodoMission.setSelected(true);
            imgMainTabMyAccount.setSelected(false);
            imgMainTabMoreInfo.setSelected(false);
            tvTaskStrategy.setVisibility(View.VISIBLE);

            // Assumes adapter item 0 is a GetTaskFragment; the cast fails for any other type. It
            // refreshes the fragment and ties feedback to its map.
            GetTaskFragment getTaskFragment = (GetTaskFragment) adapter.getItem(0);
            if (getTaskFragment != null) {
                getTaskFragment.refresh();
                // 显示
                if (mFeedback != null) {
                    mFeedback.setMap(getTaskFragment.getaMap(), 44);
                }

            }
        } else if (newTabIndex == TAB_INDEX_MINE) {
            viewTitle.setVisibility(View.GONE);
            tvFindMission.setSelected(false);
            tvMyAccount.setSelected(true);
            tvMoreInfo.setSelected(false);
            imgMainTabMyAccount.setSelected(true);
            imgMainTabMoreInfo.setSelected(false);
            imgMainTabTodoMission.setSelected(false);
            tvFindMission.setSelected(false);
            tvTitle.setText(R.string.tab_mine);
            tvTaskStrategy.setVisibility(View.GONE);

        } else if (newTabIndex == TAB_INDEX_LIST) {
            viewTitle.setVisibility(View.GONE);
            tvFindMission.setSelected(false);
            tvMyAccount.setSelected(false);
            tvMoreInfo.setSelected(true);
            imgMainTabMoreInfo.setSelected(true);
            imgMainTabMyAccount.setSelected(false);
            imgMainTabTodoMission.setSelected(false);
            tvTitle.setText(R.string.tab_more);
            tvTaskStrategy.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at t=10000 ms shows the toast; a second at 11500 ms (1500 ≤
            // 2000) clears the root-check result and finishes; a second at 12500 ms shows the
            // toast again and restarts the window. Back is consumed in every case.
            if ((System.currentTimeMillis() - exitTime) > DOUBLE_CLICK_TIME) {
                Toast.makeText(getApplicationContext(), "再按一次退出!", Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                RootCheckUtils.clearRootCheckResult();
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Converts ViewPager positions into tab constants; ViewPager calls onPageSelected only when
     * the page actually changes.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int currentIndex) {
            switch (currentIndex) {
                case 0:
                    changeTab(TAB_INDEX_GET_TASK);
                    break;
                case 1:
                    changeTab(TAB_INDEX_LIST);
                    break;
                case 2:
                    changeTab(TAB_INDEX_MINE);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onClick(View v) {
        // Tab boxes only move the ViewPager; changeTab runs through onPageSelected, so tapping the
        // tab already shown does not run it again.
        switch (v.getId()) {
            case R.id.rl_mainTab_todoMission:
                vpContent.setCurrentItem(0);
                break;
            case R.id.rl_mainTab_myAccount_box:
                vpContent.setCurrentItem(2);
                break;
            case R.id.rl_mainTab_moreInfo_box:
                vpContent.setCurrentItem(1);
                break;
            case R.id.maintab_img:
                // Two-page guide: the first tap swaps to page 2, the second hides it and records
                // that it was seen for this version.
                switch (mMainTabGuidePage) {
                    case 1:
                        mBitmap = Pix2Dip.readBitMap(R.drawable.maintab_guid_page2);
                        imgMainTab.setImageBitmap(mBitmap);
                        mMainTabGuidePage++;
                        break;
                    case 2:
                        imgMainTab.setVisibility(View.GONE);
                        setMainTabGuidSharedpreference();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.task_strategy:
                // Opens the task-strategy page in AgreeActivity with agree_type 6.
                Intent intent = new Intent(this,AgreeActivity.class);
                intent.putExtra("agree_url","https://service.example/html/xsgl/index.html");
                intent.putExtra("agree_type", 6);
                startActivity(intent);
                break;
        }
    }

    private void setMainTabGuidSharedpreference() {
        // Stores "maintabguid" plus the app version, e.g. "maintabguid3.2.0", so the guide shows
        // again after any version change.
        SharedPreferencesUtil.setValues("maintabguid", "maintabguid" + Utils.getVersion());
    }

    private void getMainTabGuidSharedfrence() {
        String version = Utils.getVersion();
        String maintabguid = SharedPreferencesUtil.getValueWithKey("maintabguid");
        // Shows the guide when nothing is stored or the stored value names another version.
        if (maintabguid == null || !maintabguid.equals("maintabguid" + version)) {
            imgMainTab.setVisibility(View.VISIBLE);
        } else {
            imgMainTab.setVisibility(View.GONE);
        }
    }

    @Override
    public void checkResult(boolean hasNewVersion, final boolean isManual,
                            boolean isForce) {
        // Only a forced update found by the automatic check ends the app, by finishing and then
        // exiting the process; manual checks and optional updates are not handled here.
        if (hasNewVersion && isForce && !isManual) {
            finish();
            System.exit(0);
        }
    }

    /*-------------------------------定位事件监听及回调--------------------------------------*/

    @Override
    public void onLocationChanged(Location location, Location gpsLocation) {
        // Removes the listener first so later fixes are ignored until the next resume.
        ceLocation.removeLocationListener(this);
        // The first fix of this activity's lifetime reports the device id with encrypted
        // coordinates and records whether the GPS fix came from a mock provider (API 18 and up,
        // when gpsLocation is present).
        if (isFirstReport) {
            isFirstReport = false;
            reportDeviceId(location);

            if (Build.VERSION.SDK_INT >= 18 && gpsLocation != null) {
                RootCheckUtils.setMockStatus(gpsLocation.isFromMockProvider());
            }
        }
        // Device report sent on every handled fix; the response is ignored.
        new RequestBiz(CEApplication.mContext).reportDevice(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
            }
        }, null);
        // Runs after the mock status is set on the first fix, so that report includes it.
        uploadRootmachine();
    }

    /**
     * GPS status, NMEA and failure callbacks are not acted on; after a failure the listener stays
     * registered until a fix arrives or onPause runs.
     */
    @Override
    public void onGpsStatusChanged(int event) {
    }

    @Override
    public void onNmeaReceived(long l) {
    }

    @Override
    public void onFail(int errorCode, String errorInfo) {
    }

    private void uploadRootmachine() {
        // Sends device id, MAC address, root and mock status; response and errors are not handled.
        new RequestBiz(this).getRootMachine(CommonUtil.getDeviceId(), Devices.getMacAddress(),
                RootCheckUtils.getRootStatus(), RootCheckUtils.getMockStatus(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {

                    }
                }, null);
        // for debug use
        LOG_BIZ.i("root reason = " + RootCheckUtils.getsRootedReason());
    }

    private void reportDeviceId(Location location) {
        final String deviceId = CommonUtil.getDeviceId();
        // Without a device id nothing is sent and UserManager is not updated.
        if (TextUtils.isEmpty(deviceId)) {
            LOG_BIZ.i("deviceId is null");
            return;
        }
        new RequestBiz(CEApplication.mContext).reportDeviceId(deviceId, getLatlng(location), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject data = ((JSONObject) response).optJSONObject("data");
                if (data != null) {
                    // Saves "mutilUser|desc"; optString yields empty strings for missing keys, so
                    // at least "|" is stored when data exists.
                    UserLoginDevice.saveMutiUserPreference("mutli_user", data.optString("mutilUser") + "|" + data.optString("desc"));
                }
                UserManager userManager = UserManager.getInstance();
                // Marks the device id and device flag on UserManager only after the server
                // responds successfully.
                userManager.setDeviceId(deviceId, false);
                userManager.setDeviceFlag(true, false);
            }
        }, deviceId);
    }

    private String getLatlng(Location location) {
        String location2Des = null;
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // Longitude first: a fix at latitude 39.9, longitude 116.4 gives "116.4,39.9", which
            // is encrypted by DesClass and then URL-encoded as UTF-8.
            String latlng = longitude + "," + latitude;
            try {
                String des = DesClass.encryptString(latlng);
                location2Des = URLEncoder.encode(des, "UTF-8");
            } catch (Exception e) {
                if (Logger.DBG) {
                    LOG_BIZ.i("MainTabActivity getLatlng Exception ", e);
                }
            }
        }
        // Null when the location is null or encryption or encoding threw.
        return location2Des;
    }

    @Override
    public void callback(MsgBoxer.COMMAND cmd, int msg1, int msg2, Object obj) {
        switch (cmd) {
            case UPDATE_OFFLINE_DATA:
                // Marks that the task list needs reloading; the flag is consumed through the
                // accessors below.
                needRefreshListToMyTaskFragment = true;
                break;
            case READ_INVALID_IMAGE:
                int invalidImageCount =
                        SharedPreferencesUtil.getIntValue("invalidImageCount");
                // Hides the list-tab dot only once the stored count has dropped to zero or below.
                if(invalidImageCount <= 0){
                    ivMoreInfoNew.setVisibility(View.GONE);
                }
                break;
            case GO_TO_MY_TASK_FRAGMENT:
                // changeTab is also called directly because setCurrentItem(1) fires onPageSelected
                // only when the pager was on another page.
                vpContent.setCurrentItem(1);
                changeTab(TAB_INDEX_LIST);
                break;
            default:
                // Any other command clears a pending refresh request.
                needRefreshListToMyTaskFragment = false;
                break;
        }
    }

    public boolean isNeedRefreshListToMyTaskFragment() {
        return needRefreshListToMyTaskFragment;
    }

    public void setNeedRefreshListToMyTaskFragment(boolean needRefreshListToMyTaskFragment) {
        this.needRefreshListToMyTaskFragment = needRefreshListToMyTaskFragment;
    }

    /**
     * Shows the blocking device dialog only for the root-dialog action with extra "dialog" equal
     * to 1; a missing extra defaults to -1 and is ignored.
     */
    class RootBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                int isRoot = intent.getIntExtra("dialog", -1);
                if ("local_broad_cast_root_dialog".equals(action) &&
                        (isRoot == 1)) {
                    showFragmentDialog();
                }
            }

        }
    }

    /**
     * Exit request: clears the root-check result, as a double back press does, and finishes.
     */
    class AboutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("local_broad_cast_about_exit_app".equals(action)) {
                    RootCheckUtils.clearRootCheckResult();
                    finish();
                }
            }

        }
    }

    private void showFragmentDialog() {
        // Skipped while finishing; otherwise reports root and mock status again and shows a dialog
        // that cannot be dismissed by tapping outside or back, so its button is the only way out.
        if (!isFinishing()) {
            new RequestBiz(CEApplication.mContext).getRootMachine(CommonUtil.getDeviceId(), Devices.getMacAddress(),
                    RootCheckUtils.getRootStatus(), RootCheckUtils.getMockStatus(), new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                        }
                    }, null);
            SimpleDialogFragment.createBuilder(this,
                    getFragmentManager())
                    .setTitle("提醒")
                    .setMessage("\n您的设备有异常，无法继续执行\n  请加QQ群联系管理员：123456789  ")
                    .setCancelableOnTouchOutside(false)
                    .setCancelable(false)
                    .setPositiveButtonText("确定")
                    .setViewType(1)
                    .setRequestCode(REQUEST_DIALOG_CHECK_GPS).show();
        }

    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // The blocking dialog's button closes this activity.
        if (requestCode == REQUEST_DIALOG_CHECK_GPS) {
            if (!isFinishing()) {
                finish();
            }

        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        // not process
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns methods annotated with @AfterPermissionGranted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once location is granted, overlay permission is requested next through the system
        // settings page when still missing.
        if (requestCode == RC_ACCESS_FINE_LOCATION) {
            if (!checkSysytemAlertWindowPermission(this)) {
                new AppSettingsDialog.Builder(this)
                        .setTitle("权限申请")
                        .setPositiveButton("确认")
                        .setNegativeButton("取消")
                        .setRationale("车差事需要申请浮动窗口权限,需要打开设置页面么?")
                        .setRequestCode(RC_ACCESS_FINE_LOCATION)
                        .build()
                        .show();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == RC_ACCESS_FINE_LOCATION) {
            // A denied location permission leads to the settings page for granting it manually.
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限申请")
                    .setPositiveButton("确认")
                    .setNegativeButton("取消")
                    .setRationale("车差事需要申请位置权限,需要打开设置页面么?")
                    .setRequestCode(RC_ACCESS_FINE_LOCATION)
                    .build()
                    .show();
        }
    }

}
