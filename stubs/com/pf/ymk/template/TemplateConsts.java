// Stand-in for the outside library com.pf.ymk.template: constants of the makeup template format.
package com.pf.ymk.template;

import java.util.Locale;

public final class TemplateConsts {
    private TemplateConsts() {
    }

    // The download category of a template type name, e.g. "EyeShadow" gives "eyeshadow".
    public static String toCategory(String type) {
        return type == null ? "" : type.replace("_", "").toLowerCase(Locale.US);
    }

    // A template version such as "38.0" as a number; 0 when it is not one.
    public static float toVersionNumber(String version) {
        try {
            return Float.parseFloat(version);
        } catch (NumberFormatException | NullPointerException e) {
            return 0F;
        }
    }

    public static float b(String version) {
        return toVersionNumber(version);
    }
}
