/*
 * Downloads a file from the URL in the start intent into the directory and file name the intent
 * gives, and shows progress in notification 0. onStartCommand copies the intent extras into
 * fields, posts the starting notification and hands an UpdateRunnable to a one-thread executor.
 * The runnable calls downloadUpdateFile, which streams the HTTP body to disk and refreshes the
 * notification and mProgress in 5 percent steps. It then sends one result code to UpdateHandler,
 * which installs or reports failure. The worker thread and the handler share the package-private
 * fields set in onStartCommand, and bound clients read mProgress through the binder.
 */
package com.autonavi.dvr.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.IDownloadProgressInterface;
import com.autonavi.dvr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.ThreadFactoryBuilder;

public class DownloadService extends Service {
    private static final String TAG = "DownloadService";
    private static final Logger log = Logger.getLogger(TAG);

    // Message codes handled by the update handler
    static final int DOWN_FAILURE = -8;
    static final int DOWN_INSTALL = -7;

    /**
     * String resource id for the ticker text; it is read again by UpdateHandler when the download
     * completes.
     */
    int titleId = 0;
    private String apkUrl = "";
    /**
     * Download target; UpdateHandler builds the install URI from it, so it must still point at the
     * finished file when the result message arrives.
     */
    File updateFile = null;
    private File updateDir = null;
    NotificationManager updateNotificationManager = null;
    Notification updateNotification = null;
    // This updateIntent is just a transition, there is no specific uses
    private Intent updateIntent = null;
    /**
     * Starts as an intent that opens nothing, so the progress notification has a contentIntent;
     * UpdateHandler replaces it with the install intent.
     */
    PendingIntent updatePendingIntent = null;

    // HTTP status returned when the file does not exist
    private static final int NOT_EXIST = 404;

    // Current download progress in percent
    private volatile int mProgress = 0;

    private ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setName("DownloadService_Thread").build();

    /**
     * One core thread, one maximum thread and a queue of capacity 1. While a download runs and
     * another waits, a further submit drops the waiting task in favour of the new one, so at most
     * one request is pending.
     */
    private ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1),namedThreadFactory , new ThreadPoolExecutor.DiscardOldestPolicy());

    /*Handles the result of the download: installs on success, reports on failure*/
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new UpdateHandler(this);

    /**
     * Each bind gets a new binder, and every binder reads the same mProgress field.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new DownloadProgressBinder();
    }

    @Override
    public void onDestroy() {
        // shutdown rejects new tasks but lets a running or queued download finish.
        threadPoolExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system passes a null intent when it restarts the service with no request pending;
        // nothing is downloaded then.
        if(intent == null){
            return 0;
        }
        apkUrl = intent.getStringExtra("apkUrl");
        titleId = intent.getIntExtra("titleId", 0);
        String apkName = intent.getStringExtra("apkname");
        Log.d(TAG,"onStartCommand");
        // mkdir creates only the last path segment; UpdateRunnable later calls mkdirs, which also
        // creates missing parents.
        updateDir = new File(intent.getStringExtra("updateDir"));
        if (!updateDir.exists()) {
            updateDir.mkdir();
        }
        updateFile = new File(updateDir, apkName);
        Log.d(TAG,updateDir.getPath());
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        updateNotification = new Notification();
        updateIntent = new Intent();
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        updateNotification.icon = R.drawable.ic_launcher;
        // Displays the information
        updateNotification.tickerText = getResources().getString(titleId)+"开始下载";
        updateNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.notice_view);
        updateNotification.contentView.setTextViewText(R.id.textview_notice,
                "开始下载" +
                        getResources().getString(R.string.app_name) + ":"+ "0%" + ",");
        updateNotification.contentView.setProgressBar(R.id.progressbar_notice,
                100, 0, false);
        updateNotification.contentIntent = updatePendingIntent;
        // Id 0 is the progress notification. downloadUpdateFile and the failure branch of
        // UpdateHandler reuse it, and the success branch cancels it.
        updateNotificationManager.notify(0, updateNotification);
        // The download runs on the executor's thread, so this method returns without waiting for
        // it.
        threadPoolExecutor.submit(new UpdateRunnable());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     *
     * @param url
     *            the address of the file to download
     * @param localSDPath
     *            the file the download is saved to
     * @return Returns the number of bytes downloaded
     */
    public long downloadUpdateFile(String url, File localSDPath) {
        // Any Throwable, including checked IOException or URISyntaxException, goes back out
        // through rethrow unchanged, so callers must catch Exception. UpdateRunnable does this and
        // turns the failure into DOWN_FAILURE.
        try {
            int fileSize = 0;
            long downLoadFileSize = 0;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet();
                URI uri = new URI(url);
                get.setURI(uri);
                get.setHeader("User-Agent","android");
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                // getContentLength is -1 when the server sends no length; fileSize is then not
                // positive and the progress branch below never runs.
                fileSize = (int) entity.getContentLength();
                if (response.getStatusLine().getStatusCode() >= 300) { // NOT_EXIST and every other error status
                    throw new Exception("fail!");
                }
                is = entity.getContent();
                // false opens the file for overwrite, not append.
                fos = new FileOutputStream(localSDPath, false);
                byte[] buffer = new byte[1024*4];
                int numread = 0;
                int pro = 0;
                while ((numread = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, numread);
                    downLoadFileSize += numread;
                    // Update the notification only every 5 percent
                    if(fileSize > 0 && !(pro != 0 && (int)((downLoadFileSize)*100l/fileSize)-5<=pro)) {
                        pro +=5;
                        // Multiplying by the long 100l before dividing keeps files over about 21
                        // MB from overflowing int arithmetic.
                        int progress = (int)((downLoadFileSize)*100l/fileSize);
                        updateNotification.contentView.setTextViewText(R.id.textview_notice, "正在下载:" + Integer.toString(progress) + "%");
                        updateNotification.contentView.setProgressBar(R.id.progressbar_notice, 100,  (int)((downLoadFileSize)*100l/fileSize), false);
                        //         Need to call the method to refresh the notification
                        updateNotificationManager.notify(0, updateNotification);
                        // mProgress is volatile, so the binder thread serving getDownloadProgress
                        // sees this write.
                        mProgress =progress;
                    }
                }
            } finally {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            }
            // A response with an empty body returns 0, which UpdateRunnable treats as failure.
            return downLoadFileSize;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generic type erasure means the cast to T is not checked at run time. T is inferred as
        // RuntimeException at the call site, so checked exceptions pass through undeclared. The
        // method never returns normally; its return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    /**
     * The message is obtained when the runnable is built in onStartCommand. run sets it to
     * DOWN_INSTALL first and lowers it to DOWN_FAILURE on an empty URL, a zero-byte download or an
     * Exception.
     */
    class UpdateRunnable implements Runnable{
        Message message = updateHandler.obtainMessage();

        @Override
        public void run() {
            try{
                message.what = DOWN_INSTALL;
                if (TextUtils.isEmpty(apkUrl)) {
                    message.what = DOWN_FAILURE;
                    updateHandler.sendMessage(message);
                    return;
                }
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }
                // Any older file with the same name is removed first, so a failed download leaves
                // an empty file and not stale content.
                if (updateFile.exists()) {
                    updateFile.delete();
                }
                updateFile.createNewFile();
                long rtn = downloadUpdateFile(apkUrl, updateFile);
                // Only a positive byte count counts as success; mProgress is then forced to 100
                // even if the last 5 percent step was not reported.
                if (rtn > 0) {
                    mProgress = 100;
                } else {
                    message.what = DOWN_FAILURE;
                }
                updateHandler.sendMessage(message);
            } catch (Exception e) {
                // Error occurs here is to handle downloads error
                message.what = DOWN_FAILURE;
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * basicTypes does nothing. getDownloadProgress returns 0 until the first report and 100 after
     * a successful download.
     */
    class DownloadProgressBinder extends IDownloadProgressInterface.Stub {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean,
                               float aFloat, double aDouble, String aString) {
        }

        @Override
        public int getDownloadProgress() {
            return mProgress;
        }
    }

}
