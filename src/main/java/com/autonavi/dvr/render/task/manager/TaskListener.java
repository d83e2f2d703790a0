/*
 * Callback receiving a task list, possibly null, plus the caller's tag.
 */
package com.autonavi.dvr.render.task.manager;

import java.util.List;

/**
 * 任务管理对外统一的任务集合 回调接口
 */
public interface TaskListener {

    void onTaskResult(List<TaskBean> list, Object tag);
}
