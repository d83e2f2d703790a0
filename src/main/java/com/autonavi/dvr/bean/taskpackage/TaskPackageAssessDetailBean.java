/*
 * Describes one assessment line for an upload: a result code, a type, a description, a mileage and
 * a flag for showing a picture. The JSON keys are code, desc, miles and showpic.
 */
package com.autonavi.dvr.bean.taskpackage;

import com.google.gson.annotations.SerializedName;

/**
 * 获取上传时任务总里程，有效里程
 */
public class TaskPackageAssessDetailBean {

    // 成功失败，code值 0成功
    @SerializedName("code")
    private int failCode;
    private int type;
    @SerializedName("desc")
    private String description;
    @SerializedName("miles")
    private double mileage;
    //是否展示照片，0不展示，1展示
    @SerializedName("showpic")
    private int isShowPicture;


    /**
     * This is the only constructor, so code that creates the bean directly must supply all five
     * values in this order.
     */
    public TaskPackageAssessDetailBean(int failCode, int type, String description, double mileage, int isShowPicture) {
        this.failCode = failCode;
        this.type = type;
        this.description = description;
        this.mileage = mileage;
        this.isShowPicture = isShowPicture;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    /**
     * type has no annotation and is matched by its own name.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    /**
     * Returns the raw int, so any value other than 0 or 1 is passed through unchanged.
     */
    public int isShowPicture() {
        return isShowPicture;
    }

    public void setShowPicture(int showPicture) {
        isShowPicture = showPicture;
    }

}
