/*
 * Process-wide registry of activities, reached through the lazily created getScreenManager
 * singleton. Each entry maps an activity to its foreground flag and sits in a static list in push
 * order. BaseActivity adds, flags and removes entries from its lifecycle callbacks. The same
 * instance also holds a MainTabActivity reference, which popAllActivityExceptOne clears.
 */
package com.autonavi.dvr.activity.manager;

import android.app.Activity;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.activity.MainTabActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityManager {

    private static final Logger log = Logger.getLogger("ActivityManager");
    /**
     * pushActivity adds maps holding a single key, so the list acts as an ordered stack of
     * activity and flag pairs.
     */
    private static List<Map<Activity, Boolean>> activityList = new ArrayList<Map<Activity, Boolean>>();
    private MainTabActivity mainTabActivity;

    public MainTabActivity getMainTabActivity() {
        return mainTabActivity;
    }

    public void setMainTabActivity(MainTabActivity mainTabActivity) {
        this.mainTabActivity = mainTabActivity;
    }

    private ActivityManager() {
    }

    private static ActivityManager instance = null;

    public static synchronized ActivityManager getScreenManager() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    // 将指定Activity移出栈
    public void popActivity(Activity activity) {
        if (activityList != null && activityList.size() > 0) {
            // Walking backwards lets entries be removed without skipping the next one; every entry
            // holding the activity is removed, and an unknown activity changes nothing.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Map<Activity, Boolean> map = activityList.get(i);
                if (map.keySet().contains(activity)) {
                    activityList.remove(map);
                }
            }
        }
    }

    // 把一个activity压入栈中
    public void pushActivity(Activity activity, boolean isForeground) {
        Map<Activity, Boolean> map = new HashMap<Activity, Boolean>(16);
        map.put(activity, isForeground);
        activityList.add(map);
    }

    // 改变指定Activity的前台状态
    public void changeActivityStates(Activity activity, boolean isForeground) {
        // Updates every entry keyed by the activity; an activity that was never pushed is ignored.
        for (int i = 0; i < activityList.size(); i++) {
            Map<Activity, Boolean> map = activityList.get(i);
            if (map.keySet().contains(activity)) {
                map.put(activity, isForeground);
            }
        }
    }


    // 查找activitylist里面是否有处于前台的activity
    public boolean isAnyActivityInForeGround() {
        // Returns true as soon as one entry's flag is true; an empty list gives false.
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).values().contains(true)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, not a copy, so changes by the caller alter the registry.
     */
    public List<Map<Activity, Boolean>> getlistActivity() {
        return activityList;
    }

    /**
     * 结束所有Activity并清空列表
     */
    public void popAllActivityExceptOne() {
        Activity finalActivity;
        try {
            // Each round takes the head entry, finishes its activity and removes the entry, so
            // activities are finished oldest first. Their later onDestroy calls to popActivity
            // then find nothing left to remove.
            while (!activityList.isEmpty()) {
                Map<Activity, Boolean> map = activityList.get(0);
                Set<Activity> set = map.keySet();
                Iterator<Activity> iterator = set.iterator();
                finalActivity = null;
                while (iterator.hasNext()) {
                    finalActivity = iterator.next();
                }
                if (finalActivity != null) {
                    finalActivity.finish();
                    if (activityList.size() > 0)
                        activityList.remove(0);
                }
            }
        } catch (Exception e) {
            log.i(e.getMessage());
        } finally {
            // Runs even after an exception, so the list always ends empty and the tab reference is
            // dropped.
            activityList.clear();
            mainTabActivity = null;
        }
    }
}
