package com.autonavi.cc_networklib.retrofitplugin;

import com.autonavi.cc_networklib.core.AnyRequestId;

import retrofit2.Call;

/**
 * 基于retrofit Call的请求id，取消请求时使用
 */
public class RetrofitRequestId extends AnyRequestId {

    private Call call;

    public RetrofitRequestId(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return call;
    }
}
