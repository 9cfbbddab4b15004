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
}
