/*
 * Holds one road task's lock record and converts it to and from a row of the TaskLock table.
 * bindValues fills statement parameters 1–10 in the same order as the Properties entries ROAD_ID
 * through TASK_CLASS, and readEntity reads those fields back from result-set columns 2–11. Each
 * column therefore sits one position above its parameter, because column 1 is the `_id` column
 * that neither method touches. Adding or moving a field means changing bindValues, readEntity and
 * Properties together, or values land in the wrong columns.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TaskLockBean extends AbstractEntity {
    @Override
    public String TABLE_NAME() {
        return "TaskLock";
    }

    /**
     * roadID
     */
    private long roadId;

    public int getTaskClass() {
        return taskClass;
    }

    public void setTaskClass(int taskClass) {
        this.taskClass = taskClass;
    }

    /**
     * pid
     */
    private long taskPId;
    /**
     * 任务类型
     */
    private int taskType;
    /**
     * Bound at parameter 3 and read from column 4, which Properties names TASK_DIR; the
     * five-argument constructor sets it.
     */
    private int taskDir;
    /**
     * 当前path里路段是否有效
     */
    private int isValidate;
    /**
     * task level
     */
    private int taskLevel;
    /**
     * taskCategory
     */
    private int taskCategory;
    /**
     * 数据版本
     */
    private int dataVersion;
    /**
     * 锁定状态
     */
    private int lockFlag;
    /**
     * 任务标识
     */
    private int taskClass;

    /**
     * Sets only five of the ten persisted fields. Unless setters are called first, bindValues
     * writes 0 for taskType, isValidate, taskLevel, taskCategory and dataVersion. The argument
     * order here is not the bind order: taskPId comes last here but is bound at parameter 8.
     */
    public TaskLockBean(long roadId, int taskDir, int taskClass, int lockFlag, long taskPId) {
        this.roadId = roadId;
        this.taskDir = taskDir;
        this.taskClass = taskClass;
        this.lockFlag = lockFlag;
        this.taskPId = taskPId;
    }

    /**
     * Leaves every field at 0; readEntity uses this constructor and then fills the fields
     * directly.
     */
    public TaskLockBean() {

    }

    public long getTaskPId() {
        return taskPId;
    }

    public void setTaskPId(long taskPId) {
        this.taskPId = taskPId;
    }

    public long getRoadId() {
        return roadId;
    }

    public void setRoadId(long roadId) {
        this.roadId = roadId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getTaskDir() {
        return taskDir;
    }

    public void setTaskDir(int taskDir) {
        this.taskDir = taskDir;
    }

    public int getIsValidate() {
        return isValidate;
    }

    public void setIsValidate(int isValidate) {
        this.isValidate = isValidate;
    }

    public int getTaskLevel() {
        return taskLevel;
    }

    public void setTaskLevel(int taskLevel) {
        this.taskLevel = taskLevel;
    }

    public int getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(int taskCategory) {
        this.taskCategory = taskCategory;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public int getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(int lockFlag) {
        this.lockFlag = lockFlag;
    }


    /**
     * Parameter n carries the value of column n+1. For example, roadId goes to parameter 1 and
     * belongs to ROAD_ID at index 2, and taskClass goes to parameter 10 for TASK_CLASS at index
     * 11.
     */
    @Override
    public void bindValues(PreparedStatement stat) throws SQLException {
        stat.setLong(1, roadId);
        stat.setInt(2, taskType);
        stat.setInt(3, taskDir);
        stat.setInt(4, isValidate);
        stat.setInt(5, taskLevel);
        stat.setInt(6, taskCategory);
        stat.setInt(7, dataVersion);
        stat.setLong(8, taskPId);
        stat.setInt(9, lockFlag);
        stat.setInt(10, taskClass);
    }

    /**
     * Builds and returns a new bean instead of filling this one, so the receiver only serves as a
     * factory. Column 1 (`_id`) is skipped, so the returned bean carries no row id.
     */
    @Override
    public AbstractEntity readEntity(ResultSet rs) throws SQLException {
        TaskLockBean taskLockBean = new TaskLockBean();
        taskLockBean.roadId = rs.getLong(2);
        taskLockBean.taskType = rs.getInt(3);
        taskLockBean.taskDir = rs.getInt(4);
        taskLockBean.isValidate = rs.getInt(5);
        taskLockBean.taskLevel = rs.getInt(6);
        taskLockBean.taskCategory = rs.getInt(7);
        taskLockBean.dataVersion = rs.getInt(8);
        taskLockBean.taskPId = rs.getLong(9);
        taskLockBean.lockFlag = rs.getInt(10);
        taskLockBean.taskClass = rs.getInt(11);
        return taskLockBean;
    }

    /**
     * Column properties for entity "TaskLock".
     */
    public static class Properties {
        /**
         * Column 1 is `_id`. Neither bindValues nor readEntity reads or writes it, which is why
         * every other column is offset by one from its bind parameter.
         */
        public static final Property ID = new Property(1, int.class, "id", true, true, "_id");
        public static final Property ROAD_ID = new Property(2, long.class, "roadID", false, "roadID");
        public static final Property TASK_TYPE = new Property(3, int.class, "taskType", false, "taskType");
        public static final Property TASK_DIR = new Property(4, int.class, "taskDir", false, "taskDir");
        public static final Property IS_VALIDATE = new Property(5, int.class, "isValidate", false, "isValidate");
        public static final Property TASK_LEVEL = new Property(6, int.class, "taskLevel", false, "taskLevel");
        public static final Property TASK_CATEGORY = new Property(7, int.class, "taskCategory", false, "taskCategory");
        public static final Property DATA_VERSION = new Property(8, int.class, "dataVersion", false, "dataVersion");
        public static final Property TASK_PID = new Property(9, long.class, "taskPId", false, "taskPId");
        public static final Property LOCK_FLAG = new Property(10, int.class, "lockFlag", false, "lockFlag");
        public static final Property TASK_CLASS = new Property(11, int.class, "taskClass", false, "taskClass");


    }
}
