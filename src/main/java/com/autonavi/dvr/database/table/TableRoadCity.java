/*
 * Builds SQL strings for a city table whose rows carry an adcode, name, province id, version,
 * size, task status and center point, keyed by an auto-increment _id. CREATE_TABLE_SQL defines the
 * schema, and each method returns a finished statement for the caller to run. String values pass
 * through quote for escaping, and nothing here touches a database or keeps state.
 */
package com.autonavi.dvr.database.table;

import android.database.DatabaseUtils;

import com.autonavi.dvr.bean.RoadDownloadBean;

public class TableRoadCity {
    public static final String TABLE_NAME = "road_city1";

    public static final String ID = "_id";
    //行政区域代码
    public static final String ADCODE = "adcode";
    //城市名称
    public static final String CITY_NAME = "city_name";
    //所属省ID
    public static final String PROVINCE_ID = "province_id";
    //版本号
    public static final String VERSION = "version";
    //大小
    public static final String SIZE = "size";

    /**
     * The column is declared VARCHAR with default 1, but getInsertSql always writes the bean's
     * value, so the default only applies to inserts that leave the column out.
     */
    public static final String TASK_STATUS = "task_status";
    public static final int TASK_STATUS_ALL = 1;
    public static final int TASK_STATUS_NEW = 0;


    //高德上的城市
    public static final String AMAPCITY = "amapcity";

    //中心点位置
    public static final String CENTER_X = "x";
    public static final String CENTER_Y = "y";

    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
            + PROVINCE_ID + " INTEGER NOT NULL, "
            + ADCODE + " VARCHAR NOT NULL, "
            + CITY_NAME + " VARCHAR NOT NULL, "
            + VERSION + " VARCHAR NOT NULL, "
            + SIZE + " INTEGER NOT NULL, "
            + TASK_STATUS + " VARCHAR NOT NULL DEFAULT " + TASK_STATUS_ALL + ", "
            + AMAPCITY + " VARCHAR NOT NULL, "
            + CENTER_X + " VARCHAR NOT NULL, "
            + CENTER_Y + " VARCHAR NOT NULL"
            + "  )";

    /**
     * 插入一条数据
     */
    public static String getInsertSql(RoadDownloadBean bean) {
        // The VALUES list must stay in the same order as the column list, which differs from the
        // CREATE order. _id is left out so SQLite assigns it, and quoted numbers such as size are
        // stored as integers through INTEGER column affinity.
        return "INSERT INTO "
                + TABLE_NAME
                + "("
                + ADCODE + ","
                + CITY_NAME + ","
                + VERSION + ","
                + SIZE + ","
                + PROVINCE_ID + ","
                + TASK_STATUS + ","
                + AMAPCITY + ","
                + CENTER_X + ","
                + CENTER_Y
                + ")"
                + " VALUES (" + quote(bean.getAdcode()) + "," + quote(bean.getCity())
                + "," + quote(bean.getVersion()) + "," + quote(bean.getSize())
                + "," + quote(bean.getProId()) + "," + quote(bean.getTask_status())
                + "," + quote(bean.getAmapcity())
                + "," + quote(bean.getCenterX())
                + "," + quote(bean.getCenterY())
                + ")";
    }

    private static String quote(Object value) {
        // String.valueOf turns null into the text null, so a missing field is stored as that word
        // rather than SQL NULL and passes NOT NULL. sqlEscapeString wraps the value in single
        // quotes and doubles any inner quote, so O'Hare becomes 'O''Hare'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 根据adcode，查询某个城市是否存在数据库中
     */
    public static String getQueryCityExistSql(String adcode) {
        return "SELECT * FROM " + TABLE_NAME + " WHERE "
                + ADCODE + "="
                + quote(adcode);
    }

    /**
     * 查询获取区域数据SQL
     *
     * @param proId 省份ID
     */
    public static String getQueryCityByProIdSql(long proId) {
        // A long holds no quote character, so it is wrapped by hand, and the INTEGER affinity of
        // province_id makes '12' compare equal to a stored 12.
        return "SELECT * FROM " + TABLE_NAME + " WHERE "
                + PROVINCE_ID + "="
                + "'" + proId + "'";
    }

    /**
     * 获取城市数据下载状态
     */
    public static String getQueryTaskStatusSql(String adcode) {
        return "SELECT "
                + TASK_STATUS
                + " FROM " + TABLE_NAME
                + " WHERE " + ADCODE + "="
                + quote(adcode);
    }

    /**
     * 删除所有城市数据
     */
    public static String getDelAllDataSql() {
        return "DELETE FROM " + TABLE_NAME;
    }
}
