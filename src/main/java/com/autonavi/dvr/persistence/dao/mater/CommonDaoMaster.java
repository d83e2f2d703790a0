/*
 * Manages a per-user local SQLite database through SQLiteOpenHelper, at schema version 12. The
 * table configs in the inherited entityToDao map must be registered before the file is first
 * opened, because onCreate builds its tables from that map. A fresh file gets every registered
 * table from onCreate. An older file instead goes through onUpgrade, which runs every version
 * block above its stored version. Downgrades are accepted and leave the schema as it is.
 */
package com.autonavi.dvr.persistence.dao.mater;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.persistence.dao.mater.inter.AbstractSQLiteMaster;
import com.autonavi.dvr.persistence.dao.table.DaoConfig;
import com.autonavi.dvr.persistence.model.TableKey;

import java.util.Map;

public class CommonDaoMaster extends AbstractSQLiteMaster {
    private static final Logger log = Logger.getLogger(CommonDaoMaster.class.getSimpleName());
    private static final int DB_VERSION = 12;
    private static final String DB_NAME = "db_local.db";
    public CommonDaoMaster(Context context, String username) {
        // The user name is joined to the file name with no separator, so "u1" opens
        // "u1db_local.db". Each user therefore gets a separate database at version 12.
        super(context, username + DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every create statement is tried on its own. A failing one is printed and skipped, so the
        // other tables are still created.
        for (Map.Entry<TableKey, DaoConfig> entry : entityToDao.entrySet()) {
            try {
                db.execSQL(entry.getValue().getCreate());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overridden with an empty body so that opening a file whose stored version is above 12 does
     * not fail with SQLiteOpenHelper's default downgrade exception.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.i("oldVersion: " + oldVersion + ", newVersion: " + newVersion);
        // Each statement is tried on its own (the "< 2" block as one unit). A failing statement is
        // only logged and the later steps still run.
        try {
            // 更新方式：低版本到高版本的升级方式
            if (oldVersion < 2) {
                // Rebuilds TrackUpload by rename, create, copy and drop. INSERT ... SELECT *
                // copies by position, so the backup must have the same 18 columns in the same
                // order. If any step throws, the remaining steps of this block are skipped; for
                // example, a failed copy leaves TrackUpload_backup in place.
                try {
                    db.execSQL("ALTER TABLE TrackUpload RENAME TO TrackUpload_backup");
                    db.execSQL("CREATE TABLE TrackUpload( _id INTEGER PRIMARY KEY AUTOINCREMENT,fileName VARCHAR(255),uploadStateFlag VARCHAR(255),macAddress VARCHAR(255),userName VARCHAR(255),isSelect INTEGER,mCurrentFileSize Long,mTotalFileSize Long,totaleMileage Float,invalReason VARCHAR(255),outDateString VARCHAR(255),taskPid VARCHAR(255),value0 VARCHAR(255),value1 VARCHAR(255),value2 VARCHAR(255),value3 VARCHAR(255),pointNum INTEGER,photoNum INTEGER )");
                    db.execSQL("INSERT INTO TrackUpload SELECT * FROM TrackUpload_backup");
                    db.execSQL("DROP TABLE TrackUpload_backup");
                } catch (SQLException e) {
                    log.e("onUpgrade error:" + e.getMessage());
                }
            }

            if (oldVersion < 3 && newVersion > oldVersion) {
                execUpgradeSql(db, "alter table TaskPackage add unitTaskPrice DOUBLE");
            }

            // The blocks are cumulative. A file at version 6 runs the blocks guarded by 7, 8, 9,
            // 10, 11 and 12, while a file at version 1 runs every block.
            if (oldVersion < 4) {
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD assignMode INTEGER DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD periodId INTEGER DEFAULT 0");
            }
            
            if (oldVersion < 5){
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD scope INTEGER DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD userLevel INTEGER DEFAULT 0");
            }
            
            if (oldVersion < 7){
                 execUpgradeSql(db, "ALTER TABLE TaskPackage ADD attachedAdCodeArray TEXT");
            }
            
            if(oldVersion < 8){
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD priceId INTEGER DEFAULT 0");
            }

            if (oldVersion < 9) {
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD imageEffectiveRate String DEFAULT null");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD invalidImageCount INTEGER DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD unreadImageCount INTEGER DEFAULT 0");
            }
            
            if (oldVersion < 10) {
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD passUpdateMiles DOUBLE DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD unpassUpdateMiles DOUBLE DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD passNewMiles DOUBLE DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD unpassNewMiles DOUBLE DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD passReportMiles DOUBLE DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD unpassReportMiles DOUBLE DEFAULT 0");
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD unfinishedMiles DOUBLE DEFAULT 0");
            }
            
            if (oldVersion < 11) {
                // ErrorNode is created here only for files older than 11. Fresh files get it from
                // onCreate, and only if it is registered.
                execUpgradeSql(db, "CREATE TABLE ErrorNode( _id INTEGER PRIMARY KEY AUTOINCREMENT,nodeId INTEGER,status INTEGER,longtitude DOUBLE,latitude DOUBLE,taskPid INTEGER)");
            }
            
            if (oldVersion < 12) {
                execUpgradeSql(db, "ALTER TABLE TaskPackage ADD collectContentDesc String DEFAULT null");
            }
            
        } catch (SQLException e) {
            log.e("onUpgrade error:" + e.getMessage());
        }
    }

    /**
     * Runs one upgrade statement and never rethrows SQLException. As a result, the outer catch in
     * onUpgrade receives no SQLException from these calls.
     */
    private void execUpgradeSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            log.e("onUpgrade error:" + e.getMessage());
        }
    }


}
