/*
 * Describes one task package as received through Gson and converts it into a TaskPackageBean. Most
 * fields are plain values with accessors. getClaimed is the exception: it recomputes the claim
 * state from collector, the current user id held by UserManager, bindStatus and highLevel, and
 * writes the result back into claimed. toTaskPackageBean calls getClaimed while copying, so
 * converting also updates this bean's own claimed value.
 */
package com.autonavi.dvr.bean.taskpackage;

import android.text.TextUtils;

import com.autonavi.dvr.bean.Geometry;
import com.autonavi.dvr.manager.UserManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PackageBean {

    /**
     * Fields without SerializedName, such as status, planMiles and geom, are matched by their own
     * names, so renaming one changes the JSON key it reads.
     */
    @SerializedName("packageName")
    private String name;
    //任务类型，1：顺向 ，4：外屏
    @SerializedName("productType")
    private int taskClasses;
    //	任务包状态，0:无任务不可领取
    // 1:可领取 2：已达上限 3:已过期可续购
    private int status;
    //	采集里程
    private double planMiles;
    //开始时间
    @SerializedName("beginTime")
    private long startTime;
    //截止时间
    @SerializedName("endTime")
    private long enddate;
    //	采集区域
    private Geometry geom;
    /**
     * 采集员
     */
    private String collector;
    /**
     * Filled from JSON key pid and copied to the target as its id.
     */
    @SerializedName("pid")
    private long id;
    //	采集区域
    private double[] xycoord;
    /**
     * 基础收费
     */
    @SerializedName("baseIncome")
    private double baseincome;
    /**
     * 采集周期
     */
    @SerializedName("collectCycle")
    private String collectcycle;
    /**
     * 奖励，正的
     */
    private double bonus;
    /**
     * 距离 (距离中心点距离）
     */
    private double distance;

    /**
     * A String kept apart from the numeric startTime; toTaskPackageBean copies both.
     */
    private String startDate;
    /**
     * 领取状态 0可领取 1已领取 2已领满 3已上架 4任务到期 8直接下架
     */
    //已领取状态中 5为续购（已添加的任务包），6为已领取并且已达上限,7为绑卡后续购
    @SerializedName("claimedFlag")
    private int claimed;
    /**
     * 采集月份
     */
    private String collectContentDesc;
    /**
     * 加价金额
     */
    @SerializedName("plusPrice")
    private double plusPrice;
    /**
     * 活动奖励金额
     */
    private double activeReward;
    /**
     * 是否为高级包  0不是  1 是
     */
    private int highLevel;
    private int scope;
    private int userLevel;
    /**
     * Starts as an empty list, so a bean built without this key returns an empty list rather than
     * null. setAdcodes replaces it with whatever is passed in.
     */
    private List<String> adcodes = new ArrayList<>();
    /**
     * A float, while the other money fields are double; it is passed to TaskPackageBean unchanged.
     */
    @SerializedName("unitPrice")
    private float unitTaskPrice;
    /**
     * 任务包注册状态。 0:未注册 1：注册
     */
    private int bindStatus;

    public int getSpecialPackageDelayDay() {
        return specialPackageDelayDay;
    }

    /**
     * 特殊包延期天数
     */

    private int specialPackageDelayDay;

    public void setSpecialPackageDelayDay(int specialPackageDelayDay) {
        this.specialPackageDelayDay = specialPackageDelayDay;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * 任务包分配模式 0按总里程平均分担 1按道路条数平均分担
     */
    private int assignMode;
    /**
     * 收费id
     */
    private int priceId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTaskClasses() {
        return taskClasses;
    }

    public void setTaskClasses(int taskClasses) {
        this.taskClasses = taskClasses;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getPlanMiles() {
        return planMiles;
    }

    public void setPlanMiles(double planMiles) {
        this.planMiles = planMiles;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEnddate() {
        return enddate;
    }

    public void setEnddate(long enddate) {
        this.enddate = enddate;
    }

    public Geometry getGeom() {
        return geom;
    }

    public void setGeom(Geometry geom) {
        this.geom = geom;
    }

    public String getCollector() {
        return collector;
    }

    public void setCollector(String collector) {
        this.collector = collector;
    }


    public double[] getXycoord() {
        return xycoord;
    }

    public void setXycoord(double[] xycoord) {
        this.xycoord = xycoord;
    }

    public double getBaseincome() {
        return baseincome;
    }

    public void setBaseincome(double baseincome) {
        this.baseincome = baseincome;
    }

    public String getCollectcycle() {
        return collectcycle;
    }

    public void setCollectcycle(String collectcycle) {
        this.collectcycle = collectcycle;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getCollectContentDesc() {
        return collectContentDesc;
    }

    public void setCollectContentDesc(String collectContentDesc) {
        this.collectContentDesc = collectContentDesc;
    }

    /**
     * Recomputes the claim state on every call and stores it in claimed. If collector is non-empty
     * and equals the current user's id, the result is 7 when bindStatus is 0 and 1 otherwise; any
     * other collector gives 2. With no collector, 5 stays 5 when highLevel is 0 and becomes 6 when
     * highLevel is 1, and every other value is returned unchanged. Example: empty collector,
     * claimed 5, highLevel 1 returns 6, and a later setHighLevel(0) cannot restore 5.
     */
    public int getClaimed() {
        // TextUtils.isEmpty treats both null and "" as no collector.
        if ( !TextUtils.isEmpty(collector)) {
            if (UserManager.getInstance().getUserInfoId().equals(collector)) {
                if (bindStatus == 0) {
                    claimed = 7;
                } else {
                    claimed = 1;
                }
            } else {
                claimed = 2;
            }
        } else {
            if (claimed == 5 && highLevel == 0) {
                claimed = 5;
            } else if (claimed == 5 && highLevel == 1) {
                claimed = 6;
            }
        }
        return claimed;
    }

    public void setClaimed(int claimed) {
        this.claimed = claimed;
    }

    public void setHighLevel(int highLevel) {
        this.highLevel = highLevel;
    }

    public int getHighLevel() {
        return highLevel;
    }

    public double getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(double plusPrice) {
        this.plusPrice = plusPrice;
    }

    public double getActiveReward() {
        return activeReward;
    }

    public void setActiveReward(double activeReward) {
        this.activeReward = activeReward;
    }

    public void setAdcodes(List<String> adcodes) {
        this.adcodes = adcodes;
    }

    public List<String> getAdcodes() {
        return adcodes;
    }

    public float getUnitTaskPrice() {
        return unitTaskPrice;
    }

    public void setUnitTaskPrice(float unitTaskPrice) {
        this.unitTaskPrice = unitTaskPrice;
    }

    public int getAssignMode() {
        return assignMode;
    }

    public void setAssignMode(int assignMode) {
        this.assignMode = assignMode;
    }

    /**
     * An int here, while LegendBean keys its price ranges by String price id.
     */
    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    /**
     * Copies this package into a TaskPackageBean. Everything runs in one try block, so an
     * exception stops the copy midway and the bean is still returned with only the fields set
     * before it. For example, a geometry pair shorter than two leaves xys, the coordinates,
     * unitTaskPrice, assignMode, priceId, bindStatus, specialPackageDelayDay and
     * collectContentDesc at their defaults. Reordering the setters changes which fields survive.
     */
    public TaskPackageBean toTaskPackageBean() {
        TaskPackageBean taskPackageBean = new TaskPackageBean();
        try {
            taskPackageBean.setId(getId());
            taskPackageBean.setName(getName());
            // planMiles is copied into the target under the name total.
            taskPackageBean.setTotal(getPlanMiles());
            taskPackageBean.setStatus(getStatus());
            taskPackageBean.setTaskClasses(getTaskClasses());
            // A start or end time below zero is clamped to 0; zero and positive values pass
            // through unchanged.
            taskPackageBean.setStartTime(getStartTime() > 0 ? getStartTime() : 0);
            taskPackageBean.setEnddate(getEnddate() > 0 ? getEnddate() : 0);
            taskPackageBean.setCollector(getCollector());
            taskPackageBean.setBaseincome(getBaseincome());
            taskPackageBean.setBonus(getBonus());
            taskPackageBean.setPlusPrice(getPlusPrice());
            // activeReward is copied into the target under the name reward.
            taskPackageBean.setReward(getActiveReward());
            taskPackageBean.setCollectcycle(getCollectcycle());
            taskPackageBean.setDistance(getDistance());
            // The getter is copied, not the field, so the derived state is stored and this bean's
            // claimed is overwritten as a side effect.
            taskPackageBean.setClaimed(getClaimed());
            taskPackageBean.setAdcodes(getAdcodes());
            taskPackageBean.setScope(getScope());
            taskPackageBean.setUserLevel(getUserLevel());
            // startDate and collectContentDesc are read from the fields directly, which gives the
            // same values as their getters.
            taskPackageBean.setStartDate(startDate);
            // If geom is null or has no coordinate pairs, setXys is not called and the target
            // keeps its default.
            if (geom != null ) {
                double[][] doubles = geom.getCoordinates();
                // For example, pairs {{1,2},{3,4}} become {1,2,3,4}.
                if (doubles.length > 0) {
                    // 将坐标对展开为 x,y 交替排列的一维数组
                    double[] points = new double[doubles.length * 2];
                    // Only indexes 0 and 1 of each pair are read; any further entries are dropped.
                    for (int i = 0; i < doubles.length; i++) {
                        double[] items = doubles[i];
                        points[i * 2] = items[0];
                        points[i * 2 + 1] = items[1];
                    }
                    taskPackageBean.setXys(points);
                }
            }

            // Index 0 is taken as x and index 1 as y; further entries are ignored. Without both,
            // x and y stay 0.
            double[] doubles2 = getXycoord();
            if (doubles2 != null && doubles2.length > 1) {
                taskPackageBean.setxCrood(doubles2[0]);
                taskPackageBean.setyCrood(doubles2[1]);
            }
            taskPackageBean.setUnitTaskPrice(getUnitTaskPrice());
            taskPackageBean.setAssignMode(getAssignMode());
            taskPackageBean.setPriceId(getPriceId());
            taskPackageBean.setBindStatus(getBindStatus());
            taskPackageBean.setSpecialPackageDelayDay(getSpecialPackageDelayDay());
            taskPackageBean.setCollectContentDesc(collectContentDesc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskPackageBean;
    }
}
