/*
 * Holds one task package's offline data: its pid, a version number and the list of TaskDataBean
 * entries.
 */
package com.autonavi.dvr.bean.task;

import com.autonavi.dvr.bean.TaskDataBean;

import java.util.List;

/**
 * 获取离线数据信息
 */
public class OfflineInfoBean {

    //任务包ID，任务包组成唯一依据
    private long pid;
    //版本号
    private long version;
    //任务信息列表
    private List<TaskDataBean> taskList;

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getTaskList.
     */
    public void setTaskList(List<TaskDataBean> taskList) {
        this.taskList = taskList;
    }

    public List<TaskDataBean> getTaskList() {
        return taskList;
    }
}
