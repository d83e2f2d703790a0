/*
 * Fetches a user's task-package list page by page and keeps a local cache to fall back on.
 * getTaskPackages packs the caller's listener and flags into a ClassHolder sent as the request
 * tag, and the request layer calls back onFinish or onError on this object, which unwraps the
 * holder to reach the caller. Success is passed on at once and then written to the database on a
 * small pool. A failed down-refresh of type 0 first serves cached packages and then reports the
 * error, with both posted to the main thread.
 */
package com.autonavi.dvr.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.NamedThreadFactoryBuilder;

/**
 * 任务包获取列表相关功能的业务类
 */
public class TaskPackageBiz implements ResponseListener<TaskPackageBean> {
    static final Logger log = Logger.getLogger(TaskPackageBiz.class.getSimpleName());

    /**
     * Upper bound on how many cached packages are returned when the request fails.
     */
    private static final int UNFINISHED_COUNT = 100;
    /**
     * Cache lifetime in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, one day.
     */
    private static final long TASK_PACKAGE_STORAGE_TIME  = 24 * 60 * 60 * 1000;
    private Context mContext;
    private RequestBiz requestBiz;
    CommonWrapper mCommonWrapper;
    private ThreadPoolExecutor threadPoolExecutor;

    public TaskPackageBiz(Context context) {
        mContext = context;
        mCommonWrapper = DataManager.getInstance(CEApplication.mContext).getCommonWrapper();
        requestBiz = new RequestBiz(mContext);
        ThreadFactory mThreadPoolFactory = new NamedThreadFactoryBuilder().setName("TaskPackageBiz_Thread").build();
        // Two threads and a queue of two: with both threads busy and two tasks waiting, a new task
        // evicts the oldest waiting one, so under bursts some cache writes or cache fallbacks are
        // dropped.
        threadPoolExecutor = new ThreadPoolExecutor(2,2,0,TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(2),mThreadPoolFactory,new ThreadPoolExecutor.DiscardOldestPolicy());
        threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());

    }

    /**
     *
     * @param type 请求类型：任务包分类
     * @param current 请求页码
     * @param pageSize 请求限制
     * @param isDownRefresh 是属于上拉加载还是下拉刷新
     * @param responseListener requestBiz回调接口
     * @param tag 回调接口的tag标记（回调接口自身要回调的参数）
     */
    public void getTaskPackages(int type, int current, int pageSize, boolean isDownRefresh, ResponseListener responseListener, Object tag) {
        // 获取任务包列表
        ClassHolder classHolder = new ClassHolder(type, current, pageSize, isDownRefresh, responseListener, tag);
        // Passes this object as the listener and the holder as tag, so the callbacks below can
        // find the original caller.
        requestBiz.getMyTaskPackages(type, current, pageSize,this, classHolder);
    }

    @Override
    public void onFinish(List<TaskPackageBean> result, Object tag) {

        // The cast relies on the tag being the ClassHolder built in getTaskPackages.
        final ClassHolder holder = (ClassHolder) tag;

        // The caller gets the network result before caching starts, on whichever thread delivered
        // this callback.
        holder.responseListener.onFinish(result, holder.tag);

        // Caching runs on the pool with this response's own holder and result.
        threadPoolExecutor.execute(newFinishRunnable(holder, result));
    }

    private Runnable newFinishRunnable(final ClassHolder finishClassHolder, final List<TaskPackageBean> finishResult) {
        return new Runnable() {
        @Override
        public void run() {
            // Only type 0 lists are cached; other types reach the caller but are never stored.
            if (finishClassHolder.type == 0) {
                // 下拉刷新
                if (finishClassHolder.isDownRefresh) {
                    // A down-refresh replaces the whole cache with this first page, while a
                    // load-more appends its page to the rows already stored.
                    mCommonWrapper.deleteAllTaskPackages();
                    boolean isInsertSuccess = mCommonWrapper.insertTaskPackages(finishResult);
                    if (!isInsertSuccess) {
                        log.e("任务包列表缓存失败");
                    }
                } else {
                    boolean isInsertSuccess = mCommonWrapper.insertTaskPackages(finishResult);
                    if (!isInsertSuccess) {
                        log.e("任务包列表缓存失败");
                    }
                }
            }
        }
    };
    }

    @Override
    public void onError(ErrorBean errorBean, Object tag) {
        final ClassHolder holder = (ClassHolder) tag;

        // Without a pool there is no fallback, and the caller's onError is not called either.
        if (threadPoolExecutor == null) {
            return;
        }
        // Each failure runs its own task, which uses this call's error and holder.
        threadPoolExecutor.execute(newErrorRunnable(holder, errorBean));
    }

    private Runnable newErrorRunnable(final ClassHolder errorClassHolder, final ErrorBean error) {
        return new Runnable() {
        @Override
        public void run() {
            // Results are posted to the main looper because this runs on a pool thread; both posts
            // go through the same handler, so the cached list arrives before the error.
            final Handler handler = new Handler(Looper.getMainLooper());
            if (errorClassHolder.type == 0) {
                // 下拉刷新
                if (errorClassHolder.isDownRefresh) {
                    List<TaskPackageBean> taskPackageBeans = mCommonWrapper.getAllTaskPackages();
                    if (taskPackageBeans != null && taskPackageBeans.size() > 0) {
                        // Age is judged by the first row's save time, and a zero save time skips
                        // the expiry check. Example: rows saved 25 hours ago give 90,000,000 >
                        // 86,400,000, so the cache is deleted.
                        if (taskPackageBeans.get(0) != null && taskPackageBeans.get(0).getSaveTime() != 0L) {
                            long updateSaveTime = taskPackageBeans.get(0).getSaveTime();
                            long deltaTime = System.currentTimeMillis() - updateSaveTime;
                            // 如果当前时间跟任务包缓存的时间差超过24小时，则清除数据库中任务包的缓存，并返回空数组
                            if (deltaTime > TASK_PACKAGE_STORAGE_TIME) {
                                mCommonWrapper.deleteAllTaskPackages();
                                // Clearing the list means the else branch below still posts
                                // onFinish, with an empty list.
                                taskPackageBeans.clear();
                            }
                        }
                        // 大于100时，只取前100个
                        if (taskPackageBeans.size() >= UNFINISHED_COUNT) {
                            // Example: 150 cached rows yield a new list of the first 100; exactly
                            // 100 also takes this path and copies all of them.
                            final List<TaskPackageBean> taskPackageBeans1 = new ArrayList<>(UNFINISHED_COUNT);
                            for (int i = 0; i < UNFINISHED_COUNT; i++) {
                                taskPackageBeans1.add(taskPackageBeans.get(i));
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    errorClassHolder.responseListener.onFinish(taskPackageBeans1, errorClassHolder.tag);
                                }
                            });
                        } else {
                            final List<TaskPackageBean> TaskPackageBeanss = taskPackageBeans;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    errorClassHolder.responseListener.onFinish(TaskPackageBeanss, errorClassHolder.tag);
                                }
                            });
                        }
                    }
                }
            }
            // Posted in every case, after any cached list, so the caller learns the refresh failed
            // even when cached data was shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorClassHolder.responseListener.onError(error, errorClassHolder.tag);
                }
            });
        }
    };
    }

    /**
     * Carries the caller's context through the request; current and pageSize are sent with the
     * request but not kept here.
     */
    static class ClassHolder {
        int type;
        boolean isDownRefresh;
        ResponseListener responseListener;
        Object tag;

        private ClassHolder(int type, int current, int pageSize, boolean isDownRefresh, ResponseListener responseListener, Object tag) {
            this.type = type;
            this.isDownRefresh = isDownRefresh;
            this.responseListener = responseListener;
            this.tag = tag;
        }
    }

}
