/*
 * Opens, or creates, a track database at path plus dbName. Each register call also runs that
 * table's create statement, and KEY returns a fixed string.
 */
package com.autonavi.dvr.persistence.dao.mater;

import com.autonavi.dvr.persistence.dao.mater.inter.AbstractSpetialiteMaster;

public class TrackDaoMaster extends AbstractSpetialiteMaster {

    public TrackDaoMaster(String path, String dbName) {
        super(path + dbName, true);
    }

    @Override
    public String KEY() {
        return "DB_KEY_PLACEHOLDER";
    }

 
}
