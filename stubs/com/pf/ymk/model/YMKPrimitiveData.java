// Stand-in for the outside library com.pf.ymk.model: the makeup primitives (colors, looks, effect modes).
package com.pf.ymk.model;

public final class YMKPrimitiveData {

    private YMKPrimitiveData() {
    }

    // The texture shown for the "no colour" swatch.
    private static final String NONE_COLOR_TEXTURE = "none_color.png";

    public enum EffectMode {
        NONE, EFFECT
    }

    // Where a pattern or palette came from.
    public enum SourceType {
        DEFAULT, DOWNLOAD, CUSTOM, MAKEUP_PREMIUM, MAKEUP_COLLECTION
    }

    public enum FoundationIntensityMode {
        NORMAL, STRONG
    }

    public enum LipstickType {
        NONE, GLOSS, MATTE, HOLOGRAPHIC;

        // Names match ignoring case; unknown names give NONE.
        public static LipstickType from(String name) {
            for (LipstickType type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NONE;
        }

        public static LipstickType fromName(String name) {
            return from(name);
        }
    }

    public static String getNoneColorTextureName() {
        return NONE_COLOR_TEXTURE;
    }

    public static boolean isHolographicType(LipstickType type) {
        return type == LipstickType.HOLOGRAPHIC;
    }

    /**
     * A lipstick finish (its type) by name.
     */
    public static class LipstickStyle {
        private final LipstickType type;

        public LipstickStyle(LipstickType type) {
            this.type = type != null ? type : LipstickType.NONE;
        }

        public LipstickType getType() {
            return type;
        }

        public String getName() {
            return type.name().toLowerCase(java.util.Locale.US);
        }
    }

    /**
     * A palette known by its guid.
     */
    public static class Palette {
        public static final Palette NONE = new Palette("");

        private final String guid;

        public Palette(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }

    /**
     * A pattern known by its guid.
     */
    public static class Pattern {
        public static final Pattern NONE = new Pattern("");

        private final String guid;

        public Pattern(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }

    /**
     * A colour palette with its colours.
     */
    public static class PrimitiveColorPalette extends Palette {
        public static final PrimitiveColorPalette DEFAULT = new PrimitiveColorPalette("", java.util.Collections.<ColorValues>emptyList());

        private final java.util.List<ColorValues> colors;

        public PrimitiveColorPalette(String guid, java.util.List<ColorValues> colors) {
            super(guid);
            this.colors = new java.util.ArrayList<>(colors);
        }

        public java.util.List<ColorValues> getColors() {
            return java.util.Collections.unmodifiableList(colors);
        }
    }

    /**
     * A makeup pattern with the number of colours it takes.
     */
    public static class PrimitivePattern extends Pattern {
        public static final PrimitivePattern DEFAULT = new PrimitivePattern("", 1);

        private final int colorCount;

        public PrimitivePattern(String guid, int colorCount) {
            super(guid);
            this.colorCount = colorCount;
        }

        public int getColorCount() {
            return colorCount;
        }
    }

    /**
     * A makeup color (ARGB) with the intensity it is applied at.
     */
    public static class ColorValues {
        private int color;
        private int intensity;
        private int shineIntensity;

        public ColorValues(int color) {
            this(color, 0);
        }

        public ColorValues(int color, int intensity) {
            this.color = color;
            this.intensity = intensity;
        }

        public ColorValues(ColorValues other) {
            this(other.color, other.intensity);
            this.shineIntensity = other.shineIntensity;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getIntensity() {
            return intensity;
        }

        public void setIntensity(int intensity) {
            this.intensity = intensity;
        }

        // The colour intensity is the intensity the colour is applied at.
        public void setColorIntensity(int intensity) {
            this.intensity = intensity;
        }

        public int getShineIntensity() {
            return shineIntensity;
        }

        public void setShineIntensity(int shineIntensity) {
            this.shineIntensity = shineIntensity;
        }
    }

    /**
     * A makeup look, known by its guid.
     */
    public static class Look {
        private final String guid;

        public Look(String guid) {
            this.guid = guid;
        }

        public String getGuid() {
            return guid;
        }
    }
}
