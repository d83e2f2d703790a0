/*
 * Builds a new TaskManager for a TaskType: STATUS gives TaskStatusManager, PRICE gives
 * TaskPriceManager.
 */
package com.autonavi.dvr.render.task.manager;

import android.content.Context;

/**
 * 任务管理类的管理
 * 通过传入任务类型 生成任务管理类
 */
public class TaskManagerFactory {

    /**
     * Static-only class; the private constructor blocks instantiation.
     */
    private TaskManagerFactory() {
    }

    public static TaskManager createTaskManager(Context context, TaskType taskType) {

        TaskManager taskManager = null;
        switch (taskType) {
            case STATUS:
                taskManager = new TaskStatusManager(context);
                break;
            case PRICE:
                taskManager = new TaskPriceManager(context);
                break;
        }
        // A TaskType without a case here leaves this null.
        return taskManager;
    }

}
