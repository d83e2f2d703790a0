/*
 * Shows the result of a failed identity check and lets the user leave or try again. The
 * FAILURE_MSG extra is shown as the result text unless it is "0", in which case the layout's own
 * text stays. Back and cancel only finish the screen, while retry opens a new IdentityActivity
 * first.
 */
package com.autonavi.dvr.identity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.umeng.analytics.MobclickAgent;

/**
 *验证身份失败页面
 */
public class IdentityFailureActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Extra key that IdentityActivity fills with either "0" or a message to display.
     */
    public static final String FAILURE_MSG = "failure_msg";

    private TextView mTitleTv;
    private TextView mIdentityRstTv;

    private Button mCancelBtn;
    private Button mRecheckBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_failure);
        Intent intent = getIntent();
        String msg = intent.getStringExtra(FAILURE_MSG);

        final Button backBtn = (Button) this.findViewById(R.id.title_left_button);
        mTitleTv = (TextView) this.findViewById(R.id.title_mid_text);
        mTitleTv.setText(R.string.identity_title);
        backBtn.setOnClickListener(this);

        mIdentityRstTv = (TextView) this.findViewById(R.id.identityRst);
        // A missing extra gives null, which also differs from "0", so the result text is then set
        // to empty.
        if (!"0".equals(msg)) {
            mIdentityRstTv.setText(msg);
        }

        mCancelBtn = (Button) this.findViewById(R.id.cancelBtn);
        mCancelBtn.setOnClickListener(this);
        mRecheckBtn = (Button) this.findViewById(R.id.recheckBtn);
        mRecheckBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button:
                finish();
                break;
            case R.id.cancelBtn:
                finish();
                break;
            case R.id.recheckBtn:
                // Opens a fresh verification screen so the user can enter the name and ID again.
                // This screen is finished so it does not stay in the back stack.
                startActivity(new Intent(IdentityFailureActivity.this, IdentityActivity.class));
                finish();
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics library can time the session on this
        // screen.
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
