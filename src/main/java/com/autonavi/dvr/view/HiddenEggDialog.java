/*
 * Debug options dialog where a user picks five settings from drop-down spinners: camera focus
 * mode, location source, mock location, timed detection and road rectangle. Each choice is stored
 * in shared preferences under a fixed key. The constructor inflates the layout and calls initView.
 * For each spinner, initView registers a listener that writes the picked item, then reads the
 * stored value, persists a default if it is empty, and selects that value. Closing through the
 * close button or the back key first logs all five stored values through outputEggOptions and then
 * dismisses.
 */
package com.autonavi.dvr.view;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.log.LogBiz;

import java.util.ArrayList;
import java.util.List;

/**
 * 彩蛋Dialog
 */
public class HiddenEggDialog extends Dialog {
    private Context mContext;

    //偏好存储中使用的参数项
    public final static String RECT_OPEN = "open";
    public final static String RECT_CLOSE = "close";
    public final static String EXECTIME_STATE_OPEN = "open";
    public final static String EXECTIME_STATE_CLOSE = "close";
    /**
     * Stored under location_mock; MOCK_FORBIDDEN is also the default written when that key is
     * empty.
     */
    public final static String MOCK_FORBIDDEN = "Forbidden";
    public final static String MOCK_ENABLED = "Enabled";

    private static final LogBiz LOG = new LogBiz("HiddenEggDialog");

    /**
     * Layout is inflated and wired here rather than in onCreate, so preferences are read and empty
     * ones get their defaults written as soon as the dialog is constructed. Touching outside does
     * not dismiss, so a user closes it through the close button or back key, both of which log the
     * options first.
     */
    public HiddenEggDialog(Context context) {
        super(context, R.style.layout_bottom_dialog_theme);
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(
                R.layout.hidden_egg_dialog, null);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
        initView(layout);
    }

    /**
     * 彩蛋功能开关项汇总
     */
    final void outputEggOptions() {
        // Reads the same five keys that initView's spinners write, so the log shows the last
        // selection for each; empty keys already hold their defaults because initView persisted
        // them.
        String captureDelayMillis = SharedPreferencesUtil.getValueWithKey("car_errands_camera_focus_mode");
        String locateType = SharedPreferencesUtil.getValueWithKey("locate_way");
        String mockValue = SharedPreferencesUtil.getValueWithKey("location_mock");
        String execTimeString = SharedPreferencesUtil
                .getValueWithKey("exec_time");
        String roadRect = SharedPreferencesUtil.getValueWithKey("rect");
        LOG.i("彩蛋配置项 Focus Mode: " + captureDelayMillis + ", Loc type: " + locateType + ", Mock loc: "
                + mockValue + ", Exec Time: " + execTimeString + ", Road Rect: "
                + roadRect);
    }

    /**
     * 按下返回键时输出彩蛋配置并关闭弹框
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only ACTION_DOWN of the back key is handled here, and returning true marks it consumed;
        // every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            outputEggOptions();
            this.dismiss();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Each of the five blocks below follows the same order: build the item list, attach an adapter
     * and a listener that writes list.get(position) to its key, then restore the stored value. The
     * stored string is matched back to a position with indexOf, so the list contents, the
     * preference key and the default must stay in step when an option is added or renamed.
     */
    @SuppressWarnings("unchecked")
    private void initView(RelativeLayout layout) {
        final Button closeBtn = (Button) layout
                .findViewById(R.id.dialog_close_btn);
        // Same log-then-dismiss path as the back key.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outputEggOptions();
                HiddenEggDialog.this.dismiss();
            }
        });


        { // 相机对焦模式
            Spinner spinner = (Spinner) layout.findViewById(R.id.mFocusModeSpinner);
            final List<String> focusModes = new ArrayList<>();
            // List order fixes the indexes used by both the adapter and the lookup: infinity 0,
            // auto 1, continuous-picture 2, continuous-video 3.
            focusModes.add(Camera.Parameters.FOCUS_MODE_INFINITY);
            focusModes.add(Camera.Parameters.FOCUS_MODE_AUTO);
            focusModes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            focusModes.add(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, focusModes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                    // position indexes focusModes, which is the adapter's own list, so the stored
                    // value is always one of the four Camera.Parameters focus-mode strings.
                    SharedPreferencesUtil.setValues("car_errands_camera_focus_mode", focusModes.get(position));
                }

                public void onNothingSelected(AdapterView arg0) {
                }
            });
            // 未设置时默认连续对焦
            String captureDelayMillis = SharedPreferencesUtil.getValueWithKey("car_errands_camera_focus_mode");
            // The default is persisted, not just shown, so outputEggOptions logs it even if the
            // user never touches this spinner.
            if (TextUtils.isEmpty(captureDelayMillis)) {
                captureDelayMillis = "continuous-picture";
                SharedPreferencesUtil.setValues("car_errands_camera_focus_mode",
                        "continuous-picture");
            }
            // The default text equals the value of FOCUS_MODE_CONTINUOUS_PICTURE, so an empty
            // preference selects index 2.
            spinner.setSelection(focusModes.indexOf(captureDelayMillis));
        }

        {
            // 定位方式
            Spinner spinnerLocType = (Spinner) layout.findViewById(R.id.spinner_locate);
            final List<String> locTypes = new ArrayList<>();
            // AMAP is index 0 and GPS index 1; the strings are stored verbatim under locate_way.
            locTypes.add("AMAP");
            locTypes.add("GPS");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, locTypes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerLocType.setAdapter(adapter);
            spinnerLocType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                    SharedPreferencesUtil.setValues("locate_way", locTypes.get(position));
                }

                public void onNothingSelected(AdapterView arg0) {
                }
            });

            String locType = SharedPreferencesUtil.getValueWithKey("locate_way");
            if (TextUtils.isEmpty(locType)) { // 默认使用高德
                locType = "AMAP";
                SharedPreferencesUtil.setValues("locate_way", locType);
            }
            // The listener is already attached, so when the spinner reports this selection it
            // writes back the same stored value rather than a new one.
            spinnerLocType.setSelection(locTypes.indexOf(locType));
        }

        { // 是否使用假位置
            Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_mock);
            final List<String> locationMockend = new ArrayList<>();
            locationMockend.add(MOCK_FORBIDDEN);
            locationMockend.add(MOCK_ENABLED);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                    R.layout.simple_spinner_item, locationMockend);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                    SharedPreferencesUtil.setValues("location_mock", locationMockend.get(position));
                }

                public void onNothingSelected(AdapterView arg0) {
                }

            });
            // 是否使用假位置
            String locationMock = SharedPreferencesUtil.getValueWithKey("location_mock");
            // A null or empty value falls back to Forbidden, which is index 0.
            if (TextUtils.isEmpty(locationMock) || TextUtils.equals(locationMock, "")) {
                locationMock = MOCK_FORBIDDEN;
                SharedPreferencesUtil.setValues("location_mock", MOCK_FORBIDDEN);
            }
            spinner.setSelection(locationMockend.indexOf(locationMock));
        }


        { //定时探测
            Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_exectime);
            final List<String> execTime = new ArrayList<>();
            execTime.add(EXECTIME_STATE_OPEN);
            execTime.add(EXECTIME_STATE_CLOSE);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                    R.layout.simple_spinner_item, execTime);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                    SharedPreferencesUtil.setValues("exec_time", execTime.get(position));
                }

                public void onNothingSelected(AdapterView arg0) {
                }

            });
            // 定时探测开关
            String execTimeString = SharedPreferencesUtil.getValueWithKey("exec_time");
            // Unlike the road rectangle, timed detection defaults to open, which is index 0.
            if (TextUtils.isEmpty(execTimeString)) {
                execTimeString = EXECTIME_STATE_OPEN;
                SharedPreferencesUtil.setValues("exec_time", EXECTIME_STATE_OPEN);
            }
            spinner.setSelection(execTime.indexOf(execTimeString));
        }

        { // 道路框选
            Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_rect);
            final List<String> rects = new ArrayList<>();
            rects.add(RECT_OPEN);
            rects.add(RECT_CLOSE);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext,
                    R.layout.simple_spinner_item, rects);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                    SharedPreferencesUtil.setValues("rect", rects.get(position));
                }

                public void onNothingSelected(AdapterView arg0) {
                }

            });
            String roadRect = SharedPreferencesUtil.getValueWithKey("rect");
            // Road rectangle defaults to close, which is index 1.
            if (TextUtils.isEmpty(roadRect) || roadRect.length() <= 0) {
                roadRect = RECT_CLOSE;
                SharedPreferencesUtil.setValues("rect", RECT_CLOSE);
            }
            spinner.setSelection(rects.indexOf(roadRect));
        }
    }
}
