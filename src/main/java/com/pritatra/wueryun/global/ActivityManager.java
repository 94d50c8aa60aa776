/*
 * Keeps a process-wide list of open activities so they can be closed together. Activities join
 * with pushActivity and leave with popActivity, and finishAllActivity empties the list before
 * finishing each entry.
 */
package com.pritatra.wueryun.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前打开的 Activity，用于一次全部关闭。
 */
public class ActivityManager {

    private static ActivityManager INSTANCE;

    /**
     * An unsynchronized ArrayList, so push, pop and finishAllActivity must all run on one thread.
     */
    private List<Activity> mActivityList = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ActivityManager();
        }
        return INSTANCE;
    }

    public void pushActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void popActivity(Activity activity) {
        // Removes by equals and only the first match, so an activity pushed twice is still listed
        // once after one pop.
        mActivityList.remove(activity);
    }

    /** 关闭所有 Activity */
    public void finishAllActivity() {
        // A copy, because each finish may pop from the list.
        List<Activity> list = new ArrayList<Activity>(mActivityList);
        mActivityList.clear();
        for (Activity activity : list) {
            // Skips activities that are already closing, so finish is not called on them twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
