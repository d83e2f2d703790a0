/*
 * Decides whether the current phone model is restricted by looking up its level, first in a
 * preference cache and otherwise by a network request keyed by the URL-encoded Build.MODEL. The
 * cache entry under "phoneModelBlacklist" holds the level and the day it was stored, joined by
 * '@'; the network callbacks write it and all three public checks read it. When a level matches
 * the tags a check cares about, a DeviceModelDialog is shown on the stored Context, and
 * checkDevice and its helper also report the level through IForbiddenListener. Whenever the
 * network path is taken, results arrive later in the response callbacks.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.bean.device.DeviceLevel;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.view.DeviceModelDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class DeviceModelUtil {
    /**
     * The lowercase tags are what checkInBlackList and checkInForbiddenList compare against, the
     * uppercase ones what checkDevice and getDeviceLevel use; TextUtils.equals is case-sensitive,
     * so a lowercase tag never equals its uppercase counterpart.
     */
    public static final String FORBIDDEN_TAG_P1 = "p1";
    public static final String BLACK_TAG_P2 = "p2";
    public static final String CHECK_IN_FORBIDDEN_LIST_TAG = "P1";
    public static final String CHECK_IN_BLACK_LIST_TAG = "P2";

    /**
     * Used to build each request, toast and dialog, so it must stay valid while a request is
     * pending.
     */
    Context mContext;

    public DeviceModelUtil(Context context) {
        mContext = context;
    }

    /**
     * @param type              类型
     * @param iForbiddenListener 机型等级回调
     */
    public void checkDevice(String type, IForbiddenListener iForbiddenListener) {

        // The cached value has the form level@date, and an entry is reused only when its date
        // equals today's DateUtil.getNowDate(), so a new day forces a fresh request.
        String blacklist = SharedPreferencesUtil.getValueWithKey("phoneModelBlacklist");
        String level = "";
        if (!TextUtils.equals(blacklist, "")) {
            String split[] = blacklist.split("@");
            String date = split[1];
            if (date.equals(DateUtil.getNowDate())) {
                level = split[0];
                if (iForbiddenListener != null) {
                    iForbiddenListener.deviceLevel(level);
                }
                // A "P2" check shows the dialog for level P1 or P2, any other type only for P1;
                // for example type "P2" with a cached "P2" shows it, but type "P1" with a cached
                // "P2" does not.
                if (TextUtils.equals(type, CHECK_IN_BLACK_LIST_TAG)) {
                    if (TextUtils.equals(level, CHECK_IN_FORBIDDEN_LIST_TAG) || TextUtils.equals(level, CHECK_IN_BLACK_LIST_TAG)) {
                        showForbiddenDialog();
                    }
                } else {
                    if (TextUtils.equals(level, CHECK_IN_FORBIDDEN_LIST_TAG)) {
                        showForbiddenDialog();
                    }
                }

            } else {
                getDeviceLevel(type, iForbiddenListener);
            }

        } else {
            getDeviceLevel(type, iForbiddenListener);
        }
    }

    /**
     * Applies the same dialog rules as checkDevice to the server's answer; type is passed as the
     * request's callback argument and comes back as callbackArg.
     */
    private void getDeviceLevel(final String type, final IForbiddenListener iForbiddenListener) {
        String product = android.os.Build.MODEL;
        try {
            // The model name is percent-encoded as UTF-8 so it can be sent in a request; if
            // encoding fails, the raw name is sent.
            product = URLEncoder.encode(product, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestBiz requestBiz = new RequestBiz(mContext);
        requestBiz.getDeviceLevel(product, new ResponseListener<DeviceLevel>() {
            @Override
            public void onFinish(List<DeviceLevel> list, Object callbackArg) {
                // A null or empty list leaves the cache untouched and calls no listener; otherwise
                // only the first entry is used, and its level is cached with today's date before
                // the listener and dialog run.
                if (list != null && list.size() > 0) {
                    DeviceLevel deviceLevel = list.get(0);
                    SharedPreferencesUtil.setValues("phoneModelBlacklist", deviceLevel.getDeviceLevel() + "@" + DateUtil.getNowDate());
                    if (iForbiddenListener != null) {
                        iForbiddenListener.deviceLevel(deviceLevel.getDeviceLevel());
                    }
                    if (TextUtils.equals(callbackArg.toString(), CHECK_IN_BLACK_LIST_TAG)) {
                        if (TextUtils.equals(deviceLevel.getDeviceLevel(), CHECK_IN_FORBIDDEN_LIST_TAG) || TextUtils.equals(deviceLevel.getDeviceLevel(), CHECK_IN_BLACK_LIST_TAG)) {
                            showForbiddenDialog();
                        }
                    } else {
                        if (TextUtils.equals(deviceLevel.getDeviceLevel(), CHECK_IN_FORBIDDEN_LIST_TAG)) {
                            showForbiddenDialog();
                        }
                    }
                }
            }


            @Override
            public void onError(ErrorBean error, Object callbackArg) {
                // Nothing is cached on error, so the next check asks the server again; the
                // listener gets "P0" instead of a server level.
                UIUtils.showToast(mContext, error.getDescription());
                if (iForbiddenListener != null) {
                    iForbiddenListener.deviceLevel("P0");
                }

            }
        }, type);
    }

    /**
     * 本地缓存机型信息，避免重复进行网络请求
     */
    public void checkInBlackList() {

        // Unlike checkDevice, any cached entry is used whatever its date, and the level is
        // compared with the lowercase tags.
        String blacklist = SharedPreferencesUtil.getValueWithKey("phoneModelBlacklist");
        String level = "";
        if (!TextUtils.equals(blacklist, "")) {
            String split[] = blacklist.split("@");
            level = split[0];
            if (TextUtils.equals(level, FORBIDDEN_TAG_P1) || TextUtils.equals(level, BLACK_TAG_P2)) {
                showForbiddenDialog();
            }

        } else {
            String product = android.os.Build.MODEL;
            try {
                product = URLEncoder.encode(product, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestBiz requestBiz = new RequestBiz(mContext);
            requestBiz.getDeviceLevel(product, new ResponseListener<DeviceLevel>() {
                @Override
                public void onFinish(List<DeviceLevel> list, Object callbackArg) {
                    if (list != null && list.size() > 0) {
                        DeviceLevel deviceLevel = list.get(0);
                        // Only a level matching one of the lowercase tags is cached, so for any
                        // other level each call without a cache entry asks the server again.
                        if (TextUtils.equals(deviceLevel.getDeviceLevel(), FORBIDDEN_TAG_P1) || TextUtils.equals(deviceLevel.getDeviceLevel(), BLACK_TAG_P2)) {
                            SharedPreferencesUtil.setValues("phoneModelBlacklist", deviceLevel.getDeviceLevel() + "@" + DateUtil.getNowDate());
                            showForbiddenDialog();
                        }
                    }
                }


                @Override
                public void onError(ErrorBean error, Object callbackArg) {
                    UIUtils.showToast(mContext, error.getDescription());
                }
            }, null);
        }
    }

    /**
     *
     * @return 标识是否在禁止列表中
     */
    public boolean checkInForbiddenList() {
        // Reads the cache only and never touches the network, so it returns false until another
        // check has stored a level; it returns true only for level "p1".
        boolean checkStatus = false;
        String blacklist = SharedPreferencesUtil.getValueWithKey("phoneModelBlacklist");
        String level = "";
        if (!TextUtils.equals(blacklist, "")) {
            String split[] = blacklist.split("@");
            level = split[0];
            if (TextUtils.equals(level, FORBIDDEN_TAG_P1)) {
                checkStatus = true;
                showForbiddenDialog();
            }

        }
        return checkStatus;
    }

    private void showForbiddenDialog() {
        // A new dialog is created and shown on every call.
        DeviceModelDialog deviceModelDialog = new DeviceModelDialog(mContext);
        deviceModelDialog.show();
    }

    /**
     * Receives the level from the cache, from the server, or "P0" after a request error.
     */
    public interface IForbiddenListener {
        void deviceLevel(String level);
    }
}
