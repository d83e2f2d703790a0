/*
 * Handles the upload screen's clicks, back navigation and per-item upload events, keeping the
 * TrackUploadManager singleton's begin and complete flags in step with the button label. initData
 * links the manager to the page and to this listener, then sets a five-second timeout that, if the
 * loading dialog is still up, stops the upload and reports failure; the activity cancels it
 * through removeHandler when data arrives. The first start click locks the task, deletes history
 * images and uploads. Later start clicks call refreshDataAndContinueUpload, whose result comes
 * back through the activity's callback. Each upload event refreshes the affected row.
 */
package com.autonavi.dvr.mytaskpackages.upload;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.mytaskpackages.upload.service.IuiUpdateListener;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.utils.Utils;

import java.util.Map;

class TrackUploadActivityPresenter extends AbstractPresenter<TrackUploadActivity> implements View.OnClickListener,IuiUpdateListener{
    /**
     * Used only as the message code of the load timeout; the five-second delay is set in initData.
     */
    private static int REFRESH_TIMER = 20;//数据加载超时消息
    private final LogBiz LOG_BIZ = new LogBiz(TrackUploadActivityPresenter.class.getSimpleName());
    /**
     * True until the first start click; decides between the first-upload path and the
     * refresh-then-continue path.
     */
    private boolean firstStart = true;
    TrackUploadManager trackUploadManager = TrackUploadManager.getInstance();
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            // onCreate creates the dialog right after initData, so it exists when this fires. If
            // the dialog is no longer showing, loading already finished and nothing happens.
            if(((TrackUploadActivity)mPage).progressDialog.isShowing()){
                trackUploadManager.setBeginUpload(false);
                trackUploadManager.stopUpload();
                ((TrackUploadActivity)mPage).getBtnUpload().setText(CEApplication.mContext.getText(R.string.track_upload_button_title));
                ((TrackUploadActivity)mPage).progressDialog.dismiss();
                ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,"加载数据失败");
            }
        }
    };
    
    public TrackUploadActivityPresenter(TrackUploadActivity toastActivity) {
        super(toastActivity);
        // The manager is a shared singleton, so its complete flag is cleared for each new screen;
        // otherwise onClick would report everything as uploaded.
        trackUploadManager.setUploadComplete(false);
    }

    public void removeHandler(){
        handler.removeMessages(REFRESH_TIMER);
    }

    public void initData(Map<String, String> map){
        trackUploadManager = TrackUploadManager.getInstance();
        // Passing this as the update listener routes the manager's onStart, onProgress, onFinish
        // and onError events here.
        trackUploadManager.init(mPage,this);
        // Clearing any pending timeout first leaves exactly one armed before loading begins.
        handler.removeMessages(REFRESH_TIMER);
        handler.sendEmptyMessageDelayed(REFRESH_TIMER,5*1000);
        trackUploadManager.firstInitData(map);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_track_upload){
            //上传按钮
            mPage.closeLoadingProgress();
            if(trackUploadManager.isUploadComplete()){
                ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,"已上传所有数据");
                LOG_BIZ.i("已上传所有数据");
                return ;
            }
            // The button toggles. When stopping, message 0 three seconds later closes the
            // "停止上传..." dialog, and the screen stays open.
            if(trackUploadManager.isBeginUpload()){
                trackUploadManager.setBeginUpload(false);
                trackUploadManager.stopUpload();
                mPage.getBtnUpload().setText(CEApplication.mContext.getText(R.string.track_upload_button_title));
                mPage.showLoadingProgress("停止上传...");
                mPage.handler.sendEmptyMessageDelayed(0,3*1000);
                LOG_BIZ.i("点击停止上传");
            }else {
                // Network is checked only when starting, not when stopping.
                if(!Utils.isNetworkAvailable()){
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,"请检查网络连接");
                    LOG_BIZ.i("点击上传按钮，无网络");
                    return ;
                }
                trackUploadManager.setBeginUpload(true);
                mPage.getBtnUpload().setText(CEApplication.mContext.getText(R.string.track_stop_upload_button_title));
                mPage.showLoadingProgress("开始上传...");
                if(firstStart){
                    //第一次点击上传，锁定任务
                    trackUploadManager.uploadLockTask();
                    //第一次点击上传，清除历史数据
                    trackUploadManager.deleteAllHistoryImages();
                    trackUploadManager.startUpload();
                    // Closes the "开始上传..." dialog after three seconds. On the refresh path, the
                    // activity's callback closes it instead.
                    mPage.handler.sendEmptyMessageDelayed(0,3*1000);
                }else {
                    //第一次点击上传之后，不是第一次点击上传，是重新开始上传，则重新刷新数据，再开启上传
                    trackUploadManager.refreshDataAndContinueUpload();
                }
                // Cleared after either branch, so every later start goes through the refresh path.
                firstStart = false;
                LOG_BIZ.i("点击上传按钮，开始上传");
            }
        }else {
            onBack();
        }
    }
    
    public void onBack(){
        // The manager's begin flag alone decides whether to confirm or to leave at once.
        if(trackUploadManager.isBeginUpload()){
            //正在上传数据 可让用户选择是否继续上传 点击取消则继续上传 否则停止上传 并退出
            mPage.showExitDialog();
        }else{
            //通知刷新上传数据
            Intent intent = new Intent("refresh_recycle_view");
            LocalBroadcastManager.getInstance(CEApplication.mContext).sendBroadcast(intent);
            mPage.finish();
        }
    }
    
    @Override
    public void onDestroy(){
        // Cancels a pending timeout so it cannot touch the page after the presenter is destroyed.
        handler.removeMessages(REFRESH_TIMER);
        super.onDestroy();
    }

    @Override
    public void onStart(int position) {
        // Each event carries the adapter position of the row to redraw.
        mPage.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onProgress(int position) {
        mPage.getAdapter().notifyItemChanged(position);
    }

    @Override
    public void onFinish(int position) {
        mPage.getAdapter().notifyItemChanged(position);
        //仍在上传且未全部完成时，不重置上传状态
        if(trackUploadManager.isBeginUpload() && !trackUploadManager.isUploadComplete()){
            return;
        }
        // Reached when every item is done or the upload was already stopped, for example by the
        // stop button; both cases reset the flag and label.
        trackUploadManager.setBeginUpload(false);
        //上传完成 上传按钮修改为开始上传
        TrackUploadManager.getInstance().stopUpload();
        mPage.getBtnUpload().setText(CEApplication.mContext.getText(R.string.track_upload_button_title));
    }

    @Override
    public void onError(int position) {
        // Any single item failure stops the whole upload and returns the button to its start
        // label.
        mPage.getAdapter().notifyItemChanged(position);
        //上传失败，重置上传状态
        trackUploadManager.setBeginUpload(false);
        TrackUploadManager.getInstance().stopUpload();
        mPage.getBtnUpload().setText(CEApplication.mContext.getText(R.string.track_upload_button_title));
    }
}
