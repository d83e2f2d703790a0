package com.autonavi.donwloader.interfaces;

/**
 * Callback that returns task download status details
 */
public interface IDownloadCallback<Bean> {

	/**
	 * Callback is executed when download is added status waiting for download
	 * 
	 */
	void onWaiting(Bean bean);

	/**
	 * The callback will be executed when the download is actually started
	 * 
	 */
	void onStart(Bean bean);

	/**
	 * The download progress, possibly never executed, can be considered as net restore
	 * 
	 */
	void onProgress(Bean bean, float progress);

	/**
	 * After downloading the callback is executed, abnormal download will be terminated directly.
	 * 
	 */
	void onSuccess(Bean bean);

	/**
	 * Exception is executed after callback is stored
	 */
	void onError(Bean bean, Throwable error);

	/**
	 * Initiate a callback from the suspended, and need to wait again.
	 */
	void onForceStop(Bean bean);

}
