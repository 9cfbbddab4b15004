/*
 * Static helpers that work on the rows of SkuDao's table through a database the caller supplies.
 * They set or clear the deleted flag for a set of guids, list guids for one locale or for all
 * rows, read one row's metadata through SkuDao.readEntry, and delete every row of a SKU.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuEntry;

import java.util.Collection;
import java.util.List;

/**
 * Housekeeping on the cached SKU rows of SkuDao's table: the user's deleted marks, listing and
 * removing rows.
 */
public final class SkuCacheDAO {
    private SkuCacheDAO() {
    }

    public static boolean markAsDeleted(SQLiteDatabase db, Collection<String> guids) {
        return setDeleted(db, guids, true);
    }

    public static boolean unmarkDeleted(SQLiteDatabase db, Collection<String> guids) {
        return setDeleted(db, guids, false);
    }

    /**
     * Shared by markAsDeleted and unmarkDeleted. A null database counts as failure.
     */
    private static boolean setDeleted(SQLiteDatabase db, Collection<String> guids, boolean deleted) {
        if (db == null) {
            return false;
        }
        // A null or empty guid set counts as success and leaves the table untouched, since there
        // is nothing to change.
        if (guids == null || guids.isEmpty()) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("deleted", deleted ? 1 : 0);
        // One UPDATE binds one argument per guid and covers every locale row of each guid. update
        // returns the count of rows changed, so this is true even when no row matched.
        return db.update(SkuDao.TABLE, values, "guid IN (" + DbUtils.placeholders(guids.size()) + ")", DbUtils.toArgs(guids)) >= 0;
    }

    public static List<String> getGuidsByLanguage(SQLiteDatabase db, String language) {
        // A null language is looked up as the empty string, the same key SkuDao stores for a null
        // locale.
        return DbUtils.queryStrings(db, "SELECT guid FROM " + SkuDao.TABLE + " WHERE locale=?", new String[]{language != null ? language : ""});
    }

    public static List<String> getAllSkuIds(SQLiteDatabase db) {
        return DbUtils.queryStrings(db, "SELECT guid FROM " + SkuDao.TABLE, null);
    }

    public static SkuMetadata findMetadata(SQLiteDatabase db, String guid, String language) {
        // Guid and locale form the table's primary key, so at most one row matches.
        try (Cursor cursor = db.query(SkuDao.TABLE, null, "guid=? AND locale=?", new String[]{guid, language != null ? language : ""}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // readEntry gives null for a row with missing or unparsable JSON, so that row yields
            // null here too.
            SkuEntry entry = SkuDao.readEntry(cursor);
            return entry != null ? entry.getMetadata() : null;
        }
    }

    // Removes the SKU's rows of every locale.
    public static boolean deleteRow(SQLiteDatabase db, String guid) {
        // True when at least one row was removed. A guid with no rows gives false.
        return db.delete(SkuDao.TABLE, "guid=?", new String[]{guid}) > 0;
    }
}
