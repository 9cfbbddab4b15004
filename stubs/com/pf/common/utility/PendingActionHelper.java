// Stand-in for the outside library com.pf.common: an action that runs on the foreground activity, now or when one next resumes.
package com.pf.common.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pf.common.AppContext;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class PendingActionHelper {

    public interface PendingAction {
        void run(Activity activity);
    }

    private static PendingAction pending;
    private static PendingAction last;
    private static Activity resumed;
    private static boolean callbacksRegistered;
    private static final Set<Activity> DISABLED = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private PendingActionHelper() {
    }

    // Runs on the resumed activity if there is an enabled one, else when an enabled one resumes.
    public static void post(PendingAction action) {
        AppContext.runOnUiThread(() -> {
            registerCallbacks();
            pending = action;
            last = action;
            runPending();
        });
    }

    // A disabled activity gets no pending action.
    public static void setEnabled(Activity activity, boolean enabled) {
        AppContext.runOnUiThread(() -> {
            if (enabled) {
                DISABLED.remove(activity);
            } else {
                DISABLED.add(activity);
            }
        });
    }

    // Makes the last action pending again; it runs when the activity next resumes.
    public static void reschedule(Activity activity) {
        AppContext.runOnUiThread(() -> {
            if (last != null) {
                pending = last;
                if (activity != resumed) {
                    runPending();
                }
            }
        });
    }

    private static void runPending() {
        Activity a = resumed;
        PendingAction action = pending;
        if (action == null || a == null || DISABLED.contains(a) || !ActivityUtils.isActivityValid(a)) {
            return;
        }
        pending = null;
        action.run(a);
    }

    // Starts following which activity is in front (also done on first use).
    static void watchActivities() {
        AppContext.runOnUiThread(PendingActionHelper::registerCallbacks);
    }

    private static void registerCallbacks() {
        Application app = AppContext.getApplication();
        if (callbacksRegistered || app == null) {
            return;
        }
        callbacksRegistered = true;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed = activity;
                runPending();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (resumed == activity) {
                    resumed = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                DISABLED.remove(activity);
            }
        });
    }
}
