/*
 * Result of a lock or unlock request for one task. gid, task_dir and taskclass identify the task,
 * and the short keys s and e carry the lock state and a description.
 */
package com.autonavi.dvr.bean.task;

import com.google.gson.annotations.SerializedName;

/**
 * 锁定/解锁任务
 */
public class TaskLockResultBean {

    /**
     * These three fields have no annotation, so their JSON keys are these exact names, including
     * the underscore in task_dir.
     */
    private long gid;
    private int task_dir;
    private int taskclass;
    @SerializedName("s")
    private int lockState;
    @SerializedName("e")
    private String desc;

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setTask_dir(int task_dir) {
        this.task_dir = task_dir;
    }

    public void setTaskclass(int taskclass) {
        this.taskclass = taskclass;
    }

    public long getGid() {
        return gid;
    }

    public int getTask_dir() {
        return task_dir;
    }

    public int getTaskclass() {
        return taskclass;
    }
}
