/*
 * Builds SQLite statement strings for one table from its TableEntity: create and drop for the
 * schema, insert with bind placeholders, a select of every column, an update from a
 * column-to-value map and a delete by condition. Each builder walks entity.COLUMN() by keys 1
 * through size(), so columns must be stored under contiguous keys starting at 1. Each builder
 * appends a comma after every item and then removes the last character to drop the final one. No
 * method changes any field, so they can be called in any order.
 */
package com.autonavi.dvr.persistence.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.autonavi.dvr.persistence.dao.table.ColumnEntity;
import com.autonavi.dvr.persistence.dao.table.TableEntity;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 将实体对象和语句等转成SQL字符串工具类<br>
 */
public class SQLBuilder{

    /**
     * Keyword text put before the quoted table name in insert(); it is protected and not final, so
     * a subclass can replace it.
     */
    protected String SUFFIX_INSERT_SQL = "INSERT INTO ";
    /**
     * Separator between a statement and its condition; the spaces on both sides let it be appended
     * directly.
     */
    protected String WHERE = " WHERE ";
    private final TableEntity entity;

    public SQLBuilder(TableEntity entity){
        this.entity = entity;
    }

    /** 获取删除记录语句 */
    public String delete(String where){
        // Unlike update() and list(), the condition here is always appended, so callers must pass
        // a non-empty where.
        return "DELETE FROM \"" + entity.TABLE_NAME() + "\"" + WHERE + where;
    }

    /** 获取更新Table语句 */
    public String update(Map<String, Object> updateMap, String where){
        // An empty map yields null rather than a statement, so callers must check the result
        // before executing it.
        if (updateMap.size() == 0){
            return null;
        }
        StringBuilder buf = new StringBuilder("UPDATE ");
        buf.append(entity.TABLE_NAME()).append(" SET ");
        Set<Entry<String, Object>> changeVaules = updateMap.entrySet();
        String key = null;
        Object value = null;
        for (Entry<String, Object> entry : changeVaules){
            key = entry.getKey();
            value = entry.getValue();
            if (TextUtils.isEmpty(key)){
                continue;
            }
            // Only the listed boxed types are written; a null value or any other type is skipped
            // with no output, and booleans become 1 or 0, so {done=true} gives done=1.
            if (value instanceof String){
                // 转义双引号，避免值中的引号破坏语句
                buf.append(key).append("=").append("\"").append(((String)value).replace("\"", "\"\"")).append("\",");
            } else if (value instanceof Integer){
                buf.append(key).append("=").append((Integer)value).append(",");
            } else if (value instanceof Double){
                double d = (Double)value;
                buf.append(key).append("=").append(d).append(",");
            } else if (value instanceof Float){
                float f = (Float)value;
                buf.append(key).append("=").append(f).append(",");
            } else if (value instanceof Long){
                long l = (Long)value;
                buf.append(key).append("=").append(l).append(",");
            } else if (value instanceof Boolean){
                boolean b = (Boolean)value;
                buf.append(key).append("=").append(b ? 1 : 0).append(",");
            } else if (value instanceof Byte){
                byte b = (Byte)value;
                buf.append(key).append("=").append(b).append(",");
            } else if (value instanceof Short){
                short b = (Short)value;
                buf.append(key).append("=").append(b).append(",");
            }
        }
        // Drops the comma left after the last assignment.
        buf.deleteCharAt(buf.length() - 1);
        if (!TextUtils.isEmpty(where)){
            buf.append(WHERE).append(where);
        }
        return buf.toString();
    }

    /** 获取插入Table语句 */
    public String insert(){
        final StringBuilder buf = new StringBuilder();
        buf.append(SUFFIX_INSERT_SQL).append("\"");
        buf.append(entity.TABLE_NAME()).append("\"");
        buf.append(" (");
        SparseArray<ColumnEntity> columns = entity.COLUMN();
        // Keys 1..size() give the column order, and the VALUES list below repeats that order so
        // each value lines up with its name.
        for (int i = 1; i <= columns.size(); i++){
            ColumnEntity col = columns.get(i);
            buf.append(col.getName()).append(',');
        }
        buf.deleteCharAt(buf.length() - 1).append(") VALUES (");
        for (int i = 1; i <= columns.size(); i++){
            ColumnEntity col = columns.get(i);
            if (col.isAutoGen()){
                buf.append("null");
                buf.append(',');
            } else{
                if (col.getRule() != null){
                    buf.append(col.getRule().SET()).append(',');
                } else{
                    buf.append('?').append(',');
                }
            }
        }
        buf.deleteCharAt(buf.length() - 1).append(")");
        return buf.toString();
    }

    /** 获取查询table下所有字段的表语句 */
    public String list(String where){
        final StringBuffer buf = new StringBuffer();
        buf.append("SELECT").append(" ");
        SparseArray<ColumnEntity> columns = entity.COLUMN();
        for (int i = 1; i <= columns.size(); i++){
            ColumnEntity col = columns.get(i);
            // A column with a rule is selected through the text of its GET() instead of its plain
            // name.
            if (col.getRule() != null){
                buf.append(col.getRule().GET()).append(',');
            } else{
                buf.append(col.getName()).append(',');
            }
        }
        buf.deleteCharAt(buf.length() - 1);
        buf.append(" FROM ").append(entity.TABLE_NAME());
        if (!TextUtils.isEmpty(where)){
            buf.append(WHERE).append(where);
        }
        return buf.toString();
    }

    /** 获取创建Table语句 */
    public String create(){
        final StringBuilder buf = new StringBuilder();
        buf.append("CREATE TABLE IF NOT EXISTS ");
        buf.append("\"").append(entity.TABLE_NAME()).append("\"");
        buf.append(" ( ");
        final SparseArray<ColumnEntity> columns = entity.COLUMN();
        if (columns != null){
            for (int i = 1; i <= columns.size(); i++){
                final ColumnEntity col = columns.get(i);
                // Key columns get PRIMARY KEY and optional AUTOINCREMENT but never NOT NULL or
                // UNIQUE; other columns get those two from their flags, so a unique, non-nullable
                // name of type TEXT gives name TEXT NOT NULL UNIQUE.
                if (col.isKey()){
                    buf.append(col.getName()).append(" ");
                    buf.append(col.getType()).append(" ").append("PRIMARY KEY");
                    if (col.isAutoGen()){
                        buf.append(" AUTOINCREMENT");
                    }
                } else{
                    buf.append(col.getName()).append(' ');
                    buf.append(col.getType());
                    if (!col.isCanBeNull()){
                        buf.append(" NOT NULL");
                    }
                    if (col.isUnique()){
                        buf.append(" UNIQUE");
                    }
                }
                buf.append(',');
            }
        }
        buf.deleteCharAt(buf.length() - 1);
        buf.append(" )");
        return buf.toString();
    }

    /** 获取删除Table语句 */
    public String drop(){
        // IF EXISTS makes dropping a missing table a no-op.
        return "DROP TABLE IF EXISTS \"" + entity.TABLE_NAME() + "\"";
    }
}
