/*
 * A pair of string-returning methods attached to a column through Property and ColumnEntity.
 */
package com.autonavi.dvr.persistence.dao.table;

public interface SpatialRule {

    String SET();

    String GET();
}
