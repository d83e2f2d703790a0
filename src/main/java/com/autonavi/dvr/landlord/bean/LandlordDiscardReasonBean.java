package com.autonavi.dvr.landlord.bean;

import java.io.Serializable;

/**
 * A reason offered when an invitation is discarded: its code and its text.
 */
public class LandlordDiscardReasonBean implements Serializable {

    private int code;
    private String desc;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
