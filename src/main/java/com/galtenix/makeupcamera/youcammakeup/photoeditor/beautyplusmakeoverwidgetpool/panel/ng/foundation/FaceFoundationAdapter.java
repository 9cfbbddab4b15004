/*
 * Picks one of two row layouts for each foundation shade row. The ViewType enum makes the holders,
 * and the ordinal of each type is its view type id. getItemViewType sends the none item to NONE
 * and every other item to COLOR. The remaining helpers check a position, set the selected row and
 * report whether a row is selected.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.foundation;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;

import java.util.Arrays;

/**
 * The foundation shades of a SKU, "none" first.
 */
final class FaceFoundationAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, BaseItemAdapter.PaletteViewHolder> {
    /**
     * Each constant builds the holder for its view type, and the constant's ordinal is the id that
     * getItemViewType returns.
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
                // Shade rows get the ShadeViewHolder subclass on the coloured feature layout.
                return new ShadeViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        }
    }

    FaceFoundationAdapter(Activity activity) {
        // values() lists the types in ordinal order, so the index of each factory in this list
        // equals the id getItemViewType returns for it.
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(int position) {
        return isNoneItem(getItem(position)) ? ViewType.NONE.ordinal() : ViewType.COLOR.ordinal();
    }

    // A row with an item behind it can be selected.
    boolean prepareSelection(int position) {
        // Only positions inside the list pass; with 5 rows, -1 and 5 both give false and 0 to 4
        // give true.
        return position >= 0 && position < getItemCount();
    }

    // fromUser only tells a tap from a restore; both select the row.
    void setSelectedPosition(int position, boolean fromUser) {
        // The flag is dropped, so the base selection is set the same way either way.
        setSelectedPosition(position);
    }

    boolean hasSelection() {
        // Before any row is selected, or once the selection is reset to NO_POSITION, this is
        // false.
        return getSelectedPosition() != NO_POSITION;
    }

    // A shade swatch in the shade's colour.
    static final class ShadeViewHolder extends BaseItemAdapter.PaletteViewHolder {
        ShadeViewHolder(android.view.View itemView) {
            super(itemView);
        }

        @Override
        public void updateColors(java.util.List<com.pf.ymk.model.YMKPrimitiveData.ColorValues> colors) {
            // The colours are drawn by the base holder's updateColors.
            super.updateColors(colors);
        }
    }
}
