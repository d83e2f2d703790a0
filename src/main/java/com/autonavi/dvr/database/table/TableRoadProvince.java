/*
 * Builds SQL strings for a province table that holds only an auto-increment _id and a province
 * name. Provinces are looked up by their escaped name, and the table can be listed or cleared as a
 * whole. TableRoadCity's province_id column declares no foreign key to this table.
 */
package com.autonavi.dvr.database.table;

import android.database.DatabaseUtils;

import com.autonavi.dvr.bean.OfflineProvince;

public class TableRoadProvince {
    public static final String TABLE_NAME = "road_province";

    public static final String ID = "_id";
    //省份名称
    public static final String PROVINCE_NAME = "province_name";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
            + PROVINCE_NAME + " VARCHAR NOT NULL"
            + ")";

    /**
     * 插入一条数据
     */
    public static String getInsertSql(OfflineProvince bean) {
        // province_name has no UNIQUE constraint, so the same name inserted twice gives two rows
        // unless the caller checks getQueryProvinceExistSql first.
        return "INSERT INTO "
                + TABLE_NAME
                + "("
                + PROVINCE_NAME
                + ")"
                + " VALUES (" + quote(bean.getProvinceName()) + ")";
    }

    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 根据省份名称，查询某个省份是否存在数据库中
     */
    public static String getQueryProvinceExistSql(String provinceName) {
        return "SELECT * FROM " + TABLE_NAME + " WHERE "
                + PROVINCE_NAME + "=" + quote(provinceName);
    }

    /**
     * 获取所有省份
     */
    public static String getQueryAllProvinceSql() {
        return "SELECT * FROM " + TABLE_NAME;
    }


    /**
     * 删除所有省份数据
     */
    public static String getDelAllDataSql() {
        // The DELETE has no WHERE clause, so every row goes, and AUTOINCREMENT keeps new _id
        // values above the old maximum.
        return "DELETE FROM " + TABLE_NAME;
    }
}
