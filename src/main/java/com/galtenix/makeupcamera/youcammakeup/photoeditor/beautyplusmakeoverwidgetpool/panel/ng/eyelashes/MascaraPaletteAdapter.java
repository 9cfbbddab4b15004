/*
 * Lists mascara colour swatches: the constructor places the inherited momentOfCategoryChanged row
 * ahead of one PaletteItem per SKU item, and getItemViewType gives NONE to rows that isNoneItem
 * marks and COLOR to the rest. Both view types yield a plain PaletteViewHolder, so the type
 * decides only which layout is inflated.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.common.utility.ListUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class MascaraPaletteAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, BaseItemAdapter.PaletteViewHolder> {
    enum ViewType implements ItemHolderBase.ViewTypeFactory<BaseItemAdapter.PaletteViewHolder>{
        NONE {
            public BaseItemAdapter.PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                // NONE inflates with the inflater passed in, while COLOR inflates from the
                // parent's context; both use attachToRoot false.
                return new BaseItemAdapter.PaletteViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        COLOR {

            public BaseItemAdapter.PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                return new BaseItemAdapter.PaletteViewHolder(itemView);
            }
        };

        private ViewType() {
        }
    }

    MascaraPaletteAdapter(Activity activity, List<SkuUnit2.SkuItem2> items) {
        super(activity, Arrays.asList(MascaraPaletteAdapter.ViewType.values()));
        // The inherited row sits at position 0, so the SKU items' rows begin at position 1.
        setItems(ListUtils.concat(Collections.singletonList(momentOfCategoryChanged), createPaletteItems(items)));
    }

    public int getItemViewType(int position) {
        return (isNoneItem(position) ? MascaraPaletteAdapter.ViewType.NONE : MascaraPaletteAdapter.ViewType.COLOR).ordinal();
    }

    @Override
    public BaseItemAdapter.PaletteItem createPaletteHolder(SkuUnit2.SkuItem2 skuItem) {
        return new BaseItemAdapter.PaletteItem(skuItem);
    }
}
