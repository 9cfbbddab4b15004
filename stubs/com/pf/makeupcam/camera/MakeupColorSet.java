// Stand-in for the outside library com.pf.makeupcam: a multi-layer makeup color, one item per layer.
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MakeupColorSet {
    private final List<MakeupColorItem> items;

    public MakeupColorSet(List<MakeupColorItem> items) {
        this.items = Collections.unmodifiableList(new ArrayList<>(items));
    }

    public List<MakeupColorItem> getItems() {
        return items;
    }

    public static class MakeupColorItem {
        private final String patternGuid;
        private final String paletteGuid;
        private final int colorIndex;
        private final int layerIndex;
        private final List<YMKPrimitiveData.ColorValues> colors;

        public MakeupColorItem(String patternGuid, String paletteGuid, int colorIndex, int layerIndex, List<YMKPrimitiveData.ColorValues> colors) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colorIndex = colorIndex;
            this.layerIndex = layerIndex;
            this.colors = colors;
        }

        public String getPatternGuid() {
            return patternGuid;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public int getColorIndex() {
            return colorIndex;
        }

        public int getLayerIndex() {
            return layerIndex;
        }

        public List<YMKPrimitiveData.ColorValues> getColors() {
            return colors;
        }

        // The layer's own color, null when the index is outside the list.
        public YMKPrimitiveData.ColorValues getColor() {
            return colorIndex >= 0 && colorIndex < colors.size() ? colors.get(colorIndex) : null;
        }
    }
}
