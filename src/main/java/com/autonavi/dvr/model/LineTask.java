package com.autonavi.dvr.model;

import java.util.List;

/**
 * 一条道路一个方向上的任务，带道路几何（弧秒）及其外包矩形，供缓存、匹配与绘制使用
 */
public class LineTask implements Cloneable {

    private long roadId;
    /** 1 正向, 2 反向, 3 双向 */
    private int direction;
    private int level;
    private long pid;
    private boolean valid;
    private double mileage;
    private double plusPrice;
    private double totalPrice;
    private boolean errorTask;
    private long fromNode;
    private long toNode;
    private int linktype;
    private List<PointD> geom;
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;

    /** A shallow copy: the clone shares the geometry list. */
    @Override
    public LineTask clone() {
        try {
            return (LineTask) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public long getRoadId() {
        return roadId;
    }

    public void setRoadId(long roadId) {
        this.roadId = roadId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public double getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(double plusPrice) {
        this.plusPrice = plusPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isErrorTask() {
        return errorTask;
    }

    public void setErrorTask(boolean errorTask) {
        this.errorTask = errorTask;
    }

    public long getFromNode() {
        return fromNode;
    }

    public void setFromNode(long fromNode) {
        this.fromNode = fromNode;
    }

    public long getToNode() {
        return toNode;
    }

    public void setToNode(long toNode) {
        this.toNode = toNode;
    }

    public void setLinktype(int linktype) {
        this.linktype = linktype;
    }

    public List<PointD> getGeom() {
        return geom;
    }

    public void setGeom(List<PointD> geom) {
        this.geom = geom;
    }

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }
}
