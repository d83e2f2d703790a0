/*
 * Holds one flag read from JSON key beingBlackList; if the key is absent, the flag stays false.
 */
package com.autonavi.dvr.bean.taskpackage;

import com.google.gson.annotations.SerializedName;

/**
 * 检查是否在黑名单中
 */
public class BeInBlackListBean {

    @SerializedName("beingBlackList")
    private boolean isInBlackList;

    public boolean isInBlackList() {
        return isInBlackList;
    }

    public void setInBlackList(boolean inBlackList) {
        isInBlackList = inBlackList;
    }
}
