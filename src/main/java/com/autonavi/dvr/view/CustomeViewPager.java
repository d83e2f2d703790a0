/*
 * ViewPager that ignores touch swipes: noScroll starts true and nothing in the class changes it,
 * so both touch handlers return false and pages move only through code such as setCurrentItem.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomeViewPager extends ViewPager {

    private boolean noScroll = true;//默认禁止viewpager左右滑动

    public CustomeViewPager(Context context) {
        super(context);
    }

    public CustomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        //判断View是否是ViewPager，如果是则执行canScroll,否则默认不设置
        if (v != this && v instanceof ViewPager) {
            // A nested ViewPager under the touch counts as scrollable, so a horizontal drag is
            // left to the inner pager.
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * 设置ViewPager是否可以左右滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(ev);
    }

    /**
     * 设置ViewPager是否可以点击
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false never steals touches from child views, so taps still reach them.
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }
}
