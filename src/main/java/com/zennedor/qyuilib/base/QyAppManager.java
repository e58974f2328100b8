package com.zennedor.qyuilib.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live QyBaseActivity screens (added in onCreate, removed in onDestroy); the type of
 * QyBaseActivity.appManager.
 */
public class QyAppManager {

    private static final List<Activity> activityStack = new ArrayList<>();
    private static final QyAppManager instance = new QyAppManager();

    private QyAppManager() {
    }

    public static QyAppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every live screen of the given class; nothing happens when there is none.
     */
    public void finishActivity(Class<?> cls) {
        // Works on a copy, because matching screens are removed from the stack while it is walked.
        // The class must match exactly, so subclasses are not matched.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Finishes every live screen.
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // Screens already finishing are skipped. Their own onDestroy removes them again later,
            // which is harmless after the clear.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Leaves the app: every screen is finished (the process itself is left to the system).
     */
    public void AppExit(Context context) {
        // The context is not used.
        finishAllActivity();
    }
}
