/*
 * Runs a login screen with a username/password form and a second, account-link login button, and
 * turns a successful server response into a stored UserInfo before opening MainTabActivity. On
 * creation, init asks for storage and phone-state permissions and checks for an existing session.
 * With a valid session and permissions it jumps straight to the main screen; when checkTaobaoLogin
 * fails it logs out instead. It then starts the device UUID query and wires the views. Both login
 * paths send a RequestBiz call whose success reaches initUser, which saves the user, binds ACCS
 * and calls reportDeviceId. The two TextWatchers share isNameEmpty and isPsdEmpty so that the
 * login button is enabled only while both fields hold text.
 */
package com.autonavi.dvr.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.accountlink.AccountLinkService;
import com.ali.auth.third.accountlink.AccountLinkType;
import com.ali.auth.third.accountlink.BindCallback;
import com.ali.auth.third.accountlink.IbbParams;
import com.ali.auth.third.core.MemberSDK;
import com.ali.auth.third.core.callback.LoginCallback;
import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.activity.manager.ActivityManager;
import com.autonavi.dvr.bean.device.DeviceReportBean;
import com.autonavi.dvr.bean.user.UserBean;
import com.autonavi.dvr.biz.UserLoginDevice;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.CommonUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.view.CustomDialog;
import com.autonavi.lib.adiu.AsynDelegate;
import com.autonavi.lib.adiu.DeviceUUID;
import com.autonavi.lib.adiu.QueryDeviceUuidCallback;
import com.taobao.accs.ACCSManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that results for the storage and phone-state
 * request come back to onPermissionsGranted and onPermissionsDenied.
 */
public class LoginAmapActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    static final Logger log = Logger.getLogger(LoginAmapActivity.class.getSimpleName());
    EditText mNameEdit;
    EditText mPasswordEdit;
    ImageView mNameDelBtn;
    ImageView mPasswordDelBtn;
    ImageView mPasswordShowBtn;
    Button mAmapLoginBtn;
    TextView mRegisterBtn;
    TextView mForgotBtn;
    Context mContext;
    private LinearLayout mTaoBaoLogin;

    private UserInfo mUserInfo;
    /**
     * Tracks whether the password field currently shows plain text; mClick flips it each time
     * mPasswordShowBtn is tapped.
     */
    boolean showPassword = false;
    /**
     * Retries reportDeviceId has made after errors, compared against RECOUNT. Nothing here resets
     * it, so the retry budget is shared by every login made in one activity instance.
     */
    int count;
    /**
     * Upper bound for count. With 1, a failed device report is sent at most twice before the main
     * screen opens anyway.
     */
    public static final int RECOUNT = 1;
    /**
     * Kept in a field so the cancel button's listener, created inside the same call that builds
     * the dialog, can dismiss it.
     */
    AlertDialog mBackDialog;
    private static final int RC_WRITE_EXTERNAL_STORAGE_PHONE_STATE = 123;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_login);
        mContext = this;
        init();
    }

    /**
     * EasyPermissions calls this method again once every permission for this request code is
     * granted, so its body can run more than once per activity.
     */
    @AfterPermissionGranted(RC_WRITE_EXTERNAL_STORAGE_PHONE_STATE)
    private void init() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        boolean hasCameraPerm = EasyPermissions.hasPermissions(this, perms);
        // The request is asynchronous, so the code below runs at once with hasCameraPerm still
        // false and skips the steps that need the permissions.
        if (!hasCameraPerm) {
            EasyPermissions.requestPermissions(this, "需要外部存储的权限！", RC_WRITE_EXTERNAL_STORAGE_PHONE_STATE, perms);
        }
        // A stored session means the user logged in before; ACCS is bound to that user id before
        // anything else.
        if (UserManager.getInstance().checkLogin()) {
            // 绑定ACCS
            ACCSManager.bindUser(getApplicationContext(),
                    UserManager.getInstance().getUserInfoId());
            // For a linked session that checkTaobaoLogin rejects, a progress dialog is shown and a
            // logout request is sent. Local user data is cleared only after the server answers
            // successfully; on error the toast shows the server's description.
            if (!UserManager.getInstance().checkTaobaoLogin()) {
                showDialog(getString(R.string.tabao_invalid));
                RequestBiz biz = new RequestBiz(LoginAmapActivity.this);
                biz.logout(new ResponseListener<UserBean>() {
                    @Override
                    public void onFinish(List<UserBean> userBeans, Object o) {
                        dismissDialog();
                        UserManager.getInstance().clear();

                    }

                    @Override
                    public void onError(ErrorBean errorBean, Object o) {
                        dismissDialog();
                        UIUtils.showToast(LoginAmapActivity.this, errorBean.getDescription());
                    }
                }, null);
                if (Logger.DBG) {
                    log.i("淘宝帐号过期！！！");
                }
            } else {
                // Without the permissions the user stays on this screen even when already logged
                // in.
                if (hasCameraPerm) {
                    startMainActivity();
                }
            }
        }
        // Without the permissions the query is deferred to onPermissionsGranted.
        if (hasCameraPerm) {
            queryAdiu();
        }
        // These still run after startMainActivity, because finish only schedules the activity's
        // teardown and does not stop this method.
        initTitle();
        initView();
        initData();
    }

    /**
     * Builds a DeviceUUID whose AsynDelegate starts a new thread for each runnable it is given.
     * The callback logs the returned value and saves it with SharedPreferencesUtil.setAdiu.
     */
    private void queryAdiu() {
        DeviceUUID deviceUUID = new DeviceUUID(CEApplication.mContext,
                new AsynDelegate() {
                    @Override
                    public void invoke(final Runnable runnable) {
                        new Thread(runnable).start();
                    }
                });
        deviceUUID.query(new QueryDeviceUuidCallback() {
            public void onQueryDeviceUuidFinish(String s) {
                log.i("adiu:" + s);
                SharedPreferencesUtil.setAdiu(s);
            }
        });
    }

    /**
     * Opens MainTabActivity and finishes this one so that back does not return to the login
     * screen.
     */
    final void startMainActivity() {
        mContext.startActivity(new Intent(mContext, MainTabActivity.class));
        finish();
    }

    private void initTitle() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        Button leftBtn = (Button) titleLayout.findViewById(R.id.title_left_button);
        // The left button is hidden, so its click listener does nothing unless something makes the
        // button visible again.
        leftBtn.setVisibility(View.GONE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                closeKeyboard();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.title_mid_text);
        titleText.setText(getString(R.string.amap_title));
    }

    /**
     * Looks up every control, routes all clicks through the shared mClick listener, and attaches
     * the watchers that drive the delete icons and the login button state.
     */
    public void initView() {
        mNameEdit = (EditText) findViewById(R.id.userName_edit);
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mNameDelBtn = (ImageView) findViewById(R.id.username_del_icon);
        mNameDelBtn.setOnClickListener(mClick);
        mPasswordDelBtn = (ImageView) findViewById(R.id.password_del_icon);
        mPasswordDelBtn.setOnClickListener(mClick);
        mRegisterBtn = (TextView) findViewById(R.id.register_amap_btn);
        mRegisterBtn.setOnClickListener(mClick);
        mForgotBtn = (TextView) findViewById(R.id.forgot_password_btn);
        mForgotBtn.setOnClickListener(mClick);
        mPasswordShowBtn = (ImageView) findViewById(R.id.iv_amaplogin_showpassword);
        mPasswordShowBtn.setOnClickListener(mClick);
        mAmapLoginBtn = (Button) findViewById(R.id.amap_login_btn);
        mAmapLoginBtn.setOnClickListener(mClick);
        mTaoBaoLogin = (LinearLayout) findViewById(R.id.taobao_login);
        mTaoBaoLogin.setOnClickListener(mClick);

        mNameEdit.addTextChangedListener(new NameWatcher());
        mPasswordEdit.addTextChangedListener(new PasswordWatcher());
        touchListener();
    }

    /**
     * Dispatches on view identity against the stored fields. Only the last branch compares the
     * view id, for the layout found by R.id.taobao_login.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mForgotBtn) {
                MobclickAgent.onEvent(LoginAmapActivity.this, "LoginAmapActivity_mForgotBtn");

                // 忘记密码
                Intent intent = new Intent(LoginAmapActivity.this, InputMobileActivity.class);
                // InputMobileActivity reads this extra to choose its mode: 1 is sent from the
                // forgot-password button and 0 from the register button.
                intent.putExtra("register_or_forgot",1);
                startActivity(intent);
            } else if (view == mRegisterBtn) {
                MobclickAgent.onEvent(LoginAmapActivity.this, "LoginAmapActivity_mRegisterBtn");

                // 高德账户注册
                Intent intent = new Intent(LoginAmapActivity.this, InputMobileActivity.class);
                intent.putExtra("register_or_forgot",0);
                startActivity(intent);
            } else if (view == mNameDelBtn) {
                MobclickAgent.onEvent(LoginAmapActivity.this, "LoginAmapActivity_mNameDelBtn");

                mNameEdit.setText("");
            } else if (view == mPasswordDelBtn) {
                MobclickAgent.onEvent(LoginAmapActivity.this, "LoginAmapActivity_mPasswordDelBtn");

                mPasswordEdit.setText("");
            } else if (view == mPasswordShowBtn) {
                MobclickAgent.onEvent(LoginAmapActivity.this, "LoginAmapActivity_mPasswordShowBtn");

                // Switches between plain and masked text and swaps the icon to match the state
                // being entered.
                if (!showPassword) {
                    mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordShowBtn.setImageResource(R.drawable.icon_password_show_press);
                } else {
                    mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordShowBtn.setImageResource(R.drawable.icon_password_show_default);
                }
                // Moves the cursor after the last character, because changing the transformation
                // method re-lays out the text and can move the cursor.
                mPasswordEdit.setSelection(mPasswordEdit.getText().toString().length());
                showPassword = !showPassword;
                mPasswordEdit.postInvalidate();
            } else if (view == mAmapLoginBtn) {
                // Login is refused until both permissions are granted. Instead, a dialog sends the
                // user to the app settings page with the same request code.
                if (!EasyPermissions.hasPermissions(LoginAmapActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)) {
                    new AppSettingsDialog.Builder(LoginAmapActivity.this)
                            .setTitle("权限申请").setPositiveButton("确认").setNegativeButton("取消")
                            .setRationale("高德车差事需要申请外部存储权限和读取手机状态权限,请进入设置页面授权")
                            .setRequestCode(RC_WRITE_EXTERNAL_STORAGE_PHONE_STATE).build()
                            .show();
                    return;
                }


                MobclickAgent.onEvent(LoginAmapActivity.this, "LoginAmapActivity_mAmapLoginBtn");

                // Both values are trimmed before validation and before sending, so a password of "
                // abcd  " is checked and sent as "abcd".
                String username = mNameEdit.getText().toString().trim();
                String password = mPasswordEdit.getText().toString().trim();

                // Checks run in this order and stop at the first failure: network, empty username,
                // empty password, username length, password length. For example, username "ab"
                // with password "abc" gets only the username-length toast.
                if (!Utils.isNetworkAvailable()) {
                    UIUtils.showToast(LoginAmapActivity.this, getString(R.string.no_netwrok));
                    return;
                }

                if (TextUtils.isEmpty(username)) {
                    UIUtils.showToast(LoginAmapActivity.this, getString(R.string.username_input_tip));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    UIUtils.showToast(LoginAmapActivity.this, getString(R.string.password_input_tip));
                    return;
                }

                if (username.length() < 3) {
                    UIUtils.showToast(LoginAmapActivity.this, getString(R.string.invaild_input));
                    return;
                }

                if (password.length() < 4) {
                    UIUtils.showToast(LoginAmapActivity.this, getString(R.string.password_num_tip));
                    return;
                }

                // The progress dialog is dismissed in both callbacks, so every answer from the
                // request clears it.
                showDialog(getString(R.string.login_loading));


                RequestBiz requestBiz = new RequestBiz(LoginAmapActivity.this);
                requestBiz.loginAmap(username, password, new ResponseListener<UserBean>() {

                    @Override
                    public void onFinish(List<UserBean> userBeanList, Object o) {
                        dismissDialog();
                        // Uses the first bean only. An empty list would make get(0) throw.
                        initUser(userBeanList.get(0), CEConstant.LoginMode.Login_Amap.value);
                    }

                    @Override
                    public void onError(ErrorBean errorBean, Object o) {
                        dismissDialog();
                        // With a non-empty error code the server's description is shown, after one
                        // known English text is replaced with a fixed message. With no code, the
                        // same fixed message is shown instead.
                        if (!TextUtils.isEmpty(errorBean.getCode())) {
                            if (!TextUtils.isEmpty(errorBean.getDescription())) {
                                if (errorBean.getDescription().contains("Invalid user name or password.")) {
                                    errorBean.setDescription("用户名或密码错误");
                                }
                            }
                            UIUtils.showToast(mContext, errorBean.getDescription());
                        } else {
                            UIUtils.showToast(mContext,
                                    "用户名或密码错误");
                        }
                    }

                }, null);
                // Runs as soon as the request is queued, without waiting for the response.
                closeKeyboard();

            }else if (view.getId() == R.id.taobao_login){
                MobclickAgent.onEvent(LoginAmapActivity.this, "LoginAmapActivity_taobao_login");

                taobaoLogin();
            }
        }
    };
    /**
     * Both start true to match the empty fields, so the login button stays disabled until each
     * watcher has seen text.
     */
    private boolean isNameEmpty = true;
    private boolean isPsdEmpty = true;

    /**
     * Prefills the username from the "mobile_num" extra. A missing extra gives null, which setText
     * shows as empty. Either way the NameWatcher runs and updates the button state.
     */
    private void initData() {
        String phone = getIntent().getStringExtra("mobile_num");
        mNameEdit.setText(phone);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCurrentFocus() != null) {
            closeKeyboard();
        }
        return super.onTouchEvent(event);
    }

    /**
     * On each press inside a field, that field's delete icon is shown if it holds text and the
     * other field's icon is hidden. Returning false lets the EditText still take focus and place
     * the cursor.
     */
    private void touchListener() {
        mNameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(mNameEdit.getText().toString())) {
                        mNameDelBtn.setVisibility(View.VISIBLE);
                    }
                    mPasswordDelBtn.setVisibility(View.GONE);
                }
                return false;
            }
        });
        mPasswordEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
                        mPasswordDelBtn.setVisibility(View.VISIBLE);
                    }
                    mNameDelBtn.setVisibility(View.GONE);
                }
                return false;
            }
        });
    }

    /**
     * Both login paths end here. Login_Amap takes the user id from getId, and every other mode
     * takes it from getUid. The record is saved through UserManager, ACCS is bound to that id, and
     * the device report decides when the main screen opens.
     */
    final void initUser(UserBean userBean, int mLoginMode) {
        UserInfo userInfo = new UserInfo();
        userInfo.mUserId = (mLoginMode == CEConstant.LoginMode.Login_Amap.value) ? userBean.getId() : userBean.getUid();
        userInfo.mUserName = userBean.getUserName();
        userInfo.mEmail = userBean.getEmail();
        userInfo.mNickName = userBean.getNickName();
        userInfo.mAvatar = userBean.getAvatar();
        userInfo.mGender = userBean.getGender();
        userInfo.mMobile = userBean.getMobile1();
        userInfo.mSource = userBean.getSource();
        userInfo.mADcode = userBean.getAdcode();
        userInfo.mCityName = userBean.getCityName();
        userInfo.mCredit = userBean.getCredit();
        userInfo.mLoginMode = mLoginMode;
        // Read from the field untrimmed, while the login name is trimmed and the request was sent
        // with a trimmed password.
        userInfo.mPassword = mPasswordEdit.getText().toString();
        userInfo.mLoginName = mNameEdit.getText().toString().trim();
        mUserInfo = userInfo;
        UserManager.getInstance().putUserInfo(mUserInfo);
        // 绑定唯一标识
        ACCSManager.bindUser(getApplicationContext(), userInfo.mUserId);

        // 上报设备id
        reportDeviceId();
    }

    /**
     * Sends CommonUtil.getDeviceId to the server. On success it stores the multi-user flag and
     * opens the main screen; on error it retries until count reaches RECOUNT.
     */
    final void reportDeviceId() {
        final String deviceId = CommonUtil.getDeviceId();
        // Without a device id no report is sent and this method returns at once.
        if (deviceId == null) {
            log.i("deviceId is null");
            return;
        }
        RequestBiz requestBiz = new RequestBiz(LoginAmapActivity.this);
        requestBiz.reportDeviceId(deviceId, null, new ResponseListener<DeviceReportBean>() {
            @Override
            public void onFinish(List<DeviceReportBean> deviceReportBeans, Object o) {
                log.i("设备id上报成功: " + o);
                // Saves the first bean as "mutiUser|desc" under "mutli_user". An empty or null
                // list skips the save but still opens the main screen.
                if (deviceReportBeans != null && deviceReportBeans.size() > 0) {
                    UserLoginDevice.saveMutiUserPreference("mutli_user",
                            deviceReportBeans.get(0).getMutilUser()
                                    + "|" + deviceReportBeans.get(0).getDesc());

                    log.i("MUTLI_USER: " + deviceReportBeans.get(0).getMutilUser()
                            + "|" + deviceReportBeans.get(0).getDesc());
                }
                startMainActivity();
            }

            @Override
            public void onError(ErrorBean errorBean, Object o) {
                log.i("设备id上报失败: " + o);
                log.e("reportDeviceId error:" + errorBean.getDescription());
                // With RECOUNT 1 and count 0: the first error makes count 1 and sends again, and a
                // second error finds 1 >= 1 and opens the main screen.
                if (count >= RECOUNT) {
                    startMainActivity();
                } else {
                    count++;
                    reportDeviceId();
                }
            }
        }, deviceId);
    }

    /**
     * Takes the password field's window token. All views in the window share it, so the keyboard
     * closes whichever field has focus.
     */
    final void closeKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(this.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
    }

    /**
     * Keeps the username delete icon in step with the text and, together with PasswordWatcher,
     * keeps the login button enabled only when neither flag is set.
     */
    class NameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(mNameEdit.getText().toString())) {
                mNameDelBtn.setVisibility(View.GONE);
                isNameEmpty = true;
            } else {
                mNameDelBtn.setVisibility(View.VISIBLE);
                isNameEmpty = false;

            }
            // The button needs both fields non-empty. For example, a username with an empty
            // password leaves isPsdEmpty true, so the button stays disabled.
            if (isNameEmpty || isPsdEmpty) {
                mAmapLoginBtn.setEnabled(false);
            } else {
                mAmapLoginBtn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Mirrors NameWatcher for the password field, updating isPsdEmpty and re-evaluating the same
     * button rule.
     */
    class PasswordWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
                mPasswordDelBtn.setVisibility(View.GONE);
                isPsdEmpty = true;

            } else {
                mPasswordDelBtn.setVisibility(View.VISIBLE);
                isPsdEmpty = false;
            }
            if (isNameEmpty || isPsdEmpty) {
                mAmapLoginBtn.setEnabled(false);
            } else {
                mAmapLoginBtn.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every activity result to CallbackContext so the account-link login flow started
        // in taobaoLogin receives its result. super is not called.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registers a BindCallback that supplies IbbParams with the COOPERATION_TB_LOGIN code and an
     * empty ibb, then starts the bind. A successful session is exchanged through loginTaobao,
     * whose first user reaches initUser in Login_Taobao mode, so the user id comes from getUid.
     */
    public void taobaoLogin() {
        if (Logger.DBG) {
            log.i("====taobaoLogin====");
        }
        CookieSyncManager.createInstance(this);

        AccountLinkService accountLinkService = MemberSDK.getService(AccountLinkService.class);
        accountLinkService.setBindCallback(new BindCallback() {
            @Override
            public IbbParams getBindIbb() {
                IbbParams ibbParams = new IbbParams();
                ibbParams.code = AccountLinkType.COOPERATION_TB_LOGIN;
                ibbParams.ibb = "";
                return ibbParams;
            }
        });

        accountLinkService.bind(new LoginCallback() {
            public void onSuccess(Session session) {
                if (Logger.DBG) {
                    log.i("====taobaoLogin success====");
                }
                showDialog(getString(R.string.taobao_login_loading));
                // Saves the time of this successful session under "taobao_session_date" before the
                // server exchange.
                SharedPreferencesUtil.putLongValue("taobao_session_date", System.currentTimeMillis());
                RequestBiz requestBiz = new RequestBiz(LoginAmapActivity.this);
                // The request sends only the session's openSid.
                requestBiz.loginTaobao(session.openSid, new ResponseListener<UserBean>() {
                    @Override
                    public void onFinish(List<UserBean> userBeanList, Object o) {
                        dismissDialog();
                        initUser(userBeanList.get(0), CEConstant.LoginMode.Login_Taobao.value);
                    }

                    @Override
                    public void onError(ErrorBean errorBean, Object o) {
                        dismissDialog();
                        // With a non-empty error code the server's description is shown; otherwise
                        // the fixed fallback message is shown.
                        if (!TextUtils.isEmpty((errorBean.getCode()))) {
                            UIUtils.showToast(mContext, errorBean.getDescription());
                        } else {
                            UIUtils.showToast(mContext,
                                    "用户名或密码错误");
                        }
                    }
                }, null);
            }

            public void onFailure(int i, String s) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Back is intercepted and answered with a confirmation dialog instead of leaving the screen.
     * All other keys use the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                mBackDialog = CustomDialog.createDialogAndShow(this, "提示", "是否退出应用！", "退出应用", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exiting finishes the registered MainTabActivity, if one exists, and then
                        // asks ActivityManager to pop every activity but one.
                        MainTabActivity mainTabActivity = ActivityManager.getScreenManager().getMainTabActivity();
                        if (mainTabActivity != null) {
                            mainTabActivity.finish();
                        }
                        ActivityManager.getScreenManager().popAllActivityExceptOne();
                    }
                }, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBackDialog.dismiss();
                    }
                });
                mBackDialog.show();
                // Returning true consumes the back press, so the default handling does not also
                // finish the activity.
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent onPause and onResume are called in pairs with the lifecycle so the
        // analytics agent can time this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the callbacks below and the re-run of the
        // @AfterPermissionGranted init.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == RC_WRITE_EXTERNAL_STORAGE_PHONE_STATE) {
            queryAdiu();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial shows the same settings dialog used by the login button, sending the user to
        // the app settings page to grant both permissions.
        new AppSettingsDialog.Builder(this)
                .setTitle("权限申请").setPositiveButton("确认").setNegativeButton("取消")
                .setRationale("高德车差事需要申请外部存储权限和读取手机状态权限,请进入设置页面授权")
                .setRequestCode(RC_WRITE_EXTERNAL_STORAGE_PHONE_STATE).build()
                .show();
    }
}
