// Stand-in for the outside library com.pf.ymk.template: constants of the makeup template format.
package com.pf.ymk.template;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;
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

    /**
     * Where on the face a contour pattern goes, as bit flags so a pattern can cover several.
     */
    public enum PatternPosition {
        CONTOUR(1),
        HIGHLIGHT(2);

        private final int value;

        PatternPosition(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int value() {
            return value;
        }

        // The position covering both.
        public static int combine(PatternPosition first, PatternPosition second) {
            return first.value | second.value;
        }

        public static int getBetween(PatternPosition first, PatternPosition second) {
            return combine(first, second);
        }
    }

    /**
     * Applies template intensities to colours.
     */
    public static final class TemplateColorApplier {
        private TemplateColorApplier() {
        }

        // Colour i takes intensity offset+i; colours without one keep theirs.
        public static void applyIntensities(List<YMKPrimitiveData.ColorValues> colors, List<Integer> intensities, int offset) {
            if (colors == null || intensities == null) {
                return;
            }
            for (int i = 0; i < colors.size() && offset + i < intensities.size(); ++i) {
                Integer intensity = intensities.get(offset + i);
                if (intensity != null) {
                    colors.get(i).setIntensity(intensity);
                }
            }
        }

        public static void apply(List<YMKPrimitiveData.ColorValues> colors, List<Integer> intensities) {
            applyIntensities(colors, intensities, 0);
        }

        public static void a(List<YMKPrimitiveData.ColorValues> colors, List<Integer> intensities) {
            applyIntensities(colors, intensities, 0);
        }

        // Each colour takes the intensity, or the default where the intensity is unset (-1).
        public static void apply(List<YMKPrimitiveData.ColorValues> colors, int intensity, int defaultIntensity) {
            for (YMKPrimitiveData.ColorValues color : colors) {
                color.setIntensity(intensity >= 0 ? intensity : defaultIntensity);
            }
        }

        // Colours without an intensity of their own take the default.
        public static void apply(List<YMKPrimitiveData.ColorValues> colors, int defaultIntensity) {
            for (YMKPrimitiveData.ColorValues color : colors) {
                if (color.getIntensity() <= 0) {
                    color.setIntensity(defaultIntensity);
                }
            }
        }
    }

}
