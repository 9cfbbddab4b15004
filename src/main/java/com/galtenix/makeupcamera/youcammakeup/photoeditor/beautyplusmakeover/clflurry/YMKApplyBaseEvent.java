package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.pf.ymk.model.YMKFeatures;

import java.util.Locale;

/**
 * What was applied with a makeup feature, added to the events that report it.
 */
public final class YMKApplyBaseEvent {

    // Where the makeup was applied: the photo editor or the live camera.
    public enum Source {
        EDIT, LIVE_CAM
    }

    private static volatile Source source = Source.EDIT;
    // Set when the strength slider was moved since the last report.
    private static volatile boolean sliderUsed;

    private YMKApplyBaseEvent() {
    }

    public static void setSource(Source value) {
        source = value;
    }

    public static void recordSliderUsage() {
        sliderUsed = true;
    }

    /**
     * Adds the feature and the SKU of the edit to the event; makeup without a SKU adds empty
     * values, so every event of the feature has the same parameters.
     */
    public static void addEditInfo(YMKFeatures.EventFeature feature, ColorEditData editData, BaseEvent event) {
        if (editData == null || event == null) {
            return;
        }
        final SkuMetadata sku = editData.getSkuMetadata();
        event.put("feature", feature != null ? feature.name() : "");
        event.put("sku_guid", sku != null ? sku.getGuid() : "");
        event.put("sku_name", sku != null ? sku.getName() : "");
        event.put("sku_brand", sku != null ? sku.getBrand() : "");
    }

    public static void fillEditData(YMKFeatures.EventFeature feature, ColorEditData editData, BaseEvent event) {
        addEditInfo(feature, editData, event);
    }

    public static void setApplyData(YMKFeatures.EventFeature feature, ColorEditData editData, BaseEvent event) {
        addEditInfo(feature, editData, event);
    }

    /** Where the applied makeup came from: a favourite look, the user's own or the app's, or none. */
    public enum FavoriteUse {
        NO,
        MY_LOOK,
        PF_LOOK
    }

    // The saved look the makeup on the photo came from, reported with the next apply.
    private static volatile String favoriteLookGuid = "";
    private static volatile FavoriteUse favoriteUse = FavoriteUse.NO;

    public static void setFavoriteLookGuid(String guid) {
        favoriteLookGuid = guid != null ? guid : "";
    }

    public static void setFavoriteUse(FavoriteUse use) {
        favoriteUse = use;
    }

    /**
     * A new session, or a new value applied: the source is the editor's again and the makeup no
     * longer comes from a saved look.
     */
    public static void reset() {
        source = Source.EDIT;
        favoriteLookGuid = "";
        favoriteUse = FavoriteUse.NO;
    }

    /** Reports that a feature panel was entered to apply makeup with. */
    public static void reportApply() {
        BaseEvent event = new BaseEvent("YMK_Apply_Base");
        event.put("feature", StatusManager.getInstance().getBeautyMode().getEventFeature().name());
        event.put("favorite_look_guid", favoriteLookGuid);
        event.put("favorite_use", favoriteUse.name());
        event.put("source", source.name().toLowerCase(Locale.US));
        event.put("slider", sliderUsed ? "yes" : "no");
        sliderUsed = false;
        event.send();
    }

    /** The same report for the edit of a camera panel: its SKU, pattern and palette. */
    public static void attachEditData(YMKFeatures.EventFeature feature,
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter.ColorEditData editData, BaseEvent event) {
        if (editData == null || event == null) {
            return;
        }
        event.put("feature", feature != null ? feature.name() : "");
        event.put("sku_guid", editData.getSkuGuid());
        event.put("pattern_guid", editData.getPatternGuid());
        event.put("palette_guid", editData.getPaletteGuid());
    }
}
