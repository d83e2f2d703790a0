/*
 * Fetches tasks for status display from the server through RequestBiz. getTasks sends only the
 * first road id with engine level and direction; rect, type and needInit are not used. onFinish
 * converts the reply on a shared pool and posts it to the main thread, while onError calls the
 * listener directly.
 */
package com.autonavi.dvr.render.task.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.dvr.bean.task.TaskContentBean;
import com.autonavi.dvr.network.RequestBiz;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

/**
 * 通过状态样式获取任务的管理类
 */
public class TaskStatusManager extends TaskManager {

    static ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setName("TaskStatusManager_Thread").build();
    /**
     * The pool is shared by all instances, like TaskPriceManager's static one: two threads and a queue of
     * three. When full, the oldest queued job is dropped and its listener is never called.
     */
    private static ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(3),
            namedThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    private RequestBiz requestBiz;

    @Override
    public void getTasks(Rect rect, int type, List<Long> roadIDs, int engineLevel, int direction,
                         boolean needInit, TaskListener taskListener, Object tag) {

        // Holds listener and caller tag together, since the callbacks only get the request tag
        // back.
        ClassHolder classHolder = new ClassHolder(taskListener, tag);
        // An empty road id list is answered with null at once, with no request.
        if (roadIDs.size() == 0) {
            taskListener.onTaskResult(null, tag);
            return;
        }
        // Any road ids after the first are not sent.
        requestBiz.getTaskListShowStatus(roadIDs.get(0), engineLevel, direction, this, classHolder);

    }

    protected TaskStatusManager(Context context) {
        // Each new instance reapplies the discard-oldest policy to the static pool.
        threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        requestBiz = new RequestBiz(context);
    }

    @Override
    public void onFinish(final List<com.autonavi.dvr.bean.task.TaskBean> result, final Object tag) {
        threadPoolExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ClassHolder classHolder = (ClassHolder) tag;
                final TaskListener taskListener = classHolder.taskListener;
                final List<TaskBean> taskBeans = new ArrayList<>();
                // A null or empty reply or a missing task list gives an empty list rather than
                // null, unlike the price manager; only the first element is read.
                if (result != null && !result.isEmpty() && result.get(0).getTasklist() != null) {
                    for (TaskContentBean taskContentBean : result.get(0).getTasklist()) {
                        TaskBean taskBean = new TaskBean(taskContentBean);
                        taskBeans.add(taskBean);
                    }
                }
                // A main-looper Handler moves delivery to the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        taskListener.onTaskResult(taskBeans, classHolder.tag);
                    }
                });
            }
        });
    }

    @Override
    public void onError(ErrorBean errorBean, Object tag) {
        ClassHolder classHolder = (ClassHolder) tag;
        // Runs on the thread that reports the error, not necessarily the main thread.
        classHolder.taskListener.onTaskResult(null, classHolder.tag);
    }

    /**
     * Pairs the caller's listener and tag as the request tag.
     */
    static class ClassHolder {
        TaskListener taskListener;
        Object tag;

        public ClassHolder(TaskListener taskListener, Object tag) {
            this.taskListener = taskListener;
            this.tag = tag;
        }
    }
}
