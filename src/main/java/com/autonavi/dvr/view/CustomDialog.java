/*
 * Static helpers that build an AlertDialog, show it, and swap in a custom layout with a message
 * and buttons. Each returns null for a null context, otherwise the dialog already on screen. The
 * caller's click listeners are attached directly and nothing here dismisses on a button click, so
 * closing after a click is left to the listener. The three methods differ only in layout and in
 * whether a title and cancel button are present.
 */
package com.autonavi.dvr.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.dvr.R;

public class CustomDialog {

    /**
     * 两行提示弹框
     * @param context
     * @param contentText
     * @param confirmText
     * @param confirmListener
     * @return
     */
    public static AlertDialog createDialogAndShow(Context context, CharSequence contentText, CharSequence confirmText, View.OnClickListener confirmListener) {
        // A null context gives null, so callers must check the result before use.
        if (context == null) {
            return null;
        }
        //自自义弹框
        AlertDialog mDialog = new AlertDialog.Builder(context).create();
        // show runs before setContentView because AlertDialog builds its own content when first
        // shown; the layout set afterwards replaces it. The isShowing check always passes on a
        // freshly created dialog.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        // Without a window the dialog is returned shown but with no custom content.
        if (mDialog != null && mDialog.getWindow() != null) {
            mDialog.getWindow().setContentView(R.layout.layout_custom_dialog1);
            //文本内容
            TextView content = (TextView) mDialog.findViewById(R.id.tv_content1);
            content.setText(contentText);
            //确认按钮
            Button btnConfirm = (Button) mDialog.findViewById(R.id.btn_confirm1);
            btnConfirm.setText(confirmText);
            // Clicks go straight to confirmListener; a null listener leaves the button with no
            // action.
            btnConfirm.setOnClickListener(confirmListener);
        }
        return mDialog;
    }

    /**
     * 三行提示弹框
     * @param context
     * @param titleText
     * @param contentText
     * @param confirmText
     * @param confirmListener
     * @param cancelText
     * @param cancelListener
     * @return
     */
    public static AlertDialog createDialogAndShow(Context context, CharSequence titleText, CharSequence contentText, CharSequence confirmText, View.OnClickListener confirmListener, CharSequence cancelText, View.OnClickListener cancelListener) {
        if (context == null) {
            return null;
        }
        //自自义弹框
        AlertDialog mDialog = new AlertDialog.Builder(context).create();
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        if (mDialog != null && mDialog.getWindow() != null) {
            // Same flow as the two-line dialog, with a layout that adds a title and a cancel
            // button.
            mDialog.getWindow().setContentView(R.layout.layout_custom_dialog2);
            //标题
            TextView title = (TextView) mDialog.findViewById(R.id.tv_title2);
            title.setText(titleText);
            // titleText is set but the title view is hidden, so it is not displayed.
            title.setVisibility(View.GONE);
            //文本内容
            TextView content = (TextView) mDialog.findViewById(R.id.tv_content2);
            content.setText(contentText);
            //确认按钮
            Button btnConfirm = (Button) mDialog.findViewById(R.id.btn_confirm2);
            btnConfirm.setText(confirmText);
            //取消按钮
            Button btnCancle = (Button) mDialog.findViewById(R.id.btn_cancel2);
            btnCancle.setText(cancelText);

            btnConfirm.setOnClickListener(confirmListener);

            btnCancle.setOnClickListener(cancelListener);
        }
        return mDialog;
    }

    /**
     * 路网包提示弹框
     * @param context
     * @param titleText
     * @param contentText
     * @param confirmText
     * @param confirmListener
     * @param cancelText
     * @param cancelListener
     * @return
     */
    public static AlertDialog createDialogAndShowForPackageRoadNetwork(Context context, CharSequence titleText, CharSequence contentText, CharSequence confirmText, View.OnClickListener confirmListener, CharSequence cancelText, View.OnClickListener cancelListener) {
        if (context == null) {
            return null;
        }
        //自自义弹框
        AlertDialog mDialog = new AlertDialog.Builder(context).create();
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        if (mDialog != null && mDialog.getWindow() != null) {
            // Only the layout differs from the three-line dialog; it must hold the same tv_title2,
            // tv_content2, btn_confirm2 and btn_cancel2 ids, since each lookup is used without a
            // null check.
            mDialog.getWindow().setContentView(R.layout.layout_custom_package_road_network_dialog);
            //标题
            TextView title = (TextView) mDialog.findViewById(R.id.tv_title2);
            title.setText(titleText);
            // As in the three-line dialog, the title text is set but hidden.
            title.setVisibility(View.GONE);
            //文本内容
            TextView content = (TextView) mDialog.findViewById(R.id.tv_content2);
            content.setText(contentText);
            //确认按钮
            Button btnConfirm = (Button) mDialog.findViewById(R.id.btn_confirm2);
            btnConfirm.setText(confirmText);
            //取消按钮
            Button btnCancle = (Button) mDialog.findViewById(R.id.btn_cancel2);
            btnCancle.setText(cancelText);

            btnConfirm.setOnClickListener(confirmListener);
            btnCancle.setOnClickListener(cancelListener);
        }
        return mDialog;
    }

}
