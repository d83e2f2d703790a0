/*
 * Accepts downloads keyed by save path and runs each one as a DownloadTask on a thread pool; a
 * request for a path that already has a task is refused. download wraps the caller's callback in a
 * DownloadProxyCallback, registers the task under its path and submits it. The proxy calls
 * removeTask back on success or error and deletes the path's ETag, while stop and shutdown remove
 * tasks but keep their ETags so a later run can resume. Swapping the data container copies its
 * current entries into the new one. After shutdown, download refuses every request.
 */
package com.autonavi.donwloader;

import com.autonavi.donwloader.interfaces.IDataContainer;
import com.autonavi.donwloader.interfaces.IDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类说明：下载服务实现类
 * 处理重复下载任务，提供停止单个任务与关闭下载器的接口
 * 调用步骤 1、new 创建下载器（可传入外部线程池） 2、设置数据持久化容器（非必须，有默认实现）
 */
public class DownloadService implements IDownloader {
    /**
     * 保存路径到下载任务的映射
     */
    private final Map<String, DownloadTask> mSavePath2Task = new HashMap<String, DownloadTask>();
    private ThreadPoolExecutor mThreadPoolExecutor;
    private boolean isPrivateThreadPool;
    private IDataContainer mDataContainer = new DownloadDataContainer();
    private boolean mIsDownloading;
    private boolean isDebugModel;
    private boolean isShutDowned;


    /**
     * 使用内部线程池
     */
    public DownloadService() {
        // With an unbounded queue this pool never grows past its 3 core threads, so any fourth
        // task waits in the queue; the 5-thread maximum and the 30-second keep-alive only apply to
        // threads beyond the core.
        mThreadPoolExecutor = new ThreadPoolExecutor(3, 5, 30,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Marks the pool as owned, so shutdown also shuts it down; a pool passed in from outside
        // is left running.
        isPrivateThreadPool = true;
    }

    /**
     * 使用外部线程池
     */
    public DownloadService(ThreadPoolExecutor threadPoolExecutor) {
        mThreadPoolExecutor = threadPoolExecutor;
        isPrivateThreadPool = false;
    }

    /**
     * Synchronized on the service, so two calls for the same path cannot both pass the duplicate
     * check before either one registers.
     */
    @Override
    public  synchronized void download(DownloadParams param) {
        if(isShutDowned) {
            throwIfDebug("");
            return;
        }
        //保存路径已有任务，则认为当前存在下载任务
        //此时不再处理，提示
        if (mSavePath2Task.get(param.savedPath) != null) {
            throwIfDebug("" + param.savedPath + "");
            return;
        }
        //替换代理回调
        param.proxyCallback = new DownloadProxyCallback(param.callback, this);
        //创建实际下载任务
        DownloadTask task = new DownloadTask(this, param);
        //添加到容器和线程池中
        addTask(param, task);
    }

    /**
     * 停止指定保存路径的下载任务
     */
    @Override
    public void stop(String url) {
        Log.i("", "" + url + "");
        // The argument is used as a save-path key; passing false keeps the stored ETag, so a later
        // download of that path with resume enabled can continue the partial file.
        removeTask(url, false);

    }
    /**
     * 停止下载器
     */
    @Override
    public void shutdown() {
        //下载器shutDown
        isShutDowned = true;
        //关闭私有线程池
        if(isPrivateThreadPool) {
            // This happens before the loop below; each registered task is then flagged as stopped,
            // so it ends with onForceStop whether it is running or still waiting.
            mThreadPoolExecutor.shutdown();
        }
       //循环停止线程池任务，遍历副本以免移除时并发修改
        for (String url: new ArrayList<>(mSavePath2Task.keySet())) {
            removeTask(url, false);
        }
    }


    public void setDataContainer(IDataContainer dataContainer) {
        if (dataContainer == null) {
            return;
        }
        //将原有数据导入新的数据容器中
        if(mDataContainer!=null) {
            // Copies the existing ETags into the new container before the switch, so downloads
            // that can be resumed keep their ETags.
            dataContainer.putAll(mDataContainer);
        }
        //更新重新设置数据容器
        mDataContainer = dataContainer;
    }

    public void setDebugModel(boolean debugModel) {
    }

    IDataContainer getDataContainer() {
        return mDataContainer;
    }

    /**
     * Throws IllegalStateException only when the debug flag is set; otherwise it logs the message
     * and the caller returns.
     */
    void throwIfDebug(String message) {
        if(isDebugModel) {
            throw new IllegalStateException(message);
        } else {
            Log.e("", message);
        }
    }

    void removeTask(String savePath, boolean isDeleteLocalData) {
        synchronized (mSavePath2Task) {
            DownloadTask task = mSavePath2Task.get(savePath);
            if (task != null) {
                // Flags the task as stopped: if it has not started yet, run reports onForceStop at
                // once, and if it is copying, the copy loop reports onForceStop before its next
                // read. A path with no task is ignored.
                task.setRunning(false);
                mThreadPoolExecutor.remove(task);
                mSavePath2Task.remove(savePath);
                if(isDeleteLocalData) {
                    // Only the proxy's success and error paths pass true.
                    mDataContainer.delete(savePath);
                }
            }
        }
    }

    void addTask(DownloadParams params, DownloadTask task) {
        synchronized (mSavePath2Task) {
            mSavePath2Task.put(params.getSavedPath(), task);
            // The path is registered and onWaiting is sent before the task is submitted, so a
            // repeat request is refused at once and onWaiting always comes before the onStart sent
            // from the pool thread.
            params.proxyCallback.onWaiting(params);
            mThreadPoolExecutor.submit(task);
        }
    }

}
