/*
 * Keeps the logged-in user's identity in two places: the in-memory CEApplication.mUserInfo and
 * SharedPreferences entries named by USERINFO_CODE. putUserInfo writes both, and clear blanks
 * both. The id, user name and nick name getters prefer memory and fall back to the stored value
 * when the memory field is empty. The same stored values back the login check, the Taobao
 * session-age check and the per-user device report keys.
 */
package com.autonavi.dvr.manager;

import android.text.TextUtils;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.bean.user.UserIncomeBean;
import com.autonavi.dvr.bean.user.UserRankInfoBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.data.UserInfo;

public class UserManager {
	private static final Logger log = Logger.getLogger(UserManager.class
			.getSimpleName());

	private static UserManager mInstance = new UserManager();

	/**
	 * Key names for the SharedPreferences entries written and read by this class.
	 */
	public interface USERINFO_CODE {

		/** 用户登录id */
		String USERINFO_ID = "user_info_id";

		/** 用户淘宝id */
		String LOGIN_TAO_ID = "tbid";

		/** 用户登录名 */
		String LOGIN_NAME = "login_name";

		/** 用户登录密码 */
		String PASSWORD = "password";

		/** 用户登录方式 */
		String LOGIN_STYLE = "login_style";

		/** 用户名 */
		String USERINFO_USERNAME = "userinfo_username";

		/** 别名 */
		String USERINFO_NICKNAME = "userinfo_nickname";

		String SIGN = "sign";

	}

	public static UserManager getInstance() {
		return mInstance;
	}

	/**
	 * 存储当前登录用户信息
	 * 
	 * @param userinfo
	 */
	public void putUserInfo(UserInfo userinfo) {
		CEApplication.mUserInfo.mUserId = userinfo.mUserId;
		CEApplication.mUserInfo.mMemberId = userinfo.mMemberId;
		CEApplication.mUserInfo.mUserName = userinfo.mUserName;
		CEApplication.mUserInfo.mNickName = userinfo.mNickName;
		CEApplication.mUserInfo.mLoginName = userinfo.mLoginName;
		CEApplication.mUserInfo.mLoginMode = userinfo.mLoginMode;
		CEApplication.mUserInfo.mPassword = userinfo.mPassword;
		CEApplication.mUserInfo.mLoginName = userinfo.mLoginName;

		SharedPreferencesUtil.setValues(USERINFO_CODE.USERINFO_ID,
				CEApplication.mUserInfo.mUserId);
		SharedPreferencesUtil.setValues(USERINFO_CODE.LOGIN_TAO_ID,
				CEApplication.mUserInfo.mMemberId);
		SharedPreferencesUtil.setValues(USERINFO_CODE.LOGIN_NAME,
				userinfo.mLoginName);
		// Login mode is stored as an int; getLoginMode reads it back and checkTaobaoLogin depends
		// on it.
		SharedPreferencesUtil.putIntValue(USERINFO_CODE.LOGIN_STYLE,
				userinfo.mLoginMode);
		SharedPreferencesUtil.setValues(USERINFO_CODE.USERINFO_USERNAME,
				CEApplication.mUserInfo.mUserName);
		SharedPreferencesUtil.setValues(USERINFO_CODE.USERINFO_NICKNAME,
				CEApplication.mUserInfo.mNickName);
		// The password stays in memory only; its key is cleared so no copy is kept on disk.
		SharedPreferencesUtil.setValues(USERINFO_CODE.PASSWORD,
				"");
		return;
	}

	/**
	 * 检查用户登录态
	 * 
	 * @return
	 */
	public boolean checkLogin() {
		boolean success = true;
		// The user counts as logged in if either the in-memory id or the stored id is non-empty;
		// the check is false only when both are empty.
		if (TextUtils.isEmpty(CEApplication.mUserInfo.mUserId)) {
			if (TextUtils.isEmpty(SharedPreferencesUtil
					.getValueWithKey(USERINFO_CODE.USERINFO_ID))) {
				success = false;
			}
		}
		return success;
	}
	
	public boolean checkTaobaoLogin(){ //1天：86400秒
		boolean success = true;
		// The age check applies only to Taobao logins; any other mode returns true.
		if (getLoginMode() == CEConstant.LoginMode.Login_Taobao.value) {
			long date = SharedPreferencesUtil
					.getLongValue("taobao_session_date");
			// A stored value of -1 is treated as no recorded session.
			if (date == -1) {
				success = false;
				if (Logger.DBG) {
					log.e("========date:" + date);
				}
				return success;
			}
			// The stored date is compared as epoch milliseconds, and each division truncates. For
			// example, 70 days and 23 hours gives days = 70, which still passes; failure starts at
			// 71 full days.
			long diff = System.currentTimeMillis() - date;
			long seconds = diff / 1000;
			long hours = seconds / 60 / 60;
			long days = hours / 24;
			if (Logger.DBG) {
				log.e("========days:" + days);
			}
			if (days > 70) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * 获取登录态ID
	 * 
	 * @return
	 */
	public String getUserInfoId() {
		if (!TextUtils.isEmpty(CEApplication.mUserInfo.mUserId)) {
			return CEApplication.mUserInfo.mUserId;
		} else {
			return SharedPreferencesUtil
					.getValueWithKey(USERINFO_CODE.USERINFO_ID);
		}
	}

	public String getLoginName() {
		// Login name and mode come only from storage and never from the in-memory object.
		return SharedPreferencesUtil
				.getValueWithKey(USERINFO_CODE.LOGIN_NAME);
	}

	public int getLoginMode() {
		return SharedPreferencesUtil
				.getIntValue(USERINFO_CODE.LOGIN_STYLE);
	}

	public String getUserName() {
		if (!TextUtils.isEmpty(CEApplication.mUserInfo.mUserName)) {
			return CEApplication.mUserInfo.mUserName;
		} else {
			return SharedPreferencesUtil
					.getValueWithKey(USERINFO_CODE.USERINFO_USERNAME);
		}
	}

	public String getNickName() {
		if (!TextUtils.isEmpty(CEApplication.mUserInfo.mNickName)) {
			return CEApplication.mUserInfo.mNickName;
		} else {
			return SharedPreferencesUtil
					.getValueWithKey(USERINFO_CODE.USERINFO_NICKNAME);
		}
	}

	public void setUserIncome(UserIncomeBean bean) {
		CEApplication.mUserInfo.mUserIncome = bean;
	}

	public void setUserLevel(UserRankInfoBean bean) {
		CEApplication.mUserInfo.mUserLevel = bean;
	}
	
	public void clear(){
		CEApplication.mUserInfo.mUserId = "";
		CEApplication.mUserInfo.mUserName = "";
		CEApplication.mUserInfo.mNickName = "";
		CEApplication.mUserInfo.mLoginName = "";
		CEApplication.mUserInfo.mMemberId = "";
		// Setting -1 here and in storage keeps memory and storage in the same logged-out state.
		// The "stoken" entry is also blanked, although putUserInfo does not write it.
		CEApplication.mUserInfo.mLoginMode = -1;
		CEApplication.mUserInfo.mPassword = "";
		SharedPreferencesUtil.setValues(USERINFO_CODE.USERINFO_ID,
				"");
		SharedPreferencesUtil.setValues(USERINFO_CODE.LOGIN_TAO_ID,
				"");
		SharedPreferencesUtil.setValues(USERINFO_CODE.USERINFO_USERNAME,
				"");
		SharedPreferencesUtil.setValues(USERINFO_CODE.USERINFO_NICKNAME,
				"");
		SharedPreferencesUtil.setValues(USERINFO_CODE.LOGIN_NAME,
				"");
		SharedPreferencesUtil.putIntValue(USERINFO_CODE.LOGIN_STYLE,
				-1);
		SharedPreferencesUtil.setValues("stoken",
				"");
		SharedPreferencesUtil.setValues(USERINFO_CODE.PASSWORD,
				"");
	}
	/**
	 * 记录已上报的设备号。global为false时只记在当前登录用户名下
	 */
	public void setDeviceId(String deviceId, boolean global) {
		SharedPreferencesUtil.setValues(deviceKey("device_id", global), deviceId);
	}

	/**
	 * 记录设备是否已上报。global为false时只记在当前登录用户名下
	 */
	public void setDeviceFlag(boolean reported, boolean global) {
		// The flag is stored as the string "true" or "false".
		SharedPreferencesUtil.setValues(deviceKey("device_flag", global), String.valueOf(reported));
	}

	private String deviceKey(String key, boolean global) {
		// A per-user key adds the current user id, taken from memory or storage, after an
		// underscore; "device_id" with id 42 becomes "device_id_42".
		return global ? key : key + "_" + getUserInfoId();
	}
}
