/*
 * Describes one table column built from a Property. The constructor copies the column name and the
 * key, auto-generation, nullability, uniqueness and spatial rule values, then maps the Java field
 * type to an SQL type string through getType. After construction the values are only read through
 * getters.
 */
package com.autonavi.dvr.persistence.dao.table;

public class ColumnEntity {

    public static final String TYPE_DOUBLE = "DOUBLE";
    public static final String TYPE_FLOAT = "Float";
    public static final String TYPE_LONG = "Long";
    public static final String TYPE_INTEGER = "INTEGER";
    public static final String TYPE_VCHAR = "VARCHAR";
    public static final String TYPE_VCHAR_255 = TYPE_VCHAR + "(255)";

    public static final String _ID = "_id";
    private String type;
    private String name;
    private boolean isAutoGen;
    private boolean isKey;
    private boolean canBeNull;
    private boolean isUnique;

    /**
     * Package-private, so code in this package can read it directly. It is null unless the
     * Property was built with the rule-taking constructor.
     */
    SpatialRule rule;

    public ColumnEntity(Property property) {
        this.name = property.columnName;
        this.isAutoGen = property.isAuto;
        this.isKey = property.primaryKey;
        this.type = getType(property.type);
        this.canBeNull = property.canBeNull;
        this.isUnique = property.isUnique;
        this.rule = property.rule;
    }

    /**
     * Checks the class against a fixed list. String and any class not on the list fall through to
     * VARCHAR(255), so the result is never null; for example, boolean.class maps to INTEGER and
     * Long.class maps to Long.
     */
    private String getType(Class<?> type) {
        if (type == String.class) {
            return TYPE_VCHAR_255;
        }
        if (type == Integer.class || type == int.class || type == Byte.class || type == byte.class
                || type == Short.class || type == short.class || type == Boolean.class || type == boolean.class) {
            return TYPE_INTEGER;
        }
        if (type == Double.class || type == double.class) {
            return TYPE_DOUBLE;
        }
        if (type == Float.class || type == float.class) {
            return TYPE_FLOAT;
        }
        if (type == Long.class || type == long.class) {
            return TYPE_LONG;
        }
        return TYPE_VCHAR_255;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isAutoGen() {
        return isAutoGen;
    }

    public boolean isKey() {
        return isKey;
    }

    public boolean isCanBeNull() {
        return canBeNull;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public SpatialRule getRule() {
        return rule;
    }
}
