package com.autonavi.common.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：可刷新视图滚到顶部时继续下拉超过头部高度并松手，即进入刷新状态并回调
 * {@link OnRefreshListener#onRefresh}；刷新结束后调用 {@link #onRefreshComplete()} 收起头部。
 * 布局中写在本视图内的子视图都放进可刷新视图。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final TextView mHeader;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private T mRefreshableView;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mLastMotionY;
    private float mInitialMotionY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("下拉刷新");
        super.addView(mHeader, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mRefreshableView = createRefreshableView(context, attrs);
        super.addView(mRefreshableView, -1,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setHeaderScroll(0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图已滚到顶部，可以开始下拉 */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /** 刷新结束：收起头部，回到可下拉状态 */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        setHeaderScroll(0);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    private void setHeaderScroll(int pulled) {
        // 头部默认藏在顶部之外（负的上内边距），下拉的距离让它逐渐露出
        setPadding(0, pulled - mHeaderHeight, 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastMotionY;
                if (dy > mTouchSlop && isReadyForPullStart()) {
                    mLastMotionY = event.getY();
                    mBeingDragged = true;
                }
                break;
            default:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && event.getY() - mLastMotionY > mTouchSlop && isReadyForPullStart()) {
                    mLastMotionY = event.getY();
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    int pulled = (int) Math.max(0, (event.getY() - mInitialMotionY) / FRICTION);
                    setHeaderScroll(Math.min(pulled, mHeaderHeight * 2));
                    mHeader.setText(pulled >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if ((event.getY() - mInitialMotionY) / FRICTION >= mHeaderHeight && mOnRefreshListener != null) {
                        mRefreshing = true;
                        mHeader.setText("正在刷新...");
                        setHeaderScroll(mHeaderHeight);
                        mOnRefreshListener.onRefresh(this);
                    } else {
                        setHeaderScroll(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
