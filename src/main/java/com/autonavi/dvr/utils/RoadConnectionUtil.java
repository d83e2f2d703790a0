/*
 * Counts how many line tasks in a map touch a given task at a shared endpoint node while belonging
 * to a different road. Both overloads run the same loop. The ConcurrentHashMap overload is chosen
 * when the argument's static type is ConcurrentHashMap and needs a non-null map, while the Map
 * overload returns 0 for a null or empty map.
 */
package com.autonavi.dvr.utils;

import com.autonavi.dvr.model.LineTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoadConnectionUtil {

    public static int isConnectToErrorTask (LineTask lineTask, ConcurrentHashMap<String, LineTask> roadsData) {
        int count = 0;
        for (Map.Entry<String, LineTask> stringLineTaskEntry : roadsData.entrySet()) {
            LineTask value = stringLineTaskEntry.getValue();
            // Entries with the same road id, including the task itself, are skipped. For example,
            // a task with nodes 1 to 2, checked against entries 3 to 2, 2 to 5 and 7 to 8 on other
            // roads, gives 2.
            if (lineTask.getRoadId() != value.getRoadId()) {
                // 有连接点, 或者是路口的点, 计数加一
                if  (lineTask.getFromNode() == value.getFromNode() || lineTask.getFromNode() == value.getToNode() ||
                        lineTask.getToNode() == value.getFromNode() || lineTask.getToNode() == value.getToNode()){
                    count++;
                }

            }

        }
        return count;
    }

    public static int isConnectToErrorTask (LineTask o, Map<String, LineTask> map) {
        int count = 0;
        if (map == null || map.size() <= 0) {
            return count;
        }
        for (Map.Entry<String, LineTask> stringLineTaskEntry : map.entrySet()) {
            LineTask value = stringLineTaskEntry.getValue();
            if (o.getRoadId() != value.getRoadId()) {
                // 有连接点, 或者是路口的点, 计数加一
                if  (o.getFromNode() == value.getFromNode() || o.getFromNode() == value.getToNode() ||
                        o.getToNode() == value.getFromNode() || o.getToNode() == value.getToNode()){
                    count++;
                }

            }

        }
        return count;
    }

}
