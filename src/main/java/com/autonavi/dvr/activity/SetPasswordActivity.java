/*
 * Sets the password for a new account and then signs the user in automatically, using the mobile
 * number and verification code from the launching Intent. Input handling matches the
 * password-reset screen: a watcher caps the field at twenty characters, toggles the clear icon and
 * enables submit from four characters, and submit rejects more than sixteen. After a successful
 * registration, the application handler waits three seconds and then logs in with the same mobile
 * number and password. A successful login builds a UserInfo, binds its user id through
 * ACCSManager, stores it with UserManager and opens MainTabActivity. Both the title button and the
 * back key abandon the flow and return to the login screen.
 */
package com.autonavi.dvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.activity.manager.ActivityManager;
import com.autonavi.dvr.bean.user.UserBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.data.UserInfo;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.taobao.accs.ACCSManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 设置密码页面
 *
 */
public class SetPasswordActivity extends BaseActivity {

	/**
	 * Holds this activity; the login error toasts use it as their context.
	 */
	Context mContext;
	/**
	 * 密碼最小长度
	 */
	public static final int PASSWORD_MIN_NUM = 4;
	/**
	 * 密碼最大长度
	 */
	public static final int PASSWORD_MAX_NUM = 16;
	/**
	 * 有關消息的長度為20位
	 */
	public static final int MESSAGE_NUM = 20;

	/**
	 * 密碼输入框
	 */
	EditText mPasswordEdit;

	/**
	 * 密碼修改删除輸入信息的按钮
	 */
	ImageView mPasswordDelBtn;
	/**
	 * 完成註冊的按钮
	 */
	Button mRegisterBtn;
	/**
	 * 上一个界面进入此界面传递的手机号码
	 */
	String mMobile;

	/**
	 * 上一个界面进入此界面传递的验证码
	 */
	String mVCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		mContext = this;
		initTitle();
		initView();
		initData();
	}

	/**
	 * 设置密码界面的头部title
	 */
	private void initTitle() {
		Button leftButton = (Button) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the reset screen's title button, this one also calls the screen manager's
				// popAllActivityExceptOne before opening login.
				ActivityManager.getScreenManager().popAllActivityExceptOne();
				Intent bmIntent = new Intent(SetPasswordActivity.this, LoginAmapActivity.class);
				startActivity(bmIntent);
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_mid_text);
		title.setText(getString(R.string.password_set));
	}

	/**
	 * 页面的初始化
	 */
	private void initView() {
		mPasswordEdit = (EditText) findViewById(R.id.password_edit);
		mPasswordDelBtn = (ImageView) findViewById(R.id.password_del_icon);
		mPasswordDelBtn.setOnClickListener(mClick);

		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(mClick);
		// Only the watcher enables it, once the text has PASSWORD_MIN_NUM characters or more.
		mRegisterBtn.setEnabled(false);
		mPasswordEdit.addTextChangedListener(mTextWatcher);
		Utils.openKeyboard(this);
	}

	/**
	 * 接收到上一个界面的数据
	 */
	private void initData() {
		mMobile = getIntent().getStringExtra("mobile_num");
		mVCode = getIntent().getStringExtra("vcode_num");
	}

	/**
	 * 删除按钮与完成按钮的点击处理
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == mPasswordDelBtn) {
				mPasswordEdit.setText("");
			} else if (v == mRegisterBtn) {
				// Hides the soft keyboard before the length check, so it is closed even when the
				// password is rejected.
				closeKeyboard();
				String password = mPasswordEdit.getText().toString();
				// Catches 17 to 20 characters, which the watcher allows; in that case no request
				// is sent and only the toast appears.
				if (password.length() > PASSWORD_MAX_NUM) {
					UIUtils.showToast(SetPasswordActivity.this, getString(R.string.password_len));
					return;
				}
				
				showDialog(getString(R.string.wait_second));
				// mMobile and mVCode are sent exactly as read from the Intent, so they may be null
				// if the extras were missing.
				register(mMobile,password,mVCode);
			}
		}
	};

	/**
	 * 判断密码输入是否有效
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mPasswordEdit.getSelectionStart();
			editEnd = mPasswordEdit.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			mPasswordEdit.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次只能截取一位
			while (s.length() > MESSAGE_NUM) {
				// Drops the character before the caret, one at a time, until the length is 20.
				// Example: pasting 3 characters at the end of 19 gives length 22 and caret 22; the
				// loop removes positions 21 and then 20, leaving the caret at 20.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Button state follows the trimmed length: 0 to 3 characters disabled, 4 to 20
			// enabled.
			if (s.length() >= PASSWORD_MIN_NUM) {
				mRegisterBtn.setEnabled(true);
			} else {
				mRegisterBtn.setEnabled(false);
			}
			mPasswordEdit.setSelection(editStart);

			// 恢复监听器
			mPasswordEdit.addTextChangedListener(mTextWatcher);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
				mPasswordDelBtn.setVisibility(View.GONE);
			} else {
				mPasswordDelBtn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 关闭键盘
	 */
	final void closeKeyboard() {
		// Uses the password field's window token to hide the soft input attached to this window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPasswordEdit.getWindowToken(), 0);
	}

	/**
	 * 注册
	 * 
	 */
	public void register(final String mobile, final String password, String verificationCode ) {
		RequestBiz biz = new RequestBiz(this);
		// The service call takes the code before the password, while this method takes the
		// password first.
		biz.registerUser(mobile, verificationCode, password,
				new ResponseListener<UserBean>() {
					@Override
					public void onFinish(List<UserBean> data, Object heard) {
						dismissDialog();
						UIUtils.showToast(SetPasswordActivity.this, getString(R.string.register_success));
						// The login request starts 3000 ms after the success toast, posted on the
						// application-wide handler. It uses mMobile rather than the mobile
						// parameter, which match because the click handler passes mMobile.
						CEApplication.mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								login(mMobile, password);
							}
						}, 3000);
						
					}

					@Override
					public void onError(ErrorBean error, Object heard) {
						dismissDialog();
						// A registration failure shows the mobile failure message and leaves the
						// user on this screen to retry.
						UIUtils.showToast(SetPasswordActivity.this, getString(R.string.mobile_failure));
					}
				}, null);
	}

	/**
	 * 登陆
	 * 
	 */
	public void login(final String name, final String password) {
		RequestBiz biz = new RequestBiz(this);
		biz.loginAmap(name, password, new ResponseListener<UserBean>() {
					@Override
					public void onFinish(List<UserBean> data, Object heard) {
						dismissDialog();
						UIUtils.showToast(SetPasswordActivity.this, getString(R.string.login_success));
						// Only the first bean is read, so the response must hold at least one.
						UserBean bean = data.get(0);
						UserInfo userInfo = new UserInfo();
						userInfo.mUserId = bean.getId();
						userInfo.mUserName = bean.getUserName();
						userInfo.mEmail = bean.getEmail();
						userInfo.mNickName = bean.getNickName();
						userInfo.mAvatar = bean.getAvatar();
						userInfo.mGender = bean.getGender();
						userInfo.mMobile = bean.getMobile1();
						userInfo.mSource = bean.getSource();
						userInfo.mADcode = bean.getAdcode();
						userInfo.mCityName = bean.getCityName();
						userInfo.mCredit = bean.getCredit();
						// Login mode, password and login name come from this screen, not the
						// response; the login name is the mobile number used to register.
						userInfo.mLoginMode = CEConstant.LoginMode.Login_Amap.value;
						userInfo.mPassword = password;
						userInfo.mLoginName = mMobile;
						// 绑定淘宝的userid
						ACCSManager.bindUser(getApplicationContext(), userInfo.mUserId);
						// 保持登录状态
						UserManager.getInstance().putUserInfo(userInfo);
						
						Intent char4Intent = new Intent(SetPasswordActivity.this, MainTabActivity.class);
						startActivity(char4Intent);
						ActivityManager.getScreenManager().popAllActivityExceptOne();
					}
					@Override
					public void onError(ErrorBean error, Object heard) {
						dismissDialog();
						// When the error carries a code, its description is shown; otherwise a
						// fixed message says the user name or password is wrong.
						if (!TextUtils.isEmpty(error.getCode())) {
							UIUtils.showToast(mContext, error.getDescription());
						} else {
							UIUtils.showToast(mContext, "用户名或密码有误");
						}
					}
				}, null);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/**
			 * 退出本次进行的登录操作
			 */
			ActivityManager.getScreenManager().popAllActivityExceptOne();
			// Back clears other activities through the screen manager, opens login, and still lets
			// super handle the key.
			Intent loginintent = new Intent(SetPasswordActivity.this, LoginAmapActivity.class);
			startActivity(loginintent);
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume so Umeng can track this page's sessions.
		MobclickAgent.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
