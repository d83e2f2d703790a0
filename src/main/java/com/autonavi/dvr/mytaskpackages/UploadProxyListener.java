/*
 * Single dispatcher that takes upload callbacks and forwards each one to the listener registered
 * under the same id. Registrations live in a synchronized map keyed by task id. A callback with an
 * empty package id reaches no listener. A finish event forwards to its match and then drops every
 * registration, while start, progress and error leave the registrations in place.
 */
package com.autonavi.dvr.mytaskpackages;

import android.text.TextUtils;

import com.autonavi.dvr.service.upload.TaskUploadListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UploadProxyListener implements TaskUploadListener {
    public static UploadProxyListener instance = new UploadProxyListener();
    /**
     * One listener per id; adding under an existing id replaces the earlier listener.
     */
    Map<String,TaskUploadListener> listeners = Collections.synchronizedMap(new HashMap<String,TaskUploadListener>());
    private UploadProxyListener() {
    }
    public static UploadProxyListener getInstance() {
        return instance;
    }
    public void addListener(String taskId, TaskUploadListener upLoadTaskPackageFragment) {
        listeners.put(taskId, upLoadTaskPackageFragment);
    }
    public void clearListener() {

        if (listeners != null) {
            listeners.clear();
        }

    }

    /**
     * 开始上传
     */
    @Override
    public void onStart(String packageId) {
        for(Map.Entry<String,TaskUploadListener> entry:listeners.entrySet()) {

            if (!TextUtils.isEmpty(packageId) && packageId.equals(entry.getKey())) {
                entry.getValue().onStart(packageId);
            }
        }
    }

    /**
     * 上传的进度
     */
    @Override
    public void onProgress(String packageId, double progress) {
        // A direct lookup that reaches the same listener the loops in the other callbacks find by
        // comparing keys.
        TaskUploadListener listener = TextUtils.isEmpty(packageId) ? null : listeners.get(packageId);
        if (listener != null) {
            listener.onProgress(packageId,progress);
        }
    }
    /**
     * 上传任务结束，通知后清空所有监听
     */
    @Override
    public void onFinish(String packageId) {
        for(Map.Entry<String,TaskUploadListener> entry:listeners.entrySet()) {
            if (!TextUtils.isEmpty(packageId) && packageId.equals(entry.getKey())) {
                entry.getValue().onFinish(packageId);
            }
        }
        // Runs after forwarding and removes all registrations, including those for other packages
        // still uploading.
        listeners.clear();
    }

    /**
     * 任务上传异常结束
     */
    @Override
    public void onError(String packageId) {
        for(Map.Entry<String,TaskUploadListener> entry:listeners.entrySet()) {

            if (!TextUtils.isEmpty(packageId) && packageId.equals(entry.getKey())) {
                entry.getValue().onError(packageId);
            }

        }

    }
}
