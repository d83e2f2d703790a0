/*
 * Shows a web page in a CustomerWebView. init reads a "url" extra, appends the stored stoken and
 * the device id as query parameters, and loads the result. The view then reports back through the
 * WebPageLoadListenrer callbacks, which set the title bar text and close the screen.
 */
package com.autonavi.dvr.activity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseWebActivity;
import com.autonavi.dvr.utils.CommonUtil;
import com.autonavi.dvr.view.CustomerWebView;
import com.umeng.analytics.MobclickAgent;

public class BannerWebActivity extends BaseWebActivity implements CustomerWebView.WebPageLoadListenrer {
    private static final Logger log = Logger.getLogger(BannerWebActivity.class.getSimpleName());
    private CustomerWebView mWebView;
    private Button btnBack;
    private TextView tvTitle;

    /**
     * init is the BaseWebActivity setup hook. initView must run first because the url load and the
     * listener setup below both use mWebView.
     */
    @Override
    public void init() {
        setContentView(R.layout.activity_banner_web);
        initView();
        String url = getIntent().getStringExtra("url");
        if (null != url) {
            String imei = CommonUtil.getDeviceId();
            // A null id would otherwise be concatenated as the text "null", so it is replaced with
            // an empty value before the url is built.
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
            String fullUrl = url + "?stoken=" + SharedPreferencesUtil.getStoken() + "&imei=" + imei;
            // Only the base url is logged, so the query string that carries the stoken stays out
            // of the log.
            log.i("webview url: " + url);
            mWebView.loadUrl(fullUrl);
        }
        mWebView.setmWebPageLoadListenrer(this);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tvTitle = (TextView)findViewById(R.id.title_mid_text);
        btnBack = (Button)findViewById(R.id.title_left_button);
        mWebView = (CustomerWebView)findViewById(R.id.customer);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void getTitleContent(String title) {
        tvTitle.setText(title);
    }

    /**
     * Called through the listener interface when the web view asks to end the page; it closes this
     * activity.
     */
    @Override
    public void finishLifecycle() {
        finish();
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
