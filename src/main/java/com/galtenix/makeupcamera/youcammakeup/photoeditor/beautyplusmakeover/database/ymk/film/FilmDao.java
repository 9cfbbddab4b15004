package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.JsonTable;

/**
 * The films of each category, by their position in the category.
 */
public final class FilmDao {
    private static final JsonTable<Film> TABLE = new JsonTable<>("Film", Film.class);

    private FilmDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        TABLE.create(db);
    }

    public static boolean insert(SQLiteDatabase db, int index, long categoryId, Film film) {
        return TABLE.put(db, String.valueOf(categoryId), index, film);
    }

    // Null when the category has no film at that position.
    public static Film get(SQLiteDatabase db, int index, long categoryId) {
        return TABLE.get(db, String.valueOf(categoryId), index);
    }

    public static int deleteByCategory(SQLiteDatabase db, long categoryId) {
        return TABLE.delete(db, String.valueOf(categoryId));
    }
}
