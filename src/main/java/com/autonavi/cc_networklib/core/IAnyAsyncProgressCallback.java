package com.autonavi.cc_networklib.core;

/**
 * 异步callback，当且仅当类型为下载文件
 */
public interface IAnyAsyncProgressCallback {
    /**
     * 下载文件通知进度
     * @param totalBytesRead
     * @param totalSize
     */
    void onProgress(long totalBytesRead, long totalSize);


}
