package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Small helpers for the DAOs: "IN (?,?,...)" placeholders and reading one string column.
 */
public final class DbUtils {
    private DbUtils() {
    }

    // "?,?,?" for count values, so lists go into the SQL as parameters.
    public static String placeholders(int count) {
        StringBuilder sb = new StringBuilder(count * 2);
        for (int i = 0; i < count; ++i) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    public static String[] toArgs(Collection<String> values) {
        return values.toArray(new String[0]);
    }

    // Distinct non-null values of the first column of the query, in row order.
    public static List<String> queryStrings(SQLiteDatabase db, String sql, String[] args) {
        if (db == null) {
            return Collections.emptyList();
        }
        List<String> result = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (value != null && !result.contains(value)) {
                    result.add(value);
                }
            }
        }
        return result;
    }
}
