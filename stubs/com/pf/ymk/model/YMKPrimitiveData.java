// Stand-in for the outside library com.pf.ymk.model: the makeup primitives (colors, looks, effect modes).
package com.pf.ymk.model;

public final class YMKPrimitiveData {

    private YMKPrimitiveData() {
    }

    public enum EffectMode {
        NONE, EFFECT
    }

    /**
     * A makeup color (ARGB) with the intensity it is applied at.
     */
    public static class ColorValues {
        private int color;
        private int intensity;

        public ColorValues(int color) {
            this(color, 0);
        }

        public ColorValues(int color, int intensity) {
            this.color = color;
            this.intensity = intensity;
        }

        public ColorValues(ColorValues other) {
            this(other.color, other.intensity);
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
