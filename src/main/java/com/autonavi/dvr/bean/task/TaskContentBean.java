package com.autonavi.dvr.bean.task;

import com.google.gson.annotations.SerializedName;

public class TaskContentBean {

    private long pid;
    //道路ID
    @SerializedName("I")
    private long roadId;
    //任务类型，1：顺向 ，4：外屏
    @SerializedName("S")
    private int taskType;
    //车道编号
    @SerializedName("D")
    private int taskDir;
    /**
     * Read from key V and returned unchanged by getIsValidate; no values are checked.
     */
    @SerializedName("V")
    private int isValidate;
    /**
     * This annotation still applies to taskLevel below, even though a comment sits between them.
     */
    @SerializedName("L")
    // 任务等级（普通，加价），0：普通 1：加价
    private int taskLevel;

    /**
     * The annotation binds key F to taskCategory; the doc comment placed after it does not affect
     * that binding.
     */
    @SerializedName("F")
    /**
     *      1-正常采集里程上传, 
     *      2-MMS里程上传，
     *      3-车联网拍照上传
     */
    private int taskCategory;
    /**
     * 成功失败，code值(
     *         0无异常
     *         1 有效路长太短
     *         2 车道为重建车道或小转大等跨车道
     *         3 已被剪切
     *         4 数据为空
     *         5 加密行驶
     *         6 停车里程
     *         7 速度逻辑异常
     *         8 城市逻辑异常
     *         9 回退，进退，前进前退，禁止行驶
     *         10 车头车尾不同方向情形
     *         11 打断道路（有异常标记）
     *         12 维修
     *         13 漏采
     *         14 异常帧过多
     *         15 精细度打断
     *         16 精细度不达标
     *         17 bs
     *         18 流化重试超次
     *         19 ic非法
     *         20 采集干扰
     *         21 时间戳错误
     *         22 起点3秒躁点
     *         ）
     */
    @SerializedName("ac")
    private int failCode;

    @SerializedName("isLocked")
    //	是否锁定，0：未锁定，1：锁定
    private int isLocked;

    /**
     * No annotation, so type is read from the JSON key type itself.
     */
    private int type;
    /**
     * When the mileage or plusPrice key is absent, the field keeps its default of 0.0.
     */
    @SerializedName("mileage")
    private double mileage;

    /**
     * 加价金额
     */
    @SerializedName("plusPrice")
    private double plusPrice;
    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getRoadId() {
        return roadId;
    }

    public void setRoadId(long roadId) {
        this.roadId = roadId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskDir() {
        return taskDir;
    }

    public void setTaskDir(int taskDir) {
        this.taskDir = taskDir;
    }

    public int getIsValidate() {
        return isValidate;
    }

    public void setIsValidate(int isValidate) {
        this.isValidate = isValidate;
    }

    public int getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(int taskLevel) {
        this.taskLevel = taskLevel;
    }

    public int getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(int taskCategory) {
        this.taskCategory = taskCategory;
    }

    /**
     * If the JSON has no ac key, failCode stays 0, which the code list above reads as no
     * exception.
     */
    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * An absent isLocked key leaves 0, which reads as not locked.
     */
    public int getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public double getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(double plusPrice) {
        this.plusPrice = plusPrice;
    }
}
