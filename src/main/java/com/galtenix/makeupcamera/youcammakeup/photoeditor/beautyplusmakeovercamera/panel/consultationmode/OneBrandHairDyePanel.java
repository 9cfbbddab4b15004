/*
 * Runs the single-brand live hair dye panel, which tries on either one palette colour or a
 * multi-colour SKU set on the camera feed. On entry, toObservable runs the load flow: it waits for
 * the SKU set unit, builds the two-colour grid when a set applies and loads its items, and then
 * applySkuState restores either the single-colour palette or the current SKU set. Palette clicks,
 * grid clicks and user slider moves all end in buildFilter, which reads the shared skuCtrl
 * selection, packs it into a HairDyeSetting and applies it synchronously. Each mode clears the
 * other's selection, and multiColorAdapter stays null until initMultiColorGrid runs.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKHairCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.FeatureTabUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SkuSetProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit.SkuSetHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.SkuItem2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppFeatureUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter.PaletteItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.palette.adapter.ColorPaletteAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.HairDyePanel;
import com.pf.common.AppContext;
import com.pf.common.rx.RxActions;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.HairDyeSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.ColorValues;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class OneBrandHairDyePanel extends OneBrandBasePanel
{
    /**
     * Single-colour palette adapter. getSubMenuAdapter builds a new one on each call, so
     * initPaletteAdapter replaces the instance made in initBrandViews, and only that later one
     * gets items and listeners.
     */
    protected BaseItemAdapter<?, ?> paletteAdapter;
    SkuSetProductItemInfoUnit productInfoUnit;
    private RecyclerView multiColorGridView;
    private ColorPaletteAdapter multiColorAdapter;

    private View mainMenuView;

    private SeekBarUnit colorSeekBar;
    private SeekBarUnit shineSeekBar;
    private ViewFlipper categoryFlipper;
    private CategoryTabs categoryTabs;
    private RecyclerView recyclerView;

    /**
     * Built with this panel as argument because HairDyeSkuPanelListener is an inner listener of
     * the base panel and needs an enclosing instance.
     */
    SkuPanel.SkuPanelListener skuListener = new HairDyeSkuPanelListener(this);

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        this.rootView = inflater.inflate(R.layout.panel_live_cam_base_onebrand_hair_dye, container, false);
        return this.rootView;
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Turns the hair dye filter on for the panel's lifetime, and onDestroy turns it off again.
        // Both steps are skipped in lite mode.
        if (!AppFeatureUtils.isLiteMode()) {
            cameraCtrl.getEffectCtrl().getFilterCtrl().setHairDyeEnabled(true);
        }
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (!AppFeatureUtils.isLiteMode()) {
            cameraCtrl.getEffectCtrl().getFilterCtrl().setHairDyeEnabled(false);
        }
    }

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.HAIR_DYE;
    }

    @Override
    protected CLMakeupLiveFilter buildFilter()
    {
        final CLMakeupLiveFilter filter = cameraCtrl.getEffectCtrl().getFilterCtrl().getLiveFilter();
        // Without a live filter there is nothing to apply, so the method returns null and stores
        // nothing.
        if (filter == null) {
            return null;
        }

        String color = "";
        String patternId = "";
        String skuSetGuid = "";
        List<ColorValues> effectItems = new ArrayList<>();

        HairDyeSetting hairDyeSetting;
        SkuSetHolder skuSetHolder;
        // A selected SKU whose guid equals the SKU_SET_SKU_ID marker means a multi-colour set is
        // chosen, and any other SKU means a single palette colour. Each branch clears the other
        // mode's selection, so only one mode drives the effect.
        if("SKU_SET_SKU_ID".equals(skuCtrl.getSelectedSku().getGuid())) {
            // Clearing touches the palette adapter, so it is handed to AppContext.post instead of
            // running inside the filter build.
            AppContext.post(this::clearPaletteSelection);
            skuSetHolder = skuCtrl.getSkuSetUnit().getCurrentSkuSetLocked();
            skuSetGuid = skuSetHolder.getSkuSet().getGuid();

            List<String> skuList = new ArrayList<>();
            float fOmbreRange = 0;
            float fOmbreLineOffset = 0;
            // For SkuSetHolder.EMPTY the colour and guid lists stay empty and both ombre values
            // stay 0.
            if (skuSetHolder != SkuSetHolder.EMPTY) {
                SkuSetSupportedPattern pattern = skuSetHolder.getFirstPattern();
                effectItems.addAll(SkuSetUnit.getPaletteColors(pattern));
                skuList = SkuSetHolder.getPaletteGuids(pattern);

                if (pattern != null) {
                    patternId = pattern.getGuid();
                    String ombreRange = (String) pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
                    // Ombre values are stored as strings in the pattern metadata, and a missing
                    // key parses as "0". For example, a pattern with only a range entry of "0.5"
                    // gives range 0.5 and line offset 0.
                    fOmbreRange = Float.valueOf(ombreRange == null ? "0" : ombreRange);
                    String ombreLineOffset = (String) pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
                    fOmbreLineOffset = Float.valueOf(ombreLineOffset == null ? "0" : ombreLineOffset);
                }
            }

            hairDyeSetting = new HairDyeSetting(skuList, effectItems).setOmbreLineOffset(fOmbreLineOffset).setOmbreRange(fOmbreRange);
        } else {
            // With no palette item selected there is no colour to apply, so the method returns
            // null before building anything.
            if (!hasSelectedItem()) {
                return null;
            }

            AppContext.post(this::clearMultiColorSelection);

            color = paletteAdapter.getSelectedItem() != null ? ((PaletteItem) paletteAdapter.getSelectedItem()).getGuid() : "";
            ColorValues skam = getSelectedColor(skuCtrl, getBeautyMode(), paletteAdapter);
            // When no colour values can be resolved for the selection, handleMissingColors is
            // called and no effect is applied.
            if (skam == null) {
                com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel.handleMissingColors(camera, getBeautyMode());
                return null;
            }

            // Slider progress becomes colour intensity and shine intensity. Both sliders start at
            // 50 in initSeekBars.
            skam.setIntensity(colorSeekBar.getProgress());
            skam.setShineIntensity(shineSeekBar.getProgress());

            effectItems.add(skam);
            hairDyeSetting = new HairDyeSetting(Collections.singletonList(color), effectItems);
            // Null here, instead of a holder, later selects setParameter over setParameterWithSku.
            skuSetHolder = null;
        }

        // The inactive mode's guids stay empty strings. For example, a single colour sends an
        // empty pattern guid and an empty set guid, while a set sends an empty palette guid.
        ApplyEffectCtrl.ApplyEffectBuilder builder = cameraCtrl.getEffectCtrl().newBuilder().setBeautyMode(getBeautyMode())
                .setPatternGuid(patternId)
                .setPaletteGuid(color)
                .setSkuSetGuid(skuSetGuid)
                .setColors(effectItems)
                .setEffectSetting(hairDyeSetting);

        ApplyEffectCtrl.ApplyResult applyResult = builder.build();
        // The result is stored before it is applied, keyed by the set guid in set mode.
        if(skuSetHolder != null) {
            PanelDataCenter.setParameterWithSku(getBeautyMode(), applyResult, skuSetHolder.getSkuSet().getGuid());
        } else {
            PanelDataCenter.setParameter(getBeautyMode(), applyResult);
        }

        try {
            // get() blocks until the effect is applied, so the filter is returned only once the
            // new setting is live. Interruption or failure is logged and yields null.
            cameraCtrl.getEffectCtrl().apply(applyResult).get();
            return filter;
        } catch (InterruptedException | ExecutionException e) {
            Log.e("OneBrandFoundationPanel", "", e);
        }

        return null;
    }

    /**
     * Drops the single-colour selection in both skuCtrl and the adapter when a SKU set takes over.
     */
    private void clearPaletteSelection() {
        skuCtrl.clearPalette();
        paletteAdapter.clearSelection();
    }

    /**
     * Resets the SKU set unit, and the grid selection once the grid exists, when a palette colour
     * takes over.
     */
    private void clearMultiColorSelection(){
        skuCtrl.getSkuSetUnit().reset();
        if(multiColorAdapter != null) {
            multiColorAdapter.clearSelection();
        }
    }

    @Override
    protected void initBrandViews()
    {
        super.initBrandViews();

        this.mainMenuView = findView(R.id.live_makeup_main_menu);
        initCategoryTabs();
        initPaletteViews();
    }

    @Override
    protected Single<Boolean> toObservable(final boolean isFirstEnter)
    {
        // The flow completes even when no SKU set applies. It then emits isFirstEnter on the main
        // thread so that applySkuState can touch views.
        return loadSkuSetFlow(skuCtrl.getSkuSetUnit())
                .toSingleDefault(isFirstEnter)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void applySkuState(final boolean isFirstEnter)
    {
        // currentGuid is empty when no SKU set is current. If there is also no SKU, or only the
        // default SKU, there is nothing to restore.
        String currentGuid = skuCtrl.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getGuid();
        if((!skuCtrl.hasSku() || skuCtrl.isDefaultSku()) && TextUtils.isEmpty(currentGuid)) {
            return;
        }

        // With no current set, the single-colour palette and sliders are built and the main menu
        // selection is synced. Otherwise the two-colours tab is opened and the stored set is
        // reselected.
        if (TextUtils.isEmpty(currentGuid)) {
            initContent(isFirstEnter);
            syncMainMenuSelection();
        } else {
            categoryTabs.selectTab(categoryTabs.twoColorsTab);
            // load sku set sku
            SkuSetHolder holder = skuCtrl.getSkuSetUnit().getSkuSetById(currentGuid);
            // indexOf maps the stored holder to its grid position, and onSubMenuSelected selects
            // and applies it.
            onSubMenuSelected(multiColorAdapter.indexOf(holder));
        }
    }

    /**
     * Selects a grid position and applies the SKU set there. The NONE item clears the makeup and
     * hides product info instead.
     */
    private void onSubMenuSelected(int position)
    {
        multiColorAdapter.setSelectedPosition(position);
        ColorPaletteAdapter.Item type = multiColorAdapter.getSelectedItem();
        if(type == ColorPaletteAdapter.Item.NONE) {
            resetLiveMakeup();
            hideProductInfoUnit();
            return;
        }

        applySkuSetItem(type.getSkuSetHolder());
        showSkuSetProductInfo(skuCtrl.getSkuSetUnit());
        // buildFilter runs last, so it sees the selection that applySkuSetItem just stored in
        // skuCtrl.
        buildFilter();
    }

    protected void initContent(final boolean isFirstEnter)
    {
        initSeekBars();
        initPaletteAdapter();

        // A position of -1 means the adapter has no selection, so no SKU is applied. The filter is
        // subscribed only on first entry.
        if (paletteAdapter.getSelectedPosition() != -1) {
            applySku(((PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
            if (isFirstEnter) {
                subscribeFilter();
            }
        }
    }

    @Override
    protected BaseItemAdapter<?, ?> getMainMenuAdapter()
    {
        return paletteAdapter;
    }

    @Override
    protected BaseItemAdapter<?, ?> getSubMenuAdapter()
    {
        // Returns a fresh adapter on every call, never a cached one.
        return new OneBrandPaletteAdapter.LiveHairPaletteAdapter(getActivity());
    }

    @Override
    protected OneBrandPatternAdapter createPatternAdapter(final RecyclerView patternRecycler)
    {
        // This panel has no pattern list: the pattern adapter, recycler and getter return null,
        // and selectPattern does nothing.
        return null;
    }

    private void initPaletteViews()
    {
        this.recyclerView = getMainMenuRecycler();
        this.paletteAdapter = getSubMenuAdapter();
    }

    private void initPaletteAdapter()
    {
        initPaletteViews();
        // The SkuUnit is attached to the adapter before items are added and before the adapter is
        // set on the recycler.
        final SkuUnit skuUnit = new SkuUnit(skuCtrl.getSkuSource());
        skuUnit.attachWidget(paletteAdapter);

        ((PaletteAdapterBase<?, ?>) paletteAdapter).updateItems(skuCtrl.getPalettes());
        this.recyclerView.setAdapter(paletteAdapter);

        bindPaletteListeners();
    }

    private void bindPaletteListeners()
    {

        // Listeners are keyed by view type ordinal. Colour items select and apply that colour, and
        // the none item resets the makeup.
        paletteAdapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.COLOR.ordinal(), holder -> {
            onColorItemClick(holder);
            return true;
        });

        paletteAdapter.setTriggerListener(OneBrandPaletteAdapter.LivePaletteAdapter.ViewType.NONE.ordinal(), holder -> {
            onNoneItemClick(holder);
            return true;
        });
    }

    @Override
    protected RecyclerView getPatternRecycler()
    {
        return null;
    }


    @Override
    protected OneBrandPatternAdapter getPatternAdapter()
    {
        return null;
    }

    private boolean onColorItemClick(final ItemHolderBase.BaseViewHolder holder)
    {
        final int position = holder.getItemPosition();
        scrollToPattern(position);
        return true;
    }

    private boolean onNoneItemClick(final ItemHolderBase.BaseViewHolder holder) {
        resetLiveMakeup();
        return true;
    }

    @Override
    protected void scrollToPattern(int position)
    {
        // The order of these steps matters. The adapter selection is set first because the
        // following lines read the selected item from it. Slider values are loaded from skuCtrl
        // after setSkuItem, and the filter is subscribed only when that load completes.
        paletteAdapter.setSelectedPosition(position);
        ItemScroller.scrollTo(recyclerView, position);
        SkuItem2 skuItem2 = ((PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
        applySku(skuItem2);
        applyBrandSeries(skuItem2);
        skuCtrl.setSkuItem(((PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
        HairDyePanel.loadSeekBarValues(skuCtrl, colorSeekBar, shineSeekBar).subscribe(RxActions.fromAction(this::subscribeFilter));
    }

    @Override
    protected boolean isLiveBrandShown()
    {
        return true;
    }


    @Override
    protected void selectPattern(int position)
    {

    }

    @Override
    protected void resetLiveMakeup()
    {
        super.resetLiveMakeup();
        // INVISIBLE: the sliders keep their layout space. The multi-color adapter exists
        // only after the load flow has built the grid.
        setSeekBarVisibility(View.INVISIBLE);
        // Both lists return to position 0 and the SKU set unit is reset, so no set stays current.
        paletteAdapter.setSelectedPosition(0);
        skuCtrl.getSkuSetUnit().reset();
        if(multiColorAdapter != null) {
            multiColorAdapter.setSelectedPosition(0);
        }
    }



    @Override
    public SkuPanel.SkuPanelListener getSkuListener()
    {
        return this.skuListener;
    }


    public void onPanelStateChanged(SkuUnit2 unit2, int expectHeight)
    {
        // An expected height of 0 means the panel is collapsed: makeup is marked not applied, and
        // the main menu and camera bottom bar are hidden. Any other height shows both. The menu
        // uses INVISIBLE, so it keeps its space.
        setMakeupApplied(expectHeight != 0);
        syncMainMenuSelection();

        if (expectHeight != 0) {
            mainMenuView.setVisibility(View.VISIBLE);
            setBottomBarVisible(true);
        } else {
            mainMenuView.setVisibility(View.INVISIBLE);
            setBottomBarVisible(false);
        }
    }

    // The camera's bottom bar (capture and modes) makes room for the two-colour grid.
    private void setBottomBarVisible(boolean visible)
    {
        // The bar belongs to the activity, not this panel, so it may be absent. GONE lets the
        // layout reclaim its space.
        final View bar = getActivity().findViewById(R.id.cameraBottomBarContainer);
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initSeekBars()
    {
        colorSeekBar = new SeekBarUnit.PrimarySeekBar(getView())
        {
            @Override
            protected void onProgressChanged(int newProgress, boolean isUserMode, boolean isFromSkuSetPattern)
            {
                // Only user drags rebuild the filter, so programmatic setProgress calls such as
                // the initial 50 apply nothing. The analytics event is also skipped when the
                // change comes from a SKU set pattern.
                if (isUserMode) {
                    buildFilter();

                    if (!isFromSkuSetPattern) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.COLOR_INTENSITY).send();
                    }
                }
            }
        };

        colorSeekBar.setProgress(50);
        colorSeekBar.setTitle(R.string.beautifier_color);


        shineSeekBar = new SeekBarUnit.SecondarySeekBar(getView())
        {
            @Override
            protected void onProgressChanged(int newProgress, boolean isUserMode, boolean isFromSkuSetPattern)
            {
                if (isUserMode) {
                    buildFilter();

                    if (!isFromSkuSetPattern) {
                        new YMKHairCamEvent(YMKHairCamEvent.Operation.SHINE_INTENSITY).send();
                    }
                }
            }
        };

        shineSeekBar.setProgress(50);
        shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);

        // Both sliders are handed to skuCtrl only after their defaults and titles are set.
        skuCtrl.bindSeekBars(colorSeekBar, shineSeekBar);
    }


    private void setSeekBarVisibility(int visibility)
    {
        // When this is called before initSeekBars, for example from resetLiveMakeup, the sliders
        // are still null and nothing happens.
        if (colorSeekBar == null || shineSeekBar == null) {
            return;
        }

        colorSeekBar.setVisibility(visibility);
        shineSeekBar.setVisibility(visibility);
    }

    @Override
    SkuUnit2.SkuControllerBuilder buildSkuSelector()
    {
        // The selector is switched to SKU set support and given a new hair dye SkuSetUnit.
        return super.buildSkuSelector()
                .setSupportedMode(SupportedMode.SKU_SET)
                .setSkuSetUnit(createSkuSetUnit());
    }

    @Override
    YMKTryoutEvent.Page getTryoutPage()
    {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    /**
     * A two-tab strip, single colour then two colours, that routes each tab's selection to an
     * abstract callback so the panel decides what switching does. setTabVisibility shows or hides
     * only the selectedTab view.
     */
    private static abstract class CategoryTabs extends FeatureTabUnit
    {

        private final SingleColorTab singleColorTab;
        private final TwoColorsTab twoColorsTab;

        private final View selectedTab;
        private final List<TabItem> tabs;

        CategoryTabs(View activity)
        {
            super(activity);

            selectedTab = activity.findViewById(R.id.selectedTab);
            singleColorTab = new SingleColorTab()
            {
                @Override
                public void onTabSelected(View tabView, int displayedChild, boolean isFirstTimeSelected)
                {
                    CategoryTabs.this.onSingleColorSelected(tabView, displayedChild, isFirstTimeSelected);
                }
            };

            twoColorsTab = new TwoColorsTab()
            {
                @Override
                public void onTabSelected(View tabView, int displayedChild, boolean isFirstTimeSelected)
                {
                    CategoryTabs.this.onTwoColorsSelected(tabView, displayedChild, isFirstTimeSelected);
                }
            };

            // The list order fixes tab order: single colour first, two colours second.
            tabs = Arrays.asList(singleColorTab, twoColorsTab);
        }

        @Override
        protected List<TabItem> getTabs()
        {
            return tabs;
        }

        final void setTabVisibility(int visibility)
        {
            selectedTab.setVisibility(visibility);
        }

        abstract void onSingleColorSelected(View tabView, int displayedChild, boolean isFirstTimeSelected);

        abstract void onTwoColorsSelected(View tabView, int displayedChild, boolean isFirstTimeSelected);

        private static abstract class SingleColorTab extends TabItem
        {
            SingleColorTab()
            {
                super(R.id.room_tab_single_color);
            }

            @Override
            protected String getFeatureName()
            {
                return ResourceUtils.getString(R.string.hair_dye_multi_color_tab_single_color);
            }
        }

        private static abstract class TwoColorsTab extends TabItem
        {
            TwoColorsTab()
            {
                super(R.id.room_tab_two_colors);
            }

            @Override
            protected String getFeatureName()
            {
                return ResourceUtils.getString(R.string.hair_dye_multi_color_tab_two_colors);
            }
        }
    }


    private SkuSetUnit createSkuSetUnit() {
        return new SkuSetUnit.SkuSetUnitBuilder(getActivity(), BeautyMode.HAIR_DYE).build();
    }

    private Completable loadSkuSetFlow(final SkuSetUnit skuSetUnit)
    {
        // Waits for the SKU set unit to load, then reads the current SKU. Single.filter turns the
        // result into a Maybe, so when no SKU or no set applies, the flow completes without
        // building the grid or showing the tabs. Otherwise the grid is built on the main thread,
        // and the first SKU's guid goes to loadSkuSetItems.
        return skuSetUnit.getObservable()
                .andThen(Single.fromCallable(this::getItems))
                .filter((Predicate<List<SkuMetadata>>) skuInfoList -> hasApplicableSku(skuSetUnit, skuInfoList))
                .observeOn(AndroidSchedulers.mainThread())
                .map(skuInfoList -> applyFirstSku(skuInfoList))
                .flatMapCompletable(skuGuid -> loadSkuSetItems(skuSetUnit, skuGuid));
    }


    private List<SkuMetadata> getItems() throws Exception {
        // The unit holds the loaded SKU only.
        SkuMetadata sku = skuCtrl.getSkuMetadata();
        // Yields zero or one element, so the filter sees an empty list when no SKU is loaded.
        return sku == null ? Collections.<SkuMetadata>emptyList() : Collections.singletonList(sku);
    }

    private static boolean hasApplicableSku(SkuSetUnit skuSetUnit, List<SkuMetadata> skuInfoList) throws Exception {
        // True only when a SKU exists and the unit holds at least one set for its guid.
        return !CollectionUtils.isEmpty(skuInfoList) && !CollectionUtils.isEmpty(skuSetUnit.getSkuSetList(skuInfoList.get(0).getGuid()));
    }

    private String applyFirstSku(final List<SkuMetadata> skuInfoList) throws Exception {
        // Runs after the flow's switch to the main thread, because it makes the tabs visible and
        // creates multiColorAdapter.
        categoryTabs.setTabVisibility(View.VISIBLE);
        initMultiColorGrid();
        return skuInfoList.get(0).getGuid();
    }

    private CompletableSource loadSkuSetItems(final SkuSetUnit skuSetUnit, final String skuSetId) throws Exception
    {
        // Here skuSetId holds the first SKU's guid taken from applyFirstSku.
        return loadAndApplySkus(skuSetUnit, skuSetId);
    }

    private Completable loadAndApplySkus(final SkuSetUnit skuSetUnit, final String skuSetId)
    {
        // The list is fetched on the subscribing thread, which is the main thread in this flow.
        // The adapter's loadItems is then called on the io scheduler. defer reads the current SKU
        // set when the items finish loading, not when the chain is assembled.
        return Single.fromCallable((Callable<List>) () -> fetchSkuList(skuSetUnit, skuSetId))
        .observeOn(Schedulers.io())
        .flatMapCompletable(list -> updateMultiColorItems(list))
        .observeOn(Schedulers.io())
        .andThen(Completable.defer((Callable<CompletableSource>) this::getCurrentSkuSetMaybe));
    }


    private static List fetchSkuList(final SkuSetUnit skuSetUnit, final String skuSetId) throws Exception
    {
        List skuList = skuSetUnit.getSkuSetList(skuSetId);
        return skuList;
    }

    private CompletableSource updateMultiColorItems(List skuList) throws Exception {
        return multiColorAdapter.loadItems(skuList);
    }

    private CompletableSource getCurrentSkuSetMaybe() throws Exception {
        return skuCtrl.getSkuSetUnit().getCurrentSkuSetLocked().getPatternCompletable();
    }

    private void initMultiColorGrid() {

        this.multiColorGridView = (RecyclerView) findView(R.id.multiColorGridView);

        // None items and colour items use separate layouts, and click handling is bound right
        // after the adapter is attached.
        multiColorAdapter = new ColorPaletteAdapter(getActivity(),
                new ColorPaletteAdapter.ItemConfig.NoneColorItemConfig(R.layout.item_color_hairdye_sku_set_none_live_generic),
                new ColorPaletteAdapter.ItemConfig.ColorItemConfig(R.layout.item_color_hairdye_sku_set_color_live_generic));
        multiColorGridView.setAdapter(multiColorAdapter);
        bindMultiColorClicks();
    }



    private void bindMultiColorClicks()
    {
        multiColorAdapter.setOnItemClickListener(holder -> {
            onMultiColorItemClick(holder);
            return true;
        });
    }

    private boolean onMultiColorItemClick(final ItemHolderBase.BaseViewHolder holder)
    {
        onSubMenuSelected(holder.getItemPosition());
        return true;
    }

    private void applySkuSetItem(SkuSetHolder skuSetHolder) {
        // The EMPTY holder, or a set whose SKU list is empty, resets the unit instead of selecting
        // anything.
        if (skuSetHolder == SkuSetHolder.EMPTY) {
            skuCtrl.getSkuSetUnit().reset();
            return;
        }

        List<SkuMetadata>  skuList = skuCtrl.getSkuSetUnit().getSkuMetadataList(skuSetHolder.getSkuSet().getId());
        if(CollectionUtils.isEmpty(skuList)) {
            skuCtrl.getSkuSetUnit().reset();
            return;
        }

        // The set's first SKU becomes the selected SKU. The pattern id falls back to an empty
        // string when the set has no pattern.
        SkuMetadata sku = skuList.get(0);
        skuCtrl.selectSku(sku);

        skuCtrl.getSkuSetUnit().setCurrentSkuSet(skuSetHolder);

        String patternId = "";
        if(skuSetHolder.getFirstPattern() != null) {
            patternId = skuSetHolder.getFirstPattern().getGuid();
        }
        skuCtrl.getSkuSetUnit().setSkuSetType(new SkuUnit2.PatternSku(SkuSetUnit.getSkuMetadata(skuSetHolder), patternId, getBeautyMode()));
    }

    protected void showSkuSetProductInfo(SkuSetUnit skuSetUnit) {
        // The info unit is rebuilt only on first use or when its source unit has changed.
        // Otherwise the existing one is shown again.
        if (productInfoUnit == null || productInfoUnit.isSourceChanged(skuSetUnit)) {
            productInfoUnit = new SkuSetProductItemInfoUnit(getActivity(), getBeautyMode(), getView(), skuSetUnit, false);
        }
        productInfoUnit.show();
    }

    protected void showProductInfoUnit() {
        // The unit is created only by showSkuSetProductInfo, so show and hide do nothing before a
        // set has been shown.
        if(productInfoUnit != null) {
            productInfoUnit.show();
        }
    }

    protected void hideProductInfoUnit() {
        if(productInfoUnit != null) {
            productInfoUnit.hide();
        }
    }

    private void initCategoryTabs() {
        categoryFlipper = (ViewFlipper) findView(R.id.categoryFlipper);

        // Single colour shows the palette page and the bottom bar and hides product info. Two
        // colours does the opposite, leaving room for the grid.
        this.categoryTabs = new CategoryTabs(getView()) {
            @Override
            void onSingleColorSelected(final View tabView, final int displayedChild, final boolean isFirstTimeSelected) {
                categoryFlipper.setDisplayedChild(displayedChild);
                hideProductInfoUnit();
                setBottomBarVisible(true);
            }

            @Override
            void onTwoColorsSelected(final View tabView, final int displayedChild, final boolean isFirstTimeSelected) {
                categoryFlipper.setDisplayedChild(displayedChild);
                showProductInfoUnit();
                setBottomBarVisible(false);
            }
        };

        categoryTabs.bindClickListeners();
        // Tabs start hidden with single colour selected. applyFirstSku shows them once a SKU set
        // applies.
        categoryTabs.setTabVisibility(View.GONE);
        categoryTabs.selectTab(categoryTabs.singleColorTab);
    }
}
