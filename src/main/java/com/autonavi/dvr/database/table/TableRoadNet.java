/*
 * Builds SQL strings for the road-network download table, with one row per city file holding its
 * download status, update flag, size and version. Rows are matched by adcode, which has no UNIQUE
 * constraint, so every lookup, update or delete by adcode covers all rows sharing that code.
 * Status changes through getUpdateDownloadStatusSql and getUpdateVersionSql, and the fixed QUERY_*
 * strings select rows by status or by is_update. The status-list query leaves out 0 (not
 * downloaded) and 4 (start). Nothing here runs SQL or keeps state.
 */
package com.autonavi.dvr.database.table;

import android.database.DatabaseUtils;

import com.autonavi.dvr.bean.RoadDownloadBean;

public class TableRoadNet {
    public static final String TABLE_NAME = "road_net";

    public static final String ID = "_id";
    //行政区域代码
    public static final String ADCODE = "adcode";
    //城市名称
    public static final String CITY_NAME = "city_name";
    //文件名称
    public static final String FILE_NAME = "file_name";
    //版本号
    public static final String VERSION = "version";
    //状态：0未下载，1下载中,2下载失败,3下载完成,4开始下载,5等待下载,6暂停下载
    public static final String STATUS = "status";
    //未下载
    public final static int DOWNLOAD_STATUS_UNDOWNLOAD = 0;
    //下载中
    public final static int DOWNLOAD_STATUS_DOWNING = 1;
    //下载失败
    public final static int DOWNLOAD_STATUS_ERROR = 2;
    //下载成功
    public final static int DOWNLOAD_STATUS_SUCCESS = 3;
    //开始下载
    public final static int DOWNLOAD_STATUS_START = 4;
    //等待下载
    public final static int DOWNLOAD_STATUS_WAIT = 5;
    //暂停下载
    public final static int DOWNLOAD_STATUS_PAUSE = 6;
    //大小
    public static final String SIZE = "size";
    //高德上的城市
    public static final String AMAPCITY = "amapcity";

    //中心点位置
    public static final String CENTER_X = "x";
    public static final String CENTER_Y = "y";

    //是否更新(0:没有更新，1：有更新)
    public static final String UPDATE = "is_update";
    /**
     * The is_update column defaults to 0 (NO_HAVE_UPDATE), but getInsertSql always supplies the
     * bean's value.
     */
    public final static int HAVE_UPDATE = 1;
    public final static int NO_HAVE_UPDATE = 0;

    /**
     * status and is_update are INTEGER columns, so the unquoted constants in the fixed queries
     * compare numerically.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "("
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
            + ADCODE + " VARCHAR NOT NULL, "
            + CITY_NAME + " VARCHAR NOT NULL, "
            + FILE_NAME + " VARCHAR NOT NULL, "
            + STATUS + " INTEGER NOT NULL, "
            + SIZE + " INTEGER NOT NULL, "
            + UPDATE + " INTEGER DEFAULT 0, "
            + VERSION + " VARCHAR NOT NULL, "
            + AMAPCITY + " VARCHAR NOT NULL,"
            + CENTER_X + " VARCHAR NOT NULL, "
            + CENTER_Y + " VARCHAR NOT NULL"
            + "  )";

    /**
     * 插入一条数据
     */
    public static String getInsertSql(RoadDownloadBean bean) {
        // Ten columns and ten quoted values must stay in step, and _id is left to SQLite. A quoted
        // status such as '1' is stored as the integer 1 through column affinity, so
        // QUERY_DOWNLING_SQL's status = 1 still finds it.
        return "INSERT INTO "
                + TABLE_NAME
                + "("
                + ADCODE + ","
                + CITY_NAME + ","
                + FILE_NAME + ","
                + SIZE + ","
                + STATUS + ","
                + UPDATE + ","
                + VERSION + ","
                + AMAPCITY + ","
                + CENTER_X + ","
                + CENTER_Y
                + ")"
                + " VALUES (" + quote(bean.getAdcode()) + "," + quote(bean.getCity())
                + "," + quote(bean.getFileName()) + "," + quote(bean.getSize()) + "," + quote(bean.getStatus())
                + "," + quote(bean.getIsUpdate()) + "," + quote(bean.getVersion())
                + "," + quote(bean.getAmapcity()) + "," + quote(bean.getCenterX()) + "," + quote(bean.getCenterY())
                + ")";
    }

    private static String quote(Object value) {
        // null becomes the text null rather than SQL NULL, and the result comes back single-quoted
        // with inner quotes doubled.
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
     * 查询正在下载的道路
     */
    public final static String QUERY_DOWNLING_SQL = "SELECT * FROM "
            + TABLE_NAME
            + " WHERE "
            + STATUS + " = " + DOWNLOAD_STATUS_DOWNING;

    /**
     * 查询等待下载的道路
     */
    public final static String QUERY_WAITING_SQL = "SELECT * FROM "
            + TABLE_NAME
            + " WHERE "
            + STATUS + " = " + DOWNLOAD_STATUS_WAIT;

    /**
     * 根据adcode，查询某个城市下载状态
     */
    public static String getQueryDownloadStatusSql(String adcode) {
        // Returns one status per matching row, so an adcode with no row yields an empty result
        // rather than DOWNLOAD_STATUS_UNDOWNLOAD.
        return "SELECT " + STATUS + " FROM " + TABLE_NAME + " WHERE "
                + ADCODE + "="
                + quote(adcode);
    }

    /**
     * 查询下载中、下载完成、下载失败、等待下载和暂停下载的路网列表信息
     */
    public final static String QUERY_DOWNLOADING_SUCCESS_FAIL_WAIT_SQL = "SELECT * FROM "
            + TABLE_NAME
            + " WHERE "
            + STATUS + " IN ("
            + DOWNLOAD_STATUS_DOWNING + ","
            + DOWNLOAD_STATUS_SUCCESS + ","
            + DOWNLOAD_STATUS_ERROR + ","
            + DOWNLOAD_STATUS_WAIT + ","
            + DOWNLOAD_STATUS_PAUSE
            + ")";

    /**
     * 根据adcode，查询下载完成城市
     */
    public static String getQueryDownloadCitySql(String adcode) {
        // Only rows with status 3 (DOWNLOAD_STATUS_SUCCESS) match, so a city that is downloading,
        // paused or failed returns no row.
        return "SELECT * FROM " + TABLE_NAME + " WHERE "
                + ADCODE + "="
                + quote(adcode)
                + " AND"
                + " " + STATUS + "=" + DOWNLOAD_STATUS_SUCCESS;
    }

    /**
     * 查询可以更新的城市
     */
    public final static String QUERY_ISUPDATE_SQL = "SELECT * FROM "
            + TABLE_NAME
            + " WHERE "
            + UPDATE
            + " = "
            + HAVE_UPDATE;


    /**
     * 根据adcode，查询某个城市大小
     */
    public static String getQueryCitySizeSql(String adcode) {
        return "SELECT " + SIZE + " FROM " + TABLE_NAME + " WHERE "
                + ADCODE + "="
                + quote(adcode);
    }

    /**
     * 更新下载状态
     */
    public static String getUpdateDownloadStatusSql(String adcode, int status) {
        // status is an int, so it is concatenated unquoted and only adcode needs escaping; any int
        // is accepted, not just 0 to 6.
        return "UPDATE "
                + TABLE_NAME
                + " SET "
                + STATUS + "=" + status
                + " WHERE "
                + ADCODE + "=" + quote(adcode);
    }

    /**
     * 更新版本
     */
    public static String getUpdateVersionSql(String adcode, int status, String version) {
        // Writes status and version in one statement. For example, ("110000", 5, "2") gives UPDATE
        // road_net SET status=5 , version='2' WHERE adcode='110000'.
        return "UPDATE "
                + TABLE_NAME
                + " SET "
                + STATUS + "=" + status
                + " , "
                + VERSION + "=" + quote(version)
                + " WHERE "
                + ADCODE + "=" + quote(adcode);
    }

    /**
     * 更新下载版本大小
     */
    public static String getUpdateCitySizeSql(String adcode, int size) {
        // Only size changes, and status and version keep their values.
        return "UPDATE "
                + TABLE_NAME
                + " SET "
                + SIZE + "=" + size
                + " WHERE "
                + ADCODE + "=" + quote(adcode);
    }

    /**
     * 删除指定城市
     */
    public static String getDelCitySql(String adcode) {
        // Deletes every row with this adcode, whatever its status.
        return "DELETE FROM " + TABLE_NAME + " WHERE " + ADCODE + "=" + quote(adcode);
    }


    /**
     * 更新是否有更新标识
     */
    public static String getUpdateIsUpdate(String adcodes, int isUpdate) {
        // adcodes is placed verbatim between the parentheses, so the caller must pass already
        // quoted, comma-separated literals. For example, "'110000','310000'" with isUpdate 1 gives
        // is_update=1 WHERE adcode in ('110000','310000').
        return "UPDATE "
                + TABLE_NAME
                + " SET "
                + UPDATE + "=" + isUpdate
                + " WHERE "
                + ADCODE + " in " + "(" + adcodes + ")";

    }
}
