/*
 * Bridges a UI manager to the upload service: onServiceConnected casts the received IBinder to
 * IBinderMonitor and keeps it, and each forwarding method checks it for null first. A listener
 * handed over through setTaskUploadListenerFromManager is stored and pushed to the service on
 * every connection, so it may be set before binding. After onServiceDisconnected clears the
 * binder, calls are silently dropped, isRunning returns false and uploadFeedbackImage returns
 * null.
 */
package com.autonavi.dvr.mytaskpackages.upload.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.mytaskpackages.upload.view.TrackUploadDataBean;

/**
 * 通过Service实现Oss数据通信
 * 未连接时所有调用均被忽略
 */
public class OssUploadServiceConnection implements ServiceConnection {

    private static final Logger log = Logger.getLogger("OSSUploadServiceConnection");

    private IBinderMonitor serviceBinder = null;
    private ITaskUploadListener taskUploadListener = null; // 连接建立后注册到服务的监听

    /**
     * 当服务建立连接的时候调用
     **/
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Throws ClassCastException unless the binder returned by the service implements
        // IBinderMonitor, as a binder object living in the same process can.
        serviceBinder = (IBinderMonitor) iBinder;
        // Registers the listener stored earlier; if none was stored, null is passed on to the
        // service.
        setListener(taskUploadListener);
        log.i("onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        serviceBinder = null;
        log.i("Service is disconnected.");
    }

    public boolean isRunning() {
        return null != serviceBinder && serviceBinder.isRunning();
    }

    /**
     * 添加上传任务
     * @param dataBean 轨迹数据
     */
    public void addTaskToService(final TrackUploadDataBean dataBean) {
        if (null != serviceBinder) {
            serviceBinder.addTaskToService(dataBean);
        }
    }


    /**
     * 设置上传任务监听
     * @param listener 监听
     */
    public void setListener(ITaskUploadListener listener) {
        if (null != serviceBinder) {
            serviceBinder.setListener(listener);
        }
    }


    /**
     * 取消上传任务
     * @param runningTaskPosition 轨迹数据在列表中的位置
     */
    public void cancelTaskUpload(final int runningTaskPosition) {
        if (null != serviceBinder) {
            serviceBinder.cancelTaskUpload(runningTaskPosition) ;
        }
    }

    /**
     * 上传应用日志
     */
    public void uploadAppLog() {
        if (null != serviceBinder) {
            serviceBinder.uploadAppLog();
        }
    }

    /**
     * 开启上传锁定视频
     */
    public void uploadLockTask() {
        if (null != serviceBinder) {
            serviceBinder.uploadLoackTask() ;
        }

    }

    /**
     * 反馈中上传图片
     * @return 服务返回的结果，未连接时为null
     */
    public String uploadFeedbackImage(String feedbackContent , String feedbackContactInformation) {
        if (null != serviceBinder) {
           return serviceBinder.uploadFeedbackImage(feedbackContent, feedbackContactInformation) ;
        }
        return null ;
    }

    /**
     * 保存监听，在服务连接时注册
     * @param taskUploadListener 监听
     */
    public void setTaskUploadListenerFromManager(ITaskUploadListener taskUploadListener) {
        // Only stored here; a service that is already connected does not receive it until the next
        // onServiceConnected.
        this.taskUploadListener = taskUploadListener;
    }
}
