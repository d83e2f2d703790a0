/*
 * Base activity that registers itself with the ActivityManager singleton for its whole lifetime
 * and owns a shared loading dialog. onCreate pushes the activity as foreground, onResume and
 * onStop set and clear its foreground flag, and onDestroy removes it, so the manager's list tracks
 * live activities.
 */
package com.autonavi.dvr.activity.base;

import android.app.Activity;
import android.os.Bundle;

import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.manager.ActivityManager;
import com.autonavi.dvr.view.CommonLoadingDialog;

/**
 * 基类Activity<br/>
 * 在入栈和出栈中添加自己需要做的处理
 */
public class BaseActivity extends Activity {

    /*用于展示读取数据的进度*/
    public CommonLoadingDialog mChryProgressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After super, the loading dialog is built and the activity registered as foreground;
        // mChryProgressDlg stays null until then, so subclasses must call showDialog only after
        // super.onCreate.
        super.onCreate(savedInstanceState);
        /*初始化Dialog*/
        mChryProgressDlg = new CommonLoadingDialog(this, R.style.custom_chry_dlg, -2, 70);
        // 新的Activity入栈
        ActivityManager.getScreenManager().pushActivity(BaseActivity.this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getScreenManager().changeActivityStates(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag is cleared in onStop, not onPause, so a partly hidden activity still counts as
        // foreground for isAnyActivityInForeGround.
        ActivityManager.getScreenManager().changeActivityStates(this, false);
    }

    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getScreenManager().popActivity(BaseActivity.this);
    }

    protected void dialogSetCancelable(boolean canceled) {
        if (mChryProgressDlg != null) {
            mChryProgressDlg.setCancelable(canceled);
        }
    }

    /**
     * 公用加载进度条
     *
     * @param message
     */
    public void showDialog(String message) {
        // A dialog that is already showing is dismissed first so the new message replaces it;
        // outside touches never close it, and it is shown through showDelay rather than show.
        if (mChryProgressDlg == null) return;
        if (mChryProgressDlg.isShowing())
            mChryProgressDlg.dismiss();
        mChryProgressDlg.prepareLoadingDialog(message);
        mChryProgressDlg.setCanceledOnTouchOutside(false);
        mChryProgressDlg.showDelay();
    }

    public void dismissDialog() {
        try {
            if (mChryProgressDlg != null)
                mChryProgressDlg.dismiss();
        } catch (Exception e) {
            // Any exception from dismiss is printed and swallowed, so callers never see it.
            e.printStackTrace();
        }
    }


}
