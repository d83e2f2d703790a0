package com.autonavi.dvr.persistence.dao.mater.inter;

import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.autonavi.dvr.persistence.model.TableKey;

import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

/**
 * Operations shared by both master types. Each call names its table by TableKey, which must match
 * a registered DAO or the call fails. T is the entity type, although the implementing Operation
 * classes use raw types.
 */
public interface IMasterOpera<T extends AbstractEntity> {

    /**
     * insert operator
     * 
     * @param tableKey
     * @param newEntity
     * @return
     */
    public long insert(TableKey tableKey, T newEntity);

    /**
     * insert operator
     * 
     * @param tableKey
     * @param entities
     * @return
     */
    public boolean insert(TableKey tableKey, List<T> entities);

    /**
     * delete operator
     * 
     * @param tableKey
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int delete(TableKey tableKey, String whereClause, String[] whereArgs);

    /**
     * list operator
     * 
     * @param tableKey
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public List<T> list(TableKey tableKey, String whereClause, String[] whereArgs);

    /**
     * Query With Sql
     * 
     * @param tableKey
     * @param sql
     * @return
     */
    public ResultSet query(TableKey tableKey, String sql);

    /**
     * exec With Sql
     * 
     * @param tableKey
     * @param sql
     */
    public void exec(TableKey tableKey, String sql);

    /**
     * update
     * 
     * @param tableKey
     * @param valuesList
     * @param byIds
     * @return
     */
    public boolean update(final TableKey tableKey, List<Map<String, Object>> valuesList, List<String> byIds);

    /**
     * update
     * 
     * @param tableKey
     * @param values
     * @param where
     * @param whereArg
     * @return
     */
    public int update(final TableKey tableKey, Map<String, Object> values,
            String where, String[] whereArg);

    /**
     * 获得表名
     * @param key
     * @return
     */
    String getTableName(TableKey key);

}
