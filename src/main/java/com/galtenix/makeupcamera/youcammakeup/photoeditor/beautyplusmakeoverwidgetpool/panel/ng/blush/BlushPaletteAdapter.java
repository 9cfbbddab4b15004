/*
 * Lists a SKU's blush colours as rows for a RecyclerView. The constructor registers both row types
 * with the base adapter, then loads the items it is given. Each row's type follows from whether
 * its item is the none item, and that type picks the layout its holder inflates. Lookups find rows
 * by item identity or, for items other than none, by guid, and the selected position tells whether
 * the user's own colour is chosen.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.blush;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

/**
 * The blush colours of a SKU, "none" first.
 */
final class BlushPaletteAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, BaseItemAdapter.PaletteViewHolder> {
    /**
     * getItemViewType returns a constant's ordinal as the row type, so the order of these
     * constants is the order the base adapter sees.
     */
    enum ViewType implements ItemHolderBase.ViewTypeFactory<BaseItemAdapter.PaletteViewHolder> {
        NONE {
            @NonNull
            @Override
            public BaseItemAdapter.PaletteViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new BaseItemAdapter.PaletteViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {
            @NonNull
            @Override
            public BaseItemAdapter.PaletteViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                return new ColorViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        }
    }

    BlushPaletteAdapter(Activity activity, List<SkuUnit2.SkuItem2> palettes) {
        // The factories are passed in declaration order, so each factory's list index equals its
        // ordinal.
        super(activity, Arrays.asList(ViewType.values()));
        // Runs after the base constructor, so the items are loaded into an adapter whose row types
        // are already registered.
        updateItems(palettes);
    }

    @Override
    public int getItemViewType(int position) {
        return isNoneItem(getItem(position)) ? ViewType.NONE.ordinal() : ViewType.COLOR.ordinal();
    }

    // "None" offers every pattern of the SKU.
    public List<SkuUnit2.PatternSku> getPatterns(SkuUnit2 unit) {
        return unit.getDefaultPatterns();
    }

    // The row of the SKU item; -1 when it is not listed.
    public int indexOf(SkuUnit2.SkuItem2 item) {
        for (int i = 0; i < getItemCount(); i++) {
            // A none item matches only the very same object. Any other item also matches a row
            // whose item has an equal guid, so an equal item from a new list still finds its row.
            if (getItem(i).getSkuItem() == item || (!item.isNone() && getItem(i).getSkuItem().getGuid().equals(item.getGuid()))) {
                return i;
            }
        }
        return -1;
    }

    // The user's own colour is the one selected.
    boolean isCustomColorSelected() {
        // NO_POSITION is checked first, so getItem is never called with it when nothing is
        // selected.
        return getSelectedPosition() != NO_POSITION && getItem(getSelectedPosition()).getSkuItem().isCustom();
    }

    // A blush swatch in the blush's colour.
    static final class ColorViewHolder extends BaseItemAdapter.PaletteViewHolder {
        ColorViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void updateColors(List<YMKPrimitiveData.ColorValues> colors) {
            super.updateColors(colors);
        }
    }
}
