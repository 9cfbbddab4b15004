/*
 * Turns pattern SKUs into pattern items and shows them in a RecyclerView. Each nested subclass
 * supplies its own per-part row layouts through a ViewType enum. loadPatterns returns a cold
 * Single: nothing runs until it is subscribed. Items are built on AppContext.BACKGROUND_SCHEDULER,
 * and the finished list is handed to setItems on the Android main thread. Every view type is an
 * enum ordinal that matches that enum's index in the list given to the base constructor. A layout
 * variant is picked from ConsultationModeUnit.isAccessibilityEnabled() each time a view holder is
 * created.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternViews;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.SkuItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;

abstract class OneBrandPatternAdapter extends SkuItemAdapter<PatternViews.PatternItem, PatternViews.PatternViewHolder>
{
    /**
     * Because the constructor is private, only the classes nested in this file can extend this
     * abstract adapter.
     */
    private OneBrandPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView,
                                   @NonNull List<? extends ItemHolderBase.ViewTypeFactory<PatternViews.PatternViewHolder>> items)
    {
        super(fragment, recyclerView, items);
    }

    /**
     * The same list instance is filled in the background and then passed to updateItems, so the
     * emitted result and the adapter's items are one list; an empty input emits and sets an empty
     * list.
     */
    public Single<List<PatternViews.PatternItem>> loadPatterns(@NonNull final List<SkuUnit2.PatternSku> skuUnit2s)
    {
        final List<PatternViews.PatternItem> items = new ArrayList<>();

        // fromCallable defers the loop until subscription; observeOn sits before doOnSuccess so
        // that setItems runs on the main thread, and any exception from createItem ends the Single
        // with an error instead of updating the adapter.
        return Single.fromCallable(() -> collectPatterns(skuUnit2s, items))
                .subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(result -> updateItems(items));
    }

    /**
     * Appends one item per SKU in input order, so duplicate SKUs give duplicate rows.
     */
    @NonNull
    private List<PatternViews.PatternItem> collectPatterns(@NonNull List<SkuUnit2.PatternSku> skuUnit2s, @NonNull List<PatternViews.PatternItem> items) throws Exception
    {
        for (SkuUnit2.PatternSku skuUnit2 : skuUnit2s)
        {
            items.add(createItem(skuUnit2));
        }

        return items;
    }

    /**
     * Kept as a separate method so the lambda in loadPatterns can call a method declared to throw
     * Exception.
     */
    private void updateItems(@NonNull List<PatternViews.PatternItem> items) throws Exception
    {
        setItems(items);
    }

    /**
     * Wraps the SKU as-is; the collect loops that call it pass each SKU in input order.
     */
    @NonNull
    @Override
    protected PatternViews.PatternItem createItem(@NonNull SkuUnit2.PatternSku sku)
    {
        return new PatternViews.PatternItem(sku);
    }

    @Override
    public void onBindItem(PatternViews.PatternViewHolder holder, int position)
    {
        // The base bind runs first, and then this row's content and selection state are applied on
        // top of it.
        super.onBindItem(holder, position);
        holder.setContent(getItemAt(position).getContent());
        // Highlights only the row whose position equals the adapter's selected position; every
        // other row is explicitly cleared, so recycled holders do not keep an old highlight.
        holder.setItemSelected(position == getSelectedPosition());
    }

    /**
     * Eye-colour list whose first row is always the none entry, followed by one pattern row per
     * SKU.
     */
    static class LiveEyeColorPatternAdapter extends OneBrandPatternAdapter
    {
        LiveEyeColorPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }

        @Override
        public final Single<List<PatternViews.PatternItem>> loadPatterns(@NonNull final List<SkuUnit2.PatternSku> skuUnit2s)
        {
            final List<PatternViews.PatternItem> items = new ArrayList<>();

            // Always add a none item
            items.add(noneItem);
            // The none row is set synchronously on the calling thread, so it shows before the
            // background load finishes; the same list then gets the pattern items appended and is
            // set again.
            setItems(items);

            return Single.fromCallable(() -> collectPatterns(skuUnit2s, items))
                    .subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(result -> updateItems(items));
        }

        @NonNull
        private static List<PatternViews.PatternItem> collectPatterns(@NonNull List<SkuUnit2.PatternSku> skuUnit2s, @NonNull List<PatternViews.PatternItem> items) throws Exception
        {
            for (SkuUnit2.PatternSku skuUnit2 : skuUnit2s)
            {
                items.add(new PatternViews.PatternItem(skuUnit2));
            }

            return items;
        }

        private void updateItems(@NonNull List<PatternViews.PatternItem> items) throws Exception
        {
            setItems(items);
        }

        /**
         * NONE is declared first in the enum, so this returns 0, and getDefaultViewType returns
         * PATTERN's ordinal, 1.
         */
        private static int getNoneViewType()
        {
            return ViewType.NONE.ordinal();
        }

        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Rows that the base reports as the none item get the none layout; every other row
            // uses the pattern layout.
            return isNoneItem(position) ? getNoneViewType() : getDefaultViewType();
        }

        /**
         * The declaration order sets the ordinals and the order of the factory list passed to the
         * base constructor, so reordering constants changes which layout each view type number
         * inflates.
         */
        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternViews.PatternViewHolder>
        {
            NONE
                    {
                        @Override
                        public PatternViews.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                        {
                            // The accessibility flag is read when the holder is created, so
                            // holders that already exist keep the layout they were inflated with.
                            return new PatternViews.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false));
                        }
                    },
            PATTERN
                    {
                        @Override
                        public PatternViews.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                        {
                            return new PatternViews.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_pattern_eye_color_pattern_accessibility_consultation : R.layout.item_pattern_eye_color_pattern_consultation, parent, false));
                        }
                    }
        }
    }

    /**
     * Eyebrow list in which the SKU whose pattern id is the general eyebrow pattern is drawn with
     * the original-style layout.
     */
    static class LiveEyebrowPatternAdapter extends OneBrandPatternAdapter
    {
        LiveEyebrowPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }


        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position)
        {
            try
            {
                // The match ignores case, so a pattern id of "eyebrow_general" also selects
                // ORIGINAL (ordinal 0); any other id selects PATTERN (ordinal 1).
                return "Eyebrow_general".equalsIgnoreCase(getItemAt(position).getPatternId()) ? ViewType.ORIGINAL.ordinal() : ViewType.PATTERN.ordinal();
            }
            catch (Exception e)
            {
                // Any exception while looking up the item or its id falls back to the plain
                // pattern layout rather than failing the layout pass.
                return ViewType.PATTERN.ordinal();
            }

        }

        /**
         * Marked final so subclasses cannot change it; the pipeline matches the base version, with
         * no extra rows added.
         */
        @Override
        public final Single<List<PatternViews.PatternItem>> loadPatterns(@NonNull final List<SkuUnit2.PatternSku> skuUnit2s)
        {
            final List<PatternViews.PatternItem> items = new ArrayList<>();

            return Single.fromCallable(() -> collectPatterns(skuUnit2s, items))
                    .subscribeOn(AppContext.BACKGROUND_SCHEDULER)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(result -> updateItems(items));
        }

        @NonNull
        private List<PatternViews.PatternItem> collectPatterns(@NonNull List<SkuUnit2.PatternSku> skuUnit2s, @NonNull List<PatternViews.PatternItem> items) throws Exception
        {
            for (SkuUnit2.PatternSku skuUnit2 : skuUnit2s)
            {
                items.add(createItem(skuUnit2));
            }

            return items;
        }

        private void updateItems(@NonNull List<PatternViews.PatternItem> items) throws Exception
        {
            setItems(items);
        }

        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternViews.PatternViewHolder>
        {
            ORIGINAL
                    {
                        @Override
                        public PatternViews.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                        {
                            return new PatternViews.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_pattern_original_accessibility : R.layout.item_pattern_original, parent, false));
                        }
                    },
            PATTERN
                    {
                        @Override
                        public PatternViews.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                        {
                            return new PatternViews.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_pattern_accessibility : R.layout.item_pattern_eyebrow, parent, false));
                        }
                    };
        }
    }

    /**
     * Contour list with a single row type; it keeps the base loadPatterns, so rows match the input
     * SKUs one to one.
     */
    protected static class LiveContourPatternAdapter extends OneBrandPatternAdapter
    {
        LiveContourPatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }


        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Only one enum constant exists, so every position maps to ordinal 0.
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternViews.PatternViewHolder>
        {
            PATTERN
                    {
                        @Override
                        public PatternViews.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                        {
                            return new PatternViews.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_contour_pattern_accessibility : R.layout.item_contour_pattern, parent, false));
                        }
                    };
        }
    }

    /**
     * General pattern list with one row type; only the layout resource differs from the contour
     * adapter.
     */
    protected static class LivePatternAdapter extends OneBrandPatternAdapter
    {
        LivePatternAdapter(@NonNull Fragment fragment, @NonNull RecyclerView recyclerView)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()));
        }


        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(int position)
        {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements ItemHolderBase.ViewTypeFactory<PatternViews.PatternViewHolder>
        {
            PATTERN
                    {
                        @Override
                        public PatternViews.PatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                        {
                            return new PatternViews.PatternViewHolder(inflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_pattern_accessibility : R.layout.item_pattern, parent, false));
                        }
                    };
        }
    }
}
