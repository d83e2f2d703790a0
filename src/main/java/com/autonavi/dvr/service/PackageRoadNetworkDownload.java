package com.autonavi.dvr.service;

public class PackageRoadNetworkDownload {

    private com.autonavi.donwloader.DownloadService downloadService = new com.autonavi.donwloader.DownloadService();
    private boolean downloading;
    private long taskPid;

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
}
