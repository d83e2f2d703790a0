package com.autonavi.dvr.bean.user;

/**
 * 历史完成率
 */
public class FinishRat {

    private int seq;
    private int pid;
    private float rate;
    private float avgFinishRate;

    public int getSeq() {
        return seq;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getAvgFinishRate() {
        return avgFinishRate;
    }

    public void setAvgFinishRate(float avgFinishRate) {
        this.avgFinishRate = avgFinishRate;
    }
}
