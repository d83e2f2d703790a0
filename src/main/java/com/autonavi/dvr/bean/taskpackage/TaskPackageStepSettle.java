/*
 * Holds the settlement figures for one task package. For each of the new, report, reward and
 * active categories it keeps miles, a unit price and a total price, and it also holds discard,
 * plus, subsidy, finish-rate, gross-income and info-point values and a list of UpdateTaskStep
 * items. Every accessor only copies a value in or out. Nothing here multiplies miles by a unit
 * price or adds the totals into grossIncome, so callers must keep those figures consistent
 * themselves.
 */
package com.autonavi.dvr.bean.taskpackage;

import com.autonavi.dvr.bean.UpdateTaskStep;

import java.util.List;

public class TaskPackageStepSettle {
    private long pid;
    /**
     * The explicit 0.0f initializers equal Java's default for float, so an instance that is never
     * filled reports zero for every amount.
     */
    private float newMiles = 0.0f;
    private float newUnitPrice = 0.0f;
    private float newTotalPrice = 0.0f;
    private float reportMiles = 0.0f;
    private float reportUnitPrice = 0.0f;
    private float reportTotalPrice = 0.0f;
    private float rewardMiles = 0.0f;
    private float rewardUnitPrice = 0.0f;
    private float rewardTotalPrice = 0.0f;
    private float activeMiles = 0.0f;
    private float activeTotalPrice = 0.0f;
    private float activeUnitPrice = 0.0f;
    private float discardRate = 0.0f;
    private float discardPrice = 0.0f;
    private float plusPrice = 0.0f;
    private float subsidyTotalPrice = 0.0f;
    /**
     * finishRate, grossIncome and infoPointRate have no initializer but still start at zero by
     * language default.
     */
    private float finishRate;
    /**
     * Null until setUpdateTaskStepList is called; readers must handle null as well as an empty
     * list.
     */
    private List<UpdateTaskStep> updateTaskStepList;

    /**
     * The only double field in the class; the other rates and amounts here are float.
     */
    private double infoPointRate;

    private float grossIncome;

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public float getGrossIncome() {
        return grossIncome;
    }

    public void setGrossIncome(float grossIncome) {
        this.grossIncome = grossIncome;
    }

    public float getFinishRate() {
        return finishRate;
    }

    public void setFinishRate(float finishRate) {
        this.finishRate = finishRate;
    }

    public float getNewMiles() {
        return newMiles;
    }

    public void setNewMiles(float newMiles) {
        this.newMiles = newMiles;
    }

    public float getNewUnitPrice() {
        return newUnitPrice;
    }

    public void setNewUnitPrice(float newUnitPrice) {
        this.newUnitPrice = newUnitPrice;
    }

    public float getNewTotalPrice() {
        return newTotalPrice;
    }

    public void setNewTotalPrice(float newTotalPrice) {
        this.newTotalPrice = newTotalPrice;
    }

    public float getReportMiles() {
        return reportMiles;
    }

    public void setReportMiles(float reportMiles) {
        this.reportMiles = reportMiles;
    }

    public float getReportUnitPrice() {
        return reportUnitPrice;
    }

    public void setReportUnitPrice(float reportUnitPrice) {
        this.reportUnitPrice = reportUnitPrice;
    }

    public float getReportTotalPrice() {
        return reportTotalPrice;
    }

    public void setReportTotalPrice(float reportTotalPrice) {
        this.reportTotalPrice = reportTotalPrice;
    }

    public float getRewardMiles() {
        return rewardMiles;
    }

    public void setRewardMiles(float rewardMiles) {
        this.rewardMiles = rewardMiles;
    }

    public float getRewardUnitPrice() {
        return rewardUnitPrice;
    }

    public void setRewardUnitPrice(float rewardUnitPrice) {
        this.rewardUnitPrice = rewardUnitPrice;
    }

    public float getRewardTotalPrice() {
        return rewardTotalPrice;
    }

    public void setRewardTotalPrice(float rewardTotalPrice) {
        this.rewardTotalPrice = rewardTotalPrice;
    }

    public float getDiscardRate() {
        return discardRate;
    }

    public void setDiscardRate(float discardRate) {
        this.discardRate = discardRate;
    }

    public float getDiscardPrice() {
        return discardPrice;
    }

    public void setDiscardPrice(float discardPrice) {
        this.discardPrice = discardPrice;
    }

    /**
     * Returns the same list object that was passed to the setter, so changes made through either
     * reference are seen through both.
     */
    public List<UpdateTaskStep> getUpdateTaskStepList() {
        return updateTaskStepList;
    }

    /**
     * Stores the caller's list reference as given, without copying it or checking it for null.
     */
    public void setUpdateTaskStepList(List<UpdateTaskStep> updateTaskStepList) {
        this.updateTaskStepList = updateTaskStepList;
    }

    public float getActiveUnitPrice() {
        return activeUnitPrice;
    }

    public void setActiveUnitPrice(float activeUnitPrice) {
        this.activeUnitPrice = activeUnitPrice;
    }

    public float getActiveMiles() {
        return activeMiles;
    }

    public void setActiveMiles(float activeMiles) {
        this.activeMiles = activeMiles;
    }

    public float getActiveTotalPrice() {
        return activeTotalPrice;
    }

    public void setActiveTotalPrice(float activeTotalPrice) {
        this.activeTotalPrice = activeTotalPrice;
    }

    public float getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(float plusPrice) {
        this.plusPrice = plusPrice;
    }

    public float getSubsidyTotalPrice() {
        return subsidyTotalPrice;
    }

    public void setSubsidyTotalPrice(float subsidyTotalPrice) {
        this.subsidyTotalPrice = subsidyTotalPrice;
    }

    public double getInfoPointRate() {
        return infoPointRate;
    }

    public void setInfoPointRate(double infoPointRate) {
        this.infoPointRate = infoPointRate;
    }
}
