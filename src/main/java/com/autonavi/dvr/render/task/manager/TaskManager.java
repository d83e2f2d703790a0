package com.autonavi.dvr.render.task.manager;

import com.autonavi.common.network.api.ResponseListener;

import java.util.List;

/**
 * 任务的管理 获取等操作
 */
public abstract class TaskManager implements ResponseListener<com.autonavi.dvr.bean.task.TaskBean> {

    /**
     * 统一调用的接口
     */
    public abstract void getTasks(Rect rect, int type, List<Long> roadIds, int engineLevel, int direction,
                                  boolean needInit, TaskListener taskListener, Object tag);

}
