/*
 * Lists a task package's review-failed photos in a paged grid and opens the gallery on a tapped
 * item. initData reads the package id, builds the grid and adapter and fetches page 0. The scroll
 * listener records the last visible position. When the grid settles on its last item while the
 * adapter reports more pages and no request is pending, the listener advances pageIndex and calls
 * requestData. isLoading is the only guard against overlapping requests. A tap passes the whole
 * loaded list as JSON, plus the item's position, to ReviewFaildGalleryActivity.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.GsonUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.adapter.ReviewFailedRecycleViewAdapter;
import com.autonavi.dvr.bean.ReviewFailedBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReviewFailedActivity extends AbstractManagerActivity<ReviewFailedPresenter> {
    private ImageView imgBack;
    private RecyclerView gridRecyclerView;
    public ReviewFailedRecycleViewAdapter adapter;
    GridLayoutManager gridLayoutManager;
    int lastVisibleItemPosition;
    private long currentPid;
    private RequestBiz requestBiz;
    private TextView textViewTitle;
    /**
     * Starts at 0 and is advanced only by the scroll listener. pageSize is both the request size
     * and the threshold for whether more pages exist.
     */
    int pageIndex;
    int pageSize = 30;
    private Button btnInspection;
    private String imagesPath;
    /**
     * Intent key for the package id; when the key is absent, currentPid becomes -1.
     */
    public static final String TASK_PACKAGE_ID = "taskPackageId";

    @Override
    public ReviewFailedPresenter createPresenter() {
        return new ReviewFailedPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // initView must come first, because initData attaches the layout manager and adapter to
        // the recycler view it looks up.
        initView();
        initData();
        initControl();
    }

    private void initControl() {
        this.imgBack.setOnClickListener(mPresenter);
        btnInspection.setOnClickListener(mPresenter);
        gridRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 30 items loaded and index 29 the last visible one, 30 equals 29 +
                // 1, so page 1 is requested. While isLoading is true, no further request starts.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && adapter.getItemCount() == lastVisibleItemPosition
                        + 1 && adapter.isHasMore() && !isLoading) {
                    pageIndex++;
                    requestData();
                }
                // The end toast needs the list idle and unable to scroll further down, with no
                // more pages and at least one item. isToast is never reset, so it shows once per
                // activity.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && !adapter.isHasMore() && adapter.getItemCount()  > 0) {
                    if(isToast){
                        return;
                    }
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext
                            , "已经是最后一张了");
                    isToast = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so that the idle check compares against the latest
                // value.
                lastVisibleItemPosition = gridLayoutManager.findLastVisibleItemPosition();//获取当前加载的最后一个itme索引

            }
        });

    }

    private void initView() {
        textViewTitle = (TextView) findViewById(R.id.title);
        textViewTitle.setText("信息审核不通过照片");
        imgBack = (ImageView) this.findViewById(R.id.img_back);
        gridRecyclerView = (RecyclerView) this.findViewById(R.id.grid_recycleView);
        btnInspection = (Button) this.findViewById(R.id.btn_inspection);

    }

    boolean isToast;
    boolean isLoading;
    /**
     * isLoading is set before the request, and both callbacks clear it. A null or empty response
     * stops paging. Otherwise the items are copied into a new list for updateList; a full page of
     * 30 keeps paging on, while a shorter page, such as 12 items, ends it. onError also ends
     * paging and shows the error description, without notifying the adapter.
     */
    final void requestData() {
        isLoading = true;
        requestBiz.getListInvalidAuditImage(currentPid, pageIndex, pageSize, new ResponseListener<ReviewFailedBean>() {
            @Override
            public void onFinish(List<ReviewFailedBean> data, Object transData) {
                isLoading = false;
                if (data == null || (data != null && data.size() <= 0)) {
                    adapter.setLoadMore(false);
                } else {
                    List<ReviewFailedBean> tempList = new ArrayList<ReviewFailedBean>();
                    for (ReviewFailedBean temp : data) {
                        tempList.add(temp);
                    }
                    adapter.updateList(tempList);
                    if (data.size() < pageSize) {
                        adapter.setLoadMore(false);
                    } else {
                        adapter.setLoadMore(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ErrorBean error, Object transData) {
                isLoading = false;
                adapter.setLoadMore(false);
                ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, error.getDescription());
            }
        }, null);
    }

    public void initData() {
        currentPid = getIntent().getLongExtra(TASK_PACKAGE_ID, -1);
        requestBiz = new RequestBiz(ReviewFailedActivity.this);
        // Starts with 4 columns; onConfigurationChanged later switches between 4 and 7.
        gridLayoutManager = new GridLayoutManager(this, 4);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        adapter = new ReviewFailedRecycleViewAdapter(this, new ArrayList<ReviewFailedBean>());
        gridRecyclerView.setAdapter(adapter);
        adapter.setOnGridItemClickListener(new ReviewFailedRecycleViewAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClickListener(View view, int position, ReviewFailedBean dataEntity) {
               // The "position" and "dataArray" keys match what the gallery's initData reads. The
               // gallery opens only when the adapter holds at least one item.
               if(adapter.getDataArry() != null && adapter.getDataArry().size() > 0){
                   Intent intent = new Intent(ReviewFailedActivity.this, ReviewFaildGalleryActivity.class);
                   intent.putExtra("position", position);
                   intent.putExtra("dataArray", GsonUtil.listTojson(adapter.getDataArry(), ReviewFailedBean.class));
                   startActivity(intent);
               }

            }
        });
        requestData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Records an analytics event, then leaves through the presenter's backLogic.
            MobclickAgent.onEvent(ReviewFailedActivity.this, "ReviewFailedActivity_KEYCODE_BACK");
            mPresenter.backLogic();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onResume call below so that the analytics agent can track this page's
        // session.
        MobclickAgent.onPause(ReviewFailedActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(ReviewFailedActivity.this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape shows 7 columns and portrait 4. Any exception in this method is
                // discarded.
                gridLayoutManager.setSpanCount(7);
                adapter.notifyDataSetChanged();
            } else if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                gridLayoutManager.setSpanCount(4);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

}
