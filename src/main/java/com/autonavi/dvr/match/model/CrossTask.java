/*
 * Mutable record of one task tied to an intersection point, holding its id and direction plus
 * three flags: inside the start range, inside the end range, and locked.
 */
package com.autonavi.dvr.match.model;

/**
 * 入库或等待中交点对应的任务数据，
 *
 */
public class CrossTask {
    /**
     * Stays -1 until setTaskid is called; taskDir likewise starts at 0 and the three flags at
     * false.
     */
    private long taskid = -1;
    private int taskDir = 0;
    private boolean isCrossStart = false; //是否在路口起点的范围内
    private boolean isCrossEnd = false;  //是否在路口终点的范围内
    private boolean isLocked = false;    //任务是否被正在输入或者等待中的交点锁定

    public long getTaskid() {
        return taskid;
    }
    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }
    public int getTaskDir() {
        return taskDir;
    }
    public void setTaskDir(int taskDir) {
        this.taskDir = taskDir;
    }
    public boolean isCrossStart() {
        return isCrossStart;
    }
    public void setCrossStart(boolean isCrossStart) {
        this.isCrossStart = isCrossStart;
    }
    public boolean isCrossEnd() {
        return isCrossEnd;
    }
    public void setCrossEnd(boolean isCrossEnd) {
        this.isCrossEnd = isCrossEnd;
    }
    public boolean isLocked() {
        return isLocked;
    }
    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
    
    
}
