package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Which palettes can be used with which patterns.
 */
public class PatternPaletteInfoDao {
    public static final String TABLE = "PatternPaletteInfo";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
            + "patternGuid TEXT NOT NULL, "
            + "paletteGuid TEXT NOT NULL, "
            + "source TEXT, "
            + "PRIMARY KEY (patternGuid, paletteGuid))";

    protected PatternPaletteInfoDao() {
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE);
    }

    public static boolean insert(SQLiteDatabase db, String patternGuid, String paletteGuid, String source) {
        ContentValues values = new ContentValues();
        values.put("patternGuid", patternGuid);
        values.put("paletteGuid", paletteGuid);
        values.put("source", source);
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    // Palettes linked to any of the given patterns.
    public static List<String> getPaletteIds(SQLiteDatabase db, Collection<String> patternGuids) {
        if (patternGuids == null || patternGuids.isEmpty()) {
            return Collections.emptyList();
        }
        return DbUtils.queryStrings(db, "SELECT paletteGuid FROM " + TABLE + " WHERE patternGuid IN ("
                + DbUtils.placeholders(patternGuids.size()) + ")", DbUtils.toArgs(patternGuids));
    }

    // Patterns linked to any of the given palettes.
    public static List<String> getPatternIds(SQLiteDatabase db, Collection<String> paletteGuids) {
        if (paletteGuids == null || paletteGuids.isEmpty()) {
            return Collections.emptyList();
        }
        return DbUtils.queryStrings(db, "SELECT patternGuid FROM " + TABLE + " WHERE paletteGuid IN ("
                + DbUtils.placeholders(paletteGuids.size()) + ")", DbUtils.toArgs(paletteGuids));
    }

    public static boolean contains(SQLiteDatabase db, String patternGuid, String paletteGuid) {
        return !DbUtils.queryStrings(db, "SELECT patternGuid FROM " + TABLE + " WHERE patternGuid=? AND paletteGuid=?",
                new String[]{patternGuid, paletteGuid}).isEmpty();
    }
}
