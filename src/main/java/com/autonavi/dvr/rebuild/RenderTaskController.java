/*
 * Keeps the task map in step with the camera and the vehicle. It installs a RoadRenderer as the
 * AMap custom renderer and, after each camera move, reloads cached road tasks for the visible
 * area. On each GPS fix it recenters the map when needed, works out which task polygons contain
 * the vehicle, and announces entering or leaving them with a toast and a sound. Touch events and a
 * 15 s delayed runnable share the autoCenter flag, so recentering stops while the user is panning.
 * MsgBoxer commands arriving in callback are forwarded to the renderer, and currentPids and
 * isLastInside carry state between fixes so messages fire only on changes.
 */
package com.autonavi.dvr.rebuild;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.autonavi.common.log.Logger;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.biz.TaskPriceBiz;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.location.CeLocation;
import com.autonavi.dvr.location.CeLocationFactory;
import com.autonavi.dvr.location.LocationType;
import com.autonavi.dvr.manager.MediaPlayManager;
import com.autonavi.dvr.model.PolygonArea;
import com.autonavi.dvr.model.Rectangle;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.persistence.DataCacheManager;
import com.autonavi.dvr.persistence.IDataCallBack;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.persistence.wrapper.RoadWrapper;
import com.autonavi.dvr.rebuild.inter.ILocationChange;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.rebuild.render.RoadRenderer;
import com.autonavi.dvr.render.task.manager.Rect;
import com.autonavi.dvr.utils.Pix2Dip;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RenderTaskController implements ILocationChange,IMsgCallBack{

	Context context;
	private static final Logger log = Logger.getLogger(RenderTaskController.class.getSimpleName());
	
	final AMap mAMap;
	final TextureMapView mapView;
	RoadRenderer render;
	/**
	 * Target of the navigation arrow, which is drawn only while the vehicle is outside every task
	 * polygon.
	 */
	LatLng packageCenterPoint;
	/**
	 * Pids of the areas that contained the previous fix, used so NEW_TRACK_UPLOAD is posted only
	 * for a newly entered area; null until the first fix with areas loaded.
	 */
	List<Long> currentPids;
	
	final CommonWrapper commonWrapper;
	/**
	 * Read once from the "rect" preference; only the value "open" makes onLocationChanged draw the
	 * road-cache rectangle.
	 */
	String hiddenEggRectVal;
	/**
	 * Starts as the constructor argument and is replaced by executeData.getPids() on every
	 * location update; getErrorNodeList queries error nodes for these pids.
	 */
	long[] taskPids;
	
	/**
	 * Applied to every error-node marker added later, so new markers match the last
	 * setErrorNodeMarkerVisible call.
	 */
	private boolean errorNodeMarkerVisibleFlag = true;
	
	public RenderTaskController(Context context, TextureMapView mapView, LatLng packageCenterPoint, 
			TaskPriceBiz taskPriceBiz, long[] taskPids){
		
		this.context = context;
		this.mapView = mapView;
		this.mAMap = mapView.getMap();
		// The renderer must exist before it is handed to setCustomRenderer.
		render = new RoadRenderer(context, mapView, taskPriceBiz);
		mAMap.setCustomRenderer(render);
		mAMap.setMaxZoomLevel(18.3f);
		mAMap.showBuildings(false);
		
		mAMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// A touch-down cancels any pending recenter and disables auto-centering, so
					// GPS fixes stop moving the camera while the user drags.
					mapView.removeCallbacks(reLocationRunnable);
					autoCenter = false;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Removing before posting leaves at most one pending runnable, so the 15 s
					// countdown restarts from each finger lift.
					mapView.removeCallbacks(reLocationRunnable);
					mapView.postDelayed(reLocationRunnable,15 * 1000);
				}
			}
		});
		
		this.packageCenterPoint = packageCenterPoint;
		this.commonWrapper = DataManager.getInstance(CEApplication.mContext).getCommonWrapper();
		this.hiddenEggRectVal = SharedPreferencesUtil.getValueWithKey("rect");
		this.taskPids = taskPids;
	}
	//地图自动回中触发点
	boolean autoCenter = true;
	//runnable时间是15s
	Runnable reLocationRunnable = new Runnable(){
		 // Recenters on the last GPS fix if one exists, then turns auto-centering back on even
		 // when there was no fix.
		 public void run() {
			 CeLocation location = CeLocationFactory.createLocation(LocationType.GPS);
			 LatLng latLng = location.getLastLocationLatLng(LocationType.GPS);
			 //回中操作 (only once there has been a GPS fix)
			 if (latLng != null) {
				 mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			 }
			 autoCenter = true;
		 }
	 };
	 
	 /**
	  * Cancels the pending recenter and drops the runnable reference; the check means a second
	  * call does nothing.
	  */
	 public void destroyRunnable() {
		 if(mapView != null && reLocationRunnable != null) {
			//清除mapview上的回中回调
			mapView.removeCallbacks(reLocationRunnable);
			reLocationRunnable = null;
		 }
	}
	 
	/**
	 * MapView onCameraChangeFinish 触发后的维护渲染的路
	 */
	public void onCameraChangeFinish(final CameraPosition position, int async, List<String> pids, long[] tempTaskPids) {	
		// Projects the four view corners to LatLng so the cache query covers exactly what the view
		// shows.
		int bottomHeight = mapView.getHeight();
		int screenWidth = mapView.getWidth();
		
		Point leftTop = new Point(0, 0);
		LatLng leftTopLatLng = mAMap.getProjection().fromScreenLocation(leftTop);
		Point leftBottom = new Point(0, bottomHeight);
		LatLng leftBottomLatLng = mAMap.getProjection().fromScreenLocation(leftBottom);
		Point rightTop = new Point(screenWidth, 0);
		LatLng rightTopLatLng = mAMap.getProjection().fromScreenLocation(rightTop);
		Point rightBottom = new Point(screenWidth, bottomHeight);
		LatLng rightBottomLatLng = mAMap.getProjection().fromScreenLocation(rightBottom);
		
		// Built from the two left corners and then extended by the right ones, so the box covers
		// all four even when the map is rotated or tilted and the corners are not axis aligned.
		Rect rect =  new Rect(leftTopLatLng, leftBottomLatLng);
		rect.extend(rightTopLatLng);
		rect.extend(rightBottomLatLng);
		// The first argument is always false. The result arrives later through the callback, and
		// only a successful load triggers a renderer recalculation.
		DataCacheManager.getInstance(context).updateCacheTasks(false, async, tempTaskPids, 
				position.zoom, rect, new IDataCallBack() {
			@Override
			public void onCallBack(boolean success, Object obj) {
				if (success) {
					int displayID = (Integer) obj;
					// A display ID of 1 selects the cached render path; any other value renders
					// without it.
					boolean cache = displayID == 1? true : false;
					render.recaculate(position.zoom, cache, position);
				}
			}
		});
		
		// Runs right away and does not wait for the cache callback above.
		render.onCameraChangeFinish(position);
	}

	//地图跟随移动
	public void onCameraChange(CameraPosition position) {
		render.onCameraChange(position);

	}
	/**
	 * GPS位置变化触发
	 */
	@Override
	public void onLocationChanged(Location newLocation, Location oldLocation, TaskExecuteIntentData executeData, int collectState) {
		LatLng currentLatLng = new LatLng(newLocation.getLatitude(),newLocation.getLongitude());
		// Auto-centering is off from a touch-down until the 15 s runnable or setMapCenter turns it
		// on again.
		if(autoCenter){
			moveMapCamera(currentLatLng);
		}
		this.taskPids = executeData.getPids();
		if(hiddenEggRectVal != null && TextUtils.equals(hiddenEggRectVal, "open")) {
			RoadWrapper roadWrapper = DataManager.getInstance(CEApplication.mContext).getRoadWrapper();
			if(roadWrapper != null && roadWrapper.getRoadCachePoint() != null) {
				// The rectangle polygon is reused across fixes, and only its points are replaced,
				// so the map holds at most one.
				if(mPolygon != null) {
					mPolygon.setPoints(Rectangle.getRectLatLng(roadWrapper.getRoadCachePoint(), 0.006));
				} else {
					mPolygon = mAMap.addPolygon(new PolygonOptions().addAll(Rectangle.getRectLatLng(roadWrapper.getRoadCachePoint(), 0.006))
							  .fillColor(Color.argb(50, 242, 112, 34)).strokeColor(Color.rgb(30, 144, 255)).strokeWidth(8));
				}
			}
		}
	
		//当前采集task组，如果有多个重叠pid组合，这里就是多个
		List<Long> currentTaskPids = new ArrayList<Long>();
		boolean isInPolygonArea = false;
		List<PolygonArea> areas = render.getPolygonAreas();
		// With no areas loaded, currentPids keeps its old value, so an area entered before loading
		// is not posted again.
		if(areas.size() > 0){
			for(PolygonArea area :areas){
				Polygon polygon = area.getPolygon();
				if(polygon.contains(currentLatLng)){
					Long pid = area.getPid();
					currentTaskPids.add(pid);
					// Only pids not seen on the previous fix are posted. For example, a previous
					// [7] and a current [7, 9] post only 9; leaving every area resets the list to
					// empty, so re-entering posts again.
					if(currentPids==null || !currentPids.contains(pid)){
						MsgBoxer.getInstance().handle(MsgBoxer.Type.EXECUTE, MsgBoxer.COMMAND.NEW_TRACK_UPLOAD,0,0,area.getPid());
					}
					isInPolygonArea = true;
				}
			}
			currentPids = currentTaskPids;
		}
		
		render.addMarker(currentLatLng,newLocation.getBearing());
		// The last argument is true only when the vehicle is outside all areas, so the arrow
		// guides it back to the package.
		render.addNavigateArrow(currentLatLng,packageCenterPoint,!isInPolygonArea);
		
		// Announcements happen only on an inside/outside transition. Because isLastInside starts
		// false, a first fix outside every area says nothing.
		if(isInPolygonArea == isLastInside){
			return;
		}
		isLastInside = isInPolygonArea;
		
		if(isInPolygonArea){
			// Inside its own package's area the "in task area" prompt plays; inside any other
			// task's area a different prompt plays.
			if(currentTaskPids.size() > 0 && currentTaskPids.contains(executeData.getTaskPackageId())){
				ShowSingleToastUtil.getInstance().showGlobalToast(context, context.getString(R.string.intaskarea));
				MediaPlayManager.getInstance(context).toStartPlay(R.raw.intaskarea);
			}else{
				ShowSingleToastUtil.getInstance().showGlobalToast(context, context.getString(R.string.inothertaskarea));
				MediaPlayManager.getInstance(context).toStartPlay(R.raw.inotherarea);
			}
		}else{
			ShowSingleToastUtil.getInstance().showGlobalToast(context, context.getString(R.string.outtaskarea));
			MediaPlayManager.getInstance(context).toStartPlay(R.raw.outtaskarea);
		}
	}

	/**
	 * Each odd index i pairs polygon[i-1] as longitude with polygon[i] as latitude, and both are
	 * divided by 3600 to get degrees. For example, [419040, 143640] gives LatLng(39.9, 116.4); a
	 * trailing unpaired value is ignored.
	 */
	public void drawTaskPackagePolygon(long pid,double[] polygon){
		if(polygon==null || polygon.length==0){
			Utils.showGlobalToast(context,"加载任务包边框出错");
			return;
		}
		
		List<LatLng> polygonPoint = new ArrayList<LatLng>();
		for(int i=0;i<polygon.length;i++){
			if(i > 0 && i%2==1){
				double lat = polygon[i];
				double lon = polygon[i-1];
				polygonPoint.add(new LatLng(lat /3600.0d,lon/3600.0d));
			}
		}
		render.addPolygon(pid,polygonPoint);
	}
	
	/**
	 * Inside/outside state of the last fix that passed the area check, compared by
	 * onLocationChanged to detect transitions.
	 */
	boolean isLastInside = false;
	
	//显示工单
	public void getErrorNodeList(){
		// Uses the taskPids most recently set by onLocationChanged, or the constructor value
		// before the first fix.
		ConcurrentHashMap<String, ErrorNodeBean> errorNodeList = commonWrapper.getErrorNodes(taskPids);
		if(errorNodeList != null && errorNodeList.size() > 0){
			Set<Entry<String, ErrorNodeBean>> entrySet = errorNodeList.entrySet();
			Iterator<Entry<String, ErrorNodeBean>> iterator = entrySet.iterator();
			while (iterator.hasNext()) {
				Entry<String, ErrorNodeBean> entry = iterator.next();
				ErrorNodeBean errorNodeBean = entry.getValue();
				// Nodes with status 4 are not drawn. Markers added here follow
				// errorNodeMarkerVisibleFlag.
				if(errorNodeBean.getStatus() != 4){
					render.addErrorNodeMarker(errorNodeBean,errorNodeMarkerVisibleFlag);
				}
			}
		}
	}
	
	/**
	 * 判断中心点是否在地图区域内
	 */
	public void moveMapCamera(LatLng centerPoint){
		// Recenters only when the point lies within a margin of the screen edges: 100 dp left and
		// right, 50 dp top, 125 dp bottom. For example, a 1080 px wide screen at density 3 has 300
		// px margins, so x ≤ 300 or x ≥ 780 triggers a move.
		if(centerPoint ==null){
			Utils.showGlobalToast(context, context.getString(R.string.not_location));
			return;
		}
		
		Point point = mAMap.getProjection().toScreenLocation(centerPoint);
		int[] windowInfo = Utils.getScreenInfo(context);
		// Anything but a two-element {width, height} array stops the check without moving the
		// camera.
		if(windowInfo.length != 2){
			if(Logger.DBG){
				log.e("屏幕信息获取错误！！" + windowInfo.length);
			}
			return;
		}
		int windowWidth = windowInfo[0];
		int windowHight = windowInfo[1];
		int mapLeftMargin = Pix2Dip.dip2px(context, 100);
		int mapBottomMargin = Pix2Dip.dip2px(context, 125);
		int mapRightMargin = Pix2Dip.dip2px(context, 100);
		int mapTopMargin = Pix2Dip.dip2px(context, 50);
		
		if(point.x <= mapLeftMargin || point.x>= (windowWidth-mapRightMargin) || point.y >=(windowHight -mapBottomMargin) || point.y <= mapTopMargin){
			 setMapCenter(new LatLng(centerPoint.latitude, centerPoint.longitude));	
		}
		return;
	}
	
	public void reInitTexture(){
		render.reInitTexture();
	}
	
	/**
	 * Turns auto-centering back on and animates to the point over 1000 ms; a null point changes
	 * nothing.
	 */
	public void setMapCenter(LatLng point){
		if(point == null){
			return;
		}
		autoCenter = true;
		mAMap.animateCamera(CameraUpdateFactory.changeLatLng(point),1000,null);
	}
	private Polygon mPolygon;
	/**
	 * Stores the flag for markers added later and passes it to the renderer for the markers
	 * already shown.
	 */
	public void setErrorNodeMarkerVisible(boolean visibleFlag) {
		errorNodeMarkerVisibleFlag = visibleFlag;
		render.setErrorNodeMarkerVisible(errorNodeMarkerVisibleFlag);
	}
	
	
	@Override
	public void callback(MsgBoxer.COMMAND command,int arg1,int arg2,Object obj){
		switch(command){
		case REFRESH:
			// Recalculates at the current zoom with the cache path and no camera position.
			render.recaculate(mAMap.getCameraPosition().zoom, true,null);
			break;
		case HIGHT_LIGHT:
			Long pid = (Long)obj;
			render.setActiveLineTask(pid);
			break;
		case HIGHT_LIGHT_CANCEL:
			Long cancelpid = (Long)obj;
			render.cancelActiveLineTask(cancelpid);
			break;
		case STOPTRAVEL_HIGHT_LIGHT_CANCEL:
			// arg1 is passed through unchanged to the renderer.
			render.cancelActiveLineTaskAndrecaculate(arg1);
			break;
		case ERROR_SELECT:
			Long errorpid = (Long)obj;
			render.addSelectedErrorTask(errorpid);
			break;
		case ERROR_UNSELECT:
			Long removepid = (Long)obj;
			render.removeSelectedErrorTask(removepid);
			break;
		case ERROR_CANCEL:
			render.clearSelectedErrorTasks();
			break;
		case ERROR_NODE_ADD:
			// A bad payload for ERROR_NODE_ADD is logged and not propagated, so the message loop
			// keeps running.
			try {
				ErrorNodeBean errorNode = (ErrorNodeBean)obj;
				render.addErrorNodeMarker(errorNode,errorNodeMarkerVisibleFlag);
			} catch (Exception e) {
				e.printStackTrace();
				log.e("ErrorReportController ERROR_NODE_ADD exception ,", e);
			}
			break;
		case ERROR_NODE_REMOVE:
			if(obj != null){
				render.removeErrorNodeMarker(obj.toString());
			}
			break;
		case ERROR_NODE_UPDATE:
			// arg1 is passed through with the node key taken from obj.toString().
			render.updateErrorNodeMarker(obj.toString(), arg1);
			break;
		}
	}
}
