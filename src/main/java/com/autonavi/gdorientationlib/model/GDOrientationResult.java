/*
 * Holds one orientation reading: a device posture, a three-element degree array, a lux value,
 * three queue strings and separate y and z degrees. The object owns its degree array: setResult
 * copies values into it, but getResult hands out that same array, so a caller changing the
 * returned array changes this result.
 */
package com.autonavi.gdorientationlib.model;

import com.autonavi.gdorientationlib.calculator.DevicePosture;

public class GDOrientationResult {

	private DevicePosture orientation;
	private int[] degrees = new int[3];
	private double lux;
	private String xDegreeQueue;
	private String yDegreeQueue;
	private String zDegreeQueue;
	private int yDegree;
	private int zDegree;

	public double getLux() {
		return lux;
	}

	public DevicePosture getOrientation() {
		return orientation;
	}

	public int[] getResult() {
		return degrees;
	}

	public String getxDegreeQueue() {
		return xDegreeQueue;
	}

	public int getyDegree() {
		return yDegree;
	}

	public String getyDegreeQueue() {
		return yDegreeQueue;
	}

	public int getzDegree() {
		return zDegree;
	}

	public String getzDegreeQueue() {
		return zDegreeQueue;
	}

	public void setLux(double loux) {
		this.lux = loux;
	}

	public void setOrientation(DevicePosture orientation) {
		this.orientation = orientation;
	}

	/**
	 * Copies exactly three elements; a shorter array throws IndexOutOfBoundsException, null throws
	 * NullPointerException, and extra elements are ignored.
	 */
	public void setResult(int[] result) {
		System.arraycopy(result, 0, degrees, 0, degrees.length);

	}

	public void setxDegreeQueue(String xQueue) {
		this.xDegreeQueue = xQueue;
	}

	public void setyDegree(int yDegree) {
		this.yDegree = yDegree;
	}

	public void setyDegreeQueue(String yQueue) {
		this.yDegreeQueue = yQueue;
	}

	public void setzDegree(int zDegree) {
		this.zDegree = zDegree;
	}

	public void setzDegreeQueue(String zQueue) {
		this.zDegreeQueue = zQueue;
	}

	@Override
	public String toString() {
		// Shows only the first degree, the lux value and the x queue string.
		return "x:" + degrees[0] + " lux:" + this.lux + " xDegressQueue:"
				+ this.getxDegreeQueue();
	}

}
