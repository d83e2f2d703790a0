/*
 * Decides when a trip has really driven a task road in a given direction, then locks that task
 * locally and on the server. Match results go through addMatchInfo, which keeps the last two
 * results and appends CacheMatch records of distance driven along one task and direction.
 * lockTaskNode runs per position and tracks passage near the task's start and end in a CrossTask
 * per task and direction. Once both ends are passed, it asks isNeedLock whether the cached records
 * cover enough road, and if so calls lockOneTask. stopTravel resets the cache and the last-two
 * state between trips.
 */
package com.autonavi.dvr.match;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.task.TaskLockResultBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.manager.MediaPlayManager;
import com.autonavi.dvr.match.model.CrossTask;
import com.autonavi.dvr.match.model.MatchResultLock;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.model.PointDistance;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.utils.DvMath;
import com.autonavi.dvr.utils.GetDistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskLock {
	    static final LogBiz log = new LogBiz("TaskLock");

	    /**
	     * Also caps mTaskCrossInfo: when a new CrossTask pushes the list past 100 entries, the
	     * oldest entry is dropped.
	     */
	    private final int TASK_LOCK_MAX_COUNT = 100;// 匹配缓存最大在途任务个数
	    private Context mContext;
	    private RequestBiz mRequestBiz;
	    /**
	     * Trip id of the most recent lock; it starts at 0, so the first lock always requests a new
	     * track upload.
	     */
	    private long mCurrentPid;
	
	    public TaskLock(Context context) {
	        this.mContext = context;

	        this.mRequestBiz = new RequestBiz(this.mContext);
	    }
	
	/**
     * 清除缓存
     */
    public void stopTravel() {
        // mTaskCrossInfo is left as is, so locked flags and passed start and end states survive a
        // stop.
        mCacheMatchs.clear();
        mLastMatchResult = null;
        mLast2MatchResult = null;
    }
    
    /////////////////////////////////监控任务相关的经过起点和终点的逻辑
    /**
     * 监控任务路口类
     */
    private ArrayList<CrossTask> mTaskCrossInfo = new ArrayList<CrossTask>();
    /**
     * Compared against GetDistanceUtil.getDistance between the current point and a task endpoint;
     * isNeedLock also uses it as the length below which a task counts as short.
     */
    private final float CROSS_POINT_DISTANCE = 50;// 判断当前点和起点或终点是否同一个点的距离门限

    /***
     * 取得CrossTask的对象，不存在时新建
     */
    public CrossTask getCrossTask(long taskid, int dir) {
        // Linear search by task id and direction; never returns null, because a missing entry is
        // created and appended.
        int nSize = mTaskCrossInfo.size();
        for (int i = 0; i < nSize; i++) {
            if (taskid == mTaskCrossInfo.get(i).getTaskid() && dir == mTaskCrossInfo.get(i).getTaskDir()) {
                return  mTaskCrossInfo.get(i);
            }
        }

        CrossTask task = new CrossTask();
        task.setTaskid(taskid);
        task.setTaskDir(dir);
        mTaskCrossInfo.add(task);

        // Evicts index 0, the oldest entry; if that task is seen again, its state starts over,
        // unlocked, with no end passed.
        if (mTaskCrossInfo.size() > TASK_LOCK_MAX_COUNT) {
            mTaskCrossInfo.remove(0);
        }

        if (Logger.DBG) {
            log.e("新增任务路口监控,ID:" + taskid + ",方向:" + dir);
        }

        return task;
    }

    /**
     * Returns the task id when this position completes a lock, otherwise 0. task is the task
     * geometry and needs at least two points to give a start and an end.
     */
    public long lockTaskNode(LatLng latLng, long taskId, int dir, List<PointD> task
            , long curPid, int accetype) {
        CrossTask pCrossTask = getCrossTask(taskId, dir);
        if (null == pCrossTask) {
            return 0;
        }

        double startx = 0;
        double starty = 0;
        double endx = 0;
        double endy = 0;
        if (task == null || task.size() <= 1) {
            return 0;
        }
        PointD start = task.get(0);
        PointD end = task.get(task.size() - 1);
        //如果是顺向交通
        if (1 == dir) {
            startx = start.getX();
            starty = start.getY();
            endx = end.getX();
            endy = end.getY();
        } else {
            endx = start.getX();
            endy = start.getY();
            startx = end.getX();
            starty = end.getY();
        }

        // A task already locked in this direction is not locked again.
        if (pCrossTask.isLocked()) {
            return 0;
        }


        //每个点真实坐标
        double latY = latLng.latitude * 3600;
        // Latitude and longitude are multiplied by 3600, turning degrees into arc seconds, the
        // form passed to getDistance with the task points.
        double lonX = latLng.longitude * 3600;

        boolean bCross = false;
        // While the start is not yet passed, a point near the start only sets crossStart. bCross
        // stays true only if that same point is also near the end, which lets very short tasks
        // lock in one call.
        if (!pCrossTask.isCrossStart()) {
            if (GetDistanceUtil.getDistance(latY, lonX, starty, startx) < CROSS_POINT_DISTANCE) {
                bCross = true;
                if (Logger.DBG) {
                    log.e("经过起点,ID:" + pCrossTask.getTaskid() + ",方向:" + dir);
                }
                pCrossTask.setCrossStart(true);
                if (GetDistanceUtil.getDistance(latY, lonX, endy, endx) < CROSS_POINT_DISTANCE && bCross) {
                    if (Logger.DBG) {
                        log.e("经过终点,ID:" + pCrossTask.getTaskid() + ",方向:" + dir);
                    }
                    pCrossTask.setCrossEnd(true);
                } else {
                    bCross = false;
                }
            }
        } else {
            // Once the start is passed, only a call whose point is near the end can fire the lock.
            if (GetDistanceUtil.getDistance(latY, lonX, endy, endx) < CROSS_POINT_DISTANCE ) {
                bCross = true;
                if (Logger.DBG) {
                    log.e("经过终点,ID:" + pCrossTask.getTaskid() + ",方向:" + dir);
                }
                pCrossTask.setCrossEnd(true);
            }
        }

        // bCross ties the lock to the current call. For example, the start is passed at one
        // position and the end is reached three positions later; only that later call evaluates
        // isNeedLock.
        if (pCrossTask.isCrossStart() && pCrossTask.isCrossEnd() && bCross) {
            // 计算任务线长度
            double dbTaskLenth = DvMath.getPolylineLength(task);

            // If coverage is too low, crossStart and crossEnd stay set, so each later point near
            // the end retries the check.
            if (!isNeedLock(pCrossTask.getTaskid(), pCrossTask.getTaskDir(), dbTaskLenth)) {
                return 0;
            }
            pCrossTask.setIsLocked(true);
            lockOneTask(pCrossTask.getTaskid(), pCrossTask.getTaskDir(), curPid, accetype);

            MediaPlayManager.getInstance(mContext).toStartPlay(R.raw.money);

            return pCrossTask.getTaskid();
        }
        return 0;
    }

    /**
     * Last two match results, newest first; addMatchInfo compares each new result against them to
     * find consecutive matches on one task.
     */
    private MatchResultLock mLastMatchResult = null;
    private MatchResultLock mLast2MatchResult = null;

    /**
     * 新增匹配信息，缓存连续匹配的距离
     */
    public void addMatchInfo(MatchResultLock matchResult1) {
        // A missing match shifts the history and empties the newest slot, which breaks continuity.
        if (null == matchResult1) {
            mLast2MatchResult = mLastMatchResult;
            mLastMatchResult = null;
            return;
        }
        // A result without a task id enters the history but caches nothing.
        if (matchResult1.getTaskid() <= 0) {
            mLast2MatchResult = mLastMatchResult;
            mLastMatchResult = matchResult1;
            return ;
        }
        // Consecutive results for which equal() holds add the distance between their snapped
        // positions.
        if (null != mLastMatchResult && mLastMatchResult.getTaskid() > 0
                && mLastMatchResult.equal(matchResult1)) {
            addCacheMatch(matchResult1.getTaskid(), matchResult1.getTaskDir(),
                    mLastMatchResult.getPos(), matchResult1.getPos(),
                    mLastMatchResult.getGeom(), matchResult1.getGeom(),
                    matchResult1.getSpeed());
            mLast2MatchResult = mLastMatchResult;
            mLastMatchResult = matchResult1;
        } else if (null != mLast2MatchResult && null != mLastMatchResult
                && matchResult1.getTaskid() > 0 && mLast2MatchResult.equal(matchResult1)
                && !mLastMatchResult.equal(matchResult1)) {// 最新的单段，也符合最新2段连续
            // Handles a new result that matches the one before the previous. mLastMatchResult is
            // overwritten first, so the first record spans from the older result to the new one,
            // and the second pairs the new result with itself. Both slots end up holding the new
            // result.
            mLastMatchResult = matchResult1;
            addCacheMatch(mLastMatchResult.getTaskid(), mLastMatchResult.getTaskDir(),
                    mLast2MatchResult.getPos(), mLastMatchResult.getPos(),
                    mLast2MatchResult.getGeom(), mLastMatchResult.getGeom(),
                    mLastMatchResult.getSpeed());
            addCacheMatch(matchResult1.getTaskid(), matchResult1.getTaskDir(),
                    mLastMatchResult.getPos(), matchResult1.getPos(),
                    mLastMatchResult.getGeom(), matchResult1.getGeom(),
                    matchResult1.getSpeed());
            mLast2MatchResult = mLastMatchResult;
            mLastMatchResult = matchResult1;
        } else {
            // A task match without continuity adds a zero-distance record, which still counts as a
            // point for short tasks in isNeedLock.
            if (matchResult1.getTaskid() > 0) {
                addCacheMatchZero(matchResult1.getTaskid(), matchResult1.getTaskDir(),
                        matchResult1.getSpeed());
            }
            mLast2MatchResult = mLastMatchResult;
            mLastMatchResult = matchResult1;
        }

        return;
    }

    /**
     * Unlike stopTravel, this keeps the cached records.
     */
    public void clearLast2Match() {
        mLastMatchResult = null;
        mLast2MatchResult = null;
    }

    /**
     * One cached step for a task id and direction: the distance between two matched positions and
     * the speed of the newer match.
     */
    static class CacheMatch {
        public long roadid = -1;
        public int taskDir = 0;
        public double distance = 0;
        public float speed = 0;

        private CacheMatch() {}
    }

    /**
     * A null position or geometry adds no record.
     */
    private void addCacheMatch(long roadid, int dir, LatLng pos1, LatLng pos2, List<PointD> line1, List<PointD> line2, final float speed) {
        if (null == pos1 || null == pos2 || null == line1 || null == line2)
            return;
        // Each position, in arc seconds with longitude as x, is snapped to the nearest point on
        // its own geometry; the step is measured between the two snapped points.
        PointDistance point1 = DvMath.getPoint2LineMinDot(pos1.longitude * 3600, pos1.latitude * 3600, line1);
        PointDistance point2 = DvMath.getPoint2LineMinDot(pos2.longitude * 3600, pos2.latitude * 3600, line2);
        double disTemp = GetDistanceUtil.getDistance(point1.y, point1.x, point2.y, point2.x);
        log.i("addCacheMatch:" + roadid + ",dir:" + dir + ",disTemp:" + disTemp);
        CacheMatch cacheMatch = new CacheMatch();
        cacheMatch.roadid = roadid;
        cacheMatch.taskDir = dir;
        cacheMatch.distance = disTemp;
        cacheMatch.speed = speed;

        mCacheMatchs.add(cacheMatch);
    }

    private void addCacheMatchZero(long roadid, int dir, final float speed) {

        CacheMatch cacheMatch = new CacheMatch();
        cacheMatch.roadid = roadid;
        cacheMatch.taskDir = dir;
        cacheMatch.distance = 0;
        cacheMatch.speed = speed;

        mCacheMatchs.add(cacheMatch);
    }

    /**
     * Grows with each task match and is emptied only by stopTravel or by a long-task lock in
     * isNeedLock.
     */
    private ArrayList<CacheMatch> mCacheMatchs = new ArrayList<CacheMatch>();

    /**
     * Sums distance, counts records and keeps the top speed over all records for this task and
     * direction.
     */
    private boolean isNeedLock(long lTaskId, int dir, double dbTaskLenth) {
        double dis = 0;
        int nPointCount = 0;
        float fSpeedMax = 0;
        for (CacheMatch match : mCacheMatchs) {
            if (lTaskId == match.roadid && dir == match.taskDir) {
                dis += match.distance;
                nPointCount++;
                if (match.speed > fSpeedMax) {
                    fSpeedMax = match.speed;
                }
            }
        }
        log.i("dis:" + dis + ",dbTaskLenth:" + dbTaskLenth + ",fSpeedMax:"
                + fSpeedMax + ",nPointCount:" + nPointCount);
        // 经过点与道路长度的比例超过一定阈值，说明轨迹有重叠，可以判定是真实经过此道路
        if(dbTaskLenth < CROSS_POINT_DISTANCE){
            // A speed below 1 would inflate length/speed or divide by zero. With the default 11.1
            // and length 40, int(3.6)−1 gives 2 records.
            if(fSpeedMax < 1){
                // 对于速度特别小的情况，设置一下速度的默认值，避免除零
                fSpeedMax = 11.1f;
            }
            return nPointCount >= Math.max(Math.min((int)(dbTaskLenth / fSpeedMax) - 1, 3), 1);
        }
        else{
            // Longer tasks lock when the covered distance exceeds 20% of the length; for example,
            // 60 covered on a 250 road gives a ratio of 0.24. Only this path clears the cache.
            double ratio = dis / dbTaskLenth;
            if (ratio > 0.2) {
                mCacheMatchs.clear();
                return true;
            }
        }
        return false;
    }
	
	/**
	 * 锁定该Task
	 */
    private void lockOneTask(long taskId, int dir, long curPid, int accetype) {
        if (Logger.DBG) {
            log.e("锁定任务ID:" + taskId + ",方向:" + dir);
        }
        TaskLockBean bean = new TaskLockBean(taskId, dir, accetype, 1, curPid);
        DataManager.getInstance(CEApplication.mContext).getCommonWrapper().addOfflineLockDomain(bean);
        RoadWrapper.removeLockTask(taskId, dir);// 先从车道管理中删除此任务，该任务已经被确认为经过，车道管理会重新计算车道。
        // 车道变化后需要把点和车道的匹配设置为扫描，以重新获取最新的匹配
        MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.REFRESH, 0, 0, null);

        // A new or different trip id starts a new track upload; storing the id afterwards stops
        // further locks in that trip from repeating it.
        if ( mCurrentPid <= 0 || mCurrentPid != curPid ) {
            //开始新pid
            MsgBoxer.getInstance().handle(MsgBoxer.Type.EXECUTE, MsgBoxer.COMMAND.NEW_TRACK_UPLOAD, 0, 0, curPid);
        }

        mCurrentPid = curPid;
        log.lock( curPid, taskId, dir, bean.getTaskClass() );
        // Asynchronous; the lock is already applied locally when either callback runs.
        mRequestBiz.lockTask(taskId, dir, accetype, curPid, new ResponseListener<TaskLockResultBean>() {
            @Override
            public void onFinish(List<TaskLockResultBean> response, Object biz) {
                if(response != null && response.size() > 0){
                    TaskLockResultBean taskLockResultBean = response.get(0);
                    // Only the first result is read, and only lockState 1 updates the stored
                    // offline lock.
                    if (taskLockResultBean.getLockState() == 1) {
                        DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                                .updateOffLineLock(taskLockResultBean);
                    }
                }
            }

            @Override
            public void onError(ErrorBean error, Object biz) {
                // Failures are only logged; the offline record and the RoadWrapper removal stay in
                // place.
                if (Logger.DBG) {
                    log.e("锁定任务失败，任务ID:" + taskId + ",方向:" + dir + ",失败原因:" + error.getDescription());
                }
            }
        }, null);
    }
}
