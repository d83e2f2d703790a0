/*
 * Non-cancelable dialog that warns about the current phone model, with a button that opens
 * AgreeActivity and a close button. Its content is built in the constructor, and the variant shown
 * comes from a blacklist status saved in shared preferences.
 */
package com.autonavi.dvr.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.AgreeActivity;

public class DeviceModelDialog extends Dialog {
    Context mContext;
    private LinearLayout mContentView;

    public DeviceModelDialog(Context context) {
        super(context, R.style.layout_bottom_dialog_theme);
        this.mContext = context;
        // Back press cannot close it, so closeBtn is the way to dismiss it here.
        setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //得到加载view
        mContentView = (LinearLayout) inflater.inflate(R.layout.device_model_dialog, null);
        setContentView(mContentView);

        initView();
    }

    private void initView() {
        ImageView titleLogoImg = (ImageView) mContentView.findViewById(R.id.titleLogoImg);
        TextView titleTxt = (TextView) mContentView.findViewById(R.id.titleTxt);
        TextView deviceModelTxt = (TextView) mContentView.findViewById(R.id.deviceModelTxt);
        TextView descTxt = (TextView) mContentView.findViewById(R.id.descTxt);
        TextView recommendBtn = (TextView) mContentView.findViewById(R.id.recommendBtn);
        recommendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AgreeActivity with the page address under agree_url and the type 8 under
                // agree_type; the dialog stays open behind it.
                Intent intent = new Intent(mContext, AgreeActivity.class);
                intent.putExtra("agree_url", "https://help.example/html/tjjx/index.html");
                intent.putExtra("agree_type", 8);
                mContext.startActivity(intent);
            }
        });
        TextView closeBtn = (TextView) mContentView.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        String model = Build.MODEL;
        String value = SharedPreferencesUtil.getValueWithKey("phoneModelBlacklist");
        // The stored value must split on '@' into exactly two parts and the first picks the
        // variant, e.g. "P1@x" gives status "P1". Any other shape leaves the layout's own texts
        // unchanged.
        String[] infos = value.split("@");
        if (infos != null && infos.length == 2) {
            String status = infos[0];
            // P1 shows the forbidden icon, a cannot-run-tasks message and "got it" button text; P2
            // shows the suggestion icon, a change-phone message and "keep using" text. Other
            // statuses change nothing.
            if (TextUtils.equals(status, "P1")) {
                titleLogoImg.setImageResource(R.drawable.device_forbid);
                titleTxt.setText("禁止使用机型");
                // The model text comes from Build.MODEL and is shown the same way in both
                // variants.
                deviceModelTxt.setText("手机型号 " + model);
                descTxt.setText("此机型拍摄图片模糊，审核通过率过低，影响经济收益，无法执行任务!");
                closeBtn.setText("我知道了");
            } else if (TextUtils.equals(status, "P2")) {
                titleLogoImg.setImageResource(R.drawable.device_suggest);
                titleTxt.setText("建议更换手机");
                deviceModelTxt.setText("手机型号 " + model);
                descTxt.setText("此机型拍摄图片模糊，审核通过率过低，影响经济收益，建议更换手机!");
                closeBtn.setText("继续使用");
            }
        }
    }
}
