/*
 * Adapter for the eyelash palette in consultation mode: a leading entry followed by rows built
 * from the SKUs, each showing a pattern thumbnail looked up from the database and an optional
 * name. setSkuItems builds the items, inserts categoryChanged at index 0 and passes the list to
 * setItems. onBindHolder then resolves each item's thumbnail through toPrimitivePattern on every
 * bind. Row layouts come from ViewType, whose ordinals match their index in the list given to the
 * base constructor, with accessibility layouts chosen when that mode is on.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.common.Globals;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

class OneBrandLiveEyelashesPaletteAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, OneBrandLiveEyelashesPaletteAdapter.EyelashPaletteHolder> {

    OneBrandLiveEyelashesPaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public void setSkuItems(Iterable<SkuUnit2.SkuItem2> items) {
        List<BaseItemAdapter.PaletteItem> paletteColors = createItems(items);
        // Prepend the [NONE] item.
        paletteColors.add(0, categoryChanged);

        setItems(paletteColors);
    }

    @Override
    public BaseItemAdapter.PaletteItem createItem(SkuUnit2.SkuItem2 item) {
        return new BaseItemAdapter.PaletteItem(item);
    }

    @Override
    public int getItemViewType(int position) {
        // The ternary picks the enum constant first and .ordinal() is applied to whichever one was
        // chosen.
        return (isNonePosition (position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    @Override
    public void onBindHolder(EyelashPaletteHolder holder, int position) {
        super.onBindHolder(holder, position);

        BaseItemAdapter.PaletteItem item = getItem(position);
        // Runs a database lookup each time a row is bound, not once when the items are set.
        holder.setThumbnail(toPrimitivePattern(item.getSku()).getThumbnail());
        holder.setItemName(item.getName());
        // TextUtils.isEmpty is true for both null and "", so either hides the label.
        holder.setNameVisibility(TextUtils.isEmpty(item.getName()) ? View.GONE : View.VISIBLE);
        holder.setSelectedState(position == getSelectedPosition());

        // Only position 0 gets this description, built from three strings joined with no
        // separator.
        if ( position == 0 ) {
            Resources res = Globals.getContext().getResources();
            holder.itemView.setContentDescription(res.getString(R.string.accessibility_turn_off) + res.getString(R.string.accessibility_eye_lashes) + res.getString(R.string.accessibility_button));
        }
    }

    private static YMKPrimitiveData.PrimitivePattern toPrimitivePattern(SkuUnit2.SkuItem2 skuEntity) {
        // Gets the pattern guids linked to the SKU's guid and uses only the first; when the list
        // is empty, an empty string is looked up instead.
        List<String> colorIds = YmkDatabase.PatternPaletteInfoDao.getPatternGuids(AppContext.getDatabase(), skuEntity.getGuid(), (YMKPrimitiveData.SourceType) null);
        return PanelDataCenter.findPattern(CollectionUtils.isEmpty(colorIds) ? "" : colorIds.get(0));
    }

    //////////////////////////////////////////////////////////
    // [Derived member classes]
    //////////////////////////////////////////////////////////

    static class EyelashPaletteHolder extends BaseItemAdapter.PaletteViewHolder {

        /**
         * Field initializers run after super(baseItemView) and before the constructor body, so
         * findView sees the inflated view and closeIcon is ready by the time it is hidden below.
         */
        private final TextView nameText = findView(R.id.panel_beautify_template_name);
        private final View closeIcon = findView(R.id.panel_beautify_template_close_icon);
        private final View newIcon = findView(R.id.panel_beautify_template_new_icon);

        public EyelashPaletteHolder(View baseItemView) {
            super(baseItemView);

            // Both icons are hidden once at creation; nothing in this adapter shows them again.
            closeIcon.setVisibility(View.GONE);
            newIcon.setVisibility(View.GONE);
        }

        public void setItemName (CharSequence name) {
            Log.d("eyelash", "itemName: " + name);
            nameText.setText(name);
        }

        private void setNameVisibility(int visibility) {
            // The null check lets this run on a layout that lacks the name view.
            if (nameText != null) {
                nameText.setVisibility(visibility);
            }
        }

    }

    //////////////////////////////////////////////////////////
    // [Inner class/enum]
    //////////////////////////////////////////////////////////

    enum ViewType implements ItemHolderBase.ViewTypeFactory<EyelashPaletteHolder> {
        /**
         * The none row uses the shared color-none layouts.
         */
        NONE {
            @Override
            public EyelashPaletteHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                if (ConsultationModeUnit.isAccessibilityEnabled()) {
                    return new EyelashPaletteHolder(from.inflate(R.layout.item_color_none_accessibility, parent, false));
                } else {
                    return new EyelashPaletteHolder(from.inflate(R.layout.item_color_none, parent, false));
                }
            }
        },
        COLOR {
            @Override
            public EyelashPaletteHolder createViewHolder(LayoutInflater from, ViewGroup parent) {
                if (ConsultationModeUnit.isAccessibilityEnabled()) {
                    // Layout choice happens at holder creation, so existing holders keep their
                    // layout if the accessibility setting changes.
                    return new EyelashPaletteHolder(from.inflate(R.layout.item_live_sku_eyelash_accessibility_palette, parent, false));
                } else {
                    return new EyelashPaletteHolder(from.inflate(R.layout.item_live_sku_eyelash_palette, parent, false));
                }
            }
        }
    }

}
