package com.autonavi.dvr.listener;

/**
 * 检查更新回调
 */

public interface CheckUpdateListener {

    /**
     * 更新检测回调
     *
     * @param isSuccess   是否提交请求
     * @param isAutoCheck 是否为自动请求
     * @param isUpgrade   是否可升级
     */
    void checkResult(boolean isAutoCheck, boolean isSuccess, boolean isUpgrade);
}
