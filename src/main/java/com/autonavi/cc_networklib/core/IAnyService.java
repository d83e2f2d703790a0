package com.autonavi.cc_networklib.core;

/**
 * 后端网络服务，这里只是定义网络服务
 */
public interface IAnyService {

    /**
     * AnyNetworkService always throws here, because its config is fixed in its constructor. Its
     * two-argument asyncRequest passes a null path and a null progress callback.
     */
    void setConfig(AnyConfig config);

    /**
     * 同步请求
     *
     * @param request
     * @return
     */
    AnyResponse syncRequest(AnyRequest request);

    /**
     * 异步请求
     *
     * @param request
     * @param callback
     * @return
     */
    AnyRequestId asyncRequest(AnyRequest request, IAnyAsyncCallback callback);

    /**
     * 异步请求
     *
     * @param request
     * @param fileStorePath
     * @param progressCallback
     * @param callback
     * @return
     */
    AnyRequestId asyncRequest(AnyRequest request, String fileStorePath, IAnyAsyncProgressCallback progressCallback, IAnyAsyncCallback callback);

    /**
     * 取消请求
     *
     * @param requestId
     * @return
     */
    boolean cancelRequest(AnyRequestId requestId);

}
