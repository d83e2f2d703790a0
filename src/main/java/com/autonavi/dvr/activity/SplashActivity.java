/*
 * Shows a full-screen welcome image for 800 ms, then routes to the first screen that applies: the
 * protocol statement, the new-version guide, or login. Each check compares a stored preference
 * with its key name joined to the current app version. When the version changes, a value stored
 * under the old version no longer matches, and the statement and guide are shown again. Every
 * route finishes the splash screen.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity implements View.OnClickListener {
	/** 欢迎页面的停留时间 */
	public static final int SLEEPAWHILE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The window feature and fullscreen flags are set before setContentView, because
		// requestWindowFeature must come before content is added.
		setContentView(R.layout.activity_splash);
		ImageView img_welcome = (ImageView) findViewById(R.id.img_welcome);
		// 动画渐变
		AlphaAnimation current_aa = new AlphaAnimation(
				1.0f, 1.0f);
		// Alpha runs from 1.0 to 1.0, so the image stays fully opaque; the animation only serves
		// as an 800 ms timer whose end starts the routing.
		current_aa.setDuration(800);
		current_aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// 动画结束时设置
			@Override
			public void onAnimationEnd(Animation animation) {
				getProtocolSharedfrence();
			}
		});

		img_welcome.setAnimation(current_aa);
		current_aa.start();
	}
   
	/** 协议指引判断 */
	final void getProtocolSharedfrence() {
		String version = Utils.getVersion();
		String showLicense = SharedPreferencesUtil.getValueWithKey("protocolguid");
		// Example: with version 2.0 the stored value must equal protocolguid2.0; a null or
		// different value opens StatementActivity with sourcename protocol.
		if (showLicense != null && showLicense.equals("protocolguid" + version)) {
			getNewGuidSharedfrence();

		} else {
			Intent intent = new Intent(SplashActivity.this, StatementActivity.class);
			intent.putExtra("sourcename", "protocol");
			startActivity(intent);
			finish();
		}
	}

	/** 新版引导页判断 */
	private void getNewGuidSharedfrence() {
		String version = Utils.getVersion();
		String showLicense = SharedPreferencesUtil.getValueWithKey("newsguid");
		// Same version check under the newsguid key; a mismatch opens GuideActivity with
		// sourcename splash instead of login.
		if (showLicense != null && showLicense.equals("newsguid" + version)) {
			// 跳转到登录页面
			Intent intent = new Intent(SplashActivity.this, LoginAmapActivity.class);
			startActivity(intent);
			finish();

		} else {
			Intent intent = new Intent(SplashActivity.this,GuideActivity.class);
			intent.putExtra("sourcename", "splash");
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_welcome:
		{
			Intent intent = new Intent(SplashActivity.this,
					AgreeActivity.class);
			String splashURL = "https://campaign.example/activities/index.html";
			intent.putExtra("agree_url", splashURL);
			intent.putExtra("agree_type", 12);
			startActivity(intent);
			break;
		}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume for Umeng page tracking.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
