package com.autonavi.common.utils;

/**
 * 存储卡挂载信息
 */
public class SDCardInfo {

    private String label;
    private String mountPoint;
    private boolean mounted;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public void setMounted(boolean mounted) {
        this.mounted = mounted;
    }
}
