package com.autonavi.dvr.bean.banner;

/**
 * 活动横幅
 */
public class BannerItemBean {

    private String desc;
    private int displayweight;
    private String imageUrl;
    private String linkUrl;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getDisplayweight() {
        return displayweight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
