/*
 * Custom view that draws a horizontal segmented progress bar from a RatesBean. It draws a grey
 * rounded track, then one circle with a percentage label for each stage at that stage's fraction
 * of the width, then a blue fill up to the bean's overall rate. The stage whose range holds the
 * current rate is drawn blue with a translucent halo, and the others are grey. setRateBean stores
 * the bean and triggers a redraw; with no bean, only the track is drawn.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.autonavi.dvr.bean.RateBean;
import com.autonavi.dvr.bean.RatesBean;

/**
 * 自定义分段进度View
 */
public class RateProgressView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Context mContext;
    private RatesBean mRateBean;

    /**
     * Bar, circle and corner sizes are raw pixels, while the text size is scaled by screen density
     * in initView.
     */
    private static final int BAR_HEIGHT = 6;
    private static final float TEXT_SIZE = 12;
    private static final int CIRCLE_RADIUS = 8;
    private static final int CIRCLE_RADIUS_OUTSIDE = 12;
    private static final int CORNOR_RADIUS = 2;

    private static final int COLOR_BAR = Color.parseColor("#eaeaea");
    private static final int COLOR_PROGRESS = Color.parseColor("#4697fb");
    private static final int COLOR_TEXT = Color.parseColor("#999999");
    private static final int COLOR_TEXT_TITLE = Color.parseColor("#666666");

    /**
     * Static, so all instances share it; its value comes from whichever view ran initView most
     * recently.
     */
    private static float textSize = TEXT_SIZE;
    RectF bar = new RectF();

    public RateProgressView(Context context) {
        super(context);
        initView(context);
    }

    public RateProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // At density 2.0, the text size of 12 becomes 24 pixels.
        textSize = TEXT_SIZE * getDensity();
        mPaint.setTextSize(textSize);
    }

    public RatesBean getRateBean() {
        return mRateBean;
    }

    public void setRateBean(RatesBean mRateBean) {
        this.mRateBean = mRateBean;
        invalidate();
    }

    public void setTitle(String title) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int h = getHeight();
        // The track is centred vertically: with a height of 40, barTop is 17 and the track spans
        // 17 to 23.
        int barTop = (h - BAR_HEIGHT) / 2;
        bar.set(0, barTop, width, barTop + BAR_HEIGHT);
        mPaint.setColor(COLOR_BAR);
        canvas.drawRoundRect(bar, CORNOR_RADIUS, CORNOR_RADIUS, mPaint);
        mPaint.setColor(COLOR_TEXT_TITLE);

        if (mRateBean != null) {
            int size = mRateBean.getRates().size();
            for (int i = 0; i < size; i++) {
                // Progress and rate are fractions of the width; for example, 0.3 on a 400-pixel
                // view puts the circle at x = 120.
                float progress = (float) ((RateBean) mRateBean.getRates().get(i)).getProgress();
                String rate = ((RateBean) mRateBean.getRates().get(i)).getRate() + "";
                int left = (int) (progress * width);
                int top = h / 2;
                // The last stage uses 1.1 as its upper bound, so a rate of 1.0 still falls inside
                // it.
                float nextProgress = i < size - 1 ? (float) ((RateBean) mRateBean.getRates().get(i + 1)).getProgress() : 1.1f;
                // Stage i is highlighted when its progress <= rate < the next stage's progress;
                // with stages at 0 and 0.5 and a rate of 0.7, only the second qualifies.
                boolean isDrawable = progress <= mRateBean.getRate() && mRateBean.getRate() < nextProgress;
                if (isDrawable) {
                    mPaint.setColor(COLOR_PROGRESS);
                    // Alpha 63 of 255 draws the larger halo at about a quarter opacity; alpha is
                    // restored before the inner circle is drawn in the same colour.
                    mPaint.setAlpha(63);
                    canvas.drawCircle(left, top, CIRCLE_RADIUS_OUTSIDE, mPaint);
                    mPaint.setAlpha(255);
                } else {
                    mPaint.setColor(COLOR_BAR);
                }
                canvas.drawCircle(left, top, CIRCLE_RADIUS, mPaint);
                if (isDrawable) {
                    mPaint.setColor(COLOR_PROGRESS);
                } else {
                    mPaint.setColor(COLOR_TEXT);
                }
                String percentage = (int) (progress * 100) + "%";
                // Labels near the left edge start at the circle's x, while the rest are shifted 32
                // pixels left; all sit 24 pixels above the centre line.
                if (progress < 0.05) {
                    canvas.drawText(percentage, left, top - 24, mPaint);
                } else {
                    canvas.drawText(percentage, left - 32, top - 24, mPaint);
                }
            }
            // The fill is drawn last so it covers the grey track; a rate of 0.7 on 400 pixels
            // fills to x = 280.
            int endProgressArea = (int) (width * mRateBean.getRate());
            bar.set(0, barTop, endProgressArea, barTop + BAR_HEIGHT);
            mPaint.setColor(COLOR_PROGRESS);
            canvas.drawRoundRect(bar, CORNOR_RADIUS, CORNOR_RADIUS, mPaint);
        }
    }

    /**
     * Reads density from the default display of the context's window manager, so mContext must
     * already be set, as initView does.
     */
    private float getDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }
}
