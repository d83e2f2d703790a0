package com.autonavi.dvr.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.autonavi.dvr.R;
import com.autonavi.dvr.activity.base.BaseActivity;
import com.autonavi.dvr.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版引导页。Extra "sourcename": "splash" (first run, from Splash or Statement) stores the guide
 * flag and opens login when the last page is clicked; "ours" only closes.
 */
public class GuideActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        String sourceName = getIntent().getStringExtra("sourcename");
        List<View> views = new ArrayList<View>();
        for (String text : getResources().getStringArray(R.array.guide_pages)) {
            TextView page = new TextView(this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(20);
            page.setText(text);
            views.add(page);
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(views, this, sourceName));
    }
}
