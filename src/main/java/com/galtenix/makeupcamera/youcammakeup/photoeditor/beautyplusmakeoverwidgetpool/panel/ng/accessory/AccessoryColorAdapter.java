/*
 * Shows the colors of a color palette as a list, one palette entry per row, and marks which row is
 * selected. The palette given to the constructor is the only data source: it sets the row count,
 * and each row's list of colors is read from it by position while binding. Each bound row passes
 * its colors to its view holder, which picks a drawing mode from how many colors the entry has. A
 * single view type builds every row, and getColorIndex maps a mask back to a palette position.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.accessory;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

import widget.MultiColorView;

final class AccessoryColorAdapter extends ItemHolderBase<List<YMKPrimitiveData.ColorValues>, AccessoryColorAdapter.ColorViewHolder> {
    /**
     * Palette read on every bind and count query; positions in this adapter index straight into
     * it.
     */
    private final PanelDataCenter.ColorPalette panelData;

    AccessoryColorAdapter(Activity activity, PanelDataCenter.ColorPalette panelData) {
        // values() returns the enum in declaration order, so the list index of each factory equals
        // its ordinal, which is what getItemViewType returns.
        super(activity, Arrays.asList(ViewType.values()));
        this.panelData = panelData;
    }

    @Override
    public void onBindViewHolder(AccessoryColorAdapter.ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The activated state follows the base class selection, so the row layout can draw the
        // selected row without extra code here.
        holder.itemView.setActivated(isSelected(position));
        holder.setColors(panelData.getColors(position));
    }

    @Override
    public int getItemCount() {
        // An empty palette gives an empty list.
        return panelData.getColorCount();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one enum entry, so every row uses the COLOR factory.
        return AccessoryColorAdapter.ViewType.COLOR.ordinal();
    }

    int getColorIndex(YMKPrimitiveData.Mask mask) {
        // Returns the palette position matching the mask, as worked out by TemplateUtils, so a
        // caller can select the row for a saved mask.
        return TemplateUtils.findColorIndex(panelData, mask);
    }

    public PanelDataCenter.ColorPalette getPanelData() {
        return panelData;
    }

    public static class ColorViewHolder extends ItemHolderBase.BaseViewHolder {
        private final MultiColorView colorView;

        public ColorViewHolder(View view) {
            super(view);
            colorView = (MultiColorView) view.findViewById(R.id.colorItemColor);
            // The hot icon is always hidden for these rows.
            view.findViewById(R.id.colorItemHotIcon).setVisibility(View.GONE);
        }

        public final void setColors(List<YMKPrimitiveData.ColorValues> colors) {
            YMKPrimitiveData.ColorValues color1, color2, color3, color4;
            // One color fills the background; two, three or four colors go to the matching
            // MultiColorView.setColors overload.
            if (colors.size() == 1) {
                color1 = colors.get(0);
                colorView.setBackgroundColor(color1.getColor());
            } else if (colors.size() == 2) {
                color1 = colors.get(0);
                color2 = colors.get(1);
                colorView.setColors(color1.getColor(), color2.getColor());
            } else if (colors.size() == 3) {
                color1 = colors.get(0);
                color2 = colors.get(1);
                color3 = colors.get(2);
                // Only the three-color overload takes this extra 0.8 value, passed as its fourth
                // argument.
                float sepColor1Factor = 0.8F;
                colorView.setColors(color1.getColor(), color2.getColor(), color3.getColor(), sepColor1Factor);
            } else if (colors.size() == 4) {
                color1 = colors.get(0);
                color2 = colors.get(1);
                color3 = colors.get(2);
                color4 = colors.get(3);
                colorView.setColors(color1.getColor(), color2.getColor(), color3.getColor(), color4.getColor());
            } else {
                // An entry with zero colors or more than four shows a transparent background
                // instead of failing.
                colorView.setBackgroundColor(Color.TRANSPARENT);
            }

        }
    }

    enum ViewType implements ItemHolderBase.ViewTypeFactory<ColorViewHolder> {
        COLOR {
            @Override
            public AccessoryColorAdapter.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
                ColorViewHolder holder = new ColorViewHolder(view);
                return holder;
            }
        };

        ViewType() {
        }
    }
}
