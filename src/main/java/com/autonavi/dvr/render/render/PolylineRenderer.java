/*
 * Draws road polylines on an AMap map as textured triangles through the map's custom OpenGL render
 * hook, with one pair of textures for each price level. Road data and legend bitmaps come in
 * through setRoads and setTextures. The GL thread uploads the bitmaps in onDrawFrame, and only
 * after that does caculateLines hand a job to a background executor. That job projects each road
 * to OpenGL coordinates, thins and cuts the points, builds offset quads and corner joins, groups
 * them by price level and direction type, and packs them into vertex, texture and index buffers.
 * The results go into whichever of two maps draw is not reading, and a flag flip makes draw pick
 * them up; while the camera moves, draw shifts the last built geometry by the camera's offset
 * since that build.
 */
package com.autonavi.dvr.render.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.util.SparseArray;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CustomRenderer;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.rebuild.render.TaskShader;
import com.autonavi.dvr.render.road.RoadBean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the map's CustomRenderer, so the map calls onSurfaceCreated and onDrawFrame on its GL
 * thread; the camera callbacks and setters are called from outside and reach the geometry only
 * through the background job.
 */
public class PolylineRenderer implements CustomRenderer {


    /**
     * Shader program and attribute/uniform handles used by draw; onSurfaceCreated replaces it
     * whenever a GL context is created.
     */
    private TaskShader taskShader;

    /**
     * GL texture names, NUM per legend level, laid out in the ascending order of levels: the name
     * at level position p × NUM is the first bitmap and the one after it is the second.
     */
    private int[] textureArray;

    private static final Logger Log_BIZ = Logger.getLogger("PolylineRenderer");

    /**
     * The two maps are a double buffer. Each key holds ready GL buffers for one batch of rects,
     * and its value is (price level key, direction type), which draw uses to choose the texture.
     */
    final Map<PolylineRenderBean, Pair<Integer, Integer>> mPolylineRenderMap1 = new HashMap<>();//面数组1
    final Map<PolylineRenderBean, Pair<Integer, Integer>> mPolylineRenderMap2 = new HashMap<>();//面数组2
    /**
     * When true, draw reads map 1 and the next build writes map 2; when false, the reverse. Only
     * the background job flips it, and only after the target map is filled.
     */
    boolean isRenderingCache1 = false;//true为数组1渲染 false为数组2渲染

    private static final int NUM = 2;//每种图例的纹理数
    // Each rect has at most 6 vertices, so this many rects keep indices within unsigned short.
    private static final int MAX_RECTS_PER_BEAN = 65536 / 6;
    private float maxOpenGLWidth, minOpenGLWidth;//抽稀时的最大、最小点距(OpenGL单位下)
    private float unitOpenGLWidth;//单位纹理长度(OpenGL单位下)
    private float unitOpenGLHeight;//线宽的一半(OpenGL单位下)

    /**
     * Legend level key to a pair of bitmaps, the first for ordinary roads and the second for
     * direction type 3. The map object also serves as the lock between setTextures and
     * loadTexture.
     */
    private SparseArray<Pair<Bitmap, Bitmap>> mLegendMap = new SparseArray<>();
    /**
     * Ascending legend keys as of the last texture upload; draw searches it to turn a road's price
     * level into a texture position.
     */
    private List<Integer> levels;
    /**
     * Cleared by setTextures and set by loadTexture; while false, onDrawFrame uploads textures
     * instead of only drawing, and caculateLines schedules no build.
     */
    private boolean hasLoaded = false;



    /**
     * Runs on the GL thread, since texture calls need the current context. It replaces all
     * textures with a fresh set built from mLegendMap, then draws one frame with whatever geometry
     * is already buffered.
     */
    private void loadTexture(GL10 gl) {
        synchronized (mLegendMap) {
            if (textureArray != null) {
                // Old names are freed before new ones are generated, so repeated setTextures calls
                // do not pile up textures in the context.
                GLES20.glDeleteTextures(textureArray.length, textureArray, 0);
            }
            // Three legend levels give six texture names.
            textureArray = new int[mLegendMap.size() * NUM];//每种图例两张纹理
            levels = sortLevel(mLegendMap);
            GLES20.glGenTextures(textureArray.length, textureArray, 0);//生成纹理
            Bitmap bitmap;
            for (int i = 0; i < textureArray.length; i++) {
                // Two textures share each level: with levels [100, 250, 500], i = 2 and 3 both
                // read level 250, i = 2 taking the first bitmap and i = 3 the second.
                int key = levels.get(i / NUM);
                Pair<Bitmap, Bitmap> bitmaps = mLegendMap.get(key);
                // On a missing pair the upload stops partway and hasLoaded stays false, so the
                // next frame retries the whole upload.
                if (bitmaps == null) {
                    Log_BIZ.e("bitmaps is null");
                    return;
                }
                if (i % NUM == 0) {//道路图层
                    bitmap = bitmaps.first;
                } else {//罚款图层
                    bitmap = bitmaps.second;
                }


                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureArray[i]);//绑定纹理ID
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);//设置线性缩小过滤
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, //设置线性放大（GL_TEXTURE_MAG_FILTER）过滤,为使用距离当前渲染像素中心最近的4个纹素加权平均值.
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);//实际加载纹理
            }
            // Set inside the lock, so a setTextures call that runs afterwards clears it again and
            // forces another upload.
            hasLoaded = true;
        }

        // draw runs outside the lock; it reads only textureArray, levels and the current render
        // map.
        draw(gl);
    }

    /**
     * 按级别升序排序
     */
    private List<Integer> sortLevel(SparseArray<Pair<Bitmap, Bitmap>> map) {
        // Copies the SparseArray keys, then sorts them ascending with a pairwise exchange: for
        // keys [500, 100, 250], position 0 becomes 100 and then position 1 becomes 250, giving
        // [100, 250, 500].
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < map.size(); i++) {
            list.add(map.keyAt(i));
        }

        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = i + 1; j < list.size(); j++) {
                if (list.get(j) < list.get(i)) {
                    int temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }

        return list;
    }

    public PolylineRenderer(AMap amap) {
        this.mAMap = amap;
    }

    public void setOnMapReferenceChangedListener(OnMapReferenceChangedListener listener) {

    }

    /**
     * Swaps in the whole road map under roadLock and asks for a rebuild; if textures are not
     * uploaded yet, no job is scheduled and onDrawFrame triggers the build after the upload.
     */
    public void setRoads(ArrayMap<Long, RoadBean> roads) {
        synchronized (roadLock) {
            mRoads = roads;
        }
        caculateLines(null);//刷新道路
    }

    /**
     * Copies the new bitmaps into mLegendMap and clears hasLoaded. The GL upload then happens on
     * the next onDrawFrame, because this method may run off the GL thread.
     */
    public void setTextures(SparseArray<Pair<Bitmap, Bitmap>> textures) {
        synchronized (mLegendMap) {
            hasLoaded = false;
            mLegendMap.clear();
            for (int i = 0; i < textures.size(); i++) {
                int key = textures.keyAt(i);
                mLegendMap.put(key, textures.get(key));
            }
        }
    }

    /**
     * Road id to road; read by the background job only under roadLock, which setRoads also holds
     * while replacing it.
     */
    ArrayMap<Long, RoadBean> mRoads = new ArrayMap<>();
    Object roadLock = new Object();

    AMap mAMap;

    /**
     * Background executor on which geometry is built, so projection and buffer packing stay off
     * the GL thread.
     */
    private ExtExecutor mRoadRenderPool = new ExtExecutor();

    /**
     * Recomputes all road geometry for the current zoom. The job runs only when the projection
     * yields non-zero sizes, the executor is running and textures are loaded. In every case a
     * non-null position becomes the new startPosition and movePosition is cleared; when a job
     * runs, this happens only after it has swapped in new geometry.
     */
    public void caculateLines(final CameraPosition position) {
        Projection projection = mAMap.getProjection();

        // Screen pixel lengths are turned into OpenGL units at the current zoom: 3000 and 30
        // pixels bound point thinning, 64 pixels is one texture repeat along the line, and 8
        // pixels is half the line width.
        maxOpenGLWidth = 3 * projection.toOpenGLWidth(1000);
        minOpenGLWidth = 3 * projection.toOpenGLWidth(10);
        unitOpenGLWidth = projection.toOpenGLWidth(64);
        unitOpenGLHeight = projection.toOpenGLWidth(16) / 2f;

        // A zero size means the projection cannot convert yet; building now would divide by zero
        // in the cutting and rate steps, so only the position is recorded.
        if (maxOpenGLWidth == 0 || minOpenGLWidth == 0 || unitOpenGLWidth == 0 || unitOpenGLHeight == 0) {
            if (position != null) {
                startPosition = position.target;
                movePosition = null;
            }
            return;
        }

        if (mRoadRenderPool != null && !mRoadRenderPool.isShutdown() && hasLoaded) {
            mRoadRenderPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Road id to (OpenGL points, (total price, direction type)). It is filled
                    // under roadLock so the slower steps below run without holding the lock.
                    ArrayMap<Long, Pair<List<PointF>, Pair<Double, Integer>>> map_road = new ArrayMap<>();

                    synchronized (roadLock) {
                        if (mRoads != null && mRoads.size() > 0) {
                            for (int i = 0; i < mRoads.size(); i++) {//确定每条路的OpenGL坐标组
                                RoadBean bean = mRoads.valueAt(i);
                                List<PointF> openGLCoordinates = new ArrayList<>();
                                List<LatLng> latLngs = bean.getLatLngs();

                                // For direction type 2 the points are taken last to first, so
                                // cutting and texture coordinates run along the reversed order.
                                if (bean.getDirectionTask() == 2) {//反向，倒序取点
                                    for (int j = latLngs.size() - 1; j >= 0; j--) {//把LatLng变为OpenGL坐标
                                        LatLng latLng = latLngs.get(j);
                                        PointF openglLocation = mAMap.getProjection().toOpenGLLocation(latLng);
                                        openGLCoordinates.add(openglLocation);
                                    }
                                } else {
                                    for (int j = 0; j < latLngs.size(); j++) {//把LatLng变为OpenGL坐标
                                        LatLng latLng = latLngs.get(j);
                                        PointF openglLocation = mAMap.getProjection().toOpenGLLocation(latLng);
                                        openGLCoordinates.add(openglLocation);
                                    }
                                }

                                map_road.put(bean.getRoadId(), new Pair<>(openGLCoordinates, new Pair<>(bean.getTotalPrice(), bean.getDirectionTask())));
                            }
                        }
                    }

                    /*
                     * 依次处理每条路的AxisRect
                     */
                    Map<Integer, Map<Integer, List<AxisRect>>> roadLevelListMap = new HashMap<>(10);
                    if (map_road.size() > 0) {
                        for (int i = 0; i < map_road.size(); i++) {
                            List<PointF> pointFs = map_road.valueAt(i).first;
                            // The level key is totalPrice * 100 rounded to int, so 2.5 becomes
                            // 250. It must equal a key given to setTextures, or draw() falls back
                            // to texture 0.
                            int price = (int) Math.round((map_road.valueAt(i).second.first) * 100);//罚款额度
                            int roadType = map_road.valueAt(i).second.second;//方向

                            //1.抽稀
                            pointFs = vacuate(pointFs);

                            //2.切割
                            List<List<PointF>> listPointTwo = roadType == 3 ? getCutPointsByBreak(pointFs) : getCutPointsByUnit(pointFs);

                            //3.平行坐标计算,提前计算平行坐标
                            List<AxisRect> listAxisRect = caculateParallelCoordinates(listPointTwo);

                            //4.存入线级别的信息
                            if (!roadLevelListMap.containsKey(price)) {
                                // Roads are grouped by price level and then by direction type, and
                                // every road with the same pair adds its rects to one list.
                                Map<Integer, List<AxisRect>> map = new HashMap<>(10);
                                map.put(roadType, listAxisRect);
                                roadLevelListMap.put(price, map);
                            } else {
                                Map<Integer, List<AxisRect>> map = roadLevelListMap.get(price);
                                if (!map.containsKey(roadType)) {
                                    map.put(roadType, listAxisRect);
                                } else {
                                    List<AxisRect> temp = map.get(roadType);
                                    // Appends to the list stored by the first road of this group,
                                    // which is the LinkedList built by
                                    // caculateParallelCoordinates.
                                    temp.addAll(listAxisRect);
                                }
                            }
                        }
                    }

                    /*
                     * 计算每种罚款值、每种方向的顶点值
                     */
                    Map<PolylineRenderBean, Pair<Integer, Integer>> mPolylineRenderMapBuilder = new HashMap<>(10);

                    //1.遍历线的罚款种类
                    Set<Map.Entry<Integer, Map<Integer, List<AxisRect>>>> roadLevelListSet = roadLevelListMap.entrySet();
                    // One render bean or more is made for each (price level, direction type)
                    // group, and each keeps that pair so draw can choose its texture.
                    for (Map.Entry<Integer, Map<Integer, List<AxisRect>>> somethingEntry : roadLevelListSet) {
                        //2.遍历线的方向
                        for (Map.Entry<Integer, List<AxisRect>> typeEntry : somethingEntry.getValue().entrySet()) {
                            //3.根据AxisRect计算世界坐标
                            List<AxisRect> rects = typeEntry.getValue();
                            // A group is split into batches of at most MAX_RECTS_PER_BEAN rects:
                            // 25000 rects become batches of 10922, 10922 and 3156, each in its own
                            // bean.
                            for (int from = 0; from < rects.size(); from += MAX_RECTS_PER_BEAN) {
                                PolylineRenderBean axisBean = caculateRenderCoordinates(typeEntry.getKey(), rects.subList(from, Math.min(rects.size(), from + MAX_RECTS_PER_BEAN)));

                                // Beans are keys by identity, so each batch gets its own entry
                                // even when several share the same level and type.
                                mPolylineRenderMapBuilder.put(axisBean, new Pair<>(somethingEntry.getKey(), typeEntry.getKey()));
                            }
                        }
                    }


                    // Picks the map draw is not reading, the opposite of the choice draw makes
                    // from the same flag.
                    Map<PolylineRenderBean, Pair<Integer, Integer>> mPolylineRenderMap;
                    if (isRenderingCache1) {
                        mPolylineRenderMap = mPolylineRenderMap2;
                    } else {
                        mPolylineRenderMap = mPolylineRenderMap1;
                    }

                    // Each outgoing bean gets clearBuffer before the map is emptied, since those
                    // beans are about to be dropped.
                    for (Map.Entry<PolylineRenderBean, Pair<Integer, Integer>> entry : mPolylineRenderMap.entrySet()) {
                        entry.getKey().clearBuffer();
                    }
                    mPolylineRenderMap.clear();
                    mPolylineRenderMap.putAll(mPolylineRenderMapBuilder);

                    // From this point draw reads the newly filled map, and the next build writes
                    // the other one.
                    isRenderingCache1 = !isRenderingCache1;

                    // The new geometry matches the camera at the finished position, so the drag
                    // offset that draw applies is reset together with the swap.
                    if (position != null) {
                        startPosition = position.target;
                        movePosition = null;
                    }
                }
            });
        } else {//纹理未加载或线程池不可用，只记录位置
            if (position != null) {
                startPosition = position.target;
                movePosition = null;
            }
        }
    }

    /**
     * 抽稀过近的点
     */
    final List<PointF> vacuate(List<PointF> points) {
        // Lists of two points or fewer come back as they are. Otherwise it keeps the first and
        // last points and drops any inner point that lies within minOpenGLWidth of the last kept
        // point. With points 10 apart and a minimum of 30, the point 30 away is dropped (not
        // greater) and the one 40 away is kept.
        if (points.size() <= 2)
            return points;

        List<PointF> list = new ArrayList<>();
        list.add(points.get(0));

        for (int i = 1; i < points.size() - 1; i++) {
            PointF pointTo = points.get(i);
            PointF pointFrom = list.get(list.size() - 1);
            double distanceInOpenGL = getDistance(pointTo, pointFrom);
            // One gap wider than maxOpenGLWidth anywhere cancels thinning for the whole road, and
            // the original list is returned.
            if (distanceInOpenGL > maxOpenGLWidth) {//两点距离大于最大距离，原样输出即可
                return points;
            }

            if (distanceInOpenGL > minOpenGLWidth) {//两点距离大于最小距离，保留该点
                list.add(pointTo);
            }
        }

        // The end point is always kept, even when it lies close to the last kept point.
        list.add(points.get(points.size() - 1));//添加终点

        return list;
    }

    /**
     * Used for direction type 3: each pair of neighbouring points becomes one two-point piece, so
     * n points give n - 1 pieces and a single point gives none.
     */
    final List<List<PointF>> getCutPointsByBreak(List<PointF> points) {//按相邻两点切分 大段
        List<List<PointF>> list_list = new ArrayList<>();
        for (int i = 0; i < points.size() - 1; i++) {
            PointF pointFrom = points.get(i);
            PointF pointTo = points.get(i + 1);
            List<PointF> list = new ArrayList<>();
            list.add(pointFrom);
            list.add(pointTo);
            list_list.add(list);
        }

        return list_list;
    }

    /**
     * @param points 按单位长度分割的点
     */
    final List<List<PointF>> getCutPointsByUnit(List<PointF> points) {//按距离分割 小段
        List<List<PointF>> list_list = new ArrayList<>();
        // The first segment starts at offset 0, so its first piece starts at the first point.
        double remainLength = 0d;

        for (int i = 0; i < points.size() - 1; i++) {
            PointF pointFrom = points.get(i);
            PointF pointTo = points.get(i + 1);
            double lengthOpenGL = getDistance(pointFrom, pointTo);

            List<PointF> list = new ArrayList<>();

            PointF first = new PointF();
            // Interpolation by the ratio of offset to segment length: an offset of 42 on a segment
            // 84 long puts the start halfway along it.
            first.x = (float) (pointFrom.x + (pointTo.x - pointFrom.x) * (remainLength / lengthOpenGL));
            first.y = (float) (pointFrom.y + (pointTo.y - pointFrom.y) * (remainLength / lengthOpenGL));
            list.add(first);

            // Each segment is cut into pieces of unitOpenGLWidth, starting at the offset carried
            // over from the previous segment. With length 150 and unit 64, pieces end at 64 and
            // 128. The 22 left over becomes a 3-point piece that reaches the 42 still missing from
            // one unit into the next segment, and the next segment's pieces then start at offset 42.
            while (remainLength + unitOpenGLWidth <= lengthOpenGL) {//够就一直切
                remainLength += unitOpenGLWidth;
                PointF pointF = new PointF();
                pointF.x = (float) (pointFrom.x + (pointTo.x - pointFrom.x) * (remainLength / lengthOpenGL));
                pointF.y = (float) (pointFrom.y + (pointTo.y - pointFrom.y) * (remainLength / lengthOpenGL));
                list.add(pointF);
                list_list.add(list);

                list = new ArrayList<>();
                list.add(pointF);
            }

            //不够，最后遗留的长度补入下一段线条
            remainLength = lengthOpenGL - remainLength;
            // A leftover of exactly zero leaves the list holding only the last cut point; it is
            // not added, and the next segment starts at offset 0.
            if (remainLength > 0) {
                remainLength = unitOpenGLWidth - remainLength;
                list.add(pointTo);
                // From here remainLength is the length still missing for a full unit: a leftover
                // of 22 with unit 64 needs 42 more from the next segment.
                int newIndex = i + 2;
                if (newIndex <= points.size() - 1) {//如果不是最后的点pointTo
                    PointF pointNewTo = points.get(i + 2);
                    lengthOpenGL = getDistance(pointTo, pointNewTo);
                    // If the next segment is no longer than the leftover, a 3-point piece would be
                    // shorter than one unit yet get a whole unit's texture. The piece then ends at
                    // pointTo, and the next segment is cut from its start.
                    if (lengthOpenGL <= remainLength) {//如果下一段线条不够遗留的长度，本段到拐点为止
                        remainLength = 0;
                    } else {
                        PointF pointF = new PointF();
                        pointF.x = (float) (pointTo.x + (pointNewTo.x - pointTo.x) * (remainLength / lengthOpenGL));
                        pointF.y = (float) (pointTo.y + (pointNewTo.y - pointTo.y) * (remainLength / lengthOpenGL));
                        list.add(pointF);
                    }
                }

                // On the last segment there is no next point, so the final piece ends at the last
                // point and may be shorter than one unit.
                list_list.add(list);
            } else {
                remainLength = 0;
            }
        }

        return list_list;
    }

    /**
     * Euclidean distance in OpenGL units; used for thinning, cutting and texture rates.
     */
    private double getDistance(PointF p1, PointF p2) {//OpenGL单位点向量转距离
        double distance = Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
        return distance;
    }

    /**
     * 计算平行坐标 2点=2边平行坐标 3点=3边平行坐标
     */
    final List<AxisRect> caculateParallelCoordinates(List<List<PointF>> list_list) {
        // Turns each piece into one AxisRect, offsetting its points by unitOpenGLHeight on both
        // sides of the line. Pieces with a size other than 2 or 3 produce no rect.
        List<AxisRect> listAxisRect = new LinkedList<>();

        for (int i = 0; i < list_list.size(); i++) {
            List<PointF> points = list_list.get(i);
            switch (points.size()) {
                case 2:
                    Pair<PointF, PointF> pPair = new Pair<>(points.get(0), points.get(1));//存第一个二元点

                    // The two side offsets are the line direction turned by +90° and -90°: for a
                    // line heading along +x with half width 8, the sides are at y + 8 and y - 8.
                    double p1_p2_angle = Math.atan2(pPair.second.y - pPair.first.y, pPair.second.x - pPair.first.x);
                    double interval_angle_1 = p1_p2_angle + Math.PI / 2;//逆时针（Math.PI / 2）
                    double interval_angle_2 = p1_p2_angle - Math.PI / 2;//顺时针（- Math.PI / 2）

                    double offsetXInOpenGLUnitP1_1 = unitOpenGLHeight * Math.cos(interval_angle_1);//offsetX需保证几何关系 x=cosα*r
                    double offsetYInOpenGLUnitP1_1 = unitOpenGLHeight * Math.sin(interval_angle_1);//offsetY需保证几何关系 y=sinα*r
                    double offsetXInOpenGLUnitP1_2 = unitOpenGLHeight * Math.cos(interval_angle_2);//offsetX需保证几何关系 x=cosα*r
                    double offsetYInOpenGLUnitP1_2 = unitOpenGLHeight * Math.sin(interval_angle_2);//offsetY需保证几何关系 y=sinα*r

                    PointF p1_1_1 = new PointF((float) (pPair.first.x + offsetXInOpenGLUnitP1_1), (float) (pPair.first.y + offsetYInOpenGLUnitP1_1));
                    PointF p1_1_2 = new PointF((float) (pPair.first.x + offsetXInOpenGLUnitP1_2), (float) (pPair.first.y + offsetYInOpenGLUnitP1_2));

                    PointF p1_2_1 = new PointF((float) (pPair.second.x + offsetXInOpenGLUnitP1_1), (float) (pPair.second.y + offsetYInOpenGLUnitP1_1));
                    PointF p1_2_2 = new PointF((float) (pPair.second.x + offsetXInOpenGLUnitP1_2), (float) (pPair.second.y + offsetYInOpenGLUnitP1_2));

                    Pair<PointF, PointF> left = new Pair<>(p1_1_1, p1_1_2);
                    Pair<PointF, PointF> right = new Pair<>(p1_2_1, p1_2_2);

                    // The rate is the piece length in units; a full piece of 64 pixels gives 1, so
                    // its texture covers once.
                    AxisRect axisRect1 = new AxisRect(pPair.first, pPair.second, left, right, (float) (getDistance(pPair.first, pPair.second) / unitOpenGLWidth));
                    listAxisRect.add(axisRect1);

                    break;
                case 3:
                    PointF p2 = points.get(0);
                    PointF p2_3 = points.get(1);
                    PointF p3 = points.get(2);

                    // The first leg, from start to corner, gets both side points at its start and
                    // the +90° side point at the corner.
                    double p2_angle = Math.atan2(p2_3.y - p2.y, p2_3.x - p2.x);
                    double p2_angle_1 = p2_angle + Math.PI / 2;//逆时针（+Math.PI / 2）
                    double p2_angle_2 = p2_angle - Math.PI / 2;//顺时针（-Math.PI / 2）

                    double offsetXInOpenGLUnitP2_1 = unitOpenGLHeight * Math.cos(p2_angle_1);//offsetX需保证几何关系 x=cosα*r
                    double offsetYInOpenGLUnitP2_1 = unitOpenGLHeight * Math.sin(p2_angle_1);//offsetY需保证几何关系 y=sinα*r
                    double offsetXInOpenGLUnitP2_2 = unitOpenGLHeight * Math.cos(p2_angle_2);//offsetX需保证几何关系 x=cosα*r
                    double offsetYInOpenGLUnitP2_2 = unitOpenGLHeight * Math.sin(p2_angle_2);//offsetY需保证几何关系 y=sinα*r

                    PointF p2_1_1 = new PointF((float) (p2.x + offsetXInOpenGLUnitP2_1), (float) (p2.y + offsetYInOpenGLUnitP2_1));

                    PointF p2_1_2 = new PointF((float) (p2.x + offsetXInOpenGLUnitP2_2), (float) (p2.y + offsetYInOpenGLUnitP2_2));

                    // The corner's +90° point taken from the first leg; with p2_3_2_1 below, the
                    // same corner has two offset points, one from each leg.
                    PointF p3_1_1 = new PointF((float) (p2_3.x + offsetXInOpenGLUnitP2_1), (float) (p2_3.y + offsetYInOpenGLUnitP2_1));

                    double p2_3_angle = Math.atan2(p3.y - p2_3.y, p3.x - p2_3.x);
                    double p3_angle_1 = p2_3_angle + Math.PI / 2;//逆时针（+Math.PI / 2）
                    double p3_angle_2 = p2_3_angle - Math.PI / 2;//顺时针（-Math.PI / 2）

                    double offsetXInOpenGLUnitP3_1 = unitOpenGLHeight * Math.cos(p3_angle_1);//offsetX需保证几何关系 x=cosα*r
                    double offsetYInOpenGLUnitP3_1 = unitOpenGLHeight * Math.sin(p3_angle_1);//offsetY需保证几何关系 y=sinα*r
                    double offsetXInOpenGLUnitP3_2 = unitOpenGLHeight * Math.cos(p3_angle_2);//offsetX需保证几何关系 x=cosα*r
                    double offsetYInOpenGLUnitP3_2 = unitOpenGLHeight * Math.sin(p3_angle_2);//offsetY需保证几何关系 y=sinα*r

                    // The second leg, from corner to end, gets both side points at the end and the
                    // +90° side point at the corner.
                    PointF p2_3_2_1 = new PointF((float) (p2_3.x + offsetXInOpenGLUnitP3_1), (float) (p2_3.y + offsetYInOpenGLUnitP3_1));

                    PointF p3_2_1 = new PointF((float) (p3.x + offsetXInOpenGLUnitP3_1), (float) (p3.y + offsetYInOpenGLUnitP3_1));

                    PointF p3_2_2 = new PointF((float) (p3.x + offsetXInOpenGLUnitP3_2), (float) (p3.y + offsetYInOpenGLUnitP3_2));

                    // Half the turn angle. Because tan has period π, an atan2 difference that
                    // wrapped by 2π gives the same tangent below.
                    double diffAngle = (p2_3_angle - p2_angle) / 2;
                    double trA = unitOpenGLHeight * Math.abs(Math.tan(diffAngle));
                    // The two +90° side edges meet halfwidth × |tan(half turn)| from each leg's
                    // offset point; for a 90° turn with half width 8 that distance is 8. The two
                    // candidates lie on either side of p3_1_1 along the first leg's direction.
                    Pair<PointF, PointF> verticalTwoPoints = caculateVerticalPoint(p3_1_1.x, p3_1_1.y, p2_3.x, p2_3.y, trA);

                    double d1 = getDistance(verticalTwoPoints.first, p3_1_1) - getDistance(verticalTwoPoints.first, p2_3_2_1);
                    double d2 = getDistance(verticalTwoPoints.second, p3_1_1) - getDistance(verticalTwoPoints.second, p2_3_2_1);
                    // Both candidates are trA from p3_1_1, so the one whose distance to the second
                    // leg's offset point also comes closest to trA is taken as the meeting point
                    // of the two side edges.
                    PointF pMidd = Math.abs(d1) < Math.abs(d2) ? verticalTwoPoints.first : verticalTwoPoints.second;
                    // Reflecting through the corner gives the meeting point on the opposite side,
                    // since both sides are offset by the same half width.
                    PointF pMidd_ = new PointF(2 * p2_3.x - pMidd.x, 2 * p2_3.y - pMidd.y);//对称点

                    // Texture coordinate u at the corner: a first leg 42 long with unit 64 gives
                    // 0.656, and the second leg then runs from there to 1.
                    float rate = (float) (getDistance(p2_3, p2) / unitOpenGLWidth);//第一段长度与单位长度之比

                    AxisRect axisRect;
                    double tr = Math.abs(Math.tan(diffAngle));
                    // |tan| > 2 means a half turn above about 63.4°, so a turn sharper than about
                    // 127°. The join points would then lie far from the corner, so the rect joins
                    // the start and end side points directly, with no corner pair.
                    if (tr > 2) {
                        Pair<PointF, PointF> pPairLeft = new Pair<>(p2_1_1, p2_1_2);
                        Pair<PointF, PointF> pPairRight = new Pair<>(p3_2_1, p3_2_2);
                        axisRect = new AxisRect(p2, p3, pPairLeft, pPairRight);
                    } else {
                        Pair<PointF, PointF> pPairLeft = new Pair<>(p2_1_1, p2_1_2);
                        Pair<PointF, PointF> pPairRight = new Pair<>(p3_2_1, p3_2_2);

                        Pair<PointF, PointF> pPairTrapezoid = new Pair<>(pMidd, pMidd_);

                        axisRect = new AxisRect(p2, p3, p2_3, pPairLeft, pPairRight, pPairTrapezoid, rate);
                    }

                    listAxisRect.add(axisRect);


                    break;
            }
        }

        return listAxisRect;
    }

    /**
     * Returns the two points at distance l from (x1, y1) on the perpendicular to the line through
     * both points: direction (cos a, sin a) with a = atan(k) gives offsets ±l × (−sin a, cos a).
     * For a vertical line k is infinite, atan gives ±π/2, and the offsets come out horizontal.
     */
    private Pair<PointF, PointF> caculateVerticalPoint(double x1, double y1, double x2, double y2, double l) {//求2点-直线的垂直点
        double k = (y2 - y1) / (x2 - x1);
        float xa = (float) (x1 - Math.sin(Math.atan(k)) * l);
        float ya = (float) (y1 + Math.cos(Math.atan(k)) * l);
        float xb = (float) (x1 + Math.sin(Math.atan(k)) * l);
        float yb = (float) (y1 - l * Math.cos(Math.atan(k)));
        return new Pair<>(new PointF(xa, ya), new PointF(xb, yb));
    }

    /**
     * Packs rects into one bean: three floats per vertex with z = 0, two texture floats per
     * vertex, and short indices for GL_TRIANGLES. A plain rect adds 4 vertices and 6 indices; a
     * corner rect adds 6 vertices and 12 indices.
     */
    final PolylineRenderBean caculateRenderCoordinates(int type, List<AxisRect> listAxisRect) {
        int size = listAxisRect.size();
        List<Float> listVertexFloat = new ArrayList<>();
        List<Float> listTextureFloat = new ArrayList<>();
        List<Short> listIndex = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            // Index of this rect's first vertex, found from floats already written divided by 3.
            int countIndex = listVertexFloat.size() / 3;
            AxisRect rect = listAxisRect.get(i);

            PointF pLT = rect.p1Pair.first;
            PointF pRT = rect.p1Pair.second;
            PointF pMT;
            PointF pMD;
            if (rect.pCenterPair == null) {
                pMT = null;
                pMD = null;
            } else {
                pMT = rect.pCenterPair.first;
                pMD = rect.pCenterPair.second;
            }
            PointF pLD = rect.p2Pair.first;
            PointF pRD = rect.p2Pair.second;

            // Vertex order is start pair, then the corner pair when present, then end pair; the
            // index and texture lists below depend on this order.
            listVertexFloat.add(pLT.x);
            listVertexFloat.add(pLT.y);
            listVertexFloat.add((float) 0);
            listVertexFloat.add(pRT.x);
            listVertexFloat.add(pRT.y);
            listVertexFloat.add((float) 0);


            if (rect.pCenter != null) {
                listVertexFloat.add(pMT.x);
                listVertexFloat.add(pMT.y);
                listVertexFloat.add((float) 0);
                listVertexFloat.add(pMD.x);
                listVertexFloat.add(pMD.y);
                listVertexFloat.add((float) 0);
            }

            listVertexFloat.add(pLD.x);
            listVertexFloat.add(pLD.y);
            listVertexFloat.add((float) 0);
            listVertexFloat.add(pRD.x);
            listVertexFloat.add(pRD.y);
            listVertexFloat.add((float) 0);

            // Across the line v runs from 0.25 to 0.75, so only the middle half of the bitmap's
            // height is drawn; along the line u runs from 0 at the start to the rate at the end,
            // or to 1 at the end of a corner rect.
            listTextureFloat.add((float) 0);//左上
            listTextureFloat.add((float) 0.25);

            listTextureFloat.add((float) 0);//右上
            listTextureFloat.add((float) 0.75);

            if (rect.pCenter != null) {
                listTextureFloat.add(rect.rate);
                listTextureFloat.add((float) 0.25);
                listTextureFloat.add(rect.rate);
                listTextureFloat.add((float) 0.75);
                listTextureFloat.add((float) 1);
                listTextureFloat.add((float) 0.25);
                listTextureFloat.add((float) 1);
                listTextureFloat.add((float) 0.75);
            } else {
                // A piece shorter than 0.99 units gets u = 0.3 at its end instead of its true
                // rate; a piece of 0.5 units therefore shows the first 30% of the texture width.
                float rate = rect.rate < 0.99f ? 0.3f : rect.rate;//重叠状态坐标修改
                listTextureFloat.add(rate);
                listTextureFloat.add((float) 0.25);
                listTextureFloat.add(rate);
                listTextureFloat.add((float) 0.75);
            }

            // Indices above 32767 wrap to negative shorts but are read back as GL_UNSIGNED_SHORT,
            // which is why up to 65535 vertices per bean still work.
            listIndex.add((short) (countIndex));//每2个三角形6点绘制 左上->右上->左下
            listIndex.add((short) (1 + countIndex));
            listIndex.add((short) (2 + countIndex));
            listIndex.add((short) (1 + countIndex));

            listIndex.add((short) (3 + countIndex));
            listIndex.add((short) (2 + countIndex));
            // The corner rect adds two triangles from the corner pair (vertices 2 and 3) to the
            // end pair (4 and 5).
            if (rect.pCenter != null) {

                listIndex.add((short) (2 + countIndex));
                listIndex.add((short) (3 + countIndex));
                listIndex.add((short) (4 + countIndex));

                listIndex.add((short) (3 + countIndex));
                listIndex.add((short) (5 + countIndex));
                listIndex.add((short) (4 + countIndex));
            }
        }

        // The boxed lists are copied into primitive arrays because the direct buffers below take
        // arrays.
        float[] listVertexPrimitive = new float[listVertexFloat.size()];
        for (int i = 0; i < listVertexFloat.size(); i++) {
            listVertexPrimitive[i] = listVertexFloat.get(i);
        }

        float[] listTexturePrimitive = new float[listTextureFloat.size()];
        for (int i = 0; i < listTextureFloat.size(); i++) {
            listTexturePrimitive[i] = listTextureFloat.get(i);
        }

        short[] listIndexPrimitive = new short[listIndex.size()];
        for (int i = 0; i < listIndex.size(); i++) {
            listIndexPrimitive[i] = listIndex.get(i);
        }

        // The bean keeps GL-ready buffers; draw hands them to glVertexAttribPointer and
        // glDrawElements as they are.
        PolylineRenderBean axisBean = new PolylineRenderBean();
        axisBean.setVertex(getFloatBuffer(listVertexPrimitive));
        axisBean.setTexture(getFloatBuffer(listTexturePrimitive));
        axisBean.setIndice(getShortBuffer(listIndexPrimitive));
        axisBean.setIndiceCount(listIndexPrimitive.length);
        return axisBean;
    }

    private FloatBuffer getFloatBuffer(float[] floatData) {
        // A direct buffer in native byte order, four bytes per float, as GL reads client arrays;
        // the position is reset to 0 so GL reads from the first element.
        ByteBuffer vbb = ByteBuffer.allocateDirect(floatData.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = vbb.asFloatBuffer();
        floatBuffer.put(floatData);
        floatBuffer.position(0);
        return floatBuffer;
    }

    private ShortBuffer getShortBuffer(short[] indices) {
        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        ibb.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = ibb.asShortBuffer();
        shortBuffer.put(indices);
        shortBuffer.position(0);
        return shortBuffer;
    }


    /**
     * For self draw
     */
    private void draw(GL10 gl) {
        // Draws every bean of the map the flag points at with one shared matrix. Each bean binds
        // its own texture, and attribute arrays and depth testing are switched on only for this
        // call.
        GLES20.glUseProgram(taskShader.mProgram);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST); // 开启深度测试
        GLES20.glEnableVertexAttribArray(taskShader.maPositionHandle); // 启用顶点的句柄
        GLES20.glEnableVertexAttribArray(taskShader.maTexCoorHandle);

        float[] mMatrix = new float[16];
        android.opengl.Matrix.setIdentityM(mMatrix, 0);
        float deltaX = 0f, deltaY = 0f;

        // Both positions are converted with the current projection. Their OpenGL difference moves
        // geometry built at startPosition to follow the camera while it is still moving; without
        // both, the shift is zero.
        if (startPosition != null && movePosition != null) {
            PointF openGLLocation1 = mAMap.getProjection().toOpenGLLocation(startPosition);
            PointF openGLLocation2 = mAMap.getProjection().toOpenGLLocation(movePosition);

            deltaX = openGLLocation1.x - openGLLocation2.x;
            deltaY = openGLLocation1.y - openGLLocation2.y;
        }

        // Combined projection × view from the map, then translated by the drag offset, so the
        // shift is applied in the map's OpenGL space.
        Matrix.multiplyMM(mMatrix, 0, mAMap.getProjectionMatrix(), 0, mAMap.getViewMatrix(), 0);
        Matrix.translateM(mMatrix, 0, deltaX, deltaY, 0f);


        Map<PolylineRenderBean, Pair<Integer, Integer>> mPolylineRenderMap;
        // The same flag the background job flips, read the opposite way, so draw sees only the map
        // filled most recently.
        if (isRenderingCache1) {
            mPolylineRenderMap = mPolylineRenderMap1;
        } else {
            mPolylineRenderMap = mPolylineRenderMap2;
        }

        Set<Map.Entry<PolylineRenderBean, Pair<Integer, Integer>>> set = mPolylineRenderMap.entrySet();
        for (Map.Entry<PolylineRenderBean, Pair<Integer, Integer>> entry : set) {
            PolylineRenderBean bean = entry.getKey();

            //遍历线渲染类型及线类型
            int levelCode = entry.getValue().first;
            int typeCode = entry.getValue().second;

            // A level absent from levels leaves texture position 0, the first bitmap of the lowest
            // level. With levels [100, 250, 500], level 250 selects position 2, or 3 for type 3.
            int textureID = 0;
            for (int i = 0; i < levels.size(); i++) {
                if (levelCode == levels.get(i)) {//找到对应levelCode，即纹理层
                    textureID = i * NUM;
                    break;
                }
            }

            //线类型为3时使用第二张纹理
            if (typeCode == 3) {
                textureID += 1;
            }

            // Texture state carries over: the bind here applies to the draw call that follows.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureArray[textureID]);

            GLES20.glVertexAttribPointer(taskShader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, bean.getVertex());
            GLES20.glVertexAttribPointer(taskShader.maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 0, bean.getTexture());
            GLES20.glUniformMatrix4fv(taskShader.muMVPMatrixHandle, 1, false, mMatrix, 0);

            // The index count covers the whole bean, so all of its rects go out in one draw call.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, bean.getIndiceCount(),
                    GLES20.GL_UNSIGNED_SHORT, bean.getIndice());
        }

        // 禁用顶点数组
        GLES20.glDisableVertexAttribArray(taskShader.maPositionHandle);
        GLES20.glDisableVertexAttribArray(taskShader.maTexCoorHandle);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST); // 禁用深度测试
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        textureArray = null; // a new context does not hold the old texture names
        // A new context also needs a new program, and draw's handles come from this object.
        taskShader = new TaskShader();
        taskShader.create(CEApplication.mContext);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void OnMapReferencechanged() {

    }

    /**
     * startPosition is the camera target the current geometry was built for; movePosition is the
     * latest target seen while the camera moves. They feed draw's translation only when both are
     * set.
     */
    LatLng startPosition = null;
    LatLng movePosition = null;

    /**
     * Only records the target; geometry is rebuilt when the camera change finishes.
     */
    public void onCameraChange(CameraPosition cameraPosition) {
        this.movePosition = cameraPosition.target;
    }

    /**
     * Rebuilds at the final camera state; the drag offset stays in use until the new geometry is
     * swapped in.
     */
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        caculateLines(cameraPosition);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // After setTextures the first frame uploads textures and draws, and only then asks for a
        // rebuild, since caculateLines schedules nothing while hasLoaded is false.
        if (!hasLoaded) {
            loadTexture(gl);
            caculateLines(null);
        } else {
            draw(gl);
        }
    }
}
