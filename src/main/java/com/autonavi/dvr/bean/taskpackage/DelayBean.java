package com.autonavi.dvr.bean.taskpackage;

/**
 * 任务包延期的回应
 */
public class DelayBean {

}
