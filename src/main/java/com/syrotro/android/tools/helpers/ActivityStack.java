package com.syrotro.android.tools.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Stack;

/**
 * Stack of the live screens. Every screen pushes itself on create and pops itself on destroy, so
 * the app can close the top screen, close them all, exit or restart.
 */
public class ActivityStack {
    public static final String ACTION_APP_FINISH = "com.syrotro.android_APP_FINISH";
    private static ActivityStack instance;
    private final Stack<Activity> activities = new Stack<>();

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.remove(activity);
        activities.push(activity);
    }

    public void pop(Activity activity) {
        activities.remove(activity);
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }

    public void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            activities.pop().finish();
        }
    }

    public void finishAll(Context context) {
        while (!activities.isEmpty()) {
            Activity activity = activities.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Closes every screen and tells the app's receivers that it has finished. */
    public void exitApp(Context context) {
        finishAll(context);
        Intent intent = new Intent(ACTION_APP_FINISH);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Closes every screen and starts the app again from its launcher screen. */
    public void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        finishAll(context);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
