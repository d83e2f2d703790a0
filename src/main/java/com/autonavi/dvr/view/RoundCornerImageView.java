/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view. The corner
 * radii come from XML or setRoundCorner and default to 10.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.autonavi.dvr.R;

/**
 * 自定义圆角图像视图
 */
public class RoundCornerImageView extends ImageView {
    RectF mRectF;
    Path clipPath;
    float mRX = 10, mRY = 10;

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        getAttrs(context, attrs);
    }

    public RoundCornerImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrs(context, attrs);
    }

    private void getAttrs(Context context, AttributeSet attributeSet) {
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.RoundCornerImageView);
        // Both radii take the float at styleable index 0, so a view declared in XML gets equal x
        // and y radii; 10 is used when that attribute is absent.
        mRX = ta.getFloat(0, 10);
        mRY = ta.getFloat(0, 10);
        ta.recycle();
    }

    public void setRoundCorner(float mRX, float mRY) {
        this.mRX = mRX;
        this.mRY = mRY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt on each draw from the current size. It is applied before
        // super.onDraw, so the image is painted inside it.
        int w = getWidth(), h = getHeight();
        mRectF = new RectF(0, 0, w, h);
        clipPath = new Path();
        clipPath.addRoundRect(mRectF, mRX, mRY, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
