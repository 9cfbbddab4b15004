/*
 * Keeps one row per pattern guid, with the guid of the SKU that installed it, a removable flag
 * stored as 1 or 0, a source and a JSON text. insertOrReplace writes a PatternInfo and replaces
 * any row with the same guid. queryByGuid reads rows back into PatternInfo objects, either from a
 * given database or from the readable database the Context opens. The other reads list the guids
 * that may not be removed and map pattern guids to SKU guids, and deleteBySku removes everything
 * one SKU brought. createTable must run before any of these.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The makeup patterns that downloaded SKUs and templates installed, each with the SKU it came
 * with and whether the user may remove it.
 */
public class PatternInfoDao {
    public static final String TABLE = "PatternInfo";
    /**
     * guid is the primary key, so each pattern has at most one row. removable defaults to 1 if an
     * insert omits it.
     */
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "guid TEXT PRIMARY KEY, "
            + "skuGuid TEXT, "
            + "removable INTEGER NOT NULL DEFAULT 1, "
            + "source TEXT, "
            + "json TEXT)";

    protected PatternInfoDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    /**
     * Copies every PatternInfo field into its column, with removable as 1 or 0. CONFLICT_REPLACE
     * overwrites an existing row with the same guid, and false means the insert returned -1.
     */
    public static boolean insertOrReplace(SQLiteDatabase db, PatternInfo info) {
        ContentValues values = new ContentValues();
        values.put("guid", info.guid);
        values.put("skuGuid", info.skuGuid);
        values.put("removable", info.removable ? 1 : 0);
        values.put("source", info.source);
        values.put("json", info.json);
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Convenience overload that opens the readable database through DatabaseOpenHelper and
     * delegates.
     */
    public static List<PatternInfo> queryByGuid(Context context, String guid) {
        return queryByGuid(DatabaseOpenHelper.get(context).getReadableDatabase(), guid);
    }

    /**
     * Because guid is the primary key, the list has at most one element. It is empty, not null,
     * when no row matches.
     */
    public static List<PatternInfo> queryByGuid(SQLiteDatabase db, String guid) {
        List<PatternInfo> result = new ArrayList<>();
        // A null column list selects every column. getColumnIndexOrThrow fails if one of the five
        // named columns is missing, and try-with-resources closes the cursor on every path.
        try (Cursor cursor = db.query(TABLE, null, "guid=?", new String[]{guid}, null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(new PatternInfo(
                        cursor.getString(cursor.getColumnIndexOrThrow("guid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("skuGuid")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("removable")) != 0,
                        cursor.getString(cursor.getColumnIndexOrThrow("source")),
                        cursor.getString(cursor.getColumnIndexOrThrow("json"))));
            }
        }
        return result;
    }

    /**
     * Lists the guids of rows stored with removable 0, the patterns the user may not delete.
     */
    public static List<String> getNotRemovablePatternIds(SQLiteDatabase db) {
        return DbUtils.queryStrings(db, "SELECT guid FROM " + TABLE + " WHERE removable=0", null);
    }

    // SKU guids of the given patterns; patterns without a SKU are skipped.
    public static List<String> getSkuIds(SQLiteDatabase db, Collection<String> patternGuids) {
        // A null or empty collection returns an empty list without touching the database.
        if (patternGuids == null || patternGuids.isEmpty()) {
            return Collections.emptyList();
        }
        // The placeholder count and the argument array both come from the same collection. Rows
        // with a null or empty skuGuid are left out, and with no DISTINCT a SKU appears once per
        // matching pattern.
        return DbUtils.queryStrings(db, "SELECT skuGuid FROM " + TABLE + " WHERE skuGuid IS NOT NULL AND skuGuid<>'' AND guid IN ("
                + DbUtils.placeholders(patternGuids.size()) + ")", DbUtils.toArgs(patternGuids));
    }

    /**
     * Removes every pattern row installed by that SKU and returns the count removed.
     */
    public static int deleteBySku(SQLiteDatabase db, String skuGuid) {
        return db.delete(TABLE, "skuGuid=?", new String[]{skuGuid});
    }

    /**
     * An immutable copy of one row: each public final field matches the column of the same name,
     * and removable is true for a stored non-zero value.
     */
    public static final class PatternInfo {
        public final String guid;
        public final String skuGuid;
        public final boolean removable;
        public final String source;
        public final String json;

        public PatternInfo(String guid, String skuGuid, boolean removable, String source, String json) {
            this.guid = guid;
            this.skuGuid = skuGuid;
            this.removable = removable;
            this.source = source;
            this.json = json;
        }
    }
}
