/*
 * Callback reporting a selected task package and the remaining unselected ones, keyed by a long.
 */
package com.autonavi.dvr.render.listener;

import android.support.v4.util.ArrayMap;

import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;

public interface TaskPackageListener {
    void onSelect(TaskPackageBean selected, ArrayMap<Long, TaskPackageBean> unSelected);
}
