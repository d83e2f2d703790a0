/*
 * Holds a single static, mutable flag that any code may read or set.
 */
package com.autonavi.dvr.control;

public class CommonControl {

    /**
     * 是否正在执行任务捕获交互
     */
    public static boolean isInExecute = false;

	
}
