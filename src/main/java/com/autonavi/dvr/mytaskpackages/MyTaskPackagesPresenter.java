/*
 * Drives a fragment that shows two paged lists of task packages, unexecuted (type 0) and executed
 * (type 1). It also shows execution progress, the next check time and an unread invalid-image
 * count. initData builds the collaborators and adapters and hooks pull-to-refresh, then loads the
 * unread count and the first page. Refresh resets the shared page field to 1 and load more raises
 * it, and both go through getMyTaskPackagesAndUpdateView, which reads page and refreshType when it
 * builds the request. Unexecuted results go to a small background pool that attaches local
 * unuploaded sizes, merges pages and deletes road-network files, offline records and tracks of
 * packages no longer executing, then republishes the list on the UI thread. Executed results
 * update their adapter directly in the response callback.
 */
package com.autonavi.dvr.mytaskpackages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.autonavi.common.log.Logger;
import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.CommonProblemActivity;
import com.autonavi.dvr.activity.ExecuteProgressActivity;
import com.autonavi.dvr.activity.ReviewFailedActivity;
import com.autonavi.dvr.bean.DownloadBean;
import com.autonavi.dvr.bean.NextCheckTime;
import com.autonavi.dvr.bean.UnreadImageCount;
import com.autonavi.dvr.bean.taskpackage.TaskPackageBean;
import com.autonavi.dvr.bean.user.ExecuteProgressBean;
import com.autonavi.dvr.biz.TaskPackageBiz;
import com.autonavi.dvr.biz.UserLoginDevice;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.control.TaskDataBiz;
import com.autonavi.dvr.mytaskpackages.upload.SerializableMap;
import com.autonavi.dvr.mytaskpackages.upload.TrackUploadActivity;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.persistence.wrapper.CommonWrapper;
import com.autonavi.dvr.persistence.wrapper.DataManager;
import com.autonavi.dvr.rebuild.msg.MsgBoxer;
import com.autonavi.dvr.service.PackageRoadNetworkDownload;
import com.autonavi.dvr.utils.DateUtil;
import com.autonavi.dvr.utils.FileUtil;
import com.autonavi.dvr.utils.FileUtils;
import com.autonavi.dvr.utils.NetUtil;
import com.autonavi.dvr.utils.RootCheckUtils;
import com.autonavi.dvr.utils.UIUtils;
import com.autonavi.dvr.utils.Utils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Also serves as the click listener; onClick dispatches on view id to the delay, progress,
 * tab-switch, review, upload and help actions.
 */
public class MyTaskPackagesPresenter extends AbstractPresenter<MyTaskPackagesFragment> implements View.OnClickListener {

    /**
     * Set in initData; clicks and callbacks that toast or read preferences rely on initData having
     * run first.
     */
    Context applicationContext;
    /**
     * Holds the latest progress from getExecuteProgress and is passed to ExecuteProgressActivity
     * on the look-up-progress click; it stays null until a response arrives with a non-null first
     * element.
     */
    ExecuteProgressBean mExecuteProgressBean; //执行进度
    /**
     * Created in initData and shared by the delay-check, progress and list requests.
     */
    RequestBiz requestBiz;

    /**
     * True until an executed-list response brings data; while true, opening the executed tab
     * reloads its page 1, and afterwards the tab just shows the list already held.
     */
    boolean mIsFirstLoadFinished = true;

    /**
     * Used only to end the refresh and load-more animations when RootCheckUtils.allowAction
     * refuses a fetch.
     */
    private TaskPackagesHandler taskPackagesHandler;
    private TaskPackageBiz taskPackageBiz;

    /**
     * Load more: the new page is appended to the current list.
     */
    public static final int REFRESH_UP = 10;
    /**
     * Pull-down refresh: the new page replaces the current list.
     */
    public static final int REFRESH_DOWN = 11;

    /**
     * Each request asks for at most five packages per page.
     */
    private static final int PAGE_SIZE = 5;

    private CommonWrapper commonWrapper;

    private TaskDataBiz taskDataBiz;

    /**
     * Set by initData and cleared by the first fetch, so the very first load is never held back by
     * RootCheckUtils.allowAction.
     */
    private boolean first;

    /**
     * 未执行包adapter
     */
    MyTaskPackagesAdapter mAdapterUnfinished;
    /**
     * 已执行包adapter
     */
    MyTaskPackagesAdapter mAdapterFinished;
    /**
     * 未执行包
     */
    List<TaskPackageBean> mListUnfinished = new ArrayList<>();
    /**
     * 已执行包
     */
    List<TaskPackageBean> mListFinished = new ArrayList<>();

    /**
     * 后台处理未执行包列表
     */
    ExtExecutor executorService =
            new ExtExecutor(2,
                    2, new LinkedBlockingQueue<Runnable>(2),
                    new ThreadPoolExecutor.DiscardPolicy());
    /**
     * One-based page index shared by both lists; load more raises it by one, refresh and
     * onFinishClick reset it to 1, and a failed load more lowers it again.
     */
    int page = 1;
    /**
     * Read both when the request is built and later, inside the background task and callbacks, so
     * a newer refresh can change which branch an older response takes.
     */
    int refreshType = REFRESH_DOWN;

    /**
     * 已执行包加载更多相关
     */
    public LoadMoreStatus loadMoreStatusFinished;

    /**
     * 未执行包加载更多相关
     */
    public LoadMoreStatus loadMoreStatusUnFinished;

    /**
     * Per-list record of whether more pages may be loaded, kept apart for each list since they
     * share one refresh layout.
     */
    public static class LoadMoreStatus {
        /**
         * Set whenever a request returns at least one package.
         */
        public static final int LOAD_MORE_NORMAL = 0; //加载更多初始状态
        /**
         * Set when a load more returns nothing, meaning the last page was reached.
         */
        public static final int LOAD_MORE_FINISHED = 1; //加载更多完成
        /**
         * Set when a pull-down refresh returns nothing, meaning the list is empty.
         */
        public static final int NON_LOAD_MORE = 2;
        private int status;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    static final Logger log = Logger.getLogger("MyTaskPackagesPresenter");

    public MyTaskPackagesPresenter(MyTaskPackagesFragment page) {
        super(page);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
    }

    /**
     * Must run before any other method here, since it creates the handler, helpers, adapters and
     * status holders that every later path uses.
     */
    public void initData() {
        first = true;
        page = 1;
        applicationContext = mPage.getActivity().getApplicationContext();
        loadMoreStatusFinished = new LoadMoreStatus();
        loadMoreStatusUnFinished = new LoadMoreStatus();
        taskPackagesHandler = new TaskPackagesHandler(mPage);
        commonWrapper = DataManager.getInstance(applicationContext).getCommonWrapper();
        requestBiz = new RequestBiz(applicationContext);
        taskPackageBiz = new TaskPackageBiz(applicationContext);
        taskDataBiz = new TaskDataBiz(applicationContext);
        // Each adapter wraps a list field itself, so clearing and refilling that list and calling
        // notifyDataSetChanged is how new data reaches the screen.
        mAdapterUnfinished = new MyTaskPackagesAdapter(mPage.getContext(), mListUnfinished);
        mAdapterFinished = new MyTaskPackagesAdapter(mPage.getContext(), mListFinished);
        // The list view starts on the unexecuted adapter.
        mPage.innerListView.setAdapter(mAdapterUnfinished);
        mPage.smartRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load more asks for the next page of whichever list is showing, for example page
                // 2 becomes page 3.
                page = page + 1;
                refreshType = REFRESH_UP;
                getMyTaskPackagesAndUpdateView(mPage.isUnfinished());
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh starts over at page 1 so the response replaces the list instead of being
                // appended.
                page = 1;
                refreshType = REFRESH_DOWN;
                getMyTaskPackagesAndUpdateView(mPage.isUnfinished());
            }


        });
        // Both adapters get a listener that lowers the stored unread invalid-image count when
        // images are read.
        mAdapterUnfinished.setmMyTaskFragmentListener(new MyTaskFragmentListener());
        mAdapterFinished.setmMyTaskFragmentListener(new MyTaskFragmentListener());
        //已读需要实时发生变化
        getUnreadImageCount();
        // The first fetch for the visible list; first is still true, so the RootCheckUtils gate is
        // skipped.
        getMyTaskPackagesAndUpdateView(mPage.isUnfinished());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_delay_check_time:/* 延期检测时间 */
                /* 统计 */
                MobclickAgent.onEvent(applicationContext, "MyTaskFragmentPresenter_btn_delay_check_time");
                // On success the first returned NextCheckTime is formatted and shown; an empty
                // result or a null first element returns silently.
                requestBiz.delayCheckTime(new ResponseListener<NextCheckTime>() {
                    @Override
                    public void onFinish(List<NextCheckTime> list, Object o) {
                        if (list == null || list.isEmpty() || list.get(0) == null) {
                            return;
                        }
                        UIUtils.showToast(applicationContext, "延期成功");
                        mPage.tvCheckTimeSetText(
                                DateUtil.formatDateToLastDay24Hour(list.get(0).getNextCheckTime()));
                    }

                    @Override
                    public void onError(ErrorBean errorBean, Object o) {
                        // A failed request shows the server's description as a toast and logs it.
                        UIUtils.showToast(applicationContext, errorBean.getDescription());
                        log.i("请求延期检测时间失败：" + errorBean.getDescription());
                    }
                }, null);
                break;
            case R.id.btn_look_up_progress: /* 查看进度 */
                /* 统计 */
                MobclickAgent.onEvent(applicationContext, "MyTaskFragmentPresenter_btn_look_up_progress");
                // The button's tag is read as an int; a null or 0 tag means no progress to show,
                // otherwise the last fetched progress bean is opened.
                if (mPage.getmBtnLookUpProgress().getTag() == null || ((int) mPage.getmBtnLookUpProgress().getTag()) == 0) {
                    UIUtils.showToast(applicationContext, "暂无进度");
                } else {
                    intent = new Intent(mPage.getActivity(), ExecuteProgressActivity.class);
                    intent.putExtra("EXECUTE_PROGRESS_KEY", mExecuteProgressBean);
                    mPage.getActivity().startActivity(intent);
                }
                break;
            case R.id.unfinished: //未执行
                // Both the tab view and its surrounding layout switch to the unexecuted list; only
                // the layout click is counted in analytics.
                mPage.showUnfinishedTasks(true);
                break;
            case R.id.layout_unfinished:
                /* 统计 */
                MobclickAgent.onEvent(applicationContext, "MyTaskFragmentPresenter_layout_unfinished");
                mPage.showUnfinishedTasks(true);
                break;
            case R.id.finished: //已执行
                onFinishClick();
                break;
            case R.id.layout_finished:
                MobclickAgent.onEvent(applicationContext, "MyTaskFragmentPresenter_layout_finished");
                onFinishClick();
                break;
            case R.id.iv_reward_rule: /* 看看 */
                /* 统计 */
                MobclickAgent.onEvent(applicationContext, "MyTaskFragmentPresenter_iv_reward_rule");
                intent = new Intent(mPage.getActivity(), CommonProblemActivity.class);
                mPage.getActivity().startActivity(intent);
                break;
            case R.id.btn_invalid_image: //未读无效图片
            case R.id.btn_unread_image:
                // Without a network nothing is reset or opened.
                if (!NetUtil.hasNetwork(applicationContext)) {
                    UIUtils.showToast(applicationContext, "没有网络");
                    return;
                }
                // The stored unread count is zeroed and the main activity told through MsgBoxer
                // before the review screen opens, so the badge clears at once.
                SharedPreferencesUtil.putIntValue("invalidImageCount", 0);
                mPage.setUnreadImageText();
                MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN_ACTIVITY,
                        MsgBoxer.COMMAND.READ_INVALID_IMAGE, 0, 0, null);
                intent = new Intent(mPage.getActivity(), ReviewFailedActivity.class);
                // -1 is the same package id that getUnreadImageCount sends.
                intent.putExtra("taskPackageId", -1);
                mPage.getActivity().startActivity(intent);
                break;
            case R.id.btn_upload: //上报数据
                //跳转到数据上传页面
                List<TaskPackageBean> list2 = getExecutiveTaskPackages(mListUnfinished);
                Map<String, String> map = new HashMap<>(list2.size());

                for (TaskPackageBean b : list2) {
                    if (b != null) {
                        map.put("" + b.getId(), "" + b.getTaskClasses());
                    }
                }
                SerializableMap serializableMap = new SerializableMap();
                serializableMap.setTaskClassMap(map);
                intent = new Intent(mPage.getContext(), TrackUploadActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("map", serializableMap);
                intent.putExtras(bundle);
                // The map travels as a Serializable wrapper in the intent extras under the key
                // "map".
                mPage.startActivity(intent);
                break;
            default:
                break;
        }
    }

    //已执行点击事件
    private void onFinishClick() {
        // The executed list is fetched only on the first visit; later visits show what was loaded
        // before.
        mPage.showUnfinishedTasks(false);
        if (mIsFirstLoadFinished) {
            page = 1;
            getMyTaskPackagesAndUpdateView(false);
        }
    }

    //得到未读无效图片
    private void getUnreadImageCount() {
        // Asks for the unread count of all packages with id -1; on success the count is stored
        // under invalidImageCount and the label is redrawn from it.
        new RequestBiz(mPage.getContext()).getUnreadImageCount(-1
                , new ResponseListener() {
                    @Override
                    public void onFinish(List list, Object o) {
                        UnreadImageCount unreadImageCount = list.isEmpty() ? null : (UnreadImageCount) list.get(0);
                        // An empty or null result leaves the stored count as it was but still
                        // refreshes the label.
                        if (unreadImageCount != null) {
                            SharedPreferencesUtil.putIntValue("invalidImageCount"
                                    , unreadImageCount.getUserUnreadCount());
                        }
                        mPage.setUnreadImageText();
                    }

                    @Override
                    public void onError(ErrorBean errorBean, Object o) {
                        // A failed request is only logged; the stored count and label stay as they
                        // were.
                        log.e("getUnreadImageCount error," + errorBean.getDescription());
                    }
                }, null);
    }

    /**
     * Fetches one page of the chosen list and routes the result. The type (0 unexecuted, 1
     * executed) is passed as the request tag and comes back as o, which the callbacks cast to int
     * to choose a branch.
     */
    public void getMyTaskPackagesAndUpdateView(boolean unfinished) {
        // After the first load, a refusal from RootCheckUtils.allowAction only stops the refresh
        // animations, and no request is sent.
        if (!first && !RootCheckUtils.allowAction()) {
            taskPackagesHandler.sendEmptyMessage(0);
            return;
        }
        first = false;
        int type;
        if (!unfinished) type = 1;
        else type = 0;

        // page and PAGE_SIZE pick the slice, and the boolean is true only for a pull-down refresh.
        taskPackageBiz.getTaskPackages(type, page
                , PAGE_SIZE, refreshType == REFRESH_DOWN, new ResponseListener<TaskPackageBean>() {
                    @Override
                    public void onFinish(List<TaskPackageBean> list, Object o) {
                        // Any data re-enables load more and resets that list's status to normal,
                        // undoing an earlier finished or empty state.
                        if (list != null && list.size() > 0) {
                            mPage.smartRefreshLayout.setLoadmoreFinished(false);
                            mPage.smartRefreshLayout.setEnableLoadmore(true);
                            if (type == 0)
                                loadMoreStatusUnFinished.setStatus(LoadMoreStatus.LOAD_MORE_NORMAL);
                            else
                                loadMoreStatusFinished.setStatus(LoadMoreStatus.LOAD_MORE_NORMAL);

                            /* 0 -- 未执行列表 */
                            if (((int) o) == 0) {
                                // The unexecuted branch runs on the pool because it queries the
                                // database and deletes files. The pool is built with two threads,
                                // a queue of two and DiscardPolicy, the arguments a
                                // ThreadPoolExecutor takes, so a burst of responses beyond that
                                // capacity is dropped.
                                executorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Locking on mListUnfinished keeps two pool threads from
                                        // merging and cleaning the same list at the same time.
                                        synchronized (mListUnfinished) {


                                            //查询本地数据
                                            final String username = SharedPreferencesUtil.getUserName("userinfo_username");
                                            // Each bean gets its local unuploaded size in MB for
                                            // the current user before any list is built.
                                            for (TaskPackageBean bean : list) {
                                                double unuploadFilesSize = getUnuploadFilesSize(bean.getId() + "", username);
                                                bean.setUnUploadFilesSize(unuploadFilesSize);
                                            }
                                            //如果是上拉，合并未执行的tp
                                            List<TaskPackageBean> taskPackages;

                                            // Load more builds a new list of the packages already
                                            // shown plus the new page, for example 5 + 5 = 10,
                                            // because refreshUnFinishedAdapter replaces the whole
                                            // list.
                                            if (refreshType == REFRESH_UP) {
                                                taskPackages = new ArrayList<>();
                                                taskPackages.addAll(mListUnfinished);
                                                taskPackages.addAll(list);
                                            } else {
                                                taskPackages = list;
                                            }

                                            //非执行tp
                                            List<Long> nonExecutivePackageIdList = getNonExecutivePackageIds(taskPackages);
                                            // Copied into a primitive array for the delete calls
                                            // that take long[].
                                            long[] nonExecutivePackageIds = new long[nonExecutivePackageIdList.size()];
                                            for (int i = 0; i < nonExecutivePackageIdList.size(); i++) {
                                                nonExecutivePackageIds[i] = nonExecutivePackageIdList.get(i).longValue();
                                            }

                                            //执行tp
                                            List<TaskPackageBean> executiveTaskPackages = getExecutiveTaskPackages(taskPackages);
                                            long[] executiveTaskPackageIds = new long[executiveTaskPackages.size()];
                                            for (int i = 0; i < executiveTaskPackages.size(); i++) {
                                                TaskPackageBean taskPackageBean = executiveTaskPackages.get(i);
                                                if (taskPackageBean != null) {
                                                    executiveTaskPackageIds[i] = taskPackageBean.getId();
                                                }
                                            }

                                            //处理非执行tp的tp路网 - 删除下载未下载完的tp路网文件
                                            deletePackageRoadNetworkDirtyData(nonExecutivePackageIdList,executiveTaskPackages);

                                            //处理下载中、列入任务包的tp的路网
                                            dealWithPackageRoadNetworkStatus(executiveTaskPackages);

                                            //对未执行列表里的 tp 的离线数据 进行删除处理
                                            deleteOfflineData(nonExecutivePackageIds, executiveTaskPackageIds, nonExecutivePackageIdList, taskPackages);

                                            //有网
                                            if (Utils.isNetworkAvailable()) {
                                                //拿到执行进度
                                                requestBiz.getExecuteProgress(new ResponseListener<ExecuteProgressBean>() {
                                                    // The progress response is handled separately from
                                                    // the list and only sets the risk badge, the check
                                                    // time and the delay button.
                                                    @Override
                                                    public void onFinish(List<ExecuteProgressBean> list, Object o) {
                                                        // A non-empty list with a non-null first element
                                                        // fills the progress views; anything else shows the
                                                        // "not started" state with a disabled delay button.
                                                        if (list.size() > 0 && list.get(0) != null) {
                                                            mExecuteProgressBean = list.get(0);
                                                            //字体颜色
                                                            switch (mExecuteProgressBean.getRiskLevel()) {
                                                                // Risk levels 0, 1 and 2 map to their icon and text
                                                                // color; any other level shows no icon (resource 0)
                                                                // and white text.
                                                                case 0:
                                                                    mPage.updateRiskResAndColor(R.drawable.ic_exe_progress_normal,
                                                                            Color.WHITE);
                                                                    break;
                                                                case 1:
                                                                    mPage.updateRiskResAndColor(R.drawable.ic_exe_progress_slow,
                                                                            Color.parseColor("#EFFF79"));
                                                                    break;
                                                                case 2:
                                                                    mPage.updateRiskResAndColor(R.drawable.ic_exe_progress_problem,
                                                                            Color.parseColor("#FFB38A"));
                                                                    break;
                                                                default:
                                                                    mPage.updateRiskResAndColor(0, Color.WHITE);
                                                                    break;
                                                            }
                                                            // The 1 and 0 passed here and in the null branch
                                                            // mark whether progress exists; the look-up-progress
                                                            // click tests its button tag for a zero or non-zero
                                                            // value.
                                                            mPage.updateViewForTaskPackageBeanArrayNotNull(
                                                                    mExecuteProgressBean.getRiskLevelDesc(),
                                                                    DateUtil.formatDateToLastDay24Hour(mExecuteProgressBean.getNextCheckTime())
                                                                    , 1, true,
                                                                    R.drawable.shape_button_delay_check_time);
                                                        } else { //当对象为空时，界面显示检测未开始
                                                            mPage.updateViewForTaskPackageBeanArrayNull(
                                                                    R.drawable.ic_exe_progress_normal, Color.WHITE,
                                                                    "检测未开始", "暂无", 0, true,
                                                                    R.drawable.shape_button_delay_check_time_disable);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ErrorBean errorBean, Object o) {
                                                        // A progress failure is only logged and leaves the
                                                        // progress views unchanged.
                                                        log.i("获取执行进度出错：" + errorBean.getDescription());
                                                    }
                                                }, null);
                                                // Runs right after the progress request is sent,
                                                // without waiting for its reply; offline data of
                                                // executing platform packages is checked before the
                                                // list is shown.
                                                updateExecutiveTaskPackageLogic(taskPackages);
                                                // The merged list is what appears, so load more
                                                // keeps the earlier pages on screen.
                                                refreshUnFinishedAdapter(taskPackages);

                                                //尝试上传行驶日志文件
                                                UserLoginDevice.uploadTrackFilesName();
                                            } else {
                                                // Without a network only the page just fetched is
                                                // shown, unmerged, and the offline update and
                                                // track-file upload are skipped.
                                                refreshUnFinishedAdapter(list);
                                            }
                                        }
                                    }
                                });
                            } else {
                                // The executed branch runs on the callback's own thread, with no
                                // pool and no lock.
                                for (TaskPackageBean bean : list) {
                                    final String username = SharedPreferencesUtil.getUserName("userinfo_username");
                                    double unuploadFilesSize = getUnuploadFilesSize(bean.getId() + "", username);
                                    bean.setUnUploadFilesSize(unuploadFilesSize);
                                }
                                // Hands the type (1 here) to the fragment.
                                mPage.sendMsgToPage((int) o);
                                // Refresh replaces the executed list and load more appends to it.
                                if (refreshType == REFRESH_DOWN) {
                                    mListFinished.clear();
                                    mListFinished.addAll(list);
                                    mAdapterFinished.notifyDataSetChanged();
                                } else {
                                    mListFinished.addAll(list);
                                    mAdapterFinished.notifyDataSetChanged();
                                    /*
                                        上滑刷新后显示箭头提示
                                     */
                                    mPage.innerListView.smoothScrollBy(50, 200);
                                }
                                //TODO 防止出现脏数据
                                long[] ids = new long[list.size()];
                                // Offline locks are deleted for every package on this executed
                                // page.
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = list.get(i).getId();
                                }
                                DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                                        .deleteOffLineLocks(ids);

                            }
                            // Only an executed-list response with data marks the executed tab as
                            // loaded, so an empty first load is retried on the next visit.
                            if ((int) o == 1)
                                mIsFirstLoadFinished = false;
                        } else { //无数据
                            // No data: after a refresh the list is empty and load more is turned
                            // off, and after a load more the last page was reached and load more
                            // is marked finished.
                            if (refreshType == REFRESH_DOWN) {
                                mPage.smartRefreshLayout.setEnableLoadmore(false);
                                if (type == 0)
                                    loadMoreStatusUnFinished.setStatus(LoadMoreStatus.NON_LOAD_MORE);
                                else
                                    loadMoreStatusFinished.setStatus(LoadMoreStatus.NON_LOAD_MORE);
                            } else {
                                mPage.smartRefreshLayout.setLoadmoreFinished(true);
                                if (type == 0)
                                    loadMoreStatusUnFinished.setStatus(LoadMoreStatus.LOAD_MORE_FINISHED);
                                else
                                    loadMoreStatusFinished.setStatus(LoadMoreStatus.LOAD_MORE_FINISHED);
                            }
                            // With no data the refresh animations are stopped here; for unexecuted
                            // data refreshUnFinishedAdapter stops them.
                            mPage.finishAllRefresh();
                        }
                    }

                    @Override
                    public void onError(ErrorBean errorBean, Object o) {
                        // Whichever list failed, the cleanup below runs on the unexecuted list
                        // currently held, so local files and records still track the last known
                        // statuses.
                        Log.i("TAG", "onError: " + errorBean.toString());
                        Utils.showGlobalToast(applicationContext, errorBean.getDescription());
                        // A failed load more is asked for again by the next one.
                        if (refreshType == REFRESH_UP) page = page - 1;
                        mPage.sendMsgToPage((int) o);
                        //对未执行列表里的 tp 的离线数据 进行删除处理

                        //处理非执行tp的tp路网
                        //非执行tp
                        List<Long> nonExecutivePackageIdList1 = getNonExecutivePackageIds(mListUnfinished);
                        // Same non-executing id array as the success path builds, taken from
                        // mListUnfinished.
                        long[] nonExecutivePackageIds1 = new long[nonExecutivePackageIdList1.size()];
                        for (int i = 0; i < nonExecutivePackageIdList1.size(); i++) {
                            nonExecutivePackageIds1[i] = nonExecutivePackageIdList1.get(i).longValue();
                        }

                        // Executing packages keep their .dat file; only their temporary download
                        // files are cleared.
                        List<TaskPackageBean> executiveTaskPackages1 = getExecutiveTaskPackages(mListUnfinished);
                        deletePackageRoadNetworkDirtyData(nonExecutivePackageIdList1, executiveTaskPackages1);

                        //处理下载中、列入任务包的tp的路网
                        dealWithPackageRoadNetworkStatus(executiveTaskPackages1);

                        //执行tp
                        long[] executiveTaskPackageIds1 = new long[executiveTaskPackages1.size()];
                        for (int i = 0; i < executiveTaskPackages1.size(); i++) {
                            TaskPackageBean taskPackageBean = executiveTaskPackages1.get(i);
                            if (taskPackageBean != null) {
                                executiveTaskPackageIds1[i] = taskPackageBean.getId();
                            }
                        }

                        // Runs the same offline-data deletion as the success path, with the held
                        // list instead of a fresh one.
                        deleteOfflineData(nonExecutivePackageIds1, executiveTaskPackageIds1, nonExecutivePackageIdList1, mListUnfinished);
                    }
                }, type);
    }

    /**
     * 删除不符合业务条件的tp的临时下载路网文件， <br>
     * 如果不需处理，传 null <br>
     *
     * @param nonExecutivePackages 非执行列表
     * @param executivePackages 执行列表
     */
    final void deletePackageRoadNetworkDirtyData(List<Long> nonExecutivePackages, List<TaskPackageBean> executivePackages) {
        // A null non-executing list returns at once, so the executing packages are not cleaned
        // either.
        if (nonExecutivePackages == null) {
            return;
        }
        // Every non-executing package loses all road-network files: the .download, .zip and .deal
        // files under SAVE_FILE_PATH and the p<id>.dat file in the road database folder.
        for (long id : nonExecutivePackages) {
            //下载文件
            FileUtils.deleteFile(CEConstant.SAVE_FILE_PATH + id + ".download");
            //压缩文件
            FileUtils.deleteFile(CEConstant.SAVE_FILE_PATH + id + ".zip");
            //deal
            FileUtils.deleteFile(CEConstant.SAVE_FILE_PATH + id + ".deal");
            //dat
            FileUtils.deleteFile(FileUtil.getDBRoadPath(CEApplication.mContext) + "p" + id + ".dat");
        }

        // Executing packages keep their .dat road network; only their temporary files are removed.
        if (executivePackages == null) {
            return;
        }
        // The package the download manager is working on keeps its temporary files so an active
        // download is not cut off.
        PackageRoadNetworkDownload manager = ExecuteBiz.getInstance().getDownloadManager();
        //正在下载的tp保留其文件
        if (manager != null) {
            long downloadingId = manager.getTaskPid();
            for (TaskPackageBean bean : executivePackages) {
                long id = bean.getId();
                if (id != downloadingId) {
                    deleteedundancyFile(id);
                }
            }
        } else {
            for (TaskPackageBean bean : executivePackages) {
                deleteedundancyFile(bean.getId());
            }
        }
    }

    /**
     * 删除不需要的文件
     *
     * @param id     pid
     * @param suffix 文件后缀
     */
    private void deleteFile(long id, String suffix) {
        // Builds the path as SAVE_FILE_PATH + id + suffix, for example id 42 with ".zip" gives
        // SAVE_FILE_PATH + "42.zip".
        FileUtils.deleteFile(CEConstant.SAVE_FILE_PATH + id + suffix);
    }

    /**
     * Removes the three temporary download files of one package and leaves its .dat file alone.
     */
    private void deleteedundancyFile(long id) {
        deleteFile(id, ".download");
        deleteFile(id, ".zip");
        deleteFile(id, ".deal");
    }

    /**
     * 根据本地文件更新执行包的路网下载状态：
     * 有.dat 为下载完成，不是正在下载的则为未开始下载
     */
    final void dealWithPackageRoadNetworkStatus(List<TaskPackageBean> executivePackages) {
        // Marks each executing package's download state from local files: 1 if its road-network
        // .dat exists, else 0. The package now downloading keeps whatever DownloadBean it already
        // had.
        long downLoadingId = ExecuteBiz.getInstance().getDownloadManager().getTaskPid();
        for (TaskPackageBean bean : executivePackages) {
            //如果下载完成，通过有无.dat 确定
            if (FileUtil.isPackageRoadExist(String.valueOf(bean.getId()), CEApplication.mContext)) {
                DownloadBean downloadBean = new DownloadBean();
                downloadBean.setStatus(1);
                bean.setDownloadBean(downloadBean);
            } else {
                if (downLoadingId != bean.getId()) {
                    DownloadBean downloadBean = new DownloadBean();
                    downloadBean.setStatus(0);
                    bean.setDownloadBean(downloadBean);
                }
            }
        }
    }

    /**
     * Returns at once if the fragment is detached. Otherwise it replaces the whole unexecuted list
     * on the UI thread, so callers pass the full list to show and not just the new page.
     */
    final void refreshUnFinishedAdapter(final List<TaskPackageBean> taskPackages) {
        if (mPage == null || mPage.getActivity() == null) return;
        mPage.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPage.finishAllRefresh();
                // Clearing and refilling the list the adapter already holds keeps the adapter
                // pointed at the same list instance.
                mListUnfinished.clear();
                mListUnfinished.addAll(taskPackages);
                mAdapterUnfinished.notifyDataSetChanged();

                /*
                    上滑刷新后显示箭头提示
                 */
                if (refreshType == REFRESH_UP) {
                    // After a load more, the list scrolls 50 pixels over 200 ms so the newly
                    // appended items come into view.
                    mPage.innerListView.smoothScrollBy(50, 200);
                }
            }
        });
    }

    /**
     * 对未执行列表里的 tp 的离线数据 进行删除处理
     */
    final void deleteOfflineData(long[] nonExecutivePackageIds,
                                 long[] executiveTaskPackageIds,
                                 List<Long> nonExecutivePackageIdList,
                                 List<TaskPackageBean> taskPackages
    ) {

        /* 删除指定 tp 的错误tasks */
        DataManager.getInstance(CEApplication.mContext).
                getCommonWrapper().
                delectErrorTasksByTaskPids(nonExecutivePackageIds);

        /* 删除离线任务包 */
        DataManager.getInstance(CEApplication.mContext).getCommonWrapper()
                .deleteOfflineTask(nonExecutivePackageIdList);

        /* 删除离线锁 */
        DataManager.getInstance(CEApplication.mContext).
                getCommonWrapper().
                deleteOffLineLocks(nonExecutivePackageIds);

        // The four deletions above all act on the non-executing ids: error tasks, offline task
        // packages, offline locks and error nodes.
        DataManager.getInstance(CEApplication.mContext).
                getCommonWrapper().
                deleteErrorNodeByPid(nonExecutivePackageIds);

        // Builds one package per id for the track cleanup. The first copy of an id is kept unless
        // a later copy is executing, assessing or failed assessment, which then replaces it. For
        // example, id 7 first done and then executing maps to the executing copy.
        Map<String, TaskPackageBean> map = new HashMap<>(taskPackages.size());
        for (TaskPackageBean tpb : taskPackages) {
            String tpId = String.valueOf(tpb.getId());
            int tpStatus = tpb.getStatus();
            if (!map.containsKey(tpId)) {
                map.put(String.valueOf(tpb.getId()), tpb);
            } else {
                /* 同id时以执行中、考核中、考核失败的为准 */
                if (tpStatus == TaskPackageBean.TaskPackageStatus.EXECUTING.value() ||
                        tpStatus == TaskPackageBean.TaskPackageStatus.ASSESSING.value() ||
                        tpStatus == TaskPackageBean.TaskPackageStatus.ASSESS_FAIL.value()) {
                    map.put(String.valueOf(tpb.getId()), tpb);
                }
            }
        }
        // Track and file cleanup gets both id arrays, the current username and the per-id map
        // built above.
        commonWrapper.deleteTracksAndFilesForMyTaskPackagesPresenter(
                nonExecutivePackageIds,
                executiveTaskPackageIds,
                SharedPreferencesUtil.getUserName("userinfo_username"),
                map);

    }

    /**
     * 更新 平台的批量任务包的任务 状态
     */
    final void updateExecutiveTaskPackageLogic(List<TaskPackageBean> taskPackages) {
        /*处理offline数据*/
        List<TaskPackageBean> executivePlatformTaskPackages = getExecutivePlatformTaskPackages(taskPackages);
        //数据库中的tp id
        List<Long> tpIds = DataManager.getInstance(CEApplication.mContext).getCommonWrapper().getTaskPackageIds();
        //对执行平台tp列表逐项检查
        for (TaskPackageBean tpb : executivePlatformTaskPackages) {
            // The stored package ids are read once and shared by every per-package offline check.
            taskDataBiz.checkAndUpdateOfflineData(tpb, tpIds);
        }
    }

    /**
     * 得到非执行中的包
     *
     * @param nonExecArrayList 包集合
     * @return 非执行中的包的id列表
     */
    final List<Long> getNonExecutivePackageIds(List<TaskPackageBean> nonExecArrayList) {
        // An id is added when its package is not executing and no other entry with the same id is
        // executing. For example, [7 done, 7 executing, 9 done] yields [9]. Repeated non-executing
        // entries add their id once each, and the nested scan is quadratic in list size.
        List<Long> nonExecutivePackageIdList = new ArrayList<>();
        for (TaskPackageBean bean : nonExecArrayList) {
            if (bean.getStatus() != TaskPackageBean.TaskPackageStatus.EXECUTING.value()) {
                //同id的包中不能有执行中的
                boolean nonTask = false;
                for (TaskPackageBean bean1 : nonExecArrayList) {
                    if (bean.getId() == bean1.getId()) {
                        if (bean1.getStatus() == TaskPackageBean.TaskPackageStatus.EXECUTING.value()) {
                            nonTask = true;
                            break;
                        }
                    }
                }
                if (!nonTask) {
                    nonExecutivePackageIdList.add(bean.getId());
                }
            }
        }
        return nonExecutivePackageIdList;
    }

    /**
     * 得到 平台 批量任务 业务类型的正在执行的Tp
     */
    private List<TaskPackageBean> getExecutivePlatformTaskPackages(List<TaskPackageBean> taskPackages) {
        // Keeps executing packages whose task class group is neither PERSONAL nor MAJOR; only
        // these get the offline-data update.
        List<TaskPackageBean> list = new ArrayList<>();
        for (TaskPackageBean bean : taskPackages) {
            if (bean.getStatus() == TaskPackageBean.TaskPackageStatus.EXECUTING.value()
                    && bean.getTaskClassGroup() != TaskPackageBean.TaskClassGroup.PERSONAL
                    && bean.getTaskClassGroup() != TaskPackageBean.TaskClassGroup.MAJOR
                    ) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 得到执行中的包
     *
     * @return 列表的bean是TaskPackageBean
     */
    final List<TaskPackageBean> getExecutiveTaskPackages(List<TaskPackageBean> taskPackages) {
        // Keeps list order; the ids of these packages are the ones spared from deletion.
        List<TaskPackageBean> executiveTaskPackages = new ArrayList<>();
        for (TaskPackageBean bean : taskPackages) {
            if (bean.getStatus() == TaskPackageBean.TaskPackageStatus.EXECUTING.value()) {
                executiveTaskPackages.add(bean);
            }
        }
        return executiveTaskPackages;
    }

    /**
     * 计算本地没上传的数据大小，单位MB，保留两位小数
     * pid 某一个包的pid
     */
    public double getUnuploadFilesSize(String pid, String username) {
        // The stored size is divided by 1024 twice and rounded half up to two decimals; for
        // example 1,572,864 gives 1.5 and 1,000,000 gives 0.95.
        double unUploadFilesSizeWithPid = commonWrapper.getUnUploadFilesSizeWithPid(pid, username);
        return new BigDecimal(unUploadFilesSizeWithPid / 1024 / 1024).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Holds the fragment only weakly so a queued message does not keep it alive; any message just
     * stops both refresh animations.
     */
    static class TaskPackagesHandler extends Handler {
        private WeakReference<MyTaskPackagesFragment> weakPage;

        public TaskPackagesHandler(MyTaskPackagesFragment page) {
            weakPage = new WeakReference<>(page);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyTaskPackagesFragment page = weakPage.get();
            // A fragment already collected is skipped without error.
            if (page != null) {
                page.smartRefreshLayout.finishRefresh();
                page.smartRefreshLayout.finishLoadmore();
            }
        }
    }

    /**
     * 暴露给界面操作事件的接口
     */
    public interface IMyTaskFragmentListener {

        /**
         * 已读无效图片操作，更新未读数量
         *
         * @param count 已读数量
         */
        void readInvalidImage(int count);
    }


    /**
     * 已读无效图片回调事件
     */
    class MyTaskFragmentListener implements IMyTaskFragmentListener {

        /**
         * Lowers the stored unread count by the number just read, stopping at zero, then redraws
         * the label and tells the main activity. For example, 5 stored and 3 read leaves 2, while
         * 7 read leaves 0.
         */
        @Override
        public void readInvalidImage(int count) {
            int invalidCount = SharedPreferencesUtil.getIntValue("invalidImageCount");
            int unreadCount = invalidCount - count;
            if (unreadCount > 0) {
                SharedPreferencesUtil.putIntValue("invalidImageCount", unreadCount);
            } else {
                SharedPreferencesUtil.putIntValue("invalidImageCount", 0);
            }
            //更新未读无效图片提示
            mPage.setUnreadImageText();
            MsgBoxer.getInstance().handle(MsgBoxer.Type.MAIN_ACTIVITY, MsgBoxer.COMMAND.READ_INVALID_IMAGE, 0, 0, null);
        }
    }

    public MyTaskPackagesAdapter getmAdapterUnfinished() {
        return mAdapterUnfinished;
    }

    public MyTaskPackagesAdapter getmAdapterFinished() {
        return mAdapterFinished;
    }

    /**
     * Sets the shared page index that the next fetch of either list will request.
     */
    public void setPage(int page) {
        this.page = page;
    }
}
