package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.AppContext;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Values cached between launches (e.g. last modified times of server data), kept in their own
 * shared preferences file so they can be dropped without touching the settings.
 */
public final class PreferenceCache {
    private static final String FILE = "preference_cache";
    private static final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "PreferenceCache");
        thread.setDaemon(true);
        return thread;
    });

    private PreferenceCache() {
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String get(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    // Empties the cache off the calling thread; the future completes once it is written.
    public static ListenableFuture<Void> clearAsync() {
        ListenableFutureTask<Void> task = ListenableFutureTask.create(() -> {
            prefs().edit().clear().commit();
            return null;
        });
        executor.execute(task);
        return task;
    }
}
