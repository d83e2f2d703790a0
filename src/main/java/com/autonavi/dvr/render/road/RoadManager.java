/*
 * Gathers roads for a set of tasks, first from the local database and then from the network for
 * whatever is still missing. It delivers the result to the caller's listener. getRoads wraps the
 * caller's listener and tag in a ClassHolder and passes itself as the listener to RoadDBManager.
 * onRoadResult then either forwards the local result or asks RequestBiz for the attributes of the
 * missing GIDs. onFinish merges the local and network roads, and onError returns only the local
 * roads. getInstance must be called with a Context first, since it creates the shared RequestBiz.
 */
package com.autonavi.dvr.render.road;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.bean.AttrBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.render.task.manager.TaskBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.ThreadFactoryBuilder;

/**
 * 道路管理类
 * 
 * @ClassName: RoadManager
 */
public class RoadManager implements ResponseListener<AttrBean>, RoadListener {
	/**
	 * Created once, with the Context from the first getInstance call; contexts passed later are
	 * ignored.
	 */
	static RequestBiz requestBiz;
	private static RoadManager instance;
	// 创建线程池
	ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setName("RoadManager_Thread").build();
	/**
	 * Three threads and a queue of three. When it is full, DiscardOldestPolicy drops the oldest
	 * queued step, and that request never reaches its listener.
	 */
	private ExecutorService executorService = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(3), namedThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	private RoadManager() {}

	public synchronized static RoadManager getInstance(Context context) {
		if (instance == null) {
			instance = new RoadManager();
			requestBiz = new RequestBiz(context);
		}

		return instance;
	}

	/**
	 * @param tasks
	 *            任务集合
	 * @param adcode
	 *            要获取道路所在adcode
	 * @param listener
	 *            结果回调类
	 * @param tag
	 *            标签
	 */
	public void getRoads(Map<String, TaskBean> tasks, String adcode, RoadListener listener, Object tag) {
		// The holder carries the caller's listener and tag through the database and network steps.
		// A new holder made after the database step also carries the roads found locally.
		ClassHolder classHolder = new ClassHolder(tasks, null, listener, tag);
		// 从数据库查找
		RoadDBManager.getInstance().getRoads(tasks, adcode, this, classHolder);
	}

	@Override
	public void onRoadResult(final Map<String, TaskBean> tasks, final List<RoadBean> roadBeans, final Set<String> keySetNotFound, final Object tag) {
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				final ClassHolder classHolder = new ClassHolder(tasks, roadBeans, ((ClassHolder) tag).roadListener, ((ClassHolder) tag).tag);
				// When nothing is missing, the local result goes straight back. If tasks was empty
				// from the start, roads is null.
				if (keySetNotFound.size() == 0) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							classHolder.roadListener.onRoadResult(classHolder.tasks, roadBeans, keySetNotFound, classHolder.tag);
						}
					});
				} else {
					StringBuilder gids = new StringBuilder();
					Iterator<String> iterator = keySetNotFound.iterator();
					while (iterator.hasNext()) {
						// Sends the GID part of each missing key; for example, 12|1 and 34|3 give
						// 12,34. A GID missing in two directions is sent twice.
						gids.append(iterator.next().split("\\|", 2)[0]);
						if (iterator.hasNext()) {
							gids.append(",");
						}
					}
					// 从网络请求
					requestBiz.getRoadAttr(gids.toString(), RoadManager.this, classHolder, false);
				}
			}
		});
	}

	@Override
	public void onFinish(final List<AttrBean> items, final Object tag) {
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				final ClassHolder classHolder = ((ClassHolder) tag);
				final List<RoadBean> roadBeans = new ArrayList<RoadBean>();
				if (classHolder.roads != null) {
					roadBeans.addAll(classHolder.roads);
				}
				// With no network answer the roads found locally are still delivered.
				for (AttrBean attrBean : items == null ? new ArrayList<AttrBean>() : items) {
					List<LatLng> latLngs = new ArrayList<LatLng>();
					if (attrBean == null) {
						continue;
					}
					// xys is a flat list of longitude,latitude pairs; for example,
					// 116.3,39.9,116.4,40.0 gives the points (39.9, 116.3) and (40.0, 116.4).
					// Integer halving of the length drops an odd trailing value.
					String[] strings = attrBean.getXys().split(",");
					for (int i = 0, len = strings.length / 2; i < len; i++) {
						latLngs.add(new LatLng(Double.valueOf(strings[i * 2 + 1]), Double.valueOf(strings[i * 2])));
					}
					// Maps the network direction to the task key suffix: 1 becomes 3, 2 becomes 1
					// and 3 becomes 2. Any other value keeps 3.
					int direction = 3;
					switch (attrBean.getDir()) {
					case 1:
						direction = 3;
						break;
					case 2:
						direction = 1;
						break;
					case 3:
						direction = 2;
						break;
					}
					TaskBean taskBean = classHolder.tasks.get(attrBean.getGid() + "|" + direction);
					// When no gid|3 task exists, the road serves the gid|1 and gid|2 tasks
					// instead. Each gets its own RoadBean, and both share latLngs.
					if (direction == 3 && taskBean == null) {// 双向，各创建一个renderBean
						taskBean = classHolder.tasks.get(attrBean.getGid() + "|" + 1);
						if (taskBean != null) {
							createRoadRenderBean(attrBean, taskBean, latLngs, roadBeans);
						}
						taskBean = classHolder.tasks.get(attrBean.getGid() + "|" + 2);
						if (taskBean != null) {
							createRoadRenderBean(attrBean, taskBean, latLngs, roadBeans);
						}
					} else {// 单向
						if (taskBean != null) {
							createRoadRenderBean(attrBean, taskBean, latLngs, roadBeans);
						}
					}
				}
				// ui线程执行回调
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// The not-found set is null here, unlike on the database-only path, so
						// listeners must not rely on it.
						classHolder.roadListener.onRoadResult(classHolder.tasks, roadBeans, null, classHolder.tag);
					}
				});
			}
		});
	}

	/**
	 * Keeps the network direction code as the road direction, not the key suffix used for the
	 * lookup. The road-data validity is set to true and the total price to 0.
	 */
	final void createRoadRenderBean(AttrBean attrBean, TaskBean taskBean, List<LatLng> latLngs, List<RoadBean> roadBeans) {
		long roadId = attrBean.getGid();
		int direction = attrBean.getDir();
		int directionTask = taskBean.getDirection();
		int level = attrBean.getRc();
		int levelTask = taskBean.getLevel();
		boolean isValid = true;
		boolean isValidTask = taskBean.getIsValid() == 1 ? true : false;
		int isLocked = taskBean.getIsLocked();
		double mileage = taskBean.getMileage();
		long packageId = taskBean.getPackageId();
		double plusPrice = taskBean.getPlusPrice();
		int failCode = taskBean.getFailCode();
		int type = taskBean.getType();
		RoadBean rb = new RoadBean(roadId, direction, directionTask, level, levelTask, isValid, isValidTask, latLngs, isLocked, mileage, packageId, plusPrice, 0, failCode, type);
		roadBeans.add(rb);
	}

	@Override
	public void onError(ErrorBean errorBean, Object tag) {
		ClassHolder classHolder = ((ClassHolder) tag);
		// Called directly on the calling thread, not through the executor or the main looper. The
		// roads are the locally found ones (null when none) and the not-found set is null.
		classHolder.roadListener.onRoadResult(classHolder.tasks, classHolder.roads, null, classHolder.tag);
	}

	/**
	 * Passed as the tag through each asynchronous step. Its fields are set in the constructor and
	 * only read elsewhere in this class.
	 */
	static class ClassHolder {
		Map<String, TaskBean> tasks;
		List<RoadBean> roads;
		RoadListener roadListener;
		Object tag;

		/**
		 * @param tasks
		 *            任务列表
		 * @param roads
		 *            道路列表
		 * @param roadListener
		 *            监听
		 * @param tag
		 *            标识
		 */
		public ClassHolder(Map<String, TaskBean> tasks, List<RoadBean> roads, RoadListener roadListener, Object tag) {
			super();
			this.tasks = tasks;
			this.roads = roads;
			this.roadListener = roadListener;
			this.tag = tag;
		}

	}
}
