/*
 * Keeps the user's colour records in one in-memory list that is loaded lazily from a private
 * preferences file and written back as a whole after each change. Every public method is
 * synchronized, so the first load and later edits of that single list cannot interleave. A record
 * is found by its palette, pattern and sub guid, compared with TextUtils.equals, so two nulls
 * count as equal. The last-used palette and pattern sit under their own keys in the same file and
 * do not pass through the list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pf.common.AppContext;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The colour sets the user made with the colour picker, one per palette, pattern and sub guid.
 * Kept in a preferences file as JSON, so they outlive the app's process.
 */
public final class ColorRecordStore {
    private static final String PREFS = "color_records";
    private static final String KEY = "records";
    private static final String KEY_LAST_PALETTE = "last_palette";
    private static final String KEY_LAST_PATTERN = "last_pattern";
    private static final ColorRecordStore INSTANCE = new ColorRecordStore();

    private final Gson gson = new Gson();
    /**
     * Null until records() first runs. After that the list is the working copy: the file is read
     * only once, and store() writes this list back.
     */
    private List<ColorRecord> records;

    private ColorRecordStore() {
    }

    public static ColorRecordStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives a null string, and a null parse result gives an empty list. The loaded
     * list is copied into an ArrayList so that later changes can remove and add entries in place.
     */
    private List<ColorRecord> records() {
        if (this.records == null) {
            String json = prefs().getString(KEY, null);
            List<ColorRecord> loaded = json == null ? null : this.gson.<List<ColorRecord>>fromJson(json, new TypeToken<List<ColorRecord>>() {
            }.getType());
            this.records = loaded != null ? new ArrayList<>(loaded) : new ArrayList<ColorRecord>();
        }
        return this.records;
    }

    /**
     * Serializes the whole list on every change, and apply() writes it to disk in the background.
     * It reads the field directly, so it relies on records() having run first; every caller in
     * this class calls records() before store().
     */
    private void store() {
        prefs().edit().putString(KEY, this.gson.toJson(this.records)).apply();
    }

    /** Drops every saved colour, e.g. when a console or brand session ends. */
    public synchronized void clear() {
        records().clear();
        store();
    }

    // A record for the same palette, pattern and sub guid is replaced.
    public synchronized void save(ColorRecord record) {
        List<ColorRecord> list = records();
        // Walks backwards so that removing entry i does not shift entries not yet visited. The new
        // record then goes at the end, so the list stays in save order with the newest last.
        // Example: [A(p1,t1,s), B(p1,t2,s)] plus C(p1,t1,s) becomes [B, C].
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).matches(record.paletteGuid, record.patternGuid, record.subGuid)) {
                list.remove(i);
            }
        }
        list.add(record);
        store();
    }

    public synchronized boolean hasRecord(String paletteGuid, String patternGuid, String subGuid) {
        return find(paletteGuid, patternGuid, subGuid) != null;
    }

    // The newest record of the palette and sub guid, whatever its pattern; null when none.
    public synchronized ColorRecord findRecord(String paletteGuid, String subGuid) {
        List<ColorRecord> list = records();
        // Scans from the end so the most recently saved match wins. With [B(p1,t2,s), C(p1,t1,s)],
        // findRecord("p1", "s") returns C.
        for (int i = list.size() - 1; i >= 0; i--) {
            ColorRecord record = list.get(i);
            if (TextUtils.equals(record.paletteGuid, paletteGuid) && TextUtils.equals(record.subGuid, subGuid)) {
                return record;
            }
        }
        return null;
    }

    // The record of the palette, pattern and sub guid; null when none.
    public synchronized ColorRecord getRecord(String paletteGuid, String patternGuid, String subGuid) {
        return find(paletteGuid, patternGuid, subGuid);
    }

    // The colours of the record, or an empty list.
    public synchronized List<YMKPrimitiveData.ColorValues> getColors(String paletteGuid, String patternGuid, String subGuid) {
        ColorRecord record = find(paletteGuid, patternGuid, subGuid);
        // A found record yields its own unmodifiable view of its colours. A missing record yields
        // a shared empty list, never null.
        return record != null ? record.getColors() : Collections.<YMKPrimitiveData.ColorValues>emptyList();
    }

    // Every record of the palette and sub guid, one per pattern.
    public synchronized List<ColorRecord> getSavedRecord(String paletteGuid, String subGuid) {
        // Returns a new list, so callers can change it without touching the store, though the
        // records in it are shared.
        List<ColorRecord> result = new ArrayList<>();
        for (ColorRecord record : records()) {
            if (TextUtils.equals(record.paletteGuid, paletteGuid) && TextUtils.equals(record.subGuid, subGuid)) {
                result.add(record);
            }
        }
        return result;
    }

    public synchronized void clearRecord(String paletteGuid, String patternGuid, String subGuid) {
        // removeIf reports whether anything was removed, so the file is rewritten only when a
        // record actually went away.
        if (records().removeIf(record -> record.matches(paletteGuid, patternGuid, subGuid))) {
            store();
        }
    }

    public synchronized void deleteRecords(String paletteGuid, String subGuid) {
        if (records().removeIf(record -> TextUtils.equals(record.paletteGuid, paletteGuid) && TextUtils.equals(record.subGuid, subGuid))) {
            store();
        }
    }

    // The palette and pattern whose colours were committed last, kept for the next session.
    public synchronized void setLastUsed(String paletteGuid, String patternGuid) {
        // Null guids are stored as empty strings, and the getters default to "". An unset value, a
        // null and an empty guid therefore all read back as "".
        prefs().edit().putString(KEY_LAST_PALETTE, paletteGuid == null ? "" : paletteGuid)
                .putString(KEY_LAST_PATTERN, patternGuid == null ? "" : patternGuid).apply();
    }

    public synchronized String getLastUsedPalette() {
        return prefs().getString(KEY_LAST_PALETTE, "");
    }

    public synchronized String getLastUsedPattern() {
        return prefs().getString(KEY_LAST_PATTERN, "");
    }

    /**
     * Returns the first match from the front. save() keeps at most one record per palette, pattern
     * and sub guid, so with records saved through save() the scan direction does not change the
     * result.
     */
    private ColorRecord find(String paletteGuid, String patternGuid, String subGuid) {
        for (ColorRecord record : records()) {
            if (record.matches(paletteGuid, patternGuid, subGuid)) {
                return record;
            }
        }
        return null;
    }

    public static final class ColorRecord {
        private final BeautyMode beautyMode;
        private final String paletteGuid;
        private final String patternGuid;
        private final String subGuid;
        private final List<YMKPrimitiveData.ColorValues> colors;
        // The brow shape kept with the colours (arch, thickness...); null for other features.
        private final YmkDatabase.PatternPaletteInfo.PatternPalette maskInfo;

        /**
         * The colours are copied into a new list, so later changes to the list passed to the
         * builder do not reach the record. A null colour list set on the builder makes this copy
         * throw a NullPointerException.
         */
        private ColorRecord(ColorRecordBuilder builder) {
            this.beautyMode = builder.beautyMode;
            this.paletteGuid = builder.paletteGuid;
            this.patternGuid = builder.patternGuid;
            this.subGuid = builder.subGuid;
            this.colors = new ArrayList<>(builder.colors);
            this.maskInfo = builder.maskInfo;
        }

        /**
         * The guids default to "" in the builder. A null here therefore comes only from an
         * explicit null passed to a setter, and it then matches only a null query.
         */
        boolean matches(String paletteGuid, String patternGuid, String subGuid) {
            return TextUtils.equals(this.paletteGuid, paletteGuid) && TextUtils.equals(this.patternGuid, patternGuid)
                    && TextUtils.equals(this.subGuid, subGuid);
        }

        public BeautyMode getBeautyMode() {
            return this.beautyMode;
        }

        public String getPaletteGuid() {
            return this.paletteGuid;
        }

        public String getPatternGuid() {
            return this.patternGuid;
        }

        public String getSubGuid() {
            return this.subGuid;
        }

        public List<YMKPrimitiveData.ColorValues> getColors() {
            // Read-only view of the record's own copy, so callers cannot change a stored record's
            // colours.
            return Collections.unmodifiableList(this.colors);
        }

        public YmkDatabase.PatternPaletteInfo.PatternPalette getMaskInfo() {
            return this.maskInfo;
        }

        /**
         * Unset fields default to empty guids and an empty colour list, while the beauty mode and
         * mask info stay null.
         */
        public static final class ColorRecordBuilder {
            private BeautyMode beautyMode;
            private String paletteGuid = "";
            private String patternGuid = "";
            private String subGuid = "";
            private List<YMKPrimitiveData.ColorValues> colors = Collections.emptyList();
            private YmkDatabase.PatternPaletteInfo.PatternPalette maskInfo;

            public ColorRecordBuilder setBeautyMode(BeautyMode beautyMode) {
                this.beautyMode = beautyMode;
                return this;
            }

            public ColorRecordBuilder setPaletteGuid(String paletteGuid) {
                this.paletteGuid = paletteGuid;
                return this;
            }

            public ColorRecordBuilder setPatternGuid(String patternGuid) {
                this.patternGuid = patternGuid;
                return this;
            }

            public ColorRecordBuilder setSubGuid(String subGuid) {
                this.subGuid = subGuid;
                return this;
            }

            public ColorRecordBuilder setColors(List<YMKPrimitiveData.ColorValues> colors) {
                this.colors = colors;
                return this;
            }

            public ColorRecordBuilder setMaskInfo(YmkDatabase.PatternPaletteInfo.PatternPalette maskInfo) {
                this.maskInfo = maskInfo;
                return this;
            }

            /**
             * Each call builds a new record from the builder's current values, so one builder can
             * produce several records.
             */
            public ColorRecord build() {
                return new ColorRecord(this);
            }
        }
    }
}
