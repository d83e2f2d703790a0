/*
 * Process-wide holder for the task-package helpers: a data wrapper, a request client, a
 * road-network download manager, a Handler and a flag for a package submission in progress. The
 * nested holder class creates the single instance on the first getInstance call. The getters for
 * the wrapper, request client and download manager return null until init has been called with a
 * Context.
 */
package com.autonavi.dvr.mytaskpackages;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.service.PackageRoadNetworkDownload;

/**
 * 执行业务实例
 */
public class ExecuteBiz {
    private CommonWrapper commonWrapper;
    private RequestBiz requestBiz;
    private PackageRoadNetworkDownload downloadManager;
    private boolean mIsSubmittingPackage;
    /**
     * Bound to the looper of the thread that first calls getInstance; its handleMessage adds
     * nothing to the base Handler.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private ExecuteBiz() {

    }

    /**
     * Safe to call repeatedly. The wrapper is fetched from DataManager again on every call, but
     * the request client and download manager are built only on the first call, so later contexts
     * never replace them.
     */
    public void init(Context context) {
        this.commonWrapper = DataManager.getInstance(context.getApplicationContext()).getCommonWrapper();
        if (requestBiz == null) {
            requestBiz = new RequestBiz(context);
        }
        if (downloadManager == null) {
            downloadManager = new PackageRoadNetworkDownload();
        }
    }

    /**
     * 获取ExecuteBiz实例
     */
    public static synchronized ExecuteBiz getInstance() {
        return ExecuteBizHolder.INSTANCE;
    }

    public CommonWrapper getCommonWrapper() {
        return commonWrapper;
    }

    public RequestBiz getRequestBiz() {
        return requestBiz;
    }

    public PackageRoadNetworkDownload getDownloadManager() {
        return downloadManager;
    }

    public Handler getHandler() {
        return handler;
    }

    public boolean ismIsSubmittingPackage() {
        return mIsSubmittingPackage;
    }

    public void setmIsSubmittingPackage(boolean mIsSubmittingPackage) {
        this.mIsSubmittingPackage = mIsSubmittingPackage;
    }

    static class ExecuteBizHolder {
        private static final ExecuteBiz INSTANCE = new ExecuteBiz();

        private ExecuteBizHolder() {
        }
    }
}
