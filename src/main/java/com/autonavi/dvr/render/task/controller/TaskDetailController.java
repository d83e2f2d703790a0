/*
 * Configures the task-detail map view: isOnlineGetTasks is true at every zoom, the task type is
 * TaskType.STATUS, zoom-change requests and price refresh are both off, bubble packages come back
 * null, and polyline and polygon packages pass through unchanged. Its own logic filters roads by a
 * fail code and type chosen in showTaskByFailType. Those values are kept in mFailCode and mType
 * and reused by getDrawPolylineTasks. Both paths order roads by task-level priority before they
 * are returned or handed to mapRender.setPolylines. All but the positive-failCode drawing path
 * also merge entries that share a road and task level.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务详情的控制类
 */

public class TaskDetailController extends TaskController {

    public TaskDetailController(Context context, MapView mapView, MapListener mapListener) {
        super(context, mapView, mapListener);
    }

    @Override
    protected boolean isOnlineGetTasks(int zoom) {
        return true;
    }

    @Override
    protected TaskType getTaskType() {
        return TaskType.STATUS;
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
        // Builds a new map of copied RoadBean objects, because tasksUnitAndSort calls
        // setDirectionTask on stored entries and would otherwise act on the caller's beans.
        ArrayMap<Long, RoadBean> newArrayMap = new ArrayMap<>();

        for (int i = 0; i < tasks.size(); i++) {
            RoadBean bean = tasks.valueAt(i);
            RoadBean newRoadBean = new RoadBean(bean.getRoadId(), bean.getDirection(), bean.getDirectionTask(), bean.getLevel(),
                    bean.getLevelTask(), bean.isValid(), bean.isValidTask(), bean.getLatLngs(),
                    bean.getIsLocked(), bean.getMileage(), bean.getPackageId(),
                    bean.getPlusPrice(), bean.getTotalPrice(), bean.getFailCode(), bean.getType());

            // Roads whose task level is not 6 are always kept; only level 6 roads go through the
            // fail filter below.
            if (bean.getLevelTask() != 6) {
                newArrayMap.put(newRoadBean.getRoadId(), newRoadBean);
                continue;
            }

            // mFailCode starts at 0, so until showTaskByFailType is called with a positive code
            // every level 6 road is kept. With mFailCode 2 and mType 1, a level 6 road is kept
            // only if its fail code is 2 and its type is 1.
            if (mFailCode > 0) {
                if (bean.getFailCode() == mFailCode && bean.getType() == mType) {
                    newArrayMap.put(newRoadBean.getRoadId(), newRoadBean);
                }
            } else {
                newArrayMap.put(newRoadBean.getRoadId(), newRoadBean);
            }
        }

        newArrayMap = tasksUnitAndSort(newArrayMap);

        return newArrayMap;
    }

    /**
     * Filter last chosen by showTaskByFailType; getDrawPolylineTasks applies the same level 6 rule
     * with these values.
     */
    private int mFailCode, mType;

    /**
     * Redraws the polylines from mRoadList for a chosen fail code and type. A positive failCode
     * keeps every non-level-6 road plus the level 6 roads matching both failCode and type, using
     * the stored beans without copying or merging directions. A zero or negative failCode shows
     * every road when type is negative, otherwise only roads of that type or with a negative fail
     * code; these are copied and merged by tasksUnitAndSort.
     */
    public void showTaskByFailType(int failCode, int type) {
        mFailCode = failCode;
        mType = type;

        if (failCode > 0) {
            List<RoadBean> rbs = new ArrayList<>();
            for (int i = 0; i < mRoadList.size(); i++) {
                RoadBean bean = mRoadList.valueAt(i);
                if (bean.getLevelTask() != 6) {
                    rbs.add(bean);
                } else {
                    if (bean.getFailCode() == failCode && bean.getType() == type) {
                        rbs.add(bean);
                    }
                }
            }

            rbs = sort(rbs);

            //按道路ID去重
            ArrayMap<Long, RoadBean> roads = new ArrayMap();
            // After the priority sort, putting by road ID keeps the last entry for each ID, the
            // one with the highest priority value; a road listed at levels 3 and 6 is drawn as its
            // level 6 entry.
            for (RoadBean rb : rbs) {
                roads.put(rb.getRoadId(), rb);
            }
            mapRender.setPolylines(roads, false);
        } else {
            ArrayMap<Long, RoadBean> roads = new ArrayMap<>();
            if (type < 0) {
                for (int i = 0; i < mRoadList.size(); i++) {
                    RoadBean bean = mRoadList.valueAt(i);
                    RoadBean newRB = new RoadBean(bean.getRoadId(), bean.getDirection(), bean.getDirectionTask(), bean.getLevel(),
                            bean.getLevelTask(), bean.isValid(), bean.isValidTask(), bean.getLatLngs(),
                            bean.getIsLocked(), bean.getMileage(), bean.getPackageId(),
                            bean.getPlusPrice(), bean.getTotalPrice(), bean.getFailCode(), bean.getType());
                    roads.put(bean.getRoadId(), newRB);
                }
            } else {
                for (int i = 0; i < mRoadList.size(); i++) {
                    RoadBean bean = mRoadList.valueAt(i);
                    if (bean.getType() == type || bean.getFailCode() < 0) {
                        RoadBean newRB = new RoadBean(bean.getRoadId(), bean.getDirection(), bean.getDirectionTask(), bean.getLevel(),
                                bean.getLevelTask(), bean.isValid(), bean.isValidTask(), bean.getLatLngs(),
                                bean.getIsLocked(), bean.getMileage(), bean.getPackageId(),
                                bean.getPlusPrice(), bean.getTotalPrice(), bean.getFailCode(), bean.getType());

                        roads.put(bean.getRoadId(), newRB);
                    }
                }
            }

            roads = tasksUnitAndSort(roads);

            mapRender.setPolylines(roads, false);
        }
    }

    /**
     * Merges entries that share a road ID and task level, keyed as for example "42|3". If two such
     * entries differ in task direction, the first stored one gets direction 3 and the later one is
     * dropped; with equal directions the later one is simply dropped. Survivors are sorted by
     * priority and put into a map keyed by road ID alone, where a later entry for the same road
     * replaces an earlier one.
     */
    private ArrayMap<Long, RoadBean> tasksUnitAndSort(ArrayMap<Long, RoadBean> tasks) {
        Map<String, RoadBean> cutTasks = new HashMap<>();

        //截取
        for (int i = 0; i < tasks.size(); i++) {
            RoadBean road = tasks.valueAt(i);
            String key = road.getRoadId() + "|" + road.getLevelTask();
            if (cutTasks.containsKey(key)) {
                RoadBean local = cutTasks.get(key);
                if (road.getDirectionTask() != local.getDirectionTask()) {
                    local.setDirectionTask(3);
                    cutTasks.put(key, local);
                }
            } else {
                cutTasks.put(key, road);
            }
        }

        //排序
        List<RoadBean> sortTasks = new ArrayList<>(cutTasks.values());
        sortTasks = sort(sortTasks);

        //放入ArrayMap
        ArrayMap<Long, RoadBean> returnTasks = new ArrayMap<>();
        for (RoadBean rb : sortTasks) {
            returnTasks.put(rb.getRoadId(), rb);
        }

        return returnTasks;
    }

    /**
     * Sorts the given list in place and returns it. Collections.sort is stable, so roads of equal
     * priority keep their input order. Levels 6, 1 and 3 get priorities 3, 0 and 2 and sort as 1,
     * 3, 6.
     */
    private List<RoadBean> sort(List<RoadBean> taskList) {
        Collections.sort(taskList, new Comparator<RoadBean>() {
            @Override
            public int compare(RoadBean task1, RoadBean task2) {
                return getPriority(task1.getLevelTask()) - getPriority(task2.getLevelTask());
            }
        });

        return taskList;
    }

    //任务等级对应的排序优先级
    final int getPriority(int taskType) {
        // Level 5 maps to 1, level 3 to 2, level 6 to 3 and any other level to 0; higher values
        // sort later and therefore win when entries are keyed by road ID.
        switch (taskType) {
            case 3:
                return 2;
            case 5:
                return 1;
            case 6:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    protected LocationType getLocationType() {
        return null;
    }

}
