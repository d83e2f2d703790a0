/*
 * Request values for locking or unlocking a task. The task is identified by rid, dir, taskclass
 * and pid, and the class has plain accessors.
 */
package com.autonavi.dvr.bean.task;

/**
 * 锁定/解锁任务
 */
public class LockTaskBean {

    private long rid;
    private int dir;
    private int taskclass;
    private long pid;

    /**
     * The no-argument form leaves all four fields at zero until the setters fill them.
     */
    public LockTaskBean() {
    }

    /**
     * Assigns the values in parameter order: rid and pid are long, while dir and taskclass are
     * int.
     */
    public LockTaskBean(long rid, int dir, int taskclass, long pid) {
        this.rid = rid;
        this.dir = dir;
        this.taskclass = taskclass;
        this.pid = pid;
    }

    public long getRid() {
        return rid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public void setTaskclass(int taskclass) {
        this.taskclass = taskclass;
    }

    public int getDir() {
        return dir;
    }

    public int getTaskclass() {
        return taskclass;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }
}
