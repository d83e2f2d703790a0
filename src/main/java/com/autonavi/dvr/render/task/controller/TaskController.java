/*
 * Draws task packages and their roads on a map and refetches road tasks as the camera or selection
 * changes. setTaskPackages rebuilds the colour textures, price calculator, markers and polygons,
 * then asks TaskManager for roads of the packages a subclass picks. The result comes back through
 * onTaskResult, which adjusts locally locked road sides and passes the rest to RoadManager.
 * onRoadResult then runs on a two-thread pool, drops results whose ClassHolder snapshot no longer
 * matches current state, prices each road and hands polylines to MapRender. Road state is guarded
 * by synchronizing on mRoadList, and abstract hooks let subclasses choose what is drawn and when.
 */
package com.autonavi.dvr.render.task.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.errorreport.TaskErrorBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.bean.legend.PriceRangeBean;
import com.autonavi.dvr.bean.legend.RangePriceBean;
import com.autonavi.dvr.bean.legend.StatusColorBean;
import com.autonavi.dvr.bean.legend.StatusesPriceBean;
import com.autonavi.dvr.bean.task.LockTaskBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.biz.TaskPriceBiz;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.render.listener.LocationListener;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.listener.TaskPackageListener;
import com.autonavi.dvr.render.manager.LegendManager;
import com.autonavi.dvr.render.render.MapRender;
import com.autonavi.dvr.render.render.OnMapReferenceChangedListener;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.render.road.RoadListener;
import com.autonavi.dvr.render.road.RoadManager;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.render.task.manager.TaskBean;
import com.autonavi.dvr.render.task.manager.TaskListener;
import com.autonavi.dvr.render.task.manager.TaskManager;
import com.autonavi.dvr.render.task.manager.TaskManagerFactory;
import com.autonavi.dvr.render.task.manager.TaskType;
import com.autonavi.dvr.utils.PictureUtil;
import com.autonavi.dvr.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

/**
 * 抢任务地图渲染控制器
 */

public abstract class TaskController implements AMap.OnMarkerClickListener, MapListener, OnMapReferenceChangedListener, RoadListener, TaskListener {
    /**
     * Used for managers, toasts and drawable textures throughout the controller.
     */
    Context mContext;
    /**
     * Created in the constructor; this controller registers itself as its map, reference-change
     * and marker-click listener, so all map events route back here.
     */
    MapRender mapRender;
    /**
     * Outer listener that receives the forwarded map events; onTasksRendered reaches it through a
     * post to the main looper.
     */
    final MapListener mMapListener;

    // 任务包
    final ArrayMap<Long, TaskPackageBean> mTaskPackageArray = new ArrayMap<>();
    /**
     * Copy of the package ids sent with the latest road request. onCameraChanged compares it with
     * mTaskPackageIds to detect a changed package set, and onTaskResult reads local lock records
     * for these ids.
     */
    private List<Long> mRequestTaskPackageIds = new ArrayList<>();
    /**
     * Package ids whose roads are wanted now; cleared on every reset or marker click, and after a
     * click it holds only the clicked package id.
     */
    List<Long> mTaskPackageIds = new ArrayList<>();

    // 道路
    final ArrayMap<Long, RoadBean> mRoadList = new ArrayMap<>();
    // 缓存显示的路线图
    final SparseArray<Pair<Bitmap, Bitmap>> mTextures = new SparseArray<>();

    /**
     * Eleven rows of {unselected, selected} marker drawables; getResIdByTaskPackage picks a row
     * from the claim state and the column from the selected flag.
     */
    private static int[][] RES = {
            {R.drawable.unclaimed, R.drawable.unclaimed_selected},
            {R.drawable.unclaimed_plus, R.drawable.unclaimed_plus_selected},
            {R.drawable.major, R.drawable.major_selected},
            {R.drawable.myclaimed, R.drawable.myclaimed_selected},
            {R.drawable.myclaimed_plus, R.drawable.myclaimed_plus_selected},
            {R.drawable.major_myclaimed, R.drawable.major_myclaimed_selected},
            {R.drawable.claimed, R.drawable.claimed_selected},
            {R.drawable.beforetime, R.drawable.beforetime_selected},
            {R.drawable.time1, R.drawable.time1_selected},
            {R.drawable.prebind, R.drawable.prebind_selected},
            {R.drawable.gettaskfragment_icon_poor_road, R.drawable.gettaskpragment_icon_poor_road_selected},
    };

    /**
     * Last known camera state, set by onMapLoaded and at the end of onCameraChanged; the next
     * request uses it.
     */
    private LatLng mCenter;
    float mZoom;
    private Rect mRect;
    String mAdcode;


    /**
     * Camera state captured by the latest getTasks call; camera changes and road results measure
     * their drift against these values.
     */
    LatLng mRequestCenter;
    private float mRequestZoom;
    Rect mRequestRect;
    /**
     * Taken from setTaskPackages, then overwritten with the clicked package's task classes on each
     * marker click.
     */
    int mTaskClasses;

    /**
     * Previously selected marker; its icon is switched back to the unselected drawable on the next
     * click.
     */
    private Marker mMarkerSelected;

    private StatusesPriceBean statusesPriceBean;

    /**
     * Price ranges of the current legend; its first range's price serves as the fallback road
     * price in onRoadResult.
     */
    RangePriceBean rangePriceBean;
    TaskPriceBiz taskPriceBiz;
    private TaskPackageListener mTaskPackageListener;

    // 线程命名
    ThreadFactory namedThreadFactory = new ThreadFactoryBuilder()
            .setName("TaskController_Thread").build();
    /**
     * Two fixed threads with a queue of three; when the queue is full, DiscardOldestPolicy drops
     * the oldest queued road-result job, so during bursts the newest results win.
     */
    private ExecutorService executorService = new ThreadPoolExecutor(2, 2,
            0L, TimeUnit.MILLISECONDS,
            // 设置最大任务数
            new LinkedBlockingQueue<Runnable>(
                    3), namedThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * getLocationType is called while this constructor runs, before subclass field initializers,
     * so an override must not depend on subclass fields.
     */
    public TaskController(Context context, MapView mapView, MapListener listener) {
        mContext = context;
        mMapListener = listener;

        mapRender = new MapRender(context, mapView, getLocationType());
        mapRender.setMapListener(this);
        mapRender.setOnMapReferenceChangedListener(this);
        mapRender.setOnMarkerClickListener(this);
    }

    /**
     * Same wiring as the other constructor, with screenMode handed to MapRender.
     */
    public TaskController(Context context, MapView mapView, MapListener listener, int screenMode) {
        mContext = context;
        mMapListener = listener;

        mapRender = new MapRender(context, mapView, getLocationType(), screenMode);
        mapRender.setMapListener(this);
        mapRender.setOnMapReferenceChangedListener(this);
        mapRender.setOnMarkerClickListener(this);
    }



    /**
     * Replaces all package data: markers, polygons and roads are cleared first, so a null or empty
     * list leaves a blank map with mAdcode null.
     */
    public void setTaskPackages(List<TaskPackageBean> tasks, String adcode, int taskClasses) {
        mTaskClasses = taskClasses;
        synchronized (mTaskPackageArray) {
            mTaskPackageArray.clear();
            mAdcode = null;

            // 任务包对应价格
            HashMap<Long, Pair<Float, Double>> pricesHashMap = new HashMap<>();
            // Ends as the last positive price id in the list, or 0 when none has one; it selects
            // the legend's price ranges.
            int priceId = 0;
            if (tasks != null && tasks.size() != 0) {
                for (TaskPackageBean task : tasks) {
                    if (task.getPriceId() > 0) {
                        priceId = task.getPriceId();
                    }
                    // Keyed by package id: unit task price paired with the total, handed to
                    // TaskPriceBiz.
                    pricesHashMap.put(task.getId(), new Pair<>(task.getUnitTaskPrice(), task.getTotal()));
                }
            }

            // Both legends come from LegendManager; a null range legend shows a toast but the rest
            // still runs.
            rangePriceBean = LegendManager.getInstance(mContext).getRangePrices(priceId);
            statusesPriceBean = LegendManager.getInstance(mContext).getStatusPrices();

            // 路线图
            if (rangePriceBean != null) {
                // Textures are keyed by price times 100, rounded: price 1.25 gives key 125. They
                // are added and never removed here, so keys from earlier legends stay cached.
                for (PriceColorBean priceBean : rangePriceBean.getPrices()) {
                    // 设置缓存图片
                    mTextures.put(Math.round(priceBean.getPrice() * 100), PictureUtil.createTexture(priceBean.getColor().toColor()));
                }
            } else {
                UIUtils.showToast(mContext, "图例信息不存在");
            }

            //状态渲染
            if (statusesPriceBean != null) {
                // Status textures use status times 10000 as key, so status 3 gives 30000, well
                // above typical price keys.
                for (StatusColorBean priceBean : statusesPriceBean.getStatuses()) {
                    // 设置缓存图片
                    mTextures.put(priceBean.getStatus() * 10000, PictureUtil.createTexture(priceBean.getColor().toColor()));
                }
            }

            // MapRender gets the shared SparseArray, which holds both price and status textures.
            mapRender.setTextures(mTextures);

            // 价格计算
            taskPriceBiz = new TaskPriceBiz(taskClasses, rangePriceBean, pricesHashMap);

            // 清除地图元素
            mapRender.removeAllMarkers();
            // Clears the old map elements before the early return below, so even an empty list
            // resets the map.
            mapRender.removeAllPolygons();

            // Road list and ids are emptied and an empty polyline set is drawn inside the road
            // lock.
            mTaskPackageIds.clear();
            synchronized (mRoadList) {
                mRoadList.clear();
                mapRender.setPolylines(getDrawPolylineTasks(mRoadList), true);
            }


            // An empty list stops here, leaving mTaskPackageArray empty and mAdcode null.
            if (tasks == null || tasks.size() == 0) {
                return;
            }

            // The adcode is kept only for a non-empty list; onTaskResult passes it to RoadManager.
            mAdcode = adcode;

            // 设置任务包数据
            for (TaskPackageBean task : tasks) {
                // A duplicate id overwrites the earlier package.
                mTaskPackageArray.put(task.getId(), task);
            }

            // 任务包泡泡
            List<TaskPackageBean> bubble = getDrawBubbleTaskPackges(tasks);
            // Coordinates are stored in arc-seconds: dividing by 3600 gives degrees, so y 144000
            // is latitude 40.0; y is latitude and x longitude.
            if (bubble != null) {
                for (TaskPackageBean task : bubble) {
                    int res = getResIdByTaskPackage(task, false);
                    mapRender.addMarker(task.getId(), new LatLng(task.getyCrood() / 3600.0, task.getxCrood() / 3600.0), res);
                }
            }

            // 任务包多边形
            List<TaskPackageBean> polygptr = getDrawPolygonTaskPackges(tasks);
            if (polygptr != null) {
                ArrayMap<Long, List<LatLng>> latLngs = new ArrayMap<>();
                List<LatLng> targetLocations = new ArrayList<>();
                for (TaskPackageBean task : polygptr) {
                    List<LatLng> polygon = new ArrayList<>();
                    // getXys is a flat x,y array, so point i uses index 2i for longitude and 2i+1
                    // for latitude; an odd trailing value is ignored.
                    for (int i = 0; i < task.getXys().length / 2; i++) {
                        polygon.add(new LatLng(task.getXys()[i * 2 + 1] / 3600.0, task.getXys()[i * 2] / 3600.0));
                    }
                    latLngs.put(task.getId(), polygon);

                    targetLocations.add(new LatLng(task.getyCrood() / 3600.0, task.getxCrood() / 3600.0));
                }

                mapRender.addPolygons(latLngs);
                // Each drawn polygon contributes its package centre as a target location.
                mapRender.setTargetLocations(targetLocations);
            }

            // 任务包关联的道路
            List<TaskPackageBean> polyline = getDrawPolylineTaskPackges(tasks);

            // Roads are fetched only when the subclass returns a list; the ids are rebuilt from
            // it.
            if (polyline != null) {
                mTaskPackageIds.clear();
                for (TaskPackageBean task : polyline) {
                    mTaskPackageIds.add(task.getId());
                }

                // Uses the last camera state; with no prior camera event the rect and center are
                // still null.
                getTasks(mTaskPackageIds, mRect, mCenter, mZoom, 0, mTaskClasses);
            }
        }
    }


    /**
     * Chooses the marker drawable from claim code, reward flags and task class group. Example:
     * claimed 0, plus price 0, bonus 0, reward 5 in a non-MAJOR_NEW group makes isPuls true and
     * gives row 1.
     */
    protected int getResIdByTaskPackage(TaskPackageBean task, boolean selected) {

        boolean isPuls = false;

        // 重点道路不校验bonus,plusprice
        boolean isMark = ((task.getTaskClassGroup() != TaskPackageBean.TaskClassGroup.MAJOR_NEW) &&
                task.getReward() > 0);

        // 附加奖励
        isPuls = (task.getPlusPrice() > 0 || task.getBonus() > 0 || isMark);
        // Claim codes 0 and 1 depend on isPuls and the group; 2, 5, 6 and 7 map straight to rows
        // 6, 7, 8 and 9; any other code falls back to row 0.
        int value = 0;

        // For MAJOR_NEW the reward is ignored, so only a plus price or bonus selects the plus
        // rows.
        switch (task.getClaimed()) {
            case 0:
                if (isPuls) {
                    value = RES[1][selected ? 1 : 0];
                } else {
                    if (task.getTaskClassGroup() == TaskPackageBean.TaskClassGroup.MAJOR_NEW) {
                        value = RES[2][selected ? 1 : 0];
                    } else if (task.getTaskClassGroup() == TaskPackageBean.TaskClassGroup.POOR_ROAD) {
                        // POOR_ROAD gets its own row only when unclaimed; under code 1 it shares
                        // row 3 with other groups.
                        value = RES[10][selected ? 1 : 0];
                    } else {
                        value = RES[0][selected ? 1 : 0];
                    }

                }
                break;

            case 1:
                //正常
                if (isPuls) {
                    value = RES[4][selected ? 1 : 0];
                } else {
                    //重点正常
                    if (task.getTaskClassGroup() == TaskPackageBean.TaskClassGroup.MAJOR_NEW) {
                        value = RES[5][selected ? 1 : 0];
                    } else if (task.getTaskClassGroup() == TaskPackageBean.TaskClassGroup.POOR_ROAD) {
                        // 普通正常
                        value = RES[3][selected ? 1 : 0];
                    } else {
                        value = RES[3][selected ? 1 : 0];
                    }
                }
                break;
            case 2:
                //已完成
                value = RES[6][selected ? 1 : 0];
                break;
            // Codes 3 and 4 have no case and reach the default row 0.
            case 5:
                //过早
                value = RES[7][selected ? 1 : 0];
                break;
            case 6:
                value = RES[8][selected ? 1 : 0];
                break;
            case 7:
                value = RES[9][selected ? 1 : 0];
                break;
            default:
                value = RES[0][selected ? 1 : 0];
                break;

        }

        return value;

    }


    /**
     * Moves the map camera; camera events then come back through onCameraChanged.
     */
    public void changeMapCamera(LatLng latLng) {
        mapRender.changeCameraLatLng(latLng);
    }

    /**
     * Location updates go straight to MapRender, not through this controller.
     */
    public void setLocationListener(LocationListener listener) {
        mapRender.setLocationListener(listener);
    }

    /**
     * Receives package selections from marker clicks and empty-map clicks.
     */
    public void setTaskPackageListener(TaskPackageListener listener) {
        mTaskPackageListener = listener;
    }

    // 抢任务刷新
    private void getTasks(List<Long> ids, com.autonavi.dvr.render.task.manager.Rect rect, LatLng center, float zoom, long resumeMap, int taskClasses) {
        // Saves the request snapshot first, so camera changes and results are compared against
        // this request and not the previous one.
        Log.i("TAG111111", "getTasks(...) taskClasses: " + taskClasses + ", zoom: " + zoom);
        mRequestTaskPackageIds = new ArrayList<>(ids);
        mRequestRect = rect;
        mRequestCenter = center;
        mRequestZoom = zoom;
        // A new TaskManager is created for every request, matching the subclass's task type.
        TaskManager taskManager = TaskManagerFactory.createTaskManager(mContext, getTaskType());
        // 单个任务包获取
        if (resumeMap != 0) {
            // A nonzero resumeMap is the clicked package id; its own task classes replace the
            // argument, so the id must be in mTaskPackageArray.
            taskClasses = mTaskPackageArray.get(resumeMap).getTaskClasses();
        }
        // Period id comes from the first stored package, or 0 when none are stored.
        int periodId = mTaskPackageArray.size() == 0 ? 0 : mTaskPackageArray.valueAt(0).getPeriodId();
        boolean online = isOnlineGetTasks(taskClasses);
        long[] array = new long[mTaskPackageIds.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = mTaskPackageIds.get(i);
        }
        // Zoom becomes a road detail level, for example 13.7 becomes 4.
        int level = getTaskLevel(zoom);

        // Results return through onTaskResult, with a ClassHolder snapshot as the user object for
        // the stale check in onRoadResult.
        taskManager.getTasks(rect, level, ids, taskClasses, periodId, online, this, new ClassHolder(ids, center, zoom, taskClasses));
    }

    /**
     * true refetches with the current camera and ids; false only redraws the roads already held.
     */
    protected void refreshTasks(boolean isChanged) {
        if(isChanged){
            getTasks(mTaskPackageIds, mRect, mCenter, mZoom, 0, mTaskClasses);
        }else {
            mapRender.setPolylines(getDrawPolylineTasks(mRoadList), false);
        }

    }

    /**
     * Stores the first camera state before forwarding, so the first getTasks call has a rect and
     * center.
     */
    @Override
    public void onMapLoaded(com.autonavi.dvr.render.task.manager.Rect rect, LatLng center, float zoom) {
        mRect = rect;
        mCenter = center;
        mZoom = zoom;
        mMapListener.onMapLoaded(rect, center, zoom);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mMapListener.onMapClick(latLng);
    }

    /**
     * After forwarding, three checks decide a refetch. Centre drift beyond a third of the request
     * rect counts; with a width of 0.3 degrees, a shift over 0.1 does. Zoom counts when integer
     * parts differ unless both are below 9: 8.2 to 8.9 does not, 12.9 to 13.1 does. A null request
     * rect or zero request zoom means nothing was requested yet.
     */
    @Override
    public void onCameraChanged(com.autonavi.dvr.render.task.manager.Rect rect, LatLng center, float zoom) {
        mMapListener.onCameraChanged(rect, center, zoom);

        // 是否超出范围
        boolean isOutOfRect = mRequestRect == null || Math.abs(mRequestCenter.longitude - center.longitude) > mRequestRect.getWidth() / 3 || Math.abs(mRequestCenter.latitude - center.latitude) > mRequestRect.getHeight() / 3;
        // 是否改缩放级别
        boolean isOutOfZoom = mRequestZoom == 0 || (!(mRequestZoom < 9 && zoom < 9) && Math.abs((int) mRequestZoom - (int) zoom) > 0);
        // True when the current ids share none with the last request's; Collections.disjoint also
        // gives true when either list is empty.
        boolean isOutOfIds = Collections.disjoint(mTaskPackageIds, mRequestTaskPackageIds);

        Log.i("TAG111111", "onCameraChanged(...) isOutOfRect: " + isOutOfRect
                + ", isOutOfZoom: " + isOutOfZoom + ", isOutOfIds: " + isOutOfIds
                + ", mRequestZoom: " + mRequestZoom + ", zoom: " + zoom);

        // Roads are redrawn without refetching when zoom moved at least half a level from the
        // previous event, for example 12.2 to 12.8.
        if (mTaskPackageIds.size() > 0 && mTaskPackageArray.size() > 0) {
            // 地图缩放级别有变化
            if (Math.abs(mZoom - zoom) >= 0.5) {
                // 刷新显示
                mapRender.setPolylines(getDrawPolylineTasks(mRoadList), false);
            }
            // Any of the three checks allows a refetch with the new camera, unless the subclass
            // returns false.
            if (isOutOfRect || isOutOfZoom || isOutOfIds) {
                if(isRequestTasksWithZoomChange()) {
                    getTasks(mTaskPackageIds, rect, center, zoom, 0, mTaskClasses);
                }
            }
        } else {
            // 没有任务需要显示
            synchronized (mRoadList) {
                // With no packages or no road ids, the road list is emptied and an empty set
                // drawn.
                mRoadList.clear();
                mapRender.setPolylines(getDrawPolylineTasks(mRoadList), true);
            }
        }

        // Saved last, so the half-level comparison above uses the previous event's zoom.
        mRect = rect;
        mCenter = center;
        mZoom = zoom;
    }

    @Override
    public void onMapReferencechanged() {
    }

    /**
     * Posts to the main looper, so the outer listener runs on the main thread whatever thread
     * calls this.
     */
    @Override
    public void onTasksRendered(final boolean isNewTasks) {
        if (mMapListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mMapListener.onTasksRendered(isNewTasks);
                }
            });
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // A null marker stands for a click on empty map; the listener gets a null selection and
        // the full package map.
        if (marker == null) {
            // null标记空地图被点击
            if (mTaskPackageListener != null) {
                mTaskPackageListener.onSelect(null, mTaskPackageArray);
            }
            return true;
        }

        // The marker object holds the package id as a Long; the package must be in
        // mTaskPackageArray.
        long id = (long) marker.getObject();
        TaskPackageBean task = mTaskPackageArray.get(id);
        mTaskClasses = task.getTaskClasses();
        // A positive price id swaps in that legend's ranges; textures are not rebuilt here.
        if (task.getPriceId() > 0) {
            //根据任务包ID 改变图例的颜色
            rangePriceBean = LegendManager.getInstance(mContext).getRangePrices(task.getPriceId());
        }

        if (mTaskPackageListener != null) {
            mTaskPackageListener.onSelect(task, mTaskPackageArray);
        }

        // The earlier marker's unselected icon is restored only if its package is still stored.
        if (mMarkerSelected != null) {
            // 恢复上一次选择的Marker
            long lastid = (long) mMarkerSelected.getObject();
            if (mTaskPackageArray.get(lastid) != null) {
                mapRender.setMarkerDrawable(lastid, getResIdByTaskPackage(mTaskPackageArray.get(lastid), false));
            }
        }

        // 设置选择后的Marker效果
        mapRender.setMarkerDrawable(id, getResIdByTaskPackage(task, true));
        mMarkerSelected = marker;

        //绘制 Polygon
        List<LatLng> polygon = new ArrayList<>();
        for (int i = 0; i < task.getXys().length / 2; i++) {
            polygon.add(new LatLng(task.getXys()[i * 2 + 1] / 3600.0, task.getXys()[i * 2] / 3600.0));
        }
        // Only the clicked package's polygon stays on the map.
        mapRender.removeAllPolygons();
        mapRender.addPolygon(id, polygon);

        // Roads are cleared and an empty set drawn before the new request, so roads of the earlier
        // selection disappear at once.
        mTaskPackageIds.clear();
        synchronized (mRoadList) {
            mRoadList.clear();
            mapRender.setPolylines(getDrawPolylineTasks(mRoadList), true);

            // A package with claim code 2 shows no roads, and no request is made.
            if (task.getClaimed() == 2) {
                // 任务包已完成只显示任务包Marker
                return true;
            }

            mTaskPackageIds.clear();
            mTaskPackageIds.add(id);
            // Passing the id as resumeMap makes getTasks use that package's task classes.
            getTasks(mTaskPackageIds, mRect, mCenter, mZoom, id, mTaskClasses);
        }

        // true则此事件不会继续向下传递
        return true;
    }

    // 关联道路全部获取
    @Override
    public void onTaskResult(List<TaskBean> tasks, Object userObject) {
        // Keys tasks as "roadId|direction", so one road can appear once per direction; a later
        // duplicate key overwrites the earlier.
        Log.i("TAG111111", "onTaskResult size: " + (tasks == null ? 0 : tasks.size()));

        Map<String, TaskBean> taskLoc = new HashMap<>();
        // An empty result clears the roads and returns, so RoadManager is not called and
        // onRoadResult does not run.
        if (tasks == null || tasks.size() == 0) {
            synchronized (mRoadList) {
                mRoadList.clear();
                mapRender.setPolylines(getDrawPolylineTasks(mRoadList), true);
                return;
            }
        }


        for (TaskBean taskLocation : tasks) {
            taskLoc.put(taskLocation.getRoadId() + "|" + taskLocation.getDirection(), taskLocation);
        }

        // 过滤本地已接的任务
        List<LockTaskBean> mUnLockTaskList = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getAllUnlockTaskList(mRequestTaskPackageIds);
        // Each local record first tries its exact road and side key, then the road's side-3 key.
        // Side 1 removes a direction-1 task and turns direction 3 into 2; any other side removes
        // direction 2 and turns 3 into 1. Example: road 42 with a direction-3 task and a side-1
        // record becomes direction 2 under key "42|3".
        for (LockTaskBean taskLocation : mUnLockTaskList) {
            String key = taskLocation.getRid() + "|" + taskLocation.getDir();
            if (taskLoc.get(key) == null) {
                key = taskLocation.getRid() + "|3";
            }
            if (taskLoc.get(key) != null) {
                TaskBean task = taskLoc.get(key);
                // b面锁了
                if (taskLocation.getDir() == 1) {
                    if (task.getDirection() == 1) {
                        // “完整道路”完全过滤
                        taskLoc.remove(key);
                    } else if (task.getDirection() == 3) {
                        // “AB完整道路”锁了B面变成“完整道路”
                        task.setDirection(2);
                    }
                } else {
                    // a面锁了
                    if (task.getDirection() == 2) {
                        // “完整道路”完全过滤
                        taskLoc.remove(key);
                    } else if (task.getDirection() == 3) {
                        // “AB完整道路”锁了A面变成“完整道路”
                        task.setDirection(1);
                    }
                }
            }
        }


        Log.i("TAG111111", "getRoads...");
        // The same user object is passed on, so onRoadResult gets the ClassHolder from getTasks.
        RoadManager.getInstance(mContext).getRoads(taskLoc, mAdcode, this, userObject);
    }



    @Override
    public void onRoadResult(Map<String, TaskBean> taskLocations, final List<RoadBean> roads, Set<String> finalPathBids, final Object userObject) {
        // The user object must be the ClassHolder built in getTasks; the work runs on the pool,
        // off the calling thread.
        Log.i("TAG111111", "onRoadResult size: " + (roads == null ? "roads = null" : roads.size()));

        final ClassHolder holder = (ClassHolder) userObject;
        Runnable task = new Runnable() {
            public void run() {
                synchronized (mRoadList) {
                    // 防止返回玩路线数据发生地图放大缩小
                    if (roads == null) {
                        // Null roads empty the list without redrawing.
                        mRoadList.clear();
                        return;
                    }

                    LatLng center = holder.center;

                    // The snapshot's centre is compared with the latest request's centre, using
                    // the same third-of-rect rule as camera changes.
                    boolean isOutOfRect = Math.abs(mRequestCenter.longitude - center.longitude) > mRequestRect.getWidth() / 3 || Math.abs(mRequestCenter.latitude - center.latitude) > mRequestRect.getHeight() / 3;

                    // Compares detail levels, not raw zoom, so 14.2 and 19.0 both give level 5 and
                    // the result is kept.
                    boolean isOutOfZoom =  getTaskLevel(holder.zoom) != getTaskLevel(mZoom);
                    boolean isOutOfIds = Collections.disjoint(mTaskPackageIds, holder.ids);
                    // 任务包集合变化：过期结果丢弃，保留当前道路
                    if (isOutOfRect || isOutOfZoom || isOutOfIds) {
                        // A stale result returns before touching mRoadList, so the current roads
                        // stay drawn.
                        return;
                    }

                    // 添加所有道路
                    mRoadList.clear();
                    for (RoadBean road : roads) {
                        // For status display, duplicates by road id keep the worse one: level 6
                        // always replaces, level 3 replaces anything but 6, else the first stays.
                        // Levels 2, 3, 6 in that order leave 6.
                        if (TaskType.STATUS == getTaskType()) {
                            // 状态显示，重叠只显示坏状态
                            RoadBean roadBean = mRoadList.get(road.getRoadId());
                            if (roadBean != null) {
                                if (road.getLevelTask() == 6) {
                                    mRoadList.put(road.getRoadId(), road);
                                } else if (road.getLevelTask() == 3 && roadBean.getLevelTask() != 6) {
                                    mRoadList.put(road.getRoadId(), road);
                                }
                            } else {
                                mRoadList.put(road.getRoadId(), road);
                            }
                        } else {
                            mRoadList.put(road.getRoadId(), road);
                        }
                    }
                // 计算任务包道路价格
                if (TaskType.PRICE == getTaskType()) {
                    // When the subclass asks for it, TaskPriceBiz prices the roads, then roads of
                    // stored error tasks get the TASK_ERROR value.
                    if (isNeedRefreshPrice()) {
                        taskPriceBiz.refreshTaskPrice(mTaskClasses, mRoadList);

                        // 判断历史任务列表中是否有状态异常的任务，并将其道路的级别标志为异常
                        List<TaskErrorBean> taskErrorBeans = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().selectErrorTasksRoidIDs();
                        if (taskErrorBeans != null && taskErrorBeans.size() > 0) {
                            for (TaskErrorBean taskErrorBean : taskErrorBeans) {
                                RoadBean mRoadBean = mRoadList.get(taskErrorBean.getRoadID());
                                if (mRoadBean != null) {
                                    mRoadBean.setTotalPrice(RoadBean.TaskLevel.TASK_ERROR.value());
                                }
                            }
                        }
                    } else {
                        // 暂时显示任务包颜色
                        // 重点道路
                        if (TaskPackageBean.TaskClassGroup.valueOf(holder.taskClasses) == TaskPackageBean.TaskClassGroup.MAJOR_NEW) {
                            // Without a price refresh, every road takes a fixed value for its task
                            // class group.
                            for (int i = 0; i < mRoadList.size(); i++) {
                                mRoadList.valueAt(i).setTotalPrice(RoadBean.TaskLevel.TASK_MAJOR.value());
                            }
                        } else if (TaskPackageBean.TaskClassGroup.valueOf(holder.taskClasses) == TaskPackageBean.TaskClassGroup.PERSONAL) {
                            // 个人任务
                            for (int i = 0; i < mRoadList.size(); i++) {
                                mRoadList.valueAt(i).setTotalPrice(RoadBean.TaskLevel.TASK_PERSONAL.value());
                            }
                        } else {
                            // 道路价格为最低价
                            for (int i = 0; i < mRoadList.size(); i++) {
                                // Fallback price is the first range's price plus the road's plus
                                // price, so 0.5 plus 0.2 gives 0.7.
                                RoadBean roadBean = mRoadList.valueAt(i);
                                if (roadBean != null && rangePriceBean != null) {
                                    roadBean.setTotalPrice(((PriceRangeBean) rangePriceBean.getRange().get(0)).getPrice()+roadBean.getPlusPrice());
                                }

                            }
                        }
                    }
                }
                // Status display uses level times 100 as the total, so level 3 gives 300.
                if (TaskType.STATUS == getTaskType()) {
                    for (int i = 0; i < mRoadList.size(); i++) {
                        RoadBean roadBean = mRoadList.valueAt(i);
                        roadBean.setTotalPrice(roadBean.getLevelTask()*100);
                    }
                }

                Log.i("TAG111111", "setPolylines... size: " + mRoadList.size());
                // Drawing stays inside the road lock, so no other thread changes the list while
                // polylines are built.
                mapRender.setPolylines(getDrawPolylineTasks(mRoadList), true);
                }
            }
        };

        // Queued on the bounded pool; under load older pending results may be discarded.
        executorService.execute(task);
    }

    /**
     * Subclass hooks decide what is drawn, how requests go out and which prices apply.
     */
    protected abstract boolean isOnlineGetTasks(int taskClasses);

    /**
     * 获取地图上任务包显示
     */
    protected abstract List<TaskPackageBean> getDrawPolylineTaskPackges(List<TaskPackageBean> tasks);

    protected abstract List<TaskPackageBean> getDrawPolygonTaskPackges(List<TaskPackageBean> tasks);

    protected abstract List<TaskPackageBean> getDrawBubbleTaskPackges(List<TaskPackageBean> tasks);

    /**
     * Receives the live mRoadList; most calls hold its lock, but refreshTasks and the zoom redraw
     * in onCameraChanged do not.
     */
    protected abstract ArrayMap<Long, RoadBean> getDrawPolylineTasks(ArrayMap<Long, RoadBean> taskList);

    protected abstract LocationType getLocationType();

    protected abstract TaskType getTaskType();

    /**
     * When false, roads take the group value or the lowest range price.
     */
    protected abstract boolean isNeedRefreshPrice();

    /**
     * When false, camera changes never refetch roads.
     */
    protected abstract boolean isRequestTasksWithZoomChange();

    /**
     * shutdown stops new road jobs; already queued ones still run.
     */
    public void onDestroy() {
        executorService.shutdown();
        mapRender.onDestroy();
    }

    /**
     * Maps zoom to a road detail level from 0 to 5. Zoom is truncated, so 13.7 gives 4, 11 gives
     * 2, and 0 up to 10.9 gives 1. 21 and above, or -1 and below, gives 0.
     */
    final int getTaskLevel(float level) {
        int zoomLevel = 1;
        // The cast truncates toward zero, so -0.5 becomes 0 and gives level 1.
        switch ((int) level) {
            case 20:
            case 19:
            case 18:
            case 17:
            case 16:
            case 15:
            case 14:
                zoomLevel = 5;
                break;
            case 13:
                zoomLevel = 4;
                break;
            case 12:
                zoomLevel = 3;
                break;
            case 11:
                zoomLevel = 2;
                break;
            case 10:
            case 9:
            case 8:
            case 7:
            case 6:
            case 5:
            case 4:
            case 3:
            case 2:
            case 1:
            case 0:
                zoomLevel = 1;
                break;
            default:
                zoomLevel = 0;
                break;
        }

        return zoomLevel;
    }

    /**
     * Request snapshot carried through TaskManager and RoadManager as the user object; the ids are
     * copied, so later changes to mTaskPackageIds leave it unchanged.
     */
    static class ClassHolder {
        List<Long> ids;
        LatLng center;
        float zoom;
        int taskClasses;

        public ClassHolder(List<Long> ids, LatLng center, float zoom, int taskClasses) {
            this.ids = new ArrayList<>(ids);
            this.center = center;
            this.zoom = zoom;
            this.taskClasses = taskClasses;
        }
    }
}
