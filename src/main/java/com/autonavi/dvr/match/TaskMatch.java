/*
 * Matches one position fix against the cached road network and reports which road task the vehicle
 * is on. getMatchResult first checks the package cache, then caculateMatchInfo scores every cached
 * road by perpendicular distance and heading agreement. It picks a best lock candidate, which goes
 * to TaskLock, and a close, same-direction capture candidate, which fills the returned
 * MatchResult. State persists between calls: lastLockTask/lastLockTaskDir say which road and
 * direction TaskLock last locked, and lastCaptureTaskid says which task is highlighted. A render
 * cancel/highlight message pair is sent only when the captured id changes.
 */
package com.autonavi.dvr.match;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.biz.PackageLocationBiz;
import com.autonavi.dvr.match.model.MatchResult;
import com.autonavi.dvr.match.model.MatchResultCapture;
import com.autonavi.dvr.match.model.MatchResultInter;
import com.autonavi.dvr.match.model.MatchResultLock;
import com.autonavi.dvr.model.Distance;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.utils.DvMath;
import com.autonavi.dvr.utils.GetDistanceUtil;
import com.autonavi.dvr.utils.HeadingAdjust;
import com.autonavi.dvr.utils.TaskCollections;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 任务定位处理类
 */
public class TaskMatch {

    /**
     * logger
     */
    private static final Logger log = Logger.getLogger("TaskMatch");

    /**
     * 锁定任务辅助类
     */
    private TaskLock taskLock;

    /**
     * 最后一个锁定上点的任务
     */
    private long lastLockTask = 0;
    /**
     * Direction of lastLockTask: 1 when locked along the geometry order (positive), 2 when against
     * it; compared with the same 1/2 encoding in isLastLockTask.
     */
    private int lastLockTaskDir = 0;

    /**
     * Task currently highlighted on the map; -1 after init or after any result that cancels the
     * highlight, and the target of the next HIGHT_LIGHT_CANCEL message.
     */
    private long lastCaptureTaskid = 0;

    private static final double NUM_TWO = 2.0;

    /**
     * Every incoming heading passes through this adjuster before it is converted and compared with
     * road directions.
     */
    private HeadingAdjust mHeadingAdjust = null;

    /**
     * 匹配算法构造方法
     *
     * @param context
     */
    public TaskMatch(final Context context) {
        taskLock = new TaskLock(context);
        mHeadingAdjust = new HeadingAdjust();
    }

    /**
     * Besides flagging the result, this drops TaskLock's recent match history and forgets the last
     * locked road, so the next fix cannot count as continuing the earlier lock.
     */
    private void setMatchResultUnkown(MatchResult result) {
        result.isUnkown = true;
        taskLock.clearLast2Match();
        lastLockTask = 0;
    }

    /**
     * 初始化
     */
    public void init() {
        // Only the highlight id is reset; lastLockTask and TaskLock history are left as they are.
        lastCaptureTaskid = -1;
    }

    /**
     * 获取匹配结果
     *
     * @param pos               位置点
     * @param heading           航向角
     * @param speed             速度
     * @param matchLeftOrRight  trueLeft false        Right
     * @param packageArrayCache
     * @return
     */
    public MatchResult getMatchResult(final LatLng pos, final float heading, float speed, int matchLeftOrRight,
            List<Long> packageArrayCache) {
        MatchResult matchResult = new MatchResult();
        // The package check runs only for a non-empty list; a null or empty cache skips straight
        // to road matching.
        if (packageArrayCache != null && packageArrayCache.size() > 0) {
            if (!RoadWrapper.isRoadCacheValidate(pos, packageArrayCache)) {
                setMatchResultUnkown(matchResult);
                log.w("isRoadCacheValidate == false; intersectPackages = " + packageArrayCache.toString());
                return matchResult;
            }
        }
        // A null here means the road cache is null or empty; any other outcome returns a non-null
        // wrapper.
        MatchResultInter matchResultInter = caculateMatchInfo(pos, heading, matchLeftOrRight);
        // 计算得到的结果为空
        if (matchResultInter == null) {
            setMatchResultUnkown(matchResult);
            log.w("matchInfo == null");
            // 取消高亮任务
            MsgBoxer.getInstance()
                    .handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.HIGHT_LIGHT_CANCEL, 0, 0, lastCaptureTaskid);
            lastCaptureTaskid = -1;
            return matchResult;
        }
        MatchResultCapture matchResultCapture = matchResultInter.matchResultCapture;
        MatchResultLock matchResultLock = matchResultInter.matchResultLock;
        // 采集点匹配结果为空
        if (matchResultCapture == null) {
            // Each early exit that cancels the highlight also resets lastCaptureTaskid to -1, so
            // the next captured task always counts as a change and is highlighted.
            MsgBoxer.getInstance()
                    .handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.HIGHT_LIGHT_CANCEL, 0, 0, lastCaptureTaskid);
            lastCaptureTaskid = -1;
            log.w("matchResultCapture == null");
            return matchResult;
        }
        // 当前位置不在路网匹配区域
        if (!matchResultCapture.isMatchRoad()) {
            // 定位在上传区域内
            if (PackageLocationBiz.instance().isLocationInPolygonArea(pos)) {
                // Off every matched road but inside the upload polygon counts as a new road;
                // outside both, the result is unknown and the lock state is cleared.
                matchResult.isNewRoad = true;
            } else {
                setMatchResultUnkown(matchResult);
            }
            MsgBoxer.getInstance()
                    .handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.HIGHT_LIGHT_CANCEL, 0, 0, lastCaptureTaskid);
            lastCaptureTaskid = -1;
            return matchResult;
        } else { // 当前位置在路网匹配区域范围内
            matchResult.isNewRoad = false;
        }
        // The result gets task fields only for a positive capture id; otherwise it keeps isNewRoad
        // false and its default task fields.
        long nextlastCaptureTaskid = matchResultCapture.getTaskid();
        if (nextlastCaptureTaskid > 0) {
            matchResult.taskclass = matchResultCapture.getRoadclass();
            matchResult.taskid = nextlastCaptureTaskid;
            matchResult.taskDir = matchResultCapture.getTaskDir();
            matchResult.nodedistance = (float) caculteDistance(pos, matchResultCapture.getGeom());
            matchResult.lockTask = matchResultCapture.isLockTask();
        }
        // Returning here skips both the TaskLock update and the highlight bookkeeping, so
        // lastCaptureTaskid keeps its previous value.
        if (matchResultLock == null) {
            log.w("matchResultLock == null");
            return matchResult;
        }
        matchResultLock.setSpeed(speed);
        // Speed is attached before the lock info is handed to TaskLock, which keeps it with its
        // match history.
        taskLock.addMatchInfo(matchResultLock);
        // Highlight messages are sent only on change: the old task is cancelled, then the new one
        // highlighted; repeated fixes on one task send nothing.
        if (lastCaptureTaskid != nextlastCaptureTaskid) {
            // 结束任务信息
            MsgBoxer.getInstance()
                    .handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.HIGHT_LIGHT_CANCEL, 0, 0, lastCaptureTaskid);
            // 高亮任务
            MsgBoxer.getInstance().handle(MsgBoxer.Type.RENDER, MsgBoxer.COMMAND.HIGHT_LIGHT, 0, 0,
                    nextlastCaptureTaskid);
        }
        lastCaptureTaskid = matchResultCapture.getTaskid();
        return matchResult;
    }

    /**
     * 计算距离
     *
     * @param pos
     * @param geom
     * @return
     */
    private double caculteDistance(final LatLng pos, List<PointD> geom) {
        // Position degrees are multiplied by 3600, i.e. converted to arc-seconds, to compare with
        // geometry points whose Y is latitude and X is longitude; the nearer of the two end points
        // wins.
        if (geom != null && geom.size() > 1) {
            PointD start = geom.get(0);
            PointD eend = geom.get(geom.size() - 1);
            double dis1 = GetDistanceUtil.getDistance(pos.latitude * 3600, pos.longitude * 3600, start.getY(),
                    start.getX());
            double dis2 = GetDistanceUtil.getDistance(pos.latitude * 3600, pos.longitude * 3600, eend.getY(),
                    eend.getX());
            return dis1 < dis2 ? dis1 : dis2;
        }
        // Geometry with fewer than two points yields a fixed 1000.
        return 1000;
    }

    /**
     * 计算匹配结果
     *
     * @param pos              位置点
     * @param headingIn        航向角
     * @param matchLeftOrRight trueLeft false        Right
     * @return
     */
    private MatchResultInter caculateMatchInfo(final LatLng pos, final float headingIn, final int matchLeftOrRight) {
        // The heading is adjusted, then converted to the direction scale used by
        // DvMath.getAngleByDirection, so it compares directly with link directions.
        float heading = mHeadingAdjust.adjustHeading(pos, headingIn);
        heading = DvMath.getDirectionFromLocationBearing(heading);
        MatchResultCapture matchResultCapture = new MatchResultCapture();
        matchResultCapture.setIsMatchRoad(false); // 设置采集点计算的初始状态为false
        MatchResultLock matchResultLock = null;
        // Map iteration order is not fixed, so when several roads tie or lock state changes
        // mid-loop, the order in which roads are visited can affect the outcome.
        ConcurrentHashMap<Long, RoadBean> roadArray = RoadWrapper.getRoads();
        if (roadArray == null || roadArray.size() == 0) {
            return null;
        }
        for (Map.Entry<Long, RoadBean> next : roadArray.entrySet()) {
            RoadBean road = next.getValue();
            if (road == null) {
                continue;
            }
            List<PointD> geom = road.getGeom();
            if (geom == null || geom.size() <= 1) {
                continue;
            }
            int direction = road.getDirection();
            Distance costDistance = DvMath.getPoint2LineMinDist(pos.longitude, pos.latitude, geom);
            if (costDistance == null) {
                continue;
            }
            float distanceWeight; // 关于距离的权重
            // Both branches use the same 100 cutoff and, in getWeightByDistance, the same formula,
            // so class 41000 roads are scored like any other.
            if (41000 == road.getRoadclass()) {
                if (!(costDistance.getfDistance() <= 100.0f)) {
                    continue;
                }
                distanceWeight = getWeightByDistance(costDistance.getfDistance(), true);
            } else {
                if (!(costDistance.getfDistance() <= 100.0f)) {
                    continue;
                }
                distanceWeight = getWeightByDistance(costDistance.getfDistance(), false);
            }
            boolean isPositive = false;
            float linkDirection = -1;
            float headAgnleWeight;// 关于航向角的权重
            // Directions 1 and 4 are scored both ways: the segment direction and its reverse
            // (shifted by π). The better-weighted orientation is kept, and a tie goes to the
            // reverse.
            if (1 == direction || 4 == direction) {
                // 计算垂足方向为正方向
                linkDirection = DvMath.getDirection(costDistance.getDbx1(), costDistance.getDby1(),
                        costDistance.getDbx2(), costDistance.getDby2());
                float tempDirection1 = 0;
                if (linkDirection > Math.PI) {
                    tempDirection1 = (float) (linkDirection - Math.PI);
                } else {
                    tempDirection1 = (float) (linkDirection + Math.PI);
                }
                float angle1 = DvMath.getAngleByDirection(linkDirection, heading);
                headAgnleWeight = getWeightByAngle(angle1);
                float weight2 = getWeightByAngle(DvMath.getAngleByDirection(tempDirection1, heading));
                if (headAgnleWeight > weight2) {
                    isPositive = true;
                } else {
                    // 计算垂足方向为反向
                    linkDirection = tempDirection1;
                    headAgnleWeight = weight2;
                    isPositive = false;
                }
            } else if (2 == direction) {
                // 临近单行道且航向与单行道同向
                linkDirection = DvMath.getDirection(costDistance.getDbx1(), costDistance.getDby1(),
                        costDistance.getDbx2(), costDistance.getDby2());
                // Direction 2 is scored only along the segment order, so isPositive is fixed true.
                headAgnleWeight = DvMath.getAngleByDirection(linkDirection, heading);
                headAgnleWeight = getWeightByAngle(headAgnleWeight);
                isPositive = true;
            } else if (3 == direction) {
                // 临近单行道且航向与单行道反向
                linkDirection = DvMath.getDirection(costDistance.getDbx2(), costDistance.getDby2(),
                        costDistance.getDbx1(), costDistance.getDby1());
                // Direction 3 swaps the segment end points, so the link direction points against
                // the geometry and isPositive is fixed false.
                headAgnleWeight = DvMath.getAngleByDirection(linkDirection, heading);
                headAgnleWeight = getWeightByAngle(headAgnleWeight);
                isPositive = false;
            } else {
                // With any other direction, weight = -0.2 + 0.6 × distanceWeight, which is at most
                // 0.4 for a non-negative distance, so such roads never pass the 0.5 threshold.
                headAgnleWeight = -0.5f;
                isPositive = false;
            }
            // 计算综合权重
            float weight = (float) (headAgnleWeight * 0.4 + distanceWeight * 0.6);
            // With a perfect heading (weight 1) the road passes only when 0.4 + 0.6 × (50 − d)/50
            // > 0.5, i.e. d < about 41.7. At d = 20 the weight is 0.4 + 0.36 = 0.76.
            if (weight > 0.5) {
                if (matchResultLock == null) {
                    // The lock object is created by the first road that passes, so it stays null
                    // when no road scores above 0.5.
                    matchResultLock = new MatchResultLock();
                    matchResultLock.setPos(pos);
                }
                // 设置最佳匹配信息
                matchResultCapture.setIsMatchRoad(true);
                // 获取临近可达的路有任务
                LineTask nearTask = null;
                nearTask = getTaskRoad(road.getGid(), isPositive);
                // Continuing the road and direction locked earlier qualifies a road for locking
                // and capture even when it has no usable task.
                boolean isLastTask = isLastLockTask(road.getGid(), isPositive ? 1 : 2);
                // 用于锁定任务
                if (weight > matchResultLock.getWeight() && (isLastTask || nearTask != null)) {
                    // Keeps the highest-weight road that has a lock or task link; other passing
                    // roads only mark the position as on the network.
                    matchResultLock.setTaskid(road.getGid());
                    matchResultLock.setWeight(weight);
                    matchResultLock.setTaskDir(isPositive ? 1 : 2);
                    matchResultLock.setGeom(road.getGeom());
                }

                // 设置采集点信息 起码要有一个参数先锁定
                if (costDistance.getfDistance() < 50
                        && (DvMath.getAngleByDirection(linkDirection, heading) < Math.PI / 2 || headingIn == 0)) {
                    // Capture needs distance under 50 and a heading within π/2 of the link, or a
                    // raw heading of exactly 0. Here a continuing lock overwrites capture
                    // regardless of distance.
                    if (isLastTask) {
                        matchResultCapture.setTaskid(road.getGid());
                        matchResultCapture.setTaskDir(isPositive ? 1 : 2);
                        matchResultCapture.setDistance(costDistance.getfDistance());
                        matchResultCapture.setGeom(road.getGeom());
                        matchResultCapture.setRoadclass(road.getRoadclass());
                    } else if (nearTask != null) {
                        // Locking may update lastLockTask, and roads checked later in the same
                        // loop then see that new value in isLastLockTask.
                        long ret = lockTaskNode(nearTask, isPositive, pos, matchLeftOrRight);
                        if (ret > 0) {
                            matchResultCapture.setLockTask(true);
                        }
                        // taskid == 未申明 或者 当前采集距离小于最新位置距离
                        if (matchResultCapture.getTaskid() < 0
                                || costDistance.getfDistance() < matchResultCapture.getDistance()) {
                            // A new task replaces the capture only if none is set yet or this road
                            // is closer than the one stored.
                            matchResultCapture.setTaskid(nearTask.getRoadId());
                            matchResultCapture.setTaskDir(nearTask.getDirection());
                            matchResultCapture.setDistance(costDistance.getfDistance());
                            matchResultCapture.setGeom(road.getGeom());
                            matchResultCapture.setRoadclass(road.getRoadclass());
                        }
                    }
                }
            }
        }
        // The capture part is always non-null here; the lock part is null when no road passed the
        // weight threshold.
        MatchResultInter matchResultInter = new MatchResultInter();
        matchResultInter.matchResultCapture = matchResultCapture;
        matchResultInter.matchResultLock = matchResultLock;
        return matchResultInter;
    }

    /**
     * 是否是上一次锁定的同一个任务
     *
     * @param taskid
     * @param forward
     * @return
     */
    private boolean isLastLockTask(long taskid, int forward) {
        // Needs an actual earlier lock (id > 0), the same road id and the same 1/2 direction.
        if (lastLockTask > 0 && lastLockTask == taskid && (forward == lastLockTaskDir)) {
            return true;
        }
        return false;
    }

    /**
     * 获取路线任务
     *
     * @param taskid
     * @param direction
     * @return
     */
    private LineTask getTaskRoad(long taskid, boolean direction) {
        // 获取任务信息
        LineTask nearTask = null;

        // 根据taskid获取LineTask任务key值
        List<String> nearTaskKeys = TaskCollections.getTaskListKeysByRoadId(RoadWrapper.getTasks(), taskid);

        // Every task keyed to this road is checked, and the last acceptable one in list order is
        // returned, not the first.
        if (nearTaskKeys != null && nearTaskKeys.size() > 0) {
            for (String taskKey : nearTaskKeys) {
                LineTask task = RoadWrapper.getTask(taskKey);
                if (task == null) {
                    continue;
                }
                // 不匹配任务信息
                if (task.getDirection() == 1) { // 任务是LEFT
                    // Task direction 1 is accepted only when the road is travelled positively, and
                    // direction 2 only when it is travelled in reverse.
                    if (!direction) {
                        continue;
                    }
                } else if (task.getDirection() == 2) { // 任务是RIGHT
                    if (direction) { // 屏蔽
                        continue;
                    }
                }
                // Direction 3 passes the orientation filter either way, so it depends only on
                // validity; directions outside 1–3 are never returned.
                if (!task.isValid()) {
                    continue;
                }

                if (2 == task.getDirection() || 1 == task.getDirection() || 3 == task.getDirection()) {
                    nearTask = task;
                }
            }
        }
        return nearTask;
    }

    /**
     * 锁定任务节点
     *
     * @param nearTask
     * @param isPositive
     * @param pos
     * @return
     */
    private long lockTaskNode(LineTask nearTask, boolean isPositive, LatLng pos, int lockRoad) {
        // 锁定任务链，传递pid参数
        // 传递任务信息
        long taskid = 0;
        if (nearTask != null) {
            // TaskLock receives the road id, the 1/2 direction, the task geometry, its pid and the
            // left/right mode; a positive return is the locked id.
            taskid = taskLock.lockTaskNode(pos, nearTask.getRoadId(), isPositive ? 1 : 2, nearTask.getGeom(),
                    nearTask.getPid(), lockRoad);
            // Lock state is updated only on success, so a failed attempt keeps the previous lock
            // for isLastLockTask.
            if (taskid > 0) {
                lastLockTask = taskid;
                lastLockTaskDir = isPositive ? 1 : 2;
            }
        }
        return taskid;
    }

    private float getWeightByAngle(float angle) {
        float angleWeight = 0; // 关于航向角的权重
        // Weight falls linearly from 1 at angle 0 through 0 at π/3 to -0.5 just below π/2, and
        // stays -0.5 from π/2 upward. For example, π/6 gives 0.5.
        if (angle < Math.PI / 2) {
            angleWeight = (float) ((Math.PI / 3 - angle) / (Math.PI / 3));
        } else {
            angleWeight = (float) -0.5;
        }
        return angleWeight;
    }

    private float getWeightByDistance(float distance, boolean bExpress) {
        float distanceWeight = 0; // 关于距离的权重
        if (bExpress) {
            // Weight is (50 − d)/50 for both road kinds: 1 at 0, 0 at 50, -1 at the 100 cutoff.
            distanceWeight = (50.0f - distance) / 50.0f;
        } else {
            distanceWeight = (50.0f - distance) / 50.0f;
        }
        return distanceWeight;
    }
}
