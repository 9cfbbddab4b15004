/*
 * Shows the eye shadow palette rows of the consultation-mode panel, with a separate holder type
 * for the none row, the full palette row and sub-palette rows of one to five colours. The
 * constructor hands the base adapter the ViewType factories, which inflate plain or accessibility
 * layouts. onBindViewHolder runs the base binding first, then sets the selection state. It then
 * adds a spoken label for the none row, or swaps luxury backgrounds on palette rows.
 * applyBackground caches each view's layout background in a view tag so a recycled holder can
 * restore it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import com.pf.common.AppContext;
import com.pf.ymk.model.SkuBeautyMode;

import java.util.Arrays;

/**
 * Adapter of ConsultationMode eye shadow panel.
 */
public class LiveEyeShadowPaletteAdapter extends EyeShadowPaletteAdapter
{
    LiveEyeShadowPaletteAdapter(final Activity activity)
    {
        // Factories are passed in declaration order, so each ViewType ordinal is its position in
        // this list.
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(final EyeShadowPaletteAdapter.EyeShadowViewHolder holder, final int position)
    {
        super.onBindViewHolder(holder, position);

        // Selection is set on every bind so a recycled holder never keeps the state of the row it
        // showed before.
        holder.setItemSelected(isItemSelected(position));

        if (isNoneItem(position)) {
            final Resources res = AppContext.get().getResources();

            // The label is three strings joined with no separator: the turn-off text, the eye
            // shadow mode description, then the button text.
            String title = res.getString(R.string.accessibility_turn_off)
                           + SkuModeDescriptions.getDescription(SkuBeautyMode.FeatureMode.EYE_SHADOW)
                           + res.getString(R.string.accessibility_button);

            holder.itemView.setContentDescription(title);
        } else {
            // Only PALETTE rows get luxury handling; the none and sub-palette rows keep their
            // layout backgrounds.
            if (holder.getItemViewType() == ViewType.PALETTE.ordinal()) {
                // Luxury series get their own name bar and border backgrounds; others get the layout ones back
                final boolean luxury = SkuUnit2.isLuxury(getItem(position).getSkuItem().getMetadata());
                final View nameBar = holder.itemView.findViewById(R.id.itemName);
                final View itemBorder = holder.itemView.findViewById(R.id.itemBorder);

                applyBackground(nameBar, R.drawable.bg_item_luxury_template_text, luxury);
                applyBackground(itemBorder, R.drawable.image_selector_item_sku_series_luxury_selected, luxury);
            }
        }
    }

    /**
     * Sets the luxury drawable when luxury is true, otherwise puts back the background the view
     * had when first seen by this method.
     */
    private static void applyBackground(final View view, final int luxuryResId, final boolean luxury)
    {
        // The cache is a one-element array stored under the R.id.itemBorder tag of each view, so a
        // null tag means not cached yet while an array holding null still records a layout with no
        // background.
        Drawable[] layoutBackground = (Drawable[]) view.getTag(R.id.itemBorder);
        if (layoutBackground == null) {
            // Captured before any change here, so it is the layout's own background even when the
            // first item bound is luxury.
            layoutBackground = new Drawable[] {view.getBackground()};
            view.setTag(R.id.itemBorder, layoutBackground);
        }
        if (luxury) {
            view.setBackgroundResource(luxuryResId);
        } else {
            // Restores the cached background after a recycled holder has shown a luxury item.
            view.setBackground(layoutBackground[0]);
        }
    }

    /*package*/ enum ViewType implements ItemHolderBase.ViewTypeFactory<EyeShadowPaletteAdapter.EyeShadowViewHolder>
    {
        /**
         * The accessibility setting is read when a holder is created, so a later change only
         * affects holders inflated afterwards.
         */
        NONE()
        {
            @Override
            public EyeShadowPaletteAdapter.EyeShadowViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                // Only this constant uses the inflater argument; the others build one from the
                // parent's context.
                return new EyeShadowPaletteAdapter.EyeShadowViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
            }
        },

        PALETTE()
        {
            @Override
            public EyeShadowPaletteAdapter.EyeShadowViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_template_live_eye_shadow_accessibility : R.layout.item_template_live_eye_shadow, parent, false);
                // The second argument is false while accessibility is on and true otherwise.
                return new EyeShadowPaletteAdapter.EyeShadowViewHolder(view, ! ConsultationModeUnit.isAccessibilityEnabled());
            }
        },

        SUB_PALETTE_COLOR_1()
        {
            @Override
            public EyeShadowPaletteAdapter.EyeShadowViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                // The number in each sub-palette constant picks the layout of the same number; all
                // five use EyeShadowSubViewHolder.
                final View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_1_color_cm_accessibility : R.layout.item_palette_sku_1_color_cm, parent, false);
                return new EyeShadowPaletteAdapter.EyeShadowSubViewHolder(view);
            }
        },

        SUB_PALETTE_COLOR_2()
        {
            @Override
            public EyeShadowPaletteAdapter.EyeShadowViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_2_color_cm_accessibility : R.layout.item_palette_sku_2_color_cm, parent, false);
                return new EyeShadowPaletteAdapter.EyeShadowSubViewHolder(view);
            }
        },

        SUB_PALETTE_COLOR_3()
        {
            @Override
            public EyeShadowPaletteAdapter.EyeShadowViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_3_color_cm_accessibility : R.layout.item_palette_sku_3_color_cm, parent, false);
                return new EyeShadowPaletteAdapter.EyeShadowSubViewHolder(view);
            }
        },

        SUB_PALETTE_COLOR_4()
        {
            @Override
            public EyeShadowPaletteAdapter.EyeShadowViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_4_color_cm_accessibility : R.layout.item_palette_sku_4_color_cm, parent, false);
                return new EyeShadowPaletteAdapter.EyeShadowSubViewHolder(view);
            }
        },

        SUB_PALETTE_COLOR_5()
        {
            @Override
            public EyeShadowPaletteAdapter.EyeShadowViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_5_color_cm_accessibility : R.layout.item_palette_sku_5_color_cm, parent, false);
                return new EyeShadowPaletteAdapter.EyeShadowSubViewHolder(view);
            }
        },;
    }
}
