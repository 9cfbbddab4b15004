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
