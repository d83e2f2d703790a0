/*
 * Builds comma-separated log records of three kinds (video lock, device operation and program
 * error). It passes each one to the inherited write method with a matching LogType, and also
 * echoes it to Android logcat under one fixed app tag. The public methods only assemble the text.
 * The private write helpers do the double output. Lock and operate records include the user name
 * read from SharedPreferences.
 */
package com.autonavi.dvr.log;

import android.os.Build;

import com.autonavi.common.log.Log;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.utils.CommonUtil;
import com.autonavi.dvr.utils.Utils;

public class LogBiz extends Log {
	// log调试用的app标签
	private static final String APP_TAG = "DvRecorder";

	public LogBiz(String tag) {
		super(tag);
	}

	/**
	 * 锁定视频日志，末尾附加当前登录的用户名
	 * 
	 * @param starttime 视频开始时间
	 * @param Endtime 视频结束时间
	 * @param type 锁定类型
	 * @param result 锁定结果
	 */
	public void lock(long starttime, long Endtime, int type, int result) {
		String msg = "" + starttime + ",";
		// This overload leaves an empty field where the location would go, so both overloads
		// produce the same six fields; e.g. 100, 200, 1, 0 gives "100,200,1,0,,<user name>".
		msg += Endtime + "," + type + "," + result + ","+ "," +SharedPreferencesUtil.getUserName("userinfo_username");
		writeLockLog(msg);
	}
	
	public void lock(long starttime, long Endtime, int type, int result, String location) {
		String msg = "" + starttime + ",";
		msg += Endtime + "," + type + "," + result + "," + location	+ ","+ SharedPreferencesUtil.getUserName("userinfo_username");
		writeLockLog(msg);
	}

	/**
	 * 设备操作日志：用户名、设备型号、软件版本号、系统版本号、设备号，之后是传入的参数
	 * 
	 * @param operate 操作的功能模块名
	 * @param detail 具体操作描述
	 * @param param1 附加参数
	 * @param param2 附加参数
	 */
	public void operate(String operate, String detail,
			String param1, String param2) {
		
		String msg = "";
		msg += SharedPreferencesUtil.getUserName("userinfo_username") + "," ;
		msg += Build.MODEL + "," ;
		msg += Utils.getVersion() + "," ;
		msg += Build.VERSION.RELEASE 	 + "," ;
		msg += CommonUtil.getDeviceId()  + "," ;
		// Note that detail is written before operate, the reverse of the parameter order; null
		// parameters become the text "null" through string concatenation.
		msg += detail 					 + "," ;
		msg += operate  				 + "," ;
		msg += param1 					 + "," ;
		msg += param2    ;
		
		writeOperateLog(msg);
	}

	/**
	 * 程序错误日志
	 * 
	 * @param msg 错误主体信息
	 */
	public void appError(String msg, Throwable paramThrowable) {
		// The tag is prefixed with no separator between it and the message.
		String msgString = getTag() + msg;
		writeErrorLog(msgString, paramThrowable);
	}

	/**
	 * 锁定日志
	 * 
	 * @param msg
	 */
	private void writeLockLog(String msg) {
		android.util.Log.d(APP_TAG, msg);
		this.write(msg, null, LogType.LOCK);
	}

	/**
	 * 操作日志
	 * 
	 * @param msg
	 */
	private void writeOperateLog(String msg) {
		android.util.Log.d(APP_TAG, msg);
		this.write(msg, null, LogType.OPERATE);
	}

	/**
	 * writeErrorLog
	 * 
	 * @param Msg
	 */
	private void writeErrorLog(String Msg, Throwable ps2) {
		// Errors go to logcat at error level, while lock and operate records use debug level.
		android.util.Log.e(APP_TAG, Msg);
		this.write(Msg, ps2, LogType.ERROR);
	}
}
