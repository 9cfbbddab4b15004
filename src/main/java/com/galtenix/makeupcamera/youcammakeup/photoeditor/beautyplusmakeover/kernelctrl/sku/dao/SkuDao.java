/*
 * Owns the Sku table, keyed by guid and locale, where each row keeps the SKU's raw JSON next to
 * the columns that queries filter on. toValues flattens a SkuMetadata into those columns for
 * insert and update. queryValid builds the time-window filter shared by both valid-SKU lookups.
 * readEntry turns a row back into a SkuEntry and lets the columns override the JSON for source,
 * deleted and highlighted. createTable has to have run on the database before any other call.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The SKU list the server sent, one row per SKU and locale, keeping the raw JSON next to the
 * columns that queries filter on.
 */
public final class SkuDao {
    public static final String TABLE = "Sku";
    /**
     * Locale is NOT NULL and part of the key, so every method stores a null locale as the empty
     * string. The time columns default to 0 and available defaults to 1.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "guid TEXT NOT NULL, "
            + "locale TEXT NOT NULL, "
            + "type TEXT, "
            + "subType TEXT, "
            + "source TEXT, "
            + "lastModified INTEGER NOT NULL DEFAULT 0, "
            + "startTime INTEGER NOT NULL DEFAULT 0, "
            + "endTime INTEGER NOT NULL DEFAULT 0, "
            + "deleted INTEGER NOT NULL DEFAULT 0, "
            + "highlighted INTEGER NOT NULL DEFAULT 0, "
            + "available INTEGER NOT NULL DEFAULT 1, "
            + "json TEXT, "
            + "PRIMARY KEY (guid, locale))";

    private SkuDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    /**
     * Builds the full column set for one SKU and locale. Both insert and update start from it.
     */
    private static ContentValues toValues(SkuMetadata metadata, String locale, JSONObject json, String source) {
        ContentValues values = new ContentValues();
        values.put("guid", metadata.getSkuGuid());
        values.put("locale", locale != null ? locale : "");
        values.put("type", metadata.getType());
        values.put("subType", metadata.getSubType());
        values.put("source", source);
        values.put("lastModified", metadata.getLastModified());
        values.put("startTime", metadata.getStartTime());
        values.put("endTime", metadata.getEndTime());
        values.put("deleted", metadata.isDeleted() ? 1 : 0);
        values.put("highlighted", metadata.isHighlighted() ? 1 : 0);
        values.put("available", metadata.isAvailable() ? 1 : 0);
        // A JSON object passed in is stored as given; without one, the metadata's own toJson is
        // stored.
        values.put("json", (json != null ? json : metadata.toJson()).toString());
        return values;
    }

    public static boolean insert(SQLiteDatabase db, SkuMetadata metadata, String locale, JSONObject json, String source) {
        // CONFLICT_REPLACE makes this an upsert: an existing row with the same guid and locale is
        // deleted and written again, its deleted flag taken from the metadata.
        // insertWithOnConflict returns -1 on failure.
        return db.insertWithOnConflict(TABLE, null, toValues(metadata, locale, json, source), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static boolean update(SQLiteDatabase db, SkuMetadata metadata, String locale, JSONObject json, String source) {
        ContentValues values = toValues(metadata, locale, json, source);
        // The user's deleted mark survives a refresh from the server.
        values.remove("deleted");
        // True only when a row with that guid and locale already existed. Unlike insert, this
        // creates no row.
        return db.update(TABLE, values, "guid=? AND locale=?", new String[]{metadata.getSkuGuid(), locale != null ? locale : ""}) > 0;
    }

    // Marks the given SKUs highlighted and every other SKU not.
    public static void updateHighlighted(SQLiteDatabase db, Collection<String> guids) {
        ContentValues off = new ContentValues();
        off.put("highlighted", 0);
        // Clearing every row first and then setting the given ones makes the given set the whole
        // highlighted set, so an empty set leaves none highlighted. guids must not be null,
        // because isEmpty is called on it.
        db.update(TABLE, off, null, null);
        if (guids.isEmpty()) {
            return;
        }
        ContentValues on = new ContentValues();
        on.put("highlighted", 1);
        db.update(TABLE, on, "guid IN (" + DbUtils.placeholders(guids.size()) + ")", DbUtils.toArgs(guids));
    }

    public static SkuEntry getEntry(SQLiteDatabase db, String guid, String locale) {
        try (Cursor cursor = db.query(TABLE, null, "guid=? AND locale=?", new String[]{guid, locale != null ? locale : ""}, null, null, null)) {
            // Null when no row matches, or when readEntry cannot build an entry from the row.
            return cursor.moveToFirst() ? readEntry(cursor) : null;
        }
    }

    /**
     * The row of the SKU valid at the given time: not deleted, inside its time window and, when a
     * type is given, of that type. Null when there is none.
     */
    public static SkuMetadata getValidSku(SQLiteDatabase db, String guid, long now, String type) {
        // When several locale rows are valid, whichever the query returns first is picked, since
        // queryValid sets no order.
        List<SkuMetadata> list = queryValid(db, guid, now, false, type);
        return list.isEmpty() ? null : list.get(0);
    }

    // As getValidSku, for every locale; includeDeleted also keeps rows the user deleted.
    public static Collection<SkuMetadata> getValidSkus(SQLiteDatabase db, String guid, long now, boolean includeDeleted, String type) {
        return queryValid(db, guid, now, includeDeleted, type);
    }

    private static List<SkuMetadata> queryValid(SQLiteDatabase db, String guid, long now, boolean includeDeleted, String type) {
        // Both bounds are inclusive: with startTime 100 and endTime 200, a now of 100 or 200
        // matches and 201 does not.
        StringBuilder where = new StringBuilder("guid=? AND startTime<=? AND endTime>=?");
        List<String> args = new ArrayList<>();
        args.add(guid);
        args.add(String.valueOf(now));
        args.add(String.valueOf(now));
        if (!includeDeleted) {
            where.append(" AND deleted=0");
        }
        // A null or empty type adds no filter, so SKUs of every type match.
        if (!TextUtils.isEmpty(type)) {
            where.append(" AND type=?");
            args.add(type);
        }
        List<SkuMetadata> result = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, null, where.toString(), DbUtils.toArgs(args), null, null, null)) {
            while (cursor.moveToNext()) {
                // Rows whose JSON is missing or unparsable are skipped instead of failing the
                // whole query.
                SkuEntry entry = readEntry(cursor);
                if (entry != null) {
                    result.add(entry.getMetadata());
                }
            }
        }
        return result;
    }

    // Guids of the SKUs of a type, or of all SKUs when type is empty.
    public static Collection<String> getSkuGuids(SQLiteDatabase db, String type) {
        if (TextUtils.isEmpty(type)) {
            return DbUtils.queryStrings(db, "SELECT guid FROM " + TABLE, null);
        }
        return DbUtils.queryStrings(db, "SELECT guid FROM " + TABLE + " WHERE type=?", new String[]{type});
    }

    /**
     * Empties the table. It always reports TRUE, because the delete count is not checked.
     */
    public static Boolean deleteAll(SQLiteDatabase db) {
        db.delete(TABLE, null, null);
        return Boolean.TRUE;
    }

    static SkuEntry readEntry(Cursor cursor) {
        // Both columns are read before the null check. A cursor without them throws
        // IllegalArgumentException from getColumnIndexOrThrow.
        String text = cursor.getString(cursor.getColumnIndexOrThrow("json"));
        String locale = cursor.getString(cursor.getColumnIndexOrThrow("locale"));
        if (text == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // The locale handed to SkuMetadata is the stored one, so it is the empty string for
            // rows written with a null locale.
            SkuMetadata metadata = new SkuMetadata(json, locale);
            // The columns hold the latest local state, which the JSON from the server may not.
            metadata.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
            // Deleted and highlighted are stored as 0 or 1, and any non-zero value reads as true.
            metadata.setDeleted(cursor.getInt(cursor.getColumnIndexOrThrow("deleted")) != 0);
            metadata.setHighlighted(cursor.getInt(cursor.getColumnIndexOrThrow("highlighted")) != 0);
            return new SkuEntry(json, metadata);
        } catch (JSONException e) {
            // Unparsable JSON gives null, the same as missing JSON, so callers see both as no
            // entry.
            return null;
        }
    }
}
