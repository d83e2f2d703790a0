/*
 * Plain task record that the task managers build from three source types (server task content,
 * cached line task, task data) and hand to TaskListener. Single-letter @SerializedName keys map
 * the fields to compact Gson JSON. Each constructor copies only the fields its source provides;
 * the rest keep Java's default of 0, and road stays null until setRoad is called.
 */
package com.autonavi.dvr.render.task.manager;

import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.task.TaskContentBean;
import com.autonavi.dvr.model.LineTask;
import com.google.gson.annotations.SerializedName;

/**
 * 模型 特征表示：单个任务
 */
public class TaskBean {

    //任务路径ID
    @SerializedName("I")
    private long roadId;
    //任务方向
    @SerializedName("D")
    private int direction;
    //任务流量等级
    @SerializedName("L")
    private int level;
    //任务状态
    @SerializedName("S")
    private int status;
    //任务是否有效
    @SerializedName("V")
    private int isValid;
    //私任务还是公共任务
    @SerializedName("F")
    private int isPersonal;
    @SerializedName("mileage")
    private double mileage;
    //是否已经被指定任务
    @SerializedName("isLocked")
    private int isLocked;
    //任务失败原因
    @SerializedName("ac")
    private int failCode;
    //任务包ID
    @SerializedName("pid")
    private long packageId;
    private int type;
    /** 任务加价价格 */
    @SerializedName("plusPrice")
    private double plusPrice;

    /**
     * Not filled by any constructor, so it is null until setRoad attaches the road; like type, its
     * Gson key is its own name.
     */
    private RoadBean road;

    /**
     * The only constructor that fills every serialized field; status is taken from the source's
     * task type, and isPersonal from its task category.
     */
    public TaskBean(TaskContentBean taskContentBean) {
        this.roadId = taskContentBean.getRoadId();
        this.direction = taskContentBean.getTaskDir();
        this.level = taskContentBean.getTaskLevel();
        this.status = taskContentBean.getTaskType();
        this.isValid = taskContentBean.getIsValidate();
        this.isPersonal = taskContentBean.getTaskCategory();
        this.isLocked = taskContentBean.getIsLocked();
        this.mileage = taskContentBean.getMileage();
        this.plusPrice = taskContentBean.getPlusPrice();
        this.packageId = taskContentBean.getPid();
        this.failCode = taskContentBean.getFailCode();
        this.type = taskContentBean.getType();
    }

    /**
     * From a cached line task: status, isPersonal, isLocked, failCode and type stay 0.
     */
    public TaskBean(LineTask lineTask) {
        this.roadId = lineTask.getRoadId();
        this.direction = lineTask.getDirection();
        this.level = lineTask.getLevel();
        if (lineTask.isValid()) {
            // The boolean validity becomes the int flag, 1 for valid and 0 otherwise, the same
            // values the other constructors use.
            this.isValid = 1;
        } else {
            this.isValid = 0;
        }
        this.mileage = lineTask.getMileage();
        this.plusPrice = lineTask.getPlusPrice();
        this.packageId = lineTask.getPid();
    }

    /**
     * From task data: isPersonal, failCode and type stay 0.
     */
    public TaskBean(TaskDataBean taskDataBean) {
        this.roadId = taskDataBean.getRoadId();
        this.direction = taskDataBean.getTaskDir();
        this.level = taskDataBean.getTaskLevel();
        // Marked valid regardless of the source's contents.
        this.isValid = 1;
        this.mileage = taskDataBean.getMileage();
        this.plusPrice = taskDataBean.getPlusPrice();
        this.packageId = taskDataBean.getTaskPid();
        this.status = taskDataBean.getStatus();
        this.isLocked = taskDataBean.getIsLocked();
    }

    public long getRoadId() {
        return roadId;
    }

    public void setRoadId(long roadId) {
        this.roadId = roadId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 1 means valid and 0 not valid, as the LineTask constructor sets it; the other constructors
     * copy or force the flag.
     */
    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    public int getIsPersonal() {
        return isPersonal;
    }

    public void setIsPersonal(int isPersonal) {
        this.isPersonal = isPersonal;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public int getFailCode() {
        return failCode;
    }

    public void setFailCode(int failCode) {
        this.failCode = failCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public RoadBean getRoad() {
        return road;
    }

    public void setRoad(RoadBean road) {
        this.road = road;
    }
}
