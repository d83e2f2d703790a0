/*
 * Collects a name and ID number, checks the ID locally, encrypts it and sends both to the server
 * for identity verification. Two text watchers share a pair of empty flags and enable the save
 * button only when both trimmed fields have text. save() validates the input, shows a
 * non-cancelable progress dialog and fires the request. The callback opens the success screen,
 * after storing the result code, or IdentityFailureActivity, and finishes this screen in both
 * cases. A tip line holds a blue, clickable policy title that opens AgreeActivity.
 */
package com.autonavi.dvr.identity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.login.CheckIdNumberBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.DesClass;
import com.autonavi.dvr.utils.IdCardVerification;
import com.autonavi.dvr.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class IdentityActivity extends FragmentActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private TextView mTipTv;

    private EditText mNameET;
    private EditText mIdCardET;

    private Button mSaveBtn;

    /**
     * Both watchers read both flags: each updates its own flag and then recomputes the button
     * state, so filling one field enables saving only if the other is already filled. Both start
     * true, which matches the button being disabled in onCreate.
     */
    private boolean isNameEmpty = true;
    private boolean isIdEmpty = true;

    Context mContext;

    private ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);

    /**
     * These codes are compared with CheckIdNumberBean.getIdentityCheckResult(). Only the success
     * code is tested explicitly, so the other two codes and any unknown value take the failure
     * path.
     */
    public static final String IDNUMBER_CHECK_SUCCESS = "1";
    public static final String IDNUMBER_CHECK_FAILURE = "2";
    public static final String IDNUMBER_CHECK_NOT_MATCH = "3";

    static final Logger log = Logger.getLogger(IdentityActivity.class
            .getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        setContentView(R.layout.activity_identity);
        final Button backBtn = (Button) this.findViewById(R.id.title_left_button);
        mTitleTv = (TextView) this.findViewById(R.id.title_mid_text);
        mTitleTv.setText(R.string.identity_title);
        backBtn.setOnClickListener(this);
        mNameET = (EditText) this.findViewById(R.id.name_edit);
        mIdCardET = (EditText) this.findViewById(R.id.id_card_edit);
        mSaveBtn = (Button) this.findViewById(R.id.save_btn);
        mSaveBtn.setOnClickListener(this);
        // Stays disabled until the watchers see text in both fields.
        mSaveBtn.setEnabled(false);
        mNameET.addTextChangedListener(new NameWatcher());
        mIdCardET.addTextChangedListener(new IdWatcher());
        mTipTv = (TextView) this.findViewById(R.id.tipTv);
        mTipTv.setText(getClickableSpan());
        // Without LinkMovementMethod the ClickableSpan in the tip text would not receive taps.
        mTipTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button:
                finish();
                break;
            case R.id.save_btn:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * Finds the policy title by searching the care_tip string, then covers those characters with a
     * click span and a blue color span. The string resource must contain that exact title for the
     * range to land on it. A tap opens AgreeActivity with the agreement URL and type as extras.
     */
    private SpannableString getClickableSpan() {
        View.OnClickListener lsn = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, com.autonavi.dvr.activity.AgreeActivity.class);
                intent.putExtra("agree_url", "https://cache.mapvendor.example/h5/h5/publish/238/index.html");
                intent.putExtra("agree_type", 16);
                mContext.startActivity(intent);
            }
        };
        String s = getString(R.string.care_tip);
        SpannableString spStr = new SpannableString(s);
        int start = s.indexOf("《高德隐私权政策》");
        int end = start + "《高德隐私权政策》".length();
        spStr.setSpan(new Clickable(lsn), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spStr.setSpan(blueSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    /**
     * Adapts a View.OnClickListener to a ClickableSpan, so a tap on the span is forwarded to the
     * listener built in getClickableSpan().
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            this.mListener = l;
        }

        /*
         * 重写父类点击事件
		 */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    class NameWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the field itself instead of s. Because of trim(), input made only of spaces
            // counts as empty.
            String name = IdentityActivity.this.mNameET.getText() != null ? IdentityActivity.this.mNameET
                    .getText().toString().trim() : "";
            if (name.length() > 0) {
                isNameEmpty = false;
            } else {
                isNameEmpty = true;
            }
            // Recomputed on every change, so deleting text disables the button again.
            if (isNameEmpty || isIdEmpty) {
                mSaveBtn.setEnabled(false);
            } else {
                mSaveBtn.setEnabled(true);
            }
        }
    }

    class IdWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Same logic as NameWatcher, applied to the ID field and isIdEmpty.
            String idNumber = IdentityActivity.this.mIdCardET.getText() != null ? IdentityActivity.this.mIdCardET
                    .getText().toString().trim() : "";
            if (idNumber.length() > 0) {
                isIdEmpty = false;
            } else {
                isIdEmpty = true;
            }
            if (isNameEmpty || isIdEmpty) {
                mSaveBtn.setEnabled(false);
            } else {
                mSaveBtn.setEnabled(true);
            }
        }
    }

    /**
     * Re-reads and trims both fields, because an enabled button only shows that they were
     * non-empty when last edited. An empty name stops here with a toast. Any exception thrown
     * inside the try block, from validation, encryption or request setup, is caught and printed.
     */
    private void save() {
        String name = mNameET.getText() != null ? mNameET.getText().toString().trim() : "";
        String idNumber = mIdCardET.getText() != null ? mIdCardET.getText().toString().trim() : "";
        if (name.length() <= 0) {
            UIUtils.showToast(this, "请输入您的姓名");
            return;
        }

        try {
            String idCardValidateResult = IdCardVerification.IDCardValidate(idNumber);
            // IDCardValidate returns a message, not a boolean. Only an exact match with its
            // success text lets saving continue; any other text is shown to the user as the error.
            if (!idCardValidateResult.equals("该身份证有效！")) {
                UIUtils.showToast(this, idCardValidateResult);
                return;
            }
            // Only the ID number is encrypted before sending; the name is passed as entered, after
            // trimming.
            final String encriptIdNumber = DesClass.encryptString(idNumber);
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("请求认证…");
            // Non-cancelable, so the user cannot submit again while the request is pending. Each
            // callback dismisses it first.
            progress.setCancelable(false);
            progress.show();
            new RequestBiz(this).identityCheck(encriptIdNumber, name, new ResponseListener<CheckIdNumberBean>() {
                @Override
                public void onFinish(List<CheckIdNumberBean> t, Object callBackArg) {
                    progress.dismiss();
                    // Only the first bean is used. If the list is null or empty, the dialog is
                    // dismissed and the user stays on this screen with no message.
                    if (t != null && t.size() > 0) {
                        CheckIdNumberBean bean = t.get(0);

                        if (IDNUMBER_CHECK_SUCCESS.equals(bean.getIdentityCheckResult())) {
                            log.i("identityCheck success");

                            // Stores the success code through SharedPreferencesUtil before the
                            // success screen opens.
                            SharedPreferencesUtil.setIdNumberCheck(bean.getIdentityCheckResult());

                            Intent intent = new Intent(mContext, IdentitySuccessActivity.class);
                            mContext.startActivity(intent);
                            finish();

                        } else {
                            log.i("identityCheck failure," + bean.toString());

                            Intent intent = new Intent(mContext, IdentityFailureActivity.class);
                            // "0" tells IdentityFailureActivity to keep its layout's default
                            // result text instead of showing a message.
                            intent.putExtra(IdentityFailureActivity.FAILURE_MSG, "0");
                            mContext.startActivity(intent);
                            finish();
                        }
                    }
                }

                @Override
                public void onError(ErrorBean error, Object callBackArg) {
                    progress.dismiss();
                    log.i("identityCheck error," + error.getDescription());

                    Intent intent = new Intent(IdentityActivity.this, IdentityFailureActivity.class);
                    // Unlike "0", this text replaces the failure screen's default result text.
                    intent.putExtra(IdentityFailureActivity.FAILURE_MSG, "出了点异常，请重试");
                    startActivity(intent);
                    finish();
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics library can time how long the screen
        // is shown.
        MobclickAgent.onPause(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);// 统计时长
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
