package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;

/**
 * The app database for the network caches and the clean-up code.
 */
public final class DatabaseHelper {
    private DatabaseHelper() {
    }

    public static SQLiteDatabase getWritableDatabase() {
        return AppContext.getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDatabase() {
        return AppContext.getReadableDatabase();
    }

    // Drops every table's data by deleting the database file; it is created again on next use.
    public static void reset() {
        DatabaseOpenHelper.reset(AppContext.get());
    }
}
