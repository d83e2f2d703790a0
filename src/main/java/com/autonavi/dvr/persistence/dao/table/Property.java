/*
 * Immutable description of one persistent field, declared as public static constants in an
 * entity's nested Properties class and read by TableEntity through reflection. Every constructor
 * fills the same public final fields; they differ only in which flags the caller sets and which
 * are derived from primaryKey.
 */
package com.autonavi.dvr.persistence.dao.table;

public class Property {

    /**
     * TableEntity uses this as the SparseArray key, so two properties with the same ordinal leave
     * only one column.
     */
    final public int ordinal;
    final public Class<?> type;
    final public String name;
    final public boolean isAuto;
    final public boolean primaryKey;
    final public boolean canBeNull;
    final public boolean isUnique;
    final public String columnName;
    public final SpatialRule rule;

    /**
     * Uniqueness follows the key flag and nullability is its inverse: a primary key column is
     * unique and not nullable, and any other column is nullable and not unique.
     */
    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, boolean isAuto,
                    String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.isAuto = isAuto;
        this.primaryKey = primaryKey;
        this.isUnique = primaryKey;
        this.canBeNull = !primaryKey;
        this.columnName = columnName;
        rule = null;
    }

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey,
                    String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.isAuto = false;
        this.primaryKey = primaryKey;
        this.isUnique = primaryKey;
        this.canBeNull = !primaryKey;
        this.columnName = columnName;
        rule = null;
    }

    /**
     * Uniqueness is set independently here, but nullability is still derived from primaryKey.
     */
    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, boolean isAuto,
                    boolean isUnique, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.isAuto = isAuto;
        this.primaryKey = primaryKey;
        this.isUnique = isUnique;
        this.canBeNull = !primaryKey;
        this.columnName = columnName;
        rule = null;
    }

    /**
     * The only constructor in which the caller gives every flag explicitly.
     */
    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, boolean isAuto,
                    boolean isUnique, boolean canBeNull, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.isAuto = isAuto;
        this.primaryKey = primaryKey;
        this.isUnique = isUnique;
        this.columnName = columnName;
        this.canBeNull = canBeNull;
        rule = null;
    }

    /**
     * The only constructor that takes a SpatialRule; the other four set rule to null.
     */
    public Property(int ordinal, Class<?> type, String name, boolean primaryKey,
                    String columnName, SpatialRule rule) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.isAuto = false;
        this.primaryKey = primaryKey;
        this.isUnique = primaryKey;
        this.canBeNull = !primaryKey;
        this.columnName = columnName;
        this.rule = rule;
    }
}
