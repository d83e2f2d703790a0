/*
 * Checks a server for a newer app version, asks the user whether to install it, then downloads the
 * package through a bound download service while polling its progress. One shared instance holds
 * all state: the context given to initData, the listener, the last server reply (description,
 * link, force flag), the flags and the dialogs. update or isNeedUpdate sends the request, and the
 * response callback either opens the confirmation dialog through downStart or reports to the
 * listener. Accepting leads to startDownloadService, whose connection callback submits
 * progressRunnable to the pool. unregister dismisses the dialogs, shuts the pool down, unbinds the
 * service and clears the context and listener.
 */
package com.autonavi.dvr.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.IDownloadProgressInterface;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.UpgradeBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.listener.CheckUpdateListener;
import com.autonavi.dvr.log.LogBiz;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.service.DownloadService;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.NamedThreadFactoryBuilder;

/**
 * 检测版本更新的工具类
 */
public class UpgradeUtils {

    static final LogBiz LOG_BIZ = new LogBiz("UpdateUtils");
    /**
     * app名字
     */
    private static final String APP_NAME = "CD.apk";
    /**
     * 退出程序的本地广播
     */
    public static final String LOCAL_BROAD_CAST_ABOUT_EXIT_APP = "local_broad_cast_about_exit_app";
    /**
     * apk的储存路径
     */
    private String installPath;
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 更新描述
     */
    String desc = "";
    /**
     * 应用在服务器上的下载路径
     */
    String apkUrl = "";
    /**
     * 是否为强制更新
     */
    boolean forceUpgrade = false;
    /**
     * 是否需要更新
     */
    boolean isNeedUpdateRet = false;
    /**
     * 是否为用户手动检查更新
     */
    boolean manualUpdate = false;
    /**
     * 是否需要更新
     */
    boolean isNeedUpdate = false;
    /**
     * 手动检查更新时展示的加载框
     */
    private ProgressDialog checkingUpgradeDialog;
    /**
     * 当前的检查更新是否完成
     */
    boolean updateComplete = false;


    /**
     * Two fixed threads with a queue of two slots; when both threads are busy and the queue is
     * full, the oldest queued task is dropped to admit the new one.
     */
    ThreadPoolExecutor threadPoolExecutor;
    ProgressDialog progressDialog;
    private ServiceConnection serviceConnection;
    /**
     * Application context used for bindService, kept so unregister unbinds from the same context
     * that bound.
     */
    private Context boundContext;

    private UpgradeUtils() {

    }

    /**
     * The holder class is initialised on first access, so every call returns the same instance.
     */
    public static synchronized UpgradeUtils getInstance() {
        return UpgradeUtilsHolder.INSTANCE;
    }

    static class UpgradeUtilsHolder {
        private static final UpgradeUtils INSTANCE = new UpgradeUtils();

        private UpgradeUtilsHolder() {
        }
    }

    /**
     * Must run before update, which passes mContext on to the request and dialogs; the pool is
     * built only while the field is null, so repeated calls reuse it until unregister clears it.
     */
    public void initData(Context context) {
        mContext = context;
        if (threadPoolExecutor == null) {
            ThreadFactory threadFactory = new NamedThreadFactoryBuilder().setName("UpgradeUtils_Thread").build();
            threadPoolExecutor = new ThreadPoolExecutor(2, 2, 0,
                    TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(2), threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
            threadPoolExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }

    }

    /**
     * Unlike unregister, this leaves the pool, the progress dialog and any service binding in
     * place.
     */
    public void clearContextAndListener() {
        mContext = null;
        listener = null;
        if (checkingUpgradeDialog != null) {
            checkingUpgradeDialog.dismiss();
            checkingUpgradeDialog = null;
        }
    }

    public void setManualUpdate(boolean isManualUpdate) {
        manualUpdate = isManualUpdate;
    }

    /**
     * 检测更新后的回调函数
     */
    CheckUpdateListener listener;

    /**
     * 关闭对话框，释放线程池、上下文和回调
     */
    public void unregister() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }
        if (checkingUpgradeDialog != null) {
            checkingUpgradeDialog.dismiss();
            checkingUpgradeDialog = null;
        }

        // Unbinds only if startDownloadService made a binding; both fields are reset either way so
        // a second call does nothing.
        if (serviceConnection != null && boundContext != null) {
            boundContext.unbindService(serviceConnection);
        }
        serviceConnection = null;
        boundContext = null;

        // getUpdateComplete reports false again until the next check finishes.
        updateComplete = false;
        mContext = null;
        listener = null;
    }


    /**
     * 回调接口
     */
    public void setListener(CheckUpdateListener listener) {
        this.listener = listener;
    }

    public boolean getUpdateComplete() {
        return updateComplete;
    }

    /**
     * 检测更新 检测更新前需要传入上下文对象
     */
    public void update() {
        // The version code is read from the application context, not from mContext.
        isNeedUpdateRet = isNeedUpdate("https://update.example/api/app/upgrade.do", getVersionCode(CEApplication.mContext),
                mContext);
    }

    /**
     * 检测更新 检测更新前需要传入上下文对象
     */
    public boolean isNeedUpdate(String url, int versionCode, Context context) {

        // The loading dialog is shown only for manual checks; both response callbacks dismiss it
        // through dismissDialog.
        if (manualUpdate) {
            checkingUpgradeDialog = UIUtils.createLoadingDialog(context, R.string.check_update);
            checkingUpgradeDialog.show();
        }

        RequestBiz biz = new RequestBiz(context);
        biz.getAPPVersionInfo(new ResponseListener<UpgradeBean>() {
            @Override
            public void onError(ErrorBean error, Object args) {
                // Clears every flag first; a null error while a network exists is taken as "no
                // update" and, for manual checks, reported as up to date and marked complete. Any
                // other case shows the error's description or a network-error fallback, and the
                // listener is not called here.
                isNeedUpdate = false;
                isNeedUpdateRet = false;
                updateComplete = false;
                dismissDialog();
                if (NetUtil.hasNetwork(CEApplication.mContext) && error == null) {
                    if (manualUpdate) {
                        updateComplete = true;
                        UIUtils.showToastShort(context, "您的软件是最新版本，无需更新");
                    }

                } else {
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext,
                            error == null || error.getDescription() == null ? "网络异常" : error.getDescription());
                }
            }

            @Override
            public void onFinish(List<UpgradeBean> upgradeBeans, Object args) {
                // Only the first bean is used; with an empty list ver stays 0, so the reply never
                // counts as an update. Example: server 12 against local 11 sets both flags true,
                // while 11 against 11 sets them false.
                int ver = 0;
                if (upgradeBeans.size() > 0) {
                    ver = upgradeBeans.get(0).getVer();
                    apkUrl = upgradeBeans.get(0).getMyAppLink();
                    desc = upgradeBeans.get(0).getDesc();
                    forceUpgrade = upgradeBeans.get(0).getForceUpgrade() == 1;
                }
                //当前应用的版本号
                int localVersionCode = versionCode;
                //服务器版本号更高时需要更新
                if (!(ver > localVersionCode)) {
                    isNeedUpdate = false;
                    isNeedUpdateRet = false;
                } else {
                    isNeedUpdate = true;
                    isNeedUpdateRet = true;
                }
                //判断正在获取检查最新版本信息的 ProgressDialog 是否显示，如果有就隐藏掉
                if (manualUpdate) {
                    dismissDialog();
                }
                updateComplete = true;
                // A local code of 0 means getVersionCode failed, so no dialog is shown and the
                // listener gets isNeedUpdate as computed.
                if (isNeedUpdateRet && versionCode != 0) {
                    //向用户弹出提示框，获得用户的响应
                    downStart(context);
                } else {
                    if (listener != null) {
                        listener.checkResult(isNeedUpdate, false, forceUpgrade);
                    }
                    if (manualUpdate) {
                        UIUtils.showToastShort(context, "您的软件是最新版本，无需更新");
                    }
                }
            }
        }, null);
        // Returns the flag as it stands when getAPPVersionInfo returns; the callbacks overwrite it
        // whenever they run.
        return isNeedUpdateRet;
    }

    public boolean isNeedForceUpdate() {
        return forceUpgrade;
    }

    /**
     * 如果检查更新的加载框正在显示就关闭
     */
    final void dismissDialog() {
        // Only hides the dialog; the field keeps its reference until unregister or
        // clearContextAndListener.
        if (checkingUpgradeDialog != null && checkingUpgradeDialog.isShowing()) {
            checkingUpgradeDialog.dismiss();
        }
    }

    /**
     * 获得当前应用的版本号
     *
     * @param context 上下文
     * @return 应用版本号
     */
    private int getVersionCode(Context context) {
        // Returns 0 after a toast when the package lookup fails, which isNeedUpdate treats as an
        // unknown version.
        PackageManager manager = context.getPackageManager();
        try {
            // 获取PackageInfo实例
            // 0表示基本信息，还能获取很多其他种类的信息
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // 获得版本号;
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 找不到包信息时出现异常
            e.printStackTrace();
            UIUtils.showToastShort(context, "无法获取版本信息");
            return 0;
        }
    }

    /**
     * 显示版本更新对话框
     *
     * @param context 上下文
     */
    final void downStart(final Context context) {
        int bodyId;
        int cloBt;
        // A forced upgrade uses the forced wording and a close button, otherwise a cancel button;
        // a non-empty server description replaces the default body text.
        if (forceUpgrade) {
            bodyId = R.string.force_update_alert;
            cloBt = R.string.close;
        } else {
            bodyId = R.string.update_alert;
            cloBt = R.string.cancel;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(TextUtils.isEmpty(desc) ? context.getText(bodyId).toString() : desc);
            // 设置标题
            builder.setTitle(R.string.update_title);
            // 设置按钮
            builder.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The package goes to RoadData under external storage when it is mounted,
                    // otherwise to the app-private RoadData directory.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        String apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RoadData";
                        startDownloadService(context, APP_NAME, apkDir);
                    } else {
                        File file = context.getDir("RoadData", Context.MODE_PRIVATE);
                        String aa = file.getPath();
                        startDownloadService(context, APP_NAME, aa);
                    }
                }
            });
            builder.setNegativeButton(context.getText(cloBt).toString(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining is reported to the listener only for a forced upgrade; declining
                    // an optional one reports nothing.
                    if (listener != null && forceUpgrade) {
                        listener.checkResult(isNeedUpdate, false, forceUpgrade);
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog cannot be dismissed with the back key, so one of the two buttons must be
            // chosen.
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void startDownloadService(Context context, String apkName, String updateDir) {

        LOG_BIZ.i("启动下载服务，apkUrl = " + apkUrl + "updateDir" + installPath);

        // Built on mContext, not the context argument; its range is 0 to 100, matching the values
        // progressRunnable reads.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle("正在下载...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);

        installPath = updateDir;
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("titleId", R.string.app_name);
        intent.putExtra("apkname", apkName);
        intent.putExtra("apkUrl", apkUrl);
        intent.putExtra("updateDir", installPath);

        // On connect, stores the binder proxy and starts polling, building a new pool if
        // unregister has cleared it. On disconnect, while a pool exists, the download is treated
        // as failed: the pool is shut down, a toast shown and the listener notified.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                iDownloadProgressInterface = IDownloadProgressInterface.Stub.asInterface(iBinder);
                if (threadPoolExecutor != null) {
                    threadPoolExecutor.submit(progressRunnable);
                } else {
                    ThreadFactory threadFactory = new NamedThreadFactoryBuilder().setName("UpgradeUtils_Thread").build();
                    threadPoolExecutor = new ThreadPoolExecutor(2, 2, 0,
                            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(2), threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
                    threadPoolExecutor.submit(progressRunnable);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                if (threadPoolExecutor != null) {
                    threadPoolExecutor.shutdown();
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "遗憾，下载失败");
                    if (listener != null) {
                        listener.checkResult(isNeedUpdate, false, forceUpgrade);
                    }
                }

                LOG_BIZ.i("onServiceDisconnected");
            }
        };

        // Binding supplies the progress interface; startService keeps the service running on its
        // own even after unbinding.
        boundContext = mContext.getApplicationContext();
        boundContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);

        progressDialog.show();
    }

    IDownloadProgressInterface iDownloadProgressInterface;

    /**
     * Polls the service with no pause until it reports 100 or more or the remote call fails, then
     * dismisses the dialog and notifies the listener. It runs on a pool thread and reads
     * iDownloadProgressInterface, which is set only once the service connects.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {

            int progress = 0;
            while (true) {
                try {

                    progress = iDownloadProgressInterface.getDownloadProgress();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    break;
                }
                // A reading lower than the one shown is ignored: shown 40, read 35 leaves 40; read
                // 60 moves the bar to 60.
                if (progress - progressDialog.getProgress() >= 0) {
                    progressDialog.setProgress(progress);
                }

                if (progress >= 100) {
                    break;
                }
            }
            progressDialog.dismiss();

            if (listener != null) {
                listener.checkResult(isNeedUpdate, false, forceUpgrade);
            }

        }
    };
}
