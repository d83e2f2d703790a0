/*
 * Lets a user who is recovering access choose a new password, using the mobile number and
 * verification code passed in the launching Intent. A text watcher caps the field at twenty
 * characters, shows the clear icon only while text is present, and enables submit from four
 * characters on. The click handler then rejects anything over sixteen characters before it sends
 * the reset request. On success the activity stack is cleared through the screen manager and the
 * login screen opens; on failure only a toast is shown, so the user can retry.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.activity.manager.ActivityManager;
import com.autonavi.dvr.bean.login.ResetPasswordBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 设置新密码-用于找回密码的时候，重置密码
 * 
 */

public class SetNewPasswordActivity extends BaseActivity {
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
	private Context mContext;
	/**
	 * Both values come from Intent extras and are only read at submit time, when they are passed
	 * on unchecked; getStringExtra yields null if an extra is absent.
	 */
	String mMobile;
	String mVCode;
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_new_password);
		mContext = this;
		// setContentView has to come first because each init method looks up views in this layout;
		// initData runs last, but its values are not needed until submit.
		initTitle();
		initView();
		initData();
	}

	/**
	 * setNewPasswordActivity的头部title
	 */
	private void initTitle() {
		Button leftButton = (Button) findViewById(R.id.title_left_button);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the reset flow and discards the typed password: it opens login and
				// finishes this screen.
				Intent bmIntent = new Intent(SetNewPasswordActivity.this,
						LoginAmapActivity.class);
				startActivity(bmIntent);
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_mid_text);
		title.setText(getString(R.string.password_new));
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
		// Starts disabled; only the text watcher enables it, once the text reaches
		// PASSWORD_MIN_NUM characters.
		mRegisterBtn.setEnabled(false);
		mPasswordEdit.addTextChangedListener(mTextWatcher);

		Utils.openKeyboard(this);
	}

	/**
	 * 接收到上一个界面传递过来的数据
	 */
	private void initData() {
		mMobile = getIntent().getStringExtra("mobile_num");
		mVCode = getIntent().getStringExtra("vcode_num");
	}

	/**
	 * 删除按钮与完成按钮的点击处理
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View view) {
			if (view == mPasswordDelBtn) {
				mPasswordEdit.setText("");
			
			} else if (view == mRegisterBtn) {
				// The watcher already holds the text to MESSAGE_NUM (20) characters, so this check
				// only catches 17 to 20; for example, 18 characters shows the length toast and
				// sends nothing.
				String password = mPasswordEdit.getText().toString();
				if (password.length() > PASSWORD_MAX_NUM) {
					UIUtils.showToast(SetNewPasswordActivity.this, getString(R.string.password_len));
					return;
				}
				// The progress dialog is closed by dismissDialog in whichever response callback
				// runs.
				showDialog(getString(R.string.wait_second));
				resetPassword(mMobile,password,mVCode);
			}
		}
	};

	/**
	 * 限制密码输入长度，并根据长度启用完成按钮
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			// The caret is saved before trimming so it can be stepped back once for each character
			// removed.
			editStart = mPasswordEdit.getSelectionStart();
			editEnd = mPasswordEdit.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			mPasswordEdit.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次只能截取一位
			while (s.length() > MESSAGE_NUM) {
				// Removes the character just before the caret, plus any selection, so excess text
				// is cut at the insertion point rather than at the end. Example: with 20
				// characters and the caret at the end, typing one more gives length 21 and caret
				// 21; delete(20, 21) leaves 20 characters with the caret at 20.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Uses the trimmed length, so the button is enabled for 4 to 20 characters; the
			// 16-character limit is applied only on submit.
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
			// The clear icon is hidden only while the field is empty and reappears with the first
			// character.
			if (TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
				mPasswordDelBtn.setVisibility(View.GONE);
			} else {
				mPasswordDelBtn.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * 重设密码
	 * 
	 */
	public void resetPassword(String mobile, String password, String verificationCode) {
		RequestBiz biz = new RequestBiz(this);
		// The service call takes the verification code before the password, the reverse of this
		// method's parameter order.
		biz.resetPassword(mobile, verificationCode, password,
				new ResponseListener<ResetPasswordBean>() {
					@Override
					public void onFinish(List<ResetPasswordBean> data, Object heard) {
						dismissDialog();
						UIUtils.showToast(SetNewPasswordActivity.this, getString(R.string.password_set_success));
						// 关闭所有页面
						ActivityManager.getScreenManager().popAllActivityExceptOne();
						Intent i = new Intent(SetNewPasswordActivity.this, LoginAmapActivity.class);
						startActivity(i);
					}
					@Override
					public void onError(ErrorBean error, Object heard) {
						dismissDialog();
						// On failure the screen stays as it is and keeps the typed password, so
						// the user can resubmit.
						UIUtils.showToast(SetNewPasswordActivity.this, getString(R.string.password_set_failure));
					}
				}, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items to the menu.
		return true;
	}

	/**
	 * 返回键时，直接返回到登录的界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the login screen and still passes the key to super, so the default back
		// handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent loginintent = new Intent(SetNewPasswordActivity.this, LoginAmapActivity.class);
			startActivity(loginintent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng needs onPause and onResume called as a pair on each page to track time spent
		// there.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
