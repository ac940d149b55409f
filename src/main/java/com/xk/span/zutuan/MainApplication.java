/*
 * Keeps the running Application in a static field from onCreate on, starts the xUtils library with
 * it, and owns one ActivityStack shared by the whole process. getInstance and getContext return
 * null if they are called before onCreate has run.
 */
package com.xk.span.zutuan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.xutils.x;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainApplication extends Application {

    public static String channel = "official";

    private static MainApplication instance;
    private static final ActivityStack activityStack = new ActivityStack();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static ActivityStack getActivityManager() {
        return activityStack;
    }

    /**
     * The activities that registered themselves, held weakly.
     */
    public static class ActivityStack {
        private final List<WeakReference<Activity>> activities = new ArrayList<>();

        public void addActivity(Activity activity) {
            // Weak references let an added activity be garbage-collected after it is destroyed,
            // even while this list still holds an entry for it.
            activities.add(new WeakReference<>(activity));
        }
    }
}
