/*
 * Candidate road task for locking, holding a map position, a speed, the task id and direction, a
 * weight and the road geometry. Two candidates are identified by task id and direction alone,
 * through equal.
 */
package com.autonavi.dvr.match.model;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.model.PointD;

import java.util.List;

public class MatchResultLock {

    /**
     * Null until setPos is called, so getPos can return null.
     */
    private LatLng pos = null;
    private float speed = 0;
    private long taskid = -1;
    private int taskDir;
    private float weight = 0;
    private List<PointD> geom;
    
    public LatLng getPos() {
        return pos;
    }
    public void setPos(LatLng pos) {
        this.pos = pos;
    }
    public float getSpeed() {
        return speed;
    }
    public void setSpeed(float speed) {
        this.speed = speed;
    }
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
    public float getWeight() {
        return weight;
    }
    public void setWeight(float weight) {
        this.weight = weight;
    }
    public List<PointD> getGeom() {
        return geom;
    }
    public void setGeom(List<PointD> geom) {
        // Keeps the caller's list reference rather than a copy.
        this.geom = geom;
    }
    
    /**
     * 比较两个MatchResultLock的任务id和任务方向是否一样
     * @param mrl 需要比较的 MatchResultLock
     * @return 一样返回true，否则返回false
     */
    public boolean equal(MatchResultLock mrl) {
        // pos, speed, weight and geom are ignored, so two locks on the same task and direction
        // match even at different positions; a null argument throws NullPointerException, and
        // since the method is named equal it does not override Object.equals used by collections.
        if ((this.taskid == mrl.getTaskid()) && (this.taskDir == mrl.getTaskDir())) {
            return true;
        } else {
            return false;
        }
    }
}
