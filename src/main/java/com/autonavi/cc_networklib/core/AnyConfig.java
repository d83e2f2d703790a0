package com.autonavi.cc_networklib.core;

import okhttp3.Interceptor;

/**
 * 公共请求配置类, 这里只是定以了一些基本的通用配置
 */
public class AnyConfig {
    public String baseUrl; // baseUrl

    /**
     * Read as seconds: AnyNetworkService passes it with TimeUnit.SECONDS.
     */
    public int timeOut; // 超时时间

    /**
     * Also turns on BODY-level request logging.
     */
    public boolean DEBUG; // 是否调试模式

    public boolean https; // 是否Https连接

    public Interceptor okhttpInterceptor; // 调用者自己提供的interceptor
}
