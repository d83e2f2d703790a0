/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh, not served by Maven Central):
 * a vertical container. Pulling down while its content is at the top refreshes; pulling up while
 * the content is at the end loads more (when enabled and not finished). The ClassicsHeader /
 * ClassicsFooter children show while a refresh / load is running.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private OnRefreshLoadmoreListener mListener;
    private boolean mEnableLoadmore = true;
    private boolean mLoadmoreFinished;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mDownY;
    private final int mTriggerDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTriggerDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public SmartRefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mListener = listener;
        return this;
    }

    public SmartRefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    public SmartRefreshLayout setLoadmoreFinished(boolean finished) {
        mLoadmoreFinished = finished;
        return this;
    }

    public boolean autoRefresh() {
        if (mRefreshing || mListener == null) {
            return false;
        }
        mRefreshing = true;
        showChild(ClassicsHeader.class, true);
        mListener.onRefresh(this);
        return true;
    }

    public SmartRefreshLayout finishRefresh() {
        mRefreshing = false;
        showChild(ClassicsHeader.class, false);
        return this;
    }

    public SmartRefreshLayout finishLoadmore() {
        mLoading = false;
        showChild(ClassicsFooter.class, false);
        return this;
    }

    private void loadmore() {
        if (mLoading || mRefreshing || !mEnableLoadmore || mLoadmoreFinished || mListener == null) {
            return;
        }
        mLoading = true;
        showChild(ClassicsFooter.class, true);
        mListener.onLoadmore(this);
    }

    private void showChild(Class<?> type, boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) {
                getChildAt(i).setVisibility(show ? VISIBLE : GONE);
            }
        }
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof ClassicsHeader) && !(child instanceof ClassicsFooter)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - mDownY;
                View content = content();
                if (content != null && dy > mTriggerDistance && !content.canScrollVertically(-1)) {
                    autoRefresh();
                } else if (content != null && dy < -mTriggerDistance && !content.canScrollVertically(1)) {
                    loadmore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
