/*
 * Holds a track's id, valid and total mileage, state and error text as parsed by Gson. Each
 * @SerializedName ties a field to a lowercase JSON key such as trkid or errorinfo, so renaming a
 * Java field keeps the mapping but changing an annotation changes the key that is read.
 */
package com.autonavi.dvr.bean;

import com.google.gson.annotations.SerializedName;

public class TrackBean {

    @SerializedName("trkid")
    private String trackId;//轨迹编号
    /**
     * When the JSON lacks validmiles or totalmiles, Gson leaves the double at its default 0.0, and
     * state likewise stays 0.
     */
    @SerializedName("validmiles")
    private double validMiles;//有效里程
    @SerializedName("totalmiles")
    private double totalMiles;//总里程
    @SerializedName("state")
    private int state;//轨迹状态
    @SerializedName("errorinfo")
    private String invalidReason;//无效原因

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public double getValidMiles() {
        return validMiles;
    }

    public void setValidMiles(double validMiles) {
        this.validMiles = validMiles;
    }

    public double getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(double totalMiles) {
        this.totalMiles = totalMiles;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getInvalidReason() {
        return invalidReason;
    }

    public void setInvalidReason(String invalidReason) {
        this.invalidReason = invalidReason;
    }
}
