/*
 * Loads the road tasks for a map viewport into the shared cache held by CacheWrapper and reports
 * the outcome through an IDataCallBack. updateCacheTasks queues the work on a background executor
 * and picks a source. PERSONAL and MAJOR task classes are fetched online. Every other class is
 * read from the local TASK_DATA table, one package at a time. Both paths build LineTask maps keyed
 * "roadId|direction" and fill in road geometry and bounds from local road package files. The
 * online path asks the server for any geometry still missing. Both paths then trim locally locked
 * directions and flag error tasks before calling CacheWrapper.setTasks.
 */
package com.autonavi.dvr.persistence;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.bean.AttrBean;
import com.autonavi.dvr.bean.RoadBean;
import com.autonavi.dvr.bean.TaskDataBean;
import com.autonavi.dvr.bean.errorreport.TaskErrorBean;
import com.autonavi.dvr.bean.task.LockTaskBean;
import com.autonavi.dvr.bean.task.TaskBean;
import com.autonavi.dvr.bean.task.TaskContentBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean.TaskClassGroup;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.dao.mater.inter.IMasterOpera;
import com.autonavi.dvr.persistence.model.TableKey;
import com.autonavi.dvr.persistence.util.Converts;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.persistence.wrapper.CacheWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.MapUtil;
import com.autonavi.dvr.utils.TaskCollections;
import com.autonavi.dvr.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataCacheManager {
	
	Context context;
	
	/**
	 * Lazy singleton using double-checked locking on the volatile field; the lock is taken on
	 * DataManager.class. The context passed on the first call is kept, and later contexts are
	 * ignored.
	 */
	private static volatile DataCacheManager instance;
	public static DataCacheManager getInstance(Context context){
		if (instance == null){
			synchronized(DataManager.class){
				if (instance == null){
					instance = new DataCacheManager(context);
				}
			}
		}
		return instance;
	}
	
	public DataCacheManager(Context context){
		this.context = context;
	}
	
	final static Logger log = Logger.getLogger("DataCacheManager");
	/**
	 * Every updateCacheTasks call runs its body on this executor. The callback fires from that
	 * worker, or from whatever thread RequestBiz uses to deliver its responses.
	 */
	ExtExecutor executor = new ExtExecutor();
	
	public void updateCacheTasks(final boolean isStartTravel, final int taskClass, final long[] taskPids, final float zoom, final Rect<LatLng> rect, 
			final IDataCallBack dataCallBack){
		// isOfflineCacheInit is checked again inside run(), because the state can change while the
		// task waits in the queue. In either case dataCallBack is never called.
		if (CacheWrapper.getCache().isOfflineCacheInit()){
			return;
		}
		
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (CacheWrapper.getCache().isOfflineCacheInit()){
					return;
				}
				
				// At zoom 9.0 or below nothing is fetched, and the caller gets onCallBack(false,
				// 0).
				if (zoom <= 9.0F){
					dataCallBack.onCallBack(false,0);
					return;
				}
				if (!CacheWrapper.getCache().isTaskCacheValidate(isStartTravel, zoom, rect)){
					// The caller's rect is enlarged in place before any fetch. It grows by 2 when
					// travelling at zoom 16 or more, and by 1 otherwise.
					if (isStartTravel && zoom >= 16.0F){
						rect.extend(2);
					}else{
						rect.extend(1);//范围1或2个当前的屏幕
					}
					//缓存的任务已经过期，或者没有缓存，重新获取范围内的任务数据获取
					if (TaskClassGroup.valueOf(taskClass) == TaskClassGroup.PERSONAL || 
							TaskClassGroup.valueOf(taskClass) == TaskClassGroup.MAJOR){
						getOnlineTasks(context, rect, MapUtil.getZoomLevel(zoom), taskPids, taskClass, dataCallBack);
					}else{
						getOfflineTask(context, rect, MapUtil.getZoomLevel(zoom), taskPids, dataCallBack);
					}
					if(Logger.DBG){
						log.e("重新获取任务");
					}
				}else{
					// The cache is still valid for this view, so the data type passed to the
					// callback is 1 and no request is made.
					Log.d("XXXXXXXXXX", "onCallBack");
					dataCallBack.onCallBack(true,1);
				}
			}
		});
	}
	
	/**
	 * 获取在线任务
	 * @param context
	 * @param rect x，y都对应经纬度坐标值
	 * @param zoomLevel
	 */
	final void getOnlineTasks(final Context context, final Rect<LatLng> rect, final int zoomLevel, final long[] taskPids, final int taskClass, final IDataCallBack dataCallBack){
		if (!Utils.isNetworkAvailable()){
			dataCallBack.onCallBack(false,0);
			return;
		}
		log.i("获取在线任务!");
		// The boxed package id list is sent with the request and reused later to look up local
		// lock records.
		final List<Long> list = new ArrayList<Long>();
		for(long pid : taskPids){
			list.add(pid);
		}
		
		new RequestBiz(context).getTaskList(rect.getXmin(), rect.getYmin(), rect.getXmax(), rect.getYmax(), zoomLevel, list, taskClass, new ResponseListener<TaskBean>() {

			@Override
			public void onFinish(List<TaskBean> paramList,
					Object paramObject) {
				// Only the first TaskBean of the response is used. A null or empty list, or a map
				// with no tasks, ends in onCallBack(false, 0).
				if (paramList != null && paramList.size() > 0){
					final ConcurrentHashMap<String, LineTask> map = proccessOnlineTaskData(paramList.get(0));
					//获取任务成功，解析数据
					if (map != null && map.size() > 0){
						// This first fills geometry from the local road package files. Tasks still
						// lacking geometry come back keyed by road id, so each road id keeps only
						// one entry.
						final HashMap<Long, LineTask> waitTasks = getTaskCordinate(map, list,zoomLevel);//获取要需要在服务器获取坐标的任务
						if (waitTasks != null && waitTasks.size() > 0){
							//从服务器上获取这部分任务的道路坐标
							getRoadCorrdinate(context, waitTasks, new ResponseListener<AttrBean>() {

								@Override
								public void onFinish(List<AttrBean> paramList,
										Object paramObject) {
									// Each AttrBean is matched back to its waiting task by gid.
									// Geometry is set only when the task has none yet and the
									// decoded line has at least two points.
									if (paramList != null && paramList.size() > 0){
										for(AttrBean attrBean : paramList){
											LineTask lineTask = waitTasks.get(attrBean.getGid());
											List<PointD> geom = Converts.xysToGeom(attrBean.getXys());
											if (lineTask != null){
												if (lineTask.getGeom() == null && geom != null && geom.size() >= 2){
													lineTask.setGeom(geom);
													// Each X and Y is divided by 3600, with Y used as
													// latitude and X as longitude; for example X=419400,
													// Y=144000 gives LatLng(40.0, 116.5). The first two
													// points seed the bounding rect, and every later
													// point extends it.
													Rect<LatLng> lineRect = new Rect<LatLng>(new LatLng(geom.get(0).getY()/3600, geom.get(0).getX()/3600),
															new LatLng(geom.get(1).getY()/3600, geom.get(1).getX()/3600));
													for(int i=2; i<geom.size();i++){
														lineRect.extend(new LatLng(geom.get(i).getY()/3600, geom.get(i).getX()/3600));
													}
													lineTask.setXmin(lineRect.getXmin());
													lineTask.setXmax(lineRect.getXmax());
													lineTask.setYmin(lineRect.getYmin());
													lineTask.setYmax(lineRect.getYmax());
												}
											}
											//缓存attr信息，用于后面的进行匹配
											ConcurrentHashMap<Long, RoadBean> roads = CacheWrapper.getCache().getRoads();
											if (roads != null){
												RoadBean roadBean = roads.get(attrBean.getGid());
												if (roadBean != null && roadBean.getGeom() == null){
													roadBean.setGeom(geom);
												}else if (roadBean == null){
													RoadBean road = Converts.attrBeanToRoadBean(attrBean);
													road.setNewRoad(true);//设置为新增道路
													roads.put(road.getGid(), road);
												}
											}
										}
									}
									// The success branch and the onError branch below both still
									// apply locks and cache the map. Only the result flag differs:
									// true here, false on error.
									proccessLocalLockTask(map, list);
									CacheWrapper.getCache().setTasks(rect, zoomLevel, map, true, false);
									dataCallBack.onCallBack(true,0);
								}
								
								@Override
								public void onError(ErrorBean paramErrorBean,
										Object paramObject) {
									if(Logger.DBG){
										log.e("获取Attr error:" + paramErrorBean.getDescription());
									}
									proccessLocalLockTask(map, list);
									CacheWrapper.getCache().setTasks(rect, zoomLevel, map, true, false);
									dataCallBack.onCallBack(false,0);
								}
							});
						}else{
							//在线任务处理本地锁定的任务
							proccessLocalLockTask(map, list);
							CacheWrapper.getCache().setTasks(rect, zoomLevel, map, true, false);
							dataCallBack.onCallBack(true,0);
						}
					}else{
						dataCallBack.onCallBack(false,0);
					}
				}else{
					dataCallBack.onCallBack(false,0);
				}
			}

			@Override
			public void onError(ErrorBean paramErrorBean, Object paramObject) {
				if(Logger.DBG){
					log.e("获取在线任务列表 error:" + paramErrorBean.getDescription());
				}
				dataCallBack.onCallBack(false,0);
			}
		}, null, true);
	}

	/**
	 * 从服务器获取部分任务的坐标
	 * @param waitTasks
	 * @param paramRequestHandler
	 */
	final void getRoadCorrdinate(Context context, HashMap<Long,LineTask> waitTasks, ResponseListener<AttrBean> paramRequestHandler) {
		// This joins the road ids into a comma list, for example keys 11, 12 and 13 give
		// "11,12,13". The only caller runs it only when waitTasks is not empty, so ids is never
		// left null there.
		String ids = null;
		for(Long id : waitTasks.keySet()){
			if (ids == null){
				ids = String.valueOf(id);
				continue;
			}
			ids += "," + id;
		}
		new RequestBiz(context).getRoadAttr(ids, paramRequestHandler, null, true);
	}

	/**
	 * 在线任务从离线道路库获取部分坐标
	 * @param map 在线任务部分
	 * @param list
	 * @param level
	 * @return
	 */
	final HashMap<Long,LineTask> getTaskCordinate(ConcurrentHashMap<String, LineTask> map, List<Long> list, int level){

		// This only does anything for packages whose road file exists. initRoadDB hands that file
		// to DataManager first, and then the road wrapper is fetched and queried for the roads of
		// this map at this level.
		for (int i=0; i<list.size(); i++){
			Long pid = list.get(i);
			if (FileUtil.isPackageRoadExist(String.valueOf(pid), CEApplication.mContext)){
				String roadFilename = String.valueOf(pid);
				DataCacheManager.getInstance(CEApplication.mContext).initRoadDB(roadFilename);
				RoadWrapper roadWrapper = DataManager.getInstance(CEApplication.mContext).getRoadWrapper();
				if (roadWrapper == null){
					continue;
				}
				List<RoadBean> roadAttrBeans = roadWrapper.getRoadsByRectOnline(map,level,roadFilename);
				if (roadAttrBeans != null){
					for(RoadBean bean : roadAttrBeans){
						if (bean.getGeom() == null){
							continue;
						}
						// This is a linear scan for tasks on this road. The break means only the
						// first matching task in map iteration order is updated per bean. Another
						// direction of the same road keeps null geometry and falls through to
						// waitTasks.
						for(Map.Entry<String, LineTask> entry : map.entrySet()){
							if (entry.getValue().getRoadId() != bean.getGid()){
								continue;
							}
							LineTask task = entry.getValue();
							List<PointD> geom = bean.getGeom();
							if (geom != null && geom.size() >= 2){
								task.setGeom(bean.getGeom());
								// The task's level is taken from the road class of the matching
								// local road.
								task.setLevel(bean.getRoadclass());
								Rect<LatLng> rect = new Rect<LatLng>(new LatLng(geom.get(0).getY()/3600, geom.get(0).getX()/3600),
										new LatLng(geom.get(1).getY()/3600, geom.get(1).getX()/3600));
								for(int j=2; j<geom.size();j++){
									rect.extend(new LatLng(geom.get(j).getY()/3600, geom.get(j).getX()/3600));
								}
								task.setXmin(rect.getXmin());
								task.setXmax(rect.getXmax());
								task.setYmin(rect.getYmin());
								task.setYmax(rect.getYmax());
							}
							break;
						}
					}
				}
			}
		}

		// Whatever still has no geometry after every package is scanned is returned for the server
		// request.
		HashMap<Long,LineTask> waitTasks = new HashMap<Long, LineTask>();
		for(Map.Entry<String, LineTask> entry : map.entrySet()){
			LineTask task = entry.getValue();
			if (task.getGeom() == null){;
				waitTasks.put(task.getRoadId(), task);
			}
		}
		return waitTasks;
	}
	
	/**
	 * 在线任务返回的任务数据，转化为LineTask
	 * @param task
	 */
	final ConcurrentHashMap<String, LineTask> proccessOnlineTaskData(TaskBean task){
		// This returns null for a null bean or an empty task list. Callers treat null the same as
		// an empty result.
		ConcurrentHashMap<String, LineTask> map = null;
		if (task == null){
			return null;
		}
		if(Logger.DBG){
			log.e("获取在线任务列表 success,任务数:" + task.getTaskcount());
		}
		map = new ConcurrentHashMap<String, LineTask>();
		//解析task
		List<TaskContentBean> taskContents = task.getTasklist();
		if (taskContents == null || taskContents.size() <= 0){
			return null;
		}
		for (int i=0; i<taskContents.size(); i++){
			TaskContentBean taskContentBean = taskContents.get(i);
			if (taskContentBean == null){
				continue;
			}
			LineTask lineTask = new LineTask();
			lineTask.setRoadId(taskContentBean.getRoadId());
			lineTask.setDirection(taskContentBean.getTaskDir());
			// Only an isValidate value of exactly 1 marks the task valid. Any other value marks it
			// invalid.
			if (1 == taskContentBean.getIsValidate()){
				lineTask.setValid(true);
			}else{
				lineTask.setValid(false);
			}
			lineTask.setPid(taskContentBean.getPid());
			// The key is "roadId|direction", for example "12345|3". Several entries can share a
			// road id when directions differ.
			map.put(lineTask.getRoadId() + "|" + lineTask.getDirection(), lineTask);
		}
		
		return map;
	}
	
	/**
	 * Applies the local lock records to the map. A lock with dir 1 removes the direction-1 entry,
	 * or turns a direction-3 entry into direction 2 under a new key; any other lock dir does the
	 * same with 2 and 1 swapped. For example, "77|3" with a dir 1 lock becomes "77|2". Keys are
	 * gathered into a separate list first, so the map can be changed while they are walked.
	 */
	final void proccessLocalLockTask(ConcurrentHashMap<String, LineTask> map, List<Long> list){

		List<LockTaskBean> lockTasks = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getAllUnlockTaskList(list);
		log.e("getAllUnlockTaskList:" + lockTasks.size());
		for(int i=0; i<lockTasks.size(); i++){
			LockTaskBean bean = lockTasks.get(i);
			if (bean != null){
				List<String> lineTaskKeys = TaskCollections.getTaskMapKeysByRoadId(map, bean.getRid());
				if (lineTaskKeys.size() > 0){
					for(String lineTaskKey : lineTaskKeys){
						LineTask task = map.get(lineTaskKey);
						if (task == null){
							continue;
						}
						if (bean.getDir() == 1){//前向按钮
							if (task.getDirection() == 1){//判断当前路道是否有前向，有则移除
								map.remove(lineTaskKey);
							}else if (task.getDirection() == 3){
								//都有，则删除，把后向放进去
								map.remove(lineTaskKey);
								task.setDirection(2);
								map.put(task.getRoadId() + "|" + 2, task);
							}
						}else{//后向按钮
							if (task.getDirection() == 2){//判断当前路道是否有后向，有则移除
								map.remove(lineTaskKey);
							}else if (task.getDirection() == 3){
								//都有，则删除，把前向放进去
								map.remove(lineTaskKey);
								task.setDirection(1);
								map.put(task.getRoadId() + "|" + 1, task);
							}
						}
					}
				}
			}
		}
		
		// 标注出错误任务
		List<TaskErrorBean> errorTasks = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().selectErrorTasksRoidIDs();
		if (errorTasks != null && errorTasks.size() > 0){
			for(TaskErrorBean errorTask: errorTasks){
				LineTask lineTask = map.get(errorTask.getRoadID() + "|" + errorTask.getDirection());
				if (lineTask == null){
					continue;
				}
				lineTask.setErrorTask(true);
			}
		}
	}
	
	
	/**
	 * 
	 * @param context
	 * @param rect x，y对应经纬度
	 * @param zoomLevel
	 * @param taskPids 需要加载得包id
	 */
	final void getOfflineTask(Context context, Rect<LatLng> rect, int zoomLevel, long[] taskPids, IDataCallBack dataCallBack) {
		long start = System.currentTimeMillis();
		IMasterOpera commonDao = DBHelper.getInstance(context).getCommonDaoOpera();
       
        // An empty id array only gets onCallBack(false, 0), because the loop below never runs. A
        // null array also returns right after that callback.
        if (taskPids == null || taskPids.length <= 0){
        	dataCallBack.onCallBack(false,0);
        }
        List<Long> pids = new ArrayList<Long>();
        if (taskPids == null){
        	log.i("getOfflineTask()方法中taskPids为null");
        	return;
        }
        for(long pid : taskPids){
        	pids.add(pid);
        }
        for(int i=0; i<taskPids.length; i++){
        	log.i("package id:" + taskPids[i]);
        	long taskPid = taskPids[i];//任务包id
        	long time3 = System.currentTimeMillis();
        	// This lists the package's TASK_DATA rows whose isLocked is not 3, then converts them
        	// into a fresh map for this package only.
        	List<TaskDataBean> taskDataBeans = commonDao.list(TableKey.TASK_DATA, "isLocked != 3" + " and taskPid = " + taskPid, null);
        	long time4 = System.currentTimeMillis();
        	log.e("getTasks,time:" + (time4 - time3) + ",size:" + taskDataBeans.size());
        	ConcurrentHashMap<String, LineTask> map = new ConcurrentHashMap<String, LineTask>();
        	LineTask task = null;
        	for(TaskDataBean bean : taskDataBeans){
        		task = Converts.taskDataBeanToLineTask(bean);
        		if (task != null){
        			map.put(task.getRoadId() + "|" + task.getDirection(), task);
        		}
        	}
        	long time5 = System.currentTimeMillis();
        	log.e("taskDataBeanToLineTask,time:" + (time5 - time4));
        		//加载道路数据
        		if (FileUtil.isPackageRoadExist(String.valueOf(taskPid), CEApplication.mContext)){
        			String roadFilename = String.valueOf(taskPid);
        		DataCacheManager.getInstance(CEApplication.mContext).initRoadDB(roadFilename);
        		RoadWrapper roadWrapper = DataManager.getInstance(CEApplication.mContext).getRoadWrapper();
        		if (roadWrapper == null){
        			continue;
        		}
        		// Geometry for this package's tasks is filled from its local road file before the
        		// locks are applied.
        		roadWrapper.getRoadsByRectOffline(map,roadFilename);
        		long time6 = System.currentTimeMillis();
        		log.e("getRoadsByRectOffline,time:" + (time6 - time5));
        		List<LockTaskBean> lockTasks = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getAllUnlockTaskList(taskPid);
        		log.e("getAllUnlockTaskList:" + lockTasks.size());
        		// This uses the same lock rule as proccessLocalLockTask, but only with the lock
        		// records of this one package.
        		for(int j=0; j<lockTasks.size(); j++){
        			LockTaskBean bean = lockTasks.get(j);
        			if (bean != null){
        				List<String> lineTaskKeys = TaskCollections.getTaskMapKeysByRoadId(map, bean.getRid());
        				if (lineTaskKeys.size() > 0){
        					for(String lineTaskKey : lineTaskKeys){
        						LineTask lineTask = map.get(lineTaskKey);
        						if (lineTask == null){
        							continue;
        						}
	        					if (bean.getDir() == 1){//前向按钮
	        						if (lineTask.getDirection() == 1){//判断当前路道是否有前向，有则移除
	        							map.remove(lineTaskKey);
	        						}else if (lineTask.getDirection() == 3){
	        							//都有，则删除，把后向放进去
	        							map.remove(lineTaskKey);
	        							lineTask.setDirection(2);
	        							map.put(lineTask.getRoadId() + "|" + 2, lineTask);
	        						}
	        					}else{//后向按钮
	        						if (lineTask.getDirection() == 2){//判断当前路道是否有后向，有则移除
	        							map.remove(lineTaskKey);
	        						}else if (lineTask.getDirection() == 3){
	        							//都有，则删除，把前向放进去
	        							map.remove(lineTaskKey);
	        							lineTask.setDirection(1);
	        							map.put(lineTask.getRoadId() + "|" + 1, lineTask);
	        						}
	        					}
        					}
        				}
        			}
        		}
        	    

	    		// 标注出错误任务
        		List<TaskErrorBean> errorTasks = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().selectErrorTasksRoidIDs();
        		if (errorTasks != null && errorTasks.size() > 0){
        			for(TaskErrorBean errorTask: errorTasks){
        				LineTask lineTask = map.get(errorTask.getRoadID() + "|" + errorTask.getDirection());
        				if (lineTask == null){
        					continue;
        				}
        				lineTask.setErrorTask(true);
        			}
        		}
	    		// The fourth argument is true only for index 0, and the fifth is true here while
	    		// the online path passes false. The callback fires once per cached package, with
	    		// data type 1 for index 0 and 0 otherwise. If package 0 is skipped, no call ever
	    		// carries 1.
	    		CacheWrapper.getCache().setTasks(rect, zoomLevel, map,i==0,true);
        		long time7 = System.currentTimeMillis();
        		log.e("setCacheTasks,time:" + (time7 - time6));
        		dataCallBack.onCallBack(true,i==0?1:0);
        	}
        	
        }
       
	}
	
	public void initRoadDB(String pid){
		// The file name is "p" plus the id plus ".dat", for example pid "42" gives "p42.dat" under
		// the road DB directory. Nothing is opened when that file is absent.
		String roadFilename = "p" + pid + ".dat";
		String roadFilePath = FileUtil.getDBRoadPath(CEApplication.mContext) + roadFilename;
		File file = new File(roadFilePath);
		if (file.exists()){
			DataManager.getInstance(CEApplication.mContext).initRoadDB(roadFilename,pid);
		}
	}
	/**
	 * 对错误任务进行标注
	 * @param roadIds
	 */
	public void updateTasksCacheByErrorTask(List<Long> roadIds){
		// Marks every cached task on each listed road as an error task, whatever its direction. A
		// null or empty list changes nothing.
		if (roadIds != null && roadIds.size() > 0){
			for(Long roadId : roadIds){
				List<String> lineTaskKeys = TaskCollections.getTaskListKeysByRoadId(RoadWrapper.getTasks(), roadId);
				if (lineTaskKeys.size() > 0){
					for(String lineTaskKey : lineTaskKeys){
						LineTask lineTask = RoadWrapper.getTask(lineTaskKey);
						if (lineTask == null){
							continue;
						}
						lineTask.setErrorTask(true);
					}
				}
			}
		}
    
	}
	
}
