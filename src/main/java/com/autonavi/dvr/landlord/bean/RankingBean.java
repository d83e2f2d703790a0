package com.autonavi.dvr.landlord.bean;

/**
 * One row of a group's ranking: the collector's account id, the packages completed and the rank.
 */
public class RankingBean {

    private String autoId;
    private int completeCount;
    private int rank;

    public String getAutoId() {
        return autoId;
    }

    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
