package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.pf.ymk.model.YMKFeatures;

/**
 * What was applied with a makeup feature, added to the events that report it.
 */
public final class YMKApplyBaseEvent {

    // Whether a look is kept as a favourite, and whose look it is.
    public enum FavoriteUse {
        MY_LOOK("my_look"),
        PF_LOOK("pf_look"),
        NO("no");

        final String value;

        FavoriteUse(String value) {
            this.value = value;
        }
    }

    // Set when the strength slider was moved since the last report.
    private static volatile boolean sliderUsed;

    private YMKApplyBaseEvent() {
    }

    public static void recordSliderUsage() {
        sliderUsed = true;
    }

    /** Reports that a look became, or stopped being, a favourite. */
    public static void reportFavoriteUse(String lookGuid, FavoriteUse use) {
        BaseEvent event = new BaseEvent("YMK_Apply_Base");
        event.put("look_guid", lookGuid);
        event.put("favorite", use.value);
        event.send();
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

    /** Reports that a feature panel was entered to apply makeup with. */
    public static void reportApply() {
        BaseEvent event = new BaseEvent("YMK_Apply_Base");
        event.put("feature", StatusManager.getInstance().getBeautyMode().getEventFeature().name());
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
