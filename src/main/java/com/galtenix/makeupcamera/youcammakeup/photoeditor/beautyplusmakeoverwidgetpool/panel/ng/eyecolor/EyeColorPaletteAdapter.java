package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyecolor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;

import java.util.Arrays;

/**
 * Eye color palette in which every row is a color swatch with the same holder type; there is no
 * leading none row.
 */
final class EyeColorPaletteAdapter extends BaseItemAdapter {
    public EyeColorPaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(EyeColorPaletteAdapter.ViewType.values()));
    }

    @Override
    public BaseItemAdapter.PaletteItem createPaletteHolder(SkuUnit2.SkuItem2 skuItem) {
        return this.newPaletteHolder(skuItem);
    }

    public EyeColorPaletteAdapter.PaletteItemHolder newPaletteHolder(SkuUnit2.SkuItem2 skuItem) {
        return new EyeColorPaletteAdapter.PaletteItemHolder(skuItem);
    }

    /**
     * Always COLOR, whatever the position; adding another ViewType needs a position check here, or
     * it will never be used.
     */
    public int getItemViewType(int position) {
        return ViewType.COLOR.ordinal();
    }

    public static class ColorItemHolder extends BaseItemAdapter.PaletteViewHolder {
        public ColorItemHolder(View itemView) {
            super(itemView);
        }
    }

    public static class PaletteItemHolder extends BaseItemAdapter.PaletteItem {
        public PaletteItemHolder(SkuUnit2.SkuItem2 item) {
            super(item);
        }
    }

    static enum ViewType implements ItemHolderBase.ViewTypeFactory<EyeColorPaletteAdapter.ColorItemHolder> {
        COLOR {
            public EyeColorPaletteAdapter.ColorItemHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // The passed inflater is ignored in favor of one built from the parent's context;
                // attachToRoot false lets the RecyclerView attach the view itself.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new EyeColorPaletteAdapter.ColorItemHolder(itemView);
            }
        };

        private ViewType() {
        }
    }
}
