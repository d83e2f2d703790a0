package com.autonavi.dvr.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.ReviewFailedBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the failed-review list for ReviewFaildGalleryActivity, handles its back area and gives the
 * slide animations of the bottom info panel.
 */
public class ReviewFailedGalleryPresenter extends AbstractPresenter<ReviewFaildGalleryActivity> implements View.OnClickListener {

    private static final long PANEL_ANIM_DURATION = 300;

    public List<ReviewFailedBean> dataArry = new ArrayList<>();

    public ReviewFailedGalleryPresenter(ReviewFaildGalleryActivity page) {
        super(page);
    }

    /**
     * The back key and the back area both end here.
     */
    public void backLogic() {
        GlideApp.get(mPage).clearMemory();
        mPage.finish();
    }

    /** 面板从原位置滑到底部之外 */
    public Animation moveToViewBottom() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(PANEL_ANIM_DURATION);
        return animation;
    }

    /** 面板从底部之外滑回原位置 */
    public Animation moveToViewLocation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(PANEL_ANIM_DURATION);
        return animation;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_image:
                backLogic();
                break;
            default:
                break;
        }
    }
}
