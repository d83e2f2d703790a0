/*
 * Persists collected track points and photo records to the track database. Single rows go straight
 * to the DAO, while addTrackAndPhoto buffers into the inherited track cache and flushes a batch
 * once the cache asks for it. Every flush, whether threshold-driven or forced, converts each
 * buffered point's coordinates with DecodUtil.getOffsetLatLng, inserts tracks and then photos, and
 * rewrites the current user's LOG row with mileage and counts from the cache. The lock object
 * serialises flushes and photo-id removal, so the cache lists are never drained or scanned by two
 * of these paths at once.
 */
package com.autonavi.dvr.persistence.wrapper;

import android.content.Context;

import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.bean.LogBean;
import com.autonavi.dvr.bean.PhotoLogBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.bean.errorreport.ErrorInfoBean;
import com.autonavi.dvr.persistence.cache.TrackCache;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.utils.DecodUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackWrapper extends CacheWrapper {

    private static final Logger log = Logger.getLogger(TrackWrapper.class.getSimpleName());

    /**
     * Guards the flush and removal paths in this class; addTrackAndPhoto takes it only once the
     * cache asks for a flush, so appending to the cache runs unlocked.
     */
    private Object mLockTrack = new Object();

    /**
     * The database is initialised before opera is fetched, because the DAO handle comes from the
     * helper's freshly opened track DB.
     */
    TrackWrapper(Context context, String folderPath, String filename) {
        super(context);
        dbHelper.initTrackDB(folderPath, filename);
        opera = dbHelper.getTrackDaoOpera();
    }

    /**
     * Repoints the DAO at another database file; the buffered cache is left untouched, so pending
     * points go into the new file on the next flush.
     */
    public void reInit(String folderPath, String filename){
        dbHelper.initTrackDB(folderPath, filename);
        opera = dbHelper.getTrackDaoOpera();
    }

    // ****************************  操作DataBase *****************************//

    public void addLogDomain(LogBean log) {
        opera.insert(TableKey.LOG, log);
    }

    public void insertTrack(TrackLogBean track) {
        opera.insert(TableKey.TRACK_LOG, track);
    }

    /**
     * Passes back whatever the DAO insert returns.
     */
    public long insertErrorInfo(ErrorInfoBean error) {
        return opera.insert(TableKey.ERROR_INFO, error);
    }

    /**
     * Returns the first LOG row in the DAO's list order, or null when the query yields null or no
     * rows; further rows are ignored.
     */
    public LogBean selectLogDomin() {
        List<LogBean> list = opera.list(TableKey.LOG, null, null);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }


    // ****************************  操作cache  *****************************//

    public void addTrackAndPhoto(TrackLogBean track, PhotoLogBean photo) {
        // The point is buffered first, so a batch flushed below already includes it.
        cache.addTrack(track, photo);
        // 批量入库
        if (cache.getTracksCache().needToUpload()) {
            synchronized (mLockTrack) {
                // 获取锁后再次检查，避免重复入库
                TrackCache tCache = cache.getTracksCache();
                if (cache.getTracksCache().needToUpload()) {
                    // Copying and clearing in one call gives this thread its own batch, so points
                    // added afterwards start a new batch instead of being inserted twice.
                    List<TrackLogBean> list = tCache.cloneTracksAndClear();
                    if (list.size() > 0) {
                        // Degrees times 3600 give arc-seconds, and the stored converted value
                        // divided by 1000 gives arc-seconds too, because saveTrackData scaled it
                        // by 3600×1000; for 116.4° both arguments are 419040.0. The result
                        // overwrites the raw coordinate before insert.
                        for (TrackLogBean trackLogBean : list
                                ) {
                            // gps纠偏
                            double latTmp = DecodUtil.getOffsetLatLng(trackLogBean.getLatitude() * 3600,
                                    trackLogBean.getTransLatitude() / 1000.0);
                            double lngTmp = DecodUtil.getOffsetLatLng(trackLogBean.getLongtitude() * 3600,
                                    trackLogBean.getTransLongitude() / 1000.0);

                            trackLogBean.setLatitude(latTmp);
                            trackLogBean.setLongtitude(lngTmp);
                        }
                    }

                    // Both inserts run even when the track batch is empty, and photos are drained
                    // from the same cache right after the tracks.
                    opera.insert(TableKey.TRACK_LOG, list);
                    opera.insert(TableKey.PHOTO_LOG, tCache.clonePhotosAndClear());
                    // The LOG row is matched by the user name kept in preferences, so the totals
                    // land only on that user's row.
                    String username = SharedPreferencesUtil.getUserName("userinfo_username");
                    Map<String, Object> map = new HashMap<>();
                    // TotalMileage and UpdateMileage both take the cache's road distance;
                    // NewRoadMileage is always written as 0.
                    map.put("TotalMileage", tCache.getmAllRoadDis());
                    map.put("NewRoadMileage", 0); // 新路段英里
                    map.put("UpdateMileage", tCache.getmAllRoadDis());
                    map.put("PointNum", tCache.getTrackNum());
                    map.put("PhotoNum", tCache.getPhotoNum()); // photo count
                    opera.update(TableKey.LOG, map, "UserName=?", new String[]{username});
                }
            }
        }
    }

    /**
     * Clears the link on the first buffered track whose PhotoId matches and stops there; only when
     * no buffered track matches does it fall back to an SQL update on stored rows.
     */
    public void removeTrackPhotoId(String photoId) {
        synchronized (mLockTrack) {
            List<TrackLogBean> track = cache.getTracksCache().getTracks();
            if (track.size() > 0) {
                for (TrackLogBean trackLogBean : track
                        ) {
                    // photoId.equals throws on a null id, so callers must pass a non-null value.
                    if (photoId.equals(trackLogBean.getPhotoId())) {
                        log.i("从cache中remove:" + photoId);
                        trackLogBean.setPhotoId(null);
                        return;
                    }
                }
            }
            // 转义单引号，防止SQL注入
            String escapedPhotoId = String.valueOf(photoId).replace("'", "''");
            // Doubling each quote keeps the id inside the quoted literal, so O'1 becomes 'O''1' in
            // the WHERE clause.
            String sql = "update " + opera.getTableName(TableKey.TRACK_LOG) + " set PhotoID = null where PhotoID='" + escapedPhotoId + "'";
            opera.exec(TableKey.TRACK_LOG, sql);
            log.i("从TrackLog中remove:" + photoId + ",sql:" + sql);
            return;
        }
    }

    /**
     * Flushes whatever is buffered without waiting for needToUpload, under the same lock as the
     * threshold flush; with needClear set, clearTrack runs whether or not anything was buffered.
     */
    public void saveTrackAndPhoto(boolean needClear) {
        synchronized (mLockTrack) {
            TrackCache tCache = cache.getTracksCache();
            List<TrackLogBean> list = tCache.cloneTracksAndClear();
            List<PhotoLogBean> photoList = tCache.clonePhotosAndClear();
            // With both lists empty, nothing is inserted and the LOG row is left unchanged.
            if (list.size() > 0 || photoList.size() > 0) {
                if (list.size() > 0) {
                    for (TrackLogBean track : list) { // gps纠偏
                        double latTmp = DecodUtil.getOffsetLatLng(track.getLatitude() * 3600, track.getTransLatitude() / 1000.0);
                        double lngTmp = DecodUtil.getOffsetLatLng(track.getLongtitude() * 3600, track.getTransLongitude() / 1000.0);
                        track.setLatitude(latTmp);
                        track.setLongtitude(lngTmp);
                    }
                }
                opera.insert(TableKey.TRACK_LOG, list);
                opera.insert(TableKey.PHOTO_LOG, photoList);
                String username = SharedPreferencesUtil.getUserName("userinfo_username");
                Map<String, Object> map = new HashMap<>();
                map.put("TotalMileage", tCache.getmAllRoadDis());
                map.put("NewRoadMileage", 0); // 新路段英里
                map.put("UpdateMileage", tCache.getmAllRoadDis());
                map.put("PointNum", tCache.getTrackNum());
                map.put("PhotoNum", tCache.getPhotoNum()); // photo count
                opera.update(TableKey.LOG, map, "UserName=?", new String[]{username});

                if (needClear) {
                    clearTrack();
                }
                log.i("force to saveTrackAndPhoto");
            } else {
                if (needClear) {
                    clearTrack();
                }
            }
        }
    }

}
