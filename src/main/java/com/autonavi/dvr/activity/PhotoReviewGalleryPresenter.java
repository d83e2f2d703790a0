/*
 * Loads the gallery's photo list and handles leaving the gallery. initData runs on a single-thread
 * executor: it lists the .jpg files in the app's images folder, sorted by modification time, and
 * appends one bean per file to dataArry. It then posts initControl to the main looper, so the
 * pager adapter is attached only after the list is complete.
 */
package com.autonavi.dvr.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.dvr.R;
import com.autonavi.dvr.bean.PhotoReviewBean;
import com.autonavi.dvr.persistence.util.ExtExecutor;
import com.autonavi.dvr.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class PhotoReviewGalleryPresenter extends AbstractPresenter<PhotoReviewGalleryActivity> implements View.OnClickListener {

    /**
     * The gallery adapter reads this list directly. initData only appends to it, so calling it
     * again adds the same files a second time.
     */
    public List<PhotoReviewBean> dataArry = new ArrayList<>();

    String imagesPath;//图片沙盒路径
    List<String> historyImagesList;//拍照的记录

    /**
     * One worker thread and a queue of one. With DiscardPolicy, a task submitted while one is
     * running and another is queued is dropped without error.
     */
    private ExtExecutor executorService = new ExtExecutor(
            1,
            1,
            new LinkedBlockingQueue<Runnable>(1),
            new ThreadPoolExecutor.DiscardPolicy());


    public PhotoReviewGalleryPresenter(PhotoReviewGalleryActivity mPage) {
        super(mPage);
    }

    public void initData() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                imagesPath = FileUtil.getFilePath(mPage) + "images";
                historyImagesList = FileUtil.listFileSortByModifyTime(imagesPath, ".jpg");
                for (int i = 0; i < historyImagesList.size(); i++) {
                    PhotoReviewBean photoReviewBean = new PhotoReviewBean();
                    // Each listed name is joined to the folder with the platform separator to form
                    // a full path for Glide.
                    photoReviewBean.setPhotoPath(imagesPath + File.separator + historyImagesList.get(i));
                    dataArry.add(photoReviewBean);
                }

                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPage.initControl();
                    }
                });
            }
        });

    }

    public void backLogic() {
        // Releases Glide's in-memory images before the activity finishes.
        GlideApp.get(mPage).clearMemory();
        mPage.finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                backLogic();
                break;

            default:
                break;
        }
    }


}
