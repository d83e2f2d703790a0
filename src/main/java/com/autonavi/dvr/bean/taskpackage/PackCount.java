package com.autonavi.dvr.bean.taskpackage;

/**
 * 城市中某状态的任务包数
 */
public class PackCount {

    private int status;
    private int count;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }
}
