/*
 * Drives the live-camera hair-dye panel. It turns the current pick into a hair-dye effect and
 * sends it to the camera's apply-effect control, also saving it as the last applied effect. The
 * pick is either a palette item (one colour, or a two-colour pattern with ombre settings) or the
 * first pattern of a SKU set chosen from a separate grid. A category toggle steps a shared cycle
 * between one and two colours, reloads the palette thumbnails for that colour count and then
 * reselects. Reactive chains load thumbnails and SKU-set data off the main thread, then update
 * adapters, seek bars and selection on the main thread.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pf.common.utility.ActivityUtils;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Runnables;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLiveCamEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SupportedMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveHintUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ExclusiveModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SkuSetProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.AppFeatureUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.hairdye.HairDyePaletteAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.palette.adapter.ColorPaletteAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.HairDyeParameter;
import com.pf.makeupcam.camera.LiveMakeupCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class CameraHairPanel extends CameraPatternPalettePanel {

    /**
     * Guava's cycle iterator repeats ONE_COLOR, TWO_COLORS forever. The rest of the class expects
     * the value it last returned to equal currentCategory, so that next() always yields the other
     * category.
     */
    final Iterator<Category> categoryCycle = Iterables.cycle(
            Category.ONE_COLOR,
            Category.TWO_COLORS).iterator();
    /**
     * Takes the first value, ONE_COLOR, so the cycle starts in step with currentCategory and its
     * next call returns TWO_COLORS.
     */
    Category currentCategory = categoryCycle.next();

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.HAIR_DYE;
    }

    /**
     * Builds and applies the hair-dye effect for the current pick and returns the apply future.
     * The seek bars call it on every user change. Missing selections do not throw: they reset to
     * the default effect and return an already-failed future.
     */
    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton() {

        // These start empty so any value a branch leaves unset reaches the effect builder as an
        // empty string or list.
        List<YMKPrimitiveData.ColorValues> makeupColors = new ArrayList<>();
        String paletteGuid = "";
        String patternGuid = "";
        String originalPatternGuid ="";
        List<String> patternGuids = new ArrayList<>();
        final HairDyeParameter.Builder effectBuilder = new HairDyeParameter.Builder();

        // The selected metadata's GUID equal to the literal "SKU_SET_SKU_ID" marks SKU-set mode.
        // In that mode colours and palette GUIDs come from the current set's first pattern, not
        // from the palette adapter.
        if("SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getSkuGuid())) {
            SkuSetUnit.SkuSetHolder skuSetHolder = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();
            // The set id travels to the effect as the SKU-set GUID, while patternGuid carries the
            // pattern's own GUID.
            originalPatternGuid = skuSetHolder.getSkuSet().getSkuSetId();
            patternGuids = new ArrayList<>();
            float range = 0;
            float lineOffset =0;

            // The EMPTY holder is compared by identity. With it, colours stay empty and range and
            // offset stay 0.
            if(skuSetHolder !=SkuSetUnit.SkuSetHolder.EMPTY) {
                SkuSetSupportedPattern pattern = skuSetHolder.getFirstPattern();
                makeupColors.addAll(SkuSetUnit.getPaletteColors(pattern));
                patternGuids = SkuSetUnit.SkuSetHolder.getPaletteGuids(pattern);
                if(pattern!= null) {
                    patternGuid = pattern.getPatternGuid();
                    String rangeValue = (String) pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
                    // Ombre values are stored as strings in the pattern metadata, and a missing
                    // key counts as "0". For example, "0.35" becomes 0.35f. Float.valueOf throws
                    // NumberFormatException on text that is not a number.
                    range = Float.valueOf(rangeValue == null ? "0" : rangeValue);
                    String lineOffsetValue = (String) pattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
                    lineOffset = Float.valueOf(lineOffsetValue == null ? "0" : lineOffsetValue);

                }
            }

            // The SKU-set branch always sets all three values, so an empty set yields empty colour
            // lists with range 0 and offset 0.
            effectBuilder.setColorSettings(HairDyeParameter.createColorSettings(patternGuids, makeupColors)).setLineOffset(lineOffset).setOmbreRange(range);
        }else {
            // With no adapter or no selection (-1), the panel falls back to the default effect
            // before reporting failure through the future.
            if (paletteAdapter == null || paletteAdapter.getSelectedPosition() == -1) {
                final String errMsg = (paletteAdapter == null) ? "palette adapter is null" : "palette adapter position is invalid (-1)";
                Log.e("CameraHairPanel", "[applyEffect] - " + errMsg);
                applyDefaultEffect();
                return Futures.immediateFailedFuture(new IllegalArgumentException("invalid activated position"));
            }

            final BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
            paletteGuid = paletteItem.getGuid();
            final SkuUnit2.SkuItem2 sku = paletteItem.getSkuItem();

            // A palette with exactly two colours takes the pattern path (ombre plus per-pattern
            // colour indices). Any other count takes the single-colour path.
            if (((YMKPrimitiveData.PrimitiveColorPalette) sku.getPalette()).getColorCount() == 2) {

                makeupColors.addAll(sku.getColors());

                // The pattern is looked up by the palette GUID, and its palette entry by the
                // pattern and SKU GUIDs.
                final YMKPrimitiveData.PrimitivePattern pattern = PanelDataCenter.findPattern(paletteGuid);

                final List<Integer> paletteIds =   sku.getColorIndices();

                final YmkDatabase.PatternPaletteInfo.PatternPalette patternPalette =  PanelDataCenter.getPatternPalette(pattern.getGuid(), sku.getGuid());

                List<Integer> patternColors = new ArrayList<>();
                // The colour indices are stored as comma-separated text. For example, "0, 1" is
                // split and trimmed to [0, 1]. Integer.parseInt throws on any entry that is not a
                // number.
                for(String id: patternPalette.getColorIndices().split(",")) {
                    patternColors.add(Integer.parseInt(id.trim()));
                }

                final float range = pattern.getOmbreRange();
                final float lineOffset = pattern.getOmbreLineOffset();

                // -1 marks an unset value. The builder then keeps whatever it would use by
                // default.
                if(-1.0f != range)
                    effectBuilder.setOmbreRange(range);

                if(-1.0f != lineOffset)
                    effectBuilder.setLineOffset(lineOffset);

                effectBuilder.setColorSettings(HairDyeParameter.createPatternColorSettings(Collections.singletonList(paletteGuid), paletteIds,patternColors));
                // The blend flag is kept per palette GUID by ApplyEffectManager and is flipped by
                // the switch button in onSwitchColorClick.
                effectBuilder.setHairTypeBlend(ApplyEffectManager.getInstance().isHairTypeBlend(paletteGuid));
                patternGuid = pattern.getGuid();
            } else {
                // On the single-colour path, the stored colour's intensity and shine are
                // overridden by the two seek bars' current progress before it is applied.
                final YMKPrimitiveData.ColorValues makeupColor = pickPrimitiveData(skuUnit, getBeautyMode(), paletteAdapter);
                if (makeupColor == null) {
                    applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }
                makeupColor.setIntensity(colorSeekBar.getProgress());
                makeupColor.setShineIntensity(shineSeekBar.getProgress());
                makeupColors.add(makeupColor);

                effectBuilder.setColorSettings(HairDyeParameter.createColorSettings(Collections.singletonList(paletteGuid), makeupColors));
            }
        }


        // Both paths end here. The GUIDs and colours gathered above, the built hair-dye parameter
        // and the current apply mode go into one apply request.
        ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder()
                .setBeautyMode(getBeautyMode())
                .setPaletteGuid(paletteGuid)
                .setPatternGuid(patternGuid)
                .setSkuSetGuid(originalPatternGuid)
                .setColors(makeupColors)
                .setEffectSetting(effectBuilder.build())
                .setApplyMode(effectStatus.getApplyMode());
        // The request is saved as the last applied effect for this beauty mode before the result
        // is built and applied.
        PanelDataCenter.saveLastApplied(this.getBeautyMode(), builder.buildWithIndex(0));
        final ApplyEffectCtrl.ApplyResult result = builder.build();
        return camera.getApplyEffectCtrl().apply(result);
    }

    /**
     * Log tag used by the thumbnail and SKU-set loading code.
     */
    private static final String CAT_ID = "CameraHairPanel";
    protected SeekBarUnit colorSeekBar;
    protected SeekBarUnit shineSeekBar;
    /**
     * Set true by every setCurrentSkuSet call. Nothing in this class resets it.
     */
    protected boolean skuSetChanged;


    @Override
    boolean hasSelectableItems() {
        return this.paletteAdapter.hasSelectedItem();
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(boolean isVideoMode) {
        // This adapter's view types COLOR, TWO_COLORS and NONE are the keys used in
        // setupPaletteClickListeners.
        return new CameraPaletteAdapter.LiveHairPaletteAdapter(getActivity(), isVideoMode);
    }

    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        return LiveMakeupDataBuilder.getColorEditData(getBeautyMode());
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuPanelMode() {
        return skuPanelListener;
    }

    @Override
    protected void resetUi() {
        super.resetUi();
        // Hides the switch button. syncPatternSelection shows it again when a two-colour item is
        // selected.
        setSwitchButtonVisibility(View.GONE);
    }

    @Override
    void initPaletteRecyclerView() {
        // The palette refresh here needs no follow-up action once it completes.
        initHairDyeColorThumbnails(Runnables.doNothing());
    }

    /**
     * Clears the palette and requests items for the active colour count, then prepares their
     * thumbnails. On the main thread it fills and attaches the adapter, shows the category toggle
     * only for multi-colour SKUs, wires click listeners and restores the selection. It then syncs
     * the seek bars and finally runs onComplete.
     */
    private void initHairDyeColorThumbnails(final Runnable onComplete) {

        initPaletteShopping();

        this.paletteAdapter.clear();
        // Passes 2 when the two-colours category is active on a multi-colour SKU, else 1. For
        // example, ONE_COLOR gives 1 even on a multi-colour SKU.
        final List paletteItems = skuUnit.getPaletteItems(applyEffectAsync() ? 2 : 1);

        // Without this fallback, a single thumbnail failure would end the chain, and the adapter
        // would never be filled or attached.
        HairDyePaletteAdapter.prepareColorThumbnails(paletteItems).onErrorResumeNext(new Function<Throwable, CompletableSource>() {
            @Override
            public CompletableSource apply(Throwable throwable) throws Exception {
                Log.e(CAT_ID, "Something wrong when initHairDyeColorThumbnails", throwable);
                // Swallow the error and let the chain go on.
                return CompletableObserver::onComplete;
            }
        }).observeOn(AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                Log.d("CameraHairPanel", "CameraHairPanel - initHairDyeColorThumbnails complete.");
                paletteAdapter.updateItems(paletteItems);
                // The category toggle only makes sense when the SKU offers both one- and
                // two-colour items, so it is hidden otherwise.
                setCategoryVisibility(skuUnit.supportsMultiColor());
                getRecyclerView().setAdapter(paletteAdapter);
                if(skuUnit.supportsMultiColor()) {
                    // Moves the selection off a disabled item before listeners and the activated
                    // position are set up.
                    canAccessPanel();
                }
                setupPaletteClickListeners();
                initPaletteActivatedPosition();
            }
        })).observeOn(Schedulers.io()).andThen(syncSeekBars(skuUnit, colorSeekBar, shineSeekBar)).andThen(Completable.fromRunnable(onComplete)).subscribe(RxActions.whenComplete(new Action() {
            @Override
            public void run() throws Exception {
                Log.d(CAT_ID, "CameraHairPanel - initPaletteRecyclerView complete.");

            }
        }));
    }

    @Override
    void setupPaletteClickListeners() {
        // One-colour and two-colour items share one listener. The "none" item gets its own handler
        // that clears the effect.
        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.COLOR.ordinal(), oneOrTwoColorsEventListener);
        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.TWO_COLORS.ordinal(), oneOrTwoColorsEventListener);
        paletteAdapter.setOnTriggerListener(CameraPaletteAdapter.LiveHairPaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                return onNoneColorTriggered(holder);
            }
        });
    }

    /**
     * Always returns true, so the tap counts as handled. Re-tapping the selected item or tapping
     * while selection is locked changes nothing. Otherwise it selects the none item, hides the
     * switch button, applies the default effect and clears the SKU info.
     */
    private boolean onNoneColorTriggered(final ItemHolderBase.BaseViewHolder holder) {
        final int position = holder.getItemPosition();
        if (position == paletteAdapter.getSelectedPosition()) {
            return true;
        }

        if (buttonController.isSelectionLocked()) {
            return true;
        }
        BaseLiveMakeupPanel.notifyItemClicked();
        selectPaletteAndReload(position);
        setSwitchButtonVisibility(View.GONE);
        applyDefaultEffect();
        updateSkuInfo("", "", "");
        return true;
    }

    /**
     * Every exit returns true. An out-of-range position, the already selected item, a locked
     * selection and a disabled item each leave the panel unchanged, and only a passing tap reaches
     * selectPalette.
     */
    private boolean onOneOrTwoColorsTrigger(final ItemHolderBase.BaseViewHolder holder) {
        final int position = holder.getItemPosition();

        if (paletteAdapter == null || position >= paletteAdapter.getItemCount()) {
            final String errMsg = (paletteAdapter == null) ? "palette adapter is null" : "palette adapter position is: " + position + ", bigger or equal than palette adapter size: " + paletteAdapter.getItemCount();
            Log.e("CameraHairPanel", "[oneOrTwoColorsEventListener onTrigger] - " + errMsg);
            return true;
        }

        if (position == paletteAdapter.getSelectedPosition()) {
            return true;
        }

        if (buttonController.isSelectionLocked()) {
            return true;
        }

        if (!paletteAdapter.isItemEnabled(position)) {
            return true;
        }

        BaseLiveMakeupPanel.notifyItemClicked();
        selectPalette(position);
        return true;
    }

    /**
     * Created when the panel object is constructed, so it already exists when
     * setupPaletteClickListeners registers it.
     */
    private final ItemHolderBase.DeleteListener oneOrTwoColorsEventListener = new ItemHolderBase.DeleteListener() {
        @Override
        public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
            return onOneOrTwoColorsTrigger(holder);
        }
    };

    /**
     * True only with a non-null SKU unit that supports multiple colours while TWO_COLORS is
     * active. It decides the requested item count and, inverted, the single-colour mode reported
     * to the SKU controller.
     */
    boolean applyEffectAsync() {
        return skuUnit != null && skuUnit.supportsMultiColor() && currentCategory == Category.TWO_COLORS;
    }


    /**
     * If the selected SKU's position is disabled, the selection moves to a fallback. That fallback
     * is position 0 in lite mode when no hair-dye pattern GUID is applied, and the adapter's
     * default position otherwise. The SKU unit is then pointed at that item so both agree.
     */
    void canAccessPanel() {
        int curPosition = this.paletteAdapter.indexOf(skuUnit.getSelectedSku().getGuid());
        if(!this.paletteAdapter.isItemEnabled(curPosition)) {
            curPosition = TextUtils.isEmpty(ApplyEffectManager.getInstance().getPatternGuid(getBeautyMode())) && AppFeatureUtils.isLiteMode() ? 0: paletteAdapter.getDefaultPosition();
            this.paletteAdapter.setSelectedPosition(curPosition);
            skuUnit.setSkuItem(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
        }
    }

    /**
     * Shows the switch button only when the SKU supports multiple colours and the selected SKU's
     * palette has exactly two colours.
     */
    private void syncPatternSelection() {
        final SkuUnit2.SkuItem2 currentSku = this.skuUnit.getSelectedSku();
        setSwitchButtonVisibility(this.skuUnit.supportsMultiColor() && ((YMKPrimitiveData.PrimitiveColorPalette) currentSku.getPalette()).getColorCount() == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * The steps run in order. applyPalette leaves SKU-set mode, the action buttons and switch
     * button follow the new item, and the seek bars are synced from its stored colour. The effect
     * is applied only once the seek bars are synced, so it uses the item's own intensity and
     * shine.
     */
    @Override
    public void selectPalette(final int position) {
        applyPalette(position);
        initActionButtons();
        syncPatternSelection();

        syncSeekBars(skuUnit, colorSeekBar, shineSeekBar).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                applyCurrentSku();
                syncSelectedGuids();
                if (applyFromIntent || isNotFlag) {
                    updatePurchaseBottomBar();
                }
            }
        }, RxSchedulers.ERROR_CONSUMER);
    }


    @Override
    void applyPalette(final int position) {
        // The SKU set is reset before the palette is applied, so a palette tap always leaves
        // SKU-set mode.
        skuUnit.resetSkuSet();
        super.applyPalette(position);
    }

    /**
     * Leaves SKU-set mode and moves the grid selection back to its first item, if the grid exists
     * yet.
     */
    @Override
    public void onPanelHide() {
        super.onPanelHide();
        if (this.skuUnit != null) {
            this.skuUnit.resetSkuSet();
        }
        if (multiColorAdapter != null)
            multiColorAdapter.setSelectedPosition(0);
    }

    /**
     * Only left and right flings act. In SKU-set mode they step through the set grid, otherwise
     * through the palette. Nothing happens when the list is empty or a live-makeup frame is
     * processing.
     */
    @Override
    public void onFling(final FlingGestureListener.Direction direction) {
        if (direction != FlingGestureListener.Direction.LEFT && direction != FlingGestureListener.Direction.RIGHT) {
            return;
        }

        final boolean isSkuSet = skuUnit != null && skuUnit.getSkuMetadata() != null && "SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getSkuGuid());

        ItemHolderBase source = isSkuSet ? multiColorAdapter : getPaletteAdapter();
        RecyclerView mRecyclerView = isSkuSet ? gridView : getRecyclerView();

        if (source == null || source.getItemCount() == 0 || LiveMakeupCtrl.isProcessing()) {
            return;
        }

        // Steps one item from the current selection, or from 0 when nothing is selected. A result
        // of -1 means there is no item to move to.
        int nextPosition = getNextIndexOnFling(direction, 1, source.getItemCount(), source.hasSelectedPositions() ? source.getSelectedPositions() : Collections.singleton(0));
        if (nextPosition != -1) {
            ItemScroller.scrollToPosition(mRecyclerView, nextPosition);
            if (isSkuSet)
                selectPaletteIndex(nextPosition);
            else
                selectPalette(nextPosition);
        }
    }

    /**
     * The skip-init and enter-pending flags are set before super.onActivityCreated runs, so they
     * are in place during it.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {

        setSkipInit(true);
        setEnterPending(true);

        super.onActivityCreated(savedInstanceState);

        // Hair detection is turned on outside lite mode. onDestroy turns it off under the same
        // condition, so the two calls stay paired.
        if (!AppFeatureUtils.isLiteMode()) {
            camera.getApplyEffectCtrl().getCameraSettings().setHairDetectionEnabled(true);
        }

        // Order matters. The category button and the seek bars are created here, and
        // initUiAfterSkuUnitReady later binds those seek bars to the SKU unit.
        isReady();
        refreshAfterSelection();
        loadPatterns();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same lite-mode check as onActivityCreated, so detection is only switched off
        // where it was switched on.
        if (!AppFeatureUtils.isLiteMode()) {
            camera.getApplyEffectCtrl().getCameraSettings().setHairDetectionEnabled(false);
        }
    }

    /**
     * Relies on refreshAfterSelection having created both seek bars. The category is then restored
     * from the selected SKU before the switch button visibility is computed from it.
     */
    @Override
    protected void initUiAfterSkuUnitReady() {
        super.initUiAfterSkuUnitReady();
        this.skuUnit.bindSeekBars(colorSeekBar, shineSeekBar);
        restoreCategory();
        syncPatternSelection();
    }

    @Override
    public void onPanelDestroyed() {
        // The panel is marked local-SKU-ready when it is destroyed.
        markLocalSkuReady();
    }



    /**
     * Wires the category toggle. Clicks pass through the activity access check and ClickWrapper
     * before onCategoryClick runs.
     */
    private void isReady() {


        findView(R.id.makeupCamHairDyeCategory).setOnClickListener(AccessChecker.wrap(AccessChecker.forActivity(this.getActivity()), ClickWrapper.wrap(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                onCategoryClick(view);
            }
        })));
    }

    /**
     * Because the cycle stays in step with currentCategory, next() returns the other category:
     * ONE_COLOR becomes TWO_COLORS and back. The thumbnails are reloaded for the new colour count,
     * and only after that finishes is the palette reselected.
     */
    private void onCategoryClick(final View v) {
        setCategory(categoryCycle.next());
        setCategoryText(currentCategory.stringId);
        initHairDyeColorThumbnails(new Runnable() {
            @Override
            public void run() {
                refreshPaletteForCategory();
            }
        });
    }

    /**
     * Reselects the stored palette index so the effect and seek bars match the reloaded list.
     */
    private void refreshPaletteForCategory() {
        selectPalette(getPaletteIndex());
    }

    /**
     * Creates both seek bars at 50. A user change reapplies the effect at once. An analytics event
     * is sent only for user changes whose onUpdate flag is false.
     */
    private void refreshAfterSelection() {
        this.colorSeekBar = new SeekBarUnit.PrimarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean isFromUser, final boolean onUpdate) {
                if (isFromUser) {
                    hideCloseButton();
                    if (!onUpdate) {
                        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.COLOR_INTENSITY, camera.getLiveCamSource(), camera.getLiveCamMode()).send();
                    }
                }
            }
        };
        this.colorSeekBar.setProgress(50);
        this.colorSeekBar.setTitle(R.string.beautifier_color);

        this.shineSeekBar = new SeekBarUnit.SecondarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean isFromUser, final boolean onUpdate) {
                if (isFromUser) {
                    hideCloseButton();
                    if (!onUpdate) {
                        new YMKLiveCamEvent(YMKLiveCamEvent.Operation.SHINE_INTENSITY, camera.getLiveCamSource(), camera.getLiveCamMode()).send();
                    }
                }
            }
        };
        this.shineSeekBar.setProgress(50);
        this.shineSeekBar.setTitle(R.string.beautifier_hair_dye_shine);
    }

    /**
     * Finds the switch button and wires it behind a combined activity-and-fragment access check.
     */
    private void loadPatterns() {
        this.switchColorButton = findView(R.id.switchColorButton);
        this.switchColorButton.setOnClickListener(AccessChecker.wrap(AccessChecker.combine(AccessChecker.forActivity(this.getActivity()), AccessChecker.forFragment(this)), (View.OnClickListener) new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onSwitchColorClick(v);
            }
        }));
    }

    /**
     * Flips the hair-type blend flag stored for the selected SKU's GUID. It then reselects the
     * same position so the effect is rebuilt with the new flag. An empty GUID leaves everything
     * unchanged.
     */
    private void onSwitchColorClick(final View v) {
        if (paletteAdapter == null || paletteAdapter.getSelectedPosition() == -1) {
            final String errMsg = (paletteAdapter == null) ? "palette adapter is null" : "palette adapter position is invalid (-1)";
            Log.e("CameraHairPanel", "[switchColorButton onClick] - " + errMsg);
            return;
        }
        final BaseItemAdapter.PaletteItem item = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();
        final String paletteId = item.getSkuItem().getGuid();
        if (!TextUtils.isEmpty(paletteId)) {
            final boolean switchHairType = !ApplyEffectManager.getInstance().isHairTypeBlend(paletteId);
            ApplyEffectManager.getInstance().setHairTypeBlend(paletteId, switchHairType);
            selectPalette(paletteAdapter.getSelectedPosition());
        }
    }

    /**
     * The button is found in loadPatterns. Calls made before that are ignored.
     */
    private void setSwitchButtonVisibility(int visibility) {
        if (switchColorButton != null)
            switchColorButton.setVisibility(visibility);
    }

    private View switchColorButton;

    /**
     * Builds the SKU controller. It has series switching, a SKU-set unit, a single-colour resolver
     * tied to the category, an optional item subtype filter, consultation options and exclusive or
     * default mode. The template is prepared before the builder is returned.
     */
    @Override
    SkuUnit2.SkuControllerBuilder createSkuController(Template template) {
        SkuUnit2.SkuControllerBuilder controllerBuilder = new SkuUnit2.SkuControllerBuilder(this)
                .setSkuPanel(camera.getSkuPanelContainer())
                .enableSeries()
                .setSeriesChangeListener(new SkuUnit2.SeriesChangeListener() {

                    @Override
                    public void onSeriesChange(final SkuUnit2 skuUnit2, final SkuMetadata homeClickSkuItemGuid, boolean reload) {
                        // A series change refreshes the SKU buttons, resets the bars to 50 for
                        // multi-colour SKUs and reloads the panel data. The UI is reinitialised
                        // for the new SKU unit once that finishes.
                        onSkuUnitChanged(skuUnit2);
                        updateSeekBars(skuUnit2);

                        // Counts as entering the panel while the camera is not ready. The forced
                        // update makes multi-colour SKUs switch to TWO_COLORS.
                        loadPanelData(!camera.isCameraReady(), true, new Runnable() {
                            @Override
                            public void run() {
                                initUiAfterSkuUnitReady();
                            }
                        });
                    }

                    private void updateSeekBars(final SkuUnit2 skuUnit2) {
                        if (skuUnit2.supportsMultiColor()) {
                            colorSeekBar.setProgress(50);
                            shineSeekBar.setProgress(50);
                        }
                    }
                }).setSkuSetUnit(initSkuSetUnit()).setSingleColorModeResolver(new SkuUnit2.SkuControllerBuilder.SingleColorModeResolver() {

                    @Override
                    public boolean isSingleColorMode() {
                        return CameraHairPanel.this.isSingleColorMode();
                    }


                });

        if (getItemSubType() != null)
            controllerBuilder.setItemSubTypes(new ItemSubType[]{getItemSubType()});

        // Perfect SKU marking only applies in consultation mode, and only when the template's SKU
        // GUID is a perfect SKU id.
        boolean lockPerfectKeys = SkuManager2.isPerfectSkuId(template.getSkuGuid());

        if (VideoConsultationUtility.isConsultationMode()) {
            if (lockPerfectKeys)
                controllerBuilder.getOptions().markPerfectSku();

            controllerBuilder.enableConsultation();
        }
        SkuTemplateUtils.prepareTemplate(this.getActivity(), template);

        return controllerBuilder.setSupportedMode(ExclusiveModeUnit.isActive() ? SupportedMode.EXCLUSIVE : SupportedMode.DEFAULT);
    }

    /**
     * The SKU controller asks this through the resolver set above. One-colour mode is simply any
     * state in which applyEffectAsync is false.
     */
    private boolean isSingleColorMode() {
        return !applyEffectAsync();
    }

    @Override
    YMKTryoutEvent.Page getTryoutPage() {
        return YMKTryoutEvent.Page.HAIR_CAM;
    }

    /**
     * Unlike a series change, this does not force a category. After loading it only refreshes the
     * switch button.
     */
    @Override
    protected void refreshPanel(boolean enter) {
        loadPanelData(enter, false, () -> syncPatternSelection());
    }

    /**
     * For multi-colour SKUs, TWO_COLORS is chosen when forced, when no hair dye is applied, or
     * when the applied effect has no pattern GUID. Otherwise the category is restored from the
     * selected SKU. The palette then loads in either SKU-set or colour mode. onSkuIdChanged runs
     * at once, before the asynchronous palette load completes.
     */
    private void loadPanelData(boolean isEnterPanel, boolean forceUpdate, Runnable onLoadCompleted) {
        if (skuUnit.supportsMultiColor()) {
            if (forceUpdate || !ApplyEffectManager.getInstance().isApplied(getBeautyMode()) || TextUtils.isEmpty(ApplyEffectManager.getInstance().getPatternGuid(getBeautyMode()))) {
                changeCategory(Category.TWO_COLORS);
            } else {
                restoreCategory();
            }
        }

        if(skuUnit.getSkuMetadata() != null && "SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getSkuGuid())) {
            initPalette(() -> showSkuSetPanel(isEnterPanel, onLoadCompleted));
            onSkuIdChanged(skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getSkuSetId());
        } else {
            initPalette(() -> showColorPanel(isEnterPanel, onLoadCompleted));
            onSkuIdChanged(skuUnit.getSkuMetadata().getSkuGuid());
        }

    }

    /**
     * Hides both lists and the switch button until the SKU-set data arrives. onLoadCompleted runs
     * right away, before loadPaletteData's chain finishes and fades the grid in.
     */
    private void showSkuSetPanel(boolean isEnterPanel, Runnable onLoadCompleted) {
        skuUnit.clearPalette();
        gridView.setVisibility(View.GONE);
        paletteRecyclerView.setVisibility(View.GONE);
        setSwitchButtonVisibility(View.GONE);
        loadPaletteData(isEnterPanel);
        onLoadCompleted.run();
    }

    /**
     * Colour mode shows only the palette row and leaves any SKU set behind.
     */
    private void showColorPanel(boolean isEnterPanel, Runnable onLoadCompleted) {
        refreshActionViews(isEnterPanel);
        skuUnit.resetSkuSet();
        gridView.setVisibility(View.GONE);
        paletteRecyclerView.setVisibility(View.VISIBLE);
        onLoadCompleted.run();
    }

    /**
     * Opens a busy session and loads the set list into the grid adapter, then picks the initial
     * set. It waits on io for that set's pattern data, then returns to the main thread. doFinally
     * closes the busy session on success and on error, and onPaletteLoaded runs only on success.
     */
    private void loadPaletteData(boolean isEnterPanel) {

        BusySession busySession = startBusySession();

        io.reactivex.Single.fromCallable((Callable<List>) this::loadSkuSetList)
                .flatMapCompletable(this::loadPaletteItems)
                .andThen(Completable.fromCallable((Callable<Boolean>) this::prepareHairDyeColors))
                .observeOn(Schedulers.io())
                .andThen(Completable.defer((Callable<CompletableSource>) this::getSkuSetCompletable))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(busySession::close)
                .subscribe(RxActions.whenComplete(() -> onPaletteLoaded(isEnterPanel)));
    }

    /**
     * The set list is fetched for the current SKU metadata GUID.
     */
    private List loadSkuSetList() throws Exception {
        return skuUnit.getSkuSetUnit().getSkuSetList(skuUnit.getSkuMetadata().getSkuGuid());
    }

    private CompletableSource loadPaletteItems(List holders) throws Exception {
        return multiColorAdapter.loadItems(holders);
    }

    /**
     * The Boolean only satisfies fromCallable; the work is the set selection.
     */
    private Boolean prepareHairDyeColors() throws Exception {
        selectInitialSkuSet();
        return true;
    }

    private CompletableSource getSkuSetCompletable() throws Exception {
        return skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getPatternCompletable();
    }

    /**
     * Fades the grid from transparent to opaque and rebuilds the current set's pattern SKU. It
     * then shows product info and the exclusive hint. On entry the current SKU is applied,
     * otherwise onPanelHide2 runs, and the grid selection is finally set and scrolled into view.
     */
    private void onPaletteLoaded(boolean isEnterPanel) throws Exception {
        this.gridView.setAlpha(0.0F);
        this.gridView.setVisibility(View.VISIBLE);
        this.gridView.animate().alpha(1.0F);
        updateSkuSetSelection();
        updateProductInfo(skuUnit.getSkuSetUnit());
        initExclusiveHintUnit();

        if (isEnterPanel) {
            applyCurrentSku();
        } else {
            onPanelHide2();
        }

        updatePaletteSelection(true);
    }

    /**
     * Its result is used only by selectInitialSkuSet, as the grid position of the first set to
     * select.
     */
    private int isCartCheckAllowed()
    {
        SkuSetUnit.SkuSetHolder skuSetHolder = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();
        int curPosition = multiColorAdapter.indexOf(skuSetHolder);
        // Maps "not found" (-1) and position 0 to 1 when the adapter holds more than one item, so
        // the first pick skips position 0, and to 0 otherwise. For example, -1 gives 1, 0 gives 1
        // and 3 gives 3.
        return (curPosition == -1 || curPosition== 0)? (multiColorAdapter.getItemCount() > 1 ? 1 : 0) : curPosition;
    }
    /**
     * An empty grid selects the EMPTY holder, which makes setCurrentSkuSet drop the SKU set.
     */
    private void selectInitialSkuSet()
    {
        setCurrentSkuSet(multiColorAdapter.getItemCount()>0? multiColorAdapter.getItem(isCartCheckAllowed()).getSkuSetHolder() : SkuSetUnit.SkuSetHolder.EMPTY);
    }
    /**
     * Grid of SKU sets. It is replaced by a new instance each time initPaletteView runs and is
     * null before the first run.
     */
    protected ColorPaletteAdapter multiColorAdapter;
    /**
     * A set that is not in the grid falls back to position 0, and an empty grid leaves the
     * selection unchanged. The selection is only set once the grid view exists.
     */
    private void updatePaletteSelection(final boolean scrollToPosition) {

        SkuSetUnit.SkuSetHolder skuSetHolder = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();

        int curPosition = multiColorAdapter.indexOf(skuSetHolder);
        if (curPosition == -1) {
            if (multiColorAdapter.getItemCount() == 0) {
                return;
            }
            curPosition = 0;
        }
        if (gridView != null) {
            multiColorAdapter.setSelectedPosition(curPosition);
            if (scrollToPosition)
                scrollToPosition(curPosition);
        }
    }

    /**
     * Scrolls only when the position is outside the visible range. For example, with items 2 to 5
     * visible, position 7 scrolls and position 3 does not. The scroll is posted so it runs after
     * pending layout. The grid must use a LinearLayoutManager.
     */
    private void scrollToPosition(final int position) {
        final LinearLayoutManager lm = (LinearLayoutManager) this.gridView.getLayoutManager();
        final int first = lm.findFirstVisibleItemPosition();
        final int last = lm.findLastVisibleItemPosition();
        if (position < first || position > last) {
            this.gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.scrollToPosition(position);
                }
            });
        }
    }

    /**
     * Completes once the palette setup has been started. The thumbnail loading it starts finishes
     * later on its own.
     */
    @Override
    Completable initRecyclerView() {
        return Completable.fromCallable((Callable<Object>) this::runInitPaletteStep);
    }

    private Object runInitPaletteStep() throws Exception {
        initPalette(Runnables.doNothing());
        return true;
    }

    /**
     * The recycler view is set up first. The pattern list and grid are built only after the
     * palette thumbnails finish.
     */
    private void initPalette(final Runnable onComplete) {
        setupRecyclerView();
        initHairDyeColorThumbnails(() -> finishPaletteInit(onComplete));
    }

    /**
     * The pattern recycler's completion is ignored. initPaletteView creates a fresh grid adapter
     * before onComplete runs, so onComplete's callers work on the new adapter.
     */
    private void finishPaletteInit(final Runnable onComplete) {
        initPatternRecyclerView().subscribe(RxActions.noOp());
        initPaletteView();
        onComplete.run();
    }

    private RecyclerView gridView;

    /**
     * The set unit is built for HAIR_DYE and refreshes the panel whenever the chosen set changes.
     * The busy session stays open until the unit's observable terminates on the main thread.
     */
    private SkuSetUnit initSkuSetUnit() {
        Log.d(CAT_ID, "initSkuSetUnit");

        BusySession busySession = startBusySession();
        SkuSetUnit skuSetUnit = new SkuSetUnit.SkuSetUnitBuilder(getActivity(), BeautyMode.HAIR_DYE).setListener((skuSetUnit2, skuMetadata, ynmCalledFromResume) -> {
            onSkuSetChanged(skuSetUnit2, skuMetadata, ynmCalledFromResume);
        }).build();
        skuSetUnit.getObservable().observeOn(AndroidSchedulers.mainThread()).doFinally(busySession::close).subscribe(RxActions.noOp());
        return skuSetUnit;
    }

    /**
     * The arguments are not used; any set change triggers a full refresh as if entering the panel.
     */
    private void onSkuSetChanged(SkuSetUnit sku, SkuMetadata skuMetadata, boolean ynmCalledFromResume) {
        refreshPanel(true);
    }

    // The bars follow the chosen item: its first colour's strength and shine.
    private static Completable syncSeekBars(final SkuUnit2 skuUnit, final SeekBarUnit colorSeekBar, final SeekBarUnit shineSeekBar) {
        // A negative stored intensity or shine leaves that bar unchanged, as does an empty colour
        // list. The action runs on the main thread because of subscribeOn.
        return Completable.fromAction(() -> {
            List<YMKPrimitiveData.ColorValues> colors = skuUnit.getSelectedSku().getColors();
            if (!colors.isEmpty() && colors.get(0).getIntensity() >= 0) {
                colorSeekBar.setProgress(colors.get(0).getIntensity());
            }
            if (!colors.isEmpty() && colors.get(0).getShineIntensity() >= 0) {
                shineSeekBar.setProgress(colors.get(0).getShineIntensity());
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The "none" item's layout depends on exclusive mode, while colour items always use the same
     * layout.
     */
    private void initPaletteView() {
        gridView = (RecyclerView) findView(R.id.multiColorGridView);
        multiColorAdapter = new ColorPaletteAdapter(getActivity(),
                new ColorPaletteAdapter.ItemConfig.NoneColorItemConfig(ExclusiveModeUnit.isActive() ? R.layout.item_color_none_hair_dye_camera : R.layout.item_color_hairdye_sku_set_none_live_generic),
                new ColorPaletteAdapter.ItemConfig.ColorItemConfig(R.layout.item_color_hairdye_sku_set_color_live_generic));
        gridView.setAdapter(multiColorAdapter);
        bindPaletteListener();
    }

    private void bindPaletteListener() {
        multiColorAdapter.setOnItemClickListener(holder -> onPaletteItemTrigger(holder));
    }

    private boolean onPaletteItemTrigger(ItemHolderBase.BaseViewHolder holder) {
        selectPaletteIndex(holder.getItemPosition());
        return true;
    }

    /**
     * Selects the grid item, makes its set current, shows product info (and the hint in exclusive
     * mode) and applies the result. productItemInfoUnit must already exist, which
     * updateProductInfo ensures after the set data loads.
     */
    private void selectPaletteIndex(int position) {
            multiColorAdapter.setSelectedPosition(position);
            setCurrentSkuSet(multiColorAdapter.getSelectedItem().getSkuSetHolder());
            productItemInfoUnit.show();
            if (ExclusiveModeUnit.isActive()) {
                exclusiveHintUnit.show();
            }

            applyCurrentSku();
    }

    /**
     * The SKU selection is cleared first. EMPTY drops the set entirely. Any other holder becomes
     * current with a pattern SKU that uses its first pattern's GUID, or "" when it has no pattern.
     * The id passed on is read back from the unit after that change.
     */
    private void setCurrentSkuSet(SkuSetUnit.SkuSetHolder holder) {
        skuUnit.resetSelection();
        if(holder== SkuSetUnit.SkuSetHolder.EMPTY) {
            skuUnit.resetSkuSet();
        } else {
            skuUnit.getSkuSetUnit().setCurrentSkuSet(holder);
            String defPaletteGuid = holder.getFirstPattern() != null ? holder.getFirstPattern().getPatternGuid() : "";

            skuUnit.getSkuSetUnit().setSkuSetType(new SkuUnit2.PatternSku(SkuSetUnit.getSkuMetadata(holder), defPaletteGuid, getBeautyMode()));
        }
        skuSetChanged=true;
        onSkuIdChanged(skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getSkuSetId());
    }

    /**
     * Rebuilds the pattern SKU for the set that is already current, using the same first-pattern
     * rule as setCurrentSkuSet, without touching the selection.
     */
    private void updateSkuSetSelection() {
        SkuSetUnit.SkuSetHolder skuSetHolder = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();
        String defPaletteGuid = skuSetHolder.getFirstPattern() !=null? skuSetHolder.getFirstPattern().getPatternGuid() : "";
        skuUnit.getSkuSetUnit().setSkuSetType(new SkuUnit2.PatternSku(SkuSetUnit.getSkuMetadata(skuSetHolder), defPaletteGuid, getBeautyMode()));
    }

    SkuSetProductItemInfoUnit productItemInfoUnit;

    /**
     * Does nothing without a view. The existing info unit is reused unless its source set unit has
     * changed, and is then shown.
     */
    protected void updateProductInfo(SkuSetUnit sku) {
        if (getView() == null)
            return;

        if (productItemInfoUnit == null || productItemInfoUnit.isSourceChanged(sku)) {
            productItemInfoUnit = new SkuSetProductItemInfoUnit(getActivity(), getBeautyMode(), getView(), sku, true);
        }
        productItemInfoUnit.show();
    }

    private ExclusiveHintUnit exclusiveHintUnit;

    /**
     * Tryout listener whose pause callback is left empty.
     */
    SkuPanel.SkuPanelListener skuPanelListener = new PanelTryoutListener() {
        @Override
        public void onPause() {

        }
    };

    /**
     * Runs only with a view, a valid activity and exclusive mode active. The hint unit is created
     * once, and its items are read from the grid each time the provider is called.
     */
    private void initExclusiveHintUnit() {
        View view = getView();
        FragmentActivity activity = getActivity();
        if (view == null || !ActivityUtils.isValid(activity) || !ExclusiveModeUnit.isActive()) {
            return;
        }
        if (exclusiveHintUnit == null) {
            exclusiveHintUnit = new ExclusiveHintUnit.Builder(activity, view, skuUnit.getSkuSetUnit(), getBeautyMode()).setItemsProvider(() -> createPaletteItemsObservable()).build();
        }
        exclusiveHintUnit.show();
    }

    /**
     * Items are requested starting from the current set's grid index.
     */
    private io.reactivex.Observable createPaletteItemsObservable() {
        SkuSetUnit.SkuSetHolder skuSetHolder = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();
        int curPosition = multiColorAdapter.indexOf(skuSetHolder);
        return multiColorAdapter.getItemsObservable(curPosition);
    }

    /**
     * hideSkuButtons runs first. In SKU-set mode the set's info and hint are shown again instead
     * of the superclass's SKU buttons.
     */
    @Override
    protected void onSkuUnitChanged(final SkuUnit2 unit) {

        hideSkuButtons();
        if (skuUnit.getSkuMetadata() != null && "SKU_SET_SKU_ID".equals(skuUnit.getSkuMetadata().getSkuGuid())) {
            if (productItemInfoUnit != null) {
                productItemInfoUnit.show();
            }
            if (exclusiveHintUnit != null && ExclusiveModeUnit.isActive()) {
                exclusiveHintUnit.show();
            }
        } else {
            super.onSkuUnitChanged(unit);
        }
    }

    /**
     * Besides the superclass buttons, this also hides the SKU-set product info and exclusive hint
     * when they exist.
     */
    @Override
    protected void hideSkuButtons() {
        super.hideSkuButtons();
        if (productItemInfoUnit != null)
            productItemInfoUnit.hide();
        if (exclusiveHintUnit != null)
            exclusiveHintUnit.hide();
    }


    /**
     * Shows or hides the category toggle.
     */
    private void setCategoryVisibility(boolean visibility) {
        findView(R.id.makeupCamHairDyeCategory).setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Only stores the value. changeCategory also brings the cycle and label into step.
     */
    private void setCategory(Category category) {
        this.currentCategory = category;
    }

    private void setCategoryText(int res) {
        ((TextView) findView(R.id.makeupCamHairDyeCategoryText)).setText(Globals.getInstance().getString(res));
    }

    // Advances the shared cycle until it has just returned the current category.
    private void cycleCategoryToMatch() {
        // The cycle holds both categories, so this loop ends after one or two calls. For example,
        // if the cycle last gave TWO_COLORS and current is TWO_COLORS, it reads ONE_COLOR and then
        // TWO_COLORS.
        while (currentCategory != categoryCycle.next())
            ;
    }

    /**
     * Keeps the current category when no SKU is selected.
     */
    private void restoreCategory() {
        final Category restoredCategory = resolveCategory(skuUnit.getSelectedSku(), currentCategory);
        changeCategory(restoredCategory);
    }

    /**
     * The order keeps the invariant: the category is stored, the cycle is realigned and the toggle
     * label is updated.
     */
    private void changeCategory(Category category) {
        setCategory(category);
        cycleCategoryToMatch();
        setCategoryText(category.stringId);
    }

    /**
     * EMPTY keeps the given category. Otherwise a palette with 0 or 1 colours gives ONE_COLOR and
     * any larger count gives TWO_COLORS. For example, 2 gives TWO_COLORS.
     */
    private static Category resolveCategory(SkuUnit2.SkuItem2 sku, Category currentCategory) {
        if (SkuUnit2.SkuItem2.EMPTY == sku) {
            return currentCategory;
        } else {
            return ((YMKPrimitiveData.PrimitiveColorPalette) sku.getPalette()).getColorCount() <= 1 ? Category.ONE_COLOR : Category.TWO_COLORS;
        }
    }

    /**
     * Empty hook called with the set id in SKU-set mode or the SKU GUID otherwise. Subclasses can
     * override it.
     */
    protected void onSkuIdChanged(String skuId) {
    }

    @Override
    protected int getLayoutId() {
        // Layout holding both the palette row and the SKU-set grid.
        return R.layout.panel_unit_live_2gridview_camera_hair;
    }

    /**
     * Categories for the hair-dye toggle. stringId is the label shown on it, and colorCount is the
     * number of colours per item.
     */
    private enum Category {
        ONE_COLOR(R.string.hair_dye_multi_color_category_one_color, 1),
        TWO_COLORS(R.string.hair_dye_multi_color_category_two_colors, 2);

        private final int stringId;
        private final int colorCount;

        Category(int stringId, int colorCount) {
            this.stringId = stringId;
            this.colorCount = colorCount;
        }
    }
}
