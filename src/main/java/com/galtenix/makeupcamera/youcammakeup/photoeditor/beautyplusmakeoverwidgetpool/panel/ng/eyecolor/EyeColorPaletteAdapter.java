/*
 * Feeds eye-colour palette swatches to a list: setItems wraps each incoming SKU item in a
 * PaletteItemHolder before handing the rows to the base adapter, and every row is drawn with the
 * single COLOR layout. The lookup helpers map a guid or a palette back to a row position by a
 * linear scan over those rows, so they only see what the last setItems call stored.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyecolor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    public int getItemViewType(int position) {
        // Every position reports COLOR, whose ordinal 0 is its index in the factory list given to
        // the base constructor, so one layout serves all rows.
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
                // The inflater argument is not used; the layout is inflated from the parent's
                // context, with attachToRoot false so that the list can attach the row itself.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new EyeColorPaletteAdapter.ColorItemHolder(itemView);
            }
        };

        private ViewType() {
        }
    }

    // Whether a row stands at the position.
    boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    // The row of the palette item with the guid; -1 when there is none.
    int indexOfGuid(String guid) {
        for (int i = 0; i < getItemCount(); i++) {
            // Each row must be a PaletteItem or the cast throws; the scan stops at the first
            // match, so a duplicate guid resolves to its lowest row.
            if (((BaseItemAdapter.PaletteItem) getItem(i)).getSkuItem().getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfPalette(SkuUnit2.SkuItem2 palette) {
        // Matches by guid alone, so two palette objects with equal guids give the same row.
        return indexOfGuid(palette.getGuid());
    }

    // The panel hands the SKU's items: each becomes a palette row.
    @Override
    public void setItems(List items) {
        List<Object> rows = new ArrayList<>();
        for (Object item : items) {
            // Objects that are not SkuItem2 pass through unwrapped, and the original order is
            // kept; a null list fails in the loop.
            rows.add(item instanceof SkuUnit2.SkuItem2 ? newPaletteHolder((SkuUnit2.SkuItem2) item) : item);
        }
        super.setItems(rows);
    }
}
