/*
 * Static access to the JsonTable named "Item". Every entry is stored under the key "item", indexed
 * by the entity's own id, so get(db, id) reads back what insert wrote. prepare opens the database
 * through DatabaseOpenHelper and creates the table ahead of later writes.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.item;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.JsonTable;

import java.util.List;

/**
 * The entries of the server item list, by id.
 */
public final class ItemDao {
    /**
     * One key holds all items, so queryAll returns them together.
     */
    private static final String KEY = "item";
    private static final JsonTable<ItemEntity> TABLE = new JsonTable<>("Item", ItemEntity.class);

    private ItemDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        TABLE.create(db);
    }

    // Opens the database so the table exists before the first background write.
    public static void prepare(Context context) {
        createTable(DatabaseOpenHelper.get(context).getWritableDatabase());
    }

    /**
     * The index is item.getId(), not a caller value, so an entity is found again by the same id
     * passed to get.
     */
    public static boolean insert(SQLiteDatabase db, ItemEntity item) {
        return TABLE.put(db, KEY, item.getId(), item);
    }

    /**
     * Looks up under the same key and id that insert used.
     */
    public static ItemEntity get(SQLiteDatabase db, long id) {
        return TABLE.get(db, KEY, id);
    }

    public static List<ItemEntity> queryAll(SQLiteDatabase db) {
        return TABLE.getAll(db, KEY);
    }

    public static int deleteAll(SQLiteDatabase db) {
        return TABLE.deleteAll(db);
    }
}
