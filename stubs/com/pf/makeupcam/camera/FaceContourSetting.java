// Stand-in for the outside library com.pf.makeupcam: the face contour setting (a highlight and a contour region) handed to the renderer.
package com.pf.makeupcam.camera;

import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

public class FaceContourSetting {
    private final Region highlight;
    private final Region contour;
    private final int contourMode;
    // The strength of the whole effect, 0..100.
    private final int intensity;

    public FaceContourSetting(Region highlight, Region contour, int contourMode) {
        this(highlight, contour, contourMode, 50);
    }

    private FaceContourSetting(Region highlight, Region contour, int contourMode, int intensity) {
        this.highlight = highlight;
        this.contour = contour;
        this.contourMode = contourMode;
        this.intensity = intensity;
    }

    public int getIntensity() {
        return intensity;
    }

    public Region getHighlight() {
        return highlight;
    }

    public Region getContour() {
        return contour;
    }

    public int getContourMode() {
        return contourMode;
    }

    public static class Builder {
        private Region highlight;
        private Region contour;
        private int intensity = 50;

        public Builder setHighlight(Region highlight) {
            this.highlight = highlight;
            return this;
        }

        public Builder setContour(Region contour) {
            this.contour = contour;
            return this;
        }

        public Builder setIntensity(int intensity) {
            this.intensity = intensity;
            return this;
        }

        public FaceContourSetting build() {
            return new FaceContourSetting(highlight, contour, 0, intensity);
        }
    }

    public static class Region {
        private final String patternGuid;
        private final String paletteGuid;
        private List<YMKPrimitiveData.ColorValues> colorValues;
        // -1 while unset
        private final int firstColorIndex;
        private final int secondColorIndex;
        private final ItemSubType subType;
        // Which colour group of the palette the region takes: 0 the highlight's, 1 the contour's.
        private final int typeIndex;
        private final boolean innerPalette;

        public Region(String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colorValues, int firstColorIndex, int secondColorIndex) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colorValues = colorValues;
            this.firstColorIndex = firstColorIndex;
            this.secondColorIndex = secondColorIndex;
            this.subType = ItemSubType.NONE;
            this.typeIndex = 0;
            this.innerPalette = false;
        }

        // The panels' form: the region's colours and the one of them that the strength bar edits.
        public Region(String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colorValues, ItemSubType subType, int typeIndex, int colorIndex, boolean innerPalette) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colorValues = colorValues;
            this.firstColorIndex = colorIndex;
            this.secondColorIndex = colorIndex;
            this.subType = subType;
            this.typeIndex = typeIndex;
            this.innerPalette = innerPalette;
        }

        public String getPatternId() {
            return patternGuid;
        }

        public String getPaletteId() {
            return paletteGuid;
        }

        public List<YMKPrimitiveData.ColorValues> getColors() {
            return colorValues;
        }

        public void setColors(List<YMKPrimitiveData.ColorValues> colors) {
            colorValues = colors;
        }

        public ItemSubType getSubType() {
            return subType;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        public int getColorIndex() {
            return firstColorIndex;
        }

        public boolean isInnerPalette() {
            return innerPalette;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public List<YMKPrimitiveData.ColorValues> getColorValues() {
            return colorValues;
        }

        public int getFirstColorIndex() {
            return firstColorIndex;
        }

        public int getSecondColorIndex() {
            return secondColorIndex;
        }
    }
}
