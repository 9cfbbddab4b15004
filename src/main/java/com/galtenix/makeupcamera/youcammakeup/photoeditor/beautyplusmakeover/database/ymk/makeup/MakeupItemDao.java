/*
 * Stores makeup item metadata in a plain SQLite table. Each row holds the caller's id as primary
 * key, the item's guid, and the whole object serialised by Gson. Reads go by id or by guid through
 * queryOne, which returns null for a missing row, a null json column or any runtime failure while
 * reading or parsing. prepare creates the table before writes from elsewhere.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.google.gson.Gson;

/**
 * The makeup items the server listed, by id and guid.
 */
public class MakeupItemDao {
    public static final String TABLE = "MakeupItem";
    /**
     * guid has no unique constraint; only id is the primary key.
     */
    private static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "id INTEGER PRIMARY KEY, "
            + "guid TEXT, "
            + "json TEXT)";
    /**
     * Gson writes and reads MakeupItemMetadata through its fields, so the json column mirrors
     * those fields.
     */
    private static final Gson GSON = new Gson();

    /**
     * Protected so MakeupItemDAO can extend this class.
     */
    protected MakeupItemDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    // Opens the database so the table exists before the first background write.
    public static void prepare(Context context) {
        createTable(DatabaseOpenHelper.get(context).getWritableDatabase());
    }

    /**
     * The key column is the id argument, not item.getId(). A row with that id is replaced whole,
     * and false means insertWithOnConflict returned -1.
     */
    public static boolean insert(SQLiteDatabase db, long id, MakeupItemMetadata item) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("guid", item.getGuid());
        values.put("json", GSON.toJson(item));
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public static MakeupItemMetadata getById(SQLiteDatabase db, long id) {
        return queryOne(db, "id=?", String.valueOf(id));
    }

    /**
     * Because guid is not unique, several rows may match, and only the first row the cursor
     * returns is used.
     */
    public static MakeupItemMetadata getByGuid(SQLiteDatabase db, String guid) {
        return queryOne(db, "guid=?", guid);
    }

    private static MakeupItemMetadata queryOne(SQLiteDatabase db, String where, String arg) {
        try (Cursor cursor = db.query(TABLE, new String[]{"json"}, where, new String[]{arg}, null, null, null)) {
            // Both an empty result and a stored null json give null, with no parse attempt.
            if (!cursor.moveToFirst() || cursor.getString(0) == null) {
                return null;
            }
            return GSON.fromJson(cursor.getString(0), MakeupItemMetadata.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A null where clause removes every row, and the return is the number removed.
     */
    public static int deleteAll(SQLiteDatabase db) {
        return db.delete(TABLE, null, null);
    }
}
