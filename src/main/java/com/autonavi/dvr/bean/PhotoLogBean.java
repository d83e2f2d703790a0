/*
 * Row model for the PhotoLog table: each instance describes one photo by file name, ISO value,
 * positioning state, offset, size, nearby-road flag, converted coordinates and a time string. The
 * persistence layer writes it through bindValues, rebuilds it through readEntity, and learns the
 * table and columns from TABLE_NAME and the nested Properties descriptors. bindValues fills
 * parameters 1 to 9 for Properties positions 2 to 10, and readEntity reads result columns 2 to 10,
 * so the _id column at position 1 is handled by neither.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PhotoLogBean extends AbstractEntity {
    /**
     * recId is neither bound by bindValues nor filled by readEntity, so it holds only what callers
     * pass to setRecId.
     */
    public int recId;
    public String photoFileName;
    public int isoValue;
    public int PositionCode;//定位状态

    /**
     * offsize and filesize are longs and go through setLong and getLong, so values beyond the int
     * range are kept.
     */
    public long offsize;
    public long filesize;

    private String UTCtime;// 添加时间
    private int RoadCode;//周边是否有道路
    private int TransLongitude; // 转换出来的经度
    private int TransLatitude; // 转换出来的纬度

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public String getPhotoFileName() {
        return photoFileName;
    }

    public void setPhotoFileName(String photoFileName) {
        this.photoFileName = photoFileName;
    }

    public int getIsoValue() {
        return isoValue;
    }

    public void setIsoValue(int isoValue) {
        this.isoValue = isoValue;
    }

    public long getOffsize() {
        return offsize;
    }

    public void setOffsize(long offsize) {
        this.offsize = offsize;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public int getPositionCode() {
        return PositionCode;
    }

    public void setPositionCode(int positionCode) {
        PositionCode = positionCode;
    }

    public int getRoadCode() {
        return RoadCode;
    }

    public void setRoadCode(int roadCode) {
        RoadCode = roadCode;
    }

    public int getTransLongitude() {
        return TransLongitude;
    }

    public void setTransLongitude(int transLongitude) {
        TransLongitude = transLongitude;
    }

    public int getTransLatitude() {
        return TransLatitude;
    }

    public void setTransLatitude(int transLatitude) {
        TransLatitude = transLatitude;
    }

    public String getUTCtime() {
        return UTCtime;
    }

    public void setUTCtime(String UTCtime) {
        this.UTCtime = UTCtime;
    }

    @Override
    public void bindValues(PreparedStatement statement) throws SQLException {
        statement.setString(1, photoFileName);
        statement.setInt(2, isoValue);
        statement.setInt(3, PositionCode);

        statement.setLong(4, offsize);
        statement.setLong(5, filesize);

        statement.setInt(6, RoadCode);
        statement.setInt(7, TransLongitude);
        statement.setInt(8, TransLatitude);

        statement.setString(9, UTCtime);
    }

    @Override
    public AbstractEntity readEntity(ResultSet rs) throws SQLException {
        PhotoLogBean bean = new PhotoLogBean();
        bean.photoFileName = rs.getString(2);
        bean.isoValue = rs.getInt(3);
        bean.PositionCode = rs.getInt(4);

        bean.offsize = rs.getLong(5);
        bean.filesize = rs.getLong(6);

        bean.RoadCode=rs.getInt(7);
        bean.TransLongitude=rs.getInt(8);
        bean.TransLatitude=rs.getInt(9);

        bean.UTCtime=rs.getString(10);
        return bean;
    }

    @Override
    public String TABLE_NAME() {
        return "PhotoLog";
    }

    /**
     * The first number of each descriptor is its column position and the last string its column
     * name, which differs from the field name for PHOTO_FILE_NAME and ISO.
     */
    public static class Properties {
        public static final Property ID = new Property(1, int.class, "id", true, true, "_id");
        public static final Property PHOTO_FILE_NAME = new Property(2, String.class, "photoFileName", false, "PhotoFileName");
        public static final Property ISO = new Property(3, int.class, "isoValue", false, "ISO");
        public static final Property POSITION_CODE = new Property(4, int.class, "PositionCode", false, "PositionCode");

        public static final Property OFF_SIZE = new Property(5, long.class, "offsize", false, "offsize");
        public static final Property FILE_SIZE = new Property(6, long.class, "filesize", false, "filesize");

        public static final Property ROAD_CODE = new Property(7, int.class, "RoadCode", false, "RoadCode");
        public static final Property TransLongitude = new Property(8, int.class, "TransLongitude", false, "TransLongitude");
        public static final Property TransLatitude = new Property(9, int.class, "TransLatitude", false, "TransLatitude");
        public static final Property UTCtime = new Property(10, String.class, "UTCtime", false, "UTCtime");

    }
}
