/*
 * Abstract FragmentActivity base whose subclasses supply two hooks: init, run right after
 * super.onCreate, and finishLifecycle, run when the back key goes down. The other lifecycle
 * overrides only pass through to the superclass.
 */
package com.autonavi.dvr.activity.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

public abstract class BaseWebActivity extends FragmentActivity {

    private static final String TAG = "BaseActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected abstract void init();

    /**
     * A back key-down is consumed here and handed to finishLifecycle, so the default back handling
     * never finishes the activity and subclasses must close it themselves. Other keys, and back
     * key-up, fall through to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "finish");
            finishLifecycle();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public abstract void finishLifecycle();


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
