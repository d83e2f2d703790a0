/*
 * Data of one feedback entry: its type, contact, description, title and tip as strings, a position
 * as float lon and lat, and a list of picture paths. The fields are set and read through getters
 * and setters with no logic.
 */
package com.autonavi.dvr.model;

import java.util.List;

public class FeedQuestion {

	private String feedBackType;
	private String feedBackContact;
	private String feedBackDes;
	private String feedBackTitle;
	private String feedBackTip;
	/**
	 * Stored as float, so for a value near 116 the gap between adjacent floats is 2^-17, about
	 * 7.6e-6.
	 */
	private float lon;
	private float lat;
	private List<String> picPathList;

	public String getFeedBackDes() {
		return feedBackDes;
	}

	public void setFeedBackDes(String feedBackDes) {
		this.feedBackDes = feedBackDes;
	}

	public String getFeedBackType() {
		return feedBackType;
	}

	public void setFeedBackType(String feedBackType) {
		this.feedBackType = feedBackType;
	}

	public String getFeedBackTip() {
		return feedBackTip;
	}

	public void setFeedBackTip(String feedBackTip) {
		this.feedBackTip = feedBackTip;
	}

	public String getFeedBackTitle() {
		return feedBackTitle;
	}

	public void setFeedBackTitle(String feedBackTitle) {
		this.feedBackTitle = feedBackTitle;
	}

	public String getFeedBackContact() {
		return feedBackContact;
	}

	public void setFeedBackContact(String feedBackContact) {
		this.feedBackContact = feedBackContact;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public List<String> getPicPathList() {
		return picPathList;
	}

	/**
	 * Keeps the caller's list reference; picPathList is null until this is called.
	 */
	public void setPicPathList(List<String> picPathList) {
		this.picPathList = picPathList;
	}

}
