/*
 * Runs the live-camera eye color (EYE_CONTACT) panel, where a pattern list and a palette list
 * share one RecyclerView. The adapter shown depends on whether skuUnit holds a non-shopping SKU:
 * shopping SKUs show palettes, non-shopping ones show patterns. Pattern and palette clicks and
 * flings write the choice into skuUnit, keep both adapters' selections in step, and end in
 * applyCurrentSku. hideCloseButton builds the camera effect request from the selected items,
 * stores it as the last applied one, and applies it. The color picker unit is created in
 * onActivityCreated, and every later method that touches it relies on that having run; under the
 * live test config, two seek bars also feed intensity and effect param.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class CameraEyeColorPanel
        extends CameraPatternPalettePanel
{

    /**
     * Created by refreshAfterSelection during onActivityCreated; updateColors, hideColorPicker,
     * onSkuMetadataChanged and the apply success callback all dereference it.
     */
    private ColorPickerUnit colorPickerUnit;
    /**
     * Built only in canAccessPanel under the live config; in hideCloseButton its progress becomes
     * the intensity of the first color.
     */
    private SeekBarUnit colorSeekBar;
    
    /**
     * Built only under the live config; in hideCloseButton its progress replaces the pattern index
     * as the effect param.
     */
    private SeekBarUnit sizeSeekBar;


    /**
     * Returned by getSkuPanelMode; each tryout sends one EyeColor feature-usage event.
     */
    SkuPanel.SkuPanelListener skuListener = new PanelTryoutListener()
    {
        @Override
        public void onTryout()
        {
            new FeatureUsageEvent(YMKFeatures.EventFeature.EyeColor).send();
        }
    };



    //
    // Life cycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The color picker is built right after the base setup, so it exists before any color
        // update or apply callback can reach it.
        refreshAfterSelection();

        // The seek bars stay null otherwise; hideCloseButton and initUiAfterSkuUnitReady only
        // touch them under this same check.
        if (TestConfigHelper.getInstance().isLiveEnabled()) {
            canAccessPanel();
        }
    }

    @Override
    protected int getLayoutId()
    {
        if (TestConfigHelper.getInstance().isLiveEnabled()) {
            // Under the live config the layout also depends on video versus camera mode; otherwise
            // the base layout is used.
            return camera.isVideoMode() ?
                    R.layout.panel_unit_live_2gridview_video_seekbar :
                    R.layout.panel_unit_live_2gridview_camera_seekbar;
        }

        return super.getLayoutId();
    }

    /**
     * Creates the color and size seek bars on the panel view; a user drag on either one reapplies
     * the effect through hideCloseButton, which reads both progresses.
     */
    private void canAccessPanel()
    {
        colorSeekBar = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int index, boolean fromUser, boolean isLast)
            {
                // Only user drags reapply, so progress set from code does not trigger an extra
                // apply.
                if (fromUser) {
                    hideCloseButton();
                }
            }
        };
        colorSeekBar.setTitle(R.string.beautifier_color);

        sizeSeekBar = new SeekBarUnit.SecondarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int index, boolean fromUser, boolean isLast)
            {
                if (fromUser) {
                    hideCloseButton();
                }
            }
        };
        sizeSeekBar.setTitle(R.string.beautifier_size);

        // In video consultation both bars are force-hidden, but they still exist, so
        // hideCloseButton keeps reading their progress.
        if (VideoConsultationUtility.isEnabled()) {
            colorSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
            sizeSeekBar.addFlag(SeekBarUnit.Flag.MODE_FORCE_HIDE);
        }
    }

    @Override
    Completable initRecyclerView()
    {
        setupRecyclerView();

        // The palette list is filled only after the pattern list completes, because
        // initPaletteRecyclerView reads skuUnit's selected pattern to decide whether to load
        // palettes.
        return initPatternRecyclerView()
                .doOnComplete(this::initPaletteRecyclerView);
    }

    @Override
    void initPaletteRecyclerView()
    {
        // Each TraceHelper section is closed after its step, so the time each step takes is
        // traced.
        TraceHelper.TraceSection openTrace = TraceHelper.begin(
                "CameraEyeColorPanel", "initPaletteRecyclerView");

        initPaletteShopping();

        // Cleared first so palettes from an earlier SKU do not survive when the condition below
        // skips loading.
        paletteAdapter.clear();

        // Loads palettes for shopping SKUs, or for non-shopping SKUs once a non-default pattern is
        // chosen; a non-shopping SKU on the default pattern leaves the list empty.
        if (!skuUnit.isNonShoppingSku() || skuUnit.getSelectedPattern() != SkuUnit2.PatternSku.DEFAULT) {
            TraceHelper.TraceSection spv = TraceHelper.begin("CameraEyeColorPanel", "getPalettes");

            List<SkuUnit2.SkuItem2> palettes = skuUnit.getPalettes();

            spv.close();

            spv = TraceHelper.begin("CameraEyeColorPanel", "setPalettes");

            paletteAdapter.updateItems(palettes);

            spv.close();
        }

        // The palette adapter is installed here; syncPatternSelection later swaps in the pattern
        // adapter for non-shopping SKUs.
        getRecyclerView().setAdapter(paletteAdapter);

        setupPaletteClickListeners();
        initPaletteActivatedPosition();
        openTrace.close();
    }

    @Override
    protected void refreshActionViews(boolean isPaletteSelected)
    {
        // The base refresh runs first, then the matching adapter is reinstalled over whatever the
        // base left showing.
        super.refreshActionViews(isPaletteSelected);

        TraceHelper.TraceSection openTrace = TraceHelper.begin("CameraEyeColorPanel", "switchMainMenu");
        syncPatternSelection();
        openTrace.close();
    }

    private void syncPatternSelection()
    {
        // A shopping SKU shows the palette list, and a non-shopping SKU shows the pattern list, in
        // the same RecyclerView.
        boolean isPaletteMode = !skuUnit.isNonShoppingSku();

        RecyclerView view = getRecyclerView();
        RecyclerView.Adapter adapter = isPaletteMode ? paletteAdapter : patternAdapter;
        view.setAdapter(adapter);

        // Position 0 of the pattern list is the none item, so a count above 1 means at least one
        // real pattern exists; then isReady re-syncs and scrolls the palette, otherwise the list
        // scrolls to the selected pattern.
        if (isPaletteMode && patternAdapter.getDataCount() > 1) {
            isReady();
        } else {
            ItemScroller.scrollTo(getRecyclerView(), patternAdapter.getSelectedPosition());
        }

        initPatternActivatedPosition();
    }

    @Override
    protected int getPaletteIndex()
    {
        boolean isPaletteMode = !skuUnit.isNonShoppingSku();
        SkuUnit2.SkuItem2 item = skuUnit.getSelectedItem();

        // Because && binds tighter than ||, this returns -1 when palette mode has the EMPTY
        // sentinel selected, or in any mode when the selected item's name is empty; otherwise the
        // base index is used.
        if (isPaletteMode && item == SkuUnit2.SkuItem2.EMPTY || TextUtils.isEmpty(item.getName())) {
            return -1;
        }

        return super.getPaletteIndex();
    }

    @Override
    public final void selectPattern(int position)
    {
        // Order matters: the adapter selection is set first, the pattern is read back from it into
        // skuUnit, and the palette is then marked changed before colors and the palette list are
        // refreshed.
        patternAdapter.setSelectedPosition(position);
        SkuUnit2.PatternSku pattern = ((PatternItems.Item) patternAdapter.getSelectedItem()).getPatternSku();
        skuUnit.setPattern(pattern);
        skuUnit.setPaletteChanged(true);

        // The color picker shows the colors of the palette skuUnit now considers selected for this
        // pattern.
        this.updateColors(skuUnit.getSelectedPalette().getPaletteColors());

        // For non-shopping SKUs the palette choices depend on the pattern, so the list is reloaded
        // and the action views are refreshed with no palette selected.
        if (!!skuUnit.isNonShoppingSku()) {
            // update to contain other color palettes
            paletteAdapter.updateItems(skuUnit.getPalettes());
            refreshActionViews(false);
        }

        // Re-selects the palette row matching skuUnit's palette and scrolls to it before the
        // effect is applied.
        isReady();

        applyCurrentSku();
    }

    @Override
    public void selectPalette(int position)
    {
        paletteAdapter.setSelectedPosition(position);
        SkuUnit2.SkuItem2 palette = ((PaletteAdapterBase.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();
        skuUnit.setPalette(palette);

        // Index 0 is the none pattern, so picking a palette while none or nothing is selected
        // moves to index 1; for example, -1 or 0 becomes 1, while 3 stays 3.
        if (patternAdapter.getSelectedPosition() < 1) { // choose first non none pattern
            patternAdapter.setSelectedPosition(1);
        }
        SkuUnit2.PatternSku pattern = ((PatternItems.Item) patternAdapter.getSelectedItem()).getPatternSku();
        skuUnit.setPattern(pattern);

        applyCurrentSku();
    }

    //
    // Implementation

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.EYE_CONTACT;
    }

    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton()
    {
        // Builds and applies the effect from the selected palette and pattern items; both adapters
        // must have a selected item, since these casts and reads assume one.
        PaletteAdapterBase.PaletteItem paletteItem = (PaletteAdapterBase.PaletteItem) paletteAdapter.getSelectedItem();
        PatternItems.Item patternItem = (PatternItems.Item) patternAdapter.getSelectedItem();
        String productId = paletteItem.getGuid();
        String skuGuid = patternItem.getGuid();
        // In consultation mode colors come from resolvePrimitiveList, otherwise from
        // applyDefaultValues, with the same choice onPanelHide2 makes.
        List<YMKPrimitiveData.ColorValues> colors = ConsultationFlags.CONSULTATION.isEnabled() ?
                resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter) :
                applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter);

        // With no colors the default effect is applied and a failed future is returned, so callers
        // see the failure instead of an apply result.
        if (CollectionUtils.isEmpty(colors)) {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("colors == null"));
        }

        // The effect param starts as the index of this pattern/palette pair in PanelDataCenter,
        // falling back to 0 when the pair is not found.
        int selectedPosition = PanelDataCenter.indexOf(skuGuid, productId);
        if (selectedPosition == -1) {
            selectedPosition = 0;
        }

        // colors is non-empty here, so get(0) is defined; for example, a color bar at 70 and a
        // size bar at 40 give intensity 70 and effect param 40, whatever the lookup found.
        if (TestConfigHelper.getInstance().isLiveEnabled()) {
            colors.get(0).setIntensity(colorSeekBar.getProgress());
            selectedPosition = sizeSeekBar.getProgress();
        }

        final ApplyEffectCtrl.ApplyEffectBuilder builder = camera
                .getApplyEffectCtrl()
                .newBuilder()
                .setBeautyMode(getBeautyMode())
                .setPatternGuid(skuGuid)
                .setPaletteGuid(productId)
                .setColors(colors)
                .setEffectParam(selectedPosition)
                .setApplyMode(effectStatus.getApplyMode());

        // The index-0 build is saved as last applied before the full result is built and sent to
        // the camera.
        PanelDataCenter.saveLastApplied(getBeautyMode(), builder.buildWithIndex(0));
        ApplyEffectCtrl.ApplyResult r = builder.build();
        ListenableFuture<ApplyEffectCtrl.ApplyResult> future = camera.getApplyEffectCtrl().apply(r);
        // Runs on the main thread; picker colors are pushed only when the picker is hidden, so a
        // visible picker keeps the colors it is showing.
        FutureUtils.addCallback(future, new ResultCallback<ApplyEffectCtrl.ApplyResult>() {
            @Override
            public void onSuccess()
            {
                if (!colorPickerUnit.isVisible()) {
                    updateColors(colors);
                }
            }
        }, CallingThread.MAIN);
        return future;
    }

    @Override
    protected CameraPatternAdapter createPatternAdapter(RecyclerView recyclerView, boolean isTransparentEnabled)
    {
        return new CameraPatternAdapter.CameraEyeColorPatternAdapter(this, recyclerView, isTransparentEnabled);
    }

    @Override
    protected List<SkuUnit2.PatternSku> getPatternSkus()
    {
        return skuUnit.getPatterns();
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(boolean transparentValueUpdateEnabled)
    {
        return new CameraPaletteAdapter.LiveBasicPaletteAdapter(getActivity(), transparentValueUpdateEnabled);
    }

    @Override
    protected void setupPatternClickListener()
    {
        // Both none view types share one handler that clears the pattern; both real pattern view
        // types share the handler that selects one.
        ItemHolderBase.DeleteListener deleteListener = new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder previewHolder)
            {
                return onNoneItemClick(previewHolder);
            }
        };
        // Listeners are keyed by view type ordinal, so each adapter view type gets its own
        // registration.
        patternAdapter.setOnTriggerListener(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.NONE_SKU.ordinal(), deleteListener);
        patternAdapter.setOnTriggerListener(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.NONE_BUILT_IN.ordinal(), deleteListener);

        ItemHolderBase.DeleteListener buildStockListener = new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder previewHolder)
            {
                return onPatternItemClick(previewHolder);
            }
        };
        patternAdapter.setOnTriggerListener(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.PATTERN_MAIN_SKU.ordinal(), buildStockListener);
        patternAdapter.setOnTriggerListener(CameraPatternAdapter.CameraEyeColorPatternAdapter.ViewType.PATTERN_BUILT_IN.ordinal(), buildStockListener);
    }

    private boolean onNoneItemClick(ItemHolderBase.BaseViewHolder previewHolder)
    {
        // Clicking the row already selected, or clicking while selection is locked, is consumed
        // with no change.
        if (previewHolder.getItemPosition() == patternAdapter.getSelectedPosition()) {
            return true;
        }

        if (buttonController.isSelectionLocked()) {
            return true;
        }

        // Selects the none row, sets the default pattern, applies the default effect and then
        // clears the displayed SKU info with empty strings.
        hideSkuButtons();
        selectPosition(previewHolder.getItemPosition());
        skuUnit.setPattern(SkuUnit2.PatternSku.DEFAULT);
        applyDefaultEffect();

        updateSkuInfo("", "", "");

        return true;
    }

    private boolean onPatternItemClick(ItemHolderBase.BaseViewHolder previewHolder)
    {
        if (previewHolder.getItemPosition() == patternAdapter.getSelectedPosition()) {
            return true;
        }

        if (buttonController.isSelectionLocked()) {
            return true;
        }

        hideSkuButtons();
        // selectPattern does the pattern-to-skuUnit sync, palette re-sync and apply for the
        // clicked row.
        selectPattern(previewHolder.getItemPosition());
        return true;
    }

    private void selectPosition(int position)
    {
        patternAdapter.setSelectedPosition(position);
        // Palette rows are redrawn after a pattern change so they reflect the new selection.
        paletteAdapter.refreshAll();
    }

    @Override
    public void resetPanel()
    {
        // Returns without change when AccessChecker does not pass this fragment.
        if (!AccessChecker.forFragment(this).pass()) {
            return;
        }

        // Selects the none row and the default pattern before skuUnit.reset runs.
        selectPosition(0);
        skuUnit.setPattern(SkuUnit2.PatternSku.DEFAULT);

        skuUnit.reset();
    }


    @Override
    protected void initUiAfterSkuUnitReady()
    {
        super.initUiAfterSkuUnitReady();

        // Seek bars exist only under the live config, so binding happens only then, once skuUnit
        // is ready.
        if (TestConfigHelper.getInstance().isLiveEnabled()) {
            skuUnit.bindSeekBars(colorSeekBar, sizeSeekBar);
        }
    }

    @Override
    public void onFling(FlingGestureListener.Direction direction)
    {
        // skuUnit is null until ready, and only horizontal flings move a selection.
        if (skuUnit == null) {
            return;
        }

        if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }

        // Flings move through whichever list is shown: palettes for shopping SKUs, patterns
        // otherwise.
        if (!skuUnit.isNonShoppingSku()) {
            scrollPalette(direction);
        } else {
            scrollPattern(direction);
        }
    }

    private void scrollPattern(FlingGestureListener.Direction direction)
    {
        CameraPatternAdapter patternAdapter = getPatternAdapter();
        // Flings are ignored on an empty list or while LiveMakeupCtrl reports an apply in
        // progress.
        if (patternAdapter == null || patternAdapter.getDataCount() == 0 || LiveMakeupCtrl.isApplying()) {
            return;
        }

        // The lower bound of 1 keeps the none item at index 0 out of fling navigation.
        int nextPosition = getNextIndexOnFling(direction, 1, patternAdapter.getDataCount(), patternAdapter.getSelectedPositions());
        ItemScroller.scrollTo(getPaletteRecyclerView(), nextPosition);
        selectPattern(nextPosition);
    }

    private void scrollPalette(FlingGestureListener.Direction direction)
    {
        CameraPaletteAdapter paletteAdapter = getPaletteAdapter();
        if (paletteAdapter == null || paletteAdapter.getDataCount() == 0 || LiveMakeupCtrl.isApplying()) {
            return;
        }

        // The palette range starts at 0; a result of -1 means no move and leaves the selection as
        // it is.
        int nextPosition = getNextIndexOnFling(direction, 0, paletteAdapter.getDataCount(), paletteAdapter.getSelectedPositions());

        if (nextPosition != -1) {
            ItemScroller.scrollTo(getRecyclerView(), nextPosition);
            selectPalette(nextPosition);
        }
    }

    /**
     * Maps skuUnit's palette GUID to an adapter row, lets ensurePaletteSelected settle a
     * selection, writes that row's item back into skuUnit so both agree, and scrolls the visible
     * list.
     */
    private void isReady()
    {
        int position = paletteAdapter.indexOf(skuUnit.getSelectedPalette().getGuid());
        paletteAdapter.setSelectedPosition(position);

        ensurePaletteSelected();

        if (paletteAdapter.hasSelectedItem()) {
            PaletteAdapterBase.PaletteItem paletteItem = (PaletteAdapterBase.PaletteItem) paletteAdapter.getSelectedItem();
            skuUnit.setPalette(paletteItem.getSkuItem());
        }

        // The scroll target follows the adapter that syncPatternSelection shows: palette position
        // for shopping SKUs, pattern position otherwise.
        ItemScroller.scrollTo(getRecyclerView(), !skuUnit.isNonShoppingSku()
                ? paletteAdapter.getSelectedPosition()
                : patternAdapter.getSelectedPosition());
    }

    @Override
    DataEditCenter.ColorEditData getEditCenter()
    {
        return LiveMakeupDataBuilder.getColorEditData(getBeautyMode());
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode()
    {
        return skuListener;
    }

    private void refreshAfterSelection()
    {
        // Creates the color picker; its callbacks save edited colors, reset them from records, and
        // toggle the original colors on and off.
        final ColorPickerUnit unit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {

            // Holds the live edit data replaced while the original is shown; getAndSet(null) lets
            // onHideOriginal restore it only once.
            private final AtomicReference<DataEditCenter.ColorEditData> pendingColor = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colors)
            {
                applyCurrentSku();
            }

            @Override
            public Completable onColorPicked()
            {
                // Marks the selected pattern's SKU and pattern GUIDs as applied in
                // ColorPickerState, then persists the picker colors.
                PatternItems.Item item = (PatternItems.Item) getPatternAdapter().getSelectedItem();
                SkuUnit2.PatternSku pattern = item.getPatternSku();
                ColorPickerState.getInstance().markApplied(pattern.getSkuGuid(), pattern.getGuid());

                return buildSaveCompletable();
            }

            @Override
            public void onClose()
            {
                saveRecord();
            }

            @Override
            public void onRefreshPalette()
            {
                paletteAdapter.refreshAll();
            }

            @Override
            public void onReset()
            {
                // Reset needs a stored record with colors; otherwise buildEditCenter yields no
                // color edit data or no colors, and nothing happens.
                DataEditCenter editCenter = buildEditCenter();
                if (editCenter.getColorEditData() == null) {
                    return;
                }
                final List<YMKPrimitiveData.ColorValues> defaultColors = editCenter.getColorEditData().getColors();
                if (CollectionUtils.isEmpty(defaultColors)) {
                    return;
                }

                PaletteAdapterBase.PaletteItem paletteItem = (PaletteAdapterBase.PaletteItem) getPaletteAdapter().getSelectedItem();
                SkuUnit2.SkuItem2 item = paletteItem.getSkuItem();
                ((YMKPrimitiveData.PrimitiveColorPalette) item.getPalette()).setColors(defaultColors);
                updateColors(defaultColors);
                ColorPickerState.getInstance().markReset(item.getSkuGuid(), item.getGuid());

                // The busy session closes in doFinally after success or error; on success the
                // defaults are applied on the main thread, and errors are only logged.
                final BusySession busySession = startBusySession();
                addDisposable(buildSaveCompletable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(busySession::close)
                        .subscribe(
                                () -> applyColors(defaultColors),
                                e -> logResetError(e)));
            }

            private void logResetError(Throwable e)
                    throws Exception
            {
                Log.e("CameraEyeColorPanel", "[onReset] failed.", e);
            }

            private void applyColors(List<YMKPrimitiveData.ColorValues> colors)
                    throws Exception
            {
                onColorsChanged(colors);
            }

            @Override
            public void onShowOriginal()
            {
                // Applies the recorded original colors and remembers the current live edit data so
                // onHideOriginal can put it back.
                DataEditCenter.ColorEditData colorData = buildEditCenter().getColorEditData();
                if (colorData != null) {
                    pendingColor.set(LiveMakeupDataBuilder.getColorEditData(getBeautyMode()));
                    ListenableFuture<ApplyEffectCtrl.ApplyResult> future = applyColorEditData(colorData);
                    addFuture(future);
                }
            }

            @Override
            public void onHideOriginal()
            {
                DataEditCenter.ColorEditData colorData = pendingColor.getAndSet(null);
                if (colorData != null) {
                    ListenableFuture<ApplyEffectCtrl.ApplyResult> future = applyColorEditData(colorData);
                    addFuture(future);
                }
            }

            @Override
            public void onStartEditing()
            {
                startEditView();
            }

            Completable buildSaveCompletable()
            {
                // Copies the picker's colors into the selected palette row and redraws the row
                // before anything is saved.
                if (paletteAdapter.hasSelectedItem()) {
                    PaletteAdapterBase.PaletteItem item = (PaletteAdapterBase.PaletteItem) paletteAdapter.getSelectedItem();
                    item.setColors(colorPickerUnit.getColors());
                    paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
                }

                // Refresh the selected pattern if it can still be selected
                if (patternAdapter.isPatternSelected()) {
                    patternAdapter.refreshItem(patternAdapter.getSelectedPosition());
                }

                // From here a selected palette and pattern item are needed; their primitive
                // palette and pattern are saved with the current effect settings.
                PaletteAdapterBase.PaletteItem paletteItem = (PaletteAdapterBase.PaletteItem) getPaletteAdapter().getSelectedItem();
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) paletteItem.getSkuItem().getPalette();
                PatternItems.Item patternItem = (PatternItems.Item) getPatternAdapter().getSelectedItem();
                YMKPrimitiveData.PrimitivePattern pattern = (YMKPrimitiveData.PrimitivePattern) patternItem.getPatternSku().getPattern();

                return PanelDataCenter.savePaletteColors(palette, pattern, ApplyEffectManager.getInstance().getEffectSettings(), getBeautyMode());
            }

            DataEditCenter buildEditCenter()
            {
                // The record lookup uses the palette GUID and an empty second key; with no record
                // an empty DataEditCenter is returned, and callers treat null color data as
                // nothing to do.
                YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((PaletteAdapterBase.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette();

                ColorRecordStore.ColorRecord record = ColorRecordStore.getInstance().findRecord(palette.getGuid(), "");
                if (record == null) {
                    return new DataEditCenter();
                }

                // Otherwise it starts from the live edit center and fills in color edit data from
                // the beauty mode when none is present.
                DataEditCenter editCenter = LiveMakeupDataBuilder.getDataEditCenter();
                editCenter.setColorEditData(editCenter.getColorEditData() != null
                        ? editCenter.getColorEditData()
                        : LiveMakeupDataBuilder.getColorEditData(getBeautyMode()));

                List<YMKPrimitiveData.ColorValues> colors = record.getColors();
                if (!CollectionUtils.isEmpty(colors)) {
                    DataEditCenter.ColorEditData colorData = editCenter.getColorEditData();
                    // Recorded colors replace the live ones, keeping SKU, pattern, palette GUIDs
                    // and palette data; for example, recorded colors whose first intensity is 60
                    // give intensity 60.
                    editCenter.setColorEditData(new DataEditCenter.ColorEditData(colorData.getSku(), colorData.getPatternGuid(), colorData.getPaletteGuid(),
                            colorData.getPaletteData(), colors, colors.get(0).getIntensity()));
                }

                return editCenter;
            }

            void saveRecord()
            {
                // record only if not given
                DataEditCenter.ColorEditData editData = LiveMakeupDataBuilder.getColorEditData(getBeautyMode());
                // Nothing is written when a record already exists for this palette and pattern.
                if (ColorRecordStore.getInstance().hasRecord(editData.getPaletteGuid(), editData.getPatternGuid(), "")) {
                    return;
                }

                final ColorRecordStore.ColorRecord existing = ColorRecordStore.getInstance().findRecord(editData.getPaletteGuid(), "");
                final List<YMKPrimitiveData.ColorValues> source;
                // An existing palette record is reused only when its color count matches; for
                // example, 2 recorded colors against 2 live ones reuse the record, while 3 against
                // 2 fall back to the live colors.
                if (existing != null && existing.getColors().size() == editData.getColors().size()) {
                    source = existing.getColors();
                } else {
                    source = editData.getColors();
                }

                ImmutableList.Builder<YMKPrimitiveData.ColorValues> builder = ImmutableList.builder();
                for (int i = 0; i < source.size(); ++i) {
                    YMKPrimitiveData.ColorValues colorValue = new YMKPrimitiveData.ColorValues(source.get(i));
                    // Each copied color takes the live edit intensity, cast to int, which
                    // truncates any fraction.
                    colorValue.setIntensity((int) editData.getIntensity());
                    builder.add(colorValue);
                }

                ColorRecordStore.ColorRecord record = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPaletteGuid(editData.getPaletteGuid())
                        .setPatternGuid(editData.getPatternGuid())
                        .setColors(builder.build())
                        .build();
                ColorRecordStore.getInstance().save(record);
            }

            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyColorEditData(DataEditCenter.ColorEditData editData)
            {
                final List<YMKPrimitiveData.ColorValues> colors = editData.getColors();
                // Null colors apply the default effect and return a failed future, as
                // hideCloseButton does.
                if (colors == null) {
                    applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                updateColors(colors);

                // Unlike hideCloseButton, no effect param is set here, and the seek bars are not
                // read.
                final ApplyEffectCtrl.ApplyEffectBuilder builder = camera
                        .getApplyEffectCtrl()
                        .newBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPatternGuid(editData.getPatternGuid())
                        .setPaletteGuid(editData.getPaletteGuid())
                        .setColors(colors)
                        .setApplyMode(effectStatus.getApplyMode());
                PanelDataCenter.saveLastApplied(getBeautyMode(), builder.buildWithIndex(0));
                ApplyEffectCtrl.ApplyResult r = builder.build();
                return camera.getApplyEffectCtrl().apply(r);
            }
        });
        // The field is set before init, so any callback that reads colorPickerUnit, such as
        // buildSaveCompletable, finds it.
        colorPickerUnit = unit;
        unit.init();
    }

    @Override
    void onSkuMetadataChanged(SkuMetadata item)
    {
        colorPickerUnit.setSkuGuid(item.getSkuGuid());
    }

    @Override
    protected void hideColorPicker()
    {
        colorPickerUnit.setVisible(false);
    }

    @Override
    protected void onPanelHide2()
    {
        // Colors are taken by resolvePrimitiveList in consultation mode, otherwise by
        // applyDefaultValues.
        List<YMKPrimitiveData.ColorValues> colors = ConsultationFlags.CONSULTATION.isEnabled()
                ? resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter)
                : applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter);
        // An empty result hides the picker through updateColors.
        updateColors(colors);
    }

    private void updateColors(List<YMKPrimitiveData.ColorValues> colors)
    {
        // Non-empty colors are shown in a visible picker; null or empty only hides it and does not
        // clear its colors.
        if (!CollectionUtils.isEmpty(colors)) {
            colorPickerUnit.setColors(colors);
            colorPickerUnit.setVisible(true);
        } else {
            colorPickerUnit.setVisible(false);
        }
    }
}
