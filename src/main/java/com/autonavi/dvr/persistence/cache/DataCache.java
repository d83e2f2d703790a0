/*
 * Holds the in-memory caches for map road tasks, road data and the recorded track, and decides
 * whether the cached data can be reused. setTasks appends task maps to the TasksCache list, and
 * getTasksByRect, getTask and the remove methods then scan that list. isTaskCacheValidate compares
 * the stored rect, zoom and timestamp against the current view. setRoads stores roads along with
 * the center point and package list that isRoadCacheValidate later compares. Track points and
 * photos go straight to TrackCache, and clear resets all three caches together.
 */
package com.autonavi.dvr.persistence.cache;

import android.util.SparseArray;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.bean.PhotoLogBean;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.utils.GetDistanceUtil;
import com.autonavi.dvr.utils.MapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCache {
    private static final int ROAD_CACHE_DISTANCE_DIVISOR_2 = 100000;
    private static final int ROAD_CACHE_DISTANCE_FACTIOR_1000000 = 100000;
    private static final Logger log = Logger.getLogger(DataCache.class.getSimpleName());
    private final RoadsCache roadsCache = new RoadsCache();
    private final SparseArray<TaskLockBean> locksCache = new SparseArray<>();
    private final TrackCache trackCache = new TrackCache();
    private final TasksCache tasksCache = new TasksCache();

    public TrackCache getTracksCache() {
        return this.trackCache;
    }

    public TasksCache getTasksCache() {
        return this.tasksCache;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ConcurrentHashMap<String, LineTask>> getTasks() {
        return this.tasksCache.TASKS;
    }

    public boolean isOfflineCacheInit() {
        return this.tasksCache.offlineCacheInit;
    }

    /**
     * Records the rect, zoom and current time that isTaskCacheValidate checks, then adds the map.
     * Without isForceClearOldCache the earlier maps stay, so lookups see several layered maps. The
     * offline flag is only set here, never cleared; reset clears it.
     */
    public void setTasks(Rect<LatLng> cacheRect, int zoomLevel, ConcurrentHashMap<String, LineTask> map, boolean isForceClearOldCache, boolean isOfflineCache) {
        this.tasksCache.cacheRect = cacheRect;
        this.tasksCache.zoomLevel = zoomLevel;
        if (isOfflineCache) {
            this.tasksCache.offlineCacheInit = true;
        }
        this.tasksCache.updateTimeMills = System.currentTimeMillis();
        if (this.tasksCache.TASKS == null) {
            this.tasksCache.TASKS.add(map);
        } else {
            if (isForceClearOldCache) {
                this.tasksCache.TASKS.clear();
            }
            this.tasksCache.TASKS.add(map);
        }
    }

    public HashMap<Long, LineTask> getTasksByRect(Rect<LatLng> screen, int zoomLevel) {
        HashMap<Long, LineTask> result = new HashMap<>();
        if (this.tasksCache.TASKS == null) {
            return result;
        }
        // Iterates a copy of the shared list, so maps added or cleared on it during the loop don't
        // affect this pass.
        List<ConcurrentHashMap<String, LineTask>> mTasks = new ArrayList<>();
        mTasks.addAll(this.tasksCache.TASKS);
        for (ConcurrentHashMap<String, LineTask> cache : mTasks) {
            for (Map.Entry<String, LineTask> it : cache.entrySet()) {
                LineTask task = it.getValue();
                // Skips null tasks, and tasks whose level MapUtil.getRoadDrawLevel maps to a draw
                // level above the given zoom.
                if (!(task == null || zoomLevel < MapUtil.getRoadDrawLevel(task.getLevel()))) {
                    // These four values are the intersection of the screen and task bounds; the
                    // intersection is empty when a min exceeds its max.
                    double xMin = Math.max(screen.getXmin(), task.getXmin());
                    double yMin = Math.max(screen.getYmin(), task.getYmin());
                    double xMax = Math.min(screen.getXmax(), task.getXmax());
                    double yMax = Math.min(screen.getYmax(), task.getYmax());
                    // the task's bounds overlap the screen in more than a single point
                    if (xMin <= xMax && yMin <= yMax && (xMin != xMax || yMin != yMax)) {
                        // A clone is stored so the direction change below never alters the cached
                        // task. Results are keyed by road id, so if tasks for road 42 are visible
                        // in both directions, one entry remains: the clone of whichever is found
                        // second.
                        LineTask newTask = task.clone();
                        // the road is already present for the other direction, so mark it as both directions
                        if (result.containsKey(task.getRoadId())) {
                            newTask.setDirection(3);
                        }
                        result.put(task.getRoadId(), newTask);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Scans maps in list order, oldest added first, and returns the first match, or null if no map
     * holds the key.
     */
    public LineTask getTask(String roadGid) {
        for (ConcurrentHashMap<String, LineTask> v : this.tasksCache.TASKS) {
            if (v.containsKey(roadGid)) {
                return v.get(roadGid);
            }
        }
        return null;
    }

    /**
     * Removes the key from every map in the list, since several layered maps can hold the same
     * key.
     */
    public void removeTask(String roadGid) {
        for (ConcurrentHashMap<String, LineTask> v : this.tasksCache.TASKS) {
            v.remove(roadGid);
        }
    }

    /**
     * Does the same as removeTask for each key in the list.
     */
    public void removeTasks(List<String> gates) {
        for (String s : gates) {
            for (ConcurrentHashMap<String, LineTask> v : this.tasksCache.TASKS) {
                v.remove(s);
            }
        }
    }

    /**
     * Example: (7, 1) removes "7|1" if a map holds it. Otherwise a "7|3" task gets direction 2 and
     * moves to key "7|2", so only the other direction stays. Only the first map holding either key
     * is changed. For a lockType other than 1 or 2, a found "|3" task is left as is.
     */
    public void removeLockTask(long roadId, int lockType) {
        // task keys have the form "roadId|direction", direction 3 meaning both directions
        String roadGid = roadId + "|" + lockType;
        String oldRoadGid = roadId + "|3";
        for (ConcurrentHashMap<String, LineTask> map : this.tasksCache.TASKS) {
            LineTask removeTask = map.get(roadGid);
            if (removeTask != null) {
                map.remove(roadGid);
                return;
            }
            removeTask = map.get(oldRoadGid);
            if (removeTask != null) {
                if (lockType == 1) {
                    removeTask.setDirection(2);
                    map.remove(oldRoadGid);
                    map.put(roadId + "|2", removeTask);
                } else if (lockType == 2) {
                    removeTask.setDirection(1);
                    map.remove(oldRoadGid);
                    map.put(roadId + "|1", removeTask);
                }
                return;
            }
        }
    }

    /**
     * Returns false when no roads are cached or the package id list differs from the cached one;
     * List.equals makes order and duplicates count.
     */
    public boolean isRoadCacheValidate(LatLng mCenterPoint, List<Long> intersectForCurrentMap, boolean isUpdateAll) {
        if (this.roadsCache == null || this.roadsCache.cachePoint == null || this.roadsCache.intersectPackages == null) {
            return false;
        }
        if (!intersectForCurrentMap.equals(this.roadsCache.intersectPackages)) {
            return false;
        }
        // Both points are scaled from degrees to arc seconds (times 3600) before
        // GetDistanceUtil.getDistance, the same scaling TrackCache uses.
        double distance = GetDistanceUtil.getDistance(((double) mCenterPoint.latitude) * 3600.0d, ((double) mCenterPoint.longitude) * 3600.0d, ((double) this.roadsCache.cachePoint.latitude) * 3600.0d, ((double) this.roadsCache.cachePoint.longitude) * 3600.0d);
        // The allowed drift depends on the mode: 0.006 when isUpdateAll, 600 otherwise. A larger
        // distance invalidates the cache.
        if (isUpdateAll) {
            if (distance > 0.006d) {
                return false;
            }
        } else if (distance > 600.0d) {
            return false;
        }
        return true;
    }

    /**
     * Rejects the cache when nothing is stored, when MapUtil.getZoomLevel of the current zoom
     * differs from the stored level, or when the cache is at least 180000 ms (three minutes) old.
     */
    public boolean isTaskCacheValidate(boolean isUdpateAll, float mZoomLevel, Rect<LatLng> currentRect) {
        if (this.tasksCache.cacheRect == null) {
            return false;
        }
        int currentZoomLevel = MapUtil.getZoomLevel(mZoomLevel);
        long time = System.currentTimeMillis() - this.tasksCache.updateTimeMills;
        if (currentZoomLevel != this.tasksCache.zoomLevel || this.tasksCache.cacheRect == null || time >= ((long) this.tasksCache.TASKS_CACHE_TIME)) {
            return false;
        }
        // At zoom 16 or more in update-all mode, the caller's rect is enlarged in place by
        // extend(0.5), and the enlarged rect must fit inside the cached one. The unextended rect
        // is not tried.
        if (isUdpateAll && mZoomLevel >= 16.0f) {
            currentRect.extend(0.5f);
            if (this.tasksCache.cacheRect.contains(currentRect)) {
                return true;
            }
        } else if (this.tasksCache.cacheRect.contains(currentRect)) {
            return true;
        }
        return false;
    }

    /**
     * Order matters here. The anchor point and package list are stored first, then clearRoads
     * drops old roads, then incoming roads are added by gid and replace any kept road with the
     * same gid.
     */
    public void setRoads(List<RoadBean> roads, LatLng mCenterPoint, List<Long> intersectForCurrentMap) {
        this.roadsCache.cachePoint = mCenterPoint;
        this.roadsCache.intersectPackages = intersectForCurrentMap;
        clearRoads();
        for (RoadBean road : roads) {
            this.roadsCache.ROADS.put(road.getGid(), road);
        }
    }

    /**
     * Keeps only roads flagged isNewRoad. The map is copied, cleared, and the kept roads are put
     * back, so all other roads disappear.
     */
    private void clearRoads() {
        ConcurrentHashMap<Long, RoadBean> tempRoads = new ConcurrentHashMap<>();
        tempRoads.putAll(this.roadsCache.ROADS);
        this.roadsCache.ROADS.clear();
        for (Map.Entry<Long, RoadBean> entry : tempRoads.entrySet()) {
            RoadBean road = entry.getValue();
            if (road.isNewRoad()) {
                this.roadsCache.ROADS.put(road.getGid(), road);
            }
        }
    }

    /**
     * Returns the live map, so callers see later setRoads changes.
     */
    public ConcurrentHashMap<Long, RoadBean> getRoads() {
        return this.roadsCache.ROADS;
    }

    public LatLng getRoadCachePoint() {
        return this.roadsCache.cachePoint;
    }

    public RoadBean getRoad(Long gid) {
        return this.roadsCache.ROADS.get(gid);
    }

    public void addTrack(TrackLogBean track, PhotoLogBean photo) {
        this.trackCache.add(track, photo);
    }

    /**
     * This is the only synchronized method; the other methods take no lock.
     */
    public synchronized void clear() {
        this.tasksCache.reset();
        this.roadsCache.reset();
        this.trackCache.reset();
    }

    /**
     * Resets only the track cache and leaves tasks and roads in place.
     */
    public void clearTrack() {
        this.trackCache.reset();
    }
}
