/*
 * Holds a snapshot of one upload's progress: amount sent so far, total size and the name of the
 * file being uploaded.
 */
package com.autonavi.dvr.mytaskpackages.upload.service;

/**
 * 关于上传进度的bean
 */
public class ProgressData {
    public long currentSize ;
    public long totalSize ;
    public String fileName ; // 正在上传的文件名

    public ProgressData(long currentSize, long totalSize, String fileName) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fileName = fileName;
    }
}
