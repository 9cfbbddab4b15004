// Stand-in for the outside library com.pf.makeupcam: the hair dye setting handed to the renderer.
package com.pf.makeupcam.camera;

import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;

public class HairDyeSetting {
    private final List<String> paletteGuids;
    private final List<YMKPrimitiveData.ColorValues> colors;

    public HairDyeSetting(List<String> paletteGuids, List<YMKPrimitiveData.ColorValues> colors) {
        this.paletteGuids = paletteGuids;
        this.colors = colors;
    }

    public List<String> getPaletteGuids() {
        return paletteGuids;
    }

    public List<YMKPrimitiveData.ColorValues> getColors() {
        return colors;
    }

    // Where a two-colour set's ombre blends, and how wide: the pattern's values.
    private float ombreRange;
    private float ombreLineOffset;

    public HairDyeSetting setOmbreRange(float ombreRange) {
        this.ombreRange = ombreRange;
        return this;
    }

    public HairDyeSetting setOmbreLineOffset(float ombreLineOffset) {
        this.ombreLineOffset = ombreLineOffset;
        return this;
    }

    public float getOmbreRange() {
        return ombreRange;
    }

    public float getOmbreLineOffset() {
        return ombreLineOffset;
    }
}
