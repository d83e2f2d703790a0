/*
 * Holds a user's level name, current and maximum level, and current experience against the
 * experience ceiling for that level.
 */
package com.autonavi.dvr.bean.user;

/**
 * 用户等级
 */
public class UserLevelBean {
//    "levelName":"飞燕攻击机",等级名称
//            "curLevel":7,当前等级
//            "maxLevel":15,最大等级
//            "curExp":12200,当前经验
//            "curMaxExp":14000当前最大经验
    private String  levelName;
    /**
     * No setter checks ranges, so a curLevel above maxLevel or a curExp above curMaxExp is stored
     * unchanged.
     */
    private int curLevel;
    private int maxLevel;
    private int curExp;
    /**
     * With the sample values listed above, curExp is 12200 and curMaxExp is 14000, so curMaxExp
     * minus curExp is 1800.
     */
    private int curMaxExp;

    public int getCurMaxExp() {
        return curMaxExp;
    }

    public void setCurMaxExp(int curMaxExp) {
        this.curMaxExp = curMaxExp;
    }

    public int getCurExp() {
        return curExp;
    }

    public void setCurExp(int curExp) {
        this.curExp = curExp;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public void setCurLevel(int curLevel) {
        this.curLevel = curLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }
}
