/*
 * Uploads track data packages, app logs and a local database copy to Alibaba OSS through resumable
 * uploads, as a bound and started Android service. A client binds, sets an ITaskUploadListener and
 * calls addTaskToService. executeUpload checks network, files and user, then zips the .dat and .db
 * through ZipFileAsyncTask, whose result feeds uploadData. uploadData builds the OSS client on a
 * pool thread and hands the request to OSSUpload with this service as callback. The OSS callbacks
 * save progress to the database and, on success, post the server callback through RequestBiz.
 * Listener events and toasts are posted to the main-thread handler with the task id in arg1.
 */
package com.autonavi.dvr.mytaskpackages.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.alibaba.sdk.android.UploadCallbackBean;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.LogBean;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.mytaskpackages.upload.TrackUploadManager;
import com.autonavi.dvr.mytaskpackages.upload.view.TrackUploadDataBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.service.LockTaskThread;
import com.autonavi.dvr.service.ZipFileAsyncTask;
import com.autonavi.dvr.service.upload.OSSUpload;
import com.autonavi.dvr.service.upload.STSGetter;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.autonavi.dvr.utils.ZipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

public class OssUploadService extends Service implements OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>, OSSProgressCallback<ResumableUploadRequest> {
    /**
     * log the output stuff.
     */
    final LogBiz LOG_BIZ = new LogBiz("OSSUploadService");

    /**
     * Bounds the loop in uploadTaskFinish that marks a file uploaded: count++ < 3 runs with count
     * 0, 1 and 2, so at most three database attempts.
     */
    static int FAIL_RETRY_COUNT = 3;

    private String userName;
    /**
     * uploadData passes "0" as the task id when there is no bean. A returned key equal to this
     * value keeps that upload out of ossAsyncTasks.
     */
    static String UPLOAD_TYPE_LOG = "0";
    /**
     * Appended to a timestamp to name log zips. onSuccess and onFailure spot log uploads by
     * finding this text in the upload path.
     */
    private static String ZIP_SUFFIX = "_log.zip";
    /**
     * The what codes that handler dispatches on. Listener events carry the task id in arg1;
     * toast-only codes are sent empty.
     */
    private static final int HANDLER_UPLOAD_LOG_COMPLETE = 1;
    private static final int HANDLER_SDCARD_NOT_FOUND = 4;
    private static final int HANDLER_FILE_NOT_FOUND = 5;
    private static final int HANDLER_MERGE_FILE_FAILED = 6;
    private static final int HANDLER_SDCARD_ERROR = 7;
    private static final int HANDLER_FILE_EXPIRED = 8;
    private static final int HANDLER_OLD_VERSION = 9;
    private static final int HANDLER_UPLOAD_EXCEPTION = 10;
    private static final int HANDLER_UPLOAD_FINISH = 11;
    private static final int HANDLER_UPLOAD_START = 12;
    private static final int HANDLER_UPLOAD_PROGRESS = 13;
    private static final int HANDLER_UPLOAD_FAILED = 14;

    /**
     * Name of the database file under rootPath. uploadDbFile uploads a timestamped copy of it, and
     * the OSS callbacks spot that copy by this name to delete it.
     */
    private static String dbFileName = "db_local.db";

    public static final String UPLOAD_FLAG = "upload";
    public static final String ZIP_FLAG = "zip";

    /**
     * Built lazily by createOSS and set back to null by cancelTaskUpload, so the next upload
     * builds a new client.
     */
    OSS oss;
    private String rootPath;
    private OSSFederationToken ossFederationToken;

    /**
     * Runs log zipping and uploads, kept apart from executorService so log work does not take
     * upload threads.
     */
    private ThreadPoolExecutor logThreadPoolExecutor;
    private ThreadPoolExecutor executorService;

    /**
     * Sizes three limits together: the pool maximum (6), its queue capacity (4) and the OSS
     * client's concurrent requests (5).
     */
    private static final int MAX_UPLOAD_THREAD_SIZE = 5;

    private String uploadDataPath = StorageHelper.getStoragePath() + File.separator + "DvRecorder" + File.separator;

    //上传进度
    private Map<String, ProgressData> taskProgressMap = Collections.synchronizedMap(new HashMap<String, ProgressData>());
    /**
     * Selects the remote path and callback set-up in uploadData. DATA builds an UploadCallbackBean
     * and uses the db path prefix. LOG uses the log path prefix and no bean, which the OSS
     * callbacks use to tell the two apart.
     */
    enum UPLOAD_TYPE {
        LOG,
        DATA
    }

    /**
     * Cleared by every data upload failure, cancel and server callback result. While it is false, progress
     * events are ignored and pending data uploads fail.
     */
    boolean isUploading = false;
    private RequestBiz requestBiz;
    private final Binder binder = new LocalBinder();
    CommonWrapper commonWrapper;
    /**
     * Set through LocalBinder.setListener; while it is null, handler drops start, progress, finish
     * and error events.
     */
    ITaskUploadListener mTaskUploadListener;
    /**
     * Keyed by task id string. Holds the running task and its request, so cancelTaskUpload can
     * cancel it and keep the parts already uploaded.
     */
    Map<String, Pair<OSSAsyncTask, ResumableUploadRequest>> ossAsyncTasks = Collections.synchronizedMap(new HashMap<String, Pair<OSSAsyncTask, ResumableUploadRequest>>());
    /**
     * Created while the service is built on the main thread, so handleMessage runs there. This
     * lets OSS and pool threads post UI work safely.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Empty messages leave arg1 at 0, so the taskId > 0 checks below never pass for them.
            int taskId = msg.arg1;
            switch (msg.what) {
                case HANDLER_UPLOAD_LOG_COMPLETE:
                    LOG_BIZ.i("日志上传完毕");
                    break;
                case HANDLER_SDCARD_NOT_FOUND:
                    UIUtils.showToast(getApplicationContext(), "请检查SD卡是否正确安装，并确认当前用户名是否与做任务时用户名一致！");
                    break;
                case HANDLER_FILE_NOT_FOUND:
                    UIUtils.showToast(getApplicationContext(), getString(R.string.nofile));
                    break;
                case HANDLER_MERGE_FILE_FAILED:
                    UIUtils.showToast(getApplicationContext(), getString(R.string.jointfail));
                    break;
                case HANDLER_SDCARD_ERROR:
                    UIUtils.showToast(getApplicationContext(), getString(R.string.sdcardnoexist));
                    break;
                case HANDLER_FILE_EXPIRED:
                    UIUtils.showToast(getApplicationContext(), getString(R.string.outdate));
                    break;
                case HANDLER_OLD_VERSION:
                    UIUtils.showToast(getApplicationContext(), "新版本不能上传老版本数据！");
                    break;
                case HANDLER_UPLOAD_EXCEPTION:
                    UIUtils.showToast(getApplicationContext(), "上传服务器异常，请稍后再试");
                    break;
                case HANDLER_UPLOAD_START:
                    if (taskId > 0 && mTaskUploadListener != null) {
                        mTaskUploadListener.onStart(taskId);
                    }
                    break;
                case HANDLER_UPLOAD_PROGRESS:
                    // Stays 0 when the message has no bundle, so the listener is then told nothing
                    // remains.
                    long remainderSize = 0;
                    Bundle data = msg.getData();
                    if (data != null) {
                        remainderSize = data.getLong("remainderSize");
                    }
                    if (taskId > 0 && mTaskUploadListener != null) {
                        mTaskUploadListener.onProgress(taskId, remainderSize);
                    }
                    break;
                case HANDLER_UPLOAD_FINISH:
                    if (taskId > 0 && mTaskUploadListener != null) {
                        mTaskUploadListener.onFinish(taskId);
                    }
                    break;
                case HANDLER_UPLOAD_FAILED:
                    if (taskId > 0 && mTaskUploadListener != null) {
                        mTaskUploadListener.onError(taskId);
                    }
                    break;
                default: break;
            }
        }
    };
    /**
     * Supplies the federation token, endpoint, bucket and remote path prefixes. It is also handed
     * to OSSClient as its credential provider.
     */
    STSGetter stsGetter = new STSGetter();

    /**
     * Service Interface
     */

    @Override
    public void onCreate() {
        requestBiz = new RequestBiz(this);
        commonWrapper = DataManager.getInstance(getApplicationContext()).getCommonWrapper();

        rootPath = StorageHelper.getLogPath(this);

        ThreadFactory factory = new ThreadFactoryBuilder().setName("OssUploadService_Thread").build();
        // Two core threads, up to six threads and four queued jobs. More threads are started only
        // once the queue is full. With six busy and four waiting, an eleventh submission drops the
        // oldest queued job unnoticed. A keep-alive of 0 ends extra threads as soon as they are
        // idle.
        executorService = new ThreadPoolExecutor(2, MAX_UPLOAD_THREAD_SIZE + 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(MAX_UPLOAD_THREAD_SIZE - 1),
                factory,
                new ThreadPoolExecutor.DiscardOldestPolicy());

        ThreadFactory logFactory = new ThreadFactoryBuilder().setName("OssUploadService_log_Thread").build();
        // Two threads and two queue slots. A fifth log request made while four are pending drops
        // the oldest queued one.
        logThreadPoolExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(2),
                logFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());

        LOG_BIZ.i("onCreate");

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request queues a log upload; the return value comes from Service's default.
        LOG_BIZ.i("onStartCommand");
        //上传日志
        uploadLog();
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadLog() {
        logThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a log pool thread because it copies files, zips them and queues uploads.
                uploadLogSync();
            }
        });
    }

    /**
     * @return zipname
     */
    final String uploadLogSync() {
        //日志的处理
        LOG_BIZ.i("uploadLogSync start...");

        String logPath = rootPath + File.separator + "log";
        File logFile = new File(logPath);
        String DEFAULT = "";
        // With no log directory, only the database copy is uploaded, and "" is returned instead of
        // a zip name.
        if (!logFile.exists()) {
            uploadDbFile();
            return DEFAULT;
        }

        //move log to tmp_log
        String tmpLogPath = rootPath + File.separator + "tmp_log";
        File tmpLogFile = new File(tmpLogPath);

        if (!tmpLogFile.exists()) {
            // A failed mkdir is only logged; the copies below would then have nowhere to go.
            if (!tmpLogFile.mkdir()) {
                LOG_BIZ.i(tmpLogPath + "创建失败");
            }
        }

        // move log to tmp_log
        SimpleDateFormat format = new SimpleDateFormat("HHmmss");

        File[] files = logFile.listFiles();

        if (files != null && files.length > 0) {

            for (File item : files) {
                // Prefixes each moved file with the current time, e.g. app.log moved at 14:03:05
                // becomes 140305_app.log. This keeps repeated moves of the same name apart when
                // they happen in different seconds.
                FileUtil.fileChannelCopy(item, new File(tmpLogFile, format.format(new Date()) + "_" + item.getName()));

                // Deleting after the copy empties the live log directory. A file that fails to
                // delete is copied again on the next run.
                if (!item.delete()) {
                    LOG_BIZ.i(item.getAbsolutePath() + "删除失败");
                }
            }
        }

        //upload the zip
        List<File> fileList = new ArrayList<File>();
        File[] oldLogFile = tmpLogFile.listFiles();
        // An empty tmp_log returns null, not "", and on this path the database copy is not
        // uploaded.
        if (oldLogFile == null || oldLogFile.length <= 0) {
            return null;
        }
        Collections.addAll(fileList, oldLogFile);

        format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String logZipName = format.format(new Date()) + ZIP_SUFFIX;
        // rootPath and the zip name are joined with no separator, so where the zip lands depends
        // on how rootPath ends.
        String logZipPath = rootPath + logZipName;
        File logZipFile = new File(logZipPath);

        try {
            // Clears any earlier stop request so this zip is not cut short.
            ZipUtil.setStopZipFlag(false);
            ZipUtil.zipFiles(fileList, logZipFile, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        // The tmp_log files stay until onSuccess deletes them, so a failed upload re-zips the same
        // files next time.
        uploadData(null, logZipPath, logZipFile.getName(), 0, 0 , 0, UPLOAD_TYPE.LOG);
        uploadDbFile();
        return logZipName;
    }

    /**
     * task feedback capture upload log file
     *
     * @param path
     * @param imageName
     * @return zip name
     */
    private String uploadImage(String path, final String imageName) {
        // Zips and queues the logs first, then queues the image as a LOG upload. The returned zip
        // name may be null or "" as uploadLogSync decides.
        String zipName = uploadLogSync();
        uploadData(null, path, imageName, 0, 0, 0, UPLOAD_TYPE.LOG);
        return zipName;
    }

    /**
     * upload db
     */
    private void uploadDbFile() {
        try {

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String dbPath = rootPath + File.separator + dbFileName;
            String rootNewFileName = format.format(new Date()) + "_" + dbFileName;
            // Uploads a timestamped copy rather than the live file, so the upload reads a fixed
            // snapshot. The OSS callbacks delete the copy afterwards.
            String newDbFilePath = rootPath + File.separator + rootNewFileName;
            File file = new File(dbPath);
            File newFile = new File(newDbFilePath);

            // A missing database file is skipped with no message.
            if (file.isFile()) {

                FileUtil.fileChannelCopy(file, newFile);

                uploadData(null, newDbFilePath, rootNewFileName, 0, 0, 0, UPLOAD_TYPE.LOG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG_BIZ.i("uploadDbFile Exception " + e.getMessage());
        }
    }

    /**
     * Runs on the binder caller's thread. isUploading is set before the checks, and every failure
     * branch goes through onFailure, which clears it again.
     */
    private void executeUpload(final TrackUploadDataBean bean) {
        try {
            // declares the file errors handled below
            if (false) {
                throw (FileNotFoundException) null;
            }
            isUploading = true;
            String filename;
            if (!Utils.isNetworkAvailable()) {
                onFailure(Integer.parseInt(bean.getTaskId()), "upload");
                return;
            }

            // Tells the listener the task has begun before the file and user checks run, so a
            // later error event always follows a start.
            Message sendMessage = new Message();
            sendMessage.what = HANDLER_UPLOAD_START;
            sendMessage.arg1 = Integer.parseInt(bean.getTaskId());
            handler.sendMessage(sendMessage);

            filename = bean.getFileName();
            LOG_BIZ.i("filename： " + filename);

            //查询上传的局部文件是否存在
            if (!new File(filename + ".dat").exists()) {
                LOG_BIZ.appError("上传轨迹文件不存在，filename = " + filename, null);
                onFailure(Integer.parseInt(bean.getTaskId()), "upload");
                handler.sendEmptyMessage(HANDLER_FILE_NOT_FOUND);
            } else if (new File(filename).exists()) {
                LOG_BIZ.i("文件夹已存在");
                onFailure(Integer.parseInt(bean.getTaskId()), "upload");
                handler.sendEmptyMessage(HANDLER_OLD_VERSION);
                if (Logger.DBG) {
                    LOG_BIZ.e("filename:" + filename + " 存在!");
                }
            } else {
                //zip包拼接
                List<String> filelist = new ArrayList<>();
                // Order matters: createZipFileAndUpload reads index 0 as the .dat and index 1 as
                // the .db.
                filelist.add(filename + ".dat");
                filelist.add(filename + ".db");

                userName = null;
                LogBean logBean = DataManager.getInstance(getApplicationContext()).selectLogDomin2Upload(filename, ".dat");
                if (logBean != null) {
                    userName = logBean.getUserName();
                    // When no log record is found, userName stays null and the equals check
                    // below fails.
                    if (userName == null) {
                        userName = "";
                    }
                }
                // Only the user stored as the current login may upload the record. A mismatch is
                // reported with the SD card and user name toast.
                if (SharedPreferencesUtil.getUserName("userinfo_username").equals(userName)) {
                    createZipFileAndUpload(bean, filelist);
                } else {
                    /* user name mismatch */
                    LOG_BIZ.i("用户名不匹配");
                    onFailure(Integer.parseInt(bean.getTaskId()), "upload");
                    handler.sendEmptyMessage(HANDLER_SDCARD_NOT_FOUND);
                }
            }
        } catch (FileNotFoundException e) {
            LOG_BIZ.i("FileNotFoundException");
            onFailure(Integer.parseInt(bean.getTaskId()), "upload");
            handler.sendEmptyMessage(HANDLER_FILE_NOT_FOUND);
            if (Logger.DBG) {
                LOG_BIZ.e("executeUpload", e);
            }
        } catch (IOException e) {
            LOG_BIZ.i("IOException");
            onFailure(Integer.parseInt(bean.getTaskId()), "upload");
            handler.sendEmptyMessage(HANDLER_SDCARD_ERROR);
            if (Logger.DBG) {
                LOG_BIZ.e("executeUpload", e);
            }
        } catch (Exception e) {
            LOG_BIZ.i("Exception");
            onFailure(Integer.parseInt(bean.getTaskId()), "upload");
            if (Logger.DBG) {
                LOG_BIZ.e("executeUpload", e);
            }
        }
    }

    /**
     * ZipFileAsyncTask merges the parts and reports back in onPostExecute as "status|number". The
     * number is passed on as the .dat offset inside the merged .db.
     */
    private void createZipFileAndUpload(final TrackUploadDataBean bean, final List<String> filelist) {
        new ZipFileAsyncTask(getApplicationContext(), String.valueOf(bean.getpId()), filelist) {
            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
                // E.g. "succeed|1024" splits into ["succeed", "1024"], giving an offset of 1024. A
                // failure status needs no second field, because aa[1] is read only on success.
                String[] aa = result.split("\\|");
                if (aa[0].equals(ZIP_SUCCESS)) {
                    if (Logger.DBG) {
                        LOG_BIZ.e("拼接成功，开始上传 !!");
                    }
                    String filename = filelist.get(0);
                    String dbfilename = filelist.get(1);
                    File file = new File(filename);
                    File dbfile = new File(dbfilename);
                    // Sizes are read after merging: the .dat length goes in as datFileSize and the
                    // merged .db length as picFileSize, and the merged .db is what gets uploaded.
                    uploadData(bean, dbfilename, dbfile.getName(), file.length(), dbfile.length(), Long.parseLong(aa[1]), UPLOAD_TYPE.DATA);
                } else if (!aa[0].equals(ZIP_SUCCESS)) {
                    if (Logger.DBG) {
                        LOG_BIZ.e("拼接失败!!");
                    }
                    onFailure(Integer.parseInt(bean.getTaskId()), "zip");
                    handler.sendEmptyMessage(HANDLER_MERGE_FILE_FAILED);
                }
            }
        }.execute();
    }

    /**
     * The checks run on the caller's thread; the OSS work runs on executorService. A null bean
     * marks a log upload, which skips both checks.
     */
    final void uploadData(final TrackUploadDataBean bean, final String filePath, final String fileName, final long datFileSize,
                        final long picFileSize, final long datOffset, final UPLOAD_TYPE type) {

        // A data upload that was cancelled or failed before it got here is reported as failed
        // instead of started.
        if (!isUploading && bean != null) {
            onFailure(Integer.parseInt(bean.getTaskId()), "upload");
            return;
        }

        // When TrackUploadManager has not begun uploading, a data upload returns silently, with no
        // event and isUploading left as it is.
        if (!TrackUploadManager.getInstance().isBeginUpload() && bean != null) {
            return;
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                createOSS();

                // Only DATA uploads report a missing client; log uploads are dropped with no
                // message. bean is non-null here because DATA always comes with one.
                if (oss == null) {
                    if (UPLOAD_TYPE.DATA.equals(type)) { // 轨迹才弹框
                        handler.sendEmptyMessage(HANDLER_UPLOAD_EXCEPTION);
                        LOG_BIZ.i("oss == null");
                        onFailure(Integer.parseInt(bean.getTaskId()), "upload");
                    }
                } else {
                    UploadCallbackBean uploadCallbackBean = null;
                    OssUploadService callback = null;
                    String uploadPath = "";
                    if (UPLOAD_TYPE.DATA.equals(type)) {
                        String filenameAfter = fileName;
                        String beforeName = getResources().getString(R.string.befor_name);
                        // replaceFirst reads the prefix resource as a regular expression and
                        // removes its first match only.
                        filenameAfter = filenameAfter.replaceFirst(beforeName, ""); // 去除前缀
                        String uploadPathDbmessage = stsGetter.getDbPath() + File.separator + filenameAfter;
                        uploadPath = uploadPathDbmessage;
                        // callback stays null for LOG uploads, while OssUploadService.this is
                        // passed in both cases.
                        callback = OssUploadService.this;

                        long imageSize = picFileSize;
                        long datSize = datOffset;
                        long dbSize = datFileSize;
                        // Checks merged size = offset + .dat size and fills in a zero field. E.g.
                        // picFileSize 1500, datFileSize 1000, datOffset 0 gives datSize 500.
                        // datOffset 600 with datFileSize 0 gives dbSize 900. When both are
                        // non-zero and disagree, only the log records it.
                        if (imageSize != datSize + dbSize) {
                            LOG_BIZ.e("文件大小错误，拼接后文件大小:" + imageSize
                                    + ", 图片大小:" + datSize
                                    + ",sqlite文件大小:" + dbSize);

                            if (datSize == 0) {
                                datSize = picFileSize - datFileSize;
                            } else if (dbSize == 0) {
                                dbSize = picFileSize - datOffset;
                            }
                        }
                        // This bean travels with the request. onProgress, onSuccess and onFailure
                        // read the task id from it, and the server callback reports its sizes.
                        uploadCallbackBean = new UploadCallbackBean(fileName, filePath, imageSize, bean.getTaskClass(), String.valueOf(bean.getTaskId()),
                                String.valueOf(bean.getpId()), datSize, dbSize);

                        LOG_BIZ.operate(String.valueOf(bean.getpId()), "上传轨迹", "发起操作,拼接后文件大小:" + imageSize + ", 图片大小:" + datSize + ",sqlite文件大小:" + dbSize, filePath);
                    } else {
                        String uploadPathlog = stsGetter.getLogPath() + File.separator;
                        uploadPath = uploadPathlog + fileName;
                    }

                    Log.i("TAG3", "uploadPath: " + uploadPath);

                    Pair<String, Pair<OSSAsyncTask, ResumableUploadRequest>> taskPair = OSSUpload.uploadCollectData(
                            bean != null ? bean.getTaskId() : "0",
                            oss, stsGetter.getBucketName(),
                            uploadPath, filePath, callback, OssUploadService.this,
                            uploadCallbackBean);
                    // Registers the task so cancelTaskUpload can stop it. Log uploads, keyed "0",
                    // are left out.
                    if (!UPLOAD_TYPE_LOG.equals(taskPair.first)) {
                        Log.i("TAG3", "OSSAsyncTask has gotten!!!");
                        ossAsyncTasks.put(taskPair.first, new Pair<>(taskPair.second.first, taskPair.second.second));
                    }
                }
            }
        });

    }

    /**
     * Called from onSuccess on an OSS thread once the file is in OSS. The server callback's result
     * decides whether local files are deleted.
     */
    private void uploadTaskFinish(final UploadCallbackBean bean) {
        LOG_BIZ.i("getTaskId: " + bean.getTaskId()
                + "  taskPackageId: " + bean.getTaskPackageId()
                + "  filename: " + bean.getFilename());
        //上传回调
        requestBiz.postUploadCallback(bean, new ResponseListener() {
            @Override
            public void onFinish(List list, Object object) {
                // The task id comes back as the callback object because it is passed as the last
                // argument of postUploadCallback.
                String taskId = (String)object;
                int count = 0;
                String filepath = bean.getFilePath();
                // Cuts the path at ".db" to get the base name, e.g. /a/track1.db gives /a/track1,
                // which keys the upload record.
                String filename = filepath.substring(0, filepath.indexOf(".db"));
                // If all three updates fail, the local files are kept, but the finish event is
                // still sent.
                while (count++ < FAIL_RETRY_COUNT) {
                    boolean updateSuccess = commonWrapper.updateUploadstatewithFileName("1", filename);
                    if (updateSuccess) {
                        deleteFileAndTrzfile(taskId);
                        break;
                    } else {
                        LOG_BIZ.i("retry count: " + count);
                    }
                }
                LOG_BIZ.i("postUploadCallback onFinish: " + taskId);

                Message sendMessage = new Message();
                sendMessage.what = HANDLER_UPLOAD_FINISH;
                sendMessage.arg1 = Integer.parseInt(taskId);
                handler.sendMessage(sendMessage);
                // Cleared only after the finish message is queued, so isRunning reports true until
                // then.
                isUploading = false;
            }

            @Override
            public void onError(ErrorBean error, Object object) {
                isUploading = false;
                String taskId = (String)object;
                LOG_BIZ.i("postUploadCallback onError: " + taskId);
                String filepath = bean.getFilePath();
                String filename = filepath.substring(0, filepath.indexOf(".db"));
                /*
                 * 当回调服务器包异常的时候，将手机里的状态改为0，便于重传,又重置了上传是失败的数据
                 */
                commonWrapper.updateCurrentFileSizeWithFileName(0, filename);
                onFailure(Integer.parseInt(taskId), "upload");
            }
        }, bean.getTaskId());
    }

    //不做线程切换
    final void onFailure(int taskId, String zipOrupload) {
        isUploading = false;
        LOG_BIZ.i("onFailure(taskId=" + taskId + ", zipOrupload=" + zipOrupload + ")");
        Message sendMessage = new Message();
        sendMessage.what = HANDLER_UPLOAD_FAILED;
        sendMessage.arg1 = taskId;
        handler.sendMessage(sendMessage);
    }

    final void deleteFileAndTrzfile(String taskId) {
        // Finds the record by task id to get its base name, then deletes the .dat and .db parts.
        TrackUploadBean trackUploadDataBean = commonWrapper.selectdateUploadstatewithID2(taskId);
        String fileName = trackUploadDataBean.getFileName();
        FileUtil.deleteSomeOneFile(new File(fileName
                + ".dat"));
        FileUtil.deleteSomeOneFile(new File(fileName
                + ".db"));

    }

    /**
     * setDeleteUploadOnCancelling(false) keeps the parts already uploaded to OSS, so a later
     * resumable upload can continue. The last reported progress is saved to the database before
     * its entry is dropped.
     */
    private void cancelTaskUpload(int taskId) {
        isUploading = false;
        Pair<OSSAsyncTask, ResumableUploadRequest> pair = ossAsyncTasks.get(String.valueOf(taskId));
        if (pair != null) {
            pair.second.setDeleteUploadOnCancelling(false);
            pair.first.cancel();
            ossAsyncTasks.remove(String.valueOf(taskId));
        }
        ProgressData progressData = taskProgressMap.get(String.valueOf(taskId));
        if (progressData != null) {
            commonWrapper.updateUploadstaWithCurrentSizeAndTotalSize(progressData.currentSize, progressData.totalSize, progressData.fileName, SharedPreferencesUtil.getUserName("userinfo_username"));
            if (taskProgressMap.containsKey(String.valueOf(taskId))) {
                taskProgressMap.remove(String.valueOf(taskId));
            }
        }
        // Dropping the client makes the next upload build a new one through createOSS.
        oss = null;
        LOG_BIZ.operate(""+taskId, "上传轨迹", "取消操作", "");
    }

    //上传全部本地锁定记录
    private void uploadLockTasks() {
        LOG_BIZ.i("上传全部本地锁定记录");
        // Starts a separate thread and returns at once; the service does not wait for it.
        new LockTaskThread(this, null, 0, 1).start();
    }

    /**
     * Local binder: clients in the same process call these methods directly on their own thread,
     * so addTaskToService runs executeUpload on the caller's thread.
     */
    public class LocalBinder extends Binder implements IBinderMonitor {


        @Override
        public boolean isRunning() {
            return isUploading;
        }

        @Override
        public void addTaskToService(final TrackUploadDataBean bean) {
            executeUpload(bean);
        }

        @Override
        public void setListener(ITaskUploadListener listener) {
            mTaskUploadListener = listener;
        }

        @Override
        public void cancelTaskUpload(int taskId) {
            OssUploadService.this.cancelTaskUpload(taskId);
        }

        @Override
        public void uploadAppLog() {
            uploadLog();
        }

        @Override
        public void uploadLoackTask() {
            uploadLockTasks();
        }

        @Override
        public String uploadFeedbackImage(String imagePath, String imgaeName) {
            return uploadImage(imagePath, imgaeName);
        }
    }

    /**
     * Compared with the first |-separated field of the ZipFileAsyncTask result.
     */
    static String ZIP_SUCCESS = "succeed";
    /**
     * Set to "success" by onSuccess for data uploads; read through getSuccess.
     */
    private static String success;

    public static String getSuccess() {
        return success;
    }

    public static void setSuccess(String success) {
        OssUploadService.success = success;
    }

    @Override
    public void onDestroy() {
        this.stopSelf();
        Log.i("TAG5", "PoiService onDestroy()");
        // shutdown lets queued jobs finish but rejects new ones, so nothing may submit after
        // onDestroy.
        executorService.shutdown();
        logThreadPoolExecutor.shutdown();
        super.onDestroy();
    }

    //OSS 相关
    final synchronized void createOSS() {
        ossFederationToken = stsGetter.getValidFederationToken();
        if (ossFederationToken == null) {
            return;
        }
        if (oss == null) {
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(30 * 1000); // 连接超时
            conf.setSocketTimeout(60 * 1000); // socket超时
            conf.setMaxConcurrentRequest(MAX_UPLOAD_THREAD_SIZE); // 最大并发请求数
            conf.setMaxErrorRetry(2); // 失败后最大重试次数
            OSSLog.enableLog();
            // Passing stsGetter as the credential provider lets the client get its tokens from it.
            oss = new OSSClient(getApplicationContext(), stsGetter.getOssUrl(), stsGetter,
                    conf);
        }
    }

    //oss
    @Override
    public void onProgress(ResumableUploadRequest request, long currentSize,
                           long totalSize) {
        UploadCallbackBean uploadCallbackBean = request.getUploadCallbackBean();
        // Progress arriving after a cancel or failure is ignored. Otherwise it would re-add an
        // entry that cancelTaskUpload has already saved and removed. Log uploads carry no bean.
        if (!isUploading || uploadCallbackBean == null) {
            return;
        }

        String uploadFilePath = request.getUploadFilePath();
        // Every ".db" in the path is removed, e.g. /a/track.db becomes /a/track, matching the base
        // name stored with the upload record.
        uploadFilePath = uploadFilePath.replace(".db", "");
        final ProgressData taskProgressData = new ProgressData(currentSize, totalSize, uploadFilePath);
        taskProgressMap.put(uploadCallbackBean.getTaskId(), taskProgressData);

        Message sendMessage = new Message();
        sendMessage.what = HANDLER_UPLOAD_PROGRESS;
        sendMessage.arg1 = Integer.parseInt(uploadCallbackBean.getTaskId());
        Bundle data = new Bundle();
        // Only the bytes left are sent, e.g. total 10000 and current 2500 give 7500.
        long remainderSize = totalSize - currentSize;
        data.putLong("remainderSize", remainderSize);
        sendMessage.setData(data);
        handler.sendMessage(sendMessage);
    }

    /**
     * Tells the three kinds of upload apart by path: log zips, the database copy, then data
     * packages.
     */
    @Override
    public void onSuccess(ResumableUploadRequest request,
                          ResumableUploadResult result) {
        LOG_BIZ.i("onSuccess: " + request.getUploadFilePath());

        String uploadFilePath = request.getUploadFilePath();

        // Deletes this zip, then any other log zips left in rootPath, then the moved log files in
        // tmp_log.
        if (uploadFilePath.contains(ZIP_SUFFIX)) {
            File zipFile = new File(uploadFilePath);
            if (zipFile.isFile()) {
                zipFile.delete();
            }

            //删除日志zip包
            File logDir = new File(rootPath);
            File[] files = logDir.listFiles();

            if (files != null && files.length > 0) {

                for (int i = 0; i < files.length; i++) {
                    if (files[i].getPath().contains("_log.zip")) {
                        if (!files[i].delete()) {
                            LOG_BIZ.i(files[i].getAbsolutePath() + "删除失败");
                        }
                    }
                }
            }

            // 删除tmp_log中上传的文件
            String tmpLogPath = rootPath + File.separator + "tmp_log";

            FileUtil.deleteAll(new File(tmpLogPath));

            //日志上传完毕
            handler.sendEmptyMessage(HANDLER_UPLOAD_LOG_COMPLETE);

            return;
        }

        // Only the timestamped copy is deleted; the original database file stays.
        if (uploadFilePath.contains(dbFileName)) {
            File userFile = new File(uploadFilePath);
            if (userFile.isFile()) {
                userFile.delete();
            }
            LOG_BIZ.i("DB文件上传完毕");
            return;
        }

        OssUploadService.setSuccess("success");
        UploadCallbackBean uploadCallbackBean = request.getUploadCallbackBean();

        // The last progress is written to the database before the server callback, and its entry
        // is removed so it is not saved twice.
        ProgressData remove = taskProgressMap.get(uploadCallbackBean.getTaskId());
        if (remove != null) {
            commonWrapper.updateUploadstaWithCurrentSizeAndTotalSize(remove.currentSize, remove.totalSize, remove.fileName, SharedPreferencesUtil.getUserName("userinfo_username"));
            taskProgressMap.remove(uploadCallbackBean.getTaskId());
            LOG_BIZ.operate(uploadCallbackBean.getTaskPackageId(), "上传轨迹", "操作成功", remove.fileName);
        }

        uploadTaskFinish(uploadCallbackBean);
    }

    /**
     * Only data uploads, which carry a callback bean, clear isUploading and send a listener event.
     * Log and database uploads just delete their temporary file.
     */
    @Override
    public void onFailure(ResumableUploadRequest request,
                          ClientException clientExcepion, ServiceException serviceException) {
        if (request.getUploadCallbackBean() != null) {
            isUploading = false;
        }
        LOG_BIZ.e("onFailure: " + request.getUploadFilePath());
        String tmpFilePath = request.getUploadFilePath();
        if (tmpFilePath.contains(ZIP_SUFFIX)) {
            File zipFile = new File(request.getUploadFilePath());
            if (zipFile.isFile()) {
                if (!zipFile.delete()) {
                    LOG_BIZ.i(zipFile.getAbsolutePath() + "删除失败");
                }
            }
        } else if (tmpFilePath.contains(dbFileName)) {
            File userFile = new File(tmpFilePath);
            if (userFile.isFile()) {
                userFile.delete();
            }
            LOG_BIZ.i("DB文件上传失败");
        }

        if (clientExcepion != null) {
            // 本地异常如网络异常等
            String error = "clientExcepion: " + getStackTraceString(clientExcepion);
            LOG_BIZ.appError("上传服务器异常，Error" + error, null);
        }
        if (serviceException != null) {
            // 服务异常
            String error = "serviceException: " + getStackTraceString(serviceException);
            LOG_BIZ.appError("上传服务器异常，Error" + error, null);
            LOG_BIZ.appError("上传服务器异常，ErrorCode: " + serviceException.getErrorCode(), null);
            LOG_BIZ.appError("上传服务器异常，RequestId: " + serviceException.getRequestId(), null);
            LOG_BIZ.appError("上传服务器异常，HostId: " + serviceException.getHostId(), null);
            LOG_BIZ.appError("上传服务器异常，RawMessage: " + serviceException.getRawMessage(), null);
        }

        UploadCallbackBean uploadCallbackBean = request.getUploadCallbackBean();
        ProgressData remove = null;
        if (uploadCallbackBean != null) {
            remove = taskProgressMap.get(uploadCallbackBean.getTaskId());
        }
        if (remove != null) {
            commonWrapper.updateUploadstaWithCurrentSizeAndTotalSize(remove.currentSize, remove.totalSize, remove.fileName, SharedPreferencesUtil.getUserName("userinfo_username"));
            taskProgressMap.remove(uploadCallbackBean.getTaskId());
            LOG_BIZ.operate(uploadCallbackBean.getTaskPackageId(), "上传轨迹", "操作失败", remove.fileName);
        }

        if (uploadCallbackBean != null) {
            // Sends the error event the listener needs for data tasks; runs on the OSS callback
            // thread.
            onFailure(Integer.parseInt(uploadCallbackBean.getTaskId()), "upload");
        }

    }

    /**
     * Walks the cause chain and returns "" for null input or when any cause is an
     * UnknownHostException. E.g. a ClientException caused by one gives "". Otherwise it returns
     * the full printed stack trace.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        // 检测UnknownHostException，直接忽略掉
        Throwable t = tr;
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        return sw.toString();
    }
}
