/*
 * Maps one row of the Log table. bindValues writes twenty-three fields as statement parameters 1
 * to 23, and readEntity reads them back from columns 1 to 23, both in the order of the nested
 * Properties positions rather than the order the fields are declared. Three constructors build
 * beans: one sets a subset of fields, one sets nearly all of them including recId, and the no-arg
 * one gives readEntity a blank bean to fill. recId lives only in memory, since neither mapping
 * method touches it.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LogBean extends AbstractEntity {
    /**
     * Set only by the full constructor or setRecId; it has no Properties entry, so it is never
     * written to a row or loaded from one, and loaded beans carry 0.
     */
    private int recId;
    private String userName;
    private String phoneNo;
    private String provinceAdcode;
    private String provincename;
    private String cityAdcode;
    private String cityname;
    private String districtAdcode;
    private String districtname;
    /**
     * The three mileage values and zipRatio are floats and are bound with setFloat, so they keep
     * float precision rather than double.
     */
    private float totalMileage;
    private float newRoadMileage;
    private float updateMileage;
    private int pointNum;
    private int jpgNum;
    private int jpgHeight;
    private int jpgWidth;
    private float zipRatio;
    private int radius;
    private String appVersion;
    /**
     * Set by both populating constructors and stored at position 17, in column UserType.
     */
    private int userType;



    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Fills fourteen fields. recId, phoneNo, jpgHeight, jpgWidth, zipRatio, radius and appVersion
     * stay 0 or null, as do mSpecial and the two String ids declared below it. userName is stored
     * as given, so a null here reaches bindValues as null.
     */
    public LogBean(String userName, String provinceAdcode, String provincename,
                   String cityAdcode, String cityname, String districtAdcode,
                   String districtname, float totalMileage, float newRoadMileage,
                   float updateMileage, int pointNum, int jpgNum, int userType,String mDbVersion) {
        this.userName = userName;
        this.provinceAdcode = provinceAdcode;
        this.provincename = provincename;
        this.cityAdcode = cityAdcode;
        this.cityname = cityname;
        this.districtAdcode = districtAdcode;
        this.districtname = districtname;
        this.totalMileage = totalMileage;
        this.newRoadMileage = newRoadMileage;
        this.updateMileage = updateMileage;
        this.pointNum = pointNum;
        this.jpgNum = jpgNum;
        this.userType = userType;
        this.mDbVersion = mDbVersion;

    }

    /**
     * Bound at parameter 18 and read from column 18 (DbVersion), between userType and mSpecial.
     */
    private String mDbVersion;

    private int mSpecial;

    public String getGaodeId() {
        return gaodeId;
    }

    public void setGaodeId(String gaodeId) {
        this.gaodeId = gaodeId;
    }

    public int getmSpecial() {
        return mSpecial;
    }

    public void setmSpecial(int mSpecial) {
        this.mSpecial = mSpecial;
    }

    public String getmDbVersion() {
        return mDbVersion;
    }

    public void setmDbVersion(String mDbVersion) {
        this.mDbVersion = mDbVersion;
    }

    private String gaodeId;

    /**
     * taskPid is a String here, whereas DownloadBean holds its taskPid as an int.
     */
    public String getTaskPid() {
        return taskPid;
    }

    public void setTaskPid(String taskPid) {
        this.taskPid = taskPid;
    }

    private  String taskPid;


    /**
     * The only constructor that takes recId. Its arguments follow field declaration order, so
     * radius and appVersion come before userType even though their row positions are 22 and 23.
     */
    public LogBean(int recId, String userName, String phoneNo, String provinceAdcode,
                   String provincename, String cityAdcode, String cityname, String districtAdcode,
                   String districtname, float totalMileage, float newRoadMileage, float updateMileage,
                   int pointNum, int jpgNum, int jpgHeight, int jpgWidth, float zipRatio, int radius
            ,String appVersion,int userType,String mDbVersion,int mSpecial,String gaodeId,String taskPid) {
        this.recId = recId;
        // A null userName is replaced by an empty string, so beans built here bind a non-null
        // UserName; every other String argument, phoneNo included, is kept even when null.
        if (userName==null){
            this.userName="";
        }else{
            this.userName=userName;
        }
        this.phoneNo = phoneNo;
        this.provinceAdcode = provinceAdcode;
        this.provincename = provincename;
        this.cityAdcode = cityAdcode;
        this.cityname = cityname;
        this.districtAdcode = districtAdcode;
        this.districtname = districtname;
        this.totalMileage = totalMileage;
        this.newRoadMileage = newRoadMileage;
        this.updateMileage = updateMileage;
        this.pointNum = pointNum;
        this.jpgNum = jpgNum;
        this.jpgHeight = jpgHeight;
        this.jpgWidth = jpgWidth;
        this.zipRatio = zipRatio;
        this.radius = radius;
        this.appVersion = appVersion;
        this.userType = userType;
        this.mDbVersion = mDbVersion;
        this.mSpecial=mSpecial;
        this.gaodeId=gaodeId;
        this.taskPid = taskPid;

    }

    public float getZipRatio() {
        return zipRatio;
    }

    public void setZipRatio(float zipRatio) {
        this.zipRatio = zipRatio;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Leaves all fields at 0 or null; readEntity builds its result this way before copying the
     * columns in.
     */
    public LogBean() {
    }

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getProvinceAdcode() {
        return provinceAdcode;
    }

    public void setProvinceAdcode(String provinceAdcode) {
        this.provinceAdcode = provinceAdcode;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getCityAdcode() {
        return cityAdcode;
    }

    public void setCityAdcode(String cityAdcode) {
        this.cityAdcode = cityAdcode;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getDistrictAdcode() {
        return districtAdcode;
    }

    public void setDistrictAdcode(String districtAdcode) {
        this.districtAdcode = districtAdcode;
    }

    public String getDistrictname() {
        return districtname;
    }

    public void setDistrictname(String districtname) {
        this.districtname = districtname;
    }

    public float getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(float totalMileage) {
        this.totalMileage = totalMileage;
    }

    public float getNewRoadMileage() {
        return newRoadMileage;
    }

    public void setNewRoadMileage(float newRoadMileage) {
        this.newRoadMileage = newRoadMileage;
    }

    public float getUpdateMileage() {
        return updateMileage;
    }

    public void setUpdateMileage(float updateMileage) {
        this.updateMileage = updateMileage;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public int getJpgNum() {
        return jpgNum;
    }

    public void setJpgNum(int jpgNum) {
        this.jpgNum = jpgNum;
    }

    public int getJpgHeight() {
        return jpgHeight;
    }

    public void setJpgHeight(int jpgHeight) {
        this.jpgHeight = jpgHeight;
    }

    public int getJpgWidth() {
        return jpgWidth;
    }

    public void setJpgWidth(int jpgWidth) {
        this.jpgWidth = jpgWidth;
    }


    /**
     * Positions 1 to 23 are shared with bindValues and readEntity. Field names and column names
     * often differ: for example, jpgNum is stored in column PhotoNum, jpgWidth in PhotoWidth and
     * radius in TriggerRadius.
     */
    public static class Properties {

        /**
         * 用户名字
         */
        public static final Property NAME = new Property(1, String.class, "userName", false, "UserName");

        /**
         * 用户手机号码
         */

        public static final Property PHONE = new Property(2, String.class, "phoneNo", false, "PhoneNo");

        /**
         * 省的Adcode
         */
        public static final Property PROVINCE_ADCODE = new Property(3, String.class, "provinceAdcode", false, "ProvinceAdcode");

        /**
         * 省的name
         */

        public static final Property PROVINCE_NAME = new Property(4, String.class, "provincename", false, "ProvinceName");

        /**
         * 市的adcode
         */
        public static final Property CITY_CODE = new Property(5, String.class, "cityAdcode", false, "CityAdcode");

        /**
         * 市的name
         */

        public static final Property CITY_NAME = new Property(6, String.class, "cityname", false, "CityName ");

        /**
         * 区的Adcode
         */
        public static final Property DISTRICT_ADCODE = new Property(7, String.class, "districtAdcode", false, "DistrictAdcode ");

        /**
         * 区的name
         */

        public static final Property DISTRICT_NAME = new Property(8, String.class, "districtname", false, "DistrictName");

        /**
         * 本次的总里程总
         */

        public static final Property TOTAL_MILEAGE = new Property(9, float.class, "totalMileage", false, "TotalMileage");

        /**
         * 本次的新建里程
         */
        public static final Property NEW_ROAD_MILEAGE = new Property(10, float.class, "newRoadMileage", false, "NewRoadMileage");

        /**
         * 本次的更新里程
         */

        public static final Property UPDATE_MILEAGE = new Property(11, float.class, "updateMileage", false, "UpdateMileage");

        /**
         * 打点数量
         */

        public static final Property POINT_NUB = new Property(12, int.class, "pointNum", false, "PointNum");

        /**
         * 本次拍照数量
         */

        public static final Property JPG_NUM = new Property(13, int.class, "jpgNum", false, "PhotoNum");

        /**
         * 本次拍照的时候图片的高
         */

        public static final Property JPG_HEIGHT = new Property(14, int.class, "jpgHeight", false, "PhotoHeight");

        /**
         * 本次拍照的时候图片的宽
         */

        public static final Property JPG_WIGHT = new Property(15, int.class, "jpgWidth", false, "PhotoWidth");

        /**
         * 本次拍照的时候图片的重压缩比率
         */

        public static final Property ZIP_RATIO = new Property(16, float.class, "zipRatio", false, "ZipRatio");

        /**
         * 本次采集用户的类型
         */

        public static final Property USER_TYPE= new Property(17, int.class, "userType", false, "UserType");

        /**
         * Entries 18 to 23 carry no description; their positions continue the bind and read order
         * after userType.
         */
        public static final Property DB_VERSION= new Property(18, String.class, "mDbVersion", false, "DbVersion");

        public static final Property SPECIAL= new Property(19, int.class, "mSpecial", false, "Special");

        public static final Property GD_ID= new Property(20, String.class, "gaodeId", false, "gaodeId");

        public static final Property TASK_PID= new Property(21, String.class, "taskPid", false, "taskPid");

        /**
         * radius and appVersion are declared early in the class but come last here, so their
         * columns follow taskPid in any statement.
         */
        public static final Property RADIUS= new Property(22, int.class, "radius", false, "TriggerRadius");

        public static final Property APP_VERSION= new Property(23, String.class, "appVersion", false, "AppVersion");
    }

    @Override
    public void bindValues(PreparedStatement stat) throws SQLException {
        stat.setString(1, userName);
        stat.setString(2, phoneNo);
        stat.setString(3, provinceAdcode);
        stat.setString(4, provincename);
        stat.setString(5, cityAdcode);
        stat.setString(6, cityname);
        stat.setString(7, districtAdcode);
        stat.setString(8, districtname);
        stat.setFloat(9, totalMileage);
        stat.setFloat(10, newRoadMileage);
        stat.setFloat(11, updateMileage);
        stat.setInt(12, pointNum);
        stat.setInt(13, jpgNum);
        stat.setInt(14, jpgHeight);
        stat.setInt(15, jpgWidth);
        stat.setFloat(16, zipRatio);
        // From position 17 the order follows Properties rather than field declaration: userType,
        // mDbVersion, mSpecial, then the two String ids, radius and appVersion.
        stat.setInt(17,userType);
        stat.setString(18,mDbVersion);
        stat.setInt(19,mSpecial);
        stat.setString(20,gaodeId);
        stat.setString(21, taskPid);
        stat.setInt(22,radius);
        stat.setString(23,appVersion);
    }

    @Override
    public LogBean readEntity(ResultSet set) throws SQLException {
        LogBean bean = new LogBean();

        bean.userName = set.getString(1);
        bean.phoneNo = set.getString(2);
        bean.provinceAdcode = set.getString(3);
        bean.provincename = set.getString(4);
        bean.cityAdcode = set.getString(5);
        bean.cityname = set.getString(6);
        bean.districtAdcode = set.getString(7);
        bean.districtname = set.getString(8);
        bean.totalMileage = set.getFloat(9);
        bean.newRoadMileage = set.getFloat(10);
        bean.updateMileage = set.getFloat(11);
        bean.pointNum = set.getInt(12);
        bean.jpgNum = set.getInt(13);
        bean.jpgHeight = set.getInt(14);
        bean.jpgWidth = set.getInt(15);
        bean.zipRatio = set.getFloat(16);
        bean.userType= set.getInt(17);
        bean.mDbVersion=set.getString(18);
        bean.mSpecial=set.getInt(19);
        bean.gaodeId=set.getString(20);
        bean.taskPid=set.getString(21);
        bean.radius=set.getInt(22);
        bean.appVersion=set.getString(23);

        return bean;
    }

    @Override
    public String TABLE_NAME() {
        return "Log";
    }
}
