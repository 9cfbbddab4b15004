/*
 * Adapters for the palette strips of consultation-mode camera panels, one nested subclass per
 * makeup feature. The base class wraps each SKU item in a PaletteItem, marks the selected position
 * and gives the "none" cell a spoken accessibility label. Each subclass supplies its own
 * NONE/COLOR view-type enum to choose layouts. The lipstick variant adds material textures and a
 * holographic tint. The shade-finder and hair-dye variants cast holders to their own holder types
 * to bind extra data, and the hair-dye one also fills its list in two steps, the second of them
 * asynchronous.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DatabaseProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo.PatternPalette;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ColorTemplateLoader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ImagePathResolver;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ShadeFinderUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.SkuModeDescriptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.ViewTypeFactory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteViewHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.HairDyePaletteAdapter;
import com.pf.common.AppContext;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

/**
 * Base adapter shared by the feature-specific palettes below; subclasses decide the view types,
 * and this class handles selection state and the accessibility label of the none cell.
 */
class OneBrandPaletteAdapter
    extends PaletteAdapterBase<PaletteItem, PaletteViewHolder>
{
    /**
     * Feature whose description is spoken in the none cell's content description.
     */
    private final SkuBeautyMode.FeatureMode featureMode;

    /**
     * The types list is handed to the base class, and each subclass's getItemViewType returns
     * ordinals that match the order of that list.
     */
    public OneBrandPaletteAdapter(final Activity act, final List<? extends ViewTypeFactory<PaletteViewHolder>> types, final SkuBeautyMode.FeatureMode fe)
    {
        super(act, types);
        featureMode = fe;
    }

    /**
     * Every SKU item becomes a plain PaletteItem; subclasses read the SKU back through getSkuItem
     * when binding.
     */
    @Override
    protected PaletteItem createItemHolder(final SkuUnit2.SkuItem2 item)
    {
        return new PaletteItem(item);
    }

    /**
     * Subclasses call this first through super, so selection and the accessibility label are set
     * before any feature-specific binding.
     */
    @Override
    public void onBindHolder(final PaletteViewHolder holder, final int position)
    {
        super.onBindHolder(holder, position);

        // Set on every bind, not just on selection changes, so a recycled holder never keeps the
        // highlight of the item it showed before.
        holder.setItemSelected(position == getSelectedPosition());

        // content description of the "none" item for accessibility mode
        if (isNoneItem(position)) {
            // Strings come from the application context, so the label does not depend on the
            // activity passed to the constructor.
            final Resources res = AppContext.getContext().getResources();
            // The three parts are joined with no separator, so any spacing has to come from the
            // string resources themselves.
            holder.itemView.setContentDescription(res.getString(R.string.accessibility_turn_off) + SkuModeDescriptions.getDescription(featureMode) + res.getString(R.string.accessibility_button));
        }
    }

    /**
     * Picks the none layout by identity with categoryChanged rather than by isNoneItem, unlike the
     * other subclasses.
     */
    protected static class LivePaletteAdapter
        extends OneBrandPaletteAdapter
    {
        public LivePaletteAdapter(final Activity activity, final SkuBeautyMode.FeatureMode feature)
        {
            super(activity, Arrays.asList(LivePaletteAdapter.ViewType.values()), feature);
        }

        @Override
        public int getItemViewType(final int position)
        {
            // Reference comparison, so only that exact object gets NONE; ordinal 0 or 1 matches
            // the order of values() passed to the constructor.
            return (getItem(position) == categoryChanged ? LivePaletteAdapter.ViewType.NONE : LivePaletteAdapter.ViewType.COLOR).ordinal();
        }

        enum ViewType
            implements ViewTypeFactory<PaletteViewHolder>
        {
            /**
             * Live look enabled uses the accessibility layouts; the flag is read when the holder
             * is inflated, so holders that already exist keep their layout if the flag changes
             * later.
             */
            NONE
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateNoneHolder(inflater, parent);
                    }

                    public PaletteViewHolder inflateNoneHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        final int layoutId = ConsultationModeUnit.isLiveLookEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none;
                        return new PaletteViewHolder(inflater.inflate(layoutId, parent, false));
                    }
                },
            /**
             * Same live-look switch as NONE, between the accessibility color cell and the
             * consultation camera color cell.
             */
            COLOR
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateColorHolder(inflater, parent);
                    }

                    public PaletteViewHolder inflateColorHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        final int layoutId = ConsultationModeUnit.isLiveLookEnabled() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_item_color;
                        return new PaletteViewHolder(inflater.inflate(layoutId, parent, false));

                    }
                }
        }

    }

    /**
     * Same as LivePaletteAdapter except that the none cell is found through isNoneItem and the
     * non-accessibility color cell uses item_color_ex.
     */
    static class LivePaletteExAdapter
        extends OneBrandPaletteAdapter
    {
        LivePaletteExAdapter(final Activity activity, final SkuBeautyMode.FeatureMode feature)
        {
            // Inside this class the simple name ViewType means its own nested enum, so the list
            // and the ordinals below line up.
            super(activity, Arrays.asList(ViewType.values()), feature);
        }

        @Override
        public int getItemViewType(final int position)
        {
            return (isNoneItem(position) ? LivePaletteExAdapter.ViewType.NONE : LivePaletteExAdapter.ViewType.COLOR).ordinal();
        }

        enum ViewType
            implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateNoneHolder(inflater, parent);
                    }

                    public PaletteViewHolder inflateNoneHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        final int layoutId = ConsultationModeUnit.isLiveLookEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none;
                        return new PaletteViewHolder(inflater.inflate(layoutId, parent, false));
                    }
                },
            COLOR
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateColorHolder(inflater, parent);
                    }

                    public PaletteViewHolder inflateColorHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        // Only this branch differs from LivePaletteAdapter's COLOR type.
                        final int layoutId = ConsultationModeUnit.isLiveLookEnabled() ? R.layout.consultation_camera_item_accessibility_color : R.layout.item_color_ex;
                        return new PaletteViewHolder(inflater.inflate(layoutId, parent, false));

                    }
                }
        }

    }

    /**
     * Lipstick palette that adds a material texture to each color cell and, for holographic
     * shades, a tint color plus a glitter overlay.
     */
    static class LipstickPaletteAdapter2
        extends LivePaletteExAdapter
    {
        /**
         * Texture loader bound to the activity given to the constructor.
         */
        final ColorTemplateLoader kernelHelper;
        /**
         * Unbounded Guava cache from SKU guid to holographic palette; nothing is evicted, so each
         * guid is looked up once for the life of the adapter.
         */
        private final LoadingCache<String, YmkDatabase.PatternPaletteInfo.PatternPalette> panelCache = CacheBuilder.newBuilder().build(CacheLoader.from(s -> lookupPanelData(s)));

        LipstickPaletteAdapter2(final Activity activity)
        {
            // The feature is fixed to LIPSTICK, so the accessibility label always names it.
            super(activity, SkuBeautyMode.FeatureMode.LIPSTICK);
            kernelHelper = ColorTemplateLoader.forActivity(activity);
        }

        @Override
        public void onBindHolder(final PaletteViewHolder holder, final int position)
        {
            super.onBindHolder(holder, position);

            // The SKU is bound before the texture so that the setTexture or setBitmap call below
            // is the last to touch the cell's image.
            holder.bindSkuItem(((PaletteItem) getItem(position)).getSkuItem());

            // set the material
            final List<String> materialTypes = PatternPaletteInfoDao.getTypes(DatabaseProvider.getDatabase(), ((PaletteItem) getItem(position)).getSkuItem().getGuid(), (YMKPrimitiveData.SourceType) null);
            // Only the first material type counts; a null or empty list gives "", which leads to
            // no texture at all.
            final String type = (CollectionUtils.isEmpty(materialTypes)) ? "" : materialTypes.get(0);

            // Example: an empty type gives a null name, so the drawable below is null and the else
            // branch calls setBitmap(null).
            final String colorName = TextUtils.isEmpty(type) ? null : YMKPrimitiveData.LipstickType.fromName(type).getTextureName();

            // A null drawable here means the cell shows no texture.
            final BitmapDrawable drawable = !TextUtils.isEmpty(colorName) ? kernelHelper.loadDrawable(colorName) : null;

            // The holographic path needs the texture bitmap, so a holographic type without a
            // drawable falls through to setBitmap(null).
            if (YMKPrimitiveData.isHolographic(type) && drawable != null) {
                final PatternPalette data = getCachedData(((PaletteItem) getItem(position)).getSkuItem().getGuid(), panelCache);
                // EMPTY is compared by reference; it marks a failed lookup, and then DEFAULT_COLOR
                // tints the texture instead.
                final int color = data != YmkDatabase.PatternPaletteInfo.EMPTY ? data.getColor() : YMKPrimitiveData.DEFAULT_COLOR;
                holder.setTexture(drawable.getBitmap(), color);

                // The glitter overlay is loaded through a loader for the holder's view rather than
                // the activity-bound kernelHelper.
                final BitmapDrawable glitterDrawable = ColorTemplateLoader.forView(holder.itemView).loadDrawable(YMKPrimitiveData.getOverlayTextureName());
                // A missing overlay clears the secondary bitmap, so a recycled holder does not
                // keep an old glitter layer.
                holder.setSecondaryBitmap(glitterDrawable != null ? glitterDrawable.getBitmap() : null);
            } else {
                // Non-holographic cells get the plain texture, or null to clear the image.
                holder.setBitmap(drawable != null ? drawable.getBitmap() : null);
            }
        }

        /**
         * Always asks for the HOLOGRAPHIC type, since the cache is only read on the holographic
         * path.
         */
        private static PatternPalette lookupPanelData(final String guid)
        {
            return PanelDataCenter.getPalette(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getTypeName(), guid);
        }

        /**
         * Any Throwable, including the exception Guava throws when the loader returns null,
         * becomes EMPTY. Guava does not cache a failed load, so the same guid is tried again on
         * its next bind.
         */
        private static PatternPalette getCachedData(final String guid, final LoadingCache<String, PatternPalette> panelCache)
        {
            try {
                return panelCache.get(guid);
            } catch (final Throwable ignored) {
                return PatternPaletteInfo.EMPTY;
            }
        }
    }

    /**
     * Skin-tone shade finder palette whose color cells show a category label and a best-match
     * highlight. Its layouts do not depend on live look.
     */
    static class ShadeFinderPaletteAdapter
        extends OneBrandPaletteAdapter
    {
        public ShadeFinderPaletteAdapter(final Activity activity)
        {
            super(activity, Arrays.asList(ViewType.values()), SkuBeautyMode.FeatureMode.SKIN_TONE);
        }

        @Override
        public int getItemViewType(final int position)
        {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }

        @Override
        public void onBindHolder(final PaletteViewHolder holder, final int position)
        {
            // Base binding runs first; the cast that follows holds only because both ViewType
            // factories below create ShadeFinderViewHolder subclasses.
            super.onBindHolder(holder, position);
            ((ShadeFinderViewHolder)holder).bindItem(this, (PaletteItem) getItem(position));
        }

        enum ViewType
            implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateNoneHolder(inflater, parent);
                    }

                    // Declared as ShadeFinderViewHolder so the none cell also accepts the bindItem
                    // call, which does nothing for it.
                    public ShadeFinderViewHolder inflateNoneHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return new ShadeFinderViewHolder.NoneViewHolder(inflater.inflate(R.layout.item_color_none, parent, false));
                    }
                },
            COLOR
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateColorHolder(inflater, parent);
                    }

                    public PaletteViewHolder inflateColorHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        // Only this layout is used for CategoryViewHolder, so it must contain
                        // shadeCategoryText.
                        return new ShadeFinderViewHolder.CategoryViewHolder(inflater.inflate(R.layout.consultation_camera_shade_finder_item_color, parent, false));
                    }
                }
        }

        /**
         * Holder base that gives the adapter a common bindItem call; the default does nothing.
         */
        static class ShadeFinderViewHolder
            extends PaletteViewHolder
        {
            public ShadeFinderViewHolder(final View itemView)
            {
                super(itemView);
            }

            void bindItem(final OneBrandPaletteAdapter adapter, final PaletteItem item)
            {
                // nothing to bind by default
            }

            /**
             * Keeps the no-op bindItem, so none cells get only the base binding.
             */
            private static class NoneViewHolder
                extends ShadeFinderViewHolder
            {
                public NoneViewHolder(final View itemView)
                {
                    super(itemView);
                }
            }

            /**
             * Color cell that shows the shade name and highlights best matches.
             */
            private static class CategoryViewHolder
                extends ShadeFinderViewHolder
            {
                private final TextView categoryText;

                public CategoryViewHolder(final View itemView)
                {
                    super(itemView);

                    this.categoryText = itemView.findViewById(R.id.shadeCategoryText);
                }

                @Override
                void bindItem(final OneBrandPaletteAdapter adapter, final PaletteItem item)
                {
                    // Categories and shade name are keyed by the SKU info id, not the SKU guid.
                    final String itemUid = item.getSkuItem().getSkuInfo().getId();
                    final List<ShadeFinderUtils.ShadeFinderCategory> shadeCategories = ShadeFinderUtils.getItemShadeCategories(itemUid);

                    // The NONE category hides the name; otherwise the shade name is shown.
                    if (!shadeCategories.contains(ShadeFinderUtils.ShadeFinderCategory.NONE)) {
                        this.categoryText.setText(ShadeFinderUtils.getShadeName(itemUid));
                    } else {
                        // Clearing instead of leaving the text keeps a recycled cell from showing
                        // the previous item's name.
                        this.categoryText.setText(null);
                    }

                    // Set on every bind, so the highlight goes away when a recycled cell gets an
                    // item without BEST_MATCH.
                    this.setHighlighted(shadeCategories.contains(ShadeFinderUtils.ShadeFinderCategory.BEST_MATCH));
                }
            }
        }
    }

    /**
     * Hair-dye palette whose color cells show a texture image loaded with Glide.
     */
    static class LiveHairPaletteAdapter
        extends OneBrandPaletteAdapter
    {
        LiveHairPaletteAdapter(final Activity activity)
        {
            super(activity, Arrays.asList(ViewType.values()), SkuBeautyMode.FeatureMode.HAIR_DYE);
        }

        @Override
        public int getItemViewType(final int position)
        {
            return (isNoneItem(position) ? LiveHairPaletteAdapter.ViewType.NONE : LiveHairPaletteAdapter.ViewType.COLOR).ordinal();
        }

        @Override
        public void onBindHolder(final PaletteViewHolder holder, final int position)
        {
            // As in the shade finder, the cast that follows works because both ViewType factories
            // here create HairDyeViewHolder subclasses.
            super.onBindHolder(holder, position);
            ((HairDyeViewHolder)holder).bindItem(this, (PaletteItem) getItem(position));
        }

        /**
         * Shows a list built right away first, then replaces it when the asynchronously built
         * hair-dye items arrive.
         */
        @Override
        public void updateItems(Iterable<SkuUnit2.SkuItem2> items)
        {
            // Raw List, so categoryChanged can be stored next to the item holders.
            final List shuffledItems = createItemList(items);
            // Slot 0 becomes categoryChanged; set throws IndexOutOfBoundsException if
            // createItemList returned an empty list.
            shuffledItems.set(0, categoryChanged);
            setItems(shuffledItems);

            // applyItems receives the items built by HairDyePaletteAdapter; failures go to the
            // shared Rx error handler, and the first list stays on screen.
            HairDyePaletteAdapter.createItemsAsync(items)
                .subscribe(this::applyItems, RxSchedulers.ERROR_HANDLER);
        }

        enum ViewType
            implements ViewTypeFactory<PaletteViewHolder>
        {
            NONE
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateNoneHolder(inflater, parent);
                    }

                    // Returns a HairDyeViewHolder so the cast in onBindHolder also holds for none
                    // cells, whose bindItem does nothing.
                    public HairDyeViewHolder inflateNoneHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        final int layoutId = ConsultationModeUnit.isLiveLookEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none;
                        return new HairDyeViewHolder.NoneViewHolder(inflater.inflate(layoutId, parent, false));
                    }
                },
            COLOR
                {
                    @Override
                    public PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        return inflateColorHolder(inflater, parent);
                    }

                    // The live-look switch picks between the accessibility color cell and the
                    // hair-dye color cell.
                    public HairDyeViewHolder inflateColorHolder(final LayoutInflater inflater, final ViewGroup parent)
                    {
                        final int layoutId = ConsultationModeUnit.isLiveLookEnabled() ? R.layout.consultation_camera_item_accessibility_color : R.layout.consultation_camera_hair_dye_item_color;
                        return new HairDyeViewHolder.ColorViewHolder(inflater.inflate(layoutId, parent, false));
                    }
                }
        }

        /**
         * Holder base for the hair-dye palette; the default bindItem leaves the view as the base
         * binding left it.
         */
        static class HairDyeViewHolder
            extends PaletteViewHolder
        {
            public HairDyeViewHolder(final View itemView)
            {
                super(itemView);
            }

            void bindItem(final OneBrandPaletteAdapter adapter, final PaletteItem item)
            {
                // nothing to bind by default
            }

            /**
             * No extra binding; none cells have no texture to load.
             */
            private static class NoneViewHolder
                extends HairDyeViewHolder
            {
                public NoneViewHolder(final View itemView)
                {
                    super(itemView);
                }
            }

            /**
             * Color cell that shows the texture of the item's first color.
             */
            private static class ColorViewHolder
                extends HairDyeViewHolder
            {
                final ImageView colorTexture;

                public ColorViewHolder(final View itemView)
                {
                    super(itemView);

                    // Both layouts this holder is inflated from must contain
                    // colorItemColorTexture.
                    this.colorTexture = itemView.findViewById(R.id.colorItemColorTexture);
                }

                @Override
                void bindItem(final OneBrandPaletteAdapter adapter, final PaletteItem item)
                {
                    // Cleared before the early return, so an item without colors never shows the
                    // texture of the cell's previous item.
                    colorTexture.setImageBitmap(null);

                    // With no colors the cell stays blank; otherwise only the first color is used,
                    // and it is cast to ColorValues.
                    if (item.getSkuItem().getColors().isEmpty()) {
                        return;
                    }

                    // show the texture of the first color
                    final YMKPrimitiveData.ColorValues values = (YMKPrimitiveData.ColorValues) item.getSkuItem().getColors().get(0);
                    // The Glide request is tied to the adapter's activity and cross-fades the
                    // resolved texture into the view.
                    Glide.with(adapter.getActivity())
                        .load(ImagePathResolver.resolve(values.getTexturePath(), values.getTextureType()))
                        .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                        .into(colorTexture);
                }
            }
        }
    }

}
