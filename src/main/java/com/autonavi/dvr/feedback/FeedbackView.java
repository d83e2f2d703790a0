/*
 * An image view shown as a floating window that follows the finger while dragged and, on release,
 * snaps to the left or right edge. The title height, snap width and the shared layout params come
 * from a listener. Without a listener, touches are tracked but the window never moves.
 */
package com.autonavi.dvr.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

class FeedbackView extends ImageView {

    /**
     * Set only by the two-argument constructor; the other constructors leave it null and install
     * no touch handling.
     */
    private WindowManager mWindowManager;
    float mStartX;
    float mStartY;
    float mRawX;
    float mRawY;

    public interface FloatViewParamsListener {
        int getTitleHeight();

        int getWidth();

        WindowManager.LayoutParams getLayoutParams();
    }

    /**
     * Supplies the title height, snap width and the params object that is changed and passed back
     * to the window manager.
     */
    FloatViewParamsListener mListener;

    public FeedbackView(Context context) {
        super(context);
    }

    public FeedbackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackView(Context context, WindowManager windowManager) {
        super(context);
        this.mWindowManager = windowManager;
        setClickable(true);
        setFocusable(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int titleHeight = 0;
                if (mListener != null) {
                    titleHeight = mListener.getTitleHeight();
                }
                mRawX = event.getRawX();
                // Raw Y is shifted up by the listener's title height so it matches the origin used
                // for the window's y.
                mRawY = event.getRawY() - titleHeight;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //获取相对View的坐标，即以此View左上角为原点
                        mStartX = event.getX();
                        mStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateWindowPosition(MotionEvent.ACTION_MOVE);
                        break;
                    case MotionEvent.ACTION_UP:
                        updateWindowPosition(MotionEvent.ACTION_UP);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event to the view's own handling, so taps still reach
                // the click listener.
                return false;
            }
        });
    }

    /**
     * 更新悬浮窗位置
     */
    final void updateWindowPosition(int action) {
        if (mListener != null) {
            WindowManager.LayoutParams viewLayoutParams = mListener.getLayoutParams();
            // Subtracting the touch point inside the view keeps the finger's offset so the icon
            // does not jump. A press 10 px into the icon at raw x 300 puts the window at x 290.
            int x = (int) (mRawX - mStartX);
            int y = (int) (mRawY - mStartY);
            // On release only x snaps, to 15 when below half the listener width and otherwise to
            // that width; y stays where the icon was dropped.
            if (action == MotionEvent.ACTION_UP) {
                if (x < mListener.getWidth() / 2) {
                    x = 15;
                } else {
                    x = mListener.getWidth();
                }
            }
            viewLayoutParams.x = x;
            viewLayoutParams.y = (int) (y);
            mWindowManager.updateViewLayout(this, viewLayoutParams);
        }
    }

    public void setFloatViewParamsListener(FloatViewParamsListener listener) {
        mListener = listener;
    }
}
