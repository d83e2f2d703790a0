/*
 * Fetches tasks for price display, either from the server or from local road storage. With
 * needInit, getTasks sends the rect bounds and road ids through RequestBiz, passing itself as
 * listener and a ClassHolder as the request tag; onFinish then converts the reply on a shared
 * two-thread pool and posts the list to the main thread. Without needInit it reads cached line
 * tasks for the rect and answers synchronously.
 */
package com.autonavi.dvr.render.task.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.dvr.bean.task.TaskContentBean;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

/**
 * 通过价格样式获取任务的管理类
 */
public class TaskPriceManager extends TaskManager {

    static ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setName("TaskPriceManager_Thread").build();
    /**
     * Static, so every instance shares two threads and a queue of three jobs; when the queue is
     * full the oldest waiting conversion is dropped and its listener never hears back.
     */
    private static ThreadPoolExecutor executorService =
            new ThreadPoolExecutor(2, 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(3),
                    namedThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    private RequestBiz requestBiz;

    protected TaskPriceManager(Context context) {
        requestBiz = new RequestBiz(context);
        // Reapplies the same discard-oldest policy to the shared pool on each construction.
        executorService.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    @Override
    public void getTasks(Rect rect, int type, List<Long> roadIds, int engineLevel, int direction,
                         boolean needInit, TaskListener taskListener, Object tag) {

        // onFinish and onError receive only the request tag, so listener and caller tag travel
        // together in this holder.
        ClassHolder classHolder = new ClassHolder(taskListener, tag);
        // No road ids: answer null at once on the caller's thread, without a request.
        if (roadIds.size() == 0) {
            taskListener.onTaskResult(null, tag);
            return;
        }
        if (needInit) {

            requestBiz.getTaskList(rect.getXmin(), rect.getYmin(), rect.getXmax(), rect.getYmax(),
                    type, roadIds, engineLevel, this, classHolder, false);
        } else {
            // Map values give one TaskBean per key, in HashMap iteration order.
            HashMap<Long, LineTask> taskBeanHashMap = RoadWrapper.getTasksByRect(rect, type);
            List<TaskBean> taskBEans = new ArrayList<>();
            for (LineTask lineTask : taskBeanHashMap.values()) {
                TaskBean taskBean = new TaskBean(lineTask);
                taskBEans.add(taskBean);
            }
            taskListener.onTaskResult(taskBEans, tag);

        }
    }

    @Override
    public void onFinish(final List<com.autonavi.dvr.bean.task.TaskBean> result, final Object tag) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ClassHolder classHolder = (ClassHolder) tag;
                final TaskListener taskListener = classHolder.taskListener;
                List<TaskBean> taskBeans;
                taskBeans = new ArrayList<>();
                // Posting through a main-looper Handler makes the listener run on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                //没有获取到任务列表
                if (result == null || result.size() == 0 || result.get(0).getTasklist() == null || result.get(0).getTasklist().size() == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            taskListener.onTaskResult(null, classHolder.tag);
                        }
                    });
                    return;
                }
                for (TaskContentBean taskContentBean : result.get(0).getTasklist()) {
                    TaskBean taskBean = new TaskBean(taskContentBean);
                    taskBeans.add(taskBean);
                }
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
        // Unlike onFinish, the listener is called directly on whichever thread reports the error.
        classHolder.taskListener.onTaskResult(null, classHolder.tag);
    }

    static class ClassHolder {
        TaskListener taskListener;
        Object tag;

        public ClassHolder(TaskListener taskListener, Object tag) {
            this.taskListener = taskListener;
            this.tag = tag;
        }
    }
}
