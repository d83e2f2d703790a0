/*
 * Non-cancelable prompt dialog that shows a description passed by the caller and closes only
 * through its close button. In onCreate, the layout is inflated and added, initView fills in the
 * text and click handler, and the window is then widened to 80% of the screen width.
 */
package com.autonavi.dvr.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.dvr.R;

/**
 * 多用户提示弹框
 */
public class MutilUserDialog extends Dialog {
    private Context mContext;
    private LinearLayout mContentView;
    private String desc;

    public MutilUserDialog(Context context, String desc) {
        super(context, R.style.layout_bottom_dialog_theme);
        this.mContext = context;
        this.desc = desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key and outside touches do not dismiss it; the close button's dismiss is the
        // exit.
        setCancelable(false);
        mContentView = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mutiluser_dialog, null);
        // -1 is MATCH_PARENT for both width and height.
        android.view.ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        addContentView(mContentView, layoutParams);
        initView();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // On a screen 1080 pixels wide the dialog becomes 864 pixels wide.
        params.width = (int) (0.8d * mContext.getResources().getDisplayMetrics().widthPixels);
        window.setAttributes(params);
    }

    private void initView() {
        TextView desc = (TextView) mContentView.findViewById(R.id.descTxt);
        TextView close = (TextView) mContentView.findViewById(R.id.closeBtn);
        desc.setText(this.desc);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
