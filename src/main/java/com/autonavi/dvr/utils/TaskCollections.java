package com.autonavi.dvr.utils;

import com.autonavi.dvr.model.LineTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务缓存的查找：缓存的 key 为 "roadId|direction"
 */
public class TaskCollections {

    /** Keys of roadId in every map of the list, e.g. "12|1" and "12|2" for road 12. */
    public static List<String> getTaskListKeysByRoadId(List<ConcurrentHashMap<String, LineTask>> tasks, long roadId) {
        List<String> keys = new ArrayList<String>();
        if (tasks == null) {
            return keys;
        }
        for (ConcurrentHashMap<String, LineTask> map : tasks) {
            keys.addAll(getTaskMapKeysByRoadId(map, roadId));
        }
        return keys;
    }

    public static List<String> getTaskMapKeysByRoadId(ConcurrentHashMap<String, LineTask> tasks, long roadId) {
        List<String> keys = new ArrayList<String>();
        if (tasks == null) {
            return keys;
        }
        String prefix = roadId + "|";
        for (Map.Entry<String, LineTask> entry : tasks.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
