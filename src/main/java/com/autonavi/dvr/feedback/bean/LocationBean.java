/*
 * Holds one longitude/latitude point with its time text; the fields have no accessors, so toString
 * is the only way their values are exposed.
 */
package com.autonavi.dvr.feedback.bean;

public class LocationBean {
	/**经度*/
	private double lng;
	/**纬度*/
	private double lat;
	private String time;
	
	public LocationBean(double lng, double lat, String time) {
		super();
		this.lng = lng;
		this.lat = lat;
		this.time = time;
	}

	@Override
	public String toString() {
		return "LocationBean{"
				+ "lng=" + lng 
				+ ", lat=" + lat
				+ ", time='" + time + '\'' 
				+ '}';
	}
}
