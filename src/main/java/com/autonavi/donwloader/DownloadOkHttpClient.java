/*
 * Holds one OkHttpClient, created when the class loads and shared by every DownloadTask request.
 */
package com.autonavi.donwloader;

import okhttp3.OkHttpClient;

/**
 * 下载器-okHTTP采用单例模式
 */
class DownloadOkHttpClient {
    private static OkHttpClient mClient = new OkHttpClient();

    public static OkHttpClient get() {
        return mClient;
    }
}
