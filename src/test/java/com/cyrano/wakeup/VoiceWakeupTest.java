package com.cyrano.wakeup;

import android.content.Context;

import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.TrackLogBean;
import com.autonavi.dvr.rebuild.CollectingScreen;
import com.autonavi.dvr.utils.FileUtil;
import com.cyrano.voicewakeuper.CyranoVoiceWakeuperListener;
import com.cyrano.voicewakeuper.core.WakeuperEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AudioUploader;
import unnamed.AuroraConfigStore;
import unnamed.BufferPool;
import unnamed.VoiceWakeuper;
import unnamed.WakeupResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J19: on the collecting screen a loud word heard by the microphone (16 kHz PCM through
 * Robolectric's AudioRecord) is taken by the libAurora stand-in as the keyword and adds a photo;
 * then the engine's error paths, its queue bound and the remote config's hourly and daily limits.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceWakeupTest extends CollectingScreen {

    private static final String ADD_LATER = "请在\"开始\"旅途后加拍";

    /** The microphone: a 440 Hz tone of this amplitude, 300 ms of it every 10 ms. */
    private static volatile int level;
    private static final AtomicInteger reads = new AtomicInteger();

    private final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void setUp() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        level = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int t;

            @Override
            public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                reads.incrementAndGet();
                for (int i = off; i + 1 < off + len; i += 2, t++) {
                    short s = (short) (level * Math.sin(t * 2 * Math.PI * 440 / 16000));
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                return len;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        VoiceWakeuper left = ReflectionHelpers.getStaticField(VoiceWakeuper.class, "instance");
        if (left != null) {
            left.stopListening();
            left.destroy();
        }
        engineThreadEnds();
        ShadowAudioRecord.clearSource();
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", uncaught.toString());
    }

    /** The engine and recording threads end once listening stops and the engine is released. */
    private static void engineThreadEnds() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CyranoWakeuperEngineThread") || t.getName().equals("WakeuperRecordThread")) {
                t.join(5000);
                assertFalse(t.isAlive());
            }
        }
    }

    /** The microphone gives this level until it has been read this many more times. */
    private static void hear(int at, int chunks) throws InterruptedException {
        level = at;
        int end = reads.get() + chunks;
        for (int i = 0; i < 1500 && reads.get() < end; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void spokenWordAddsPhotoWhileCollecting() throws Exception {
        open();
        // before 开始 a word only tells the user to start first
        hear(0, 20);
        ShadowLooper.idleMainLooper();
        assertNotEquals(ADD_LATER, ShadowToast.getTextOfLatestToast());
        hear(12000, 2);
        hear(0, 10);
        AppHost.await(() -> ADD_LATER.equals(ShadowToast.getTextOfLatestToast()));

        startCollecting();
        drive(116.3953);
        drive(116.3959);
        hear(0, 20);
        drive(116.3965);
        // the word's results reach the screen together, on the main looper: one extra shot
        hear(12000, 2);
        hear(0, 10);
        drive(116.3971);
        drive(116.3977);
        click(R.id.button_capture);
        positive();
        AppHost.await(() -> !activity.mPresenter.isExecuting());
        controller.pause().stop().destroy();
        controller = null;
        assertNull(ReflectionHelpers.getStaticField(VoiceWakeuper.class, "instance"));

        // the regular shots are type 11; the extra one is type 2, its photo a JPEG in images
        List<TrackLogBean> extra = new ArrayList<>();
        for (TrackLogBean row : trackRows()) {
            if (row.getDD_Type() == 2) {
                extra.add(row);
            } else if (row.getPhotoId() != null) {
                assertEquals(11, row.getDD_Type());
            }
        }
        assertEquals(1, extra.size());
        assertEquals("900001", extra.get(0).getRoadId());
        byte[] photo = Files.readAllBytes(new File(FileUtil.getFilePath(activity) + "images", extra.get(0).getPhotoId()).toPath());
        assertTrue(photo.length > 100 && photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);
    }

    static class Events implements CyranoVoiceWakeuperListener {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void onWakeuperResult(WakeupResult result) {
            seen.add("result:" + result.getText());
        }

        @Override
        public void onWakeuperError(int error) {
            seen.add("error:" + error);
        }

        @Override
        public void onWakeuperCanceled() {
        }

        @Override
        public void onWakeuperBeginOfSpeech() {
        }

        @Override
        public void onWakeuperStopListening() {
        }
    }

    @Test
    public void engineReportsItsFailuresAndBoundsItsQueue() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a model left half copied: the engine refuses to initialise
        File model = new File(app.getDir("cyrano_aurora", 0), "vflow.model");
        Files.write(model.toPath(), new byte[0]);
        Events events = new Events();
        VoiceWakeuper wakeuper = VoiceWakeuper.create(app, events);
        wakeuper.startListening();
        AppHost.await(() -> events.seen.contains("error:1001"));
        wakeuper.destroy();
        engineThreadEnds();

        // the library did not load
        assertTrue(model.delete());
        ReflectionHelpers.setStaticField(WakeuperEngine.class, "nativeLoaded", false);
        try {
            wakeuper = VoiceWakeuper.create(app, events);
            wakeuper.startListening();
            AppHost.await(() -> events.seen.contains("error:301"));
        } finally {
            ReflectionHelpers.setStaticField(WakeuperEngine.class, "nativeLoaded", true);
        }
        engineThreadEnds();
        // nothing takes chunks now: past 100 pending the queue is dropped
        WakeuperEngine engine = ReflectionHelpers.getField(wakeuper, "engine");
        BlockingQueue<byte[]> queue = ReflectionHelpers.getField(engine, "audioQueue");
        queue.clear();
        byte[] chunk = new byte[engine.getBufferSize()];
        for (int i = 0; i < 101; i++) {
            engine.feedAudio(i, chunk, chunk.length);
        }
        assertEquals(101, queue.size());
        engine.feedAudio(101, chunk, chunk.length);
        assertEquals(1, queue.size());
        wakeuper.destroy();
    }

    @Test
    public void configIsFetchedHourlyAndAudioUploadedDaily() throws Exception {
        Files.write(backend.data.resolve("config/wakeup.json"), "{\"engine\":{},\"upload\":{\"max_upload_times\":\"2\"}}".getBytes());
        Context app = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = app.getSharedPreferences("cyrano_wakeup_pref", 0);
        AuroraConfigStore store = new AuroraConfigStore(app);
        BufferPool pool = new BufferPool(9600);
        AudioUploader uploader = new AudioUploader(app, store, pool);
        store.setListener(uploader);
        File saved = new File(app.getApplicationInfo().dataDir + "/cyrano_audio_data");
        File uploads = backend.data.resolve("upload/wakeup").toFile();

        store.refreshIfStale();
        AppHost.await(() -> store.getUploadCount() == 2);
        // the fetch's daily upload check follows upload_count on the loader's thread: let it pass with nothing saved
        Thread.sleep(500);
        // the 13 chunks before a detection are saved
        byte[] heard = new byte[9600];
        heard[0] = 42;
        for (int i = 0; i < 13; i++) {
            byte[] chunk = pool.acquire();
            System.arraycopy(heard, 0, chunk, 0, heard.length);
            uploader.enqueue(chunk);
        }
        uploader.startUpload();
        AppHost.await(() -> saved.list().length == 1);

        // within the hour nothing is fetched
        long hourAgo = System.currentTimeMillis() - 3500000L;
        prefs.edit().putLong("last_update_time", hourAgo).commit();
        store.refreshIfStale();
        assertEquals(hourAgo, prefs.getLong("last_update_time", 0));
        // after it the config comes again, and the saved audio goes to the asr host
        prefs.edit().putLong("last_update_time", hourAgo - 200000L).commit();
        store.refreshIfStale();
        AppHost.await(() -> uploads.exists() && uploads.list().length == 1 && saved.list().length == 0);
        byte[] body = Files.readAllBytes(uploads.listFiles()[0].toPath());
        assertEquals(1 + 13 * 9600, body.length);
        assertEquals(42, body[1]);
        assertTrue(prefs.getLong("last_upload_time", 0) > 0);

        // the next day's limit: a new saving stays until then
        for (int i = 0; i < 13; i++) {
            uploader.enqueue(pool.acquire());
        }
        uploader.startUpload();
        AppHost.await(() -> saved.list().length == 1);
        Files.write(backend.data.resolve("config/wakeup.json"), "{\"upload\":{\"max_upload_times\":\"3\"}}".getBytes());
        prefs.edit().putLong("last_update_time", hourAgo - 200000L).commit();
        store.refreshIfStale();
        AppHost.await(() -> store.getUploadCount() == 3);
        Thread.sleep(300);
        assertEquals(1, saved.list().length);
        assertEquals(1, uploads.list().length);
        uploader.shutdown();
    }
}
