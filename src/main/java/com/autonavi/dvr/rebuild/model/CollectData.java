package com.autonavi.dvr.rebuild.model;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

/**
 * One collected point: where it was taken, the raw fix, the matched road and, for error reports,
 * the heading of the photo and the error record it belongs to.
 */
public class CollectData {
    private final LatLng latLng;
    private final Location location;
    private final boolean newRoad;
    private final long taskid;
    private final int taskDir;
    private int ddType;
    private float degree;
    private long errorId;
    private int errorType;

    /** A point whose position is given apart from the fix, e.g. one estimated between fixes. */
    public CollectData(LatLng latLng, Location location, boolean newRoad, long taskid, int taskDir) {
        this.latLng = latLng;
        this.location = location;
        this.newRoad = newRoad;
        this.taskid = taskid;
        this.taskDir = taskDir;
    }

    public CollectData(LatLng latLng, Location location, boolean newRoad, long taskid, int taskDir, int ddType) {
        this(latLng, location, newRoad, taskid, taskDir);
        this.ddType = ddType;
    }

    /** A point at the fix itself. */
    public CollectData(Location location, boolean newRoad, long taskid, int taskDir) {
        this(new LatLng(location.getLatitude(), location.getLongitude()), location, newRoad, taskid, taskDir);
    }

    /** A point of an error report: the photo's heading and the error record. */
    public CollectData(Location location, boolean newRoad, long roadId, int taskDir, float degree, long errorId, int errorType) {
        this(location, newRoad, roadId, taskDir);
        this.degree = degree;
        this.errorId = errorId;
        this.errorType = errorType;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isNewRoad() {
        return newRoad;
    }

    public long getErrorId() {
        return errorId;
    }

    public float getDegree() {
        return degree;
    }

    /** 1 when the position is not the fix's own (estimated), else 0. */
    public int isVitual() {
        return latLng.latitude == location.getLatitude() && latLng.longitude == location.getLongitude() ? 0 : 1;
    }

    public long getTaskid() {
        return taskid;
    }

    public int getTaskDir() {
        return taskDir;
    }

    public int getDD_Type() {
        return ddType;
    }
}
