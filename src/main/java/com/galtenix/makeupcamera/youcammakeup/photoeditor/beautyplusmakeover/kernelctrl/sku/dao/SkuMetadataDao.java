/*
 * Stores parsed SKU metadata in the SkuMetadata table, keyed by guid and language, as one JSON
 * text per row. Writes use a database the caller supplies. Lookups open the shared readable
 * database through DatabaseOpenHelper themselves. Both map a null language to the empty string
 * through key, so null and empty address the same rows. read turns stored JSON back into
 * SkuMetadata and returns null for missing or unparsable text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SKUs whose content was downloaded and parsed, one row per SKU and language key.
 */
public final class SkuMetadataDao {
    public static final String TABLE = "SkuMetadata";
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "guid TEXT NOT NULL, "
            + "language TEXT NOT NULL, "
            + "lastModified INTEGER NOT NULL DEFAULT 0, "
            + "json TEXT, "
            + "PRIMARY KEY (guid, language))";

    private SkuMetadataDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    private static SQLiteDatabase readable(Context context) {
        return DatabaseOpenHelper.get(context).getReadableDatabase();
    }

    /**
     * Language is part of the NOT NULL primary key, so null becomes the empty string. A lookup
     * with null therefore finds rows that were saved with null.
     */
    private static String key(String language) {
        return language != null ? language : "";
    }

    public static boolean insertOrReplace(SQLiteDatabase db, SkuMetadata metadata, String language) {
        ContentValues values = new ContentValues();
        values.put("guid", metadata.getGuid());
        values.put("language", key(language));
        values.put("lastModified", metadata.getLastModified());
        values.put("json", metadata.toJson().toString());
        // CONFLICT_REPLACE overwrites the row with the same guid and language, so saving again
        // replaces it instead of adding a second row. A result of -1 from insertWithOnConflict
        // means failure.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static SkuMetadata findByGuid(Context context, String guid, String language) {
        try (Cursor cursor = readable(context).query(TABLE, new String[]{"json"}, "guid=? AND language=?",
                new String[]{guid, key(language)}, null, null, null)) {
            // Only the json column is projected, so it is index 0. SkuMetadata receives the
            // caller's language, not its key, so a null stays null there. A row whose JSON does
            // not parse gives null, like a missing row.
            return cursor.moveToFirst() ? read(cursor.getString(0), language) : null;
        }
    }

    public static boolean existsFor(Context context, String guid, String language) {
        try (Cursor cursor = readable(context).query(TABLE, new String[]{"guid"}, "guid=? AND language=?",
                new String[]{guid, key(language)}, null, null, null)) {
            // Checks only that a row exists without parsing its JSON. This can be true where
            // findByGuid returns null.
            return cursor.moveToFirst();
        }
    }

    // Every stored SKU of the language key, by guid.
    public static Map<String, SkuMetadata> findAllByLanguage(Context context, String language) {
        // LinkedHashMap keeps the cursor's row order in the result.
        Map<String, SkuMetadata> result = new LinkedHashMap<>();
        try (Cursor cursor = readable(context).query(TABLE, new String[]{"json"}, "language=?",
                new String[]{key(language)}, null, null, null)) {
            while (cursor.moveToNext()) {
                // Rows whose JSON is missing or does not parse are left out of the map.
                SkuMetadata metadata = read(cursor.getString(0), language);
                if (metadata != null) {
                    result.put(metadata.getGuid(), metadata);
                }
            }
        }
        return result;
    }

    public static boolean deleteFor(SQLiteDatabase db, String guid, String language) {
        // True only when a row was removed.
        return db.delete(TABLE, "guid=? AND language=?", new String[]{guid, key(language)}) > 0;
    }

    private static SkuMetadata read(String text, String language) {
        if (text == null) {
            return null;
        }
        try {
            // A JSONException from either constructor is caught below, so bad text never reaches
            // the caller as an exception.
            return new SkuMetadata(new JSONObject(text), language);
        } catch (JSONException e) {
            return null;
        }
    }
}
