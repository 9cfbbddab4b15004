package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.ymk.model.YMKFeatures;

/**
 * What was applied with a makeup feature, added to the events that report it.
 */
public final class YMKApplyBaseEvent {

    private YMKApplyBaseEvent() {
    }

    /**
     * Adds the SKU, pattern, palette and intensity of the edit to the event; an edit without a SKU
     * adds empty ids, so every event of the feature has the same parameters.
     */
    public static void addEditInfo(YMKFeatures.EventFeature feature, DataEditCenter.ColorEditData editData, BaseEvent event) {
        if (editData == null || event == null) {
            return;
        }
        event.put("feature", feature != null ? feature.name() : "");
        event.put("sku_guid", editData.getSkuGuid());
        event.put("sku_set_id", editData.getSkuSetId());
        event.put("pattern_guid", editData.getPatternGuid());
        event.put("palette_guid", editData.getPaletteGuid());
        event.put("color_count", editData.getColors() != null ? editData.getColors().size() : 0);
        event.put("intensity", editData.getIntensity());
    }
}
