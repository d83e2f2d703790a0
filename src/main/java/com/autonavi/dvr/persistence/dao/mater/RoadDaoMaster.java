/*
 * Opens an existing road database at path plus dbName without create rights. Its register calls
 * create no tables, and KEY returns a fixed string.
 */
package com.autonavi.dvr.persistence.dao.mater;

import com.autonavi.dvr.persistence.dao.mater.inter.AbstractSpetialiteMaster;

public class RoadDaoMaster extends AbstractSpetialiteMaster {

    public RoadDaoMaster(String path, String dbName) {
        super(path + dbName, false);
    }

    @Override
    public String KEY() {
        return "DB_KEY_PLACEHOLDER";
    }

}
