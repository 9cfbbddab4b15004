package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task at a fixed interval while the app is in the foreground. The scheduler is the
 * lifecycle callbacks object to register with the application: the first started activity starts
 * the timer, and the last stopped one stops it.
 */
public final class PeriodicTaskScheduler implements Application.ActivityLifecycleCallbacks {

    public static final class Task {
        final String name;
        final Runnable action;

        public Task(String name, Runnable action) {
            this.name = name;
            this.action = action;
        }
    }

    public static final class Builder {
        private final Task task;
        private final long intervalMillis;

        public Builder(Task task, long interval, TimeUnit unit) {
            this.task = task;
            this.intervalMillis = unit.toMillis(interval);
        }

        public PeriodicTaskScheduler build() {
            return new PeriodicTaskScheduler(task, intervalMillis);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Task task;
    private final long intervalMillis;
    private int startedActivities;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            try {
                task.action.run();
            } catch (RuntimeException e) {
                // One failed run does not end the schedule.
                Log.e("PeriodicTaskScheduler", task.name + " failed", e);
            }
            handler.postDelayed(this, intervalMillis);
        }
    };

    private PeriodicTaskScheduler(Task task, long intervalMillis) {
        this.task = task;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A zero or negative interval turns the task off.
        if (startedActivities++ == 0 && intervalMillis > 0) {
            handler.postDelayed(tick, intervalMillis);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            handler.removeCallbacks(tick);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
