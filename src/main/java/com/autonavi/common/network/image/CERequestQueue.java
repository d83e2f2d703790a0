/*
 * Builds and holds one Volley RequestQueue backed by a disk cache under the app cache directory
 * and a HurlStack network. getRequestQueue must be called with a context before addRequest or
 * addSyncRequest, because mRequestQueue is only set there. Each added request is tagged, with TAG
 * used when no tag is given, so requests can be grouped.
 */
package com.autonavi.common.network.image;

import android.content.Context;
import android.util.Log;

import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.RequestFuture;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 图片管理请求单例
 */
public class CERequestQueue {

    /**
     * Default on-disk cache directory.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * Default thread pool size.
     */
    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 5;

    public final String TAG = "RequesterDefaultTag";

    RequestQueue mRequestQueue;

    /**
     * Fixed pool of five threads with an unbounded queue; it is handed to ExecutorDelivery, so
     * Volley delivers responses on these threads rather than on the main thread.
     */
    ThreadPoolExecutor executorService = new ThreadPoolExecutor(
            DEFAULT_NETWORK_THREAD_POOL_SIZE, DEFAULT_NETWORK_THREAD_POOL_SIZE,
            0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.DiscardPolicy());

    static class SingletonHolder {
        final static CERequestQueue INSTANCE = new CERequestQueue();

        private SingletonHolder() {
        }
    }

    /**
     * 单例
     * @return
     */
    public static CERequestQueue getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public CERequestQueue() {

    }

    public <T> void addRequest(Request<T> request) {
        addRequest(request, null);
    }

    public <T> void addRequest(Request<T> request, Object tag) {
        request.setTag(null == tag ? TAG : tag);
        mRequestQueue.add(request);
    }

    public <T> JSONObject addSyncRequest(Request<T> request) {
        return addSyncRequest(request, null);
    }

    /**
     * Blocks the calling thread on future.get() until the future completes. On interrupt it
     * restores the interrupt flag; on interrupt or execution failure it returns null.
     */
    public <T> JSONObject addSyncRequest(Request<T> request, Object tag) {
        request.setTag(null == tag ? TAG : tag);
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        mRequestQueue.add(request);

        try {
            JSONObject response = future.get(); // this will block
            return response;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Log.e(TAG, "sync request interrupted", e);
        } catch (ExecutionException e) {
            Log.e(TAG, "sync request failed", e);
        }
        return null;
    }

    /**
     * Creates the queue lazily on the first call; later calls ignore the context and return the
     * same queue.
     */
    public RequestQueue getRequestQueue(Context context) {
        if (null == mRequestQueue) {
            mRequestQueue = newRequestQueue(context);
        }

        return mRequestQueue;
    }

    /**
     * Each call builds and starts a new queue with five network dispatcher threads, separate from
     * the cached one.
     */
    public RequestQueue newRequestQueue(Context context) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        HttpStack stack = new HurlStack();
        Network network = new BasicNetwork(stack);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir),
                network, DEFAULT_NETWORK_THREAD_POOL_SIZE, new ExecutorDelivery(executorService));
        queue.start();
        return queue;
    }
}
