/*
 * Collects an 11-digit mobile number and moves on to the verification-code screen. The mode comes
 * from the intent extra register_or_forgot, read in initData before initTitle so the title can
 * depend on it. A text watcher caps input at 11 characters and enables the get-code button only at
 * exactly 11. On tap, the number is checked against a pattern. In mode 0 it is first sent to the
 * server by checkMobile, which forwards only on success; any other mode forwards directly.
 */
package com.autonavi.dvr.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.bean.login.CheckMobileEmailBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputMobileActivity extends BaseActivity{

    /**
     * Maximum and required length of the number; the watcher trims anything longer and enables the
     * button only at this length.
     */
    public static final int MESSAGE_NUM = 11;

    /**
     * Server error code meaning the number is already bound; checked in checkMobile's onError.
     */
    private static final String ERROR_CODE_25 = "25";

    EditText mMobileEdit;
    ImageView mMobileDelBtn;
    Button mGetVcodeBtn;
    int pageCode;
    /**
     * Passed unchanged as the get_vcode extra on both paths to the verification screen.
     */
    boolean isGetVCode = true;
    private Context mContext;
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Identity comparisons work because this one listener is shared by the delete icon and
            // the get-code button.
            if(v == mMobileDelBtn){
                mMobileEdit.setText("");
            }else if(v == mGetVcodeBtn){
                String mobileNum = mMobileEdit.getText().toString();
                if(isMobilePhone(mobileNum)){
                    // Mode 0 shows a progress dialog and waits for checkMobile's callback; any
                    // other mode skips the server check.
                    if(pageCode == 0){
                        showDialog(getString(R.string.mobile_checking));
                        checkMobile(mobileNum);
                    }else{
                        Intent intent = new Intent(InputMobileActivity.this, VerificationCodeActivity.class);
                        intent.putExtra("register_or_forgot", pageCode);
                        intent.putExtra("mobile_num", mMobileEdit.getText().toString());
                        intent.putExtra("get_vcode", isGetVCode);
                        startActivity(intent);
                    }
                }else{
                    UIUtils.showToast(InputMobileActivity.this, getString(R.string.mobile_right_input_tip));
                }
            }
        }
    };
    TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, hiding the delete icon whenever the box is empty.
            if(TextUtils.isEmpty(mMobileEdit.getText().toString())){
                mMobileDelBtn.setVisibility(View.GONE);
            }else{
                mMobileDelBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mMobileEdit.getSelectionStart();
            editEnd = mMobileEdit.getSelectionEnd();
            // The watcher detaches itself while editing s, since delete and setSelection would
            // otherwise re-enter it; it is reattached at the end.
            mMobileEdit.removeTextChangedListener(mTextWatcher);
            // Removes the character before the cursor until only 11 remain. For example, typing a
            // twelfth digit at the end puts the cursor at 12, so delete(11, 12) drops it and the
            // cursor moves back to 11.
            while(s.length() > MESSAGE_NUM){
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }

            // After the loop the length cannot exceed 11, so the button is enabled at exactly 11
            // and disabled below.
            if(s.length() == MESSAGE_NUM){
                mGetVcodeBtn.setEnabled(true);
            }else if(s.length() < MESSAGE_NUM){
                mGetVcodeBtn.setEnabled(false);
            }
            // Restores the cursor to its adjusted spot after any deletions.
            mMobileEdit.setSelection(editStart);
            mMobileEdit.addTextChangedListener(mTextWatcher);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_mobile);
        mContext = this;
        // initData must come first because initTitle picks the title from pageCode; values other
        // than 0 and 1 leave the title untouched.
        initData();
        initTitle();
        initView();
    }

    private void initTitle() {
        Button leftButton = (Button) this.findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) this.findViewById(R.id.title_mid_text);
        if(pageCode == 0){
            title.setText(getString(R.string.mobile_input_title));
        }else if(pageCode == 1){
            title.setText(getString(R.string.mobile_verify_title));
        }
    }

    private void initData(){
        Intent intent = getIntent();
        pageCode = intent.getIntExtra("register_or_forgot", 0);
    }

    private void initView(){
        mMobileEdit = (EditText) findViewById(R.id.mobile_edit);
        mMobileDelBtn = (ImageView) findViewById(R.id.mobile_del_icon);
        mMobileDelBtn.setOnClickListener(mClick);
        mGetVcodeBtn = (Button)findViewById(R.id.get_vcode_btn);
        mGetVcodeBtn.setOnClickListener(mClick);
        // Starts disabled since the field is empty until the watcher sees 11 characters.
        mGetVcodeBtn.setEnabled(false);
        mMobileEdit.addTextChangedListener(mTextWatcher);
        Utils.openKeyboard(this);
    }

    public void checkMobile(String mobile){
        RequestBiz requestBiz = new RequestBiz(mContext);
        requestBiz.checkMobileEmail(new ResponseListener<CheckMobileEmailBean>() {
            @Override
            public void onFinish(List<CheckMobileEmailBean> data, Object retest) {
                // Any successful reply counts as the number being free. The screen moves on with
                // the same extras as the direct path.
                dismissDialog();
                //手机号未绑定
                Intent intent = new Intent(InputMobileActivity.this, VerificationCodeActivity.class);
                intent.putExtra("register_or_forgot", pageCode);
                intent.putExtra("mobile_num", mMobileEdit.getText().toString());
                intent.putExtra("get_vcode", isGetVCode);
                startActivity(intent);
            }

            @Override
            public void onError(ErrorBean error, Object respoest) {
                dismissDialog();
                // Code 25 means the number is already bound, and any other non-empty code is
                // reported as unknown. A null or empty code is treated as a network failure.
                if (ERROR_CODE_25.equals(error.getCode())){//手机号已被注册
                    UIUtils.showToast(InputMobileActivity.this, "手机已绑定");
                }else if(!TextUtils.isEmpty(error.getCode())){
                    UIUtils.showToast(InputMobileActivity.this, "未知错误");
                }else {
                    UIUtils.showToast(InputMobileActivity.this, "网络连接错误，请重试");
                }
            }
        }, mobile, null);
    }

    /**
     * Uses find, so the pattern's own anchors decide whether the whole string must match.
     */
    private static boolean isRegexTrue(String checkInfo, String regex) {

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(checkInfo);
        return m.find();

    }

    public static boolean isMobilePhone(String mobilePhone) {

        // Requires 1, then one of 3, 4, 5, 7 or 8, then nine more digits, 11 in all; 13800000000
        // passes and 12800000000 fails.
        String eL = "^1(3|4|5|8|7)[0-9]{9}$";
        return isRegexTrue(mobilePhone, eL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
