/*
 * Drives the task-execute map view: the task type is TaskType.PRICE, bubble packages come back
 * null, polyline packages, polygon packages and polyline tasks pass through unchanged, and no
 * location type is given. It also takes location updates and message-box commands. Commands that
 * mark a road overwrite its total price with a task-level marker value and redraw. The real price
 * is held in originTotalPrices until a matching unmark command restores it.
 */
package com.autonavi.dvr.render.task.controller;

import android.content.Context;
import android.location.Location;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.amap.api.maps.MapView;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.biz.TaskPriceBiz;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.rebuild.inter.ILocationChange;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.listener.PolygonChangeListener;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.render.task.manager.TaskType;

import java.util.List;

public class TaskExecuteController extends TaskController
    implements ILocationChange, IMsgCallBack {

    public TaskExecuteController(Context context, MapView mapView,
        MapListener mapListener) {
        // Execute view fetches online only for the two task classes below, refetches on zoom
        // change and refreshes prices.
        super(context, mapView, mapListener, 1);
    }

    /**
     * 设置地图是否跟随位置变化
     */
    public void setFollowLocation(boolean follow) {
        // Passes the flag straight to mapRender; nothing is stored here.
        mapRender.setFollowLocation(follow);

    }

    @Override
    protected boolean isOnlineGetTasks(int zoom) {
        // The argument is the task classes (TaskController passes taskClasses), matched against
        // package class values. Any other class loads no tasks online.
        return zoom == TaskPackageBean.TaskPackageClass.TASK_PERSONAL.value() || zoom
            == TaskPackageBean.TaskPackageClass.TASK_MAJOR.value();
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
        return true;
    }

    @Override
    protected List<TaskPackageBean> getDrawBubbleTaskPackges(List<TaskPackageBean> taskPackges) {
        return null;
    }

    @Override
    protected List<TaskPackageBean> getDrawPolylineTaskPackges(List<TaskPackageBean> taskPackges) {
        return taskPackges;
    }

    @Override
    protected List<TaskPackageBean> getDrawPolygonTaskPackges(List<TaskPackageBean> taskPackges) {
        return taskPackges;
    }

    @Override
    protected ArrayMap<Long, RoadBean> getDrawPolylineTasks(ArrayMap<Long, RoadBean> tasks) {
        return tasks;
    }

    @Override
    protected LocationType getLocationType() {
        return null;
    }

    /**
     * 设置价格颜色变化的监听
     *
     * @param listener
     */
    public void setOnTaskPriceColorChangeListener(TaskPriceBiz.OnTaskPriceColorChangeListener listener) {
        // If taskPriceBiz is null the listener is dropped, not kept for later.
        if (taskPriceBiz != null) {
            taskPriceBiz.setOnTaskPriceColorChangeListener(listener);
        }
    }

    public void setOnTaskPackageRatePriceChangeListener(TaskPriceBiz.OnTaskPackageRatePriceChangeListener listener) {
        // Same null rule as the price colour listener above.
        if (taskPriceBiz != null) {
            taskPriceBiz.setOnTaskPackageRatePriceChangeListener(listener);
        }
    }

    @Override
    public void onLocationChanged(Location location, Location lastLocation,
        TaskExecuteIntentData taskExecuteIntentData, int locationType) {
        // Forwards only the new location to the renderer; polygon transitions reported back are
        // logged and not acted on.
        mapRender.onLocationChanged(location, new PolygonChangeListener() {
            @Override
            public void onLocationInPolygonChange(long oldPolygonId, long newPolygonId) {
                Log.i("TAG11111",oldPolygonId+" --> "+newPolygonId);
            }
        });
    }

    /**
     * Real total price per road ID while that road is highlighted or error-selected. Both markings
     * share one entry: the first marking saves the price, and whichever restore runs first puts it
     * back and removes the entry.
     */
    private ArrayMap<Long, Double> originTotalPrices = new ArrayMap<>();

    @Override
    public void callback(MsgBoxer.COMMAND command, int command_long_type, int command_string_type,
        Object ob) {
        // ob is a single road ID, as a boxed Long, for the mark and unmark commands, and a
        // List<Long> for ERROR_CANCEL; each ID is looked up in mRoadList.
        switch (command) {
            case HIGHT_LIGHT:
                long id = (long) ob;
                RoadBean road = mRoadList.get(id);
                // Saves the price only when absent, so highlighting a road twice, or highlighting
                // an error-selected road, doesn't replace the real price with a marker value. Road
                // 7 at 12.5 keeps 12.5 saved after any number of markings.
                if (!originTotalPrices.containsKey(id)) {
                    originTotalPrices.put(id, road.getTotalPrice());
                }
                road.setTotalPrice(RoadBean.TaskLevel.TASK_LIGHT.value());
                // Every mark and unmark redraws with refreshTasks(false); only REFRESH passes
                // true.
                super.refreshTasks(false);
                break;

            case HIGHT_LIGHT_CANCEL:
                long id1 = (long) ob;
                RoadBean road1 = mRoadList.get(id1);
                // Restores the saved price and clears the entry, so a later marking saves the
                // current price afresh.
                road1.setTotalPrice(originTotalPrices.get(id1));
                originTotalPrices.remove(id1);
                super.refreshTasks(false);
                break;

            case ERROR_SELECT:
                long id3 = (long) ob;
                RoadBean road3 = mRoadList.get(id3);
                if (!originTotalPrices.containsKey(id3)) {
                    originTotalPrices.put(id3, road3.getTotalPrice());
                }
                road3.setTotalPrice(RoadBean.TaskLevel.TASK_ERROR_SELECT.value());
                super.refreshTasks(false);

                break;
            case ERROR_UNSELECT:
                long id4 = (long) ob;
                RoadBean road4 = mRoadList.get(id4);
                road4.setTotalPrice(originTotalPrices.get(id4));
                originTotalPrices.remove(id4);
                super.refreshTasks(false);

                break;
            case ERROR_CANCEL:
                // Restores every listed road first, then redraws once for the whole list.
                List<Long> ids2 = (List<Long>) ob;
                for (Long id2 : ids2) {
                    RoadBean road2 = mRoadList.get(id2);
                    road2.setTotalPrice(originTotalPrices.get(id2));
                    originTotalPrices.remove(id2);
                }
                super.refreshTasks(false);
                break;
            case REFRESH:
                super.refreshTasks(true);
                break;
            default:
                break;
        }
    }


}
