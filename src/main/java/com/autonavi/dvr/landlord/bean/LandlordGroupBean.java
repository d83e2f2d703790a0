package com.autonavi.dvr.landlord.bean;

import java.io.Serializable;

/**
 * One landlord group of an invitation: its area ("lng,lat,..."), the number of people sharing it,
 * the price, the start time (ms) and the group id.
 */
public class LandlordGroupBean implements Serializable {

    private long groupId;
    private String groupArea;
    private int personCount;
    private double price;
    private long beginTime;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getGroupArea() {
        return groupArea;
    }

    public void setGroupArea(String groupArea) {
        this.groupArea = groupArea;
    }

    public int getPersonCount() {
        return personCount;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }
}
