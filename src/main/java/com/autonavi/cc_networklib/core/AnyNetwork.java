package com.autonavi.cc_networklib.core;

/**
 * 网络层对外提供服务对象，这里包含了网络层的所有能力
 */
public class AnyNetwork {

    /**
     * Null until setService is called; every method below throws NullPointerException before then.
     */
    private IAnyService service; // AnyNetwork的方法都委托给IAnyService实现

    /**
     * 注入IAnyService实现
     * @param service
     */
    public void setService(IAnyService service) {
        // Later calls go to the new service, including cancelRequest for ids returned earlier.
        this.service = service;
    }

    /**
     * 同步请求服务
     * @param request
     * @return
     */
    public AnyResponse syncRequest(AnyRequest request) {
        return service.syncRequest(request);
    }

    /**
     * 异步请求服务
     * @param request
     * @param callback
     * @return
     */
    public AnyRequestId asyncRequest(AnyRequest request, IAnyAsyncCallback callback) {
        return service.asyncRequest(request, callback);
    }

    /**
     * 异步请求 文件下载服务
     * @param request
     * @param fileStorePath
     * @param progressCallback
     * @param callback
     * @return
     */
    public AnyRequestId asyncRequest(AnyRequest request, String fileStorePath, IAnyAsyncProgressCallback progressCallback, IAnyAsyncCallback callback) {
        return service.asyncRequest(request, fileStorePath, progressCallback, callback);
    }

    /**
     * 取消请求
     * @param requestId
     * @return
     */
    public boolean cancelRequest(AnyRequestId requestId) {
        return service.cancelRequest(requestId);
    }
}
