package com.autonavi.dvr.bean.user;

/**
 * 放弃记录
 */
public class DiscardListBean {

    private String packageName;
    private long time;
    private int status;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
