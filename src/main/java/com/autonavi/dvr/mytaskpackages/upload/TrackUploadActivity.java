/*
 * Shows pending upload results in a list whose rows are grouped under sticky section headers, with
 * one button that starts or stops the upload. onCreate reads the "map" extra, builds the list and
 * button, registers for MsgBoxer messages and asks the presenter to load data while a progress
 * dialog shows. When the manager reports TRACK_UPLOAD_REFRESH_DATA, callback takes the manager's
 * list, rebuilds the section decoration, cancels the presenter's load timeout and, after a
 * complete refresh, starts the upload. Leaving while uploading goes through a confirmation dialog;
 * once stopped, the handler waits three seconds, broadcasts "refresh_recycle_view" and finishes.
 */
package com.autonavi.dvr.mytaskpackages.upload;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.mytaskpackages.upload.view.ItemGroup;
import com.autonavi.dvr.mytaskpackages.upload.view.StickySectionDecoration;
import com.autonavi.dvr.mytaskpackages.upload.view.TrackUploadDataBean;
import com.autonavi.dvr.mytaskpackages.upload.view.TrackUploadRecycleViewAdapter;
import com.autonavi.dvr.rebuild.inter.IMsgCallBack;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.view.dialogfragment.INegativeButtonDialogListener;
import com.autonavi.dvr.view.dialogfragment.IPositiveButtonDialogListener;
import com.autonavi.dvr.view.dialogfragment.SimpleDialogFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrackUploadActivity extends AbstractManagerActivity<TrackUploadActivityPresenter> implements IMsgCallBack,
        INegativeButtonDialogListener, IPositiveButtonDialogListener {
    private static final Logger log = Logger.getLogger(TrackUploadActivity.class.getSimpleName());
    /**
     * Request code that ties the exit confirmation dialog to the branch in
     * onPositiveButtonClicked.
     */
    private static final int REQUEST_DIALOG_EXIT = 0x01;
    /**
     * Starts empty and is replaced by the manager's list on each refresh; the sticky-header
     * callback reads it by adapter position, so it must match what the adapter holds.
     */
    List<TrackUploadDataBean> dataSource = new ArrayList<>();
    TrackUploadRecycleViewAdapter adapter;
    RecyclerView recyclerView;
    private Button btnUpload;
    public ProgressDialog progressDialog;
    TrackUploadManager trackUploadManager;
    /**
     * Kept so each refresh can remove the previous decoration before adding a new one; otherwise
     * several decorations would stack on the RecyclerView.
     */
    StickySectionDecoration stickySectionDecoration;
    @Override
    public TrackUploadActivityPresenter createPresenter() {
        return new TrackUploadActivityPresenter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stickyheader);
        Bundle bundle = getIntent().getExtras();
        // The caller must supply extras with a SerializableMap under "map"; neither the bundle nor
        // the wrapped map is checked for null before use.
        SerializableMap myMap =  (SerializableMap) bundle.get("map");
        // Must run before initData, because data callbacks use the adapter, RecyclerView and
        // upload button that initView creates.
        initView();
        WeakReference<TrackUploadActivity> reference = new WeakReference<>(this);
        // Registers this activity as the TRACK_UPLOAD_ACTIVITY receiver so manager messages arrive
        // in callback; onDestroy unregisters it.
        MsgBoxer.getInstance().register(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY, reference.get());
        trackUploadManager = TrackUploadManager.getInstance();
        mPresenter.initData(myMap.getTaskClassMap());
        // The dialog is closed by callback when data arrives, or by the presenter's five-second
        // timeout if nothing arrives.
        showLoadingProgress("数据加载中");
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further callbacks from reaching a destroyed activity before
        // the service is stopped.
        MsgBoxer.getInstance().unregister(MsgBoxer.Type.TRACK_UPLOAD_ACTIVITY);
        trackUploadManager.stopService();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the presenter, which either asks for confirmation
        // during an upload or broadcasts a refresh and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mPresenter.onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.layout_title_bar);
        Button titleLeftButton = (Button) titleLayout.findViewById(R.id.title_left_button);
        TextView titleText = (TextView) titleLayout.findViewById(R.id.title_mid_text);
        titleText.setText("待上传成果");
        // Both buttons share the presenter as listener; its onClick treats the upload button's id
        // specially and any other view as back.
        titleLeftButton.setOnClickListener(mPresenter);
        recyclerView = (RecyclerView) findViewById(R.id.stickyheader_recyclerview);
        adapter = new TrackUploadRecycleViewAdapter(dataSource);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        btnUpload = (Button) findViewById(R.id.btn_track_upload);
        btnUpload.setOnClickListener(mPresenter);
    }

    /**
     * The dialog is created lazily and cannot be cancelled by the user. If it is already showing,
     * the new message is ignored, so the text shown stays the first one until the dialog is
     * closed.
     */
    public void showLoadingProgress(String message) {
        if(progressDialog  == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
        }

        if(progressDialog.isShowing()){
            return ;
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void closeLoadingProgress() {
        // Does nothing before any dialog exists or while the activity is finishing.
        if(progressDialog == null || isFinishing()){
            return ;
        }
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * A positive answer is handled in onPositiveButtonClicked under REQUEST_DIALOG_EXIT; the
     * negative answer does nothing, so the upload keeps running.
     */
    public void showExitDialog(){
        SimpleDialogFragment.createBuilder(this,getFragmentManager())
                .setTitle("提示")
                .setMessage("上传数据中，是否结束上传后再退出？")
                .setCancelableOnTouchOutside(false)
                .setPositiveButtonText("确定")
                .setNegativeButtonText("取消")
                .setViewType(2)
                .setRequestCode(REQUEST_DIALOG_EXIT)
                .show();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {

    }

    final void showEmptyView() {
        // Checks the manager's list rather than the local one. Once shown, the empty view and the
        // hidden button are never restored.
        if (trackUploadManager.getDataSource() == null || trackUploadManager.getDataSource().size() <= 0) {
            btnUpload.setVisibility(View.GONE);
            RelativeLayout emptyView = (RelativeLayout) findViewById(R.id.empty_view);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Stops the upload and resets the button label, then message 1 three seconds later closes
        // the dialog, broadcasts the refresh and finishes the activity.
        if(requestCode == REQUEST_DIALOG_EXIT){
            trackUploadManager.setBeginUpload(false);
            trackUploadManager.stopUpload();
            btnUpload.setText(CEApplication.mContext.getText(R.string.track_upload_button_title));
            showLoadingProgress("停止上传...");
            handler.sendEmptyMessageDelayed(1,3*1000);

        }
    }

    /**
     * Bound to the looper of the thread that builds the activity. Message 0 only closes the
     * progress dialog and is sent after start, stop and complete refreshes. Message 1 also
     * notifies the home list and closes this screen.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if(what == 0){
                closeLoadingProgress();
            }else if(what == 1){
                closeLoadingProgress();
                //调用首页刷新上传数据接口
                Intent intent = new Intent("refresh_recycle_view");
                LocalBroadcastManager.getInstance(CEApplication.mContext).sendBroadcast(intent);
                finish();
            }
        }
    };

    @Override
    public void callback(MsgBoxer.COMMAND action, final int arg1, int arg2, Object obj) {
        // Only TRACK_UPLOAD_REFRESH_DATA is handled; the UI work is posted with runOnUiThread so
        // it runs on the main thread whichever thread calls back.
        switch (action) {
            case TRACK_UPLOAD_REFRESH_DATA: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //异常情况 加载数据为0
                        if (arg1 == 0) {
                            closeLoadingProgress();
                            showEmptyView();
                            ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "数据加载异常");
                            return;
                        }
                        // The adapter receives this same list reference, so the header callback
                        // and the adapter read the same data.
                        dataSource = trackUploadManager.getDataSource();
                        adapter.setDataSource(dataSource);
                        if (dataSource == null || dataSource.size() <= 0) {
                            showEmptyView();
                        }
                        StickySectionDecoration.ItemGroupCallback callback = new StickySectionDecoration.ItemGroupCallback() {
                            @Override
                            public ItemGroup getItemGroup(int position) {
                                // A non-empty group name must have at least eight characters; it
                                // is split 4-2-2, so "12345678" becomes "1234-56-78". An empty or
                                // null name is shown unchanged.
                                TrackUploadDataBean dataBean = dataSource.get(position);
                                String groupName = dataBean.getGroupName();
                                String showName = groupName;
                                if(!TextUtils.isEmpty(groupName)){
                                    showName = groupName.substring(0,4) + "-" + groupName.substring(4,6) + "-" + groupName.substring(6,8);
                                }
                                ItemGroup mItemGroup = new ItemGroup(showName);
                                mItemGroup.setGroupLength(dataBean.getGroupLength());
                                mItemGroup.setPosition(dataBean.getItemPositionInGroup());
                                return mItemGroup;
                            }
                        };
                        // Removes the decoration from the previous refresh so headers are drawn by
                        // only one decoration.
                        if(stickySectionDecoration != null) {
                            recyclerView.removeItemDecoration(stickySectionDecoration);
                        }
                        stickySectionDecoration = new StickySectionDecoration(TrackUploadActivity.this,  callback);
                        recyclerView.addItemDecoration(stickySectionDecoration);
                        adapter.notifyDataSetChanged();
                        // Cancels the presenter's five-second load timeout, which would otherwise
                        // stop the upload and report a loading failure.
                        mPresenter.removeHandler();
                        // After a complete refresh, the dialog closes two seconds later through
                        // message 0 while the upload starts. After a partial refresh, it closes at
                        // once and no upload is started here.
                        if(arg1 == TrackUploadManager.REFRESH_DATA_COMPLETE) {
                            handler.sendEmptyMessageDelayed(0, 2 * 1000);
                            //加载数据完成 则开始上传
                            trackUploadManager.startUpload();
                        }else {
                            closeLoadingProgress();
                        }

                    }
                });

                break;
            }
        }
    }

    public TrackUploadRecycleViewAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TrackUploadRecycleViewAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Lets the presenter switch the label between start and stop.
     */
    public Button getBtnUpload() {
        return btnUpload;
    }
}
