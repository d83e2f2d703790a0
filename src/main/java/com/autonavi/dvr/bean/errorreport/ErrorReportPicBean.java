package com.autonavi.dvr.bean.errorreport;

/**
 * 报错照片及拍摄方向
 */
public class ErrorReportPicBean {

    private String picPath;
    private float degree;

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }
}
