/*
 * Plain mutable holder for one group's summary figures and a list of RankingBean entries. No
 * setter checks or converts its value.
 */
package com.autonavi.dvr.landlord.bean;

import java.util.List;

public class MyLandlordBean {

    private boolean isContract;
    private String groupId;
    private String groupArea;
    /**
     * The four counters are ints that default to 0, so an unset count reads the same as a real
     * zero.
     */
    private int completePackage;
    private int completeMiles;
    private int surplusPackage;
    private int surplusMiles;
    private int personCount;
    /**
     * Held as text; no format is parsed or checked here.
     */
    private String beginTime;
    /**
     * Stored and returned by reference; null until setCollectList runs.
     */
    private List<RankingBean> collectList;

    public boolean isContract() {
        return isContract;
    }

    public void setIsContract(boolean isContract) {
        this.isContract = isContract;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupArea() {
        return groupArea;
    }

    public void setGroupArea(String groupArea) {
        this.groupArea = groupArea;
    }

    public int getCompletePackage() {
        return completePackage;
    }

    public void setCompletePackage(int completePackage) {
        this.completePackage = completePackage;
    }

    public int getCompleteMiles() {
        return completeMiles;
    }

    public void setCompleteMiles(int completeMiles) {
        this.completeMiles = completeMiles;
    }

    public int getSurplusPackage() {
        return surplusPackage;
    }

    public void setSurplusPackage(int surplusPackage) {
        this.surplusPackage = surplusPackage;
    }

    public int getSurplusMiles() {
        return surplusMiles;
    }

    public void setSurplusMiles(int surplusMiles) {
        this.surplusMiles = surplusMiles;
    }

    public int getPersonCount() {
        return personCount;
    }

    public void setPersonCount(int personCount) {
        this.personCount = personCount;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public List<RankingBean> getCollectList() {
        return collectList;
    }

    public void setCollectList(List<RankingBean> collectList) {
        this.collectList = collectList;
    }
}
