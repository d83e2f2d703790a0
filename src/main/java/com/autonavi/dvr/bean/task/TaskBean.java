/*
 * Response holder for a task query: the region's TaskAdcodeBean, a task count and the list of
 * TaskContentBean items.
 */
package com.autonavi.dvr.bean.task;

import com.autonavi.dvr.bean.TaskAdcodeBean;

import java.util.List;

/**
 * 获取鹰眼任务
 */
public class TaskBean {
    private TaskAdcodeBean adcode;
    /**
     * taskcount is set on its own and is never derived from tasklist, so the two can disagree.
     */
    private int taskcount;
    private List<TaskContentBean> tasklist;

    public TaskAdcodeBean getAdcode() {
        return adcode;
    }

    public void setAdcode(TaskAdcodeBean adcode) {
        this.adcode = adcode;
    }

    public int getTaskcount() {
        return taskcount;
    }

    public void setTaskcount(int taskcount) {
        this.taskcount = taskcount;
    }

    public List<TaskContentBean> getTasklist() {
        return tasklist;
    }

    public void setTasklist(List<TaskContentBean> tasklist) {
        this.tasklist = tasklist;
    }

}
