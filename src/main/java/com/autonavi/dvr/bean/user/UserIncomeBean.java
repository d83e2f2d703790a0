/*
 * Holds a user's income amounts parsed from JSON, with Gson mapping snake_case keys such as
 * "rew_cashin" onto camelCase fields; the accessors only read and write those values.
 */
package com.autonavi.dvr.bean.user;

import com.google.gson.annotations.SerializedName;

/**
 * 用户收益
 */
public class UserIncomeBean {

    /**
     *  "user_id":"userid",
     "available":0,注册地图收益
     "rew_cashin":0.0,
     "reg_cashout":0.0，领取的注册地图收益
     "reg_cashin":0.0,
     "rew_cashout":0.00 领取的任务包政策抵现金额
     * */
    @SerializedName("user_id")
    private String userId;
    private double available;
    /**
     * The four cash fields are plain doubles; no cash-in minus cash-out balance is computed here,
     * so callers must work it out themselves.
     */
    @SerializedName("rew_cashin")
    private double rewCashin;
    @SerializedName("reg_cashout")
    private double regCashout;
    @SerializedName("reg_cashin")
    private double regCashin;
    /**
     * Each key must match exactly, so a key sent with any other spelling leaves its field at 0.0.
     */
    @SerializedName("rew_cashout")
    private double rewCashout;

    public double getRewCashout() {
        return rewCashout;
    }

    public void setRewCashout(double rewCashout) {
        this.rewCashout = rewCashout;
    }

    public double getRegCashin() {
        return regCashin;
    }

    public void setRegCashin(double regCashin) {
        this.regCashin = regCashin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getRegCashout() {
        return regCashout;
    }

    public void setRegCashout(double regCashout) {
        this.regCashout = regCashout;
    }

    public double getRewCashin() {
        return rewCashin;
    }

    public void setRewCashin(double rewCashin) {
        this.rewCashin = rewCashin;
    }

    public double getAvailable() {
        return available;
    }

    public void setAvailable(double available) {
        this.available = available;
    }
}
