package com.autonavi.dvr.match;

import com.autonavi.dvr.utils.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** WGS-84 to GCJ-02 offset through MapUtil.getOffset, as the match step uses it. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateOffsetTest {

    @Test
    public void mapUtilOffsetGivesDegrees() {
        // Beijing: the map coordinate lies about 140 m north and 530 m east of the GPS one
        double[] gcj = MapUtil.getOffset(116.391231, 39.907789);
        assertEquals(116.3974722, gcj[0], 1e-6);
        assertEquals(39.9091903, gcj[1], 1e-6);
    }
}
