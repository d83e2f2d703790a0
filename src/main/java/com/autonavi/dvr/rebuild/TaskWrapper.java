/*
 * Combines an ExecuteTaskController for collection and an ErrorReportController for error reports
 * behind one interface, both built on the same context and preview surface. Each location update
 * goes to the error-report controller first and then to the execute controller. NEW_TRACK_UPLOAD
 * messages register a pid for track upload. Error-report actions such as routeSelection and report
 * run only while collection is paused, pause applies only while collecting, and cancel clears the
 * report data before resuming collection.
 */
package com.autonavi.dvr.rebuild;

import android.content.Context;
import android.location.Location;
import android.view.SurfaceView;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.bean.errorreport.ErrorNodeBean;
import com.autonavi.dvr.bean.errorreport.ErrorReportPicBean;
import com.autonavi.dvr.model.LineTask;
import com.autonavi.dvr.model.TaskExecuteIntentData;
import com.autonavi.dvr.rebuild.inter.ILocationChange;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.inter.PreviewCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TaskWrapper implements ILocationChange,IMsgCallBack{
	
	private final ExecuteTaskController executeTaskController;
	private final ErrorReportController errorReportController;
	
	public TaskWrapper(Context context,SurfaceView preview){
		this.executeTaskController = new ExecuteTaskController(context,preview);
		this.errorReportController = new ErrorReportController(context,preview);
	}
	
	public void clearExecuteTaskControllerData(){
		if(executeTaskController!=null)
			executeTaskController.clearPackageLocationBizData();
	}
	
	@Override
	public void onLocationChanged(Location newLocation, Location oldLocation,
			TaskExecuteIntentData executeData, int state) {
		// The error-report controller sees each fix before the execute controller.
		errorReportController.onLocationChanged(newLocation, oldLocation, executeData,state);
		executeTaskController.onLocationChanged(newLocation, oldLocation, executeData,state);
	}

	///////////////////////////////////error report///////////////////////////////////////
	
	/*
	 * 工单结果上报-初始化
	 */
	public void initErrorReport(){
		errorReportController.initErrorReport();
	}
	
	/*
	 * 微任务提交过程中工单结果上报-路选状态
	 */
	public void routeSelection(LatLng point){
		// Route selection is ignored unless collection is paused.
		if(executeTaskController.isPaused()){
			errorReportController.routeSelection(point);
		}
	}
	
	public void camera(PreviewCallBack cb){
		errorReportController.camera(cb);
	}
	
	public void preview(){
		errorReportController.preview();
	}
	
	public void closeCamera(){
		errorReportController.closeCamera();
	}
	
	public void report(List<ErrorReportPicBean> picList, String desc,int errorType, boolean practical){
		// When collection is not paused the report is dropped without any error or return value.
		if(executeTaskController.isPaused()){
			errorReportController.report(picList, desc,errorType, practical);
		}
	}
	///////////////////////////////////task///////////////////////////////////////
	/*
	 * 微任务采集过程中工单结果上报-采集总状态
	 */
	public void pause(){
		// Pause has an effect only while collection is running.
		if(executeTaskController.isCollecting())
			executeTaskController.pause();
	}
	
	/**
	 * 暂停状态下清除当前工单数据并恢复采集
	 */
	public void cancel(){
		// Clears the pending report data first, then resumes collection through execute.
		if(executeTaskController.isPaused()){
			//如果工单在的话，就将其置空
			errorReportController.clear();
			execute();
		}
	}
	
	/**
	 * 获取当前位置匹配的错误点（工单）
	 * @return
	 */
	public ErrorNodeBean getMatchErrorNode(){
		return errorReportController.getMatchErrorNode();
	}
	
	/**
	 * 获取该轨迹点的所有微任务包
	 * @return
	 */
	public ConcurrentHashMap<String,LineTask> getmErrorReportRoadMap(){
		return errorReportController.getmErrorReportRoadMap();
	}
	
	/**
	 * 获取地图中点距离附近road的真实距离
	 * @return
	 */
	public float getReportDistance(){
		return errorReportController.getReportDistance();
	}
	
	public void execute(){
		executeTaskController.execute();
	}
	
	public void stop(){
		executeTaskController.stop();
	}
	
	public boolean isExecuting(){
		return executeTaskController.isCollecting();
	}
	
	public boolean isPaused(){
		return executeTaskController.isPaused();
	}
	
	public boolean isErrorReporting(){
		// True only while collection is running and paused at the same time, which is the state
		// the report actions require.
		return executeTaskController.isCollecting() && executeTaskController.isPaused();
	}
	
	
	@Override
	public void callback(MsgBoxer.COMMAND command, int arg1, int arg2, Object obj) {
		// Other commands are ignored; obj must be a Long pid.
		if(command == MsgBoxer.COMMAND.NEW_TRACK_UPLOAD){
			executeTaskController.addTrackUpload((Long)obj);
		}
	}
	/**
	 * 判断是否有补录的照片
	 * @return
	 */
	public boolean isReviewPhoto() {
		// A null history list counts as no photos to add.
		if(executeTaskController.getHistoryImagesList() == null) {
			return false;
		} else {
		return executeTaskController.getHistoryImagesList().size() > 0;
		}
	}
	
	public void setAddPictures(boolean value) {
		executeTaskController.setAddPictures(value);
	}
	public boolean isAddPictures() {
		return executeTaskController.isAddPictures();
	}
}
