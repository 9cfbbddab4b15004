// Stand-in for the outside library com.pf.common: holds the application Context and the main-thread handler.
package com.pf.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AppContext {

    public static final Scheduler BACKGROUND_SCHEDULER = Schedulers.io();
    public static final Scheduler BACKGROUND = BACKGROUND_SCHEDULER;
    public static final Scheduler backgroundScheduler = BACKGROUND_SCHEDULER;
    // One thread, so database work runs in order.
    public static final Scheduler DATABASE_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor());

    private static volatile Context context;
    private static volatile Handler mainHandler;

    private AppContext() {
    }

    // The application calls this once at start; before that the current Application is looked up.
    public static void init(Context c) {
        context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context get() {
        Context c = context;
        if (c == null) {
            c = currentApplication();
            context = c;
        }
        return c;
    }

    public static Context getContext() {
        return get();
    }

    public static Context c() {
        return get();
    }

    public static Application getApplication() {
        Context c = get();
        return c instanceof Application ? (Application) c : null;
    }

    public static Activity getActivity(Context c) {
        while (c != null) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            if (!(c instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == c) {
                return null;
            }
            c = base;
        }
        return null;
    }

    public static boolean isDebugMode() {
        Context c = get();
        return c != null && (c.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return isDebugMode();
    }

    public static boolean isDebugBuild() {
        return isDebugMode();
    }

    public static boolean isDebug() {
        return isDebugMode();
    }

    // Whether the app's process is in the foreground.
    public static boolean isActive() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            handler().post(r);
        }
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void post(Runnable r) {
        handler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler().postDelayed(r, delayMillis);
    }

    static Handler handler() {
        Handler h = mainHandler;
        if (h == null) {
            h = new Handler(Looper.getMainLooper());
            mainHandler = h;
        }
        return h;
    }

    private static Context currentApplication() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            return (Context) at.getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
