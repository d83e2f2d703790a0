/*
 * Base class for persisted beans. The table name defaults to the simple class name, and subclasses
 * map JDBC rows and statements to their fields.
 */
package com.autonavi.dvr.persistence.model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class AbstractEntity {

    public String TABLE_NAME() {
        return getClass().getSimpleName();
    }


    public abstract AbstractEntity readEntity(ResultSet cursor) throws SQLException;

    public abstract void bindValues(PreparedStatement st) throws SQLException;
}
