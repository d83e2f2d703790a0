/*
 * GridView that measures its full content height, so every row is laid out when it sits inside a
 * scrolling parent.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 高度随内容完全展开的gridview，用于嵌套在可滚动容器中
 */
public class MyGridView extends GridView {
    public MyGridView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public MyGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyGridView(Context context) {
        super(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 536870911 is Integer.MAX_VALUE >> 2; used as an AT_MOST limit, it lets the grid report
        // the height of all rows instead of only the visible ones.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST));
    }
}
