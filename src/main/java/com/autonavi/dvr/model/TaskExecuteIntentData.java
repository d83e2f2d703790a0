/*
 * Serializable holder of a task class, a coordinate, a task package id, the task packages, an area
 * code and a content description, with pids derived from the packages in getPids. Serializing it
 * also serializes taskPackages, so at runtime the list and its TaskPackageBean elements must be
 * serializable or NotSerializableException is thrown.
 */
package com.autonavi.dvr.model;

import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;

import java.io.Serializable;
import java.util.List;

public class TaskExecuteIntentData implements Serializable{

	private static final long serialVersionUID = 1L;
	private int taskClass;
	private long taskPackageId;
	/**
	 * Starts as an empty array so getPids never returns null.
	 */
	private long[] pids =new long[0];
	private double latitude;
	private double longitude;
	private List<TaskPackageBean> taskPackages ;
	private String adcode;
	private String collectContentDesc;
	
	/**
	 * Sets every field except pids; latitude comes before longitude and both come before
	 * taskPackageId, unlike the field order.
	 */
	public TaskExecuteIntentData(int taskClass, double latitude,
			double longitude, long taskPackageId,List<TaskPackageBean> taskPackages, String adcode,String collectContentDesc) {
		super();
		this.taskClass = taskClass;
		this.latitude = latitude;
		this.longitude = longitude;
		this.taskPackageId = taskPackageId;
		this.taskPackages = taskPackages;
		this.adcode = adcode;
		this.collectContentDesc = collectContentDesc;
	}
	
	public int getTaskClass() {
		return taskClass;
	}
	public void setTaskClass(int taskClass) {
		this.taskClass = taskClass;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public long getTaskPackageId() {
		return taskPackageId;
	}
	public void setTaskPackageId(long taskPackageId) {
		this.taskPackageId = taskPackageId;
	}

	public List<TaskPackageBean> getTaskPackages() {
		return taskPackages;
	}

	public void setTaskPackages(List<TaskPackageBean> taskPackages) {
		this.taskPackages = taskPackages;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	/**
	 * Rebuilds pids from taskPackages on each call, index by index, and a null package leaves 0 at
	 * its place, so packages [id 5, null, id 9] give [5, 0, 9]; with null or empty taskPackages
	 * the previous array is returned, either the empty one or one built by an earlier call.
	 */
	public long[] getPids() {
		
		if (taskPackages!=null&&taskPackages.size()>0) {
			
			pids = new long[taskPackages.size()];
			for (int i = 0; i < taskPackages.size(); i++) {
				TaskPackageBean taskPackage = taskPackages.get(i);
				if(taskPackage != null) {
					long id = taskPackage.getId();
					pids[i] = id;
				}
			}
		}
		return pids;
	}

	public String getCollectContentDesc() {
		return collectContentDesc;
	}

	public void setCollectContentDesc(String collectContentDesc) {
		this.collectContentDesc = collectContentDesc;
	}
	
}
