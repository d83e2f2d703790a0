/*
 * Runs the SMS verification step for registration or password recovery. It asks the server to send
 * a code to the mobile number from the intent, catches the code's text message and fills it into
 * the input, then sends the typed code back for checking. A Handler on the main thread links the
 * parts: the SMS receiver posts the digits as message 0, and the countdown posts remaining seconds
 * as message 1 to drive the resend button. Next is enabled only through judgeNextBtnEnable, which
 * combines the length flag from the text watcher with the terms checkbox flag. A successful check
 * opens the password screen that matches pageCode.
 */
package com.autonavi.dvr.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.login.CheckVCodeBean;
import com.autonavi.dvr.bean.login.VCodeBean;
import com.autonavi.dvr.manager.CountDownManager;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Authentication Code Page
 *
 */

public class VerificationCodeActivity extends BaseActivity {

	Button mVCodeNextBtn, mSendVCodeBtn;
	EditText mVCodeEdit;
	String mMobile;
	Context mContext;
	TextView mVCodeText;
	LinearLayout mVCodeLayout;
	/**
	 * Read from the "register_or_forgot" extra. 0 maps to request type "1" and shows the terms
	 * checkbox; 1 maps to "2" and hides it.
	 */
	int pageCode;
	/**
	 * Set by the text watcher: true once the input holds exactly MESSAGE_NUM characters, false
	 * when shorter.
	 */
	boolean isEnoughMsgLen = false;
	/**
	 * Mirrors the terms checkbox; only consulted when pageCode is 0.
	 */
	boolean isItemCheck = false;
	CheckBox mCbAgreeRegistTerm;
	private TextView mTvAgreeRegistTerm;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	private InterceptSmsMessage mReceiver = new InterceptSmsMessage();
	private static final String SMS_NUMBER_CHINA_AREA = "+86";
	private static final String SMS_NUMBER = "106900000000001";
	/**
	 * Length of a code; the text watcher trims longer input, and its loop uses the literal 4,
	 * which matches this value.
	 */
	public static final int MESSAGE_NUM = 4;

	class InterceptSmsMessage extends BroadcastReceiver {
		private final String SMSACTION = "android.provider.Telephony.SMS_RECEIVED";
		StringBuilder mSmsContent = new StringBuilder();
		StringBuilder mSmsNumber = new StringBuilder();
		String verifyCode;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Record incoming short messages
			if (intent.getAction().equals(SMSACTION)) {
				boolean isLast = true;
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Each broadcast carries one message; drop what earlier ones left behind
					mSmsContent.setLength(0);
					mSmsNumber.setLength(0);
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					for (SmsMessage message : messages) {
						mSmsContent.append(message.getDisplayMessageBody());
						mSmsNumber.append(message.getDisplayOriginatingAddress());
					}

					String senderContent = mSmsContent.toString();
					String number = mSmsNumber.toString();

					// A sender such as "+8612345" loses its first three characters and becomes
					// "12345"; a sender without the prefix is compared as is.
					if (number.contains(SMS_NUMBER_CHINA_AREA)) {
						number = number.substring(3);
					}

					// Only messages from SMS_NUMBER are used, and every digit of the body is kept
					// in order, so "Your code is 4821." yields "4821".
					if (SMS_NUMBER.equals(number)) {
						char[] c = senderContent.toCharArray();
						verifyCode = "";
						for (int i = 0; i < c.length; i++) {
							boolean tag = Character.isDigit(c[i]);
							if (tag) {
								verifyCode += c[i];
							}
						}
						isLast = true;
					} else {
						isLast = false;
					}
					if (isLast) {
						// abortBroadcast only takes effect on ordered broadcasts; together with
						// the top filter priority it keeps lower-priority receivers from getting
						// the message.
						abortBroadcast();    //Interception Short Message
						Message vcodeMessage = new Message();
						vcodeMessage.obj = verifyCode;
						vcodeMessage.what = 0;
						// mHandler writes the code into the input, and that change runs
						// mTextWatcher, which may enable Next.
						mHandler.sendMessage(vcodeMessage);
					}
				}
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					String verifyCode = msg.obj.toString();

					mVCodeEdit.setText(verifyCode);
				}
				break;
				case 1: {
					// Message 1 must carry an Integer count, as this cast requires. A positive
					// count is shown and the button is locked; zero unlocks it for a resend; a
					// negative value changes nothing.
					int msgNum = (Integer) msg.obj;
					if (msgNum > 0) {
						mSendVCodeBtn.setText(msgNum + getString(R.string.sms_tip));
						mSendVCodeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.vcode_font_color));
						mSendVCodeBtn.setEnabled(false);
					} else if (msgNum == 0) {
						mSendVCodeBtn.setText(getString(R.string.sms_resend));
						mSendVCodeBtn.setTextColor(ContextCompat.getColor(mContext, R.color.common_blue));
						mSendVCodeBtn.setEnabled(true);
					}
				}
				break;
			}
		}
	};

	View.OnClickListener mClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both buttons share this listener, so the clicked view is matched by identity.
			if (v == mVCodeNextBtn) {
				showDialog(getString(R.string.sms_vcode_tip));
				if (pageCode == 0) {
					checkVerificationCode(mMobile, mVCodeEdit.getText().toString(), "1");
				} else if (pageCode == 1) {

					checkVerificationCode(mMobile, mVCodeEdit.getText().toString(), "2");
				}
			} else if (v == mSendVCodeBtn) {
				showDialog(getString(R.string.sms_getvcode));
				if (pageCode == 0) {

					getVerificationCode(mMobile, "1");
				} else if (pageCode == 1) {
					getVerificationCode(mMobile, "2");
				}

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vcode);
		mContext = this;
		// The receiver is registered first. initView must run before initData, because initData
		// hides views that initView looks up.
		initCaptchaReceiver();
		initTitle();
		initView();
		initData();
	}

	private void initData() {
		mMobile = getIntent().getStringExtra("mobile_num");
		pageCode = this.getIntent().getIntExtra("register_or_forgot", 0);
		// A code is requested as soon as the screen opens, before the user presses anything.
		showDialog(getString(R.string.sms_getvcode));
		if (pageCode == 0) {

			getVerificationCode(mMobile, "1");
		} else if (pageCode == 1) {
			getVerificationCode(mMobile, "2");
			mCbAgreeRegistTerm.setVisibility(View.GONE);
			mTvAgreeRegistTerm.setVisibility(View.GONE);
		}
		// The countdown starts here, before the server answers, and starts again whenever a
		// request succeeds.
		CountDownManager.getInstance().startCountDown(mHandler);
		Utils.openKeyboard(this);
	}

	private void initTitle() {
		Button mLeftButton = (Button) this.findViewById(R.id.title_left_button);
		mLeftButton.setVisibility(View.VISIBLE);
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView mMidText = (TextView) this.findViewById(R.id.title_mid_text);
		mMidText.setText(getString(R.string.sms_input_vcode));
	}

	private void initView() {
		mVCodeEdit = (EditText) this.findViewById(R.id.vcode_edit);
		mSendVCodeBtn = (Button) this.findViewById(R.id.send_vcode_btn);
		mSendVCodeBtn.setOnClickListener(mClick);
		mVCodeNextBtn = (Button) this.findViewById(R.id.vcode_next_btn);//下一步 按钮
		mVCodeNextBtn.setOnClickListener(mClick);
		mVCodeText = (TextView) this.findViewById(R.id.vcode_text);
		mVCodeLayout = (LinearLayout) this.findViewById(R.id.vcode_linearLayout);
		// Stays hidden until a code request succeeds.
		mVCodeLayout.setVisibility(View.INVISIBLE);//隐藏
		// Only judgeNextBtnEnable turns this back on.
		mVCodeNextBtn.setEnabled(false);
		mVCodeEdit.addTextChangedListener(mTextWatcher); //输入框文字改变 监听器
		mCbAgreeRegistTerm = (CheckBox) this.findViewById(R.id.cb_vcode_agreeregist);
		mTvAgreeRegistTerm = (TextView) this.findViewById(R.id.tv_vcode_agreeregist);
		mTvAgreeRegistTerm.setText(getClickableSpan());//Jump to registration service terms page
		// Without LinkMovementMethod, taps never reach the ClickableSpan set in getClickableSpan.
		mTvAgreeRegistTerm.setMovementMethod(LinkMovementMethod.getInstance());

		mCbAgreeRegistTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mCbAgreeRegistTerm.setChecked(true);
					isItemCheck = true;
				} else {
					mCbAgreeRegistTerm.setChecked(false);
					isItemCheck = false;
				}
				judgeNextBtnEnable();
			}
		});
	}

	final SpannableString getSpan() {
		SpannableString span = new SpannableString(getString(R.string.sms_send_vcode_tip) + mMobile + getString(R.string.sms_send_vcode_tip_next));
		int fgColorSpan = Color.parseColor("#fe8b07");
		// The offsets are fixed: characters 7 to 17 of the combined text get the highlight color,
		// whatever the length of the prefix string or of mMobile.
		span.setSpan(new ForegroundColorSpan(fgColorSpan), 7, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	private SpannableString getClickableSpan() {
		View.OnClickListener l = termListener;
		String agree = getString(R.string.agree_autonavi_mapregist);
		SpannableString spanString = new SpannableString(agree);
		// Characters 2 to 9 of the terms text become a link to termListener and take the same
		// highlight color.
		spanString.setSpan(new Clickable(l), 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int colorSpan = Color.parseColor("#fe8b07");
		spanString.setSpan(new ForegroundColorSpan(colorSpan), 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * Passes a tap on the span to a plain View.OnClickListener and draws the span without an
	 * underline.
	 */
	public static class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);    //Setting Float Connection Untagged
		}
	}

	View.OnClickListener termListener = new View.OnClickListener() {
		@Override
		//Jump to registration service terms page
		public void onClick(View v) {
			Intent terms = new Intent(VerificationCodeActivity.this, AgreeActivity.class);
			// AgreeActivity gets the document type and its address through these two extras.
			terms.putExtra("agree_type", 4);
			terms.putExtra("agree_url", "https://wap.maps.example/doc/agreement.html");
			startActivity(terms);
		}
	};


	TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mVCodeEdit.getSelectionStart();
			editEnd = mVCodeEdit.getSelectionEnd();

			// Detached while s is edited, since delete would otherwise call afterTextChanged again
			// from inside this call; it is attached again at the end.
			mVCodeEdit.removeTextChangedListener(mTextWatcher);
			// Deletes the character before the cursor until four remain. Typing "5" after "1234"
			// gives "12345" with the cursor at 5; delete(4,5) leaves "1234" with the cursor at 4.
			while (s.length() > 4 && editStart >= 1 && editEnd >= 0) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// If more than MESSAGE_NUM characters remain because the cursor reached 0, the flag
			// keeps its previous value.
			if (s.length() == MESSAGE_NUM) {
				isEnoughMsgLen = true;
			} else if (s.length() < MESSAGE_NUM) {
				isEnoughMsgLen = false;
			}
			judgeNextBtnEnable();

			// Puts the cursor where the trimming left it.
			mVCodeEdit.setSelection(editStart);
			mVCodeEdit.addTextChangedListener(mTextWatcher);
		}
	};

	/**
	 * pageCode 0 needs both a full-length code and the accepted terms; pageCode 1 needs only the
	 * code. Any other value leaves the button as it is.
	 */
	final void judgeNextBtnEnable() {
		if (pageCode == 0) {
			if (isEnoughMsgLen && isItemCheck) {//If the user enters a note and clicks Agree Registration Agreement, the Next button becomes available to it
				mVCodeNextBtn.setEnabled(true);
			} else {
				mVCodeNextBtn.setEnabled(false);
			}
		} else if (pageCode == 1) {
			if (isEnoughMsgLen) {
				mVCodeNextBtn.setEnabled(true);
			} else {
				mVCodeNextBtn.setEnabled(false);
			}
		}
	}

	private void initCaptchaReceiver() {
		IntentFilter filter = new IntentFilter();
		// The highest priority lets this receiver get the ordered SMS broadcast first, so it can
		// abort it.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Only broadcasters that hold this permission, as the system's SMS sender does, can reach
		// the receiver.
		registerReceiver(mReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
	}

	/**
	 * Inspection authentication code, if it succeeds, proceed to next step
	 */
	public void checkVerificationCode(String phone, String code, String pagecode) {
		// The listener runs after the server answers. On success, the typed code is passed on with
		// the mobile number and pageCode; on error, only the dialog and a toast are handled.
		RequestBiz biz = new RequestBiz(this);

		ResponseListener checkCodeListener = (new ResponseListener<CheckVCodeBean>() {

			@Override
			public void onFinish(List<CheckVCodeBean> beans, Object tag) {
				dismissDialog();
				UIUtils.showToast(VerificationCodeActivity.this, getString(R.string.sms_vcode_success));
				// pageCode 0 leads to SetPasswordActivity and 1 to SetNewPasswordActivity; this
				// activity is not finished and stays on the back stack.
				if (pageCode == 0) {
					Intent resetIntent = new Intent(VerificationCodeActivity.this, SetPasswordActivity.class);
					resetIntent.putExtra("register_or_forgot", pageCode);
					resetIntent.putExtra("mobile_num", mMobile);
					resetIntent.putExtra("vcode_num", mVCodeEdit.getText().toString());
					startActivity(resetIntent);
				} else if (pageCode == 1) {
					Intent resetIntent = new Intent(VerificationCodeActivity.this, SetNewPasswordActivity.class);// Forgotten Password
					resetIntent.putExtra("register_or_forgot", pageCode);
					resetIntent.putExtra("mobile_num", mMobile);
					resetIntent.putExtra("vcode_num", mVCodeEdit.getText().toString());
					startActivity(resetIntent);
				}
			}

			@Override
			public void onError(ErrorBean error, Object tag) {
				dismissDialog();
				UIUtils.showToast(VerificationCodeActivity.this, getString(R.string.sms_resend_failure));
			}

		});

		biz.checkVerificationCode(phone, code, pagecode, checkCodeListener, null);
	}

	/**
	 * Requests a verification code for the given mobile number
	 */
	public void getVerificationCode(String mMobile, String pagecode) {
		RequestBiz biz = new RequestBiz(this);

		// On success it shows the notice with the highlighted number, reveals the notice layout
		// and restarts the countdown. On failure the countdown is left as it was.
		ResponseListener getVcodeListener = new ResponseListener<VCodeBean>() {

			@Override
			public void onFinish(List<VCodeBean> beans, Object tag) {
				dismissDialog();
				UIUtils.showToast(VerificationCodeActivity.this, getString(R.string.sms_getvcode_success));
				mVCodeText.setText(getSpan());
				mVCodeLayout.setVisibility(View.VISIBLE);
				CountDownManager.getInstance().startCountDown(mHandler);
			}

			@Override
			public void onError(ErrorBean error, Object tag) {
				dismissDialog();
				UIUtils.showToast(VerificationCodeActivity.this, getString(R.string.sms_resend_failure));
			}

		};

		biz.getVerificationCode(mMobile, pagecode, getVcodeListener, null);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics session covers only the
		// time this activity is in front.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver is always registered when this
		// runs.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
}
