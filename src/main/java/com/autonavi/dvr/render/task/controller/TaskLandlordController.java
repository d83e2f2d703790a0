/*
 * Configures the landlord map view: isOnlineGetTasks is false at every zoom, zoom-change requests
 * and price refresh are both off, and the location type is always AMAP. Package lists go only to
 * the bubble hook; polyline packages, polygon packages and polyline tasks all come back null, so
 * no road lines are supplied from here.
 */
package com.autonavi.dvr.render.task.controller;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.amap.api.maps.MapView;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.render.task.manager.TaskType;

import java.util.List;

/**
 * 包租公的控制类
 */

public class TaskLandlordController extends TaskController {
    public TaskLandlordController(Context context, MapView mapView,
        MapListener mapListener) {
        // Uses the four-argument base constructor with 3, unlike the detail and get controllers,
        // which use the three-argument one.
        super(context, mapView, mapListener, 3);
    }

    @Override
    protected boolean isOnlineGetTasks(int zoom) {
        return false;
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.PRICE;
    }

    @Override
    protected boolean isRequestTasksWithZoomChange() {
        return false;
    }

    @Override
    protected boolean isNeedRefreshPrice() {
        return false;
    }

    @Override
    protected List<TaskPackageBean> getDrawBubbleTaskPackges(List<TaskPackageBean> taskPackges) {
        return taskPackges;
    }

    @Override
    protected List<TaskPackageBean> getDrawPolylineTaskPackges(List<TaskPackageBean> taskPackges) {
        return null;
    }

    @Override
    protected List<TaskPackageBean> getDrawPolygonTaskPackges(List<TaskPackageBean> taskPackges) {
        return null;
    }

    @Override
    protected ArrayMap<Long, RoadBean> getDrawPolylineTasks(ArrayMap<Long, RoadBean> tasks) {
        return null;
    }

    @Override
    protected LocationType getLocationType() {
        return LocationType.AMAP;
    }
}
