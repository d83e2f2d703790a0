/*
 * Receives the result of an asynchronous request: the parsed response or the failure cause.
 */
package com.autonavi.cc_networklib.core;

/**
 * 异步callback
 */
public interface IAnyAsyncCallback {

    void onSuccess(AnyResponse response);

    void onFailure(Throwable t);
}
