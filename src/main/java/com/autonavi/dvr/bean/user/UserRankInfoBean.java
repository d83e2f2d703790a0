/*
 * Holds a user's ranking data: the rank number and name, the average finish rate with its history
 * list, the give-up rate, whether the user is a contract user, the identity check result and the
 * user id.
 */
package com.autonavi.dvr.bean.user;

import java.util.List;

public class UserRankInfoBean {

    private int rank;
    private float avgFinishRate;
    /**
     * Null unless set; the setter keeps the caller's list reference instead of a copy.
     */
    private List<FinishRat> finishRateHis;
    private float giveUpRate;
    private String rankName;
    /**
     * Read through isContractUser() and written through setIsContractUser(boolean), so the setter
     * name keeps the field's "is" prefix while the getter has none of its own.
     */
    private boolean isContractUser;

    /**
     * Stored as a String, so checks must compare the text "0" or "1", not numbers.
     */
    private String identityCheckResult;// 是否已经第一次人脸验证,0--未验证,1--已验证
    private String userId ;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public float getAvgFinishRate() {
        return avgFinishRate;
    }

    public void setAvgFinishRate(float avgFinishRate) {
        this.avgFinishRate = avgFinishRate;
    }

    public List<FinishRat> getFinishRateHis() {
        return finishRateHis;
    }

    public void setFinishRateHis(List<FinishRat> finishRateHis) {
        this.finishRateHis = finishRateHis;
    }

    public float getGiveUpRate() {
        return giveUpRate;
    }

    public void setGiveUpRate(float giveUpRate) {
        this.giveUpRate = giveUpRate;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public boolean isContractUser() {
        return isContractUser;
    }

    public void setIsContractUser(boolean isContractUser) {
        this.isContractUser = isContractUser;
    }

    public String getIdentityCheckResult() {
        return identityCheckResult;
    }

    public void setIdentityCheckResult(String identityCheckResult) {
        this.identityCheckResult = identityCheckResult;
    }
}
