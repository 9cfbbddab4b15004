package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting;

import marker.annotation.EnumMarker;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

@EnumMarker
public enum BuildMode {
    NORMAL,
    SECRET,
    BRAND;

    // True when the configured build mode string matches this constant's name.
    public boolean isCurrent() {
        // The comparison ignores case, so a configured value of "secret" matches SECRET. A value
        // naming no constant, or a null one, leaves all three false.
        return name().equalsIgnoreCase(Globals.getInstance().getString(R.string.FN_ENABLE_INPUT_SKU_SECRET_IDS));
    }
}
