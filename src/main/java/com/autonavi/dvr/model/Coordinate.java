/*
 * Plain pair of public lat and lon doubles, both 0 until assigned, with no checks or behavior.
 */
package com.autonavi.dvr.model;

/**
 * 用于存储的记录点的经纬度信息
 */
public class Coordinate {
	public double lat;
	public double lon;
}
