package com.autonavi.dvr.bean;

import java.io.Serializable;

/**
 * 任务包活动
 */
public class ActivityBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;
    private String desc;
    private long endTime;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getEndTime() {
        return endTime;
    }
}
