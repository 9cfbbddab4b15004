// Stand-in for the outside library com.pf.ymk.model: the SKU feature types and modes.
package com.pf.ymk.model;

public final class SkuBeautyMode {

    // A SKU's type string (e.g. "lipstick") matches one of these, ignoring case.
    public enum FeatureType {
        UNDEFINED,
        LIPSTICK,
        EYE_SHADOW,
        EYE_LINER,
        EYE_LASHES,
        EYE_BROW,
        BLUSH,
        FACE_CONTOUR,
        SKIN_TONER,
        EYE_CONTACT,
        HAIR_DYE,
        WIG,
        EYE_WEAR,
        HAIR_BAND,
        NECKLACE,
        EARRINGS,
        HAT,
        FACE_ART,
        MUSTACHE,
        DOUBLE_EYELID;

        @Override
        public String toString() {
            return name().toLowerCase(java.util.Locale.US);
        }

        public static FeatureType from(String type) {
            for (FeatureType t : values()) {
                if (t.toString().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return UNDEFINED;
        }
    }

    public enum FeatureMode {
        UNDEFINED,
        LIPSTICK,
        EYE_SHADOW,
        EYE_LINE,
        MASCARA,
        EYE_BROW,
        BLUSH,
        SKIN_TONE,
        FACE_CONTOUR_PATTERN,
        FACE_HIGHLIGHT,
        EYE_CONTACT,
        HAIR_DYE
    }

    private SkuBeautyMode() {
    }
}
