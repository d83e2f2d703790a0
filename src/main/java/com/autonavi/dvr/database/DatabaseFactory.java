/*
 * Opens and shares one jsqlite handle to the offline road-net database travel.db, creating its
 * directory and the road_net, road_province and road_city1 tables on first use. createDatabase and
 * closeDatabase are synchronized static methods around the static field mDB. Every type 1 caller
 * gets the same open handle until closeDatabase clears it, and the next call then reopens the
 * file. The constructor only loads the JDBC driver class by reflection.
 */
package com.autonavi.dvr.database;

import android.content.Context;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.FileHelper;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.database.base.BaseDatabaseFactory;

import java.io.File;

import jsqlite.Database;

/**
 * 数据库操作工厂类，用来创建数据库
 */
public class DatabaseFactory extends BaseDatabaseFactory {

    private static final Logger log = Logger.getLogger("DatabaseFactory");

    /**离线地图数据库大类，目录*/
    public static final String OFFLINE_ROAD_NET_PATH = StorageHelper.getOfflineDataPath(CEApplication.mContext)+File.separator+"db"+File.separator;
    /**离线地图路网数据库大类，名称*/
    public static final String DB_NAME_OFFLINE_ROAD_NET = "travel.db";
    /**离线地图路网数据库大类，类型*/
    public static final int TYPE_OFFLINE_ROAD_NET = 1;

    /**
     * Shared handle for type 1. Null means it is not yet opened, failed to open, or was closed.
     */
    private static Database mDB;

    public DatabaseFactory(Context mContext) {
        // Each of the three reflection failures is only printed and logged, so construction never
        // throws because of the driver.
        try {
            // SQLite data Driver
            Class.forName("jsqlite.JDBCDriver").newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("init Database Error!", e);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("init Database Error!", e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("init Database Error!", e);
        }
    }

    public static synchronized Database createDatabase(int type) {
        try {
            File f;
            switch (type) {
                case TYPE_OFFLINE_ROAD_NET:
                    // Later calls return the cached handle without checking the directory or
                    // tables again.
                    if (mDB != null) {
                        return mDB;
                    }
                    // 应用数据库目录
                    String path = CEApplication.mContext.getDatabasePath(DB_NAME_OFFLINE_ROAD_NET).getAbsolutePath();
                    // Strips the file name to get its parent directory, e.g.
                    // "/x/databases/travel.db" becomes "/x/databases", which is created before the
                    // file is opened.
                    String dbPath = path.substring(0,path.lastIndexOf(File.separator));
                    if(Logger.DBG) log.e("dbPath:"+dbPath);
                    FileHelper.createDir(dbPath);
                    f = new File(dbPath, DB_NAME_OFFLINE_ROAD_NET);
                    mDB = new Database();
                    // 6 is the read-write flag 2 OR the create flag 4, so a missing file is
                    // created.
                    try {
                        // SQLITE_OPEN_READWRITE|SQLITE_OPEN_CREATE
                        mDB.open(f.getAbsolutePath(), 6);
                    } catch (jsqlite.Exception e) {
                        e.printStackTrace();
                        // The field is cleared so the next call tries to open again, while this
                        // call still returns the Database object on which open failed.
                        Database failed = mDB;
                        mDB = null;
                        return failed;
                    }
                    // IF NOT EXISTS keeps existing tables and rows. A failure here is only
                    // printed, and the opened handle is still cached and returned.
                    try {
                        mDB.exec("CREATE TABLE IF NOT EXISTS road_net(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, adcode VARCHAR NOT NULL, city_name VARCHAR NOT NULL, file_name VARCHAR NOT NULL, status INTEGER NOT NULL, size INTEGER NOT NULL, is_update INTEGER DEFAULT 0, version VARCHAR NOT NULL, amapcity VARCHAR NOT NULL,x VARCHAR NOT NULL, y VARCHAR NOT NULL  )", null);
                        mDB.exec("CREATE TABLE IF NOT EXISTS road_province(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, province_name VARCHAR NOT NULL)", null);
                        mDB.exec("CREATE TABLE IF NOT EXISTS road_city1(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, province_id INTEGER NOT NULL, adcode VARCHAR NOT NULL, city_name VARCHAR NOT NULL, version VARCHAR NOT NULL, size INTEGER NOT NULL, task_status VARCHAR NOT NULL DEFAULT 1, amapcity VARCHAR NOT NULL, x VARCHAR NOT NULL, y VARCHAR NOT NULL  )", null);
                    } catch (jsqlite.Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Any other type skips the switch and returns the current shared handle, which may be
            // null.
            return mDB;
        } finally {}
    }

    public static synchronized void closeDatabase() {
        if (mDB != null) {
            try {
                mDB.close();
                // The field is cleared only after a successful close. If close throws,
                // createDatabase keeps returning the same handle.
                mDB = null;
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

}
