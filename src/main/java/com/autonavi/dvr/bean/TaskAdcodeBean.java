/*
 * Holds the administrative division of a task as names and codes at three levels: province, city
 * and county. Codes are strings, so leading zeros stay intact, and nothing here checks that a
 * county code belongs to the given city or province.
 */
package com.autonavi.dvr.bean;

//行政区划码
public class TaskAdcodeBean {
    private String ProvinceName;
    private String ProvinceCode;
    private String CityName;
    private String CityCode;

    /**
     * 区县名称
     */
    private String CountyName;

    /**
     * 区县code
     */
    private String CountyCode;

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String provinceName) {
        ProvinceName = provinceName;
    }

    public String getProvinceCode() {
        return ProvinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        ProvinceCode = provinceCode;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getCityCode() {
        return CityCode;
    }

    public void setCityCode(String cityCode) {
        CityCode = cityCode;
    }

    public String getCountyName() {
        return CountyName;
    }

    public void setCountyName(String countyName) {
        CountyName = countyName;
    }

    public String getCountyCode() {
        return CountyCode;
    }

    public void setCountyCode(String countyCode) {
        CountyCode = countyCode;
    }
}
