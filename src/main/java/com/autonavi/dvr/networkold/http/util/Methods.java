/*
 * Turns an int response code into a success flag, and for any other code can show one fixed
 * user-facing toast message for that code. noError(int) calls noError(int, boolean) with the toast
 * turned on. The two-argument form returns true only for 1, and otherwise walks a chain of
 * switches whose defaults each fall into the next, ending in a generic retry message. showToast
 * hands the text to ShowSingleToastUtil together with CEApplication.mContext. HTTPS_CODE gives
 * names to the same numeric codes that the chain handles.
 */
package com.autonavi.dvr.networkold.http.util;

import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.utils.ShowSingleToastUtil;

/**
 * Stateless static helpers; callers pass the code from a response, for example BaseModel.code.
 */
public class Methods {
    /**
     * Always shows a toast on failure; use the two-argument form to check a code silently.
     */
    public static boolean noError(int code) {
        return noError(code, true);
    }

    /**
     * Returns true only when code is 1; every other value, including 0 and negatives, returns
     * false, and the toast flag changes only whether a message appears.
     */
    public static boolean noError(int code, boolean showToast) {
        // Success returns before any toast, so code 1 never shows a message, even when showToast
        // is true.
        if (code == 1) {
            return true;
        }
        // With showToast false, the whole chain is skipped and the method simply returns false.
        if (showToast) {
            // Each default branch falls into the next switch, so a code is matched by the first
            // switch that lists it. For example, 24 passes through the defaults of the first three
            // switches and shows the invalid-token message from the fourth.
            switch (code) {
                case 2:
                    showToast("注册失败", showToast);
                    break;
                case 3:
                    showToast("参数有误 ", showToast);
                    break;
                case 4:
                    showToast("签名错误", showToast);
                    break;
                case 5:
                    showToast("认证过期", showToast);
                    break;
                default:
                    switch (code) {
                        case 16:
                            showToast("用户名或密码有误或非法", showToast);
                            break;
                        case 17:
                            showToast("验证码错误", showToast);
                            break;
                        default:
                            switch (code) {
                                case 20:
                                    showToast("用户名已存在", showToast);
                                    break;
                                case 21:
                                    showToast("昵称已经存在", showToast);
                                    break;
                                default:
                                    switch (code) {
                                        case 23:
                                            showToast("用户名或密码无效", showToast);
                                            break;
                                        case 24:
                                            showToast("无效的TOKEN", showToast);
                                            break;
                                        case 25:
                                            showToast("手机已绑定", showToast);
                                            break;
                                        case 26:
                                            showToast("邮件已绑定", showToast);
                                            break;
                                        case 27:
                                            showToast("手机未绑定", showToast);
                                            break;
                                        case 28:
                                            showToast("邮件未绑定", showToast);
                                            break;
                                        default:
                                            switch (code) {
                                                case 41:
                                                    showToast("超出每分钟最大请求数", showToast);
                                                    break;
                                                case 42:
                                                    showToast("超出每小时最大请求数", showToast);
                                                    break;
                                                default:
                                                    switch (code) {
                                                        case 52:
                                                            showToast("验证码过期", showToast);
                                                            break;
                                                        case 53:
                                                            showToast("用户名无效", showToast);
                                                            break;
                                                        case 54:
                                                            showToast("邮箱无效", showToast);
                                                            break;
                                                        case 55:
                                                            showToast("手机号无效", showToast);
                                                            break;
                                                        case 56:
                                                            showToast("密码无效", showToast);
                                                            break;
                                                        default:
                                                            switch (code) {
                                                                case 88:
                                                                    showToast("该QQ账号尚未绑定", showToast);
                                                                    break;
                                                                case 89:
                                                                    showToast("该QQ账号已经绑定", showToast);
                                                                    break;
                                                                case 90:
                                                                    showToast("已存在绑定的QQ", showToast);
                                                                    break;
                                                                case 91:
                                                                    showToast("读取QQ账号信息错误", showToast);
                                                                    break;
                                                                default:
                                                                    // Last switch in the chain: it holds the leftover
                                                                    // codes 0, 7, 14, 35, 59 and 61.
                                                                    switch (code) {
                                                                        case 0:
                                                                            showToast("未知错误", showToast);
                                                                            break;
                                                                        case 7:
                                                                            showToast("验证不存在", showToast);
                                                                            break;
                                                                        case 14:
                                                                            showToast("未登录", showToast);
                                                                            break;
                                                                        case 35:
                                                                            showToast("密码错误", showToast);
                                                                            break;
                                                                        case 59:
                                                                            showToast("该淘宝账号尚未绑定", showToast);
                                                                            break;
                                                                        case 61:
                                                                            showToast("读取淘宝账号信息错误", showToast);
                                                                            break;
                                                                        // Any code no switch lists, such as 6 or 99, ends
                                                                        // here with the generic network-retry message.
                                                                        default:
                                                                            showToast("网络连接错误，请重试", showToast);
                                                                            break;
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
            }
        }
        // Reached for every code other than 1, whether or not a message was shown.
        return false;
    }

    /**
     * message.toString() is called only when showToast is true, so a null message then throws a
     * NullPointerException, while with false it is never touched.
     */
    public static void showToast(CharSequence message, boolean showToast) {
        // noError passes its own flag through, so this check always passes on that path; it
        // matters for direct callers.
        if (showToast) {
            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, message.toString());
        }
    }

    /**
     * Interface fields are implicitly public static final; each int here except COUNT_DOWN and
     * VERIFICATION_CODE has a matching case in noError, and SUCCESS is the value that returns
     * true.
     */
    public interface HTTPS_CODE {
        /**
         * Holds "code", the same key string as BaseModel.CODE.
         */
        public static final String ERROR_CODE = "code";
        public static final int FAILURE = 2;
        public static final int PARAMETERS_ERROR = 3;
        public static final int SIGNATURE_ERROR = 4;
        public static final int SUCCESS = 1;
        public static final int UNKNOWN_ERROR = 0;
        public static final int USERNAME_ALREADY_EXIST = 20;
        public static final int NICKNAME_ALREADY_EXIST = 21;
        public static final int QUERY_QQ_INFO_FAILED = 91;
        public static final int QUERY_TAOBAO_INFO_FAILED = 61;
        public static final int QQ_ALREADY_BIND = 89;
        public static final int QQ_NOT_BIND = 88;
        public static final int USER_HAS_QQ = 90;
        public static final int TAOBAO_NOT_BIND = 59;
        public static final int INCORRECT_USERNAMEORPASSWORD = 23;
        public static final int INCORRECT_USERNAME = 53;
        public static final int INCORRECT_PASSWORD = 56;
        public static final int INCORRECT_EMAIL = 54;
        public static final int INCORRECT_MOBILE = 55;
        public static final int INVALID_PASSWORD = 35;
        public static final int INVALID_USERNAMEORPASSWORD = 16;
        public static final int INVALID_TOKEN = 24;
        public static final int INVALID_VERIFYCODE = 17;
        public static final int MOBILE_ALREADY_BIND = 25;
        public static final int MOBILE_NOT_BIND = 27;
        public static final int EMAIL_ALREADY_BIND = 26;
        public static final int EMAIL_NOT_BIND = 28;
        public static final int NOT_LOGIN = 14;
        public static final int NOT_FOUND = 7;
        public static final int VERIFYCODE_IS_EXPIRED = 52;
        /**
         * COUNT_DOWN equals SUCCESS (1) and VERIFICATION_CODE equals UNKNOWN_ERROR (0), so
         * comparing a code against them cannot tell the pairs apart.
         */
        public static final int COUNT_DOWN = 1;
        public static final int VERIFICATION_CODE = 0;
        public static final int LICENSE_IS_EXPIRED = 5;
        public static final int MAX_TIMES_PER_MINUTE = 41;
        public static final int MAX_TIMES_PER_HOUR = 42;
    }
}
