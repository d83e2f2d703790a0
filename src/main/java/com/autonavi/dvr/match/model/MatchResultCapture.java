/*
 * Outcome of matching against a road: whether a road matched, the task id and direction, a
 * distance, the road class, the road geometry and a lock flag. The values are set only through
 * setters and have no checks between them.
 */
package com.autonavi.dvr.match.model;

import com.autonavi.dvr.model.PointD;

import java.util.List;

public class MatchResultCapture {

    private boolean isMatchRoad = false;
    private long taskid = -1;
    /**
     * Has no initializer, so it is 0 until set; taskid and roadclass start at -1, distance at 0
     * and geom at null.
     */
    private int taskDir;
    private float distance = 0;
    private int roadclass = -1;
    private List<PointD> geom;
    private boolean lockTask = false;
    
    public long getTaskid() {
        return taskid;
    }
    public void setTaskid(long taskid) {
        this.taskid = taskid;
    }
    public int getTaskDir() {
        return taskDir;
    }
    public void setTaskDir(int taskDir) {
        this.taskDir = taskDir;
    }
    public float getDistance() {
        return distance;
    }
    public void setDistance(float distance) {
        this.distance = distance;
    }
    public int getRoadclass() {
        return roadclass;
    }
    public void setRoadclass(int roadclass) {
        this.roadclass = roadclass;
    }
    public List<PointD> getGeom() {
        return geom;
    }
    /**
     * Keeps the caller's list reference, so later changes to that list show through getGeom.
     */
    public void setGeom(List<PointD> geom) {
        this.geom = geom;
    }
    public boolean isMatchRoad() {
        return isMatchRoad;
    }
    public void setIsMatchRoad(boolean isMatchRoad) {
        this.isMatchRoad = isMatchRoad;
    }
    public boolean isLockTask() {
        return lockTask;
    }
    public void setLockTask(boolean lockTask) {
        this.lockTask = lockTask;
    }
    
}
