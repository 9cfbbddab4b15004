/*
 * Holds the row model and the holder shared by the pattern strips. An Item wraps one PatternSku
 * together with a DisplayData that can be replaced. It starts with the pattern guid as its name
 * and no thumbnail, until setDisplayData swaps it, as PatternModels does in its constructor. The
 * various getters (getSku, getSkuData, getGuid, getKey, getPatternId) all read the same pattern.
 * ItemViewHolder looks up its optional name and thumbnail views once, and bind fills whichever of
 * them is present.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;

/**
 * The rows of the pattern strips: a pattern of a SKU with the name and thumbnail shown for it.
 */
public final class PatternItems {
    /**
     * The private constructor stops instances; the class only groups its nested types.
     */
    private PatternItems() {
    }

    public static class Item implements ItemAdapter.Item {
        private final SkuUnit2.PatternSku patternSku;
        private DisplayData displayData;

        public Item(@NonNull SkuUnit2.PatternSku patternSku) {
            this.patternSku = patternSku;
            // The starting display uses the guid as the name and has no thumbnail, so getThumbnail
            // returns null until setDisplayData runs.
            this.displayData = new DisplayData(patternSku.getGuid(), null);
        }

        // The "original" row, which shows the photo without this feature's pattern.
        public Item() {
            // ROOT stands for "no pattern"; the adapters treat this row as their original or none
            // row.
            this(SkuUnit2.PatternSku.ROOT);
        }

        public SkuUnit2.PatternSku getPatternSku() {
            return this.patternSku;
        }

        public SkuUnit2.PatternSku getSku() {
            return this.patternSku;
        }

        public SkuUnit2.PatternSku getSkuData() {
            return this.patternSku;
        }

        public String getKey() {
            return this.patternSku.getGuid();
        }

        @Nullable
        public String getThumbnail() {
            // The thumbnail comes from the display data, not from the pattern itself.
            return this.displayData.getThumbnail();
        }

        public String getGuid() {
            return this.patternSku.getGuid();
        }

        public String getPatternId() {
            return this.patternSku.getGuid();
        }

        // A pattern the user downloaded can be deleted from the strip.
        public boolean isDeletable() {
            // Whether a row can be removed is decided by PanelDataCenter from the pattern guid
            // alone.
            return PanelDataCenter.isPatternRemovable(getGuid());
        }

        public DisplayData getDisplayData() {
            return this.displayData;
        }

        public String getName() {
            return this.displayData.getName();
        }

        public void setDisplayData(@NonNull DisplayData displayData) {
            // This only swaps the reference. Nothing is redrawn until the row is bound again.
            this.displayData = displayData;
        }
    }

    public static class PatternItem extends Item {
        public PatternItem(@NonNull SkuUnit2.PatternSku patternSku) {
            super(patternSku);
        }

        public PatternItem() {
            super();
        }

        public SkuUnit2.PatternSku getPatternHolder() {
            return getPatternSku();
        }
    }

    /**
     * What a pattern row shows: its name and the thumbnail picture (a file path or a template
     * asset name), if it has one.
     */
    public static final class DisplayData {
        private final String name;
        @Nullable
        private final String thumbnail;

        public DisplayData(String name, @Nullable String thumbnail) {
            this.name = name;
            this.thumbnail = thumbnail;
        }

        public String getName() {
            return this.name;
        }

        @Nullable
        public String getThumbnail() {
            return this.thumbnail;
        }
    }

    public static class ItemViewHolder extends ItemHolderBase.BaseViewHolder {
        @Nullable
        private final ImageView thumbnail;
        @Nullable
        private final TextView name;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // findViewById returns null when the layout lacks that id, so both fields can be null
            // and bind checks each one.
            this.thumbnail = itemView.findViewById(R.id.patternItemThumbnail);
            this.name = itemView.findViewById(R.id.patternItemName);
        }

        public void bind(@NonNull DisplayData data) {
            if (this.name != null) {
                this.name.setText(data.getName());
            }
            if (this.thumbnail != null) {
                // The picture is loaded on every bind, using a loader obtained for this row's
                // view.
                BitmapDrawable picture = ColorTemplateLoader.forView(this.itemView).load(data.getThumbnail());
                this.thumbnail.setImageDrawable(picture);
            }
        }

        public void bindData(@NonNull DisplayData data) {
            // bindData is the same call as bind.
            bind(data);
        }
    }
}
