package com.autonavi.dvr.mytaskpackages.upload.service;

/**
 * taskdata 通知顶层页面 回调
 */
public interface ITaskUploadListener {
    /*
     * 开始上传
     */
    void onStart(final int position);

    /*
     * 上传进度
     */
    void onProgress(int position, long currentBytes);

    /*
     * 完成
     */
    void onFinish(int position);

    /*
     * 错误
     */
    void onError(final int errorCode);
}
