/*
 * Carries one track's mileage record as strings: total and valid kilometres, a state code, the
 * track id and a comma-separated list of invalid-reason codes. The fields are public and are also
 * exposed through getters and setters, so both kinds of access reach the same values.
 */
package com.autonavi.dvr.data;

public class MileageInfo {

	/**
	 * 失效原因。以英文逗号做分隔符，举例：“1,4,6,12”
	 */
	public String invalidReason;
	/**
	 * 有效公里数*
	 */
	public String validmiles;
	/**
	 * 总公里数*
	 */
	public String totalmiles;
	/**
	 * 里程状态,需要对应成文字描述。1：可用 2：待审核 3：已失效。*
	 */
	public String state;
	/**
	 * 轨迹ID*
	 */
	public String trkid;
	
	public String getInvalidReason() {
		return invalidReason;
	}
	public void setInvalidReason(String invalidReason) {
		this.invalidReason = invalidReason;
	}
	public String getValidmiles() {
		return validmiles;
	}
	public void setValidmiles(String validmiles) {
		this.validmiles = validmiles;
	}
	public String getTotalmiles() {
		return totalmiles;
	}
	public void setTotalmiles(String totalmiles) {
		this.totalmiles = totalmiles;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTrkid() {
		return trkid;
	}
	public void setTrkid(String trkid) {
		this.trkid = trkid;
	}
	
	
}
