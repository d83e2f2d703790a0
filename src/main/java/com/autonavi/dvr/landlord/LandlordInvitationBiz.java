/*
 * Shows landlord invitation enrollment dialogs and checks the server for new invitations at most
 * once per calendar day. checkLandlordInvitation compares the stored last check time with the
 * current date. On a new day it asks RequestBiz for invitations, and the callback splits the first
 * returned bean into one single-group bean per group, passing each to showInvitationDialog. Both
 * paths share the "lord_invitation" preference: it is set to 1 when an invitation is shown and
 * reset to 0 when the user cancels the dialog.
 */
package com.autonavi.dvr.landlord;

import android.content.Context;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.landlord.bean.LandlordGroupBean;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.ShowSingleToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *地主邀请-地主通知业务类
 */
public class LandlordInvitationBiz {
    static final Logger log = Logger.getLogger(LandlordInvitationBiz.class.getSimpleName());
    
    Context mContext;
    /**
     * Preference key holding the epoch milliseconds of the last check that returned a non-empty
     * reply.
     */
    private static final String LAST_CHECK_TIME = "last_check_time";


    private RequestBiz requestBiz;
    public LandlordInvitationBiz(Context context) {
        mContext = context;
        requestBiz = new RequestBiz(mContext);
    }


    /**
     * 显示地主邀请报名弹窗
     */
    public void showInvitationDialog(LandlordInvitationBean mLandlordInvitationBean)
    {
        
        // A null bean shows nothing and registers no cancel listener.
        if (mLandlordInvitationBean == null) {
            return;
        }
        LandlordDialog mDialog = new LandlordDialog(mContext);
        mDialog.show(LandlordDialog.TYPE.ENROLL, mLandlordInvitationBean);
        // Cancelling the enrollment dialog counts as giving up the invitation, so the flag is
        // reset to 0; an error only shows its description in a toast.
        mDialog.setCancelClickListener(new ResponseListener() {
            @Override
            public void onFinish(List result, Object data) {
                ShowSingleToastUtil.getInstance().showGlobalToast(mContext, "已放弃地主邀请");
                SharedPreferencesUtil.putIntValue("lord_invitation", 0);
            }

            @Override
            public void onError(ErrorBean error, Object response) {
                ShowSingleToastUtil.getInstance().showGlobalToast(mContext, error.getDescription());
            }
        }
                                          );
    }




    /**
     * 检测地主邀请信息，同一天只检测一次
     */
    public void checkLandlordInvitation(){
        long lastTime = SharedPreferencesUtil.getLongValue(LAST_CHECK_TIME);
        Calendar current = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastTime);
        // The comparison uses year, month and day of month in the device's default time zone. A
        // check at 23:59 followed by one at 00:01 the next day sends a new request, while two
        // checks on the same afternoon send only one.
        if(current.get(Calendar.YEAR)
                   != last.get(Calendar.YEAR) || current.get(Calendar.MONTH)
                   != last.get(Calendar.MONTH) || current.get(Calendar.DAY_OF_MONTH)
                   != last.get(Calendar.DAY_OF_MONTH)){
            requestBiz.checkLandlordInvitation(new ResponseListener<LandlordInvitationBean>() {
                @Override
                public void onFinish(List<LandlordInvitationBean> result, Object data) {
                    if (result != null && result.size() != 0 && result.get(0) != null )  {
                        // Each group gets its own bean carrying only that group plus the shared
                        // discard reasons, so a reply with three groups opens three dialogs and
                        // sets the flag three times.
                        for ( LandlordGroupBean bean : result.get(0).getGroupList() ) {
                            LandlordInvitationBean mLandlordInvitationBean = new LandlordInvitationBean();
                            ArrayList<LandlordGroupBean> groupBeanList = new ArrayList<>();
                            groupBeanList.add(bean);
                            mLandlordInvitationBean.setGroupList(groupBeanList);
                            mLandlordInvitationBean.setDiscardReasons(result.get(0).getDiscardReasons());
                            showInvitationDialog(mLandlordInvitationBean);
                            SharedPreferencesUtil.putIntValue("lord_invitation", 1);
                        }
                        // Only a non-empty reply records the check time; an empty reply or an
                        // error leaves it unchanged, so the next call on the same day queries
                        // again.
                        SharedPreferencesUtil.putLongValue(LAST_CHECK_TIME, System.currentTimeMillis());
                    } else  {
                        log.i(result == null ? "result == null" : "result.size() == " + result.size());
                    }
                }

                @Override
                public void onError(ErrorBean error, Object data) {
                    log.e("initLandlord: " + error.getDescription());

                }
            }
                                              , null);
        }
    }


}
