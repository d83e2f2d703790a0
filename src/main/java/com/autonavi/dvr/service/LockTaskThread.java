/*
 * Sends the device's unlocked tasks to the server as a JSON lock request and stores the per-task
 * results it returns. A tag chooses the tasks: TAG_LOCK_BY_PIDS reads unlocked tasks for the given
 * pids, and TAG_LOCK_ALL reads all unlocked tasks with flag 1. On an error response, the object
 * reposts itself on the application handler every 10 seconds until count reaches retryCount. Each
 * pass holds the class lock, so no two instances run their bodies at the same time, and each pass
 * ends by calling uploadTrackFilesName.
 */
package com.autonavi.dvr.service;

import android.content.Context;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.bean.task.LockTaskBean;
import com.autonavi.dvr.bean.task.TaskLockResultBean;
import com.autonavi.dvr.biz.UserLoginDevice;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.google.gson.Gson;

import java.util.List;

public class LockTaskThread extends Thread {

    /** Lock according to the issuance of tasks */
    public static final int TAG_LOCK_BY_PIDS = 0;
    /** Lock offline task for all issuance */
    public static final int TAG_LOCK_ALL = 1;

    static final Logger log = Logger.getLogger("LockTaskThread");

    /**
     * Counts lock requests sent by this instance. With retryCount 3, errors after requests 1 and 2
     * schedule a retry, and an error after request 3 stops; with retryCount 0, one request is made
     * and never retried.
     */
    int count = 0;
    int retryCount = 0;

    private long[] pids;
    private Context mContext;
    private int mTag = 0;


    public LockTaskThread(Context cxt, long[] pids2, int requestCount, int tag){
        mContext = cxt;
        pids = pids2;
        this.retryCount = requestCount;
        mTag = tag;
        commonWrapper = DataManager.getInstance(mContext.getApplicationContext()).getCommonWrapper();
    }

    CommonWrapper commonWrapper;
    @Override
    public void run() {
        synchronized (LockTaskThread.class) {
            List<LockTaskBean> lockTasks = null;
            // A tag other than the two constants leaves lockTasks null, so no request is sent, but
            // uploadTrackFilesName still runs.
            if (mTag == TAG_LOCK_BY_PIDS) {
                lockTasks = commonWrapper.getUnlockTaskList(pids);
            } else if (mTag == TAG_LOCK_ALL) {
                lockTasks = commonWrapper.getAllUnlockTaskListInFlag(1);
            }
            if (lockTasks != null && lockTasks.size() > 0) {
                Gson gson = new Gson();
                String data = gson.toJson(lockTasks);
                log.i("lockTasks = " + data);
                count++;
                new RequestBiz(mContext).lockTasks(data, new ResponseListener<TaskLockResultBean>() {

                    @Override
                    public void onFinish(List<TaskLockResultBean> items, Object tag) {
                        if (items != null && items.size() > 0) {
                            commonWrapper.updateOffLineLocks(items);
                        }
                    }

                    @Override
                    public void onError(ErrorBean error, Object tag) {
                        if (count < retryCount) {
                            log.i("lockTasks failure!,retry count = " + count);
                            // Posting this Thread to a Handler calls run() on the handler's looper
                            // thread; it does not start a new thread.
                            CEApplication.mHandler.postDelayed(LockTaskThread.this, 10 * 1000);
                        }
                    }
                }, 0);
            }
            UserLoginDevice.uploadTrackFilesName();
        }
    }
}
