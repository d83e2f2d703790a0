/*
 * Looks up roads for a set of tasks in a downloaded offline city database and reports the result
 * on the main thread. getRoads queues the work on a small pool. The worker resolves the city file
 * through DatabaseManager, opens it with jsqlite and queries the road table for the GIDs taken
 * from the task keys. It builds a RoadBean for each matching task key and removes each matched key
 * from the not-found set. Task keys have the form gid|direction, and the row callback matches
 * directions 1 to 3.
 */
package com.autonavi.dvr.render.road;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.utils.StorageHelper;
import com.autonavi.dvr.bean.RoadDownloadBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.database.DatabaseManager;
import com.autonavi.dvr.render.task.manager.TaskBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jsqlite.Callback;
import jsqlite.Database;

import unnamed.ThreadFactoryBuilder;

/**
 * 本地数据库查询道路类
 * 
 * @ClassName: RoadDBManager
 */
public class RoadDBManager {
	private static RoadDBManager instance;
	// 创建线程池
	ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setName("RoadDBManager_Thread").build();
	/**
	 * Two worker threads and a queue of three. When both threads are busy and the queue is full,
	 * DiscardOldestPolicy drops the oldest waiting request, and that request's listener is never
	 * called.
	 */
	private ExecutorService executorService = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(3), namedThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	private RoadDBManager() {

	}

	/**
	 * Not public; synchronized so that concurrent first calls create a single instance.
	 */
	protected synchronized static RoadDBManager getInstance() {
		if (instance == null) {
			instance = new RoadDBManager();
		}
		return instance;
	}

	public void getRoads(final Map<String, TaskBean> tasks, final String adcode, final RoadListener listener, final Object tag) {
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				// 键集合视图，找到的任务会从中移除
				final Set<String> keySetNotFound = tasks.keySet();

				// Empty tasks, a missing city record or file, and a failed open or query all
				// report null roads, with the unmatched keys still in the not-found set.
				if (tasks.size() == 0 || TextUtils.isEmpty(adcode)) {
					post(listener, tasks, null, keySetNotFound, tag);
					return;
				}
				RoadDownloadBean cityInfo = DatabaseManager.getInstance().getDownloadCity(adcode);
				if (cityInfo == null || TextUtils.isEmpty(cityInfo.getFileName())) {
					post(listener, tasks, null, keySetNotFound, tag);
					return;
				}
				String path = StorageHelper.getOfflineDataPath(CEApplication.mContext) + "data" + File.separator + cityInfo.getFileName();
				File file = new File(path);
				if (!file.exists()) {
					post(listener, tasks, null, keySetNotFound, tag);
					return;
				}

				// 打开数据库
				Database dbSqlite = new Database();
				try {
					// Loads the jsqlite driver class. Failures are only printed, and the open
					// below is still tried.
					Class.forName("jsqlite.JDBCDriver").newInstance();
				} catch (InstantiationException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				}

				try {
					dbSqlite.open(file.getAbsolutePath(), jsqlite.Constants.SQLITE_OPEN_READWRITE);
					// Supplies the database key right after open, before any query runs. A failure
					// in either step closes the handle and reports no roads.
					dbSqlite.key("DB_KEY_PLACEHOLDER");
				} catch (jsqlite.Exception e) {
					e.printStackTrace();
					try {
						dbSqlite.close();
					} catch (jsqlite.Exception e1) {
						e1.printStackTrace();
					}
					post(listener, tasks, null, keySetNotFound, tag);
					return;
				}

				StringBuilder gids = new StringBuilder();
				for (String key : tasks.keySet()) {
					// Takes the GID before the first '|'; for example, keys 12|1, 12|2 and 34|3
					// give 12,12,34, with a trailing comma. A key without '|' makes indexOf return
					// -1, and substring then throws.
					gids.append(key.substring(0, key.indexOf("|")));
					gids.append(",");
				}
				String gidStr = gids.toString();
				// Drops the trailing comma, so the example becomes 12,12,34. The repeated 12 does
				// no harm because IN matches each row once.
				if (!"".equals(gidStr) && gidStr.endsWith(",")) {
					gidStr = gidStr.substring(0, gidStr.length() - 1);
				}

				final List<RoadBean> roads = new ArrayList<RoadBean>();
				Callback callback = new Callback() {
					@Override
					public boolean newrow(String[] cols) {
						// Columns arrive in the order of the select: GID, DIRECTION, ROADCLASS,
						// ISVALID, then the geometry text.
						long gid = Long.parseLong(cols[0]);
						int dir = Integer.parseInt(cols[1]);
						int level = Integer.parseInt(cols[2]);
						int valid = Integer.parseInt(cols[3]);

						List<LatLng> latLngs = new ArrayList<LatLng>();
						// Reads the text between the first '(' and ')' as points separated by ',
						// ', each written 'x y'. y divided by 3600 becomes the latitude and x
						// divided by 3600 the longitude. For example, LINESTRING(432000 144000,
						// 432036 144036) gives (40.0, 120.0) and (40.01, 120.01). Tokens that do
						// not split into exactly two parts are skipped.
						int firstIndex = cols[4].indexOf('(', 0);
						int secondIndex = cols[4].indexOf(')', 0);
						String[] latLngStrs = cols[4].substring(firstIndex + 1, secondIndex).split(", ");
						for (int i = 0; i < latLngStrs.length; i++) {
							String[] latLngArray = latLngStrs[i].split(" ");
							if (latLngArray.length == 2) {
								latLngs.add(new LatLng(Double.valueOf(latLngArray[1]) / 3600, Double.valueOf(latLngArray[0]) / 3600));
							}
						}

						// One row can serve up to three tasks for the same GID, one for each
						// direction 1 to 3. Each task gets its own RoadBean, but all of them share
						// this latLngs list and keep the database direction and level beside the
						// task's own values.
						for (int j = 1; j <= 3; j++) {
							if (tasks.containsKey(gid + "|" + j)) {
								TaskBean taskBean = tasks.get(gid + "|" + j);

								long roadId = gid;
								int direction = taskBean.getDirection();
								int levelTask = taskBean.getLevel();
								boolean isValid = valid == 1 ? true : false;
								boolean isValidTask = taskBean.getIsValid() == 1 ? true : false;
								int isLocked = taskBean.getIsLocked();
								double mileage = taskBean.getMileage();
								long packageId = taskBean.getPackageId();
								double plusPrice = taskBean.getPlusPrice();
								// Always 0 here; no price is computed from the row.
								double totalPrice = 0;
								int failCode = taskBean.getFailCode();
								int type = taskBean.getType();

								RoadBean roadBean = new RoadBean(roadId, dir, direction, level, levelTask, isValid, isValidTask, latLngs, isLocked, mileage, packageId, plusPrice, totalPrice, failCode, type);
								roads.add(roadBean);

								keySetNotFound.remove(gid + "|" + j);
							}
						}

						return false;
					}

					@Override
					public void columns(String[] columns) {

					}

					@Override
					public void types(String[] types) {

					}
				};

				String sql = "select GID, DIRECTION, ROADCLASS, ISVALID, AsText(geom) as geometry from road where GID in (" + gidStr + ")";
				try {
					dbSqlite.exec(sql, callback);
				} catch (jsqlite.Exception e) {
					e.printStackTrace();
					try {
						dbSqlite.close();
					} catch (jsqlite.Exception e1) {
						e1.printStackTrace();
					}
					post(listener, tasks, null, keySetNotFound, tag);
					return;
				}

				// The result is posted before the handle is closed, so the listener may run on the
				// main thread while close is still in progress on the worker.
				post(listener, tasks, roads, keySetNotFound, tag);

				try {
					dbSqlite.close();
				} catch (jsqlite.Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts to the main looper, so the listener runs on the UI thread, whichever worker thread
	 * calls this. roads is null on every failure path.
	 */
	final void post(final RoadListener listener, final Map<String, TaskBean> tasks, final List<RoadBean> roads, final Set<String> keySetNotFound, final Object tag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onRoadResult(tasks, roads, keySetNotFound, tag);
			}
		});
	}
}
