/*
 * Carries one city record in two shapes. In JSON, read and written through Gson, taskState,
 * amapCity and amapCity2 use the wire names taskstat, amapcity and amapcity2. In a SQL row,
 * bindValues and readEntity move the same fourteen fields by position. The nested Properties
 * constants record those positions, 1 for name through 14 for collectMode, so the three lists have
 * to keep one order; moving a field in one list without the others shifts every later value. The
 * bean keeps no id and has only the implicit no-arg constructor.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.google.gson.annotations.SerializedName;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CityBean extends AbstractEntity {
    private String name;
    private String adcode;
    /**
     * Gson maps the JSON key taskstat to this field, but the Properties entry uses taskState for
     * both the field and the column, so the JSON name and the SQL name differ.
     */
    @SerializedName(value = "taskstat")
    private int taskState;
    private String version;
    private int size;
    private double centerY;
    private double centerX;
    @SerializedName(value = "amapcity")
    private String amapCity;
    @SerializedName(value = "amapcity2")
    private String amapCity2;
    private String status;
    /**
     * Held as a String rather than a boolean and bound at parameter 11 with setString; its values
     * are never checked.
     */
    private String is_update;
    /**
     * The explicit zero matches the Java default, so these counts read 0 until a setter, JSON or a
     * row supplies them.
     */
    private int availPacks = 0;
    private int totalPacks = 0;
    private int collectMode = 0; //采集模式

    public String getName(){
        return name;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getAdcode(){
        return adcode;
    }

    public void setAdcode(String adcode){
        this.adcode = adcode;
    }

    public int getTaskState(){
        return taskState;
    }

    public void setTaskState(int taskState){
        this.taskState = taskState;
    }

    public String getVersion(){
        return version;
    }

    public void setVersion(String version){
        this.version = version;
    }

    public int getSize(){
        return size;
    }

    public void setSize(int size){
        this.size = size;
    }

    public double getCenterY(){
        return centerY;
    }

    public void setCenterY(double centerY){
        this.centerY = centerY;
    }

    public double getCenterX(){
        return centerX;
    }

    public void setCenterX(double centerX){
        this.centerX = centerX;
    }

    public String getAmapCity(){
        return amapCity;
    }

    public void setAmapCity(String amapCity){
        this.amapCity = amapCity;
    }

    public String getAmapCity2(){
        return amapCity2;
    }

    public void setAmapCity2(String amapCity2){
        this.amapCity2 = amapCity2;
    }

    public int getAvailPacks(){
        return availPacks;
    }

    public void setAvailPacks(int availPacks){
        this.availPacks = availPacks;
    }

    public int getTotalPacks(){
        return totalPacks;
    }

    public void setTotalPacks(int totalPacks){
        this.totalPacks = totalPacks;
    }

    public int getCollectMode(){
        return collectMode;
    }

    public void setCollectMode(int collectMode){
        this.collectMode = collectMode;
    }

    public void setStatus(String status){
        this.status = status;
    }


    public void setIs_update(String is_update){
        this.is_update = is_update;
    }

    public String getStatus(){
        return status;
    }


    public String getIs_update(){
        return is_update;
    }

    @Override
    public void bindValues(PreparedStatement stat) throws SQLException{
        stat.setString(1, name);
        stat.setString(2, adcode);
        stat.setInt(3, taskState);
        stat.setString(4, version);
        stat.setInt(5, size);
        stat.setDouble(6, centerY);
        stat.setDouble(7, centerX);
        stat.setString(8, amapCity);
        stat.setString(9, amapCity2);
        stat.setString(10, status);
        stat.setString(11, is_update);
        stat.setInt(12, availPacks);
        stat.setInt(13, totalPacks);
        stat.setInt(14, collectMode);
    }

    @Override
    public CityBean readEntity(ResultSet set) throws SQLException{
        CityBean bean = new CityBean();
        bean.name = set.getString(1);
        bean.adcode = set.getString(2);
        bean.taskState = set.getInt(3);
        bean.version = set.getString(4);
        bean.size = set.getInt(5);
        bean.centerY = set.getDouble(6);
        bean.centerX = set.getDouble(7);
        bean.amapCity = set.getString(8);
        bean.amapCity2 = set.getString(9);
        bean.status = set.getString(10);
        bean.is_update = set.getString(11);
        bean.availPacks = set.getInt(12);
        bean.totalPacks = set.getInt(13);
        bean.collectMode = set.getInt(14);
        return bean;
    }

    /**
     * In each entry the first argument is the position shared with bindValues and readEntity, the
     * third is the Java field name and the last is the column name; all fourteen pass false as the
     * fourth argument, where id entries in other beans pass true.
     */
    public static class Properties {

        public static final Property NAME = new Property(1, String.class, "name", false, "name");

        public static final Property ADCODE = new Property(2, String.class, "adcode", false, "adcode");

        public static final Property TASK_STATE = new Property(3, int.class, "taskState", false, "taskState");

        public static final Property VERSION = new Property(4, String.class, "version", false, "versio ");

        public static final Property SIZE = new Property(5, int.class, "size", false, "size");

        public static final Property CENTER_Y = new Property(6, double.class, "centerY", false, "centerY");

        public static final Property CERTER_X = new Property(7, double.class, "centerX", false, "centerX");

        public static final Property AMAP_CITY = new Property(8, String.class, "amapCity", false, "amapCity");

        public static final Property AMAP_CITY2 = new Property(9, String.class, "amapCity2", false, "amapCity2");

        public static final Property STATUS = new Property(10, String.class, "status", false, "status");

        public static final Property IS_UPDATE = new Property(11, String.class, "is_update", false, "is_update");

        public static final Property AVAIL_PACKS = new Property(12, int.class, "availPacks", false, "availPacks");

        public static final Property TOTAL_PACKS = new Property(13, int.class, "totalPacks", false, "totalPacks");

        public static final Property COLLECT_MODE = new Property(14, int.class, "collectMode", false, "collectMode");
    }
}
