package com.autonavi.dvr.render.task.controller;

import android.graphics.PointF;
import android.support.v4.util.ArrayMap;
import android.util.Pair;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.task.TaskContentBean;
import com.autonavi.dvr.persistence.PersistTestSupport;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.render.render.PolylineRenderer;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.render.task.manager.TaskBean;
import com.autonavi.dvr.render.task.manager.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules under the take-task map's roads (J10, J12): stale road results, local locks and texture pieces. */
@RunWith(RobolectricTestRunner.class)
public class MapRoadRulesTest {

    private static RoadBean road(long id) {
        return new RoadBean(id, 1, 1, 3, 3, true, true, Collections.singletonList(new LatLng(39.9, 116.4)),
                0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void aStaleRoadResultKeepsTheSelectedPackagesRoads() throws Exception {
        TaskGetController controller = new TaskGetController(RuntimeEnvironment.getApplication(),
                new MapView(RuntimeEnvironment.getApplication()), null);
        LatLng center = new LatLng(39.9, 116.4);
        controller.mTaskPackageIds = new ArrayList<>(Collections.singletonList(2L));
        controller.mRequestCenter = center;
        controller.mRequestRect = new Rect<>(new LatLng(39.8, 116.3), new LatLng(40.0, 116.5));
        controller.mZoom = 15;
        controller.mRoadList.put(7L, road(7));
        // the roads of package 1, selected before package 2
        controller.onRoadResult(null, Collections.singletonList(road(8)), null,
                new TaskController.ClassHolder(Collections.singletonList(1L), center, 15, 1));
        Thread.sleep(500);
        synchronized (controller.mRoadList) {
            assertEquals(Collections.singleton(7L), controller.mRoadList.keySet());
        }
    }

    @Test
    public void aTwoWayRoadWithOneSideLockedHereOffersOnlyTheOtherSide() throws Exception {
        PersistTestSupport.resetStores();
        // side 1 of road 9 in package 2 was collected and locked on this device
        DataManager.getInstance(RuntimeEnvironment.getApplication()).getCommonWrapper()
                .addOfflineLockDomain(new TaskLockBean(9L, 1, 1, 1, 2L));
        TaskGetController controller = new TaskGetController(RuntimeEnvironment.getApplication(),
                new MapView(RuntimeEnvironment.getApplication()), null);
        Field ids = TaskController.class.getDeclaredField("mRequestTaskPackageIds");
        ids.setAccessible(true);
        ids.set(controller, Collections.singletonList(2L));
        TaskContentBean content = new TaskContentBean();
        content.setRoadId(9L);
        content.setTaskDir(3);
        content.setPid(2L);
        TaskBean twoWay = new TaskBean(content);
        controller.onTaskResult(Collections.singletonList(twoWay),
                new TaskController.ClassHolder(Collections.singletonList(2L), new LatLng(39.9, 116.4), 15, 1));
        assertEquals(2, twoWay.getDirection());
        PersistTestSupport.resetStores();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRoadPricedAtALegendLevelIsKeyedToThatLevel() throws Exception {
        PolylineRenderer renderer = new PolylineRenderer(new MapView(RuntimeEnvironment.getApplication()).getMap());
        Field loaded = PolylineRenderer.class.getDeclaredField("hasLoaded");
        loaded.setAccessible(true);
        loaded.setBoolean(renderer, true);
        // 0.29 * 100 is 28.999…, and the legend's level for 0.29 is 29
        ArrayMap<Long, RoadBean> roads = new ArrayMap<>();
        roads.put(9L, new RoadBean(9, 1, 1, 3, 3, true, true, Arrays.asList(new LatLng(39.9, 116.4),
                new LatLng(39.9, 116.41)), 0, 1, 1, 0, 0.29, 0, 0));
        renderer.setRoads(roads);
        Thread.sleep(500);
        List<Integer> levels = new ArrayList<>();
        for (String name : new String[] {"mPolylineRenderMap1", "mPolylineRenderMap2"}) {
            Field built = PolylineRenderer.class.getDeclaredField(name);
            built.setAccessible(true);
            for (Object level : ((Map<?, ?>) built.get(renderer)).values()) {
                levels.add(((Pair<Integer, Integer>) level).first);
            }
        }
        assertTrue(!levels.isEmpty() && levels.stream().allMatch(level -> level == 29));
    }

    private static double length(List<PointF> piece) {
        double sum = 0;
        for (int i = 1; i < piece.size(); i++) {
            sum += Math.hypot(piece.get(i).x - piece.get(i - 1).x, piece.get(i).y - piece.get(i - 1).y);
        }
        return sum;
    }

    @Test
    public void texturePiecesWithAWholeTextureAreOneUnitLong() throws Exception {
        PolylineRenderer renderer = new PolylineRenderer(null);
        Field unit = PolylineRenderer.class.getDeclaredField("unitOpenGLWidth");
        unit.setAccessible(true);
        unit.setFloat(renderer, 64f);
        // 150 long, then a bend of 20 (shorter than the 42 still missing from a unit), then 180
        Method cut = PolylineRenderer.class.getDeclaredMethod("getCutPointsByUnit", List.class);
        cut.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<List<PointF>> pieces = (List<List<PointF>>) cut.invoke(renderer, Arrays.asList(
                new PointF(0, 0), new PointF(150, 0), new PointF(150, 20), new PointF(150, 200)));
        double total = 0;
        for (List<PointF> piece : pieces) {
            total += length(piece);
            // a bent piece (3 points) is drawn with one whole texture; a straight one with its own share
            if (piece.size() == 3) {
                assertEquals(64, length(piece), 1e-3);
            } else {
                assertTrue(length(piece) <= 64 + 1e-3);
            }
        }
        assertEquals(350, total, 1e-3);
    }
}
