/*
 * Static access to the JsonTable named "MakeupCategory". Every category is stored under the key
 * "category", indexed by a category id. insert takes that id from the caller, while update takes
 * it from the category itself.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.JsonTable;

/**
 * The makeup categories the server listed, by category id.
 */
public final class MakeupCategoryDao {
    private static final String KEY = "category";
    private static final JsonTable<MakeupCategory> TABLE = new JsonTable<>("MakeupCategory", MakeupCategory.class);

    private MakeupCategoryDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        TABLE.create(db);
    }

    /**
     * The caller's id becomes the index; pass the category's own id so a later update reaches the
     * same entry.
     */
    public static boolean insert(SQLiteDatabase db, long id, MakeupCategory category) {
        return TABLE.put(db, KEY, id, category);
    }

    /**
     * Uses category.getId() as the index, so it addresses the entry that insert stored with that
     * same id.
     */
    public static boolean update(SQLiteDatabase db, MakeupCategory category) {
        return TABLE.put(db, KEY, category.getId(), category);
    }

    /**
     * Reads by the same key and id that insert and update use.
     */
    public static MakeupCategory get(SQLiteDatabase db, long id) {
        return TABLE.get(db, KEY, id);
    }

    public static int deleteAll(SQLiteDatabase db) {
        return TABLE.deleteAll(db);
    }
}
