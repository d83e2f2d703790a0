/*
 * Holds the ids of a task and its task package as strings together with the task class, all set in
 * the constructor and replaceable through setters.
 */
package com.autonavi.dvr.model;

public class UploadTask {
	
	private String taskId;
	/**
	 * A String here, while TaskExecuteIntentData keeps the package id as a long.
	 */
	private String taskPackageId;
	private int taskClass;
	
	
	public UploadTask(String taskId, String taskPackageId, int taskClass) {
		this.taskId = taskId;
		this.taskPackageId = taskPackageId;
		this.taskClass = taskClass;
	}
	
	

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskPackageId() {
		return taskPackageId;
	}

	public void setTaskPackageId(String taskPackageId) {
		this.taskPackageId = taskPackageId;
	}

	public int getTaskClass() {
		return taskClass;
	}

	public void setTaskClass(int taskClass) {
		this.taskClass = taskClass;
	}
	
	
	
}
