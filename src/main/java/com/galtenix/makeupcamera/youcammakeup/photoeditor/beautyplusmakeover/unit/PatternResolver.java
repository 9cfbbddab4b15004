package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The patterns of the app's own style (no brand's SKU) that a panel can list: those installed.
 */
public final class PatternResolver {
    private PatternResolver() {
    }

    public static List<SkuUnit2.PatternSku> resolveItems(BeautyMode mode, List<SkuUnit2.PatternSku> items) {
        List<SkuUnit2.PatternSku> installed = new ArrayList<>();
        for (SkuUnit2.PatternSku item : items) {
            if (PatternUnitLookup.find(item.getGuid(), mode) != null) {
                installed.add(item);
            }
        }
        return installed;
    }
}
