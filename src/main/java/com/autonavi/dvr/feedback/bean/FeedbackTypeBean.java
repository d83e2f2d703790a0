package com.autonavi.dvr.feedback.bean;

import java.util.List;

/**
 * A feedback type from the server: its id, its text and its subtypes (null when it has none).
 */
public class FeedbackTypeBean {

    private int id;
    private String desc;
    private List<FeedbackTypeBean> subtypes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<FeedbackTypeBean> getSubtypes() {
        return subtypes;
    }

    public void setSubtypes(List<FeedbackTypeBean> subtypes) {
        this.subtypes = subtypes;
    }
}
