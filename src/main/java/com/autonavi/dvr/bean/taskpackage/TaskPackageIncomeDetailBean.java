/*
 * Carries one task package's income breakdown as received in JSON. Gson's @SerializedName
 * annotations bind server keys such as "settleValue", "updateMiles" and "newMiles" onto
 * differently named Java fields, so for most amounts the JSON key and the getter name differ. pid
 * and packageName have no annotation and are matched by their own field names. The accessors only
 * read and write the fields and derive nothing, so totalIncome is whatever value was parsed, not a
 * sum of the other amounts.
 */
package com.autonavi.dvr.bean.taskpackage;

import com.google.gson.annotations.SerializedName;

public class TaskPackageIncomeDetailBean {
    /**
     * 任务ID
     */
    private long pid;
    /*
     * 任务名称
     */
    private String packageName;
    /*
     * 包收益合计
     */
    @SerializedName("settleValue")
    private double totalIncome;

    /*
     * 过滤里程
     */
    @SerializedName("updateMiles")
    private double baseMileage;
    /*
     * 拓展里程
     */
    @SerializedName("newMiles")
    private double plusMileage;

    /**
     * Filled from the JSON key "reportMiles"; any JSON written by hand for this bean must use that
     * key, not the field name.
     */
    @SerializedName("reportMiles")
    private double errorMileage;

    /*
    * 过滤单价
    */
    @SerializedName("updatePrice")
    private double baseIncome;
    /*
    * 拓展单价
    */
    @SerializedName("newPrice")
    private double plusIncome;
    /*
    * 奖励
    */
    @SerializedName("awardPrice")
    private double bonus;
    /*
    * 惩罚
    */
    @SerializedName("disCardPenish")
    private double punish;
    /*
    * 产点奖励
    */
    @SerializedName("plusPrice")
    private double addIncome;


    /**
     * Bound to "reportPrice"; like the other amounts it stays 0.0 when the key is absent, because
     * Gson leaves unmatched fields at their Java default.
     */
    @SerializedName("reportPrice")
    private double errorIncome;

    /**
     * The JSON key and the field name are the same here, so the annotation keeps the key fixed
     * even if the field is renamed.
     */
    @SerializedName("infoPointRate")
    private double infoPointRate;
    /*
    * 收益加成
    */
    @SerializedName("bonusTime")
    private float bonusRate;

    /**
     * Read from "discardRate"; this rate and bonusRate are float while every other amount in the
     * class is double, so these two values hold only float precision.
     */
    @SerializedName("discardRate")
    private float punishRate;




    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(double totalIncome) {
        this.totalIncome = totalIncome;
    }

    public double getBaseMileage() {
        return baseMileage;
    }

    public void setBaseMileage(double baseMileage) {
        this.baseMileage = baseMileage;
    }

    public double getPlusMileage() {
        return plusMileage;
    }

    public void setPlusMileage(double plusMileage) {
        this.plusMileage = plusMileage;
    }

    public float getBonusRate() {
        return bonusRate;
    }

    public void setBonusRate(float bonusRate) {
        this.bonusRate = bonusRate;
    }

    public float getPunishRate() {
        return punishRate;
    }

    public void setPunishRate(float punishRate) {
        this.punishRate = punishRate;
    }

    public double getBaseIncome() {
        return baseIncome;
    }

    public void setBaseIncome(double baseIncome) {
        this.baseIncome = baseIncome;
    }

    public double getPlusIncome() {
        return plusIncome;
    }

    public void setPlusIncome(double plusIncome) {
        this.plusIncome = plusIncome;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public double getPunish() {
        return punish;
    }

    public void setPunish(double punish) {
        this.punish = punish;
    }

    public double getAddIncome() {
        return addIncome;
    }

    public void setAddIncome(double addIncome) {
        this.addIncome = addIncome;
    }

    public double getErrorMileage() {
        return errorMileage;
    }

    public void setErrorMileage(double errorMileage) {
        this.errorMileage = errorMileage;
    }

    public double getErrorIncome() {
        return errorIncome;
    }

    public void setErrorIncome(double errorIncome) {
        this.errorIncome = errorIncome;
    }

    public double getInfoPointRate() {
        return infoPointRate;
    }

    public void setInfoPointRate(double infoPointRate) {
        this.infoPointRate = infoPointRate;
    }
}
