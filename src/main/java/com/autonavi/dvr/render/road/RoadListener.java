package com.autonavi.dvr.render.road;

import com.autonavi.dvr.render.task.manager.TaskBean;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库和网络获取道路回调类
 * 
 * @ClassName: RoadListener
 */
public interface RoadListener {

	/**
	 * 
	 * @param tasks
	 *            任务集合
	 * @param roadBeans
	 *            道路集合
	 * @param keySetNotFound
	 *            未找到的道路GID集合
	 * @param tag
	 *            标签
	 */
	public void onRoadResult(Map<String, TaskBean> tasks, List<RoadBean> roadBeans, Set<String> keySetNotFound, Object tag);
}
