/*
 * Holds one GPS track point and converts it to and from a row of the TrackLog table. bindValues
 * fills parameters 1–19 and readEntity reads columns 2–20, skipping column 1 (`_id`). Longitude
 * and latitude are the exception to plain copying: they are written as DesClass-encrypted strings
 * and decrypted back into doubles on read, which is why Properties types them as String. recId is
 * set by the constructors but is neither bound nor read, so it is lost on a database round trip.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.autonavi.dvr.utils.DesClass;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class TrackLogBean extends AbstractEntity {
    /**
     * DD_TYPE
     */
    private int DD_Type;
    /**
     * Time
     */
    private String time;
    /**
     * Longtitude
     */
    private double longtitude;
    /**
     * Latitude
     */
    private double latitude;
    /**
     * hight
     */
    private double hight;
    /**
     * startNum
     */
    private int startNum;
    /**
     * hdop
     */
    private float hdop;
    /**
     * fixStatus
     */
    private String fixStatus;
    /**
     * isNewRoad
     */
    private String isNewRoad;

    /**
     * Bound last, at parameter 19, and read from column 20 (ErrorID). Only the twenty-argument
     * constructor or setErrorId sets it; the nineteen-argument constructor leaves it at 0.
     */
    private long errorId;

    /**
     * roadID
     */
    private String roadId;
    /**
     * mesh_id
     */
    private String meshId;
    /**
     * photoId
     */
    private String photoId;


    /**
     * 自定义坐标TransLongitude
     */
    private int TransLongitude;

    /**
     * 自定义坐标TransLatitude
     */
    private int TransLatitude;

    /**
     * 航向 heading
     */
    private float heading;

    /**
     * 是否虚拟轨迹点IsVirtual
     */
    private int IsVirtual;

    /**
     * RoadDirection
     */
    private int RoadDirection;

    /**
     * 车速 Speed
     */
    private float Speed;

    public float getSpeed() {
        return Speed;
    }

    public void setSpeed(float speed) {
        Speed = speed;
    }

    public int getRoadDirection() {
        return RoadDirection;
    }

    public void setRoadDirection(int roadDirection) {
        RoadDirection = roadDirection;
    }

    public int getIsVirtual() {
        return IsVirtual;
    }

    public void setIsVirtual(int isVirtual) {
        IsVirtual = isVirtual;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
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

    /**
     * The value stored here is not written as a number; bindValues converts it to text and
     * encrypts it into parameter 2.
     */
    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Leaves every field at its default (0, 0.0 or null); readEntity starts from this constructor
     * before copying columns in.
     */
    public TrackLogBean() {
    }

    /**
     * Not part of bindValues or readEntity, so a bean read back from the table always has recId 0.
     */
    private int recId;

    public int getRecId() {
        return recId;
    }

    public void setRecId(int recId) {
        this.recId = recId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLongtitude() {
        return longtitude;
    }

    /**
     * Takes coordinates as doubles and leaves errorId at 0. dD_Type is the last argument even
     * though it is the first field declared.
     */
    public TrackLogBean(int recId, String time, double longtitude, double latitude, double hight, int startNum, float hdop, String fixStatus,
                        String isNewRoad, String roadId, String meshId, String photoId,
                        int transLongitude, int transLatitude, float heading, int isVirtual, int roadDirection, float speed, int dD_Type) {
        super();
        this.recId = recId;
        this.time = time;
        this.longtitude = longtitude;
        this.latitude = latitude;
        this.hight = hight;
        this.startNum = startNum;
        this.hdop = hdop;
        this.fixStatus = fixStatus;
        this.isNewRoad = isNewRoad;
        this.roadId = roadId;
        this.meshId = meshId;
        this.photoId = photoId;
        TransLongitude = transLongitude;
        TransLatitude = transLatitude;
        this.heading = heading;
        IsVirtual = isVirtual;
        RoadDirection = roadDirection;
        Speed = speed;
        DD_Type = dD_Type;
    }

    /**
     * Accepts the coordinates as ints and widens them to double. For example, 116 becomes 116.0,
     * and at bind time String.valueOf turns that into "116.0" before encryption. Unlike the other
     * constructor, it also takes errorId.
     */
    public TrackLogBean(int recId, String time, int Longtitude, int Latitude, double hight, int startNum, float hdop, String fixStatus,
                        String isNewRoad, String roadId, String meshId, String photoId,
                        int transLongitude, int transLatitude, float heading, int isVirtual, int roadDirection, float speed, int dD_Type, long errorId) {
        super();
        this.recId = recId;
        this.time = time;
        this.longtitude = Longtitude;
        this.latitude = Latitude;
        this.hight = hight;
        this.startNum = startNum;
        this.hdop = hdop;
        this.fixStatus = fixStatus;
        this.isNewRoad = isNewRoad;
        this.roadId = roadId;
        this.meshId = meshId;
        this.photoId = photoId;
        TransLongitude = transLongitude;
        TransLatitude = transLatitude;
        this.heading = heading;
        IsVirtual = isVirtual;
        RoadDirection = roadDirection;
        Speed = speed;
        DD_Type = dD_Type;
        this.errorId = errorId;
    }

    public double getLatitude() {
        return latitude;
    }


    public double getHight() {
        return hight;
    }

    public void setHight(double hight) {
        this.hight = hight;
    }

    public int getStartNum() {
        return startNum;
    }

    public void setStartNum(int startNum) {
        this.startNum = startNum;
    }

    public float getHdop() {
        return hdop;
    }

    public void setHdop(float hdop) {
        this.hdop = hdop;
    }

    public String getFixStatus() {
        return fixStatus;
    }

    public void setFixStatus(String fixStatus) {
        this.fixStatus = fixStatus;
    }

    public String getIsNewRoad() {
        return isNewRoad;
    }

    public void setIsNewRoad(String isNewRoad) {
        this.isNewRoad = isNewRoad;
    }

    public String getRoadId() {
        return roadId;
    }

    public void setRoadId(String roadId) {
        this.roadId = roadId;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public int getDD_Type() {
        return DD_Type;
    }

    public void setDD_Type(int DD_Type) {
        this.DD_Type = DD_Type;
    }

    public long getErrorId() {
        return errorId;
    }

    public void setErrorId(long errorId) {
        this.errorId = errorId;
    }

    /**
     * Parameter k carries the value of column k+1. time goes to 1 (UTCtime, column 2), and errorId
     * goes to 19 (ErrorID, column 20).
     */
    @Override
    public void bindValues(PreparedStatement stat) throws SQLException {
        stat.setString(1, time);
        try {
            // String.valueOf renders the double (for example 39.9 becomes "39.9") before
            // encryption. readEntity relies on decryption returning text that Double.valueOf can
            // parse.
            stat.setString(2, DesClass.encryptString(String.valueOf(longtitude)));
            stat.setString(3, DesClass.encryptString(String.valueOf(latitude)));
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        // The remaining values are plain typed binds in Properties order, from HEIGHT through
        // ERROR_ID.
        stat.setDouble(4, hight);
        stat.setInt(5, startNum);
        stat.setFloat(6, hdop);
        stat.setString(7, fixStatus);
        stat.setString(8, isNewRoad);
        stat.setString(9, roadId);
        stat.setString(10, meshId);
        stat.setString(11, photoId);
        stat.setInt(12, TransLongitude);
        stat.setInt(13, TransLatitude);
        stat.setFloat(14, heading);
        stat.setInt(15, IsVirtual);
        stat.setInt(16, RoadDirection);
        stat.setFloat(17, Speed);
        stat.setInt(18, DD_Type);
        stat.setLong(19, errorId);
    }

    /**
     * Returns a new bean filled from columns 2–20. Column 1 and recId are not read.
     */
    @Override
    public TrackLogBean readEntity(ResultSet rs) throws SQLException {
        TrackLogBean trackLogClick = new TrackLogBean();
        trackLogClick.time = rs.getString(2);
        try {
            // Column 3 is decrypted and parsed. A NumberFormatException from Double.valueOf is
            // unchecked and not among the caught types, so it leaves the method.
            trackLogClick.longtitude = Double.valueOf(DesClass.decryptString(rs.getString(3)));
            trackLogClick.latitude = Double.valueOf(DesClass.decryptString(rs.getString(4)));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Columns 5–20 are read in the same order that bindValues writes parameters 4–19.
        trackLogClick.hight = rs.getDouble(5);
        trackLogClick.startNum = rs.getInt(6);
        trackLogClick.hdop = rs.getFloat(7);
        trackLogClick.fixStatus = rs.getString(8);
        trackLogClick.isNewRoad = rs.getString(9);
        trackLogClick.roadId = rs.getString(10);
        trackLogClick.meshId = rs.getString(11);
        trackLogClick.photoId = rs.getString(12);
        trackLogClick.TransLongitude = rs.getInt(13);
        trackLogClick.TransLatitude = rs.getInt(14);
        trackLogClick.heading = rs.getFloat(15);
        trackLogClick.IsVirtual = rs.getInt(16);
        trackLogClick.RoadDirection = rs.getInt(17);
        trackLogClick.Speed = rs.getFloat(18);
        trackLogClick.DD_Type = rs.getInt(19);
        trackLogClick.errorId = rs.getLong(20);
        return trackLogClick;
    }


    @Override
    public String TABLE_NAME() {
        return "TrackLog";
    }

    /**
     * Column properties for entity "TrackLog".
     */
    public static class Properties {
        public static final Property ID = new Property(1, int.class, "id", true, true, "_id");
        public static final Property TIME = new Property(2, String.class, "time", false, "UTCtime");
        /**
         * Declared String.class while the bean field is a double, because the column holds the
         * encrypted text that bindValues writes.
         */
        public static final Property LNG = new Property(3, String.class, "longtitude", false, "PositionCode");
        public static final Property LAT = new Property(4, String.class, "latitude", false, "RoadCode ");
        public static final Property HEIGHT = new Property(5, double.class, "hight", false, "Height");
        public static final Property START_NUM = new Property(6, int.class, "startNum", false, "StarNum");
        public static final Property HDOP = new Property(7, float.class, "hdop", false, "HDOP");
        public static final Property FIX_STATUS = new Property(8, String.class, "fixStatus", false, "FixStatus");
        public static final Property IS_NEW_ROAD = new Property(9, String.class, "isNewRoad", false, "isNewRoad");
        public static final Property ROAD_ID = new Property(10, String.class, "roadId", false, "RoadID");
        public static final Property MESH_ID = new Property(11, String.class, "meshId", false, "MeshID");
        public static final Property PHOTO_ID = new Property(12, String.class, "photoId", false, "PhotoID");
        public static final Property TLNG = new Property(13, int.class, "TransLongitude", false, "TransLongitude");
        public static final Property TLAT = new Property(14, int.class, "TransLatitude", false, "TransLatitude");
        public static final Property HEADING = new Property(15, float.class, "heading", false, "Heading");
        public static final Property IS_VIRTUAL = new Property(16, int.class, "IsVirtual", false, "IsVirtual");
        public static final Property ROAD_DIRECTION = new Property(17, int.class, "RoadDirection", false, "RoadDirection");
        public static final Property SPEED = new Property(18, float.class, "Speed", false, "Speed");
        public static final Property DD_TYPE = new Property(19, int.class, "DD_Type", false, "DD_TYPE");
        public static final Property ERROR_ID = new Property(20, long.class, "errorId", false, "ErrorID");
    }
}
