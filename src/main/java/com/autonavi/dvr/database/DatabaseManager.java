/*
 * Reads and writes the offline road tables through the jsqlite handle that DatabaseFactory returns
 * when the singleton is first built. Each method returns null, -1 or false when that handle is
 * null. Otherwise it prepares or executes SQL, mostly built by the Table* helpers, and maps result
 * columns to beans by fixed position. Those positions follow the column order of road_net,
 * road_province and road_city1 as created in DatabaseFactory, so they must change together with
 * the schema. jsqlite exceptions are printed and logged, and the method then returns what it has
 * gathered so far.
 */
package com.autonavi.dvr.database;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.bean.CityBean;
import com.autonavi.dvr.bean.OfflineProvince;
import com.autonavi.dvr.bean.ProvinceCitiesBean;
import com.autonavi.dvr.bean.RoadDownloadBean;
import com.autonavi.dvr.database.table.TableRoadCity;
import com.autonavi.dvr.database.table.TableRoadNet;
import com.autonavi.dvr.database.table.TableRoadProvince;

import java.util.ArrayList;
import java.util.List;

import jsqlite.Database;
import jsqlite.Stmt;

/**
 * 数据库管理器，获取数据或者更新数据
 */
public class DatabaseManager {

    private static final Logger log = Logger.getLogger("DatabaseManager");

    private static DatabaseManager mInstance;

    /**
     * Taken once in the constructor. It is not refreshed if DatabaseFactory later closes or
     * reopens the shared handle.
     */
    private Database mDB;

    private DatabaseManager() {
        if (mDB == null) {
            mDB = DatabaseFactory.createDatabase(DatabaseFactory.TYPE_OFFLINE_ROAD_NET);
        }
    }

    /**
     * Lazily creates the one instance under the class lock. The first call is the one that opens
     * the database.
     */
    public static synchronized DatabaseManager getInstance() {
        if (mInstance == null) {
            mInstance = new DatabaseManager();
        }
        return mInstance;
    }

    /**
     * 根据下载状态获取已下载或者未下载的城市
     * @param state 查询语句
     */
    public List<RoadDownloadBean> getDownloadListByStauts(String state){
        List<RoadDownloadBean> list = new ArrayList<RoadDownloadBean>();
        // With no handle this returns null, while a query that fails or finds no rows returns an
        // empty list, so callers must handle both.
        if(mDB==null)return null;
        try {
            // The caller supplies the whole SQL text. It must select road_net columns in table
            // order, because the reads below start at index 1 and skip _id at 0: adcode 1,
            // city_name 2, file_name 3, status 4, size 5, is_update 6, version 7, amapcity 8, x 9,
            // y 10.
            Stmt stmt = mDB.prepare(state);
            while(stmt.step()){
                RoadDownloadBean city = new RoadDownloadBean();
                city.setAdcode(stmt.column_string(1));
                city.setCity(stmt.column_string(2));
                city.setFileName(stmt.column_string(3));
                city.setStatus(stmt.column_int(4));
                city.setSize(stmt.column_long(5));
                city.setIsUpdate(stmt.column_int(6));
                city.setVersion(stmt.column_string(7));
                city.setAmapcity(stmt.column_string(8));
                // x and y are declared VARCHAR in road_net but are read as doubles here, relying
                // on SQLite's value conversion.
                city.setCenterX(stmt.column_double(9));
                city.setCenterY(stmt.column_double(10));
                list.add(city);
            }
            stmt.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        return list;
    }

    /**
     * 根据adcode 获取最新的RoadDownloadBean 对象
     * @param adcode 城市唯一标识
     * @return 最新的RoadDownloadBean 对象
     */
    public RoadDownloadBean getDownloadCity(String adcode){
        if(mDB==null)return null;
        RoadDownloadBean city = null;
        try {
            Stmt stmt = mDB.prepare(TableRoadNet.getQueryDownloadCitySql(adcode));
            // Only the first matching row is used. Version, is_update and the center coordinates
            // are not copied to the bean, and amapcity is read from index 8.
            if(stmt.step()){
                city = new RoadDownloadBean();
                city.setAdcode(stmt.column_string(1));
                city.setCity(stmt.column_string(2));
                city.setFileName(stmt.column_string(3));
                city.setStatus(stmt.column_int(4));
                city.setSize(stmt.column_long(5));
                city.setAmapcity(stmt.column_string(8));
                stmt.close();
                return city;
            }
            stmt.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        if(Logger.DBG) log.e("city:"+city);
        // Reached when no row matched or an exception was thrown before the bean was returned.
        return null;
    }

    public long insertToProvince(OfflineProvince province){
        if(mDB==null){
            return -1;
        }
        long lastRowId = -1;
        try{
            // Province names are kept unique by this lookup before inserting. A duplicate returns
            // -1, the same value as a missing handle or a failed statement.
            Stmt stmt = mDB.prepare(TableRoadProvince.getQueryProvinceExistSql(province.getProvinceName()));
            if(stmt.step()){
                log.e(province.getProvinceName()+"已存在！");
                stmt.close();
                return -1;
            }
            stmt.close();
            mDB.exec(TableRoadProvince.getInsertSql(province), null);
            // This is the _id of the new province, which road_city1 rows reference through
            // province_id, as the join in queryCitysByProId shows.
            lastRowId = mDB.last_insert_rowid();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        return lastRowId;
    }

    /**
     * 插入城市的信息
     * @return 插入成功就返回true，失败就返回false
     */
    public boolean insertToCity(RoadDownloadBean city){
        if(mDB==null){
            return false;
        }
        long lastRowId = -1;
        try{
            // Cities are deduplicated by adcode. An existing one returns false without inserting
            // anything.
            Stmt stmt = mDB.prepare(TableRoadCity.getQueryCityExistSql(city.getAdcode()));
            if(stmt.step()){
                log.e(city.getAdcode()+"数据已存在！");
                stmt.close();
                return false;
            }
            stmt.close();
            mDB.exec(TableRoadCity.getInsertSql(city), null);
            lastRowId = mDB.last_insert_rowid();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        // True means the insert ran without an exception and the rowid was read afterwards.
        return lastRowId!=-1?true:false;
    }

    /**
     * 删除所有省的数据
     * @return 删除成功就返回true，失败就返回false
     */
    public boolean delAllProvince(){
        if(mDB==null){
            return false;
        }
        long lastRowId = -1;
        try{
            // Clears road_province. The result comes from last_insert_rowid after the statement,
            // not from a count of deleted rows.
            mDB.exec(TableRoadProvince.getDelAllDataSql(), null);
            lastRowId = mDB.last_insert_rowid();
            if(Logger.DBG) log.e("lastRowId:"+lastRowId);
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        return lastRowId!=-1?true:false;
    }

    /**
     * 删除所有城市的数据
     * @return 删除成功就返回true，失败就返回false
     */
    public boolean delAllCity(){
        if(mDB==null){
            return false;
        }
        long lastRowId = -1;
        try{
            // Clears road_city1, with the same rowid-based result as delAllProvince.
            mDB.exec(TableRoadCity.getDelAllDataSql(), null);
            lastRowId = mDB.last_insert_rowid();
            if(Logger.DBG) log.e("lastRowId:"+lastRowId);
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        return lastRowId!=-1?true:false;
    }

    /**
     *  获取所有的省数据
     * @return 所有的省的Bean
     */
    public List<OfflineProvince> queryAllProvince(){
        List<OfflineProvince> list = new ArrayList<OfflineProvince>();
        if(mDB==null){
            return null;
        }
        try {
            Stmt stmt = mDB.prepare(TableRoadProvince.getQueryAllProvinceSql());
            while(stmt.step()){
                OfflineProvince province = new OfflineProvince();
                // Column 0 is _id and column 1 is province_name, in road_province's creation
                // order.
                province.setProId(stmt.column_long(0));
                province.setProvinceName(stmt.column_string(1));
                list.add(province);
            }
            stmt.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        return list;
    }

    /**
     *  更新城市的最新版本脚标，0：不是最新版本；1：是最新版本
     * @param adcodes 城市唯一标识
     * @param isUpdate 最新版本脚标
     * @return 更新成功返回true，失败返回false
     */
    public boolean updateIsUpdate(String adcodes, int isUpdate){
        if(mDB==null){
            return false;
        }
        long lastRowId = -1;
        try{
            // adcodes is passed unchanged to the TableRoadNet helper, which builds the UPDATE text
            // for road_net.is_update.
            mDB.exec(TableRoadNet.getUpdateIsUpdate(adcodes, isUpdate), null);
            lastRowId = mDB.last_insert_rowid();
            if(Logger.DBG) log.e("lastRowId:"+lastRowId);
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        if(Logger.DBG) log.i("updateIsUpdate , adcodes:"+adcodes+",isUpdate:"+isUpdate+",result:"+(lastRowId!=-1));
        return lastRowId!=-1?true:false;
    }

    /**
     * 查询所有城市数据
     * @return 所有省及其城市
     */
    public List<ProvinceCitiesBean> queryAllCityData(){
        List<ProvinceCitiesBean> list = new ArrayList<ProvinceCitiesBean>();
        if(mDB==null){
            return null;
        }
        try {
            Stmt stmt = mDB.prepare(TableRoadProvince.getQueryAllProvinceSql());
            while(stmt.step()){
                ProvinceCitiesBean province = new ProvinceCitiesBean();
                province.setProvinceId(stmt.column_long(0));
                province.setProvinceName(stmt.column_string(1));
                // Each province runs a second query for its cities while the province statement is
                // still open, so n provinces cost n+1 queries.
                province.setCities(queryCitysByProId(province.getProvinceId()));
                list.add(province);
            }
            stmt.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        return list;
    }

    /**
     * 根据省id来获取该省的所有城市
     * @param proId 省的唯一id
     * @return 该省的所有城市
     */
    public List<CityBean> queryCitysByProId(long proId){
        List<CityBean> list = new ArrayList<CityBean>();
        if(mDB==null){
            return null;
        }
        try {
            // The left outer join keeps cities that have no road_net row, and for them status and
            // is_update come back null. t1.* fills positions 0 to 9 (_id, province_id, adcode,
            // city_name, version, size, task_status, amapcity, x, y), then t2.status is 10 and
            // t2.is_update is 11.
            String sql = "SELECT t1.*,t2.status,t2.is_update FROM road_city1 t1  left outer join road_net t2 on  t1.adcode=t2.adcode where t1.province_id='"+proId+"'";
            Stmt stmt = mDB.prepare(sql);
            while(stmt.step()){
                CityBean city = new CityBean();
                city.setAdcode(stmt.column_string(2));
                city.setName(stmt.column_string(3));
                city.setVersion(stmt.column_string(4));
                city.setCenterX(stmt.column_double(8));
                city.setCenterY(stmt.column_double(9));
                // Status and is_update are read as strings, so a city without a road_net row gets
                // whatever column_string yields for SQL NULL.
                city.setStatus(stmt.column_string(10));
                city.setIs_update(stmt.column_string(11));
                list.add(city);
            }
            stmt.close();
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
            if(Logger.DBG) log.e("Exception1", e);
        }
        return list;
    }
}
