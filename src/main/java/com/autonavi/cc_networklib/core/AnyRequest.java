/*
 * Describes one HTTP request for an IAnyService: its URL, method, string form parameters, file
 * parameters, headers, tag, and flags for debug logging and file download. addParam sorts each
 * value by its runtime type, and adding a File switches the method to MULTIPART, which decides the
 * branch AnyNetworkService takes. For POST, requestContentType chooses between a form body and a
 * JSON body, with URLENCODED as the default.
 */
package com.autonavi.cc_networklib.core;

import android.os.Build;
import android.util.ArrayMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 通用请求
 */
public class AnyRequest {

    public enum Method {
        GET,
        POST,
        MULTIPART, //上传图片等文件的时候，method为multipart
    }

    public enum REQUEST_CONTENT_TYPE{
        URLENCODED,
        JSON
    }

    public REQUEST_CONTENT_TYPE requestContentType = REQUEST_CONTENT_TYPE.URLENCODED;

    /**
     * paramMap and fileMap are created in the constructor and so are never null. headersMap stays
     * null until it is set, and the service reads null as "no custom headers".
     */
    private Map<String, String> paramMap; // 表示表单形式的参数
    private Map<String, File> fileMap;  // 用来描述文件
    private Map<String, String> headersMap; // 请求头
    public String url;
    public Method requestType = Method.GET; // 请求方法，未设置时为GET
    public Object tag;
    public boolean fileDownloadType = false;// 下载文件类型的请求，响应不解析而是写入文件
    public boolean debug = false; // 设置是否调试模式，如果当前为true，只有对应的config是debug模式才会打印请求参数

    public REQUEST_CONTENT_TYPE getRequestContentType() {
        return requestContentType;
    }

    public void setRequestContentType(REQUEST_CONTENT_TYPE requestContentType) {
        this.requestContentType = requestContentType;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Map<String, String> getHeadersMap() {
        return headersMap;
    }

    public void setHeadersMap(Map<String, String> headersMap) {
        this.headersMap = headersMap;
    }

    public AnyRequest() {
        // ArrayMap exists from API 19 (KITKAT) on, so older devices fall back to HashMap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            paramMap = new ArrayMap<>();
            fileMap = new ArrayMap<>();
        } else {
            paramMap = new HashMap<>();
            fileMap = new HashMap<>();
        }
    }

    public void setRequestType(Method type) {
        requestType = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Strings go to the form map. Files go to the file map and force MULTIPART. Null values are
     * silently dropped, and any other type throws IllegalArgumentException. A repeated key
     * overwrites the earlier value in its map.
     */
    public void addParam(String key, Object value) {
        if(value instanceof String) {
            paramMap.put(key, (String) value);
        } else if(value instanceof File) {
            fileMap.put(key, (File)value);
            // A later setRequestType call can still replace MULTIPART.
            requestType = Method.MULTIPART;
        }  else if(value != null){
            throw new IllegalArgumentException("unsupport type : " + value.getClass());
        }
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    public Map<String, File> getFileMap() {
        return fileMap;
    }

    /**
     * Each key is cast to String, so a map with non-String keys throws ClassCastException. Each
     * value goes through addParam's type rules, for example an Integer value throws.
     */
    public void addParams(Map valueMap) {
        Set set = valueMap.keySet();
        for(Object o : set) {
            addParam((String)o, valueMap.get(o));
        }
    }

    public Method getRequestType() {
        return requestType;
    }

    public boolean isFileDownloadType() {
        return fileDownloadType;
    }

    public void setFileDownloadType(boolean fileDownloadType) {
        this.fileDownloadType = fileDownloadType;
    }

    public String getUrl() {
        return url;
    }
}
