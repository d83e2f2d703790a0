/*
 * Controls the task-claiming map view: the task type is TaskType.PRICE, isOnlineGetTasks is true
 * at every zoom, zoom-change requests are on and price refresh is off. Package lists go to the
 * bubble hook and polyline tasks pass through, while polyline and polygon packages come back null.
 * The location source is picked from a stored preference. A package's marker is redrawn once its
 * claimed state is set.
 */
package com.autonavi.dvr.render.task.controller;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.amap.api.maps.MapView;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.render.task.manager.TaskType;

import java.util.List;

/**
 * 任务领取的控制类
 */

public class TaskGetController extends TaskController {
    /**
     * Get view draws task package bubbles; a tapped package also gets its polygon and roads
     * (TaskController.onMarkerClick). It fetches online at every zoom.
     */
    private final static LogBiz log = new LogBiz(TaskGetController.class.getSimpleName());

    public TaskGetController(Context context, MapView mapView, MapListener mapListener) {
        super(context, mapView, mapListener);
    }

    @Override
    protected boolean isOnlineGetTasks(int zoom) {
        return true;
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.PRICE;
    }

    @Override
    protected boolean isRequestTasksWithZoomChange() {
        return true;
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
        return tasks;
    }

    @Override
    protected LocationType getLocationType() {
        // "GPS" selects LocationType.GPS; "AMAP", a missing value or any other string falls back
        // to LocationType.AMAP.
        String locateWay = SharedPreferencesUtil.getValueWithKey("locate_way");

        LocationType lt = LocationType.AMAP;
        if ("AMAP".equals(locateWay)) {
            lt = LocationType.AMAP;
        } else if ("GPS".equals(locateWay)) {
            lt = LocationType.GPS;
        } else {
            lt = LocationType.AMAP;
        }

        return lt;
    }

    /**
     * 设置任务包的领取状态
     *
     * @param packageId
     * @param isClaimed
     */
    public void setTaskPackageClaimedState(long packageId, int isClaimed) {
        // Only packages already in mTaskPackageArray can be updated; an unknown ID is logged with
        // its claim value and otherwise ignored.
        TaskPackageBean bean = mTaskPackageArray.get(packageId);
        if (bean == null) {
            log.appError("领取任务后更新任务包状态异常 pid：" + packageId + " claimed：" + isClaimed +
                " taskPackageBean：" + bean, null);
            return;
        }
        // The flag is set before the redraw so getResIdByTaskPackage receives the bean with its
        // new claimed state.
        bean.setClaimed(isClaimed);
        mapRender.setMarkerDrawable(packageId, getResIdByTaskPackage(bean, false));
    }

}
