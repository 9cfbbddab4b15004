// Stand-in for the outside library com.pf.makeupcam: the hair dye parameters the renderer is given
// (its palettes and colours, the ombre of a two-colour dye, the hair type blend).
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

public class HairDyeParameter extends HairDyeSetting {
    private final List<Integer> paletteColorIndices;
    private final List<Integer> patternColorIndices;
    private final float ombreRange;
    private final float lineOffset;
    private final boolean hairTypeBlend;

    HairDyeParameter(Builder b) {
        super(b.colorSettings.paletteGuids, b.colorSettings.colors);
        paletteColorIndices = b.colorSettings.paletteColorIndices;
        patternColorIndices = b.colorSettings.patternColorIndices;
        ombreRange = b.ombreRange;
        lineOffset = b.lineOffset;
        hairTypeBlend = b.hairTypeBlend;
    }

    // The palettes a dye takes its colours from: the colours themselves, or (a two-colour dye) the
    // palettes' colour indices and the pattern's.
    public static final class ColorSettings {
        final List<String> paletteGuids;
        final List<YMKPrimitiveData.ColorValues> colors;
        final List<Integer> paletteColorIndices;
        final List<Integer> patternColorIndices;

        ColorSettings(List<String> paletteGuids, List<YMKPrimitiveData.ColorValues> colors, List<Integer> paletteColorIndices, List<Integer> patternColorIndices) {
            this.paletteGuids = paletteGuids;
            this.colors = colors;
            this.paletteColorIndices = paletteColorIndices;
            this.patternColorIndices = patternColorIndices;
        }
    }

    public static ColorSettings createColorSettings(List<String> paletteGuids, List<YMKPrimitiveData.ColorValues> colors) {
        return new ColorSettings(paletteGuids, colors, Collections.<Integer>emptyList(), Collections.<Integer>emptyList());
    }

    public static ColorSettings createPatternColorSettings(List<String> paletteGuids, List<Integer> paletteColorIndices, List<Integer> patternColorIndices) {
        return new ColorSettings(paletteGuids, Collections.<YMKPrimitiveData.ColorValues>emptyList(), paletteColorIndices, patternColorIndices);
    }

    public static final class Builder {
        private ColorSettings colorSettings = createColorSettings(Collections.<String>emptyList(), Collections.<YMKPrimitiveData.ColorValues>emptyList());
        private float ombreRange;
        private float lineOffset;
        private boolean hairTypeBlend;

        public Builder setColorSettings(ColorSettings colorSettings) {
            this.colorSettings = colorSettings;
            return this;
        }

        public Builder setOmbreRange(float ombreRange) {
            this.ombreRange = ombreRange;
            return this;
        }

        public Builder setLineOffset(float lineOffset) {
            this.lineOffset = lineOffset;
            return this;
        }

        public Builder setHairTypeBlend(boolean hairTypeBlend) {
            this.hairTypeBlend = hairTypeBlend;
            return this;
        }

        public HairDyeParameter build() {
            return new HairDyeParameter(this);
        }
    }
}
