/*
 * Holds the layered task maps with the rect, zoom level and load time that
 * DataCache.isTaskCacheValidate checks; reset empties the list and clears rect, time and offline
 * flag but keeps zoomLevel.
 */
package com.autonavi.dvr.persistence.cache;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.render.task.manager.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class TasksCache {
    Rect<LatLng> cacheRect;
    final int TASKS_CACHE_TIME = 180000;
    int zoomLevel = 0;
    long updateTimeMills = 0;
    boolean offlineCacheInit = false;
    volatile List<ConcurrentHashMap<String, LineTask>> TASKS = new ArrayList();

    TasksCache() {
    }

    public void reset() {
        this.TASKS.clear();
        this.cacheRect = null;
        this.updateTimeMills = 0;
        this.offlineCacheInit = false;
    }
}
