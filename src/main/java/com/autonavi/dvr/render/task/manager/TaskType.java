/*
 * Selects which TaskManager the factory builds: price or status display.
 */
package com.autonavi.dvr.render.task.manager;

/**
 * 任务获取样式
 */
public enum TaskType {
    PRICE,
    STATUS;
}
