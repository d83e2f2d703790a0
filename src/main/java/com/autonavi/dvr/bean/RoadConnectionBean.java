/*
 * Plain holder describing how one road connects to others: its id, untyped lists of road ids
 * joined at its start and at its end, the counts of those lists and a completion flag. Nothing
 * here is persisted, and counts are set apart from the lists, so whoever fills the bean has to
 * keep fromRoadCount and toRoadCount equal to the list sizes.
 */
package com.autonavi.dvr.bean;

import java.util.List;

/**
 * 道路搓
 */

public class RoadConnectionBean {

    /**
     * 道路id
     */
    private int roadId;

    /**
     * 集合对象
     * 与当前路点连通的开始路点(包含roadId)
     * 没有可填写 0
     * 比如 当前道路 连接起点 为 道路1，5，2
     * 那么 填写为 1，5，2
     */
    private List fromRoadId;

    /**
     * 集合对象
     * 与当前路点连通的终点路点(包含roadId)
     * 没有可填写 0
     * 比如 当前道路 连接终点 为 道路1，5，2
     * 那么 填写为 1，5，2
     */
    private List toRoadId;

    /**
     * fromRoadId 的长度
     */
    private int fromRoadCount;

    /**
     * toRoadId 的长度
     */
    private int toRoadCount;

    /**
     * 数据是否转换完成
     */
    private boolean isEndRoad;

    public void setRoadId(int roadId) {
        this.roadId = roadId;
    }

    public void setFromRoadId(List fromRoadId) {
        this.fromRoadId = fromRoadId;
    }

    public void setToRoadId(List toRoadId) {
        this.toRoadId = toRoadId;
    }

    public List getFromRoadId() {
        return fromRoadId;
    }

    public List getToRoadId() {
        return toRoadId;
    }

    public void setFromRoadCount(int fromRoadCount) {
        this.fromRoadCount = fromRoadCount;
    }

    public void setToRoadCount(int toRoadCount) {
        this.toRoadCount = toRoadCount;
    }

    public int getRoadId() {
        return roadId;
    }

    public int getFromRoadCount() {
        return fromRoadCount;
    }

    public int getToRoadCount() {
        return toRoadCount;
    }

    public void setIsEndRoad(boolean endRoad) {
        isEndRoad = endRoad;
    }

    public boolean isEndRoad() {
        return isEndRoad;
    }
}
