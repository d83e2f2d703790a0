/*
 * Static helpers that turn stored beans into model objects: task data becomes a LineTask, and
 * attribute data becomes a RoadBean whose geometry is parsed from a comma-separated coordinate
 * string. A null result means the input can't be used, either because the lock rules forbid
 * collecting it or because the geometry is malformed.
 */
package com.autonavi.dvr.persistence.util;

import com.autonavi.dvr.bean.AttrBean;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.PointD;

import java.util.ArrayList;
import java.util.List;

public class Converts {

    private static final int XYS_COUNT_4 = 4;
    private static final int XYS_EVERY_2 = 2;

    public static LineTask taskDataBeanToLineTask(TaskDataBean taskBean) {
        LineTask task = new LineTask();
        task.setRoadId(taskBean.getRoadId());
        task.setLevel(taskBean.getTaskLevel());
        // The lock state decides the collection direction. For example, lock 1 with task direction
        // 3 gives direction 2, while lock 2 with task direction 2 gives null. A lock value outside
        // 0 to 2, or a task direction not listed for its lock, leaves setDirection uncalled.
        int isLocked = taskBean.getIsLocked();
        int taskDir = taskBean.getTaskDir();
        if (isLocked == 0) {// 未锁定,采集方向为任务方向
            task.setDirection(taskDir);
        } else if (isLocked == 1) {// 完全锁定,只能采集未采集的道路
            if (taskDir == 1) {// 任务方向为正向时不能采集
                return null;
            } else if (taskDir == 2 || taskDir == 3) {
                task.setDirection(2);// 任务方向为反向是才能采集
            }
        } else if (isLocked == 2) {// 部分锁定,可采集未采集和反向采集的道路
            if (taskDir == 1 || taskDir == 3) {
                task.setDirection(1);
            } else if (taskDir == 2) {
                return null;
            }
        }
        task.setMileage(taskBean.getMileage());
        task.setPlusPrice(taskBean.getPlusPrice());
        task.setValid(true);
        task.setPid(taskBean.getTaskPid());
        return task;
    }

    /**
     * Unlike taskDataBeanToLineTask, this copies the task direction as it is, ignores the lock
     * state and never returns null.
     */
    public static LineTask taskDataBeanToLineTaskAll(TaskDataBean taskBean) {
        LineTask task = new LineTask();
        task.setRoadId(taskBean.getRoadId());
        task.setLevel(taskBean.getTaskLevel());
        task.setDirection(taskBean.getTaskDir());
        task.setMileage(taskBean.getMileage());
        task.setPlusPrice(taskBean.getPlusPrice());
        task.setValid(true);
        task.setPid(taskBean.getTaskPid());
        return task;
    }

    public static RoadBean attrBeanToRoadBean(AttrBean bean) {
        if (bean == null) {
            return null;
        }
        RoadBean roadBean = new RoadBean();
        roadBean.setGid(bean.getGid());
        roadBean.setDirection(bean.getDir());
        roadBean.setIsvalid(1);
        roadBean.setRoadclass(bean.getRc());
        roadBean.setFnode(bean.getFnode());
        roadBean.setTnode(bean.getTnode());
        roadBean.setLinktype(bean.getLinkType());
        // The geometry is parsed last, so a bad coordinate string discards the whole RoadBean even
        // after the other fields were copied.
        List<PointD> temp = xysToGeom(bean.getXys());
        if (temp == null) {
            return null;
        }
        roadBean.setGeom(temp);
        return roadBean;
    }

    /**
     * 从xys字符串获取道路几何点
     *
     * @param xys 逗号分隔的坐标串
     * @return null if xys is empty, has an odd count of values or points.size()<2
     */
    public static List<PointD> xysToGeom(String xys) {
        if (xys == null || xys.isEmpty()) {
            return null;
        }

        String[] xysd = xys.split(",");
        // At least four values (two points) and an even count are required; for example, "1,2,3"
        // is rejected.
        if (xysd == null || xysd.length < XYS_COUNT_4 || xysd.length % XYS_EVERY_2 != 0) {
            return null;
        }

        List<PointD> geoms = new ArrayList<>();
        for (int i = 0; i < xysd.length / XYS_EVERY_2; i++) {
            // Each value is multiplied by 3600, so "1.5,2,3,4" gives the points (5400, 7200) and
            // (10800, 14400). A non-numeric value makes Double.valueOf throw
            // NumberFormatException.
            geoms.add(new PointD(Double.valueOf(xysd[i * XYS_EVERY_2]) * 3600,
                    Double.valueOf(xysd[i * XYS_EVERY_2 + 1]) * 3600));
        }
        return geoms;
    }
}
