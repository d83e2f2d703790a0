package com.autonavi.dvr.bean.taskpackage;

/**
 * 离线任务数据的重试记录
 */
public class OfflineDataTag {

    private long packageId;
    private int count;

    public OfflineDataTag(long packageId, int count) {
        this.packageId = packageId;
        this.count = count;
    }

    public long getPackageId() {
        return packageId;
    }

    public int getCount() {
        return count;
    }
}
