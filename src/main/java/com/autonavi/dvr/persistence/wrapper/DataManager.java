/*
 * Process-wide entry point to the data wrappers. A lazily created singleton builds its
 * CommonWrapper at construction, creates the road and track wrappers on their first init call and
 * re-points them on later calls. The getters return the current wrappers, which stay null until
 * the matching init method has run. Log reads for upload go through a separate, short-lived track
 * database handle.
 */
package com.autonavi.dvr.persistence.wrapper;

import android.content.Context;

import com.autonavi.dvr.bean.DirecRoadIdBean;
import com.autonavi.dvr.bean.LogBean;
import com.autonavi.dvr.bean.PhotoLogBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.bean.errorreport.ErrorInfoBean;
import com.autonavi.dvr.persistence.dao.mater.TrackDaoMaster;
import com.autonavi.dvr.persistence.model.TableKey;

import java.util.List;

public class DataManager {

    private static volatile DataManager instance;
    private volatile TrackWrapper trackWrapper;
    private volatile RoadWrapper roadWrapper;
    private volatile CommonWrapper commonWrapper;
    Context context;

    private DataManager(Context context) {
        commonWrapper = new CommonWrapper(context);
        this.context = context;
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's Context is kept, and
     * contexts passed later are ignored.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reuses the existing wrapper across calls, re-initialising it for the new city and path
     * instead of creating another; because the method is synchronized, two first calls cannot both
     * construct one.
     */
    public synchronized RoadWrapper initRoadDB(String cityCode, String path) {
        if (roadWrapper == null) {
            roadWrapper = new RoadWrapper(context, cityCode, path);
        } else {
            roadWrapper.reInit(cityCode, path);
        }
        return roadWrapper;
    }

    /**
     * Same pattern as initRoadDB, applied to the track database.
     */
    public synchronized TrackWrapper initTrackDB(String cityCode, String path) {
        if (trackWrapper == null) {
            trackWrapper = new TrackWrapper(context, cityCode, path);
        } else {
            trackWrapper.reInit(cityCode, path);
        }
        return trackWrapper;
    }

    private Object trackLock = new Object();

    /**
     * Opens a new TrackDaoMaster for the given city and path and registers the five bean types
     * against their tables; the caller owns it and must close it.
     */
    private TrackDaoMaster initTrackDB2Upload(String cityCode, String path) {
        TrackDaoMaster daoOpera = new TrackDaoMaster(cityCode, path);
        daoOpera.register(PhotoLogBean.class, TableKey.PHOTO_LOG);
        daoOpera.register(TrackLogBean.class, TableKey.TRACK_LOG);
        daoOpera.register(LogBean.class, TableKey.LOG);
        daoOpera.register(ErrorInfoBean.class, TableKey.ERROR_INFO);
        daoOpera.register(DirecRoadIdBean.class, TableKey.DIRECT_RORD_ID);
        return daoOpera;
    }

    public synchronized LogBean selectLogDomin2Upload(String cityCode, String path) {
        synchronized (trackLock) {
            TrackDaoMaster daoOpera = initTrackDB2Upload(cityCode, path);
            List beans;
            // close() runs in finally, so the handle is released even if the query throws; a null
            // or empty result makes the method return null.
            try {
                beans = daoOpera.getOperation().list(TableKey.LOG, null, null);
            } finally {
                daoOpera.close();
            }
            if (beans != null && beans.size() > 0) {
                return (LogBean) beans.get(0);
            }
        }
        return null;
    }

    public CommonWrapper getCommonWrapper() {
        return commonWrapper;
    }

    public RoadWrapper getRoadWrapper() {
        return roadWrapper;
    }

    public TrackWrapper getTrackWrapper() {
        return trackWrapper;
    }
}
