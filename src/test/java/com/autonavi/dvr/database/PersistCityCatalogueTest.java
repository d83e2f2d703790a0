package com.autonavi.dvr.database;

import com.autonavi.dvr.bean.CityBean;
import com.autonavi.dvr.bean.OfflineProvince;
import com.autonavi.dvr.bean.ProvinceCitiesBean;
import com.autonavi.dvr.bean.RoadDownloadBean;
import com.autonavi.dvr.persistence.PersistTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The offline city catalogue travel.db: provinces and their cities stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class PersistCityCatalogueTest {

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
    }

    @Test
    public void provincesAndCitiesAreStoredAndRead() {
        DatabaseManager manager = DatabaseManager.getInstance();
        OfflineProvince province = new OfflineProvince();
        province.setProvinceName("北京市");
        long proId = manager.insertToProvince(province);
        assertTrue(proId > 0);
        assertEquals(-1, manager.insertToProvince(province));

        RoadDownloadBean city = new RoadDownloadBean();
        city.setProId(proId);
        city.setAdcode("110100");
        city.setCity("北京市");
        city.setVersion("20260101");
        city.setSize(1024);
        city.setTask_status(1);
        city.setAmapcity("010");
        city.setCenterX(116.4);
        city.setCenterY(39.9);
        assertTrue(manager.insertToCity(city));
        assertFalse(manager.insertToCity(city));

        List<ProvinceCitiesBean> all = manager.queryAllCityData();
        assertEquals(1, all.size());
        assertEquals("北京市", all.get(0).getProvinceName());
        CityBean read = all.get(0).getCities().get(0);
        assertEquals("110100", read.getAdcode());
        assertEquals("20260101", read.getVersion());
        assertEquals(116.4, read.getCenterX(), 1e-9);
        assertEquals("北京市", manager.queryAllProvince().get(0).getProvinceName());
    }
}
