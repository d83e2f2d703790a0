/*
 * Keeps the single controller for uploading recorded track packages and drives one upload at a
 * time through a bound background service. After init, firstInitData loads un-uploaded records
 * from the database on a worker thread, drops records whose files are missing, and builds the
 * display list in dataSource. Completion is announced through MsgBoxer. startUpload hands the item
 * at currentUploadIndex to the service, and the service's callbacks update that item and advance
 * the index. Most of these steps share dataSource and currentUploadIndex under the instance's
 * monitor.
 */
package com.autonavi.dvr.mytaskpackages.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.TrackUploadBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.feedback.Feedback;
import com.autonavi.dvr.feedback.bean.FeedbackUserBean;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.mytaskpackages.upload.service.ITaskUploadListener;
import com.autonavi.dvr.mytaskpackages.upload.service.IuiUpdateListener;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadService;
import com.autonavi.dvr.mytaskpackages.upload.service.OssUploadServiceConnection;
import com.autonavi.dvr.mytaskpackages.upload.view.TrackUploadDataBean;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.utils.CommonUtil;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.UIUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

public class TrackUploadManager implements ITaskUploadListener {
    final LogBiz LOG_BIZ = new LogBiz("TrackUploadManager");
    /**
     * Number of automatic retries onError allows before it reports the failure to the UI and
     * cancels the task.
     */
    private static int FAIL_COUNT = 3;
    /**
     * The three values below are sent as the argument of the TRACK_UPLOAD_REFRESH_DATA message, so
     * the receiver can tell a first load, a refresh and a failed load apart.
     */
    public static int INIT_DATA_COMPLETE = 1;
    public static int REFRESH_DATA_COMPLETE = 2;
    public static int INIT_ERROR = 0;
    /**
     * Raw database rows for the current user; clearUnexistFiles prunes it before dataSource is
     * built from it.
     */
    List<TrackUploadBean> allTrackUploadBeanList;
    CommonWrapper commonWrapper;
    Context mContext;
    Map<String, String> taskClassMap;
    /**
     * Filled in initData with one date folder name per record, so the same name can appear many
     * times; only clearEmptyFiles empties it.
     */
    List<String> uploadDateList = new ArrayList<>();//需要删除的空目录名
    List<TrackUploadDataBean> dataSource = new ArrayList<>();//列表数据
    private ThreadPoolExecutor threadPoolExecutor;//线程池
    private IuiUpdateListener updateListener;//通知UI更新
    /**
     * Index into dataSource of the item the service is working on. initData resets it to 0, and
     * only onFinish advances it.
     */
    int currentUploadIndex; //当前上传文件下标
    /**
     * Set from outside through setBeginUpload; onFinish and onError read it to decide between
     * moving on, retrying and treating an error as a pause.
     */
    boolean beginUpload; //是否正在上传
    /**
     * Counts consecutive errors; onFinish resets it to 0.
     */
    private int failCount;//上传失败的次数
    private boolean uploadComplete; //是否 已完成
    OssUploadServiceConnection serviceConnection;//上传service connection
    private Intent serviceIntent;//上传service intent
    /**
     * Result of bindService, checked before unbinding and before forwarding log or lock-task
     * uploads.
     */
    private boolean bingSuccess;//服务是否绑定成功
    private List<TrackUploadBean> fileNotFoundListForRemove = new ArrayList<>();
    private List<String> fileNotFoundListForDB = new ArrayList<>();
    private Feedback mFeedback = new Feedback(CEApplication.mContext);// 故障上报

    private TrackUploadManager(){}

    static class TrackUploadManagerHolder{
        private static final TrackUploadManager INSTANCE=new TrackUploadManager();

        private TrackUploadManagerHolder(){}
    }
    /**
     * The instance is created by the holder class the first time this runs, and every caller
     * shares it; init must run before any other method, because the executor, service connection
     * and wrapper start out null.
     */
    public static synchronized TrackUploadManager getInstance(){
        return TrackUploadManagerHolder.INSTANCE;
    }

    /**
     * Order matters: the context must be stored before initService builds the intent and binds.
     * The executor must exist before firstInitData or refreshDataAndContinueUpload submit work.
     */
    public void init(Context context,IuiUpdateListener ui){
        this.mContext=context;
        this.updateListener=ui;
        this.commonWrapper=DataManager.getInstance(CEApplication.mContext).getCommonWrapper();
        this.currentUploadIndex=0;
        this.uploadComplete=false;
        this.beginUpload=false;
        initThread();
        initService();
        initFeedback();
    }

    /**
     * The map is needed by initData to turn each task's pid into a numeric class, so it is stored
     * before the load is queued.
     */
    public void firstInitData(Map<String,String> taskClassMap){
        this.taskClassMap=taskClassMap;
        initData(true);
    }

    /**
     * 初始化故障上报
     */
    private void initFeedback() {
        // Registers fault reporting with an icon, an endpoint that carries the stored token, the
        // signed-in user's id, name and login type, a log directory under the app data path,
        // version and device id, and a platform string built from OS release, model and build ID.
        Feedback.init(CEApplication.mContext.getResources().getDrawable(R.drawable.ic_feedback),
                "https://feedback.example/openapi/feedback?stoken=" + SharedPreferencesUtil.getStoken(),
                new FeedbackUserBean(SharedPreferencesUtil.getValueWithKey("user_info_id"),
                        SharedPreferencesUtil.getValueWithKey("userinfo_username"),
                        SharedPreferencesUtil.getIntValue("login_style") == 1 ? "Amap" : "Taobao"),
                StorageHelper.getAppDataPath(CEApplication.mContext) + "feedback" + File.separator, "ccsdata_log",
                CommonUtil.getVersionCode(CEApplication.mContext), CommonUtil.getVersionName(CEApplication.mContext),
                CommonUtil.getDeviceId(), String.format("Linux;Android %s;%s Build %s",
                        android.os.Build.VERSION.RELEASE,
                        android.os.Build.MODEL, android.os.Build.ID));
    }

    /**
     * Runs on the pool rather than the caller's thread because it reads the database and walks
     * directories.
     */
    private void initData(final boolean isFirstTime) {
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Locks the same monitor as the synchronized service callbacks, so a reload never
                // rebuilds dataSource while a callback is indexing into it.
                synchronized (TrackUploadManager.this) {
                dataSource.clear();
                currentUploadIndex=0;
                allTrackUploadBeanList = commonWrapper.selectUnUploadList(SharedPreferencesUtil.getUserName(
                        "userinfo_username"));
                // Runs before the list is built, so records with a missing .dat or .db file never
                // reach dataSource.
                clearUnexistFiles();
                try {
                    if (allTrackUploadBeanList != null) {
                        String startTime="";
                        int itemPositionInGroup=0; TrackUploadDataBean dataBean;
                        for (TrackUploadBean uploadBean : allTrackUploadBeanList) {
                            dataBean=new TrackUploadDataBean();
                            dataBean.setTaskId(uploadBean.getId());
                            // An empty pid is stored as "0", which is also the key looked up in
                            // taskClassMap.
                            dataBean.setpId(TextUtils.isEmpty(uploadBean.getTaskPid())?"0":uploadBean.getTaskPid());
                            String taskClass=taskClassMap.get(dataBean.getpId());
                            // An unknown pid falls back to class 0 and is only logged. A class
                            // string that is not a number makes parseInt throw, which ends the
                            // whole load through the catch below.
                            if(TextUtils.isEmpty(taskClass)){
                                dataBean.setTaskClass(0);
                                LOG_BIZ.i( "上传任务初始化失败，taskPid：" + dataBean.getpId() + " taskClass：" + taskClass + " taskId: " + uploadBean.getId());
                            }else{
                                dataBean.setTaskClass(Integer.parseInt(taskClass));
                            }
                            dataBean.setUploadStatus(1);
                            //从文件路径中截取该条轨迹的日期
                            String temp=uploadBean.getFileName();
                            String diffria= "DvRecorder"+File.separator;
                            int index=temp.indexOf(diffria);
                            // Takes the 8 characters right after the "DvRecorder" folder plus
                            // separator, an 11-character marker. In ".../DvRecorder/ABCDEFGH/x"
                            // that gives "ABCDEFGH". If the marker is absent, indexOf returns -1
                            // and the substring is taken near the path start instead.
                            String time = temp.substring(index + 11, index + 19);
                            dataBean.setTaskDate(time);
                            uploadDateList.add(time);
                            //文件路径交给service处理
                            dataBean.setFileName(uploadBean.getFileName());
                            //设置分组信息
                            if(!startTime.equals(time)){
                                itemPositionInGroup=0;
                            }
                            //取文件所在目录名的后8位
                            int posVideo = temp.lastIndexOf(File.separator);
                            // Last 8 characters of the parent directory name; it is kept for the
                            // comparison on the next loop pass.
                            startTime = temp.substring(posVideo - 8, posVideo);
                            String substringName = temp.substring(0, posVideo);
                            File f = new File(substringName);
                            if (f.isDirectory()) {
                                // The directory is expected to hold two files per track, so 6
                                // entries give a group length of 3.
                                dataBean.setGroupLength(f.list().length / 2);//每条轨迹在目录下对应两个文件
                            }
                            //该条目所属组名
                            dataBean.setGroupName(time);
                            //本组在所有组中位置，首次加载时默认0
                            dataBean.setGroupId(0);
                            //本条目在本组中位置
                            dataBean.setItemPositionInGroup(itemPositionInGroup++);

                            // Takes everything after the last "件". If that character is absent,
                            // lastIndexOf gives -1, so dian is 0 and the whole path becomes the
                            // name.
                            int dian=temp.lastIndexOf("件")+1;
                            String  substring1= temp.substring(dian, temp.length());
                            dataBean.setTaskName(uploadBean.getTaskPid()+"-"+substring1);
                            long mCurrentFileSize=uploadBean.getmCurrentFileSize();
                            long mTotalFileSize=uploadBean.getmTotalFileSize();
                            //将大小转换为M，保留两位小数
                            dataBean.setTaskSize(
                                    new BigDecimal((double)mTotalFileSize / 1024 / 1024)
                                            .setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()
                                            +"M");
                            // Fraction already uploaded from an earlier run. For example, 512 of
                            // 2048 gives 0.25, so the item gets status 3 and progress 25.0.
                            // Exactly 0 keeps status 1 and progress 0.
                            double progress=(double)mCurrentFileSize/(double)mTotalFileSize;
                            if(progress==0){
                                dataBean.setUploadStatus(1);
                                dataBean.setTaskProgress(0.00);
                            }else{
                                dataBean.setUploadStatus(3);
                                //格式化处理
                                DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                                dataBean.setTaskProgress(Double.valueOf(decimalFormat.format(progress * 100)));
                            }
                            dataBean.setUploadedFileSize(mCurrentFileSize);
                            dataBean.setTotalFileSize(mTotalFileSize);
                            dataSource.add(dataBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY, MsgBoxer.COMMAND.TRACK_UPLOAD_REFRESH_DATA, INIT_ERROR, 0, null);
                    return;
                }
                if (isFirstTime) {
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY, MsgBoxer.COMMAND.TRACK_UPLOAD_REFRESH_DATA, INIT_DATA_COMPLETE, 0, null);
                } else {
                    MsgBoxer.getInstance().handle(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY, MsgBoxer.COMMAND.TRACK_UPLOAD_REFRESH_DATA, REFRESH_DATA_COMPLETE, 0, null);
                }
                }
            }
        });
    }

    /**
     * 手动  再上传一次
     */
    public void refreshDataAndContinueUpload(){
        // Rebuilds the list with the taskClassMap stored by firstInitData and sends
        // REFRESH_DATA_COMPLETE instead of INIT_DATA_COMPLETE; it does not start an upload itself.
        initData(false);
    }

    private void initThread() {
        ThreadFactory threadFactory = new ThreadFactoryBuilder().setName("TrackUploadManager_Thread").build();
        // The pool has 2 core threads, up to 6 threads, and a queue of 4. Idle extra threads end
        // at once. When all 6 threads are busy and the queue is full, the oldest queued task is
        // dropped to make room for the new one.
        threadPoolExecutor = new ThreadPoolExecutor(2, 6, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(4),threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    private void initService() {
        serviceConnection = new OssUploadServiceConnection();
        serviceIntent = new Intent(mContext, OssUploadService.class);
        // The connection forwards service events back to this manager's ITaskUploadListener
        // methods.
        serviceConnection.setTaskUploadListenerFromManager(this);
        bingSuccess = mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Starting the service as well as binding keeps it running independently of the binding;
        // stopService undoes both.
        mContext.startService(serviceIntent);
    }

    /**
     * * 清除掉数据库中存在但文件夹中不存在的轨迹拼包
     * * 同时发故障上报
     */
    final void clearUnexistFiles() {
        try {
            fileNotFoundListForRemove.clear();
            fileNotFoundListForDB.clear();
            StringBuilder sb = new StringBuilder();
            for (TrackUploadBean bean : allTrackUploadBeanList) {
                String fileName = bean.getFileName();
                // A record counts as present only when both its .dat and .db files exist next to
                // the stored base path.
                File fdat = new File(fileName + ".dat");
                File fdb = new File(fileName + ".db");
                if (!fdat.exists()) {
                    sb.append("pid:").append(bean.getTaskPid()).append(fileName).append(".dat").append('\n');
                    LOG_BIZ.appError("pid:" + bean.getTaskPid() + "上传轨迹文件不存在，filename = " + fileName + ".dat", null);
                    fileNotFoundListForRemove.add(bean);
                    fileNotFoundListForDB.add(fileName);
                }
                if (!fdb.exists()) {
                    sb.append("pid:").append(bean.getTaskPid()).append(fileName).append(".db").append('\n');
                    LOG_BIZ.appError("pid:" + bean.getTaskPid() + "上传轨迹文件不存在，filename = " + fileName + ".db", null);
                    //可能前边没存进去
                    if (!fileNotFoundListForRemove.contains(bean)) {
                        fileNotFoundListForRemove.add(bean);
                    }
                    if (!fileNotFoundListForDB.contains(fileName)) {
                        fileNotFoundListForDB.add(fileName);
                    }
                }
            }
            if (fileNotFoundListForRemove.size() > 0) {
                LOG_BIZ.i("上传数据文件缺失，准备上报故障并更新数据库状态");
                // Removes by equals on the bean, so only the exact records gathered above are
                // pruned from the list initData iterates next.
                allTrackUploadBeanList.removeAll(fileNotFoundListForRemove);
                final String[] arr = new String[fileNotFoundListForDB.size()];
                for (int j = 0, size = fileNotFoundListForDB.size(); j < size; j++) {
                    arr[j] = fileNotFoundListForDB.get(j);
                }
                mFeedback.setOfflineData(new File(StorageHelper.getAppDataPath(CEApplication.mContext) + "data").list(),
                        DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getTaskPackageIds());
                mFeedback.submit(0, "[上传文件不存在] " + sb.toString(), new Feedback.Callback() {
                    @Override
                    public void onFinish(boolean success) {
                        // Runs in the submit callback and ignores its success flag. Missing-file
                        // records are marked with state "3" for this user whether or not the
                        // report was delivered.
                        commonWrapper.updateTrackStateInFileNames(arr, SharedPreferencesUtil.getUserName("userinfo_username"), "3");
                        LOG_BIZ.i("故障上报成功：将缺失文件信息发送到故障群，状态置为3");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //供外部调用的接口
    public void startService() {
        // Sends the item at currentUploadIndex to the service; with an empty dataSource this
        // throws IndexOutOfBoundsException.
        serviceConnection.addTaskToService(dataSource.get(currentUploadIndex));
    }

    /**
     * 外层activity中结束就调用此方法
     */
    public void stopService() {
        // After shutdown, the discard-oldest handler silently drops any further initData
        // submissions until init creates a new executor.
        threadPoolExecutor.shutdown();
        this.updateListener=null;
        if(serviceConnection!=null&&serviceConnection.isRunning()){
            UIUtils.showToast(mContext,"已停止上传任务");
        }
        if (bingSuccess&&mContext!=null) {
            mContext.unbindService(serviceConnection);
        }
        bingSuccess=false;
        if(mContext!=null){
            mContext.stopService(serviceIntent);
        }
        // Clearing the context makes any pending retry runnable from onError skip its toast and
        // re-add.
        mContext=null;
    }

    /**
     * 开始上传
     */
    public void startUpload(){
        startService();
    }

    /**
     * 取消当前文件的上传 （暂停不删除）
     */
    public void stopUpload() {
        // Cancels by the current item's task id. A missing item or an empty id sends 0, and a
        // non-numeric id makes parseInt throw.
        String jobId=getCurrentDataBean()==null?null:getCurrentDataBean().getTaskId();
        int taskId= TextUtils.isEmpty(jobId)?0:Integer.parseInt(jobId);
        serviceConnection.cancelTaskUpload(taskId);
    }

    /**
     * 上传所有报错日志
     */
    public void uploadAppLog() {
        if(serviceConnection!=null&&bingSuccess){
            serviceConnection.uploadAppLog();
        }
    }

    /**
     * 上传加锁任务
     */
    public void uploadLockTask() {
        if(serviceConnection!=null&&bingSuccess){
            serviceConnection.uploadLockTask();
        }
    }
    /**
     * 上传完毕 删除空目录
     */
    public void clearEmptyFiles() {
        //在数据库中查询未上传的， 看是否还有
        List<TrackUploadBean> unUploadList = commonWrapper.selectUploadstateWithUploadState(0, SharedPreferencesUtil.getUserName("userinfo_username"));
        if (unUploadList != null) {
            try {
                int unUploadSize = unUploadList.size();
                File dvRecorderFolder = new File(StorageHelper.getStoragePath() + File.separator + "DvRecorder");
                if (uploadDateList.size() > 0) {
                    for (String s : uploadDateList) {
                        if (unUploadSize == 0) {
                            File f = new File(dvRecorderFolder, s);
                            File[] ls = f.listFiles();
                            if (ls != null && ls.length == 0) {
                                FileUtil.deleteAll(f);
                            }
                        }
                    }
                    // The names are cleared after a pass even when nothing was deleted, so a later
                    // call only sees folders added by a newer initData.
                    uploadDateList.clear();
                }
            } catch (Exception e) {
                uploadDateList.clear();
                e.printStackTrace();
            }
        }
        LOG_BIZ.i("上传结束，删除空目录");
    }
//------------------------------对外接口方法------------------------------------------

    /**
     * 清理回看图片
     */
    public void deleteAllHistoryImages(){
        LOG_BIZ.i("开始删除所有历史图片文件");
        // Deletes the whole images folder under the app file path, and shows the toast only when
        // that folder existed.
        String pathDirectory= FileUtil.getFilePath(mContext)+ "images";
        File f=new File(pathDirectory);
        if(f.exists()&&f.isDirectory()){
            FileUtil.deleteAll(f);
            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,"任务过程中的回看图片已经清空");
        }
    }

    /**
     * Returns the live list that initData clears and refills, not a copy.
     */
    public List<TrackUploadDataBean> getDataSource() {
        return dataSource;
    }

    /**
     * 获取当前上传的条目，下标越界时返回最后一条
     */
    public TrackUploadDataBean getCurrentDataBean(){
        // Beyond the end, this clamps to the last item; for example, index 5 with 3 items returns
        // the item at index 2.
        if(dataSource.size()<=0){
            return null;
        }else if(currentUploadIndex>dataSource.size()-1){
            return dataSource.get(dataSource.size() - 1);
        }
        return dataSource.get(currentUploadIndex);
    }

    public boolean isBeginUpload() {
        return beginUpload;
    }

    public void setBeginUpload(boolean beginUpload) {
        this.beginUpload = beginUpload;
    }
    public boolean isUploadComplete() {
        return uploadComplete;
    }

    public void setUploadComplete(boolean uploadComplete) {
        this.uploadComplete = uploadComplete;
    }
//------------------------------实现ITaskUploadListener回调方法------------------------------------------

    @Override
    public synchronized void onStart(int taskId) {
        // The taskId argument is not consulted; the item is chosen by currentUploadIndex. This
        // guard, like those in the other callbacks, ignores events that arrive after the list
        // shrank.
        if(currentUploadIndex>dataSource.size()-1){
            return;
        }
        TrackUploadDataBean dataBean = dataSource.get(currentUploadIndex);
        dataBean.setUploadStatus(2);
        if(updateListener!=null){
            updateListener.onStart(currentUploadIndex);
        }
    }
    @Override
    public synchronized void onProgress(int taskId, long leftSize) {
        if(currentUploadIndex+1>dataSource.size()){
            return;
        }
        TrackUploadDataBean dataBean = dataSource.get(currentUploadIndex);
        dataBean.setUploadStatus(3);
        long totalSize = dataBean.getTotalFileSize();
        // Progress is taken from the bytes still left. For example, total 1000 and left 250 give
        // 0.75, shown as 75.00. It is clamped at 0 when left exceeds total.
        double progress=1-(double)leftSize/(double)totalSize;
        if(progress<0){
            progress=0;
        }
        //格式化处理
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        dataBean.setTaskProgress(Double.valueOf(decimalFormat.format(progress*100)));
        // The uploaded size is derived as total minus left, so it stays consistent with the
        // percentage above.
        dataBean.setUploadedFileSize(totalSize-leftSize);//更新已上传的文件大小
        if(updateListener!=null){
            updateListener.onProgress(currentUploadIndex);
        }
    }
    @Override
    public synchronized void onFinish(int taskId) {
        LOG_BIZ.i("任务上传onFinish");
        if(currentUploadIndex+1>dataSource.size()){
            return;
        }
        TrackUploadDataBean dataBean = dataSource.get(currentUploadIndex);
        dataBean.setUploadStatus(6);
        // Resets the consecutive error count, so each item gets its own retries.
        failCount=0;
        // The index advances and the next item is queued only when a UI listener is attached;
        // after stopService clears it, the chain stops at the current item.
        if(updateListener!=null){
            updateListener.onFinish(currentUploadIndex);
            // On the last item, it marks the run complete, tries to remove empty date folders, and
            // then notifies the listener a second time for the same index.
            if(currentUploadIndex==dataSource.size()-1){
                LOG_BIZ.i("上传完所有轨迹");
                beginUpload=false;
                uploadComplete=true;
                //上传结束，删除空目录
                clearEmptyFiles();
                updateListener.onFinish(currentUploadIndex);
            }else if(beginUpload){
                LOG_BIZ.i("添加下一个轨迹文件到上传队列");
                currentUploadIndex++;
                serviceConnection.addTaskToService(dataSource.get(currentUploadIndex));
            }
        }
    }
    @Override
    public synchronized void onError(int errorCode) {
        //暂停上传或上传失败都会回调到这里
        LOG_BIZ.i("轨迹文件上传暂停/终止");
        if(currentUploadIndex+1>dataSource.size()){
            return;
        }
        TrackUploadDataBean dataBean = dataSource.get(currentUploadIndex);
        // beginUpload tells a user pause (false) from a real failure (true). A pause only changes
        // the item's status and leaves failCount alone.
        if (!beginUpload) {//暂停事件 暂停上传就终止，不做多余处理，只更新界面
            dataBean.setUploadStatus(4);
            return;
        }else{
            dataBean.setUploadStatus(5);
        }
        if(updateListener!=null){
            // With FAIL_COUNT 3, errors seen at counts 0, 1 and 2 each schedule a retry; the error
            // at count 3 reports to the UI and cancels instead.
            if(failCount>=FAIL_COUNT){
                updateListener.onError(currentUploadIndex);
                serviceConnection.cancelTaskUpload(errorCode);
                failCount=0;
            }else{
                // The retry is posted on the main looper, because the Toast must be shown there
                // and the 3-second delay gives the service time to settle.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rechecked at run time, because the user may have paused or stopService
                        // may have cleared the context during the delay.
                        if (beginUpload && mContext != null) {
                            Toast.makeText(mContext, "上传出错,自动重试", Toast.LENGTH_SHORT).show();
                            serviceConnection.addTaskToService(dataSource.get(currentUploadIndex));//service 自动开始
                        }
                    }
                }, 3000);
            }
            failCount++;
        }
    }
}
