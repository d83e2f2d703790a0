/*
 * Base SQLiteOpenHelper that exposes its tables through JDBC DAOs. register stores one DaoConfig
 * per TableKey. registerDaos then builds one JDBCDao per config, bound to a "jdbc:sqlite:" URL of
 * the opened file. getOperation hands out one cached Operation object, which forwards each call to
 * the JDBCDao for the given key. Call register for every table first, then registerDaos, then
 * getOperation, since Operation looks DAOs up only in daoMapping.
 */
package com.autonavi.dvr.persistence.dao.mater.inter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.autonavi.dvr.persistence.dao.inter.JDBCDao;
import com.autonavi.dvr.persistence.dao.table.DaoConfig;
import com.autonavi.dvr.persistence.model.AbstractEntity;
import com.autonavi.dvr.persistence.model.TableKey;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSQLiteMaster extends SQLiteOpenHelper {
    /**
     * Filled by register, and read by onCreate in subclasses, by registerDaos and by getTableName.
     */
    public final Map<TableKey, DaoConfig> entityToDao = new HashMap<TableKey, DaoConfig>();
    /**
     * Empty until registerDaos runs. Any Operation call for a key missing here throws
     * NullPointerException.
     */
    public final Map<TableKey, JDBCDao> daoMapping = new HashMap<TableKey, JDBCDao>();
    IMasterOpera Operation; 

    public AbstractSQLiteMaster(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public <T extends AbstractEntity> void registerDaos() {
        for (Map.Entry<TableKey, DaoConfig> entry : entityToDao.entrySet()) {
            DaoConfig config = (DaoConfig) entry.getValue();
            // The first getPath call opens the writable database, so onCreate or onUpgrade runs
            // here with the configs already registered.
            daoMapping.put(config.getKey(), new JDBCDao(getPath(), config));
        }
    }

    /**
     * Only stores the config and builds no DAO. Registering a key again replaces its config, and
     * registerDaos must run again for the change to reach daoMapping.
     */
    public <T extends AbstractEntity> void register(Class<T> clazz, TableKey key) {
        DaoConfig<T> config = new DaoConfig<T>(clazz, key);
        this.entityToDao.put(key, config);
    }

    static {
        try {
            // Instantiating the SQLDroid driver class registers it for JDBC URLs. A missing class
            // is only printed, so loading this class still succeeds.
            Class.forName("org.sqldroid.SQLDroidDriver").newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected final static String JDBC_DRIVER_SUFFIX = "jdbc:sqlite:";
    
    /**
     * The file path is prefixed with the scheme, so "/x/a.db" becomes "jdbc:sqlite:/x/a.db".
     */
    protected String getPath(){
        return JDBC_DRIVER_SUFFIX
                + getWritableDatabase().getPath();
    }

    public IMasterOpera getOperation() {
    	// Opening the database first means creation or upgrade has finished before any Operation
    	// call. The Operation is then built on first use and reused afterwards.
    	getWritableDatabase();
    	if (this.Operation == null) {
    		this.Operation = new Operation();
    	}
    	return this.Operation;
    }

	public class Operation implements IMasterOpera{

		/**
		 * Each method synchronizes on the Operation instance. Because getOperation returns the
		 * cached instance, calls made through it run one at a time.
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
		
		/**
		 * Like the other operations, this update is synchronized.
		 */
		public synchronized boolean update(TableKey tableName, List valuesList, List whereArgList) {
			return ((JDBCDao) daoMapping.get(tableName)).update(valuesList, whereArgList);
		}

		public synchronized int update(TableKey tableName, Map values, String where, String[] whereArgs) {
			return ((JDBCDao) daoMapping.get(tableName)).update(values, where, whereArgs);
		}

		/**
		 * Reads entityToDao without locking. A key that was never registered throws
		 * NullPointerException.
		 */
		public String getTableName(TableKey key) {
			return entityToDao.get(key).getTableName();
		}
		
	}
    
}
