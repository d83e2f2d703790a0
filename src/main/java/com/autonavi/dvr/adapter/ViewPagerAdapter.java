/*
 * Pages through a fixed list of prebuilt views in a ViewPager. Tapping the last page calls goHome,
 * and resource picks what happens. With "splash", a guide-shown value is stored, the login screen
 * is opened and the activity finishes. With "ours", the activity just finishes, and any other
 * value does nothing.
 */
package com.autonavi.dvr.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.activity.LoginAmapActivity;
import com.autonavi.dvr.utils.Utils;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Activity activity;
    private String resource;

    public ViewPagerAdapter(List<View> views, Activity activity, String resource) {
        this.views = views;
        this.activity = activity;
        this.resource = resource;
    }

    /**
     * This overload takes the container as a View and casts it to ViewPager, so it only works when
     * the container is a ViewPager.
     */
    public void destroyItem(View view, int i, Object obj) {
        ((ViewPager)view).removeView(views.get(i));

    }


    @Override
    public void finishUpdate(View arg0) {

    }


    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }


    /**
     * Each page is added at index 0. The page view itself is returned as the key object, which
     * isViewFromObject matches by identity.
     */
    public Object instantiateItem(View view, int position) {
        ((ViewPager)view).addView(views.get(position), 0);
        // Only the last page gets a click listener, so tapping earlier pages does nothing.
        if (position == (views.size() - 1)) {
            views.get(position).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goHome();
                }
            });
        }
        return views.get(position);
    }


    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }


    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }


    @Override
    public Parcelable saveState() {

        // Returning null means no pager state is saved.
        return null;
    }


    @Override
    public void startUpdate(View arg0) {

    }


    /**
     * resource must be non-null, since equals is called on it.
     */
    final void goHome() {
        if(resource.equals("splash")){
            setNewGuidSharedpreference();
            Intent intent=new Intent(activity,LoginAmapActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }else if(resource.equals("ours")){
            activity.finish();
        }
    }


    private void setNewGuidSharedpreference(){
        // The stored value combines the key with Utils.getVersion(), so it records the app version
        // in which the guide was completed.
        SharedPreferencesUtil.setValues("newsguid","newsguid" + Utils.getVersion());
    }

}
