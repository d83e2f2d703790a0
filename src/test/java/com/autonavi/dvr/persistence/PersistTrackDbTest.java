package com.autonavi.dvr.persistence;

import android.content.Context;

import com.autonavi.dvr.bean.PhotoLogBean;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.TrackWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A track with a photo is written to its own .dat file and read back, with the GPS correction. */
@RunWith(RobolectricTestRunner.class)
public class PersistTrackDbTest {

    @Before
    public void setUp() throws Exception {
        PersistTestSupport.resetStores();
    }

    @After
    public void tearDown() throws Exception {
        PersistTestSupport.resetStores();
    }

    @Test
    public void trackIsWrittenAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        String folder = context.getFilesDir().getAbsolutePath() + File.separator;
        TrackWrapper wrapper = DataManager.getInstance(context).initTrackDB(folder, "t1.dat");
        assertTrue(new File(folder + "t1.dat").exists());

        TrackLogBean track = new TrackLogBean();
        track.setTime("2026-01-01 08:00:00");
        track.setLatitude(39.9);
        track.setLongtitude(116.4);
        // converted position 39.9013 / 116.4061 in arc-seconds * 1000
        track.setTransLatitude((int) Math.round(39.9013 * 3600 * 1000));
        track.setTransLongitude((int) Math.round(116.4061 * 3600 * 1000));
        track.setPhotoId("p1.jpg");
        PhotoLogBean photo = new PhotoLogBean();
        photo.setPhotoFileName("p1.jpg");
        photo.setFilesize(1234);
        wrapper.addTrackAndPhoto(track, photo);
        wrapper.saveTrackAndPhoto(true);

        List<TrackLogBean> tracks = DBHelper.getInstance(context).getTrackDaoOpera().list(TableKey.TRACK_LOG, null, null);
        assertEquals(1, tracks.size());
        assertEquals("p1.jpg", tracks.get(0).getPhotoId());
        assertEquals(39.9013, tracks.get(0).getLatitude(), 1e-6);
        assertEquals(116.4061, tracks.get(0).getLongtitude(), 1e-6);
        List<PhotoLogBean> photos = DBHelper.getInstance(context).getTrackDaoOpera().list(TableKey.PHOTO_LOG, null, null);
        assertEquals(1234, photos.get(0).getFilesize());
    }
}
