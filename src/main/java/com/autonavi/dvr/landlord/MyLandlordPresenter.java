/*
 * Backs the user's landlord profile screen: every resume reloads profile info into the activity,
 * and the invitation button asks the server for pending invitations. A reply is split into one
 * single-group bean per group, and each bean opens an enrollment dialog. Opening a dialog clears
 * the "lord_invitation" flag and hides the pending-item indicator. An empty reply or a "不是地主"
 * error instead toasts that no invitation was received. Taps on the invitation button that arrive
 * within one second of the previous tap are dropped by isMultiLlick, which keeps its timing in the
 * two-slot mHits array of uptime stamps.
 */
package com.autonavi.dvr.landlord;

import android.os.SystemClock;
import android.view.View;

import com.autonavi.common.log.Logger;
import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.MyLandlordActivity;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.landlord.bean.LandlordGroupBean;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.landlord.bean.MyLandlordBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.ShowSingleToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地主个人信息控制类
 */
public class MyLandlordPresenter extends AbstractPresenter<MyLandlordActivity> implements
        View.OnClickListener {

    static final Logger log = Logger.getLogger("MyLandownerPresenter");


    private RequestBiz requestBiz;
    /**
     * Uptime stamps of the last two invitation-button taps, oldest first; both slots start at
     * zero.
     */
    private long[] mHits = new long[2];


    public MyLandlordPresenter(MyLandlordActivity page) {
        super(page);
        requestBiz = new RequestBiz(mPage);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Profile info is reloaded on every resume, so returning from another screen shows fresh
        // values.
        getMyLandlordInfo();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lord_invitation:
                // A tap less than a second after the previous one is ignored, so rapid taps do not
                // stack duplicate requests and dialogs.
                if(isMultiLlick()) {
                    return;
                }
                lordInvitationLogic();

                break;

            case R.id.title_left_button:
                mPage.finish();
                break;
            default:

                break;
        }

    }

    private void lordInvitationLogic() {
        requestBiz.checkLandlordInvitation(new ResponseListener<LandlordInvitationBean>() {
            @Override
            public void onFinish(List<LandlordInvitationBean> result, Object data) {
                if (result != null && result.size() != 0 && result.get(0) != null)  {
                    // One dialog is opened per group, each bean holding that group and the shared
                    // discard reasons.
                    for ( LandlordGroupBean bean : result.get(0).getGroupList() ) {
                        LandlordInvitationBean mLandlordInvitationBean = new LandlordInvitationBean();
                        ArrayList<LandlordGroupBean> groupBeanList = new ArrayList<>();
                        groupBeanList.add(bean);
                        mLandlordInvitationBean.setGroupList(groupBeanList);
                        mLandlordInvitationBean.setDiscardReasons(result.get(0).getDiscardReasons());

                        showInvitationDialog(mLandlordInvitationBean);
                        // 去掉地主邀请弹窗时的红点
                        SharedPreferencesUtil.putIntValue("lord_invitation", 0);
                        mPage.getIvIncomingTodo().setVisibility(View.GONE);
                    }
                } else  {
                    log.i(result == null ? "result == null" : "result.size() == " + result.size());

                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "您当前没有收到地主邀请");
                }
            }

            @Override
            public void onError(ErrorBean error, Object data) {
                // Only errors whose description contains "不是地主" produce the no-invitation toast;
                // every error is logged.
                if (error.getDescription().contains("不是地主")) {
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "您当前没有收到地主邀请");
                }

                log.e("initLandlord: " + error.getDescription());

            }
        }
                                          , null);

    }

    /**
     * 显示地主邀请报名弹窗
     */
    public void showInvitationDialog(LandlordInvitationBean mLandlordInvitationBean)
    {
        if (mLandlordInvitationBean == null) {
            return;
        }
        LandlordDialog mDialog = new LandlordDialog(mPage);
        mDialog.show(LandlordDialog.TYPE.ENROLL, mLandlordInvitationBean);
        mDialog.setCancelClickListener(new ResponseListener() {
            @Override
            public void onFinish(List result, Object data) {
                // Cancelling the enrollment dialog counts as giving up: a toast is shown and the
                // flag is reset to 0.
                ShowSingleToastUtil.getInstance().showGlobalToast(mPage, "已放弃地主邀请");
                SharedPreferencesUtil.putIntValue("lord_invitation", 0);

            }

            @Override
            public void onError(ErrorBean error, Object response) {
                ShowSingleToastUtil.getInstance().showGlobalToast(mPage, error.getDescription());
            }
        }
                                          );
    }


    private void getMyLandlordInfo() {
        // Uses its own RequestBiz built from the application context rather than the field.
        RequestBiz requestBiz = new RequestBiz(mPage.getApplicationContext());
        requestBiz.getMyLandlordInfo(new ResponseListener() {
                                         @Override
                                         public void onFinish(List result, Object data) {
                                             // Only the first element of a non-empty reply is
                                             // used, cast to MyLandlordBean; a null or empty reply
                                             // leaves the UI unchanged.
                                             if (result != null && result.size() > 0) {
                                                 MyLandlordBean bean = (MyLandlordBean) result.get(0);
                                                 mPage.updateUI(bean);
                                             }
                                         }
                                         @Override
                                         public void onError(ErrorBean error, Object data) {
                                             log.e("getMyLandlordInfo error," + error.getDescription());
                                         }
                                     }
                                       , null);
    }
    
    private boolean isMultiLlick() {
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        //左移后在最后一个位置记录开机至今的时间，若最早一次点击距今不到1秒，即为连续点击
        mHits[ mHits.length - 1 ] = SystemClock.uptimeMillis();
        // Returns true when the earlier stamp is under 1000 ms old, and every tap is recorded,
        // including ignored ones. Taps at uptime 5000 and 5600 leave mHits as [5000, 5600], and
        // 5000 > 4600 marks the second tap as repeated. A tap at 6200 gives [5600, 6200], and 5600
        // > 5200 marks it as repeated too. A tap at 7500 gives [6200, 7500], and 6200 is not
        // greater than 6500, so that tap goes through.
        return mHits[ 0 ] > (SystemClock.uptimeMillis() - 1000);
    } 

}
