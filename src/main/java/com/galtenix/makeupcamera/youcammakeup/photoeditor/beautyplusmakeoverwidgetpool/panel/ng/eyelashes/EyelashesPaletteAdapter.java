/*
 * Lists eyelash palettes as pattern thumbnails with captions. The constructor puts the inherited
 * momentOfCategoryChanged row first and appends one PaletteItem per SKU item; rows that isNoneItem
 * marks use the NONE layout, and the rest use PATTERN. Binding skips none rows. For the other rows
 * it resolves the palette to a pattern through the pattern-palette table and PanelDataCenter, then
 * shows that pattern's thumbnail. It hides the caption when the name is empty, or when the row is
 * activated and its SKU has further edit, colour or style options.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.common.utility.ListUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class EyelashesPaletteAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, EyelashesPaletteAdapter.EyelashPaletteHolder> {
    enum ViewType implements  ItemHolderBase.ViewTypeFactory<EyelashesPaletteAdapter.EyelashPaletteHolder>{
        NONE {
            public EyelashesPaletteAdapter.EyelashPaletteHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return new EyelashesPaletteAdapter.EyelashPaletteHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PATTERN {

            public EyelashesPaletteAdapter.EyelashPaletteHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_template_eyelash_sku_feature, parent, false);
                return new EyelashesPaletteAdapter.EyelashPaletteHolder(itemView);
            }
        };

        private ViewType() {
        }
    }

    public static class EyelashPaletteHolder extends BaseItemAdapter.PaletteViewHolder {
        /**
         * Field initialisers run after super(itemView) returns, so findView can look up these
         * views before the constructor body executes.
         */
        private final TextView nameText = (TextView) this.findView(R.id.panel_beautify_template_name);
        private final View closeIcon = this.findView(R.id.panel_beautify_template_close_icon);
        private final View newIcon;

        public EyelashPaletteHolder(View itemView) {
            super(itemView);
            // Both icons start hidden on every holder, and nothing in this adapter shows them
            // again.
            this.closeIcon.setVisibility(View.GONE);
            this.newIcon = this.findView(R.id.panel_beautify_template_new_icon);
            this.newIcon.setVisibility(View.GONE);
        }

        public void setName(CharSequence caption) {
            Log.d("eyelash", "itemName: "+caption);
            this.nameText.setText(caption);
        }

        final void setNameVisibility(int visibility) {
            // A missing name view is skipped instead of failing the bind.
            if (this.nameText != null) {
                this.nameText.setVisibility(visibility);
            }

        }
    }

    EyelashesPaletteAdapter(Activity activity, List<SkuUnit2.SkuItem2> items) {
        super(activity, Arrays.asList(ViewType.values()));
        // The inherited row comes first, so the item rows start at position 1.
        setItems(ListUtils.concat(Collections.singletonList(momentOfCategoryChanged), createPaletteItems(items)));
    }

    public int getItemViewType(int position) {
        return (isNoneItem(position) ? ViewType.NONE : ViewType.PATTERN).ordinal();
    }

    @Override
    public void onBindViewHolder(EyelashPaletteHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // None rows stop after the base bind, so toPanelData never runs for them.
        if (isNoneItem(position)) {
            return;
        }
        BaseItemAdapter.PaletteItem item = this.getItemObject(position);
        SkuUnit2.SkuItem2 skuItem = item.getSkuItem();
        holder.setThumbnail((toPanelData(skuItem)).getThumbnail());
        holder.setName(item.getName());

        // The name stays hidden on an activated item whose SKU offers further options
        int visibility = (TextUtils.isEmpty(item.getName()) || holder.itemView.isActivated() && (skuItem.hasEditOption() || skuItem.hasColorOption() || skuItem.hasStyleOption())) ? View.GONE : View.VISIBLE;
        holder.setNameVisibility(visibility);
    }

    private static YMKPrimitiveData.PrimitivePattern toPanelData(SkuUnit2.SkuItem2 item) {
        // The item's colour palette (the none row's has no guid). The source type is passed as null.
        List<String> templateGuid = YmkDatabase.PatternPaletteInfoDao.getPatternGuids(AppContext.getDatabase(), item.getPalette().getGuid(), (YMKPrimitiveData.SourceType) null);
        // Falls back to the default pattern when the palette has none
        String guid = YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid();
        // The first guid the table lists is used; an empty result keeps DEFAULT and logs through
        // Log.wtf with a new Throwable, which records the caller's stack.
        if (!templateGuid.isEmpty()) {
            guid = templateGuid.get(0);
        } else {
            Log.wtf("EyelashesPaletteAdapter", "no available pattern for the palette: " + item, new Throwable());
        }

        // Whichever guid was chosen goes to PanelDataCenter, and the bind reads the thumbnail
        // directly from the pattern it returns.
        return PanelDataCenter.findPattern(guid);
    }

    @Override
    public BaseItemAdapter.PaletteItem createPaletteHolder(SkuUnit2.SkuItem2 item) {
        return new BaseItemAdapter.PaletteItem(item);
    }
}
