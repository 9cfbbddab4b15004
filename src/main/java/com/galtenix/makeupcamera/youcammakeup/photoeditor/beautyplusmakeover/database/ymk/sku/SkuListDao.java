package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SKU list entries the server returned for the signed-in account, by SKU id. Entries are kept
 * as JSON with their class, so any list entry type can be stored and read back.
 */
public final class SkuListDao {
    private static final String TABLE = "SkuList";
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "skuId TEXT PRIMARY KEY, "
            + "type TEXT NOT NULL, "
            + "json TEXT)";
    private static final Gson GSON = new Gson();

    private SkuListDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    // The entry's id is its "skuId", "skuGUID" or "guid" field, whichever it has.
    private static String idOf(JsonObject json) {
        for (String key : new String[]{"skuId", "skuGUID", "guid", "id"}) {
            JsonElement value = json.get(key);
            if (value != null && value.isJsonPrimitive()) {
                return value.getAsString();
            }
        }
        return "";
    }

    public static boolean insert(SQLiteDatabase db, Object item) {
        JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
        ContentValues values = new ContentValues();
        values.put("skuId", idOf(json));
        values.put("type", item.getClass().getName());
        values.put("json", json.toString());
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * The stored entries of the given ids, in stored order; ids without an entry are skipped,
     * and entries whose class is gone are skipped too.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> query(SQLiteDatabase db, Collection<String> skuIds) {
        List<T> result = new ArrayList<>();
        if (skuIds == null || skuIds.isEmpty()) {
            return result;
        }
        try (Cursor cursor = db.query(TABLE, new String[]{"type", "json"}, "skuId IN (" + DbUtils.placeholders(skuIds.size()) + ")",
                DbUtils.toArgs(skuIds), null, null, null)) {
            while (cursor.moveToNext()) {
                try {
                    Class<?> type = Class.forName(cursor.getString(0));
                    result.add((T) GSON.fromJson(cursor.getString(1), type));
                } catch (ClassNotFoundException | RuntimeException e) {
                    // An entry that no longer reads back counts as missing.
                }
            }
        }
        return result;
    }

    public static int deleteAll(SQLiteDatabase db) {
        return db.delete(TABLE, null, null);
    }
}
