package com.autonavi.dvr.bean.taskpackage;

import com.autonavi.common.multitype.ITypeFactory;
import com.autonavi.common.multitype.IVisitable;
import com.autonavi.common.utils.GsonUtil;
import com.autonavi.dvr.bean.ActivityBean;
import com.autonavi.dvr.bean.AdcodeBean;
import com.autonavi.dvr.bean.DownloadBean;
import com.autonavi.dvr.bean.RateBean;
import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 任务包：服务端返回（Gson），也缓存在本地表 TaskPackage 中（"我的任务包"列表）
 */
public class TaskPackageBean extends AbstractEntity implements Serializable, IVisitable {

    private static final long serialVersionUID = 1L;

    /** 任务包ID */
    private long id;
    /** 任务包名称 */
    private String name;
    /** 总里程(km) */
    private double total;
    /** 状态，见 TaskPackageStatus */
    private int status;
    /** 任务包类型，见 TaskPackageClass */
    private int taskClasses;
    private long startTime;
    /** 结束时间 */
    private long enddate;
    private String startDate;
    private String collector;
    private double baseincome;
    private double bonus;
    private double plusPrice;
    /** 活动奖励 */
    private double reward;
    /** 采集周期(天) */
    private String collectcycle;
    /** 距当前位置(km) */
    private double distance;
    /** 领取状态 */
    private int claimed;
    /** 围栏坐标，x,y 交替（弧秒） */
    private double[] xys;
    /** 中心点 x（弧秒） */
    private double xCrood;
    /** 中心点 y（弧秒） */
    private double yCrood;
    private int bindStatus;
    private int specialPackageDelayDay;
    /** 已完成里程 */
    private double finished;
    private float finishRate;
    private double newMileage;
    private float discardRate;
    private float progress;
    private long adddate;
    private double pass;
    private double unpass;
    private long checkdate;
    private long discardTime;
    private double settleValue;
    private long settleTime;
    private int modelType;
    private String city;
    private int retakeCount;
    /** 本地缓存时间 */
    private long saveTime;
    private float unitTaskPrice;
    private int assignMode;
    private int periodId;
    private int scope;
    private int userLevel;
    /** 行政区划，库中存为 attachedAdCodeArray(JSON) */
    private List<AdcodeBean> adcodes;
    private int priceId;
    private String imageEffectiveRate;
    private int invalidImageCount;
    private int unreadImageCount;
    private double passUpdateMiles;
    private double unpassUpdateMiles;
    private double passNewMiles;
    private double unpassNewMiles;
    private double passReportMiles;
    private double unpassReportMiles;
    private double unfinishedMiles;
    private String collectContentDesc;
    private List<RateBean> rates;
    private ActivityBean activity;
    /** 本地路网下载状态 */
    private DownloadBean downloadBean;
    /** 未上传文件大小 */
    private double unUploadFilesSize;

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

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** 列表行按状态取布局（ViewModelTypeFactory） */
    @Override
    public int type(ITypeFactory typeFactory) {
        return typeFactory.type(status);
    }

    public int getTaskClasses() {
        return taskClasses;
    }

    public void setTaskClasses(int taskClasses) {
        this.taskClasses = taskClasses;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getCollector() {
        return collector;
    }

    public void setCollector(String collector) {
        this.collector = collector;
    }

    public double getBaseincome() {
        return baseincome;
    }

    public void setBaseincome(double baseincome) {
        this.baseincome = baseincome;
    }

    public double getBonus() {
        return bonus;
    }

    public void setBonus(double bonus) {
        this.bonus = bonus;
    }

    public double getPlusPrice() {
        return plusPrice;
    }

    public void setPlusPrice(double plusPrice) {
        this.plusPrice = plusPrice;
    }

    public double getReward() {
        return reward;
    }

    public void setReward(double reward) {
        this.reward = reward;
    }

    public String getCollectcycle() {
        return collectcycle;
    }

    public void setCollectcycle(String collectcycle) {
        this.collectcycle = collectcycle;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getClaimed() {
        return claimed;
    }

    public void setClaimed(int claimed) {
        this.claimed = claimed;
    }

    public double[] getXys() {
        return xys;
    }

    public void setXys(double[] xys) {
        this.xys = xys;
    }

    public double getxCrood() {
        return xCrood;
    }

    public void setxCrood(double xCrood) {
        this.xCrood = xCrood;
    }

    public double getyCrood() {
        return yCrood;
    }

    public void setyCrood(double yCrood) {
        this.yCrood = yCrood;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public int getSpecialPackageDelayDay() {
        return specialPackageDelayDay;
    }

    public void setSpecialPackageDelayDay(int specialPackageDelayDay) {
        this.specialPackageDelayDay = specialPackageDelayDay;
    }

    public double getFinished() {
        return finished;
    }

    public float getFinishRate() {
        return finishRate;
    }

    public void setFinishRate(float finishRate) {
        this.finishRate = finishRate;
    }

    public double getNewMileage() {
        return newMileage;
    }

    public float getDiscardRate() {
        return discardRate;
    }

    public void setDiscardRate(float discardRate) {
        this.discardRate = discardRate;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public long getAdddate() {
        return adddate;
    }

    public double getPass() {
        return pass;
    }

    public double getUnpass() {
        return unpass;
    }

    public long getCheckdate() {
        return checkdate;
    }

    public long getDiscardTime() {
        return discardTime;
    }

    public double getSettleValue() {
        return settleValue;
    }

    public long getSettleTime() {
        return settleTime;
    }

    public int getModelType() {
        return modelType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getRetakeCount() {
        return retakeCount;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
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

    public int getPeriodId() {
        return periodId;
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

    public List<AdcodeBean> getAdcodes() {
        return adcodes;
    }

    /**
     * From the six-digit district codes of a package: each becomes an AdcodeBean whose city and
     * province codes are the code's first four and two digits, e.g. "110105" gives 110100, 110000.
     */
    public void setAdcodes(List<String> codes) {
        if (codes == null) {
            adcodes = null;
            return;
        }
        adcodes = new ArrayList<AdcodeBean>();
        for (String code : codes) {
            AdcodeBean bean = new AdcodeBean();
            bean.setDistrictCode(code);
            if (code != null && code.length() == 6) {
                bean.setCityCode(code.substring(0, 4) + "00");
                bean.setProvinceCode(code.substring(0, 2) + "0000");
            }
            adcodes.add(bean);
        }
    }

    public void setAdcodeFromAdcodeBean(List<AdcodeBean> adcodes) {
        this.adcodes = adcodes;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public String getImageEffectiveRate() {
        return imageEffectiveRate;
    }

    public int getInvalidImageCount() {
        return invalidImageCount;
    }

    public int getUnreadImageCount() {
        return unreadImageCount;
    }

    public void setUnreadImageCount(int unreadImageCount) {
        this.unreadImageCount = unreadImageCount;
    }

    public double getPassUpdateMiles() {
        return passUpdateMiles;
    }

    public double getUnpassUpdateMiles() {
        return unpassUpdateMiles;
    }

    public double getPassNewMiles() {
        return passNewMiles;
    }

    public double getUnpassNewMiles() {
        return unpassNewMiles;
    }

    public double getPassReportMiles() {
        return passReportMiles;
    }

    public double getUnpassReportMiles() {
        return unpassReportMiles;
    }

    public double getUnfinishedMiles() {
        return unfinishedMiles;
    }

    public String getCollectContentDesc() {
        return collectContentDesc;
    }

    public void setCollectContentDesc(String collectContentDesc) {
        this.collectContentDesc = collectContentDesc;
    }

    public List<RateBean> getRates() {
        return rates;
    }

    public void setRates(List<RateBean> rates) {
        this.rates = rates;
    }

    public ActivityBean getActivity() {
        return activity;
    }

    public DownloadBean getDownloadBean() {
        return downloadBean;
    }

    public void setDownloadBean(DownloadBean downloadBean) {
        this.downloadBean = downloadBean;
    }

    public double getUnUploadFilesSize() {
        return unUploadFilesSize;
    }

    public void setUnUploadFilesSize(double unUploadFilesSize) {
        this.unUploadFilesSize = unUploadFilesSize;
    }

    public TaskClassGroup getTaskClassGroup() {
        return TaskClassGroup.valueOf(taskClasses);
    }

    /**
     * Parameter n is the column at Properties index n; xys is stored as "x,y,x,y..." and adcodes
     * as JSON.
     */
    @Override
    public void bindValues(PreparedStatement statement) throws SQLException {
        statement.setLong(1, id);
        statement.setString(2, name);
        statement.setDouble(3, total);
        statement.setInt(4, status);
        statement.setInt(5, taskClasses);
        statement.setLong(6, startTime);
        statement.setLong(7, enddate);
        statement.setString(8, startDate);
        statement.setString(9, collector);
        statement.setDouble(10, baseincome);
        statement.setDouble(11, bonus);
        statement.setDouble(12, plusPrice);
        statement.setDouble(13, reward);
        statement.setString(14, collectcycle);
        statement.setDouble(15, distance);
        statement.setInt(16, claimed);
        statement.setString(17, xysToString(xys));
        statement.setDouble(18, xCrood);
        statement.setDouble(19, yCrood);
        statement.setInt(20, bindStatus);
        statement.setInt(21, specialPackageDelayDay);
        statement.setDouble(22, finished);
        statement.setFloat(23, finishRate);
        statement.setDouble(24, newMileage);
        statement.setFloat(25, discardRate);
        statement.setFloat(26, progress);
        statement.setLong(27, adddate);
        statement.setDouble(28, pass);
        statement.setDouble(29, unpass);
        statement.setLong(30, checkdate);
        statement.setLong(31, discardTime);
        statement.setDouble(32, settleValue);
        statement.setLong(33, settleTime);
        statement.setInt(34, modelType);
        statement.setString(35, city);
        statement.setInt(36, retakeCount);
        statement.setLong(37, saveTime);
        statement.setFloat(38, unitTaskPrice);
        statement.setInt(39, assignMode);
        statement.setInt(40, periodId);
        statement.setInt(41, scope);
        statement.setInt(42, userLevel);
        statement.setString(43, adcodes == null ? null : GsonUtil.listTojson(adcodes, AdcodeBean.class));
        statement.setInt(44, priceId);
        statement.setString(45, imageEffectiveRate);
        statement.setInt(46, invalidImageCount);
        statement.setInt(47, unreadImageCount);
        statement.setDouble(48, passUpdateMiles);
        statement.setDouble(49, unpassUpdateMiles);
        statement.setDouble(50, passNewMiles);
        statement.setDouble(51, unpassNewMiles);
        statement.setDouble(52, passReportMiles);
        statement.setDouble(53, unpassReportMiles);
        statement.setDouble(54, unfinishedMiles);
        statement.setString(55, collectContentDesc);
    }

    /**
     * Reads the columns by position, in Properties order.
     */
    @Override
    public TaskPackageBean readEntity(ResultSet rs) throws SQLException {
        TaskPackageBean data = new TaskPackageBean();
        data.id = rs.getLong(1);
        data.name = rs.getString(2);
        data.total = rs.getDouble(3);
        data.status = rs.getInt(4);
        data.taskClasses = rs.getInt(5);
        data.startTime = rs.getLong(6);
        data.enddate = rs.getLong(7);
        data.startDate = rs.getString(8);
        data.collector = rs.getString(9);
        data.baseincome = rs.getDouble(10);
        data.bonus = rs.getDouble(11);
        data.plusPrice = rs.getDouble(12);
        data.reward = rs.getDouble(13);
        data.collectcycle = rs.getString(14);
        data.distance = rs.getDouble(15);
        data.claimed = rs.getInt(16);
        data.xys = stringToXys(rs.getString(17));
        data.xCrood = rs.getDouble(18);
        data.yCrood = rs.getDouble(19);
        data.bindStatus = rs.getInt(20);
        data.specialPackageDelayDay = rs.getInt(21);
        data.finished = rs.getDouble(22);
        data.finishRate = rs.getFloat(23);
        data.newMileage = rs.getDouble(24);
        data.discardRate = rs.getFloat(25);
        data.progress = rs.getFloat(26);
        data.adddate = rs.getLong(27);
        data.pass = rs.getDouble(28);
        data.unpass = rs.getDouble(29);
        data.checkdate = rs.getLong(30);
        data.discardTime = rs.getLong(31);
        data.settleValue = rs.getDouble(32);
        data.settleTime = rs.getLong(33);
        data.modelType = rs.getInt(34);
        data.city = rs.getString(35);
        data.retakeCount = rs.getInt(36);
        data.saveTime = rs.getLong(37);
        data.unitTaskPrice = rs.getFloat(38);
        data.assignMode = rs.getInt(39);
        data.periodId = rs.getInt(40);
        data.scope = rs.getInt(41);
        data.userLevel = rs.getInt(42);
        data.adcodes = GsonUtil.jsonToList(rs.getString(43), AdcodeBean.class);
        data.priceId = rs.getInt(44);
        data.imageEffectiveRate = rs.getString(45);
        data.invalidImageCount = rs.getInt(46);
        data.unreadImageCount = rs.getInt(47);
        data.passUpdateMiles = rs.getDouble(48);
        data.unpassUpdateMiles = rs.getDouble(49);
        data.passNewMiles = rs.getDouble(50);
        data.unpassNewMiles = rs.getDouble(51);
        data.passReportMiles = rs.getDouble(52);
        data.unpassReportMiles = rs.getDouble(53);
        data.unfinishedMiles = rs.getDouble(54);
        data.collectContentDesc = rs.getString(55);
        return data;
    }

    private static String xysToString(double[] values) {
        if (values == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            builder.append(i == 0 ? "" : ",").append(values[i]);
        }
        return builder.toString();
    }

    private static double[] stringToXys(String text) {
        if (text == null) {
            return null;
        }
        if (text.isEmpty()) {
            return new double[0];
        }
        String[] parts = text.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Double.parseDouble(parts[i]);
        }
        return values;
    }

    @Override
    public String TABLE_NAME() {
        return "TaskPackage";
    }

    /**
     * 1-based column positions shared by bindValues and readEntity. The columns from unitTaskPrice
     * on are the ones CommonDaoMaster.onUpgrade adds to older files, in the same order.
     */
    public static class Properties {
        public static final Property ID = new Property(1, long.class, "id", false, "id");
        public static final Property NAME = new Property(2, String.class, "name", false, "name");
        public static final Property TOTAL = new Property(3, double.class, "total", false, "total");
        public static final Property STATUS = new Property(4, int.class, "status", false, "status");
        public static final Property TASK_CLASSES = new Property(5, int.class, "taskClasses", false, "taskClasses");
        public static final Property START_TIME = new Property(6, long.class, "startTime", false, "startTime");
        public static final Property ENDDATE = new Property(7, long.class, "enddate", false, "enddate");
        public static final Property START_DATE = new Property(8, String.class, "startDate", false, "startDate");
        public static final Property COLLECTOR = new Property(9, String.class, "collector", false, "collector");
        public static final Property BASEINCOME = new Property(10, double.class, "baseincome", false, "baseincome");
        public static final Property BONUS = new Property(11, double.class, "bonus", false, "bonus");
        public static final Property PLUS_PRICE = new Property(12, double.class, "plusPrice", false, "plusPrice");
        public static final Property REWARD = new Property(13, double.class, "reward", false, "reward");
        public static final Property COLLECTCYCLE = new Property(14, String.class, "collectcycle", false, "collectcycle");
        public static final Property DISTANCE = new Property(15, double.class, "distance", false, "distance");
        public static final Property CLAIMED = new Property(16, int.class, "claimed", false, "claimed");
        public static final Property XYS = new Property(17, String.class, "xys", false, "xys");
        public static final Property X_CROOD = new Property(18, double.class, "xCrood", false, "xCrood");
        public static final Property Y_CROOD = new Property(19, double.class, "yCrood", false, "yCrood");
        public static final Property BIND_STATUS = new Property(20, int.class, "bindStatus", false, "bindStatus");
        public static final Property SPECIAL_PACKAGE_DELAY_DAY = new Property(21, int.class, "specialPackageDelayDay", false, "specialPackageDelayDay");
        public static final Property FINISHED = new Property(22, double.class, "finished", false, "finished");
        public static final Property FINISH_RATE = new Property(23, float.class, "finishRate", false, "finishRate");
        public static final Property NEW_MILEAGE = new Property(24, double.class, "newMileage", false, "newMileage");
        public static final Property DISCARD_RATE = new Property(25, float.class, "discardRate", false, "discardRate");
        public static final Property PROGRESS = new Property(26, float.class, "progress", false, "progress");
        public static final Property ADDDATE = new Property(27, long.class, "adddate", false, "adddate");
        public static final Property PASS = new Property(28, double.class, "pass", false, "pass");
        public static final Property UNPASS = new Property(29, double.class, "unpass", false, "unpass");
        public static final Property CHECKDATE = new Property(30, long.class, "checkdate", false, "checkdate");
        public static final Property DISCARD_TIME = new Property(31, long.class, "discardTime", false, "discardTime");
        public static final Property SETTLE_VALUE = new Property(32, double.class, "settleValue", false, "settleValue");
        public static final Property SETTLE_TIME = new Property(33, long.class, "settleTime", false, "settleTime");
        public static final Property MODEL_TYPE = new Property(34, int.class, "modelType", false, "modelType");
        public static final Property CITY = new Property(35, String.class, "city", false, "city");
        public static final Property RETAKE_COUNT = new Property(36, int.class, "retakeCount", false, "retakeCount");
        public static final Property SAVE_TIME = new Property(37, long.class, "saveTime", false, "saveTime");
        public static final Property UNIT_TASK_PRICE = new Property(38, float.class, "unitTaskPrice", false, "unitTaskPrice");
        public static final Property ASSIGN_MODE = new Property(39, int.class, "assignMode", false, "assignMode");
        public static final Property PERIOD_ID = new Property(40, int.class, "periodId", false, "periodId");
        public static final Property SCOPE = new Property(41, int.class, "scope", false, "scope");
        public static final Property USER_LEVEL = new Property(42, int.class, "userLevel", false, "userLevel");
        public static final Property ATTACHED_AD_CODE_ARRAY = new Property(43, String.class, "adcodes", false, "attachedAdCodeArray");
        public static final Property PRICE_ID = new Property(44, int.class, "priceId", false, "priceId");
        public static final Property IMAGE_EFFECTIVE_RATE = new Property(45, String.class, "imageEffectiveRate", false, "imageEffectiveRate");
        public static final Property INVALID_IMAGE_COUNT = new Property(46, int.class, "invalidImageCount", false, "invalidImageCount");
        public static final Property UNREAD_IMAGE_COUNT = new Property(47, int.class, "unreadImageCount", false, "unreadImageCount");
        public static final Property PASS_UPDATE_MILES = new Property(48, double.class, "passUpdateMiles", false, "passUpdateMiles");
        public static final Property UNPASS_UPDATE_MILES = new Property(49, double.class, "unpassUpdateMiles", false, "unpassUpdateMiles");
        public static final Property PASS_NEW_MILES = new Property(50, double.class, "passNewMiles", false, "passNewMiles");
        public static final Property UNPASS_NEW_MILES = new Property(51, double.class, "unpassNewMiles", false, "unpassNewMiles");
        public static final Property PASS_REPORT_MILES = new Property(52, double.class, "passReportMiles", false, "passReportMiles");
        public static final Property UNPASS_REPORT_MILES = new Property(53, double.class, "unpassReportMiles", false, "unpassReportMiles");
        public static final Property UNFINISHED_MILES = new Property(54, double.class, "unfinishedMiles", false, "unfinishedMiles");
        public static final Property COLLECT_CONTENT_DESC = new Property(55, String.class, "collectContentDesc", false, "collectContentDesc");
    }

    /**
     * 任务包类型（taskClasses 的取值）
     */
    public enum TaskPackageClass {
        /** 全部 */
        TASK_ALL(0),
        /** 个人任务 */
        TASK_PERSONAL(1),
        /** 专项任务 */
        TASK_MAJOR(2),
        /** 重大活动 */
        TASK_MAJOR_NEW(3),
        /** 平台任务 */
        TASK_PLATFORM(4);

        private int value;

        TaskPackageClass(int value) {
            this.value = value;
        }

        /** Any other code returns null. */
        public static TaskPackageClass valueOf(int value) {
            for (TaskPackageClass item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return null;
        }

        public int value() {
            return value;
        }
    }

    /**
     * 任务包类型分组: platform packages price like major ones; poor-road packages form their own group.
     */
    public enum TaskClassGroup {
        PERSONAL(1),
        MAJOR(2, 4),
        MAJOR_NEW(3),
        POOR_ROAD(5);

        private int[] classes;

        TaskClassGroup(int... classes) {
            this.classes = classes;
        }

        /** The group of a taskClasses code; any other code returns null. */
        public static TaskClassGroup valueOf(int taskClass) {
            for (TaskClassGroup group : values()) {
                for (int item : group.classes) {
                    if (item == taskClass) {
                        return group;
                    }
                }
            }
            return null;
        }
    }

    /**
     * 任务包状态
     */
    public enum TaskPackageStatus {
        /** 执行中 */
        EXECUTING(1),
        /** 考核中 */
        ASSESSING(2),
        /** 考核失败 */
        ASSESS_FAIL(3),
        /** 考核成功 */
        ASSESS_SUCCESS(4),
        /** 已结算 */
        SETTLED(5),
        /** 已过期 */
        EXPIRED(6),
        /** 已放弃 */
        DISCARDED(7),
        /** 已关闭 */
        SHUTDOWN(8);

        private int value;

        TaskPackageStatus(int value) {
            this.value = value;
        }

        /** Any other code returns null. */
        public static TaskPackageStatus valueOf(int value) {
            for (TaskPackageStatus item : values()) {
                if (item.value == value) {
                    return item;
                }
            }
            return null;
        }

        public int value() {
            return value;
        }
    }
}
