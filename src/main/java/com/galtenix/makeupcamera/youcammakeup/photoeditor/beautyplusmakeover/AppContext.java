package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The application Context and the app database it opens.
 */
public final class AppContext {
    // Database reads and writes run one at a time on this thread.
    public static final Scheduler DATABASE_SCHEDULER = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AppDatabase");
        thread.setDaemon(true);
        return thread;
    }));
    // Other background work of the app.
    public static final Scheduler backgroundScheduler = Schedulers.io();
    public static final Scheduler BACKGROUND_SCHEDULER = backgroundScheduler;

    private AppContext() {
    }

    public static Context get() {
        return com.pf.common.AppContext.get();
    }

    public static Context getContext() {
        return get();
    }

    public static SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public static SQLiteDatabase a() {
        return getWritableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return DatabaseOpenHelper.get(get()).getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return DatabaseOpenHelper.get(get()).getReadableDatabase();
    }

    /**
     * Copies the database file to the app's external files folder for inspection; returns the
     * copy, or null when there is no external folder or the copy failed.
     */
    public static File exportDatabase() {
        Context context = get();
        File source = context.getDatabasePath(DatabaseOpenHelper.NAME);
        File folder = context.getExternalFilesDir(null);
        if (folder == null || !source.exists()) {
            return null;
        }
        File target = new File(folder, DatabaseOpenHelper.NAME);
        try {
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target;
        } catch (IOException e) {
            return null;
        }
    }
}
