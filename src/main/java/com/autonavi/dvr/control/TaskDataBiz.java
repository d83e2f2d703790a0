/*
 * Keeps a task package's offline data in step with the server and the local database.
 * checkAndUpdateOfflineData picks the path: if the package id is already in the caller's local
 * list, it asks the server for roads locked in that package and writes their lock state; otherwise
 * it fetches the full offline data, deletes the stored rows for the package and inserts the new
 * bean. Replies arrive through ResponseListener callbacks, and retries are posted to the main
 * looper through a Handler. The request's tag object carries the retry state back into each
 * callback.
 */
package com.autonavi.dvr.control;

import android.content.Context;
import android.os.Handler;

import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.bean.task.OfflineInfoBean;
import com.autonavi.dvr.bean.taskpackage.OfflineDataTag;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.utils.ShowSingleToastUtil;

import java.util.ArrayList;
import java.util.List;

public class TaskDataBiz {

	/**
	 * Used to build the RequestBiz, to reach the main looper for retries, and for DataManager in
	 * insertOfflineData; the delete and lock steps use CEApplication.mContext instead.
	 */
	Context mContext;

	static final Logger log = Logger.getLogger("TaskDataBiz");
	private RequestBiz mRequestBiz;

	public TaskDataBiz(Context context) {
		mContext = context;
		// One RequestBiz per instance, shared by every request this class makes.
		mRequestBiz = new RequestBiz(mContext);
	}

	/**
	 * @param bean
	 *            目前需要离线数据的bean。包括城市和热点的
	 * @param packageList
	 *            本地保存的离线数据，离线数据的packageId
	 */
	public void checkAndUpdateOfflineData(final TaskPackageBean bean,
			List<Long> packageList) {
		// A null bean does nothing at all, not even a log line.
		if (null == bean) {
			return;
		}
		// A null or empty packageList always leads to a full update.
		boolean isExist = false;
		// 检查packages是否存在，存在增量更新，否则全量更新
		if (null != packageList && packageList.size() > 0) {
			if (packageList.contains(bean.getId())) {
				isExist = true;
			}
		}

		if (isExist) {// 增量更新
			incrementalUpdate(bean);
		} else {// 全量更新
			fullAmountUpdate(bean);
		}

	}

	/**
	 * 增量更新
	 * 
	 * @param bean
	 */
	private void incrementalUpdate(final TaskPackageBean bean) {
		// A failure while starting the lock query is only printed; there is no retry on this path.
		try {
			getLockedRoadByPid(bean.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 全量更新
	 * 
	 * @param bean
	 */
	private void fullAmountUpdate(final TaskPackageBean bean) {
		try {

			// The tag's count starts at 1, meaning this is the first attempt.
			OfflineDataTag dataTag = new OfflineDataTag(bean.getId(), 1);
			opreateFullAmountOfflineData(bean.getId(), dataTag);
		} catch (Exception e) {
			e.printStackTrace();
			if (Logger.DBG) {
				log.i("checkAndUpdateOfflineData Exception : ", e);
			}
		}
	}

	/**
	 * 全量更新离线数据
	 * 
	 * @param packageId
	 *            任务包的packageId
	 * @param object
	 *            请求标记，包含packageId和请求次数
	 */
	public void opreateFullAmountOfflineData(final long packageId, OfflineDataTag object) {

		// The OfflineDataTag is passed as the request tag and comes back as object in both
		// callbacks, which is how the package id and attempt count survive across the asynchronous
		// calls; the callbacks cast it, so another tag type would throw ClassCastException.
		mRequestBiz.getOfflineData(packageId, new ResponseListener() {

			@Override
			public void onFinish(List arg0, final Object object) {
				// A null or empty result does nothing and schedules no retry.
				if (null != arg0 && arg0.size() > 0) {
					OfflineInfoBean bean = (OfflineInfoBean) arg0.get(0);
					// After a retry is scheduled, execution still falls through to the delete and
					// insert below, so the stored rows are replaced by this empty result.
					if (bean.getTaskList() == null
							|| bean.getTaskList().size() <= 0) {
						final int count = ((OfflineDataTag) object).getCount();
						log.i("opreateFullAmountOfflineData packageId = "
								+ packageId + " ;count = " + count);
						// With the limit of 3: count 1 schedules count 2, count 2 schedules count
						// 3, and count 3 stops, so at most three requests are made in all.
						if (count < OFFLINEDATA_REPEAT_COUNT) {
							Handler handler = new Handler(
									mContext.getMainLooper());
							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									OfflineDataTag objectTag = new OfflineDataTag(
											packageId, count + 1);
									opreateFullAmountOfflineData(packageId,
											objectTag);
								}
							};
							// 1 * 60 * 1000 = 60000 ms, one minute between attempts.
							handler.postDelayed(runnable, 1 * 60 * 1000);
						}
					}
					// This local shadows the outer packageId and takes the id from the returned
					// tag.
					long packageId = ((OfflineDataTag) object).getPackageId();
					deleteOfflineData(packageId);
					insertOfflineData(bean);
				}
			}

			@Override
			public void onError(ErrorBean arg0, Object object) {
				if (Logger.DBG) {
					log.i("opreateFullAmountOfflineData onError : "
							+ arg0.getDescription());
				}
				// A failed request follows the same one-minute retry schedule and cap as an empty
				// result.
				final int count = ((OfflineDataTag) object).getCount();
				log.i("opreateFullAmountOfflineData packageId = " + packageId
						+ " ;count = " + count);
				if (count < OFFLINEDATA_REPEAT_COUNT) {
					Handler handler = new Handler(mContext.getMainLooper());
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							OfflineDataTag objectTag = new OfflineDataTag(
									packageId, count + 1);
							opreateFullAmountOfflineData(packageId, objectTag);
						}
					};
					handler.postDelayed(runnable, 1 * 60 * 1000);
				}

			}
		}, object, true);
	}

	/**
	 * 删除离线数据
	 */
	final void deleteOfflineData(long packageId) {
		// deleteOfflineTask takes a list, so the single id is wrapped in one.
		List<Long> list = new ArrayList<Long>();
		list.add(packageId);
		DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
				.deleteOfflineTask(list);
	}

	/**
	 * 插入离线数据
	 */
	final void insertOfflineData(OfflineInfoBean bean) {
		CommonWrapper mWrapper = DataManager.getInstance(mContext)
				.getCommonWrapper();
		// A null wrapper is only logged, and the bean is dropped.
		if (null != mWrapper) {
			boolean val = mWrapper.insertOfflineData(bean);
			log.w("insertOfflineData:" + val);
		} else {
			log.w("commonWrapper = null");
		}
	}

	/**
	 * 获取某个任务包中被人家锁定的道路，做数据同步
	 */
	private void getLockedRoadByPid(final long packageId) {
		// The package id is passed as the tag and also captured by the callback.
		mRequestBiz.getLockedRoad(packageId, new ResponseListener() {

			@Override
			public void onFinish(List arg0, Object object) {

				// An empty reply leaves the lock state unchanged and shows nothing.
				if (null != arg0 && arg0.size() > 0) {

					log.i("getLockedRoad,return size:" + arg0.size());
					CommonWrapper commonWrapper = DataManager.getInstance(
							CEApplication.mContext).getCommonWrapper();
					// The server's list is handed straight to updateIsLocked; a false result shows
					// a toast.
					boolean isUpdate = commonWrapper.updateIsLocked(packageId,
							arg0);
					if (!isUpdate) {
						// 提示更新数据失败
						ShowSingleToastUtil
								.getInstance()
								.showGlobalToast(CEApplication.mContext,
										"更新任务包数据失败");
					}
				}
			}

			@Override
			public void onError(ErrorBean arg0, Object object) {
				// The error's description is preferred, and the fixed failure message is used when
				// the error or its description is null.
				String str = null == arg0 ? null : arg0.getDescription();
				if (str == null) {
					str = "更新任务包数据失败";
				}
				ShowSingleToastUtil.getInstance().showGlobalToast(
						CEApplication.mContext, str);
			}
		}, packageId, true);
	}

	/**
	 * Cap on the attempt count; with tags starting at 1, this allows three requests.
	 */
	private static final int OFFLINEDATA_REPEAT_COUNT = 3;

	/**
	 * Here the tag is the packageId itself, boxed as a Long, and adcode and cityName are only
	 * passed on to the second attempt.
	 */
	public void opreateFullAmountOfflineData(final String adcode,
			final String cityName, final long packageId, int count) {

		mRequestBiz.getOfflineData(packageId, new ResponseListener() {
			@Override
			public void onFinish(List arg0, Object object) {
				if (null != arg0 && arg0.size() > 0) {
					OfflineInfoBean bean = (OfflineInfoBean) arg0.get(0);
					long resultPackageId = ((Long) object).longValue();
					// An empty task list returns without touching the stored data and asks once
					// more after a delay.
					if (bean.getTaskList() == null
							|| bean.getTaskList().size() <= 0) {
						Handler handler = new Handler(mContext.getMainLooper());
						Runnable runnable = new Runnable() {
							@Override
							public void run() {
								getOfflineDataForSecond(adcode, cityName,
										packageId);
							}
						};
						// 20 * 1000 = 20000 ms, a twenty-second wait.
						handler.postDelayed(runnable, 20 * 1000);
						return;
					}
					deleteOfflineData(resultPackageId);
					insertOfflineData(bean);
				}
			}

			@Override
			public void onError(ErrorBean arg0, Object arg1) {
				if (Logger.DBG) {
					log.i("opreateFullAmountOfflineData onError : "
							+ arg0.getDescription());
				}
			}
		}, packageId, true);
	}

	/**
	 * 再次获取离线数据
	 * */
	final void getOfflineDataForSecond(String adcode, String cityName,
			final long packageId) {
		// The last attempt: if the task list is still empty, nothing is stored and no further
		// request is made.
		mRequestBiz.getOfflineData(packageId, new ResponseListener() {
			@Override
			public void onFinish(List arg0, Object arg1) {
				if (null != arg0 && arg0.size() > 0) {
					OfflineInfoBean bean = (OfflineInfoBean) arg0.get(0);
					if (bean.getTaskList() == null
							|| bean.getTaskList().size() <= 0) {
						return;
					}
					// The id comes back as the Long tag given to getOfflineData.
					long packageId = ((Long) arg1).longValue();
					deleteOfflineData(packageId);
					insertOfflineData(bean);
				}

			}

			@Override
			public void onError(ErrorBean arg0, Object arg1) {
				if (Logger.DBG) {
					log.i("opreateFullAmountOfflineData onError : "
							+ arg0.getDescription());
				}
			}
		}, packageId, true);
	}

}
