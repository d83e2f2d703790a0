/*
 * Shows the saved photos in a seven-column grid and opens the swipe gallery at the tapped one.
 * onCreate asks the presenter to load the photo list on a background thread. The presenter then
 * posts initDataFinish to the main thread, which builds the grid adapter from the presenter's
 * list. The back key and the back image both go through the presenter's backLogic, which sets a
 * result before finishing. A toast appears at most once when the grid cannot scroll further down.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.adapter.PhotoReviewRecycleViewAdapter;
import com.autonavi.dvr.bean.PhotoReviewBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description: 图片浏览主界面
 */

public class PhotoReviewActivity extends AbstractManagerActivity<PhotoReviewPresenter> {


    public PhotoReviewRecycleViewAdapter adapter;
    private ImageView imgBack;
    private RecyclerView gridRecyclerView;
    private Button btnInspection;

    @Override
    public PhotoReviewPresenter createPresenter() {
        return new PhotoReviewPresenter(this);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review);

        // Calling initData before initView is workable: the presenter reports back through a post
        // to the main looper, which cannot run until onCreate has returned and the views below are
        // assigned.
        initData();
        initView();
        initControl();
    }

    private void initControl() {

        // Seven photos per row.
        GridLayoutManager  manager = new GridLayoutManager(this, 7);

        gridRecyclerView.setLayoutManager(manager);

        imgBack.setOnClickListener(mPresenter);
        btnInspection.setOnClickListener(mPresenter);

        gridRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs only when scrolling stops; canScrollVertically(1) false means the
                // bottom has been reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        // isToast starts false and is never reset here, so the bottom-of-list
                        // toast shows at most once per activity instance.
                        if (isToast) {
                            return;
                        }
                        ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "最后一张，拖不动了");
                        isToast = true;
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });

    }

    boolean isToast;

    private void initView() {

        imgBack = (ImageView) findViewById(R.id.img_back);
        gridRecyclerView = (RecyclerView) findViewById(R.id.grid_recycleView);
        btnInspection = (Button) findViewById(R.id.btn_inspection);

    }

    private void initData() {
        mPresenter.initData();
    }

    public void initDataFinish() {
        // getDataArry is non-null here because the presenter assigns and fills the list before
        // posting this call.
        adapter = new PhotoReviewRecycleViewAdapter(this, mPresenter.getDataArry());
        gridRecyclerView.setAdapter(adapter);
        adapter.setOnGridItemClickListener(new PhotoReviewRecycleViewAdapter.OnGridItemClickListener() {
            @Override
            public void onGridItemClickListener(View view, int position, PhotoReviewBean photoReviewBean) {
                Intent intent = new Intent(PhotoReviewActivity.this, PhotoReviewGalleryActivity.class);
                // The gallery rebuilds its own list from the same folder with the same sort call,
                // so this position selects the same photo unless files change in between.
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the default finish from running; backLogic sets the result
        // and finishes instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            MobclickAgent.onEvent(PhotoReviewActivity.this, "PhotoReviewActivity_KEYCODE_BACK");
            mPresenter.backLogic();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);

    }



}
