/*
 * Groups package counts for one region code and collect mode as a list of PackCount entries, with
 * plain accessors.
 */
package com.autonavi.dvr.bean.taskpackage;

import java.util.List;

public class CityPackageNumberInfo {
    private String adCode;
    private int collectMode;
    /**
     * Package-private, so classes in this package can read or replace the list without going
     * through the accessors.
     */
    List<PackCount> packCountList;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public int getCollectMode() {
        return collectMode;
    }

    public void setCollectMode(int collectMode) {
        this.collectMode = collectMode;
    }

    public List<PackCount> getPackCountList() {
        return packCountList;
    }

    public void setPackCountList(List<PackCount> packCountList) {
        this.packCountList = packCountList;
    }
}
