/*
 * Full-screen swipe gallery of the saved photos that opens at the index passed from the grid.
 * onCreate reads that index and finds the views, then asks the presenter to scan the image folder
 * on a background thread. The presenter calls initControl on the main thread once the list is
 * filled. initControl installs a pager adapter that reads the presenter's dataArry directly. A
 * page-change listener tracks dragging so that a one-time toast appears when the user pulls past
 * the last page.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.PhotoReviewBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.view.photoview.HackyViewPager;
import com.autonavi.dvr.view.photoview.PhotoView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PhotoReviewGalleryActivity extends AbstractManagerActivity<PhotoReviewGalleryPresenter> {

    public HackyViewPager viewPager;
    public SamplePagerAdapter adapter;
    private int currentIndex;
    private ImageView imgBack;
    private RelativeLayout layoutNew;

    @Override
    public PhotoReviewGalleryPresenter createPresenter() {
        return new PhotoReviewGalleryPresenter(this);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review_gallery);
        Intent intent1 = getIntent();
        if (intent1 != null) {
            // Defaults to the first photo when the extra is missing.
            currentIndex = intent1.getIntExtra("index", 0);
        }

        initView();
        mPresenter.initData();
    }

    public void initControl() {
        adapter = new SamplePagerAdapter();
        viewPager.setAdapter(adapter);
        // Index 0 needs no call because the pager starts on its first page.
        if (currentIndex != 0) {
            viewPager.setCurrentItem(currentIndex);
        }

        imgBack.setOnClickListener(mPresenter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires while the user is dragging on the last page with no pixel offset,
                // i.e. pulling beyond the end. With 5 photos that is position 4 and offset 0
                // during a drag.
                if (position == adapter.getCount() - 1 && isDragPage && positionOffsetPixels == 0) {
                    if (isToast) {
                        return;
                    }
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext, "最后一张，拖不动了");
                    isToast = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 1 is ViewPager.SCROLL_STATE_DRAGGING; idle and settling both clear the flag, so
                // only a finger drag counts for the toast check.
                if (state == 1) {
                    isDragPage = true;
                } else {
                    isDragPage = false;
                }
            }
        });
    }

    boolean isToast;
    boolean isDragPage;

    private void initView() {
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        imgBack = (ImageView) findViewById(R.id.img_back);

        layoutNew = (RelativeLayout) findViewById(R.id.layout_new);
        layoutNew.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mPresenter.backLogic();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * The adapter holds no copy of the data; every call reads mPresenter.dataArry, so it must be
     * filled before the adapter is set.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (mPresenter.dataArry == null) {
                return 0;
            } else {
                return mPresenter.dataArry.size();
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new PhotoView is created for each page instantiated. FIT_XY stretches the photo to
            // the page bounds.
            PhotoView photoView = new PhotoView(container.getContext());

            PhotoReviewBean data = mPresenter.dataArry.get(position);

            photoView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Glide loads from the file path with both disk and memory caching turned off, so each
            // time a page is instantiated the file is decoded again.
            GlideApp.with(PhotoReviewGalleryActivity.this)
                    .load(data.getPhotoPath())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view added in instantiateItem is its own key object, which is why
            // isViewFromObject below compares by identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
