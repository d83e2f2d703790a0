/*
 * Holds one group number as a string, with a getter and setter.
 */
package com.autonavi.dvr.bean;

public class QqGroupBean {
    /**
     * qq群号
     */
    private String qqGroup;

    public String getQqGroup() {
        return qqGroup;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }
}
