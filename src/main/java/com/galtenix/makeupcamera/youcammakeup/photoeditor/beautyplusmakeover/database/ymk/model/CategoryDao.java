/*
 * Static access to the JsonTable named "BeautyCategory". Every category is stored under the key
 * "category", indexed by the order the caller passes, and read back all at once with queryAll.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model;

import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.JsonTable;

import java.util.Collection;

/**
 * The beauty tip categories, in the order the server listed them.
 */
public final class CategoryDao {
    /**
     * One key for all rows, which lets queryAll return every category in one call.
     */
    private static final String KEY = "category";
    private static final JsonTable<CategoryEntity> TABLE = new JsonTable<>("BeautyCategory", CategoryEntity.class);

    private CategoryDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        TABLE.create(db);
    }

    /**
     * The index is the caller's order, not the category's id.
     */
    public static boolean insert(SQLiteDatabase db, int order, CategoryEntity category) {
        return TABLE.put(db, KEY, order, category);
    }

    public static Collection<CategoryEntity> queryAll(SQLiteDatabase db) {
        return TABLE.getAll(db, KEY);
    }

    public static int deleteAll(SQLiteDatabase db) {
        return TABLE.deleteAll(db);
    }
}
