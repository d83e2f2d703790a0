package com.autonavi.dvr.persistence;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import jsqlite.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A package road DB (Spatialite, arc-seconds) is queried by area through its spatial index. */
@RunWith(RobolectricTestRunner.class)
public class PersistRoadDbTest {

    private static final long NEAR_GID = 12345678901L;

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
    }

    private static void makeRoadDb(String file) throws Exception {
        Database db = new Database();
        db.open(file, jsqlite.Constants.SQLITE_OPEN_READWRITE | jsqlite.Constants.SQLITE_OPEN_CREATE);
        db.exec("SELECT InitSpatialMetaData(1, 'NONE')", null);
        db.exec("SELECT InsertEpsgSrid(3003)", null);
        db.exec("CREATE TABLE road(gid INTEGER, roadclass INTEGER, isvalid INTEGER, direction INTEGER,"
                + " fnode INTEGER, tnode INTEGER, linktype INTEGER)", null);
        db.exec("SELECT AddGeometryColumn('road', 'geom', 3003, 'LINESTRING', 'XY')", null);
        db.exec("SELECT CreateSpatialIndex('road', 'geom')", null);
        // 116.0, 39.9 is 417600, 143640 in arc-seconds; the second road lies 0.1 degree away
        db.exec("INSERT INTO road VALUES (" + NEAR_GID + ", 3, 1, 1, 22345678901, 32345678901, 0,"
                + " GeomFromText('LINESTRING(417600 143640, 417610.5 143650.25)', 3003))", null);
        db.exec("INSERT INTO road VALUES (2, 3, 1, 1, 5, 6, 0,"
                + " GeomFromText('LINESTRING(417960 143640, 417970 143650)', 3003))", null);
        db.close();
    }

    @Test
    public void roadsNearAPointComeThroughTheSpatialIndex() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String folder = FileUtil.getDBRoadPath(context);
        new File(folder).mkdirs();
        makeRoadDb(folder + "p42.dat");

        DataCacheManager.getInstance(context).initRoadDB("42");
        RoadWrapper wrapper = DataManager.getInstance(context).getRoadWrapper();
        assertTrue(wrapper.isOpenedRoad("42"));
        wrapper.updateCacheRoads(new LatLng(39.9, 116.0), Collections.singletonList(42L));
        for (int i = 0; i < 100 && RoadWrapper.getRoads().isEmpty(); i++) {
            Thread.sleep(50);
        }

        RoadBean near = RoadWrapper.getRoad(NEAR_GID);
        assertEquals(22345678901L, near.getFnode());
        assertEquals(417610.5, near.getGeom().get(1).getX(), 0);
        assertNull(RoadWrapper.getRoad(2L));
        List<RoadBean> byNode = wrapper.getRoadByNode(22345678901L, 0, 99, "42");
        assertEquals(NEAR_GID, byNode.get(0).getGid());
        assertEquals(32345678901L, byNode.get(0).getTnode());
    }
}
