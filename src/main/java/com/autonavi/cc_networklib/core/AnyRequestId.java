package com.autonavi.cc_networklib.core;

/**
 * 异步请求的唯一id标识，主要用来取消请求
 */
public class AnyRequestId {
}
