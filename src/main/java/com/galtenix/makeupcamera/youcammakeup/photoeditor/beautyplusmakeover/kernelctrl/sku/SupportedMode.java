package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Where a SKU may be used; a panel lists only SKUs whose mode it supports.
 */
public enum SupportedMode {
    DEFAULT,
    CAMERA,
    EXCLUSIVE,
    NG_MAKEUP,
    SKU_SET,
    EYEBROW,
    HAIR_DYE,
    FACE_CONTOUR,
    MULTIPLE,
    ALL_SIZE_SUPPORTED_SKU;

    public static final Set<SupportedMode> SHADE_FINDER_MODES =
            Collections.unmodifiableSet(EnumSet.of(DEFAULT, CAMERA, ALL_SIZE_SUPPORTED_SKU));

    // The mode a SKU names in its "supportedMode" field; DEFAULT when it names none or an unknown one.
    public static SupportedMode of(SkuMetadata metadata) {
        String name = metadata.getAttribute("supportedMode");
        for (SupportedMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
