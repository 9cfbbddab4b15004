/*
 * Keeps a many-to-many link table between pattern guids and palette guids, each pair tagged with
 * an optional source, and answers lookups in both directions. createTable must have run on a
 * database before insert or any query uses it. Queries either take a SQLiteDatabase directly or
 * open the readable database of the shared open helper from a Context. Every single-guid lookup
 * goes through linked, which picks the select and where columns and adds a source filter when a
 * source is given.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Which palettes can be used with which patterns.
 */
public class PatternPaletteInfoDao {
    public static final String TABLE = "PatternPaletteInfo";
    /**
     * The composite primary key allows one row per pattern and palette pair, so one palette may
     * link to many patterns and one pattern to many palettes.
     */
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
        // CONFLICT_REPLACE swaps out an existing row for the same pair, so inserting a pair again
        // only updates its source; -1 is the library's failure result, so the method returns false
        // only when the insert failed.
        return db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    // Palettes linked to any of the given patterns.
    public static List<String> getPaletteIds(SQLiteDatabase db, Collection<String> patternGuids) {
        // An empty collection would produce "IN ()", which SQLite rejects, so null and empty
        // return an empty list without querying.
        if (patternGuids == null || patternGuids.isEmpty()) {
            return Collections.emptyList();
        }
        // There is no DISTINCT, so a palette linked to two of the given patterns appears twice:
        // patterns P1 and P2 both linked to palette A give [A, A].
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
        // Any matching row makes the list non-empty, so this is true exactly when the pair has a
        // stored row.
        return !DbUtils.queryStrings(db, "SELECT patternGuid FROM " + TABLE + " WHERE patternGuid=? AND paletteGuid=?",
                new String[]{patternGuid, paletteGuid}).isEmpty();
    }

    // The linked guids on the other side of one guid, limited to a source when one is given.
    private static List<String> linked(SQLiteDatabase db, String selectColumn, String whereColumn, String guid, YMKPrimitiveData.SourceType source) {
        // Without a source every link of the guid is returned, including rows stored with a null
        // source.
        if (source == null) {
            return DbUtils.queryStrings(db, "SELECT " + selectColumn + " FROM " + TABLE + " WHERE " + whereColumn + "=?", new String[]{guid});
        }
        // The source is compared by its enum constant name, so rows stored with null or with text
        // that is not a SourceType name never match here.
        return DbUtils.queryStrings(db, "SELECT " + selectColumn + " FROM " + TABLE + " WHERE " + whereColumn + "=? AND source=?",
                new String[]{guid, source.name()});
    }

    private static SQLiteDatabase readable(Context context) {
        // Each call asks the shared helper for its readable database; nothing here closes it.
        return DatabaseOpenHelper.get(context).getReadableDatabase();
    }

    // Patterns a palette can be used with.
    public static List<String> getPatternGuids(SQLiteDatabase db, String paletteGuid, YMKPrimitiveData.SourceType source) {
        return linked(db, "patternGuid", "paletteGuid", paletteGuid, source);
    }

    // The finishes (pattern types, say "holographic") a palette comes in: its linked patterns.
    public static List<String> getTypes(SQLiteDatabase db, String paletteGuid, YMKPrimitiveData.SourceType source) {
        return getPatternGuids(db, paletteGuid, source);
    }

    public static List<String> getPatternIds(Context context, String paletteGuid, YMKPrimitiveData.SourceType source) {
        return getPatternGuids(readable(context), paletteGuid, source);
    }

    // The patterns of a palette, the lookup the palette lists use.
    public static List<String> getGuids(Context context, String paletteGuid, YMKPrimitiveData.SourceType source) {
        return getPatternGuids(readable(context), paletteGuid, source);
    }

    // Palettes a pattern can be used with.
    public static List<String> getPaletteIds(Context context, String patternGuid, YMKPrimitiveData.SourceType source) {
        // Swaps the columns relative to getPatternGuids: it selects palettes whose pattern column
        // equals the given guid.
        return linked(readable(context), "paletteGuid", "patternGuid", patternGuid, source);
    }
}
