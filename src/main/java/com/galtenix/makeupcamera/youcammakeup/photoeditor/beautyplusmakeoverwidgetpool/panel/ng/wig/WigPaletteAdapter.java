/*
 * Shows wig hair colors. Every row uses the single COLOR view type, whose holder sets a hair
 * texture image once and keeps a separate swatch view. Colors reach the swatch through
 * updateColors, which paints the first color of the list at a fixed partial opacity.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.wig;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

class WigPaletteAdapter extends PaletteAdapterBase<PaletteItem, WigPaletteAdapter.WigColorViewHolder>
{
    /**
     * Unlike the lipstick palette, this constructor sets no sku items.
     */
    WigPaletteAdapter(@NonNull final Activity activity)
    {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public int getItemViewType(final int position)
    {
        // There is no none row: every position, including the first, uses COLOR.
        return ViewType.COLOR.ordinal();
    }

    @NonNull
    @Override
    public PaletteItem createDataHolder(@NonNull final SkuUnit2.SkuItem2 skuItem2)
    {
        return new PaletteItem(skuItem2);
    }

    enum ViewType implements ItemHolderBase.ViewTypeFactory<WigColorViewHolder>
    {
        COLOR {

            @NonNull
            @Override
            public WigColorViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
            {
                return new WigColorViewHolder(inflater.inflate(R.layout.item_color_feature, parent, false));
            }
        }
    }

    public static class WigColorViewHolder extends PaletteViewHolder
    {
        /**
         * Resolved as a field initializer, which Java runs after the super constructor, so the
         * item view already exists for findView.
         */
        private final View colorView = findView(R.id.colorItemColor);

        public WigColorViewHolder(@NonNull final View itemView)
        {
            super(itemView);
            ((ImageView) findView(R.id.colorItemColorTexture)).setImageResource(R.drawable.texture_hair);
        }

        @Override
        public final void updateColors(@NonNull final List<YMKPrimitiveData.ColorValues> colorList)
        {
            // An empty list leaves the previous background, which on a recycled holder is an
            // earlier item's color.
            if (!colorList.isEmpty())
            {
                YMKPrimitiveData.ColorValues color = colorList.get(0);
                // Alpha 204 of 255 is 80% opacity. Only the first ColorValues is used; any others
                // are ignored.
                colorView.setBackgroundColor(Color.argb(204, color.getRed(), color.getGreen(), color.getBlue()));
            }
        }
    }
}
