/*
 * Carries one download's settings: source URL, target path, resume flag, read buffer size and the
 * caller's callback, plus the proxy callback that DownloadService installs before queuing the
 * task. Instances come only from Builder, whose setters write straight into a single object that
 * build hands back. Two params are equal when both URL and path match.
 */
package com.autonavi.donwloader;

import com.autonavi.donwloader.interfaces.IDownloadCallback;

/**
 * 下载器-下载参数
 */

public class DownloadParams {
    //下载地址
    String url;
    //保存地址路径
    String savedPath;
    //断点续传
    boolean isResumeAbility;
    //缓冲区大小,默认1k
    int bufferSize;
    //下载各个状态回调
    IDownloadCallback<DownloadParams> callback;
    //包装的callback
    IDownloadCallback<DownloadParams> proxyCallback;

    private DownloadParams(String url, String savedPath) {
        this.url = url;
        this.savedPath = savedPath;
        // The buffer defaults to 1024 bytes, and Builder can replace it only with a positive
        // value.
        this.bufferSize = 1024;
    }

    public String getUrl() {
        return url;
    }

    public String getSavedPath() {
        return savedPath;
    }

    public boolean isResumeAbility() {
        return isResumeAbility;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    private IDownloadCallback getCallback() {
        return callback;
    }

    public IDownloadCallback<DownloadParams> getProxyCallback() {
        return proxyCallback;
    }

    //下载地址和保存地址都相同时认为相等
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownloadParams) {
            return url.equals(((DownloadParams) obj).url) && savedPath.equals(((DownloadParams) obj).savedPath);
        }
        return super.equals(obj);
    }

    public static class Builder {
        DownloadParams  mParams;


        public Builder(String url, String savedPath) {
            mParams = new DownloadParams(url,savedPath);
        }

        public Builder setResumeAbility(boolean resumeAbility) {
            mParams.isResumeAbility = resumeAbility;
            return this;
        }
        public Builder setCallback(IDownloadCallback<DownloadParams> callback) {
            mParams.callback = callback;
            return this;
        }

        public Builder setBufferSize(int bufferSize) {
            // A zero or negative size is ignored and the current size stays, since
            // DownloadTask.copy allocates a byte array of this length.
            if(bufferSize>0) {
                mParams.bufferSize = bufferSize;
            }
            return this;
        }

        public DownloadParams build() {
            // Returns the same instance on every call, so a setter called after build still
            // changes the object already handed out.
            return mParams;
        }
    }



}
