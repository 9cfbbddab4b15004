// Stand-in for the outside library com.pf.ymk.model: the sub types a SKU item of a feature can have.
package com.pf.ymk.model;

public enum ItemSubType {
    NONE(""),
    EYELASHES("eyelashes"),
    MASCARA("mascara"),
    CONTOUR("contour"),
    HIGHLIGHT("highlight"),
    HIGHLIGHT_CONTOUR("highlight_contour");

    private final String name;

    ItemSubType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // The name the SKU data uses for the sub type.
    public String getValue() {
        return name;
    }

    // The type a deep link names the sub type's items by (eyelashes and mascara are features of
    // their own there).
    public String getTypeName() {
        return name;
    }

    public String getDeepLinkType() {
        return name;
    }

    // The analytics feature of the sub type; NONE has none of its own.
    public YMKFeatures.EventFeature toEventFeature() {
        switch (this) {
            case EYELASHES:
                return YMKFeatures.EventFeature.FakeEyelashes;
            case MASCARA:
                return YMKFeatures.EventFeature.Eyelashes;
            case CONTOUR:
                return YMKFeatures.EventFeature.FaceContourPattern;
            case HIGHLIGHT:
            case HIGHLIGHT_CONTOUR:
                return YMKFeatures.EventFeature.FaceHighlight;
            default:
                return YMKFeatures.EventFeature.Unknown;
        }
    }

    // Unknown or empty names give NONE; the feature only matters for features with sub types.
    public static ItemSubType of(BeautyMode beautyMode, String subType) {
        if (subType == null || subType.isEmpty()) {
            return NONE;
        }
        for (ItemSubType type : values()) {
            if (type.name.equalsIgnoreCase(subType) || type.name().equalsIgnoreCase(subType)) {
                return type;
            }
        }
        return NONE;
    }

    public static ItemSubType from(BeautyMode beautyMode, String subType) {
        return of(beautyMode, subType);
    }

    public static ItemSubType parse(BeautyMode beautyMode, String subType) {
        return of(beautyMode, subType);
    }
}
