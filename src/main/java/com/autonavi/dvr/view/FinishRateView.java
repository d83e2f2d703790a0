/*
 * Draws a line chart of completion rates with one point per entry, each centred in a column one
 * eighth of the view wide. Each point gets a gradient fill under the line, a percentage label
 * above, its id below and a vertical line down to the baseline. setFinishRates stores the list and
 * invalidates. onDraw makes two passes: the first collects consecutive point pairs and draws their
 * fill and segments, and the second draws points and text on top.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class FinishRateView extends View {
    private static final int LINE_FOLD_WIDTH = 2;
    private static final int CIRCLE_LENGTH = 7;
    private static final int TEXT_SIZE_ID = 9;
    private static final int TEXT_SIZE_RATE = 12;
    private static final int PADDING_TOP = 18;
    private static final int PADDING_BOTTOM = 21;
    private static final int COLOR_POINT = Color.parseColor("#FFFFFF");
    private static final int COLOR_LINE_FOLD = Color.parseColor("#FFFFFF");
    private static final int COLOR_LINE_VERTICAL = Color.parseColor("#62D1FF");
    private static final int COLOR_SHADER_START = Color.parseColor("#47AEFE");

    private Context mContext;
    private List<FinishRateBean> mFinishRates;
    private float density;
    /**
     * End colour of the fill gradient; it stays 0, fully transparent, when no background is set.
     */
    private int mBgColor;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A separate paint holds the fill shader, so the shader never affects the lines, points and
     * text drawn with paint.
     */
    private Paint paintShader = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FinishRateView(Context context) {
        super(context);
        initView(context);
    }

    public FinishRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FinishRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        density = getDensity();
        // A background, when set, must already be a ColorDrawable, or this cast fails. Its colour
        // is the end of the fill gradient, so the fill fades into the background.
        if (getBackground() != null) {
            mBgColor = ((ColorDrawable)getBackground()).getColor();
        }
    }

    public void setFinishRates(List<FinishRateBean> finishRates) {
        this.mFinishRates = finishRates;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFinishRates == null) return;
        int width = getWidth();
        // height is in dp while width and all x coordinates are in pixels; y values are computed
        // in dp and scaled to pixels last.
        int height = (int) (getHeight() / density);
        // Each point sits at the centre of a column one eighth of the width: at 800 px, x = 50,
        // 150, 250 and so on.
        int horIntervalDistance = width / 8;
        List<Pair<Point, Point>> interval = new ArrayList<Pair<Point, Point>>();
        // Vertical range for rates: rate 1 lands at the top padding and rate 0 at the baseline
        // minus half a point (7 / 2 = 3 by integer division). With a 120 dp view, 120 − 18 − 3 −
        // 21 = 78 dp, so rate 0.5 sits at (18 + 39) dp.
        int growthHeight = height - PADDING_TOP - CIRCLE_LENGTH / 2 - PADDING_BOTTOM;
        for (int i = 0; i < mFinishRates.size(); i++) {
            FinishRateBean finishRateBean = mFinishRates.get(i);
            int x = horIntervalDistance * i + horIntervalDistance / 2;
            int y = (int) ((PADDING_TOP + (1 - finishRateBean.rate) * growthHeight) * density);
            //填充区间点
            if (i != 0) {
                int xPrev = horIntervalDistance * (i - 1) + horIntervalDistance / 2;
                FinishRateBean finishRateBeanPrev = mFinishRates.get(i - 1);
                int yPrev = (int) ((PADDING_TOP + (1 - finishRateBeanPrev.rate) * growthHeight) * density);
                interval.add(new Pair<Point, Point>(new Point(xPrev, yPrev), new Point(x, y)));
            }
        }
        //小于数据的颜色渐变线
        int yEnd = (int) ((height - PADDING_BOTTOM) * density);
        for (Pair<Point, Point> pair : interval) {
            // Fills one 1-pixel vertical line per x between the two points. Each line's top comes
            // from integer linear interpolation along the segment, and its gradient reaches the
            // background colour 75% of the way down.
            for (int j = pair.first.x; j < pair.second.x; j++) {
                int j2 = (int) (pair.first.y + (j - pair.first.x) * (pair.second.y - pair.first.y) / (pair.second.x - pair.first.x));
                LinearGradient linearGradient = new LinearGradient(j, j2, j, yEnd,
                        new int[] {COLOR_SHADER_START, mBgColor},
                        new float[] {0, 0.75f}, Shader.TileMode.REPEAT);
                paintShader.setShader(linearGradient);
                canvas.drawLine(j, j2, j, yEnd, paintShader);
            }
            //绘制区间点线
            paint.setColor(COLOR_LINE_FOLD);
            paint.setStrokeWidth(LINE_FOLD_WIDTH * density);
            // The segment is drawn after its fill so the line stays on top.
            canvas.drawLine(pair.first.x, pair.first.y, pair.second.x, pair.second.y, paint);
        }

        for (int i = 0; i < mFinishRates.size(); i++) {
            FinishRateBean finishRateBean = mFinishRates.get(i);
            int x = horIntervalDistance * i + horIntervalDistance / 2;
            int y = (int) ((PADDING_TOP + (1 - finishRateBean.rate) * growthHeight) * density);
            //绘制点
            paint.setColor(COLOR_POINT);
            canvas.drawCircle(x, y, CIRCLE_LENGTH / 2 * density, paint);
            //绘制点文案
            paint.setTextSize(TEXT_SIZE_RATE * density);
            // rate is a fraction: ×1000, rounded, then ×0.1 gives a percentage with one decimal,
            // e.g. 0.8567 → 857 → "85.7%".
            String str = String.format("%.1f", Math.round(finishRateBean.rate * 1000) * 0.1f) + "%";
            float strWidth = paint.measureText(str);
            // The text size is set before measureText, so the width used for centring matches the
            // drawn text.
            canvas.drawText(str, x - strWidth / 2, y - 9 * density, paint);
            //绘制id
            paint.setTextSize(TEXT_SIZE_ID * density);
            String idStr = "" + finishRateBean.id;
            // The id baseline is 7 dp above the bottom of the view, below the 21 dp chart
            // baseline.
            canvas.drawText(idStr, x - paint.measureText(idStr) / 2, (int) ((height - 10 + 3) * density), paint);
            //绘制竖线
            paint.setColor(COLOR_LINE_VERTICAL);
            paint.setStrokeWidth(1);
            // Starts at the lower edge of the point so the line does not cross the white dot.
            canvas.drawLine(x, y + CIRCLE_LENGTH / 2 * density, x, (int) ((height - PADDING_BOTTOM) * density), paint);
        }
    }

    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    public static class FinishRateBean {
        public String id;
        public float rate;//百分比

        public FinishRateBean(String id, float rate) {
            this.id = id;
            this.rate = rate;
        }
    }
}
