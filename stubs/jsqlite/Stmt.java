/*
 * Stand-in for jsqlite's prepared statement: a JDBC PreparedStatement on the sqlite-jdbc
 * connection of its Database; column indexes start at 0 as in jsqlite.
 */
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Stmt {

    private final PreparedStatement statement;
    private ResultSet rs;

    Stmt(PreparedStatement statement) {
        this.statement = statement;
    }

    /** Moves to the next row; false when there is none (the statement is then closed). */
    public boolean step() throws Exception {
        try {
            if (rs == null) {
                if (!statement.execute()) {
                    statement.close();
                    return false;
                }
                rs = statement.getResultSet();
            }
            if (rs.next()) {
                return true;
            }
            statement.close();
            return false;
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    public String column_string(int col) throws Exception {
        try {
            return rs.getString(col + 1);
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    public int column_int(int col) throws Exception {
        try {
            return rs.getInt(col + 1);
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    public long column_long(int col) throws Exception {
        try {
            return rs.getLong(col + 1);
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    public double column_double(int col) throws Exception {
        try {
            return rs.getDouble(col + 1);
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    public void close() throws Exception {
        try {
            statement.close();
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }
}
