package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the storage SDK's upload result: where the object was stored.
 */
public class ResumableUploadResult {
    private final String bucketName;
    private final String objectKey;

    public ResumableUploadResult(String bucketName, String objectKey) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }
}
