/*
 * RecyclerView-style adapter that shows brands as image rows between a top and a bottom spacer
 * row. The constructor works out the spacer heights from the ListSizing and screen height and
 * stores them in static fields. It then builds the item list: top spacer, one row per brand,
 * bottom spacer. Each ViewType constant creates its own holder. Spacer holders take their height
 * from those static fields, and brand holders load the brand image, show a selection indicator and
 * set a border chosen by the shared score. Calling updateBrands replaces the whole list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.pf.common.utility.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SkinDiaryBrandListingAdapter extends ItemAdapter<SkinDiaryBrandListingAdapter.ListItem, SkinDiaryBrandListingAdapter.ListViewHolder> {

    /**
     * Static, so every adapter instance shares these heights. Each constructor call overwrites
     * them, and spacer views created after that use the newer values.
     */
    private static int paddingTopPx;

    private static int paddingBottomPx;

    public SkinDiaryBrandListingAdapter(Activity activity,
                                        Iterable<SkinCareBrand> brands,
                                        ListSizing sizing,
                                        SkinCareDaily.Score score) {
        // The view type list is passed in enum order, which is what lets getItemViewType return an
        // ordinal.
        super(activity, Arrays.asList(ViewType.values()));

        // For example, listTop 300 with toolbarHeight 100 gives a 200 px top spacer.
        paddingTopPx = sizing.listTop - sizing.toolbarHeight;
        // Screen height minus the list top, the t70dp height and the bottom inset. For example,
        // 1920 − 300 − 140 − 80 = 1400 px if t70dp resolves to 140.
        paddingBottomPx = Math.round(
                Globals.getAppContext().getResources().getDisplayMetrics().heightPixels
                        - sizing.listTop
                        - ResourceUtils.getDimensionPixelSize(R.dimen.t70dp)
                        - sizing.bottomInset
        );

        buildItems(brands, score);
    }

    /**
     * The ordinal maps back into the enum-ordered list passed to super.
     */
    @Override
    public int getItemViewType(int i) {
        return getItem(i).getViewType().ordinal();
    }

    /**
     * Brands keep their iteration order and every brand row carries the same score. An empty
     * iterable leaves only the two spacer rows.
     */
    private void buildItems(Iterable<SkinCareBrand> brands, SkinCareDaily.Score score) {
        final List<ListItem> items = new ArrayList<>();
        items.add(ListItem.paddingTopItem);
        for (SkinCareBrand brand : brands) {
            items.add(new ListItem(ViewType.BRAND, brand, score));
        }
        items.add(ListItem.paddingBottomItem);
        setItems(items);
    }

    /**
     * Rebuilds the list from scratch through setItems, spacers included, rather than diffing it.
     */
    public void updateBrands(Iterable<SkinCareBrand> brands, SkinCareDaily.Score score) {
        buildItems(brands, score);
    }

    @Override
    public final void onBindViewHolder(ListViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The selection flag is true only for the row at the adapter's selected position.
        holder.bindItem(getActivity(), getItem(position), getSelectedPosition() == position);
    }

    /**
     * Measurements in pixels that the constructor uses to size the two spacer rows.
     */
    public static class ListSizing {
        int listTop;
        int toolbarHeight;
        int bottomInset;

        public ListSizing(int listTop, int toolbarHeight, int bottomInset) {
            this.listTop = listTop;
            this.toolbarHeight = toolbarHeight;
            this.bottomInset = bottomInset;
        }
    }

    static class ListViewHolder extends ItemHolderBase.BaseViewHolder {
        ListViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Base implementation does nothing, which is all spacer rows need.
         */
        public void bindItem(Activity a, ListItem item, boolean isSelected) {
        }
    }

    static class PaddingViewHolder extends ListViewHolder {
        PaddingViewHolder(View view) {
            super(view);
        }
    }

    static class BrandViewHolder extends ListViewHolder {
        final ImageView iconView;
        final View indicatorView;
        final View borderView;

        BrandViewHolder(View v) {
            super(v);
            iconView = (ImageView) findView(R.id.brandIcon);
            indicatorView = findView(R.id.brandIndicator);
            borderView = findView(R.id.brandBorder);
        }

        @Override
        public void bindItem(Activity a, ListItem item, boolean isSelected) {

            // Images load through Glide, tied to the given activity.
            Glide.with(a)
                    .load(Uri.parse((item.getImageUrl())))
                    .into(iconView);

            // Uses GONE rather than INVISIBLE, so the indicator takes no space when the row is not
            // selected.
            indicatorView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            bindBorder(item);
        }

        /**
         * Spacer items carry a null score, but they are bound by PaddingViewHolder and never reach
         * this switch. A score value not matched here leaves the border background as it was,
         * which on a reused holder is whatever an earlier item set.
         */
        private void bindBorder(ListItem item) {
            switch (item.getScore()) {
                case ALL:
                    borderView.setBackgroundResource(R.drawable.unit_skincare_light_green_border);
                    break;
                case SPOT:
                    borderView.setBackgroundResource(R.drawable.unit_skincare_brand_border);
                    break;
                case TEXTURE:
                    borderView.setBackgroundResource(R.drawable.unit_skincare_texture_border);
                    break;
                case WRINKLE:
                    borderView.setBackgroundResource(R.drawable.unit_skincare_wrinkles_border);
                    break;
                case DARK_CIRCLE:
                    borderView.setBackgroundResource(R.drawable.unit_skincare_darkcircle_border);
                    break;
            }
        }
    }

    public static class ListItem implements ItemAdapter.Item {

        /**
         * Shared spacer items use NULL_BRAND and a null score because they draw neither an image
         * nor a border.
         */
        private static final ListItem paddingTopItem = new ListItem(ViewType.PADDING_TOP, SkinCareBrand.NULL_BRAND, null);
        private static final ListItem paddingBottomItem = new ListItem(ViewType.PADDING_BOTTOM, SkinCareBrand.NULL_BRAND, null);

        private final ViewType viewType;
        private final SkinCareBrand brand;
        private final SkinCareDaily.Score score;

        private ListItem(ViewType viewType, SkinCareBrand brand, SkinCareDaily.Score score) {
            this.viewType = viewType;
            this.brand = brand;
            this.score = score;
        }

        public String getImageUrl() {
            return brand.getImageUrl();
        }

        public SkinCareBrand getBrand() {
            return brand;
        }

        public SkinCareDaily.Score getScore() {
            return score;
        }

        public ViewType getViewType() {
            return viewType;
        }
    }

    /**
     * Each constant builds the holder for its own row kind. ListViewHolder.bindItem dispatches on
     * the holder subclass, so each row binds only what it shows.
     */
    public enum ViewType implements ItemHolderBase.ViewTypeFactory<ListViewHolder> {
        PADDING_TOP {
            @Override
            public ListViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

                // Plain full-width view whose height is read from the static field when the holder
                // is created.
                final View paddingView = new View(parent.getContext());
                paddingView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        paddingTopPx));
                return new PaddingViewHolder(paddingView);
            }
        },
        BRAND {
            @Override
            public ListViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

                // Inflates with the parent's context and attachToRoot false, so the parent's
                // layout params apply without adding the view yet.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_skin_care_brand_image, parent, false);
                return new BrandViewHolder(v);
            }
        },
        PADDING_BOTTOM {
            @Override
            public ListViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {

                // Tall spacer so the last brand row can scroll up to the list top above the bottom
                // inset.
                final View paddingView = new View(parent.getContext());
                paddingView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        paddingBottomPx));
                return new PaddingViewHolder(paddingView);
            }
        };
    }
}
