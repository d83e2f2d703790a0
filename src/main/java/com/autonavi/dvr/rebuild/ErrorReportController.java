/*
 * Runs the road error report flow during collection: it loads roads and nodes reported earlier,
 * lets the user tap roads to report, matches the current position to a nearby error node, and
 * saves everything on a background thread. initErrorReport must run first, because its runnable
 * fills the history maps and then sets errorReportFlag, which gates both routeSelection and the
 * node matching done in onLocationChanged. routeSelection adds or removes roads in
 * mErrorReportRoadMap and keeps the node markers at their ends in step. report hands the session
 * to reportRunnable, which writes error rows, photos, locks and node states, and then empties the
 * shared maps through onErrorReportFinish. The map is changed only by sending RENDER commands
 * through MsgBoxer.
 */
package com.autonavi.dvr.rebuild;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.view.SurfaceView;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.errorreport.ErrorInfoBean;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.bean.errorreport.ErrorReportPicBean;
import com.autonavi.dvr.bean.errorreport.TaskErrorBean;
import com.autonavi.dvr.bean.task.LockTaskBean;
import com.autonavi.dvr.bean.task.TaskLockResultBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.model.Distance;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.DataCacheManager;
import com.autonavi.dvr.persistence.util.Converts;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.persistence.wrapper.TrackWrapper;
import com.autonavi.dvr.rebuild.camera.CameraManager;
import com.autonavi.dvr.rebuild.camera.ITakePicCallBak;
import com.autonavi.dvr.rebuild.camera.ImageUtil;
import com.autonavi.dvr.rebuild.errorreport.LockErrorTaskBiz;
import com.autonavi.dvr.rebuild.inter.PreviewCallBack;
import com.autonavi.dvr.rebuild.model.CollectData;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.utils.DvMath;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.GetDistanceUtil;
import com.autonavi.dvr.utils.RoadConnectionUtil;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.TaskCollections;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

public class ErrorReportController extends AbstractTaskController {
    private static final int STATE_LOCK = 1;
    /**
     * STATE_UNLOCK is the status given to every ErrorNodeBean created here, and it is the isLocked
     * value that loadTaskDataByNode leaves unchanged.
     */
    private static final int STATE_UNLOCK = 0;
    /**
     * Upper bound on a distance from DvMath.getPoint2LineMinDist, in whatever unit it returns. It
     * decides whether a road is near enough to match the current position, and whether a tapped
     * road with no connected error road is near enough to report.
     */
    private static final int MATCH_NODE_DISTANCE = 500;
    private static final int TASK_ERROR_DISTANCE = 500;
    private static final int HASHMAP_INIT_VALUE_16 = 16;

    /**
     * 日志类实例
     */
    static final LogBiz LOG_BIZ = new LogBiz("ErrorReportController");
    /**
     * The location fields are volatile because onLocationChanged writes them while the pool thread
     * reads them in reportRunnable and saveErrorReportPoint; mLocation drives matching and tap
     * checks, and mOriginLocation is stored with each photo's track point.
     */
    private volatile Location mLocation;
    private volatile Location mOriginLocation;
    /**
     * Stays -1 until the first location update, and is then passed unchanged to saveTrackData for
     * every photo.
     */
    private volatile int mSatelliteCount = -1;
    /**
     * Roads selected in this session, keyed by road id as a string; read by matching, the
     * connection checks and all save steps, and emptied by onErrorReportFinish.
     */
    private ConcurrentHashMap<String, LineTask> mErrorReportRoadMap = new ConcurrentHashMap<>(HASHMAP_INIT_VALUE_16);

    /**
     * Road ids in the order they were selected; only the last entry may be tapped again to
     * unselect it, so roads are removed in reverse order of selection.
     */
    private List<String> mErrorRoadList = new ArrayList<>();

    /**
     * Package id string mapped to road id string mapped to task, holding tasks already flagged as
     * error tasks; built by initErrorReportRunnable and used to reject roads reported before and
     * to test connections.
     */
    Map<String, Map<String, LineTask>> mHistoryErrorReportRoadMap = new ConcurrentHashMap<>();

    /**
     * The road that matchErrorNode last chose, from either selected or reported roads;
     * saveErrorReportPoint ties the photo records to it, and saveTaskError needs it to be
     * non-null.
     */
    LineTask mCurrentLineTask;

    /**
     * Error nodes created at the ends of selected roads by the select and unselect handlers, keyed
     * by node id string; they are saved by saveErrorNode.
     */
    private ConcurrentHashMap<String, ErrorNodeBean> mErrorNodeList = new ConcurrentHashMap<>();

    /**
     * The node matched to the current position; it may be the same object as an entry of either
     * node map, or a fresh bean held only here.
     */
    ErrorNodeBean mCurrentMatchErrorNode;

    /**
     * Nodes read from storage for pids; initErrorReportRunnable replaces the whole map, and
     * updateHistoryErrorNode writes it back.
     */
    ConcurrentHashMap<String, ErrorNodeBean> mHistoryErrorNodeList = new ConcurrentHashMap<>();

    /**
     * The previous match, kept so that its marker can be restored or removed when matching moves
     * to a different node.
     */
    private ErrorNodeBean mLastMatchErrorNode;

    /**
     * Created lazily by initErrorReport or report, and shared by the load and save runnables.
     */
    private ThreadPoolExecutor threadPoolExecutor;

    /**
     * False until history has loaded, and set false again when a save starts or the session is
     * cleared; while it is false no matching happens and taps are refused.
     */
    volatile boolean errorReportFlag = false;

    /**
     * Distance from the current position to the road accepted by the latest tap search, exposed
     * through getReportDistance.
     */
    private float reportDistance;

    /**
     * Report inputs that report stores for reportRunnable to read on the pool thread; mBitmapList
     * being non-empty is what lets nodes be saved with status 1.
     */
    private List<ErrorReportPicBean> mBitmapList;

    private int mErrorType;

    private String mDesc;

    boolean isTaskPicture;

    /**
     * Taken from each location update and written into every lock row built by lockTasks.
     */
    private int mTaskClass;

    /**
     * Package ids from the latest location update, used by initErrorReportRunnable to load stored
     * error nodes.
     */
    long[] pids;

    /**
     * Package of the roads in this session; any value of 0 or below means none has been chosen
     * yet, and the tap searches refuse roads from any other package once it is set.
     */
    long mCurrentPid;

    public ErrorNodeBean getMatchErrorNode() {
        return mCurrentMatchErrorNode;
    }

    public ConcurrentHashMap<String, LineTask> getmErrorReportRoadMap() {
        return mErrorReportRoadMap;
    }

    public float getReportDistance() {
        return reportDistance;
    }

    public ErrorReportController(Context context, SurfaceView surfaceView) {
        super(context, surfaceView);
    }

    @Override
    public void onLocationChanged(Location location, Location originLocation,
                                  TaskExecuteIntentData taskExecuteIntentData, int satellitesCount) {
        // Caches the position and task details that later steps read, and re-runs node matching
        // only once errorReportFlag is set, so nothing is matched before the history maps exist.
        // initErrorReportRunnable reads pids, so it sees whatever the latest update stored.
        mLocation = location;
        mOriginLocation = originLocation;
        mTaskClass = taskExecuteIntentData.getTaskClass();
        mSatelliteCount = satellitesCount;
        pids = taskExecuteIntentData.getPids();
        if (errorReportFlag) {
            matchErrorNode();
        }
    }

    public void camera(final PreviewCallBack back) {
        // Takes a single preview frame: the callback turns the raw data into a Bitmap, through
        // ImageUtil for YUV and as a JPEG decode otherwise, passes it to back and then
        // unregisters, so only the first decoded frame is delivered.
        cameraManager.cameraFocus();
        cameraManager.setTakeMode(CameraManager.TakePictureMode.PREVIEW);
        cameraManager.registerCallBack(new ITakePicCallBak() {
            @Override
            public void getPicData(byte[] jpegData, int msgWhat, int msgArg1, CameraManager.PictureDataFormat pictureDataFormat) {
                LOG_BIZ.i(">>>>>>>>>>>>>>>> getPicData PictureDataFormat :" + pictureDataFormat);
                Bitmap bitmap;
                if (pictureDataFormat == CameraManager.PictureDataFormat.YUV) {
                    bitmap = ImageUtil.yuvImage2Bitmap(jpegData, msgWhat, msgArg1);
                } else {
                    bitmap = BitmapFactory
                            .decodeByteArray(jpegData, 0, jpegData.length);
                }
                // A frame that decodes to null leaves the callback registered, so the next frame
                // gets another try.
                if (bitmap != null) {
                    back.callback(bitmap);
                    cameraManager.unregister();
                }
            }
        });
    }

    /**
     * 预览、加载collect状态
     */
    public void preview() {
       CameraManager.getInstance().initCamera(mSurfaceView);
    }

    private Runnable initErrorReportRunnable = new Runnable() {
        // Runs on the pool thread. It rebuilds the reported-road history from the in-memory task
        // lists and loads stored nodes, and only then sets errorReportFlag, so selection and
        // matching never see half-built maps.
        @Override
        public void run() {
            // 预加载已经上报的任务
            List<ConcurrentHashMap<String, LineTask>> taskList = RoadWrapper.getTasks();
            if (taskList != null && taskList.size() > 0) {
                // Each map is treated as one package: pidStr ends as the pid of the last entry
                // visited, and the package is recorded only if at least one task is an error task.
                // Example: a map holding roads 11 and 12, where only 12 is flagged, gives the
                // history entry pid mapped to {"12": task}.
                for (ConcurrentHashMap<String, LineTask> map : taskList) {
                    String pidStr = null;
                    Map<String, LineTask> errorMap = new HashMap<>(HASHMAP_INIT_VALUE_16);
                    for (Map.Entry<String, LineTask> entry : map.entrySet()) {
                        LineTask lineTask = entry.getValue();
                        pidStr = String.valueOf(lineTask.getPid());
                        if (lineTask.isErrorTask()) {
                            String roadIdStr = String.valueOf(lineTask.getRoadId());
                            errorMap.put(roadIdStr, lineTask);
                        }
                    }
                    if (pidStr != null && errorMap.size() > 0) {
                        mHistoryErrorReportRoadMap.put(pidStr, errorMap);
                    }
                }
            }

            // 之前报错过的节点
            mHistoryErrorNodeList = DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                    .getErrorNodes(pids);
            errorReportFlag = true;
        }
    };

    /**
     * 初始化报错
     */
    public void initErrorReport() {
        // The pool has two threads and a queue of two, with DiscardOldestPolicy. If a fifth task
        // arrives while two run and two wait, the oldest waiting task is dropped silently instead
        // of an exception being thrown. Every call submits the load again, so calling this a
        // second time reloads the history.
        if (threadPoolExecutor == null) {
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setName("ErrorReport_Thread").build();
            threadPoolExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(2), threadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            threadPoolExecutor.submit(initErrorReportRunnable);
        } else {
            threadPoolExecutor.submit(initErrorReportRunnable);
        }
    }

    /**
     * 加载与报错任务起点、终点相连的任务
     *
     * @param pid
     * @param lineTask
     * @param fromNodeTasks 报错点处于起点
     * @param toNodeTasks   报错点处于终点
     */
    private void loadTaskDataByNode(long pid, LineTask lineTask, List<LineTask> fromNodeTasks, List<LineTask> toNodeTasks) {
        // Puts the tasks of package pid whose roads touch lineTask's end nodes into the two lists
        // supplied by the caller. Nothing is added when the package road file is missing, when the
        // wrapper is null, or when no roads or task rows come back.
        long startTime = System.currentTimeMillis();
        if (FileUtil.isPackageRoadExist(String.valueOf(pid), CEApplication.mContext)) {
            // The package road database is opened before the wrapper is fetched, so that
            // getRoadByNode reads this package's roads.
            DataCacheManager.getInstance(CEApplication.mContext).initRoadDB(String.valueOf(pid));
            RoadWrapper wrapper = DataManager.getInstance(CEApplication.mContext).getRoadWrapper();
            if (wrapper == null) {
                return;
            }
            List<RoadBean> roadList = wrapper.getRoadByNode(lineTask.getFromNode(), lineTask.getToNode(), lineTask.getRoadId(), String.valueOf(pid));
            List<TaskDataBean> list = null;
            if (roadList != null && roadList.size() > 0) {
                // Builds a comma-separated gid list and drops the trailing comma with substring;
                // for example, gids 5 and 9 become "5,9".
                StringBuffer gids = new StringBuffer();
                LOG_BIZ.i("loadTaskDataByNode roadList.size() = " + roadList.size());
                for (RoadBean roadBean : roadList) {
                    gids.append(roadBean.getGid() + ",");
                }
                String s1 = gids.toString();
                list = DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                        .getOfflineDataByGids(pid, s1.substring(0, s1.length() - 1));
            }
            if (list != null && list.size() > 0) {
                LOG_BIZ.i("loadTaskDataByNode List<TaskDataBean> list.size() = " + list.size());
                // 根据锁定状态调整任务方向
                Map<String, TaskLockBean> lockMap = DataManager.getInstance(CEApplication.mContext).
                        getCommonWrapper().getTaskLockByPid(pid);
                for (TaskDataBean bean : list) {
                    // Flips taskDir from 1 to 2 or from 2 to 1 when isLocked is 1 or 2; an
                    // isLocked value of 0 or 3 leaves the stored direction as it is.
                    if (bean != null && bean.getIsLocked() != STATE_UNLOCK && bean.getIsLocked() != 3) {
                        switch (bean.getIsLocked()) {
                            case 1:
                                bean.setTaskDir(2);
                                break;
                            case 2:
                                bean.setTaskDir(1);
                                break;
                        }
                    }
                    // A lock row for the road overrides the step above by flipping from the lock
                    // row's own taskDir in the same way; any other lock direction leaves the bean
                    // as it was.
                    if (bean != null && lockMap.containsKey(String.valueOf(bean.getRoadId()))) {
                        TaskLockBean taskLockBean = lockMap.get(String.valueOf(bean.getRoadId()));
                        switch (taskLockBean.getTaskDir()) {
                            case 1:
                                bean.setTaskDir(2);
                                break;
                            case 2:
                                bean.setTaskDir(1);
                                break;
                        }
                    }
                    LineTask newLineTask = Converts.taskDataBeanToLineTaskAll(bean);
                    if (newLineTask == null) {
                        continue;
                    }
                    // Copies the from and to node ids from the road row whose gid equals the
                    // task's road id, so that the end-node comparison below works on the road
                    // network.
                    for (RoadBean roadBean : roadList) {
                        if (roadBean.getGid() == newLineTask.getRoadId()) {
                            newLineTask.setFromNode(roadBean.getFnode());
                            newLineTask.setToNode(roadBean.getTnode());
                        }
                    }
                    // A task touching lineTask's from node goes into fromNodeTasks, and only tasks
                    // that do not touch it are tested against the to node. A task sharing both
                    // ends is therefore counted once, on the from side.
                    if (lineTask.getFromNode() == newLineTask.getFromNode() || lineTask.getFromNode() == newLineTask.getToNode()) {
                        fromNodeTasks.add(newLineTask);
                    } else if (lineTask.getToNode() == newLineTask.getFromNode() || lineTask.getToNode() == newLineTask.getToNode()) {
                        toNodeTasks.add(newLineTask);
                    }
                }
            }
        }
        LOG_BIZ.i("loadTaskDataByNode time = " + (System.currentTimeMillis() - startTime));
    }

    public void clear() {
        // Cancels the session: it clears the selection drawing, fixes the matched node's marker,
        // removes session node markers, and then empties all state.
        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_CANCEL, 0, 0, null);
        // A matched node held in neither map was only a temporary marker, so it is removed. A
        // history node is removed when its status is 4 (occupied, per the existing comment) and is
        // otherwise returned to the status saved in its backup.
        if (mCurrentMatchErrorNode != null && !mErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId())) &&
                !mHistoryErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId()))) { // 已报错的节点没在已占用的节点列表中
            // 从地图上移除该节点
            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0, String.valueOf(mCurrentMatchErrorNode.getNodeId()));
        } else if (mCurrentMatchErrorNode != null && mHistoryErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId()))) {
            ErrorNodeBean historyNodeBean = mHistoryErrorNodeList.get(String.valueOf(mCurrentMatchErrorNode.getNodeId()));
            if (historyNodeBean.getStatus() == 4) {
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0, String.valueOf(mCurrentMatchErrorNode.getNodeId()));
            } else {
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_UPDATE,
                        mCurrentMatchErrorNode.getStatusBackup(), 0, String.valueOf(mCurrentMatchErrorNode.getNodeId()));
            }
        }
        // Every session node marker is removed, because these nodes were never saved.
        if (mErrorNodeList != null && mErrorNodeList.size() > 0) {
            for (Map.Entry<String, ErrorNodeBean> entry : mErrorNodeList.entrySet()) {
                ErrorNodeBean errorNodeBean = entry.getValue();
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0, String.valueOf(errorNodeBean.getNodeId()));
            }
        }

        // History nodes stay on the map except those marked 4 during this session.
        if (mHistoryErrorNodeList != null && mHistoryErrorNodeList.size() > 0) {
            for (Map.Entry<String, ErrorNodeBean> entry : mHistoryErrorNodeList.entrySet()) {
                ErrorNodeBean errorNodeBean = entry.getValue();
                // 本次报错点占用的错误点
                if (errorNodeBean.getStatus() == 4) {
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0, String.valueOf(errorNodeBean.getNodeId()));
                }
            }
        }
        // The flag is cleared before the maps are emptied, so location updates stop matching
        // against collections that are being reset.
        errorReportFlag = false;
        onErrorReportFinish();
    }

    /**
     * 本次报错过程结束后执行清理数据操作
     */
    public void onErrorReportFinish() {
        // Resets every session collection together with the matched node and task, and sets
        // mCurrentPid to -1 so the next selection may pick any package. It runs from clear and
        // from reportRunnable's finally block. Because the history maps are emptied too,
        // initErrorReport has to run again before another session.
        if (mErrorReportRoadMap != null) {
            mErrorReportRoadMap.clear();
        }

        if (mErrorRoadList != null) {
            mErrorRoadList.clear();
        }

        if (mErrorNodeList != null) {
            mErrorNodeList.clear();
        }

        if (mHistoryErrorReportRoadMap != null) {
            mHistoryErrorReportRoadMap.clear();
        }

        if (mHistoryErrorNodeList != null) {
            mHistoryErrorNodeList.clear();
        }

        mCurrentMatchErrorNode = null;
        mCurrentLineTask = null;
        mLastMatchErrorNode = null;
        mCurrentPid = -1;
    }

    public void closeCamera() {
       cameraManager.stop();
    }

    private void matchErrorNode() {
        // Picks the selected or reported road nearest the current position, within
        // MATCH_NODE_DISTANCE, and turns that road's end nearer the position into the current
        // error node, then updates the markers.
        com.amap.api.maps.model.LatLng myLocation =
                new com.amap.api.maps.model.LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        boolean matched = false;
        LineTask lineTask = null;
        double distance = Double.MAX_VALUE;
        // Both maps are scanned with one running minimum, so a reported road wins only when it is
        // strictly closer. Example: a selected road at 120 and a history road at 80 give the
        // history road; roads at 600 match nothing.
        for (Map.Entry<String, LineTask> entry : mErrorReportRoadMap.entrySet()) {
            LineTask task = entry.getValue();
            if (task == null || task.getGeom() == null) {
                continue;
            }
            Distance distance2 = DvMath.getPoint2LineMinDist(myLocation.longitude, myLocation.latitude, task.getGeom());
            if (distance2 != null) {
                if (distance2.getfDistance() < distance && distance2.getfDistance() < MATCH_NODE_DISTANCE) {
                    distance = distance2.getfDistance();
                    lineTask = task;
                }
            }
        }

        for (Map.Entry<String, Map<String, LineTask>> entry : mHistoryErrorReportRoadMap.entrySet()) {
            Map<String, LineTask> taskList = entry.getValue();
            for (Map.Entry<String, LineTask> entry2 : taskList.entrySet()) {
                LineTask task = entry2.getValue();
                if (task == null || task.getGeom() == null) {
                    continue;
                }
                Distance distance2 = DvMath.getPoint2LineMinDist(myLocation.longitude, myLocation.latitude, task.getGeom());
                if (distance2 != null) {
                    if (distance2.getfDistance() < distance && distance2.getfDistance() < MATCH_NODE_DISTANCE) {
                        distance = distance2.getfDistance();
                        lineTask = task;
                    }
                }
            }
        }

        // When no road is near enough, nothing changes and the previous match and its marker stay
        // as they are.
        if (lineTask != null) {
            String pStartNodeId = String.valueOf(lineTask.getFromNode());
            String pEndNodeId = String.valueOf(lineTask.getToNode());
            PointD pointD1 = lineTask.getGeom().get(0);
            PointD pointD2 = lineTask.getGeom().get(lineTask.getGeom().size() - 1);
            // Location degrees are multiplied by 3600 to compare with geometry points whose X and
            // Y hold longitude and latitude in that scaled unit; new nodes below divide by 3600 to
            // get degrees back.
            double startDis = GetDistanceUtil.getDistance(mLocation.getLatitude() * 3600, mLocation.getLongitude() * 3600, pointD1.getY(), pointD1.getX());
            double endDis = GetDistanceUtil.getDistance(mLocation.getLatitude() * 3600, mLocation.getLongitude() * 3600, pointD2.getY(), pointD2.getX());
            // The nearer end is preferred, but a node already stored at the far end beats creating
            // a new one; each end is looked up in the session map before the history map. Example:
            // start 30, end 200, with only the end node in history, gives that history node. Each
            // chosen node backs up its status so it can be restored later.
            if (startDis < endDis) {
                if (mErrorNodeList.containsKey(pStartNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mErrorNodeList.get(pStartNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                } else if (mHistoryErrorNodeList.containsKey(pStartNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mHistoryErrorNodeList.get(pStartNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                } else if (mErrorNodeList.containsKey(pEndNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mErrorNodeList.get(pEndNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                } else if (mHistoryErrorNodeList.containsKey(pEndNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mHistoryErrorNodeList.get(pEndNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                }
            } else {
                if (mErrorNodeList.containsKey(pEndNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mErrorNodeList.get(pEndNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                } else if (mHistoryErrorNodeList.containsKey(pEndNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mHistoryErrorNodeList.get(pEndNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                } else if (mErrorNodeList.containsKey(pStartNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mErrorNodeList.get(pStartNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                } else if (mHistoryErrorNodeList.containsKey(pStartNodeId)) {
                    matched = true;
                    mCurrentMatchErrorNode = mHistoryErrorNodeList.get(pStartNodeId);
                    mCurrentMatchErrorNode.setStatusBackup(mCurrentMatchErrorNode.getStatus());
                }
            }

            // With no stored node at either end, a new unlocked node is built at the nearer end
            // with backup 0. It is not put into mErrorNodeList, so it exists only as
            // mCurrentMatchErrorNode until saveErrorNode adds it.
            if (!matched) {
                if (startDis < endDis) {
                    mCurrentMatchErrorNode = new ErrorNodeBean(lineTask.getFromNode(), STATE_UNLOCK,
                            pointD1.getX() / 3600, pointD1.getY() / 3600, lineTask.getPid());
                    mCurrentMatchErrorNode.setStatusBackup(0);
                } else {
                    mCurrentMatchErrorNode = new ErrorNodeBean(lineTask.getToNode(), STATE_UNLOCK,
                            pointD2.getX() / 3600, pointD2.getY() / 3600, lineTask.getPid());
                    mCurrentMatchErrorNode.setStatusBackup(0);
                }
            }

            mCurrentLineTask = lineTask;

            // When the match has moved to another node, the old marker returns to its backed-up
            // status if that node is stored in either map; otherwise it is removed, since it was
            // only a temporary match.
            if (mLastMatchErrorNode != null && mLastMatchErrorNode.getNodeId() != mCurrentMatchErrorNode.getNodeId()) { // 区分是节点移动了，还是重复匹配的节点
                if (mErrorNodeList.containsKey(String.valueOf(mLastMatchErrorNode.getNodeId())) ||
                        mHistoryErrorNodeList.containsKey(String.valueOf(mLastMatchErrorNode.getNodeId()))) { // 错误节点已经在已选中的错误任务列表中
                    // 恢复节点之前的状态
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_UPDATE,
                            mLastMatchErrorNode.getStatusBackup(), 0, String.valueOf(mLastMatchErrorNode.getNodeId()));
                } else { // 错误节点没在已选中的错误任务列表中
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0, String.valueOf(mLastMatchErrorNode.getNodeId()));
                }
            }

            // The marker is added and then updated to status 3, which the existing comment ties to
            // selection; matching the same node again just repeats both commands.
            mLastMatchErrorNode = mCurrentMatchErrorNode;
            if (mCurrentMatchErrorNode != null) { // 地图上添加新的错误点
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, mCurrentMatchErrorNode);
                // 选中错误节点任务
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_UPDATE, 3, 0, mCurrentMatchErrorNode.getNodeId());
            }
        }
    }

    public void routeSelection(LatLng latLng) {
        // Taps made before the history has loaded only show a wait toast.
        if (!errorReportFlag) {
            LOG_BIZ.i("routeSelection errorReportFlag = false ");
            ShowSingleToastUtil.getInstance().showTextToast("请稍候,正在初始化报错.", CEApplication.mContext);
            return;
        }
        // mLocation is read here, so a location update must have arrived before the first tap that
        // gets past the flag check.
        com.amap.api.maps.model.LatLng myLatLng = new com.amap.api.maps.model.LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        // The road search runs first and the task-line search is the fallback. Both return null
        // after showing a toast when a rule refuses the tap, and both may set mCurrentPid and
        // reportDistance as a side effect.
        LineTask lineTask = searchRoad2ErrorReport(latLng, myLatLng);
        if (lineTask == null) {
            lineTask = searchTaskLink2ErrorReport(latLng, myLatLng);
        }
        if (lineTask != null) { // 找到了该任务
            LOG_BIZ.i("routeSelection selectedTasks !=null ");
            if (mErrorReportRoadMap == null) {
                mErrorReportRoadMap = new ConcurrentHashMap<>(16);
            }
            String key = String.valueOf(lineTask.getRoadId());
            long roadId = lineTask.getRoadId();
            List<Long> roadIds = new ArrayList<>();
            roadIds.add(roadId);
            // Unselect branch: the searches only let through an already-selected road when it is
            // the last one selected. The matched node is dropped if it lies at an end of this road
            // and is not held in mErrorNodeList.
            if (mErrorReportRoadMap.get(key) != null) { // 选中一次,在取消一次
                mErrorReportRoadMap.remove(key);
                mErrorRoadList.remove(key);

                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_UNSELECT, 0, 0, roadId);

                if (mCurrentMatchErrorNode != null && (mCurrentMatchErrorNode.getNodeId() == lineTask.getFromNode() || mCurrentMatchErrorNode.getNodeId() == lineTask.getToNode()) &&
                        !mErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId()))) { // 当前选择的节点不是已选择的节点
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0, String.valueOf(mCurrentMatchErrorNode.getNodeId()));
                    mCurrentMatchErrorNode = null;
                }

                dealErrorNodeUnSelect(lineTask);

                // Once the selection is empty, the package lock is released, so a road from
                // another package can be picked next.
                if (mErrorReportRoadMap.size() <= 0) {
                    mCurrentPid = -1;
                }
            } else { // 新选中一条错误任务
                // Select branch: the road is appended to both the map and the order list before
                // the end-node markers are worked out, because the neighbour checks read
                // mErrorReportRoadMap.
                mErrorReportRoadMap.put(key, lineTask);
                mErrorRoadList.add(key);

                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_SELECT, 0, 0, roadId);
                dealErrorNodeOnSelect(lineTask);

                LOG_BIZ.i("Select lineTask = " + lineTask.getRoadId());
            }
        }
    }

    private LineTask searchTaskLink2ErrorReport(LatLng touchPoint, com.amap.api.maps.model.LatLng myLatLng) {
        // Fallback search over task lines: it picks the task whose geometry is nearest the tap,
        // within 10 units, and then applies the same acceptance rules as searchRoad2ErrorReport.
        double distance = Double.MAX_VALUE;
        LineTask result = null;
        List<ConcurrentHashMap<String, LineTask>> taskList = RoadWrapper.getTasks();
        for (ConcurrentHashMap<String, LineTask> map : taskList) {
            for (Map.Entry<String, LineTask> entry : map.entrySet()) {
                String ky = entry.getKey();
                LineTask lineTask = entry.getValue();
                if (lineTask == null || lineTask.getGeom() == null) {
                    continue;
                }
                Distance distance1 = DvMath.getPoint2LineMinDist(touchPoint.longitude, touchPoint.latitude, lineTask.getGeom());
                if (distance1 != null) {
                    float tempDis = distance1.getfDistance();
                    if (tempDis <= 10.0F) {
                        if (tempDis < distance) {
                            distance = tempDis;
                            result = lineTask;
                        }
                    }
                }

            }
        }

        // 判断是否可以报错
        if (result != null) {
            // The distance from the user to the chosen road is stored in reportDistance before any
            // rule can refuse the road.
            Distance distance2 = DvMath.getPoint2LineMinDist(myLatLng.longitude, myLatLng.latitude, result.getGeom());
            reportDistance = distance2.getfDistance();

            Map<String, LineTask> historyTaskMap = mHistoryErrorReportRoadMap.get(String.valueOf(result.getPid()));

            // With nothing selected and nothing reported in this package, the road must lie within
            // MATCH_NODE_DISTANCE of the user. Otherwise it must connect to a selected or reported
            // road. An unconnected road passes only if it is itself selected, or nothing is
            // selected, and it is near enough.
            if (mErrorReportRoadMap.size() <= 0 && (historyTaskMap == null || historyTaskMap.size() <= 0)) { // 该包没有报错过的任务
                if (distance2.getfDistance() > MATCH_NODE_DISTANCE) { // 距离太远，不可报错
                    ShowSingleToastUtil.getInstance().showTextToast("请上报附近的任务,或者跟已经报错的任务相连!", CEApplication.mContext);
                    return null;
                }
            } else { // 该包中已经报错过任务, 判断是否跟已报错的任务连接起来了
                int c1 = RoadConnectionUtil.isConnectToErrorTask(result, mErrorReportRoadMap);
                int c2 = RoadConnectionUtil.isConnectToErrorTask(result, historyTaskMap);

                int ret = c1 + c2;
                if (ret <= 0) {
                    if (mErrorReportRoadMap.size() > 0 && !mErrorReportRoadMap.containsKey(String.valueOf(result.getRoadId()))) { // 不是已选择的任务连接
                        ShowSingleToastUtil.getInstance().showTextToast("请上报附近的任务,或者跟已经报错的任务相连!", CEApplication.mContext);
                        return null;
                    }
                    if (distance2.getfDistance() > MATCH_NODE_DISTANCE) { // 距离太远，不可报错
                        ShowSingleToastUtil.getInstance().showTextToast("请上报附近的任务,或者跟已经报错的任务相连!", CEApplication.mContext);
                        return null;
                    }
                }
            }

            // A selected road may be tapped again only if it is the tail of mErrorRoadList.
            // Example: after selecting A and then B, tapping A is refused until B is unselected. A
            // road already reported in history is refused outright.
            if (mErrorReportRoadMap.get(String.valueOf(result.getRoadId())) != null) { // 已选中的任务
                if (mErrorRoadList != null && mErrorRoadList.size() > 0 && !mErrorRoadList.get(mErrorRoadList.size() - 1).equals(String.valueOf(result.getRoadId()))) { // 最后一次选中的不是该任务
                    ShowSingleToastUtil.getInstance().showTextToast("请先取消最后选中的报错路段!", CEApplication.mContext);
                    return null;
                }
            } else if (historyTaskMap != null && historyTaskMap.containsKey(String.valueOf(result.getRoadId()))) { // 已经报错的任务
                ShowSingleToastUtil.getInstance().showTextToast("已经报错的任务，不能再次选择报错!", CEApplication.mContext);
                return null;
            }

            // The first accepted road fixes mCurrentPid, and later roads from another package are
            // refused. This is set during the search, before routeSelection adds the road.
            if (mCurrentPid > 0) { // 已选中过任务
                if (result.getPid() != mCurrentPid) {
                    ShowSingleToastUtil.getInstance().showTextToast("不能一次选多个包的任务报错!", CEApplication.mContext);
                    return null;
                }
            } else {
                mCurrentPid = result.getPid();
            }
        }
        return result;
    }

    /**
     * @param touchPoint 触摸点
     * @return
     */
    private LineTask searchRoad2ErrorReport(LatLng touchPoint, com.amap.api.maps.model.LatLng myLatLng) {
        // Finds the road nearest the tap, within 10 units, in the loaded road set, and maps it to
        // a downloaded task through TaskCollections. With no package chosen, it takes the first
        // task for that road. With a package chosen, it takes that package's non-error task, the
        // last such one in the list.
        double distance = Double.MAX_VALUE;
        LineTask result = null;
        for (Map.Entry<Long, RoadBean> entry : RoadWrapper.getRoads().entrySet()) {
            RoadBean roadBean = entry.getValue();
            if (roadBean == null || roadBean.getGeom() == null) {
                continue;
            }
            Distance distance1 = DvMath.getPoint2LineMinDist(touchPoint.longitude, touchPoint.latitude,
                    roadBean.getGeom());
            if (distance1 != null) {
                float tempDis = distance1.getfDistance();
                if (tempDis <= 10.0F) {
                    // distance moves to every nearer road, but result changes only when that road
                    // yields a usable task, so a nearer road without one keeps the earlier result.
                    if (tempDis < distance) {// 在当前的基础上取更小的值
                        distance = tempDis;
                        List<String> taskList = TaskCollections.getTaskListKeysByRoadId(
                                RoadWrapper.getTasks(),
                                roadBean.getGid());
                        if (taskList != null) {
                            for (String s : taskList) {
                                LineTask lineTask = RoadWrapper.getTask(s);
                                // 只在已下载的任务中查找
                                if (mCurrentPid > 0) {
                                    if (lineTask.getPid() == mCurrentPid && !lineTask.isErrorTask()) {
                                        result = lineTask; // 当前focus的道路
                                    }
                                } else {
                                    result = lineTask; // 当前focus的道路
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // 判断是否可以报错
        if (result != null) {

            // The checks below follow the same rules and order as in searchTaskLink2ErrorReport,
            // so a change to one should be made in both.
            Map<String, LineTask> historyTaskMap = mHistoryErrorReportRoadMap.get(String.valueOf(result.getPid()));

            Distance distance2 = DvMath.getPoint2LineMinDist(myLatLng.longitude, myLatLng.latitude, result.getGeom());
            reportDistance = distance2.getfDistance();

            if (mErrorReportRoadMap.size() <= 0 && (historyTaskMap == null || historyTaskMap.size() <= 0)) { // 该包没有报错过的任务
                if (distance2.getfDistance() > MATCH_NODE_DISTANCE) { // 距离太远，不可报错
                    ShowSingleToastUtil.getInstance().showTextToast("请上报附近的任务,或者跟已经报错的任务相连!", CEApplication.mContext);
                    return null;
                }
            } else { // 该包中已经报错过任务, 判断是否跟已报错的任务连接起来了
                int c1 = RoadConnectionUtil.isConnectToErrorTask(result, mErrorReportRoadMap);
                int c2 = RoadConnectionUtil.isConnectToErrorTask(result, historyTaskMap);

                int ret = c1 + c2;
                if (ret <= 0) {
                    if (mErrorReportRoadMap.size() > 0 && !mErrorReportRoadMap.containsKey(String.valueOf(result.getRoadId()))) { // 不是已选择的任务连接
                        ShowSingleToastUtil.getInstance().showTextToast("请上报附近的任务,或者跟已经报错的任务相连!", CEApplication.mContext);
                        return null;
                    }

                    if (distance2.getfDistance() > MATCH_NODE_DISTANCE) { // 距离太远，不可报错
                        ShowSingleToastUtil.getInstance().showTextToast("请上报附近的任务,或者跟已经报错的任务相连!", CEApplication.mContext);
                        return null;
                    }
                }
            }

            if (mErrorReportRoadMap.get(String.valueOf(result.getRoadId())) != null) { // 已选中的任务
                if (mErrorRoadList != null && mErrorRoadList.size() > 0 && !mErrorRoadList.get(mErrorRoadList.size() - 1).equals(String.valueOf(result.getRoadId()))) { // 最后一次选中的不是该任务
                    ShowSingleToastUtil.getInstance().showTextToast("请先取消最后选中的报错路段!", CEApplication.mContext);
                    return null;
                }
            } else if (historyTaskMap != null && historyTaskMap.containsKey(String.valueOf(result.getRoadId()))) { // 已经报错的任务
                ShowSingleToastUtil.getInstance().showTextToast("已经报错的任务，不能再次选择报错!", CEApplication.mContext);
                return null;
            }

            if (mCurrentPid > 0) { // 已选中过任务
                if (result.getPid() != mCurrentPid) {
                    ShowSingleToastUtil.getInstance().showTextToast("不能一次选多个包的任务报错!", CEApplication.mContext);
                    return null;
                }
            } else {
                mCurrentPid = result.getPid();
            }
        }
        return result;
    }

    private void dealErrorNodeOnSelect(LineTask lineTask) {
        // After a road is added, each end becomes an error node only if some neighbouring task is
        // neither selected nor reported: such an end gets a new session node, or its history
        // node's marker re-added. An end whose neighbours are all covered loses its session node,
        // or its non-1, non-4 history node is set to 2 and its marker removed. Ends with no
        // neighbours are left alone.
        try {
            List<LineTask> fNodeTasks = new ArrayList<>();
            List<LineTask> tNodeTasks = new ArrayList<>();

            loadTaskDataByNode(lineTask.getPid(), lineTask, fNodeTasks, tNodeTasks);

            LOG_BIZ.i("dealErrorNodeOnSelect fNodeTasks.size = " + fNodeTasks.size());
            LOG_BIZ.i("dealErrorNodeOnSelect tNodeTasks.size = " + tNodeTasks.size());

            Map<String, LineTask> taskErrorMap = mHistoryErrorReportRoadMap.get(String.valueOf(lineTask.getPid()));
            if (taskErrorMap == null) {
                taskErrorMap = new HashMap<>(HASHMAP_INIT_VALUE_16);
            }
            // Example: if every task at the from node is already selected, noTask stays true and
            // that node's marker is removed; one unselected neighbour is enough to keep or create
            // it, and the break stops at the first one found.
            if (fNodeTasks.size() > 0) {
                boolean noTask = true;
                for (LineTask task : fNodeTasks) {
                    // 仍有任务与报错任务连接
                    if (!mErrorReportRoadMap.containsKey(String.valueOf(task.getRoadId())) &&
                            !taskErrorMap.containsKey(String.valueOf(task.getRoadId()))) { // 不是已选择的任务连接, 也不是已报错的任务连接
                        noTask = false;

                        if (!mErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode())) &&
                                !mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode()))) {
                            PointD pointD = lineTask.getGeom().get(0);
                            ErrorNodeBean errorNodeBean = new ErrorNodeBean(lineTask.getFromNode(), STATE_UNLOCK,
                                    pointD.getX() / 3600, pointD.getY() / 3600, lineTask.getPid());
                            // 地图上添加新的错误点
                            if (mErrorNodeList.putIfAbsent(String.valueOf(lineTask.getFromNode()), errorNodeBean) == null) {
                                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                            }
                        } else if (mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode()))) { // 错误节点是历史报错节点
                            ErrorNodeBean errorNodeBean = mHistoryErrorNodeList.get(String.valueOf(lineTask.getFromNode()));
                            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                        }
                        break;
                    }
                }
                if (noTask) {
                    if (mErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode()))) {
                        mErrorNodeList.remove(String.valueOf(lineTask.getFromNode()));
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                String.valueOf(lineTask.getFromNode()));
                    } else if (mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode()))) { // 错误节点是历史报错节点
                        ErrorNodeBean historyError = mHistoryErrorNodeList.get(String.valueOf(lineTask.getFromNode()));
                        // The status is backed up before it is changed to 2, so clear and
                        // matchErrorNode can restore the earlier look of the marker.
                        historyError.setStatusBackup(historyError.getStatus());
                        if (historyError.getStatus() != 1 && historyError.getStatus() != 4) {
                            historyError.setStatus(2);
                            // 将节点设置成已占用状态
                            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                    String.valueOf(lineTask.getFromNode()));
                        }
                    }
                }
            }

            if (tNodeTasks.size() > 0) {
                boolean noTask = true;
                for (LineTask task : tNodeTasks) {
                    // 仍有任务与报错任务连接
                    if (!mErrorReportRoadMap.containsKey(String.valueOf(task.getRoadId())) &&
                            !taskErrorMap.containsKey(String.valueOf(task.getRoadId()))) { // 不是已选择的任务连接, 也不是已报错的任务连接
                        noTask = false;
                        PointD pointD = lineTask.getGeom().get(lineTask.getGeom().size() - 1);

                        if (!mErrorNodeList.containsKey(String.valueOf(lineTask.getToNode())) &&
                                !mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getToNode()))) {
                            ErrorNodeBean errorNodeBean = new ErrorNodeBean(lineTask.getToNode(), STATE_UNLOCK,
                                    pointD.getX() / 3600, pointD.getY() / 3600, lineTask.getPid());
                            // 地图上添加新的错误点
                            if (mErrorNodeList.putIfAbsent(String.valueOf(lineTask.getToNode()), errorNodeBean) == null) {
                                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                            }
                        } else if (mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getToNode()))) { // 错误节点是历史报错节点
                            ErrorNodeBean errorNodeBean = mHistoryErrorNodeList.get(String.valueOf(lineTask.getToNode()));
                            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                        }
                        break;
                    }
                }

                if (noTask) {
                    if (mErrorNodeList.containsKey(String.valueOf(lineTask.getToNode()))) {
                        mErrorNodeList.remove(String.valueOf(lineTask.getToNode()));
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                String.valueOf(lineTask.getToNode()));
                    } else if (mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getToNode()))) { // 错误节点是历史报错节点
                        ErrorNodeBean historyError = mHistoryErrorNodeList.get(String.valueOf(lineTask.getToNode()));
                        historyError.setStatusBackup(historyError.getStatus());
                        if (historyError.getStatus() != 1 && historyError.getStatus() != 4) {
                            historyError.setStatus(2);
                            // 将节点设置成已占用状态
                            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                    String.valueOf(lineTask.getToNode()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so a failed database read leaves the road
            // selected with its markers unchanged.
            e.printStackTrace();
            LOG_BIZ.e("dealErrorNodeOnSelect exception ,", e);
        }
    }

    private void dealErrorNodeUnSelect(LineTask lineTask) {
        // Reverse of the select step after a road is removed: an end still touching a selected or
        // reported road keeps a marker, creating a session node if it has none. An end touching
        // none loses its session node and its marker, and clears mCurrentMatchErrorNode when that
        // node was matched.
        List<LineTask> fNodeTasks = new ArrayList<>();
        List<LineTask> tNodeTasks = new ArrayList<>();

        loadTaskDataByNode(lineTask.getPid(), lineTask, fNodeTasks, tNodeTasks);

        Map<String, LineTask> taskErrorMap = mHistoryErrorReportRoadMap.get(String.valueOf(lineTask.getPid()));
        if (taskErrorMap == null) {
            taskErrorMap = new HashMap<>(HASHMAP_INIT_VALUE_16);
        }
        LOG_BIZ.i("taskErrorMap.size = " + taskErrorMap.size());

        if (fNodeTasks.size() > 0) {
            boolean noTask = true;
            for (LineTask task : fNodeTasks) {
                // Here, neighbours that are neither selected nor reported are skipped, the
                // opposite test from dealErrorNodeOnSelect, because after removal a node stays
                // only where the error chain still reaches it.
                if (!mErrorReportRoadMap.containsKey(String.valueOf(task.getRoadId())) &&
                        !taskErrorMap.containsKey(String.valueOf(task.getRoadId()))) { // 不是已选择的任务连接，也不是报错任务连接
                    continue;
                }

                noTask = false;
                if (!mErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode())) &&
                        !mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode()))) {
                    PointD pointD = lineTask.getGeom().get(0);
                    ErrorNodeBean errorNodeBean = new ErrorNodeBean(lineTask.getFromNode(), STATE_UNLOCK,
                            pointD.getX() / 3600, pointD.getY() / 3600, lineTask.getPid());
                    // 地图上添加新的错误点
                    if (mErrorNodeList.putIfAbsent(String.valueOf(lineTask.getFromNode()), errorNodeBean) == null) {
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                    }
                } else if (mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode()))) { // 错误节点是历史报错节点
                    LOG_BIZ.i("mHistoryErrorNodeList.containsKey(String.valueOf(task.getFromNode())) add RENDER");
                    ErrorNodeBean errorNodeBean = mHistoryErrorNodeList.get(String.valueOf(lineTask.getFromNode()));
                    LOG_BIZ.i("mHistoryErrorNodeList.containsKey(String.valueOf(task.getFromNode())) add RENDER errorNodeBean != null");
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                }
                break;
            }
            if (noTask) {
                if (mErrorNodeList.containsKey(String.valueOf(lineTask.getFromNode()))) {
                    mErrorNodeList.remove(String.valueOf(lineTask.getFromNode()));
                }
                // The marker is removed even when the node was never in mErrorNodeList, which also
                // takes down a history node marker at that end.
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                        String.valueOf(lineTask.getFromNode()));
                if (mCurrentMatchErrorNode != null && mCurrentMatchErrorNode.getNodeId() == lineTask.getFromNode()) {
                    mCurrentMatchErrorNode = null;
                }
            }
        }

        if (tNodeTasks.size() > 0) {
            boolean noTask = true;
            for (LineTask task : tNodeTasks) {
                if (!mErrorReportRoadMap.containsKey(String.valueOf(task.getRoadId())) && !taskErrorMap.containsKey(String.valueOf(task.getRoadId()))) { // 不是已选择的任务连接
                    continue;
                }
                noTask = false;

                if (!mErrorNodeList.containsKey(String.valueOf(lineTask.getToNode())) &&
                        !mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getToNode()))) {
                    PointD pointD = lineTask.getGeom().get(lineTask.getGeom().size() - 1);
                    ErrorNodeBean errorNodeBean = new ErrorNodeBean(lineTask.getToNode(), STATE_UNLOCK,
                            pointD.getX() / 3600, pointD.getY() / 3600, lineTask.getPid());

                    // 地图上添加新的错误点
                    if (mErrorNodeList.putIfAbsent(String.valueOf(lineTask.getToNode()), errorNodeBean) == null) {
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                    }
                } else if (mHistoryErrorNodeList.containsKey(String.valueOf(lineTask.getToNode()))) { // 错误节点是历史报错节点
                    LOG_BIZ.i("mHistoryErrorNodeList.containsKey(String.valueOf(task.getToNode())) add RENDER");
                    ErrorNodeBean errorNodeBean = mHistoryErrorNodeList.get(String.valueOf(lineTask.getToNode()));
                    LOG_BIZ.i("mHistoryErrorNodeList.containsKey(String.valueOf(task.getToNode())) add RENDER errorNodeBean != null");
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_ADD, 0, 0, errorNodeBean);
                }
                break;
            }

            if (noTask) {
                if (mErrorNodeList.containsKey(String.valueOf(lineTask.getToNode()))) {
                    mErrorNodeList.remove(String.valueOf(lineTask.getToNode()));
                }
                MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                        String.valueOf(lineTask.getToNode()));

                if (mCurrentMatchErrorNode != null && mCurrentMatchErrorNode.getNodeId() == lineTask.getToNode()) {
                    mCurrentMatchErrorNode = null;
                    return;
                }
            }
        }
    }

    public void report(List<ErrorReportPicBean> bitmapList, String desc, int errorType, boolean isTaskPicture) {
        // The inputs go through fields, not arguments, to reach the pool thread, so a later call
        // replaces what a run that has not started yet will read. The pool is created here if
        // initErrorReport never ran.
        mBitmapList = bitmapList;
        this.mErrorType = errorType;
        this.mDesc = desc;
        this.isTaskPicture = isTaskPicture;
        if (threadPoolExecutor == null) {
            ThreadFactory threadFactory = new ThreadFactoryBuilder()
                    .setName("ErrorReport_Thread").build();
            threadPoolExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(2), threadFactory,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            threadPoolExecutor.submit(reportRunnable);
        } else {
            threadPoolExecutor.submit(reportRunnable);
        }
    }

    private Runnable reportRunnable = new Runnable() {
        // Saves the session in this order: selected roads, then photos and node status 1 when
        // photos are given, then task errors and locks, session nodes and history nodes, and
        // finally a track upload request for the package. The finally block always resets state
        // and posts ERROR_FINISH, with success false if any step threw.
        @Override
        public void run() {
            // Cleared first so that location updates stop moving the matched node while it is
            // being saved.
            errorReportFlag = false;
            boolean success = true;
            try {
                LOG_BIZ.i("mCurrentMatchErrorNode = " + (mCurrentMatchErrorNode == null ? "null" : mCurrentMatchErrorNode.getNodeId()));
                LOG_BIZ.i("mCurrentLineTask = " + (mCurrentLineTask == null ? "null" : mCurrentLineTask.getRoadId()));

                long start = System.currentTimeMillis();
                saveErrorReportRoad();

                // 问题点报错需要上传图片
                if (isTaskPicture) {
                    saveErrorReportPoint();
                    LOG_BIZ.i("saveErrorReportPoint() time = " + (System.currentTimeMillis() - start));

                    // 更新错误点为已上报状态
                    mCurrentMatchErrorNode.setStatus(1);
                    // 将节点设置成上传完状态
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_UPDATE,
                            1, 0, mCurrentMatchErrorNode.getNodeId());
                } else { // 没有照片，恢复错误点的状态
                    if (mCurrentMatchErrorNode != null) {
                        if (mHistoryErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId()))) { // 历史报错点
                            ErrorNodeBean historyNode = mHistoryErrorNodeList.get(String.valueOf(mCurrentMatchErrorNode.getNodeId()));
                            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_UPDATE,
                                    historyNode.getStatus(), 0, mCurrentMatchErrorNode.getNodeId());
                        } else {
                            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_UPDATE,
                                    0, 0, mCurrentMatchErrorNode.getNodeId());
                        }
                    }
                }

                // The order matters: saveTaskError marks locked end nodes with status 4, and
                // saveErrorNode and updateHistoryErrorNode skip the status-1 update for a node
                // already at 4.
                saveTaskError();
                saveErrorNode();
                updateHistoryErrorNode();

                // mCurrentPid may have been reset by queryLockErrorReport to the matched node's
                // package, so the upload request goes to that package.
                if (mCurrentPid > 0) {
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.EXECUTE, MsgBoxer.COMMAND.NEW_TRACK_UPLOAD, 0, 0, mCurrentPid);
                }

                LOG_BIZ.i("saveTaskError() time = " + (System.currentTimeMillis() - start));
            } catch (Exception e) {
                e.printStackTrace();
                if (Logger.DBG) {
                    LOG_BIZ.e("errorReportProcess Fail!!!", e);
                }
                success = false;
            } finally {
                onErrorReportFinish();
                MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN, MsgBoxer.COMMAND.ERROR_FINISH, 0, 0, success);
            }
        }
    };

    /**
     * 保存报错任务
     */
    final void saveErrorReportRoad() {
        // Writes one error row per selected road with type -1, no description and node -1. A road
        // with direction 3 (two-way, per the existing comment) gets two rows, for directions 1 and
        // 2. Example: road A with direction 3 and road B with direction 1 give three rows.
        if (mErrorReportRoadMap == null || mErrorReportRoadMap.size() <= 0) {
            return;
        }
        TrackWrapper trackWrapper = DataManager.getInstance(CEApplication.mContext).getTrackWrapper();
        for (Map.Entry<String, LineTask> entry : mErrorReportRoadMap.entrySet()) {
            LineTask lineTask = entry.getValue();
            if (lineTask.getDirection() == 3) { // 双通
                trackWrapper.insertErrorInfo(new ErrorInfoBean(lineTask.getRoadId(), 1, lineTask.getPid(), -1, null, -1));
                trackWrapper.insertErrorInfo(new ErrorInfoBean(lineTask.getRoadId(), 2, lineTask.getPid(), -1, null, -1));
            } else {
                trackWrapper.insertErrorInfo(new ErrorInfoBean(lineTask.getRoadId(), lineTask.getDirection(), lineTask.getPid(), -1, null, -1));
            }
        }
    }

    /**
     * 保存上报照片及轨迹点信息
     */
    final void saveErrorReportPoint() {
        // Copies each photo from its path into the large photo file under a new name, then inserts
        // an error row linked to the matched node and saves a track point for each photo that
        // points to that row. Exceptions are printed and swallowed, so reportRunnable carries on.
        try {
            TrackWrapper trackWrapper = DataManager.getInstance(CEApplication.mContext).getTrackWrapper();
            // One millisecond timestamp is shared by every photo of this report.
            String fileName = (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date());
            List<ErrorReportPicBean> mNewPicList = new ArrayList<>();
            byte[] data;
            for (ErrorReportPicBean errorReportPicBean : mBitmapList) {
                data = FileUtil.readStream(errorReportPicBean.getPicPath());
                String picName = generatePicName();
                LOG_BIZ.i("savePhotoDataToLargeFile 报错图片 picName = " + picName);
                // A failed photo write posts EXCEPTION_STOP_COLLECT and stops the loop, so only
                // the photos saved before it get track points.
                if (!savePhotoDataToLargeFile(data, picName)) {
                    LOG_BIZ.i("savePhotoDataToLargeFile picName = " + picName + "保存失败");
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN, MsgBoxer.COMMAND.EXCEPTION_STOP_COLLECT, 0, 0, null);
                    break;
                }
                ErrorReportPicBean bean = new ErrorReportPicBean();
                bean.setDegree(errorReportPicBean.getDegree());
                bean.setPicPath(picName);
                mNewPicList.add(bean);
            }
            // Both a matched node and a matched road are required; without them the photos are
            // copied but no error rows or track points are written.
            if (mCurrentMatchErrorNode != null && mCurrentLineTask != null) {
                // A two-way road gets one error row per direction, each with its own errorId, and
                // every photo is saved once under each row. Example: two photos give two error
                // rows and four track points.
                if (mCurrentLineTask.getDirection() == 3) { // 双通
                    // 保存报错任务
                    long errorId = trackWrapper.insertErrorInfo(new ErrorInfoBean(mCurrentLineTask.getRoadId(), 1,
                            mCurrentLineTask.getPid(), mErrorType, mDesc, mCurrentMatchErrorNode.getNodeId()));
                    // 保存照片和上报点轨迹信息
                    for (ErrorReportPicBean bean : mNewPicList) {
                        super.saveTrackData(new CollectData(mOriginLocation, false, mCurrentLineTask.getRoadId(),
                                        1, bean.getDegree(), errorId, mErrorType), bean.getPicPath(),
                                fileName, mSatelliteCount);
                    }

                    errorId = trackWrapper.insertErrorInfo(new ErrorInfoBean(mCurrentLineTask.getRoadId(), 2,
                            mCurrentLineTask.getPid(), mErrorType, mDesc, mCurrentMatchErrorNode.getNodeId()));
                    for (ErrorReportPicBean bean : mNewPicList) {
                        super.saveTrackData(new CollectData(mOriginLocation, false, mCurrentLineTask.getRoadId(),
                                        2, bean.getDegree(), errorId, mErrorType), bean.getPicPath(),
                                fileName, mSatelliteCount);
                    }
                } else {
                    long errorId = trackWrapper.insertErrorInfo(new ErrorInfoBean(mCurrentLineTask.getRoadId(),
                            mCurrentLineTask.getDirection(), mCurrentLineTask.getPid(), mErrorType, mDesc,
                            mCurrentMatchErrorNode.getNodeId()));
                    // 保存照片和上报点轨迹信息
                    for (ErrorReportPicBean bean : mNewPicList) {
                        super.saveTrackData(new CollectData(mOriginLocation, false, mCurrentLineTask.getRoadId(),
                                        mCurrentLineTask.getDirection(), bean.getDegree(), errorId, mErrorType),
                                bean.getPicPath(), fileName, mSatelliteCount);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找一个任务用户是否正在作业, 作业了也在我的报错任务中
     *
     * @return
     */
    private Map<String, LineTask> queryLockErrorReport() {
        // 取错误点所在任务的包号
        if (mCurrentMatchErrorNode != null && mCurrentLineTask != null) {
            // Side effect: when both a node and a road are matched, mCurrentPid becomes the node's
            // package, and saveTaskError and reportRunnable read that value afterwards.
            mCurrentPid = mCurrentMatchErrorNode.getTaskPid();
        }
        // The candidate roads are every selected road plus the reported roads of the current
        // package; a reported entry replaces a selected one that has the same road id key.
        Map<String, LineTask> historyMap = mHistoryErrorReportRoadMap.get(String.valueOf(mCurrentPid));
        int normalTaskCount = mErrorReportRoadMap == null ? 0 : mErrorReportRoadMap.size();
        int lockTaskCount = historyMap == null ? 0 : historyMap.size();
        Map<String, LineTask> combineTasks = new HashMap<>(normalTaskCount + lockTaskCount);
        if (mErrorReportRoadMap != null && mErrorReportRoadMap.size() > 0) {
            for (Map.Entry<String, LineTask> entry : mErrorReportRoadMap.entrySet()) {
                combineTasks.put(entry.getKey(), entry.getValue());
            }
        }
        if (historyMap != null && historyMap.size() > 0) {
            combineTasks.putAll(historyMap);
        }
        // The candidate nodes are the session nodes, the history nodes of this package, and the
        // matched node last, which replaces any stored bean with the same id.
        ConcurrentHashMap<String, ErrorNodeBean> combineErrorNodes = new ConcurrentHashMap<>(mErrorNodeList.size() + 1);
        combineErrorNodes.putAll(mErrorNodeList);

        if (mHistoryErrorNodeList != null && mHistoryErrorNodeList.size() > 0) {
            for (Map.Entry<String, ErrorNodeBean> entry : mHistoryErrorNodeList.entrySet()) {
                ErrorNodeBean errorNodeBean = entry.getValue();
                // 已经报错过的分包的节点
                if (errorNodeBean.getTaskPid() == mCurrentPid) {
                    combineErrorNodes.put(String.valueOf(errorNodeBean.getNodeId()), errorNodeBean);
                }
            }
        }

        if (mCurrentMatchErrorNode != null) {
            combineErrorNodes.put(String.valueOf(mCurrentMatchErrorNode.getNodeId()), mCurrentMatchErrorNode);
        }
        return LockErrorTaskBiz.getLockErrorTasks(combineTasks, combineErrorNodes);
    }

    /**
     * 保存任务错误集合
     */
    final void saveTaskError() {
        // Selected roads found in the lock set from queryLockErrorReport are saved with flag 1;
        // the rest are saved with flag 0 and collected as normal ids for the cache update at the
        // end.
        long start = System.currentTimeMillis();

        Map<String, LineTask> lockTaskError = queryLockErrorReport();

        LOG_BIZ.i("lockTaskError = " + (lockTaskError == null ? "null" : lockTaskError.size()));
        LOG_BIZ.i("getLockErrorReport() time = " + (System.currentTimeMillis() - start));

        List<Long> normalTaskIds = new ArrayList<>();
        if (mErrorReportRoadMap != null && mErrorReportRoadMap.size() > 0) {
            List<TaskErrorBean> taskErrorBeans = new ArrayList<>();
            for (Map.Entry<String, LineTask> entry : mErrorReportRoadMap.entrySet()) {
                LineTask lineTask = entry.getValue();
                if (lockTaskError != null && lockTaskError.containsKey(String.valueOf(lineTask.getRoadId()))) {
                    taskErrorBeans.add(new TaskErrorBean(lineTask.getRoadId(), lineTask.getDirection(), 1, lineTask.getPid()));
                } else {
                    taskErrorBeans.add(new TaskErrorBean(lineTask.getRoadId(), lineTask.getDirection(), 0, lineTask.getPid()));
                    normalTaskIds.add(lineTask.getRoadId());
                }
            }
            // 保存错误任务
            if (taskErrorBeans.size() > 0) {
                DataManager.getInstance(CEApplication.mContext).getCommonWrapper().insertOrUpdateErrorTasks(taskErrorBeans);
            }
        }

        // 修改错误标记状态为否
        if (mCurrentLineTask != null) {
            Map<String, LineTask> errorMap = mHistoryErrorReportRoadMap.get(String.valueOf(mCurrentPid));
            if (errorMap != null && errorMap.size() > 0) { // 分包已经选择并上报过报错任务
                if (lockTaskError != null && lockTaskError.size() > 0) { // 该分包的已上报过的任务与我正在执行的任务有相同的则修改错误标识
                    StringBuffer stringBuffer = new StringBuffer();
                    for (Map.Entry<String, LineTask> entry : errorMap.entrySet()) {
                        LineTask lineTask = entry.getValue();
                        // 正在作业的与已报错过的有相同的路段
                        if (lockTaskError.containsKey(String.valueOf(lineTask.getRoadId()))) {
                            stringBuffer.append(lineTask.getRoadId() + ",");
                        }
                    }
                    // Roads are joined with commas and the trailing comma is cut, so roads 7 and 8
                    // become "7,8".
                    if (stringBuffer.toString().length() > 0) {
                        String roadIds = stringBuffer.toString();
                        // 修改错误标识状态为否
                        DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                                .updateErrorTaskLockStatus(roadIds.substring(0, roadIds.length() - 1));
                    }
                }
            }
        }

        // 锁定任务
        lockTasks(lockTaskError);

        // 从地图上删除错误点
        removeErrorNodeMarkerOnLock(lockTaskError);

        // 查询缓存，修改资源状态
        if (normalTaskIds.size() > 0) {
            // The cache update and ERROR_CANCEL are sent only when some road was saved with flag
            // 0.
            DataCacheManager.getInstance(CEApplication.mContext).updateTasksCacheByErrorTask(normalTaskIds);
            // 地图上清理
            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_CANCEL, 0, 0, 0);
        }
    }

    /**
     * 请求网络锁定任务
     *
     * @param lockTaskError
     */
    private void lockTasks(Map<String, LineTask> lockTaskError) {
        // For each road, builds offline lock rows and request rows, two of each for direction 3.
        // Offline locks are saved and the tasks dropped from RoadWrapper's cache before the
        // network call, so local state changes even if the request fails. A result list returned
        // on success updates the offline lock rows, and an error only writes a log line.
        List<TaskLockBean> errorLocks = new ArrayList<>();
        List<LockTaskBean> lockTaskBeans = new ArrayList<>();
        List<String> localRoadIds = new ArrayList<>();
        if (lockTaskError != null && lockTaskError.size() > 0) {
            for (Map.Entry<String, LineTask> entry : lockTaskError.entrySet()) {
                LineTask lineTask = entry.getValue();
                if (lineTask.getDirection() == 3) { // 双通
                    errorLocks.add(new TaskLockBean(lineTask.getRoadId(), 1, mTaskClass, 1, lineTask.getPid()));
                    errorLocks.add(new TaskLockBean(lineTask.getRoadId(), 2, mTaskClass, 1, lineTask.getPid()));

                    lockTaskBeans.add(new LockTaskBean(lineTask.getRoadId(), 1, mTaskClass, lineTask.getPid()));
                    lockTaskBeans.add(new LockTaskBean(lineTask.getRoadId(), 2, mTaskClass, lineTask.getPid()));
                } else {
                    errorLocks.add(new TaskLockBean(lineTask.getRoadId(), lineTask.getDirection(),
                            mTaskClass, 1, lineTask.getPid()));

                    lockTaskBeans.add(new LockTaskBean(lineTask.getRoadId(), lineTask.getDirection(),
                            mTaskClass, lineTask.getPid()));

                }
                // Cache keys have the form roadId|direction, for example "123|3", with one key per
                // road even when two lock rows were built.
                localRoadIds.add(lineTask.getRoadId() + "|" + lineTask.getDirection());

                LOG_BIZ.lock(lineTask.getPid(), lineTask.getRoadId(), lineTask.getDirection(), mTaskClass, "报错锁定");
            }
        }

        // With no roads to lock, no offline rows, cache changes or request are made.
        if (lockTaskBeans.size() <= 0) {
            return;
        }

        // 保存离线锁定信息
        DataManager.getInstance(CEApplication.mContext).getCommonWrapper().addOfflineLockDomain(errorLocks);
        // 清理请求锁定任务缓存
        RoadWrapper.removeTasks(localRoadIds);

        // 上报网络锁定任务
        Gson gson = new Gson();
        // The request body is the Gson JSON of the request rows, sent with RequestBiz.lockTasks.
        String taskStr = gson.toJson(lockTaskBeans);
        LOG_BIZ.i("Error report lock tasks = " + taskStr);
        new RequestBiz(CEApplication.mContext).lockTasks(taskStr, new ResponseListener<TaskLockResultBean>() {
            @Override
            public void onFinish(List<TaskLockResultBean> list, Object tag) {
                if (list != null && list.size() > 0) {
                    // 修改本地锁定状态
                    DataManager.getInstance(CEApplication.mContext).getCommonWrapper().updateOffLineLocks(list);
                }
            }

            @Override
            public void onError(ErrorBean errorBean, Object tag) {
                LOG_BIZ.i("lockTasks failure!");
            }
        }, 0);
    }

    /**
     * 从地图上移除错误点的标记
     *
     * @param taskErrors
     */
    private void removeErrorNodeMarkerOnLock(Map<String, LineTask> taskErrors) {
        // For each locked road, both end nodes found in either node map are set to status 4 and
        // their markers removed. The matched node gets the same treatment when it sits at an end
        // and is held in neither map, since the earlier checks could not reach it.
        try {
            if (taskErrors != null && taskErrors.size() > 0) {
                for (Map.Entry<String, LineTask> entry : taskErrors.entrySet()) {
                    LineTask errorLineTask = entry.getValue();
                    String fromNodeId = String.valueOf(errorLineTask.getFromNode());
                    String toNodeId = String.valueOf(errorLineTask.getToNode());

                    // 置为已占用状态
                    if (mErrorNodeList.containsKey(fromNodeId)) {
                        mErrorNodeList.get(fromNodeId).setStatus(4);
                        LOG_BIZ.i("removeErrorNodeMarkerOnLock remove node = " + errorLineTask.getFromNode());

                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                String.valueOf(errorLineTask.getFromNode()));
                    }
                    if (mErrorNodeList.containsKey(toNodeId)) {
                        mErrorNodeList.get(toNodeId).setStatus(4);
                        LOG_BIZ.i("removeErrorNodeMarkerOnLock remove node = " + errorLineTask.getToNode());

                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                String.valueOf(errorLineTask.getToNode()));
                    }
                    if (mHistoryErrorNodeList.containsKey(fromNodeId)) {
                        mHistoryErrorNodeList.get(fromNodeId).setStatus(4);
                        LOG_BIZ.i("removeErrorNodeMarkerOnLock remove node = " + errorLineTask.getFromNode());

                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                String.valueOf(errorLineTask.getFromNode()));
                    }
                    if (mHistoryErrorNodeList.containsKey(toNodeId)) {
                        mHistoryErrorNodeList.get(toNodeId).setStatus(4);
                        LOG_BIZ.i("removeErrorNodeMarkerOnLock remove node = " + errorLineTask.getToNode());
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                String.valueOf(errorLineTask.getToNode()));
                    }

                    // 当前错误节点正在报错中
                    if (mCurrentMatchErrorNode != null && (mCurrentMatchErrorNode.getNodeId() == errorLineTask.getFromNode() ||
                            mCurrentMatchErrorNode.getNodeId() == errorLineTask.getToNode()) &&
                            !mErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId())) &&
                            !mHistoryErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId()))) {
                        mCurrentMatchErrorNode.setStatus(4);
                        LOG_BIZ.i("removeErrorNodeMarkerOnLock remove node = " + mCurrentMatchErrorNode.getNodeId());
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.ERROR_NODE_REMOVE, 0, 0,
                                String.valueOf(mCurrentMatchErrorNode.getNodeId()));
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and logged but not rethrown, so the later saves still run.
            e.printStackTrace();
            LOG_BIZ.i("removeErrorNodeMarker Exception, " + e.getMessage());
        }
    }

    /**
     * 保存报错节点
     */
    final void saveErrorNode() {
        // Writes all session nodes, plus the matched node if it is new to both maps, in one
        // addErrorNodes call. The session node with the matched id goes to status 1 only when
        // photos exist and the matched node is not at 4; the photo list, not isTaskPicture,
        // decides this.
        List<ErrorNodeBean> newErrorNodes = new ArrayList<>();
        if (mErrorNodeList != null && mErrorNodeList.size() > 0) {
            for (Map.Entry<String, ErrorNodeBean> entry : mErrorNodeList.entrySet()) {
                ErrorNodeBean errorNode = entry.getValue();
                // 更新错误点为已上报状态
                if (mCurrentMatchErrorNode != null && mCurrentMatchErrorNode.getNodeId() == errorNode.getNodeId() &&
                        mCurrentMatchErrorNode.getStatus() != 4) { // 未被其它问题点占用
                    if (mBitmapList != null && mBitmapList.size() > 0) {
                        errorNode.setStatus(1);
                    }
                }
                newErrorNodes.add(entry.getValue());
            }
        }
        // 新匹配到的错误节点未出现在本地占用的节点中或者历史节点中
        if (mCurrentMatchErrorNode != null && !mErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId()))
                && !mHistoryErrorNodeList.containsKey(String.valueOf(mCurrentMatchErrorNode.getNodeId()))) {
            newErrorNodes.add(mCurrentMatchErrorNode);
        }
        // 保存本次报错点及替换掉已经为已报错状态的错误点
        DataManager.getInstance(CEApplication.mContext).getCommonWrapper().addErrorNodes(newErrorNodes);
    }

    /**
     * 更新已保存的报错节点
     */
    final void updateHistoryErrorNode() {
        // Same rule as saveErrorNode, applied to history nodes and written with updateErrorNodes;
        // with no history nodes, nothing is written.
        if (mHistoryErrorNodeList != null && mHistoryErrorNodeList.size() > 0) {
            List<ErrorNodeBean> historyErrorNodes = new ArrayList<>();
            for (Map.Entry<String, ErrorNodeBean> entry : mHistoryErrorNodeList.entrySet()) {
                ErrorNodeBean errorNode = entry.getValue();
                // 更新错误点为已上报状态
                if (mCurrentMatchErrorNode != null && mCurrentMatchErrorNode.getNodeId() == errorNode.getNodeId() &&
                        mCurrentMatchErrorNode.getStatus() != 4) { // 未被其它问题点占用
                    if (mBitmapList != null && mBitmapList.size() > 0) {
                        errorNode.setStatus(1);
                    }
                }
                historyErrorNodes.add(entry.getValue());
            }
            // 更新已选择的占用点
            DataManager.getInstance(CEApplication.mContext).getCommonWrapper().updateErrorNodes(historyErrorNodes);
        }
    }
}
