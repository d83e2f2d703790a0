package com.autonavi.common.mvp;

import android.view.View;

/**
 * Base of the presenters: holds the page it drives. The lifecycle calls do nothing here;
 * subclasses override what they need and call super.
 */
public abstract class AbstractPresenter<V> implements IPresenter {

    protected V mPage;

    public AbstractPresenter(V page) {
        mPage = page;
    }

    @Override
    public void onViewCreated(View view) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }
}
