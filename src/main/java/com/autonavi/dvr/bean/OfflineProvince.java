package com.autonavi.dvr.bean;

/**
 * 离线城市目录中的省：ProvinceCitiesBean under the name the catalogue code uses, with its id as proId.
 */
public class OfflineProvince extends ProvinceCitiesBean {

    public void setProId(long proId) {
        setProvinceId(proId);
    }
}
