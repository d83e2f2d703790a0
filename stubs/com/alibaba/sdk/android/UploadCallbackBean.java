package com.alibaba.sdk.android;

/**
 * Stand-in for the storage SDK's upload-callback bean: what the app reports to its backend once a
 * track file has been stored (carried on the ResumableUploadRequest).
 */
public class UploadCallbackBean {
    private final String filename;
    private final String filePath;
    private final long filesize;
    private final int taskClass;
    private final String taskId;
    private final String taskPackageId;
    private final long datOffset;
    private final long datSize;

    public UploadCallbackBean(String filename, String filePath, long filesize, int taskClass, String taskId,
                              String taskPackageId, long datOffset, long datSize) {
        this.filename = filename;
        this.filePath = filePath;
        this.filesize = filesize;
        this.taskClass = taskClass;
        this.taskId = taskId;
        this.taskPackageId = taskPackageId;
        this.datOffset = datOffset;
        this.datSize = datSize;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFilesize() {
        return filesize;
    }

    public int getTaskClass() {
        return taskClass;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskPackageId() {
        return taskPackageId;
    }

    public long getDatOffset() {
        return datOffset;
    }

    public long getDatSize() {
        return datSize;
    }
}
