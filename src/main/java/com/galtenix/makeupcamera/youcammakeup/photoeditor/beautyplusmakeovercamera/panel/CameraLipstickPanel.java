/*
 * Runs the live-camera lipstick panel. It lists palettes filtered by a category (one tone, ombre,
 * two colors), applies the selected palette and pattern as a camera effect, and drives a color
 * picker that saves, resets, previews and restores color edits. hideCloseButton and applyColorEdit
 * share one flow: they resolve colors, build an effect builder from the selected palette and
 * pattern GUIDs, send the result to the camera's ApplyEffectCtrl, and push the colors into the
 * picker. The picker callbacks read the adapters' selected items and the live color edit data from
 * LiveMakeupDataBuilder. colorPickerUnit is assigned only in onActivityCreated, and the methods
 * that read it do not check it for null.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerAdjuster;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Overrides the base panel's hooks for palette and pattern adapters, palette indexing and
 * refreshes, and adds the category button and the color picker.
 */
public final class CameraLipstickPanel extends CameraPatternPalettePanel
{
    /**
     * Both circle views are looked up again on each setCategoryVisible call and are animated
     * together by playIntroAnimation.
     */
    private View topCircle;
    private View bottomCircle;
    /**
     * Built the first time the intro plays and reused after that, so it keeps the circle views it
     * was first built with.
     */
    private Animator animator;
    private ColorPickerUnit colorPickerUnit;
    /**
     * Wraps the category button's click listener.
     */
    private final EditViewActivity.ClickGuard clickGuard = new EditViewActivity.ClickGuard();

    /**
     * The fallback lipstick type, used when no pattern is selected and after resetPanel.
     */
    private final YMKPrimitiveData.LipstickType defaultLipstickType = YMKPrimitiveData.LipstickType.GLOSS;
    /**
     * Recomputed from the selected pattern in canAccessPanel. markPaletteChanged looks up a
     * pattern by its key.
     */
    YMKPrimitiveData.LipstickType lipstickType = defaultLipstickType;

    /**
     * Each category gives skuUnit.getPalettes a color count and a lipstick style, and these decide
     * which palettes are listed.
     */
    private enum Category
    {
        ONE_COLOR(R.string.lipstick_makeupcam_category_one_tone, 1, YMKPrimitiveData.LipstickStyle.Style.NONE),
        OMBRE(R.string.lipstick_makeupcam_category_ombre, 2, YMKPrimitiveData.LipstickStyle.Style.OMBRE),
        TWO_COLORS(R.string.lipstick_makeupcam_category_two_colors, 2, YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER);

        private final int stringId;
        private final int colorCount;
        private final YMKPrimitiveData.LipstickStyle.Style style;

        // In order of color count.
        Category(final int stringId, final int colorCount, final YMKPrimitiveData.LipstickStyle.Style style)
        {
            this.stringId = stringId;
            this.colorCount = colorCount;
            this.style = style;
        }
    }

    /**
     * Cycles endlessly in the order ONE_COLOR, OMBRE, TWO_COLORS, ONE_COLOR. The first value is
     * consumed right away, so category starts as ONE_COLOR. The category is kept equal to the last
     * value taken from the iterator, so the next call returns the following category.
     */
    final Iterator<Category> categoryCycle = Iterables.cycle(Category.ONE_COLOR, Category.OMBRE, Category.TWO_COLORS).iterator();
    Category category = categoryCycle.next();

    /**
     * Assigned in createPaletteAdapter; the same instance the base class receives.
     */
    CameraPaletteAdapter.LiveLipstickPaletteAdapter paletteAdapter2;

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.LIP_STICK;
    }

    @Override
    protected int getLayoutId()
    {
        // The camera layout is used only outside video mode and video consultation. Otherwise the
        // video layout is used.
        return !camera.isVideoMode() && !VideoConsultationUtility.isVideoConsultationMode() ? R.layout.panel_unit_live_2gridview_camera_lipstick : R.layout.panel_unit_live_2gridview_video_lipstick;
    }

    /**
     * Applies the selected palette and pattern as a camera effect and returns the apply future.
     * Once the result arrives on the main thread, it syncs the color picker.
     */
    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton()
    {
        // Both casts expect each adapter to have a selected item.
        final String paletteId = ((BaseItemAdapter.PaletteItem) paletteAdapter2.getSelectedItem()).getGuid();
        final String patternId = ((PatternItem) patternAdapter.getSelectedItem()).getGuid();

        final List<YMKPrimitiveData.ColorValues> colorValues;
        // In consultation mode the colors come from resolvePrimitiveList; otherwise they come from
        // applyDefaultValues. Both take the same SKU unit, beauty mode and palette adapter.
        if (ConsultationFlags.CONSULTATION.isEnabled())
            colorValues = resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter2);
        else
            colorValues= applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter2);

        // With null or empty colors, the default effect is applied and a failed future is
        // returned. The picker is not touched, and no apply request is sent.
        if (CollectionUtils.isEmpty(colorValues))
        {
            applyDefaultEffect();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        // This request is used only to look up stored effect parameters through
        // PanelDataCenter.getParameters.
        final ApplyEffectCtrl.ApplyRequest request = new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()
            .setBeautyMode(getBeautyMode())
            .setPaletteGuid(paletteId)
            .setPatternGuid(patternId)
            .build();

        // The effect carries the palette and pattern GUIDs, the resolved colors, the panel's
        // current apply mode and the looked-up parameters.
        final ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = camera.getApplyEffectCtrl().newBuilder()
            .setBeautyMode(getBeautyMode())
            .setPatternGuid(patternId)
            .setPaletteGuid(paletteId)
            .setColors(colorValues)
            .setApplyMode(effectStatus.getApplyMode())
            .setParameters(PanelDataCenter.getParameters(request));

        // Hands the builder's first parameter to PanelDataCenter before the effect is built and
        // applied.
        PanelDataCenter.setParameter(getBeautyMode(), effectBuilder.getParameter(0));

        // Built before the call to apply, so the setParameter step above has already run.
        ApplyEffectCtrl.ApplyResult request1 = effectBuilder.build();

        final ListenableFuture<ApplyEffectCtrl.ApplyResult> future = camera.getApplyEffectCtrl().apply(request1);

        FutureUtils.addCallback(future, new ResultCallback<ApplyEffectCtrl.ApplyResult>()
        {

            @Override
            public void onResult()
            {
                // Runs on the main thread once the effect result arrives. The picker is resynced
                // only while it is hidden.
                if(!colorPickerUnit.isVisible())
                    applyColors(patternId, paletteId, colorValues, colorValues.get(0).getIntensity());
            }
        }, CallingThread.MAIN);
        return future;
    }

    /**
     * Runs the base setup first, then installs the category click handler, then creates the color
     * picker.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        syncPatternSelection();
        isReady();
    }

    /**
     * Installs the category button's click handler. Each click moves to the next category and
     * rebuilds the palette list for it.
     */
    private void syncPatternSelection()
    {
        final View button = findView(R.id.makeupCamLipstickCategory);

        // Clicks pass through the activity access check and the click guard before the listener
        // runs.
        button.setOnClickListener(AccessChecker.guardClick(AccessChecker.forActivity(getActivity()), clickGuard.wrap(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Recording the click stops the intro hint: shouldPlayIntro returns false from
                // then on.
                PreferenceHelper.setLipstickCategoryClicked(true);
                // Advances the shared cycle. For example, from TWO_COLORS a click gives ONE_COLOR.
                // The label and palette list are then rebuilt from the new category.
                setCategory(categoryCycle.next());
                setCategoryText(category.stringId);
                initPaletteRecyclerView();
            }
        })));
    }

    /**
     * Creates the color picker unit with a callback that reads and writes the panel's selection
     * and stored color records, then initialises it.
     */
    private void isReady()
    {
        colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase()
        {
            // Holds the live color edit data captured by onShowOriginal. getAndSet(null) in
            // onHideOriginal restores it once and clears it.
            private AtomicReference<DataEditCenter.ColorEditData> pendingRecord = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colors)
            {
                // The colors argument is ignored; the whole current SKU is applied again instead.
                CameraLipstickPanel.this.applyCurrentSku();
            }

            @Override
            public Completable onColorPicked()
            {
                // Uses the palette adapter's selected item, so a palette must be selected when a
                // color is picked.
                final SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem();
                // The selected palette's SKU and guid are recorded in ColorPickerState before the
                // save request is built.
                ColorPickerState.getInstance().markApplied(skuItem.getSkuGuid(), skuItem.getGuid());
                return buildPaletteRequest();
            }

            @Override
            public void onClose()
            {
                saveRecord();
            }

            @Override
            public void onRefreshPalette()
            {
                paletteAdapter2.refreshAll();
            }

            @Override
            public void onReset()
            {
                // Reads the selected palette and pattern before anything else; the stored record
                // is then checked.
                final SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem();
                final SkuUnit2.PatternSku patternSku = ((PatternItem) getPatternAdapter().getSelectedItem()).getPatternHolder();

                final DataEditCenter.ColorEditData record = buildEditCenter().getColorEditData();
                // Returns without effect when no stored color record exists for the selected
                // palette, or when that record has no colors.
                if (record == null || CollectionUtils.isEmpty((Collection<?>)record.getColors()))
                    return;

                final List<YMKPrimitiveData.ColorValues> colors = record.getColors();
                final YmkDatabase.PatternPaletteInfo.PatternPalette palette = (YmkDatabase.PatternPaletteInfo.PatternPalette) record.getPaletteData();

                // Puts the stored colors, at the first color's intensity, into the picker before
                // the save chain starts.
                applyColorsToPicker(colors, colors.get(0).getIntensity());

                // The busy session is closed in doFinally, so it ends on success and on error
                // alike.
                final BusySession busySession = startBusySession();
                ColorPickerState.getInstance().markReset(skuItem.getSkuGuid(), skuItem.getGuid());

                // Steps run in this order: save the palette colors, write the stored mask info for
                // the selected pattern and palette, re-link and select the record's pattern, and
                // then, on the main thread, apply the SKU again. An error in any step is logged
                // and skips the later steps.
                CameraLipstickPanel.this.addDisposable(buildPaletteRequest()
                    .andThen(PanelDataCenter.updateMaskPaletteInfo(patternSku.getGuid(), skuItem.getGuid(), palette))
                    .andThen(previewRecord(record.getPatternGuid()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(busySession::close)
                    .subscribe(() -> notifyColorsChanged(colors), this::logError));
            }

            private void logError(final Throwable e1) throws Exception {
                Log.e("CameraLipstickPanel", "[onReset] failed.", e1);
            }

            private void notifyColorsChanged(final List<YMKPrimitiveData.ColorValues> colors) throws Exception {
                onColorsChanged(colors);
            }

            @Override
            public void onShowOriginal()
            {
                // Only the stored record's presence is tested here; empty colors are handled by
                // applyColorEdit.
                final DataEditCenter.ColorEditData record = buildEditCenter().getColorEditData();
                if (record != null)
                {
                    // The current live edit data is saved before the stored record is applied, so
                    // onHideOriginal can put it back.
                    pendingRecord.set(LiveMakeupDataBuilder.getColorEditData(getBeautyMode()));
                    CameraLipstickPanel.this.addFuture(applyColorEdit(record));
                }
            }

            @Override
            public void onHideOriginal()
            {
                // Clears the pending record while reading it, so a second hide without a show in
                // between does nothing.
                final DataEditCenter.ColorEditData record = pendingRecord.getAndSet(null);
                if (record != null)
                    CameraLipstickPanel.this.addFuture(applyColorEdit(record));
            }

            @Override
            public Completable onPatternChanged(final ColorPickerAdjuster.PatternItem formality)
            {
                // The picker item's key is used as the pattern ID.
                return previewRecord(formality.key);
            }

            private Completable previewRecord(final String patternId)
            {
                final DataEditCenter.ColorEditData record = LiveMakeupDataBuilder.getColorEditData(getBeautyMode());
                // With no pattern or palette ID in the live record, returns Completable.complete() and
                // does not call PanelDataCenter.
                if (TextUtils.isEmpty(record.getPatternGuid()) || TextUtils.isEmpty(record.getPaletteGuid()))
                    return Completable.complete();

                // After the palette is linked to the pattern, the pattern list is reloaded from
                // getPatternSkus(), and the entry for patternId is then selected on the main thread.
                final Completable completable = PanelDataCenter.addPattern(record.getPaletteGuid(), patternId)
                    .andThen(io.reactivex.Single.fromCallable((Callable<List>) this::currentPatterns).flatMap(this::loadPatternItems))
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMapCompletable(list -> applyPatternFromList(patternId, (List) list));
                return completable;
            }

            // Reloads the pattern adapter with the given pattern list and returns the adapter's
            // load result.
            private io.reactivex.SingleSource loadPatternItems(final List list) throws Exception {
                return patternAdapter.loadItems(list);
            }

            private List currentPatterns() throws Exception {
                return getPatternSkus();
            }

            // The list argument is not read; the adapter, already reloaded, is searched for the
            // pattern ID.
            private CompletableSource applyPatternFromList(final String patternId, final List list) throws Exception {
                final int position = patternAdapter.indexOf(patternId);
                // The lookup index is checked with isItemEnabled(position) before it is used, so a
                // pattern ID missing from the adapter leaves the SKU's pattern unchanged.
                if (patternAdapter.isItemEnabled(position))
                {
                    final SkuUnit2.PatternSku patternSku = ((PatternItem) patternAdapter.getItem(position)).getPatternHolder();

                    skuUnit.setPattern(patternSku);
                }
                return Completable.complete();
            }

            @Override
            public Completable onShimmerValuesUpdate(final int gloss, final int intensity, final int granularity, final int density, final int shimmerR, final int shimmerG, final int shimmerB)
            {
                // Reads the live edit data to find which pattern and palette the new shimmer
                // values belong to.
                final DataEditCenter.ColorEditData record = LiveMakeupDataBuilder.getColorEditData(getBeautyMode());
                // With no pattern or palette GUID in the live record, the values are not stored.
                if (TextUtils.isEmpty(record.getPatternGuid()) || TextUtils.isEmpty(record.getPaletteGuid()))
                    return Completable.complete();

                // Stores the new shimmer palette for the live pattern and palette, then checks the
                // lipstick type on the main thread.
                final Completable completable = PanelDataCenter.updateMaskPaletteInfo(record.getPatternGuid(), record.getPaletteGuid(), buildPalette(gloss, intensity, granularity, density, shimmerR, shimmerG, shimmerB))
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(Completable.fromRunnable((Runnable) () -> applyLipstickType(record)));
                return completable;
            }

            // Refreshes the palette entry only when the record's pattern maps to the HOLOGRAPHIC
            // type.
            private void applyLipstickType(final DataEditCenter.ColorEditData record) {
                final YMKPrimitiveData.LipstickType type = YMKPrimitiveData.LipstickType.getByPatternId(record.getPatternGuid());

                if(type == YMKPrimitiveData.LipstickType.HOLOGRAPHIC) {
                    paletteAdapter2.refreshLipstick(record.getPaletteGuid());
                }
            }

            @Override
            public void onStartEditing() {
                startEditView();
            }

            private YmkDatabase.PatternPaletteInfo.PatternPalette buildPalette(final int gloss, final int intensity, final int granularity, final int density, final int shimmerR, final int shimmerG, final int shimmerB) {
                // Color.rgb packs the three components into one ARGB int with full alpha. For
                // example, 255, 0, 0 gives 0xFFFF0000.
                return YmkDatabase.PatternPaletteInfo.PatternPalette.ofShimmer(gloss, intensity, granularity, density, android.graphics.Color.rgb(shimmerR, shimmerG, shimmerB));
            }

            // Copies the picker's colors into the selected palette item, when there is one, and
            // returns the save of the selected palette and pattern.
            Completable buildPaletteRequest()
            {
                if (paletteAdapter2.hasSelectedItem()) {
                    //Keep picked color
                    ((BaseItemAdapter.PaletteItem) paletteAdapter2.getSelectedItem()).setColors(colorPickerUnit.getColors());
                    paletteAdapter2.refreshItem(paletteAdapter2.getSelectedPosition());
                }

                // Reads the selected items again through getPaletteAdapter and getPatternAdapter,
                // so both must have a selection even when the check above failed.
                final Completable requestComposite = PanelDataCenter.savePaletteColors(
                    ((YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette()),
                    ((YMKPrimitiveData.PrimitivePattern) ((PatternItem) getPatternAdapter().getSelectedItem()).getPatternHolder().getPattern()),
                    ApplyEffectManager.getInstance().getEffectSettings(),
                    getBeautyMode()
                );

                return requestComposite;
            }

            // Builds the edit data that reset and show-original apply. It merges the selected
            // palette's stored color record into the live edit center.
            DataEditCenter buildEditCenter()
            {

                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().getSelectedItem()).getSkuItem().getPalette();

                final ColorRecordStore.ColorRecord colorRecord = ColorRecordStore.getInstance().findRecord(palette.getGuid(), "");
                // With no stored color record for this palette, an empty DataEditCenter is
                // returned, and callers test its colour edit for null.
                if (colorRecord == null)
                {
                    return new DataEditCenter();
                }
                else
                {
                    final DataEditCenter editCenter = LiveMakeupDataBuilder.getDataEditCenter();
                    // Keeps the edit center's existing color edit data. If it has none, the live
                    // data for this beauty mode is used instead.
                    editCenter.setColorEditData(editCenter.getColorEditData() != null ? editCenter.getColorEditData() : LiveMakeupDataBuilder.getColorEditData(getBeautyMode()));
                    { // update
                        final List<YMKPrimitiveData.ColorValues> colors = colorRecord.getColors();
                        // A stored record with no colors leaves the edit center's data as it was.
                        if (!CollectionUtils.isEmpty(colors))
                        {
                            // The stored mask info supplies the pattern GUID and, through the new
                            // ColorEditData, the palette data that onReset reads.
                            final YmkDatabase.PatternPaletteInfo.PatternPalette patternPalette = colorRecord.getMaskInfo();

                            final DataEditCenter.ColorEditData record = editCenter.getColorEditData();
                            record.setColors(colors);
                            // The intensity comes from the first stored color.
                            record.setIntensity(colors.get(0).getIntensity());
                            record.setPatternGuid(patternPalette.getPatternGuid());
                            // The stored shimmer and gloss go with the record as its palette data.
                            editCenter.setColorEditData(new DataEditCenter.ColorEditData(record.getSku(), record.getPatternGuid(),
                                record.getPaletteGuid(), patternPalette, record.getColors(), record.getIntensity()));
                        }
                    }
                    return editCenter;
                }
            }

            // Saves the live colors and the selected mask info as a color record, keyed by palette
            // and pattern. An existing record is not overwritten.
            void saveRecord()
            {
                final DataEditCenter.ColorEditData record = LiveMakeupDataBuilder.getColorEditData(getBeautyMode());

                // Writes only when the store has no record for this palette and pattern pair.
                if (!ColorRecordStore.getInstance().hasRecord(record.getPaletteGuid(), record.getPatternGuid(), ""))
                {
                    // These are the live record's own color objects, so the intensity change below
                    // also shows in the live data.
                    final List<YMKPrimitiveData.ColorValues> colorValues = record.getColors();
                    for (YMKPrimitiveData.ColorValues values : colorValues)
                    {
                        // Each color receives the record's intensity with the fraction truncated
                        // by the int cast.
                        values.setIntensity((int) record.getIntensityValue());
                    }

                    final ColorRecordStore.ColorRecord colorRecord = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPaletteGuid(record.getPaletteGuid())
                        .setPatternGuid(record.getPatternGuid())
                        .setColors(colorValues)
                        .setMaskInfo(refreshAfterSelection())
                        .build();

                    ColorRecordStore.getInstance().save(colorRecord);
                }
            }

            // Applies a color edit record to the picker and then to the camera. It follows the
            // same steps as hideCloseButton, but takes the GUIDs and colors from the record.
            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyColorEdit(DataEditCenter.ColorEditData record)
            {
                final List<YMKPrimitiveData.ColorValues> skinTone = record.getColors();

                // A null or empty list is turned into a failed future here.
                if (CollectionUtils.isEmpty(skinTone))
                {
                    applyDefaultEffect();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                // The picker is updated before the effect is sent, not in a result callback.
                applyColors(record.getPatternGuid(), record.getPaletteGuid(), skinTone, skinTone.get(0).getIntensity());

                final ApplyEffectCtrl.ApplyRequest request = new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()
                    .setBeautyMode(getBeautyMode())
                    .setPaletteGuid(record.getPaletteGuid())
                    .setPatternGuid(record.getPatternGuid())
                    .build();

                final ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = camera.getApplyEffectCtrl().newBuilder()
                    .setBeautyMode(getBeautyMode())
                    .setPatternGuid(record.getPatternGuid())
                    .setPaletteGuid(record.getPaletteGuid())
                    .setColors(skinTone)
                    .setApplyMode(effectStatus.getApplyMode())
                    .setParameters(PanelDataCenter.getParameters(request));


                // Hands the builder's first parameter to PanelDataCenter before the effect is
                // built, as in hideCloseButton.
                PanelDataCenter.setParameter(getBeautyMode(), effectBuilder.getParameter(0));

                final  ApplyEffectCtrl.ApplyResult request1 = effectBuilder.build();
                final  ListenableFuture<ApplyEffectCtrl.ApplyResult> future = camera.getApplyEffectCtrl().apply(request1);
                return future;
            }
        });
        colorPickerUnit.init();
    }

    /**
     * Reads the stored mask info for the pattern and palette currently selected in skuUnit.
     */
    private YmkDatabase.PatternPaletteInfo.PatternPalette refreshAfterSelection()
    {

        final SkuUnit2.SkuItem2 skuItem = skuUnit.getSelectedPalette();
        final SkuUnit2.PatternSku patternSku = skuUnit.getSelectedPattern();
        final YmkDatabase.PatternPaletteInfo.PatternPalette pattenData = loadLipstickData(patternSku.getGuid(), skuItem.getGuid());
        return pattenData;
    }

    private static YmkDatabase.PatternPaletteInfo.PatternPalette loadLipstickData(final String patternId, final String paletteId) {
        return PanelDataCenter.getMaskPaletteInfo(patternId, paletteId);
    }

    /**
     * Syncs the picker in three steps: colors and intensity, the lipstick type list with the given
     * pattern selected, and the shimmer values for the pattern and palette.
     */
    private void applyColors(final String patternId, final String paletteId, final List<YMKPrimitiveData.ColorValues> colorValues, final int mainText) {
        applyColorsToPicker(colorValues, mainText);
        populateLipstickTypes(patternId);
        updateSelectedColor(patternId, paletteId);
    }

    /**
     * Every ColorValues in the list is modified in place, so the caller's objects carry mainText
     * afterwards. A null or empty list only hides the picker.
     */
    private void applyColorsToPicker(final List<YMKPrimitiveData.ColorValues> colors, final int mainText)
    {
        if (!CollectionUtils.isEmpty(colors))
        {
            for (YMKPrimitiveData.ColorValues color : colors)
            {
                color.setIntensity(mainText);
            }
            colorPickerUnit.setColors(colors);
            colorPickerUnit.setVisible(true);
        }
        else
        {
            colorPickerUnit.setVisible(false);
        }
    }

    /**
     * Lists every lipstick type except NONE as a picker item, and selects the one whose key equals
     * patternId.
     */
    private void populateLipstickTypes(final String patternId) {
        final List<ColorPickerAdjuster.PatternItem> formalities = new LinkedList<>();
        int position = -1;

        for (YMKPrimitiveData.LipstickType type : YMKPrimitiveData.LipstickType.values())
        {
            if (YMKPrimitiveData.LipstickType.NONE != type)
            {
                if (type.getKey().equals(patternId))
                {
                    // The position is the item's index in the filtered list. For example, a match
                    // on the third non-NONE type gives 2.
                    position = formalities.size();
                }
                formalities.add(new ColorPickerAdjuster.PatternItem(type.getKey(), type.getTypeName(), type.isSupported(), type.isShimmerSupported(), type.isGlossSupported()));
            }
        }

        // If no key matches, a disabled "undefined" item is appended and selected. With n types
        // listed, its position is n.
        if (position == -1)
        {
            position = formalities.size();
            formalities.add(new ColorPickerAdjuster.PatternItem("undefined", "undefined", false, false, false));
        }

        colorPickerUnit.setPatterns(formalities, position);
    }

    /**
     * Passes the stored mask info for this pattern and palette to the picker's shimmer controls.
     */
    private void updateSelectedColor(String patternId, String paletteId) {
        final YmkDatabase.PatternPaletteInfo.PatternPalette pattenData = loadLipstickData(patternId, paletteId);
        colorPickerUnit.setShimmerValues(pattenData);
    }

    @Override
    void onSkuMetadataChanged(final SkuMetadata sku)
    {
        // Keeps the picker's SKU GUID in step with the panel's SKU metadata.
        colorPickerUnit.setSkuGuid(sku.getSkuGuid());
    }

    @Override
    void updatePatternMenuVisibility()
    {
        // Both the pattern list and the category button show for the app's own SKU only.
        setPatternMenuVisible(skuUnit.isNonShoppingSku());
        setCategoryVisible(skuUnit.isNonShoppingSku());
    }

    /**
     * Shows or hides the category button, looks up the two circle views, and starts the intro when
     * the button is shown and the hint is still due.
     */
    private void setCategoryVisible(final boolean show)
    {
        findView(R.id.makeupCamLipstickCategory).setVisibility(show ? View.VISIBLE : View.GONE);
        topCircle = findView(R.id.topCircle);
        bottomCircle = findView(R.id.bottomCircle);
        if (show && shouldPlayIntro())
        {
            playIntroAnimation();
        }
    }

    /**
     * The intro plays only until the category button is first clicked, and at most 3 times. The
     * count goes up each time it plays.
     */
    private static boolean shouldPlayIntro() {
        return !PreferenceHelper.isLipstickCategoryClicked() && PreferenceHelper.getLipstickCategoryHintCount() < 3;
    }

    private void setCategoryText(final int stringId) {
        ((TextView)findView(R.id.makeupCamLipstickCategoryText)).setText(Globals.getAppContext().getString(stringId));
    }

    /**
     * Builds the intro: after a 500 ms delay, a four-step pulse on the top circle (167+167+668+668
     * = 1670 ms) plays alongside a five-step fade on the bottom circle (334+4×167 = 1002 ms).
     */
    private static class CircleAnimators
    {
        static Animator combineAnimations(final View topCircle, final View bottomCircle) {
            final AnimatorSet combo = new AnimatorSet();
            // The delay applies to the whole set, so both circles start together.
            combo.setStartDelay(500);
            combo.playTogether(buildPulseAnimator(topCircle), buildFadeAnimator(bottomCircle));
            return combo;
        }

        /**
         * Grows the top circle's alpha and shrinks its scale, holds it at 0.75 scale and 0.8
         * alpha, then fades it out.
         */
        private static Animator buildPulseAnimator(final View circle) {
            AnimatorSet pulse = new AnimatorSet();
            pulse.playSequentially(
                createTimedAnimator(167,
                    alphaAnimator(circle, 0.05f, 0.6f),
                    scaleXAnimator(circle, 1.0f, 0.65f),
                    scaleYAnimator(circle, 1.0f, 0.65f)),
                createTimedAnimator(167,
                    alphaAnimator(circle, 0.6f, 0.8f),
                    scaleXAnimator(circle, 0.65f, 0.75f),
                    scaleYAnimator(circle, 0.65f, 0.75f)),
                createTimedAnimator(668,
                    alphaAnimator(circle, 0.8f, 0.8f),
                    scaleXAnimator(circle, 0.75f, 0.75f),
                    scaleYAnimator(circle, 0.75f, 0.75f)),
                createTimedAnimator(668,
                    alphaAnimator(circle, 0.8f, 0.0f)));
            return pulse;
        }

        /**
         * Grows the bottom circle from zero scale to 1.25 while its alpha rises to 0.6 and then
         * falls back to zero.
         */
        private static Animator buildFadeAnimator(final View circle) {
            AnimatorSet fade = new AnimatorSet();
            fade.playSequentially(
                createTimedAnimator(334,
                    alphaAnimator(circle, 0.0f, 0.3f),
                    scaleXAnimator(circle, 0.0f, 0.4f),
                    scaleYAnimator(circle, 0.0f, 0.4f)),
                createTimedAnimator(167,
                    alphaAnimator(circle, 0.3f, 0.6f),
                    scaleXAnimator(circle, 0.4f, 0.95f),
                    scaleYAnimator(circle, 0.4f, 0.95f)),
                createTimedAnimator(167,
                    alphaAnimator(circle, 0.6f, 0.4f)),
                createTimedAnimator(167,
                    alphaAnimator(circle, 0.4f, 0.2f),
                    scaleXAnimator(circle, 0.95f, 1.25f),
                    scaleYAnimator(circle, 0.95f, 1.25f)),
                createTimedAnimator(167,
                    alphaAnimator(circle, 0.2f, 0.0f)));
            return fade;
        }

        /**
         * The set's duration is applied to every child animator, so the steps in one call share
         * one length.
         */
        private static Animator createTimedAnimator(final long duration, final Animator... animators) {
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(duration);
            animatorSet.playTogether(animators);
            return animatorSet;
        }

        private static Animator alphaAnimator(final View target, final float from, final float to) {
            return ObjectAnimator.ofFloat(target, View.ALPHA, from, to);
        }

        private static Animator scaleXAnimator(final View target, final float from, final float to) {
            return ObjectAnimator.ofFloat(target, View.SCALE_X, from, to);
        }

        private static Animator scaleYAnimator(final View target, final float from, final float to) {
            return ObjectAnimator.ofFloat(target, View.SCALE_Y, from, to);
        }
    }

    /**
     * Plays the intro once and counts the play toward the hint limit in shouldPlayIntro.
     */
    private void playIntroAnimation() {
        if (animator == null)
        {
            animator = CircleAnimators.combineAnimations(topCircle, bottomCircle);
        }

        showCircles();
        // The circles are made visible at zero alpha, so nothing shows during the 500 ms start
        // delay before the animators set their values.
        setCirclesAlpha(0);
        animator.start();

        // After the third play, getLipstickCategoryHintCount reaches 3 and the intro stops.
        PreferenceHelper.increaseLipstickCategoryHintCount();
    }

    private void setCirclesAlpha(final float alpha) {
        topCircle.setAlpha(alpha);
        bottomCircle.setAlpha(alpha);
    }

    private void showCircles() {
        topCircle.setVisibility(View.VISIBLE);
        bottomCircle.setVisibility(View.VISIBLE);
    }

    @Override
    protected CameraPatternAdapter createPatternAdapter(final RecyclerView recyclerView, final boolean hasTitle)
    {
        // The pattern adapter gets this panel, the recycler view and the title flag.
        return new CameraPatternAdapter.LipstickPatternAdapter(this, recyclerView, hasTitle);
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(final boolean hasTitle) {
        // The adapter is kept in paletteAdapter2, so the lipstick-specific calls in this class
        // reach the same instance the base class uses.
        paletteAdapter2 = new CameraPaletteAdapter.LiveLipstickPaletteAdapter(getActivity(), hasTitle);
        return paletteAdapter2;
    }

    /**
     * After the base setup, the category is synced with the selected palette.
     */
    @Override
    protected void initUiAfterSkuUnitReady()
    {
        super.initUiAfterSkuUnitReady();
        isCartCheckAllowed();
    }

    /**
     * Picks the palette to activate in one of three ways: the teaching-mode default palette's
     * GUID, the selected SKU item itself when it has fewer than two colors, or otherwise the
     * selected item's GUID.
     */
    @Override
    protected int getPaletteIndex()
    {
        final CameraPaletteAdapter adapter = getPaletteAdapter();
        if (isTeachingModeDefault())
        {
            final TraceHelper.TraceSection section0 = TraceHelper.begin("CameraLipstickPanel", "indexOf::useTeachingModeBaDefaultItemRule()");
            final int indexOf = adapter.indexOf(ApplyEffectManager.getInstance().getDefaultPaletteGuid(getBeautyMode()));
            section0.close();
            return indexOf;

        }
        else if (((YMKPrimitiveData.PrimitiveColorPalette)skuUnit.getSelectedPalette().getPalette()).getColorCount() < 2)
        {
            final TraceHelper.TraceSection section0 = TraceHelper.begin("CameraLipstickPanel", "indexOf::ColorCount() < 2");
            final int indexOf = adapter.indexOf(skuUnit.getSelectedPalette());
            section0.close();
            return indexOf;
        }
        else
        {
            final TraceHelper.TraceSection section0 = TraceHelper.begin("CameraLipstickPanel", "indexOf");
            final int indexOf = adapter.indexOf(skuUnit.getSelectedPalette().getGuid());
            section0.close();
            return indexOf;
        }
    }

    /**
     * Sets the category from the selected palette, moves the cycle to it, and updates the label.
     * For example, a two-color palette with UPPER_LOWER style gives TWO_COLORS, and the next click
     * then yields ONE_COLOR.
     */
    private void isCartCheckAllowed()
    {
        setCategory(categoryFor(skuUnit.getSelectedPalette()));

        cycleToCategory();

        //update category title.
        setCategoryText(category.stringId);
    }

    /**
     * Maps a palette to its category using its color count and stored lipstick style.
     */
    private Category categoryFor(final SkuUnit2.SkuItem2 sku)
    {
        final int colorCount = ((YMKPrimitiveData.PrimitiveColorPalette)sku.getPalette()).getColorCount();
        // Zero or one color both count as one-tone. With two or more colors, the stored lipstick
        // style decides: a present upper-and-lower style is TWO_COLORS, and anything else,
        // including no style, is OMBRE.
        if (colorCount <= 1)
        {
            return Category.ONE_COLOR;
        }
        else
        {
            final YMKPrimitiveData.LipstickStyle style = PanelDataCenter.getLipstickStyle(sku.getPaletteGuid());
            if (style != null && style.getStyle() == YMKPrimitiveData.LipstickStyle.Style.UPPER_LOWER)
            {
                return Category.TWO_COLORS;
            }
            else
            {
                return Category.OMBRE;
            }
        }
    }

    private void setCategory(final Category category)
    {
        this.category = category;
    }

    /**
     * Calls next() until it returns the current category. The cycle holds all three values, so
     * this takes at most three calls.
     */
    private void cycleToCategory()
    {
        while (category != categoryCycle.next());
    }

    private int getColorCount() {
        return category.colorCount;
    }

    /**
     * Rebuilds the palette list for the current category: clear, load the palettes matching the
     * category's color count and style, attach the adapter, and restore click handling and the
     * activated position.
     */
    @Override
    void initPaletteRecyclerView()
    {
        // palette
        final TraceHelper.TraceSection section0 = TraceHelper.begin("CameraLipstickPanel", "initPaletteRecyclerView");
        {
            initPaletteShopping();

            paletteAdapter2.clear();

            final TraceHelper.TraceSection section1 = TraceHelper.begin("CameraLipstickPanel", "getPalettes");
            // For example, OMBRE asks for two-color palettes with the OMBRE style.
            final java.util.List<SkuUnit2.SkuItem2> items = skuUnit.getPalettes(getColorCount(), category.style);
            section1.close();

            final TraceHelper.TraceSection section4 = TraceHelper.begin("CameraLipstickPanel", "setPalettes");
            paletteAdapter2.updateItems(items);
            section4.close();

            getRecyclerView().setAdapter(paletteAdapter2);
            setupPaletteClickListeners();
            initPaletteActivatedPosition();
        }
        section0.close();
    }

    /**
     * For the app's own SKU, the category is resynced with the selected palette before the base
     * refresh runs.
     */
    @Override
    protected void refreshPanel(final boolean success)
    {
        if (skuUnit.isNonShoppingSku())
        {
            final TraceHelper.TraceSection section = TraceHelper.begin("CameraLipstickPanel", "setCategoryByPalette");
            isCartCheckAllowed();
            section.close();
        }

        super.refreshPanel(success);
    }

    /**
     * After the base refresh, the lipstick type and palette texture are updated from the selected
     * pattern.
     */
    @Override
    protected void refreshActionViews(final boolean allowEditing) {
        super.refreshActionViews(allowEditing);

        final TraceHelper.TraceSection section0 = TraceHelper.begin("CameraLipstickPanel", "updatePaletteTexture");
        canAccessPanel();
        section0.close();
    }

    @Override
    public void selectPattern(final int position) {

        // Logs the position, lets the base class select the pattern, then updates the lipstick
        // type and palette texture from the new selection.
        logEvent("onPatternClick position: " + position);
        super.selectPattern(position);
        canAccessPanel();
    }

    @Override
    public void selectPalette(final int position) {

        // Same sequence as selectPattern, for a palette click.
        logEvent("onPaletteClick position: " + position);
        super.selectPalette(position);
        canAccessPanel();
    }

    @Override
    void markPaletteChanged() {
        final SkuUnit2.SkuItem2 skuItem = skuUnit.getSelectedPalette();
        // For the app's own SKU this is false without a database query. For other SKUs it is true
        // only when pattern rows are stored for the palette GUID.
        final boolean hasStoredPatterns = !skuUnit.isNonShoppingSku() && !CollectionUtils.isEmpty(YmkDatabase.PatternPaletteInfoDao.getPatternIds(
            AppContext.get(),
            ((YMKPrimitiveData.PrimitiveColorPalette)skuItem.getPalette()).getGuid(),
            (YMKPrimitiveData.SourceType) null));

        // Unless a brand's SKU has pattern rows for this palette in the database, the pattern
        // matching the current lipstick type is chosen. PatternSku.DEFAULT is used when it is
        // not found.
        if (!hasStoredPatterns)
        {
            final SkuUnit2.PatternSku pattern;

            // The pattern adapter is searched by the current lipstick type's key. Since
            // lipstickType starts as GLOSS, that key is tried first.
            final int index = patternAdapter.indexOf(lipstickType.getKey());
            if (index != -1)
            {
                SkuUnit2.PatternSku tempPattern = ((PatternItem)patternAdapter.getItem(index)).getPatternHolder();
                pattern = tempPattern;
            }
            else
            {
                SkuUnit2.PatternSku tempPattern = SkuUnit2.PatternSku.DEFAULT;
                pattern = tempPattern;
            }
            skuUnit.setPattern(pattern);
        }
        else
        {
            super.markPaletteChanged();
        }
    }

    /**
     * Sets lipstickType from the selected pattern's GUID, or to the default when none is selected,
     * and passes its texture name and the pattern GUID to the palette adapter.
     */
    void canAccessPanel()
    {
        lipstickType = patternAdapter.isPatternSelected() ? YMKPrimitiveData.LipstickType.getByPatternId(((PatternItem) patternAdapter.getSelectedItem()).getGuid()) : defaultLipstickType;
        // With no selected pattern, an empty pattern GUID is passed.
        paletteAdapter2.setLipstick(lipstickType.getTextureName(), patternAdapter.isPatternSelected() ? ((PatternItem) patternAdapter.getSelectedItem()).getGuid() : "");
    }

    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        // Returns the live color edit data for lipstick straight from LiveMakeupDataBuilder.
        return LiveMakeupDataBuilder.getColorEditData(getBeautyMode());
    }

    @Override
    public void resetPanel()
    {
        // After the base reset, the type returns to the default and the palette texture follows
        // it.
        super.resetPanel();

        lipstickType = defaultLipstickType;
        canAccessPanel();
    }

    /**
     * Reports a LipColor feature event on each tryout.
     */
    SkuPanel.SkuPanelListener listener = new PanelTryoutListener()
    {
        @Override
        public void onTryout()
        {
            new FeatureEvent(YMKFeatures.EventFeature.LipColor).report();
        }
    };

    @Override
    public  SkuPanel.SkuPanelListener getSkuPanelMode()
    {
        return listener;
    }

    @Override
    protected void onPanelShow2()
    {
        // The picker starts hidden each time the panel is shown.
        colorPickerUnit.setVisible(false);
    }

    @Override
    protected void onPanelHide2()
    {
        final List<YMKPrimitiveData.ColorValues> colors;
        // Which color source is used depends on consultation mode.
        if (ConsultationFlags.CONSULTATION.isEnabled())
            colors = resolvePrimitiveList(skuUnit, getBeautyMode(), paletteAdapter2);
        else
            colors = applyDefaultValues(skuUnit, getBeautyMode(), paletteAdapter2);

        // With null or empty colors, intensity 0 is passed, and applyColorsToPicker then hides the
        // picker without using it.
        applyColorsToPicker(colors, CollectionUtils.isEmpty(colors) ? 0 : colors.get(0).getIntensity());
    }
}
