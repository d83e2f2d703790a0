/*
 * Holds one road for drawing: its polyline points, the attributes taken from the road data
 * (direction, level, validity), the matching values computed for a task, and task figures such as
 * lock state, mileage, package and prices. RoadDBManager and RoadManager fill every field through
 * the constructor. They take the road values from a database row or a network attribute and the
 * task values from a TaskBean. The nested TaskLevel enum maps the task level codes 400 to 405 to
 * named constants.
 */
package com.autonavi.dvr.render.road;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class RoadBean {
	// ------ 图源数据 ------ //
	private long roadId;// 道路ID
	private int direction;// 原道路方向（链接方向）
	private int directionTask;// 计算得出的道路方向（计算方向）
	private int level;// 原道路等级
	private int levelTask;// 计算等级

	private boolean isValid;// 原是否有效
	private boolean isValidTask;// 计算是否有效

	/**
	 * Stored by reference. The managers may hand the same list to several beans for one road, so a
	 * change made through one bean shows in the others.
	 */
	private List<LatLng> latLngs;// 画线点

	private int failCode;// 失败code
	private int type;// 道路类型

	// ------ 任务数据 ------ //
	private int isLocked;// 是否锁定
	private double mileage;// 采集量
	private long packageId;// 采集包
	private double plusPrice;// 加价（元）
	/**
	 * Both managers pass 0 here, so it stays 0 unless setTotalPrice is called.
	 */
	private double totalPrice;// 此条道路总价格

	public RoadBean(long roadId, int direction, int directionTask, int level, int levelTask, boolean isValid, boolean isValidTask, List<LatLng> latLngs, int isLocked, double mileage, long packageId, double plusPrice, double totalPrice, int failCode, int type) {
		this.roadId = roadId;
		this.direction = direction;
		this.directionTask = directionTask;
		this.level = level;
		this.levelTask = levelTask;

		this.isValid = isValid;
		this.isValidTask = isValidTask;

		this.latLngs = latLngs;

		this.isLocked = isLocked;
		this.mileage = mileage;
		this.packageId = packageId;
		this.plusPrice = plusPrice;
		this.totalPrice = totalPrice;

		this.failCode = failCode;
		this.type = type;
	}

	public long getRoadId() {
		return roadId;
	}

	public void setRoadId(long roadId) {
		this.roadId = roadId;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirectionTask() {
		return directionTask;
	}

	public void setDirectionTask(int directionTask) {
		this.directionTask = directionTask;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevelTask() {
		return levelTask;
	}

	/**
	 * Takes an enum but stores only its code, so getLevelTask returns an int; for example,
	 * TASK_MAJOR stores 405. A null argument throws NullPointerException.
	 */
	public void setLevelTask(TaskLevel level) {
		this.levelTask = level.value();
	}

	/**
	 * 道路的原始数据是否可用
	 */
	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	/**
	 * 道路的计算结果是否可用
	 */
	public boolean isValidTask() {
		return isValidTask;
	}

	public void setValidTask(boolean isValidTask) {
		this.isValidTask = isValidTask;
	}

	public List<LatLng> getLatLngs() {
		return latLngs;
	}

	public void setLatLngs(List<LatLng> latLngs) {
		this.latLngs = latLngs;
	}

	public int getFailCode() {
		return failCode;
	}

	public void setFailCode(int failCode) {
		this.failCode = failCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsLocked() {
		return isLocked;
	}

	public void setIsLocked(int isLocked) {
		this.isLocked = isLocked;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public long getPackageId() {
		return packageId;
	}

	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}

	public double getPlusPrice() {
		return plusPrice;
	}

	public void setPlusPrice(double plusPrice) {
		this.plusPrice = plusPrice;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	/**
	 * 任务道路等级枚举
	 */
	public enum TaskLevel {
		/** 轻微 */
		TASK_LIGHT(400),
		/** 易选错 */
		TASK_ERROR_SELECT(401),
		/** 易错 */
		TASK_ERROR(402),
		/** 个性化 */
		TASK_PERSONAL(403),
		/** 失效 */
		TASK_INVALID(404),
		/** 重大 */
		TASK_MAJOR(405);

		private int value = 0;

		private TaskLevel(int value) {
			this.value = value;
		}

		/**
		 * Adds a lookup by code beside the enum's built-in valueOf(String). Any code outside 400
		 * to 405 returns null instead of throwing, so callers must check the result.
		 */
		public static TaskLevel valueOf(int value) {
			switch (value) {
			case 400:
				return TASK_LIGHT;
			case 401:
				return TASK_ERROR_SELECT;
			case 402:
				return TASK_ERROR;
			case 403:
				return TASK_PERSONAL;
			case 404:
				return TASK_INVALID;
			case 405:
				return TASK_MAJOR;
			default:
				return null;
			}
		}

		public int value() {
			return this.value;
		}
	}
}
