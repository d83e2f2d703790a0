/*
 * Receives either a parsed result list or an ErrorBean, each with the caller's request tag.
 */
package com.autonavi.common.network.api;

import java.util.List;

/**
 * 请求返回数据回调
 * @param <T>
 */
public interface ResponseListener<T> {
    void onFinish(List<T> pList, Object pTag);
    void onError(ErrorBean pErrorBean, Object pTag);
}
