/*
 * Shows a legal agreement page in a WebView and, when opened with the "protocol" source extra,
 * also shows an agree/disagree button row. The buttons are enabled only when a page finishes
 * loading with no recorded error and the network is available; any load error disables them again.
 * Agreeing writes a version-tagged marker to shared preferences. It then opens GuideActivity or
 * LoginAmapActivity, depending on whether the stored "newsguid" value matches the current app
 * version.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.view.MyWebView;
import com.umeng.analytics.MobclickAgent;

public class StatementActivity extends BaseActivity implements View.OnClickListener {

	private String sourceName;
	
	MyWebView mWebView;
	Button mAgreeBtn,mDisagreeBtn;
	/**
	 * Set by either onReceivedError overload, or by onPageFinished when the network is down. It is
	 * read and then cleared in onPageFinished, so an error during a load stops the buttons from
	 * being enabled when that load finishes.
	 */
	boolean isError = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statement1);

		// Must run before initView, because initView reads sourceName to decide whether the button
		// row is shown.
		getIntents();
		initView();
	}
	
	/**
	 * 初始化ui
	 */
	private void initView() {

		((TextView) findViewById(R.id.title_mid_text)).setText(R.string.user_rule);
		((Button) findViewById(R.id.title_left_button)).setOnClickListener(this);
		
		mAgreeBtn=(Button) findViewById(R.id.agree_btn);
		mAgreeBtn.setOnClickListener(this);
		
		mDisagreeBtn=(Button) findViewById(R.id.disagree_btn);
		mDisagreeBtn.setOnClickListener(this);
		
		LinearLayout line= (LinearLayout) findViewById(R.id.confirm_line);
		
		// Only the exact value "protocol" shows the row; a null or any other value leaves it at
		// its layout default visibility.
		if(null!=sourceName && sourceName.equals("protocol")){
			line.setVisibility(View.VISIBLE);
		}
		
		mWebView = (MyWebView) findViewById(R.id.h5_webview);
		mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link navigation inside this WebView instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // With no network, this flags an error and returns before the flag is cleared. The
                // buttons keep their current state, and the next finished load also skips enabling
                // them.
                if(!com.autonavi.dvr.utils.Utils.isNetworkAvailable()){
                	isError = true;
                	Toast.makeText(StatementActivity.this, "页面加载异常，请检查网络!", Toast.LENGTH_SHORT).show();
                	return;
                }
                if(!isError){
                	mAgreeBtn.setEnabled(true);
                	mDisagreeBtn.setEnabled(true);
                }
                // Clearing the flag after each finish lets a later clean load enable the buttons
                // again.
                isError = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                isError = true;
                mAgreeBtn.setEnabled(false);
            	mDisagreeBtn.setEnabled(false);
                Toast.makeText(StatementActivity.this, "页面加载异常，请检查网络!", Toast.LENGTH_SHORT).show();
            }
            
            // Older platform versions report errors through this overload instead of the
            // request-based one above, so both apply the same handling.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                mAgreeBtn.setEnabled(false);
            	mDisagreeBtn.setEnabled(false);
                Toast.makeText(StatementActivity.this, "页面加载异常，请检查网络!", Toast.LENGTH_SHORT).show();
            }
        });
		mWebView.getSettings().setJavaScriptEnabled(true);

		//延迟加载H5动态网页
		mWebView.post(new Runnable() {
            @Override
            public void run() {
            	mWebView.loadUrl("https://service.example/html/legal-agreement/index.html");
            }
        });
		
	}
	
	
	private void getIntents() {
		sourceName=getIntent().getStringExtra("sourcename");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agree_btn:
			// finish() only schedules the close, so the preference write and the navigation below
			// still run within this click.
			finish();
			setProtocolGuidSharedpreference();
			getNewGuidSharedfrence();
			break;
		case R.id.disagree_btn:
			finish();
			break;
		case R.id.title_left_button:
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				finish();
			}
			break;
		}
			
			
	}


	
	/**
	 * The marker embeds the current app version, so it matches only for the version that was
	 * running when the user agreed.
	 */
	private void setProtocolGuidSharedpreference() {
		String dvrversion=Utils.getVersion();
		SharedPreferencesUtil.setValues("protocolguid", "protocolguid"+dvrversion);
	}

	private void getNewGuidSharedfrence() {
		String dvrversion=Utils.getVersion();
		String newversion=SharedPreferencesUtil.getValueWithKey("newsguid");
		// A missing value, or one saved under another version, opens the guide with source
		// "splash". For example, a stored "newsguid2.0" against current version "2.1" goes to the
		// guide, while a match goes straight to login.
		if (newversion == null || !newversion.equals("newsguid"+dvrversion)) {
			Intent intent = new Intent(StatementActivity.this,GuideActivity.class);
			intent.putExtra("sourcename", "splash");
			startActivity(intent);
			finish();	
		} else {
			startActivity(new Intent(this, LoginAmapActivity.class));
			finish();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so analytics records the time this screen spends in
		// the foreground.
		MobclickAgent.onPause(StatementActivity.this);
	}


	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(StatementActivity.this);
	}
	

}
