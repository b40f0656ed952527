package com.gallavik.wly.activity;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class SoftApplication extends Application {
    /** Qiniu upload token, set by AsyncToken and read by the uploads. */
    public static String token;
    private final List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
