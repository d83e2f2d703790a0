package com.autonavi.dvr.service.upload;

import android.util.Pair;

import com.alibaba.sdk.android.UploadCallbackBean;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

/**
 * Starts a resumable upload of a local file to the bucket.
 */
public class OSSUpload {

    /**
     * @param taskId    returned as the pair's first value ("0" for log uploads)
     * @param completed completion callback, null when nobody waits for the result
     * @param bean      what is reported to the backend after a data upload, null for logs
     */
    public static Pair<String, Pair<OSSAsyncTask, ResumableUploadRequest>> uploadCollectData(String taskId, OSS oss,
            String bucket, String objectKey, String localPath,
            OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completed,
            OSSProgressCallback<ResumableUploadRequest> progress, UploadCallbackBean bean) {
        ResumableUploadRequest request = new ResumableUploadRequest(bucket, objectKey, localPath);
        request.setProgressCallback(progress);
        request.setUploadCallbackBean(bean);
        OSSAsyncTask task = oss.asyncResumableUpload(request, completed);
        return new Pair<String, Pair<OSSAsyncTask, ResumableUploadRequest>>(taskId, new Pair<OSSAsyncTask, ResumableUploadRequest>(task, request));
    }
}
