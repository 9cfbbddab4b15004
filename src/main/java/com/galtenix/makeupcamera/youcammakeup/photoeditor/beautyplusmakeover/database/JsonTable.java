package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of objects kept as their Gson JSON under a text key and a number (order or index),
 * for the cached server entities that need no queries on their fields.
 */
public final class JsonTable<T> {
    private static final Gson GSON = new Gson();

    private final String table;
    private final Class<T> type;

    public JsonTable(String table, Class<T> type) {
        this.table = table;
        this.type = type;
    }

    public String createSql() {
        return "CREATE TABLE IF NOT EXISTS " + table + " ("
                + "key TEXT NOT NULL, "
                + "number INTEGER NOT NULL DEFAULT 0, "
                + "json TEXT, "
                + "PRIMARY KEY (key, number))";
    }

    public void create(SQLiteDatabase db) {
        db.execSQL(createSql());
    }

    public boolean put(SQLiteDatabase db, String key, long number, T value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("number", number);
        values.put("json", GSON.toJson(value));
        return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    // Null when there is no such row or it no longer reads as the type.
    public T get(SQLiteDatabase db, String key, long number) {
        try (Cursor cursor = db.query(table, new String[]{"json"}, "key=? AND number=?",
                new String[]{key, String.valueOf(number)}, null, null, null)) {
            return cursor.moveToFirst() ? read(cursor.getString(0)) : null;
        }
    }

    // The rows of a key in number order.
    public List<T> getAll(SQLiteDatabase db, String key) {
        List<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(table, new String[]{"json"}, "key=?", new String[]{key}, null, null, "number")) {
            while (cursor.moveToNext()) {
                T value = read(cursor.getString(0));
                if (value != null) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    public int delete(SQLiteDatabase db, String key) {
        return db.delete(table, "key=?", new String[]{key});
    }

    public int deleteAll(SQLiteDatabase db) {
        return db.delete(table, null, null);
    }

    private T read(String json) {
        try {
            return json == null ? null : GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
