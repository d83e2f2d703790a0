/*
 * Holds the outcome of taking a task package: a status code, the user level, the maximum and
 * current take counts, and a message. Every field uses its own name as its JSON key.
 */
package com.autonavi.dvr.bean.taskpackage;

/**
 * 领取任务包
 */
public class PackageTakeBean {

    /**
     * 领取结果  0失败  1成功 2超过高级用户限购数  3 超过普通用户限购数 4 包为下架状态  5 其他错误
     */
    private int status;
    /**
     * 用户级别  0 普通用户 1 高级用户
     */
    private int userLevel;
    /**
     * 可领取最大数
     */
    private int maxTake;
    /**
     * 当前已领取数
     */
    private int took;
    /**
     * Stored and returned as received, with no fixed set of values.
     */
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public int getMaxTake() {
        return maxTake;
    }

    public void setMaxTake(int maxTake) {
        this.maxTake = maxTake;
    }

    /**
     * took is not checked against maxTake; both are returned as received.
     */
    public int getTook() {
        return took;
    }

    public void setTook(int took) {
        this.took = took;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
