package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps a sliding window of the latest CHUNK_NUM audio chunks, saves it to a file under the app
 * data directory on demand, and posts saved files to UPLOAD_URL on a background handler thread.
 */
public class AudioUploader {
    /**
     * One saved file holds 13 chunks of bufferSize bytes.
     */
    static final int CHUNK_NUM = 13;
    static final String UPLOAD_FILE_PATH = "/cyrano_audio_data/";
    private static final String UPLOAD_URL = "https://asr.upload.example/upload/";

    volatile boolean uploading;
    volatile int savedCount;
    private Handler handler;
    List<byte[]> pendingChunks;
    private AuroraConfigStore config;
    Context context;
    BufferPool fallback;
    private UploadThread uploadThread;
    private volatile boolean released;

    public AudioUploader(Context context, AuroraConfigStore config, BufferPool bufferPool) {
        this.config = config;
        this.context = context;
        this.fallback = bufferPool;
        this.pendingChunks = new ArrayList<>(CHUNK_NUM);
        this.uploadThread = new UploadThread("UploadThread");
        // start() must precede getLooper(), which returns null for a thread that has not started.
        this.uploadThread.start();
        this.handler = new Handler(this.uploadThread.getLooper());
        String path = context.getApplicationInfo().dataDir + UPLOAD_FILE_PATH;
        File file = new File(path);
        boolean exists = true;
        if (!file.exists()) {
            exists = file.mkdirs();
        }

        if (exists) {
            // Files left from earlier runs count toward the upload quota.
            this.savedCount = file.listFiles().length;
        } else {
            this.savedCount = 0;
        }

    }

    public void shutdown() {
        this.released = true;
        // quit() drops messages still queued, so posted save or upload tasks may never run.
        this.uploadThread.quit();
    }

    public boolean scheduleUpload() {
        if (this.released) {
            return false;
        } else {
            // Reports files present at posting time; the task is posted even when there are none.
            boolean canUpload = this.savedCount > 0;
            this.handler.post(new UploadTask(this));
            return canUpload;
        }
    }

    public synchronized void enqueue(byte[] chunk) {
        if (!this.uploading && this.config.getUploadCount() > 0 && this.savedCount < this.config.getUploadCount()) {
            // Once 13 are held, the oldest chunk goes back to the pool, keeping only the most
            // recent 13.
            if (this.pendingChunks.size() < CHUNK_NUM) {
                this.pendingChunks.add(chunk);
            } else {
                this.fallback.release(this.pendingChunks.remove(0));
                this.pendingChunks.add(chunk);
            }
        } else if (this.fallback != null) {
            this.fallback.release(chunk);
        }

    }

    public synchronized void startUpload() {
        if (!this.uploading) {
            // uploading stays true until SaveTask finishes, which keeps enqueue from changing
            // pendingChunks while they are copied.
            this.uploading = true;
            if (this.config.getUploadCount() > 0 && this.savedCount < this.config.getUploadCount() && this.pendingChunks.size() == CHUNK_NUM) {
                this.scheduleSave();
                // Counted when the save is scheduled, before the file is written.
                ++this.savedCount;
            } else {
                this.uploading = false;
            }

        }
    }

    private void scheduleSave() {
        if (this.released) {
            return;
        }

        this.handler.post(new SaveTask(this));
    }

    private HttpURLConnection createConnection(String type) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(type);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);
            connection.addRequestProperty("Accept-Encoding", "gzip");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return connection;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    boolean upload(byte[] data) {
        DataOutputStream dos = null;

        UUID uuid = UUID.randomUUID();
        HttpURLConnection connection = this.createConnection(UPLOAD_URL + "?" + "project" + "=" + "wakeup" + "&" + "name" + "=" + uuid);
        if (connection == null) {
            Logger2.error("[upload data] build http connection error");
            return false;
        }

        int code;
        try {
            dos = new DataOutputStream(connection.getOutputStream());
            // DataOutputStream.write(int) sends only the low 8 bits of bufferSize, as one byte
            // ahead of the data.
            dos.write(this.fallback.bufferSize);
            dos.write(data);
            dos.flush();
            code = connection.getResponseCode();
            Logger2.verbose("upload response code : " + code);

            // Only HTTP 200 counts as success.
            boolean success = code == 200;
            return success;
        } catch (Exception e) {
            Logger2.error("watchdog exception:%s", e.getLocalizedMessage());
        } finally {

            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {
                    Logger2.error("close upload stream error " + e);
                }
            }
            connection.disconnect();
        }

        return false;
    }

    static class UploadThread extends HandlerThread {
        public UploadThread(String name) {
            super(name);
        }
    }
}
