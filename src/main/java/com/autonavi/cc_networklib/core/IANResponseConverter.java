/*
 * Contract for turning a raw response string into an AnyResponse.
 */
package com.autonavi.cc_networklib.core;

/**
 * 把响应字符串转换为AnyResponse
 */
public interface IANResponseConverter {
     AnyResponse convert(String json);
}
