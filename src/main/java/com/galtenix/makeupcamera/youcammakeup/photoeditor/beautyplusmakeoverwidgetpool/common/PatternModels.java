package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.NonNull;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

/**
 * The rows of the multi-brand pattern strips of the consultation camera: a pattern of a SKU
 * shown by its thumbnail.
 */
public final class PatternModels {
    private PatternModels() {
    }

    public static class PatternItem extends PatternAdapterBase.PatternItem {
        public PatternItem(@NonNull SkuUnit2.PatternSku patternSku) {
            super(patternSku);
            // The pattern's installed picture; the row without a pattern has none.
            setDisplayData(new PatternItems.DisplayData(patternSku.getGuid(),
                    patternSku.getGuid().isEmpty() ? null : PanelDataCenter.getPatternThumbnail(patternSku.getGuid())));
        }
    }

    public static class PatternViewHolder extends PatternAdapterBase.PatternViewHolder {
        public PatternViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        // The chosen pattern is drawn activated and selected.
        public void setSelectedState(boolean selected) {
            itemView.setActivated(selected);
            itemView.setSelected(selected);
        }
    }
}
