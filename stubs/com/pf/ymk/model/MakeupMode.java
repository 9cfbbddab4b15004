// Stand-in for the outside library com.pf.ymk.model: the makeup categories a feature belongs to.
package com.pf.ymk.model;

public enum MakeupMode {
    UNDEFINED,
    LOOKS,
    FACE,
    EYE,
    MOUTH,
    WIG,
    ACCESSORY;

    // Type names match the constant names, ignoring case; unknown names give UNDEFINED.
    public static MakeupMode fromType(String type) {
        for (MakeupMode mode : values()) {
            if (mode.name().equalsIgnoreCase(type)) {
                return mode;
            }
        }
        return UNDEFINED;
    }
}
