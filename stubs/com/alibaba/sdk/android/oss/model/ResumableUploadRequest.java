package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.UploadCallbackBean;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

/**
 * Stand-in for the storage SDK's resumable upload request, carrying the app's UploadCallbackBean.
 */
public class ResumableUploadRequest {
    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private OSSProgressCallback<ResumableUploadRequest> progressCallback;
    private Boolean deleteUploadOnCancelling = Boolean.TRUE;
    private UploadCallbackBean uploadCallbackBean;

    public ResumableUploadRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public OSSProgressCallback<ResumableUploadRequest> getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(OSSProgressCallback<ResumableUploadRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }

    public Boolean getDeleteUploadOnCancelling() {
        return deleteUploadOnCancelling;
    }

    public void setDeleteUploadOnCancelling(Boolean deleteUploadOnCancelling) {
        this.deleteUploadOnCancelling = deleteUploadOnCancelling;
    }

    public UploadCallbackBean getUploadCallbackBean() {
        return uploadCallbackBean;
    }

    public void setUploadCallbackBean(UploadCallbackBean uploadCallbackBean) {
        this.uploadCallbackBean = uploadCallbackBean;
    }
}
