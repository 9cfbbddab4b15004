/*
 * Shows a row of SKU series cells, each with an image or thumbnail, an optional label and a
 * checkmark on the selected position. The adapter builds its holders from one layout id through a
 * single view-type factory. On each bind the holder loads the image, sizes and labels the text,
 * and switches between luxury and default backgrounds, then the adapter toggles the checkmark. A
 * static series mode, read from ConsultationModeUnit when the class loads, decides at holder
 * creation whether a cell is rotated and scaled or laid out with side margins. Because it is
 * static, setSeriesMode affects every adapter, but only for holders created afterwards.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.utility.ResourceUtils;

import java.util.Collections;
import java.util.List;

class SkuSeriesAdapter extends ItemAdapter<SkuPanel.SeriesItem, SkuSeriesAdapter.SkuSeriesViewHolder> {

    /**
     * Static and shared by all adapters; SkuSeriesViewHolder reads it only in its constructor, so
     * a change leaves holders that already exist as they are.
     */
    private static int sSeriesMode = ConsultationModeUnit.getInstance().getSeriesMode();

    /**
     * Passed to every bindSeries call to choose the smaller two-line text sizing.
     */
    private final boolean thumbnailMode;
    /**
     * Resolved once when the class loads and used as the left and right margin in the default
     * series mode.
     */
    private static final int itemMargin = ResourceUtils.getDimensionPixelSize(R.dimen.t4dp);

    /**
     * The factory list has one entry, so every item uses the same view type built from layoutId.
     */
    SkuSeriesAdapter(@NonNull final Activity activity, @NonNull final List<SkuPanel.SeriesItem> itemList, final int layoutId, final boolean thumbnailMode) {
        super(activity, Collections.singletonList(createViewHolderFactory(layoutId)));
        this.thumbnailMode = thumbnailMode;
        setItems(itemList);
    }

    @Override
    public final void bindItem(@NonNull final SkuSeriesViewHolder vh, @IntRange(from = 0) final int adapterPosition) {
        // The checkmark is set on every bind so that a recycled holder drops the mark of the item
        // it showed before.
        super.bindItem(vh, adapterPosition);
        vh.bindSeries(this, getItem(adapterPosition), thumbnailMode);
        vh.setCheckmarkVisible(adapterPosition == getSelectedPosition());
    }

    @NonNull
    private static ItemHolderBase.ViewTypeFactory<SkuSeriesViewHolder> createViewHolderFactory(final int layout) {
        return new ItemHolderBase.ViewTypeFactory<SkuSeriesViewHolder>() {

            @Override
            public SkuSeriesViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new SkuSeriesViewHolder(view, layout);
            }
        };
    }

    /**
     * Linear scan that compares GUIDs rather than object identity, returns the first matching
     * position, or -1 when no item matches.
     */
    int indexOfSkuMetadata(@NonNull final SkuMetadata metadata) {
        for (int i = 0; i < getDataCount(); ++i) {
            if (getItem(i).metadata.getGuid().equals(metadata.getGuid())) {
                return i;
            }
        }
        return -1;
    }

    public static int getSeriesMode() {
        return sSeriesMode;
    }
    /**
     * Writes the shared static field, so the new mode reaches every adapter's later holders.
     */
    public void setSeriesMode(int m) {
        sSeriesMode = m;
    }

    /**
     * Caches the cell's views once and restyles them on each bind; the default backgrounds are
     * kept so that a luxury style can be undone when the holder is reused.
     */
    static class SkuSeriesViewHolder extends ItemHolderBase.BaseViewHolder {
        @NonNull
        private final ImageView seriesImage;
        @NonNull
        private final ImageView thumbnailImage;
        @NonNull
        private final TextView seriesText;
        @NonNull
        private final View seriesBackground;
        /**
         * Nullable because a layout may have no checkmark icon; setCheckmarkVisible then does
         * nothing.
         */
        @Nullable
        private final View checkmarkView;
        private final int layoutId;
        @Nullable
        private final Drawable defaultTextBackground;
        @Nullable
        private final Drawable defaultSeriesBackground;

        /**
         * Example: mode 1 gives zero margins, 0.9 scale and a 90° rotation; mode 3 is the same
         * with 270°; any other value, such as 0 or 2, gives itemMargin on the left and right,
         * scale 1 and no rotation, set explicitly rather than left at whatever the layout holds.
         */
        SkuSeriesViewHolder(@NonNull final View itemView, final int layoutId) {
            super(itemView);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            if (1 == getSeriesMode()) {
                lp.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(lp);
                itemView.setScaleX(0.9f);
                itemView.setScaleY(0.9f);
                itemView.setRotation(90f);
            } else if (3 == getSeriesMode()) {
                lp.setMargins(0, 0, 0, 0);
                itemView.setLayoutParams(lp);
                itemView.setScaleX(0.9f);
                itemView.setScaleY(0.9f);
                itemView.setRotation(270f);
            } else {
                lp.setMargins(itemMargin, 0, itemMargin, 0);
                itemView.setLayoutParams(lp);
                itemView.setScaleX(1.0f);
                itemView.setScaleY(1.0f);
                itemView.setRotation(0f);
            }
            this.seriesImage = findView(R.id.sku_series_image);
            this.thumbnailImage = findView(R.id.sku_series_thumbnail_image);
            this.seriesText = findView(R.id.sku_series_text);
            this.seriesBackground = findView(R.id.sku_series_background);
            this.checkmarkView = findView(R.id.checkmarkIcon);
            this.layoutId = layoutId;
            // Taken before any bindSeries call can replace them with luxury drawables.
            this.defaultTextBackground = seriesText.getBackground();
            this.defaultSeriesBackground = seriesBackground.getBackground();
        }

        void bindSeries(@NonNull final SkuSeriesAdapter adapter, @NonNull final SkuPanel.SeriesItem series, final boolean thumbnailMode) {
            // The loader is tied to seriesImage, but the target view is chosen by
            // series.thumbnail; the view that is not used becomes INVISIBLE rather than GONE, so
            // the cell keeps its size.
            ColorTemplateLoader.forView(seriesImage).load(series.imagePath, series.thumbnail ? thumbnailImage : seriesImage);
            seriesImage.setVisibility(series.thumbnail ? View.INVISIBLE : View.VISIBLE);
            thumbnailImage.setVisibility(series.thumbnail ? View.VISIBLE : View.INVISIBLE);
            // Text size and line count are changed only when quick launch is enabled; otherwise
            // they are left as they are.
            if ( QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() ) {
                if (thumbnailMode) {
                    // Example: in thumbnail mode with either one-brand layout the size is the t6dp
                    // dimension in pixels over two lines, and with any other layout it is t7dp;
                    // outside thumbnail mode the sizes are t9dp and t10dp on one line with zero
                    // padding.
                    seriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (layoutId == R.layout.item_live_one_brand_sku_series || layoutId == R.layout.item_live_one_brand_sku_series_accessibility) ? ResourceUtils.getDimensionPixelSize(R.dimen.t6dp) : ResourceUtils.getDimensionPixelSize(R.dimen.t7dp));
                    seriesText.setLines(2);
                } else {
                    seriesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (layoutId == R.layout.item_live_one_brand_sku_series || layoutId == R.layout.item_live_one_brand_sku_series_accessibility) ? ResourceUtils.getDimensionPixelSize(R.dimen.t9dp) : ResourceUtils.getDimensionPixelSize(R.dimen.t10dp));
                    seriesText.setLines(1);
                    seriesText.setPadding(0,0,0,0);
                }
            }
            final String seriesTextStr = series.label;

            if (!TextUtils.isEmpty(seriesTextStr)) {
                seriesText.setText(seriesTextStr);
                seriesText.setVisibility(View.VISIBLE);

                // The accessibility suffix is appended directly to the label, with no separator
                // added here.
                final String a11yText = seriesTextStr + Globals.getInstance().getString(R.string.accessibility_button);
                seriesText.setContentDescription(a11yText);
            } else {
                // An empty or null label hides the text view but keeps its space.
                seriesText.setVisibility(View.INVISIBLE);
            }

            // Luxury SKUs get dedicated drawables; every other SKU gets the backgrounds captured
            // in the constructor back, so a recycled holder sheds a previous luxury style.
            if (SkuUnit2.isLuxury(series.metadata)) {
                seriesText.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
                seriesBackground.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
            } else {
                seriesText.setBackground(defaultTextBackground);
                seriesBackground.setBackground(defaultSeriesBackground);
            }
        }

        /**
         * Uses GONE, so a hidden checkmark takes no space.
         */
        void setCheckmarkVisible(final boolean show) {
            if (checkmarkView != null) {
                checkmarkView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }
}
