package com.autonavi.cc_networklib.core;

import java.util.List;
import java.util.Map;

/**
 * 通用响应：响应数据、请求的tag和响应头
 */
public class AnyResponse {

    private Object data; // 响应数据，RetrofitResponseConverterFactory放入整个响应字符串

    private Object tag; // 请求时设置的tag

    private Map<String, List<String>> headersListMap; // 响应头

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Map<String, List<String>> getHeadersListMap() {
        return headersListMap;
    }

    public void setHeadersListMap(Map<String, List<String>> headersListMap) {
        this.headersListMap = headersListMap;
    }
}
