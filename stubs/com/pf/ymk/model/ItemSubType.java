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
