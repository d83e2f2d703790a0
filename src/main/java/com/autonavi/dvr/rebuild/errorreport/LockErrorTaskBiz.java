package com.autonavi.dvr.rebuild.errorreport;

import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.model.LineTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides which reported roads get locked. The reported roads fall into groups joined at shared
 * nodes; the error nodes are where a group meets the rest of the network. A group is locked once
 * it has error nodes and every one of them is photographed (TAKEN_PIC) or already LOCKED; nodes
 * given up (DELETED) do not count.
 */
public class LockErrorTaskBiz {

    /**
     * @param roads roads reported, keyed by road id
     * @param nodes error nodes, keyed by node id
     * @return the roads to lock, keyed by road id
     */
    public static Map<String, LineTask> getLockErrorTasks(Map<String, LineTask> roads,
                                                          ConcurrentHashMap<String, ErrorNodeBean> nodes) {
        Map<String, LineTask> locked = new HashMap<>();
        if (roads == null || roads.isEmpty()) {
            return locked;
        }
        Set<String> visited = new HashSet<>();
        for (String start : roads.keySet()) {
            if (visited.contains(start)) {
                continue;
            }
            // Collects the group of roads joined to this one through shared nodes.
            List<String> group = new ArrayList<>();
            List<String> queue = new ArrayList<>();
            queue.add(start);
            visited.add(start);
            while (!queue.isEmpty()) {
                String key = queue.remove(queue.size() - 1);
                group.add(key);
                LineTask road = roads.get(key);
                for (Map.Entry<String, LineTask> other : roads.entrySet()) {
                    if (!visited.contains(other.getKey()) && joined(road, other.getValue())) {
                        visited.add(other.getKey());
                        queue.add(other.getKey());
                    }
                }
            }
            if (isClosed(group, roads, nodes)) {
                for (String key : group) {
                    locked.put(key, roads.get(key));
                }
            }
        }
        return locked;
    }

    private static boolean joined(LineTask a, LineTask b) {
        return a.getFromNode() == b.getFromNode() || a.getFromNode() == b.getToNode()
                || a.getToNode() == b.getFromNode() || a.getToNode() == b.getToNode();
    }

    private static boolean isClosed(List<String> group, Map<String, LineTask> roads,
                                    Map<String, ErrorNodeBean> nodes) {
        if (nodes == null) {
            return false;
        }
        int boundaries = 0;
        for (String key : group) {
            LineTask road = roads.get(key);
            for (long nodeId : new long[]{road.getFromNode(), road.getToNode()}) {
                ErrorNodeBean node = nodes.get(String.valueOf(nodeId));
                if (node == null || node.getStatus() == ErrorNodeBean.DELETED) {
                    continue;
                }
                if (node.getStatus() != ErrorNodeBean.TAKEN_PIC && node.getStatus() != ErrorNodeBean.LOCKED) {
                    return false;
                }
                boundaries++;
            }
        }
        return boundaries > 0;
    }
}
