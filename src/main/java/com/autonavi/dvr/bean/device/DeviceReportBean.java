package com.autonavi.dvr.bean.device;

public class DeviceReportBean {
    /**
     * Both fields stay null until set; the setters do no copying or checking.
     */
    private String desc;//上传的图片描述
    private String mutilUser;//上传图片的用户名
    
    public String getMutilUser() {
        return mutilUser;
    }
    public void setMutilUser(String mutilUser) {
        this.mutilUser = mutilUser;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
}
