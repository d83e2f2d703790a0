/*
 * Stand-in for jsqlite's Database (the Spatialite Java binding, served by no registry): it opens
 * the file through org.xerial sqlite-jdbc and loads Debian's mod_spatialite when it is installed
 * (AsText, GeomFromText, spatial index). key() only remembers the key: nothing is encrypted.
 */
package jsqlite;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Properties;

public class Database {

    static {
        // sqlite-jdbc registers itself for "jdbc:sqlite:", the URLs of the app's shared DB, which
        // SQLDroid serves (sqlite-jdbc fails on their null properties). This package opens its
        // connections directly, so that registration is taken back.
        try {
            for (Driver driver : Collections.list(DriverManager.getDrivers())) {
                if ("org.sqlite.JDBC".equals(driver.getClass().getName())) {
                    DriverManager.deregisterDriver(driver);
                }
            }
        } catch (SQLException | SecurityException e) {
            e.printStackTrace();
        }
    }

    private Connection connection;
    private String key;

    public void open(String filename, int mode) throws Exception {
        if ((mode & Constants.SQLITE_OPEN_CREATE) == 0 && !new java.io.File(filename).exists()) {
            throw new Exception("unable to open database file: " + filename);
        }
        try {
            connection = connect(filename);
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    /** Opens a sqlite-jdbc connection with mod_spatialite loaded if it can be found. */
    static Connection connect(String filename) throws SQLException {
        Properties properties = new Properties();
        properties.setProperty("enable_load_extension", "true");
        Connection conn = new org.sqlite.jdbc4.JDBC4Connection("jdbc:sqlite:" + filename, filename, properties);
        String arch = "aarch64".equals(System.getProperty("os.arch")) ? "aarch64" : "x86_64";
        for (String lib : new String[]{"mod_spatialite",
                "/usr/lib/" + arch + "-linux-gnu/mod_spatialite"}) {
            try (Statement st = conn.createStatement()) {
                st.execute("SELECT load_extension('" + lib + "')");
                break;
            } catch (SQLException notThere) {
                // try the next place; without Spatialite plain SQL still works
            }
        }
        return conn;
    }

    public void key(String ekey) throws Exception {
        key = ekey;
    }

    public String getKey() {
        return key;
    }

    /** Runs one statement; rows it returns go to cb until cb.newrow returns true. */
    public void exec(String sql, Callback cb) throws Exception {
        check();
        try (Statement st = connection.createStatement()) {
            if (!st.execute(sql) || cb == null) {
                return;
            }
            ResultSet rs = st.getResultSet();
            ResultSetMetaData meta = rs.getMetaData();
            String[] cols = new String[meta.getColumnCount()];
            for (int i = 0; i < cols.length; i++) {
                cols[i] = meta.getColumnLabel(i + 1);
            }
            cb.columns(cols);
            while (rs.next()) {
                String[] row = new String[cols.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 1);
                }
                if (cb.newrow(row)) {
                    break;
                }
            }
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    public Stmt prepare(String sql) throws Exception {
        check();
        try {
            return new Stmt(connection.prepareStatement(sql));
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    public long last_insert_rowid() {
        try (Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
            return rs.next() ? rs.getLong(1) : 0;
        } catch (SQLException | NullPointerException e) {
            return 0;
        }
    }

    public void close() throws Exception {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
            connection = null;
        } catch (SQLException e) {
            throw Exception.of(e);
        }
    }

    private void check() throws Exception {
        if (connection == null) {
            throw new Exception("database not open");
        }
    }
}
