package com.autonavi.dvr.bean.errorreport;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 现场勘察出现错误的node
 */
public class ErrorNodeBean extends AbstractEntity {
    
    private int id;
    private long nodeId; // node ID
    private int status; // 状态，未拍照、已拍照
    /**
     * Status values 0 to 4 are stored in the status column. LOCKED marks a node whose earlier
     * status is kept in statusBackup.
     */
    public static final int NOT_TAKE_PIC = 0; // 未拍照
    public static final int TAKEN_PIC = 1; // 已拍照
    public static final int DELETED = 2;//已删除图片
    public static final int HIGH_LIGHT = 3; //已高亮
    public static final int LOCKED = 4;
    
    /**
     * Held only in memory. bindValues and readEntity neither write nor read it, so it does not
     * survive a reload from the table.
     */
    private int statusBackup;// 如果节点发生了锁车，就把之前的状态备份到这儿，解锁后恢复
    private double longtitude; // 经度
    private double latitude; // 纬度
    private LatLng latLng;
    private long taskPid;//所属任务

    public ErrorNodeBean() {
    }

    /**
     * id and statusBackup stay 0 until set.
     */
    public ErrorNodeBean(long nodeId, int status, double longtitude, double latitude, long taskPid) {
        this.nodeId = nodeId;
        this.status = status;
        this.longtitude = longtitude;
        this.latitude = latitude;
        this.taskPid = taskPid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Builds a new LatLng from latitude and longtitude on every call. The value passed to
     * setLatLng is not what this returns.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longtitude);
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getStatusBackup() {
        return statusBackup;
    }

    public void setStatusBackup(int statusBackup) {
        this.statusBackup = statusBackup;
    }
    
    public long getTaskPid() {
        return taskPid;
    }

    public void setTaskPid(long taskPid) {
        this.taskPid = taskPid;
    }
    @Override
    public String TABLE_NAME() {
        return "ErrorNode";
    }

    @Override
    public void bindValues(PreparedStatement ps) throws SQLException {
        // Parameters 1 to 5 follow the insert column order: nodeId, status, longtitude, latitude,
        // taskPid. id is not bound.
        ps.setLong(1, nodeId);
        ps.setInt(2, status);
        ps.setDouble(3, longtitude);
        ps.setDouble(4, latitude);
        ps.setLong(5, taskPid);
    }

    @Override
    public AbstractEntity readEntity(ResultSet cursor) throws SQLException {
        ErrorNodeBean errorNodeBean = new ErrorNodeBean();
        errorNodeBean.id = cursor.getInt(1);
        errorNodeBean.nodeId = cursor.getLong(2);
        errorNodeBean.status = cursor.getInt(3);
        errorNodeBean.longtitude=cursor.getDouble(4);
        errorNodeBean.latitude=cursor.getDouble(5);
        // Must run after latitude and longtitude are read, because getLatLng builds the value from
        // those two fields.
        errorNodeBean.latLng = errorNodeBean.getLatLng();
        errorNodeBean.taskPid=cursor.getLong(6);
        return errorNodeBean;
    }
    
    
    @Override
    public String toString() {
        return "ErrorNodeBean{" +
                "id=" + id +
                ", nodeId=" + nodeId +
                ", status=" + status +
                ", statusBackup=" + statusBackup +
                ", longtitude=" + longtitude +
                ", latitude=" + latitude +
                ", latLng=" + latLng +
                ", taskPid=" + taskPid +
                '}';
    }

    public static class Properties {
        /**
         * Indexes match the column positions read in readEntity, with 1 for id.
         */
        public static final Property ID = new Property(1, int.class, "id", true, true, "_id");
        public static final Property NODE_ID = new Property(2, long.class, "nodeId", false, "nodeId");
        public static final Property STATUS = new Property(3, int.class, "status", false, "status");
        public static final Property LONGTITUDE = new Property(4, double.class, "longtitude", false, "longtitude");
        public static final Property LATITUDE = new Property(5, double.class, "latitude", false, "latitude ");
        public static final Property TASKPID = new Property(6, long.class, "taskPid", false, "taskPid");

    }

}
