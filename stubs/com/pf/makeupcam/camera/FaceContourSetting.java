// Stand-in for the outside library com.pf.makeupcam: the face contour setting (a highlight and a contour region) handed to the renderer.
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

public class FaceContourSetting {
    private final Region highlight;
    private final Region contour;
    private final int contourMode;

    public FaceContourSetting(Region highlight, Region contour, int contourMode) {
        this.highlight = highlight;
        this.contour = contour;
        this.contourMode = contourMode;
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

    public static class Region {
        private final String patternGuid;
        private final String paletteGuid;
        private final List<YMKPrimitiveData.ColorValues> colorValues;
        // -1 while unset
        private final int firstColorIndex;
        private final int secondColorIndex;

        public Region(String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colorValues, int firstColorIndex, int secondColorIndex) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colorValues = colorValues;
            this.firstColorIndex = firstColorIndex;
            this.secondColorIndex = secondColorIndex;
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
