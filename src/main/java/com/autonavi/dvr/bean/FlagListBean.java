package com.autonavi.dvr.bean;

import java.util.List;

/**
 * 审核不通过图片上的标记框: position is [left, top, right, bottom] in image pixels
 */
public class FlagListBean {

    private List<Integer> position;

    public List<Integer> getPosition() {
        return position;
    }

    public void setPosition(List<Integer> position) {
        this.position = position;
    }
}
