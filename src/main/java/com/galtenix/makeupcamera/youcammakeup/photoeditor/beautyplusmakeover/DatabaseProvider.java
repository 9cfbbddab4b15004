/*
 * Hands lookup code the readable app database from AppContext; get and getDatabase make the same
 * call.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out the app database for lookups.
 */
public final class DatabaseProvider {
    private DatabaseProvider() {
    }

    public static SQLiteDatabase get() {
        return AppContext.getReadableDatabase();
    }

    public static SQLiteDatabase getDatabase() {
        return get();
    }
}
