package com.autonavi.dvr.service;

import com.autonavi.donwloader.DownloadParams;
import com.autonavi.donwloader.DownloadService;
import com.autonavi.donwloader.interfaces.IDownloadCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The package road-network downloader (com.autonavi.donwloader) that J13 uses. */
@RunWith(RobolectricTestRunner.class)
public class SvcRoadNetworkDownloadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] body = new byte[10000];
    private SvcFileServer server;

    static class Events implements IDownloadCallback<DownloadParams> {
        final List<String> seen = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        volatile float progress;

        public void onWaiting(DownloadParams p) { seen.add("waiting"); }
        public void onStart(DownloadParams p) { seen.add("start"); }
        public void onProgress(DownloadParams p, float value) { progress = value; }
        public void onSuccess(DownloadParams p) { seen.add("success"); done.countDown(); }
        public void onError(DownloadParams p, Throwable e) { seen.add("error"); done.countDown(); }
        public void onForceStop(DownloadParams p) { seen.add("stop"); done.countDown(); }
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 7);
        }
        server = new SvcFileServer(body);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Events download(DownloadService service, String url, File target, boolean resume) throws Exception {
        Events events = new Events();
        service.download(new DownloadParams.Builder(url, target.getPath()).setResumeAbility(resume)
                .setCallback(events).build());
        assertTrue(events.done.await(10, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void wholeFileIsSavedWithProgressToTheEnd() throws Exception {
        DownloadService service = new PackageRoadNetworkDownload().getDownloadService();
        File target = new File(folder.getRoot(), "roads/p7.dat");
        Events events = download(service, server.url("/file"), target, false);
        assertEquals("[waiting, start, success]", events.seen.toString());
        assertEquals(1f, events.progress, 0f);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void serverErrorIsReported() throws Exception {
        DownloadService service = new DownloadService();
        Events events = download(service, server.url("/broken"), new File(folder.getRoot(), "p8.dat"), false);
        assertEquals("[waiting, start, error]", events.seen.toString());
    }

    @Test
    public void shutDownDownloaderTakesNoTask() throws Exception {
        DownloadService service = new DownloadService();
        File target = new File(folder.getRoot(), "p9.dat");
        service.shutdown();
        Events events = new Events();
        service.download(new DownloadParams.Builder(server.url("/file"), target.getPath()).setCallback(events).build());
        assertTrue(events.seen.isEmpty());
        assertTrue(server.ranges.isEmpty());
    }
}
