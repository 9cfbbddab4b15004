/*
 * Builds RecyclerView adapters that show makeup pattern SKUs as thumbnail rows, with one subclass
 * per feature choosing its row layouts and whether the accessibility variant is inflated.
 * loadPatterns turns the SKU list into items on the background scheduler, then hands the filled
 * list to setItems on the main thread. The returned Single is lazy, so nothing runs until a caller
 * subscribes. onBindHolder fills each holder's thumbnail and marks it selected when its position
 * equals the selected position. Subclasses map positions to ViewType ordinals, which match each
 * constant's index in the view-type list given to the base constructor.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternModels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

abstract class MultiBrandPatternAdapter extends PatternAdapterBase<PatternModels.PatternItem, PatternModels.PatternViewHolder> {

    public MultiBrandPatternAdapter(Fragment fragment, RecyclerView recyclerView, List<? extends ItemHolderBase.ViewTypeFactory<PatternModels.PatternViewHolder>> viewTypes) {
        super(fragment, recyclerView, viewTypes);
    }

    /**
     * The caller must subscribe for anything to happen: the loop, the thread switch and setItems
     * all run only on subscription. An empty sku list ends with setItems receiving an empty list.
     */
    public io.reactivex.Single<List<PatternModels.PatternItem>> loadPatterns(List<SkuUnit2.PatternSku> skus) {
        // The list is created once per call, not once per run of the callable, so every run
        // appends to this same instance and the success callback sees whatever it filled.
        List<PatternModels.PatternItem> items = new ArrayList<>();
        return io.reactivex.Single.fromCallable((Callable<List<PatternModels.PatternItem>>) () -> {
            for (SkuUnit2.PatternSku skuItem2 : skus) {
                // createItem is overridable, so a subclass that overrides it changes what gets
                // added here.
                items.add(createItem(skuItem2));
            }
            return items;
        })
                .subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(result -> {
                    // result and items are the same list, because the callable returns items.
                    setItems(items);
                });
    }

    @Override
    protected PatternModels.PatternItem createItem(SkuUnit2.PatternSku item) {
        // Wraps each sku one to one with no filtering, so the item count equals the sku count.
        return new PatternModels.PatternItem(item);
    }

    @Override
    public void onBindHolder(PatternModels.PatternViewHolder holder, int position) {
        // The base binding runs first, so the thumbnail and selection set below take effect over
        // whatever it sets.
        super.onBindHolder(holder, position);
        holder.setThumbnail(getItem(position).getThumbnail());
        // Selection is recomputed on every bind, so a recycled holder does not keep the highlight
        // of the row it showed before.
        holder.setSelectedState(position == getSelectedPosition());
    }

    //////////////////////////////////////////////////////////
    // [Derived member classes]
    //////////////////////////////////////////////////////////

    protected static class LivePatternAdapter extends MultiBrandPatternAdapter {

        LivePatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            // values() lists constants in declaration order, so each ordinal returned below equals
            // that constant's index in this list.
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getDefaultViewType() {
            // Only one row type exists, so both the default and every position use PATTERN.
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        //////////////////////////////////////////////////////////
        // [Inner class/enum]
        //////////////////////////////////////////////////////////

        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternModels.PatternViewHolder> {
            PATTERN {
                @Override
                public PatternModels.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    // The layout is chosen when the holder is created, so a change to the
                    // accessibility setting only affects holders inflated afterward.
                    if (ConsultationModeUnit.isAccessibilityEnabled()) {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern_accessibility, viewGroup, false));
                    } else {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern, viewGroup, false));
                    }
                }
            }
        }

    } // End class

    /**
     * Works the same as LivePatternAdapter but inflates the contour pattern layouts.
     */
    protected static class LiveContourPatternAdapter extends MultiBrandPatternAdapter {

        LiveContourPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getDefaultViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return ViewType.PATTERN.ordinal();
        }

        //////////////////////////////////////////////////////////
        // [Inner class/enum]
        //////////////////////////////////////////////////////////

        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternModels.PatternViewHolder> {
            PATTERN {
                @Override
                public PatternModels.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    if (ConsultationModeUnit.isAccessibilityEnabled()) {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_contour_pattern_accessibility, viewGroup, false));
                    } else {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_contour_pattern, viewGroup, false));
                    }
                }
            }
        }

    }

    /**
     * Uses a separate ORIGINAL layout for the general eyebrow item and the eyebrow pattern layout
     * for every other item.
     */
    static class LiveEyebrowPatternAdapter extends MultiBrandPatternAdapter {

        LiveEyebrowPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getDefaultViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            try {
                // The guid match ignores case, so for example "EYEBROW_GENERAL" also picks the
                // ORIGINAL layout.
                String itemSkuId = getItem(position).getGuid();
                if ("Eyebrow_general".equalsIgnoreCase(itemSkuId)) {
                    return ViewType.ORIGINAL.ordinal();
                }
            } catch (Exception e) {
                // fall back to the pattern layout
            }
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public final io.reactivex.Single<List<PatternModels.PatternItem>> loadPatterns (List<SkuUnit2.PatternSku> skus) {
            List<PatternModels.PatternItem> items = new ArrayList<>();
            return io.reactivex.Single.fromCallable(() -> fillPatterns(skus, items)).subscribeOn(AppContext.BACKGROUND_SCHEDULER).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess(result -> applyPatterns(items));
        }

        private List<PatternModels.PatternItem> fillPatterns(List<SkuUnit2.PatternSku> skus, List<PatternModels.PatternItem> items ) throws Exception {
            for (SkuUnit2.PatternSku item : skus) {
                // Goes through createItem, so an override of createItem in this class would change
                // the items built here.
                items.add(createItem(item));
            }
            return items;
        }

        /**
         * Runs on the main thread because doOnSuccess comes after observeOn.
         */
        private void applyPatterns(List items) throws Exception {
            setItems(items);
        }

        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternModels.PatternViewHolder> {
            ORIGINAL {
                @Override
                public PatternModels.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    if (ConsultationModeUnit.isAccessibilityEnabled()) {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern_original_accessibility, viewGroup, false));
                    } else {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern_original, viewGroup, false));
                    }
                }
            },
            PATTERN {
                @Override
                public PatternModels.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    if (ConsultationModeUnit.isAccessibilityEnabled()) {
                        // With accessibility on, eyebrow patterns share the general accessibility
                        // layout; only the non-accessible case uses the eyebrow-specific one.
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern_accessibility, viewGroup, false));
                    } else {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern_eyebrow, viewGroup, false));
                    }
                }
            }
        }

    } // End class

    /**
     * Puts a none entry ahead of the eye color patterns and gives the row that isNonePosition
     * reports its own layout.
     */
    static class LiveEyeColorPatternAdapter extends MultiBrandPatternAdapter {

        LiveEyeColorPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        protected int getDefaultViewType() {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position) {
            return isNonePosition(position) ? ViewType.NONE.ordinal() : ViewType.PATTERN.ordinal();
        }

        @Override
        public final io.reactivex.Single<List<PatternModels.PatternItem>> loadPatterns(List<SkuUnit2.PatternSku> skus) {
            List<PatternModels.PatternItem> items = new ArrayList<>();
            // The none entry is added and set before the background work starts, so the adapter
            // holds a one-item list until loading succeeds.
            items.add(noneItem);
            setItems(items);
            // Skus are appended after the none entry: for three skus the final list has four
            // items, with the none entry at index 0.
            return io.reactivex.Single.fromCallable(() -> fillPatterns(skus, items))
                    .subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess(result -> applyPatterns(items));
        }

        private static List<PatternModels.PatternItem> fillPatterns(List<SkuUnit2.PatternSku> skus, List<PatternModels.PatternItem> items) throws Exception {
            for (SkuUnit2.PatternSku item : skus) {
                // Builds items directly rather than through createItem, so overriding createItem
                // does not affect this adapter.
                items.add(new PatternModels.PatternItem(item));
            }
            return items;
        }

        private void applyPatterns(List items) throws Exception {
            setItems(items);
        }

        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternModels.PatternViewHolder> {
            NONE {
                @Override
                public PatternModels.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    if (ConsultationModeUnit.isAccessibilityEnabled()) {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_color_none_accessibility, viewGroup, false));
                    } else {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_color_none, viewGroup, false));
                    }
                }
            },
            PATTERN {
                @Override
                public PatternModels.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    if (ConsultationModeUnit.isAccessibilityEnabled()) {
                        // Eye color rows use consultation-specific layouts in both modes.
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern_eye_color_pattern_accessibility_consultation, viewGroup, false));
                    } else {
                        return new PatternModels.PatternViewHolder(inflater.inflate(R.layout.item_pattern_eye_color_pattern_consultation, viewGroup, false));
                    }
                }
            }
        }

    } // End class
}
