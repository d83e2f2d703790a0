/*
 * Draws road tasks as textured strips inside the AMap OpenGL frame, and manages the markers,
 * polygons and navigation arrow laid over the map. Camera, highlight and selection changes call
 * recaculate. On a background executor it fetches the tasks inside the screen rectangle, sets
 * their prices, and turns each geometry into quads through caculateDirection, getAveragePoints and
 * getLineArrowBuffer. The quads go into the back one of two SparseArray buffers keyed by texture
 * index; resetPolygons builds that buffer and flips isRenderingCache1, so drawPolyline in
 * onDrawFrame reads only the other one. Textures must first be loaded by requestTexture on the GL
 * thread, because resetPolylines returns while hasLoaded is false.
 */
package com.autonavi.dvr.rebuild.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.SparseArray;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CustomRenderer;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.NavigateArrow;
import com.amap.api.maps.model.NavigateArrowOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.biz.PackageLocationBiz;
import com.autonavi.dvr.biz.TaskPriceBiz;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.model.CutLineVector;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.model.PolygonArea;
import com.autonavi.dvr.model.RenderData;
import com.autonavi.dvr.model.Vectex;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.render.road.RoadBean;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.utils.DvMath;
import com.autonavi.dvr.utils.GetDistanceUtil;
import com.autonavi.dvr.utils.MapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The CustomRenderer callbacks make all the GLES20 calls, so they run where the map's GL context
 * is current; the vertex work runs on mRoadRenderPool instead.
 */
public class RoadRenderer implements AMap.OnMarkerClickListener,
        CustomRenderer {
    private static final LogBiz log = new LogBiz(RoadRenderer.class.getSimpleName());
    private Context context;
    TextureMapView mView;
    AMap mAMap;
    /**
     * Source of the legend bitmaps, the task class group and the package prices used when
     * colouring roads.
     */
    private TaskPriceBiz mTaskPriceBiz;
    // 图例Map
    private final SparseArray<Pair<Bitmap, Bitmap>> mLegendMap;
    /**
     * Index 2k holds the first bitmap of legend level k and 2k+1 the second, with levels in
     * ascending order; this is the numbering price2Texture returns and drawPolyline binds.
     */
    private int[] textureArray; // 纹理数组，每个图例等级对应两个纹理
    private TaskShader taskShader;
    /**
     * Legend keys sorted ascending; position k in this list is level k in textureArray.
     */
    private List<Integer> levels;
    // 标识是否已经生成了任务显示的纹理
    private boolean hasLoaded = false;
    // 显示缓冲1
    private SparseArray<RenderData> mRenderDataMap1 = new SparseArray<>();
    // 显示缓冲2
    private SparseArray<RenderData> mRenderDataMap2 = new SparseArray<>();
    // 当此值为真时，渲染使用显示缓冲1, 否则，使用显示缓冲2
    private boolean isRenderingCache1 = false;

    /*
     * 正在计算渲染顶点
     */
    volatile boolean isCaculatingTriangle = false;
    /*
     * 将要停止计算渲染顶点
     */
    boolean isCancelCaculateTriangle = false;
    /**
     * Single executor for vertex recomputation; after shutDown, resetPolylines returns without
     * doing any work.
     */
    private ExtExecutor mRoadRenderPool = new ExtExecutor();

    /**
     * Road id drawn with the TASK_LIGHT level; -1 is the no-highlight value it starts with.
     */
    public long highLightTaskID = -1;
    /**
     * Road ids drawn with TASK_ERROR_SELECT, which takes priority over the highlight in
     * getTextureId.
     */
    private List<Long> selectedErrorTaskList = new ArrayList<Long>();

    // 报错的点的集合
    private Map<String, Marker> mErrorNodeMap = new HashMap<String, Marker>();

    /**
     * Model-view-projection matrix rebuilt every frame in drawPolyline and passed to the shader.
     */
    private float[] mvp = new float[16];
    /**
     * Set from the camera position passed to the last finished recomputation; drawPolyline
     * measures the pan from it.
     */
    LatLng startPosition = null;// 相机初始位置
    /**
     * Latest camera target seen in onCameraChange; a finished recomputation that carried a camera
     * position resets it to null, which makes the pan offset zero.
     */
    LatLng movePosition = null;

    /**
     * recaculate cuts roads into fixed-length pieces only when the zoom is strictly greater than
     * this.
     */
    public static final float SHOW_ARROW_ZOOM_LEVEL = 15;
    public static final float MATRIX_SCALE = 1.4f;
    /**
     * Task class group read once at construction and passed to refreshTaskPrice on every
     * recomputation.
     */
    int mTaskClass;
    
    
    /**
     * Reads the map from the view, registers this object for marker clicks, and caches the task
     * class and legend map from taskPriceBiz.
     */
    public RoadRenderer(Context context, TextureMapView mView,TaskPriceBiz taskPriceBiz) {
        super();
        this.context = context;
        this.mView = mView;
        this.mAMap = mView.getMap();
        mAMap.setOnMarkerClickListener(this);

       this.mTaskClass = taskPriceBiz.getTaskClasses();
       this.mTaskPriceBiz = taskPriceBiz;
       this.mLegendMap = this.mTaskPriceBiz.getLegendMap();
    }

    @Override
    public void OnMapReferencechanged() {
    }

    /**
     * The first frame after construction or reInitTexture only uploads textures and starts a
     * recomputation with refreshed prices; roads are drawn from the next frame on. If
     * requestTexture fails, hasLoaded stays false, so resetPolylines returns and the next frame
     * tries again.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // 第一次加载任务纹理
        if (!hasLoaded) {
            requestTexture(gl);
            // 第一次展示数据的时候，得把legend贴上去
            CameraPosition cp = mAMap.getCameraPosition();
            recaculate(cp.zoom, true, null);
        } else {
            drawPolyline(gl);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        textureArray = null; // a new context does not hold the old texture names
        // Compiles the shader program for the new context; drawPolyline reads its program and
        // attribute handles.
        taskShader = new TaskShader();
        taskShader.create(context);

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    /**
     * Only records the target; the pan is applied at draw time as a translation, without
     * recomputing vertices.
     */
    public void onCameraChange(CameraPosition cameraPosition) {
        movePosition = cameraPosition.target;
    }

    /**
     * 相机位置改变完成后。
     * 重新计算地图坐标系和屏幕坐标系之间的映射以及重新生成线段端点的坐标
     */
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Passes the camera position so that startPosition moves to its target once the
        // recomputation finishes.
        recaculate(cameraPosition.zoom, false, cameraPosition);
    }

    /*
     * 重新加载纹理
     */
    public void reInitTexture() {
        // The next onDrawFrame reloads textures and then recomputes with refreshed prices.
        hasLoaded = false;
    }

    /**
     * Deletes any old names, generates two per legend level and uploads the first and second
     * bitmaps alternately. Example: legend keys 50 and 10 give levels [10, 50], with textures 0
     * and 1 from level 10's pair and 2 and 3 from level 50's. hasLoaded becomes true only when
     * every pair is present.
     */
    private void requestTexture(GL10 gl) {
        hasLoaded = false;
        // An empty legend leaves hasLoaded false, so nothing is recomputed or drawn and each frame
        // retries.
        if (mTaskPriceBiz == null || mLegendMap.size() == 0)
            return;
        
        if (textureArray != null) {
            GLES20.glDeleteTextures(textureArray.length, textureArray, 0);
        }
        textureArray = new int[mLegendMap.size() * 2];
        levels = sortLevel(mLegendMap);
        
        GLES20.glGenTextures(textureArray.length, textureArray, 0);
        for (int i = 0; i < textureArray.length; i++) {
            // i / 2 picks the level and i % 2 picks the bitmap within its pair.
            Pair<Bitmap, Bitmap> legend = mLegendMap.get(levels.get(i / 2));
            // A missing pair stops the upload with hasLoaded false; the names already generated
            // are deleted and regenerated on the next attempt.
            if (legend == null) return;
            bindTexture(i % 2 == 0 ? legend.first : legend.second,
                    textureArray[i]);
        }
        hasLoaded = true;
    }

    /**
     * Uploads the bitmap as level 0 of the given texture with linear filtering and no mipmaps; the
     * texture stays bound afterwards.
     */
    private void bindTexture(Bitmap bitmap, int tex) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * 通过任务道路的方向以及任务的价位获取纹理
     * @param task
     * @param isEntire
     * @return
     */
    private int getTextureId(LineTask task, boolean isEntire) {
        // Checks in priority order: selected error, highlight, error flag, not valid, then the
        // task's own price. Each special level goes through price2Texture like a price, so it
        // needs a legend key equal to its value times 100, rounded, or it falls back to the first
        // level's texture.
        if (selectedErrorTaskList != null && selectedErrorTaskList.contains(task.getRoadId())) {
            return price2Texture(RoadBean.TaskLevel.TASK_ERROR_SELECT.value(), task.getDirection(), isEntire);
        }

        // 如果任务是高亮的话
        if (task.getRoadId() == this.highLightTaskID) {
            return price2Texture(RoadBean.TaskLevel.TASK_LIGHT.value(), task.getDirection(), isEntire);
        }

        // 如果是错误任务
        if (task.isErrorTask()) {
            return price2Texture(RoadBean.TaskLevel.TASK_ERROR.value(), task.getDirection(), isEntire);
        }

        // 不是可采任务
        if (!task.isValid()) {
            return price2Texture(RoadBean.TaskLevel.TASK_INVALID.value(), task.getDirection(), isEntire);
        }

        // totalPrice was written by refreshTaskPrice earlier in the same recomputation.
        return price2Texture(task.getTotalPrice(), task.getDirection(), isEntire);
    }

    /**
     *价格转为颜色纹理
     * @param price
     * @param direction
     * @param isEntire
     * @return
     */
    private int price2Texture(double price, int direction, boolean isEntire) {
        // Matches the price, times 100 and rounded half up, against the sorted levels. Example:
        // price 0.35 gives 35, and with levels [10, 35, 50] that is index 1, so texture 2 for an
        // entire piece or 3 otherwise.
        int index = 0;
        // The even texture is used only for entire cut pieces on roads whose direction is not 3;
        // non-entire pieces and direction 3 always take the odd texture of the pair.
        int offset = isEntire && direction != 3 ? 0 : 1;
        for (int position : levels) {
            if (((int) (price * 100 + 0.5)) == position) {
                return index * 2 + offset;
            }
            index++;
        }
        // 未匹配到等级时使用第一个等级的纹理
        return offset;
    }

    /**
     * 取消当前高亮的任务
     * @param taskId
     */
    public void cancelActiveLineTask(long taskId) {
        // Clears the highlight whatever id is passed; the change shows only after a recomputation,
        // as cancelActiveLineTaskAndrecaculate does.
        highLightTaskID = -1;
    }

    public void cancelActiveLineTaskAndrecaculate(int vehicleTaskId) {
        cancelActiveLineTask(vehicleTaskId);
        recaculate(mAMap.getCameraPosition().zoom, false, null);
    }

    /**
     * 设置当前高亮的任务
     * @param taskId
     */
    public void setActiveLineTask(long taskId) {
        log.e("activeRoadId:" + taskId);
        highLightTaskID = taskId;
        // Recomputes at once so the road gets its TASK_LIGHT texture; the request is dropped
        // silently if a recomputation is already running.
        recaculate(mAMap.getCameraPosition().zoom, false, null);
    }

    /**
     * 升序组织图例等级
     * @param _legendMap
     * @return
     */
    private List<Integer> sortLevel(SparseArray<Pair<Bitmap, Bitmap>> _legendMap) {
        List<Integer> _levels = new ArrayList<Integer>();
        for (int i = 0; i < _legendMap.size(); i++) {
            _levels.add(_legendMap.keyAt(i));
        }
        // Ascending order fixes the texture index of each level; requestTexture and price2Texture
        // both rely on this same order.
        Collections.sort(_levels, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1 - o2;
            }
        });
        return _levels;
    }

    /**
     * 渲染道路绘制线段,采用双缓冲机制，顶点在线程池中计算，
     * 主渲染线程只做渲染操作
     * @param gl
     */
    private void drawPolyline(GL10 gl) {
        // Depth testing is on only while the road strips are drawn, and is switched off again
        // before returning.
        GLES20.glUseProgram(taskShader.mProgram);

        // 打开深度检测
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        GLES20.glEnableVertexAttribArray(taskShader.maPositionHandle);
        GLES20.glEnableVertexAttribArray(taskShader.maTexCoorHandle);

        // The matrix is the map's projection times its view, then translated by the difference
        // between startPosition and movePosition in OpenGL coordinates. Vertices built at the last
        // recomputation therefore follow a pan that has not yet been recomputed.
        Matrix.setIdentityM(mvp, 0);

        float moveXValue = 0;
        float moveYValue = 0;
        // With either position null the offset stays zero, as after a recomputation that set
        // startPosition and cleared movePosition.
        if (startPosition != null && movePosition != null) {
            PointF centerPointF = mAMap.getProjection().toOpenGLLocation(
                    startPosition);
            PointF movePointF = mAMap.getProjection().toOpenGLLocation(
                    movePosition);
            float xValue = centerPointF.x - movePointF.x;
            float yValue = centerPointF.y - movePointF.y;

            moveXValue = xValue;
            moveYValue = yValue;
        }

        Matrix.multiplyMM(mvp, 0, mAMap.getProjectionMatrix(), 0,
                mAMap.getViewMatrix(), 0);
        Matrix.translateM(mvp, 0, moveXValue, moveYValue, 0);

        // Reads only the front buffer; the executor writes the other one, and resetPolygons swaps
        // them by flipping isRenderingCache1.
        SparseArray<RenderData> mRenderDataMap = isRenderingCache1 ? mRenderDataMap1
                : mRenderDataMap2;

        int size = mRenderDataMap.size();
        for (int i = 0; i < size; i++) {
            // The key is the texture index from getTextureId, so one draw call covers all pieces
            // that share a texture.
            int textureKey = mRenderDataMap.keyAt(i); // 表征级别
            RenderData renderData = mRenderDataMap.valueAt(i);
            // Entries whose buffers have not been built, or are empty after a rebuild, are
            // skipped.
            if (renderData.mDirTrangles == null)
                continue;

            if (renderData.getnElementSize() <= 0)
                continue;

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,
                    textureArray[textureKey]);

            // Positions are three floats per vertex with z always 0, and texture coordinates are
            // two floats, matching what getLineArrowBuffer appends.
            GLES20.glVertexAttribPointer(taskShader.maPositionHandle,
                    3, GLES20.GL_FLOAT, false, 0, renderData.mDirTrangles);

            GLES20.glVertexAttribPointer(taskShader.maTexCoorHandle,
                    2, GLES20.GL_FLOAT, false, 0, renderData.mDirTrangleTextures);

            GLES20.glUniformMatrix4fv(taskShader.muMVPMatrixHandle, 1, false,
                    mvp, 0);

                // Indices are unsigned shorts, six per quad.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES,
                        renderData.getnElementSize(), GLES20.GL_UNSIGNED_SHORT,
                        renderData.mDirTrangleIndice);
        }

        GLES20.glDisableVertexAttribArray(taskShader.maPositionHandle);
        GLES20.glDisableVertexAttribArray(taskShader.maTexCoorHandle);

        // 关闭深度检测
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Cached package prices: first maps a task's pid to a price, and second's price is the
     * fallback for a missing pid. The pair is reused across recomputations until one asks for a
     * refresh.
     */
    private Pair<Map<Long, Float>, PriceColorBean> prices;

    /**
     * 重新设置当前任务的价格
     * @param _tasksByRect 当前窗口内的任务
     */
    final void refreshTaskPrice(final int taskClass, final HashMap<Long, LineTask> _tasksByRect, final boolean refreshPrice) {
        // Writes totalPrice on every task in the map. For the PERSONAL and MAJOR_NEW groups every
        // task gets one fixed level value; otherwise it gets its package price plus its own plus
        // price. Example: pid 7 priced 1.2 with plus price 0.3 gives 1.5, which price2Texture
        // turns into level 150.
        if (mTaskPriceBiz == null)
            return;

        if (refreshPrice) {
            // Of the calls in this class, only the recomputation started from onDrawFrame passes
            // true; the others reuse the cached pair.
            prices = mTaskPriceBiz.getAllPackagesPrices(taskClass);
        }
        // Without cached prices the tasks keep whatever totalPrice they already had, whatever
        // their group.
        if (prices == null || _tasksByRect == null) return;
        Iterator<Map.Entry<Long, LineTask>> taskIt = _tasksByRect.entrySet().iterator();
        Map.Entry<Long, LineTask> _curTaskEntry;

        switch(TaskPackageBean.TaskClassGroup.valueOf(taskClass)) {
            case PERSONAL:
                while(taskIt.hasNext()) {
                    _curTaskEntry = taskIt.next();
                    _curTaskEntry.getValue().setTotalPrice(RoadBean.TaskLevel.TASK_PERSONAL.value());
                }break;
            case MAJOR_NEW:
                while(taskIt.hasNext()) {
                    _curTaskEntry = taskIt.next();
                    _curTaskEntry.getValue().setTotalPrice(RoadBean.TaskLevel.TASK_MAJOR.value());
                }break;
            default:
                while(taskIt.hasNext()) {
                    _curTaskEntry = taskIt.next();
                    LineTask int_curTask = _curTaskEntry.getValue();
                    Float _price = prices.first.get(int_curTask.getPid());
                    if (_price == null) {
                        // A missing package price falls back to the second element's price, or to
                        // 0 when that is null.
                        _price = prices.second == null ? 0f : prices.second.getPrice();
                    }
                    int_curTask.setTotalPrice(_price + int_curTask.getPlusPrice());
                }
                break;
        }
    }

    /**
     * 地图重复渲染任务数据
     */
    public void recaculate(float zoomLevel, final boolean refreshPrice, final CameraPosition aCameraPosition) {
        // Drops the request while a computation is running instead of queueing it, so a change
        // made during that time shows only after the next recaculate call.
        if (isCaculatingTriangle) return;
        // A zoom above SHOW_ARROW_ZOOM_LEVEL cuts roads into fixed-length pieces; otherwise each
        // road is one piece.
        resetPolylines(zoomLevel > SHOW_ARROW_ZOOM_LEVEL ? true : false, refreshPrice, aCameraPosition);
    }

    /**
     * 在线程池中重新计算可见区域内任务的渲染数据
     * @param isDrawArrow
     * @param refreshPrice
     */
    private void resetPolylines(final boolean isDrawArrow, final boolean refreshPrice, final CameraPosition aCameraPosition) {
        // Nothing is computed before textures are loaded or after shutdown, and the caller is not
        // told.
        if (mRoadRenderPool == null || mRoadRenderPool.isShutdown() || !hasLoaded)
            return;
        mRoadRenderPool.execute( new Runnable() {
                @Override
                public void run() {
                    // Set when the task starts running, not when it is queued.
                    isCaculatingTriangle = true;

                    // The four screen corners are converted to LatLng; the Rect is built from two
                    // of them and extended with the other two.
                    int height = mView.getHeight();
                    int width = mView.getWidth();
                    Point point1 = new Point(0, 0);// 左上
                    LatLng latlng1 = mAMap.getProjection().fromScreenLocation(
                            point1);
                    Point point2 = new Point(0, height);// 左下
                    LatLng latlng2 = mAMap.getProjection().fromScreenLocation(
                            point2);
                    Point point3 = new Point(width, 0);// 右上
                    LatLng latlng3 = mAMap.getProjection().fromScreenLocation(
                            point3);
                    Point point4 = new Point(width, height);// 右下
                    LatLng latlng4 = mAMap.getProjection().fromScreenLocation(
                            point4);
                    // OpenGL length of the view's width; three times this value is the largest
                    // jump allowed between consecutive road points in caculateDirection.
                    float per80_onPixel = mAMap.getProjection().toOpenGLWidth(
                            mView.getWidth());// 地图控件宽度在opengl坐标系中的长度

                    Rect rect = new Rect<LatLng>(latlng1, latlng2);
                    rect.extend(latlng3);
                    rect.extend(latlng4);
                    float zoomLevel = mAMap.getCameraPosition().zoom;
                    // Fetches the tasks inside the rectangle at the level MapUtil derives from the
                    // current zoom, read again here rather than taken from the caller.
                    HashMap<Long, LineTask> _tasksByRect = RoadWrapper
                            .getTasksByRect(rect, MapUtil.getZoomLevel(zoomLevel));

                    // 设置对象参数
                    refreshTaskPrice(mTaskClass, _tasksByRect, refreshPrice);
                    // With no tasks the flags are cleared and the buffers keep the previous
                    // result, with no swap or redraw.
                    if (_tasksByRect == null) {
                        isCaculatingTriangle = false;
                        isCancelCaculateTriangle = false;
                        return;
                    }

                    for (Map.Entry<Long, LineTask> itr : _tasksByRect.entrySet()) {

                        LineTask _curTask = itr.getValue();
                        if (_curTask == null)
                            continue;

                        caculateDirection(
                                _curTask,
                                isDrawArrow,
                                3.0F * per80_onPixel);

                        // A cancel request stops before resetPolygons, so the front buffer stays
                        // as it was while the back buffer keeps the pieces already appended.
                        if (isCancelCaculateTriangle) {
                            isCaculatingTriangle = false;
                            isCancelCaculateTriangle = false;
                            return;
                        }
                    }
                    // Builds the back buffer and swaps it to the front.
                    resetPolygons();

                    isCaculatingTriangle = false;
                    isCancelCaculateTriangle = false;

                    // Asks the map for a frame so the swapped buffer is shown.
                    mAMap.runOnDrawFrame();
                    // Only camera-driven recomputations move the pan origin; the others keep
                    // startPosition as it was.
                    if(aCameraPosition != null) {
                        startPosition = aCameraPosition.target;
                        movePosition = null;
                    }
                }
            });
    }

    /**
     * Runs on the executor after all tasks are appended. It calls clearBuffer then caculateBuffer
     * on each entry of the back buffer, then flips isRenderingCache1 so drawPolyline reads that
     * buffer on the next frame.
     */
    final void resetPolygons() {
        SparseArray<RenderData> mRenderDataMap = isRenderingCache1 ? mRenderDataMap2
                : mRenderDataMap1;
        int size = mRenderDataMap.size();
        for (int i = 0; i < size; i++) {
            RenderData renderData = mRenderDataMap.valueAt(i);
            renderData.clearBuffer();
            renderData.caculateBuffer();
        }

        isRenderingCache1 = !isRenderingCache1;
    }

    /**
     * 计算一条道路信息,道路轮廓从左侧绘制，另一侧绘制，如有方向则根据任务的方向标识进行绘制
     * 该方法会将任务信息存储至渲染缓冲区 等待渲染
     * @param task 线段矩阵信息
     * @param isDrawArrow 是否绘制方向,即是绘制旧版还是新版
     * @param per80_onPixel 相邻两点间允许的最大坐标差
     * @return 成功绘制了道路上所有线段
     */
    final boolean caculateDirection(final LineTask task,
        final boolean isDrawArrow, final float per80_onPixel) {
        // Returns false, with nothing appended, for a missing geometry, fewer than two points, a
        // direction other than 1, 2 or 3, or any jump between consecutive projected points larger
        // than per80_onPixel in x or y. Nothing is written to a buffer until all of these checks
        // pass.
        if (task == null || task.getGeom() == null)
            return false;

        List<PointD> pts = task.getGeom();

        int size = pts.size();

        if (size <= 1)
            return false;

        PointF last = null;

        List<PointF> pointList = new ArrayList<PointF>();
        // Direction 1 keeps the stored point order; the first point is always added, and each
        // later one is compared with the one before it.
        if (1 == task.getDirection()) {
            // 1 -> 由始指向终
            for (int i = 0; i < size; i++) {
                // Each stored coordinate is divided by 3600 before it becomes a LatLng, with Y as
                // latitude and X as longitude.
                LatLng latlng = new LatLng(pts.get(i).getY() / 3600,
                        pts.get(i).getX() / 3600);
                PointF arrowTailPoint = mAMap.getProjection()
                        .toOpenGLLocation(latlng);
                if (i == 0) {
                    last = arrowTailPoint;
                    pointList.add(arrowTailPoint);
                    continue;
                } else {
                    // Example: with per80_onPixel 0.3, points at x 1.0 and 1.4 differ by 0.4, so
                    // the whole road is skipped for this view.
                    if (Math.abs(arrowTailPoint.x - last.x) > per80_onPixel
                            || Math.abs(arrowTailPoint.y - last.y) > per80_onPixel) {
                        return false;
                    } else {
                        last = arrowTailPoint;
                        pointList.add(arrowTailPoint);
                    }
                }
            }
        } else if (2 == task.getDirection() || 3 == task.getDirection()) {
            // 2、3 -> 由终指向始
            for (int i = size - 1; i > -1; i--) {
                // Directions 2 and 3 walk the points from last to first, so the strip and its
                // texture run the other way.
                LatLng latlng = new LatLng(pts.get(i).getY() / 3600,
                        pts.get(i).getX() / 3600);
                PointF arrowTailPoint = mAMap.getProjection()
                        .toOpenGLLocation(latlng);
                if (i == size - 1) {
                    last = arrowTailPoint;
                    pointList.add(arrowTailPoint);
                    continue;
                } else {
                    if (Math.abs(arrowTailPoint.x - last.x) > per80_onPixel
                            || Math.abs(arrowTailPoint.y - last.y) > per80_onPixel) {
                        return false;
                    } else {
                        last = arrowTailPoint;
                        pointList.add(arrowTailPoint);
                    }
                }
            }
        } else
            return false;
        // 为0时有异常
        float per120_onPixel = mAMap.getProjection().toOpenGLWidth(80);// 80像素转换成对应的opengl坐标系中的xy值
        // A zero value would keep the cutting loop in getAveragePoints from ever advancing, and
        // would divide texture coordinates by zero in getLineArrowBuffer.
        if (per120_onPixel == 0) return false;
        // 是否绘制方向，即是绘制旧版还是新版
        if (isDrawArrow) {
            // Cuts the road into pieces as long as the OpenGL width of 80 pixels, and each piece
            // is drawn as its own strip.
            List<CutLineVector> vectorList = getAveragePoints(pointList,
                    per120_onPixel);
            if (vectorList == null) {
                pointList.clear();
                return false;
            }
            for (int i = 0; i < vectorList.size(); i++){
                getLineArrowBuffer(task, vectorList.get(i), per120_onPixel);
            }
            vectorList.clear();
        } else {
            // Below the arrow zoom the whole road is one non-entire piece, so it always takes the
            // odd texture of its level.
            CutLineVector curVector = new CutLineVector();
            curVector.getmAxisPoint().addAll(pointList);
            curVector.setEntire(false);
            getLineArrowBuffer(task, curVector, per120_onPixel);
        }
        pointList.clear();
        return true;
    }

    /**
     * 纹理切割
     * @param pointList
     * @param cutLength
     * @return
     */
    private List<CutLineVector> getAveragePoints(List<PointF> pointList, float cutLength) {
        // Walks the polyline keeping lastLength, the length already in the open piece, and closes
        // a piece each time that reaches cutLength, interpolating the cut point on the edge.
        // Example with cutLength 10 and points (0,0), (4,0), (19,0): the first edge adds (4,0)
        // with lastLength 4. On the second edge leftLength 6 gives cut point (10,0), closing
        // [(0,0),(4,0),(10,0)] as entire. The new piece starts at (10,0), gets (19,0) and
        // lastLength 9, and is added at the end as not entire.
        List<CutLineVector> vectorList = new ArrayList<CutLineVector>();

        int size = pointList.size();
        double leftLength = 0;
        double lastLength = 0;
        double distance = 0;
        float lastX, lastY, nextX, nextY;
        mAMap.getProjection();
        CutLineVector cutLineVector = null;
        for (int i = 0; i < size - 1; i++) {
            lastX = pointList.get(i).x;
            lastY = pointList.get(i).y;
            nextX = pointList.get(i+1).x;
            nextY = pointList.get(i+1).y;


            // The first piece opens at the first point; with fewer than two points the loop never
            // runs and an empty list is returned.
            if (i == 0) {
                cutLineVector = new CutLineVector();
                cutLineVector.getmAxisPoint().add(new PointF(lastX, lastY));
            }
            distance = Math.sqrt(Math.pow(lastX-nextX, 2D)+Math.pow(lastY-nextY,2D));
            leftLength = cutLength - lastLength;
            // The edge ends before the piece is full, so its end point joins the piece whole.
            if (leftLength > distance) {
                lastLength += distance;
                if (cutLineVector != null) {
                    cutLineVector.getmAxisPoint().add(new PointF(nextX, nextY));
                }
            } else {
                // One edge may hold several cuts: leftLength grows by cutLength after each cut
                // until it passes the edge length.
                do{
                    // scale is the fraction along this edge where the cut falls, between 0 and 1.
                    double scale = leftLength/distance;
                    PointF pointF = new PointF();
                    pointF.x = (float)(lastX + (nextX-lastX) * scale);
                    pointF.y = (float)(lastY + (nextY-lastY) * scale);
                    if (cutLineVector != null) {
                        cutLineVector.getmAxisPoint().add(pointF);
                        // Only pieces closed by a cut are marked entire.
                        cutLineVector.setEntire(true);
                        vectorList.add(cutLineVector);//存完一段数据后，需要new一个cutlinevector对象
                        cutLineVector = new CutLineVector();
                        cutLineVector.getmAxisPoint().add(pointF);
                    }
                    leftLength += cutLength;
                }while (leftLength <= distance);
                // The part of the edge after the last cut becomes the open piece's length; in the
                // example this is 15 - (16 - 10) = 9.
                lastLength = distance - (leftLength - cutLength);
                if (cutLineVector != null) {
                    cutLineVector.getmAxisPoint().add(new PointF(nextX, nextY));
                }
            }
        }
        if (cutLineVector != null) {
            //最后一段不足一个切割长度，标记为非完整段
            cutLineVector.setEntire(false);
            vectorList.add(cutLineVector);
        }
        return vectorList;
    }

    /**
     * 道路轮廓从左侧绘制，另一侧绘制，如有方向则根据任务的方向标识进行绘制
     * @param task
     * @param cutLineVector
     * @param cutLength
     */
    private void getLineArrowBuffer(LineTask task, CutLineVector cutLineVector, float cutLength) {
        // Builds a left and a right outline vertex for each axis point, half the OpenGL width of
        // 16 pixels to either side, then appends one quad per axis edge into the back buffer under
        // the piece's texture index. Texture v is 0.25 on the left and 0.75 on the right. Texture
        // u is 0 at the first point, 1 at the last, and the distance so far divided by cutLength
        // in between.
        if (cutLineVector == null || cutLineVector.getmAxisPoint().size() < 2)
            return;

        double halfLW = mAMap.getProjection().toOpenGLWidth(16) / 2;//计算道路宽度

        List<PointF> items = cutLineVector.getmAxisPoint();
        int size = items.size();
        PointF last, cur, next;
        float sDistance = 0;
        for (int i = 0; i < size; i++) {
            // The end points are offset along the normal of their single edge: plus a quarter turn
            // for the left vertex, minus a quarter turn for the right.
            if (i == 0) {
                last = items.get(i);
                next = items.get(i+1);
                double direction = Math.atan2(next.y - last.y, next.x - last.x) + Math.PI / 2;
                PointF leftPf = new PointF((float) (last.x + Math.cos(direction) * halfLW), (float) (last.y + Math.sin(direction) * halfLW));
                float leftVexTexturePosX = 0F;
                float leftVexTexturePosY = 0.25F;
                Vectex leftVex = new Vectex(leftPf, new PointF(leftVexTexturePosX, leftVexTexturePosY));
                cutLineVector.getmLeftVectex().add(leftVex);

                direction = Math.atan2(next.y - last.y, next.x - last.x) - Math.PI / 2;
                PointF rightPf = new PointF((float) (last.x + Math.cos(direction) * halfLW), (float) (last.y + Math.sin(direction) * halfLW));
                float rightVexTexturePosX = 0F;
                float rightVexTexturePosY = 0.75F;
                Vectex rightVex = new Vectex(rightPf, new PointF(rightVexTexturePosX, rightVexTexturePosY));
                cutLineVector.getmRightVectex().add(rightVex);

            } else if (items.size() - 1 == i) {
                last = items.get(i-1);
                next = items.get(i);
                double direction = Math.atan2(next.y - last.y, next.x - last.x) + Math.PI / 2;
                PointF leftPf = new PointF((float) (next.x + Math.cos(direction) * halfLW), (float) (next.y + Math.sin(direction) * halfLW));
                float leftVexTexturePosX = 1.0F;
                float leftVexTexturePosY = 0.25F;
                Vectex leftVex = new Vectex(leftPf, new PointF(leftVexTexturePosX, leftVexTexturePosY));
                cutLineVector.getmLeftVectex().add(leftVex);

                direction = Math.atan2(next.y - last.y, next.x - last.x) - Math.PI / 2;
                PointF rightPf = new PointF((float) (next.x + Math.cos(direction) * halfLW), (float) (next.y + Math.sin(direction) * halfLW));
                float rightVexTexturePosX = 1.0F;
                float rightVexTexturePosY = 0.75F;
                Vectex rightVex = new Vectex(rightPf, new PointF(rightVexTexturePosX, rightVexTexturePosY));
                cutLineVector.getmRightVectex().add(rightVex);
            } else {
                last = items.get(i-1);
                cur = items.get(i);
                next = items.get(i+1);
                // sDistance is the axis length from the first point up to cur.
                sDistance += Math.sqrt(Math.pow((last.x - cur.x), 2D) + Math.pow((last.y - cur.y), 2D));

                float angle1 = DvMath.getDirection(last.x, last.y, cur.x, cur.y);
                float angle2 = DvMath.getDirection(cur.x, cur.y, next.x, next.y);
                // angle3 is the turn at cur, folded into 0 to 2π, and both vertices lie along half
                // of it. For edges with equal direction values angle3 is π, so both vertices fall
                // on the plain normals, as they do at the ends.
                float angle3 = (float) (Math.PI - (angle2-angle1));
                if (angle3 > 2* Math.PI) {
                    angle3 -= 2* Math.PI;

                }else if (angle3 < 0)
                {
                    angle3 += 2* Math.PI;
                }
                double direction = Math.atan2(next.y - cur.y, next.x - cur.x) + angle3 / 2;
                PointF leftPf = new PointF((float) (cur.x + Math.cos(direction) * halfLW), (float) (cur.y + Math.sin(direction) * halfLW));
                // For an entire piece the axis is cutLength long, so u runs from 0 to 1 in step
                // with distance; a shorter last piece still ends at 1.
                float leftVexTexturePosX = sDistance / cutLength;
                float leftVexTexturePosY = 0.25F;
                Vectex leftVex = new Vectex(leftPf, new PointF(leftVexTexturePosX, leftVexTexturePosY));
                cutLineVector.getmLeftVectex().add(leftVex);

                direction = Math.atan2(next.y - cur.y, next.x - cur.x) - (Math.PI - angle3/2);
                PointF rightPf = new PointF((float) (cur.x + Math.cos(direction) * halfLW), (float) (cur.y + Math.sin(direction) * halfLW));
                float rightVexTexturePosX = sDistance / cutLength;
                float rightVexTexturePosY = 0.75F;
                Vectex rightVex = new Vectex(rightPf, new PointF(rightVexTexturePosX, rightVexTexturePosY));
                cutLineVector.getmRightVectex().add(rightVex);
            }
        }
        // A piece needs at least two vertex pairs to form a quad.
        int leftSize = cutLineVector.getmLeftVectex().size();
        if (leftSize < 2) return;
        // Writes to the buffer that is not being drawn; resetPolygons later builds it and swaps it
        // in.
        SparseArray<RenderData> mRenderDataMap = isRenderingCache1 ? mRenderDataMap2 : mRenderDataMap1;
        int dirKey = getTextureId(task, cutLineVector.isEntire());

        // Buffers are created on demand for each texture index and kept in the map for later
        // recomputations.
        RenderData renderData = mRenderDataMap.get(dirKey);
        if (null == renderData) {
            renderData = new RenderData();
            mRenderDataMap.put(dirKey, renderData);
        }
        for (int i = 0; i < leftSize - 1; i++) {
            // vertexCount is read before this quad is appended and serves as the base of its six
            // indices.
            int vertexCount = renderData.getVectextCount();
            // 每段四个顶点：左i、右i、左i+1、右i+1
            if (renderData.mDirTranglesList == null)
                renderData.newList();
            renderData.mDirTranglesList.add(cutLineVector.getmLeftVectex().get(i).getPos().x);
            renderData.mDirTranglesList.add(cutLineVector.getmLeftVectex().get(i).getPos().y);
            renderData.mDirTranglesList.add(0F);

            renderData.mDirTranglesList.add(cutLineVector.getmRightVectex().get(i).getPos().x);
            renderData.mDirTranglesList.add(cutLineVector.getmRightVectex().get(i).getPos().y);
            renderData.mDirTranglesList.add(0F);

            renderData.mDirTranglesList.add(cutLineVector.getmLeftVectex().get(i+1).getPos().x);
            renderData.mDirTranglesList.add(cutLineVector.getmLeftVectex().get(i+1).getPos().y);
            renderData.mDirTranglesList.add(0F);

            renderData.mDirTranglesList.add(cutLineVector.getmRightVectex().get(i+1).getPos().x);
            renderData.mDirTranglesList.add(cutLineVector.getmRightVectex().get(i+1).getPos().y);
            renderData.mDirTranglesList.add(0F);

            renderData.mDirTrangleTexturesList.add(cutLineVector.getmLeftVectex().get(i).getTexturePos().x);
            renderData.mDirTrangleTexturesList.add(cutLineVector.getmLeftVectex().get(i).getTexturePos().y);

            renderData.mDirTrangleTexturesList.add(cutLineVector.getmRightVectex().get(i).getTexturePos().x);
            renderData.mDirTrangleTexturesList.add(cutLineVector.getmRightVectex().get(i).getTexturePos().y);

            renderData.mDirTrangleTexturesList.add(cutLineVector.getmLeftVectex().get(i+1).getTexturePos().x);
            renderData.mDirTrangleTexturesList.add(cutLineVector.getmLeftVectex().get(i+1).getTexturePos().y);

            renderData.mDirTrangleTexturesList.add(cutLineVector.getmRightVectex().get(i+1).getTexturePos().x);
            renderData.mDirTrangleTexturesList.add(cutLineVector.getmRightVectex().get(i+1).getTexturePos().y);

            // 两个三角形组成一段矩形
            renderData.mDirTrangleIndiceList.add((short) vertexCount);
            // The triangles are (v, v+1, v+2) and (v+1, v+3, v+2), where v is left i, v+1 is right
            // i, v+2 is left i+1 and v+3 is right i+1. Indices are cast to short and drawn as
            // GL_UNSIGNED_SHORT, so one buffer can address at most 65536 vertices.
            renderData.mDirTrangleIndiceList.add((short) (vertexCount + 1));
            renderData.mDirTrangleIndiceList.add((short) (vertexCount + 2));

            renderData.mDirTrangleIndiceList.add((short) (vertexCount + 1));
            renderData.mDirTrangleIndiceList.add((short) (vertexCount + 2 + 1));
            renderData.mDirTrangleIndiceList.add((short) (vertexCount + 2));
        }
        cutLineVector.clear();
    }

    /**
     * After shutdown, resetPolylines returns at once, so roads are no longer recomputed.
     */
    public void shutDown() {
        mRoadRenderPool.shutdown();
    }

    /**
     * Most recently added polygon; every added area is also kept in mPolygonAreas.
     */
    private Polygon mPolygon;

    /**
     * Ignores a pid that is already present. Otherwise it draws a translucent filled outline,
     * stores it with its points in mPolygonAreas, and registers the same PolygonArea with
     * PackageLocationBiz.
     */
    public void addPolygon(long pid, List<LatLng> polygonPoints) {
        for (PolygonArea polygon : mPolygonAreas) {
            if(pid == polygon.getPid()) {
                return;
            }
        }

        PolygonOptions polygonOptions = new PolygonOptions()
                .addAll(polygonPoints)
                .fillColor(Color.argb(50, 242, 112, 34))
                .strokeColor(Color.rgb(242, 112, 34))
                .strokeWidth(4);

        mPolygon = mAMap.addPolygon(polygonOptions);
        PolygonArea polygonArea = new PolygonArea();
        polygonArea.setPid(pid);
        polygonArea.setPolygon(mPolygon);
        polygonArea.setLatLng(polygonPoints);

        mPolygonAreas.add(polygonArea);
        PackageLocationBiz.instance().addPackageArea(pid, polygonArea);
    }

    /**
     * Single location marker, created by the first addMarker call; addNavigateArrow does nothing
     * until it exists.
     */
    private Marker mMarker;

    public void addMarker(LatLng latLng, float direction) {
        if (mMarker == null) {

            MarkerOptions markerOption = new MarkerOptions();
            markerOption.setFlat(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.draggable(true);
            markerOption.zIndex(100);//使其显示在最上层
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.location_marker);
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            markerOption.icon(bitmapDescriptor);//设置自定义图标
            mMarker = mAMap.addMarker(markerOption);
        }
        mMarker.setPosition(latLng);
        CameraPosition cp = mAMap.getCameraPosition();
        // The rotation is 360 minus the heading minus the camera bearing; for example, direction
        // 90 and bearing 30 give 240.
        float dstAngle = 360 - direction - cp.bearing;
        mMarker.setRotateAngle(dstAngle);
        mMarker.setClickable(false);
    }

    /** 是否已经显示了一次导航引导*/
    private boolean showNavigateArrowOnce = true;
    /** 导航引导*/
    private NavigateArrow navigateArrow;


    /**
     * Shows the distance from start to end in the marker's info window and draws an arrow from end
     * to start. Once display is false the flag turns off, and nothing in this class turns it back
     * on, so later calls do nothing.
     */
    public void addNavigateArrow(LatLng start, LatLng end, boolean display) {
        if (mMarker == null || !showNavigateArrowOnce) return;
        if (display) {
            String centerDis = "";
            if (start != null) {
                // Both points are multiplied by 3600 before GetDistanceUtil, and the result is
                // divided by 1000 and shown with two decimals between two string resources;
                // without start the snippet is empty.
                double distance = GetDistanceUtil.getDistance(start.latitude * 3600, start.longitude * 3600, end.latitude * 3600, end.longitude * 3600);
                distance = distance / 1000;
                centerDis = context.getResources().getString(R.string.disforocenter) + String.format("%.2f", distance) + context.getResources().getString(R.string.km);
            }

            mMarker.setSnippet(centerDis);
            if (!mMarker.isInfoWindowShown()){
                mMarker.showInfoWindow();
            }
            if (navigateArrow == null) {
                // The arrow is added once, and after that only its points are replaced.
                NavigateArrowOptions navigateArrowOptions = new NavigateArrowOptions().add(end, start);
                int arg1 = 5;
                navigateArrow = mAMap.addNavigateArrow(navigateArrowOptions.width(arg1).topColor(ContextCompat.getColor(context, R.color.navi_red)));
            } else {
                List<LatLng> latLngs = new ArrayList<LatLng>();
                latLngs.add(end);
                latLngs.add(start);
                navigateArrow.setPoints(latLngs);
            }

        } else {
            showNavigateArrowOnce = false;
            if (mMarker.isInfoWindowShown()){
                mMarker.hideInfoWindow();
            }
            if (navigateArrow != null) {
                navigateArrow.remove();
                navigateArrow = null;
            }
        }
    }

    /**
     * 多边形区域
     */
    private List<PolygonArea> mPolygonAreas = new ArrayList<PolygonArea>();

    /**
     * Returns the list itself, so callers see later additions.
     */
    public List<PolygonArea> getPolygonAreas() {
        return mPolygonAreas;
    }

    /**
     * 选中报错任务并重新计算渲染数据
     * @param otask
     */
    public void addSelectedErrorTask(long otask) {
        // Only a new id triggers a recomputation; a duplicate is ignored.
        if (selectedErrorTaskList == null) {
            selectedErrorTaskList = new ArrayList<Long>();
        }
        if (!selectedErrorTaskList.contains(otask)) {
            selectedErrorTaskList.add(otask);
            recaculate(mAMap.getCameraPosition().zoom, false, null);
        }
    }

    /**
     * Clears the list without recomputing, so the old textures stay until the next recaculate.
     */
    public void clearSelectedErrorTasks() {
        if (selectedErrorTaskList != null) {
            selectedErrorTaskList.clear();
        }
    }

    public void removeSelectedErrorTask(long otask) {
        // The long argument boxes to Long, so this removes by value rather than by index, and only
        // a successful removal recomputes.
        if (selectedErrorTaskList.remove(otask)) {
            recaculate(mAMap.getCameraPosition().zoom, false, null);
        }
    }

    /**
     * 在地图上显示/更新错误点
     * @param errorNode
     * @param visible
     */
    public void addErrorNodeMarker(ErrorNodeBean errorNode, boolean visible) {
        // Markers are keyed by the node id as a string. A new node gets a marker whose icon and
        // snippet follow its status, with 1 or 4 using the photo icon. An existing node only has
        // its icon, status object and visibility updated, and keeps its snippet.
        if (errorNode == null) return;

        String nodeId = String.valueOf(errorNode.getNodeId());

        if (!mErrorNodeMap.containsKey(nodeId)) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.setFlat(true);
            markerOption.anchor(0.5f, 0.5f);
            markerOption.draggable(true);
            if (errorNode.getStatus() == 1 || errorNode.getStatus() == 4) {
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.error_node_photo)));
                markerOption.snippet("报错已拍照点");
            } else {
                markerOption.snippet("报错需拍照点");
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.error_node)));
            }
            markerOption.title("图标说明:");
            Marker errorNodeMarker = mAMap.addMarker(markerOption);
            errorNodeMarker.setPosition(errorNode.getLatLng());
            errorNodeMarker.setClickable(true);
            errorNodeMarker.setInfoWindowEnable(true);
            errorNodeMarker.setObject(errorNode.getStatus());
            // put and remove both run under the map's lock.
            synchronized (mErrorNodeMap) {
                mErrorNodeMap.put(nodeId, errorNodeMarker);
            }
            errorNodeMarker.setVisible(visible);
        } else {
            Marker marker = mErrorNodeMap.get(nodeId);
            if (errorNode.getStatus() == 1 || errorNode.getStatus() == 4) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.error_node_photo)));
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.error_node)));
            }
            marker.setObject(errorNode.getStatus());
            marker.setVisible(visible);
        }
    }

    /**
     * Hides the info window before removing the marker from the map and from mErrorNodeMap;
     * exceptions are logged, not thrown.
     */
    public void removeErrorNodeMarker(String nodeId) {
        try {
            if (mErrorNodeMap != null && mErrorNodeMap.containsKey(nodeId)) {
                Marker marker = mErrorNodeMap.get(nodeId);
                if (marker != null) {
                    if (marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    }
                    synchronized (mErrorNodeMap) {
                        mErrorNodeMap.remove(nodeId);
                    }
                    marker.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.i("removeErrorNodeMarker Exception, " + e.getMessage());
        }
    }

    /**
     * Statuses 1 or 4, 3 and 0 each pick an icon and a snippet; any other value uses the plain
     * error icon and appends the number to the snippet. The status is stored as the marker's
     * object.
     */
    public void updateErrorNodeMarker(String nodeId, int status) {
        if (mErrorNodeMap != null && mErrorNodeMap.containsKey(nodeId)) {
            Marker marker = mErrorNodeMap.get(nodeId);
            if (marker != null) {
                if ((status == 1 || status == 4)) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.error_node_photo)));
                    marker.setSnippet("报错已拍照点");
                } else if (status == 3) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.error_node_match)));
                    marker.setSnippet("已匹配可拍照点");
                } else if (status == 0) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.error_node)));
                    marker.setSnippet("报错需拍照点");
                } else {
                    marker.setSnippet("报错需拍照点;" + status);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.error_node)));
                }
                marker.setObject(status);
            }
        }
    }

    /**
     * Hides any open info window before changing visibility, so no window stays open over a hidden
     * marker.
     */
    public void setErrorNodeMarkerVisible(boolean visible) {
        try {
            if (mErrorNodeMap != null) {
                for (Map.Entry<String, Marker> markerEntry : mErrorNodeMap.entrySet()) {
                    Marker errorNodeMarker = markerEntry.getValue();
                    if (errorNodeMarker != null) {
                        if (errorNodeMarker.isInfoWindowShown()) {
                            errorNodeMarker.hideInfoWindow();
                        }
                        errorNodeMarker.setVisible(visible);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.i("setErrorNodeMarkerVisible Exception, " + e.getMessage());
        }
    }

    /**
     * Toggles the info window, returning true after hiding it and false after showing it.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
            return true;
        } else {
            marker.showInfoWindow();
            return false;
        }
    }
}
