/*
 * Holds one track-file upload record, with upload progress, mileage and counts, and converts it to
 * and from the TrackUpload table. bindValues fills parameters 1–17 starting with fileName, while
 * readEntity reads columns 1–18, including `_id` into id. As a result, each bound value's column
 * is its parameter plus one. validMileage and milState are neither bound nor read, so they exist
 * only in memory. id is held as an int but exposed as a String through getId and a String overload
 * of setId.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TrackUploadBean extends AbstractEntity {
    /**
     * Filled by readEntity from column 1 or by either setId overload; it is never bound, so
     * parameter 1 is fileName.
     */
    private int id;
    /**
     * FileName
     */
    private String fileName;
    /**
     * 上传标志
     */
    private String uploadStateFlag;
    private String macAddress;
    /**
     * TaskPid
     */
    private String taskPid;
    /**
     * UserName
     */
    private String userName;
    /**
     * Is_select
     */
    private boolean isSelect;
    /**
     * 当前文件上传字节数
     */
    private long mCurrentFileSize;
    /**
     * 当前文件总上传字节数
     */
    private long mTotalFileSize;
    /**
     * 总里程
     */
    private float totaleMileage;
    /**
     * 轨迹无效原因
     */
    private String invalReason;
    /**
     * 日期
     */
    private String outDateString;
    /**
     * Value0
     */
    private String value0;
    /**
     * Value1
     */
    private String value1;
    /**
     * Value2
     */
    private String value2;
    /**
     * Value3
     */
    private String value3;

    /**
     * 点数
     */
    private int pointNum;

    /**
     * 照片数
     */
    private int photoNum;

    public String getTaskPid() {
        return taskPid;
    }

    public void setTaskPid(String taskPid) {
        this.taskPid = taskPid;
    }

    public String getValue0() {
        return value0;
    }

    public void setValue0(String value0) {
        this.value0 = value0;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getOutDateString() {
        return outDateString;
    }

    public void setOutDateString(String outDateString) {
        this.outDateString = outDateString;
    }

    public String getInvalReason() {
        return invalReason;
    }

    public void setInvalReason(String invalReason) {
        this.invalReason = invalReason;
    }


    /**
     * Not written by bindValues or read by readEntity. Like milState, it must be set again after a
     * bean is loaded from the table.
     */
    private float validMileage;

    public float getValidMileage() {
        return validMileage;
    }

    public void setValidMileage(float validMileage) {
        this.validMileage = validMileage;
    }

    /**
     * 里程状态
     */
    private String milState;

    public String getMilState() {
        return milState;
    }

    public void setMilState(String milState) {
        this.milState = milState;
    }

    /**
     * Paired with mTotalFileSize; both are bound as longs at parameters 6 and 7 and read back from
     * columns 7 and 8.
     */
    public long getmCurrentFileSize() {
        return mCurrentFileSize;
    }

    public void setmCurrentFileSize(long mCurrentFileSize) {
        this.mCurrentFileSize = mCurrentFileSize;
    }

    public long getmTotalFileSize() {
        return mTotalFileSize;
    }

    public void setmTotalFileSize(long mTotalFileSize) {
        this.mTotalFileSize = mTotalFileSize;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public float getTotaleMileage() {
        return totaleMileage;
    }

    public void setTotaleMileage(float totaleMileage) {
        this.totaleMileage = totaleMileage;
    }

    public int getPointNum() {
        return pointNum;
    }

    public void setPointNum(int pointNum) {
        this.pointNum = pointNum;
    }

    public int getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(int photoNum) {
        this.photoNum = photoNum;
    }

    @Override
    public String TABLE_NAME() {
        return "TrackUpload";
    }

    /**
     * Converts the int id to text by string concatenation. For example, 42 gives "42", and a bean
     * whose id was never set gives "0".
     */
    public String getId() {
        return id + "";
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, an empty string or text such as
     * "12a". Leading zeros are accepted, so "007" stores 7.
     */
    public void setId(String id) {
        this.id = Integer.parseInt(id);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUploadStateFlag() {
        return uploadStateFlag;
    }

    public void setUploadStateFlag(String uploadStateFlag) {
        this.uploadStateFlag = uploadStateFlag;
    }

    /**
     * id is not bound, so parameter k maps to column k+1. For example, fileName at 1 goes to
     * column 2 and photoNum at 17 goes to column 18.
     */
    @Override
    public void bindValues(PreparedStatement stat) throws SQLException {
        stat.setString(1, fileName);
        stat.setString(2, uploadStateFlag);
        stat.setString(3, macAddress);
        stat.setString(4, userName);
        stat.setBoolean(5, isSelect);
        stat.setLong(6, mCurrentFileSize);
        stat.setLong(7, mTotalFileSize);
        stat.setFloat(8, totaleMileage);
        stat.setString(9, invalReason);
        stat.setString(10, outDateString);
        stat.setString(11, taskPid);
        stat.setString(12, value0);
        stat.setString(13, value1);
        stat.setString(14, value2);
        stat.setString(15, value3);
        // pointNum and photoNum are the last two parameters, matching POINT_NUM and PHOTO_NUM at
        // columns 17 and 18.
        stat.setInt(16,pointNum);
        stat.setInt(17,photoNum);
    }

    /**
     * Unlike bindValues, this reads column 1, so a loaded bean carries its row id and getId
     * returns it.
     */
    @Override
    public TrackUploadBean readEntity(ResultSet rs) throws SQLException {
        TrackUploadBean trackUploadBean = new TrackUploadBean();
        trackUploadBean.id = rs.getInt(1);
        trackUploadBean.fileName = rs.getString(2);
        trackUploadBean.uploadStateFlag = rs.getString(3);
        trackUploadBean.macAddress = rs.getString(4);
        trackUploadBean.userName = rs.getString(5);
        trackUploadBean.isSelect = rs.getBoolean(6);
        trackUploadBean.isSelect = rs.getBoolean(6);
        // From here on, each column index is the matching bind parameter plus one. For example,
        // mCurrentFileSize is parameter 6 and column 7.
        trackUploadBean.mCurrentFileSize = rs.getLong(7);
        trackUploadBean.mTotalFileSize = rs.getLong(8);
        trackUploadBean.totaleMileage = rs.getFloat(9);
        trackUploadBean.invalReason = rs.getString(10);
        trackUploadBean.outDateString = rs.getString(11);
        trackUploadBean.taskPid = rs.getString(12);
        trackUploadBean.value0 = rs.getString(13);
        trackUploadBean.value1 = rs.getString(14);
        trackUploadBean.value2 = rs.getString(15);
        trackUploadBean.value3 = rs.getString(16);
        trackUploadBean.pointNum = rs.getInt(17);
        trackUploadBean.photoNum = rs.getInt(18);

        return trackUploadBean;
    }

    /**
     * Column properties for entity "TrackUpload".
     */
    public static class Properties {
        public final static Property Id = new Property(1, int.class, "id", true, true, "_id");
        public final static Property FILE_NAME = new Property(2, String.class, "fileName", false, false, false, "fileName");
        public final static Property UPLOAD_STATE_FLAG = new Property(3, String.class, "uploadStateFlag", false, "uploadStateFlag");
        public final static Property MAC_ADDRESS = new Property(4, String.class, "macAddress", false, "macAddress");
        public final static Property USER_NAME = new Property(5, String.class, "userName", false, "userName");
        public final static Property IS_SELECT = new Property(6, boolean.class, "isSelect", false, "isSelect");
        public final static Property CURRENT_FILE_SIZE = new Property(7, long.class, "mCurrentFileSize", false, "mCurrentFileSize");
        public final static Property TOTAL_FILE_SIZE = new Property(8, long.class, "mTotalFileSize", false, "mTotalFileSize");
        public final static Property MILEAGE = new Property(9, float.class, "totaleMileage", false, "totaleMileage");
        public final static Property INVAL_REASON = new Property(10, String.class, "invalReason", false, "invalReason");
        public final static Property OUT_DATE = new Property(11, String.class, "outDateString", false, "outDateString");
        public final static Property TASK_PID = new Property(12, String.class, "taskPid", false, "taskPid");
        public final static Property VALUE0 = new Property(13, String.class, "value0", false, "value0");
        public final static Property VALUE1 = new Property(14, String.class, "value1", false, "value1");
        public final static Property VALUE2 = new Property(15, String.class, "value2", false, "value2");
        public final static Property VALUE3 = new Property(16, String.class, "value3", false, "value3");
        /**
         * POINT_NUM and PHOTO_NUM are declared with Integer.class, while the bean fields are
         * primitive int, bound with setInt and read with getInt.
         */
        public final static Property POINT_NUM = new Property(17, Integer.class, "pointNum", false, "pointNum");
        public final static Property PHOTO_NUM = new Property(18, Integer.class, "photoNum", false, "photoNum");
    }
}
