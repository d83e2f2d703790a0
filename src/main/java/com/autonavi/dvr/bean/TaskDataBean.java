/*
 * One road task row for the TaskData table: road id, direction, level, package id, status, lock
 * flag, mileage, extra price and version. It is filled from JSON through Gson, where keys gid, dir
 * and level map onto the first three fields, from a TaskBean through the copy constructor, or from
 * the database through readEntity. bindValues and readEntity both use positions 1 to 9 in the
 * order of Properties, so all three must change together.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.autonavi.dvr.render.task.manager.TaskBean;
import com.google.gson.annotations.SerializedName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 任务
 */
public class TaskDataBean extends AbstractEntity {

    /**
     * Gson reads the JSON key gid into this field, while the table column is still named roadId.
     */
    @SerializedName("gid")
    private long roadId;

    @SerializedName("dir")
    private int taskDir;

    @SerializedName("level")
    private int taskLevel;

    /**
     * 任务包id
     */
    private long taskPid;

    /**
     * 任务状态
     */
    private int status;

    /**
     * 0-未锁
     * 1-锁定
     */
    private int isLocked;

    /**
     * 任务里程
     */
    private double mileage;

    /**
     * 任务加价
     */
    private double plusPrice;

    /**
     * Filled by setVersion and readEntity but not by the TaskBean constructor, which leaves it at
     * 0.
     */
    private long version;

    public TaskDataBean() {

    }

    /**
     * Copies eight fields from a TaskBean; a null argument returns early and leaves every field at
     * its default of 0.
     */
    public TaskDataBean(TaskBean bean) {
        if (bean == null) {
            return;
        }
        roadId = bean.getRoadId();
        taskDir = bean.getDirection();
        taskLevel = bean.getLevel();
        taskPid = bean.getPackageId();
        status = bean.getStatus();
        isLocked = bean.getIsLocked();
        mileage = bean.getMileage();
        plusPrice = bean.getPlusPrice();
    }

    public long getRoadId() {
        return roadId;
    }

    public void setRoadId(long roadId) {
        this.roadId = roadId;
    }

    public int getTaskDir() {
        return taskDir;
    }

    public void setTaskDir(int taskDir) {
        this.taskDir = taskDir;
    }

    public int getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(int taskLevel) {
        this.taskLevel = taskLevel;
    }

    public long getTaskPid() {
        return taskPid;
    }

    public void setTaskPid(long taskPid) {
        this.taskPid = taskPid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsLocked() {
        return isLocked;
    }

    public void setIsLocked(int isLocked) {
        this.isLocked = isLocked;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public double getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(double plusPrice) {
        this.plusPrice = plusPrice;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public void bindValues(PreparedStatement statement) throws SQLException {
        // Parameter n matches Properties position n, so mileage goes to 7 as a double and version
        // to 9 as a long.
        statement.setLong(1, roadId);
        statement.setInt(2, taskDir);
        statement.setInt(3, taskLevel);
        statement.setLong(4, taskPid);
        statement.setInt(5, status);
        statement.setInt(6, isLocked);
        statement.setDouble(7, mileage);
        statement.setDouble(8, plusPrice);
        statement.setLong(9, version);
    }

    @Override
    public TaskDataBean readEntity(ResultSet rs) throws SQLException {
        // Unlike PhotoLogBean, no key column is skipped: result column 1 is already roadId, and
        // reading fills a new object rather than this one.
        TaskDataBean data = new TaskDataBean();
        data.roadId = rs.getLong(1);
        data.taskDir = rs.getInt(2);
        data.taskLevel = rs.getInt(3);
        data.taskPid = rs.getLong(4);
        data.status = rs.getInt(5);
        data.isLocked = rs.getInt(6);
        data.mileage = rs.getDouble(7);
        data.plusPrice = rs.getDouble(8);
        data.version = rs.getLong(9);
        return data;
    }

    @Override
    public String TABLE_NAME() {
        return "TaskData";
    }

    /**
     * The first number of each descriptor is the position both methods use, and the last string is
     * the column name in the table.
     */
    public static class Properties {
        public static final Property ROAD_ID = new Property(1, long.class, "roadId", false, "roadId");
        public static final Property TASK_DIR = new Property(2, int.class, "taskDir", false, "taskDir ");
        public static final Property TASK_LEVEL = new Property(3, int.class, "taskLevel", false, "taskLevel");
        public static final Property TASK_PID = new Property(4, long.class, "taskPid", false, "taskPid");
        public static final Property STATUS = new Property(5, int.class, "status", false, "status");
        public static final Property ISLOCKED = new Property(6, int.class, "isLocked", false, "isLocked");
        public static final Property MILEAGE = new Property(7, double.class, "mileage", false, "mileage");
        public static final Property PLUS_PRICE = new Property(8, double.class, "plusPrice", false, "plusPrice");
        public static final Property VERSION = new Property(9, long.class, "version", false, "version");

    }
}
