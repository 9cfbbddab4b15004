/*
 * Static access to the JsonTable named "FilmCategory". Every category is stored under the one key
 * "category", indexed by the caller's order. createTable must run before inserts, and deleteAll
 * clears the table.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.JsonTable;

import java.util.Collection;

/**
 * The film categories, in the order the server listed them.
 */
public final class FilmCategoryDao {
    /**
     * A single shared key, so queryAll can fetch every stored category in one call.
     */
    private static final String KEY = "category";
    private static final JsonTable<FilmCategory> TABLE = new JsonTable<>("FilmCategory", FilmCategory.class);

    private FilmCategoryDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        TABLE.create(db);
    }

    /**
     * The order argument is the index the row is stored under; the category's own id is not used
     * here.
     */
    public static boolean insert(SQLiteDatabase db, int order, FilmCategory category) {
        return TABLE.put(db, KEY, order, category);
    }

    public static Collection<FilmCategory> queryAll(SQLiteDatabase db) {
        return TABLE.getAll(db, KEY);
    }

    public static int deleteAll(SQLiteDatabase db) {
        return TABLE.deleteAll(db);
    }
}
