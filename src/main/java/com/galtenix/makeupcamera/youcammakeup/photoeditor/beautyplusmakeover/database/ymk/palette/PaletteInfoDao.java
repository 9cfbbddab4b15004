/*
 * Keeps one row per palette guid, with the guid of the SKU that brought it, a removable flag
 * stored as 1 or 0, a source and a JSON text. Writes replace any row with the same guid. Reads
 * list the guids that may not be removed and map palette guids to their SKU guids. deleteBySku
 * drops every palette a SKU installed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The colour palettes that downloaded SKUs and templates installed, each with the SKU it came
 * with and whether the user may remove it.
 */
public class PaletteInfoDao {
    public static final String TABLE = "PaletteInfo";
    /**
     * guid is the primary key. removable defaults to 1 when an insert leaves it out.
     */
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "guid TEXT PRIMARY KEY, "
            + "skuGuid TEXT, "
            + "removable INTEGER NOT NULL DEFAULT 1, "
            + "source TEXT, "
            + "json TEXT)";

    protected PaletteInfoDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    /**
     * CONFLICT_REPLACE makes a second write for the same guid replace the first row whole. The
     * method returns false only when the insert reports -1.
     */
    public static boolean insertOrReplace(SQLiteDatabase db, String guid, String skuGuid, boolean removable, String source, String json) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("skuGuid", skuGuid);
        values.put("removable", removable ? 1 : 0);
        values.put("source", source);
        values.put("json", json);
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Only rows stored with removable false, written as 0, are listed.
     */
    public static List<String> getNotRemovablePaletteIds(SQLiteDatabase db) {
        return DbUtils.queryStrings(db, "SELECT guid FROM " + TABLE + " WHERE removable=0", null);
    }

    // SKU guids of the given palettes; palettes without a SKU are skipped.
    public static List<String> getSkuIds(SQLiteDatabase db, Collection<String> paletteGuids) {
        // A null or empty collection returns an empty list at once, without building or running a
        // query.
        if (paletteGuids == null || paletteGuids.isEmpty()) {
            return Collections.emptyList();
        }
        // The placeholder count and the argument array both come from the same collection. Rows
        // with a null or empty skuGuid are filtered out. There is no DISTINCT, so two palettes
        // from one SKU list that SKU twice.
        return DbUtils.queryStrings(db, "SELECT skuGuid FROM " + TABLE + " WHERE skuGuid IS NOT NULL AND skuGuid<>'' AND guid IN ("
                + DbUtils.placeholders(paletteGuids.size()) + ")", DbUtils.toArgs(paletteGuids));
    }

    /**
     * Returns how many rows were deleted; 0 when no palette came from that SKU.
     */
    public static int deleteBySku(SQLiteDatabase db, String skuGuid) {
        return db.delete(TABLE, "skuGuid=?", new String[]{skuGuid});
    }
}
