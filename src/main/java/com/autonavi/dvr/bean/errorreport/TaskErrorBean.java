package com.autonavi.dvr.bean.errorreport;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 现场勘察时的道路层错误
 */
public class TaskErrorBean extends AbstractEntity {
    private int id; // 自增长id
    private long roadID; // 道路的ID
    private int direction; // 方向
    /**
     * Lock flag kept as an int; this class gives it no fixed values.
     */
    private int isLock; // 是否被锁车
    private long taskPid; //所属的任务PID

    public TaskErrorBean() {

    }

    /**
     * Takes an explicit id, unlike the four-argument form; bindValues leaves id out either way.
     */
    public TaskErrorBean(int id, long roadID, int direction, int isLock,long taskPid) {
        super();
        this.id = id;
        this.roadID = roadID;
        this.direction = direction;
        this.isLock = isLock;
        this.taskPid = taskPid;
    }
    

    /**
     * For new rows: id stays 0.
     */
    public TaskErrorBean(long roadID, int direction, int isLock, long taskPid) {
        this.roadID = roadID;
        this.direction = direction;
        this.isLock = isLock;
        this.taskPid = taskPid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getRoadID() {
        return roadID;
    }

    public void setRoadID(long roadID) {
        this.roadID = roadID;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public int getId() {
        return id;
    }

    public int getDirection() {
        return direction;
    }

    public int getIsLock() {
        return isLock;
    }
    
    public long getTaskPid() {
        return taskPid;
    }

    public void setTaskPid(long taskPid) {
        this.taskPid = taskPid;
    }

    @Override
    public String TABLE_NAME() {
        return "TaskError";
    }

    @Override
    public void bindValues(PreparedStatement ps) throws SQLException {
        // Binds four parameters in column order: roadID, direction, isLock, taskPid. id is not
        // bound.
        ps.setLong(1, roadID);
        ps.setInt(2, direction);
        ps.setInt(3, isLock);
        ps.setLong(4, taskPid);
    }

    @Override
    public AbstractEntity readEntity(ResultSet cursor) throws SQLException {
        TaskErrorBean taskErrorBean = new TaskErrorBean();
        // Columns 1 to 5 map to id, roadID, direction, isLock and taskPid, the same indexes as
        // Properties below.
        taskErrorBean.id = cursor.getInt(1);
        taskErrorBean.roadID = cursor.getLong(2);
        taskErrorBean.direction = cursor.getInt(3);
        taskErrorBean.isLock = cursor.getInt(4);
        taskErrorBean.taskPid = cursor.getLong(5);
        return taskErrorBean;
    }

    public static class Properties {
        /**
         * Keep these indexes equal to the positions readEntity reads whenever the table changes.
         */
        public static final Property ID = new Property(1, int.class, "id", true, true, "_id");
        public static final Property ROAD_ID = new Property(2, long.class, "roadID", false, "roadID");
        public static final Property DIRECTION = new Property(3, int.class, "direction", false, "direction");
        public static final Property ISLOCK = new Property(4, int.class, "isLock", false, "isLock");
        public static final Property TASK_PID = new Property(5,long.class,"taskPid",false,"taskPid ");
    }
}
