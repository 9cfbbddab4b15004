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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems.PatternItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerAdjuster;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.future.FutureUtils;
import com.pf.common.future.ResultCallback;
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

public final class CameraLipstickPanel extends CameraPatternPalettePanel
{
    private View topCircle;
    private View bottomCircle;
    private Animator animator;
    private ColorPickerUnit colorPickerUnit;

    /**
     * Used when no pattern is selected and after a reset.
     */
    private final YMKPrimitiveData.LipstickType defaultLipstickType = YMKPrimitiveData.LipstickType.GLOSS;
    YMKPrimitiveData.LipstickType lipstickType = defaultLipstickType;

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
     * Guava's cycle never runs out, so next() can be called on every click without a hasNext
     * check. It is shared with cycleToCategory, which keeps it in step with the category field.
     */
    final Iterator<Category> categoryCycle = Iterables.cycle(Category.ONE_COLOR, Category.OMBRE, Category.TWO_COLORS).iterator();
    /**
     * Takes ONE_COLOR off the cycle, so the first click advances to OMBRE.
     */
    Category category = categoryCycle.next();

    CameraPaletteAdapter.LiveLipstickPaletteAdapter paletteAdapter2;

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.LIP_STICK;
    }

    @Override
    protected int getLayoutId()
    {
        // The camera layout is used only when both G.M() and VideoConsultationUtility.a() are
        // false. Otherwise the video layout is used.
        return !G.M() && !VideoConsultationUtility.a() ? R.layout.panel_unit_live_2gridview_camera_lipstick : R.layout.panel_unit_live_2gridview_video_lipstick;
    }

    @Override
    protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton()
    {
        final String paletteId = ((BaseItemAdapter.PaletteItem) paletteAdapter2.m()).k();
        final String patternId = ((PatternItem) patternAdapter.m()).k();

        final List<YMKPrimitiveData.ColorValues> colorValues;
        if (ConsultationFlags.c.j())
            colorValues = c(skuUnit, getBeautyMode(), paletteAdapter2);
        else
            colorValues= b(skuUnit, getBeautyMode(), paletteAdapter2);

        // An empty color list stops here, before any request is built, and returns a failed
        // future. This also keeps the get(0) in the callback below in range.
        if (CollectionUtils.a(colorValues))
        {
            L();
            return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
        }

        final ApplyEffectCtrl.ApplyRequest request = new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()
            .a(getBeautyMode())
            .a(paletteId)
            .c(patternId)
            .a();

        final ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = G.H().c()
            .a(getBeautyMode())
            .a(patternId)
            .b(paletteId)
            .a(colorValues)
            .a(F.b())
            .a(PanelDataCenter.a(request));

        // Hands the builder's a(0) value to PanelDataCenter before the effect is built and
        // applied.
        PanelDataCenter.a(getBeautyMode(), effectBuilder.a(0));

        ApplyEffectCtrl.ApplyResult request1 = effectBuilder.a();

        final ListenableFuture<ApplyEffectCtrl.ApplyResult> future = G.H().b(request1);

        FutureUtils.a(future, new ResultCallback<ApplyEffectCtrl.ApplyResult>()
        {

            @Override
            public void onResult()
            {
                // Runs on the main thread once the effect result arrives. The picker is resynced
                // only while colorPickerUnit.c() is false.
                if(!colorPickerUnit.c())
                    applyColors(patternId, paletteId, colorValues, colorValues.get(0).d());
            }
        }, CallingThread.MAIN);
        return future;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        syncPatternSelection();
        isReady();
    }

    private void syncPatternSelection()
    {
        final View button = a(R.id.makeupCamLipstickCategory);

        button.setOnClickListener(AccessChecker.a(AccessChecker.a(getActivity()), clickGuard.a(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                PreferenceHelper.i(true);
                // The category must be set before its text and the palette list are refreshed,
                // since both read this field.
                setCategory(categoryCycle.next());
                setCategoryText(category.stringId);
                triggerEnterAnimation();
            }
        })));
    }

    private void isReady()
    {
        colorPickerUnit = ColorPickerUnit.a(this, new ColorPickerControl.ColorPickerCallbackBase()
        {
            private AtomicReference<DataEditCenter.EditRecord> pendingRecord = new AtomicReference<>();

            @Override
            public void onColorsChanged(List<YMKPrimitiveData.ColorValues> colors)
            {
                CameraLipstickPanel.this.applyCurrentSku();
            }

            @Override
            public Completable prepareSave()
            {
                final SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().m()).g();
                // The selected palette's g() and f() are recorded in ColorPickerState before the
                // save request is built.
                ColorPickerState.a().a(skuItem.g(), skuItem.f());
                return buildPaletteRequest();
            }

            @Override
            public void onPickerClosed()
            {
                saveRecord();
            }

            @Override
            public void onReset()
            {
                paletteAdapter2.e();
            }

            @Override
            public void applyPickedColor()
            {
                final SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) getPaletteAdapter().m()).g();
                final SkuUnit2.PatternSku patternSku = ((PatternItem) getPatternAdapter().m()).b();

                final DataEditCenter.EditRecord record = buildEditCenter().h();
                // Nothing is applied when there is no edit record or it has no colors. A fresh
                // DataEditCenter from buildEditCenter is one source of this.
                if (record == null || CollectionUtils.a((Collection<?>)record.ah_()))
                    return;

                final List<YMKPrimitiveData.ColorValues> colors = record.ah_();
                final YmkDatabase.PatternPaletteInfo.PatternPalette palette = record.l();

                applyColorsToPicker(colors, colors.get(0).d());

                final BusySession busySession = ax();
                ColorPickerState.a().c(skuItem.g(), skuItem.f());

                CameraLipstickPanel.this.a(buildPaletteRequest()
                    .b(PanelDataCenter.a(patternSku.f(), skuItem.f(), palette))
                    .b(previewRecord(record.aa_()))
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
            public void onStartEditing()
            {
                final DataEditCenter.EditRecord record = buildEditCenter().h();
                if (record != null)
                {
                    // Snapshots the live record before the edit is applied, so the end of the edit
                    // can re-apply this earlier state.
                    pendingRecord.set(LiveMakeupDataBuilder.g());
                    CameraLipstickPanel.this.a(applyColorEdit((DataEditCenter.ColorEditData) record));
                }
            }

            @Override
            public void onEditEnded()
            {
                // getAndSet(null) lets each start be matched by at most one end. A second end, or
                // an end with no start, finds null and applies nothing.
                final DataEditCenter.EditRecord record = pendingRecord.getAndSet(null);
                if (record != null)
                    CameraLipstickPanel.this.a(applyColorEdit((DataEditCenter.ColorEditData) record));
            }

            @Override
            public Completable previewSelection(final ColorPickerAdjuster.TypeOption formality)
            {
                return previewRecord(formality.key);
            }

            private Completable previewRecord(final String patternId)
            {
                final DataEditCenter.EditRecord record = LiveMakeupDataBuilder.g();
                // With no pattern or palette ID in the live record, returns Completable.complete() and
                // does not call PanelDataCenter.
                if (TextUtils.isEmpty(record.aa_()) || TextUtils.isEmpty(record.af_()))
                    return Completable.complete();

                // After PanelDataCenter.b, the pattern list is reloaded from U(), and the entry
                // for patternId is then selected on the main thread.
                final Completable completable = PanelDataCenter.b(record.aa_(), record.af_(), patternId)
                    .b(io.reactivex.Single.fromCallable((Callable<List>) this::currentPatterns).a(this::loadPatternItems))
                    .observeOn(AndroidSchedulers.mainThread())
                    .d(list -> applyPatternFromList(patternId, list));
                return completable;
            }

            private io.reactivex.SingleSource loadPatternItems(final List list) throws Exception {
                return patternAdapter.a(list);
            }

            private List currentPatterns() throws Exception {
                return U();
            }

            private CompletableSource applyPatternFromList(final String patternId, final List list) throws Exception {
                final int position = patternAdapter.c(patternId);
                // The lookup index is checked with l(position) before it is used, so a pattern ID
                // missing from the adapter leaves the SKU's pattern unchanged.
                if (patternAdapter.l(position))
                {
                    final SkuUnit2.PatternSku patternSku = ((PatternItem) patternAdapter.h(position)).b();

                    skuUnit.a(patternSku);
                }
                return Completable.complete();
            }

            @Override
            public Completable previewColorValues(final int mainText, final int shadowMulti, final int shadowEffect, final int highlightText, final int highlighMulit, final int highlightEffect, final int shadowOffset)
            {
                final DataEditCenter.EditRecord record = LiveMakeupDataBuilder.g();
                if (TextUtils.isEmpty(record.aa_()) || TextUtils.isEmpty(record.af_()))
                    return Completable.complete();

                final Completable completable = PanelDataCenter.a(record.aa_(), record.af_(), buildPalette(mainText, shadowMulti, shadowEffect, highlightText, highlighMulit, highlightEffect, shadowOffset))
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(Completable.fromRunnable((Runnable) () -> applyLipstickType(record)));
                return completable;
            }

            private void applyLipstickType(final DataEditCenter.EditRecord record) {
                final YMKPrimitiveData.LipstickType type = YMKPrimitiveData.LipstickType.a(record.aa_());

                if(type == YMKPrimitiveData.LipstickType.HOLOGRAPHIC) {
                    paletteAdapter2.a(record.af_());
                }
            }

            @Override
            public void onClose() {
                D();
            }

            private YmkDatabase.PatternPaletteInfo.PatternPalette buildPalette(final int mainText, final int shadowMulti, final int shadowEffect, final int highlightText, final int highlighMulit, final int highlightEffect, final int shadowOffset) {
                return DataEditCenter.EditRecord.a(mainText, shadowMulti, shadowEffect, highlightText, highlighMulit, highlightEffect, shadowOffset);
            }

            Completable buildPaletteRequest()
            {
                // Runs before the request is built, so the request reads the palette item that now
                // carries the picker's color.
                if (paletteAdapter2.n()) {
                    //Keep picked color
                    ((BaseItemAdapter.PaletteItem) paletteAdapter2.m()).b(colorPickerUnit.a());
                    paletteAdapter2.a(paletteAdapter2.r());
                }

                final Completable requestComposite = PanelDataCenter.a(
                    ((YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().m()).g().d()),
                    ((YMKPrimitiveData.PrimitivePattern) ((PatternItem) getPatternAdapter().m()).b().d()),
                    ApplyEffectManager.b().k(),
                    getBeautyMode()
                );

                return requestComposite;
            }

            DataEditCenter buildEditCenter()
            {

                final YMKPrimitiveData.PrimitiveColorPalette palette = (YMKPrimitiveData.PrimitiveColorPalette) ((BaseItemAdapter.PaletteItem) getPaletteAdapter().m()).g().d();

                final ColorRecordStore.ColorRecord colorRecord = ColorRecordStore.a().a(palette.a());
                // With no stored color record for this palette, an empty DataEditCenter is
                // returned, and callers test its h() for null.
                if (colorRecord == null)
                {
                    return new DataEditCenter();
                }
                else
                {
                    final DataEditCenter editCenter = LiveMakeupDataBuilder.l();
                    // Makes sure the center holds a record, falling back to the live one, before
                    // the stored values are written over it.
                    editCenter.a(editCenter.h() != null ? editCenter.h() : LiveMakeupDataBuilder.g());
                    { // update
                        final List<YMKPrimitiveData.ColorValues> colors = colorRecord.c();
                        // An empty stored color list leaves the record as it was.
                        if (!CollectionUtils.a(colors))
                        {
                            final YmkDatabase.PatternPaletteInfo.PatternPalette patternPalette = colorRecord.d();

                            final DataEditCenter.EditRecord record = editCenter.h();
                            record.b(colors);
                            // The main text value comes from the first stored color.
                            record.b(colors.get(0).d());
                            record.a(patternPalette.c());
                            record.a(new DataEditCenter.PaletteSettings(
                                patternPalette.a(),
                                patternPalette.d(),
                                patternPalette.e(),
                                patternPalette.f()
                            ));

                            editCenter.a(record);
                        }
                    }
                    return editCenter;
                }
            }

            void saveRecord()
            {
                final DataEditCenter.EditRecord record = LiveMakeupDataBuilder.g();

                // Writes only when ColorRecordStore.a().c(...) returns false for this palette and
                // pattern pair.
                if (!ColorRecordStore.a().c(record.af_(), record.aa_()))
                {
                    final List<YMKPrimitiveData.ColorValues> colorValues = record.ah_();
                    for (YMKPrimitiveData.ColorValues values : colorValues)
                    {
                        // Each color receives record.r() with the fraction truncated by the int
                        // cast.
                        values.a((int) record.r());
                    }

                    final ColorRecordStore.ColorRecord colorRecord = new ColorRecordStore.ColorRecord.ColorRecordBuilder()
                        .a(getBeautyMode())
                        .a(record.af_())
                        .b(record.aa_())
                        .a(colorValues)
                        .a(refreshAfterSelection())
                        .a();

                    // The record is stored under the palette ID and the pattern ID of
                    // SkuUnit2.PatternSku.b.
                    ColorRecordStore.a().a(record.af_(), SkuUnit2.PatternSku.b.f(), colorRecord);
                }
            }

            private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyColorEdit(DataEditCenter.ColorEditData record)
            {
                final List<YMKPrimitiveData.ColorValues> skinTone = record.ah_();

                // Only a null list is turned into a failed future here.
                if (skinTone == null)
                {
                    L();
                    return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
                }

                // The picker is updated from the record before the effect request is sent.
                applyColors(record.aa_(), record.af_(), skinTone, skinTone.get(0).d());

                final ApplyEffectCtrl.ApplyRequest request = new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()
                    .a(getBeautyMode())
                    .a(record.af_())
                    .c(record.aa_())
                    .a();

                final ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = G.H().c()
                    .a(getBeautyMode())
                    .a(record.aa_())
                    .b(record.af_())
                    .a(skinTone)
                    .a(F.b())
                    .a(PanelDataCenter.a(request));


                PanelDataCenter.a(getBeautyMode(), effectBuilder.a(0));

                final  ApplyEffectCtrl.ApplyResult request1 = effectBuilder.a();
                final  ListenableFuture<ApplyEffectCtrl.ApplyResult> future = G.H().b(request1);
                return future;
            }
        });
        // Called only after the callbacks above have been registered.
        colorPickerUnit.e();
    }

    private YmkDatabase.PatternPaletteInfo.PatternPalette refreshAfterSelection()
    {

        final SkuUnit2.SkuItem2 skuItem = skuUnit.b();
        final SkuUnit2.PatternSku patternSku = skuUnit.a();
        final YmkDatabase.PatternPaletteInfo.PatternPalette pattenData = loadLipstickData(patternSku.f(), skuItem.f());
        return pattenData;
    }

    private static YmkDatabase.PatternPaletteInfo.PatternPalette loadLipstickData(final String patternId, final String paletteId) {
        return YmkDatabase.PatternPaletteInfoDao.g(AppContext.a(), patternId, paletteId);
    }

    private void applyColors(final String patternId, final String paletteId, final List<YMKPrimitiveData.ColorValues> colorValues, final int mainText) {
        applyColorsToPicker(colorValues, mainText);
        populateLipstickTypes(patternId);
        updateSelectedColor(patternId, paletteId);
    }

    /**
     * Every ColorValues in the list is modified in place, so the caller's objects carry mainText
     * afterwards. A null or empty list only switches the picker off with a(false).
     */
    private void applyColorsToPicker(final List<YMKPrimitiveData.ColorValues> colors, final int mainText)
    {
        if (!CollectionUtils.a(colors))
        {
            for (YMKPrimitiveData.ColorValues color : colors)
            {
                color.a(mainText);
            }
            colorPickerUnit.a(colors);
            colorPickerUnit.a(true);
        }
        else
        {
            colorPickerUnit.a(false);
        }
    }

    private void populateLipstickTypes(final String patternId) {
        final List<ColorPickerAdjuster.TypeOption> formalities = new LinkedList<>();
        int position = -1;

        // Options follow enum declaration order and leave out NONE.
        for (YMKPrimitiveData.LipstickType type : YMKPrimitiveData.LipstickType.values())
        {
            if (YMKPrimitiveData.LipstickType.NONE != type)
            {
                // Remembers the index this option will take once it is added, so position matches
                // its slot in formalities.
                if (type.a().equals(patternId))
                {
                    position = formalities.size();
                }
                formalities.add(new ColorPickerAdjuster.TypeOption(type.a(), type.b(), type.h(), type.g(), type.f()));
            }
        }

        // With no matching type, a disabled "undefined" entry is appended and selected so the
        // picker always gets an index inside the list. Example: with four non-NONE types and no
        // match, the list has five entries and position is 4.
        if (position == -1)
        {
            position = formalities.size();
            formalities.add(new ColorPickerAdjuster.TypeOption("undefined", "undefined", false, false, false));
        }

        colorPickerUnit.a(formalities, position);
    }

    private void updateSelectedColor(String patternId, String paletteId) {
        final YmkDatabase.PatternPaletteInfo.PatternPalette pattenData = loadLipstickData(patternId, paletteId);
        colorPickerUnit.a(pattenData);
    }

    @Override
    void onSkuSelected(final SkuMetadata sku)
    {
        colorPickerUnit.a(sku.f());
    }

    @Override
    void updatePatternEmptyState()
    {
        // Both the local SKU setup and the category button follow skuUnit.l().
        initLocalSku2(skuUnit.l());
        setCategoryVisible(skuUnit.l());
    }

    private void setCategoryVisible(final boolean show)
    {
        a(R.id.makeupCamLipstickCategory).setVisibility(show ? View.VISIBLE : View.GONE);
        // The circles are looked up before the intro animation, which needs both to be non-null.
        topCircle = a(R.id.topCircle);
        bottomCircle = a(R.id.bottomCircle);
        if (show && shouldPlayIntro())
        {
            playIntroAnimation();
        }
    }

    /**
     * The intro plays only while PreferenceHelper.V() is false and X() is below 3. W() is called
     * each time it plays.
     */
    private static boolean shouldPlayIntro() {
        return !PreferenceHelper.V() && PreferenceHelper.X() < 3;
    }

    private void setCategoryText(final int stringId) {
        ((TextView)a(R.id.makeupCamLipstickCategoryText)).setText(Globals.g().getString(stringId));
    }

    /**
     * Intro hint for the category button. After a 500 ms delay, the top circle pulses for
     * 167+167+668+668 = 1670 ms while the bottom circle grows and fades for 334+4×167 = 1002 ms,
     * so the whole set ends about 2170 ms after start.
     */
    private static class CircleAnimators
    {
        static Animator combineAnimations(final View topCircle, final View bottomCircle) {
            final AnimatorSet combo = new AnimatorSet();
            combo.setStartDelay(500);
            combo.playTogether(buildPulseAnimator(topCircle), buildFadeAnimator(bottomCircle));
            return combo;
        }

        /**
         * Shrinks from scale 1.0 to 0.65, settles at 0.75, holds, then fades out at that size.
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
         * Grows from nothing to 1.25 scale while the alpha rises to 0.6 and then drops back to 0.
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
         * A duration set on an AnimatorSet applies to every child animator, so all animators in
         * one step share this length.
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

    private void playIntroAnimation() {
        // Built once and reused. It keeps the circle views it was first built with.
        if (animator == null)
        {
            animator = CircleAnimators.combineAnimations(topCircle, bottomCircle);
        }

        showCircles();
        // Alpha is zeroed before start so the circles stay invisible during the 500 ms start delay
        // instead of showing at their current alpha.
        setCirclesAlpha(0);
        animator.start();

        PreferenceHelper.W();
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
        return new CameraPatternAdapter.LipstickPatternAdapter(this, recyclerView, hasTitle);
    }

    @Override
    protected CameraPaletteAdapter createPaletteAdapter(final boolean hasTitle) {
        paletteAdapter2 = new CameraPaletteAdapter.LiveLipstickPaletteAdapter(getActivity(), hasTitle);
        return paletteAdapter2;
    }

    @Override
    protected void initUiAfterSkuUnitReady()
    {
        super.initUiAfterSkuUnitReady();
        isCartCheckAllowed();
    }

    @Override
    protected int getPaletteIndex()
    {
        final CameraPaletteAdapter adapter = getPaletteAdapter();
        if (isTeachingModeDefault())
        {
            final TraceHelper.TraceSection section0 = TraceHelper.a("CameraLipstickPanel", "indexOf::useTeachingModeBaDefaultItemRule()");
            final int indexOf = adapter.c(ApplyEffectManager.b().g(getBeautyMode()));
            section0.close();
            return indexOf;

        }
        else if (((YMKPrimitiveData.PrimitiveColorPalette)skuUnit.b().d()).c() < 2)
        {
            final TraceHelper.TraceSection section0 = TraceHelper.a("CameraLipstickPanel", "indexOf::ColorCount() < 2");
            final int indexOf = adapter.c(skuUnit.b());
            section0.close();
            return indexOf;
        }
        else
        {
            final TraceHelper.TraceSection section0 = TraceHelper.a("CameraLipstickPanel", "indexOf");
            final int indexOf = adapter.c(skuUnit.b().f());
            section0.close();
            return indexOf;
        }
    }

    private void isCartCheckAllowed()
    {
        // Derives the category from the selected SKU, then re-aligns the cycle so button clicks
        // continue from that category rather than from where the user last left off.
        setCategory(categoryFor(skuUnit.b()));

        cycleToCategory();

        //update category title.
        setCategoryText(category.stringId);
    }

    private Category categoryFor(final SkuUnit2.SkuItem2 sku)
    {
        final int colorCount = ((YMKPrimitiveData.PrimitiveColorPalette)sku.d()).c();
        // Zero or one color both count as one-tone. With two or more colors, the stored lipstick
        // style decides: a present style whose d().b() is true is TWO_COLORS, and anything else,
        // including no style, is OMBRE.
        if (colorCount <= 1)
        {
            return Category.ONE_COLOR;
        }
        else
        {
            final YMKPrimitiveData.LipstickStyle style = PanelDataCenter.x(sku.f());
            if (style != null && style.d().b())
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
     * Spins the shared cycle until it hands back the current category, so the next category-button
     * click moves to the following one. Example: with category TWO_COLORS, this consumes up to
     * TWO_COLORS, and the next click yields ONE_COLOR. It ends within three steps because the
     * cycle holds every Category value.
     */
    private void cycleToCategory()
    {
        while (category != categoryCycle.next());
    }

    private int getColorCount() {
        return category.colorCount;
    }

    @Override
    void triggerEnterAnimation()
    {
        // palette
        final TraceHelper.TraceSection section0 = TraceHelper.a("CameraLipstickPanel", "initPaletteRecyclerView");
        {
            // Rebuilds the palette list for the current category, filtered by its color count and
            // style. The items are set before the adapter is attached, and the activated position
            // is restored last.
            initSkuSelectionFlow();

            paletteAdapter2.t();

            final TraceHelper.TraceSection section1 = TraceHelper.a("CameraLipstickPanel", "getPalettes");
            final java.util.List<SkuUnit2.SkuItem2> items = skuUnit.a(getColorCount(), category.style);
            section1.close();

            final TraceHelper.TraceSection section4 = TraceHelper.a("CameraLipstickPanel", "setPalettes");
            paletteAdapter2.a(items);
            section4.close();

            getRecyclerView().setAdapter(paletteAdapter2);
            registerPaletteListeners();
            initPaletteActivatedPosition();
        }
        section0.close();
    }

    @Override
    protected void onPaletteChanged(final boolean success)
    {
        // The category is recomputed from the new palette before super runs, so the title and the
        // cycle match the palette.
        if (skuUnit.l())
        {
            final TraceHelper.TraceSection section = TraceHelper.a("CameraLipstickPanel", "setCategoryByPalette");
            isCartCheckAllowed();
            section.close();
        }

        super.onPaletteChanged(success);
    }

    @Override
    protected void refreshActionViews(final boolean allowEditing) {
        super.refreshActionViews(allowEditing);

        final TraceHelper.TraceSection section0 = TraceHelper.a("CameraLipstickPanel", "updatePaletteTexture");
        canAccessPanel();
        section0.close();
    }

    @Override
    public void selectPattern(final int position) {

        logEvent("onPatternClick position: " + position);
        super.selectPattern(position);
        canAccessPanel();
    }

    @Override
    public void selectPalette(final int position) {

        logEvent("onPaletteClick position: " + position);
        super.selectPalette(position);
        canAccessPanel();
    }

    @Override
    void enablePreview() {
        final SkuUnit2.SkuItem2 skuItem = skuUnit.b();
        final boolean hasStoredPatterns = !skuUnit.l() && !CollectionUtils.a(YmkDatabase.PatternPaletteInfoDao.a(
            AppContext.a(),
            ((YMKPrimitiveData.PrimitiveColorPalette)skuItem.d()).a(),
            (YMKPrimitiveData.SourceType) null));

        // Unless skuUnit.l() is false and the database has pattern rows for this palette, the
        // pattern matching the current lipstick type is chosen. PatternSku.b is used when it is
        // not found.
        if (!hasStoredPatterns)
        {
            final SkuUnit2.PatternSku pattern;

            final int index = patternAdapter.c(lipstickType.a());
            if (index != -1)
            {
                SkuUnit2.PatternSku tempPattern = ((PatternItem)patternAdapter.h(index)).b();
                pattern = tempPattern;
            }
            else
            {
                SkuUnit2.PatternSku tempPattern = SkuUnit2.PatternSku.b;
                pattern = tempPattern;
            }
            skuUnit.a(pattern);
        }
        else
        {
            super.enablePreview();
        }
    }

    void canAccessPanel()
    {
        // Falls back to GLOSS with an empty pattern ID when no pattern is selected.
        lipstickType = patternAdapter.f() ? YMKPrimitiveData.LipstickType.a(((PatternItem) patternAdapter.m()).k()) : defaultLipstickType;
        paletteAdapter2.a(lipstickType.i(), patternAdapter.f() ? ((PatternItem) patternAdapter.m()).k() : "");
    }

    @Override
    DataEditCenter.ColorEditData getEditCenter() {
        return LiveMakeupDataBuilder.g();
    }

    @Override
    public void onReset()
    {
        super.onReset();

        // Reset happens after super so the palette adapter is refreshed with the default type.
        lipstickType = defaultLipstickType;
        canAccessPanel();
    }

    SkuPanel.SkuPanelListener listener = new PanelTryoutListener()
    {
        @Override
        public void onLipColorEvent()
        {
            new FeatureEvent(YMKFeatures.EventFeature.LipColor).e();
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
        colorPickerUnit.a(false);
    }

    @Override
    protected void onPanelHide2()
    {
        final List<YMKPrimitiveData.ColorValues> colors;
        // Which color source is used depends on ConsultationFlags.c.d().
        if (ConsultationFlags.c.d())
            colors = c(skuUnit, getBeautyMode(), paletteAdapter2);
        else
            colors = b(skuUnit, getBeautyMode(), paletteAdapter2);

        applyColorsToPicker(colors, colors.get(0).d());
    }
}
