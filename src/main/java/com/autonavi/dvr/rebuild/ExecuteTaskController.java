/*
 * Runs a collection session that turns a stream of location fixes into track points and
 * distance-spaced camera photos, and writes them into per-track files and databases. Location
 * callbacks queue fixes and refresh nearby road data. A single collect thread drains that queue,
 * matches each fix against tasks, decides whether to shoot, and fills in guessed positions between
 * sparse fixes. The camera callback pairs each frame with the pending capture point and passes
 * both to a small worker pool, which saves the point, converts and stores the photo, and keeps a
 * capped history copy. execute and stop start, resume and end the session; pause only suspends the
 * collect loop.
 */
package com.autonavi.dvr.rebuild;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.AdcodeBean;
import com.autonavi.dvr.bean.LogBean;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.biz.PackageLocationBiz;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.feedback.Feedback;
import com.autonavi.dvr.manager.UserManager;
import com.autonavi.dvr.match.TaskMatch;
import com.autonavi.dvr.match.model.MatchResult;
import com.autonavi.dvr.model.Rectangle;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.TrackWrapper;
import com.autonavi.dvr.rebuild.camera.CameraManager;
import com.autonavi.dvr.rebuild.camera.ITakePicCallBak;
import com.autonavi.dvr.rebuild.model.CollectData;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.rebuild.util.Devices;
import com.autonavi.dvr.rebuild.util.PauseableCallable;
import com.autonavi.dvr.service.LockTaskThread;
import com.autonavi.dvr.utils.DvMath;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.GetDistanceUtil;
import com.autonavi.dvr.utils.MapUtil;
import com.autonavi.dvr.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ThreadFactoryBuilder;

/**
 * Session controller that is also the camera's picture callback. The collect thread and the camera
 * callback hand capture points to each other through the atomic references below.
 */
public class ExecuteTaskController extends AbstractTaskController implements ITakePicCallBak {
    /**
     * Taken from the first location update that arrives while it is still zero or negative, and
     * also overwritten by addTrackUpload.
     */
    long packageId;// 采集任务包
    int taskClass;
    int pictureWidth;
    int pictureHeight;
    /**
     * Full path of the current track without extension; the picture file adds .db and the track
     * database adds .dat.
     */
    private String trackFileName; //dat文件（目录）名称
    // 图片文件夹图片个数
    private static final int HISTORY_MAX_IMAGES_COUNT = 500;
    private static final int HISTORY_SOUND_IMAGES_COUNT = 100;
    private static final int HISTORY_DELETE_IMAGES_COUNT = 100;
    /**
     * In preview mode, every 50th counted photo triggers a camera focus.
     */
    private static final int FOCUS_MAX_PICTURE_COUNT = 50;
    private static final int ROAD_CLASS_41000 = 41000;
    private static final int ROAD_CLASS_42000 = 42000;
    private static final int ROAD_CLASS_43000 = 43000;
    private static final int ROAD_CLASS_44000 = 44000;
    private static final int ROAD_CLASS_45000 = 45000;
    private static final int ROAD_CLASS_47000 = 47000;
    private static final int ROAD_CLASS_49 = 49;
    private static final int ROAD_CLASS_51000 = 51000;
    private static final int ROAD_CLASS_52000 = 52000;
    private static final int ROAD_CLASS_53000 = 53000;
    private static final int ROAD_CLASS_54000 = 54000;
    /**
     * Task classes outside both fixed groups use this against the match's nodedistance to choose
     * capture spacing and sound frequency.
     */
    private static final int ROAD_NODE_DISTANCE = 150;

    static final Logger log = Logger.getLogger(ExecuteTaskController.class.getSimpleName());
    /**
     * One worker with an unbounded queue, so only collectTask runs on it and it runs alone.
     */
    private ExecutorService exeCollect;
    /**
     * Up to three save threads with a queue of three; the supplied DiscardPolicy drops a rejected
     * DealTask without any error.
     */
    ExtExecutor exeDeal;
    /**
     * Filled by onLocationChanged and drained by the collect loop every 200 ms.
     */
    BlockingQueue<Location> locationQueue = new LinkedBlockingQueue<Location>();
    /**
     * Capture point waiting for the next camera frame; getPicData takes it with getAndSet(null),
     * so each point is paired with at most one frame.
     */
    AtomicReference<CollectData> collectData = new AtomicReference<CollectData>();
    /**
     * Extra-picture point set by executeAddPictures; getPicData checks it before the normal
     * capture point.
     */
    private AtomicReference<CollectData> collectDataForAddPictures = new AtomicReference();

    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    private SimpleDateFormat mSdfDate = new SimpleDateFormat("yyyyMMdd");
    /**
     * Stays -1 until the first location update and is stored with every saved track point.
     */
    private volatile int satelliteCount = -1;
    ThreadFactory exeCollectThreadFactory = new ThreadFactoryBuilder()
            .setName("exeCollect_Thread")
            .build();
    private long[] pids;
    boolean isCapture = false;
    /**
     * Spacing between photos, in the units GetDistanceUtil.getDistance returns; set by
     * caculateCaptureParams.
     */
    int captureDistance = 5;
    /**
     * The camera sound plays on every Nth counted photo, e.g. 4 plays it on photos 4, 8 and 12.
     */
    private int captureSoundCount = 4;
    /**
     * Counts paired photos; once it passes MAX_PIC_WAV_COUNT and a match has lockTask set, it
     * drops to zero and a new track file is started.
     */
    int capturePhotos = 0;
    private final static String IMAGE_EXT_NAME = ".db";
    private final static String TRACK_EXT_NAME = ".dat";
    private final static int MAX_PIC_WAV_COUNT = 2000;
    /**
     * Image names in the images folder; they are loaded once in the constructor, sorted by modify
     * time. Additions and trims lock on the list.
     */
    private List<String> historyImagesList;
    /**
     * Lets the cleanup reminder sound once per execute call; execute sets it back to true.
     */
    private AtomicBoolean imageCheckRemind = new AtomicBoolean(true);
    private int imageCheckCount = 0;
    volatile CameraManager.TakePictureMode takeMode;
    private TakePictureModeController takePictureModeController;
    private AtomicBoolean isSupportTakePicture = new AtomicBoolean(false);

    /**
     * This many failed large-file saves in a row send a stop-collect message.
     */
    private static final int SAVE_FAIL_COUNT = 3;
    private int saveFailInt;
    /**
     * Set from outside through setAddPictures, read and cleared by the collect loop on its next
     * pass.
     */
    private boolean isAddPictures;

    /**
     * Region used in the log record that createTrack writes. onLocationChanged sets it before
     * queuing the first fix, so it is set before the first createTrack call.
     */
    private AdcodeBean mAdcodeBean;


    TaskMatch taskMatch;
    /**
     * Written on the location callback thread and read by the collect loop as input to task
     * matching.
     */
    List<Long> intersectPackages;

    /**
     * A non-null value means a session is running; isCollecting relies on this.
     */
    private volatile Future<Boolean> taskFuture;

    /**
     * Builds the executors and task matcher and loads the image history. The mode controller's
     * callback keeps the camera and the takeMode field in step when speed changes switch the mode.
     */
    public ExecuteTaskController(Context context, SurfaceView surfaceView) {
        super(context, surfaceView);
        this.exeCollect = new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                exeCollectThreadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());

        this.exeDeal = new ExtExecutor(3, 3,
                new LinkedBlockingQueue<Runnable>(3),
                new ThreadPoolExecutor.DiscardPolicy());
        taskMatch = new TaskMatch(context);

        // Only .jpg files in the images folder are listed, and their order is the basis for
        // trimming from the front later.
        historyImagesList = FileUtil.listFileSortByModifyTime(FileUtil.getFilePath(context) + "images", ".jpg");
        log.i("初始化，历史图片数:" + historyImagesList.size());
        takePictureModeController = new TakePictureModeController(context, new TakePictureModeController.ISwitchTakeMode() {
            @Override
            public void setTakeMode(CameraManager.TakePictureMode takeMode) {
                if (cameraManager != null) {
                    cameraManager.setTakeMode(takeMode);
                }
                ExecuteTaskController.this.takeMode = takeMode;
            }
        });

    }

    /**
     * Turns a match result into isCapture, captureDistance and captureSoundCount; a null result
     * changes nothing. Example: taskclass 47000 gives spacing 9 and keeps the earlier sound count;
     * an unlisted class with nodedistance 120 gives 5 and 4, and with 200 gives 9 and 2.
     */
    final void caculateCaptureParams(MatchResult r) {
        if (r == null) return;
        log.i("isUnkown:" + r.isUnkown + ",isNewRoad:" + r.isNewRoad
                + ",taskid:" + r.taskid + ",taskDir:" + r.taskDir);
        // The unknown check comes first, so an unknown result never captures, even when isNewRoad
        // or taskid is set.
        if (r.isUnkown) {
            this.isCapture = false;
        } else if (r.isNewRoad) {
            this.isCapture = true;
            this.captureDistance = 5;// 精度要求
            this.captureSoundCount = 4;
        } else if (r.taskid > 0) {
            this.isCapture = true;
            // Classes in this group use spacing 5 and keep whatever sound count an earlier match
            // set.
            if (r.taskclass == ROAD_CLASS_41000
                    || r.taskclass == ROAD_CLASS_43000
                    || r.taskclass == ROAD_CLASS_42000
                    || r.taskclass == ROAD_CLASS_51000
                    || r.taskclass == ROAD_CLASS_44000
                    || r.taskclass == ROAD_CLASS_52000
                    || r.taskclass == ROAD_CLASS_53000
                    || r.taskclass == ROAD_CLASS_45000) {
                this.captureDistance = 5;
            } else {
                if (r.taskclass == ROAD_CLASS_47000
                        || r.taskclass == ROAD_CLASS_54000
                        || r.taskclass == ROAD_CLASS_49) {
                    this.captureDistance = 9;
                } else {
                    if (r.nodedistance < ROAD_NODE_DISTANCE) {
                        this.captureDistance = 5;
                        this.captureSoundCount = 4;
                    } else {
                        this.captureDistance = 9;
                        this.captureSoundCount = 2;
                    }
                }
            }
        } else {
            this.isCapture = false;
        }
    }


    /**
     * Location callback. The satellite count is recorded even when the update is ignored, and
     * nothing else is done until a session future exists.
     */
    @Override
    public void onLocationChanged(Location location, Location sLocation,
                                  TaskExecuteIntentData data, int satelliteCount) {
        this.satelliteCount = satelliteCount;
        if (location == null || sLocation == null
                || taskFuture == null) {
            return;
        }

        // 此处的矩形范围是查询时所用的矩形范围
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Finds packages whose area meets a rectangle around the fix. Only packages the road
        // wrapper reports as opened are passed to its cache update.
        intersectPackages = PackageLocationBiz.instance().getRectIntersectPackages(
                Rectangle.getRectByLocation(latLng, 0.006));
        if (intersectPackages != null) {
            List<Long> openedRoadList = new ArrayList<Long>();
            for (Long tempLong : intersectPackages) {
                if (DataManager.getInstance(CEApplication.mContext)
                        .getRoadWrapper().isOpenedRoad(tempLong.toString())) {
                    openedRoadList.add(tempLong);
                }
            }
            DataManager.getInstance(CEApplication.mContext).getRoadWrapper()
                    .updateCacheRoads(latLng, openedRoadList);
        }
        //保存packideds
        if (packageId <= 0) {
            // Package and class are read only while packageId is unset, so later intents do not
            // change the running session.
            packageId = data.getTaskPackageId();
            taskClass = data.getTaskClass();
        }
        // Assumes the intent has at least one package and that the first one has at least one
        // adcode.
        if (mAdcodeBean == null) {
            mAdcodeBean = data.getTaskPackages().get(0).getAdcodes().get(0);
        }
        // Refreshed on every update; stop passes the last value to the batch lock thread.
        this.pids = data.getPids();
        log.i("location queue add,x:" + location.getLongitude()
                + ",y:" + location.getLatitude() + ",bearing:" + location.getBearing() + ",speed:" + location.getSpeed());
        // The second location, not the first, goes to the collect loop, so track points and
        // capture distances use it. The first only drives the area query and the speed check.
        locationQueue.add(sLocation);
        // Speed only changes the picture mode while collecting, not paused, and when the camera
        // can take full pictures.
        if (isCollecting() && !isPaused() && isSupportTakePicture.get()) {
            takePictureModeController.onSpeedChange(location.getSpeed());
        }
    }


    /**
     * Only suspends the collect loop. The camera stays registered, and frames that arrive while
     * paused are dropped in getPicData.
     */
    public void pause() {
        log.i("execute pause match");
        if (taskFuture != null) {
            collectTask.pause();
        }
    }

    /**
     * Resumes if a paused session exists; otherwise starts a new one. In both branches the picture
     * mode, reminder flag and check counter are reset and the callback is registered again.
     */
    public synchronized void execute() {
        if (this.taskFuture != null && collectTask.isPaused()) {
            collectTask.resume();

            //设置拍照模式
            if (isSupportTakePicture.get()) {
                takeMode = CameraManager.TakePictureMode.TAKE_PICTURE;
            } else {
                takeMode = CameraManager.TakePictureMode.PREVIEW;
            }
            cameraManager.setTakeMode(takeMode);
            imageCheckRemind.set(true);
            takePictureModeController.initTakePictureMode();
            cameraManager.registerCallBack(this);
            imageCheckCount = 0;
            log.i("execute resume match");
        } else {
            // Clears hand-off points and queued fixes from any earlier session, so the new loop
            // does not pair old positions with new frames.
            collectData.getAndSet(null);
            collectDataForAddPictures.getAndSet(null);
            locationQueue.clear();
            collectTask.reset();
            // The future is set before the camera starts, so location updates from now on are
            // queued.
            this.taskFuture = this.exeCollect.submit(collectTask);
            cameraManager.initCamera(mSurfaceView);
            // Full pictures are used only if the camera supports them; otherwise frames come from
            // the preview.
            isSupportTakePicture.set(cameraManager.isSupportTakePicture());
            //设置拍照模式
            if (isSupportTakePicture.get()) {
                takeMode = CameraManager.TakePictureMode.TAKE_PICTURE;
            } else {
                takeMode = CameraManager.TakePictureMode.PREVIEW;
            }
            cameraManager.setTakeMode(takeMode);
            imageCheckRemind.set(true);
            takePictureModeController.initTakePictureMode();
            cameraManager.registerCallBack(this);
            imageCheckCount = 0;
            taskMatch.init();
            log.i("execute start");
        }
    }

    /**
     * Ends the session. The future is cancelled with interruption, so a loop blocked in poll ends
     * through InterruptedException. The track is then closed, tasks are locked and the track and
     * photos are saved.
     */
    public synchronized void stop() {
        if (this.taskFuture != null) {
            collectTask.cancle();
            // Nulling the future makes isCollecting false, so addTrackUpload and location updates
            // stop acting.
            this.taskFuture.cancel(true);
            this.taskFuture = null;
        }
        this.isCapture = false;
        cameraManager.unregister();

        nativeInterfaceWrapper.closeFile();
        batchLockTask();
        TrackWrapper mTrackWrapper = DataManager.getInstance(CEApplication.mContext)
                .getTrackWrapper();
        if (mTrackWrapper != null) {
            mTrackWrapper.saveTrackAndPhoto(true);
        }
        log.i("execute stop");
    }

    /**
     * 采集结束时批量锁任务
     */
    private void batchLockTask() {
        // Locks every pid from the last location update on a separate thread, passing 3 as that
        // thread's count argument.
        log.i("batchLockTask start");
        new LockTaskThread(context.getApplicationContext(), this.pids, 3, LockTaskThread.TAG_LOCK_BY_PIDS).start();
    }

    /**
     * Collect loop run on exeCollect until cancelled. A fix that is matched for capture sets a
     * capture point and asks the camera for a picture once the travelled distance reaches
     * captureDistance. Fixes that are not captured are saved as plain track points. When no fix
     * arrives, the position is projected forward from the last one.
     */
    private PauseableCallable collectTask = new PauseableCallable() {
        @Override
        public Boolean call() {
            LatLng beforeLatlng = null;
            Location beforeLocation = null;
            double dis = 0;
            double interpolationDis = 0;
            double dataSpeed = 0;
            long curPid = -1;
            boolean isNewRoad = false;
            int taskDir = 0;
            // Expected gap between fixes; used to turn speed into distance per empty poll.
            final double UPDATE_TIME = 200.0;//location 200毫秒频率
            // The first track file is created at the first real fix, not when the loop starts.
            boolean createTrack = true;

            while (!isCancel) {
                try {
                    // Extra-picture requests are served on every pass, before the poll wait, using
                    // the last capture position, which may still be null.
                    executeAddPictures(beforeLatlng, beforeLocation, isNewRoad, curPid, taskDir);
                    Location location = locationQueue.poll(200L, TimeUnit.MILLISECONDS);
                    // Nothing to project from yet, so keep waiting.
                    if (null == location && beforeLocation == null) {
                        continue;
                    }
                    // No fix within 200 ms: advance by dead reckoning, but only while capturing
                    // and moving.
                    if (location == null && beforeLocation != null) {
                        if (!isCapture)
                            continue;
                        dataSpeed = beforeLocation.getSpeed();
                        // Distance covered in one empty poll. Example: speed 10 gives 10 × 200 /
                        // 1000 = 2, so with spacing 5 a picture is due on the third empty poll (2,
                        // 4, 6).
                        dataSpeed = dataSpeed * UPDATE_TIME / 1000.0;
                        if (dataSpeed == 0)
                            continue;
                        dis += dataSpeed;
                        // dis resets after each shot but interpolationDis does not, so every
                        // projection starts at the last real fix and covers the full distance
                        // since then.
                        interpolationDis += dataSpeed;
                        if (dis >= captureDistance) {
                            if (beforeLatlng == null)
                                continue;
                            // The last fix is converted to arc-seconds and moved s along direction
                            // c, divided by lengths from GetDistanceUtil; latitude uses sin(c) and
                            // longitude cos(c).
                            float c = DvMath.getDirectionFromLocationBearing(beforeLocation.getBearing());
                            // 根据车头方向和插值距离推算拍照位置
                            double objLatRadius = GetDistanceUtil.calLatLength(
                                    beforeLocation.getLatitude() * 3600,
                                    beforeLocation.getLongitude() * 3600,
                                    0);
                            double objLonRadius = GetDistanceUtil.calLonLength(
                                    beforeLocation.getLatitude() * 3600,
                                    beforeLocation.getLongitude() * 3600,
                                    0);
                            double s = interpolationDis;
                            double tempX = beforeLocation.getLatitude() * 3600 + (s / objLatRadius * Math.sin((double) c));
                            double tempY = beforeLocation.getLongitude() * 3600 + (s / objLonRadius * Math.cos((double) c));
                            // The projected point replaces the last position, so the next real fix
                            // measures its distance from this guess.
                            beforeLatlng = new LatLng(tempX / 3600, tempY / 3600);

                            // This point pairs with the next frame; picture mode asks for a
                            // picture now, while preview mode relies on incoming preview frames.
                            CollectData cd = new CollectData(beforeLatlng, beforeLocation, isNewRoad, curPid, taskDir);
                            collectData.set(cd);
                            dis = 0;
                            if (takeMode == CameraManager.TakePictureMode.TAKE_PICTURE) {
                                cameraManager.takePicture();
                            }
                        }
                        continue;
                    }
                    // The track file must exist before any point is saved, so it is created here
                    // and only once per loop.
                    if (location != null && createTrack) {
                        createTrack(pictureWidth, pictureHeight, taskClass, packageId);
                        createTrack = false;
                    }
                    // While matching is paused, each fix is saved as a plain point and capture
                    // state is left unchanged.
                    if (pauseMatchFlag) {
                        CollectData cd = new CollectData(location, false, 0, 0);
                        exeDeal.execute(new DealTask(cd, null, 0, 0, formatNow(), null));
                        continue;
                    }
                    // Matching uses the offset coordinates from MapUtil.getOffset; distances below
                    // still use the raw fix.
                    double[] cloc = MapUtil.getOffset(location.getLongitude(), location.getLatitude());
                    LatLng latLng = new LatLng(cloc[1], cloc[0]);
                    MatchResult r = taskMatch.getMatchResult(latLng, location.getBearing(), location.getSpeed(), taskClass, intersectPackages);
                    caculateCaptureParams(r);

                    //每次检测2000个之后，再次生成dat文件
                    if (r != null && r.lockTask && capturePhotos > MAX_PIC_WAV_COUNT) {
                        // Starts a new track file mid-session after more than 2000 photos, but
                        // only on a match result with lockTask set.
                        capturePhotos = 0;
                        createTrack(pictureWidth, pictureHeight, taskClass, packageId);
                    }

                    // A fix without capture is saved as a plain point. Clearing the last position
                    // restarts distance counting, and the empty-poll branch waits until a new
                    // capture fix arrives.
                    if (!isCapture || r == null) {
                        CollectData cd = new CollectData(location, false, 0, 0);
                        exeDeal.execute(new DealTask(cd, null, 0, 0, formatNow(), null));
                        beforeLatlng = null;
                        dis = 0;
                        continue;
                    }

                    //采集点
                    isNewRoad = r.isNewRoad;
                    curPid = r.taskid;
                    taskDir = r.taskDir;
                    // The first fix in a capture stretch has no earlier position, so it skips the
                    // distance check and a picture is requested at once.
                    if (beforeLatlng == null) {
                        beforeLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                        beforeLocation = location;
                    } else {
                        // Distance from the last position, which can be a projected one, to this
                        // fix; coordinates are passed in arc-seconds.
                        dis += GetDistanceUtil.getDistance(beforeLatlng.latitude * 3600.0, beforeLatlng.longitude * 3600.0, location.getLatitude() * 3600.0, location.getLongitude() * 3600.0);
                        beforeLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                        beforeLocation = location;
                        // Not far enough yet: save a plain point with the task info and reset
                        // interpolation so any projection starts from this fix.
                        if (dis < captureDistance) {
                            CollectData cd = new CollectData(location, isNewRoad, curPid, taskDir);
                            exeDeal.execute(new DealTask(cd, null, 0, 0, formatNow(), null));
                            interpolationDis = 0;
                            continue;
                        }
                    }
                    // Same hand-off as in the empty-poll branch, but with the real fix.
                    CollectData cd = new CollectData(location, isNewRoad, curPid, taskDir);
                    collectData.set(cd);
                    dis = 0;
                    if (takeMode == CameraManager.TakePictureMode.TAKE_PICTURE) {
                        cameraManager.takePicture();
                    }
                    interpolationDis = 0;
                } catch (InterruptedException e) {
                    // Cancellation from stop ends up here. The interrupt flag is set again and the
                    // loop reports false.
                    e.printStackTrace();
                    log.e("执行线程退出:" + e.getMessage());
                    Thread.currentThread().interrupt();
                    isCancel = true;
                    return Boolean.valueOf(false);
                } catch (Exception e) {
                    // Any other error ends collection and sends a stop-collect message to the main
                    // side.
                    e.printStackTrace();
                    log.e("执行线程异常,退出采集", e);
                    Thread.currentThread().interrupt();
                    isCancel = true;
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN, MsgBoxer.COMMAND.EXCEPTION_STOP_COLLECT, 0, 0, null);
                    return Boolean.valueOf(false);
                }
            }
            return true;
        }
    };

    /**
     * Runs on the collect thread. The flag is consumed once: while capturing, an extra picture is
     * requested with a type-2 point; otherwise a prompt sound plays.
     */
    final void executeAddPictures(LatLng latLng, Location sLocation, boolean isNewRoad, long curPid, int taskDir) {
        if (isAddPictures && isCapture) {
            // The point is built before it is stored, so the frame from this takePicture may reach
            // getPicData before the point is in place.
            CollectData cd = new CollectData(latLng, sLocation, isNewRoad, curPid, taskDir, 2);
            cameraManager.takePicture();
            collectDataForAddPictures.set(cd);
        } else if (isAddPictures && !isCapture) {
            mediaPlay.toStartPlay(R.raw.add_pictures);
        }
        isAddPictures = false;
    }

    /**
     * True from execute until stop, paused or not.
     */
    public boolean isCollecting() {
        return taskFuture != null;
    }

    public boolean isPaused() {
        return collectTask.isPaused();
    }


    /**
     * Camera frame callback. A pending extra picture takes priority over the normal capture point
     * and is not counted. A normal frame is counted only if a capture point is waiting and the
     * session is not paused.
     */
    @Override
    public void getPicData(byte[] data, int width, int height, CameraManager.PictureDataFormat format) {
        pictureWidth = width;
        pictureHeight = height;
        // Taking the extra point leaves any normal capture point pending, so the next frame can
        // still pair with it.
        final CollectData addPicturesData = collectDataForAddPictures.getAndSet(null);
        if (addPicturesData != null && !isPaused()) {
            mediaPlay.toStartPlay(R.raw.extra_shot);
            // The parameter format shadows the field, so the timestamp comes from formatNow.
            exeDeal.execute(new DealTask(addPicturesData, data, width, height, formatNow(), format));
        } else {
            // getAndSet(null) takes the point in one step, so two frames cannot pair with the same
            // point. Frames with no waiting point are dropped.
            final CollectData cd1 = collectData.getAndSet(null);
            if (isPaused() || cd1 == null)
                return;
            capturePhotos++;
            imageCheckCount++;
            // Example: with a sound count of 2, photos 2, 4 and 6 play the camera sound.
            if (capturePhotos != 0 && capturePhotos % captureSoundCount == 0)
                mediaPlay.toStartPlay(R.raw.camera);
            exeDeal.execute(new DealTask(cd1, data, width, height, formatNow(), format));
            if (takeMode == CameraManager.TakePictureMode.PREVIEW) {
                if (capturePhotos % FOCUS_MAX_PICTURE_COUNT == 0)
                    cameraManager.cameraFocus();
            }
        }
    }

    /**
     * SimpleDateFormat is not thread-safe; this is called from the collect thread and the camera
     * callback, so access locks on the formatter.
     */
    private String formatNow() {
        synchronized (format) {
            return format.format(new Date());
        }
    }

    /**
     * Closes out the current track and starts the next one: save the old one, check the user,
     * create the picture file, open the track database, register the upload, and write a log
     * record. It stops early, without changing trackFileName, when there is no user name or the
     * picture file cannot be created.
     */
    final void createTrack(int width, int height, int taskClass, long packageId) {
        TrackWrapper mTrackWrapper = DataManager.getInstance(CEApplication.mContext).getTrackWrapper();
        if (mTrackWrapper != null) {
            mTrackWrapper.saveTrackAndPhoto(true);
        }
        // Without a stored user name, the UI is told to stop collecting and no file is created.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getUserName("userinfo_username"))) {
            log.i("no user stop travel！ ");
            // 没有账号通知界面停止采集
            MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN, MsgBoxer.COMMAND.NOUSER_STOP_COLLECT, 0, 0, packageId);
            return;
        }
        // The file name is a resource prefix plus a millisecond timestamp. It goes in a folder for
        // the current day, yyyyMMdd.
        String name = context.getResources().getString(R.string.befor_name) + formatNow();//命名要加统计的前缀
        String path = FileUtil.getFilePath(context) + mSdfDate.format(new Date());
        File dir = new File(path);
        // A failed mkdirs is only logged; the picture-file step below decides whether to go on.
        if (!dir.exists() && !dir.mkdirs()) {
            log.i("创建本地文件目录失败，path= " + path);
        }
        String trackPath = path + File.separator + name;
        // A failed picture file sends the same stop command used for a missing user.
        if (!createPictureFile(trackPath + IMAGE_EXT_NAME)) { //BIG文件创建失败，上层通知停止采集
            log.i("create big file failed, stop travel:" + name);
            MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN, MsgBoxer.COMMAND.NOUSER_STOP_COLLECT, 0, 0, packageId);
            return;
        }

        trackFileName = trackPath;
        // The track database is opened only after the picture file exists, and the upload entry
        // below depends on the trackFileName set just before.
        DataManager.getInstance(CEApplication.mContext).initTrackDB(path + File.separator, name + TRACK_EXT_NAME);
        //保存dat文件名
        Feedback.setCurrenTrackFile(trackFileName);
        //添加dat文件到上传库
        addTrackUpload(packageId);

        String strModel = null;
        try {
            strModel = Build.MODEL == null ? "" : Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The log record is written in finally, so a failure reading the device model leaves
            // strModel null but does not skip the record.
            if (Logger.DBG)
                log.i("insert log width:" + width + ",height:" + height);
            //构造LogBean加入到数据库中
            String userName = SharedPreferencesUtil.getUserName("userinfo_username");
            // Width and height are the last frame size seen, which is zero for a track started
            // before any frame.
            LogBean mlogBean = new LogBean(0
                    , userName
                    , strModel
                    , mAdcodeBean.getProvinceCode()
                    , mAdcodeBean.getProvinceName()
                    , mAdcodeBean.getCityCode()
                    , mAdcodeBean.getCityName()
                    , mAdcodeBean.getDistrictCode()
                    , mAdcodeBean.getDistrictName()
                    , (float) 0.0
                    , (float) 0.0
                    , (float) 0.0
                    , 0
                    , 0
                    , height
                    , width
                    , 70.0F
                    , 150
                    , Utils.getVersion()
                    , 1
                    , "2.1.5"
                    , taskClass
                    , UserManager.getInstance().getUserInfoId()
                    , packageId + "");
            DataManager.getInstance(CEApplication.mContext).getTrackWrapper().addLogDomain(mlogBean);
        }
    }

    /**
     * Registers the current track for upload with zero counts and state "0". Nothing is added when
     * no session is running, no track name exists, or the package id is not positive. The given id
     * is stored even when it is rejected.
     */
    public void addTrackUpload(long packageId) {
        if (!isCollecting()) {
            return;
        }

        //dat文件名称可能为空，入库操作忽略掉
        if (trackFileName == null) {
            return;
        }

        this.packageId = packageId;
        if (this.packageId <= 0) {
            return;
        }

        TrackUploadBean trackUploadBean = new TrackUploadBean();
        trackUploadBean.setFileName(trackFileName);
        trackUploadBean.setMacAddress(Devices.getMacAddress());
        trackUploadBean.setPhotoNum(0);
        trackUploadBean.setPointNum(0);
        trackUploadBean.setTotaleMileage(0.0f);
        trackUploadBean.setUploadStateFlag("0");
        trackUploadBean.setUserName(SharedPreferencesUtil.getUserName("userinfo_username"));
        trackUploadBean.setValue0("0");
        trackUploadBean.setTaskPid("" + packageId);
        log.d("add track upload, file:" + trackFileName + ",pid:" + packageId);
        if (!DataManager.getInstance(CEApplication.mContext).getCommonWrapper().addUploadStateData(trackUploadBean)) {
            log.e("addUploadStateData failed,dat:" + trackFileName);
        }
    }

    /**
     * Save job run on exeDeal for one track point, with or without a photo. Plain points are also
     * sent here with null picture data.
     */
    class DealTask implements Runnable {
        CollectData data;
        byte[] picData;
        int width;
        int height;
        String time;
        CameraManager.PictureDataFormat format;

        DealTask(CollectData collectData, byte[] picData, int width, int height, String time, CameraManager.PictureDataFormat format) {
            super();
            this.data = collectData;
            this.picData = picData;
            this.width = width;
            this.height = height;
            this.time = time;
            this.format = format;
        }

        @Override
        public void run() {
            // Valid frame: the point is saved with a new photo id before the image is written, so
            // a failed write removes that id again.
            if (picData != null && width > 0 && height > 0) {
                String photoId = generatePicName();

                saveTrackData(data, photoId, time, satelliteCount);
                boolean saveSucess = false;
                try {
                    // Preview frames are NV21 and are compressed to JPEG at quality 70 before
                    // saving; full pictures are stored as they arrive.
                    if (format == CameraManager.PictureDataFormat.YUV) {
                        YuvImage yuvImg = new YuvImage(picData, ImageFormat.NV21, width, height, null);
                        ByteArrayOutputStream out = new ByteArrayOutputStream(picData.length);
                        yuvImg.compressToJpeg(new Rect(0, 0, width, height), 70, out);
                        picData = out.toByteArray();
                        out.close();
                    }
                    // Three failures in a row, e.g. fail, fail, fail, send one stop-collect
                    // message and reset the counter; any success resets it too.
                    saveSucess = savePhotoDataToLargeFile(picData, photoId);
                    if (saveSucess) {
                        saveFailInt = 0;
                    } else {
                        saveFailInt++;
                    }
                    if (saveFailInt >= SAVE_FAIL_COUNT) {
                        MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN, MsgBoxer.COMMAND.EXCEPTION_STOP_COLLECT, 0, 0, null);
                        saveFailInt = 0;
                    }
                    log.i("保存图片点:" + photoId);
                    // The history copy is written whether or not the large-file save worked,
                    // unless an exception skipped it.
                    savePhotoDataToImagesFolder(picData, photoId);

                } catch (Exception e) {
                    log.e(e.getMessage(), e);
                    e.printStackTrace();
                }
                if (!saveSucess) {
                    DataManager.getInstance(CEApplication.mContext)
                            .getTrackWrapper().removeTrackPhotoId(photoId);
                }
            } else {
                // No picture data: only the point is saved, with no photo id.
                log.e("拍照相机数据异常");
                saveTrackData(data, null, time, satelliteCount);
            }
        }

    }


    /**
     * Writes a copy into the images folder, replacing any file of the same name. Any failure
     * returns early without recording the name.
     */
    private void savePhotoDataToImagesFolder(byte[] bytes, String imageName) {
        Log.i("ExecuteTaskController", "添加一张历史图片到images目录");
        if (bytes == null || imageName == null || imageName.isEmpty())
            return;
        String imagesFolderPath = FileUtil.getFilePath(context) + "images";
        File folder = new File(imagesFolderPath);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return;
            }
        }
        String path = imagesFolderPath + File.separator + imageName;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        boolean writeSuccess = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (!file.delete()) return;
            }
            if (!file.createNewFile()) return;
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            writeSuccess = true;
        } catch (IOException ex) {
            ex.printStackTrace();
            log.e(ex.getMessage());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    log.e(e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    log.e(e.getMessage());
                }
            }
        }
        // The reminder sounds once per session after at least 100 counted photos, but only after a
        // successful write.
        if (writeSuccess) {
            if (imageCheckCount >= HISTORY_SOUND_IMAGES_COUNT && imageCheckRemind.get()) {
                imageCheckRemind.set(false);
                //提醒图片清理
                mediaPlay.toStartPlay(R.raw.historyimagetip);
            }
            synchronized (historyImagesList) {
                historyImagesList.add(imageName);
                if (historyImagesList.size() >= HISTORY_MAX_IMAGES_COUNT) {
                    log.i("删除100张历史图片");
                    // Deletes files from the front of the list until 400 names remain. A file that
                    // cannot be deleted is logged, and its name is still dropped from the list.
                    while (historyImagesList.size() > HISTORY_MAX_IMAGES_COUNT - HISTORY_DELETE_IMAGES_COUNT) {
                        String fileName = historyImagesList.get(0);
                        File f = new File(imagesFolderPath + File.separator + fileName);
                        if (f.exists() && !f.delete()) {
                            log.i("删除本地文件失败，file= " + imagesFolderPath + File.separator + fileName);
                        }
                        historyImagesList.remove(0);
                    }
                }
            }
        }
    }

    /**
     * Returns the live list itself; callers should lock on it like the code above.
     */
    public List<String> getHistoryImagesList() {
        return historyImagesList;
    }

    public boolean isAddPictures() {
        return isAddPictures;
    }

    /**
     * Checked by executeAddPictures on the next pass of the collect loop.
     */
    public void setAddPictures(boolean addPictures) {
        isAddPictures = addPictures;
    }


    /**
     * Clears the package area map that onLocationChanged queries.
     */
    public void clearPackageLocationBizData() {
        PackageLocationBiz.instance().clearMap();
    }
}
