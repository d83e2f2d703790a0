/*
 * Shows report pictures one per page in a ViewPager, with an "n/total" counter in the title, and
 * lets the user delete the picture on screen. The constructor inflates the layout, then runs
 * initTitle before initView, which builds one ImageView per picture in list order, so views and
 * mPics share indexes. onPageSelected keeps mCurrentPos on the visible page. del uses mCurrentPos
 * to remove the same index from both lists and rebuild the pager. The back button, and a delete
 * that empties the list, report through the ErrorRepBrowerOnclickListener given to
 * seteRBOnclicklistener.
 */
package com.autonavi.dvr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.adapter.FeedBrowerPicAdapter;
import com.autonavi.dvr.bean.errorreport.ErrorReportPicBean;
import com.autonavi.dvr.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ErrorReportBrowerDialog extends LinearLayout implements
        ViewPager.OnPageChangeListener {
    private static final Logger log = Logger.getLogger(ErrorReportBrowerDialog.class.getSimpleName());
    private Context mContext;
    private final RelativeLayout mContentView;

    private FeedBrowerPicAdapter mAdapter;
    private ViewPager mViewPager;
    private List<View> views;
    /**
     * The constructor replaces this list with the caller's own list object, so removals made in
     * del are visible to the caller.
     */
    private List<ErrorReportPicBean> mPics = new ArrayList<ErrorReportPicBean>();
    private TextView mTitleText;
    /**
     * Page to show first, taken from the constructor; mCurrentPos starts at 0 and is updated by
     * onPageSelected.
     */
    private int mPicPos = 0;
    private int mCurrentPos = 0;
    public static final String PICS = "pics";
    public static final String CURRENT_PIC_POS = "current";
    public ErrorReportBrowerDialog(Context context, ArrayList<ErrorReportPicBean> pics, int postion) {
        super(context);
        mContext = context;
        // The list is assigned, not copied, and initTitle reads its size right after, so pics must
        // not be null here.
        mPics  = pics;
        mPicPos = postion;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mContentView = (RelativeLayout) inflater.inflate(
                R.layout.rep_error_brower_dialog, null);
        mContentView.setVisibility(View.VISIBLE);
        this.addView(mContentView, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        initTitle();
        initView();
    }

    public void seteRBOnclicklistener(
            ErrorRepBrowerOnclickListener eRBOnclicklistener) {
        this.eRBOnclicklistener = eRBOnclicklistener;
    }

    private void initTitle() {
        Button leftButton = (Button) mContentView
                .findViewById(R.id.title_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(eRBOnclicklistener != null){
                    eRBOnclicklistener.onBackButtonClick();
                }
            }
        });
        TextView dele = (TextView) mContentView
                .findViewById(R.id.del);
        dele.setVisibility(View.VISIBLE);
        dele.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                del();
            }
        });
        mTitleText = (TextView) mContentView
                .findViewById(R.id.title_mid_text);
        // Counter is one-based: opening at position 2 of 5 pictures shows "3/5".
        mTitleText.setText((mPicPos+1)+"/"+mPics.size());
    }

    /**
     * 初始化
     */
    public void initView() {
        views = new ArrayList<View>();
        // A null picture list leaves views empty, giving an empty pager.
        for (int i = 0; mPics != null && i < mPics.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            views.add(imageView);
            Bitmap bitmap = FileUtil.getBitmapByPath(mPics.get(i).getPicPath());
            // A picture whose bitmap cannot be loaded gets a null drawable through getDrawable, so
            // its page stays blank instead of failing.
            imageView.setImageDrawable(getDrawable(bitmap));
        }
        mAdapter = new FeedBrowerPicAdapter(views);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(mAdapter);
        // The listener is registered before the jump to mPicPos, so a selection event from that
        // jump can update mCurrentPos and the title.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mPicPos);
    }
    @SuppressWarnings("deprecation")
    private Drawable getDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        } else {
            return new BitmapDrawable(bitmap);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pos) {
        if (Logger.DBG) {
            log.e("current pos : " + pos);
        }
        mCurrentPos = pos;
        // Same one-based counter as initTitle, so the title follows each swipe.
        mTitleText.setText((pos + 1) + "/" + mPics.size());
    }

    public void del() {
        log.e("mCurrentPos:" + mCurrentPos + ",mPics.size():" + mPics.size());
        // Both lists are bounds-checked separately and the same index is removed from each, which
        // keeps pictures and pages aligned.
        if(mCurrentPos >= 0 && mCurrentPos < mPics.size()){
            FileUtil.deleteSomeOneFile(new File(mPics.get(mCurrentPos).getPicPath()));
            mPics.remove(mCurrentPos);
        } 
        if(mCurrentPos >= 0 && mCurrentPos < views.size()){
            views.remove(mCurrentPos);
        }
        
        // A fresh adapter is set so the pager rebuilds its pages from the shortened list;
        // setAdapter puts the pager back on its first page, which is why the position is set again
        // below.
        mAdapter = new FeedBrowerPicAdapter(views);
        mViewPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // With no pictures left, the screen closes through the back callback and skips the page
        // update.
        if (mPics.size() == 0 && eRBOnclicklistener != null) {
            eRBOnclicklistener.onBackButtonClick();
            return;
        } else {
            // Deleting the last page moves back one. With 3 pictures and position 2, size becomes
            // 2, position becomes 1 and the title reads "2/2". Deleting position 0 of 3 stays on 0
            // and shows "1/2".
            if (mCurrentPos == mPics.size()) {
                mCurrentPos -= 1;
                mViewPager.setCurrentItem(mCurrentPos);
                mTitleText.setText(mPics.size() + "/" + mPics.size());
            } else {
                mViewPager.setCurrentItem(mCurrentPos);
                mTitleText.setText((mCurrentPos + 1) + "/" + mPics.size());
            }
        }
    }
    public interface ErrorRepBrowerOnclickListener{
        /**
         * 图片浏览界面返回监听
         */
        void onBackButtonClick();
    }
    /**
     * Receives back-button clicks and the close that follows deleting the final picture; it may be
     * null, and both callers check for that.
     */
    ErrorRepBrowerOnclickListener eRBOnclicklistener;
}
