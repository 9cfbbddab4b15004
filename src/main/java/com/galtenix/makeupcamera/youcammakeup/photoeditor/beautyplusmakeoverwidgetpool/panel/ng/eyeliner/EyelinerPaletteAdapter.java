/*
 * Adapts eyeliner palette SKU items into a list whose first row is categoryChanged, followed by
 * the items converted by toPaletteItems. getItemViewType maps each position to a ViewType ordinal,
 * NONE when isNone holds and COLOR otherwise, and the enum constants inflate the matching row
 * layouts. The base receives every ViewType in declaration order, which lines up with the ordinals
 * returned per position.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeliner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase.ViewTypeFactory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.common.utility.IterableUtils;

import java.util.Arrays;
import java.util.Collections;

class EyelinerPaletteAdapter
        extends PaletteAdapterBase<PaletteItem, PaletteViewHolder>
{
    EyelinerPaletteAdapter(Activity activity, Iterable<SkuItem2> palettes)
    {
        super(activity, Arrays.asList(ViewType.values()));
        // Putting categoryChanged first shifts every palette item by one, so the palette at index
        // i is shown at position i + 1.
        setItems(IterableUtils.concat(Collections.singletonList(categoryChanged), toPaletteItems(palettes)));
    }

    @Override
    public int getItemViewType(int position)
    {
        // NONE has ordinal 0 and COLOR ordinal 1, the values used as view types.
        return (isNone(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    @Override
    public PaletteItem createItem(SkuItem2 wrapper)
    {
        return new PaletteItem(wrapper);
    }

    /**
     * Each constant builds a PaletteViewHolder around its own layout inflated into the parent
     * without attaching it.
     */
    enum ViewType implements ViewTypeFactory<PaletteViewHolder>
    {
        NONE
                {
                    @Override
                    public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                    {
                        return createNoneHolder(inflater, parent);
                    }

                    public PaletteViewHolder createNoneHolder(LayoutInflater inflater, ViewGroup parent)
                    {
                        return new PaletteViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
                    }
                },

        COLOR {
            @Override
            public PaletteViewHolder createViewHolder(
                    LayoutInflater inflater,
                    ViewGroup viewGroup)
            {
                return createColorHolder(inflater, viewGroup);
            }

            public PaletteViewHolder createColorHolder(
                    LayoutInflater inflater,
                    ViewGroup viewGroup)
            {
                // Inflates from the parent's context rather than with the inflater passed in.
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_color_feature, viewGroup, false);
                return new PaletteViewHolder(root);
            }
        }
    }
}
