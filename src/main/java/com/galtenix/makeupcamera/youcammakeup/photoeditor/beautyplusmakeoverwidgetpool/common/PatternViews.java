package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.support.annotation.NonNull;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

/**
 * The rows of the one-brand pattern strips of the consultation camera: what a pattern row shows
 * (its name and thumbnail) and the holder that shows it.
 */
public final class PatternViews {
    private PatternViews() {
    }

    public static class PatternItem extends PatternModels.PatternItem {
        public PatternItem(@NonNull SkuUnit2.PatternSku patternSku) {
            super(patternSku);
        }

        public PatternItems.DisplayData getContent() {
            return getDisplayData();
        }
    }

    public static class PatternViewHolder extends PatternModels.PatternViewHolder {
        public PatternViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setContent(@NonNull PatternItems.DisplayData content) {
            bind(content);
        }

        public void setItemSelected(boolean selected) {
            setSelectedState(selected);
        }
    }
}
