/*
 * Loads road records from per-pid road databases and feeds them into a road and task cache reached
 * through the base class. updateCacheRoads first asks the cache whether it is still valid for a
 * centre point and a pid list. If not, it queries each pid's road table on a background executor
 * and hands the merged list back to the cache. The getRoadsBy methods build GID IN filters from a
 * map of LineTask entries, then either return matching RoadBean rows or write geometry, node and
 * bounds values back into those LineTask objects. The static methods only forward to cache, so
 * cache is a class-level field shared by every instance.
 */
package com.autonavi.dvr.persistence.wrapper;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.persistence.dao.mater.inter.IMasterOpera;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.render.task.manager.Rect;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RoadWrapper extends CacheWrapper {
    static final Logger log = Logger.getLogger("RoadWrapper");
    /**
     * The base constructor runs first because dbHelper comes from CacheWrapper, and the road
     * database must be opened before any query method is called.
     */
    protected RoadWrapper(Context context, String filepath, String file) {
        super(context);
        dbHelper.initRoadDB(filepath, file);
    }

    /**
     * Opens the road database again with a new path and file; nothing here clears the cached roads
     * or tasks.
     */
    public void reInit(String filepath, String file){
        dbHelper.initRoadDB(filepath, file);
    }

    public boolean isOpenedRoad(String pid){
        return dbHelper.isOpenedRoad(pid);
    }

    /**
     * Single background executor used only by updateCacheRoads, so road reloads are queued off the
     * caller's thread.
     */
    ExtExecutor mExtExecutor = new ExtExecutor();
    /**
     * Returns at once: when the cache is not valid, the reload runs later on mExtExecutor, so the
     * cache is not yet updated when this method returns.
     */
    public void updateCacheRoads(final LatLng offLatLng, final List<Long> pids) {
        // The cache check happens on the caller's thread and passes true, while the static
        // isRoadCacheValidate below passes false for the same check.
        if (cache.isRoadCacheValidate(offLatLng, pids, true)){
             return;
        }
        // The query text is built inside run, so offLatLng and the pids list are read on the
        // executor thread, not at call time.
        mExtExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // coordinates in the road index are stored in arc-seconds
                String filterStr = "ROWID IN ( "
                        + "SELECT pkid FROM idx_road_geom WHERE "
                        + "(xmin > " + (offLatLng.longitude * 3600 - 900) + " and xmax < " + (offLatLng.longitude * 3600 + 900) + " and ymin > " + (offLatLng.latitude * 3600 - 600) + " and ymax < " + (offLatLng.latitude * 3600 + 600) + ") and "
                        + "max(xmin," +  (offLatLng.longitude * 3600 - 21.6) + ")<=min(xmax," + (offLatLng.longitude * 3600 + 21.6) + ") and "
                        + "max(ymin," + (offLatLng.latitude * 3600 - 21.6) + ") <= min(ymax, " + (offLatLng.latitude * 3600 + 21.6) + "))";
                // Rows from every pid are merged into one list, so the cache gets a single
                // combined road set for this centre.
                List<RoadBean> results = new ArrayList<RoadBean>();
                for (Long tempPid : pids) {
                    List<RoadBean> list = dbHelper.getRoadDaoOpera(tempPid.toString())
                            .list(TableKey.ROAD, filterStr, null);
                    log.i("setRoads,pid:" + tempPid + "," + offLatLng.longitude + "," + offLatLng.latitude + ",roads.size = " + list.size());
                    results.addAll(list);
                }
                // The centre and pid list are stored with the roads so that later validity checks
                // can compare against them.
                cache.setRoads(results, offLatLng, pids);
            }
        });
    }
    public LatLng getRoadCachePoint() {
        return cache.getRoadCachePoint();
    }
    /**
     * Returns roads for one pid whose ROADCLASS is in a set picked by type, limited to the road
     * ids of tasks that belong to that pid.
     */
    public List<RoadBean> getRoadsByRectOnline(ConcurrentHashMap<String,
            LineTask> tasks,int type, final String pid) {
        IMasterOpera operation = dbHelper.getRoadDaoOpera(pid);

        // Each higher type adds more classes to the one before it: 1 gives one class, 2 gives
        // three, 3 gives five, 4 gives seven, and any other value gives the full list of eleven.
        String roadClassList;
        if (type == 1) {
        	roadClassList = "(41000)";
        }else if (type == 2) {
        	roadClassList = "(41000,42000,43000)";
        }else if (type == 3) {
        	roadClassList = "(41000,42000,43000,44000,51000)";
        }else if (type == 4) {
        	roadClassList = "(41000,42000,43000,44000,51000,45000,52000)";
        }else {
        	roadClassList = "(41000,42000,43000,44000,51000,45000,52000,47000,53000,54000,49)";
        }

        StringBuilder gidBuilder = new StringBuilder();
        // i counts only the tasks whose pid matches, so chunking and the closing step depend on
        // matched ids, not on the map size.
        if (tasks != null && tasks.size() > 0) {
            gidBuilder.append(" GID in (");
            int i = 0;
            for (Map.Entry<String, LineTask> kv : tasks.entrySet()) {
                LineTask lt = kv.getValue();
                String pid1 = String.valueOf(lt.getPid());
                // The task pid is turned into a string and compared as text with the pid argument.
                if(!TextUtils.equals(pid1,pid)){
                    continue;
                }
                long gid = lt.getRoadId();
                // split the IN list into chunks of 998 ids
                if (i != 0 && i % 998 == 0) {
                    // Replaces the trailing comma with a new clause: with 1000 matched ids, ids 0
                    // to 997 fill the first IN list, and ids 998 and 999 go into a second one
                    // joined by "or".
                    gidBuilder.deleteCharAt(gidBuilder.length() - 1).append(") or GID in (");
                }
                gidBuilder.append(gid);
                gidBuilder.append(",");
                ++i;
            }
            // The trailing comma is removed only when at least one id was appended; otherwise the
            // builder still ends with the open parenthesis.
            if (i > 0) {
                gidBuilder.deleteCharAt(gidBuilder.length() - 1);
            }
            gidBuilder.append(") ");
        }
        String gid = gidBuilder.toString();
        // The GID clauses are wrapped in parentheses so that the "or" joins between chunks stay
        // inside the ROADCLASS "and" condition.
        String filterStr = "ROADCLASS in " + roadClassList
                + " and " + "(" + gid + ")";

        return operation.list(TableKey.ROAD, filterStr, null);
    }

    /**
     * Returns nothing; it fills in geometry, class, nodes, link type and bounding box on the
     * LineTask objects in tasks whose road ids were found.
     */
    public void getRoadsByRectOffline(ConcurrentHashMap<String, LineTask> tasks,
    		final String pid) {
        IMasterOpera operation = dbHelper.getRoadDaoOpera(pid);
        // currentThreadTimeMillis measures CPU time of this thread, so the logged times leave out
        // time spent blocked.
        long tsl = SystemClock.currentThreadTimeMillis();
        StringBuilder gidBuilder = new StringBuilder();
        if (tasks != null && tasks.size() > 0) {
            gidBuilder.append(" GID in (");
            int i = 0;
            for (Map.Entry<String, LineTask> kv : tasks.entrySet()) {
                LineTask lt = kv.getValue();
                long gid = lt.getRoadId();
                if (i != 0 && i % 998 == 0) {
                    gidBuilder.deleteCharAt(gidBuilder.length() - 1).append(") or GID in (");
                }
                gidBuilder.append(gid);
                gidBuilder.append(",");
                ++i;
            }
            // Unlike the online variant, the closing step always drops the last character, which
            // is the final comma whenever the map is non-empty.
            gidBuilder.deleteCharAt(gidBuilder.length() - 1).append(") ");
        }
        String gid = gidBuilder.toString();
        StringBuilder sb1 = new StringBuilder();
        sb1.append(gid);
        long tsl1 = SystemClock.currentThreadTimeMillis();
        if (tasks != null) {
            log.e("in builder" + ",time:" + (tsl1 - tsl)+",size:" + tasks.size());
        }
        StringBuilder sb = new StringBuilder();
        // AsText returns the geometry as WKT text, which is parsed below instead of reading a
        // binary column.
        sb.append("select GID,ROADCLASS,FNODE,TNODE,LINKTYPE,AsText(geom) as geometry from road where ");
    	ResultSet rs = null;
        try {
            rs = operation.query(TableKey.ROAD, sb.toString() + sb1.toString());
            if (rs != null) {
                while (rs.next()) {
                    long gid0 = rs.getLong(1);
                    int kind = rs.getInt(2);
                    long fnode = rs.getLong(3);
                    long tnode = rs.getLong(4);
                    int linktype = rs.getInt(5);
                    String geom = rs.getString(6);
                    List<PointD> points = new ArrayList<PointD>();
                    // geometry comes as WKT text, e.g. LINESTRING(x y, x y, ...)
                    String pointsStr = geom.substring(geom.indexOf('(',0) + 1, geom.indexOf(')',0));
                    // The text between the first "(" and the first ")" is split on comma plus
                    // space into "x y" pairs; for "LINESTRING(10 20, 30 40)" this gives the pairs
                    // "10 20" and "30 40".
                    String[] pointsStrArray = pointsStr.split(", ");
                    for(int i = 0 ; i < pointsStrArray.length ; i++ ){
                        String point = pointsStrArray[i];
                        String[] pointArray = point.split(" ");
                        // Any piece that does not split into exactly two parts is dropped instead
                        // of failing the whole row.
                        if(pointArray.length == 2){
                            double x = Double.valueOf(pointArray[0]);
                            double y = Double.valueOf(pointArray[1]);
                            PointD pointD = new PointD(x,y);
                            points.add(pointD);
                        }
                    }
                    // Rows with fewer than two points are skipped, because the Rect below needs
                    // two starting corners.
                    if (points.size() < 2) {
                        continue;
                    }
                    // Stored x and y are arc-seconds, so dividing by 3600 gives degrees, and y
                    // becomes latitude: x = 417600 gives longitude 116.0.
                    Rect<LatLng> rect = new Rect<LatLng>(
                            new LatLng(points.get(0).getY() / 3600, points.get(0).getX() / 3600),
                            new LatLng(points.get(1).getY() / 3600, points.get(1).getX() / 3600));
                    for (int i = 2; i < points.size(); i++) {
                        rect.extend(new LatLng(points.get(i).getY() / 3600, points.get(i).getX() / 3600));
                    }
                    // Tasks are keyed as gid plus a level suffix; a "|3" entry takes priority, and
                    // only when it is absent are "|1" and "|2" both updated with the same values.
                    LineTask task = tasks.get(gid0+"|3");
                    if(task != null){
                        task.setGeom(points);
                        task.setLevel(kind);
                        task.setFromNode(fnode);
                        task.setToNode(tnode);
                        task.setLinktype(linktype);
                        task.setXmin(rect.getXmin());
                        task.setXmax(rect.getXmax());
                        task.setYmin(rect.getYmin());
                        task.setYmax(rect.getYmax());
                    }else{
                        task = tasks.get(gid0+"|1");
                        if(task != null){
                            task.setGeom(points);
                            task.setLevel(kind);
                            task.setFromNode(fnode);
                            task.setToNode(tnode);
                            task.setLinktype(linktype);
                            task.setXmin(rect.getXmin());
                            task.setXmax(rect.getXmax());
                            task.setYmin(rect.getYmin());
                            task.setYmax(rect.getYmax());
                        }
                        task = tasks.get(gid0+"|2");
                        if(task != null){
                            task.setGeom(points);
                            task.setLevel(kind);
                            task.setFromNode(fnode);
                            task.setToNode(tnode);
                            task.setLinktype(linktype);
                            task.setXmin(rect.getXmin());
                            task.setXmax(rect.getXmax());
                            task.setYmin(rect.getYmin());
                            task.setYmax(rect.getYmax());
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                	e.printStackTrace();
                }
            }
        }
        // The logged time covers the query, parsing and task updates, measured from after the
        // filter was built.
        long tsl3 = SystemClock.currentThreadTimeMillis();
        log.e("list roads,time:" + (tsl3 - tsl1));
    }

    /**
     * Same GID filter as getRoadsByRectOffline, but it reads only FNODE and TNODE and sets just
     * the two node ids on the matching tasks.
     */
    public void getRoadsByPackage(ConcurrentHashMap<String, LineTask> tasks,
    		final String pid) {
        IMasterOpera operation = dbHelper.getRoadDaoOpera(pid);

        StringBuilder gidBuilder = new StringBuilder();
        if (tasks != null && tasks.size() > 0) {
            gidBuilder.append(" GID in (");
            int i = 0;
            for (Map.Entry<String, LineTask> kv : tasks.entrySet()) {
                LineTask lt = kv.getValue();
                long gid = lt.getRoadId();
                if (i != 0 && i % 998 == 0) {
                    gidBuilder.deleteCharAt(gidBuilder.length() - 1).append(") or GID in (");
                }
                gidBuilder.append(gid);
                gidBuilder.append(",");
                ++i;
            }
            gidBuilder.deleteCharAt(gidBuilder.length() - 1).append(") ");
        }
        String gid = gidBuilder.toString();
        StringBuilder sb1 = new StringBuilder();
        sb1.append(gid);
        StringBuilder sb = new StringBuilder();
        sb.append("select GID,FNODE,TNODE from road where ");
        ResultSet rs = null;
        try {
            rs = operation.query(TableKey.ROAD, sb.toString() + sb1.toString());
            // Returning here still runs the finally block, which does nothing when rs is null.
            if (rs == null) {
                return;
            }
            while (rs.next()) {
                long gid0 = rs.getLong(1);
                long fnode = rs.getLong(2);
                long tnode = rs.getLong(3);
                // Uses the same key order as the offline method: "|3" alone, or else both "|1" and
                // "|2".
                LineTask task = tasks.get(gid0+"|3");
                if(task != null){
                    task.setFromNode(fnode);
                    task.setToNode(tnode);
                }else{
                    task = tasks.get(gid0+"|1");
                    if(task != null){
                        task.setFromNode(fnode);
                        task.setToNode(tnode);
                    }
                    task = tasks.get(gid0+"|2");
                    if(task != null){
                        task.setFromNode(fnode);
                        task.setToNode(tnode);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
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
     * Finds roads that share an endpoint with the given road: any row other than gid whose FNODE
     * or TNODE equals fnodeA or tnodeA.
     */
    public List<RoadBean> getRoadByNode(long fnodeA, long tnodeA, long gid, String pid) {
    	IMasterOpera operation = dbHelper.getRoadDaoOpera(pid);
        List<RoadBean> roads = new ArrayList<RoadBean>();

        ResultSet rs = null;
        // With fnodeA 10 and tnodeA 20, a road matches if either of its nodes is 10 or 20, so
        // roads touching at the start and at the end are both returned.
        String sql = "select GID,FNODE,TNODE from road where GID != " + gid + " and (FNODE in (" + fnodeA + "," + tnodeA + ") or TNODE in (" + fnodeA + "," + tnodeA + "))";
        try {
            rs = operation.query(TableKey.ROAD, sql);
            if (rs != null) {
                while (rs.next()) {
                    long gid0 = rs.getLong(1);
                    long fnode = rs.getLong(2);
                    long tnode = rs.getLong(3);
                    RoadBean road = new RoadBean();
                    road.setGid(gid0);
                    road.setFnode(fnode);
                    road.setTnode(tnode);
                    roads.add(road);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                	e.printStackTrace();
                }
            }
        }

        // Only GID, FNODE and TNODE are set on each bean; on an SQL error the rows read so far are
        // returned.
        return roads;
    }

    /**
     * Each element of gids is written into the filter with toString, so the list may hold Long,
     * String or any type that prints as a number.
     */
    public List<RoadBean> getRoadByGid(List gids,String pid) {
        IMasterOpera operation = dbHelper.getRoadDaoOpera(pid);

        StringBuilder gidBuilder = new StringBuilder();
        if (gids != null && gids.size() > 0) {
            gidBuilder.append(" GID in (");
            for (int i = 0; i < gids.size(); i ++) {
                Object gidObj = gids.get(i);
                String gid = gidObj.toString();
                // Uses the same 998-per-list split as the other GID filters, here counted by list
                // position.
                if (i != 0 && i % 998 == 0) {
                    gidBuilder.deleteCharAt(gidBuilder.length() - 1).append(") or GID in (");
                }
                gidBuilder.append(gid);
                gidBuilder.append(",");
            }
            gidBuilder.deleteCharAt(gidBuilder.length() - 1).append(") ");
        }
        String gid = gidBuilder.toString();
        // The filter goes to list as the whole condition, with no road-class limit, unlike
        // getRoadsByRectOnline.
        return operation.list(TableKey.ROAD, gid, null);
    }

    /**
     * This and the static methods below forward to the shared cache and do not touch the database.
     */
    public static HashMap<Long, LineTask> getTasksByRect(Rect<LatLng> rect,int level) {
        return cache.getTasksByRect(rect,level);
    }

    public static LineTask getTask(String key) {
        return cache.getTask(key);
    }

    public static void removeTask(String key) {
        cache.removeTask(key);
    }

    public static void removeLockTask(long gid,int level) {
        cache.removeLockTask(gid,level);
    }

    public static void removeTasks(List<String> ids) {
        cache.removeTasks(ids);
    }
    
    public static ConcurrentHashMap<Long, RoadBean> getRoads() {
        return cache.getRoads();
    }

    public static RoadBean getRoad(Long gid) {
        return cache.getRoad(gid);
    }
    
    public static List<ConcurrentHashMap<String, LineTask>> getTasks() {
        return cache.getTasks();
    }
    
    /**
     * Passes false as the third argument, while updateCacheRoads passes true for its own check.
     */
    public static boolean isRoadCacheValidate(LatLng newCenter, List<Long> newIntersectPoiPid) {
        return cache.isRoadCacheValidate(newCenter, newIntersectPoiPid, false);
    }
}
