package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.List;

/**
 * What hosts the perfect-style eye shadow palettes: the shine of their swatches, and what a tap
 * on a palette, on one of its colours or on its favourite does.
 */
abstract class EyeShadowUnit {
    final Drawable shineDrawable;

    EyeShadowUnit(Drawable shineDrawable) {
        this.shineDrawable = shineDrawable;
    }

    abstract void onPaletteSelected();

    abstract void onFavoriteToggled(View favorite, PerfectStylePaletteAdapter.PaletteItem item);

    // A colour of the selected palette was picked; fromClick tells a tap from a drag.
    abstract void applyColor(int colorIndex, boolean fromClick);

    /**
     * A palette row's state: the SKU item it shows (its own, or another item the user switched
     * it to) and the colour picked in it, which becomes the committed one on commit.
     */
    static final class EyeShadowState {
        static final EyeShadowState EMPTY = new EyeShadowState(SkuUnit2.SkuItem2.EMPTY, SkuUnit2.SkuItem2.EMPTY);

        private final SkuUnit2.SkuItem2 palette;
        private final SkuUnit2.SkuItem2 selectedSku;
        private int selectedColorIndex = -1;
        private int committedColorIndex = -1;

        EyeShadowState(SkuUnit2.SkuItem2 palette, SkuUnit2.SkuItem2 selectedSku) {
            this.palette = palette;
            this.selectedSku = selectedSku;
        }

        EyeShadowState(EyeShadowState other) {
            this(other.palette, other.selectedSku);
            this.selectedColorIndex = other.selectedColorIndex;
            this.committedColorIndex = other.committedColorIndex;
        }

        // Another item of the palette; the colour picked before stays picked when the item has it.
        EyeShadowState(SkuUnit2.SkuItem2 palette, SkuUnit2.SkuItem2 selectedSku, EyeShadowState previous) {
            this(palette, selectedSku);
            if (previous != null && previous.selectedColorIndex < selectedSku.getColors().size()) {
                this.selectedColorIndex = previous.selectedColorIndex;
            }
            this.committedColorIndex = previous != null ? previous.committedColorIndex : -1;
        }

        void commit() {
            committedColorIndex = selectedColorIndex;
        }

        List<YMKPrimitiveData.ColorValues> getColors() {
            return selectedSku != null ? selectedSku.getColors() : Collections.<YMKPrimitiveData.ColorValues>emptyList();
        }

        int getSelectedColorIndex() {
            return selectedColorIndex;
        }

        SkuUnit2.SkuItem2 getSelectedSku() {
            return selectedSku;
        }
    }
}
