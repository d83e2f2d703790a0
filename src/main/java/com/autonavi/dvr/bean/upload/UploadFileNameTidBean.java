package com.autonavi.dvr.bean.upload;

/**
 * 轨迹文件所属任务包
 */
public class UploadFileNameTidBean {

    private String tid;

    public void setTid(String tid) {
        this.tid = tid;
    }
}
