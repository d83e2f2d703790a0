/*
 * Wraps the caller's callback so that DownloadService can release a path when its task ends. On
 * success or error it first removes the task for the save path, along with its stored ETag, and
 * then forwards the event. The other events are only forwarded. When no caller callback was given,
 * nothing is forwarded.
 */
package com.autonavi.donwloader;

import com.autonavi.donwloader.interfaces.IDownloadCallback;

/**
 * 下载器-代理的回调
 */
class DownloadProxyCallback implements IDownloadCallback<DownloadParams> {
    private IDownloadCallback<DownloadParams> mCallback;
    private DownloadService mService;
    public DownloadProxyCallback(IDownloadCallback<DownloadParams> callback, DownloadService service) {
        mCallback = callback;
        mService = service;
    }

    @Override
    public void onWaiting(DownloadParams params) {
        if(mCallback!=null) {
            mCallback.onWaiting(params);
        }

    }

    @Override
    public void onStart(DownloadParams params) {
        if(mCallback!=null) {
            mCallback.onStart(params);
        }
    }

    @Override
    public void onSuccess(DownloadParams params) {
        Log.i("", "" + params.getSavedPath());
        // Runs before the caller is told, so the path is already free if onSuccess starts a new
        // download for it; passing true also drops the saved ETag for that path.
        mService.removeTask(params.getSavedPath(), true);
        if(mCallback!=null) {
            mCallback.onSuccess(params);
        }

    }

    @Override
    public void onError(DownloadParams params, Throwable e) {
        Log.i("", "" + params.getSavedPath());
        // The same cleanup happens on failure, so a retry can use the path at once, and with no
        // ETag left it fetches the whole file.
        mService.removeTask(params.getSavedPath(), true);
        if(mCallback!=null) {
            mCallback.onError(params, e);
        }

    }

    @Override
    public void onProgress(DownloadParams params, float progress) {
        if(mCallback!=null) {
            mCallback.onProgress(params, progress);
        }
    }

    @Override
    public void onForceStop(DownloadParams params) {
        if(mCallback!=null) {
            mCallback.onForceStop(params);
        }

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        //与另一个代理比较时，比较其包装的callback
        if (obj instanceof DownloadProxyCallback) {
            // When the other object is a proxy, its wrapped callback is compared instead, so a
            // proxy also equals the raw callback it wraps.
            obj = ((DownloadProxyCallback) obj).mCallback;
        }
        return mCallback.equals(obj);
    }
}
