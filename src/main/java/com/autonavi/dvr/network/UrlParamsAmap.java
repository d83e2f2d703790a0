package com.autonavi.dvr.network;

import android.location.Location;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.utils.CommonUtil;
import com.autonavi.dvr.utils.DesClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 账号服务的请求参数（查询串以?开头，用户设备除外）、钱包地址、加密位置和领取任务包的签名
 */
public class UrlParamsAmap {

    public static String loginAmap(String loginName, String password) {
        return "?loginname=" + encode(loginName) + "&password=" + encode(password);
    }

    public static String getTaoBaoParamIn(String openSid) {
        return openSid;
    }

    public static String getCheckMobileEmail(String mobileOrEmail) {
        return "?account=" + encode(mobileOrEmail);
    }

    public static String getVerificationCode(String sendTo, String type) {
        return "?sendto=" + encode(sendTo) + "&type=" + encode(type);
    }

    public static String checkVerificationCode(String sendTo, String code, String type) {
        return getVerificationCode(sendTo, type) + "&verifycode=" + encode(code);
    }

    public static String registerUser(String sendTo, String code, String password) {
        return "?sendto=" + encode(sendTo) + "&verifycode=" + encode(code) + "&password=" + encode(password);
    }

    public static String resetPassword(String sendTo, String code, String password) {
        return registerUser(sendTo, code, password);
    }

    public static String getLogout() {
        return "?stoken=" + SharedPreferencesUtil.getStoken();
    }

    /** Follows a URL that already ends with '?'. */
    public static String getReportDeviceParam() {
        return "tid=" + encode(CommonUtil.getDeviceId()) + "&stoken=" + SharedPreferencesUtil.getStoken();
    }

    public static String getWalletInfo() {
        return UrlConstant.UserInfo.USER_WALLET + "?stoken=" + SharedPreferencesUtil.getStoken();
    }

    /**
     * "经度,纬度" DES加密后URL编码；没有位置或加密失败时为空串
     */
    public static String getEncryptLocation(Location location) {
        if (location == null) {
            return "";
        }
        try {
            return encode(DesClass.encryptString(location.getLongitude() + "," + location.getLatitude()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 签名：pids与当前stoken拼接后的MD5（小写十六进制）
     */
    public static String getTakePackageParam(String pids) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((pids + SharedPreferencesUtil.getStoken()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
