/*
 * Presenter for the photo grid. It reads the isExecuting flag from the launching intent and builds
 * a fresh photo list on a single-thread executor. It hands the list to the activity by posting
 * initDataFinish to the main thread. Leaving through backLogic returns the same flag with
 * RESULT_OK, clears Glide's memory cache and finishes. onClick routes the back image and the
 * inspection button, logging an analytics event for each.
 */
package com.autonavi.dvr.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.PhotoReviewBean;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.utils.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class PhotoReviewPresenter extends AbstractPresenter<PhotoReviewActivity> implements View.OnClickListener {


    String imagesPath;//图片沙盒路径
    List<String> historyImagesList;//拍照的记录


    /**
     * Null until the background task runs; each run assigns a new list, so getDataArry returns
     * null if called before initData's task has started.
     */
    List<PhotoReviewBean> dataArry;

    /**
     * Carried through unchanged from the launching intent to the result set in backLogic.
     */
    private boolean isExecuting;

    /**
     * One worker thread with a one-slot queue. Extra tasks beyond a running one and a queued one
     * are silently discarded.
     */
    private ExtExecutor executorService = new ExtExecutor(
            1,
            1,
            new LinkedBlockingQueue<Runnable>(1),
            new ThreadPoolExecutor.DiscardPolicy());

    public PhotoReviewPresenter(PhotoReviewActivity mPage) {
        super(mPage);


    }

    public void initData() {
        Intent intent = mPage.getIntent();
        if (intent != null) {
            // getBoolean yields false when the key is absent from the extras.
            isExecuting = intent.getExtras().getBoolean("isExecuting");
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                imagesPath = FileUtil.getFilePath(mPage) + "images";
                historyImagesList = FileUtil.listFileSortByModifyTime(imagesPath, ".jpg");

                // The field is assigned before it is filled, but initDataFinish is posted only
                // after the loop, so the activity sees the complete list.
                dataArry = new ArrayList<>();
                for (int i = 0; i < historyImagesList.size(); i++) {
                    PhotoReviewBean photoReviewBean = new PhotoReviewBean();
                    photoReviewBean.setPhotoPath(imagesPath + File.separator + historyImagesList.get(i));
                    dataArry.add(photoReviewBean);
                }

                Handler handler = new Handler(Looper.getMainLooper());

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPage.initDataFinish();
                    }
                });
            }
        });

    }

    public List<PhotoReviewBean> getDataArry() {
        return dataArry;
    }

    public void backLogic() {

        Intent intent = new Intent();
        Bundle extra = new Bundle();
        // The caller that started this activity for a result gets the flag back under the same key
        // it supplied.
        extra.putBoolean("isExecuting", isExecuting);
        intent.putExtras(extra);
        mPage.setResult(Activity.RESULT_OK, intent);

        GlideApp.get(mPage).clearMemory();
        mPage.finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                MobclickAgent.onEvent(mPage, "PhotoReviewPresenter_img_back");
                backLogic();
                break;
            case R.id.btn_inspection:
                MobclickAgent.onEvent(mPage, "PhotoReviewPresenter_btn_inspection");
                inspection();
                break;
            default:
                break;
        }
    }

    private void inspection() {
        // Only the second entry is used, as the page title.
        String[] titles = {"7", "常见无效任务"};

        Intent intent = new Intent(mPage, AgreeActivity.class);
        // Opens AgreeActivity with a fixed page address, agree type 13 and the title above.
        intent.putExtra("agree_url", "http://mp.weixin.qq.com/s?__biz=MzI4MDAzNDcyNA==&mid=2650378353&idx=7&sn=c60248021b94260f122d3bfb7e686933&chksm=f3b39cbac4c415acfad8e099b5ed3e22e9350cc9f89d9f191453ef19592e2305ce1d98c1033c#rd");
        intent.putExtra("agree_type", 13);
        intent.putExtra("title", titles[1]);
        mPage.startActivity(intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
