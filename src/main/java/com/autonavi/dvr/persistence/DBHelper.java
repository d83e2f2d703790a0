/*
 * Keeps one shared set of database masters for the process. A common master is built once in the
 * constructor. A single track master is replaced whenever a different folder and name are asked
 * for. Road masters are kept in a map keyed by start time. Callers must run initTrackDB or
 * initRoadDB before asking for the matching operation object, or the getter throws. Track and road
 * state each have their own lock object, and a flag records whether the last init finished
 * registering tables.
 */
package com.autonavi.dvr.persistence;

import android.content.Context;

import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.bean.DirecRoadIdBean;
import com.autonavi.dvr.bean.LogBean;
import com.autonavi.dvr.bean.MessageBean;
import com.autonavi.dvr.bean.PhotoLogBean;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.TaskLockBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.bean.errorreport.ErrorInfoBean;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.bean.errorreport.TaskErrorBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.persistence.dao.mater.CommonDaoMaster;
import com.autonavi.dvr.persistence.dao.mater.RoadDaoMaster;
import com.autonavi.dvr.persistence.dao.mater.TrackDaoMaster;
import com.autonavi.dvr.persistence.dao.mater.inter.IMasterOpera;
import com.autonavi.dvr.persistence.model.TableKey;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DBHelper : DB帮助
 */
public class DBHelper {
    private static final String TAG = "DBHelper";
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object.
     */
    private static volatile DBHelper instance;

    private volatile TrackDaoMaster trackDBMaster;
    /**
     * Several road masters can be open at once, one per start time; an entry leaves the map only
     * through closeRoadDao.
     */
    private volatile Map<String,RoadDaoMaster> roadMasterMap = new HashMap<>();

    /**
     * Cleared while a new road master is being set up and set again after its table is registered;
     * getRoadDaoOpera refuses to hand out operations while it is false.
     */
    private AtomicBoolean roadFlag = new AtomicBoolean(false);
    private AtomicBoolean trackFlag = new AtomicBoolean(false);

    private volatile CommonDaoMaster daoMaster;
    private String path;
    private final String ROAD_PATH = "data";

    private Object roadLock = new Object();
    private Object trackLock = new Object();

    /**
     * Double-checked locking; the context is used only by the call that creates the instance, and
     * later calls ignore it.
     */
    public static DBHelper getInstance(Context context){
        if(instance == null){
            synchronized (DBHelper.class){
                if (instance == null){
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    //私有构造，单例对象
    private DBHelper(Context context){
        // The common database lives under the upload list path, and road databases are placed in a
        // "data" subfolder of the same path.
        path = StorageHelper.getFileUploadListPath(context);
        daoMaster = new CommonDaoMaster(context, path);
        daoMaster.register(TaskDataBean.class, TableKey.TASK_DATA);
        daoMaster.register(TaskLockBean.class, TableKey.TASK_LOCK);
        daoMaster.register(TaskErrorBean.class, TableKey.TASK_ERROR);
        daoMaster.register(TaskPackageBean.class, TableKey.TASK_PACKAGE);
        daoMaster.register(TrackUploadBean.class, TableKey.UPLOAD_TRACK_STATE);
        daoMaster.register(MessageBean.class, TableKey.MESSAGE);
        daoMaster.register(ErrorNodeBean.class, TableKey.ERROR_NODE);
        // Runs once, after every bean has been registered against its table key.
        daoMaster.registerDaos();
    }

    /**
     * The track database is identified by folder + name joined with no separator, so "/a/" and
     * "t.db" give "/a/t.db". If the same path is asked for again, the method returns early. For
     * any other path, the old master is closed and dropped before the new one is built.
     */
    public synchronized void initTrackDB(String folder, String name){
        synchronized (trackLock){
            if(null != trackDBMaster){
                if(trackDBMaster.isCurrentDB(folder + name)){
                    return;
                }
                trackFlag.set(false);
                trackDBMaster.close();
                trackDBMaster = null;
            }
            trackDBMaster = new TrackDaoMaster(folder, name);
            trackDBMaster.register(PhotoLogBean.class,TableKey.PHOTO_LOG);
            trackDBMaster.register(TrackLogBean.class, TableKey.TRACK_LOG);
            trackDBMaster.register(LogBean.class, TableKey.LOG);
            trackDBMaster.register(ErrorInfoBean.class, TableKey.ERROR_INFO);
            trackDBMaster.register(DirecRoadIdBean.class, TableKey.DIRECT_RORD_ID);
            trackFlag.set(true);
        }
    }

    /**
     * The date picks the database file under path/data/, but the map key is startTime. Two start
     * times on the same date therefore each get their own master for that date.
     */
    public synchronized void initRoadDB(String date, String startTime){
        synchronized (roadLock){
            if(roadMasterMap != null && roadMasterMap.size() > 0){
                if(roadMasterMap.containsKey(startTime)){
                    return;
                }
                // Existing road masters stay open; only the flag is cleared while the new master
                // is built.
                roadFlag.set(false);
            }
            
            RoadDaoMaster roadDBMaster = new RoadDaoMaster(path + File.separator + ROAD_PATH + File.separator, date);
            roadDBMaster.register(RoadBean.class, TableKey.ROAD);
            roadMasterMap.put(startTime, roadDBMaster);
            roadFlag.set(true);
        }
    }

    public boolean isOpenedRoad(String startTime){
        synchronized (roadLock){
            return roadMasterMap != null && roadMasterMap.containsKey(startTime) && roadMasterMap.get(startTime).isOpened();
        }
    }

    public IMasterOpera getCommonDaoOpera(){
        return daoMaster.getOperation();
    }

    public IMasterOpera getTrackDaoOpera(){
        synchronized (trackLock){
            if(!trackFlag.get() || trackDBMaster == null){
                throw new RuntimeException("can be Call must after initTrack");
            }
            return trackDBMaster.getOperation();
        }
    }

    public IMasterOpera getRoadDaoOpera(String startTime){
        synchronized (roadLock){
            // An unknown startTime throws even when other road masters are open.
            if(!roadFlag.get() || roadMasterMap == null || roadMasterMap.size() <= 0 ||  roadMasterMap.get(startTime) == null){
                throw new RuntimeException("can be Call must after initRoadDB");
            }
            return roadMasterMap.get(startTime).getOperation();
        }
    }

    public void closeRoadDao(String startTime) {
        synchronized (roadLock){
            // An entry whose master no longer reports itself as opened is neither closed nor
            // removed here.
            if(roadMasterMap != null && roadMasterMap.containsKey(startTime) && roadMasterMap.get(startTime).isOpened()){
                roadMasterMap.get(startTime).close();
                roadMasterMap.remove(startTime);
            }
        }
    }
}
