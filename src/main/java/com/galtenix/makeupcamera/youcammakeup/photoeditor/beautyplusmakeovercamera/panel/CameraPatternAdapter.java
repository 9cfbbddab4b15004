/*
 * Builds the item lists and row views for the camera's pattern strips. A caller passes a list of
 * pattern SKUs to loadItems, which wraps each SKU in an item on a background scheduler and hands
 * the finished list to setItems on the main thread. Each nested subclass chooses its row layouts
 * through its own enum of view-type factories, and the view-type int it returns for a position is
 * that enum's ordinal. The eyebrow and eye-color strips put the shared none item first. The static
 * video flag, written by every constructor, switches some of those layouts to video variants.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternListAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ViewTypes.ViewTypeFactory;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base for the strips below. Its constructor is private, so only the classes nested in
 * this file can extend it.
 */
abstract class CameraPatternAdapter
        extends GridAdapter<PatternItems.Item, CameraPatternAdapter.PatternViewHolder>
{
    // The "none" row that strips with one put first: the original look, without a pattern. Rows
    // are PatternListAdapter.PatternItem, the type the panels read the selected row as.
    protected final PatternItems.Item noneItem = new PatternListAdapter.PatternItem(PatternSku.ROOT);

    /**
     * Static, so the enum constants in the subclasses, which hold no adapter instance, can read it
     * while inflating rows. Every constructor overwrites it, so inflation uses the value from the
     * adapter constructed most recently.
     */
    private static boolean videoMode = false;

    /**
     * Each subclass passes Arrays.asList of its own enum's values(). That list keeps declaration
     * order, so each constant's ordinal equals its index in the factory list handed to the
     * superclass.
     */
    private CameraPatternAdapter(@NonNull final Fragment fragment,
                                 @NonNull final RecyclerView recyclerView,
                                 @NonNull final List<? extends ViewTypeFactory<PatternViewHolder>> viewTypeFactories,
                                 boolean videoMode)
    {
        super(fragment, recyclerView, viewTypeFactories);
        // The flag ends up true when the caller asks for video mode or when
        // VideoConsultationUtility reports consultation mode. It is false only when both are
        // false.
        this.videoMode = videoMode || VideoConsultationUtility.isVideoConsultationMode();
    }

    /**
     * Nothing runs until the Single is subscribed. Then appendItems runs on
     * AppSchedulers.background, and the result moves to the main thread. There doOnSuccess calls
     * setItems before the subscriber receives the same list. If building the list throws, the
     * error goes to the subscriber and the adapter's items are left unchanged.
     */
    public io.reactivex.Single<List<PatternItems.Item>> loadItems(@NonNull final List<PatternSku> skus)
    {
        // A fresh list on each call, so two loads never add rows to the same list.
        final List<PatternItems.Item> items = new ArrayList<>();
        return io.reactivex.Single.fromCallable(() -> appendItems(skus, items))
                .subscribeOn(AppSchedulers.background)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSuccess(result -> submitItems(result));
    }

    /**
     * Keeps SKU order, one item per SKU, each built through createItem so subclasses can change
     * the item type. No none row is added here, so an empty SKU list gives an empty strip. For
     * example, SKUs [a, b] give rows [item(a), item(b)].
     */
    private List<PatternItems.Item> appendItems(@NonNull final List<PatternSku> skus, @NonNull final List<PatternItems.Item> items) throws Exception
    {
        for (final PatternSku sku : skus) {
            final PatternItems.Item item = createItem(sku);
            items.add(item);
        }
        return items;
    }

    /**
     * Runs inside doOnSuccess, after observeOn, so setItems is always called on the Android main
     * thread.
     */
    private void submitItems(@NonNull final List<PatternItems.Item> items) throws Exception
    {
        setItems(items);
    }

    @NonNull
    protected PatternItems.Item createItem(@NonNull final PatternSku item)
    {
        return new PatternListAdapter.PatternItem(item);
    }

    /**
     * Compares by reference with the noneItem field, so only the object the eyebrow and eye-color
     * strips put in their lists matches. A separate PatternItem for PatternSku.ROOT does not.
     */
    public boolean isNoneItem(final int position)
    {
        return getItem(position) == noneItem;
    }

    /**
     * A null item gives false instead of a comparison.
     */
    public boolean isNoneItem(final PatternItems.Item item)
    {
        return item != null && item == noneItem;
    }

    // A pattern row other than the none row is selected.
    public boolean isPatternSelected()
    {
        // hasSelectedItem is checked first, so getSelectedItem is only read when something is
        // selected. Selecting the none row therefore counts as no pattern.
        return hasSelectedItem() && !isNoneItem(getSelectedItem());
    }

    @Override
    public void onBindItem(@NonNull final PatternViewHolder holder, final int position)
    {
        super.onBindItem(holder, position);
        final PatternItems.Item item = getItem(position);
        holder.bind(item.getDisplayData());
    }

    /**
     * A strip where every row uses the same camera pattern layout. It adds no none row, so
     * isNoneItem never matches here.
     */
    protected static class LivePatternAdapter extends CameraPatternAdapter
    {
        public LivePatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, boolean videoMode)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        /**
         * Every position maps to PATTERN, whose ordinal is 0, the only factory in this subclass's
         * list.
         */
        @Override
        public int getItemViewType(final int position)
        {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements ViewTypeFactory<PatternViewHolder>
        {
            PATTERN
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_camera, parent, false));
                        }
                    }
        }
    }

    /**
     * Eyebrow strip: a none row at index 0, a separate "original" row for the general eyebrow
     * pattern, and pattern rows for the rest.
     */
    static class LiveEyebrowPatternAdapter extends CameraPatternAdapter
    {
        LiveEyebrowPatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, boolean videoMode)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position)
        {
            // Position 0 is always NONE, which holds because this class's loadItems puts noneItem
            // first. Other rows are ORIGINAL when the pattern id matches "Eyebrow_general" in any
            // letter case, and PATTERN otherwise.
            try {
                if (position == 0) {
                    return ViewType.NONE.ordinal();
                }
                PatternItems.Item item = getItem(position);
                return ("Eyebrow_general".equalsIgnoreCase(item.getPatternId()) ? ViewType.ORIGINAL : ViewType.PATTERN).ordinal();
            } catch (Exception ex) {
                // Any exception thrown while reading the row, for instance from getItem, falls
                // back to the plain pattern layout instead of failing the layout pass.
                return ViewType.PATTERN.ordinal();
            }
        }

        @Override
        public final io.reactivex.Single<List<PatternItems.Item>> loadItems(@NonNull final List<PatternSku> skus)
        {
            final List<PatternItems.Item> items = new ArrayList<>();
            return io.reactivex.Single.fromCallable(() -> appendItems(items, skus))
                    .subscribeOn(AppSchedulers.background)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess(result -> submitItems(result));
        }

        /**
         * Puts noneItem first, then one createItem per SKU in order. For example, SKUs [a, b] give
         * [none, item(a), item(b)], so positions 1 and 2 hold the SKUs.
         */
        private List<PatternItems.Item> appendItems(@NonNull final List<PatternItems.Item> items, @NonNull final List<PatternSku> skus) throws Exception
        {
            items.add(noneItem);
            for (final PatternSku sku : skus) {
                items.add(createItem(sku));
            }
            return items;
        }

        private void submitItems(@NonNull final List<PatternItems.Item> items) throws Exception
        {
            setItems(items);
        }

        /**
         * Ordinals NONE=0, ORIGINAL=1, PATTERN=2 are the view-type ints returned by
         * getItemViewType and getDefaultViewType above.
         */
        enum ViewType implements ViewTypeFactory<PatternViewHolder>
        {
            NONE
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            // The none row uses the color-strip video layout when the static video
                            // flag is set, and the pattern none layout otherwise.
                            return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(
                                    videoMode ? R.layout.item_color_none_video : R.layout.item_pattern_none, parent, false));
                        }
                    },
            ORIGINAL
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_original_camera, parent, false));
                        }
                    },
            PATTERN
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_camera, parent, false));
                        }
                    }
        }
    }

    /**
     * Same single-layout setup as LivePatternAdapter, but rows use the item_pattern_ex_camera
     * layout.
     */
    static class LivePatternExAdapter extends CameraPatternAdapter
    {
        LivePatternExAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, boolean videoMode)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position)
        {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements ViewTypeFactory<PatternViewHolder>
        {
            PATTERN
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_pattern_ex_camera, parent, false));
                        }
                    }
        }
    }

    /**
     * Single-layout strip whose rows use the face-contour thumbnail layout.
     */
    static class LiveContourPatternAdapter extends CameraPatternAdapter
    {
        LiveContourPatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, boolean videoMode)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position)
        {
            return ViewType.PATTERN.ordinal();
        }

        enum ViewType implements ViewTypeFactory<PatternViewHolder>
        {
            PATTERN
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(R.layout.item_thumbnail_face_contour, parent, false));
                        }
                    }
        }
    }

    /**
     * Eye-color strip. The none row is shown first and on its own, and both its layout and the
     * pattern layouts depend on whether the SKUs are built-in.
     */
    static class CameraEyeColorPatternAdapter extends CameraPatternAdapter
    {
        /**
         * Set by loadItems before any row is created. getDefaultViewType and getNoneViewType read
         * it to choose between the built-in and SKU layouts.
         */
        private boolean builtIn;

        CameraEyeColorPatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, boolean videoMode)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        public final io.reactivex.Single<List<PatternItems.Item>> loadItems(@NonNull final List<PatternSku> skus)
        {
            // Only the first SKU decides. An empty list gives false, so the SKU layouts are used.
            builtIn = !skus.isEmpty() && skus.get(0).isBuiltIn();
            final List<PatternItems.Item> items = new ArrayList<>();
            items.add(noneItem); // For ViewType.NONE.

            setItems(items); // Show NONE first.

            // The background step adds the SKUs after the none row already in the list. The second
            // setItems, on the main thread, then submits the full list. For example, three SKUs
            // give four rows, with none at position 0.
            return io.reactivex.Single.fromCallable(() -> appendItems(skus, items))
                    .subscribeOn(AppSchedulers.background)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSuccess(result -> submitItems(result));
        }

        /**
         * Static, and it builds PatternItem directly rather than through createItem, so overriding
         * createItem has no effect on this strip.
         */
        private static List<PatternItems.Item> appendItems(@NonNull final List<PatternSku> skus, @NonNull final List<PatternItems.Item> items) throws Exception
        {
            for (final PatternSku sku : skus) {
                final PatternItems.Item item = new PatternListAdapter.PatternItem(sku);
                items.add(item);
            }
            return items;
        }

        private void submitItems(@NonNull final List<PatternItems.Item> items) throws Exception
        {
            setItems(items);
        }

        @Override
        protected int getDefaultViewType()
        {
            // Built-in SKUs map to PATTERN_BUILT_IN (ordinal 1) and all others to PATTERN_MAIN_SKU
            // (ordinal 3).
            final ViewType viewType = builtIn ?
                                      ViewType.PATTERN_BUILT_IN :
                                      ViewType.PATTERN_MAIN_SKU;
            return viewType.ordinal();
        }

        private int getNoneViewType()
        {
            // Built-in maps to NONE_BUILT_IN (ordinal 0), otherwise NONE_SKU (ordinal 2).
            final ViewType viewType = builtIn ?
                                      ViewType.NONE_BUILT_IN :
                                      ViewType.NONE_SKU;
            return viewType.ordinal();
        }

        @Override
        public int getItemViewType(final int position)
        {
            // The none row is found by reference to noneItem, not by position. Every other row
            // gets the pattern type for the current builtIn value.
            return isNoneItem(position) ?
                   getNoneViewType() :
                   getDefaultViewType();
        }

        /**
         * Unlike the other strips, these factories build plain PatternViewHolder instances rather
         * than PatternItemViewHolder.
         */
        enum ViewType implements ViewTypeFactory<PatternViewHolder>
        {
            NONE_BUILT_IN
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            // In video mode the built-in none row uses the eye-color video layout.
                            return new PatternViewHolder(inflater.inflate(
                                    videoMode ? R.layout.item_color_none_eye_color_video : R.layout.item_color_none_eye_color, parent, false));
                        }
                    },
            PATTERN_BUILT_IN
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return new PatternViewHolder(inflater.inflate(R.layout.item_camera_pattern_eye_color_pattern, parent, false));
                        }
                    },
            NONE_SKU
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            // In video mode the SKU none row uses the same video none layout as
                            // the eyebrow strip's NONE row.
                            return new PatternViewHolder(inflater.inflate(
                                    videoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                        }
                    },
            PATTERN_MAIN_SKU
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return new PatternViewHolder(inflater.inflate(R.layout.item_pattern_eye_color_pattern_camera,
                                    parent, false));
                        }
                    }
        }
    }

    /**
     * Single-layout strip whose rows also show a localized pattern name under the thumbnail.
     */
    static class LipstickPatternAdapter extends CameraPatternAdapter
    {
        LipstickPatternAdapter(@NonNull final Fragment fragment, @NonNull final RecyclerView recyclerView, boolean videoMode)
        {
            super(fragment, recyclerView, Arrays.asList(ViewType.values()), videoMode);
        }

        @Override
        protected int getDefaultViewType()
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public int getItemViewType(final int position)
        {
            return ViewType.PATTERN.ordinal();
        }

        @Override
        public void onBindItem(@NonNull PatternViewHolder holder, int position)
        {
            // The base binding runs first, then the label is filled in. This requires the inflated
            // lipstick layout to contain camera_lipstick_pattern_text.
            super.onBindItem(holder, position);
            final PatternItems.Item item = getItem(position);
            final TextView textView = (TextView) holder.itemView.findViewById(R.id.camera_lipstick_pattern_text);
            // Casts the SKU's primitive data to PrimitivePattern, so every row in this strip must
            // carry pattern data. A different type throws ClassCastException during binding.
            final String patternName = ((YMKPrimitiveData.PrimitivePattern) item.getSkuData().getPrimitiveData()).getPatternInfo().getName();
            // The pattern name is mapped by PanelDataCenter to a string resource id, and that
            // resource's text from the app context becomes the label.
            textView.setText(Globals.getAppContext().getString(PanelDataCenter.getNameResId(patternName)));
        }

        enum ViewType implements ViewTypeFactory<PatternViewHolder>
        {
            PATTERN
                    {
                        @Override
                        public PatternViewHolder createViewHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            return inflateHolder(inflater, parent);
                        }

                        public PatternViewHolder inflateHolder(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup parent)
                        {
                            // In video mode the rows use the lipstick video layout.
                            return new PatternViewHolder.PatternItemViewHolder(inflater.inflate(
                                    videoMode ? R.layout.item_pattern_lipstick_video : R.layout.item_pattern_lipstick,
                                    parent, false));
                        }
                    }
        }
    }

    /**
     * Common holder type for every strip in this file, so a single GridAdapter type parameter
     * covers all of them.
     */
    static class PatternViewHolder extends PatternItems.ItemViewHolder
    {
        public PatternViewHolder(final View view)
        {
            super(view);
        }

        /**
         * Private subtype used by every factory except the eye-color ones, which create the base
         * holder directly.
         */
        private static class PatternItemViewHolder extends PatternViewHolder
        {
            PatternItemViewHolder(final View view)
            {
                super(view);
            }
        }
    }
}
