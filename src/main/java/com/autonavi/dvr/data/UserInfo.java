/*
 * Holds a user's profile, login and error fields, all public. The constructor sets the fourteen
 * profile strings to empty so they are not null after construction, while the income, rank, error,
 * token, CCID, code URL, member and expire fields start null and mLoginMode starts at 0.
 */
package com.autonavi.dvr.data;

import com.autonavi.dvr.bean.user.UserIncomeBean;
import com.autonavi.dvr.bean.user.UserRankInfoBean;

public class UserInfo {

	public String mUserId;
	public String mUserName;
	public String mLoginName;
	public String mPassword;
	public String mEmail;
	public String mNickName;
	public String mAvatar;
	public String mGender;
	public String mMobile;
	public String mSource;
	public String mADcode;
	public String mCityName;
	public String mCredit;
	public String mQQNum;
	public UserIncomeBean mUserIncome = null;
	public UserRankInfoBean mUserLevel = null;

	public String mErrCode;
	public String mErrDes;

	// login
	public int mLoginMode;
	public String mTopToken;

	public String mCCID;
	
	public String mCodeUrl;// 验证码

	public String mMemberId;
	
	public String mExpire;
	
	public UserInfo() {
		mUserId = "";
		mUserName = "";
		mLoginName = "";
		mPassword = "";
		mEmail = "";
		mNickName = "";
		mAvatar = "";
		mGender = "";
		mMobile = "";
		mSource = "";
		mADcode = "";
		mCityName = "";
		mCredit = "";
		mQQNum = "";
	}
}
