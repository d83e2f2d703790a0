/*
 * Lifecycle callbacks a page forwards to its presenter, from view creation through resume, pause,
 * stop, destruction and back presses.
 */
package com.autonavi.common.mvp;

import android.view.View;

public interface IPresenter {

    /**
     * view生成
     */
    void onViewCreated(View view);

    /**
     * 前台生成
     */
    void onResume();

    /**
     * 前台消失
     */
    void onPause();

    /**
     * view消失
     */
    void onStop();

    /**
     * 页面销毁
     */
    void onDestroy();

    /**
     * back点击
     */
    void onBackPressed();
}
