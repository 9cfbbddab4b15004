package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import java.io.File;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers tying SKUs to the makeup features and template files they use.
 */
public final class SkuTemplateUtils {
    private static final String IMAGE_FOLDER = "sku_images";
    private static final String TEMPLATE_FOLDER = "templates";
    // Features whose SKU items are patterns; the others' items are palettes.
    private static final Set<BeautyMode> PATTERN_MODES = EnumSet.of(BeautyMode.EYE_LASHES, BeautyMode.EYE_LINES,
            BeautyMode.EYE_BROW, BeautyMode.FACE_CONTOUR, BeautyMode.DOUBLE_EYELID, BeautyMode.FACE_ART,
            BeautyMode.MUSTACHE, BeautyMode.WIG, BeautyMode.EYE_WEAR, BeautyMode.HAIR_BAND, BeautyMode.NECKLACE,
            BeautyMode.EARRINGS, BeautyMode.HAT);

    private SkuTemplateUtils() {
    }

    // The feature a SKU type name belongs to; UNDEFINED when none does.
    public static BeautyMode getBeautyMode(String typeName) {
        return BeautyMode.valueOfDeepLinkType(typeName);
    }

    public static BeautyMode toBeautyMode(String typeName) {
        return getBeautyMode(typeName);
    }

    public static boolean isPatternMode(BeautyMode mode) {
        return PATTERN_MODES.contains(mode);
    }

    public static boolean isPatternSku(BeautyMode mode) {
        return isPatternMode(mode);
    }

    public static boolean isPatternBased(BeautyMode mode) {
        return isPatternMode(mode);
    }

    /**
     * The pattern a SKU item applies: the item itself for pattern features, else the first
     * pattern its palette (the sub item when given) can be used with.
     */
    public static String getPatternGuid(String typeName, String itemGuid, String subItemGuid) {
        if (isPatternMode(getBeautyMode(typeName))) {
            return itemGuid;
        }
        List<String> patterns = PatternPaletteInfoDao.getPatternIds(com.pf.common.AppContext.get(), paletteOf(itemGuid, subItemGuid), null);
        return patterns.isEmpty() ? "" : patterns.get(0);
    }

    /**
     * The palette a SKU item applies: the item (or its sub item) for palette features, else the
     * first palette the pattern can be used with.
     */
    public static String getPaletteGuid(String typeName, String itemGuid, String subItemGuid) {
        if (!isPatternMode(getBeautyMode(typeName))) {
            return paletteOf(itemGuid, subItemGuid);
        }
        List<String> palettes = PatternPaletteInfoDao.getPaletteIds(com.pf.common.AppContext.get(), itemGuid, null);
        return palettes.isEmpty() ? "" : palettes.get(0);
    }

    // What a deep link's SKU item stands for: its colour (the palette) and its finish (the
    // pattern), and the item templates of the two.
    public static String getColorSku(String typeName, String itemGuid, String subItemGuid) {
        return getPaletteGuid(typeName, itemGuid, subItemGuid);
    }

    public static String getFinishSku(String typeName, String itemGuid, String subItemGuid) {
        return getPatternGuid(typeName, itemGuid, subItemGuid);
    }

    public static String getItemTemplate(String typeName, String itemGuid, String subItemGuid) {
        return getPaletteGuid(typeName, itemGuid, subItemGuid);
    }

    public static String getSubitemTemplate(String typeName, String itemGuid, String subItemGuid) {
        return getPatternGuid(typeName, itemGuid, subItemGuid);
    }

    private static String paletteOf(String itemGuid, String subItemGuid) {
        return TextUtils.isEmpty(subItemGuid) ? itemGuid : subItemGuid;
    }

    // The feature mode whose name matches the SKU type (ignoring case and underscores); UNDEFINED otherwise.
    public static SkuBeautyMode.FeatureMode findFeatureMode(String typeName, String subType) {
        String wanted = (TextUtils.isEmpty(subType) ? typeName : subType);
        wanted = wanted == null ? "" : wanted.replace("_", "").toLowerCase(Locale.US);
        for (SkuBeautyMode.FeatureMode mode : SkuBeautyMode.FeatureMode.values()) {
            if (mode.name().replace("_", "").toLowerCase(Locale.US).equals(wanted)) {
                return mode;
            }
        }
        return SkuBeautyMode.FeatureMode.UNDEFINED;
    }

    // The folder the templates of a feature mode are installed in.
    public static String getTemplatePath(SkuBeautyMode.FeatureMode mode) {
        File root = new File(com.pf.common.AppContext.get().getFilesDir(), TEMPLATE_FOLDER);
        return new File(root, mode.name().toLowerCase(Locale.US)).getPath();
    }

    // A SKU without a sub type matches every sub type; NONE matches every SKU.
    public static boolean matchesSubType(SkuMetadata skuMetadata, ItemSubType subType) {
        if (subType == null || subType == ItemSubType.NONE || TextUtils.isEmpty(skuMetadata.getSubType())) {
            return true;
        }
        return ItemSubType.of(getBeautyMode(skuMetadata.getType()), skuMetadata.getSubType()) == subType;
    }

    // Makes sure the template's feature folder exists before a panel loads from it.
    // Set once a panel loaded its SKU template.
    private static volatile boolean ready;

    public static void setReady(boolean ready) {
        SkuTemplateUtils.ready = ready;
    }

    // Prepares the template's folder off the caller's thread; with no template, the feature's.
    public static Completable prepare(Activity activity, Template template, BeautyMode mode) {
        final Template target = template != null ? template : new Template(mode, ItemSubType.NONE, "", "");
        return Completable.fromAction(() -> prepareTemplate(activity, target))
                .subscribeOn(Schedulers.io());
    }

    public static void prepareTemplate(android.content.Context context, Template template) {
        File folder = new File(getTemplatePath(findFeatureMode(template.getBeautyMode().getFeatureType().toString(), template.getSubType().getValue())));
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
    }

    // Path of a bundled SKU image in the app's files folder.
    public static String getImagePath(String name) {
        return new File(new File(com.pf.common.AppContext.get().getFilesDir(), IMAGE_FOLDER), name).getPath();
    }

    // The item to try the editor was opened with (its "SkuTryItUrl" extra); null when none.
    public static SkuTryItUrl getSkuTryItUrl(Activity activity) {
        Serializable tryIt = activity != null ? activity.getIntent().getSerializableExtra("SkuTryItUrl") : null;
        return tryIt instanceof SkuTryItUrl ? (SkuTryItUrl) tryIt : null;
    }

    /**
     * A "try it" target: one SKU with its item (pattern, palette, sub palette), or SKU sets with
     * the set to focus on. As text it is the web page that lets the user try the item on.
     */
    public static final class SkuTryItUrl implements Serializable {
        private static final long serialVersionUID = 1L;
        private static final String BASE = "ymk://action_tryit";

        public final String category;
        public final String skuGuid;
        public final String itemGuid;
        public final String paletteGuid;
        public final String patternGuid;
        public final String subPaletteGuid;
        public final boolean applyNone;
        private final java.util.ArrayList<String> skuSetIds;
        private final String focusSkuGuid;

        public SkuTryItUrl(String category, String skuGuid, String itemGuid, String paletteGuid) {
            this(category, skuGuid, itemGuid, paletteGuid, "", false, "", java.util.Collections.<String>emptyList(), "");
        }

        public SkuTryItUrl(String category, String skuGuid, String paletteGuid, String patternGuid, boolean applyNone, String subPaletteGuid) {
            this(category, skuGuid, TextUtils.isEmpty(patternGuid) ? paletteGuid : patternGuid, paletteGuid, patternGuid,
                    applyNone, subPaletteGuid, java.util.Collections.<String>emptyList(), "");
        }

        /** As above, with one guid per sub palette; the url keeps them comma-separated. */
        public SkuTryItUrl(String category, String skuGuid, String paletteGuid, String patternGuid, boolean applyNone, List<String> subPaletteGuids) {
            this(category, skuGuid, paletteGuid, patternGuid, applyNone, subPaletteGuids == null ? "" : TextUtils.join(",", subPaletteGuids));
        }

        public SkuTryItUrl(String category, List<String> skuSetIds, String focusSkuGuid) {
            this(category, "", "", "", "", false, "", skuSetIds, focusSkuGuid);
        }

        private SkuTryItUrl(String category, String skuGuid, String itemGuid, String paletteGuid, String patternGuid,
                            boolean applyNone, String subPaletteGuid, List<String> skuSetIds, String focusSkuGuid) {
            this.category = category;
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
            this.paletteGuid = paletteGuid;
            this.patternGuid = patternGuid;
            this.applyNone = applyNone;
            this.subPaletteGuid = subPaletteGuid;
            this.skuSetIds = new java.util.ArrayList<>(skuSetIds != null ? skuSetIds : java.util.Collections.<String>emptyList());
            this.focusSkuGuid = focusSkuGuid;
        }

        public List<String> getSkuSetIds() {
            return java.util.Collections.unmodifiableList(skuSetIds);
        }

        // The SKU of the set links to show first.
        public String getFocusSkuGuid() {
            return focusSkuGuid;
        }

        public boolean hasItemGuid() {
            return !TextUtils.isEmpty(itemGuid);
        }

        public boolean isApplyNone() {
            return applyNone;
        }

        @Override
        public String toString() {
            Uri.Builder builder = Uri.parse(BASE).buildUpon();
            appendIfPresent(builder, "category", category);
            appendIfPresent(builder, "skuGuid", skuGuid);
            appendIfPresent(builder, "itemGuid", itemGuid);
            appendIfPresent(builder, "paletteGuid", paletteGuid);
            appendIfPresent(builder, "patternGuid", patternGuid);
            appendIfPresent(builder, "subPaletteGuid", subPaletteGuid);
            if (!skuSetIds.isEmpty()) {
                builder.appendQueryParameter("skuSetIds", TextUtils.join(",", skuSetIds));
            }
            appendIfPresent(builder, "focusSkuGuid", focusSkuGuid);
            if (applyNone) {
                builder.appendQueryParameter("applyNone", "true");
            }
            return builder.build().toString();
        }

        private static void appendIfPresent(Uri.Builder builder, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                builder.appendQueryParameter(key, value);
            }
        }
    }
}
