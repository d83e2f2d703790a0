package com.autonavi.dvr.bean.errorreport;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 现场勘察出现的错误
 */
public class ErrorInfoBean extends AbstractEntity {
    private int errorID;// ID 自增主键
    private long roadID;// 道路ID
    private int roadDirection;// 方向
    private long taskPid;// 用户任务id
    private int errorType; // 错误类型
    private String desc;// 描述
    private long nodeId;// 对应的node ID

    /**
     * Empty instance that readEntity fills from a result row.
     */
    public ErrorInfoBean() {
        super();
    }

    /**
     * Leaves errorID at 0; the auto-increment key is not passed in.
     */
    public ErrorInfoBean(long roadID, int roadDirection, long taskPid, int errorType, String desc, long nodeId) {
        super();
        this.roadID = roadID;
        this.roadDirection = roadDirection;
        this.taskPid = taskPid;
        this.errorType = errorType;
        this.desc = desc;
        this.nodeId = nodeId;
    }

    public void setErrorID(int errorID) {
        this.errorID = errorID;
    }

    public void setRoadDirection(int roadDirection) {
        this.roadDirection = roadDirection;
    }

    public long getTaskPid() {
        return taskPid;
    }

    public void setTaskPid(long taskPid) {
        this.taskPid = taskPid;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getErrorID() {
        return errorID;
    }

    public long getRoadID() {
        return roadID;
    }

    public void setRoadID(long roadID) {
        this.roadID = roadID;
    }

    public int getRoadDirection() {
        return roadDirection;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getDesc() {
        return desc;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public void bindValues(PreparedStatement ps) throws SQLException {

        // Parameter order 1 to 6 must match the insert column order. errorID is not bound, so the
        // auto-increment key is not supplied from here.
        ps.setLong(1, roadID);
        ps.setInt(2, roadDirection);
        ps.setLong(3, taskPid);
        ps.setInt(4, errorType);
        ps.setString(5, desc);
        ps.setLong(6, nodeId);
    }

    @Override
    public String TABLE_NAME() {
        return "ErrorInfo";
    }

    @Override
    public ErrorInfoBean readEntity(ResultSet cursor) throws SQLException {
        ErrorInfoBean errorInfoBean = new ErrorInfoBean();
        // Columns 2 to 7 match the Property indexes below. Column 1, the ID, is not read here.
        errorInfoBean.roadID = cursor.getLong(2);
        errorInfoBean.roadDirection = cursor.getInt(3);
        errorInfoBean.taskPid = cursor.getLong(4);
        errorInfoBean.errorType = cursor.getInt(5);
        errorInfoBean.desc = cursor.getString(6);
        errorInfoBean.nodeId = cursor.getLong(7);
        return errorInfoBean;
    }

    public static class Properties {
        /**
         * Each index matches a column position used by readEntity; keep them in step when adding a
         * field.
         */
        public static final Property ID = new Property(1, int.class, "id", true, true, "_id");
        public static final Property ROAD_ID = new Property(2, long.class, "roadID", false, "RoadId");
        public static final Property ROAD_DIRECTION = new Property(3, int.class, "roadDirection", false,
                "RoadDirection");
        public static final Property TASK_PID = new Property(4, long.class, "taskPid", false, "TaskPid");
        public static final Property DD_TYPE = new Property(5, int.class, "errorType", false, "DD_TYPE ");
        public static final Property DESC = new Property(6, String.class, "desc", false, "Desc");
        public static final Property NODEID = new Property(7, long.class, "nodeId", false, "NodeId ");
    }
}
