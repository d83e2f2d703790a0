/*
 * Holds the state of one recorded file: its identity, upload flag and sizes, selection mark,
 * mileage figures and invalid reason, owner, device and task id, plus four generic string slots.
 * All fields are private and reached through getters and setters. The class does no computation
 * and no checks, so keeping the fields consistent with each other is up to its callers.
 */
package com.autonavi.dvr.data;

public class UploadState {
	
	private String id;
	/**
	 * 文件名称
	 */
	private String fileName;
	/**
	 * 当前文件上传状态。包括: "magicbox是否上传完成"、 "TOP是否上传完成"、"是否已加入上传队列"；
	 */
	private String uploadStateFlag;
	
	/**
	 * The getter is isSelect and the setter is setSelect, following the boolean bean naming
	 * pattern.
	 */
	private boolean isSelect;
	
	/**
	 * Current and total size are plain longs with no check, so nothing here keeps current at or
	 * below total, and a caller dividing them to get progress must guard against a total of 0.
	 */
	private long mCurrentFileSize;
	private long mTotalFileSize;
	
	private String milState;
	
	private float tlMileage;
	
	private float validMileage;
	
	private String invalReason;
	
	private String outDateString;
	
	
	
	
	public String getTaskPid() {
		return taskPid;
	}
	public void setTaskPid(String taskPid) {
		this.taskPid = taskPid;
	}

	/**
	 * The field is declared after its accessors; field order has no effect in Java.
	 */
	private String taskPid;
	
	/**
	 * Four free string slots that this class neither reads nor interprets.
	 */
	private String value0;
	private String value1;
	private String value2;
	private String value3;
	
	
	
	public String getValue0() {
		return value0;
	}
	public void setValue0(String value0) {
		this.value0 = value0;
	}
	public String getValue1() {
		return value1;
	}
	public void setValue1(String value1) {
		this.value1 = value1;
	}
	public String getValue2() {
		return value2;
	}
	public void setValue2(String value2) {
		this.value2 = value2;
	}
	public String getValue3() {
		return value3;
	}
	public void setValue3(String value3) {
		this.value3 = value3;
	}
	public String getOutDateString() {
		return outDateString;
	}
	public void setOutDateString(String outDateString) {
		this.outDateString = outDateString;
	}
	public String getInvalReason() {
		return invalReason;
	}
	public void setInvalReason(String invalReason) {
		this.invalReason = invalReason;
	}
	public float getTlMileage() {
		return tlMileage;
	}
	public void setTlMileage(float tlMileage) {
		this.tlMileage = tlMileage;
	}
	public float getValidMileage() {
		return validMileage;
	}
	public void setValidMileage(float validMileage) {
		this.validMileage = validMileage;
	}
	public String getMilState() {
		return milState;
	}
	public void setMilState(String milState) {
		this.milState = milState;
	}
	/**
	 * The accessor names keep the field's m prefix (getmCurrentFileSize), so any lookup by
	 * property name must use that spelling.
	 */
	public long getmCurrentFileSize() {
		return mCurrentFileSize;
	}
	public void setmCurrentFileSize(long mCurrentFileSize) {
		this.mCurrentFileSize = mCurrentFileSize;
	}
	public long getmTotalFileSize() {
		return mTotalFileSize;
	}
	public void setmTotalFileSize(long mTotalFileSize) {
		this.mTotalFileSize = mTotalFileSize;
	}
	public boolean isSelect() {
		return isSelect;
	}
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * 使用一键采集设备的物理地址，即mac_address，在uploadingFileList视图下默认显示
	 */
	private String macAddress;
	/**
	 * 真实用户
	 */
	private String userName;
	/**
	 * 文件总里程公里数*
	 */
	private float totaleMileage;
	/**
	 * 点位总个数*
	 */
	private int pointNum;
	/**
	 * 照片总个数*
	 */
	private int photoNum;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * The accessor names keep the field's spelling, totaleMileage.
	 */
	public float getTotaleMileage() {
		return totaleMileage;
	}
	public void setTotaleMileage(float totaleMileage) {
		this.totaleMileage = totaleMileage;
	}
	public int getPointNum() {
		return pointNum;
	}
	public void setPointNum(int pointNum) {
		this.pointNum = pointNum;
	}
	public int getPhotoNum() {
		return photoNum;
	}
	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUploadStateFlag() {
		return uploadStateFlag;
	}
	public void setUploadStateFlag(String uploadStateFlag) {
		this.uploadStateFlag = uploadStateFlag;
	}
	
	
	
}
