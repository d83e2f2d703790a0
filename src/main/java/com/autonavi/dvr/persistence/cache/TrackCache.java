/*
 * Collects recorded track points and photos until they are taken for upload, and keeps running
 * counts and the total driven distance. add updates the distance from consecutive non-virtual
 * points and appends to the lists. needToUpload signals when enough is pending, and the
 * clone-and-clear methods hand the pending items over. reset empties the lists and zeroes the
 * counters and the distance.
 */
package com.autonavi.dvr.persistence.cache;

import com.autonavi.dvr.bean.PhotoLogBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.persistence.util.AtomicFloat;
import com.autonavi.dvr.utils.GetDistanceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TrackCache {
    private AtomicFloat mAllRoadDis = new AtomicFloat(0.0f);
    private AtomicFloat mLastLat = new AtomicFloat();
    private AtomicFloat mLastLng = new AtomicFloat();
    private final CopyOnWriteArrayList<PhotoLogBean> photos = new CopyOnWriteArrayList<>();
    private AtomicInteger photoNum = new AtomicInteger(0);
    private AtomicInteger trackNum = new AtomicInteger(0);
    private final CopyOnWriteArrayList<TrackLogBean> tracks = new CopyOnWriteArrayList<>();

    public void reset() {
        this.photos.clear();
        this.tracks.clear();
        this.mAllRoadDis.set(0.0f);
        this.trackNum.set(0);
        this.photoNum.set(0);
    }

    /**
     * Virtual points (getIsVirtual() == 1) are still stored and counted, but they neither move the
     * last position nor add distance.
     */
    public void add(TrackLogBean log, PhotoLogBean photo) {
        double latDouble;
        double lngDouble;
        if (log != null) {
            if (log.getIsVirtual() != 1) {
                // coordinates in arc seconds
                latDouble = 3600.0d * log.getLatitude();
                lngDouble = 3600.0d * log.getLongtitude();
                // No step is added until a previous position above zero in both coordinates is
                // stored. Steps of 50 or more returned by getDistance are not added.
                if (this.mLastLat.doubleValue() > 0.0d && this.mLastLng.doubleValue() > 0.0d) {
                    double dis = GetDistanceUtil.getDistance(latDouble, lngDouble, this.mLastLat.doubleValue(), this.mLastLng.doubleValue());
                    if (dis < 50.0d) {
                        this.mAllRoadDis.addAndGet((float) dis);
                    }
                }
                this.mLastLat.set((float) latDouble);
                this.mLastLng.set((float) lngDouble);
            }
            this.tracks.add(log);
            this.trackNum.incrementAndGet();
        }
        if (photo != null) {
            this.photos.add(photo);
            this.photoNum.incrementAndGet();
        }
    }

    public List<TrackLogBean> getTracks() {
        return this.tracks;
    }

    /**
     * Takes a snapshot, then removes it, so items appended after the snapshot stay for the next
     * call. The counters are not reduced.
     */
    public List<TrackLogBean> cloneTracksAndClear() {
        List<TrackLogBean> temp = (List) this.tracks.clone();
        this.tracks.removeAll(temp);
        return temp;
    }

    public List<PhotoLogBean> clonePhotosAndClear() {
        List<PhotoLogBean> temp = (List) this.photos.clone();
        this.photos.removeAll(temp);
        return temp;
    }

    /**
     * Returns true once 6 or more tracks or 4 or more photos are pending.
     */
    public boolean needToUpload() {
        return this.tracks.size() > 5 || this.photos.size() > 3;
    }

    public float getmAllRoadDis() {
        return this.mAllRoadDis.get();
    }

    public int getTrackNum() {
        return this.trackNum.get();
    }

    public int getPhotoNum() {
        return this.photoNum.get();
    }
}
