/*
 * Public totals cashin_cny and cashout_cny for the period chosen by type.
 */
package com.autonavi.dvr.model;

public class UserIncome {
	public double cashin_cny = 0;
	public double cashout_cny = 0;
	/**
	 * Starts at 0, which lies outside the listed codes.
	 */
	public int type = 0;//1:天2:周3:月,4:总
}
