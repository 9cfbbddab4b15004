package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;

import java.util.Arrays;
import java.util.List;

/**
 * The brow colours: the "none" row first (the brows' own), then one row per SKU item, so item i
 * sits at position i + 1.
 */
class EyebrowsPaletteAdapter extends PaletteAdapterBase<PaletteItem, PaletteViewHolder> {
    EyebrowsPaletteAdapter(Activity activity, List<SkuUnit2.SkuItem2> palettes) {
        super(activity, Arrays.asList(ViewType.values()));
        updateItems(palettes);
    }

    @Override
    public int getItemViewType(int position) {
        return (isNone(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    // The patterns listed while the "none" row is chosen: every pattern of the SKU.
    List<SkuUnit2.PatternSku> getPatternsFor(SkuUnit2 skuUnit) {
        return getPatterns(skuUnit);
    }

    boolean hasValidSelection() {
        return hasSelectedItem();
    }

    // The row of the SKU item; -1 when it is not listed.
    public int indexOf(SkuUnit2.SkuItem2 palette) {
        for (int i = 0; i < getItemCount(); i++) {
            if (!isNone(i) && getItem(i).getSkuItem().getGuid().equals(palette.getGuid())) {
                return i;
            }
        }
        return -1;
    }

    // Ordinals are the view types.
    enum ViewType implements ItemHolderBase.ViewTypeFactory<PaletteViewHolder> {
        NONE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PaletteViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new PaletteViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        }
    }
}
