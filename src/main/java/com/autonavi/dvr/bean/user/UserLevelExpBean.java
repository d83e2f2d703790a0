/*
 * Describes one level: its number, its name, its experience range and the number of packages
 * needed to move up.
 */
package com.autonavi.dvr.bean.user;

/**
 *
 "level":25,//等级
 "levelName":"飞燕攻击机",//等级名称
 "exp":"25000-35000",//经验区间
 "packageNum":120//当前级别升级到下一级别需要执行包个数（有些级别因任务包资源不足,配置了0,表示不参与升级）
 */
public class UserLevelExpBean {

    private int level ;
    private String levelName;
    /**
     * The range stays as text such as "25000-35000"; nothing here splits it, so callers must parse
     * both bounds themselves.
     */
    private String exp ;
    /**
     * A value of 0 is meaningful, as the note above explains, so it cannot also serve as a marker
     * for a missing value.
     */
    private int packageNum;

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public String getExp() {
        return exp;
    }

    public int getPackageNum() {
        return packageNum;
    }
}
