/*
 * Shows face contour or highlight palette rows of the consultation-mode panel, with a none row,
 * palette rows and sub-palette rows. updateItems wraps each item in a ContourItem that records its
 * row type, and getItemViewType reads that type back to pick a ViewType factory. onBindViewHolder
 * sets selection, labels the none row by sub type and swaps luxury backgrounds on palette rows.
 * When a row is not luxury, it restores the defaults the holder captured at creation.
 * buildColorSubItems turns the selected palette's patterns into PatternSku items, and
 * getSubPalettePosition finds a palette's first sub-palette row.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Adapter of ConsultationMode FaceContour panel.
 */
public class LiveFaceContourPaletteAdapter extends PaletteAdapterBase<BaseItemAdapter.PaletteItem, LiveFaceContourPaletteAdapter.ContourViewHolder>
{
    /**
     * Used only for the none-row label: CONTOUR picks the contour description and any other value
     * picks the highlight one.
     */
    private final ItemSubType subType;

    LiveFaceContourPaletteAdapter(final Activity activity, final ItemSubType subType)
    {
        super(activity, Arrays.asList(ViewType.values()));
        this.subType = subType;
    }

    @Override
    public void onBindViewHolder(final ContourViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Set on every bind so a recycled holder drops the previous row's selection.
        holder.setItemSelected(isSelected(position));

        if (isNoneItem(position)) {
            final Resources res = AppContext.get().getResources();

            String skuMode = subType == ItemSubType.CONTOUR ? SkuModeDescriptions.getDescription(SkuBeautyMode.FeatureMode.FACE_CONTOUR_PATTERN) : SkuModeDescriptions.getDescription(SkuBeautyMode.FeatureMode.FACE_HIGHLIGHT);

            // Three strings joined with no separator: turn-off text, mode description, button
            // text.
            String title = res.getString(R.string.accessibility_turn_off)
                           + skuMode
                           + res.getString(R.string.accessibility_button);

            holder.itemView.setContentDescription(title);
        } else {
            // Only PALETTE rows change backgrounds; sub-palette rows keep their layout ones.
            if (holder.getViewType() == ViewType.PALETTE.ordinal()) {
                // Luxury series get their own name bar and border backgrounds
                if (SkuUnit2.isLuxury(getItem(position).getSkuItem().getMetadata())) {
                    final View nameBar = holder.itemView.findViewById(R.id.itemName);
                    final View itemBorder = holder.itemView.findViewById(R.id.itemBorder);

                    nameBar.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
                    itemBorder.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
                } else {
                    // Puts back the backgrounds captured when the holder was built, undoing a
                    // luxury item shown earlier by this holder.
                    holder.itemView.findViewById(R.id.itemName).setBackground(holder.defaultNameBackground);
                    holder.itemView.findViewById(R.id.itemBorder).setBackground(holder.defaultBorderBackground);
                }
            }
        }
    }

    @Override
    public List<SkuUnit2.PatternSku> buildColorSubItems(final SkuUnit2 sku)
    {
        // -1 means no item is selected, and then there are no sub items at all.
        final int paletteIndex = getSelectedSkuIndex();

        if (paletteIndex == -1)
            return Collections.emptyList();

        final List<SkuUnit2.PatternSku> subItems = new ArrayList<>();
        // The item's own position is HIGHLIGHT when its sub types include it, otherwise CONTOUR.
        final int makeupType = (sku.getItemSubTypes().contains(ItemSubType.HIGHLIGHT) ? TemplateConsts.PatternPosition.HIGHLIGHT : TemplateConsts.PatternPosition.CONTOUR).getValue();
        // The second query value comes from getBetween on both positions, so patterns of either
        // kind match.
        final int makeupTypeContour = TemplateConsts.PatternPosition.getBetween(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
        final List<Integer> makeupTypeList = Arrays.asList(makeupType, makeupTypeContour);

        YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette)this.getItem(paletteIndex).getSkuItem().getPalette();
        // The returned names are pattern guids for this palette and SKU, each wrapped as a
        // PatternSku of the SKU's type.
        List<String> guidList = (List<String>) PanelDataCenter.queryPatterns(palette.getGuid(), this.getItem(paletteIndex).getSkuItem().getSkuGuid(), makeupTypeList, null).getNames();
        if (!CollectionUtils.isEmpty((Collection)guidList)) {
            for (String guid : guidList) {
                subItems.add(new SkuUnit2.PatternSku(sku.getSkuType(), guid));
            }
        }

        // When the query yields nothing, the SKU's default patterns are used instead of an empty
        // list.
        return subItems.isEmpty() ?
                sku.getDefaultPatterns() :
                subItems;
    }

    /**
     * After the none row, one row per item: a palette row, or a sub-palette row for an item that is
     * a sub palette of one (it names its sub palette).
     */
    @Override
    public void updateItems(final Iterable<SkuUnit2.SkuItem2> skuItems)
    {
        final List<BaseItemAdapter.PaletteItem> rows = new ArrayList<>();
        for (SkuUnit2.SkuItem2 sku : skuItems) {
            // A null or empty sub guid gives a PALETTE row; any other gives SUB_PALETTE.
            rows.add(new ContourItem(sku, TextUtils.isEmpty(sku.getSubGuid()) ? ViewType.PALETTE : ViewType.SUB_PALETTE));
        }
        // The rows are handed over in the order the SKUs were iterated.
        applyItems(rows);
    }

    @Override
    public int getItemViewType(final int position)
    {
        // The cast assumes every non-none item was built by updateItems as a ContourItem.
        return isNoneItem(position) ? ViewType.NONE.ordinal() : ((ContourItem) getItem(position)).viewType.ordinal();
    }

    /**
     * The first sub-palette row of the palette with this guid, -1 when there is none.
     */
    int getSubPalettePosition(final String guid)
    {
        // Linear scan from the top; guid must be non-null because equals is called on it.
        for (int i = 0; i < getItemCount(); i++) {
            // The type test comes first, so getItem is never reached for the none row.
            if (getItemViewType(i) == ViewType.SUB_PALETTE.ordinal() && guid.equals(getItem(i).getGuid())) {
                return i;
            }
        }
        return -1;
    }

    /*package*/ static final class ContourItem extends BaseItemAdapter.PaletteItem
    {
        /**
         * Row type fixed when the item is created; getItemViewType returns its ordinal.
         */
        final ViewType viewType;

        ContourItem(final SkuUnit2.SkuItem2 sku, final ViewType viewType)
        {
            super(sku);
            this.viewType = viewType;
        }
    }

    /*package*/ static final class ContourViewHolder extends BaseItemAdapter.PaletteViewHolder
    {
        /**
         * Backgrounds of the name and border views as inflated; null when the layout lacks the
         * view.
         */
        final Drawable defaultNameBackground;
        final Drawable defaultBorderBackground;
        ContourViewHolder(final View view)
        {
            // Shows the name; used by NONE and SUB_PALETTE.
            this(view, true);
        }

        // Without a name bar (the accessibility layouts read the name out instead) the name view
        // stays hidden.
        ContourViewHolder(final View view, final boolean showName)
        {
            super(view);
            final View name = view.findViewById(R.id.itemName);
            if (name != null && ! showName) {
                name.setVisibility(View.GONE);
            }
            final View border = view.findViewById(R.id.itemBorder);
            // Taken at construction, before any bind can swap in luxury drawables.
            defaultNameBackground = name != null ? name.getBackground() : null;
            defaultBorderBackground = border != null ? border.getBackground() : null;
        }

        int getViewType()
        {
            // Returns the type this holder was created for.
            return getItemViewType();
        }
    }

    /*package*/ enum ViewType implements ItemHolderBase.ViewTypeFactory<ContourViewHolder>
    {
        NONE()
        {
            @Override
            public ContourViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                // The accessibility check runs at creation time, so later changes only affect new
                // holders.
                return new ContourViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
            }
        },

        PALETTE()
        {
            @Override
            public ContourViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                final View view = inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_template_live_contour_accessibility : R.layout.item_template_live_contour, parent, false);
                // Under accessibility the name view is hidden; otherwise it stays visible.
                return new ContourViewHolder(view, ! ConsultationModeUnit.isAccessibilityEnabled());
            }
        },

        SUB_PALETTE()
        {
            @Override
            public ContourViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                final View view = inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_template_face_contour_sub_palette_accessibility : R.layout.item_template_face_contour_sub_palette, parent, false);
                return new ContourViewHolder(view);
            }
        },;
    }
}
