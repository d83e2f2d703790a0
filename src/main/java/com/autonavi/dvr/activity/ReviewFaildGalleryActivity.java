/*
 * Shows a swipeable, full-screen gallery of review-failed photos that arrive as a JSON list, with
 * a detail panel for the page in view. initData parses the intent's list into the presenter's
 * dataArry, which both the pager adapter and showReviewFailedDetail read by index. initControl
 * then attaches the adapter, jumps to the start position and fills the panel for it. Each page
 * loads its image through Glide and draws the first flagged rectangle on it, scaled to the loaded
 * bitmap. Tapping a photo slides the bottom panel in or out using animations from the presenter,
 * and back is routed to the presenter's backLogic.
 */
package com.autonavi.dvr.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.utils.GsonUtil;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.FlagListBean;
import com.autonavi.dvr.bean.ReviewFailedBean;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.mvp.AbstractManagerActivity;
import com.autonavi.dvr.utils.ShowSingleToastUtil;
import com.autonavi.dvr.view.photoview.HackyViewPager;
import com.autonavi.dvr.view.photoview.PhotoView;
import com.bumptech.glide.request.transition.Transition;

import java.math.BigDecimal;
import java.util.List;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;

public class ReviewFaildGalleryActivity extends AbstractManagerActivity<ReviewFailedGalleryPresenter> {
    public HackyViewPager viewPager;
    public SamplePagerAdapter adapter;
    /**
     * Start page taken from the intent's "position" extra; it stays 0 when no list string arrives.
     */
    private int currentIndex;
    private LinearLayout layoutImage;
    private ImageView imgNew;
    private TextView textViewTaskId, textViewTime,
            textViewSuggestTitle, textViewSuggest, textViewReason, textViewReasonTitle;
    private View middleLine;
    RelativeLayout relativeLayoutBottom;
    /**
     * Captured in onResume as the pager's own layout params object, so onConfigurationChanged
     * changes the pager's margins by editing this object in place.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Maximum characters kept from the first dash-separated part of the package name before it is
     * cut and an ellipsis added.
     */
    private final static int CITY_NAME_LENGTH = 4;

    @Override
    public ReviewFailedGalleryPresenter createPresenter() {
        return new ReviewFailedGalleryPresenter(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_review_gallery);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // initData must run before initControl, which reads currentIndex and indexes dataArry for
        // the first detail panel.
        initData();
        initView();
        initControl();
    }

    private void initData() {
        if (getIntent().getExtras() != null) {
            String dataArray = getIntent().getStringExtra("dataArray");
            // The position extra is read only when the list string is non-empty; otherwise
            // currentIndex keeps its default of 0.
            if (!TextUtils.isEmpty(dataArray)) {
                mPresenter.dataArry = (List<ReviewFailedBean>) GsonUtil.jsonToList(dataArray, ReviewFailedBean.class);
                currentIndex = getIntent().getIntExtra("position", 0);
            }
        }

    }

    private void initView() {
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        layoutImage = (LinearLayout) findViewById(R.id.layout_image);
        imgNew = (ImageView) findViewById(R.id.img_new);
        textViewTaskId = (TextView) findViewById(R.id.task_id);
        textViewTime = (TextView) findViewById(R.id.task_time);
        textViewSuggestTitle = (TextView) findViewById(R.id.suggest_content);
        textViewSuggest = (TextView) findViewById(R.id.suggest);
        textViewReason = (TextView) findViewById(R.id.failed_reason_content);
        textViewReasonTitle = (TextView) findViewById(R.id.failed_reason);
        relativeLayoutBottom = (RelativeLayout) findViewById(R.id.layout_new);
        middleLine = (View) findViewById(R.id.middle_line);

    }

    public void initControl() {
        adapter = new SamplePagerAdapter();
        viewPager.setAdapter(adapter);

        // The page change listener is added only after this jump, so onPageSelected does not fire
        // for the starting page; the explicit showReviewFailedDetail call below fills the panel
        // instead.
        if (currentIndex != 0) {
            viewPager.setCurrentItem(currentIndex);
        }
        layoutImage.setOnClickListener(mPresenter);
        showReviewFailedDetail(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 在最后一页继续拖动时只提示一次
                if (position == adapter.getCount() - 1 && isDragPage && positionOffsetPixels == 0) {
                    // isToast is never cleared, so this toast appears at most once for the life of
                    // the activity.
                    if(isToast){
                        return;
                    }
                    ShowSingleToastUtil.getInstance().showGlobalToast(CEApplication.mContext
                            , "已经是最后一张了");
                    isToast = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                showReviewFailedDetail(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so isDragPage is true only while the
                // user's finger is moving the pager; settling and idle both clear it.
                isDragPage = (state == 1);
            }
        });

    }

    boolean isDragPage;
    boolean isToast;

    /**
     * Fills the detail panel from dataArry at position, which must be a valid index. It sets the
     * unread badge, a shortened package name, the import date and the reason and suggestion rows.
     * The divider is hidden only when both rows end up hidden.
     */
    final void showReviewFailedDetail(int position) {
        ReviewFailedBean reviewFailedBean = mPresenter.dataArry.get(position);
        if (reviewFailedBean.isUnread()) {
            imgNew.setVisibility(View.VISIBLE);
        } else {
            imgNew.setVisibility(View.GONE);
        }

        String packageNameStr = reviewFailedBean.getPackageName();
        try {
            if (!TextUtils.isEmpty(packageNameStr)) {
                // Example: "Abcdefgh-0012-x" splits into three parts; the first has more than 4
                // characters, so the text becomes "Abcd...-0012" and later parts are dropped. A
                // name with no dash, or with a first part of 4 characters or fewer, is shown
                // unchanged.
                String[] splits = packageNameStr.split("-");
                if (splits != null && splits.length > 1) {
                    String city = splits[0];
                    if (city != null && city.length() > CITY_NAME_LENGTH) {
                        packageNameStr = city
                                .substring(0, CITY_NAME_LENGTH) + "...-" + splits[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, the raw package name is shown instead.
            packageNameStr = reviewFailedBean.getPackageName();
        }
        textViewTaskId.setText(packageNameStr);
        textViewTime.setText(reviewFailedBean.getImportDate());


        if (TextUtils.isEmpty(reviewFailedBean.getRemark())) {
            textViewReasonTitle.setVisibility(View.GONE);
            textViewReason.setVisibility(View.GONE);
        } else {
            textViewReason.setText(reviewFailedBean.getRemark());
            textViewReasonTitle.setVisibility(View.VISIBLE);
            textViewReason.setVisibility(View.VISIBLE);
        }

        // The suggestion row shows only for non-empty text that does not contain 其他; in every
        // other case both suggestion views are hidden.
        if (!TextUtils.isEmpty(reviewFailedBean.getSuggestion())
                && !reviewFailedBean.getSuggestion().contains("其他")) {
            textViewSuggestTitle.setText(reviewFailedBean.getSuggestion());
            textViewSuggest.setVisibility(View.VISIBLE);
            textViewSuggestTitle.setVisibility(View.VISIBLE);
        } else {
            textViewSuggest.setVisibility(View.GONE);
            textViewSuggestTitle.setVisibility(View.GONE);
        }

        // This reads the visibilities set just above, so it must stay after both the reason block
        // and the suggestion block.
        if (View.GONE == textViewSuggest.getVisibility() && View.GONE == textViewReason.getVisibility()) {
            middleLine.setVisibility(View.GONE);
        } else {
            middleLine.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it goes through the presenter's backLogic instead of the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mPresenter.backLogic();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Landscape gives the pager 70-pixel side margins and portrait removes them, after
            // which the adapter is notified. Any exception in this method is printed and
            // swallowed.
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                params.leftMargin = 70;
                params.rightMargin = 70;
                adapter.notifyDataSetChanged();
            } else if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                params.leftMargin = 0;
                params.rightMargin = 0;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume from the pager's current layout params.
        params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();

    }


    /**
     * Builds one PhotoView per item on demand and removes it in destroyItem. The page count
     * follows dataArry and is 0 while it is null.
     */
    class SamplePagerAdapter extends PagerAdapter {

        private SamplePagerAdapter() {}

        @Override
        public int getCount() {
            if (mPresenter.dataArry == null) {
                return 0;
            }
            return mPresenter.dataArry.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            Context c = container.getContext();
            final PhotoView photoView = new PhotoView(c);
            final ReviewFailedBean bean = mPresenter.dataArry.get(position);
            String uri = bean.getImageUrl();
            // Disk and memory caching are both off, so each new page fetches the image again. The
            // launcher icon is shown while loading and on failure.
            GlideApp.with(ReviewFaildGalleryActivity.this)
                    .asBitmap()
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .dontAnimate()
                    .error(R.drawable.ic_launcher)
                    .placeholder(R.drawable.ic_launcher)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource,
                                                    Transition<? super Bitmap> transition) {
                            List<FlagListBean> flagListBeans = bean.getFlagList();
                            // Canvas needs a mutable bitmap, so the box is drawn on this mutable
                            // RGB_565 copy and the bitmap Glide delivered is left as it is.
                            Bitmap resize = resource.copy(Bitmap.Config.RGB_565, true);
                            Canvas canvas = new Canvas(resize);
                            Paint paint = new Paint();
                            paint.setColor(0xffff0000);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(3f);
                            if (flagListBeans != null && !flagListBeans.isEmpty()) {
                                FlagListBean listBean = flagListBeans.get(0);
                                // Only the first flag's box is drawn, and only when the stored
                                // image width and height are non-zero, because they are used as
                                // divisors.
                                if (listBean != null && listBean.getPosition() != null &&
                                        listBean.getPosition().size() > 0 && bean.getImageWidth() != 0 && bean.getImageHeight() != 0) {
                                    // 将原图坐标按实际加载的位图尺寸缩放后画出标记框
                                    double wRatio = resource.getWidth() / (double) bean.getImageWidth();
                                    double hRatio = resource.getHeight() / (double) bean.getImageHeight();
                                    List<Integer> postionList = listBean.getPosition();
                                    try {
                                        // Positions are left, top, right and bottom in
                                        // original-image pixels. For example, a loaded width of
                                        // 1000 over an original width of 4000 gives wRatio 0.25,
                                        // so x 800 maps to 200; intValue drops any fraction. A
                                        // list with fewer than four entries throws here, the
                                        // exception is caught, and the photo is shown without a
                                        // box.
                                        float left = BigDecimal.valueOf(wRatio * postionList.get(0)).intValue();
                                        float top = BigDecimal.valueOf(hRatio * postionList.get(1)).intValue();
                                        float right = BigDecimal.valueOf(wRatio * postionList.get(2)).intValue();
                                        float bottom = BigDecimal.valueOf(hRatio * postionList.get(3)).intValue();
                                        canvas.drawRect(left, top, right, bottom, paint);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The photo is set whether or not a box was drawn.
                            photoView.setImageBitmap(resize);

                        }
                    });

            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each photo tap toggles the bottom panel and plays the presenter's matching
                    // slide animation.
                    if (relativeLayoutBottom.getVisibility() == View.VISIBLE) {
                        relativeLayoutBottom.setAnimation(mPresenter.moveToViewBottom());
                        relativeLayoutBottom.setVisibility(View.GONE);
                    } else {
                        relativeLayoutBottom.setAnimation(mPresenter.moveToViewLocation());
                        relativeLayoutBottom.setVisibility(View.VISIBLE);

                    }
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so identity is the match.
            return view == o;
        }
    }
}
