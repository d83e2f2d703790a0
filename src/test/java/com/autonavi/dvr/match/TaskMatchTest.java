package com.autonavi.dvr.match;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.match.model.MatchResult;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GPS fixes matched to the cached roads and their tasks: distance, heading and direction rules. */
@RunWith(RobolectricTestRunner.class)
public class TaskMatchTest {

    private static final long ROAD = 5001L;
    // an east-west road, about 850 m long, in arc-seconds
    private static final List<PointD> GEOM = Arrays.asList(
            new PointD(116.40 * 3600, 39.90 * 3600), new PointD(116.41 * 3600, 39.90 * 3600));

    private final List<Object[]> render = new ArrayList<>();
    private ConcurrentHashMap<String, LineTask> tasks;
    // MsgBoxer holds its receivers weakly, as the presenters that register them are held elsewhere
    private final IMsgCallBack renderer = new IMsgCallBack() {
        @Override
        public void callback(MsgBoxer.COMMAND command, int arg1, int arg2, Object obj) {
            render.add(new Object[]{command, obj});
        }
    };

    @Before
    public void setUp() {
        // only this test's road: earlier tests leave the sample's roads in the shared cache
        RoadWrapper.getRoads().clear();
        RoadWrapper.getTasks().clear();
        MsgBoxer.getInstance().register(MsgBoxer.Type.RENDER, renderer);
    }

    @After
    public void tearDown() {
        MsgBoxer.getInstance().unregister(MsgBoxer.Type.RENDER);
        RoadWrapper.getRoads().clear();
        RoadWrapper.getTasks().remove(tasks);
    }

    private void cacheRoad(int roadDirection, int taskDirection) {
        RoadBean road = new RoadBean();
        road.setGid(ROAD);
        road.setDirection(roadDirection);
        road.setRoadclass(41000);
        road.setGeom(GEOM);
        RoadWrapper.getRoads().put(ROAD, road);
        LineTask task = new LineTask();
        task.setRoadId(ROAD);
        task.setDirection(taskDirection);
        task.setPid(77L);
        task.setValid(true);
        task.setGeom(GEOM);
        tasks = new ConcurrentHashMap<>();
        tasks.put(ROAD + "|" + taskDirection, task);
        RoadWrapper.getTasks().add(tasks);
    }

    private MatchResult match(double lat, double lng, float bearing) {
        TaskMatch taskMatch = new TaskMatch(RuntimeEnvironment.getApplication());
        taskMatch.init();
        return taskMatch.getMatchResult(new LatLng(lat, lng), bearing, 10f, 0, null);
    }

    @Test
    public void aFixOnTheRoadHeadingAlongItMatchesItsTask() {
        cacheRoad(2, 1);
        // 11 m north of the road, heading east (bearing 90)
        MatchResult r = match(39.9001, 116.405, 90f);
        assertFalse(r.isUnkown);
        assertFalse(r.isNewRoad);
        assertEquals(ROAD, r.taskid);
        assertEquals(1, r.taskDir);
        assertEquals(41000, r.taskclass);
        Object[] last = render.get(render.size() - 1);
        assertEquals(MsgBoxer.COMMAND.HIGHT_LIGHT, last[0]);
        assertEquals(ROAD, ((Long) last[1]).longValue());
    }

    @Test
    public void againstAOneWayRoadNothingIsMatched() {
        cacheRoad(2, 1);
        MatchResult r = match(39.9001, 116.405, 270f);
        assertEquals(-1, r.taskid);
        assertFalse(r.isNewRoad);
        assertEquals(MsgBoxer.COMMAND.HIGHT_LIGHT_CANCEL, render.get(render.size() - 1)[0]);
    }

    @Test
    public void aTwoWayRoadGivesTheTaskOfTheDirectionDriven() {
        cacheRoad(1, 2);
        MatchResult r = match(39.9001, 116.405, 270f);
        assertEquals(ROAD, r.taskid);
        assertEquals(2, r.taskDir);
    }

    @Test
    public void aFixFarFromEveryRoadIsUnknown() {
        cacheRoad(2, 1);
        // about 220 m north of the road
        MatchResult r = match(39.902, 116.405, 90f);
        assertTrue(r.isUnkown);
        assertEquals(-1, r.taskid);
    }
}
