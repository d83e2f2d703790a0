package com.autonavi.dvr.bean.upload;

import java.util.List;

/**
 * 上报的轨迹文件名
 */
public class UploadFileNameBean {

    private String device;
    private String filename;
    private long filesize;
    private List<UploadFileNameTidBean> tidlist;

    public void setDevice(String device) {
        this.device = device;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setTidlist(List<UploadFileNameTidBean> tidlist) {
        this.tidlist = tidlist;
    }
}
