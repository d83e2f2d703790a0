package com.autonavi.dvr.bean;

import java.util.List;

/**
 * 审核不通过的图片
 */
public class ReviewFailedBean {

    private String packageName;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private String importDate;
    private String remark;
    private String suggestion;
    private boolean unread;
    private List<FlagListBean> flagList;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImportDate() {
        return importDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public boolean isUnread() {
        return unread;
    }

    public List<FlagListBean> getFlagList() {
        return flagList;
    }
}
