/*
 * Keeps one JSON snapshot per SKU guid and locale in the SkuStatus table. insert writes or
 * overwrites it, get reads it back as a JSONObject, and delete removes it. Every method maps a
 * null locale to the empty string to match the NOT NULL key column.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last SKU JSON seen before the server changed a SKU, one row per SKU and locale, kept
 * until the change has been handled.
 */
public final class SkuStatusDao {
    public static final String TABLE = "SkuStatus";
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "guid TEXT NOT NULL, "
            + "locale TEXT NOT NULL, "
            + "json TEXT, "
            + "PRIMARY KEY (guid, locale))";

    private SkuStatusDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    public static JSONObject get(SQLiteDatabase db, String guid, String locale) {
        try (Cursor cursor = db.query(TABLE, new String[]{"json"}, "guid=? AND locale=?",
                new String[]{guid, locale != null ? locale : ""}, null, null, null)) {
            // A missing row and a row with null JSON both give null.
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                return null;
            }
            return new JSONObject(cursor.getString(0));
        } catch (JSONException e) {
            // Stored text that does not parse also gives null, so callers cannot tell it from a
            // missing snapshot.
            return null;
        }
    }

    public static boolean insert(SQLiteDatabase db, SkuMetadata metadata, String locale, JSONObject json) {
        ContentValues values = new ContentValues();
        values.put("guid", metadata.getSkuGuid());
        values.put("locale", locale != null ? locale : "");
        // The JSON passed in is stored when there is one, otherwise the metadata's toJson.
        // CONFLICT_REPLACE overwrites an older snapshot with the same key.
        values.put("json", (json != null ? json : metadata.toJson()).toString());
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static boolean delete(SQLiteDatabase db, String guid, String locale) {
        return db.delete(TABLE, "guid=? AND locale=?", new String[]{guid, locale != null ? locale : ""}) > 0;
    }
}
