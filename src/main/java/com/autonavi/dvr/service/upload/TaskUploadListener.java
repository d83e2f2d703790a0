package com.autonavi.dvr.service.upload;

/**
 * Upload events of one task package, keyed by its id.
 */
public interface TaskUploadListener {
    void onStart(String packageId);

    void onProgress(String packageId, double progress);

    void onFinish(String packageId);

    void onError(String packageId);
}
