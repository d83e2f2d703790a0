package com.autonavi.dvr.identity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.umeng.analytics.MobclickAgent;

/**
 *验证身份成功页面
 */
public class IdentitySuccessActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_success);

        final Button backBtn = (Button) this.findViewById(R.id.title_left_button);
        ((TextView) this.findViewById(R.id.title_mid_text)).setText(R.string.identity_title);
        backBtn.setOnClickListener(this);
        this.findViewById(R.id.identity_success_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_button:
            case R.id.identity_success_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
