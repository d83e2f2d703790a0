package com.autonavi.dvr.match;

import com.autonavi.MarsCoordinate.Jni_wgs2gcj;
import com.autonavi.dvr.utils.MapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** WGS-84 to GCJ-02 offset, in the arc-seconds the callers pass and through MapUtil.getOffset. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateOffsetTest {

    @Test
    public void arcSecondsInAndOutLongitudeFirst() {
        double[] in = {121.5272106 * 3600, 31.1774276 * 3600};
        double[] out = new double[2];
        double[] ret = new Jni_wgs2gcj().latLngtoConert(in, out, 10000);
        assertSame(out, ret);
        // published reference pair of the open formula (Shanghai)
        assertEquals(121.531541859215, out[0] / 3600, 1e-9);
        assertEquals(31.17530398364597, out[1] / 3600, 1e-9);
    }

    @Test
    public void mapUtilOffsetGivesDegrees() {
        // Beijing: the map coordinate lies about 140 m north and 530 m east of the GPS one
        double[] gcj = MapUtil.getOffset(116.391231, 39.907789);
        assertEquals(116.3974722, gcj[0], 1e-6);
        assertEquals(39.9091903, gcj[1], 1e-6);
    }

    @Test
    public void outsideChinaIsUnchanged() {
        assertArrayEquals(new double[]{2.35, 48.85}, MapUtil.getOffset(2.35, 48.85), 1e-12);
    }
}
