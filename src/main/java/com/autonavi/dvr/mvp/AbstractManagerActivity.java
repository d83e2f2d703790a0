/*
 * Base Activity that builds its presenter through the subclass in onCreate and forwards resume,
 * pause, destroy and back-press to it before the framework handles them. It also reports itself to
 * a shared screen manager: pushed on create, marked active on resume and inactive on stop, and
 * popped on destroy.
 */
package com.autonavi.dvr.mvp;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.autonavi.common.mvp.IPresenter;
import com.autonavi.common.mvp.IView;
import com.autonavi.dvr.activity.manager.ActivityManager;

public abstract class AbstractManagerActivity<Presenter extends IPresenter> extends Activity implements IView {

    public Presenter mPresenter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Every later lifecycle method calls the presenter, so createPresenter must return a
        // non-null presenter.
        mPresenter = this.createPresenter();
		ActivityManager.getScreenManager().pushActivity(this, true);
	}
	
	@Override
    protected void onResume() {
	    mPresenter.onResume();
	    super.onResume();
	    ActivityManager.getScreenManager().changeActivityStates(this, true);
    }
	
	@Override
    protected void onStop() {
		super.onStop();
		ActivityManager.getScreenManager().changeActivityStates(this, false);
	}

	@Override
	protected void onDestroy() {
		mPresenter.onDestroy();
		super.onDestroy();
		ActivityManager.getScreenManager().popActivity(this);
	}
	
	@Override
    protected void onPause() {
		mPresenter.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		mPresenter.onBackPressed();
		super.onBackPressed();
	}

	public abstract Presenter createPresenter();
}
