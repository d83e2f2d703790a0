package com.autonavi.dvr.mytaskpackages.viewmodel.status;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.common.multitype.IAdapter;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.donwloader.DownloadParams;
import com.autonavi.donwloader.interfaces.IDownloadCallback;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.ReviewFailedActivity;
import com.autonavi.dvr.bean.DownloadBean;
import com.autonavi.dvr.bean.RateBean;
import com.autonavi.dvr.bean.RatesBean;
import com.autonavi.dvr.bean.taskpackage.BeInBlackListBean;
import com.autonavi.dvr.bean.taskpackage.CheckSubmitTaskPackageBean;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.mytaskpackages.MyTaskPackagesFragment;
import com.autonavi.dvr.mytaskpackages.upload.SerializableMap;
import com.autonavi.dvr.mytaskpackages.upload.TrackUploadActivity;
import com.autonavi.dvr.mytaskpackages.viewmodel.AbstractViewModel;
import com.autonavi.dvr.network.UrlConstant;
import com.autonavi.dvr.service.PackageRoadNetworkDownload;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.FormatUtil;
import com.autonavi.dvr.utils.NetUtil;
import com.autonavi.dvr.utils.Gzip;
import com.autonavi.dvr.view.CustomDialog;
import com.autonavi.dvr.view.RateProgressView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 状态=执行中：进度、待上传数据，以及执行、上传、提交审核、丢弃。
 */
public class ViewModelExecute extends AbstractViewModel {

    private static final int EXECUTING_COLOR = 0xff3d92fb;
    private AlertDialog mDialog;
    private TextView tvRoadNetworkStatus;
    private Button btnDownload;

    public ViewModelExecute(Context context) {
        super(context);
    }

    @Override
    public void setItemView(final int position, View view, final TaskPackageBean taskPackageBean, final IAdapter adapter) {
        super.setItemView(position, view, taskPackageBean, adapter);
        initView(view);
        setModel(position, taskPackageBean, adapter);
    }

    private void initView(View view) {
        tvProgressTitle = (TextView) view.findViewById(R.id.tv_progress_title);
        tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        rpvRate = (RateProgressView) view.findViewById(R.id.rpv_rate);
        llUpload = (LinearLayout) view.findViewById(R.id.ll_upload);
        tvUploadTitle = (TextView) view.findViewById(R.id.tv_upload_title);
        tvUploadStatus = (TextView) view.findViewById(R.id.tv_upload_status);
        llFooter = (LinearLayout) view.findViewById(R.id.ll_footer);
        btnExecute = (Button) view.findViewById(R.id.btn_execute);
        btnUpload = (Button) view.findViewById(R.id.btn_upload_package);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        ivDiscard = (ImageView) view.findViewById(R.id.iv_discard);
        vLineLeft = view.findViewById(R.id.v_line_left);
        vLineCenter = view.findViewById(R.id.v_line_center);
        vLineRight = view.findViewById(R.id.v_line_right);
        tvRoadNetworkStatus = (TextView) view.findViewById(R.id.tv_road_network_status);
        btnDownload = (Button) view.findViewById(R.id.btn_download);
    }

    private void setModel(int position, TaskPackageBean taskPackageBean, IAdapter adapter) {
        tvProgressTitle.setText("执行进度");
        tvProgress.setText(FormatUtil.formatDoubleDecimal(finished, 2, 4) + "km/"
                + FormatUtil.formatDoubleDecimal(total, 2, 4) + "km");
        RatesBean ratesBean = new RatesBean();
        ratesBean.setRate(currentProgress);
        // markers at completion fractions; a package without them shows the bar alone
        ratesBean.setRates(rates != null ? rates : new ArrayList<RateBean>());
        rpvRate.setRateBean(ratesBean);

        // 距到期不足十天时，状态用橙色提醒
        boolean nearEnd = endDate - System.currentTimeMillis() < PRE_ASESS_TIME;
        tvAssessStatus.setText("执行中");
        tvAssessStatus.setTextColor(nearEnd ? orangeColor : EXECUTING_COLOR);

        // uploading: size of the data not uploaded yet, in MB
        boolean hasUnuploaded = uploading > 0;
        tvUploadTitle.setText("待上传数据");
        tvUploadStatus.setText(hasUnuploaded ? FormatUtil.formatDoubleDecimal(uploading, 2, 4) + "MB" : "已全部上传");
        btnUpload.setVisibility(hasUnuploaded ? View.VISIBLE : View.GONE);
        vLineCenter.setVisibility(hasUnuploaded ? View.VISIBLE : View.GONE);
        // 上传进度达到100%才可提交审核
        btnSubmit.setEnabled(!hasUnuploaded && !executeBiz.ismIsSubmittingPackage());
        showInvalidImages(position, taskPackageBean, adapter);
        showRoadNetwork(taskPackageBean, adapter);
        ivTaskClass.setVisibility(View.GONE);
        tvActivityTagFinished.setVisibility(View.GONE);

        btnExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Packages are executed from the take-task map: switch to that tab.
                View tab = ((Activity) mContext).findViewById(R.id.rl_mainTab_todoMission);
                if (tab != null) {
                    tab.performClick();
                }
            }
        });
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>(1);
                map.put("" + taskPid, "" + taskClasses);
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setTaskClassMap(map);
                Intent intent = new Intent(mContext, TrackUploadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", serializableMap);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });
        ivDiscard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndDiscard();
            }
        });
    }

    /** 问题照片：与其他状态的行相同，点击后标记已读并打开审核未通过的照片 */
    private void showInvalidImages(final int position, final TaskPackageBean taskPackageBean, final IAdapter adapter) {
        if (invalidImageCount <= 0) {
            layoutImage.setVisibility(View.GONE);
            return;
        }
        layoutImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(imageEffectiveRate)) {
            tvEffectiveRate.setText(new DecimalFormat("#0.00%").format(Double.valueOf(imageEffectiveRate)));
        }
        tvImageCount.setText("查看" + invalidImageCount + "张问题照片");
        tvImageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unreadImageCount > 0 && NetUtil.hasNetwork(mContext)) {
                    adapter.setTag(position, unreadImageCount);
                    taskPackageBean.setUnreadImageCount(0);
                    executeBiz.getCommonWrapper().updateTaskPackageById(taskPid);
                }
                Intent intent = new Intent(mContext, ReviewFailedActivity.class);
                intent.putExtra("taskPackageId", taskPid);
                mContext.startActivity(intent);
            }
        });
    }

    /** 离线路网：未下载、下载中（进度）、已下载或下载失败；未下载和失败时可下载、重试 */
    private void showRoadNetwork(final TaskPackageBean taskPackageBean, final IAdapter adapter) {
        PackageRoadNetworkDownload manager = executeBiz.getDownloadManager();
        boolean downloading = manager.isDownloading() && manager.getTaskPid() == taskPid;
        DownloadBean downloadBean = taskPackageBean.getDownloadBean();
        int roadStatus = downloadBean == null ? DownloadBean.UDDOWNLOADED : downloadBean.getStatus();
        if (downloading) {
            tvRoadNetworkStatus.setText("路网下载中 " + (int) (manager.getProgress() * 100) + "%");
        } else if (roadStatus == DownloadBean.DOWNLOAD_COMPLETE) {
            tvRoadNetworkStatus.setText("路网已下载");
        } else {
            tvRoadNetworkStatus.setText(roadStatus == DownloadBean.DOWNLOAD_FAILED ? "路网下载失败" : "路网未下载");
        }
        btnDownload.setText(roadStatus == DownloadBean.DOWNLOAD_FAILED ? "重试" : "下载");
        btnDownload.setVisibility(downloading || roadStatus == DownloadBean.DOWNLOAD_COMPLETE ? View.GONE : View.VISIBLE);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadRoadNetwork(taskPackageBean, adapter);
            }
        });
    }

    /** One package at a time: its .download becomes .zip, whose road DB is unpacked to p<pid>.dat. */
    private void downloadRoadNetwork(final TaskPackageBean taskPackageBean, final IAdapter adapter) {
        final PackageRoadNetworkDownload manager = executeBiz.getDownloadManager();
        if (manager.isDownloading()) {
            showMessage("正在下载任务包" + manager.getTaskPid() + "的路网，请稍后");
            return;
        }
        final long pid = taskPid;
        manager.setTaskPid(pid);
        manager.setProgress(0);
        manager.setDownloading(true);
        adapter.refreshListView();
        String url = UrlConstant.Offline.OFFLINE_ROAD_DOWNLOAD + "?pid=" + pid + "&stoken=" + SharedPreferencesUtil.getStoken();
        manager.getDownloadService().download(new DownloadParams.Builder(url, CEConstant.SAVE_FILE_PATH + pid + ".download")
                .setCallback(new IDownloadCallback<DownloadParams>() {
                    @Override
                    public void onWaiting(DownloadParams params) {
                    }

                    @Override
                    public void onStart(DownloadParams params) {
                    }

                    @Override
                    public void onProgress(DownloadParams params, float progress) {
                        manager.setProgress(progress);
                        refreshRow(adapter);
                    }

                    @Override
                    public void onSuccess(DownloadParams params) {
                        finishDownload(taskPackageBean, unpack(pid), adapter);
                    }

                    @Override
                    public void onError(DownloadParams params, Throwable e) {
                        finishDownload(taskPackageBean, false, adapter);
                    }

                    @Override
                    public void onForceStop(DownloadParams params) {
                        finishDownload(taskPackageBean, false, adapter);
                    }
                }).build());
    }

    /** The zip holds the road DB as <pid>.dat; it is written beside its place, then renamed. */
    private boolean unpack(long pid) {
        File zip = new File(CEConstant.SAVE_FILE_PATH + pid + ".zip");
        File dat = new File(FileUtil.getDBRoadPath(mContext) + "p" + pid + ".dat");
        File deal = new File(dat.getParent(), "p" + pid + ".deal");
        try {
            if (!new File(CEConstant.SAVE_FILE_PATH + pid + ".download").renameTo(zip)) {
                return false;
            }
            Gzip.upZipFile(zip.getPath(), deal.getParent(), deal.getName());
            return deal.renameTo(dat);
        } catch (IOException e) {
            return false;
        } finally {
            zip.delete();
            deal.delete();
        }
    }

    private void finishDownload(TaskPackageBean taskPackageBean, boolean done, IAdapter adapter) {
        DownloadBean downloadBean = new DownloadBean();
        downloadBean.setStatus(done ? DownloadBean.DOWNLOAD_COMPLETE : DownloadBean.DOWNLOAD_FAILED);
        taskPackageBean.setDownloadBean(downloadBean);
        executeBiz.getDownloadManager().setDownloading(false);
        refreshRow(adapter);
    }

    /** The callbacks come on the download thread. */
    private void refreshRow(final IAdapter adapter) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshListView();
            }
        });
    }

    private void checkAndSubmit() {
        executeBiz.getRequestBiz().checkSubmitTaskPackage(taskPid, new ResponseListener<CheckSubmitTaskPackageBean>() {
            @Override
            public void onFinish(List<CheckSubmitTaskPackageBean> list, Object o) {
                if (list == null || list.isEmpty() || list.get(0) == null) {
                    return;
                }
                CheckSubmitTaskPackageBean bean = list.get(0);
                if (bean.isCanSubmit() != 0) {
                    showMessage("当前任务包暂不能提交审核，完成率"
                            + FormatUtil.formatDoubleDecimal(bean.getFinishRate() * 100, 2, 4) + "%");
                    return;
                }
                String content = bean.isMissFile() == 1
                        ? "有" + bean.getFileMissCount() + "/" + bean.getFileTotalCount() + "个文件丢失，确认提交审核吗？"
                        : "提交后将不能继续执行该任务包，确认提交审核吗？";
                confirm(content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                        submit();
                    }
                });
            }

            @Override
            public void onError(ErrorBean errorBean, Object o) {
                showMessage(errorBean.getDescription());
            }
        }, null);
    }

    private void submit() {
        executeBiz.setmIsSubmittingPackage(true);
        executeBiz.getRequestBiz().submitTaskPackage(taskPid, taskClasses, new ResponseListener() {
            @Override
            public void onFinish(List list, Object o) {
                executeBiz.setmIsSubmittingPackage(false);
                refreshList();
            }

            @Override
            public void onError(ErrorBean errorBean, Object o) {
                executeBiz.setmIsSubmittingPackage(false);
                showMessage(errorBean.getDescription());
            }
        }, null);
    }

    private void checkAndDiscard() {
        executeBiz.getRequestBiz().checkDiscardToBeInBlackList(taskPid, new ResponseListener<BeInBlackListBean>() {
            @Override
            public void onFinish(List<BeInBlackListBean> list, Object o) {
                boolean inBlackList = list != null && !list.isEmpty() && list.get(0) != null && list.get(0).isInBlackList();
                confirm(inBlackList ? "丢弃后您将被列入黑名单，确认丢弃该任务包吗？" : "确认丢弃该任务包吗？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.dismiss();
                                discard();
                            }
                        });
            }

            @Override
            public void onError(ErrorBean errorBean, Object o) {
                showMessage(errorBean.getDescription());
            }
        }, null);
    }

    private void discard() {
        executeBiz.getRequestBiz().discardTaskPackage(taskPid, new ResponseListener() {
            @Override
            public void onFinish(List list, Object o) {
                refreshList();
            }

            @Override
            public void onError(ErrorBean errorBean, Object o) {
                showMessage(errorBean.getDescription());
            }
        }, null);
    }

    private void confirm(CharSequence content, View.OnClickListener onConfirm) {
        mDialog = CustomDialog.createDialogAndShow(mContext, "提示", content, "确定", onConfirm, "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
    }

    private void showMessage(CharSequence content) {
        mDialog = CustomDialog.createDialogAndShow(mContext, content, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /** The list reloads from the server (MyTaskPackagesFragment listens for this). */
    private void refreshList() {
        LocalBroadcastManager.getInstance(CEApplication.mContext)
                .sendBroadcast(new Intent(MyTaskPackagesFragment.BROAD_CAST_ACTION));
    }

    @Override
    public int getResId() {
        return R.layout.layout_mytask_execute_item;
    }
}
