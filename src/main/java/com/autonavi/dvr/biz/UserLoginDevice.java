/*
 * Handles two login-time tasks: deciding from a stored preference whether to show a multi-user
 * dialog, and reporting the names and sizes of track files not yet uploaded. checkMutiUser reads
 * the "mutli_user" value, which saveMutiUserPreference can store. uploadTrackFilesName reads the
 * pending rows from the database, builds one JSON list and sends it in a single request.
 */
package com.autonavi.dvr.biz;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.bean.upload.UploadFileNameBean;
import com.autonavi.dvr.bean.upload.UploadFileNameTidBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.view.MutilUserDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserLoginDevice {

    static final Logger log = Logger.getLogger("UserLoginDevice");

    /**
     * Returns true when a dialog was shown. With no stored value a fetch-failed message is shown,
     * and with a value such as "1|text" the part after the bar is shown. Any other value, e.g.
     * "0|text" or one with more than one bar, returns false and shows nothing.
     */
    public static boolean checkMutiUser(Context context){//多用户登录
        String valueString = SharedPreferencesUtil.getValueWithKey("mutli_user");
        if (TextUtils.isEmpty(valueString)) {
            String string = CEApplication.mContext.getResources().getString(R.string.muti_get_fail);
            new MutilUserDialog(context, string).show();
            return true;
        } else {
            // The bar is escaped because split takes a regular expression, where a bare bar means
            // alternation.
            String[] arrayString = valueString.split("\\|");
            if (arrayString != null && arrayString.length == 2){
                String string = arrayString[0];
                if (string != null && "1".equals(string)) {
                    new MutilUserDialog(context, arrayString[1]).show();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 多用户登录，保存用户登录信息
     */
    public static void saveMutiUserPreference(String StringKey,String StringValue) {
        SharedPreferencesUtil.setValues(StringKey, StringValue);
    }

    /**
     * 上传文件名
     */
    public static void uploadTrackFilesName() {
        final CommonWrapper mCommonWrapper = DataManager.getInstance(CEApplication.mContext)
                .getCommonWrapper();
        // Rows whose file-name state is "0" for the stored user name are the ones still pending.
        List<TrackUploadBean> mTrackUploadBeans = mCommonWrapper.selectUploadstateWithFileNameUploadState(
                "0", SharedPreferencesUtil.getUserName("userinfo_username"));

        if (mTrackUploadBeans == null || mTrackUploadBeans.size() == 0) {
            return;
        }
        String mDevice = null;
        try {
            mDevice = Build.MODEL;
            if (mDevice == null) {
                // An empty model string is sent when the platform gives none.
                mDevice = ""; // 避免为null
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<UploadFileNameBean> fileNameBeans = new ArrayList<>();
        for (int i = 0; i < mTrackUploadBeans.size(); i++) {
            UploadFileNameBean uploadFileNameBean = new UploadFileNameBean();
            TrackUploadBean trackUploadBean = mTrackUploadBeans.get(i);
            if (trackUploadBean != null) {
                uploadFileNameBean.setDevice(mDevice);
                String filename = trackUploadBean.getFileName();
                File fileDat = new File(filename + ".dat");
                File fileDB = new File(filename + ".db");
                // The name sent has the prefix text from the string resource removed and always
                // ends in .db.
                uploadFileNameBean.setFilename(filename.replace(CEApplication.mContext.getResources().getString(R.string.befor_name), "") + ".db");
                // The size sent is the .dat and .db files added together; File.length gives 0 for
                // a missing file, so a missing file adds nothing.
                uploadFileNameBean.setFilesize(fileDat.length() + fileDB.length());
                UploadFileNameTidBean tidBean = new UploadFileNameTidBean();
                List<UploadFileNameTidBean> tidlist = new ArrayList<>();
                // Each entry lists only its own row's task id.
                tidBean.setTid(trackUploadBean.getTaskPid());
                tidlist.add(tidBean);
                uploadFileNameBean.setTidlist(tidlist);

                fileNameBeans.add(uploadFileNameBean);
            }
        }
        // All pending entries go as one JSON array in a single request.
        String json = new Gson().toJson(fileNameBeans);

        RequestBiz mRequestBiz = new RequestBiz(CEApplication.mContext);
        mRequestBiz.uploadFileName(json,
                new ResponseListener() {
                    @Override
                    public void onFinish(List pids, Object referer) {
                        // The state is set to "1" only on success, for the rows sent. After a failure
                        // the rows stay "0" and are sent again on the next call.
                        for (TrackUploadBean sent : mTrackUploadBeans) {
                            mCommonWrapper.updateFileNameState("1", sent.getFileName());
                        }
                    }
                    @Override
                    public void onError(ErrorBean errorBean, Object referer) {
                        if (Logger.DBG) {
                            log.e("上传文件名失败：" + errorBean.getDescription());
                        }
                    }
                }, null);
    }
}
