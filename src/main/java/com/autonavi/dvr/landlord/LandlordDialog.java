/*
 * A non-cancellable dialog with one shared frame: a content container, confirm and cancel buttons,
 * a close button and an underlined rule link. `show` picks the body layout and the button roles
 * from a TYPE. Each clickable view carries an EVENT tag, and `onClick` dispatches on that tag
 * alone, so changing what a button does means retagging it. In the enroll view, DISCARD swaps the
 * body for a grid of discard reasons in place and BACK swaps it back. SUBMIT sends the chosen
 * reason through `RequestBiz` and then dismisses. `show` casts the context to `Activity`.
 */
package com.autonavi.dvr.landlord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.AgreeActivity;
import com.autonavi.dvr.activity.LandlordActivity;
import com.autonavi.dvr.landlord.bean.LandlordDiscardReasonBean;
import com.autonavi.dvr.landlord.bean.LandlordGroupBean;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 地主任务使用dialog
 * 提供内容布局扩展
 */
public class LandlordDialog extends Dialog implements View.OnClickListener {

    /**
     * The pattern prints dates with Chinese year, month and day markers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private Context mContext;
    private Button btnConfirm;
    private Button btnCancel;
    private LinearLayout llActionBar;
    private TextView tvLandlordRule;
    private ViewGroup containerView;

    private LandlordInvitationBean mLandlordInvitationBean;
    private GridAdapter adapter;
    private ResponseListener mCancelResponseListener;
    private View contentViewDiscard;
    private View contentViewEroll;
    /**
     * Set in show from the screen metrics and used by GridAdapter to size each reason button.
     */
    private float density;

    /**
     * Every constructor turns cancelling off, so the back key and outside touches do not close the
     * dialog. It closes only through the dismiss calls in onClick.
     */
    public LandlordDialog(Context context) {
        super(context, R.style.layout_dialog_theme);
        this.mContext = context;
        //点击dialog的其他区域禁止关闭
        setCancelable(false);
    }

    public LandlordDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        //点击dialog的其他区域禁止关闭
        setCancelable(false);
    }


    protected LandlordDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        //点击dialog的其他区域禁止关闭
        setCancelable(false);
    }


    /**
     * 根据传入的TYPE来选择渲染方式
     */
    public void show(TYPE type, Object object) {
        //获取屏幕像素密度
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metric);
        // This must run before any GridAdapter row is built, because the row height is 34 times
        // this value. The context cast above throws if the dialog was not built with an Activity.
        density = metric.density;

        // A fresh frame is inflated and set as the content on each call, so the button and
        // container fields always refer to the latest frame.
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_landlord, null);

        //内容布局
        containerView = (ViewGroup) rootView.findViewById(R.id.ll_dialog_content);
        //按钮
        btnConfirm = (Button) rootView.findViewById(R.id.btn_landlord_dialog_confirm);
        btnCancel = (Button) rootView.findViewById(R.id.btn_landlord_dialog_cancel);
        llActionBar = (LinearLayout) rootView.findViewById(R.id.ll_action_bar);
        //关闭按钮
        Button mBtnClose = (Button) rootView.findViewById(R.id.btn_close);
        // 地主规则
        tvLandlordRule = (TextView) rootView.findViewById(R.id.tv_landlord_rule);
        tvLandlordRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvLandlordRule.getPaint().setAntiAlias(true);//抗锯齿

        // The close button and the rule link have fixed roles, so they are tagged once here; the
        // two action buttons are retagged per type below.
        mBtnClose.setTag(EVENT.CLOSE);
        mBtnClose.setOnClickListener(this);
        tvLandlordRule.setTag(EVENT.RULE);
        tvLandlordRule.setOnClickListener(this);

        setContentView(rootView);

        //填充内容布局
        View contentView;
        // The four TYPE values each have a case, so default is reached only for values added
        // later, and it returns without showing the dialog.
        switch (type) {
            case ENROLL://地主邀请提示
                contentView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_landlord_enroll, null);
                this.contentViewEroll = contentView;
                TextView tvLandlordEnrollCities = (TextView) contentView.findViewById(R.id.tv_landlord_enroll_cities);
                TextView tvLandlordEnrollCount = (TextView) contentView.findViewById(R.id.tv_landlord_enroll_count);
                TextView tvLandlordEnrollDate = (TextView) contentView.findViewById(R.id.tv_landlord_enroll_date);

                mLandlordInvitationBean = (LandlordInvitationBean) object;
                // Only the first group is used; an empty group list throws here.
                LandlordGroupBean groupBean = mLandlordInvitationBean.getGroupList().get(0);

                //做一个传入参数的处理城市名称后面加、或等字符，顿号隔开控制个数显示
                String[] groupAreas = groupBean.getGroupArea().split(",");
                // For "A,B,C,D,E" the loop builds "A、B、C、", then at i=3 it drops the trailing "、"
                // and adds "等、". The later substring then strips the last mark, giving "A、B、C等".
                // For "A,B" the result is "A、B".
                String groupArea = "";
                for (int i = 0; i < groupAreas.length; i++) {
                    //显示3条数据
                    if (i >= 3) {
                        groupArea = groupArea.substring(0, groupArea.length() - 1) + "等、";
                        break;
                    }
                    groupArea += groupAreas[i] + "、";
                }

                tvLandlordEnrollCities.setText(groupArea.substring(0, groupArea.length() - 1) + "\n正在招募地主");
                // The price is shown with two decimals, so 12.5 becomes "12.50".
                tvLandlordEnrollCount.setText(groupBean.getPersonCount() + "人瓜分" +
                        String.format("%.2f", groupBean.getPrice()) + "元");
                // The begin time is read as epoch milliseconds and formatted with dateFormat.
                tvLandlordEnrollDate.setText("任务开始时间：" +
                        dateFormat.format(new Date(groupBean.getBeginTime())));

                //---------------显示以下两个按钮-------------
                //设置按钮的点击事件，并且标记按钮点击的状态
                btnConfirm.setText("查看任务报名");
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setTag(EVENT.ENROLL);
                btnConfirm.setOnClickListener(this);

                btnCancel.setText("放弃");
                btnCancel.setVisibility(View.VISIBLE);
                // Tagged DISCARD, this button swaps the body inside onClick rather than reopening
                // the dialog, which keeps contentViewEroll available for BACK.
                btnCancel.setTag(EVENT.DISCARD);
                btnCancel.setOnClickListener(this);

                llActionBar.setVisibility(View.VISIBLE);
                //显示地主规则
                tvLandlordRule.setVisibility(View.VISIBLE);
                break;
            // The success and failure cases differ only in their body layout; both use KNOWN,
            // which also finishes the host activity.
            case ENROLL_SUCCESS://报名提交成功
                contentView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_landlord_enroll_success, null);
                //---------------只显示确定按钮-------------
                //设置按钮的点击事件，并且标记按钮点击的状态
                btnConfirm.setText("知道了");
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setTag(EVENT.KNOWN);
                btnConfirm.setOnClickListener(this);

                btnCancel.setText("");
                btnCancel.setVisibility(View.GONE);

                llActionBar.setVisibility(View.VISIBLE);
                //隐藏地主规则
                tvLandlordRule.setVisibility(View.GONE);
                break;
            case ENROLL_FAIL://报名提交失败
                contentView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_landlord_enroll_fail, null);
                //---------------只显示确定按钮-------------
                //设置按钮的点击事件，并且标记按钮点击的状态
                btnConfirm.setText("知道了");
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setTag(EVENT.KNOWN);
                btnConfirm.setOnClickListener(this);

                btnCancel.setText("");
                btnCancel.setVisibility(View.GONE);

                llActionBar.setVisibility(View.VISIBLE);
                //隐藏地主规则
                tvLandlordRule.setVisibility(View.GONE);
                break;
            case DISCARD://放弃原因确认
                contentView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_landlord_discard, null);
                // When the dialog is opened straight in discard mode there is no enroll view to
                // return to. The cancel button is therefore tagged BACK_DISMISS, which closes the
                // dialog, instead of BACK.
                mLandlordInvitationBean = (LandlordInvitationBean) object;
                //初始化GridView，并载入数据
                GridView gridView = (GridView) contentView.findViewById(R.id.gv_gridview);
                adapter = new GridAdapter(mLandlordInvitationBean.getDiscardReasons());
                gridView.setAdapter(adapter);
                //---------------显示提交和返回按钮-------------
                //设置按钮的点击事件，并且标记按钮点击的状态
                btnConfirm.setText("提交");
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setTag(EVENT.SUBMIT);
                btnConfirm.setOnClickListener(this);

                btnCancel.setText("返回");
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setTag(EVENT.BACK_DISMISS);
                btnCancel.setOnClickListener(this);

                llActionBar.setVisibility(View.VISIBLE);
                //隐藏地主规则
                tvLandlordRule.setVisibility(View.GONE);
                break;
            default:
                return;
        }

        // Every case that did not return adds its body to the container before the dialog is
        // shown.
        containerView.addView(contentView);
        super.show();
    }

    /**
     * 放弃请求的回调
     *
     * @param listener
     */
    public void setCancelClickListener(ResponseListener listener) {
        // This listener is passed to the discard request on SUBMIT; if it is never set, null is
        // passed.
        mCancelResponseListener = listener;
    }

    @Override
    public void onClick(View v) {
        //获取按钮的状态
        EVENT state = (EVENT) v.getTag();
        switch (state) {
            case ENROLL:
                // The invitation is passed along to LandlordActivity. The result comes back to the
                // host activity under request code 10000, and the dialog closes.
                Intent intent = new Intent(mContext, LandlordActivity.class);
                intent.putExtra("data", mLandlordInvitationBean);
                ((Activity) mContext).startActivityForResult(intent, 10000);
                dismiss();
                break;
            // Closes the dialog and also finishes the activity that hosts it.
            case KNOWN:
                dismiss();
                ((Activity) mContext).finish();
                break;
            case DISCARD:
                // The discard layout is inflated anew each time, and a new adapter is built, so
                // any earlier reason selection is reset.
                this.contentViewDiscard = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_landlord_discard, null);
                //初始化GridView，并载入数据
                GridView gridView = (GridView) contentViewDiscard.findViewById(R.id.gv_gridview);
                adapter = new GridAdapter(mLandlordInvitationBean.getDiscardReasons());
                gridView.setAdapter(adapter);
                //---------------显示提交和返回按钮-------------
                //设置按钮的点击事件，并且标记按钮点击的状态
                btnConfirm.setText("提交");
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setTag(EVENT.SUBMIT);
                btnConfirm.setOnClickListener(this);

                btnCancel.setText("返回");
                btnCancel.setVisibility(View.VISIBLE);
                // Tagged BACK, not BACK_DISMISS, because the enroll body still exists and can be
                // restored.
                btnCancel.setTag(EVENT.BACK);
                btnCancel.setOnClickListener(this);

                llActionBar.setVisibility(View.VISIBLE);
                //隐藏地主规则
                tvLandlordRule.setVisibility(View.GONE);

                // The enroll body is removed but kept in its field, so BACK can add the same view
                // back.
                containerView.removeView(contentViewEroll);
                containerView.addView(contentViewDiscard);
                break;
            case SUBMIT:
                //提交服务端参数，并请求回调
                LandlordDiscardReasonBean selectedObject = adapter.getSelectedObject();
                // With nothing selected, a toast is shown and the dialog stays open.
                if (selectedObject == null) {
                    UIUtils.showToast(mContext, "请选择放弃的原因");
                    return;
                }
                //做请求后返回
                new RequestBiz(mContext).discardLandlordInvitation(
                        mLandlordInvitationBean.getGroupList().get(0).getGroupId(),
                        selectedObject.getCode(),
                        mCancelResponseListener, null);
                dismiss();
                break;
            case BACK_DISMISS:
            case CLOSE:
                dismiss();
                break;
            case BACK:
                // Restores the enroll body and gives the buttons the same texts and tags that show
                // sets for ENROLL.
                containerView.removeView(contentViewDiscard);
                containerView.addView(contentViewEroll);
                //设置按钮的点击事件，并且标记按钮点击的状态
                btnConfirm.setText("查看任务报名");
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setTag(EVENT.ENROLL);
                btnConfirm.setOnClickListener(this);

                btnCancel.setText("放弃");
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setTag(EVENT.DISCARD);
                btnCancel.setOnClickListener(this);

                llActionBar.setVisibility(View.VISIBLE);
                tvLandlordRule.setVisibility(View.VISIBLE);
                break;
            case RULE:
                //直接传url打开规则页
                Intent intentRule = new Intent(mContext, AgreeActivity.class);
                intentRule.putExtra("agree_url", "https://landlord-rules.example/rule");
                intentRule.putExtra("agree_type", 14);
                mContext.startActivity(intentRule);
                break;
            default:
                break;
        }
    }

    /**
     * Chooses which body layout and button roles show sets up.
     */
    public enum TYPE {
        //任务提示
        ENROLL,
        //报名提交成功
        ENROLL_SUCCESS,
        //报名提交失败
        ENROLL_FAIL,
        //取消任务
        DISCARD
    }

    //按钮事件状态标记
    public enum EVENT {
        //进入地主任务报名界面
        ENROLL,
        //进入放弃原因的展示并请求放弃的内容和原因
        DISCARD,
        //提交放弃的原因
        SUBMIT,
        //返回地主任务的选择界面
        BACK,
        //关闭弹窗
        BACK_DISMISS,
        //已知报名提交结果
        KNOWN,
        //关闭弹窗
        CLOSE,
        //查看地主规则
        RULE
    }

    /**
     * 定义地主任务放弃界面的GridView适配
     */
    class GridAdapter extends BaseAdapter {

        /**
         * The reason list is held as given; the selected index is -1 until a row is tapped.
         */
        private List<LandlordDiscardReasonBean> mArrayList;
        //选中的item
        private int mSelectedIndex = -1;

        public GridAdapter(List<LandlordDiscardReasonBean> list) {
            this.mArrayList = list;
        }

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new Button is built on every call and convertView is ignored. The selected
            // position gets the orange background and all other positions get the gray one.
            LandlordDiscardReasonBean bean = mArrayList.get(position);
            Button button = new Button(mContext);
            button.setText(bean.getDesc());

            button.setBackgroundResource(mSelectedIndex == position ? R.drawable.bg_orange_radius :
                    R.drawable.bg_gray2_radius);
            // The height is 34 times the density, so a density of 3.0 gives 102 pixels; the third
            // argument is the view type.
            AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    (int) (34 * density),
                    1);

            button.setLayoutParams(mLayoutParams);
            // The click is handled on the button itself, which records this position as the single
            // selection.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setOnItemClick(position);
                }
            });

            return button;
        }

        //点击勾选
        public void setOnItemClick(final int position) {
            // One selection at a time: notifyDataSetChanged redraws every row, so the row selected
            // before turns gray again.
            mSelectedIndex = position;
            notifyDataSetChanged();
        }

        //获取选中的Item
        public LandlordDiscardReasonBean getSelectedObject() {

            // An index of -1 means no reason was chosen; the null returned then makes SUBMIT show
            // its toast.
            if (mSelectedIndex < 0) return null;
            else return mArrayList.get(mSelectedIndex);
        }

    }


}
