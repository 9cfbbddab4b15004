package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DatabaseOpenHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.DbUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.favorite.FavoriteResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.facade.MakeupStateHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.palette.PaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.LookNetworkTasks;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.MakeupColorSet;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView.CollageTemplateSource;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * The installed makeup templates (patterns and palettes) the panels show, read from and removed
 * from the app database.
 */
public final class PanelDataCenter {
    public static final SkuSetDao skuSetDao = new SkuSetDao();

    // The pattern each feature currently shows.
    private static final Map<BeautyMode, String> currentPatterns = new ConcurrentHashMap<>();
    // What each feature applied last, to offer it again when the panel reopens.
    private static final Map<BeautyMode, ApplyEffectCtrl.ApplyResult> lastApplied = new ConcurrentHashMap<>();
    private static final Map<BeautyMode, String> lastAppliedItems = new ConcurrentHashMap<>();

    // Which picture of a makeup item to show.
    public enum ImageType {
        THUMBNAIL,
        ICON,
        PREVIEW,
        // The image shown in place of the item on the page (falls back to the thumbnail).
        INPLACE
    }

    // Where a look came from: none applied, made and saved by the user, or a costume look (which
    // carries the watermark).
    public enum LookType {
        NONE,
        USERMADE,
        COSTUME
    }

    private PanelDataCenter() {
    }

    private static SQLiteDatabase db() {
        return DatabaseOpenHelper.get(com.pf.common.AppContext.get()).getWritableDatabase();
    }

    /**
     * One installed pattern or palette: its guid, the SKU it came with, whether the user may
     * remove it and its template JSON.
     */
    public static final class PanelData {
        public enum Kind {
            PATTERN,
            PALETTE
        }

        private final Kind kind;
        private final String guid;
        private final String skuGuid;
        private final boolean removable;
        private final String json;

        public PanelData(Kind kind, String guid, String skuGuid, boolean removable, String json) {
            this.kind = kind;
            this.guid = guid;
            this.skuGuid = skuGuid;
            this.removable = removable;
            this.json = json;
        }

        public Kind getKind() {
            return kind;
        }

        public String getGuid() {
            return guid;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public boolean isRemovable() {
            return removable;
        }

        public String getJson() {
            return json;
        }

        // The sub type the template JSON names; NONE when it names none.
        public String getSubType() {
            try {
                return TextUtils.isEmpty(json) ? "" : new JSONObject(json).optString("subType", "");
            } catch (org.json.JSONException e) {
                return "";
            }
        }
    }

    private static List<PanelData> query(SQLiteDatabase db, PanelData.Kind kind, String where, String[] args) {
        String table = kind == PanelData.Kind.PATTERN ? PatternInfoDao.TABLE : PaletteInfoDao.TABLE;
        List<PanelData> result = new ArrayList<>();
        try (Cursor cursor = db.query(table, null, where, args, null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(new PanelData(kind,
                        cursor.getString(cursor.getColumnIndexOrThrow("guid")),
                        cursor.getString(cursor.getColumnIndexOrThrow("skuGuid")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("removable")) != 0,
                        cursor.getString(cursor.getColumnIndexOrThrow("json"))));
            }
        }
        return result;
    }

    /**
     * The patterns and palettes installed with a SKU, limited to the given sub types when any
     * are given.
     */
    public static List<PanelData> findPanels(String skuGuid, ItemSubType... subTypes) {
        SQLiteDatabase db = db();
        List<PanelData> all = new ArrayList<>(query(db, PanelData.Kind.PATTERN, "skuGuid=?", new String[]{skuGuid}));
        all.addAll(query(db, PanelData.Kind.PALETTE, "skuGuid=?", new String[]{skuGuid}));
        if (subTypes == null || subTypes.length == 0) {
            return all;
        }
        List<ItemSubType> allowed = Arrays.asList(subTypes);
        List<PanelData> result = new ArrayList<>();
        for (PanelData data : all) {
            if (allowed.contains(ItemSubType.of(null, data.getSubType()))) {
                result.add(data);
            }
        }
        return result;
    }

    /** The guids of the palettes installed with a SKU, limited to the sub types when any are given. */
    public static List<String> getPaletteIds(String skuGuid, List<ItemSubType> subTypes) {
        List<String> result = new ArrayList<>();
        for (PanelData data : findPanels(skuGuid, subTypes.toArray(new ItemSubType[0]))) {
            if (data.getKind() == PanelData.Kind.PALETTE) {
                result.add(data.getGuid());
            }
        }
        return result;
    }

    /**
     * The guids of the app's own palettes (installed with no SKU) of a makeup feature, at most
     * count of them; the template JSON names the feature as "featureType".
     */
    public static List<String> getFeaturePaletteIds(BeautyMode mode, int count) {
        List<String> result = new ArrayList<>();
        String featureType = mode.getFeatureType().toString();
        for (PanelData data : query(db(), PanelData.Kind.PALETTE, "skuGuid IS NULL OR skuGuid=''", null)) {
            if (result.size() >= count) {
                break;
            }
            try {
                if (!TextUtils.isEmpty(data.getJson()) && featureType.equalsIgnoreCase(new JSONObject(data.getJson()).optString("featureType", ""))) {
                    result.add(data.getGuid());
                }
            } catch (org.json.JSONException e) {
                // A template that can't be read names no feature.
            }
        }
        return result;
    }

    /** The guids of the installed patterns of a makeup feature, named by "featureType" in their template JSON. */
    public static List<String> getFeaturePatternIds(BeautyMode mode) {
        List<String> result = new ArrayList<>();
        String featureType = mode.getFeatureType().toString();
        for (PanelData data : query(db(), PanelData.Kind.PATTERN, null, null)) {
            if (featureType.equalsIgnoreCase(json(data).optString("featureType", ""))) {
                result.add(data.getGuid());
            }
        }
        return result;
    }

    /** An installed palette with its colours; a missing one has none. */
    public static YMKPrimitiveData.PrimitiveColorPalette getColorPalette(String guid) {
        PanelData data = getPalette(guid);
        YMKPrimitiveData.PrimitiveColorPalette palette = new YMKPrimitiveData.PrimitiveColorPalette(guid != null ? guid : "", getColors(data));
        if (data != null) {
            palette.setSkuGuid(data.getSkuGuid());
        }
        return palette;
    }

    public static PanelData getPalette(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        List<PanelData> found = query(db(), PanelData.Kind.PALETTE, "guid=?", new String[]{guid});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The colours of a palette, read from the "colors" array of its JSON; each is a colour string
     * ("#RRGGBB") or number with an optional "intensity" (without one, -1: unset, which the panels
     * fill with the SKU's default). A missing palette gives an empty list.
     */
    public static List<YMKPrimitiveData.ColorValues> getColors(PanelData palette) {
        if (palette == null || TextUtils.isEmpty(palette.getJson())) {
            return new ArrayList<>();
        }
        List<YMKPrimitiveData.ColorValues> result = new ArrayList<>();
        try {
            JSONArray colors = new JSONObject(palette.getJson()).optJSONArray("colors");
            if (colors == null) {
                return result;
            }
            for (int i = 0; i < colors.length(); ++i) {
                JSONObject item = colors.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Object value = item.opt("color");
                // An installed SKU entry's colour is kept as the content gives it, hex digits without the '#'.
                String text = String.valueOf(value);
                int color = value instanceof Number ? ((Number) value).intValue() : Color.parseColor(text.startsWith("#") ? text : "#" + text);
                result.add(new YMKPrimitiveData.ColorValues(color, item.optInt("intensity", -1)));
            }
        } catch (org.json.JSONException | IllegalArgumentException e) {
            // A malformed palette shows no colours rather than failing the panel.
            return new ArrayList<>();
        }
        return result;
    }

    /**
     * Removes the patterns and palettes installed with the given SKUs, except the items listed
     * as not removable, and their pattern-palette links. Returns false when the database failed.
     */
    public static boolean deleteSkuTemplates(SQLiteDatabase db, Collection<String> skuGuids, Collection<String> keptItemIds) {
        if (skuGuids == null || skuGuids.isEmpty()) {
            return true;
        }
        Collection<String> kept = keptItemIds != null ? keptItemIds : Collections.<String>emptySet();
        try {
            String in = " IN (" + DbUtils.placeholders(skuGuids.size()) + ")";
            String[] args = DbUtils.toArgs(skuGuids);
            List<String> items = new ArrayList<>(DbUtils.queryStrings(db, "SELECT guid FROM " + PatternInfoDao.TABLE + " WHERE skuGuid" + in, args));
            items.addAll(DbUtils.queryStrings(db, "SELECT guid FROM " + PaletteInfoDao.TABLE + " WHERE skuGuid" + in, args));
            for (String item : items) {
                if (kept.contains(item)) {
                    continue;
                }
                db.delete(PatternInfoDao.TABLE, "guid=?", new String[]{item});
                db.delete(PaletteInfoDao.TABLE, "guid=?", new String[]{item});
                db.delete(PatternPaletteInfoDao.TABLE, "patternGuid=? OR paletteGuid=?", new String[]{item, item});
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    // Asking first is needed when the item came with a downloaded SKU, whose files go as well.
    public static Observable<Boolean> checkDeleteConfirmNeeded(final String guid) {
        return Observable.fromCallable(() -> isFromSku(guid));
    }

    // Removing only hides a removable item; asking first is needed when it cannot be removed.
    public static Observable<Boolean> checkRemoveConfirmNeeded(final String guid) {
        return Observable.fromCallable(() -> !isRemovable(guid));
    }

    /**
     * Deletes an installed item when deleting is allowed; otherwise only removable items go.
     * Emits whether a row was removed.
     */
    public static Single<Boolean> deleteFromDb(final boolean allowsDelete, final String guid) {
        return Single.fromCallable(() -> {
            if (!allowsDelete && !isRemovable(guid)) {
                return false;
            }
            SQLiteDatabase db = db();
            int removed = db.delete(PatternInfoDao.TABLE, "guid=?", new String[]{guid})
                    + db.delete(PaletteInfoDao.TABLE, "guid=?", new String[]{guid});
            db.delete(PatternPaletteInfoDao.TABLE, "patternGuid=? OR paletteGuid=?", new String[]{guid, guid});
            return removed > 0;
        });
    }

    private static List<PanelData> findItem(String guid) {
        SQLiteDatabase db = db();
        List<PanelData> found = new ArrayList<>(query(db, PanelData.Kind.PATTERN, "guid=?", new String[]{guid}));
        found.addAll(query(db, PanelData.Kind.PALETTE, "guid=?", new String[]{guid}));
        return found;
    }

    private static boolean isFromSku(String guid) {
        for (PanelData data : findItem(guid)) {
            if (!TextUtils.isEmpty(data.getSkuGuid())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRemovable(String guid) {
        for (PanelData data : findItem(guid)) {
            if (!data.isRemovable()) {
                return false;
            }
        }
        return true;
    }

    public static void setPattern(BeautyMode mode, String patternGuid) {
        if (patternGuid == null) {
            currentPatterns.remove(mode);
        } else {
            currentPatterns.put(mode, patternGuid);
        }
    }

    // The pattern last set for the feature; empty when none was.
    public static String getPattern(BeautyMode mode) {
        String guid = currentPatterns.get(mode);
        return guid != null ? guid : "";
    }

    private static JSONObject json(PanelData data) {
        if (data == null || TextUtils.isEmpty(data.getJson())) {
            return new JSONObject();
        }
        try {
            return new JSONObject(data.getJson());
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    // The installed pattern of the guid; null when none.
    public static PanelData getPatternTemplate(String guid) {
        return getPattern(guid);
    }

    /** The filter a look brings along (its "filter" in look.json); empty when it has none. */
    public static ListenableFuture<String> queryFilterGuid(String lookGuid) {
        final File file = new File(LookNetworkTasks.getLookFolder(lookGuid), "look.json");
        try {
            return Futures.immediateFuture(file.isFile() ? new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8)).optString("filter", "") : "");
        } catch (IOException | org.json.JSONException e) {
            return Futures.immediateFuture("");
        }
    }

    private static PanelData getPattern(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }
        List<PanelData> found = query(db(), PanelData.Kind.PATTERN, "guid=?", new String[]{guid});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The installed patterns of a feature that come from the given source, named by "source" in
     * their template JSON (DEFAULT when it names none).
     */
    public static List<String> getPatternGuids(BeautyMode mode, YMKPrimitiveData.SourceType source) {
        List<String> result = new ArrayList<>();
        for (String guid : getFeaturePatternIds(mode)) {
            String named = json(getPattern(guid)).optString("source", YMKPrimitiveData.SourceType.DEFAULT.name());
            if (source.name().equalsIgnoreCase(named)) {
                result.add(guid);
            }
        }
        return result;
    }

    // The colours (ARGB) of a SKU item's palette; the pattern does not change them.
    public static List<Integer> getSkuColors(String patternGuid, String paletteGuid) {
        List<Integer> result = new ArrayList<>();
        for (YMKPrimitiveData.ColorValues color : getColors(getPalette(paletteGuid))) {
            result.add(color.getColor());
        }
        return result;
    }

    // A palette or pattern template is installed under the guid.
    public static boolean isTemplateReady(String guid) {
        return getPalette(guid) != null || getPattern(guid) != null;
    }

    public static boolean isPatternAvailable(String guid) {
        return getPattern(guid) != null;
    }

    // Patterns the user downloaded may be deleted; those that came with the app may not.
    public static boolean isPatternRemovable(String guid) {
        PanelData pattern = getPattern(guid);
        return pattern != null && pattern.isRemovable();
    }

    public static Single<Boolean> isPatternDownloaded(String guid) {
        return Single.fromCallable(() -> isPatternRemovable(guid));
    }

    // Emits whether a pattern was deleted; one that came with the app stays unless forced.
    public static Single<Boolean> deletePattern(String guid, boolean force) {
        return Single.fromCallable(() -> (force || isPatternRemovable(guid))
                && AppContext.getWritableDatabase().delete(PatternInfoDao.TABLE, "guid=?", new String[]{guid}) > 0);
    }

    // The picture of an installed pattern, "thumbnail" in its template JSON; "" when it has none.
    public static String getPatternThumbnail(String guid) {
        return json(getPattern(guid)).optString("thumbnail", "");
    }

    // The intensity of a SKU item's first colour; -1 when the palette gives none.
    public static int getSkuIntensity(String patternGuid, String paletteGuid) {
        List<YMKPrimitiveData.ColorValues> colors = getColors(getPalette(paletteGuid));
        return colors.isEmpty() || colors.get(0).getIntensity() <= 0 ? -1 : colors.get(0).getIntensity();
    }

    // The intensity the palette's template names for itself ("intensity"); -1 when it names none.
    public static int getSkuPaletteIntensity(String patternGuid, String paletteGuid) {
        return json(getPalette(paletteGuid)).optInt("intensity", -1);
    }

    // A look is downloaded once the makeup item table holds it.
    public static boolean isLookDownloaded(String lookGuid) {
        return !TextUtils.isEmpty(lookGuid) && com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao.getByGuid(db(), lookGuid) != null;
    }

    // Where the palette stands among the pattern's own palettes; -1 when it is not one of them.
    public static int indexOf(String patternGuid, String paletteGuid) {
        return PatternPaletteInfoDao.getPaletteIds(AppContext.get(), patternGuid, null).indexOf(paletteGuid);
    }

    // The SKU a pattern was installed with; empty for the app's own patterns and unknown ones.
    public static String getSkuIdOfPattern(String patternGuid) {
        PanelData pattern = getPattern(patternGuid);
        return pattern != null && pattern.getSkuGuid() != null ? pattern.getSkuGuid() : "";
    }

    // The first palette installed with a SKU; null when it has none.
    public static String getPaletteIdOfSku(String skuGuid) {
        List<String> palettes = getPaletteIds(skuGuid, Collections.<ItemSubType>emptyList());
        return palettes.isEmpty() ? null : palettes.get(0);
    }

    // The installed pattern with its colour count (1 when it names none); null when not installed.
    // The default pattern's empty guid (a palette without a pattern of its own, the none row's)
    // gives the default pattern.
    public static YMKPrimitiveData.PrimitivePattern findPattern(String guid) {
        PanelData pattern = getPattern(guid);
        return pattern == null ? (YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid().equals(guid) ? YMKPrimitiveData.PrimitivePattern.DEFAULT : null) : new YMKPrimitiveData.PrimitivePattern(guid, json(pattern).optInt("colorCount", 1));
    }

    // The intensities of the palette's colours, in colour order; the pattern does not change them.
    public static List<Integer> getIntensities(String patternGuid, String paletteGuid) {
        List<Integer> result = new ArrayList<>();
        for (YMKPrimitiveData.ColorValues color : getColors(getPalette(paletteGuid))) {
            result.add(color.getIntensity());
        }
        return result;
    }

    // The brow's colour strengths saved on the pattern and palette; the default brow's when the palette holds none.
    public static Single<List<Integer>> loadSavedPatternValues(String patternGuid, String paletteGuid) {
        return Single.fromCallable(() -> {
            List<Integer> saved = getIntensities(patternGuid, paletteGuid);
            return saved.isEmpty() ? Collections.singletonList(YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity()) : saved;
        });
    }

    /**
     * The setting of a sub palette (one shade set inside a palette): its colour intensities.
     */
    public static final class SubPaletteSetting {
        private final List<Integer> intensities;

        SubPaletteSetting(List<Integer> intensities) {
            this.intensities = Collections.unmodifiableList(new ArrayList<>(intensities));
        }

        public List<Integer> getIntensities() {
            return intensities;
        }
    }

    // A sub palette stored as its own palette row takes its intensities from there, else the palette's.
    public static SubPaletteSetting getSubPaletteSetting(String patternGuid, String paletteGuid, String subGuid) {
        PanelData sub = getPalette(subGuid);
        return new SubPaletteSetting(getIntensities(patternGuid, sub != null ? subGuid : paletteGuid));
    }

    // The lipstick finish the palette names ("lipstickType") and how its colours lie ("lipstickStyle": ombre or
    // upper_lower); NONE for what it names none of.
    public static YMKPrimitiveData.LipstickStyle getLipstickStyle(String paletteGuid) {
        JSONObject palette = json(getPalette(paletteGuid));
        String style = palette.optString("lipstickStyle", "").toUpperCase(java.util.Locale.US);
        return new YMKPrimitiveData.LipstickStyle(YMKPrimitiveData.LipstickType.from(palette.optString("lipstickType", "")),
                style.equals("OMBRE") || style.equals("UPPER_LOWER") ? YMKPrimitiveData.LipstickStyle.Style.valueOf(style) : YMKPrimitiveData.LipstickStyle.Style.NONE);
    }

    /**
     * The colours an accessory item comes in: each colour of its palette is one choice.
     */
    public static final class ColorPalette {
        private final List<YMKPrimitiveData.ColorValues> colors;

        public ColorPalette(String paletteGuid) {
            this.colors = PanelDataCenter.getColors(getPalette(paletteGuid));
        }

        public int getColorCount() {
            return colors.size();
        }

        public List<YMKPrimitiveData.ColorValues> getColors(int index) {
            return Collections.singletonList(colors.get(index));
        }
    }

    /** Where a look can be used: in the photo editor, or on the live camera. */
    public enum SupportMode {
        EDIT,
        LIVE,
        // Both.
        ALL
    }

    /**
     * Saves a look the user made: its cover picture in the favourites folder and its setting,
     * with its name and where it can be used, among the custom looks. Emits the look's guid.
     */
    // Saves the edit as a look the user made (addCustomLook) with its setting.
    public static com.google.common.util.concurrent.ListenableFuture<String> saveLook(String guid, String name, Bitmap cover, SupportMode mode, DataEditCenter editData, boolean favorite) {
        com.google.common.util.concurrent.SettableFuture<String> future = com.google.common.util.concurrent.SettableFuture.create();
        Single.fromCallable(editData::getLookSetting)
                .flatMap(setting -> addCustomLook(guid, name, cover, mode, setting, favorite))
                .subscribe(future::set, future::setException);
        return future;
    }

    public static Single<String> addCustomLook(String guid, String name, Bitmap cover, SupportMode mode, JSONObject setting, boolean favorite) {
        return Single.fromCallable(() -> {
            String coverPath = LookFavorites.saveLook(guid, cover);
            if (coverPath == null) {
                throw new java.io.IOException("cover of look " + guid + " not saved");
            }
            JSONObject look = new JSONObject()
                    .put("name", name)
                    .put("cover", coverPath)
                    .put("mode", mode.name())
                    .put("favorite", favorite)
                    .put("setting", setting);
            com.pf.common.AppContext.get().getSharedPreferences("custom_looks", Context.MODE_PRIVATE)
                    .edit().putString(guid, look.toString()).apply();
            return guid;
        });
    }

    // The guids of the looks the user made.
    public static Set<String> getCustomLookGuids() {
        return com.pf.common.AppContext.get().getSharedPreferences("custom_looks", Context.MODE_PRIVATE).getAll().keySet();
    }

    /** Removes the custom looks of these guids, on a worker thread. */
    public static Completable deleteLooks(List<String> lookGuids) {
        return Completable.fromAction(() -> {
            SharedPreferences.Editor looks = com.pf.common.AppContext.get().getSharedPreferences("custom_looks", Context.MODE_PRIVATE).edit();
            for (String guid : lookGuids) {
                looks.remove(guid);
            }
            looks.commit();
        }).subscribeOn(Schedulers.io());
    }

    // The collage templates an event downloaded for its result page.
    public static List<CollageTemplateSource.CollageTemplate> getEventCollageTemplates(String eventId) {
        return CollageTemplateSource.getInstance().getTemplatesByBrand(SkuInfo.COLLAGE.getId(), eventId);
    }

    // The template of the type guid (a feature key such as "eye_wear"); null for an unknown one.
    public static TemplateInfo getTemplateInfo(String typeGuid) {
        for (BeautyMode mode : BeautyMode.values()) {
            if (mode != BeautyMode.UNDEFINED && mode.getFeatureType().toString().equalsIgnoreCase(typeGuid)) {
                return new TemplateInfo("", mode);
            }
        }
        return null;
    }

    public static YMKPrimitiveData.Look getLook(String lookGuid) {
        return new YMKPrimitiveData.Look(lookGuid);
    }

    /**
     * What the look's download defines (look.json in its folder): its name, whether the live
     * camera can wear it, and each effect's feature, SKU, palette, colours (RRGGBB) and strength.
     * Null for a look that isn't here, such as the original look, which has no makeup.
     */
    public static YMKPrimitiveData.LookData readLook(String lookGuid) {
        final File file = new File(LookNetworkTasks.getLookFolder(lookGuid), "look.json");
        if (!file.isFile()) {
            return null;
        }
        try {
            final JSONObject look = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            final List<YMKPrimitiveData.Effect> effects = new ArrayList<>();
            final JSONArray array = look.optJSONArray("effects");
            for (int i = 0; array != null && i < array.length(); ++i) {
                final JSONObject effect = array.getJSONObject(i);
                final List<YMKPrimitiveData.ColorValues> colors = new ArrayList<>();
                final JSONArray colorArray = effect.optJSONArray("colors");
                for (int c = 0; colorArray != null && c < colorArray.length(); ++c) {
                    colors.add(new YMKPrimitiveData.ColorValues(Color.parseColor("#" + colorArray.getString(c)), effect.optInt("intensity")));
                }
                effects.add(new YMKPrimitiveData.Effect(BeautyMode.valueOf(effect.getString("type")),
                        effect.optString("skuGUID"), effect.optString("paletteGUID"), colors, effect.optInt("intensity")));
            }
            final JSONArray modes = look.optJSONArray("modes");
            return new YMKPrimitiveData.LookData(lookGuid, look.optString("name"), effects,
                    modes != null && modes.toString().contains("\"live\""));
        } catch (IOException | org.json.JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    // Gives the look a new name in its look.json; false when the look isn't here.
    public static boolean renameLook(String lookGuid, String name) {
        final File file = new File(LookNetworkTasks.getLookFolder(lookGuid), "look.json");
        try {
            final JSONObject look = new JSONObject(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            FileUtils.writeStringToFile(file, look.put("name", name).toString(), StandardCharsets.UTF_8);
            return true;
        } catch (IOException | org.json.JSONException e) {
            return false;
        }
    }

    public static List<YMKPrimitiveData.Effect> getEffectsOfLook(YMKPrimitiveData.Look look) {
        final YMKPrimitiveData.LookData data = readLook(look.getGuid());
        return data != null ? data.getEffects() : Collections.<YMKPrimitiveData.Effect>emptyList();
    }

    // Emits the look's data once it is read; nothing for a look that isn't here.
    public static Observable<YMKPrimitiveData.LookData> loadLook(final String lookGuid) {
        return Observable.defer(() -> {
            final YMKPrimitiveData.LookData data = readLook(lookGuid);
            return data != null ? Observable.just(data) : Observable.<YMKPrimitiveData.LookData>empty();
        });
    }

    // The features the look puts makeup on, in its order.
    public static List<BeautyMode> getLookPanel(YMKPrimitiveData.LookData look) {
        final List<BeautyMode> modes = new ArrayList<>();
        for (YMKPrimitiveData.Effect effect : look.getEffects()) {
            modes.add(effect.getType());
        }
        return modes;
    }

    // Whether the live camera can wear the look too.
    public static Observable<Boolean> isLiveLook(final String lookGuid) {
        return Observable.fromCallable(() -> {
            final YMKPrimitiveData.LookData data = readLook(lookGuid);
            return data != null && data.isLive();
        });
    }

    /**
     * The look as the looks list shows it, from what the service listed when it was downloaded;
     * a look that was never downloaded is known by its guid alone.
     */
    public static YMKPrimitiveData.LookInfo getLookInfoNow(String lookGuid) {
        final MakeupItemMetadata item = MakeupItemDao.getByGuid(db(), lookGuid);
        final boolean downloaded = readLook(lookGuid) != null;
        if (item == null) {
            return new YMKPrimitiveData.LookInfo(lookGuid, downloaded ? readLook(lookGuid).getName() : "", "", YMKPrimitiveData.SourceType.DEFAULT, downloaded);
        }
        return new YMKPrimitiveData.LookInfo(lookGuid, item.getName(), item.getThumbnailUri() != null ? item.getThumbnailUri().toString() : "",
                toSourceType(item.getSource()), downloaded);
    }

    // A listed item's source ("download", "makeup_premium"...) as a source type; DOWNLOAD when unknown.
    public static YMKPrimitiveData.SourceType toSourceType(String source) {
        try {
            return YMKPrimitiveData.SourceType.valueOf(source.toUpperCase(java.util.Locale.US));
        } catch (IllegalArgumentException | NullPointerException e) {
            return YMKPrimitiveData.SourceType.DOWNLOAD;
        }
    }

    public static Observable<YMKPrimitiveData.LookInfo> getLookInfo(final String lookGuid) {
        return Observable.fromCallable(() -> getLookInfoNow(lookGuid));
    }

    // Whether the look is here to show, i.e. its download is in place.
    public static boolean hasLook(String lookGuid) {
        return !TextUtils.isEmpty(lookGuid) && readLook(lookGuid) != null;
    }

    public static String getLookName(YMKPrimitiveData.LookInfo look) {
        return look.getName();
    }

    public interface LookTypeCallback {
        void onLookType(LookType type);
    }

    public static void queryLookType(String lookGuid, LookTypeCallback callback) {
        callback.onLookType(getLookType(lookGuid));
    }

    // Keeps the look among the favourites.
    public static Observable<FavoriteResult> addFavorite(final String lookGuid) {
        return Observable.fromCallable(() -> {
            LookFavorites.add(lookGuid);
            return new FavoriteResult(getLookInfoNow(lookGuid));
        });
    }

    /**
     * Takes the look off the favourites. Emits whether it was one, and whether the editor shows
     * some other makeup than the look.
     */
    public static Observable<Pair<Boolean, Boolean>> removeFavorite(final String lookGuid) {
        return Observable.fromCallable(() -> {
            final DataEditCenter shown = MakeupStateHolder.getMakeupState();
            return Pair.create(LookFavorites.remove(lookGuid), shown == null || !lookGuid.equals(shown.getLookGuid()));
        });
    }

    // The looks the service lists in the looks category, as it lists them.
    public static Single<List<JSONObject>> getListedLooks() {
        return new com.pf.common.network.RequestTask.Request<com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse>(() -> {
            com.pf.common.utility.TextParser params = new com.pf.common.utility.TextParser(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.getMakeupItemListUrl());
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.addDefaultParams(params);
            params.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
            params.addParam("categoryId", String.valueOf(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType.toCategoryId(
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType.LOOKS)));
            params.addParam("type", "look");
            return params;
        }, body -> {
            try {
                return new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse(body);
            } catch (Exception e) {
                throw com.pf.common.utility.Unchecked.of(e);
            }
        }).toSingle().map(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse::getItems);
    }

    // Whether the listed look is made for the mode (its "modes"); ALL takes any.
    public static boolean isListedFor(JSONObject listedLook, SupportMode mode) {
        final JSONArray modes = listedLook.optJSONArray("modes");
        return mode == SupportMode.ALL || (modes != null && modes.toString().toLowerCase(java.util.Locale.US).contains("\"" + mode.name().toLowerCase(java.util.Locale.US) + "\""));
    }

    // The looks the live camera can wear: those the service lists for it, then the ones added by guid.
    public static Single<List<String>> getMakeupLookGuids() {
        return getListedLooks().map(listed -> {
            final List<String> guids = new ArrayList<>();
            for (JSONObject look : listed) {
                if (isListedFor(look, SupportMode.LIVE)) {
                    guids.add(look.optString("guid"));
                }
            }
            for (String guid : addedLooks().getAll().keySet()) {
                if (!guids.contains(guid)) {
                    guids.add(guid);
                }
            }
            return guids;
        });
    }

    private static SharedPreferences addedLooks() {
        return com.pf.common.AppContext.get().getSharedPreferences("added_looks", Context.MODE_PRIVATE);
    }

    // Looks known by guid alone (say from a link) join the camera's looks.
    public static void addLookGuids(List<String> lookGuids) {
        final SharedPreferences.Editor editor = addedLooks().edit();
        for (String guid : lookGuids) {
            editor.putBoolean(guid, true);
        }
        editor.apply();
    }

    // The favourite looks, in the order they were kept.
    public static Single<List<String>> getMakeupCamFavoriteLookGuids() {
        return Single.fromCallable(() -> (List<String>) new ArrayList<>(LookFavorites.getGuids())).subscribeOn(Schedulers.io());
    }

    // The favourite looks whose source is one of these (SourceType names).
    public static Single<List<String>> getFavoriteLooks(List<String> sourceTypes) {
        return getMakeupCamFavoriteLookGuids().map(guids -> {
            final List<String> result = new ArrayList<>();
            for (String guid : guids) {
                if (sourceTypes.contains(getLookAssertWorkerThread(guid).getSourceType().name())) {
                    result.add(guid);
                }
            }
            return result;
        });
    }

    /**
     * The look with its name and source: CUSTOM for a look the user made, else what the service
     * listed. It reads the database, so it must not run on the main thread.
     */
    public static YMKPrimitiveData.Look getLookAssertWorkerThread(String lookGuid) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            throw new IllegalStateException("getLook on the main thread");
        }
        final String custom = com.pf.common.AppContext.get().getSharedPreferences("custom_looks", Context.MODE_PRIVATE).getString(lookGuid, null);
        if (custom != null) {
            return new YMKPrimitiveData.Look(lookGuid, parseJson(custom).optString("name"), "", 0f, null, null, YMKPrimitiveData.SourceType.CUSTOM, false);
        }
        final YMKPrimitiveData.LookInfo info = getLookInfoNow(lookGuid);
        return new YMKPrimitiveData.Look(lookGuid, info.getName(), "", 0f, null, null, info.getSource(), false);
    }

    private static JSONObject parseJson(String text) {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            return new JSONObject();
        }
    }

    // The look as the looks list shows it, read off the main thread.
    public static Single<YMKPrimitiveData.LookInfo> loadLookData(String lookGuid) {
        return Single.fromCallable(() -> getLookInfoNow(lookGuid)).subscribeOn(Schedulers.io());
    }

    // The service lists the look, so it can be downloaded.
    public static boolean isLookAvailable(YMKPrimitiveData.LookInfo look) {
        return look.isOnline();
    }

    // The look's download is already in place.
    public static boolean isCollectionReady(String lookGuid) {
        return hasLook(lookGuid);
    }

    /**
     * What turns the guid a download emitted into the look's guid once the look is here; it
     * fails when the look still isn't. The collection names where the look came from.
     */
    public static io.reactivex.functions.Function<String, Single<String>> getLookResolver(String lookGuid, String collection) {
        return downloaded -> Single.fromCallable(() -> {
            if (!hasLook(lookGuid)) {
                throw new com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI.TemplateNotFoundException();
            }
            return lookGuid;
        });
    }

    // The look lists hear that the look came in, so they show it as here.
    public static void observeLookDownloaded(String lookGuid) {
        LookNetworkTasks.notifyLoaded();
    }

    // The looks of the content set are plain looks: none is made by the user or a costume.
    public static LookType getLookType(String lookGuid) {
        return LookType.NONE;
    }

    // The string resource named like the pattern, else the one of its lipstick finish (a
    // downloaded pattern's name has none of its own).
    public static int getNameResId(String patternName) {
        Context context = com.pf.common.AppContext.get();
        int id = context.getResources().getIdentifier(patternName, "string", context.getPackageName());
        return id != 0 ? id : context.getResources().getIdentifier("lipstick_" + YMKPrimitiveData.LipstickType.from(patternName).getKey(), "string", context.getPackageName());
    }

    // Colours given as ColorValues stay; numbers become colours at intensity 0; others are skipped.
    public static List<YMKPrimitiveData.ColorValues> toColorList(Iterable<?> colors) {
        List<YMKPrimitiveData.ColorValues> result = new ArrayList<>();
        if (colors == null) {
            return result;
        }
        for (Object color : colors) {
            if (color instanceof YMKPrimitiveData.ColorValues) {
                result.add((YMKPrimitiveData.ColorValues) color);
            } else if (color instanceof Number) {
                result.add(new YMKPrimitiveData.ColorValues(((Number) color).intValue()));
            }
        }
        return result;
    }

    /**
     * The SKU sets the user reached (from try-it links or exclusive mode), stored in the SKU set
     * table.
     */
    public static final class SkuSets {
        private SkuSets() {
        }

        public static Completable insert(List<?> skuSets, boolean replace) {
            return skuSetDao.saveSkuSets(skuSets, replace);
        }

        public static Single<List<String>> querySkuGuids(List<String> skuSetIds) {
            return skuSetDao.querySkuGuids(skuSetIds);
        }
    }

    /**
     * The same SKU set storage under the name the camera panels use.
     */
    // The patterns of SKU sets as the colour picker edits them.
    public static final class SkuSetPatterns {
        private SkuSetPatterns() {
        }

        // The pattern's metadata with the edited ombre values and colour references in place.
        public static Map<String, String> buildMetadata(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern pattern,
                                                        String ombreRange, String ombreLineOffset, String colorReferences) {
            Map<String, String> metadata = new java.util.HashMap<>(pattern.getMetadata());
            metadata.put(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE, ombreRange);
            metadata.put(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET, ombreLineOffset);
            metadata.put(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern.MetadataKeys.COLOR_REFERENCES, colorReferences);
            return metadata;
        }

        public static Completable update(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern pattern) {
            return skuSetDao.updatePattern(pattern);
        }
    }

    public static final class SkuSetStore {
        private SkuSetStore() {
        }

        public static Completable save(List<?> skuSets, boolean replace) {
            return skuSetDao.saveSkuSets(skuSets, replace);
        }

        public static Single<List<String>> getSkuGuids(List<String> skuSetIds) {
            return skuSetDao.querySkuGuids(skuSetIds);
        }
    }

    /**
     * The pattern and palette pair with the palette's first colour; EMPTY when the palette is not
     * installed or has no colours.
     */
    public static YmkDatabase.PatternPaletteInfo.PatternPalette getPatternPalette(String patternGuid, String paletteGuid) {
        List<YMKPrimitiveData.ColorValues> colors = getColors(getPalette(paletteGuid));
        if (colors.isEmpty()) {
            return YmkDatabase.PatternPaletteInfo.EMPTY;
        }
        return new YmkDatabase.PatternPaletteInfo.PatternPalette(patternGuid, paletteGuid, colors.get(0).getColor());
    }

    public static YmkDatabase.PatternPaletteInfo.PatternPalette getPalette(String patternGuid, String paletteGuid) {
        return getPatternPalette(patternGuid, paletteGuid);
    }

    public static YmkDatabase.PatternPaletteInfo.PatternPalette loadPatternPalette(String patternGuid, String paletteGuid) {
        return getPatternPalette(patternGuid, paletteGuid);
    }

    public static void saveLastApplied(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        if (result == null) {
            lastApplied.remove(mode);
        } else {
            lastApplied.put(mode, result);
        }
    }

    // The consultation panels keep their feature's last request under these names.
    public static void saveSetting(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void storeEffectResult(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void setEffectParam(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void setData(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void setLiveParam(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void saveLiveSetting(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void updateSetting(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void setParameter(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    public static void saveData(BeautyMode mode, ApplyEffectCtrl.ApplyResult result) {
        saveLastApplied(mode, result);
    }

    // The hair dye's request together with the SKU item it was made of.
    public static void setParameterWithSku(BeautyMode mode, ApplyEffectCtrl.ApplyResult result, String skuItemGuid) {
        saveLastApplied(mode, result);
        lastAppliedItems.put(mode, skuItemGuid);
    }

    public static String getLastAppliedItem(BeautyMode mode) {
        return lastAppliedItems.get(mode);
    }

    public static Object getParameters(ApplyEffectCtrl.ApplyRequest request) {
        return toEffectParam(request);
    }

    // Null when the feature applied nothing since start.
    public static ApplyEffectCtrl.ApplyResult getLastApplied(BeautyMode mode) {
        return lastApplied.get(mode);
    }

    // The effect parameter of a request: its colour items as a colour set.
    public static Object toEffectParam(ApplyEffectCtrl.ApplyRequest request) {
        return new MakeupColorSet(request.getColorItems());
    }

    /**
     * The effect data of a request; without colour items it takes the colours of the request's
     * palette as one item on the request's pattern.
     */
    public static Object createEffectData(ApplyEffectCtrl.ApplyRequest request) {
        if (!request.getColorItems().isEmpty()) {
            return toEffectParam(request);
        }
        List<MakeupColorSet.MakeupColorItem> items = new ArrayList<>();
        items.add(new MakeupColorSet.MakeupColorItem(request.getPatternGuid(), request.getPaletteGuid(), 0, 0,
                getColors(getPalette(request.getPaletteGuid()))));
        return new MakeupColorSet(items);
    }

    // The brow shapes the user left on pattern and palette pairs, kept while the app runs.
    private static final Map<String, YmkDatabase.PatternPaletteInfo.PatternPalette> maskPalettes = new java.util.concurrent.ConcurrentHashMap<>();

    // The brow shape left on the pair; EMPTY (every value unset) when none was.
    public static YmkDatabase.PatternPaletteInfo.PatternPalette getMaskPaletteInfo(String patternGuid, String paletteGuid) {
        YmkDatabase.PatternPaletteInfo.PatternPalette mask = maskPalettes.get(patternGuid + "/" + paletteGuid);
        return mask != null ? mask : YmkDatabase.PatternPaletteInfo.EMPTY;
    }

    public static Completable updateMaskPaletteInfo(String patternGuid, String paletteGuid, YmkDatabase.PatternPaletteInfo.PatternPalette mask) {
        return Completable.fromAction(() -> maskPalettes.put(patternGuid + "/" + paletteGuid, mask));
    }

    // The palette goes with the pattern too (a lipstick's colours put on with another finish).
    public static Completable addPattern(String paletteGuid, String patternGuid) {
        return Completable.fromAction(() -> PatternPaletteInfoDao.insert(db(), patternGuid, paletteGuid, YMKPrimitiveData.SourceType.CUSTOM.name()));
    }

    /**
     * The masks of a 3D brow pattern ("masks" of its data: arch, thickness, offsets, shape,
     * symmetric, locked), in order; one with the default shape when it names none.
     */
    public static List<YMKPrimitiveData.Mask> getMasks(String patternGuid) {
        List<YMKPrimitiveData.Mask> masks = new ArrayList<>();
        JSONArray array = json(getPattern(patternGuid)).optJSONArray("masks");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject mask = array.optJSONObject(i);
            if (mask != null) {
                masks.add(new YMKPrimitiveData.Mask(mask.optInt("arch"), mask.optInt("thickness"), mask.optInt("horizontalOffset"),
                        mask.optInt("verticalOffset"), mask.optInt("shape", YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape()), i,
                        mask.optBoolean("symmetric"), mask.optBoolean("locked"), mask.optInt("archOffset"), mask.optInt("thicknessOffset")));
            }
        }
        if (masks.isEmpty()) {
            masks.add(new YMKPrimitiveData.Mask(0, 0, 0, 0, YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape(), 0, true, false, 0, 0));
        }
        return masks;
    }

    // The first palette that goes with the pattern; "" when none does.
    public static String getDefaultPaletteGuid(String patternGuid) {
        List<String> palettes = PatternPaletteInfoDao.getPaletteIds(AppContext.get(), patternGuid, null);
        return palettes.isEmpty() ? "" : palettes.get(0);
    }

    // The stored colours of the palette; the palette's own colours when it is not installed.
    public static List<YMKPrimitiveData.ColorValues> getPaletteColors(YMKPrimitiveData.PrimitiveColorPalette palette) {
        if (palette == null) {
            return new ArrayList<>();
        }
        List<YMKPrimitiveData.ColorValues> stored = getColors(getPalette(palette.getGuid()));
        return stored.isEmpty() ? new ArrayList<>(palette.getColors()) : stored;
    }

    /**
     * Stores colours the user picked for a palette (as the palette's colours, with the pattern
     * link), keeping the palette's SKU and removable flag when it is installed.
     */
    public static Completable saveCustomColors(final String paletteGuid, final String patternGuid, final List<YMKPrimitiveData.ColorValues> colors) {
        return Completable.fromAction(() -> {
            SQLiteDatabase db = db();
            PanelData existing = getPalette(paletteGuid);
            JSONObject json = json(existing);
            JSONArray array = new JSONArray();
            for (YMKPrimitiveData.ColorValues color : colors) {
                array.put(new JSONObject().put("color", color.getColor()).put("intensity", color.getIntensity()));
            }
            json.put("colors", array);
            PaletteInfoDao.insertOrReplace(db, paletteGuid, existing != null ? existing.getSkuGuid() : "",
                    existing == null || existing.isRemovable(), YMKPrimitiveData.SourceType.CUSTOM.name(), json.toString());
            if (!TextUtils.isEmpty(patternGuid)) {
                PatternPaletteInfoDao.insert(db, patternGuid, paletteGuid, YMKPrimitiveData.SourceType.CUSTOM.name());
            }
        });
    }

    // An eyelash pattern that more than one palette goes with (the lashes and a mascara share it).
    public static boolean isSharedEyelashPattern(String patternGuid) {
        return PatternPaletteInfoDao.getPaletteIds(com.pf.common.AppContext.get(), patternGuid, null).size() > 1;
    }

    // A lash item whose palette goes with more than one pattern, so a mascara can take it too.
    public static boolean isSharedMascaraItem(String paletteGuid) {
        return PatternPaletteInfoDao.getPatternIds(com.pf.common.AppContext.get(), paletteGuid, null).size() > 1;
    }

    // Stores a palette's current colours with its pattern; the effect settings are not stored.
    public static Completable savePaletteColors(YMKPrimitiveData.PrimitiveColorPalette palette, YMKPrimitiveData.PrimitivePattern pattern,
                                                Map<BeautyMode, Object> effectSettings, BeautyMode mode) {
        return saveCustomColors(palette.getGuid(), pattern != null ? pattern.getGuid() : "", palette.getColors());
    }

    /**
     * The names (guids) of the patterns a palette goes with whose face position is one of the
     * given ones; a null position list takes every position.
     */
    public static PatternQuery queryPatterns(String paletteGuid, String patternGuid, List<Integer> positions, Object unused) {
        List<String> names = new ArrayList<>();
        for (String guid : PatternPaletteInfoDao.getPatternIds(com.pf.common.AppContext.get(), paletteGuid, null)) {
            int position = json(getPattern(guid)).optInt("position", 0);
            if (positions == null || positions.contains(position)) {
                names.add(guid);
            }
        }
        return new PatternQuery(names);
    }

    /**
     * The outcome of queryPatterns.
     */
    public static final class PatternQuery {
        private final List<String> names;

        PatternQuery(List<String> names) {
            this.names = Collections.unmodifiableList(names);
        }

        public List<String> getNames() {
            return names;
        }
    }
}
