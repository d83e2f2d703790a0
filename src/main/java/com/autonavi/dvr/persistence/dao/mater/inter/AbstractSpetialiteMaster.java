/*
 * Opens a jsqlite database handle in the constructor and applies its key. The handle may create
 * the file only when needCreate is set. register stores each table's config and builds a JDBCDao
 * for it. That DAO connects through a "jdbc:jsqlite:/" URL, with the handle's key passed as the
 * password property. When needCreate is set, register also runs the table's create statement on
 * the native handle. getOperation caches one Operation that forwards calls to these DAOs by
 * TableKey. close drops that cached Operation and closes the handle.
 */
package com.autonavi.dvr.persistence.dao.mater.inter;

import android.annotation.SuppressLint;
import android.util.Log;

import com.autonavi.dvr.persistence.dao.inter.JDBCDao;
import com.autonavi.dvr.persistence.dao.table.DaoConfig;
import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.autonavi.dvr.persistence.model.TableKey;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jsqlite.Callback;
import jsqlite.Constants;
import jsqlite.Database;

public abstract class AbstractSpetialiteMaster {

    private static final String TAG = "AbstractSpetialiteMaster";
    public final Map<TableKey, DaoConfig> entityToDao = new HashMap<TableKey, DaoConfig>();
    public final Map<TableKey, JDBCDao> daoMapping = new HashMap<TableKey, JDBCDao>();
    /**
     * Becomes true only when both open and key succeed. close uses it to avoid closing a handle
     * that never opened.
     */
    private boolean opened = false;
    /**
     * Controls both whether the file may be created on open and whether register runs create
     * statements. TrackDaoMaster passes true and RoadDaoMaster false.
     */
    private boolean needCreate = true;
    /**
     * Volatile because close clears it without holding the lock that getOperation holds.
     */
    private volatile IMasterOpera Operation; 
    protected String path;
    protected Database db;

    static {
        try {
            Class.forName("jsqlite.JDBCDriver").newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public AbstractSpetialiteMaster(String path, boolean needCreate) {
        this.path = path;
        this.needCreate = needCreate;
        try {
            db = new Database();
            // With the CREATE flag, a missing file is created. Without it, a missing file makes
            // open throw; the exception is printed and opened stays false.
            if (needCreate) {
                db.open(path,
                        Constants.SQLITE_OPEN_READWRITE | 
                        Constants.SQLITE_OPEN_CREATE);
            } else {
                db.open(path, Constants.SQLITE_OPEN_READWRITE);
            }
            // The key is set straight after open, before any statement runs. If open throws, this
            // line is skipped too.
            db.key("DB_KEY_PLACEHOLDER");
            opened = true;
        } catch (jsqlite.Exception e) {
            e.printStackTrace();
        }
    }

    public <T extends AbstractEntity> void register(Class<T> clazz, TableKey key) {
        DaoConfig<T> config = new DaoConfig<T>(clazz, key);
        this.entityToDao.put(key, config);
        // Each call builds a new Properties object carrying the current key. A repeated key
        // replaces both map entries.
        this.daoMapping.put(key, new JDBCDao(getPath(), getProperities(), config));
        if (this.needCreate) {
            try {
                // Creation failures are only printed. The JDBCDao mapping above is already in
                // place either way.
                db.exec(config.getCreate(), cb);
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by all instances, and only logs what a statement returns. Because newrow returns
     * false, every row is delivered.
     */
    private static Callback cb = new Callback() {

        @Override
        public void columns(String[] coldata) {
            Log.v(TAG, "Columns: " + Arrays.toString(coldata));
        }

        @Override
        public void types(String[] types) {
            Log.v(TAG, "Types: " + Arrays.toString(types));
        }

        @Override
        @SuppressLint("LongLogTag")
        public boolean newrow(String[] rowdata) {
            Log.v(TAG, "newrow: " + Arrays.toString(rowdata));
            // true to stop the query
            return false;
        }
    };

    public abstract String KEY();

    private final static String JDBC_DRIVER_SUFFIX = "jdbc:jsqlite:/";

    public String getPath() {
        return JDBC_DRIVER_SUFFIX + path;
    }

    public Properties getProperities() {
        Properties properties = new Properties();
        properties.put("password", db.getKey());
        return properties;
    }

    public void close() {
    	// Clearing the cache makes the next getOperation build a new Operation. The daoMapping
    	// entries are kept.
    	Operation = null;
        if (db != null && opened) {
            try {
                db.close();
            } catch (jsqlite.Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the master, so concurrent first calls still create only one Operation.
     */
    public synchronized IMasterOpera getOperation() {
    	if (this.Operation == null) {
    		this.Operation = new Operation();
    	}
    	return this.Operation;
    }

	public boolean isCurrentDB(String path1) {
		
		// Compares against the raw path given at construction, not the JDBC URL. A null argument
		// returns false.
		return path.equals(path1);
	}

	public boolean isOpened(){
		return opened;
	}
	
	
	public class Operation implements IMasterOpera{

		/**
		 * Methods synchronize on the Operation instance. An unregistered key throws
		 * NullPointerException, because daoMapping has no entry for it.
		 */
		public synchronized long insert(TableKey tableName, AbstractEntity entity) {
			return ((JDBCDao) daoMapping.get(tableName)).insert(entity);
		}

		public synchronized boolean insert(TableKey tableName, List entities) {
			return ((JDBCDao) daoMapping.get(tableName)).insert(entities);
		}

		public synchronized int delete(TableKey tableName, String whereClause, String[] whereArgs) {
			return ((JDBCDao) daoMapping.get(tableName)).delete(whereClause, whereArgs);
		}

		public synchronized List list(TableKey tableName, String whereClause, String[] whereArgs) {
			return ((JDBCDao) daoMapping.get(tableName)).list(whereClause, whereArgs);
		}

		public synchronized ResultSet query(TableKey tableName, String sql) {
			
			return ((JDBCDao) daoMapping.get(tableName)).query(sql);
		}

		public synchronized void exec(TableKey tableName, String sql) {
			((JDBCDao) daoMapping.get(tableName)).exec(sql);
		}

		public synchronized int update(TableKey tableName, Map values, String where,
				String[] whereArgs) {
			return ((JDBCDao) daoMapping.get(tableName)).update(values, where, whereArgs);
		}
		
		/**
		 * Like the other operations, this update is synchronized.
		 */
		public synchronized boolean update(TableKey tableName, List valuesList, List whereArgList) {
			return ((JDBCDao) daoMapping.get(tableName)).update(valuesList, whereArgList);
		}


		/**
		 * Not synchronized. It reads entityToDao, so an unregistered key throws
		 * NullPointerException.
		 */
		public String getTableName(TableKey key) {
			return entityToDao.get(key).getTableName();
		}
		
	}

}
