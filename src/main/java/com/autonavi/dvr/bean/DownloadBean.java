/*
 * Serializable pair of an int taskPid and an int status, with the constants below naming the
 * status values -1, 0 and 1.
 */
package com.autonavi.dvr.bean;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadBean implements Serializable{

	/**
	 * Retained only in source, so it leaves no trace at run time and adds no checks to status.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface retentionRoadNetworkStatus {}

	public static final int DOWNLOAD_FAILED = -1;
	public static final int UDDOWNLOADED = 0;
	public static final int DOWNLOAD_COMPLETE = 1;

	private int taskPid;

	/**
	 * A new bean starts at 0, which equals UDDOWNLOADED.
	 */
	private int status;

	public int getTaskPid() {
		return taskPid;
	}

	public void setTaskPid(int taskPid) {
		this.taskPid = taskPid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private static final long serialVersionUID = 206489317258142331L;

}
