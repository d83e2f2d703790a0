/*
 * Plain mutable holder for one download: its downloader instance, the task pid it belongs to,
 * whether it is running and its progress.
 */
package com.autonavi.dvr.service;

public class PackageRoadNetworkDownload {

    /**
     * Each holder creates its own downloader, so progress and state for one pid are tracked
     * separately from other holders.
     */
    private com.autonavi.donwloader.DownloadService downloadService = new com.autonavi.donwloader.DownloadService();
    private boolean downloading;
    private long taskPid;
    private float progress;

    public com.autonavi.donwloader.DownloadService getDownloadService() {
        return downloadService;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public long getTaskPid() {
        return taskPid;
    }

    public void setTaskPid(long taskPid) {
        this.taskPid = taskPid;
    }

    /** 当前下载的进度，0~1 */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
