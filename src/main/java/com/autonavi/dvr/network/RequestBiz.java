/*
 * Builds the app's HTTP requests for login and accounts, task packages, road tasks, device reports
 * and landlord teams. Most public methods put together an endpoint URL, usually ending with the
 * session token that SharedPreferencesUtil returns at call time. Some also fill a parameter map.
 * They then pass the request to the RequestManager singleton taken from the held Context, naming
 * the bean class the response is parsed into and a tag. Results reach the caller's
 * ResponseListener. Four overloads take a Volley Response.Listener instead and go through
 * requestJson, which uses NetworkManager and delivers a JSONObject on the main thread.
 */
package com.autonavi.dvr.network;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.UploadCallbackBean;
import com.android.volley.Response;
import com.autonavi.cc_networklib.core.AnyResponse;
import com.autonavi.cc_networklib.core.IAnyAsyncCallback;
import com.autonavi.common.network.NetworkManager;
import com.autonavi.common.network.api.RequestManager;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.ActiveDisplayBean;
import com.autonavi.dvr.bean.AdcodeBean;
import com.autonavi.dvr.bean.AttrBean;
import com.autonavi.dvr.bean.CommonTaskInfoBean;
import com.autonavi.dvr.bean.GeneralTaskBean;
import com.autonavi.dvr.bean.NextCheckTime;
import com.autonavi.dvr.bean.PolygonBean;
import com.autonavi.dvr.bean.ProvinceCitiesBean;
import com.autonavi.dvr.bean.QqGroupBean;
import com.autonavi.dvr.bean.ReviewFailedBean;
import com.autonavi.dvr.bean.RoadDownloadBean;
import com.autonavi.dvr.bean.RootMachineBean;
import com.autonavi.dvr.bean.TrackBean;
import com.autonavi.dvr.bean.UnreadImageCount;
import com.autonavi.dvr.bean.UpgradeBean;
import com.autonavi.dvr.bean.banner.BannerItemBean;
import com.autonavi.dvr.bean.device.DeviceLevel;
import com.autonavi.dvr.bean.device.DeviceReportBean;
import com.autonavi.dvr.bean.errorreport.ErrorBigPicItemBean;
import com.autonavi.dvr.bean.legend.LegendBean;
import com.autonavi.dvr.bean.login.CheckIdNumberBean;
import com.autonavi.dvr.bean.login.CheckVCodeBean;
import com.autonavi.dvr.bean.login.ResetPasswordBean;
import com.autonavi.dvr.bean.login.VCodeBean;
import com.autonavi.dvr.bean.task.OfflineInfoBean;
import com.autonavi.dvr.bean.task.TaskBean;
import com.autonavi.dvr.bean.task.TaskLockResultBean;
import com.autonavi.dvr.bean.taskpackage.BeInBlackListBean;
import com.autonavi.dvr.bean.taskpackage.CheckSubmitTaskPackageBean;
import com.autonavi.dvr.bean.taskpackage.CityPackageNumberInfo;
import com.autonavi.dvr.bean.taskpackage.DelayBean;
import com.autonavi.dvr.bean.taskpackage.PackageBean;
import com.autonavi.dvr.bean.taskpackage.PackageDataBean;
import com.autonavi.dvr.bean.taskpackage.PackageTakeBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageAssessDetailBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageIncomeDetailBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageStepSettle;
import com.autonavi.dvr.bean.user.DiscardListBean;
import com.autonavi.dvr.bean.user.ExecuteProgressBean;
import com.autonavi.dvr.bean.user.UserBean;
import com.autonavi.dvr.bean.user.UserIncomeBean;
import com.autonavi.dvr.bean.user.UserRankInfoBean;
import com.autonavi.dvr.feedback.bean.FeedbackTypeBean;
import com.autonavi.dvr.landlord.bean.LandlordInvitationBean;
import com.autonavi.dvr.landlord.bean.MyLandlordBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与网络请求相关的biz
 */
public class RequestBiz {

	/**
	 * Passed to RequestManager.getInstance by every ResponseListener method and used to read a
	 * string resource in postUploadCallback; it is the only state the class keeps, so one instance
	 * can serve any number of calls.
	 */
	private Context mContext;

	/**
	 * Only stores the context; no request is made until a method is called.
	 */
	public RequestBiz(Context context) {
		mContext = context;
	}

	/**
	 * 退出登录
	 * @param listener 返回的结果
	 * @param tag 标记用于取消
	 */
	public void logout(ResponseListener listener, Object tag) {
		// The path is fixed here and the helper supplies the whole query string; no bean class is
		// given, while the login calls parse into UserBean.
		String url = "https://account.example/ws/pp/account/logout";
		url += UrlParamsAmap.getLogout();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, null, tag);
	}

	// 注册检查手机或邮箱是否存在
	public void checkMobileEmail(ResponseListener listener, String param, Object tag) {
		String url = "https://account.example/ws/auth/check-mobile-email";
		url += UrlParamsAmap.getCheckMobileEmail(param);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, null, tag);
	}

	// 获取验证码
	public void getVerificationCode(String param, String type, ResponseListener listener, Object tag) {
		// Both the target and the type go through the helper, which returns the full query
		// appended after the path.
		String url = "https://account.example/ws/auth/request-verifycode";
		url += UrlParamsAmap.getVerificationCode(param, type);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, VCodeBean.class, tag);
	}

	// 校验验证码
	public void checkVerificationCode(String sendTo, String code, String type, ResponseListener listener, Object tag) {
		String url = "https://account.example/ws/auth/check-verifycode";
		url += UrlParamsAmap.checkVerificationCode(sendTo, code, type);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, CheckVCodeBean.class, tag);
	}

	// 重置密码
	public void resetPassword(String sendTo, String code, String password, ResponseListener listener, Object tag) {
		String url = "https://account.example/ws/auth/verify-reset-password";
		url += UrlParamsAmap.resetPassword(sendTo, code, password);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, ResetPasswordBean.class, tag);
	}

	// 注册
	public void registerUser(String sendTo, String code, String password, ResponseListener listener, Object tag) {
		// Parses into ResetPasswordBean, the same class resetPassword uses, so both flows share
		// one response shape.
		String url = "https://account.example/ws/auth/user-register";
		url += UrlParamsAmap.registerUser(sendTo, code, password);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, ResetPasswordBean.class, tag);
	}

	// 登录
	public void loginAmap(String loginName, String password, ResponseListener listener, Object tag) {
		String url = "https://account.example/ws/auth/user-login";
		url += UrlParamsAmap.loginAmap(loginName, password);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, UserBean.class, tag);
	}

	// openid 登录
	public void loginTaobao(String in, ResponseListener listener, Object tag) {
		String url = "https://account.example/ws/pp/provider/login/taobao/v2";
		// Unlike the other login, this one is a form-encoded POST: the in value passes through the
		// helper before it goes into the map, and ent and keyt are fixed strings.
		Map<String, String> params = new HashMap<>();
		String ent = "2";
		params.put("ent", ent);
		params.put("in", UrlParamsAmap.getTaoBaoParamIn(in));
		params.put("keyt", "3");
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequestUrlEncoded(url, params, listener, UserBean.class, tag);
	}

	// 钱包
	public void getWallet(ResponseListener listener, Object tag) {
		// The whole URL, host included, comes from the helper, so this is the only request here
		// whose address is not written in this class.
		String url = UrlParamsAmap.getWalletInfo();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, UserIncomeBean.class, tag);
	}

	// 获取个人排名等级和完成比例
	public void getRankFinishRat(ResponseListener listener, Object tag) {
		// The token is read again on every call, so a token stored after login is used by the next
		// request without rebuilding this object.
		String url = "https://service.example/api/getUserRankInfo.do?stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, UserRankInfoBean.class, tag);
	}

	// 获取丢单列表
	public void getDiscardList(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getDiscardPackList.do?stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		// A POST with a null body map: the token and flag travel only in the URL.
		mRequestManager.postRequestUrlEncoded(url, null, listener, DiscardListBean.class, tag);
	}

	// 获取用户个人执行进度接口
	public void getExecuteProgress(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getCollectProgressByUser?stoken=";
		url += SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, ExecuteProgressBean.class, tag);
	}

	// 获取延迟任务包的状态
	public void delayCheckTime(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/checkDelayCollect?stoken=";
		url += SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		// Sends an empty map rather than null as the body, while the token stays in the query
		// string.
		mRequestManager.postRequest(url, new HashMap<String, String>(), false, listener, NextCheckTime.class, tag);
	}

	// 手动验证身份证信息
	public void identityCheck(String idNumber, String name, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/identityCheck?stoken=";
		url += SharedPreferencesUtil.getStoken();
		// The ID number and name go in the POST body, not in the URL, so they are not part of the
		// query string.
		Map<String, String> params = new HashMap<>();
		params.put("idNumber", idNumber);
		params.put("name", name);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, params, true, listener, CheckIdNumberBean.class, tag);
	}

	// 获取app版本信息
	public void getAPPVersionInfo(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/app/upgrade.do?pkgName=com.autonavi.dvr&appType=1&stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, UpgradeBean.class, tag);
	}

	public void getQqGroup(ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/getQqGroup?stoken=";
		url += SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, QqGroupBean.class, tag);
	}

	public void getBanner(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/app/bannerQuery.do?type=1&start=0&size=5&stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, BannerItemBean.class, tag);
	}

	public void getProvinceCitiesList(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/cityRoad/appver?stoken=";
		url += SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, ProvinceCitiesBean.class, tag);
	}

	// 参数 adcodeinfo: [{adcode:"...",version:"yyyy-MM-dd"},...]
	public void getOfflineRoadUpdate(List<RoadDownloadBean> data, ResponseListener listener, Object tag) {
		// The server expects dates without a time, so each stored version is turned from date-time
		// form into date-only form before sending.
		String url = "https://service.example/api/cityRoad/verupdate?stoken=";
		url += SharedPreferencesUtil.getStoken();
		Map<String, String> params = new HashMap<>();
		// Each call creates two new formatters: the second parses the stored version text and the
		// first writes the parsed date back in date-only form.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");// 24小时制
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 24小时制
		// The list is written by hand as JSON-like text with unquoted keys and quoted values; two
		// beans give [{adcode:"A",version:"V1"},{adcode:"B",version:"V2"}].
		StringBuilder s = new StringBuilder();
		s.append("[");
		for (RoadDownloadBean bean : data) {
			s.append("{adcode:\"");
			s.append(bean.getAdcode());
			s.append("\",");
			s.append("version:\"");
			String version = null;
			try {
				// On a ParseException the stack trace is printed and version stays null, which
				// StringBuilder.append writes as the text null inside the quotes.
				version = simpleDateFormat.format(simpleDateFormat2.parse(bean.getVersion()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			s.append(version);
			s.append("\"},");
		}
		// Drops the comma after the last entry; with an empty list the last character is the
		// opening bracket, so nothing is removed and the value sent is [].
		if (s.charAt(s.length() - 1) == ',') {
			s.deleteCharAt(s.length() - 1);
		}
		s.append("]");
		params.put("adcodeinfo", s.toString());
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		// The reply is requested as String.class, so no bean type is named for this endpoint.
		mRequestManager.postRequestUrlEncoded(url, params, listener, String.class, tag);

	}

	public void getLegend(ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/getAllLadderPrices?stoken=";
		url += SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, LegendBean.class, tag);
	}

	/**
	 * useCache goes to RequestManager's isSync: true delivers the callback on the network thread.
	 */
	public void getOfflineData(long pid, ResponseListener listener, Object tag, boolean useCache) {
		// The pid is appended as a plain number, for example pid 42 gives pid=42, before the token
		// and flag.
		String url = "https://service.example/api/getOfflineTask.do?pid=";
		url += pid;
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, OfflineInfoBean.class, tag, useCache);
	}

	/**
	 * useCache goes to isSync, as in getOfflineData. The response is parsed as AttrBean, as in getRoadAttr.
	 */
	public void getLockedRoad(long pid, ResponseListener listener, Object tag, boolean useCache) {
		String url = "https://service.example/api/getLockedRoadByPid.do?pid=";
		url += pid;
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, AttrBean.class, tag, useCache);
	}

	// 获取单个任务压缩包路线
	public void getCommonTaskTrackInfo(String taskID, ResponseListener listener, Object tag) {
		// No token is sent here; only the task id, under the key p1, in a form-encoded body.
		String url = "https://service.example/openapi/trackinfo";
		Map<String, String> params = new HashMap<>();
		params.put("p1", taskID);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequestUrlEncoded(url, params, listener, TrackBean.class, tag);
	}

	// 获取用户非任务包接口
	public void getCommonTaskInfo(ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/userscorenormal?stoken=";
		url += SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, CommonTaskInfoBean.class, tag);
	}

	/************** 获取我的任务包列表 */
	public void getMyTaskPackages(int type, int pageFrom, int pageSize, ResponseListener listener, Object tag) {
		// The page number arrives as pageFrom but is sent as page, together with type and
		// pageSize, all as plain integers in the query.
		String url = "https://service.example/openapi/getPackageInfosByUser?";
		url += "type=" + type;
		url += "&page=" + pageFrom;
		url += "&pageSize=" + pageSize;
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, TaskPackageBean.class, tag);
	}

	/************* 提交任务包接口 */
	public void submitTaskPackage(long taskPackageId, int taskclass, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/taskassessupdate?";
		// The id, class and token all travel in the query string; the POST body map is null.
		url += "id=" + taskPackageId + "&taskClasses=" + taskclass + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, null, false, listener, TaskPackageBean.class, tag);
	}

	/************* 提交任务包前检测 */
	public void checkSubmitTaskPackage(long pid, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/taskpakagecommitcheck?";
		// The package id is sent under the name tid, not pid.
		url += "tid=" + pid + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, CheckSubmitTaskPackageBean.class, tag);
	}

	/******************** 丢弃任务包 */
	public void discardTaskPackage(long packageId, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/discardPackages?";
		// Like submitTaskPackage, a POST with a null body and everything in the URL, parsed into
		// TaskPackageBean.
		url += "tid=" + packageId + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, null, false, listener, TaskPackageBean.class, tag);

	}

	/******************** 重采任务 param: pids pid 多个用逗号隔开 pid1,pid2,pid3 */
	public void retakePackage(String pids, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/reTakePackages?";
		// The ids string is inserted as given, so the caller must join several ids with commas; no
		// response class is named.
		url += "pids=" + pids + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, null, false, listener, null, tag);
	}

	// 获取任务包收入明细
	public void getTaskPackageIncomeDetail(long pid, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/getSettleDetails?";
		url += "pid=" + pid + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, TaskPackageIncomeDetailBean.class, tag);
	}

	// 获取任务包分阶段结算明细
	public void getTaskPackageIncomeNewDetail(long pid, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/getStepSettleDetails?";
		url += "pid=" + pid + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, TaskPackageStepSettle.class, tag);
	}

	// 丢弃任务包前检查是否会被列入黑名单
	public void checkDiscardToBeInBlackList(long pid, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/isBeBlackList.do?";
		url += "pid=" + pid + "&stoken=" + SharedPreferencesUtil.getStoken();
		// This endpoint, like the other .do paths here, also gets oldResp=true after the token.
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, BeInBlackListBean.class, tag);
	}

	// 获取任务包审核详情
	public void getTaskPackageAssessDetail(long pid, int periodId, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getAuditStaticInfo.do?";
		// Both the package id and the period id are needed; they go into the query together with
		// the token.
		url += "pid=" + pid + "&periodId=" + periodId + "&stoken=" + SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, TaskPackageAssessDetailBean.class, tag);
	}

	// 延期任务包
	public void delayTaskPackage(int pid, String location, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/delayPackage.do?stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		Map<String, String> params = new HashMap<>();
		// The int pid becomes text by joining it to an empty string; location is sent as given,
		// and both go in a form-encoded body.
		params.put("pid", "" + pid);
		params.put("location", location);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequestUrlEncoded(url, params, listener, DelayBean.class, tag);
	}

	// 获取审核错误的大图
	public void getErrorBigPic(long tid, int auditCode, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/getauditpics.do?";
		// The audit code selects which error pictures are requested for the task id tid.
		url += "tid=" + tid + "&auditCode=" + auditCode + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, ErrorBigPicItemBean.class, tag);
	}

	// 获取未读审核图片数量
	public void getUnreadImageCount(int pid, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/countAuditImage?";
		url += "pid=" + pid + "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, UnreadImageCount.class, tag);
	}

	// 根据坐标获取adcode
	public void getAdcode(double x, double y, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getCountryByXY.do?";
		// The doubles are written with Java's default text form, so x 116.5 and y 40.0 give
		// x=116.5&y=40.0.
		url += "x=" + x + "&y=" + y + "&stoken=" + SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, AdcodeBean.class, tag);
	}

	// 获取道路属性
	public void getRoadAttr(String gid, ResponseListener listener, Object tag, boolean useCache) {
		String url = "https://service.example/openapi/getRoadAttribute?stoken=";
		url += SharedPreferencesUtil.getStoken();
		Map<String, String> params = new HashMap<>();
		params.put("gid", gid);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		// gid is sent in the body and the stoken in the URL. useCache is RequestManager's
		// isSync.
		mRequestManager.postRequest(url, params, true, listener, AttrBean.class, tag, useCache);
	}

	// 获取范围内的任务列表，pids 以逗号拼接
	public void getTaskList(double xmin, double ymin, double xmax, double ymax, int taskLevel, List<Long> pids,
			int taskClass, ResponseListener listener, Object tag, boolean useCache) {
		String taskPids = "";
		// A null or empty list leaves taskPids empty, so the URL ends with task_pid= and no value.
		if (pids != null && pids.size() > 0) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < pids.size(); i++) {
				builder.append(",");
				builder.append(pids.get(i).longValue());
			}
			// Every id is appended after a comma, so substring(1) drops only the leading one: ids
			// 5 and 7 build ",5,7" and send "5,7".
			taskPids = builder.substring(1);
		}
		String url = "https://service.example/openapi/taskfetch?";
		url += "xmin=" + xmin + "&ymin=" + ymin + "&xmax=" + xmax + "&ymax=" + ymax;
		// adcode and userlv are fixed in the URL; only the box, levels, class, token and ids
		// change per call.
		url += "&tasklv=" + taskLevel + "&adcode=0&stoken=" + SharedPreferencesUtil.getStoken();
		url += "&userlv=1&taskclass=" + taskClass + "&task_pid=" + taskPids;
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		// The useCache flag is passed on to RequestManager, as in the other cached task calls.
		mRequestManager.getRequest(url, listener, TaskBean.class, tag, useCache);
	}

	// 获取任务包内任务的状态
	public void getTaskListShowStatus(long pid, int taskType, int periodId, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getTaskInfoByPid.do?&stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&taskType=" + taskType + "&pid=" + pid + "&periodId=" + periodId;
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		// Parsed into TaskBean, the same class getTaskList uses, so both results can be handled by
		// the same code.
		mRequestManager.getRequest(url, listener, TaskBean.class, tag);
	}

	// 锁定单条道路任务
	public void lockTask(long roadId, int dir, int taskClass, long pid, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/taskLock?";
		// Every lock value goes in the query string; the form body is an empty map.
		url += "roadid=" + roadId + "&dir=" + dir + "&pid=" + pid + "&stoken=" + SharedPreferencesUtil.getStoken();
		url += "&taskclass=" + taskClass;
		Map<String, String> map = new HashMap<>();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequestUrlEncoded(url, map, listener, TaskLockResultBean.class, tag);
	}

	// 批量锁定任务，任务信息放在 data 中
	public void lockTasks(String data, ResponseListener listener, Object tag) {
		// The same path as lockTask, with fixed -1 values for roadid, dir, pid and taskclass in
		// the URL, while the batch itself goes in the body under data.
		String url = "https://service.example/openapi/taskLock?roadid=-1&dir=-1&pid=-1&stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&taskclass=-1";
		Map<String, String> params = new HashMap<>();
		params.put("data", data);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, params, true, listener, TaskLockResultBean.class, tag);
	}

	// 上报轨迹文件信息
	public void uploadFileName(String trkInfo, ResponseListener listener, Object tag) {
		// The track info string is sent form-encoded under trkInfo, and no response class is
		// named.
		String url = "https://service.example/openapi/trkfileReport?stoken=";
		url += SharedPreferencesUtil.getStoken();
		Map<String, String> params = new HashMap<>();
		params.put("trkInfo", trkInfo);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequestUrlEncoded(url, params, listener, null, tag);
	}

	/******************* 根据城市adcode获取对应任务包，xycoord 为 {x,y} */
	public void getPackagesByCity(String adcode, double x, double y, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getPackagesBycityA.do?";
		StringBuilder stringBuilder = new StringBuilder("{");

		// The coordinate text is built with braces, so x 116.5 and y 40.0 give {116.5,40.0}.
		stringBuilder.append(x).append(",").append(y).append("}");
		// Only adcode, the coordinates and the token change; pagesize, page, status and type are
		// fixed values in the query.
		url += "adcode=" + adcode + "&pagesize="
					+ "-1" + "&page="
					+ "1" + "&status="
					+ "-1" + "&type="
					+ "4" + "&xycoord="
					+stringBuilder.toString()+ "&stoken=" + SharedPreferencesUtil.getStoken() + "&oldResp=true";

		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, PackageDataBean.class, tag);
	}

	/************ 获取单个任务包详细信息 */
	public void getSinglePackageDetail(long pId, double x, double y, ResponseListener listener, Object tag) {
		// The token stays in the URL while pid, x and y go in the POST body; the map is sized for
		// exactly these three keys.
		final String url = "https://service.example/api/getPackageDetailForAppIndexClick?stoken="
				+ SharedPreferencesUtil.getStoken();
		Map<String, String> kvs = new HashMap<>(3);
		kvs.put("pid", String.valueOf(pId));
		kvs.put("x", String.valueOf(x));
		kvs.put("y", String.valueOf(y));
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, kvs, true, listener, PackageBean.class, tag);
	}

	/**
	 * 获取城市的里程信息
	 * @param adcode 城市adcode
	 */
	public void getOnLineMilesByCity(final String adcode, final ResponseListener listener, final Object tag) {
		// The adcode is joined into the query as given, without any change.
		final String url = "https://service.example/openapi/getOnlineMiles?" + "adcode=" + adcode + "&stoken="
				+ SharedPreferencesUtil.getStoken();
		final RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, GeneralTaskBean.class, tag);
	}

	/******************** 领取任务包 param:pids= 多个逗号隔开 */
	public void takePackage(String pids, Location location, ResponseListener listener, Object tag) {
		// The location is passed through the helper before it goes into the URL.
		String locationString = UrlParamsAmap.getEncryptLocation(location);
		String url = "https://service.example/openapi/takePackages?";
		// The sign is computed from the same pids string that is sent, so both must come from one
		// value or the two will not match.
		url += "pids=" + pids + "&stoken=" + SharedPreferencesUtil.getStoken() + "&location=" + locationString
				+ "&sign=" + UrlParamsAmap.getTakePackageParam(pids);
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, null, false, listener, PackageTakeBean.class, tag);
	}

	/**
	 * 获取各城市任务包数目
	 * @param listener
	 * @param tag
	 */
	public void getCityPackInfo(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getAllCityTaskPackInfoA.do?stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, CityPackageNumberInfo.class, tag);
	}

	/**
	 * 获取城市的边界范围
	 *
	 * @param adCode
	 * @param listener
	 * @param tag
	 */
	public void getPolygon(int adCode, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getCityGeomByAdcodeA.do?adCode=";
		// The int adcode is appended directly as a number, before the token and flag.
		url += adCode;
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, PolygonBean.class, tag);
	}

	/**
	 * 获取房东房客团队的任务包 param : groupId
	 */
	public void getLandlordPackages(long groupId, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getContractPackage?groupId=";
		// Here oldResp=true comes before the token; the order of query parameters is only a matter
		// of how the string is built.
		url += groupId;
		url += "&oldResp=true";
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, PackageDataBean.class, tag);
	}

	// 查询用户是否受邀房东房客
	public void checkLandlordInvitation(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getUserContractInviteInfo?";
		url += "oldResp=true";
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, LandlordInvitationBean.class, tag);
	}

	// 拒绝加入房东房客
	public void discardLandlordInvitation(long groupId, int discardReason, ResponseListener listener,
			Object tag) {
		String url = "https://service.example/api/discardInvite?";
		// The group id and reason are sent as query parameters; the POST body is an empty map and
		// no response class is named.
		url += "groupId=" + groupId;
		url += "&discardReason=" + discardReason;
		url += "&oldResp=true";
		url += "&stoken=" + SharedPreferencesUtil.getStoken();

		Map<String, String> map = new HashMap<>();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, map, false, listener, null, tag);
	}

	// 接受加入房东房客
	public void enrollLandlordInvitation(long groupId, ResponseListener listener, Object tag) {
		// Uses the same request shape as discardLandlordInvitation, but with no reason value.
		String url = "https://service.example/api/acceptInvite?";
		url += "groupId=" + groupId;
		url += "&oldResp=true";
		url += "&stoken=" + SharedPreferencesUtil.getStoken();

		Map<String, String> map = new HashMap<>();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, map, false, listener, null, tag);
	}

	// 获取我加入的团队信息
	public void getMyLandlordInfo(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getUserContractStatsInfo?stoken=";
		url += SharedPreferencesUtil.getStoken();

		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, MyLandlordBean.class, tag);
	}

	// 录屏上传的回调
	public void postUploadCallback(UploadCallbackBean uploadCallBack, ResponseListener listener, Object tag) {
		// Unlike most calls here, the token goes in the POST body, and the URL has no query
		// string.
		String url = "https://service.example/ccsservice/openapi/completeUpload";
		Map<String, String> params = new HashMap<String, String>();
		params.put("stoken", SharedPreferencesUtil.getStoken());
		// 去掉文件名的前缀
		String fileName = uploadCallBack.getFilename().replaceFirst(mContext.getResources().getString(R.string.befor_name), "");
		params.put("filename", fileName);
		// 文件大小
		params.put("filesize", "" + uploadCallBack.getFilesize());
		// 任务包分类
		params.put("taskClass", uploadCallBack.getTaskClass() + "");
		// 任务包id
		params.put("taskId", uploadCallBack.getTaskPackageId());
		// dat文件偏移
		params.put("datOffset", "" + uploadCallBack.getDatOffset());

		// 压缩后dat文件的大小
		params.put("datSize", "" + uploadCallBack.getDatSize());

		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequest(url, params, true, listener, null, tag);
	}

	// 上报设备号
	public void reportDeviceId(String deviceId, String location, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/updateMachine.do?stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&oldResp=true";
		Map<String, String> params = new HashMap<>();
		params.put("tid", deviceId);
		// When location is null the key is left out entirely, so the server gets only tid.
		if (null != location) {
			params.put("location", location);
		}
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.postRequestUrlEncoded(url, params, listener, DeviceReportBean.class, tag);
	}

	public void reportDevice(ResponseListener listener, Object tag) {
		String url = "https://account.example/ws/auth/user-device?";
		// The helper supplies the whole query after the path.
		url += UrlParamsAmap.getReportDeviceParam();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, null, null);
	}

	public void getDeviceLevel(String deviceName, ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/isInvalideDevice?device=";
		// The device name is appended as given, with no change, before the token.
		url += deviceName;
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, DeviceLevel.class, tag);
	}

	public void getRootMachine(String imei, String mac, boolean isRoot, boolean isMock,
			ResponseListener listener, Object tag) {
		String url = "https://service.example/api/updateRootMachine?";
		// The two booleans are written as the text true or false in the query.
		url += "imei=" + imei + "&mac=" + mac + "&root=" + isRoot + "&mock=" + isMock;
		url += "&stoken=" + SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, RootMachineBean.class, tag);
	}

	/**
	 * 获取活动城市
	 * @param listener
	 * @param tag
	 */
	public void getAcitivityCitys(ResponseListener listener, Object tag) {
		String url = "https://service.example/openapi/activity/getActivityCity?stoken=";
		url += SharedPreferencesUtil.getStoken();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, ActiveDisplayBean.class, tag);
	}

	// 获取用户反馈的问题类型
	public void getFeedbackTypes(ResponseListener listener, Object tag) {
		String url = "https://service.example/api/getAppFeedbackErrorTypes?stoken=";
		url += SharedPreferencesUtil.getStoken();
		Map<String, String> map = new HashMap<>();
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		// A POST with an empty body map; the token stays in the URL.
		mRequestManager.postRequest(url, map, false, listener, FeedbackTypeBean.class, tag);
	}

	// 获取验证失败信息以及图片
	public void getListInvalidAuditImage(long pid,int pageIndex,int pageSize, ResponseListener listener, Object tag) {
		String url = "https://service.example/api/listInvalidAuditImage?stoken=";
		url += SharedPreferencesUtil.getStoken();
		url += "&pid=" + pid;
		url += "&pageSize=" + pageSize;
		// pageIndex and pageSize are sent in the opposite order to the method's parameters; the
		// server reads them by name, so the order does not matter.
		url += "&pageIndex=" + pageIndex;// 页码
		RequestManager mRequestManager = RequestManager.getInstance(mContext);
		mRequestManager.getRequest(url, listener, ReviewFailedBean.class, tag);
	}

	// 以下为Volley形式的回调（MainTabActivity使用）：与上面同名方法请求同一地址，
	// 整个响应JSON作为JSONObject在主线程交给listener；请求失败时不回调

	public void getUnreadImageCount(int pid, Response.Listener listener, Object tag) {
		// The method shares its name with the ResponseListener version, and the compiler picks
		// between them by the listener's static type; a bare null listener would be ambiguous and
		// would not compile.
		requestJson("https://service.example/api/countAuditImage?pid=" + pid + "&stoken="
				+ SharedPreferencesUtil.getStoken(), null, listener, tag);
	}

	public void reportDevice(Response.Listener listener, Object tag) {
		// Same URL as the ResponseListener reportDevice, with a null body map.
		requestJson("https://account.example/ws/auth/user-device?" + UrlParamsAmap.getReportDeviceParam(), null,
				listener, tag);
	}

	public void getRootMachine(String imei, String mac, boolean isRoot, boolean isMock,
			Response.Listener listener, Object tag) {
		// Same query as the other getRootMachine, built in one expression.
		requestJson("https://service.example/api/updateRootMachine?imei=" + imei + "&mac=" + mac + "&root=" + isRoot
				+ "&mock=" + isMock + "&stoken=" + SharedPreferencesUtil.getStoken(), null, listener, tag);
	}

	public void reportDeviceId(String deviceId, String location, Response.Listener listener, Object tag) {
		// Builds the same body as the ResponseListener reportDeviceId, leaving out location when
		// it is null.
		Map<String, String> params = new HashMap<>();
		params.put("tid", deviceId);
		if (null != location) {
			params.put("location", location);
		}
		requestJson("https://service.example/api/updateMachine.do?stoken=" + SharedPreferencesUtil.getStoken()
				+ "&oldResp=true", params, listener, tag);
	}

	/**
	 * Sends the request through NetworkManager instead of RequestManager, with no bean class: the
	 * raw body comes back and is turned into a JSONObject here.
	 */
	private void requestJson(String url, Map<String, String> params, final Response.Listener listener, Object tag) {
		NetworkManager.getInstance().request(new NetworkManager.Params(url, params, false, new IAnyAsyncCallback() {
			@Override
			public void onSuccess(final AnyResponse response) {
				// The network callback may run off the main thread; posting to a Handler on the
				// main looper lets the listener update views safely.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							// The response data is cast to String and the whole body becomes the
							// JSONObject, so callers read fields themselves instead of getting a
							// parsed bean.
							listener.onResponse(new JSONObject((String) response.getData()));
						} catch (JSONException e) {
							// 不是JSON的响应不回调
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable t) {
			}
		}, tag, false, null));
	}

}
