package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's photo database file; it holds no tables of its own yet (photos come from the
 * media store).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "photo.sqlite";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
