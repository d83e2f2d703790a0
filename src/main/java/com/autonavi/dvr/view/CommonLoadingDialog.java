/*
 * Shows a loading dialog with a looping frame animation and a message, and keeps a static queue so
 * dialogs take turns on screen. Callers build the view with prepareLoadingDialog, then showDelay
 * enqueues the dialog; only the queue head is shown, and each dismissal shows the next.
 */
package com.autonavi.dvr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.dvr.R;

import java.util.LinkedList;

public class CommonLoadingDialog extends Dialog {
    public static final int DEFAULT_CHRY_HEIGHT = 70;
    public static final int DEFAULT_CHRY_WIDTH = -2;
    private static LinkedList<Dialog> mDialogQueue = new LinkedList<>();
    AnimationDrawable animationChry;
    private View contentView;
    private Context mContext;
    private int width;
    private int height;

    public CommonLoadingDialog(Context context, int themeResId, int width, int height) {
        super(context, themeResId);
        this.mContext = context;
        this.width = width;
        this.height = height;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        float density = mContext.getResources().getDisplayMetrics().density;
        // Sizes are in dp and only real sizes are scaled: a height of 70 at density 2.0 becomes
        // 140 px, while -2 (WRAP_CONTENT) leaves lp.width as the window already has it.
        if (width != LinearLayout.LayoutParams.MATCH_PARENT && width != LinearLayout.LayoutParams.WRAP_CONTENT) {
            lp.width = (int) (width * density);
        }
        if (height != LinearLayout.LayoutParams.MATCH_PARENT && height != LinearLayout.LayoutParams.WRAP_CONTENT) {
            lp.height = (int) (height * density);
        }
        dialogWindow.setAttributes(lp);
    }

    public void showDelay() {
        addToDialogQueue(this);
    }

    public static void addToDialogQueue(Dialog dialog) {
        // The dialog is shown at once only if the queue is empty, otherwise it waits its turn;
        // this listener replaces any dismiss listener set earlier.
        if (mDialogQueue.size() == 0) {
            dialog.show();
        }
        mDialogQueue.offer(dialog);
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showNextDialog();
            }
        });
    }

    static void showNextDialog() {
        if (mDialogQueue != null) {
            // Drops the head, which is the dialog just dismissed, then shows the new head: [A, B]
            // becomes [B] and B is shown. A dialog that fails to show is dropped and the next one
            // is tried.
            mDialogQueue.poll();
            if (mDialogQueue.size() > 0) {
                try {
                    mDialogQueue.peek().show();
                } catch (Exception e) {
                    mDialogQueue.poll();
                    showNextDialog();
                }
            }
        }
    }


    /**
     * Returns this so calls chain, e.g. prepareLoadingDialog(msg).showDelay().
     */
    public CommonLoadingDialog prepareLoadingDialog(String title) {
        //setContentView
        contentView = getLayoutInflater().inflate(R.layout.common_dialog_loading, null);

        //初始化View
        ImageView ivLoadingChry = (ImageView) contentView.findViewById(R.id.iv_loading_chry);
        TextView tvLoadingMsg = (TextView) contentView.findViewById(R.id.tv_loading_msg);
        ImageView ivLoadingCancel = (ImageView) contentView.findViewById(R.id.iv_loading_cancel);

        //设置参数
        //1.加载文字
        ivLoadingChry.setBackgroundResource(R.anim.progress_200);
        tvLoadingMsg.setText(title);

        //加载动画
        animationChry = (AnimationDrawable) ivLoadingChry.getBackground();
        //隐藏取消按钮
        ivLoadingCancel.setVisibility(View.GONE);
        //动画初始化
        if (animationChry != null) {
            // Stopping first restarts the animation at frame one; with one-shot off it loops until
            // dismiss stops it.
            animationChry.stop();
            animationChry.setOneShot(false);
            animationChry.start();
        }

        //设置Dialog的View
        setContentView(contentView);

        return this;
    }

    @Override
    public void dismiss() {
        // A queued dialog that is not the head was never shown, so it is only removed; skipping
        // super.dismiss keeps its listener from advancing the queue past the dialog on screen.
        if (mDialogQueue.size() > 0 && !mDialogQueue.peek().equals(this) && mDialogQueue.contains(this)) {
            mDialogQueue.remove(this);
        } else {
            super.dismiss();
        }
        // Once released here, the animation runs again only after another prepareLoadingDialog
        // call.
        if (animationChry != null) {
            if (animationChry.isRunning()) {
                animationChry.stop();
            }
            animationChry = null;
        }
    }
}
