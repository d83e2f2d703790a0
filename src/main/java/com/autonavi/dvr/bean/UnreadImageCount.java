package com.autonavi.dvr.bean;

/**
 * 包裹和用户任务的未读影像数
 */
public class UnreadImageCount {
    
    /**
     * Both counts default to 0 until set; the setters accept any int, negative ones included.
     */
    private int userUnreadCount;
    private int packageUnreadCount;
    
    public int getUserUnreadCount() {
        return userUnreadCount;
    }
    public void setUserUnreadCount(int userUnreadCount) {
        this.userUnreadCount = userUnreadCount;
    }
    public int getPackageUnreadCount() {
        return packageUnreadCount;
    }
    public void setPackageUnreadCount(int packageUnreadCount) {
        this.packageUnreadCount = packageUnreadCount;
    }
}
