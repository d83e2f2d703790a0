package com.autonavi.dvr.match;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.match.model.MatchResultLock;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * When a driven task gets locked: its start and then its end passed, and on a long task matched
 * driving over a fifth of it, on a short one enough matched points for its length and speed.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskLockTest {

    private static final long PID = 42L;
    private static final long ROAD = 5001L;
    private TaskLock lock;
    private List<PointD> geom;

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
        // a lock asks the map to redraw: no map here
        MsgBoxer.getInstance().unregister(MsgBoxer.Type.RENDER);
        lock = new TaskLock(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
    }

    /** An east-west task along 39.9 N, from 116.40 to the given longitude. */
    private void task(double endLng) {
        geom = Arrays.asList(new PointD(116.40 * 3600, 39.9 * 3600), new PointD(endLng * 3600, 39.9 * 3600));
    }

    /** One matched fix on the task (or a fix off every task), then the lock check at it. */
    private long fix(double lng, boolean onTask) {
        MatchResultLock m = new MatchResultLock();
        m.setPos(new LatLng(39.9, lng));
        m.setSpeed(10f);
        if (onTask) {
            m.setTaskid(ROAD);
            m.setTaskDir(1);
            m.setGeom(geom);
        }
        lock.addMatchInfo(m);
        return lock.lockTaskNode(m.getPos(), ROAD, 1, geom, PID, 5);
    }

    private TaskLockBean stored() {
        return DataManager.getInstance(RuntimeEnvironment.getApplication()).getCommonWrapper()
                .getTaskLockByPid(PID).get(String.valueOf(ROAD));
    }

    @Test
    public void aLongTaskDrivenFromStartToEndIsLockedAtItsEnd() {
        task(116.41);
        long locked = 0;
        for (double lng = 116.4002; lng < 116.4101; lng += 0.0005) {
            assertEquals(0, locked);
            locked = fix(lng, true);
        }
        assertEquals(ROAD, locked);
        assertEquals(1, stored().getTaskDir());
        assertEquals(1, stored().getLockFlag());
        // once locked, passing its end again locks nothing more
        assertEquals(0, fix(116.4099, true));
    }

    @Test
    public void reachingTheEndWithoutTheStartOrWithTooLittleMatchedLocksNothing() {
        task(116.41);
        for (double lng = 116.403; lng < 116.4101; lng += 0.0005) {
            assertEquals(0, fix(lng, true));
        }
        assertNull(stored());

        lock = new TaskLock(RuntimeEnvironment.getApplication());
        fix(116.4001, true);
        fix(116.4004, true);
        // two fixes off the task break the matched stretch (one alone would be bridged)
        fix(116.405, false);
        fix(116.407, false);
        assertEquals(0, fix(116.4099, true));
        assertNull(stored());
    }

    @Test
    public void aShortTaskNeedsMatchedPointsForItsLengthAtTheSpeed() {
        // about 43 m: at 10 m/s three points
        task(116.4005);
        assertEquals(0, fix(116.4001, true));
        assertEquals(0, fix(116.4002, true));
        assertEquals(ROAD, fix(116.4003, true));
    }
}
