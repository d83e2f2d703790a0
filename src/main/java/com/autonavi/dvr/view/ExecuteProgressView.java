/*
 * Draws a vertical timeline of finished mileage, one row per entry, newest first. setFinishMiles
 * sorts the list, derives the bar scale and resizes the view's height to fit the row count. onDraw
 * then walks the same list and draws each row: a date label (or "今天"), a ring on a connecting
 * line, the mileage text, and two overlapping bars, a light one for the shared average and a blue
 * one for that row. Every size is a dp constant scaled by the display density, which is read once
 * at construction.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 指令进度界面，长度会根据list长度不同而变化
 *
 */
public class ExecuteProgressView extends View {

    private static final int TEXT_SIZE = 10;
    private static final int TEXT_SIZE_2 = 11;
    private static final int LINE_WIDTH = 2;
    private static final int PROGRESS_HEIGHT = 8;
    private static final int PADDING_TOP = 40;
    private static final int PADDING_BOTTOM = 40;
    private static final int PADDING_LEFT = 15;
    private static final int PADDING_RIGHT = 15;
    private static final int PADDING_HEIGHT = 40;
    private static final int MILE_WIDTH = 45;
    private static final int DATE_WIDTH = 45;
    private static final int COLOR_BLUE = Color.parseColor("#5492F3");
    private static final int COLOR_LIGHT = Color.parseColor("#C5DDFC");
    private static final int COLOR_DARK = Color.parseColor("#333333");
    private static final int CIRCLE_OUTER_RADIUS = 6;

    private static final int CIRCLE_INNER_RADIUS = 4;

    /**
     * Bar scale in km: a bar spans value / maxMileage of the track width. It is reset and
     * recomputed on each setFinishMiles call.
     */
    private float maxMileage = 200;
    private Context mContext;
    private List<FinishMileageBean> mFinishMiles;
    private float mAverageMile;
    /**
     * Labels dates that are not today as two-digit month, dash, two-digit day, in the default
     * locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; every layout constant is multiplied by it before drawing.
     */
    private float density;

    public ExecuteProgressView(Context context) {
        super(context);
        initView(context);
    }

    public ExecuteProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExecuteProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * mContext must be assigned before getDensity runs, because getDensity reads the window
     * service from it. The stroke width set here is the one the connecting lines in onDraw use.
     */
    private void initView(Context context) {
        this.mContext = context;
        density = getDensity();
        paint.setColor(COLOR_BLUE);
        paint.setTextSize(TEXT_SIZE * density);
        Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setStrokeWidth(LINE_WIDTH * density);
    }

    /**
     * Sorts the caller's list in place by descending date, so row 0 is the newest entry. The scale
     * starts at 200 km, rises to the largest mileage, then gains 50 km of headroom: mileages 120
     * and 310 give 360, so the 310 km bar fills about 86% of the track. The height is (rows − 1) ×
     * 40 dp plus 80 dp of padding, e.g. 5 rows at density 2 give 480 px; a null or empty list
     * gives 40 dp.
     */
    public void setFinishMiles(List<FinishMileageBean> finishMileages, float meanMileage) {
        maxMileage = 200;
        if (finishMileages != null) {
            Collections.sort(finishMileages, new Comparator<FinishMileageBean>() {
                @Override
                public int compare(FinishMileageBean lhs, FinishMileageBean rhs) {
                    return Long.compare(rhs.date, lhs.date);
                }
            });
            for (FinishMileageBean finishMileageBean : finishMileages) {
                if (finishMileageBean.mile > maxMileage) maxMileage = finishMileageBean.mile;
            }
        }
        maxMileage = maxMileage + 50;
        mAverageMile = meanMileage;
        mFinishMiles = finishMileages;
        //设置高度
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The cast requires the view's parent to be a LinearLayout; other layout params would
        // throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
        params.height = (int) ((((mFinishMiles == null ? 0 : mFinishMiles.size()) - 1) * PADDING_HEIGHT +
                PADDING_TOP + PADDING_BOTTOM) * density);
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setFinishMiles has supplied a list.
        if (mFinishMiles == null) return;
        int paddingLeft = (int) (PADDING_LEFT * density);
        int paddingTop = (int) (PADDING_TOP * density);
        for (int i = 0; i < mFinishMiles.size(); i++) {
            FinishMileageBean finishMileageBean = mFinishMiles.get(i);
            //计算Y轴坐标：上内边距+i行间距
            int paddingTopItem = paddingTop + (int) (PADDING_HEIGHT * density) * i;
            //绘制日期
            paint.setColor(COLOR_DARK);
            paint.setTextSize(TEXT_SIZE * density);
            String dateStr = "";
            Date date = new Date(finishMileageBean.date);
            // Entries from today's calendar day show "今天" instead of a month-day label.
            if (isToday(date)) {
                dateStr = "  今天";
            } else {
                dateStr = dateFormat.format(date);
            }
            canvas.drawText(dateStr, paddingLeft,
                    (int) (4 * density) + paddingTopItem, paint);
            //绘制竖线和圆点
            int paddingLeftCircle = (int) (paddingLeft + DATE_WIDTH * density);
            int paddingTopCircle = paddingTopItem;
            paint.setColor(COLOR_LIGHT);
                    /* 起始日期没有竖线 */
            if (i != 0) {
                // The connector rises 34 dp (2 × 17) toward the row above, which is 40 dp higher,
                // so it ends exactly at the edge of that row's 6 dp outer circle.
                canvas.drawLine(paddingLeftCircle, paddingTopCircle, paddingLeftCircle, paddingTopCircle - LINE_WIDTH * 17 * density, paint);
            }
            // A light 6 dp disc under a blue 4 dp disc reads as a blue dot with a 2 dp light rim,
            // so the draw order matters.
            canvas.drawCircle(paddingLeftCircle, paddingTopCircle, (int) (CIRCLE_OUTER_RADIUS * density), paint);
            int circleRadius = (int) (CIRCLE_INNER_RADIUS * density);
            paint.setColor(COLOR_BLUE);
            canvas.drawCircle(paddingLeftCircle, paddingTopCircle, circleRadius, paint);
            //绘制里程数
            int mileWidth = (int) (17 * density);
            paint.setTextSize(TEXT_SIZE_2 * density);
            String mileStr = String.format("%.0f", finishMileageBean.mile) + "km";
            canvas.drawText(mileStr, paddingLeftCircle + mileWidth, (int) (4 * density) + paddingTopItem, paint);
            //绘制进度条，底层平均，表层完成数
            int paddingLeftProgress = (int) (paddingLeftCircle + mileWidth + MILE_WIDTH * density);
            // The bar is 8 dp tall and centred on the row's y, from 4 dp above to 4 dp below.
            int paddingTopProgress = paddingTopItem - (int) (4 * density);
            // The track runs from past the mileage text to 15 dp short of the right edge; each
            // bar's length is track width × value / maxMileage.
            int paddingRightProgress = (int) (getWidth() - PADDING_RIGHT * density);
            int paddingBottomProgress = paddingTopProgress + (int) (PROGRESS_HEIGHT * density);
            paint.setColor(COLOR_LIGHT);
            // drawRoundRect with float coordinates needs API 21, so older versions build rounded
            // ends from 4 dp circles at both ends of a plain rectangle. On both paths the light
            // average bar is drawn first, so the blue bar covers it where they overlap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//根据版本绘制不同形状的进度条
                //平均完成量进度条
                canvas.drawRoundRect(paddingLeftProgress, paddingTopProgress, paddingLeftProgress + (paddingRightProgress - paddingLeftProgress) * (mAverageMile / maxMileage), paddingBottomProgress, 4 * density, 4 * density, paint);
                //当前行程里程进度条
                paint.setColor(COLOR_BLUE);
                canvas.drawRoundRect(paddingLeftProgress, paddingTopProgress, paddingLeftProgress + (paddingRightProgress - paddingLeftProgress) * (finishMileageBean.mile / maxMileage), paddingBottomProgress, 4 * density, 4 * density, paint);
            } else {
                //平均完成量进度条
                canvas.drawCircle(paddingLeftProgress, paddingTopProgress + 4 * density, 4 * density, paint);
                canvas.drawCircle(paddingLeftProgress + (paddingRightProgress - paddingLeftProgress) * (mAverageMile / maxMileage), paddingTopProgress + 4 * density, 4 * density, paint);
                canvas.drawRect(paddingLeftProgress, paddingTopProgress, paddingLeftProgress + (paddingRightProgress - paddingLeftProgress) * (mAverageMile / maxMileage), paddingBottomProgress, paint);
                paint.setColor(COLOR_BLUE);
                canvas.drawCircle(paddingLeftProgress, paddingTopProgress + 4 * density, 4 * density, paint);
                canvas.drawCircle(paddingLeftProgress + (paddingRightProgress - paddingLeftProgress) * (finishMileageBean.mile / maxMileage), paddingTopProgress + 4 * density, 4 * density, paint);
                canvas.drawRect(paddingLeftProgress, paddingTopProgress, paddingLeftProgress + (paddingRightProgress - paddingLeftProgress) * (finishMileageBean.mile / maxMileage), paddingBottomProgress, paint);
            }
        }
    }

    /**
     * Compares year and day-of-year in the device's default time zone.
     */
    private boolean isToday(Date date) {
        Calendar todayCal = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        int year1 = dateCal.get(Calendar.YEAR);
        int day1 = dateCal.get(Calendar.DAY_OF_YEAR);
        int year2 = todayCal.get(Calendar.YEAR);
        int day2 = todayCal.get(Calendar.DAY_OF_YEAR);
        int intervalDay = day1 - day2;
        return (year1 == year2 && intervalDay == 0);
    }

    /**
     * Takes the density from the default display's metrics, not from the view's resources.
     */
    private float getDensity() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }

    /**
     * date is epoch milliseconds, as passed to new Date(long); mile is in kilometres and shown
     * rounded to whole units.
     */
    public static class FinishMileageBean {
        public long date;
        public float mile;

        public FinishMileageBean(long date, float mile) {
            this.date = date;
            this.mile = mile;
        }
    }
}
