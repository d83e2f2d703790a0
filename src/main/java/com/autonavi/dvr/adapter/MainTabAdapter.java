/*
 * Pager adapter for three tabs: position 0 gives a GetTaskFragment kept for reuse, 1 a new
 * MyTaskPackagesFragment and 2 a new MineFragment. destroyItem does nothing, so pages scrolled
 * away are never detached and stay in the FragmentManager.
 */
package com.autonavi.dvr.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.autonavi.dvr.fragment.GetTaskFragment;
import com.autonavi.dvr.fragment.MineFragment;
import com.autonavi.dvr.mytaskpackages.MyTaskPackagesFragment;

public class MainTabAdapter extends FragmentPagerAdapter {

    private final int TAB_COUNT = 3;

    private GetTaskFragment getTaskFragment;

    public MainTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only the task tab is cached here; any position outside 0 to 2 returns null.
        if (position == 0) {
            if (getTaskFragment != null) {
                return getTaskFragment;
            } else {
                getTaskFragment = new GetTaskFragment();
                return getTaskFragment;
            }
        } else if (position == 2) {
            return new MineFragment();
        } else if (position == 1) {
            return new MyTaskPackagesFragment();
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

}
