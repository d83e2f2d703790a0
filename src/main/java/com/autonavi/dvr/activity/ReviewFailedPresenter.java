/*
 * Handles clicks for ReviewFailedActivity and its exit path. The back image and the back key both
 * end in backLogic, which clears Glide's in-memory cache before finishing the page. The inspection
 * button opens AgreeActivity with a fixed page address, type 13 and key[1] as its title.
 */
package com.autonavi.dvr.activity;

import android.content.Intent;
import android.view.View;

import com.autonavi.common.mvp.AbstractPresenter;
import com.autonavi.dvr.R;

public class ReviewFailedPresenter extends AbstractPresenter<ReviewFailedActivity> implements View.OnClickListener {
    public ReviewFailedPresenter(ReviewFailedActivity page) {
        super(page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                backLogic();
                break;
            case R.id.btn_inspection:
                inspection();
            default:
                break;
        }
    }

    private void inspection(){
        String[] key = {"7", "常见无效任务"};

        Intent intent = new Intent(mPage, AgreeActivity.class);
        intent.putExtra("agree_url", "http://articles.example/common-invalid-tasks");
        intent.putExtra("agree_type", 13);
        intent.putExtra("title", key[1]);
        mPage.startActivity(intent);
    }

    public void backLogic() {
        GlideApp.get(mPage).clearMemory();
        mPage.finish();
    }
}
