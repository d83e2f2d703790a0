/*
 * Serializable record of one track upload task as shown in the upload list, carrying identity,
 * display strings, group placement, progress, size counters and an integer status code from NORMAL
 * to UPLOAD_SUCCESS.
 */
package com.autonavi.dvr.mytaskpackages.upload.view;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TrackUploadDataBean implements Serializable{

	/**
	 * Fixed so serialized instances stay readable while the field layout is compatible; changing
	 * it makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 2423590349616318812L;
	/**
	 * 任务上传数据
	 */
	private String pId;
	private String groupName ;// 分组名称
	private String taskId; // 该次上传的任务ID
	private String fileName; // 文件名称
	private String taskName; // 任务名称
	/**
	 * Kept as a preformatted string; the adapter shows it as text without parsing it.
	 */
	private String taskSize; // 任务大小
	private String taskDate; // 任务创建的时间
	private int groupLength ;// group的大小
	private int taskClass; // 前后级
	/**
	 * The adapter appends % straight to this value, so it holds a percentage such as 42.5 rather
	 * than a fraction; at 0 or below, waiting and unknown statuses show the waiting text.
	 */
	private double taskProgress;
	/**
	 * A new bean holds 0, which matches no constant, so the adapter's default branch treats it
	 * like a waiting item.
	 */
	private int uploadStatus; // 任务上传状态 // TrackUploadStatus

	private long totalFileSize; // 总文件大小信息
	private long uploadedFileSize; // 已传输的大小信息
	private long remainderSize; // 剩余文件大小

	/**
	 * Codes run 1 to 6; the adapter gives each of 2 to 6 its own branch, and NORMAL falls to its
	 * default branch.
	 */
	public static final int NORMAL = 1 ; // 默认状态

	public static final int WAITING_FOR_UPLOAD = 2;
	public static final int UPLOADING = 3;
	public static final int UPLOAD_STOP = 4;
	public static final int UPLOAD_FAILED = 5;
	public static final int UPLOAD_SUCCESS = 6;

	private int groupId;
	/**
	 * Not derived from any list index; it and groupLength are set by the caller and both default
	 * to 0.
	 */
	private int itemPositionInGroup ; // 某个Item的位置信息

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskSize() {
		return taskSize;
	}

	public void setTaskSize(String taskSize) {
		this.taskSize = taskSize;
	}

	public String getTaskDate() {
		return taskDate;
	}

	public void setTaskDate(String taskDate) {
		this.taskDate = taskDate;
	}

	public double getTaskProgress() {
		return taskProgress;
	}

	public void setTaskProgress(double taskProgress) {
		this.taskProgress = taskProgress;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getTaskClass() {
		return taskClass;
	}

	public void setTaskClass(int tackClass) {
		this.taskClass = tackClass;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getItemPositionInGroup() {
		return itemPositionInGroup;
	}

	public void setItemPositionInGroup(int itemPositionInGroup) {
		this.itemPositionInGroup = itemPositionInGroup;
	}

	public int getGroupLength() {
		return groupLength;
	}

	public void setGroupLength(int groupLength) {
		this.groupLength = groupLength;
	}

	public long getTotalFileSize() {
		return totalFileSize;
	}

	public void setTotalFileSize(long totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

	public long getUploadedFileSize() {
		return uploadedFileSize;
	}

	public void setUploadedFileSize(long uploadedFileSize) {
		this.uploadedFileSize = uploadedFileSize;
	}

	public long getRemainderSize() {
		return remainderSize;
	}

	public void setRemainderSize(long remainderSize) {
		this.remainderSize = remainderSize;
	}

	/**
	 * 任务上传状态注释
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface TrackUploadStatus {
	}

}
