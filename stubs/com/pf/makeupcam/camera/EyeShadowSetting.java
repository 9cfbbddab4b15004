// Stand-in for the outside library com.pf.makeupcam: the layered eye shadow setting handed to the renderer.
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EyeShadowSetting {
    private final List<Layer> layers;

    public EyeShadowSetting(List<Layer> layers) {
        this.layers = Collections.unmodifiableList(new ArrayList<>(layers));
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public static class Layer {
        private final String patternGuid;
        private final String paletteGuid;
        private final List<YMKPrimitiveData.ColorValues> colorValues;
        private final int intensity;
        private final int layerIndex;

        public Layer(String patternGuid, String paletteGuid, List<YMKPrimitiveData.ColorValues> colorValues, int intensity, int layerIndex) {
            this.patternGuid = patternGuid;
            this.paletteGuid = paletteGuid;
            this.colorValues = colorValues;
            this.intensity = intensity;
            this.layerIndex = layerIndex;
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

        public int getIntensity() {
            return intensity;
        }

        public int getLayerIndex() {
            return layerIndex;
        }
    }
}
