/*
 * Callbacks a wakeup client implements to receive results, error codes, cancellation, and the
 * start and end of listening.
 */
package com.cyrano.voicewakeuper;

import unnamed.WakeupResult;

public interface CyranoVoiceWakeuperListener {
	/**
	 * 结果处理
	 * */
	public void onWakeuperResult(WakeupResult result);
	
	/**
	 * 初始化失败
	 * */
	public void onWakeuperError(int error);
	
	/**
	 * 取消识别
	 * */
	public void onWakeuperCanceled();
	
	/**
	 * 开始录音
	 * */
	public void onWakeuperBeginOfSpeech();
	
	/**
	 * 识别结束
	 * */
	public void onWakeuperStopListening();

}
