/*
 * Stores SKU sets from server responses in two tables: one row per set with its full JSON, and one
 * row per set and supported pattern with that pattern's metadata. It reads them back as SkuSet,
 * SkuSetSupportedPattern and SkuSetEntry objects. Writes and most reads are wrapped in RxJava
 * Completable or Single, so nothing runs until they are subscribed, and the work happens on the
 * subscribing thread. Every instance method opens the helper's writable database through the
 * app-wide context, while createTable creates both tables in the database it is given. SKU guid
 * and item lists are not columns; each query parses them from the stored set JSON.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The SKU sets and their supported patterns, as the SKU set info requests returned them.
 */
public final class SkuSetDao {
    static final String TABLE = "SkuSet";
    static final String PATTERN_TABLE = "SkuSetSupportedPattern";
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "skuSetId TEXT PRIMARY KEY, "
            + "groupId TEXT, "
            + "type TEXT, "
            + "name TEXT, "
            + "thumbnail TEXT, "
            + "json TEXT)";
    /**
     * One metadata row per set and pattern guid; saveSkuSet rewrites all of a set's rows whenever
     * the set is saved.
     */
    private static final String CREATE_PATTERN = "CREATE TABLE IF NOT EXISTS " + PATTERN_TABLE + " ("
            + "skuSetId TEXT NOT NULL, "
            + "patternGuid TEXT NOT NULL, "
            + "metadata TEXT, "
            + "PRIMARY KEY (skuSetId, patternGuid))";
    private static final Gson GSON = new Gson();

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
        db.execSQL(CREATE_PATTERN);
    }

    private SQLiteDatabase db() {
        return DatabaseOpenHelper.get(com.pf.common.AppContext.get()).getWritableDatabase();
    }

    /**
     * Stores the SKU set infos of a response, whatever class holds them: each is read through its
     * JSON form (skuSetId, groupId, type, name, thumbnail, supportedPatterns).
     */
    public Completable saveSkuSets(final List<?> skuSetInfos) {
        return saveSkuSets(skuSetInfos, true);
    }

    // replace false keeps sets already stored and adds only new ones.
    public Completable saveSkuSets(final List<?> skuSetInfos, final boolean replace) {
        // Items that do not serialize to a JSON object, a null item for example, make
        // getAsJsonObject throw; the transaction then ends without being marked successful, so
        // SQLite rolls back every set of the call.
        return Completable.fromAction(() -> {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (Object info : skuSetInfos) {
                    JsonObject json = GSON.toJsonTree(info).getAsJsonObject();
                    // With replace false, a set whose skuSetId already has a stored row is skipped
                    // entirely, its patterns included.
                    if (replace || querySkuSetJson(string(json, "skuSetId")) == null) {
                        saveSkuSet(db, json);
                    }
                }
                // Marked successful only after every set has been written, so endTransaction
                // commits all of them or none.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        });
    }

    private static void saveSkuSet(SQLiteDatabase db, JsonObject json) {
        String skuSetId = string(json, "skuSetId");
        ContentValues values = new ContentValues();
        values.put("skuSetId", skuSetId);
        // Sets without a group id are grouped by their set guid.
        String groupId = string(json, "groupId");
        // A set with neither a group id nor a set guid gets an empty group id.
        values.put("groupId", groupId.isEmpty() ? string(json, "skuSetGUID") : groupId);
        String type = string(json, "type");
        // The type lookup reads the SKU table, so a set without a type gets one only if its SKUs
        // are already stored; otherwise it is stored with an empty type and querySkuSets finds it
        // only under "".
        values.put("type", type.isEmpty() ? typeOfFirstSku(db, json) : type);
        values.put("name", string(json, "name"));
        values.put("thumbnail", string(json, "thumbnail"));
        // The whole JSON is stored as sent, including fields that also have their own columns,
        // because querySkuGuids and querySkuSetItems parse the items from it later.
        values.put("json", json.toString());
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // Old pattern rows are deleted before the new ones are inserted, so the stored patterns
        // match the latest save; a set without a supportedPatterns array ends up with none.
        db.delete(PATTERN_TABLE, "skuSetId=?", new String[]{skuSetId});
        JsonElement patterns = json.get("supportedPatterns");
        if (patterns != null && patterns.isJsonArray()) {
            for (JsonElement element : (JsonArray) patterns) {
                if (!element.isJsonObject()) {
                    continue;
                }
                JsonObject pattern = element.getAsJsonObject();
                ContentValues patternValues = new ContentValues();
                patternValues.put("skuSetId", skuSetId);
                patternValues.put("patternGuid", string(pattern, "patternGuid"));
                JsonElement metadata = pattern.get("metadata");
                // When the pattern has a metadata object, that object is used directly, so adding
                // the last-modified value below also changes the parsed JSON tree; its text was
                // already stored above.
                JsonObject kept = metadata != null && metadata.isJsonObject() ? metadata.getAsJsonObject() : new JsonObject();
                // The pattern's top-level last-modified value is folded into the stored metadata
                // so it reads back through readMetadata with the other keys.
                if (pattern.has(SkuSetSupportedPattern.MetadataKeys.LAST_MODIFIED)) {
                    kept.add(SkuSetSupportedPattern.MetadataKeys.LAST_MODIFIED, pattern.get(SkuSetSupportedPattern.MetadataKeys.LAST_MODIFIED));
                }
                patternValues.put("metadata", kept.toString());
                // Duplicate pattern guids within one set replace each other, so the last one is
                // kept.
                db.insertWithOnConflict(PATTERN_TABLE, null, patternValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    // Keeps a pattern of a set as edited (its colour references, ombre values), replacing the
    // stored one.
    public Completable updatePattern(final SkuSetSupportedPattern pattern) {
        return Completable.fromAction(() -> {
            ContentValues values = new ContentValues();
            values.put("skuSetId", pattern.getSkuSetId());
            values.put("patternGuid", pattern.getPatternGuid());
            // Replaces or adds the row keyed by set and pattern guid; the metadata is written as
            // Gson JSON text, which readMetadata turns back into a string map.
            values.put("metadata", GSON.toJson(pattern.getMetadata()));
            db().insertWithOnConflict(PATTERN_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        });
    }

    // Sets that name no feature type take the type of their first stored SKU.
    private static String typeOfFirstSku(SQLiteDatabase db, JsonObject json) {
        JsonElement items = json.get("items");
        if (items == null || !items.isJsonArray()) {
            return "";
        }
        for (JsonElement item : items.getAsJsonArray()) {
            // Items may be objects with "skuGUID" or plain guid strings; items of other kinds are
            // skipped.
            String sku = item.isJsonObject() ? string(item.getAsJsonObject(), "skuGUID") : item.isJsonPrimitive() ? item.getAsString() : "";
            if (sku.isEmpty()) {
                continue;
            }
            try (Cursor cursor = db.query(SkuDao.TABLE, new String[]{"type"}, "guid=?", new String[]{sku}, null, null, null)) {
                // SKUs missing from the SKU table or with a null type are passed over, so the
                // result is the type of the first item that has a stored type.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return "";
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    // The sets of a feature type, in stored order.
    public Single<List<SkuSet>> querySkuSets(final String type) {
        return Single.fromCallable(() -> {
            List<SkuSet> result = new ArrayList<>();
            // Sets are matched on the stored type column, which may have been filled from the
            // first SKU when the response named no type.
            try (Cursor cursor = db().query(TABLE, null, "type=?", new String[]{type}, null, null, null)) {
                while (cursor.moveToNext()) {
                    result.add(new SkuSet(
                            cursor.getString(cursor.getColumnIndexOrThrow("skuSetId")),
                            cursor.getString(cursor.getColumnIndexOrThrow("groupId")),
                            cursor.getString(cursor.getColumnIndexOrThrow("type")),
                            cursor.getString(cursor.getColumnIndexOrThrow("name")),
                            cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")),
                            cursor.getString(cursor.getColumnIndexOrThrow("json"))));
                }
            }
            return result;
        });
    }

    public Single<Collection<SkuSetSupportedPattern>> querySupportedPatterns(final String skuSetId) {
        return Single.fromCallable(() -> {
            Collection<SkuSetSupportedPattern> result = new ArrayList<>();
            try (Cursor cursor = db().query(PATTERN_TABLE, null, "skuSetId=?", new String[]{skuSetId}, null, null, null)) {
                while (cursor.moveToNext()) {
                    // A null metadata column reads as an empty map.
                    Map<String, String> metadata = readMetadata(cursor.getString(cursor.getColumnIndexOrThrow("metadata")));
                    result.add(new SkuSetSupportedPattern(skuSetId, cursor.getString(cursor.getColumnIndexOrThrow("patternGuid")), metadata));
                }
            }
            return result;
        });
    }

    // Metadata values that are not strings (e.g. the colour reference array) are kept as JSON text.
    private static Map<String, String> readMetadata(String text) {
        Map<String, String> result = new java.util.HashMap<>();
        if (text == null) {
            return result;
        }
        // Text that parses to something other than a JSON object yields an empty map.
        JsonElement element = GSON.fromJson(text, JsonElement.class);
        if (element != null && element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                // Primitives keep their text and everything else becomes JSON text:
                // {"a":"x","n":5,"c":[1,2]} maps a to "x", n to "5" and c to "[1,2]"; a JSON null
                // value becomes the text "null".
                result.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return result;
    }

    /**
     * The SKU guids of the given sets, read from each set's "items" (or "skus") array, in set
     * order without repeats. Sets not stored are skipped.
     */
    public Single<List<String>> querySkuGuids(final List<String> skuSetIds) {
        return Single.fromCallable(() -> {
            java.util.LinkedHashSet<String> guids = new java.util.LinkedHashSet<>();
            for (String skuSetId : skuSetIds) {
                String text = querySkuSetJson(skuSetId);
                if (text == null) {
                    continue;
                }
                JsonObject json = GSON.fromJson(text, JsonObject.class);
                // "items" is used whenever the key exists, even if it is not an array; in that
                // case the set adds nothing and "skus" is not tried.
                JsonElement items = json.has("items") ? json.get("items") : json.get("skus");
                if (items == null || !items.isJsonArray()) {
                    continue;
                }
                for (JsonElement item : items.getAsJsonArray()) {
                    if (item.isJsonPrimitive()) {
                        guids.add(item.getAsString());
                    } else if (item.isJsonObject()) {
                        String guid = string(item.getAsJsonObject(), "skuGuid");
                        // Object items try "skuGuid" before "skuGUID"; the LinkedHashSet keeps the
                        // first occurrence, so set A ["s1","s2"] and set B
                        // [{"skuGUID":"s2"},{"skuGuid":"s3"}] give [s1, s2, s3].
                        guids.add(guid.isEmpty() ? string(item.getAsJsonObject(), "skuGUID") : guid);
                    }
                }
            }
            // Items without a guid add an empty string, which is removed here.
            guids.remove("");
            return new ArrayList<>(guids);
        });
    }

    /**
     * The SKU items of one set, read from the set's "items" array (objects with skuGUID and
     * skuItemGUID, or plain SKU guids), in stored order.
     */
    public Single<Collection<SkuSetEntry>> querySkuSetItems(final String skuSetId) {
        return Single.fromCallable(() -> {
            Collection<SkuSetEntry> result = new ArrayList<>();
            String text = querySkuSetJson(skuSetId);
            if (text == null) {
                return result;
            }
            JsonElement items = GSON.fromJson(text, JsonObject.class).get("items");
            if (items == null || !items.isJsonArray()) {
                return result;
            }
            for (JsonElement item : items.getAsJsonArray()) {
                if (item.isJsonPrimitive()) {
                    // A plain guid item has no item guid, so it gets an empty one.
                    result.add(new SkuSetEntry(item.getAsString(), ""));
                } else if (item.isJsonObject()) {
                    JsonObject object = item.getAsJsonObject();
                    String sku = string(object, "skuGUID");
                    String skuItem = string(object, "skuItemGUID");
                    // Here the upper-case keys win over the camel-case ones, and duplicate items
                    // are kept.
                    result.add(new SkuSetEntry(sku.isEmpty() ? string(object, "skuGuid") : sku,
                            skuItem.isEmpty() ? string(object, "skuItemGuid") : skuItem));
                }
            }
            return result;
        });
    }

    // The stored JSON of one set, or null.
    public String querySkuSetJson(String skuSetId) {
        try (Cursor cursor = db().query(TABLE, new String[]{"json"}, "skuSetId=?", new String[]{skuSetId}, null, null, null)) {
            // Runs directly on the calling thread, unlike the Rx queries; skuSetId is the primary
            // key, so there is at most one row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
