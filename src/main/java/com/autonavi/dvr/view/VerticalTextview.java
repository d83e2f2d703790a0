package com.autonavi.dvr.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

/**
 * 垂直滚动的文字：文本列表逐行向上滚动，每行停留一段时间后换到下一行。
 */
public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private static final int FLAG_START_AUTO_SCROLL = 0;
    private static final int FLAG_STOP_AUTO_SCROLL = 1;

    private float mTextSize = 16;
    private int mTextColor = 0xff000000;
    private long mStillTime = 3000;
    private int mCurrentId = -1;
    private ArrayList<String> mTextList = new ArrayList<String>();
    private final Handler mHandler;

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case FLAG_START_AUTO_SCROLL:
                        if (mTextList.size() > 0) {
                            mCurrentId++;
                            setText(mTextList.get(mCurrentId % mTextList.size()));
                        }
                        sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, mStillTime);
                        break;
                    case FLAG_STOP_AUTO_SCROLL:
                        removeMessages(FLAG_START_AUTO_SCROLL);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /** 设置字号（sp）和颜色，须在显示文字前调用 */
    public void setText(float textSize, int textColor) {
        mTextSize = textSize;
        mTextColor = textColor;
        if (getChildCount() == 0) {
            setFactory(this);
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                TextView t = (TextView) getChildAt(i);
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                t.setTextColor(mTextColor);
            }
        }
    }

    /** 设置动画时长（毫秒）：新行自下而上移入，旧行向上移出 */
    public void setAnimTime(long animDuration) {
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(animDuration);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(animDuration);
        setInAnimation(in);
        setOutAnimation(out);
    }

    /** 每行停留时长（毫秒） */
    public void setTextStillTime(long time) {
        mStillTime = time;
    }

    /** 设置要滚动的文本，从第一行重新开始 */
    public void setTextList(ArrayList<String> titles) {
        mTextList = new ArrayList<String>(titles);
        mCurrentId = -1;
        if (getChildCount() == 0) {
            setFactory(this);
        }
        if (mTextList.size() > 0) {
            setCurrentText(mTextList.get(0));
            mCurrentId = 0;
        }
    }

    public void startAutoScroll() {
        mHandler.removeMessages(FLAG_START_AUTO_SCROLL);
        mHandler.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, mStillTime);
    }

    public void stopAutoScroll() {
        mHandler.sendEmptyMessage(FLAG_STOP_AUTO_SCROLL);
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        t.setMaxLines(1);
        t.setTextColor(mTextColor);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        return t;
    }
}
