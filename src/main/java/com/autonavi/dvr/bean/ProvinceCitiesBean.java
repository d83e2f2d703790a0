/*
 * Stores a province and its cities as one table row: name and id get their own columns, while the
 * whole city list is kept as a single JSON text column. bindValues writes and readEntity reads
 * columns 1 to 3 in the order of Properties, using Gson both ways, so the JSON form of CityBean
 * decides what survives a round trip.
 */
package com.autonavi.dvr.bean;

import com.autonavi.dvr.persistence.dao.table.Property;
import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 省市bean
 */

public class ProvinceCitiesBean extends AbstractEntity {

    /**
     * 省
     */
    @SerializedName("proname")
    private String provinceName;

    private List<CityBean> cities;

    private long provinceId;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public List<CityBean> getCities() {
        return cities;
    }

    public void setCities(List<CityBean> cities) {
        this.cities = cities;
    }

    public long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(long provinceId) {
        this.provinceId = provinceId;
    }

    @Override
    public void bindValues(PreparedStatement statement) throws SQLException {
        statement.setString(1, provinceName);
        statement.setLong(2, provinceId);
        // Gson turns the list into a JSON array string; a null list is written as the text null.
        statement.setString(3, new Gson().toJson(cities));
    }

    @Override
    public AbstractEntity readEntity(ResultSet rs) throws SQLException {
        ProvinceCitiesBean data = new ProvinceCitiesBean();
        data.provinceName = rs.getString(1);
        data.provinceId = rs.getLong(2);
        // The anonymous TypeToken keeps the element type List<CityBean>, so the array comes back
        // as CityBean objects rather than generic maps; the text null gives a null list.
        data.cities = new Gson().fromJson(rs.getString(3), new TypeToken<List<CityBean>>() {
        }.getType());
        return data;
    }

    public static class Properties {
        /**
         * 省名
         */
        public static final Property PROVINCE_NAME = new Property(1, String.class, "provinceName", false, "provinceName");

        /**
         * 省id
         */
        public static final Property PROVINCE_ID = new Property(2, long.class, "provinceId", false, "provinceId");

        /**
         * 城市
         */
        public static final Property CITIES = new Property(3, String.class, "cities", false, "cities");

    }
}
