package com.autonavi.dvr.persistence;

import com.autonavi.dvr.database.DatabaseFactory;
import com.autonavi.dvr.database.DatabaseManager;
import com.autonavi.dvr.persistence.wrapper.CacheWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a fresh app folder, while the stores are static singletons: each
 * test starts with them unset so that they open their files in the current folder.
 */
public final class PersistTestSupport {

    private PersistTestSupport() {
    }

    public static void resetStores() throws Exception {
        clear(DBHelper.class, "instance");
        clear(DataManager.class, "instance");
        clear(DataCacheManager.class, "instance");
        clear(DatabaseManager.class, "mInstance");
        DatabaseFactory.closeDatabase();
        CacheWrapper.clearCache();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
