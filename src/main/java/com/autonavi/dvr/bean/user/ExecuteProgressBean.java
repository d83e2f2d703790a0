/*
 * Summarizes a user's collection progress: a risk level with its text description, total,
 * unfinished and average miles, the next check time, and a per-day list of DayFinishMileBean
 * entries. The class is Serializable and so is its list element type, so the whole object can be
 * serialized as long as the list implementation supports it.
 */
package com.autonavi.dvr.bean.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExecuteProgressBean implements Serializable {
    /**
     * riskLevel and riskLevelDesc are set independently, and nothing ties the text to the number.
     */
    private int riskLevel;
    private String riskLevelDesc;
    private float totalMiles;
    private float unFinishedMiles;
    private float averageMiles;

    private long nextCheckTime;
    /**
     * Gson fills this list from the JSON key "dayCollectProgress"; the list stays null if that key
     * is missing.
     */
    @SerializedName("dayCollectProgress")
    private List<DayFinishMileBean> weekProgress;

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getRiskLevelDesc() {
        return riskLevelDesc;
    }

    public void setRiskLevelDesc(String riskLevelDesc) {
        this.riskLevelDesc = riskLevelDesc;
    }

    public long getNextCheckTime() {
        return nextCheckTime;
    }

    public void setNextCheckTime(long nextCheckTime) {
        this.nextCheckTime = nextCheckTime;
    }

    public float getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(float totalMiles) {
        this.totalMiles = totalMiles;
    }

    public float getUnFinishedMiles() {
        return unFinishedMiles;
    }

    public void setUnFinishedMiles(float unFinishedMiles) {
        this.unFinishedMiles = unFinishedMiles;
    }

    public float getAverageMiles() {
        return averageMiles;
    }

    public void setAverageMiles(float averageMiles) {
        this.averageMiles = averageMiles;
    }

    public List<DayFinishMileBean> getWeekProgress() {
        return weekProgress;
    }

    public void setWeekProgress(List<DayFinishMileBean> weekProgress) {
        this.weekProgress = weekProgress;
    }
}
