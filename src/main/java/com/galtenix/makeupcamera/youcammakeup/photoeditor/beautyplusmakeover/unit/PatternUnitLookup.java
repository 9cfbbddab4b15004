package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

/**
 * Finds an installed pattern of a feature by its guid (say, a wig the user made).
 */
public final class PatternUnitLookup {
    private PatternUnitLookup() {
    }

    // Null when the pattern is not installed.
    public static YMKPrimitiveData.PrimitivePattern find(String guid, BeautyMode mode) {
        return PanelDataCenter.findPattern(guid);
    }
}
