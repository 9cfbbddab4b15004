/*
 * Supplies the RecyclerView adapters for the live camera's makeup palettes: a base adapter plus
 * nested subclasses for face contour, eye shadow, eyelash, hair dye, lipstick and plain colour
 * rows. Most subclasses pass their own enum of holder factories to the base constructor and return
 * that enum's ordinal from getItemViewType, so the row type chosen there decides which holder
 * onBindItem later receives and casts. Item lists come from updateItems, either through base
 * helpers or, in the two SKU adapters, built by hand as a none row followed by one palette header
 * per new SKU guid and its sub-palette rows. The static isVideoMode and isLargeLayout flags,
 * written by the base constructor, are read by the enum factories whenever holders are created.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Runnables;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo.PatternPalette;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ImagePathResolver;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.PatternSku;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode.LiveEyelashesPaletteAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter.GridHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.GridAdapter.GridItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase.ViewTypeFactory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.ColorChooser;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hair.drawable.HairDyeDrawables;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.FaceContourPaletteAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick.LipstickPaletteAdapter;
import com.pf.common.cache.ObjectCache;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.ViewGroupHelper;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.model.YMKPrimitiveData.ColorValues;
import com.pf.ymk.model.YMKPrimitiveData.PrimitiveColorPalette;
import com.pf.ymk.template.TemplateConsts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base for all the palette adapters here: it reads display flags from the activity's intent, keeps
 * a callback run after item updates and a set of seen palette guids, and styles the label on every
 * bind before subclasses add their own binding.
 */
class CameraPaletteAdapter
    extends PaletteAdapterBase<PaletteItem, PaletteViewHolder>
{
    /**
     * Static, so every adapter instance and every nested ViewType enum share one value; the enum
     * constants are static contexts and can only reach static members. Whichever adapter was
     * constructed last decides the layouts of holders created afterwards.
     */
    private static boolean isVideoMode = false;
    /**
     * Static like isVideoMode, and read by the hair dye view types to choose the large row
     * layouts.
     */
    private static boolean isLargeLayout = false;

    /**
     * Never null: it starts as a no-op and setItemsChangedCallback maps null back to one, so
     * updateItems can run it without a check.
     */
    private Runnable itemsChangedCallback = Runnables.doNothing();

    /**
     * Per instance and fixed after construction, so every holder this adapter binds gets the same
     * label colour setting.
     */
    private boolean isWhiteText = false;

    CameraPaletteAdapter(
        final Activity activity,
        final List<? extends ViewTypeFactory<PaletteViewHolder>> viewTypeFactoryMap,
        final boolean isVideoMode
    )
    {
        super(activity, viewTypeFactoryMap);
        // Must be assigned before the next line, which reads it: a large layout forces video mode.
        // For example, isVideoMode false with no video consultation but a large-layout intent
        // still gives isVideoMode true.
        this.isLargeLayout = CameraCtrl.isLargeLayout(activity.getIntent());
        this.isVideoMode = isVideoMode || VideoConsultationUtility.isVideoConsultation() || isLargeLayout;
        // Read from the same intent as the layout flag; only onBindItem uses it.
        this.isWhiteText = CameraCtrl.isWhiteText(activity.getIntent());
    }

    /**
     * LiveRunnablePaletteAdapter runs the callback through this getter, because it replaces
     * updateItems without calling this class's version.
     */
    public Runnable getItemsChangedCallback()
    {
        return itemsChangedCallback;
    }

    /**
     * Passing null stores the no-op rather than null, which keeps the unguarded run() in
     * updateItems working.
     */
    void setItemsChangedCallback(final Runnable itemsChangedCallback)
    {
        this.itemsChangedCallback = itemsChangedCallback == null ? Runnables.doNothing() : itemsChangedCallback;
    }

    /**
     * True for the SKU palette adapters, whose rows are SKU palettes each followed by its
     * sub-palettes.
     */
    boolean isSkuMode()
    {
        // Only FaceContourSkuPaletteAdapter and EyeShadowSkuPaletteAdapter override this to return
        // true.
        return false;
    }

    // Palettes the user has edited in the colour picker; the others still count as unseen.
    private final java.util.Set<String> seenPalettes = new java.util.HashSet<>();

    /**
     * Row 0 is the none row and is never unseen; any other row stays unseen until markSeen has
     * added its item's guid. For example, position 3 whose guid is not yet in seenPalettes gives
     * true, and gives false after markSeen(3).
     */
    boolean isUnseen(final int position)
    {
        return position > 0 && !seenPalettes.contains(getItem(position).getGuid());
    }

    /**
     * Adding a guid twice has no effect, since the set keeps one copy; rows whose items return the
     * same guid become seen together.
     */
    void markSeen(final int position)
    {
        seenPalettes.add(getItem(position).getGuid());
    }

    /**
     * Subclasses that replace this method without calling super, such as the two SKU adapters,
     * LiveHairPaletteAdapter and LiveBasicPaletteAdapter, do not run the callback.
     */
    @Override
    public void updateItems(final Iterable<SkuItem2> skuItems)
    {
        // The base update runs first, so the callback already sees the new items.
        super.updateItems(skuItems);
        itemsChangedCallback.run();
    }

    /**
     * Subclasses return their own PaletteItem types here, which their getItemViewType and
     * onBindItem then cast to.
     */
    @Override
    public PaletteItem createItem(final SkuItem2 sku)
    {
        return new PaletteItem(sku);
    }

    @Override
    public void onBindItem(final PaletteViewHolder holder, final int position)
    {
        // Base binding runs first, so the label settings below are applied after whatever it does.
        super.onBindItem(holder, position);
        // The label is shown only in video consultation and hidden
        // otherwise, on every bind, so a recycled holder never keeps the other state.
        if(VideoConsultationUtility.isVideoConsultation()) {
            holder.setLabelTextSize(ResourceUtils.getDimension(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R.dimen.t9dp));
            holder.setLabelVisibility(View.VISIBLE);
            holder.setLabelTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.setLabelVisibility(View.GONE);
        }
        // No else branch is needed: isWhiteText cannot change after construction, so all holders
        // recycled within this adapter were bound with the same setting.
        if(isWhiteText) {
            holder.setLabelTextColor(ResourceUtils.getColor(R.color.white));
        }
    }

    /**
     * Face contour palettes in SKU mode: row 0 is the none row, then each distinct SKU guid gets a
     * PALETTE header followed by SUB_PALETTE rows, one per SKU item. Every row after the none row
     * is a FaceContourSkuItem bound to a FaceContourSkuViewHolder.
     */
    static final class FaceContourSkuPaletteAdapter
        extends CameraPaletteAdapter
    {
        @Override
        public PaletteItem createItem(SkuItem2 sku)
        {
            // Any item created through createItem becomes a sub-palette row, never a header;
            // headers are only made in updateItems.
            return createSubPaletteItem(sku);
        }

        FaceContourSkuPaletteAdapter(final Activity activity, final boolean isVideoMode)
        {
            // The factories are passed in declaration order, the same order as the ordinals
            // getItemViewType returns.
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);
        }

        @Override
        boolean isSkuMode()
        {
            return true;
        }

        /**
         * Builds the whole list by hand and hands it to setItems instead of calling
         * super.updateItems, so itemsChangedCallback is not run on this path.
         */
        @Override
        public void updateItems(final Iterable<SkuItem2> skuItems)
        {
            final List<PaletteItem> result = new ArrayList<>();
            // A list, so contains() scans it; it only tracks which guids already have a header.
            final Collection<String> ids = new ArrayList<>();
            // categoryChanged, an inherited field, fills row 0, the none row.
            result.add(categoryChanged);
            // One palette header per SKU, followed by each of its sub-palettes.
            for (SkuItem2 sku : skuItems) {
                // A header is made from the first SKU seen with a guid. Example: A1 and A2 with
                // guid A, then B1 with guid B, give [none, PALETTE(A1), SUB(A1), SUB(A2),
                // PALETTE(B1), SUB(B1)]. Grouping follows input order: for guids A, B, A the
                // second A item gets no new header and its sub row lands after B's.
                if (! ids.contains(sku.getSkuGuid())) {
                    result.add(new FaceContourSkuItem(sku, ViewType.PALETTE));
                    ids.add(sku.getSkuGuid());
                }
                result.add(createSubPaletteItem(sku));
            }
            setItems(result);
        }

        /**
         * Protected and shared with createItem, so sub rows from either path have the same type.
         */
        protected FaceContourSkuItem createSubPaletteItem(final SkuItem2 sku)
        {
            return new FaceContourSkuItem(sku, ViewType.SUB_PALETTE);
        }

        @Override
        public int getItemViewType(final int position)
        {
            // 0 is NONE item. Others start from 1.
            if (isNoneItem(position)) {
                return ViewType.NONE.ordinal();
            }

            // Every row past the none row must be a FaceContourSkuItem, because this cast and the
            // ones in onBindItem and updateSubPaletteColors depend on it.
            FaceContourSkuItem item = (FaceContourSkuItem) getItem(position);
            return item.viewType.ordinal();
        }

        /**
         * Compares the argument with each row's getSkuGuid() and returns the first match; in lists
         * built by updateItems that is the guid's PALETTE header, since a header is added before
         * its sub rows. Returns -1 when no row has the guid.
         */
        int indexOfSkuName(String skuName)
        {
            for (PaletteItem element : items) {
                if (element.getSku().getSkuGuid().equals(skuName)) {
                    return items.indexOf(element);
                }
            }
            return -1;
        }

        @Override
        public void onBindItem(final PaletteViewHolder holder, final int position)
        {
            super.onBindItem(holder, position);
            // The selected position drives only the name rule below, while activation uses
            // isSelected(position); the two are read separately.
            int selectedPosition = getSelectedPosition();
            boolean isSelectByUser = (position == selectedPosition);
            holder.itemView.setActivated(isSelected(position));

            FaceContourSkuItem item = (FaceContourSkuItem) getItem(position);
            // True when the SKU can be adjusted in colour, intensity or pattern.
            boolean hasName = item.getSku().isColorAdjustable() || item.getSku().isIntensityAdjustable() || item.getSku().isPatternAdjustable();
            // With quick launch on, the name rule also needs preview mode; the non-short-circuit &
            // gives the same result as && here. Example: colour-adjustable SKU, quick launch on,
            // preview off gives false.
            hasName = QuickLaunchPreferenceHelper.QuickLaunchSettings.isQuickLaunchEnabled()
                    ? hasName & ConsultationModeUnit.getInstance().isPreviewMode()
                    : hasName;
            // All three ViewType factories create FaceContourSkuViewHolder, so this cast holds for
            // every row.
            FaceContourSkuViewHolder facialHolder = (FaceContourSkuViewHolder) holder;
            // Binds the full colour list first; sub-palette rows rebind below with only their
            // indexed colours.
            facialHolder.bindColors(FaceContourPaletteAdapter.getColors(item));
            // A palette header stands for its SKU: it shows the SKU's name.
            String name = item.viewType == ViewType.PALETTE ? item.getSkuItem().getMetadata().getName() : FaceContourPaletteAdapter.getName(item);
            facialHolder.setNameText(name);
            // GONE overrides the INVISIBLE that setNameText uses for empty text, so the name then
            // takes no space. Example: an adjustable SKU on the selected row hides its name, while
            // the same SKU on an unselected row shows it.
            facialHolder.setNameVisibility(
                    TextUtils.isEmpty(name) || (isSelectByUser && hasName) ?
                            View.GONE : View.VISIBLE);

            // Only sub rows pick colours by index. Example: colour indices [2, 0] give
            // [colours[2], colours[0]], and marker 0 then reflects whether colour 2 is selected in
            // the colour picker.
            if(item.viewType == ViewType.SUB_PALETTE) {
                List<Integer> idList = item.getSku().getColorIndices();
                List<ColorValues> subList = new ArrayList<>();

                // Without indices every colour is shown and the markers are left as they were.
                if (CollectionUtils.isEmpty(idList)) {
                    subList = item.getColors();
                } else {
                    for (int i = 0; i < idList.size(); i++) {
                        int sourceIndex = idList.get(i);
                        subList.add(item.getColors().get(sourceIndex));
                        facialHolder.updateMarkerVisibility(i, item, sourceIndex);
                    }
                }

                facialHolder.bindColors(subList);
            }
        }

        /**
         * Builds pattern choices for the selected row. No selection (-1) gives an empty list;
         * otherwise the names stored for that row's palette guid and pattern guid, at this unit's
         * position or at the position between contour and highlight, each become a PatternSku. An
         * empty result falls back to the unit's default patterns.
         */
        @Override
        public List<PatternSku> buildColorSubItems(SkuUnit2 unit)
        {
            int paletteSelected = getSelectedSkuIndex();
            if (paletteSelected == -1) {
                return Collections.emptyList();
            }
            List<PatternSku> patterns = new ArrayList<>();
            // A unit whose sub-types include HIGHLIGHT queries highlight patterns; any other unit
            // queries contour patterns.
            int patternPosition = (unit.getItemSubTypes().contains(ItemSubType.HIGHLIGHT) ?
                    TemplateConsts.PatternPosition.HIGHLIGHT :
                    TemplateConsts.PatternPosition.CONTOUR).getValue();
            int bothPosition = TemplateConsts.PatternPosition.getBetween(
                    TemplateConsts.PatternPosition.CONTOUR,
                    TemplateConsts.PatternPosition.HIGHLIGHT);
            List<Integer> positionList = Arrays.asList(patternPosition, bothPosition);
            // The selected SKU's palette must be a PrimitiveColorPalette for this cast; null is
            // passed as the last query argument.
            List<String> nameList = (List<String>) PanelDataCenter.queryPatterns(
                    ((PrimitiveColorPalette) getItem(paletteSelected).getSku().getPalette()).getGuid(),
                    getItem(paletteSelected).getSku().getPatternGuid(),
                    positionList,
                    null).getNames();
            if (! CollectionUtils.isEmpty(nameList)) {
                for (String name : nameList) {
                    patterns.add(new PatternSku(unit.getSkuType(), name));
                }
            }

            if(patterns.isEmpty()) {
                return unit.getDefaultPatterns();
            }
            return patterns;
        }

        /**
         * Only SUB_PALETTE rows whose SKU guid equals updatePalette take the new colours; headers
         * of that guid keep theirs. One notifyDataChanged follows the whole scan, so the list is
         * refreshed once however many rows matched.
         */
        void updateSubPaletteColors(
                List<ColorValues> updateColors,
                String updatePalette)
        {
            for(int i = 0; i < getItemCount(); i++)
            {
                FaceContourSkuItem item = (FaceContourSkuItem)getItem(i);
                if (item.viewType == ViewType.SUB_PALETTE &&
                    updatePalette.equals(item.getSku().getSkuGuid())) {
                    item.setColors(updateColors);
                }
            }
            notifyDataChanged();
        }

        /**
         * Carries the row type chosen when the item was made; getItemViewType returns its ordinal.
         */
        static class FaceContourSkuItem extends PaletteItem
        {
            final ViewType viewType;

            public FaceContourSkuItem(SkuItem2 sku, ViewType viewType)
            {
                super(sku);
                this.viewType = viewType;
            }
        }

        static class FaceContourSkuViewHolder extends PaletteViewHolder
        {
            /**
             * Two marker ids, so updateMarkerVisibility takes index 0 or 1.
             */
            private static final List<Integer> markerIds =
                    ImmutableList.of(
                            R.id.colorPickerAdjustMarkerIndex1,
                            R.id.colorPickerAdjustMarkerIndex2
                    );

            /**
             * Rebuilt by each bindColors call rather than once in the constructor.
             */
            private ColorChooser colorPanel;
            /**
             * Field initializers run after super(view) returns, so these lookups happen once the
             * base holder has been built.
             */
            private final TextView nameView = (TextView) findView(R.id.itemName);
            private View multiColorView = findView(R.id.paletteMultiColor);

            FaceContourSkuViewHolder(View view)
            {
                super(view);
            }

            /**
             * Empty text makes the name INVISIBLE, keeping its space; otherwise the text is set
             * and shown.
             */
            void setNameText(final CharSequence text)
            {
                if (TextUtils.isEmpty(text)) {
                    nameView.setVisibility(View.INVISIBLE);
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(text);
                }
            }

            void setNameVisibility(final int visibility)
            {
                if (nameView != null) { nameView.setVisibility(visibility); }
            }

            /**
             * index picks the marker slot and colorIndex the palette colour; the marker shows when
             * ColorPickerState reports that colour selected for this item guid and SKU guid, and
             * is INVISIBLE otherwise.
             */
            private void updateMarkerVisibility(int index, FaceContourSkuItem item, int colorIndex)
            {
                findView(markerIds.get(index)).setVisibility(
                        ColorPickerState.getInstance().isColorSelected(
                                item.getSku().getItemGuid(), item.getSku().getSkuGuid(), colorIndex)
                                ? View.VISIBLE : View.INVISIBLE);
            }

            /**
             * Creates a chooser with one default slot per colour, so colors.size() must not exceed
             * ColorChooser.defaultColors, since subList throws past the end. Both drawables come
             * from the shared FaceContourPaletteAdapter.bitmapCache.
             */
            void bindColors(List<ColorValues> colors)
            {
                colorPanel = new ColorChooser.Builder(multiColorView)
                        .setColors(ColorChooser.defaultColors.subList(0, colors.size()))
                        .setExtraColors(Collections.emptyList())
                        .setNormalDrawable(
                                new BitmapDrawable(Globals.getApplication().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                        .setShineDrawable(
                                new BitmapDrawable(Globals.getApplication().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                        .useDefaultLayout()
                        .build();
                // The multi-colour area is made visible on each bind.
                if (multiColorView != null) {
                    multiColorView.setVisibility(View.VISIBLE);
                }
                if (colorPanel != null) {
                    colorPanel.setColors(colors);
                    // A single colour hides the second chooser slot and the second marker.
                    if(colors.size() == 1) {
                        View colorView = colorPanel.getView();
                        colorView.findViewById(R.id.colorChooser2).setVisibility(View.GONE);
                        findView(R.id.colorPickerAdjustMarkerIndex2).setVisibility(View.GONE);
                    }
                }
            }

            /**
             * No-op: this holder gets colours only through bindColors.
             */
            @Override
            public void updateColors(List<ColorValues> updateColors) {}
        }

        /**
         * Ordinals NONE 0, PALETTE 1, SUB_PALETTE 2; getItemViewType returns these and the base
         * adapter receives the constants in this order.
         */
        enum ViewType implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    // Reads the static isVideoMode at the moment the holder is created.
                    return new FaceContourSkuViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    // PALETTE and SUB_PALETTE differ only in layout; both build a
                    // FaceContourSkuViewHolder.
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_live_face_contour, parent, false);
                    final FaceContourSkuViewHolder vh = new FaceContourSkuViewHolder(view);
                    return vh;
                }
            },
            SUB_PALETTE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_face_contour_sub_palette, parent, false);
                    final FaceContourSkuViewHolder vh = new FaceContourSkuViewHolder(view);
                    return vh;
                }
            }
        }
    }

    /**
     * Face contour without SKU grouping: row 0 is the none row and every other row is one
     * PerfectFaceContourItem drawn with two colour slots.
     */
    static final class FaceContourPerfectPaletteAdapter
            extends CameraPaletteAdapter
    {
        FaceContourPerfectPaletteAdapter(final Activity activity, final boolean isVideoMode)
        {
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);
        }

        /**
         * Returns item.getColors(), so for PerfectFaceContourItem rows the override that reads the
         * applied effect is what this returns.
         */
        @Override
        protected List<ColorValues> getItemColors(PaletteItem item)
        {
            return item.getColors();
        }

        @Override
        public PaletteItem createItem(SkuItem2 sku)
        {
            return new PerfectFaceContourItem(sku);
        }

        @Override
        public int getItemViewType(final int position)
        {
            // Only two view types: the none row, and PALETTE for everything else.
            ViewType viewType = isNoneItem(position) ? ViewType.NONE : ViewType.PALETTE;
            return viewType.ordinal();
        }

        static class PerfectFaceContourItem extends PaletteItem
        {
            public PerfectFaceContourItem(SkuItem2 sku)
            {
                super(sku);
            }

            /**
             * Returns the colours applied for FACE_CONTOUR when this SKU is the one selected in
             * ApplyEffectManager; guids compare case-insensitively, so selected id "abc" matches
             * SKU guid "ABC". No selection, another SKU, or a null or empty applied list gives the
             * stored colours instead. The applied list is returned read-only.
             */
            @Override
            public List<ColorValues> getColors()
            {
                String color = ApplyEffectManager.getInstance().getSelectedSkuId(BeautyMode.FACE_CONTOUR);
                SkuItem2 sku = getSku();

                if(TextUtils.isEmpty(color) || !sku.getSkuGuid().equalsIgnoreCase(color))
                    return super.getColors();

                List<ColorValues> colorValueses = ApplyEffectManager.getInstance().getColorList(BeautyMode.FACE_CONTOUR);
                if (colorValueses == null || colorValueses .isEmpty())
                    return super.getColors();

                return Collections.unmodifiableList(colorValueses);
            }
        }

        /**
         * Same lookup as FaceContourSkuPaletteAdapter.buildColorSubItems: no selection gives an
         * empty list, and no stored names gives the unit's default patterns.
         */
        @Override
        public List<PatternSku> buildColorSubItems(final SkuUnit2 unit)
        {
            int paletteSelected = getSelectedSkuIndex();
            if (paletteSelected == -1) {
                return Collections.emptyList();
            }
            List<PatternSku> patterns = new ArrayList<>();
            int patternPosition = (unit.getItemSubTypes().contains(ItemSubType.HIGHLIGHT) ?
                    TemplateConsts.PatternPosition.HIGHLIGHT :
                    TemplateConsts.PatternPosition.CONTOUR).getValue();
            int bothPosition = TemplateConsts.PatternPosition.getBetween(
                    TemplateConsts.PatternPosition.CONTOUR,
                    TemplateConsts.PatternPosition.HIGHLIGHT);
            List<Integer> positionList = Arrays.asList(patternPosition, bothPosition);
            List<String> nameList = (List<String>) PanelDataCenter.queryPatterns(
                    ((PrimitiveColorPalette) getItem(paletteSelected).getSku().getPalette()).getGuid(),
                    getItem(paletteSelected).getSku().getPatternGuid(),
                    positionList,
                    null).getNames();
            if (! CollectionUtils.isEmpty(nameList)) {
                for (String name : nameList) {
                    patterns.add(new PatternSku(unit.getSkuType(), name));
                }
            }

            if(patterns.isEmpty()){
                return  unit.getDefaultPatterns();
            }
            return patterns;
        }

        /**
         * Used as is for the none row; the colour subclass holds the chooser.
         */
        static class PerfectFaceContourViewHolder extends PaletteViewHolder
        {
            PerfectFaceContourViewHolder(View view)
            {
                super(view);
            }

            static final class PerfectFaceContourColorHolder extends PerfectFaceContourViewHolder
            {
                private final ColorChooser colorPanel;

                PerfectFaceContourColorHolder(View view) {
                    super(view);
                    // Built once per holder with two default slots; later colours arrive through
                    // updateColors.
                    colorPanel = new ColorChooser.Builder(view)
                            .setColors(ColorChooser.defaultColors.subList(0, 2))
                            .setExtraColors(Collections.emptyList())
                            .useDefaultLayout()
                            .setNormalDrawable(
                                    new BitmapDrawable(Globals.getApplication().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                            .setShineDrawable(
                                    new BitmapDrawable(Globals.getApplication().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                            .build();
                    // INVISIBLE hides the close icon but keeps its space in the layout.
                    findView(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
                }

                /**
                 * Also makes the row visible each time colours are set.
                 */
                @Override
                public void updateColors(List<ColorValues> colorValues) {
                    colorPanel.setColors(colorValues);
                    this.itemView.setVisibility(View.VISIBLE);
                }
            }
        }

        private static enum ViewType implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new PerfectFaceContourViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new PerfectFaceContourViewHolder.PerfectFaceContourColorHolder(inflater.inflate(R.layout.item_live_palette_color_previewer_two_color, parent, false));
                }
            }
        }
    }

    /**
     * Eye shadow palettes in SKU mode: row 0 is the none row, then a PALETTE header per distinct
     * SKU guid followed by sub rows whose view type follows how many colours each SKU shows, one
     * to five. It also maps between a header and its rows when resolving holders, which relies on
     * setRecyclerView having been called.
     */
    static final class EyeShadowSkuPaletteAdapter
            extends CameraPaletteAdapter
    {
        /**
         * A weak reference, so the adapter does not keep the RecyclerView reachable; it is only
         * assigned in setRecyclerView.
         */
        private WeakReference<RecyclerView> viewHolderRecycler;

        /**
         * As in the face contour adapter, any single item becomes a sub row, sized by its colour
         * count.
         */
        @Override
        public PaletteItem createItem(SkuItem2 sku)
        {
            return createSubPaletteItem(sku);
        }

        EyeShadowSkuPaletteAdapter(final Activity activity, final boolean isVideoMode)
        {
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);
        }

        @Override
        boolean isSkuMode()
        {
            return true;
        }

        /**
         * Built by hand as in the face contour adapter, so itemsChangedCallback is not run.
         * Example: A1 and A2 with guid A and B1 with guid B give [none, PALETTE(A1), sub(A1),
         * sub(A2), PALETTE(B1), sub(B1)].
         */
        @Override
        public void updateItems(final Iterable<SkuItem2> skuItems)
        {
            final List<PaletteItem> result = new ArrayList<>();
            final Collection<String> ids = new ArrayList<>();
            result.add(categoryChanged);
            // One palette header per SKU, followed by each of its sub-palettes.
            for (SkuItem2 sku : skuItems) {
                if (! ids.contains(sku.getSkuGuid())) {
                    result.add(new EyeShadowSkuItem(sku, ViewType.PALETTE));
                    ids.add(sku.getSkuGuid());
                }
                result.add(createSubPaletteItem(sku));
            }
            setItems(result);
        }

        /**
         * Counts the colours the row will show. With a pattern guid it is the smaller of the index
         * count and the palette's colour count; example: indices [0, 2, 3] on a five-colour
         * palette give 3 and SUB_PALETTE_COLOR_3. Without a pattern it is the palette's colour
         * count.
         */
        protected EyeShadowSkuItem createSubPaletteItem(final SkuItem2 sku)
        {
            ViewType viewType;
            int count;
            if(!TextUtils.isEmpty(sku.getPatternGuid())) {
                // The SKU's palette must be a PrimitiveColorPalette for these casts.
                count = Math.min(sku.getColorIndices().size(), ((PrimitiveColorPalette) sku.getPalette()).getColorCount());
            } else {
                count = ((PrimitiveColorPalette) sku.getPalette()).getColorCount();
            }

            switch (count) {
                case 1:
                    viewType = ViewType.SUB_PALETTE_COLOR_1;
                    break;
                case 2:
                    viewType = ViewType.SUB_PALETTE_COLOR_2;
                    break;
                case 3:
                    viewType = ViewType.SUB_PALETTE_COLOR_3;
                    break;
                case 4:
                    viewType = ViewType.SUB_PALETTE_COLOR_4;
                    break;
                case 5:
                    viewType = ViewType.SUB_PALETTE_COLOR_5;
                    break;
                // Zero colours or more than five fall back to NONE, so such a row is drawn with
                // the none layout.
                default:
                    viewType = ViewType.NONE;
                    break;
            }
            return new EyeShadowSkuItem(sku, viewType);
        }

        @Override
        public int getItemViewType(final int position)
        {
            // 0 is NONE item. Others start from 1.
            if (isNoneItem(position)) {
                return ViewType.NONE.ordinal();
            }

            // Every row after the none row is an EyeShadowSkuItem, built in updateItems or
            // createItem.
            EyeShadowSkuItem item = (EyeShadowSkuItem) getItem(position);
            return item.viewType.ordinal();
        }

        /**
         * Compares the argument with each row's getSkuGuid() and returns the first match, which in
         * lists from updateItems is the guid's header; -1 when no row has it.
         */
        int indexOfSkuName(String skuName)
        {
            for (PaletteItem element : items) {
                if (element.getSku().getSkuGuid().equals(skuName)) {
                    return items.indexOf(element);
                }
            }
            return -1;
        }

        /**
         * Sets the colours of every sub row whose SKU guid equals skuName, whatever its colour
         * count; PALETTE headers and NONE-typed rows of that guid keep theirs. One
         * notifyDataChanged covers the whole scan.
         */
        void updateColorsBySkuName(List<ColorValues> list, String skuName)
        {
            for(int i = 0; i < getItemCount(); i++)
            {
                EyeShadowSkuItem item = (EyeShadowSkuItem)getItem(i);
                if (skuName.equals(item.getSku().getSkuGuid()) && (item.viewType == ViewType.SUB_PALETTE_COLOR_1 ||
                        item.viewType == ViewType.SUB_PALETTE_COLOR_2 ||
                        item.viewType == ViewType.SUB_PALETTE_COLOR_3 ||
                        item.viewType == ViewType.SUB_PALETTE_COLOR_4 ||
                        item.viewType == ViewType.SUB_PALETTE_COLOR_5)) {
                    item.setColors(list);
                }
            }
            notifyDataChanged();
        }

        @Override
        public void onBindItem(final PaletteViewHolder holder, final int position)
        {
            super.onBindItem(holder, position);
            // Unlike the face contour adapter, isSelected drives both activation and the name
            // rule.
            boolean isSelectByUser = isSelected(position);
            holder.itemView.setActivated(isSelectByUser);

            EyeShadowSkuItem item = (EyeShadowSkuItem) getItem(position);
            boolean hasName = item.getSku().isColorAdjustable() || item.getSku().isIntensityAdjustable() || item.getSku().isPatternAdjustable();
            hasName = QuickLaunchPreferenceHelper.QuickLaunchSettings.isQuickLaunchEnabled()
                    ? hasName & ConsultationModeUnit.getInstance().isPreviewMode()
                    : hasName;

            // NONE and PALETTE create EyeShadowSkuViewHolder and the sub types its multi-colour
            // subclass, so the cast holds; on the base holder the colour, marker and divider calls
            // do nothing.
            EyeShadowSkuViewHolder eyeShadowViewHolder = (EyeShadowSkuViewHolder) holder;
            // Full colours first; sub rows rebind below with the indexed ones.
            eyeShadowViewHolder.bindColors(EyeShadowPaletteAdapter.getColors(item));
            // A palette header stands for its SKU: it shows the SKU's name.
            String name = item.viewType == ViewType.PALETTE ? item.getSkuItem().getMetadata().getName() : EyeShadowPaletteAdapter.getName(item);
            eyeShadowViewHolder.setNameText(name);
            // An empty name, or an adjustable SKU on the selected row, hides the name with GONE.
            eyeShadowViewHolder.setNameVisibility(
                    TextUtils.isEmpty(name) || (isSelectByUser && hasName) ?
                            View.GONE : View.VISIBLE);

            // Header and none-typed rows need only the name.
            if (item.viewType == ViewType.NONE ||
                    item.viewType == ViewType.PALETTE) return;
            List<Integer> idList = item.getSku().getColorIndices();
            List<ColorValues> subList;
            // Without indices every colour is shown and marker i reflects colour i.
            if (CollectionUtils.isEmpty(idList)) {
                subList = item.getColors();
                for (int i = 0; i < subList.size(); i++) {
                    eyeShadowViewHolder.updateMarkerVisibility(i, item, i);
                }
            } else {
                subList = new ArrayList<>();
                for (int i = 0; i < idList.size(); i++) {
                    int sourceIndex = idList.get(i);
                    // Indices past the colour list are skipped, leaving their marker untouched.
                    // Example: three colours and indices [0, 4, 2] give [c0, c2]; marker 0 follows
                    // colour 0, marker 2 follows colour 2 and marker 1 is not changed.
                    if (sourceIndex < item.getColors().size()) {
                        subList.add(item.getColors().get(sourceIndex));
                        eyeShadowViewHolder.updateMarkerVisibility(i, item, sourceIndex);
                    }
                }
            }

            eyeShadowViewHolder.bindColors(subList);
            // The gap shows only on the last sub row before the next header; the final row of the
            // list has no next row and gets false.
            eyeShadowViewHolder.setDividerVisibility(
                    position + 1 < getItemCount() &&
                    ((EyeShadowSkuItem)getItem(position + 1)).viewType == ViewType.PALETTE ?
                            true : false);
        }

        public static final class EyeShadowSkuItem extends PaletteItem
        {
            private final ViewType viewType;

            public EyeShadowSkuItem(SkuItem2 sku, ViewType viewType)
            {
                super(sku);
                this.viewType = viewType;
            }
        }

        /**
         * Holder for the none and header rows: it handles the name, and its colour, marker and
         * divider hooks do nothing until EyeShadowSkuMultiColorHolder overrides them.
         */
        static class EyeShadowSkuViewHolder extends PaletteViewHolder
        {
            private final TextView nameView = (TextView) findView(R.id.itemName);

            EyeShadowSkuViewHolder(View view)
            {
                super(view);
            }

            void setNameText(final CharSequence text)
            {
                if (TextUtils.isEmpty(text)) {
                    nameView.setVisibility(View.INVISIBLE);
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(text);
                }
            }

            void setNameVisibility(final int visibility)
            {
                if (nameView != null) { nameView.setVisibility(visibility); }
            }

            void updateMarkerVisibility(int index, EyeShadowSkuItem item, int colorIndex) {}

            void bindColors(List<ColorValues> colors) {}

            @Override
            public void updateColors(List<ColorValues> updateColors) {

            }

            void setDividerVisibility(boolean isNormalPaletteNext) {}
        }

        public static class EyeShadowSkuMultiColorHolder extends EyeShadowSkuViewHolder
        {
            /**
             * Five marker ids, one per colour slot; updateMarkerVisibility takes index 0 to 4.
             */
            private static final List<Integer> markerIds =
                    ImmutableList.of(
                            R.id.colorPickerAdjustMarker1,
                            R.id.colorPickerAdjustMarker2,
                            R.id.colorPickerAdjustMarker3,
                            R.id.colorPickerAdjustMarker4,
                            R.id.colorPickerAdjustMarker5
                    );
            /**
             * Always five slots, whichever of the one- to five-colour layouts the holder was
             * inflated from.
             */
            private final List<EyeShadowPaletteAdapter.EyeShadowColorSlot> colorItems;
            private final View gapView;

            EyeShadowSkuMultiColorHolder(View view)
            {
                super(view);
                colorItems = ImmutableList.of(
                        new EyeShadowPaletteAdapter.EyeShadowColorSlot(view.findViewById(R.id.color1)),
                        new EyeShadowPaletteAdapter.EyeShadowColorSlot(view.findViewById(R.id.color2)),
                        new EyeShadowPaletteAdapter.EyeShadowColorSlot(view.findViewById(R.id.color3)),
                        new EyeShadowPaletteAdapter.EyeShadowColorSlot(view.findViewById(R.id.color4)),
                        new EyeShadowPaletteAdapter.EyeShadowColorSlot(view.findViewById(R.id.color5))
                );
                // The gap view that setDividerVisibility shows or collapses.
                gapView = findView(R.id.color_gap);
            }

            @Override
            void updateMarkerVisibility(int index, EyeShadowSkuItem item, int colorIndex)
            {
                ViewGroupHelper.findViewHelper(itemView, markerIds.get(index))
                        .setVisibility(
                                ColorPickerState.getInstance().isColorSelected(
                                        item.getSku().getItemGuid(), item.getSku().getSkuGuid(), colorIndex)
                                        ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            void bindColors(List<ColorValues> colors)
            {
                // An empty list returns early, so the slots keep the previous bind's colours.
                if (CollectionUtils.isEmpty(colors)) return;
                // Fills the first min(5, colours) slots; extra colours are ignored and the
                // remaining slots keep their old state. Example: three colours set slots 0 to 2
                // only.
                for (int i = 0; i < colorItems.size(); i++) {
                    if (i < colors.size()) {
                        ColorValues values = colors.get(i);
                        EyeShadowPaletteAdapter.EyeShadowColorSlot holder = colorItems.get(i);
                        holder.colorPanel.setColor(values.getColor());
                        // A shine colour shows the shine view and hides the normal one; otherwise
                        // the reverse.
                        holder.normalView.setVisibility(values.isShine() ? View.INVISIBLE : View.VISIBLE);
                        holder.shineView.setVisibility(values.isShine() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            @Override
            void setDividerVisibility(boolean isNormalPaletteNext) {
                // GONE removes the gap's space entirely when no header follows.
                gapView.setVisibility(isNormalPaletteNext ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Ordinals NONE 0, PALETTE 1, then SUB_PALETTE_COLOR_1 to SUB_PALETTE_COLOR_5 at 2 to 6,
         * so a sub row showing n colours has view type n + 1.
         */
        enum ViewType implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new EyeShadowSkuViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    // In video consultation the header's name and border get alternative
                    // backgrounds; the layout is the same either way.
                    if (VideoConsultationUtility.isVideoConsultation()) {
                        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_eye_shadow, parent, false);
                        view.findViewById(R.id.itemName).setBackgroundResource(R.drawable.item_text_background_rounded_sku_ba);
                        view.findViewById(R.id.item_border).setBackgroundResource(R.drawable.eye_shadow_item_border_sku_ba);
                        final EyeShadowSkuViewHolder vh = new EyeShadowSkuViewHolder(view);
                        return vh;
                    } else {
                        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_eye_shadow, parent, false);
                        final EyeShadowSkuViewHolder vh = new EyeShadowSkuViewHolder(view);
                        return vh;
                    }
                }
            },
            /**
             * Each sub type inflates the layout for its colour count but uses the same
             * multi-colour holder.
             */
            SUB_PALETTE_COLOR_1 {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_1_color, parent, false);
                    final EyeShadowSkuMultiColorHolder vh = new EyeShadowSkuMultiColorHolder(view);
                    return vh;
                }
            },
            SUB_PALETTE_COLOR_2 {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_2_color, parent, false);
                    final EyeShadowSkuMultiColorHolder vh = new EyeShadowSkuMultiColorHolder(view);
                    return vh;
                }
            },
            SUB_PALETTE_COLOR_3 {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_3_color, parent, false);
                    final EyeShadowSkuMultiColorHolder vh = new EyeShadowSkuMultiColorHolder(view);
                    return vh;
                }
            },
            SUB_PALETTE_COLOR_4 {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_4_color, parent, false);
                    final EyeShadowSkuMultiColorHolder vh = new EyeShadowSkuMultiColorHolder(view);
                    return vh;
                }
            },
            SUB_PALETTE_COLOR_5 {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_5_color, parent, false);
                    final EyeShadowSkuMultiColorHolder vh = new EyeShadowSkuMultiColorHolder(view);
                    return vh;
                }
            }
        }

        // A palette header resolves to the holder of the sub-palette right after it.
        @Override
        protected GridHolder resolveHolderForPalette(Activity context,
                                                     GridItem item,
                                                     GridHolder holderOfTheItem)
        {
            // When the holder's view type equals the PALETTE ordinal, the row right after the header is
            // used. If the guid is not found, selected is -1 and subIndex becomes 0, the none row.
            if (holderOfTheItem.getItemViewType() == ViewType.PALETTE.ordinal()) {
                int selected = indexOfSkuName(item.getSkuGuid());
                // Example: a header at index 4 maps to index 5, its first sub row.
                int subIndex = selected + 1;

                // viewHolderRecycler is assigned only by setRecyclerView, so that call must come
                // first; a cleared reference leaves the passed holder in place.
                RecyclerView recyclerView = viewHolderRecycler.get();
                if (recyclerView != null) {
                    // The list is scrolled to subIndex before recyclerView.findViewHolderForAdapterPosition(subIndex) is read,
                    // and that result replaces the holder passed in.
                    ItemScroller.scrollTo(recyclerView, subIndex);
                    holderOfTheItem = (GridHolder) recyclerView.findViewHolderForAdapterPosition(subIndex);
                }
            }
            return holderOfTheItem;
        }

        // A sub-palette resolves to the holder of its palette header.
        @Override
        protected GridHolder resolveHolderForSubPalette(Activity context,
                                                        GridItem item,
                                                        GridHolder holderOfTheItem)
        {
            // Header holders are returned unchanged; any other holder is swapped for the holder at
            // the first row with the item's guid, the header in lists built by updateItems. An
            // unknown guid or a cleared RecyclerView leaves the passed holder.
            if (holderOfTheItem.getItemViewType() != ViewType.PALETTE.ordinal()) {
                int selected = indexOfSkuName(item.getSkuGuid());
                RecyclerView recyclerView = viewHolderRecycler.get();
                if (selected != -1 && recyclerView != null) {
                    ItemScroller.scrollTo(viewHolderRecycler.get(), selected);
                    holderOfTheItem = (GridHolder) recyclerView.findViewHolderForAdapterPosition(selected);
                }
            }
            return holderOfTheItem;
        }

        @Override
        public void setRecyclerView(RecyclerView recyclerView)
        {
            // Keeps only a weak reference to the list the adapter is shown in.
            this.viewHolderRecycler = new WeakReference<RecyclerView>(recyclerView);
        }
    }

    /**
     * Eye shadow without SKU grouping: the none row, then one multi-colour PALETTE row per SKU,
     * with pattern SKUs showing only their indexed colours.
     */
    static final class EyeShadowPerfectPaletteAdapter extends CameraPaletteAdapter
    {
        EyeShadowPerfectPaletteAdapter(final Activity activity, final boolean isVideoMode)
        {
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);
        }

        @Override
        public void onBindItem(final PaletteViewHolder holder, final int position)
        {
            super.onBindItem(holder, position);
            List<ColorValues> subList;

            // With a pattern guid only the indexed colours are shown, skipping indices past the
            // end. Example: colours [c0..c4] and indices [1, 3] give [c1, c3].
            if(!TextUtils.isEmpty(getItem(position).getSku().getPatternGuid())) {
                List<ColorValues> temp = getItem(position).getColors();
                List<Integer> idList = getItem(position).getSku().getColorIndices();
                subList = new ArrayList<>();

                for(int i = 0; i < idList.size(); i++) {
                    if (idList.get(i) < temp.size()) {
                        subList.add(temp.get(idList.get(i)));
                    }
                }
            } else {
                // Without a pattern every colour is shown.
                subList = getItem(position).getColors();
            }

            // The NONE holder has a no-op bindColors; the PALETTE holder passes the colours to its
            // chooser.
            EyeShadowPerfectViewHolder eyeShadowViewHolder = (EyeShadowPerfectViewHolder) holder;
            eyeShadowViewHolder.bindColors(subList);
        }

        @Override
        public PaletteItem createItem(SkuItem2 sku)
        {
            return new EyeShadowPerfectItem(sku);
        }

        @Override
        public int getItemViewType(final int position)
        {
            ViewType viewType = isNoneItem(position) ? ViewType.NONE : ViewType.PALETTE;
            return viewType.ordinal();
        }

        static class EyeShadowPerfectItem extends PaletteItem
        {
            public EyeShadowPerfectItem(SkuItem2 sku)
            {
                super(sku);
            }

            /**
             * For the SKU currently applied for EYE_SHADOW, with guids compared
             * case-insensitively, returns the applied colours; other SKUs, or no selection, get
             * the stored ones.
             */
            @Override
            public List<ColorValues> getColors()
            {
                String color = ApplyEffectManager.getInstance().getSelectedSkuId(BeautyMode.EYE_SHADOW);
                SkuItem2 sku = getSku();

                if(TextUtils.isEmpty(color) || !sku.getSkuGuid().equalsIgnoreCase(color))
                    return super.getColors();

                List<ColorValues> colorValueses = ApplyEffectManager.getInstance().getColorList(BeautyMode.EYE_SHADOW);
                // Pattern SKUs hold applied colours in index order, so each is written back at its
                // palette position in a copy of the stored list. Example: stored [s0..s4], indices
                // [1, 3], applied [a0, a1] give [s0, a0, s2, a1, s4]. Indices past the stored
                // list, or past the applied list, are skipped.
                if (!TextUtils.isEmpty(sku.getPatternGuid())) {
                    List<ColorValues> origin = new ArrayList<>(super.getColors());
                    List<Integer> idList = sku.getColorIndices();
                    for (int i = 0; i < idList.size(); i++) {
                        if (idList.get(i) < origin.size() && i < colorValueses.size()) {
                            origin.set(idList.get(i), colorValueses.get(i));
                        }
                    }
                    colorValueses = origin;
                }
                // The resulting list is stored into the SKU's own palette object.
                PrimitiveColorPalette data = (PrimitiveColorPalette) sku.getPalette();
                data.setColors(colorValueses);
                // An empty result falls back to super.getColors(); otherwise the list is returned
                // read-only.
                if (CollectionUtils.isEmpty(colorValueses))
                    return super.getColors();

                return Collections.unmodifiableList(colorValueses);
            }
        }

        static class EyeShadowPerfectViewHolder extends PaletteViewHolder
        {
            EyeShadowPerfectViewHolder(View view)
            {
                super(view);
            }

            /**
             * No-op for the none row; EyeShadowPerfectMultiColorHolder overrides it.
             */
            void bindColors(List<ColorValues> colors) {}

            static final class EyeShadowPerfectMultiColorHolder extends EyeShadowPerfectViewHolder
            {
                /**
                 * Static, so all multi-colour holders share one bitmap cache keyed by drawable
                 * resource id.
                 */
                private static final ObjectCache<Integer> cache = new ObjectCache<Integer>(64) {
                    @Override
                    protected Bitmap create(Integer id)
                    {
                        // Tries the cache's own creation first, then decodes the resource
                        // directly, and as a last resort returns a 1x1 ARGB_8888 bitmap, so the
                        // BitmapDrawables below always get a bitmap.
                        final Bitmap bmp = super.create(id);
                        if (Bitmaps.isValid(bmp)) {
                            return bmp;
                        }
                        final Bitmap fallback = BitmapFactory.decodeResource(Globals.getApplication().getResources(), id);
                        if (Bitmaps.isValid(fallback)) {
                            return fallback;
                        }
                        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                };

                private final ColorChooser colorPanel;

                EyeShadowPerfectMultiColorHolder(View view) {
                    super(view);
                    // Built once with five default slots; bindColors only swaps the colours.
                    colorPanel = new ColorChooser.Builder(view)
                            .setColors(ColorChooser.defaultColors.subList(0, 5))
                            .setExtraColors(Collections.emptyList())
                            .useDefaultLayout()
                            .setNormalDrawable(
                                    new BitmapDrawable(Globals.getApplication().getResources(), cache.get(R.drawable.colorbtn_eyeshadow_color)))
                            .setShineDrawable(
                                    new BitmapDrawable(Globals.getApplication().getResources(), cache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                            .build();
                    // INVISIBLE hides the close icon but keeps its space.
                    findView(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
                }

                @Override
                void bindColors(List<ColorValues> colors) {
                    colorPanel.setColors(colors);
                }

                /**
                 * No-op: colours arrive through bindColors.
                 */
                @Override
                public void updateColors(List<ColorValues> updateColors) {

                }

            }
        }

        private static enum ViewType implements ViewTypeFactory<PaletteViewHolder> {
            NONE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    return new EyeShadowPerfectViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE {
                public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new EyeShadowPerfectViewHolder.EyeShadowPerfectMultiColorHolder(inflater.inflate(R.layout.item_live_palette_color_previewer_multi_color, parent, false));
                }
            }
        }
    }

    /**
     * Eyelash rows: the none row and one named PALETTE row per item, with no colour binding.
     */
    static class EyelashesAdapter extends CameraPaletteAdapter {

        EyelashesAdapter(final Activity activity, final boolean isVideoMode)
        {
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);

        }

        @Override
        public int getItemViewType(int position)
        {
            return (isNoneItem(position) ? EyelashesAdapter.ViewType.NONE : EyelashesAdapter.ViewType.PALETTE).ordinal();
        }

        @Override
        public void onBindItem(final PaletteViewHolder holder, final int position)
        {
            super.onBindItem(holder, position);
            // Both factories create EyelashViewHolder, so the cast holds for every row.
            EyelashViewHolder vh = (EyelashViewHolder) holder;
            vh.bindItem(getItem(position));
        }

        static class EyelashViewHolder extends PaletteViewHolder {

            /**
             * Field initializers run after super(view), so the constructor body below can already
             * use closeIcon.
             */
            private final TextView nameView = (TextView) findView(R.id.panel_beautify_template_name);
            private final View closeIcon = findView(R.id.panel_beautify_template_close_icon);
            private final View newIcon;

            EyelashViewHolder(View view)
            {
                super(view);
                // The close and new icons are hidden once at creation; binding never touches them.
                closeIcon.setVisibility(View.GONE);
                newIcon = findView(R.id.panel_beautify_template_new_icon);
                newIcon.setVisibility(View.GONE);
            }

            void setNameText(final CharSequence text)
            {
                nameView.setText(text);
            }

            final void setNameVisibility(final int visibility)
            {
                if (nameView != null) { nameView.setVisibility(visibility); }
            }

            /**
             * The shown text ends up as item.getDisplayName(); an empty display name hides the
             * name view with GONE.
             */
            void bindItem(final PaletteItem item)
            {
                setNameText(LiveEyelashesPaletteAdapter.loadTemplateForSku(item.getSku()).getName());
                setNameText(item.getDisplayName());
                setNameVisibility(TextUtils.isEmpty(item.getDisplayName()) ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Factories declare EyelashViewHolder as the return type, narrowing the interface's
         * PaletteViewHolder.
         */
        public enum ViewType implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE {
                public EyelashesAdapter.EyelashViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new EyelashesAdapter.EyelashViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            PALETTE {
                public EyelashesAdapter.EyelashViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new EyelashesAdapter.EyelashViewHolder(inflater.inflate(R.layout.item_template_eyelash_sku, parent, false));
                }
            }
        }
    }

    /**
     * Hair dye rows: the none row, single-colour rows showing a texture loaded by Glide, and
     * two-colour rows whose combined drawable is prepared on a background executor through RxJava.
     * Pending two-colour work is tracked both in the row view's tag and in the adapter's
     * CompositeDisposable.
     */
    static class LiveHairPaletteAdapter extends CameraPaletteAdapter
    {
        /**
         * Holds the subscription of each two-colour bind; TwoColorHairViewHolder adds the new one
         * and deletes the previous one from here.
         */
        private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

        LiveHairPaletteAdapter(final Activity activity, final boolean isVideoMode)
        {
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);
        }

        @SuppressLint("CheckResult")
        @Override
        public void updateItems(final Iterable<SkuItem2> sku)
        {
            // Items come from the base buildItems, whose first entry is then replaced by
            // categoryChanged as the none row; set(0) needs that list to be non-empty.
            // itemsChangedCallback is not run.
            final List<PaletteItem> itemList = buildItems(sku);
            itemList.set(0, categoryChanged);
            setItems(itemList);
        }

        @Override
        public int getItemViewType(final int position)
        {
            if(isNoneItem(position))
                return ViewType.NONE.ordinal();

            // Exactly two colours give TWO_COLORS; any other count, one or three for instance,
            // gives COLOR.
            return (isTwoColorItem(position) ? ViewType.TWO_COLORS : ViewType.COLOR).ordinal();
        }

        @Override
        public void onBindItem(final PaletteViewHolder holder, final int position)
        {
            super.onBindItem(holder, position);
            // Recycled two-colour holders first dispose the previous row's pending drawable work
            // and clear its background, so the old drawable cannot land on the new row.
            if (getItemViewType(position) == ViewType.TWO_COLORS.ordinal()) {
                LiveHairViewHolder vh = (LiveHairViewHolder) holder;
                vh.recycle();
                vh.bindColors(this, getItem(position).getColors());
            } else {
                LiveHairViewHolder vh = (LiveHairViewHolder) holder;
                // Other rows go through bindItem: the texture load for COLOR, nothing for the none
                // holder.
                vh.bindItem(this, getItem(position));
            }
        }

        private boolean isTwoColorItem(final int position)
        {
            return getItem(position).getColorCount() == 2;
        }

        /**
         * Base for every hair holder: it rotates the row to match the grid orientation, and its
         * three hooks do nothing unless a subclass overrides them.
         */
        static class LiveHairViewHolder extends PaletteViewHolder
        {
            public LiveHairViewHolder(final View view)
            {
                super(view);

                // Orientation 1 rotates by 90 degrees, 3 by 270, and any other value leaves the
                // row unrotated.
                if (1 == GridAdapter.getOrientation()) {
                    view.setRotation(90.0f);
                } else if (3 == GridAdapter.getOrientation()) {
                    view.setRotation(270.0f);
                } else {
                    view.setRotation(0.0f);
                }
            }

            void bindItem(CameraPaletteAdapter adapter, final PaletteItem item)
            {}

            void bindColors(LiveHairPaletteAdapter adapter, final List<ColorValues> list)
            {}

            void recycle()
            {}

            private static class ColorHairViewHolder extends LiveHairViewHolder {
                final ImageView colorTexture;


                public ColorHairViewHolder(final View view)
                {
                    super(view);
                    colorTexture = (ImageView) view.findViewById(R.id.colorItemColorTexture);
                }

                @Override
                void bindItem(CameraPaletteAdapter adapter, final PaletteItem item)
                {
                    // Cleared first, so a recycled view never keeps the previous texture,
                    // including when the SKU has no colours.
                    colorTexture.setImageBitmap(null);
                    if (item.getSku().getColorValues().isEmpty()) {
                        return;
                    }
                    // Only the first colour's texture is shown, loaded by Glide with a cross-fade.
                    final ColorValues color = (ColorValues) item.getSku().getColorValues().get(0);
                    Glide.with(adapter.getContext())
                            .load(ImagePathResolver.resolve(color.getTextureFolder(), color.getTextureName()))
                            .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                            .into(colorTexture);
                }
            }



            private static class TwoColorHairViewHolder extends LiveHairViewHolder
            {
                /**
                 * Static: every two-colour holder shares one scheduler over the executor below.
                 */
                private static final io.reactivex.Scheduler scheduler = io.reactivex.schedulers.Schedulers.from(createExecutor());

                private final View twoColorView;

                TwoColorHairViewHolder(View view)
                {
                    super(view);
                    twoColorView = findView(R.id.twoColorView);
                }

                private static Executor createExecutor()
                {
                    // Example: 4 processors give 7 core and 7 maximum threads, and 1 processor
                    // gives 1. With an unbounded queue, tasks beyond that wait in the queue.
                    final int n = Runtime.getRuntime().availableProcessors() * 2 - 1;
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(n, n, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory() {
                        @Override
                        protected String getNamePrefix()
                        { return "LiveHairDyeSkuSetDrawableExecutor#"; }
                    });
                    // Lets even core threads stop after 10 idle seconds, so the pool holds no
                    // threads while unused.
                    executor.allowCoreThreadTimeOut(true);
                    return executor;
                }

                @Override
                void recycle()
                {
                    // The tag holds the last bind's Disposable; disposing it triggers doOnDispose,
                    // which cancels the FutureTask and interrupts its thread if it is running.
                    Object task = twoColorView.getTag(R.id.LiveHairDyeSkuSetDrawableTask);
                    if (task != null) {
                        ((io.reactivex.disposables.Disposable) task).dispose();
                    }
                    // The background is cleared so the row shows nothing until the new drawable
                    // arrives.
                    twoColorView.setBackground(null);
                }

                @Override
                void bindColors(LiveHairPaletteAdapter adapter, final List<ColorValues> colors)
                {
                    // Wrapping the work in a FutureTask lets cancel(true) interrupt the worker,
                    // which DyeDrawableTask checks between decodes.
                    FutureTask<Optional<HairDyeDrawables>> task = new FutureTask<>(new DyeDrawableTask(colors));
                    // The drawable is prepared off the main thread; disposing the subscription cancels the task.
                    io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.fromCallable((Callable<Optional<HairDyeDrawables>>) () -> runDrawableTask(task))
                            .subscribeOn(scheduler)
                            .filter((io.reactivex.functions.Predicate<Optional<HairDyeDrawables>>) Optional::isPresent)
                            .map(Optional::get)
                            .doOnDispose(() -> cancelTask(task))
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe((io.reactivex.functions.Consumer<HairDyeDrawables>) twoColorView::setBackground,
                                    (io.reactivex.functions.Consumer<Throwable>) e -> logPrepareFailure(task, e));
                    // The previous bind's subscription leaves the composite before it is replaced.
                    Object previous = twoColorView.getTag(R.id.LiveHairDyeSkuSetDrawableTask);
                    // delete removes without disposing; when called from onBindItem, recycle has
                    // already disposed it.
                    if (previous != null) {
                        adapter.disposables.delete((io.reactivex.disposables.Disposable) previous);
                    }
                    // The tag lets recycle and the next bind find this subscription.
                    twoColorView.setTag(R.id.LiveHairDyeSkuSetDrawableTask, disposable);
                    adapter.disposables.add(disposable);
                }

                /**
                 * Runs the task on the scheduler thread. A cancelled task yields absent, which the
                 * filter drops so nothing is emitted; otherwise get() returns the result or throws
                 * an ExecutionException carrying the task's failure, which reaches the error
                 * consumer.
                 */
                private static Optional<HairDyeDrawables> runDrawableTask(FutureTask<Optional<HairDyeDrawables>> task) throws Exception
                {
                    task.run();
                    if (task.isCancelled()) {
                        return Optional.absent();
                    }

                    return task.get();
                }

                private static void cancelTask(FutureTask<Optional<HairDyeDrawables>> task) throws Exception
                {
                    // cancel(true) interrupts the running thread, if any, and FutureTask.run does
                    // nothing once the task is cancelled.
                    task.cancel(true);
                }

                private static void logPrepareFailure(FutureTask<Optional<HairDyeDrawables>> task,
                                                      Throwable e) throws Exception
                {
                    // Only failures of tasks that were not cancelled are logged.
                    if (!task.isCancelled()) {
                        Log.e("LiveHairPaletteAdapter", "Prepare drawable failed", e);
                    }
                }

                private static final class DyeDrawableTask implements Callable<Optional<HairDyeDrawables>> {
                    private final List<ColorValues> colors;

                    DyeDrawableTask(List<ColorValues> colors)
                    {
                        this.colors = colors;
                    }

                    @Override
                    public Optional<HairDyeDrawables> call() throws Exception
                    {
                        // Interruption is checked before and after each decode, so a cancelled
                        // bind stops between steps with InterruptedException.
                        checkInterrupted();
                        // No colours gives absent, which emits nothing.
                        if (CollectionUtils.isEmpty(colors)) {
                            Log.d("LiveHairPaletteAdapter", "No color can be used.");
                            return Optional.absent();
                        }
                        // Colours 0 and 1 are decoded from files that ImagePathResolver resolves
                        // from each colour's texture folder and name.
                        Bitmap bitmap1 = BitmapFactory.decodeFile(ImagePathResolver.resolve(colors.get(0).getTextureFolder(), colors.get(0).getTextureName()));
                        checkInterrupted();
                        Bitmap bitmap2 = BitmapFactory.decodeFile(ImagePathResolver.resolve(colors.get(1).getTextureFolder(), colors.get(1).getTextureName()));
                        checkInterrupted();
                        return Optional.of(new HairDyeDrawables(bitmap1, bitmap2));
                    }

                    /**
                     * isInterrupted() reads the flag without clearing it.
                     */
                    private static void checkInterrupted() throws InterruptedException {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Task might be canceled.");
                        }
                    }
                }
            }

            // Empty ViewHolder for none hair view holder
            private static class NoneHairViewHolder extends LiveHairViewHolder
            {
                /**
                 * Inherits the no-op hooks, so binding the none row does nothing beyond the base
                 * binding.
                 */
                public NoneHairViewHolder(final View view)
                {
                    super(view);
                }
            }
        }

        enum ViewType implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE {
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    // The none row layout follows the static isVideoMode; the colour and
                    // two-colour types follow isLargeLayout.
                    return new LiveHairViewHolder.NoneHairViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_hair : R.layout.item_color_none_hair_dye_camera, parent, false));
                }
            },
            COLOR {
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new LiveHairViewHolder.ColorHairViewHolder(inflater.inflate(isLargeLayout ? R.layout.item_color_hair_dye_large :
                            R.layout.item_color_hair_dye_camera, parent, false));
                }
            },
            TWO_COLORS {
                public LiveHairViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
                {
                    return new LiveHairViewHolder.TwoColorHairViewHolder(inflater.inflate(isLargeLayout ? R.layout.item_two_colors_hair_dye_large :
                            R.layout.item_two_colors_hair_dye_camera, parent, false));
                }
            }
        }
    }

    /**
     * Colour rows using the ex layouts: the none row and COLOR for every other row, both layouts
     * chosen by isVideoMode.
     */
    static class LivePaletteExAdapter extends CameraPaletteAdapter
    {
        LivePaletteExAdapter(Activity activity, final boolean isVideoMode)
        {
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);
        }

        @Override
        public int getItemViewType(final int position)
        {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        enum ViewType implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE {
                public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                {
                    return new PaletteViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_ex_video : R.layout.item_color_none_ex_camera, parent, false));
                }
            },
            COLOR {
                public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                {
                    return new PaletteViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_ex_video : R.layout.item_color_ex_camera, parent, false));
                }
            }
        }
    }

    static class LiveLipstickPaletteAdapter extends LivePaletteExAdapter
    {
        /**
         * Null until setLipstick first runs; passed to LipstickPaletteAdapter.bindItem on each
         * bind.
         */
        BitmapDrawable lipstickDrawable;
        /**
         * Written into each bound SKU; starts empty.
         */
        String lipstickName = "";

        /**
         * Guava LoadingCache with no size or time bound, keyed by colour folder; an absent entry
         * is loaded as a HOLOGRAPHIC lipstick pattern palette through loadLipstick.
         */
        private final LoadingCache<String, PatternPalette> colorCache = CacheBuilder.newBuilder()
                .build(CacheLoader.from(LiveLipstickPaletteAdapter::loadLipstick));

        private static PatternPalette loadLipstick(final String colorFolder)
        {
            return PanelDataCenter.loadPatternPalette(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getValue(), colorFolder);
        }

        LiveLipstickPaletteAdapter(Activity activity, final boolean isVideoMode)
        {
            super(activity, isVideoMode);
        }

        @Override
        public void onBindItem(final PaletteViewHolder holder, final int position)
        {
            // Set before super.onBindItem so the base binding already sees the current
            // lipstick name. This writes to the SKU object itself.
            getItem(position).getSku().setLipstickName(lipstickName);
            super.onBindItem(holder, position);
            // The holder gets the SKU itself, whose lipstick name was just set.
            holder.setSku(getItem(position).getSku());
            // Drawing is handed to LipstickPaletteAdapter.bindItem with the current drawable and
            // the palette cache.
            LipstickPaletteAdapter.bindItem(holder, getItem(position).getSku(), lipstickDrawable, colorCache);
        }

        /**
         * Loads the drawable for id, stores name, then rebinds every row so each SKU receives the
         * new name in onBindItem.
         */
        public void setLipstick(String id, String name)
        {
            lipstickDrawable = ColorTemplateLoader.getInstance(getContext()).loadDrawable(id);
            lipstickName = name;
            notifyDataChanged();
        }

        void refreshLipstick(String id)
        {
            // Reloads the palette cached under id, which is used as the colour folder key; Guava
            // keeps returning the old value until the reload completes.
            colorCache.refresh(id);
        }
    }

    /**
     * Colour rows with no none layout: every position, row 0 included, gets the COLOR view type.
     * Items come from the base updateColorItems instead of setItems, and the items-changed
     * callback is then run through its getter.
     */
    protected static final class LiveRunnablePaletteAdapter extends LivePaletteAdapter
    {
        LiveRunnablePaletteAdapter(Activity activity, final boolean isVideoMode)
        {
            super(activity, isVideoMode);
        }

        @Override
        public int getItemViewType(final int position)
        {
            return ViewType.COLOR.ordinal();
        }

        @Override
        public void updateItems(final Iterable<SkuItem2> skuItems)
        {
            updateColorItems(skuItems);
            getItemsChangedCallback().run();
        }
    }

    /**
     * Plain colour rows: the none row and COLOR for the rest, both layouts chosen by isVideoMode.
     * LiveRunnablePaletteAdapter and LiveBasicPaletteAdapter build on it.
     */
    protected static class LivePaletteAdapter extends CameraPaletteAdapter
    {
        public LivePaletteAdapter(Activity activity, final boolean isVideoMode)
        {
            super(activity, Arrays.asList(ViewType.values()), isVideoMode);
        }

        @Override
        public int getItemViewType(final int position)
        {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        enum ViewType implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE {
                public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                {
                    return new PaletteViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera, parent, false));
                }
            },
            COLOR {
                public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                {
                    return new PaletteViewHolder(inflater.inflate(isVideoMode ? R.layout.item_color_video : R.layout.item_color_camera, parent, false));
                }
            }
        }
    }

    /**
     * Keeps LivePaletteAdapter's view types and replaces updateItems to set buildItems' list as it
     * is, without a categoryChanged row and without running the items-changed callback.
     */
    static class LiveBasicPaletteAdapter extends LivePaletteAdapter
    {
        LiveBasicPaletteAdapter(Activity activity, final boolean isVideoMode)
        {
            super(activity, isVideoMode);
        }

        @Override
        public void updateItems(final Iterable<SkuItem2> sku)
        {
            setItems(buildItems(sku));
        }

        @Override
        public int getItemViewType(final int position)
        {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }
    }
}
