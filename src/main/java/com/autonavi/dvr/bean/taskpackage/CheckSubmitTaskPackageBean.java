/*
 * Holds the server's answer on whether a task package may be uploaded. It carries a loss flag, a
 * submit flag, missing and total video counts, and a completion rate, each bound to a lower-case
 * JSON key.
 */
package com.autonavi.dvr.bean.taskpackage;

import com.google.gson.annotations.SerializedName;

/**
 * 检查任务包是否可以上传
 */
public class CheckSubmitTaskPackageBean {

    @SerializedName("islossfile")
    //是否有丢失视频，0无丢失，1丢失
    private int isMissFile;

    @SerializedName("cancommit")
    /**
     * 是否允许上传，0可以，1不可以
     */
    private int isCanSubmit;

    @SerializedName("lossfilecount")
    //丢失视频数
    private int fileMissCount;

    /**
     * 视频总数
     */
    @SerializedName("filecount")
    private int fileTotalCount;

    /**
     * 任务包完成率
     */
    @SerializedName("compliterate")
    private float finishRate;

    /**
     * Returns the int flag as stored, so callers compare it with 0 or 1 rather than treating it as
     * a boolean.
     */
    public int isMissFile() {
        return isMissFile;
    }

    public void setMissFile(int missFile) {
        isMissFile = missFile;
    }

    /**
     * Here 0 allows upload and 1 blocks it, so a nonzero value means no.
     */
    public int isCanSubmit() {
        return isCanSubmit;
    }

    public void setCanSubmit(int canSubmit) {
        isCanSubmit = canSubmit;
    }

    public int getFileMissCount() {
        return fileMissCount;
    }

    public void setFileMissCount(int fileMissCount) {
        this.fileMissCount = fileMissCount;
    }

    public int getFileTotalCount() {
        return fileTotalCount;
    }

    public void setFileTotalCount(int fileTotalCount) {
        this.fileTotalCount = fileTotalCount;
    }

    /**
     * The rate is taken as sent; it is not computed from the file counts here.
     */
    public float getFinishRate() {
        return finishRate;
    }

    public void setFinishRate(float finishRate) {
        this.finishRate = finishRate;
    }

}
