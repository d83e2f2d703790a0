/*
 * Reads and writes the app's local tables for task data, task packages, task errors, error nodes,
 * task locks, track upload state and messages, all through the inherited opera handle that the
 * constructor takes from dbHelper. Each method either builds a where clause, with ? placeholders
 * or with values joined into the text, and passes it to opera's list, insert, update or delete, or
 * runs raw SQL through query or exec and reads the ResultSet by column. Results come back as lists
 * or as maps keyed by pid, roadId or nodeId. The track upload methods also read or delete the .dat
 * and .db files named by each row's fileName. The task package methods and the message insert and
 * update are synchronized on the wrapper instance.
 */
package com.autonavi.dvr.persistence.wrapper;

import android.content.Context;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.bean.AttrBean;
import com.autonavi.dvr.bean.MessageBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.bean.errorreport.TaskErrorBean;
import com.autonavi.dvr.bean.task.LockTaskBean;
import com.autonavi.dvr.bean.task.OfflineInfoBean;
import com.autonavi.dvr.bean.task.TaskLockResultBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.persistence.DBHelper;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.utils.FileUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Relies on the inherited context, dbHelper and opera fields. Every method except insertMessage
 * and updateMessageRead goes through opera, so the constructor must have set it before any call.
 */
public class CommonWrapper extends BaseWrapper {

    /**
     * Shared logger. Several methods write to it only when Logger.DBG is set, while deleteTrack
     * and printErrorNodesInLog always write.
     */
    private static final Logger log = Logger.getLogger("CommonWrapper");
    /**
     * 删除待执行任务数据
     *
     * @param taskIds taskPid的集合，可以执行批量删除
     */
    public boolean deleteOfflineTask(List<Long> taskIds) {
        // A null or empty list returns false before any SQL is built, so the trailing-comma trim
        // below always has at least one value to work on.
        if (taskIds == null || taskIds.size() <= 0){
            return false;
        }
        // Builds a quoted IN list. For taskIds [5, 7] the loop leaves "taskPid IN ('5','7'," and
        // the next step turns it into "taskPid IN ('5','7')".
        StringBuffer whereCause = new StringBuffer();
        whereCause.append("taskPid IN (");
        for (Long taskPid : taskIds){
            whereCause.append("'");
            whereCause.append(taskPid.longValue());
            whereCause.append("',");
        }
        // deleteCharAt drops only the last comma; the closing bracket is appended after it.
        whereCause.deleteCharAt(whereCause.length()-1).append(")");
        // The row count from delete is not checked, so true means only that the delete was issued.
        opera.delete(TableKey.TASK_DATA,whereCause.toString(),null);
        return true;
    }

    /**
     * 插入待执行任务
     *
     * @param bean
     * @return
     */
    public boolean insertOfflineData(OfflineInfoBean bean) {
        // Returns false, and writes nothing, when there is no bean or when the bean carries no
        // task rows.
        if (bean == null){
            return false;
        }
        List<TaskDataBean> taskDataBeans = bean.getTaskList();
        if (taskDataBeans == null || taskDataBeans.size() == 0){
            return false;
        }
        try {
            long pid = bean.getPid();
            long version = bean.getVersion();
            // Stamps every row with the package pid and version before the insert, so the rows can
            // later be found by taskPid. The caller's TaskDataBean objects are changed in place.
            for (TaskDataBean taskDataBean : taskDataBeans){
                taskDataBean.setTaskPid(pid);
                taskDataBean.setVersion(version);
            }
            // Any exception from the insert is turned into false. The boolean that insert itself
            // returns is not looked at.
            this.opera.insert(TableKey.TASK_DATA,taskDataBeans);
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * 查询待执行任务
     *
     * @param taskPid
     * @return
     */
    public List<TaskDataBean> getOfflineData(long taskPid) {
        // Stays null if list throws, so callers must handle a null result as well as an empty
        // list.
        List<TaskDataBean> taskDataBeans = null;
        try {
            taskDataBeans = this.opera.list(TableKey.TASK_DATA,"taskPid = ? ",new String[]{String.valueOf(taskPid)});
        }catch (Exception e){
            e.printStackTrace();
        }
        return taskDataBeans;
    }

    /**
     * 查询待执行任务
     *
     * @param taskPid
     * @param gids           指定gid
     * @return
     */
    public List<TaskDataBean> getOfflineDataByGids(long taskPid, String gids) {
        List<TaskDataBean> taskDataBeans = null;
        try {
            // gids is placed as-is inside the IN brackets, so the caller must pass a ready
            // comma-separated list of roadId values, for example "11,12". Only taskPid is bound as
            // a parameter.
            taskDataBeans = this.opera.list(TableKey.TASK_DATA,"taskPid = ? and roadId in (" + gids + ")",new String[]{String.valueOf(taskPid)});
        }catch (Exception e){
            e.printStackTrace();
        }
        return taskDataBeans;
    }

    /**
     * 获取里程数
     *
     * @return
     */
    public Map<Long, Double> getMileage(boolean isLock) {
        // Keyed by taskPid; each value is the summed mileage of that task's rows. An error or a
        // null ResultSet gives an empty or partly filled map, never null.
        Map<Long, Double> mileageMap = new HashMap<Long, Double>();
        ResultSet rs = null;
        try {
            StringBuffer querySql = new StringBuffer();
            // With isLock, only rows whose isLocked is not 0 are summed, and rows with isLocked 3
            // count twice. For task 9 with rows of mileage 1.5 (isLocked 3) and 2.0 (isLocked 1),
            // the result is 9 -> 5.0. Without isLock every row is summed, and rows with taskDir 3
            // are doubled instead.
            if (isLock){
                querySql.append("select taskPid,sum(case when ").append("isLocked = 3 then mileage*2 else mileage")
                    .append(" end) from ").append(this.opera.getTableName(TableKey.TASK_DATA))
                    .append(" where ").append("isLocked <> 0 ")
                    .append("group by taskPid");
            }else {
                querySql.append("select taskPid,sum(case when ").append("taskDir = 3 then mileage*2 else mileage")
                    .append(" end) from ").append(this.opera.getTableName(TableKey.TASK_DATA))
                    .append(" ").append("group by taskPid");
            }
            // The raw SQL names the table through getTableName, so it follows whatever physical
            // name opera maps TASK_DATA to.
            rs = this.opera.query(TableKey.TASK_DATA,querySql.toString());
            if (rs == null){
                return mileageMap;
            }
            while (rs.next()) {
                // Column 1 is taskPid and column 2 is the sum, in the order the SELECT lists them.
                long pid = rs.getLong(1);
                double mileage = rs.getDouble(2);
                mileageMap.put(pid, mileage);
            }
            return mileageMap;
        } catch (Exception e) {
            e.printStackTrace();
            return mileageMap;
        } finally {
            // The finally block closes the ResultSet on every path, including the early returns
            // inside the try.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取所有任务的里程信息
     *
     * @return
     */
    public Map<Long, Map<Long, TaskDataBean>> getAllTasksMileage() {
        // Two-level map: taskPid -> (roadId -> row), which groups the flat TASK_DATA rows by task.
        Map<Long, Map<Long, TaskDataBean>> tasksMileageInfo = new HashMap<Long, Map<Long, TaskDataBean>>();
        try {
            // "1=1" selects every row. If two rows share both taskPid and roadId, the one read
            // later replaces the earlier one in the inner map.
            List<TaskDataBean> taskDataBeans = this.opera.list(TableKey.TASK_DATA, "1=1", null);
            for (TaskDataBean taskDataBean : taskDataBeans) {
                // 如果任务pid已经存在，则添加数据
                if (tasksMileageInfo.containsKey(taskDataBean.getTaskPid())) {
                    // When the task is already known, the row is added to its existing inner map;
                    // otherwise a new inner map is created holding only this row.
                    tasksMileageInfo.get(taskDataBean.getTaskPid()).put(taskDataBean.getRoadId(), taskDataBean);
                } else {// 不存在set新的数据
                    Map<Long, TaskDataBean> taskDataInfo = new HashMap<Long, TaskDataBean>();
                    taskDataInfo.put(taskDataBean.getRoadId(), taskDataBean);
                    tasksMileageInfo.put(taskDataBean.getTaskPid(), taskDataInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tasksMileageInfo;
    }

    /**
     * 获取每一个taskPid的plusPrice（道路的实际加价金额）
     *
     * @param taskPid
     * @return
     */
    public List<Float> getPlusPrices(long taskPid) {
        List<Float> plusPrices = new ArrayList<Float>();
        try {
            // "group by plusPrice" is appended to the where clause, so the query yields one row
            // per distinct plusPrice of the task. The returned list therefore holds each distinct
            // price once, in the order the database returns them.
            List<TaskDataBean> taskDataBeans = this.opera.list(TableKey.TASK_DATA,"taskPid = ? group by plusPrice",new String[]{String.valueOf(taskPid)});
            if (taskDataBeans.size() > 0) {
                for (TaskDataBean taskDataBean : taskDataBeans) {
                    // Each price is narrowed to float as it is copied out of the row.
                    plusPrices.add((float) taskDataBean.getPlusPrice());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plusPrices;
    }
    /**
     * Protected, so instances come from elsewhere in the package or from a subclass.
     * super(context) has to run first because it is what makes dbHelper usable for the next line.
     */
    protected CommonWrapper(Context context) {
        super(context);
        opera = this.dbHelper.getCommonDaoOpera();
    }

    /**
     * 获取保存的任务包PID集合
     *
     * @return
     */
    public synchronized List<Long> getTaskPackageIds() {
        // Returns the distinct taskPid values in TASK_DATA. On error or a null ResultSet it
        // returns whatever was collected so far, never null.
        List<Long> pids = new ArrayList<Long>();
        ResultSet rs = null;
        try {
            // GROUP BY taskPid collapses the rows into one per task, so each pid appears once in
            // the result.
            StringBuffer querySql = new StringBuffer("select taskPid from ").append(this.opera.getTableName(TableKey.TASK_DATA)).append(" ")
                .append("group by taskPid");
            rs = this.opera.query(TableKey.TASK_DATA,querySql.toString());
            if (rs == null){
                return pids;
            }
            while (rs.next()) {
                long pid = rs.getLong(1);
                pids.add(pid);
            }

            return pids;
        } catch (Exception e) {
            e.printStackTrace();
            return pids;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Every package gets a saveTime from its own currentTimeMillis call just before the batch
     * insert. A null list throws out of the for-each before anything is written.
     */
    public synchronized boolean insertTaskPackages(List<TaskPackageBean> values) {
        for(TaskPackageBean bean : values){
            bean.setSaveTime(System.currentTimeMillis());
        }
        boolean result = this.opera.insert(TableKey.TASK_PACKAGE,values);
        return result;
    }

    public synchronized boolean deleteAllTaskPackages() {
        boolean delResult = false;
        // "1=1" removes every package row. The method returns true only when at least one row was
        // deleted, so an already-empty table gives false.
        int delNum = this.opera.delete(TableKey.TASK_PACKAGE,"1=1", null);
        if (delNum > 0) {
            delResult = true;
        }
        return delResult;
    }

    public synchronized List<TaskPackageBean> getAllTaskPackages() {
        // Null where clause and null arguments: every TASK_PACKAGE row is returned.
        return this.opera.list(TableKey.TASK_PACKAGE,null,null);
    }

    /**
     * Resets unreadImageCount to 0 for the single package whose id matches. The batch update pairs
     * values.get(i) with whereCauses.get(i), so both lists are filled with one entry each.
     */
    public  synchronized boolean updateTaskPackageById(long id) {
        List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
        List<String> whereCauses = new ArrayList<String>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unreadImageCount", String.valueOf(0));
        values.add(map);
        whereCauses.add("id = " + id);
        return this.opera.update(TableKey.TASK_PACKAGE,values, whereCauses);
    }

    /*********
     * 导航报错相关操作 **********
     */
    /**
     * 查找所有错误任务
     *
     * @return
     */
    public ConcurrentHashMap<String, TaskErrorBean> selectErrorTasks() {
        // Keyed by roadID and direction joined with "|", so roadID 42 with direction 2 becomes
        // "42|2". A later row with the same pair replaces the earlier one.
        ConcurrentHashMap<String, TaskErrorBean> taskErrorInfoBeans = new ConcurrentHashMap<String, TaskErrorBean>();
        List<TaskErrorBean> taskErrorBeans = this.opera.list(TableKey.TASK_ERROR,null,null);
        if (taskErrorBeans.size() > 0) {
            for (TaskErrorBean bean : taskErrorBeans) {
                taskErrorInfoBeans.put(bean.getRoadID() + "|" + bean.getDirection(), bean);
            }
        }
        return taskErrorInfoBeans;
    }

    /**
     * 查询某个任务的错误列表信息
     *
     * @param taskPid
     * @return
     */
    public Map<String, TaskErrorBean> selectErrorTasks(int taskPid) {
        Map<String, TaskErrorBean> taskErrorInfoBeans = new HashMap<String, TaskErrorBean>();

        // Keyed by roadID alone, so rows of the same road with different directions collapse to
        // one entry, and the last one read wins. taskPid is quoted into the clause as text.
        List<TaskErrorBean> taskErrorBeans = this.opera.list(TableKey.TASK_ERROR,"taskPid = '" + taskPid + "'",null);
        if (taskErrorBeans.size() > 0) {
            for (TaskErrorBean bean : taskErrorBeans) {
                taskErrorInfoBeans.put(String.valueOf(bean.getRoadID()), bean);
            }
        }
        return taskErrorInfoBeans;
    }

    /**
     * 插入或更新错误任务
     *
     * @param errorTaskList
     */
    public void insertOrUpdateErrorTasks(List<TaskErrorBean> errorTaskList) {
        // A null list does nothing. Each bean is routed either to the update batch or to the
        // insert batch.
        if (errorTaskList != null){
            List<TaskErrorBean> insertBeans = new ArrayList<TaskErrorBean>();
            List<Map<String,Object>> values = new ArrayList<Map<String, Object>>();
            List<String> whereCauses = new ArrayList<String>();
            for (TaskErrorBean obj : errorTaskList){
                // A positive id means the row already exists, so only its IsLock and Direction are
                // rewritten, by _id. Any bean with an id of 0 or below is inserted whole. For
                // example, ids [12, 0] give one update for _id = 12 and one insert.
                if (obj.getId()>0){
                    Map<String,Object> value = new HashMap<String, Object>();
                    value.put("IsLock",String.valueOf(obj.getIsLock()));
                    value.put("Direction",String.valueOf(obj.getDirection()));
                    values.add(value);
                    whereCauses.add("_id = " +obj.getId());
                }else{
                    insertBeans.add(obj);
                }
            }
            // The updates run before the inserts. A batch is issued only when it has at least one
            // entry.
            if (values.size() > 0 && whereCauses.size() > 0){
                this.opera.update(TableKey.TASK_ERROR,values,whereCauses);
            }
            if (insertBeans.size() > 0){
                this.opera.insert(TableKey.TASK_ERROR,insertBeans);
            }
        }
    }

    /**
     * 上传错误任务，将错误任务进行更新操作
     */
    public void updateErrorTaskLockStatus(String roadIDs) {
        // Sets IsLock to "1" on every TASK_ERROR row whose roadID appears in roadIDs. The string
        // is placed into the IN brackets as-is, so it must be a comma-separated list such as
        // "3,8".
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("IsLock", "1");
        try {
            this.opera.update(TableKey.TASK_ERROR, values, "roadID in (" + roadIDs + ")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除某个任务包在错误列表中的数据
     *
     * @param taskPids
     * @return int
     */
    public int delectErrorTasksByTaskPids(long[] taskPids) {
        // -1 means that no pids were given or that the delete threw; otherwise the value is the
        // number of rows the delete reports.
        int total = -1;
        if (taskPids != null && taskPids.length > 0) {
            StringBuffer whereCause = new StringBuffer();
            String[] whereCauseArgs = new String[taskPids.length];
            whereCause.append("TaskPid IN (");
            // One ? per pid, with the values in a matching argument array. For [3, 4] the clause
            // becomes "TaskPid IN (?,?)" with the arguments {"3","4"} once the trailing comma is
            // cut off below.
            for (int i = 0; i < taskPids.length; i++) {
                whereCause.append("?,");
                whereCauseArgs[i] = String.valueOf(taskPids[i]);
            }
            String sql = whereCause.toString();
            whereCause = new StringBuffer(sql.substring(0, sql.length() - 1) + ")");
            try {
                total = this.opera.delete(TableKey.TASK_ERROR,whereCause.toString(),whereCauseArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (Logger.DBG) {
                    log.i("delectErrorTasksByTaskPids Exception ", e);
                }
            }
        }
        return total;
    }

    /**
     * 获取所有未上传的错误任务IDS
     *
     * @return
     */
    public List<TaskErrorBean> selectErrorTasksRoidIDs() {
        List<TaskErrorBean> taskErrorBeans = new ArrayList<TaskErrorBean>();
        try {
            // Selects the rows whose IsLock is still '0', the same column that
            // updateErrorTaskLockStatus sets to "1". On error the empty list made above is
            // returned.
            taskErrorBeans = this.opera.list(TableKey.TASK_ERROR,"IsLock = '0'",null);
        } catch (Exception e) {
            e.printStackTrace();
            if (Logger.DBG) {
                log.i("selectErrorTasks Exception ", e);
            }
        }
        return taskErrorBeans;
    }

    /**
     * 插入错误任务
     *
     * @param taskErrorBeans
     * @return
     */
    public boolean addErrorTasks(List<TaskErrorBean> taskErrorBeans) {
        boolean insertResult = false;
        // The insert's boolean is passed straight back; nothing is caught here.
        insertResult = this.opera.insert(TableKey.TASK_ERROR,taskErrorBeans);
        return insertResult;
    }

    /*********
     * 错误节点相关 ***************
     */
    /**
     * 查到所有错误节点
     *
     * @return
     */
    public ConcurrentHashMap<String, ErrorNodeBean> getErrorNodes(long[] taskPids) {
        // Keyed by nodeId as a string. Rows whose status is 2 are left out by the query, and null
        // or empty pids give an empty map.
        ConcurrentHashMap<String, ErrorNodeBean> errorNodes = new ConcurrentHashMap<String, ErrorNodeBean>();
        if (taskPids != null && taskPids.length > 0) {
            StringBuffer sql = new StringBuffer("");
            // Joins the pids with commas and then cuts the last comma, so [1, 2] becomes "1,2"
            // inside "taskPid in (1,2)".
            for (int i = 0, len = taskPids.length; i < len; i++) {
                sql.append(taskPids[i] + ",");
            }
            String pids = sql.toString();
            pids = pids.substring(0, pids.length() - 1);
            List<ErrorNodeBean> errorNodeBeans = this.opera.list(TableKey.ERROR_NODE,"status != 2 and taskPid in (" + pids + ")",null);
            if (errorNodeBeans != null && errorNodeBeans.size() > 0) {
                for (ErrorNodeBean bean : errorNodeBeans) {
                    errorNodes.put(String.valueOf(bean.getNodeId()), bean);
                }
            }
        }
        return errorNodes;
    }

    /**
     * 添加错误节点
     *
     * @param errorNodes
     * @return
     */
    public boolean addErrorNodes(List<ErrorNodeBean> errorNodes) {
        boolean insertResult = false;
        insertResult = this.opera.insert(TableKey.ERROR_NODE,errorNodes);
        return insertResult;
    }

    /**
     * 更新错误节点的拍摄状态
     *
     * @param errorNodes
     */
    public void updateErrorNodes(List<ErrorNodeBean> errorNodes) {
        // A null list does nothing. Only beans with a positive id are written; others are skipped
        // without notice.
        if (errorNodes != null){
            List<Map<String,Object>> values = new ArrayList<Map<String, Object>>();
            List<String> whereCauses = new ArrayList<String>();
            for (ErrorNodeBean obj : errorNodes){
                if (obj.getId() > 0){
                    Map<String,Object> value = new HashMap<String, Object>();
                    // Only the status column changes, matched by the row's _id.
                    value.put("status",String.valueOf(obj.getStatus()));
                    values.add(value);
                    whereCauses.add("_id = " + obj.getId());
                }
            }
            if (values.size() > 0 && whereCauses.size() > 0){
                this.opera.update(TableKey.ERROR_NODE,values,whereCauses);
            }
        }
    }

    /**
     * 清除某个任务包在错误节点列表中的数据
     *
     * @param taskPids
     * @return int
     */
    public int deleteErrorNodeByPid(long[] taskPids) {
        int total = -1;
        if (taskPids != null && taskPids.length > 0) {
            // Writes every node of each pid to the log before the rows are removed, so the log
            // keeps a copy of what was deleted.
            for (long taskPid : taskPids) {
                printErrorNodesInLog(taskPid);
            }
            StringBuffer whereCause = new StringBuffer();
            String[] whereCauseArgs = new String[taskPids.length];
            // Same placeholder scheme as delectErrorTasksByTaskPids, with the same -1 result when
            // nothing is attempted or the delete throws.
            whereCause.append("taskPid IN (");
            for (int i = 0; i < taskPids.length; i++) {
                whereCause.append("?,");
                whereCauseArgs[i] = String.valueOf(taskPids[i]);
            }
            String sql = whereCause.toString();
            whereCause = new StringBuffer(sql.substring(0, sql.length() - 1) + ")");
            try {
                total = this.opera.delete(TableKey.ERROR_NODE,whereCause.toString(), whereCauseArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (Logger.DBG) {
                    log.i("deleteErrorNodeByPid Exception ", e);
                }
            }
        }
        return total;
    }

    public void printErrorNodesInLog(long taskPid) {
        // The pid is joined into the clause as a number. Each node goes to the info log through
        // its toString.
        List<ErrorNodeBean> nodeBeans = this.opera.list(TableKey.ERROR_NODE,"taskPid = " + taskPid,null);
        if (nodeBeans != null){
            for (ErrorNodeBean obj : nodeBeans){
                log.i(obj.toString());
            }
        }
    }

    /**
     * 本地锁定相关
     *
     * @param taskPId
     * @return
     */
    public Map<String, TaskLockBean> getTaskLockByPid(long taskPId) {
        Map<String, TaskLockBean> taskLockBeans = new HashMap<String, TaskLockBean>();

        // Keyed by roadId as a string, with the pid joined into the clause.
        List<TaskLockBean> taskLockBeanList = this.opera.list(TableKey.TASK_LOCK,"taskPId = " + taskPId,null);

        if (taskLockBeanList != null) {
            for (TaskLockBean bean : taskLockBeanList) {
                // When a second row for the same roadId appears, its taskDir is set to 3 and it
                // replaces the earlier entry. Rows A then B for roadId 7 leave "7" -> B with
                // taskDir 3. The change is made only on the in-memory bean, not in the table.
                if (taskLockBeans.containsKey(String.valueOf(bean.getRoadId()))) {
                    bean.setTaskDir(3);
                }
                taskLockBeans.put(String.valueOf(bean.getRoadId()), bean);
            }
        }

        return taskLockBeans;
    }

    /**
     * 获取任务包内未拍摄节点数
     * @param pid
     * @return  -1表示全部未拍摄
     */
    public int getNotTakePicCount(long pid){
        // The result is 0 when the package has no nodes with a status other than 2, or when the
        // query fails. It is -1 when every such node has status 0, and otherwise the number of
        // status-0 nodes. Counts of 5 and 5 give -1, 5 and 2 give 2, and 0 gives 0.
        ResultSet rs = null;
        int count = 0;
        try{
            // Two one-row count subqueries are cross-joined, so the result is a single row with
            // both counts. The table is named ErrorNode directly instead of through getTableName.
            StringBuffer querySql = new StringBuffer("select t1.allNode, t2.notTakeNodes from ")
                .append("(select count(*) as allNode from ErrorNode where status != 2 and taskPid=").append(pid).append(") t1, ")
                .append("(select count(*) as notTakeNodes from ErrorNode where status = 0 and taskPid=").append(pid).append(") t2");
            rs = this.opera.query(TableKey.ERROR_NODE,querySql.toString());
            if(rs != null && rs.next()){
                int nodeCount = rs.getInt(1);
                int notTakeCount = rs.getInt(2);
                // The nodeCount check keeps a package with no nodes at 0 rather than -1, since 0
                // == 0 would otherwise match.
                if(nodeCount > 0){
                    count = nodeCount == notTakeCount?-1:notTakeCount;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(rs != null){
                try {
                    rs.close();
                }catch (SQLException e){
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Single-row overload: returns the long that insert gives back for one bean.
     */
    public long addOfflineLockDomain(TaskLockBean lockBeans) {
        return this.opera.insert(TableKey.TASK_LOCK,lockBeans);
    }

    /**
     * Batch overload: returns insert's boolean for the whole list.
     */
    public boolean addOfflineLockDomain(List<TaskLockBean> lockBeans) {
        return this.opera.insert(TableKey.TASK_LOCK,lockBeans);
    }

    /**
     * 获取未锁定分段集
     *
     * @param taskPIds
     * @return
     */
    public List<LockTaskBean> getUnlockTaskList(long[] taskPIds) {
        // Tag 1 adds a LockFlag = 1 filter to the TaskPid match.
        return getUnlockTaskListByTag(taskPIds, 1);
    }

    /**
     * 获取当前任务包下所有锁定集合
     *
     * @param taskPIds
     * @return
     */
    public List<LockTaskBean> getAllLockTaskList(long[] taskPIds) {
        // Tag 0 drops the LockFlag filter, so every lock row of the given pids is returned.
        return getUnlockTaskListByTag(taskPIds, 0);
    }

    /**
     * Returns null when no pids are given. Otherwise it returns a list, which is empty when
     * nothing matches or the query throws.
     */
    private List<LockTaskBean> getUnlockTaskListByTag(long[] taskPIds, int lockTag) {
        if (taskPIds != null && taskPIds.length > 0) {
            List<LockTaskBean> unlockDomain = new ArrayList<LockTaskBean>();
            StringBuffer whereCause = new StringBuffer();
            String[] whereCauseArgs = new String[taskPIds.length];
            whereCauseArgs[0] = String.valueOf(lockTag);

            // A lockTag of 0 means no flag condition. Any other tag is written into the clause as
            // a literal before the TaskPid list.
            if (lockTag == 0) {
                whereCause.append("TaskPid IN (");
            } else {
                whereCause.append("LockFlag = " + lockTag + " and TaskPid IN (");
            }
            // One ? and one argument per pid, the same scheme the delete methods use.
            for (int i = 0; i < taskPIds.length; i++) {
                whereCause.append("?,");
                whereCauseArgs[i] = String.valueOf(taskPIds[i]);
            }
            String sql = whereCause.toString();
            whereCause = new StringBuffer(sql.substring(0, sql.length() - 1) + ")");
            try {
                List<TaskLockBean> lockBeans = this.opera.list(TableKey.TASK_LOCK,whereCause.toString(),whereCauseArgs);
                if (lockBeans != null && lockBeans.size() > 0) {
                    for (TaskLockBean bean : lockBeans) {
                        // Copies roadId, taskDir, taskClass and taskPId out of each lock row into
                        // a new LockTaskBean, in that constructor order.
                        unlockDomain.add(new LockTaskBean(bean.getRoadId(), bean.getTaskDir(), bean.getTaskClass(), bean.getTaskPId()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return unlockDomain;
        }
        return null;
    }

    /**
     * 获取所有末锁定分段集合，上传任务点使用
     *
     * @param taskPids
     * @return
     */
    public List<LockTaskBean> getAllUnlockTaskList(List<Long> taskPids) {
        // Every lock row of the listed pids, with no LockFlag filter. A null list throws inside
        // the try and yields the empty list.
        List<LockTaskBean> unlockDomain = new ArrayList<LockTaskBean>();
        try {
            StringBuffer whereCause = new StringBuffer();
            String[] whereCauseArgs = new String[taskPids.size()];
            whereCause.append("TaskPid IN (");
            for (int i = 0; i < taskPids.size(); i++) {
                whereCause.append("?,");
                whereCauseArgs[i] = String.valueOf(taskPids.get(i));
            }
            String sql = whereCause.toString();
            whereCause = new StringBuffer(sql.substring(0, sql.length() - 1) + ")");
            List<TaskLockBean> lockBeans = this.opera.list(TableKey.TASK_LOCK,whereCause.toString(),whereCauseArgs);
            if (lockBeans != null && lockBeans.size() > 0) {
                for (TaskLockBean bean : lockBeans) {
                    unlockDomain.add(new LockTaskBean(bean.getRoadId(), bean.getTaskDir(), bean.getTaskClass(),
                        bean.getTaskPId()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unlockDomain;
    }

    /**
     * 获取当前页所有的分段，主要是图片lock使用
     *
     * @param tpid
     * @return
     */
    public List<LockTaskBean> getAllUnlockTaskList(long tpid) {
        // Single-pid form: one bound argument and no flag filter. The empty list is returned on
        // error.
        List<LockTaskBean> unLockDomain = new ArrayList<LockTaskBean>();
        try {
            String whereCause = "";
            String[] whereCauseArgs = new String[1];
            whereCause = " TaskPid = ? ";
            whereCauseArgs[0] = String.valueOf(tpid);
            List<TaskLockBean> lockBeans = this.opera.list(TableKey.TASK_LOCK,whereCause,whereCauseArgs);
            if (lockBeans != null && lockBeans.size() > 0) {
                for (TaskLockBean bean : lockBeans) {
                    unLockDomain.add(new LockTaskBean(bean.getRoadId(), bean.getTaskDir(), bean.getTaskClass(),
                        bean.getTaskPId()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unLockDomain;
    }

    /**
     * 按锁定标志获取所有分段
     *
     * @param tpid
     * @return
     */
    public List<LockTaskBean> getAllUnlockTaskListInFlag(int tpid) {
        List<LockTaskBean> unLockDomain = new ArrayList<LockTaskBean>();
        String argsVals = String.valueOf(tpid);

        // The int argument is bound against LockFlag, not against TaskPid, so this returns lock
        // rows of every task that carries that flag.
        List<TaskLockBean> lockBeans = this.opera.list(TableKey.TASK_LOCK,"LockFlag = ?",new String[]{argsVals});

        if (lockBeans != null && lockBeans.size() > 0) {
            for (TaskLockBean bean : lockBeans) {
                unLockDomain.add(new LockTaskBean(bean.getRoadId(), bean.getTaskDir(), bean.getTaskClass(),
                    bean.getTaskPId()));
            }
        }
        return unLockDomain;
    }

    /**
     * 清除正在上传的锁定表数据
     *
     * @param taskPids
     * @return int
     */
    public int deleteOffLineLocks(long[] taskPids) {
        // Removes all lock rows of the given pids. -1 means that no pids were given or that the
        // delete threw.
        int total = -1;
        if (taskPids != null && taskPids.length > 0) {
            StringBuffer whereCause = new StringBuffer();
            String[] whereCauseArgs = new String[taskPids.length];
            whereCause.append("TaskPid IN (");
            for (int i = 0; i < taskPids.length; i++) {
                whereCause.append("?,");
                whereCauseArgs[i] = String.valueOf(taskPids[i]);
            }
            String sql = whereCause.toString();
            whereCause = new StringBuffer(sql.substring(0, sql.length() - 1) + ")");
            try {
                total = this.opera.delete(TableKey.TASK_LOCK, whereCause.toString(), whereCauseArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return total;
    }

    /**
     * 批量更行线下锁定相关的数据
     *
     * @param list
     * @return
     */
    public boolean updateOffLineLocks(List<TaskLockResultBean> list) {
        boolean b = false;
        if (list != null && list.size() > 0) {
            List<Map<String,Object>> values = new ArrayList<Map<String, Object>>();
            List<String> whereCauses = new ArrayList<String>();
            // A single value map that sets LockFlag to "2" is shared by every entry of the batch,
            // because every matched row gets the same new value.
            Map<String,Object> value = new HashMap<String, Object>();
            value.put("LockFlag","2");
            for (TaskLockResultBean bean : list) {
                // Matches only rows still at LockFlag 1, by road, direction and class, across all
                // task pids. gid 10, task_dir 1 and taskclass 2 give "LockFlag=1 and RoadId= 10
                // and TaskDir = 1 and TaskClass = 2".
                StringBuffer whereCause = new StringBuffer("LockFlag");
                whereCause.append("=").append(String.valueOf("1")).append(" and ");
                whereCause.append("RoadId").append("= ").append(String.valueOf(bean.getGid())).append(" and ");
                whereCause.append("TaskDir").append(" = ").append(String.valueOf(bean.getTask_dir())).append(" and ");
                whereCause.append("TaskClass").append(" = ").append(String.valueOf(bean.getTaskclass()));
                values.add(value);
                whereCauses.add(whereCause.toString());
            }
            // false when the list is null or empty, or when the update throws; otherwise the
            // update's own result.
            if (values.size() > 0){
                try {
                    b = this.opera.update(TableKey.TASK_LOCK,values,whereCauses);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * 更新离线锁定表
     *
     * @param bean
     * @return
     */
    public boolean updateOffLineLock(TaskLockResultBean bean) {
        // Wraps the single bean in a one-element list so it takes the same batch path.
        List<TaskLockResultBean> list = new ArrayList<TaskLockResultBean>();
        list.add(bean);
        return updateOffLineLocks(list);
    }

    /******
     * 网络上传相关 ************
     *
     */
    /**
     * 一次性插入多个录像信息
     */
    public void insertUploadstateAll(List<TrackUploadBean> trackUploadBeans) {
        // Batch insert with no duplicate check, unlike addUploadStateData.
        this.opera.insert(TableKey.UPLOAD_TRACK_STATE,trackUploadBeans);
    }

    /**
     * 上传表插入操作
     *
     * @param trackUploadBean
     * @return 如果已经有了数据就不做插入
     */
    public boolean addUploadStateData(TrackUploadBean trackUploadBean) {
        // 已经有了就没必要插入了
        boolean insertRes = false;
        // An existing row with flag "0" for the same taskPid and fileName counts as success, and
        // nothing new is written.
        if (hasInsertUploadState(trackUploadBean)) {
            insertRes = true;
        } else {
            long res = this.opera.insert(TableKey.UPLOAD_TRACK_STATE,trackUploadBean);
            // Any positive value returned by insert counts as success; zero or below gives false.
            if (res > 0) {
                insertRes = true;
            } else {
                insertRes = false;
            }
        }
        return insertRes;
    }

    /**
     * 上传表中是否已有该文件的待上传记录
     */
    private boolean hasInsertUploadState(TrackUploadBean trackUploadBean) {
        boolean hasinsert = false;
        // taskPid is held as a String on the bean, so it is bound directly along with the
        // fileName.
        List<TrackUploadBean> cursorlist =
                        this.opera.list(TableKey.UPLOAD_TRACK_STATE,
                                        "uploadStateFlag = ? and taskPid = ? and fileName = ?",
                                        new String[] {"0",
                                                         trackUploadBean.getTaskPid(), trackUploadBean.getFileName()});
        if (cursorlist.size() > 0) {
            hasinsert = true;
        }
        return hasinsert;
    }

    /**
     * 删除上传表中记录
     */
    public boolean deleteTrack(String userID, String fileName) {
        log.e("删除upload表记录:" + fileName);
        // The log line is written before the delete. Success means at least one row matched both
        // the user and the fileName.
        return this.opera.delete(TableKey.UPLOAD_TRACK_STATE, "userName = ? and fileName = ?",
            new String[] {userID, fileName}) > 0;
    }

    /**
     * 上传表更新上传状态（全部等于某个值）
     */
    public void updateTrackStateInPids(long[] taskPids, String userID, String uploadstateflag) {
        // Null or empty pids do nothing.
        if (taskPids != null && taskPids.length > 0) {
            Map<String, Object> values = new HashMap<String, Object>();
            values.put("uploadStateFlag", uploadstateflag);
            StringBuilder sb = new StringBuilder();
            // Joins the pids with commas and drops the last one, so [4, 6] becomes "4,6".
            for (int i = 0; i < taskPids.length; i++) {
                sb.append(taskPids[i]).append(",");
            }
            String pidStrs = sb.substring(0, sb.length() - 1);

            // Raw SQL run through exec. Only this user's rows in the listed pids that still have
            // flag '0' change. The flag and user id have their single quotes doubled by escapeSql
            // before they are quoted.
            String sql = "update " + this.opera.getTableName(TableKey.UPLOAD_TRACK_STATE) + " set "
                         + "uploadStateFlag = '" + escapeSql(uploadstateflag) + "'" + "where "
                         + "userName = '" + escapeSql(userID) + "' and "
                         + "taskPid IN (" + pidStrs + ") and "
                         + "uploadStateFlag = '0'";
            this.opera.exec(TableKey.UPLOAD_TRACK_STATE,sql);
        }
    }

    /**
     *
     * 上传表按文件名批量更新上传状态
     */
    public void updateTrackStateInFileNames(String[] fileNames, String userID, String uploadstateflag) {
        if (fileNames != null && fileNames.length > 0) {
            Map<String, Object> values = new HashMap<String, Object>(fileNames.length);
            values.put("uploadStateFlag", uploadstateflag);
            StringBuilder sb = new StringBuilder();
            // Each escaped name is followed by the three characters "','". Cutting the last three
            // and wrapping the rest in "('" and "')" turns ["a", "b"] into "('a','b')".
            for (int i = 0; i < fileNames.length; i++) {
                sb.append(escapeSql(fileNames[i])).append("','");
            }
            String filenames = sb.substring(0, sb.length() - 3);
            String sql = "update " + this.opera.getTableName(TableKey.UPLOAD_TRACK_STATE) + " set "
                         + "uploadStateFlag = '" + escapeSql(uploadstateflag) + "'" + " where "
                         + "userName = '" + escapeSql(userID) + "' and "
                         + "filename IN ('" + filenames + "') and "
                         + "uploadStateFlag = '0'";
            // As in updateTrackStateInPids, only rows of this user that still have flag '0'
            // change.
            this.opera.exec(TableKey.UPLOAD_TRACK_STATE, sql);
        }
    }

    /**
     * 上传表删除离线和拍照状态的数据并且删除响应的文件
     */
    public void deleteTracksAndFiles(long[] pids, long[] notInPids, String UserID) {
        // Fetches this user's flag-"0" rows in pids whose filename is not also used by a row of
        // notInPids. Only those rows lose their files.
        List<TrackUploadBean> props = selectUploadstateWithPIds("0", UserID, pids, notInPids);
        // 若存在这样的数据
        if (props != null && props.size() > 0){
            for (int i = 0; i < props.size(); i++) {
                TrackUploadBean trackUploadBean = props.get(i);
                String filenameString = trackUploadBean.getFileName();

                // Each track row stands for two files on disk: the stored fileName with ".dat" and
                // the same name with ".db". Both are removed.
                String datStr = filenameString + ".dat";
                File datFile = new File(datStr);
                FileUtil.deleteSomeOneFile(datFile);
                datStr = filenameString + ".db";
                File dbFile = new File(datStr);
                FileUtil.deleteSomeOneFile(dbFile);
            }
        }
        // The state change covers every flag-0 row of the user in pids, including rows kept back
        // by notInPids, because updateTrackStateInPids does not know about that list.
        updateTrackStateInPids(pids, UserID, "2");
    }

    /**
     * 上传表删除离线和拍照状态的数据并且删除响应的文件
     */
    public void deleteTracksAndFilesForMyTaskPackagesPresenter(long[] pids, long[] notInPids, String UserID,
                    Map<String, TaskPackageBean> taskPkgMap) {
        // Same selection as deleteTracksAndFiles, but files are removed only when the row's
        // package is found in taskPkgMap.
        List<TrackUploadBean> props = selectUploadstateWithPIds("0", UserID, pids, notInPids);
        // 若存在这样的数据
        if (props != null && props.size() > 0){
            for (int i = 0; i < props.size(); i++) {
                TrackUploadBean trackUploadBean = props.get(i);
                // taskPkgMap is keyed by taskPid as a string. A row with a null taskPid is looked
                // up as "".
                TaskPackageBean taskPackageBean =
                                taskPkgMap.get((trackUploadBean.getTaskPid() == null ? "" : trackUploadBean.getTaskPid()));
                // Rows whose package is not in the map are left alone: no files are deleted and
                // the state is not changed.
                if (taskPackageBean != null) {
                    int status = taskPackageBean.getStatus();
                    // 执行中、评估中、评估失败的任务包保留轨迹文件
                    if (status != TaskPackageBean.TaskPackageStatus.EXECUTING.value()
                        && status != TaskPackageBean.TaskPackageStatus.ASSESSING.value()
                        && status != TaskPackageBean.TaskPackageStatus.ASSESS_FAIL.value()) {
                        String filenameString = trackUploadBean.getFileName();
                        log.i("刷新任务包列表，清除轨迹db、dat文件 pId：" + taskPackageBean.getId() + " fileName：" + filenameString);
                        String datStr = filenameString + ".dat";
                        File datFile = new File(datStr);
                        FileUtil.deleteSomeOneFile(datFile);
                        datStr = filenameString + ".db";
                        File dbFile = new File(datStr);
                        FileUtil.deleteSomeOneFile(dbFile);
                        // Marks only this row's pid. The taskPid string is read with
                        // Integer.parseInt and widened to long. Later rows of the same pid in this
                        // loop still lose their files, but their update finds no flag-'0' rows
                        // left.
                        updateTrackStateInPids(new long[] {Integer.parseInt(trackUploadBean.getTaskPid())}, UserID,
                                               "2");
                    }
                }
            }
        }
    }

    /**
     * 从上传表中与指定taskpids比较，查询出其他离线图片
     */
    public List<TrackUploadBean> selectUploadstateWithPIds(String upstate, String UserID, long[] pids,
                                                           long[] notInPids) {
        // Returns null when pids is null or empty. Otherwise it returns the result of one of the
        // two list calls below.
        if (pids != null && pids.length > 0) {
            StringBuilder pidplaceholdstate = new StringBuilder();
            for (int i = 0; i < pids.length; i++) {
                pidplaceholdstate.append(pids[i]).append(",");
            }
            String pidsstr = pidplaceholdstate.substring(0, pidplaceholdstate.length() - 1);
            List<TrackUploadBean> props = null;
            if(notInPids != null && notInPids.length > 0){
                StringBuilder notInpidplaceholdstate = new StringBuilder();
                for (int i = 0; i < notInPids.length; i++){
                    notInpidplaceholdstate.append(notInPids[i]).append(",");
                }
                String notInpidsstr = notInpidplaceholdstate.substring(0, notInpidplaceholdstate.length() - 1);
                // upstate is joined into the clause unquoted, and the subquery names the
                // TrackUpload table directly. The filename not in (...) part removes any file that
                // is also recorded under one of notInPids.
                props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
                    "uploadStateFlag = " + upstate + " and "
                        + "userName = '" + escapeSql(UserID) + "' and "
                        + "taskPid IN (" + pidsstr
                        + ")" + " and filename not in (SELECT filename FROM TrackUpload "
                        + "WHERE taskPid IN (" + notInpidsstr + "))", null
                );
            } else {
                // Without notInPids, the query is only flag, user and pid list.
                props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
                    "uploadStateFlag = " + upstate + " and "
                        + "userName = '" + escapeSql(UserID) + "' and "
                        + "taskPid IN (" + pidsstr + ")",
                    null);
            }
            return props;
        }
        return null;
    }

    /**
     * 上传表更新上传状态 By filename
     */
    public boolean updateUploadstatewithFileName(String uploadStateFlag, String filename) {
        boolean isSuccess = false;
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("uploadStateFlag", uploadStateFlag);
        // Matches by fileName across all users. true when at least one row changed.
        int nRet = this.opera.update(TableKey.UPLOAD_TRACK_STATE, values, "fileName = ?",
                        new String[] {filename});
        if (nRet > 0) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    public boolean updateCurrentFileSizeWithFileName(int uploadStateFlag, String filename) {
        boolean isSuccess = false;
        Map<String, Object> values = new HashMap<String, Object>();
        // The int argument is written to mCurrentFileSize, matched by fileName only.
        values.put("mCurrentFileSize", uploadStateFlag);
        int nRet = this.opera.update(TableKey.UPLOAD_TRACK_STATE, values,
                        "fileName = ?", new String[] {filename});
        if (nRet > 0) {
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 从上传表中按id查询记录
     */
    public TrackUploadBean selectdateUploadstatewithID2(String id) {
        List<TrackUploadBean> props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
            "_id = ?", new String[] {id});
        // get(0) throws when no row has this _id. If several rows match, the first returned is
        // used.
        return props.get(0);
    }

    /**
     * 从上传表查询准备上传数据
     */
    public TrackUploadBean selectUploadstate2Upload(String id) {
        List<TrackUploadBean> props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
            "_id = ? and uploadStateFlag = ?", new String[] {
                            id, "0"});
        // Like selectdateUploadstatewithID2, but the row must also still carry flag "0"; get(0)
        // throws when none does.
        return  props.get(0);
    }

    /**
     * 上传轨迹与拍图上传界面使用，解析上传表
     */
    public List<TrackUploadBean> selectUploadstateWithUploadState(int keyNum, String username) {
        List<TrackUploadBean> props = null;
        // 状态为1时按倒序查询
        if (keyNum == 1) {
            props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
                "uploadStateFlag = ? and userName = ? ORDER BY _id DESC", new String[] { String.valueOf(keyNum),
                                             username });
        }
        else{
            props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
                "uploadStateFlag = ? and userName = ?" , new String[] { String.valueOf(keyNum),
                                             username });
        }
        return props;
    }

    /**
     *
     * 从上传表查询拍图任务包下的等待上传任务包
     */
    public List<TrackUploadBean> selectUnUploadList(String username) {
        List<TrackUploadBean> props = new ArrayList<TrackUploadBean>();
        StringBuilder sb = new StringBuilder();
        // One row per fileName for this user with flag 0. The username has its quotes doubled and
        // the table is named TrackUpload directly.
        sb.append("SELECT * FROM TrackUpload WHERE ")
            .append("userName").append(" = '").append(escapeSql(username)).append("'")
            .append(" and ").append("uploadStateFlag").append(" = ")
            .append("0").append(" GROUP BY ").append("fileName");
        ResultSet cursor = null;
        try {
            cursor = this.opera.query(TableKey.UPLOAD_TRACK_STATE,sb.toString());
            if (cursor != null) {
                while (cursor.next()) {
                    TrackUploadBean trackUploadBean = new TrackUploadBean();
                    // Every column is read by name through findColumn, so the code does not depend
                    // on the column order of SELECT *.
                    trackUploadBean.setId(cursor.getInt(cursor.findColumn("_id")));
                    trackUploadBean.setFileName(cursor.getString(cursor
                        .findColumn("fileName")));
                    trackUploadBean.setUploadStateFlag(cursor.getString(cursor
                        .findColumn("uploadStateFlag")));
                    trackUploadBean.setMacAddress(cursor.getString(cursor
                        .findColumn("macAddress")));
                    trackUploadBean.setUserName(cursor.getString(cursor
                        .findColumn("userName")));
                    trackUploadBean.setSelect(cursor.getBoolean(cursor
                        .findColumn("isSelect")));
                    trackUploadBean.setInvalReason(cursor.getString(cursor
                        .findColumn("invalReason")));
                    trackUploadBean.setTotaleMileage(cursor.getFloat(cursor
                        .findColumn("totaleMileage")));
                    trackUploadBean.setOutDateString(cursor.getString(cursor
                        .findColumn("outDateString")));
                    trackUploadBean.setTaskPid(cursor.getString(cursor
                        .findColumn("taskPid")));
                    trackUploadBean.setValue0(cursor.getString(cursor
                        .findColumn("value0")));
                    trackUploadBean.setValue1(cursor.getString(cursor
                        .findColumn("value1")));
                    trackUploadBean.setValue2(cursor.getString(cursor
                        .findColumn("value2")));
                    trackUploadBean.setValue3(cursor.getString(cursor
                        .findColumn("value3")));
                    trackUploadBean
                        .setPointNum(cursor.getInt(cursor.findColumn("pointNum")));
                    trackUploadBean
                        .setPhotoNum(cursor.getInt(cursor.findColumn("photoNum")));
                    long fileSize = cursor.getLong(cursor.findColumn("mTotalFileSize"));
                    // A stored total of 0 is replaced, only in memory, by the size of the .dat and
                    // .db files on disk, and the current size is set to 0. Files of 300 and 200
                    // bytes give 500.
                    if (fileSize == 0) {
                        // 没有上传文件的大小先计算一遍
                        String strFileName = trackUploadBean.getFileName();
                        String datFileName = strFileName + ".dat";
                        String dbFileName = strFileName + ".db";
                        File datFile = new File(datFileName);
                        File dbFile = new File(dbFileName);
                        long totalfileSize = 0;
                        long currentfileSize = 0;
                        if (datFile.exists()) {
                            totalfileSize += datFile.length();
                        }
                        if (dbFile.exists()) {
                            totalfileSize += dbFile.length();
                        }
                        trackUploadBean.setmTotalFileSize(totalfileSize);
                        trackUploadBean.setmCurrentFileSize(currentfileSize);
                    } else {
                        // 有了直接读取出来
                        trackUploadBean.setmTotalFileSize(fileSize);
                        long currentFileSize = cursor.getLong(cursor
                            .findColumn("mCurrentFileSize"));
                        trackUploadBean.setmCurrentFileSize(currentFileSize);
                    }
                    props.add(trackUploadBean);
                }
            }
        } catch (Exception e) {
            if (Logger.DBG) {
                log.e(e.getMessage());
                log.d("selectUnUploadList出现错误");
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    /**
     * 从上传表查询任务包下的等待上传任务包任务点对象
     */
    public List<TrackUploadBean> selectIdsbyTaskPid(String taskPid, String username) {
        List<TrackUploadBean> props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
            "uploadStateFlag = ? and userName = ? and taskPid = ?",
            new String[] {"0", username, taskPid});
        // Same in-memory fill-in as selectUnUploadList: a zero total becomes the on-disk .dat plus
        // .db size, with the current size 0. Nothing is written back.
        for (TrackUploadBean trackUploadBean : props) {
            if (trackUploadBean.getmTotalFileSize() == 0) {
                // 没有上传文件的大小先计算一遍
                String strFileName = trackUploadBean.getFileName();
                String datFileName = strFileName + ".dat";
                String dbFileName = strFileName + ".db";
                File datFile = new File(datFileName);
                File dbFile = new File(dbFileName);
                long totalfileSize = 0;
                long currentfileSize = 0;
                if (datFile.exists()) {
                    totalfileSize += datFile.length();
                }
                if (dbFile.exists()) {
                    totalfileSize += dbFile.length();
                }
                trackUploadBean.setmTotalFileSize(totalfileSize);
                trackUploadBean.setmCurrentFileSize(currentfileSize);
            }
        }
        return props;
    }

    /**
     * 上传表更新上传状态 更新当前上传文件大小和总大小
     */
    public void updateUploadstaWithCurrentSizeAndTotalSize(float currnetSize, float totalSize, String filename,
                    String userName) {
        Map<String, Object> values = new HashMap<String, Object>();
        // Sets both sizes as floats on the rows that match fileName and userName. The update's
        // result is ignored.
        values.put("mCurrentFileSize", currnetSize);
        values.put("mTotalFileSize", totalSize);
        this.opera.update(TableKey.UPLOAD_TRACK_STATE, values, "fileName = ? and "
            + "userName = ?", new String[] {filename, userName});
    }

    /**
     * 上传表更新上传状态 先更新mileage等点位内容，切记勿忘
     */
    public void updateUploadsta(TrackUploadBean trackUploadBean, String filename, String userName) {
        // The mileage, point and photo counts are stored as strings made by concatenation with "",
        // on the rows that match fileName and userName.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("totaleMileage", "" + trackUploadBean.getTotaleMileage());
        values.put("pointNum", "" + trackUploadBean.getPointNum());
        values.put("photoNum", "" + trackUploadBean.getPhotoNum());
        this.opera.update(TableKey.UPLOAD_TRACK_STATE, values, "fileName = ? and "
            + "userName = ?", new String[] {filename, userName});
    }

    /**
     * 根据任务包号来查询还未上传的文件大小
     *
     * @return
     */
    public long getUnUploadFilesSizeWithPid(String pid, String username) {
        long returnSize = 0;
        List<TrackUploadBean> props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
            "uploadStateFlag = ? and taskPid"
                + " = ? and userName = ?",
            new String[] {"0", pid, username});

        long filesize = 0;
        long currentFileSize = 0;
        // Adds up each flag-0 row's total size, falling back to the on-disk .dat plus .db size
        // when the stored total is 0, and subtracts the summed current sizes. Totals of 1000 and 0
        // (files of 400) with current sizes 300 and 0 give 1400 - 300 = 1100.
        for (int i = 0; i < props.size(); i++) {
            TrackUploadBean trackUploadBean = props.get(i);
            if (trackUploadBean.getmTotalFileSize() > 0) {
                filesize += trackUploadBean.getmTotalFileSize();
            } else {
                String strFileName = trackUploadBean.getFileName();
                String datFileName = strFileName + ".dat";
                String dbFileName = strFileName + ".db";
                File datFile = new File(datFileName);
                File dbFile = new File(dbFileName);
                if (datFile.exists()) {
                    filesize += datFile.length();
                }
                if (dbFile.exists()) {
                    filesize += dbFile.length();
                }
            }
            currentFileSize += trackUploadBean.getmCurrentFileSize();
        }
        returnSize = filesize - currentFileSize;
        // A difference of zero or less, for example when more is recorded as sent than the files
        // hold, is clamped to 0.
        if (returnSize <= 0) {
            return 0;
        }
        return returnSize;
    }

    public boolean updateFileNameState(String value0, String FILENAME) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("value0", value0);
        int nRet = 0;
        // A null FILENAME passes an empty where clause with no arguments instead of the fileName
        // filter. The result is true only when at least one row changed.
        if (FILENAME == null) {
            nRet = this.opera.update(TableKey.UPLOAD_TRACK_STATE, values, "", new String[] {});
        } else {
            nRet = this.opera.update(TableKey.UPLOAD_TRACK_STATE, values,
                            "fileName = ?", new String[] {FILENAME});
        }
        if (nRet <= 0) {
            return false;
        }
        return true;
    }

    /**
     *
     * 从上传表查询拍图任务包下的找到临时状态
     */
    public List<TrackUploadBean> selectUploadstateWithFileNameUploadState(String keyNum, String username) {
        List<TrackUploadBean> props = null;

        // Rows whose value0 equals keyNum for this user, limited to flag "0". This pairs with
        // updateFileNameState, which writes value0.
        props = this.opera.list(TableKey.UPLOAD_TRACK_STATE,
            "value0 = ? and userName = ? and "
                + "uploadStateFlag = ?",
            new String[] {keyNum, username, "0"});
        return props;
    }

    /******
     * 消息模块相关
     **********/

    /**
     * 查询某用户的所有消息
     *
     * @param userId
     * @return
     */
    public List<MessageBean> queryAllMessage(String userId) {
        // All messages of the user, newest _id first, with ORDER BY attached to the where clause.
        List<MessageBean> messages = this.opera.list(TableKey.MESSAGE,"UserId=? ORDER BY _id DESC",new String[]{userId});
        return messages;
    }

    /**
     * 获取消息数量，isgetread为true时只统计未读消息
     *
     * @return 出错时返回-1
     */
    public int getMsgCount(String userId, boolean isgetread) {
        // Stays -1 if the query fails or returns no row; otherwise it holds the count from the
        // first column.
        int AllMsgContactPerson = -1;
        ResultSet allMsgCount = null;
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT count(*) AS COUNT FROM ").append(this.opera.getTableName(TableKey.MESSAGE)).append(" WHERE ");
        // With isgetread set, only rows with HasRead = 0 are counted. Otherwise every message of
        // the user is counted.
        if(isgetread){
            sb.append("HasRead = 0 AND ");
        }
        sb.append("UserId = '" + escapeSql(userId) + "'");
        try {
            allMsgCount = this.opera.query(TableKey.MESSAGE,sb.toString());
            if (allMsgCount != null && allMsgCount.next()) {
                AllMsgContactPerson = allMsgCount.getInt(1);
            }
        } catch (Exception e) {
            if (Logger.DBG) {
                log.e(e.getMessage());
                log.d("getAllMsgCount出现错误");
            }
        } finally {

            if(allMsgCount != null){
                try{
                    allMsgCount.close();
                }catch(SQLException e){
                    e.printStackTrace();
                }
            }
        }
        return AllMsgContactPerson;
    }

    /**
     * 新增一条消息
     *
     * @param messageBean
     * @return
     */
    public synchronized boolean insertMessage(MessageBean messageBean) {
            boolean bRet = false;
            try {
                // Goes through DBHelper.getInstance(context) rather than the opera field. A
                // positive insert result means success, and any exception gives false.
                long iRet = DBHelper.getInstance(this.context).getCommonDaoOpera().insert(TableKey.MESSAGE, messageBean);
                if (iRet > 0) {
                    bRet = true;
                }
            } catch (Exception e) {
                if (Logger.DBG) {
                    log.i("insertMessage Exception ", e);
                }
            }

            return bRet;
        }

        /**
         * 更新该某个用户下消息读取状态
         *
         * @param userId
         */
        public synchronized void updateMessageRead(String userId) {
            Map<String,Object> values = new HashMap<String, Object>();
            // Sets HasRead to 1 on every row of the user whose HasRead is still "0", through the
            // same DBHelper instance path as insertMessage.
            values.put("HasRead", 1);
            DBHelper.getInstance(this.context).getCommonDaoOpera().update(TableKey.MESSAGE, values,
                "HasRead = ? and (UserId = ?)",
                new String[] {"0", userId});
        }

    /**
     * 某个路段更新是否已锁定状态
     *
     * @param taskPid
     * @param lockbeans
     * @return
     */
    public boolean updateIsLocked(long taskPid, List<AttrBean> lockbeans) {
        boolean b = false;
        // false when the list is null or empty, or when the batch update throws.
        if (lockbeans != null && lockbeans.size() > 0) {
            List<Map<String, Object>> values = new ArrayList<Map<String, Object>>();
            List<String> whereCauses = new ArrayList<String>();
            for (AttrBean bean : lockbeans) {
                Map<String,Object> value = new HashMap<String, Object>();
                // Each bean's dir becomes the row's isLocked value, matched by roadId and TaskPid.
                // Gid 5 with dir 3 in task 9 gives isLocked "3" where "roadId=5 and TaskPid=9".
                // That value is what getMileage reads to double a row's mileage.
                value.put("isLocked",String.valueOf(bean.getDir()));
                StringBuffer whereCause = new StringBuffer("roadId").append("=").append(bean.getGid()).append(" and ");
                whereCause.append("TaskPid").append("=").append(taskPid);

                values.add(value);
                whereCauses.add(whereCause.toString());
            }
            if (values.size() > 0){
                try {
                    b = this.opera.update(TableKey.TASK_DATA,values,whereCauses);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return b;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles every single quote so the value can sit inside a quoted SQL literal: "a'b"
        // becomes "a''b". null is returned as null, which string concatenation then writes as the
        // text null.
        return value == null ? null : value.replace("'", "''");
    }

}
