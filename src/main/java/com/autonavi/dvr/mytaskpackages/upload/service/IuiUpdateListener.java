package com.autonavi.dvr.mytaskpackages.upload.service;

/**
 * uiupdate回调接口
 */
public interface IuiUpdateListener {
    /*
     * 开始上传
     */
    void onStart(final int position);

    /*
     * ui进度
     */
    void onProgress(int full);

    /*
     * 完成
     */
    void onFinish(int position);

    /*
     * 错误
     */
    void onError(final int errorCode);
}
