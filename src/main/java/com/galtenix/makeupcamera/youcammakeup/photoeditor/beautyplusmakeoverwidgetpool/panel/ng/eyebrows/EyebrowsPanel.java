/*
 * Drives the eyebrow editing panel. It lists the palettes and patterns of the current SKU, keeps
 * the color, shape, arch, thickness and placement sliders in step with the selection, and turns
 * each change into an eyebrow setting on the edit data, which Stylist renders as a preview.
 * Loading runs as a chain: loadPalettes builds the palette list, initPalette stores the chosen
 * palette, and loadPatterns fills the pattern list, picks a pattern and seeds the sliders. Each
 * selection is written to three shared places, the SKU unit, the Stylist singleton and
 * StatusManager. A map keyed by PatternMode remembers slider values per mode, and an attached
 * color picker edits colors and 3D values, with backups kept in ColorRecordStore for compare and
 * reset.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase.PatternPaletteInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.ImageStateChangedEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.SessionState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.FeatureTabUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ItemScroller;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.WorkUnits;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ColorHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ProgressConverter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PaletteAdapterBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.pf.common.AppContext;
import com.pf.common.callback.ResultCallback;
import com.pf.common.check.Checks;
import com.pf.common.rx.RxActions;
import com.pf.common.rx.RxSchedulers;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import w.BarrierView;
import w.dialogs.BusyIndicatorDialog;

public class EyebrowsPanel extends EditingSessionPanel
{
    /**
     * Flat-brow defaults set in the static block. The two original-mode fields hold ORIGINAL's
     * default intensity and default shape, and the two art-design fields hold ART_DESIGN's, in
     * that order. They are the fallbacks used when no stored setting or mode pair applies.
     */
    public static final int originalModeId;
    public static final int originalModeAltId;
    public static final int artDesignModeId;
    public static final int artDesignModeAltId;
    /**
     * SKU guids for which a try-it template sets isKaiPattern. That flag makes the first pattern
     * load open the PATTERN tab instead of COLOR.
     */
    private static final Set<String> kaiBrowIds;
    private RecyclerView tabRecyclerView;
    private View tabContainerView;
    private EyeBrowsTabCategoryAdapter tabCategoryAdapter;
    private View toolView;
    private SeekBarUnit colorSeekBar;
    private SeekBarUnit shapeSeekBar;
    private FeatureTabUnit featureTabUnit;
    private final List<FeatureTabUnit.TabItem> tabItems;
    private ViewFlipper categoryFlipper;
    private SkuUnit skuPanelController;
    private RecyclerView colorGridView;
    private RecyclerView patternGridView;
    private SeekBarUnit archSlider;
    private SeekBarUnit thicknessSlider;
    private SeekBarUnit.TwoWaySlider leftRightSlider;
    private SeekBarUnit.TwoWaySlider topBottomSlider;
    private View placementView;
    private EyebrowsPaletteAdapter paletteAdapter;
    private EyebrowsPatternAdapter patternAdapter;
    SkuUnit2 skuUnit;
    /**
     * Mask values cached by the last applyEditValues and written back into 3D settings by
     * updateEditSetting. The -1000 start value is the sentinel that applyEditValues and
     * loadMaskValues treat as unset. Both offsets are held as raw values, not slider progress, and
     * go through ProgressConverter.toProgress whenever they are handed to the color picker.
     */
    private int patternIndex;
    private int archOffsetValue;
    private int thicknessOffset;
    /**
     * Copied from the mask or the stored setting by applyEditValues and passed unchanged into each
     * 3D eyebrow setting. No slider edits them.
     */
    private boolean isSymmetric;
    private boolean isLockedSetting;
    /**
     * Non-null while a preview task started by updatePreview is in flight; the rules for clearing
     * it are noted there.
     */
    private BeautifierTaskInfo pendingTaskInfo;
    /**
     * Holds the result of prepareTemplates and is cleared once patterns load or a pattern is
     * applied. While it is set, the first initSeekBarValues pass runs its defaults through
     * skuUnit.adjustSeekValues.
     */
    private boolean needsReload;
    /**
     * Set by initWithTemplate. The next initSeekBarValues reads the stored session setting only
     * while this is true and then clears it. loadPatterns also seeds the sliders on a first load
     * when no preview is requested.
     */
    private boolean firstLoad;
    /**
     * isSkuTryIt comes from the template's use info. isKaiPattern also needs the SKU guid to be in
     * kaiBrowIds, and it is cleared after the first successful beautify, so it only steers the
     * opening tab in loadPatterns.
     */
    private boolean isSkuTryIt;
    private boolean isKaiPattern;
    /**
     * Matched from the template guid. isKaiPatternApplied compares it with the edit setting's
     * pattern to choose the busy text.
     */
    private KaiPattern kaiPattern;
    private ColorPickerUnit colorPicker;
    private final SkuPanel.SkuPanelListener skuPanelListener;
    /**
     * Last intensity and shape for each PatternMode. fillPatternModeValues puts all five keys, and
     * putPatternModeValues only replaces keys that are already present, so no entries are added
     * later.
     */
    private final Map<PatternMode, EyebrowModePair> patternModeValues;
    
    /**
     * The SKU panel listener forwards a chosen SKU to skuUnit. That field is only built by
     * initSkuUnit, which runs from onActivityCreated.
     */
    public EyebrowsPanel() {
        this.tabItems = new ArrayList<>();
        this.patternIndex = -1;
        this.archOffsetValue = -1000;
        this.thicknessOffset = -1000;
        this.skuPanelListener = new SkuPanel.SkuPanelCallback() {
            @Override
            public void onSkuSelected(final SkuMetadata skuMetadata) {
                EyebrowsPanel.this.skuUnit.selectSku(skuMetadata);
            }
        };
        this.patternModeValues = new EnumMap<>(PatternMode.class);
    }
    
    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_BROW;
    }
    
    /**
     * prepareTemplates yields the reload flag that initWithTemplate stores as needsReload. The
     * returned Completable finishes once that setup has started, without waiting for the palette
     * and pattern loading it triggers.
     */
    @Override
    protected Completable prepare(final Template template) {
        return this.prepareTemplates(this.skuUnit).flatMapCompletable(b -> this.initWithTemplate(template, b));
    }
    
    /**
     * needsReload and firstLoad are set before loadPalettes because initSeekBarValues, reached
     * through loadPatterns, reads both. A picked-color template first pulls the live makeup 3D
     * values into the session and the edit data. When palette loading completes, a selection at
     * palette position 0 is applied again through selectPaletteAt, with the reload flag deciding
     * whether it previews.
     */
    private CompletableSource initWithTemplate(final Template template, final Boolean reload) throws Exception {
        this.needsReload = reload;
        this.firstLoad = true;
        this.isSkuTryIt = (template.getUseInfo() instanceof SkuTemplateUtils.SkuTryItUrl);
        if (template.getUseInfo() instanceof ColorPickerUnit.PickedColor) {
            this.syncEditStates();
        }
        this.isKaiPattern = this.isSkuTryIt && EyebrowsPanel.kaiBrowIds.contains(this.skuUnit.getSkuMetadata().getGuid());
        this.kaiPattern = KaiPattern.fromId(template.getGuid());
        this.colorPicker.setSkuGuid(this.skuUnit.getSkuMetadata().getGuid());
        this.loadPalettes(reload, false).subscribe(RxActions.onComplete(() -> {
            if (this.getView() != null) {
                this.syncSeries(this.skuUnit);
            }
            if (this.isColorTabSelected()) {
                this.selectPaletteAt(0, reload);
            }
        }));
        return Completable.complete();
    }
    
    /**
     * Copies the live makeup 3D values into the image's session setting and into this panel's edit
     * data, so later reads of either see the same arch, thickness and offsets.
     */
    private void syncEditStates() {
        final DataEditCenter.EyebrowSetting liveSetting = LiveMakeupDataBuilder.getEyebrowSetting();
        final DataEditCenter.EyebrowSetting sessionSetting = StatusManager.getInstance().getImageStateInfo(this.getCurrentImageId()).getSessionState().getDataEditCenter().getEyebrowSetting();
        final DataEditCenter.EyebrowSetting panelSetting = this.getEditData().getEyebrowSetting();
        copyEditState(liveSetting, sessionSetting);
        copyEditState(liveSetting, panelSetting);
    }
    
    /**
     * Copies arch, thickness, 3D shape, arch offset and thickness offset. Colors, intensity and
     * the horizontal and vertical placement are left as they are. A null target is skipped, but
     * the source is read without a null check.
     */
    private static void copyEditState(final DataEditCenter.EyebrowSetting editSetting, final DataEditCenter.EyebrowSetting targetSetting) {
        if (targetSetting == null) {
            return;
        }
        targetSetting.setArch(editSetting.getArch());
        targetSetting.setThickness(editSetting.getThickness());
        targetSetting.setShape3d(editSetting.getShape3d());
        targetSetting.setArchOffset(editSetting.getArchOffset());
        targetSetting.setThicknessOffset(editSetting.getThicknessOffset());
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_eyebrows, container, false);
    }
    
    /**
     * initViews must run first. The color picker binds the shape and color sliders created there,
     * and it reads the SKU unit's selected pattern when the edit data already holds a setting.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initViews();
        this.initColorPicker();
    }
    
    /**
     * Reads only the palette list and is true when its selection is at position 0. Many branches
     * key on this: updateEditSetting stores an empty setting, selectPatternItem forces pattern
     * position 0, and the undo handler hides the sliders.
     */
    private boolean isColorTabSelected() {
        return this.paletteAdapter.getSelectedPosition() == 0;
    }
    
    /**
     * The callback object below is the color picker's only link to the panel. It edits sliders and
     * edit data, persists colors through PanelDataCenter, and keeps backups in ColorRecordStore
     * keyed by palette guid and pattern guid. The compare binder is shared by the show-original
     * and hide-original handlers.
     */
    private void initColorPicker() {
        final ColorPickerUnit.Binder compareHelper = new ColorPickerUnit.Binder(this);
        this.colorPicker = ColorPickerUnit.create(this, new ColorPickerControl.ColorPickerCallbackBase() {
            // Any color change commits a full-quality preview, and updatePreview pushes the
            // picker's colors into Stylist.
            @Override
            public void onColorsChanged(final List<YMKPrimitiveData.ColorValues> list) {
                EyebrowsPanel.this.updatePreview(true, true);
            }
            
            // The picker reports arch, thickness and shape as slider progress, and these go
            // straight onto the sliders. Both offsets also arrive as progress and are converted to
            // raw values for the fields. The sliders move even when the edit data has no eyebrow
            // setting; in that case only the mask save is skipped. Otherwise updateEditSetting
            // rebuilds the setting, and the values are stored as mask info for the current pattern
            // and palette.
            @Override
            public Completable on3dBrowValuesUpdate(final int arch, final int thickness, final int shape, final int archOffset, final int thicknessOffset) {
                EyebrowsPanel.this.shapeSeekBar.setProgress(shape);
                EyebrowsPanel.this.archSlider.setProgress(arch);
                EyebrowsPanel.this.thicknessSlider.setProgress(thickness);
                EyebrowsPanel.this.archOffsetValue = ProgressConverter.fromProgress(archOffset);
                EyebrowsPanel.this.thicknessOffset = ProgressConverter.fromProgress(thicknessOffset);
                if (EyebrowsPanel.this.getEditData().getEyebrowSetting() == null) {
                    Log.error("EyebrowsPanel", "[on3dBrowValuesUpdate] setting is null");
                    return Completable.complete();
                }
                EyebrowsPanel.this.updateEditSetting();
                final DataEditCenter.EyebrowSetting setting = EyebrowsPanel.this.getEditData().getEyebrowSetting();
                return PanelDataCenter.updateMaskPaletteInfo(setting.getPatternGuid(), setting.getPaletteGuid(), this.buildMaskPalette(setting));
            }
            
            // Builds the mask record from the setting's own values, which match the sliders after
            // updateEditSetting.
            private PatternPaletteInfo.PatternPalette buildMaskPalette(final DataEditCenter.EyebrowSetting setting) {
                return this.createMaskPalette(setting.getArch(), setting.getThickness(), setting.getShape3d(), setting.getHorizontalOffset(), setting.getVerticalOffset(), setting.getPatternIndex(), setting.getArchOffset(), setting.getThicknessOffset());
            }
            
            // The constructor takes strings in a fixed order: five empty fields, then arch,
            // thickness, horizontal offset, vertical offset, shape, pattern index, arch offset and
            // thickness offset, then one more empty field. Shape therefore goes after the
            // placement values even though it is the third parameter here. For example, arch 12
            // and shape 40 become the sixth and tenth arguments, "12" and "40".
            private PatternPaletteInfo.PatternPalette createMaskPalette(final int arch, final int thickness, final int shape, final int horizontalOffset, final int verticalOffset, final int patternIndex, final int archOffset, final int thicknessOffset) {
                return new PatternPaletteInfo.PatternPalette("", "", "", "", "", String.valueOf(arch), String.valueOf(thickness), String.valueOf(horizontalOffset), String.valueOf(verticalOffset), String.valueOf(shape), String.valueOf(patternIndex), String.valueOf(archOffset), String.valueOf(thicknessOffset), "");
            }
            
            // Marks the selected palette as applied in ColorPickerState before the picker colors
            // are saved. The selected palette item is cast without a check, so the palette list
            // must hold a selection.
            @Override
            public Completable onColorPicked() {
                final SkuUnit2.SkuItem2 paletteHolder = ((PaletteAdapterBase.PaletteItem)EyebrowsPanel.this.paletteAdapter.getSelectedItem()).getPaletteHolder();
                ColorPickerState.getInstance().markApplied(paletteHolder.getSkuGuid(), paletteHolder.getGuid());
                return this.applyColorPicker();
            }
            
            @Override
            public void onSave() {
                this.saveColorState();
            }
            
            @Override
            public void onRefreshPalette() {
                EyebrowsPanel.this.paletteAdapter.notifyDataSetChanged();
            }
            
            // Reset only runs if the compare state has an eyebrow setting. The palette is marked
            // committed first. Then the colors are reset, every backup saved for the palette is
            // written back, and the backups are deleted only on success. doFinally closes the busy
            // session on success, error or disposal.
            @Override
            public void onReset() {
                final DataEditCenter.EyebrowSetting resetSetting = this.getCompareState().getEyebrowSetting();
                if (resetSetting == null) {
                    Log.error("EyebrowsPanel", "[onReset] resetSetting is null");
                    return;
                }
                final SkuUnit2.SkuItem2 paletteHolder = ((PaletteAdapterBase.PaletteItem)EyebrowsPanel.this.paletteAdapter.getSelectedItem()).getPaletteHolder();
                final SkuUnit2.PatternSku patternHolder = ((EyebrowsPatternAdapter.PatternItem)EyebrowsPanel.this.patternAdapter.getSelectedItem()).getPatternHolder();
                final List<YMKPrimitiveData.ColorValues> colors = resetSetting.getColors();
                final BusySession busySession = EyebrowsPanel.this.showBusy();
                ColorPickerState.getInstance().markCommitted(paletteHolder.getSkuGuid(), paletteHolder.getGuid());
                EyebrowsPanel.this.addDisposable(Completable.defer((Callable<CompletableSource>)(() -> this.resetColors(colors, resetSetting, paletteHolder, patternHolder)))
                        .andThen(Completable.defer((Callable<CompletableSource>)(() -> this.restoreBackups(paletteHolder))))
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(busySession::close)
                        .subscribe(() -> this.clearBackups(paletteHolder), RxSchedulers.ERROR_LOGGER));
            }
            
            // Empty backup colors leave everything as it is. Otherwise the stored values go back
            // onto the sliders and fields and the colors into the picker, and applyColorPicker
            // persists them. The preview and the record clearing then run on the main thread.
            private CompletableSource resetColors(final List<YMKPrimitiveData.ColorValues> colors, final DataEditCenter.EyebrowSetting setting, final SkuUnit2.SkuItem2 paletteHolder, final SkuUnit2.PatternSku patternHolder) throws Exception {
                if (!CollectionUtils.isEmpty(colors)) {
                    EyebrowsPanel.this.applyEditValues(setting.getShape3d(), setting.getArch(), setting.getThickness(), setting.getHorizontalOffset(), setting.getVerticalOffset(), setting.getPatternIndex(), setting.isSymmetric(), setting.isLockedSetting(), setting.getArchOffset(), setting.getThicknessOffset());
                    EyebrowsPanel.this.applyColorPickerState(setting);
                    return this.applyColorPicker().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).andThen(Completable.fromRunnable((Runnable)(() -> this.onColorsReset(colors, paletteHolder, patternHolder))));
                }
                return Completable.complete();
            }
            
            // Reuses the color-change path to commit a preview, then drops the record for this
            // palette and pattern so the next save takes a fresh snapshot.
            private void onColorsReset(final List<YMKPrimitiveData.ColorValues> colors, final SkuUnit2.SkuItem2 paletteHolder, final SkuUnit2.PatternSku patternHolder) {
                this.onColorsChanged(colors);
                ColorRecordStore.getInstance().clearRecord(paletteHolder.getGuid(), patternHolder.getGuid(), "");
            }
            
            // Each saved record for the palette becomes one saveCustomColors call.
            // flatMapCompletable subscribes to all of them and finishes when every save has
            // finished, or at once when there are none.
            private CompletableSource restoreBackups(final SkuUnit2.SkuItem2 paletteHolder) throws Exception {
                return Observable.fromIterable(ColorRecordStore.getInstance().getSavedRecord(paletteHolder.getGuid(), "")).flatMapCompletable(backup -> this.saveBackupColors(backup));
            }
            
            private CompletableSource saveBackupColors(final ColorRecordStore.ColorRecord backup) throws Exception {
                return PanelDataCenter.saveCustomColors(backup.getPaletteGuid(), backup.getPatternGuid(), PanelDataCenter.toColorList((Iterable)backup.getColors()));
            }
            
            private void clearBackups(final SkuUnit2.SkuItem2 paletteHolder) throws Exception {
                ColorRecordStore.getInstance().deleteRecords(paletteHolder.getGuid(), "");
            }
            
            // Opens the camera activity for the current SKU, palette and pattern. SkuItemGuid and
            // PaletteGuid both carry the palette guid, and both boolean extras are set to true.
            @Override
            public void onOpenCamera() {
                final YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette)((PaletteAdapterBase.PaletteItem)EyebrowsPanel.this.paletteAdapter.getSelectedItem()).getPaletteHolder().getPrimitive();
                final YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern)((EyebrowsPatternAdapter.PatternItem)EyebrowsPanel.this.patternAdapter.getSelectedItem()).getPatternHolder().getPatternData();
                EyebrowsPanel.this.startActivity(new Intent(EyebrowsPanel.this.getContext(), CameraActivity.class).putExtra(EyebrowsPanel.this.getResources().getString(R.string.BACK_TARGET_FINISH), true).putExtra("SkuType", EyebrowsPanel.this.getBeautyMode().getFeatureType().toString()).putExtra("SkuGuid", EyebrowsPanel.this.skuUnit.getSkuMetadata().getGuid()).putExtra("SkuItemGuid", palette.getGuid()).putExtra("PatternGuid", pattern.getGuid()).putExtra("PaletteGuid", palette.getGuid()).putExtra("SKIP_CLEAR_SESSION_AND_BUFFER", true));
            }
            
            // Before the compare view opens, the picker gets the compare state's 3D values. Arch,
            // thickness and both offsets are converted to progress; the 3D shape is passed as it
            // is. onHideOriginal does the same with the edit data before closing.
            @Override
            public void onShowOriginal() {
                final DataEditCenter.EyebrowSetting setting = this.getCompareState().getEyebrowSetting();
                if (setting != null) {
                    EyebrowsPanel.this.colorPicker.setThreeDValues(ProgressConverter.toProgress(setting.getArch()), ProgressConverter.toProgress(setting.getThickness()), setting.getShape3d(), ProgressConverter.toProgress(setting.getArchOffset()), ProgressConverter.toProgress(setting.getThicknessOffset()));
                }
                compareHelper.open(EyebrowsPanel.this.colorPicker, this.getCompareState());
            }
            
            @Override
            public void onHideOriginal() {
                final DataEditCenter.EyebrowSetting setting = EyebrowsPanel.this.getEditData().getEyebrowSetting();
                if (setting != null) {
                    EyebrowsPanel.this.colorPicker.setThreeDValues(ProgressConverter.toProgress(setting.getArch()), ProgressConverter.toProgress(setting.getThickness()), setting.getShape3d(), ProgressConverter.toProgress(setting.getArchOffset()), ProgressConverter.toProgress(setting.getThicknessOffset()));
                }
                compareHelper.close(EyebrowsPanel.this.colorPicker);
            }
            
            // The color slider takes the intensity of the picker's selected color. When the
            // palette list has a valid selection, that row gets the picker colors and is redrawn.
            // The edit setting is then rebuilt, and the colors are saved as custom colors for the
            // palette and the setting's pattern guid.
            Completable applyColorPicker() {
                EyebrowsPanel.this.colorSeekBar.setProgress(EyebrowsPanel.this.colorPicker.getColors().get(EyebrowsPanel.this.colorPicker.getSelectedIndex()).getIntensity());
                if (EyebrowsPanel.this.paletteAdapter.hasValidSelection()) {
                    ((PaletteAdapterBase.PaletteItem)EyebrowsPanel.this.paletteAdapter.getSelectedItem()).setColors(EyebrowsPanel.this.colorPicker.getColors());
                    EyebrowsPanel.this.paletteAdapter.notifyItemChanged(EyebrowsPanel.this.paletteAdapter.getSelectedPosition());
                }
                EyebrowsPanel.this.updateEditSetting();
                return PanelDataCenter.saveCustomColors(((PaletteAdapterBase.PaletteItem)EyebrowsPanel.this.paletteAdapter.getSelectedItem()).getPaletteHolder().getPrimitive().getGuid(), EyebrowsPanel.this.getEditData().getEyebrowSetting().getPatternGuid(), EyebrowsPanel.this.colorPicker.getColors());
            }
            
            // Copies the edit data. When a backup for the selected palette and pattern holds
            // colors, the copy's colors, intensity (taken from the first color) and 3D values are
            // overwritten from the backup and its mask info. No backup gives a fresh
            // DataEditCenter; a backup without colors gives an unchanged copy.
            DataEditCenter getCompareState() {
                final YMKPrimitiveData.Palette palette = (YMKPrimitiveData.Palette)((PaletteAdapterBase.PaletteItem)EyebrowsPanel.this.paletteAdapter.getSelectedItem()).getPaletteHolder().getPrimitive();
                final YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern)((EyebrowsPatternAdapter.PatternItem)EyebrowsPanel.this.patternAdapter.getSelectedItem()).getPatternHolder().getPatternData();
                final ColorRecordStore.ColorRecord backup = ColorRecordStore.getInstance().getRecord(palette.getGuid(), pattern.getGuid(), "");
                if (backup == null) {
                    Log.error("EyebrowsPanel", "[getCompareState] backeup is null");
                    return new DataEditCenter();
                }
                final DataEditCenter compareState = new DataEditCenter(EyebrowsPanel.this.getEditData());
                final PatternPaletteInfo.PatternPalette maskPalette = backup.getMaskInfo();
                final List<YMKPrimitiveData.ColorValues> colors = ColorRecordStore.getInstance().getColors(palette.getGuid(), pattern.getGuid(), "");
                if (!CollectionUtils.isEmpty(colors)) {
                    final DataEditCenter.EyebrowSetting setting = compareState.getEyebrowSetting();
                    setting.setColors(colors);
                    setting.setIntensity((float)colors.get(0).getIntensity());
                    setting.setArch(maskPalette.getArch());
                    setting.setThickness(maskPalette.getThickness());
                    setting.setShape3d(maskPalette.getShape());
                    setting.setArchOffset(maskPalette.getArchOffset());
                    setting.setThicknessOffset(maskPalette.getThicknessOffset());
                    compareState.setEyebrowSetting(setting);
                }
                return compareState;
            }
            
            // Takes a snapshot only when none exists for this palette and pattern, so the first
            // state survives later edits. Colors come from any record of the same palette when its
            // color count matches, and from the setting otherwise. For example, a setting with two
            // colors and a record with three uses the setting's two. Each copied color gets the
            // setting's intensity before the record and mask info are saved.
            void saveColorState() {
                final DataEditCenter.EyebrowSetting setting = EyebrowsPanel.this.getEditData().getEyebrowSetting();
                if (setting == null) {
                    return;
                }
                if (!ColorRecordStore.getInstance().hasRecord(setting.getPaletteGuid(), setting.getPatternGuid(), "")) {
                    final ColorRecordStore.ColorRecord backup = ColorRecordStore.getInstance().findRecord(setting.getPaletteGuid(), "");
                    final ImmutableList.Builder<YMKPrimitiveData.ColorValues> builder = ImmutableList.builder();
                    final List<YMKPrimitiveData.ColorValues> list = (backup != null && backup.getColors().size() == setting.getColors().size()) ? backup.getColors() : setting.getColors();
                    for (int i = 0; i < list.size(); ++i) {
                        final YMKPrimitiveData.ColorValues color = new YMKPrimitiveData.ColorValues(list.get(i));
                        color.setIntensity((int)setting.getIntensity());
                        builder.add(color);
                    }
                    ColorRecordStore.getInstance().save(new ColorRecordStore.ColorRecord.ColorRecordBuilder().setBeautyMode(EyebrowsPanel.this.getBeautyMode()).setPaletteGuid(setting.getPaletteGuid()).setPatternGuid(setting.getPatternGuid()).setColors(builder.build()).setMaskInfo(this.buildMaskPalette(setting)).build());
                }
            }
        });
        // The picker drives both sliders, listed shape first and color second.
        this.colorPicker.setSeekBars(new SeekBarUnit[]{this.shapeSeekBar, this.colorSeekBar});
        if (this.getEditData().getEyebrowSetting() != null) {
            this.applyColorPickerState(this.getEditData().getEyebrowSetting());
        }
    }
    
    /**
     * A setting without colors disables the picker. With colors, they are loaded and the picker's
     * 3D state is refreshed.
     */
    private void applyColorPickerState(final DataEditCenter.EyebrowSetting setting) {
        if (!CollectionUtils.isEmpty(setting.getColors())) {
            this.colorPicker.setColors(setting.getColors());
            this.colorPicker.setEnabled(true);
            this.updateColorPickerState();
        }
        else {
            this.colorPicker.setEnabled(false);
        }
    }
    
    /**
     * 3D mode follows the selected pattern. In 3D mode the picker gets arch, thickness and shape
     * as slider progress and the two raw offset fields converted to progress, which is the scale
     * it reports back in on3dBrowValuesUpdate.
     */
    private void updateColorPickerState() {
        final boolean is3d = ((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData()).getBrow3dInfo().isEnabled();
        this.colorPicker.setThreeDMode(is3d);
        if (is3d) {
            final int arch = this.archSlider.getProgress();
            final int thickness = this.thicknessSlider.getProgress();
            final int shape = this.shapeSeekBar.getProgress();
            this.colorPicker.setThreeDValues(arch, thickness, shape, ProgressConverter.toProgress(this.archOffsetValue), ProgressConverter.toProgress(this.thicknessOffset));
        }
    }
    
    /**
     * Only undo and redo are handled. The SKU unit is restored from the session state first, and
     * sameSku compares its guid with the one captured before the restore. A state without an
     * eyebrow setting resets to defaults, rebuilding the palette list only when the SKU changed.
     * Otherwise the slider values are restored. For the same SKU, palette and pattern are
     * reselected in place; for a new SKU, the palette list reloads and the current tab is kept.
     */
    @Override
    public void onImageStateChanged(final ImageStateChangedEvent imageStateChangedEvent) {
        super.onImageStateChanged(imageStateChangedEvent);
        final SessionState state = imageStateChangedEvent.getSessionState();
        if (!imageStateChangedEvent.isUndoRedo()) {
            return;
        }
        final String skuGuid = this.skuUnit.getSkuMetadata().getGuid();
        this.addDisposable(this.skuUnit.restore(state).toSingleDefault(Boolean.valueOf(true)).flatMapCompletable(b2 -> {
            final boolean sameSku = this.skuUnit.getSkuMetadata().getGuid().equals(skuGuid);
            final boolean is3d = ((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData()).getBrow3dInfo().isEnabled();
            final DataEditCenter editCenter = state.getDataEditCenter();
            if (!EyebrowsPanel.hasEyebrowSetting(state)) {
                this.resetToNone(is3d, !sameSku);
                this.updateTabVisibility();
                return Completable.complete();
            }
            final DataEditCenter.EyebrowSetting setting = editCenter.getEyebrowSetting();
            Completable valuesCompletable;
            if (!is3d) {
                final SkuUnit2.SeekValues values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((int)((setting != null) ? setting.getIntensity() : getDefaultIntensity(false, this.isOriginalMode()))).setShape((setting != null) ? setting.getShape() : getDefaultShape(false, this.isOriginalMode())).build();
                this.colorSeekBar.setProgress(values.getIntensity());
                this.shapeSeekBar.setProgress(values.getShape());
                valuesCompletable = Completable.complete();
            }
            else if (setting != null) {
                // An intensity of -1.0 marks an unset value, so the 3D default for the current
                // mode is used instead. For example, a stored -1.0 in original mode gives
                // ORIGINAL's default 3D intensity.
                this.colorSeekBar.setProgress(((setting.getIntensity() != -1.0f) ? ((int)setting.getIntensity()) : getDefaultIntensity(true, this.isOriginalMode())));
                this.applyEditValues(setting.getShape3d(), setting.getArch(), setting.getThickness(), setting.getHorizontalOffset(), setting.getVerticalOffset(), setting.getPatternIndex(), setting.isSymmetric(), setting.isLockedSetting(), setting.getArchOffset(), setting.getThicknessOffset());
                valuesCompletable = Completable.complete();
            }
            else {
                valuesCompletable = this.loadMaskValues(false);
            }
            Completable paletteCompletable;
            if (sameSku) {
                final SkuUnit2.SkuItem2 paletteHolder = this.skuUnit.getSelectedPalette();
                // For the same SKU, the restored palette and pattern are pushed to Stylist and
                // reselected in both lists without a reload, and the state is saved so the edit
                // data matches them.
                Stylist.getInstance().setPalette(paletteHolder);
                this.selectPaletteItem(paletteHolder);
                final List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getPaletteColors((YMKPrimitiveData.PrimitiveColorPalette)paletteHolder.getPrimitive());
                if (!CollectionUtils.isEmpty(colors)) {
                    Stylist.getInstance().setColors(colors);
                }
                final SkuUnit2.PatternSku patternHolder = this.skuUnit.getSelectedPattern();
                final YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern)patternHolder.getPatternData();
                Stylist.getInstance().setPattern(patternHolder);
                this.selectPatternItem(pattern);
                this.saveMakeupState(patternHolder.getGuid(), paletteHolder.getGuid());
                paletteCompletable = Completable.complete();
            }
            else {
                paletteCompletable = this.loadPalettes(false, true);
            }
            this.updateTabVisibility();
            // The value chain runs before the palette chain, so mask values are applied before a
            // new palette list loads.
            return valuesCompletable.andThen(paletteCompletable);
        }).subscribe(() -> {
            // At palette position 0 the sub panels and sliders are hidden. Any other selection
            // shows the sliders for the pattern and resyncs the series.
            if (this.isColorTabSelected()) {
                this.onNoneSelected();
            }
            else {
                this.updateSeekBarVisibility();
                this.syncSeries(this.skuUnit);
            }
        }, RxSchedulers.ERROR_LOGGER));
    }
    
    /**
     * Requires both the edit center and its eyebrow setting to be present.
     */
    private static boolean hasEyebrowSetting(final SessionState sessionState) {
        return sessionState.getDataEditCenter() != null && sessionState.getDataEditCenter().getEyebrowSetting() != null;
    }
    
    // Default color intensity for a 3D or a flat brow in the original or the art design mode.
    private static int getDefaultIntensity(final boolean is3d, final boolean isOriginal) {
        int i;
        if (is3d) {
            YMKPrimitiveData.EyebrowMode eyebrowMode;
            if (isOriginal) {
                eyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
            }
            else {
                eyebrowMode = YMKPrimitiveData.EyebrowMode.ART_DESIGN;
            }
            i = eyebrowMode.getDefault3dIntensity();
        }
        else if (isOriginal) {
            // Flat brows fall back to the static defaults, which equal the mode's non-3D default
            // intensity.
            i = EyebrowsPanel.originalModeId;
        }
        else {
            i = EyebrowsPanel.artDesignModeId;
        }
        return i;
    }
    
    // Default shape value for a 3D or a flat brow in the original or the art design mode.
    private static int getDefaultShape(final boolean is3d, final boolean isOriginal) {
        int i;
        if (is3d) {
            YMKPrimitiveData.EyebrowMode eyebrowMode;
            if (isOriginal) {
                eyebrowMode = YMKPrimitiveData.EyebrowMode.ORIGINAL;
            }
            else {
                eyebrowMode = YMKPrimitiveData.EyebrowMode.ART_DESIGN;
            }
            i = eyebrowMode.getDefault3dShape();
        }
        else if (isOriginal) {
            // Flat brows use the static shape defaults, which are ORIGINAL's or ART_DESIGN's
            // non-3D default shape.
            i = EyebrowsPanel.originalModeAltId;
        }
        else {
            i = EyebrowsPanel.artDesignModeAltId;
        }
        return i;
    }
    
    /**
     * Order matters here. The seek bars must exist before the SKU unit binds slots 0 and 1 to
     * them, and the SKU unit must exist before the panel controller reads its source. When an item
     * is deleted with the flag set, the pattern selection moves to position 1 and that pattern is
     * applied without resetting values.
     */
    private void initViews() {
        this.findViews();
        this.initSeekBars();
        this.initTabAdapter();
        this.initFeatureTabs();
        this.initSkuUnit();
        this.initPatternModes();
        this.skuPanelController = new SkuUnit(this.skuUnit.getSkuSource()) {
            @Override
            protected void onItemDeleted(final boolean b, final String s) {
                if (b) {
                    EyebrowsPanel.this.patternAdapter.setSelectedPosition(1);
                    EyebrowsPanel.this.applyPattern(((EyebrowsPatternAdapter.PatternItem)EyebrowsPanel.this.patternAdapter.getSelectedItem()).getPatternHolder(), false);
                }
            }
        };
    }
    
    private void findViews() {
        this.tabContainerView = this.findView(R.id.tabContainerView);
        this.tabRecyclerView = (RecyclerView)this.findView(R.id.tabRecyclerView);
        this.toolView = this.findView(R.id.toolView);
        this.categoryFlipper = (ViewFlipper)this.findView(R.id.categoryFlipper);
        this.placementView = this.findView(R.id.placementView);
    }
    
    /**
     * Items are added in TabCategory order, COLOR then PATTERN, because showTabCategory indexes
     * tabItems by ordinal. The first tab is selected once the click listeners are bound.
     */
    private void initFeatureTabs() {
        this.tabItems.add(new FeatureTabUnit.ColorTab() {
            @Override
            public void onTabSelected(final View view, final int index, final boolean selected) {
                EyebrowsPanel.this.selectTabCategory(TabCategory.COLOR);
            }
        });
        this.tabItems.add(new FeatureTabUnit.PatternTab() {
            @Override
            public void onTabSelected(final View view, final int index, final boolean selected) {
                EyebrowsPanel.this.selectTabCategory(TabCategory.PATTERN);
            }
        });
        this.featureTabUnit = new FeatureTabUnit(this.getView()) {
            @Override
            protected List<FeatureTabUnit.TabItem> getTabs() {
                return EyebrowsPanel.this.tabItems;
            }
        };
        this.featureTabUnit.bindClickListeners();
        this.featureTabUnit.selectTab(this.tabItems.get(0));
    }
    
    /**
     * A click position below zero, such as RecyclerView.NO_POSITION, is clamped to 0, and a
     * missing item falls back to COLOR.
     */
    private void initTabAdapter() {
        this.tabCategoryAdapter = new EyeBrowsTabCategoryAdapter(this.getActivity());
        this.tabCategoryAdapter.setClickListener(c1 -> {
            int e = c1.getAdapterPosition();
            if (e <= 0) {
                e = 0;
            }
            final EyeBrowsTabCategoryAdapter.TabCategoryItem item = this.tabCategoryAdapter.getItem(e);
            this.showTabCategory((item != null) ? item.getCategory() : TabCategory.COLOR);
            return true;
        });
        this.tabRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Measures every tab once, then spreads the leftover width evenly across them.
            @Override
            public void onLayoutChange(final View view, final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
                // Removing the listener first makes the measurement run once. The adapter is
                // attached only at the end, after any width adjustment has been handed to it.
                EyebrowsPanel.this.tabRecyclerView.removeOnLayoutChangeListener(this);
                EyebrowsPanel.this.tabRecyclerView.setLayoutManager(new LinearLayoutManager(EyebrowsPanel.this.getActivity(), LinearLayoutManager.HORIZONTAL, false));
                final List<Integer> list = new ArrayList<>();
                int width = EyebrowsPanel.this.tabRecyclerView.getWidth();
                for (int i = 0; i < EyebrowsPanel.this.tabCategoryAdapter.getItemCount(); ++i) {
                    final EyeBrowsTabCategoryAdapter.ViewHolder holder = (EyeBrowsTabCategoryAdapter.ViewHolder)EyebrowsPanel.this.tabCategoryAdapter.createViewHolder(EyebrowsPanel.this.tabRecyclerView, EyebrowsPanel.this.tabCategoryAdapter.getItemViewType(i));
                    EyebrowsPanel.this.tabCategoryAdapter.bindViewHolder(holder, i);
                    // Width is measured without a limit and height is capped at the list height;
                    // mode values 0 and Integer.MIN_VALUE are UNSPECIFIED and AT_MOST.
                    holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(EyebrowsPanel.this.tabRecyclerView.getHeight(), Integer.MIN_VALUE));
                    holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                    final int itemWidth = holder.itemView.getWidth();
                    list.add(itemWidth);
                    width -= itemWidth;
                }
                // Leftover width is shared out, and the last tab takes the rounding remainder. For
                // a 1000 px list with tabs of 300, 250 and 200, the leftover 250 gives 83 to each
                // of the first two and 250 - 2 * 83 = 84 to the last, totalling 1000. When the
                // tabs already fill or overflow the list, their natural widths are kept.
                final int extraWidth = width / EyebrowsPanel.this.tabCategoryAdapter.getItemCount();
                if (width > 0) {
                    for (int j = 0; j < list.size(); ++j) {
                        if (j == list.size() - 1) {
                            list.set(j, list.get(j) + width - (EyebrowsPanel.this.tabCategoryAdapter.getItemCount() - 1) * extraWidth);
                        }
                        else {
                            list.set(j, list.get(j) + extraWidth);
                        }
                    }
                    EyebrowsPanel.this.tabCategoryAdapter.setItemWidths(list);
                }
                AppContext.runOnMainThread(this::attachAdapter);
            }
            
            private void attachAdapter() {
                EyebrowsPanel.this.tabRecyclerView.setAdapter(EyebrowsPanel.this.tabCategoryAdapter);
            }
        });
    }
    
    /**
     * With detail tabs, the category list replaces the two feature tabs. Without them only COLOR
     * and PATTERN are reachable, so a selected ARCH, THICKNESS or PLACEMENT category is switched
     * to COLOR. For example, leaving a 3D pattern while on THICKNESS returns to the color grid.
     */
    private void updateTabVisibility() {
        if (this.shouldShowDetailTabs()) {
            this.tabContainerView.setVisibility(View.GONE);
            this.tabRecyclerView.setVisibility(View.VISIBLE);
        }
        else {
            this.tabContainerView.setVisibility(View.VISIBLE);
            this.tabRecyclerView.setVisibility(View.GONE);
            final int position = this.tabCategoryAdapter.getSelectedPosition();
            if (this.tabCategoryAdapter.isValidPosition(position)) {
                final TabCategory category = this.tabCategoryAdapter.getItem(position).getCategory();
                this.showTabCategory(category != TabCategory.COLOR && category != TabCategory.PATTERN ? TabCategory.COLOR : category);
            }
        }
    }
    
    /**
     * Detail tabs appear only for a 3D pattern whose guid is not in Stylist's brow model cache.
     */
    private boolean shouldShowDetailTabs() {
        final YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData();
        return pattern.getBrow3dInfo().isEnabled() && !Stylist.getInstance().getBrowModelCache().contains(pattern.getGuid());
    }
    
    /**
     * The category's ordinal is used as the list position and, for COLOR and PATTERN, as the
     * flipper child, so the list items and flipper children must follow the enum order. The grids
     * stay null until palettes or patterns load, so they are checked before scrolling to their
     * selection.
     */
    private void selectTabCategory(final TabCategory tabCategory) {
        this.tabCategoryAdapter.setSelectedPosition(tabCategory.ordinal());
        ItemScroller.scrollTo(this.tabRecyclerView, this.tabCategoryAdapter.getSelectedPosition());
        Label_0098: {
            switch (tabCategory) {
                default: {
                    break Label_0098;
                }
                case COLOR: {
                    this.categoryFlipper.setDisplayedChild(TabCategory.COLOR.ordinal());
                    if (this.colorGridView != null) {
                        ItemScroller.scrollTo(this.colorGridView, ((ItemHolderBase)this.colorGridView.getAdapter()).getSelectedPosition());
                        break Label_0098;
                    }
                    break Label_0098;
                }
                case PATTERN: {
                    this.categoryFlipper.setDisplayedChild(TabCategory.PATTERN.ordinal());
                    if (this.patternGridView != null) {
                        ItemScroller.scrollTo(this.patternGridView, ((ItemHolderBase)this.patternGridView.getAdapter()).getSelectedPosition());
                        break Label_0098;
                    }
                    break Label_0098;
                }
            }
        }
        this.updateCategoryViews(tabCategory);
    }
    
    /**
     * Exactly one group is visible afterwards: the tool row with the grid flipper for COLOR and
     * PATTERN, or a single slider or the placement view for the other categories.
     */
    private void updateCategoryViews(final TabCategory tabCategory) {
        switch (tabCategory) {
            case COLOR:
            case PATTERN: {
                this.toolView.setVisibility(View.VISIBLE);
                this.categoryFlipper.setVisibility(View.VISIBLE);
                this.archSlider.setVisibility(View.GONE);
                this.thicknessSlider.setVisibility(View.GONE);
                this.placementView.setVisibility(View.GONE);
                break;
            }
            case ARCH: {
                this.toolView.setVisibility(View.GONE);
                this.categoryFlipper.setVisibility(View.GONE);
                this.archSlider.setVisibility(View.VISIBLE);
                this.thicknessSlider.setVisibility(View.GONE);
                this.placementView.setVisibility(View.GONE);
                break;
            }
            case THICKNESS: {
                this.toolView.setVisibility(View.GONE);
                this.categoryFlipper.setVisibility(View.GONE);
                this.archSlider.setVisibility(View.GONE);
                this.thicknessSlider.setVisibility(View.VISIBLE);
                this.placementView.setVisibility(View.GONE);
                break;
            }
            case PLACEMENT: {
                this.toolView.setVisibility(View.GONE);
                this.categoryFlipper.setVisibility(View.GONE);
                this.archSlider.setVisibility(View.GONE);
                this.thicknessSlider.setVisibility(View.GONE);
                this.placementView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    private void initSkuUnit() {
        // Slider slot 0 is the color slider and slot 1 the shape slider. A sku change clears the
        // Stylist cache, selects the default pattern and reloads palettes, with preview only when
        // no reload is pending.
        this.skuUnit = new SkuUnit2.SkuControllerBuilder(this).setDefaultPatternGuid("Eyebrow_general").setSeriesChangeListener((sku, skuMetadata, b) -> {
            Stylist.getInstance().clearCache();
            // As at the panel's start, the new SKU's colours go on with the default pattern (the
            // SKU's load names none, and a colour tapped without one was refused).
            sku.resetToDefault();
            this.syncSeries(sku);
            this.loadPalettes(!this.needsReload, false).subscribe(RxActions.noop());
            // The picker is pointed at the new SKU after the reload starts, as initWithTemplate
            // does for the first SKU.
            this.colorPicker.setSkuGuid(skuMetadata.getGuid());
        }).bindSeekBar(0, this.colorSeekBar).bindSeekBar(1, this.shapeSeekBar).build();
    }
    
    /**
     * The color and shape sliders record their values into the mode map on every change, including
     * programmatic setProgress calls. Only user changes reset apply tracking, save the makeup
     * state and refresh the preview: at preview quality while dragging, and at full quality once
     * the drag ends.
     */
    private void initSeekBars() {
        this.colorSeekBar = new SeekBarUnit.PrimarySeekBar(this.getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking) {
                super.onProgressChanged(progress, fromUser, isTracking);
                EyebrowsPanel.this.updatePatternModeValues((float)progress, (float)EyebrowsPanel.this.shapeSeekBar.getProgress());
                if (fromUser) {
                    EyebrowsPanel.trackApply();
                    EyebrowsPanel.this.saveMakeupStateOnSeekBarChanged();
                    EyebrowsPanel.this.refreshPreview(!isTracking);
                }
            }
        };
        this.colorSeekBar.setTitle(R.string.beautifier_color);
        this.colorSeekBar.setWorkUnit(WorkUnits.forEditView(this).onStart());
        this.shapeSeekBar = new SeekBarUnit.SecondarySeekBar(this.getView()) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking) {
                super.onProgressChanged(progress, fromUser, isTracking);
                EyebrowsPanel.this.updatePatternModeValues((float)EyebrowsPanel.this.colorSeekBar.getProgress(), (float)progress);
                if (fromUser) {
                    EyebrowsPanel.trackApply();
                    EyebrowsPanel.this.saveMakeupStateOnSeekBarChanged();
                    EyebrowsPanel.this.refreshPreview(!isTracking);
                }
            }
        };
        this.shapeSeekBar.setTitle(R.string.beautifier_shape);
        this.shapeSeekBar.setWorkUnit(WorkUnits.forEditView(this).onStart());
        // The arch, thickness and placement sliders span 0 to 200, start at the progress for a raw
        // value of 0, and display the raw value from ProgressConverter.fromProgress rather than
        // the progress. Unlike the first two sliders, they leave the mode map alone.
        this.archSlider = new SeekBarUnit(Checks.notNull(this.getView()), R.id.archSliderView) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking) {
                if (fromUser) {
                    EyebrowsPanel.trackApply();
                    EyebrowsPanel.this.saveMakeupStateOnSeekBarChanged();
                    EyebrowsPanel.this.refreshPreview(!isTracking);
                }
            }
            
            @Override
            protected void setProgressText(final int progress) {
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        this.archSlider.setProgressBackgroundColor(ColorHelper.getColor2(R.color.seek_bar_progress_bg_feature_room));
        this.archSlider.setMax(200);
        this.archSlider.setProgress(ProgressConverter.toProgress(0));
        this.archSlider.setWorkUnit(WorkUnits.forEditView(this).onStart());
        this.thicknessSlider = new SeekBarUnit(this.getView(), R.id.thicknessSliderView) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking) {
                if (fromUser) {
                    EyebrowsPanel.trackApply();
                    EyebrowsPanel.this.saveMakeupStateOnSeekBarChanged();
                    EyebrowsPanel.this.refreshPreview(!isTracking);
                }
            }
            
            @Override
            protected void setProgressText(final int progress) {
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        this.thicknessSlider.setProgressBackgroundColor(ColorHelper.getColor2(R.color.seek_bar_progress_bg_feature_room));
        this.thicknessSlider.setMax(200);
        this.thicknessSlider.setProgress(ProgressConverter.toProgress(0));
        this.thicknessSlider.setWorkUnit(WorkUnits.forEditView(this).onStart());
        this.leftRightSlider = new SeekBarUnit.TwoWaySlider(this.getView(), R.id.seek_bar_unit_left_right, -16777216) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking) {
                if (fromUser) {
                    EyebrowsPanel.trackApply();
                    EyebrowsPanel.this.saveMakeupStateOnSeekBarChanged();
                    EyebrowsPanel.this.refreshPreview(!isTracking);
                }
            }
            
            @Override
            protected void setProgressText(final int progress) {
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        this.leftRightSlider.setProgressBackgroundColor(ColorHelper.getColor2(R.color.seek_bar_progress_bg_feature_room));
        this.leftRightSlider.setSideLabels(ResourceUtils.getString(R.string.seek_bar_left), ResourceUtils.getString(R.string.seek_bar_right));
        this.leftRightSlider.setMax(200);
        this.leftRightSlider.setProgress(ProgressConverter.toProgress(0));
        this.leftRightSlider.setWorkUnit(WorkUnits.forEditView(this).onStart());
        this.topBottomSlider = new SeekBarUnit.TwoWaySlider(this.getView(), R.id.seek_bar_unit_top_bottom, -16777216) {
            @Override
            protected void onProgressChanged(final int progress, final boolean fromUser, final boolean isTracking) {
                if (fromUser) {
                    EyebrowsPanel.trackApply();
                    EyebrowsPanel.this.saveMakeupStateOnSeekBarChanged();
                    EyebrowsPanel.this.refreshPreview(!isTracking);
                }
            }
            
            @Override
            protected void setProgressText(final int progress) {
                super.setProgressText(ProgressConverter.fromProgress(progress));
            }
        };
        final String bottomLabel = ResourceUtils.getString(R.string.seek_bar_bottom);
        final String topLabel = ResourceUtils.getString(R.string.seek_bar_top);
        this.topBottomSlider.setSideLabels(bottomLabel, topLabel);
        // The side descriptions reuse the side labels in lower case.
        this.topBottomSlider.setSideDescriptions(bottomLabel.toLowerCase(), topLabel.toLowerCase());
        this.topBottomSlider.setProgressBackgroundColor(ColorHelper.getColor2(R.color.seek_bar_progress_bg_feature_room));
        this.topBottomSlider.setMax(200);
        this.topBottomSlider.setProgress(ProgressConverter.toProgress(0));
        this.topBottomSlider.setWorkUnit(WorkUnits.forEditView(this).onStart());
    }
    
    /**
     * Reads the first mask of the selected pattern. For the default SKU (perfect mode) nothing is
     * loaded: with applyDefaults, the ORIGINAL default 3D shape and the mask's values are applied,
     * and the Completable finishes at once. Otherwise the stored intensity goes onto the color
     * slider and the saved mask palette info is fetched on the background scheduler. Each saved
     * value replaces the mask's unless it holds the sentinel, -1 for shape and -1000 elsewhere.
     */
    private Completable loadMaskValues(final boolean applyDefaults) {
        final String patternGuid = this.skuUnit.getSelectedPattern().getGuid();
        final String paletteGuid = this.skuUnit.getSelectedPalette().getGuid();
        final YMKPrimitiveData.Mask mask = (YMKPrimitiveData.Mask)PanelDataCenter.getMasks(patternGuid).get(0);
        if (this.isPerfectMode()) {
            if (applyDefaults) {
                this.applyEditValues(YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape(), mask.getArch(), mask.getThickness(), mask.getHorizontalOffset(), mask.getVerticalOffset(), mask.getPatternIndex(), mask.isSymmetric(), mask.isLockedSetting(), mask.getArchOffset(), mask.getThicknessOffset());
            }
            return Completable.complete();
        }
        // Single.just evaluates getIntensities on the calling thread when the chain is built, and
        // only the first entry is used.
        return Single.just(PanelDataCenter.getIntensities(patternGuid, paletteGuid)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMap((io.reactivex.functions.Function)((io.reactivex.functions.Function<List, SingleSource>)list -> {
            this.colorSeekBar.setProgress(((Integer)list.get(0)).intValue());
            return Single.just(Boolean.valueOf(true));
        })).observeOn(AppSchedulers.BACKGROUND).flatMap((io.reactivex.functions.Function)((io.reactivex.functions.Function<Boolean, SingleSource>)b2 -> Single.just(PanelDataCenter.getMaskPaletteInfo(patternGuid, paletteGuid)))).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(info -> {
            final PatternPaletteInfo.PatternPalette maskPaletteInfo = (PatternPaletteInfo.PatternPalette)info;
            // Pattern index, symmetry and lock always come from the mask. For example, a saved
            // arch of -1000 with a mask arch of 12 gives 12, while a saved arch of 5 wins over the
            // mask.
            this.applyEditValues((maskPaletteInfo.getShape() != -1) ? maskPaletteInfo.getShape() : mask.getShape(), (maskPaletteInfo.getArch() != -1000) ? maskPaletteInfo.getArch() : mask.getArch(), (maskPaletteInfo.getThickness() != -1000) ? maskPaletteInfo.getThickness() : mask.getThickness(), (maskPaletteInfo.getHorizontalOffset() != -1000) ? maskPaletteInfo.getHorizontalOffset() : mask.getHorizontalOffset(), (maskPaletteInfo.getVerticalOffset() != -1000) ? maskPaletteInfo.getVerticalOffset() : mask.getVerticalOffset(), mask.getPatternIndex(), mask.isSymmetric(), mask.isLockedSetting(), (maskPaletteInfo.getArchOffset() != -1000) ? maskPaletteInfo.getArchOffset() : mask.getArchOffset(), (maskPaletteInfo.getThicknessOffset() != -1000) ? maskPaletteInfo.getThicknessOffset() : mask.getThicknessOffset());
            return Completable.complete();
        });
    }
    
    /**
     * Takes raw values and maps the unset sentinels (-1 for shape, -1000 elsewhere) to ORIGINAL
     * defaults. The sliders receive progress through ProgressConverter.toProgress, except shape,
     * which is already on the slider's scale. The two offsets stay raw in fields. For example,
     * arch -1000 becomes ORIGINAL's default arch before conversion.
     */
    private void applyEditValues(final int shape, final int arch, final int thickness, final int horizontalOffset, final int verticalOffset, final int patternIndex, final boolean isSymmetric, final boolean isLockedSetting, final int archOffset, final int thicknessOffset) {
        this.shapeSeekBar.setProgress((shape == -1) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape() : shape);
        this.archSlider.setProgress(ProgressConverter.toProgress((arch == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultArch() : arch));
        this.thicknessSlider.setProgress(ProgressConverter.toProgress((thickness == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultThickness() : thickness));
        this.leftRightSlider.setProgress(ProgressConverter.toProgress((horizontalOffset == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultHorizontalOffset() : horizontalOffset));
        this.topBottomSlider.setProgress(ProgressConverter.toProgress((verticalOffset == -1000) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultVerticalOffset() : verticalOffset));
        this.patternIndex = patternIndex;
        this.isSymmetric = isSymmetric;
        this.isLockedSetting = isLockedSetting;
        int j;
        if ((j = archOffset) == -1000) {
            j = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset();
        }
        this.archOffsetValue = j;
        int j2;
        if ((j2 = thicknessOffset) == -1000) {
            j2 = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultOffset();
        }
        this.thicknessOffset = j2;
    }
    
    /**
     * Previews without committing. Callers pass !isTracking, so dragging stays at preview quality.
     */
    private void refreshPreview(final boolean fullQuality) {
        this.updatePreview(false, fullQuality);
    }
    
    /**
     * Stylist's eyebrow state is initialised before the mode map is filled from the current edit
     * data.
     */
    private void initPatternModes() {
        Stylist.getInstance().initEyebrow();
        this.fillPatternModeValues();
    }
    
    /**
     * The grid is looked up again on each call and its item animator removed, so adapter swaps and
     * row updates are not animated.
     */
    private Completable loadPalettes(final boolean applyPreview, final boolean keepTab) {
        this.colorGridView = (RecyclerView)this.findView(R.id.colorGridView);
        this.colorGridView.setItemAnimator(null);
        return this.loadPaletteList(applyPreview, keepTab);
    }
    
    /**
     * A new pattern adapter replaces the previous one on every call. Its NONE item goes through
     * selectNone, which acts on the palette list; ORIGINAL and PATTERN items go through
     * selectPattern.
     */
    private void initPatternAdapter() {
        this.patternGridView = (RecyclerView)this.findView(R.id.patternGridView);
        this.patternAdapter = new EyebrowsPatternAdapter(this, this.patternGridView);
        this.patternAdapter.setOnTriggerListener(EyebrowsPatternAdapter.ViewType.NONE.ordinal(), c3 -> {
            this.selectNone(c3);
            return true;
        });
        this.patternAdapter.setOnTriggerListener(EyebrowsPatternAdapter.ViewType.ORIGINAL.ordinal(), c3 -> {
            this.selectPattern(c3);
            return true;
        });
        this.patternAdapter.setOnTriggerListener(EyebrowsPatternAdapter.ViewType.PATTERN.ordinal(), c3 -> {
            this.selectPattern(c3);
            return true;
        });
        this.skuPanelController.attachWidgetWithPanelCallback(this.patternAdapter, new SkuUnit.PanelCallback() {
            @Override
            public boolean shouldDismiss() {
                return EyebrowsPanel.this.isSkuEditing();
            }
            
            @Override
            public void setFocusChangeListener(final BarrierView.OnFocusChangeListener listener) {
                EyebrowsPanel.this.attachBarrier(EyebrowsPanel.this.patternGridView, listener);
            }
            
            @Override
            public void dismiss() {
                EyebrowsPanel.this.detachBarrier();
            }
        });
        this.skuPanelController.attachWidget(this.patternAdapter);
        this.patternGridView.setAdapter(this.patternAdapter);
    }
    
    /**
     * Tapping the pattern that is already selected does nothing. A different pattern shows the
     * sliders and is applied with resetValues set, which restores mode defaults except in the two
     * SKU modes.
     */
    private void selectPattern(final ItemHolderBase.BaseViewHolder c) {
        if (this.patternAdapter.getSelectedPosition() != c.getAdapterPosition()) {
            trackApply();
            this.showSeekBars();
            this.patternAdapter.setSelectedPosition(c.getAdapterPosition());
            this.applyPattern(((EyebrowsPatternAdapter.PatternItem)this.patternAdapter.getSelectedItem()).getPatternHolder(), true);
        }
    }
    
    /**
     * Palette colors load on the io scheduler. A palette without colors is logged and patterns
     * still load, but without a preview and without storing the palette. Otherwise the palette is
     * written to StatusManager, the SKU unit and Stylist before patterns load, because
     * loadPatterns saves the makeup state from the SKU unit's palette.
     */
    private CompletableSource initPalette(final SkuUnit2.SkuItem2 paletteHolder, final boolean applyPreview, final boolean keepTab) {
        return Single.fromCallable((Callable<List>)(() -> PanelDataCenter.getPaletteColors((YMKPrimitiveData.PrimitiveColorPalette)paletteHolder.getPrimitive()))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(list -> {
            if (CollectionUtils.isEmpty(list)) {
                Log.debug("EyebrowsPanel", "[initPalette]", new Throwable(paletteHolder + " color list is empty "));
                return this.loadPatterns(false, keepTab);
            }
            savePaletteGuid(paletteHolder.getGuid());
            this.skuUnit.setPalette(paletteHolder);
            Stylist.getInstance().setPalette(paletteHolder);
            Stylist.getInstance().setColors(list);
            return this.loadPatterns(applyPreview, keepTab);
        });
    }
    
    /**
     * Builds a fresh pattern adapter, loads the list on the io scheduler and finishes on the main
     * thread. The SKU unit's pattern is reselected in the list; if nothing ends up selected, the
     * load stops after logging, and the finally block still refreshes tab and slider visibility.
     * Otherwise the pattern is stored everywhere, the sliders are seeded on a preview or a first
     * load, and the state is saved. The tab then opens on PATTERN when isKaiPattern is set and on
     * COLOR otherwise, unless keepTab is set.
     */
    private CompletableSource loadPatterns(final boolean applyPreview, final boolean keepTab) {
        this.initPatternAdapter();
        return Single.fromCallable((Callable<List>)this::getPatternList).flatMap((io.reactivex.functions.Function)((io.reactivex.functions.Function<List, SingleSource>)list -> this.setPatternItems(list))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSuccess((io.reactivex.functions.Consumer<List>)list -> {
            try {
                final YMKPrimitiveData.Pattern pattern = (YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData();
                this.selectPatternItem(pattern);
                SkuUnit2.PatternSku patternHolder;
                if (this.patternAdapter.hasSelectedItem()) {
                    patternHolder = ((EyebrowsPatternAdapter.PatternItem)this.patternAdapter.getSelectedItem()).getPatternHolder();
                }
                else {
                    patternHolder = SkuUnit2.PatternSku.NONE;
                }
                if (patternHolder == SkuUnit2.PatternSku.NONE) {
                    Log.error("EyebrowsPanel", "[initPattern]", new Throwable(patternHolder + "patternHolder is null!"));
                    return;
                }
                savePatternGuid(patternHolder.getGuid());
                this.skuUnit.setPattern(patternHolder);
                Stylist.getInstance().setPattern(patternHolder);
                if (applyPreview || this.firstLoad) {
                    this.initSeekBarValues();
                }
                this.saveMakeupState(patternHolder.getGuid(), this.skuUnit.getSelectedPalette().getGuid());
                if (applyPreview) {
                    this.updatePreview(true, true);
                }
                this.needsReload = false;
                pattern.getBrow3dInfo().isEnabled();
                this.updateColorPickerState();
                if (!keepTab) {
                    this.showTabCategory(this.isKaiPattern ? TabCategory.PATTERN : TabCategory.COLOR);
                }
            }
            finally {
                this.updateTabVisibility();
                this.updateSeekBarVisibility();
            }
        }).ignoreElement();
    }
    
    /**
     * At palette position 0, the palette adapter supplies the patterns for the SKU. Otherwise,
     * including before any palette adapter exists, the SKU unit's full list is used.
     */
    private List getPatternList() throws Exception {
        if (this.paletteAdapter != null && this.isColorTabSelected()) {
            return this.paletteAdapter.getPatternsFor(this.skuUnit);
        }
        return this.skuUnit.getPatterns();
    }
    
    private SingleSource setPatternItems(final List list) throws Exception {
        return this.patternAdapter.setPatterns(list);
    }
    
    /**
     * Palettes with no colors are ignored, as is the palette already stored in the session's
     * eyebrow setting. A new palette is stored, flagged as changed on the SKU unit and pushed to
     * Stylist. The pattern list is then reloaded and its pattern reapplied.
     */
    private void selectPalette(final SkuUnit2.SkuItem2 paletteHolder) {
        final List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getPaletteColors((YMKPrimitiveData.PrimitiveColorPalette)paletteHolder.getPrimitive());
        if (CollectionUtils.isEmpty(colors)) {
            return;
        }
        final String currentPaletteGuid = getCurrentPaletteGuid();
        if (((YMKPrimitiveData.Palette)paletteHolder.getPrimitive()).getGuid().equals(currentPaletteGuid)) {
            return;
        }
        savePaletteGuid(paletteHolder.getGuid());
        this.skuUnit.setPalette(paletteHolder);
        this.skuUnit.setPaletteChanged(true);
        Stylist.getInstance().setPalette(paletteHolder);
        Stylist.getInstance().setColors(colors);
        this.reloadPatterns();
    }
    
    /**
     * Ignored while a preview task is pending or when the pattern has no data; the finally block
     * still refreshes tab and slider visibility. At palette position 0, the palette moves to
     * position 1 and its colors are pushed to Stylist. Seek values are then restored. Once they
     * are on the sliders, the state is saved, Stylist's cache is cleared and a committed
     * full-quality preview starts.
     */
    private void applyPattern(final SkuUnit2.PatternSku patternHolder, final boolean resetValues) {
        try {
            if (this.pendingTaskInfo != null) {
                return;
            }
            if (patternHolder.getPatternData() == null) {
                return;
            }
            savePatternGuid(patternHolder.getGuid());
            this.skuUnit.setPattern(patternHolder);
            Stylist.getInstance().setPattern(patternHolder);
            if (this.isColorTabSelected()) {
                this.paletteAdapter.setSelectedPosition(1);
                this.skuUnit.setPalette(((PaletteAdapterBase.PaletteItem)this.paletteAdapter.getSelectedItem()).getPaletteHolder());
                final SkuUnit2.SkuItem2 paletteHolder = this.skuUnit.getSelectedPalette();
                Stylist.getInstance().setPalette(paletteHolder);
                final List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getPaletteColors((YMKPrimitiveData.PrimitiveColorPalette)paletteHolder.getPrimitive());
                if (!CollectionUtils.isEmpty(colors)) {
                    Stylist.getInstance().setColors(colors);
                }
            }
            this.addDisposable(this.restoreSeekValues(resetValues).subscribe(() -> {
                this.saveMakeupState(patternHolder.getGuid(), this.skuUnit.getSelectedPalette().getGuid());
                Stylist.getInstance().clearCache();
                this.updatePreview(true, true);
                this.needsReload = false;
            }));
        }
        finally {
            this.updateTabVisibility();
            this.updateSeekBarVisibility();
        }
    }
    
    /**
     * Syncs the series first. When the picker holds colors, they replace Stylist's colors;
     * otherwise the picker is refreshed from the edit setting. The task info is the full default
     * profile or the lighter preview profile. An exception while building or sending the request
     * clears the pending task.
     */
    private void updatePreview(final boolean commit, final boolean fullQuality) {
        this.syncSeries(this.skuUnit);
        if (this.colorPicker.hasColors()) {
            Stylist.getInstance().setColors(this.colorPicker.getColors());
        }
        else {
            this.applyColorPickerState(this.getEditData().getEyebrowSetting());
        }
        try {
            BeautifierTaskInfo beautifierTaskInfo;
            if (fullQuality) {
                beautifierTaskInfo = BeautifierTaskInfo.builder().withDefaults().build();
            }
            else {
                beautifierTaskInfo = BeautifierTaskInfo.builder().withPreview().build();
            }
            // A pattern tap is ignored in applyPattern while this field is non-null. The result
            // callbacks clear it, and only when the finished task is this same object. A
            // newer request overwrites the field, so an older task finishing late cannot clear it.
            this.pendingTaskInfo = beautifierTaskInfo;
            // The special busy text is used only when the palette selection is not at position 0
            // and the edit setting's pattern matches the template's kaiPattern.
            this.applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(this.getEditData()), this.pendingTaskInfo).setCallback(Stylist.getInstance().historyCallback).setCommit(commit).setBusyText(((!this.isColorTabSelected() && this.isKaiPatternApplied()) ? BusyIndicatorDialog.Text.KAI_EYEBROW : BusyIndicatorDialog.Text.PROCESSING).stringResId).build(), new ResultCallback() {
                @Override
                public void onSuccess(final Object o) {
                    this.onTaskSucceeded((BeautifierTaskInfo)o);
                }
                
                // Every successful task clears isKaiPattern. The pending field is cleared only if
                // this task is still the latest one.
                public void onTaskSucceeded(final BeautifierTaskInfo beautifierTaskInfo) {
                    EyebrowsPanel.this.onBeautifyComplete(beautifierTaskInfo);
                    EyebrowsPanel.this.isKaiPattern = false;
                    if (EyebrowsPanel.this.isPendingTask(beautifierTaskInfo)) {
                        EyebrowsPanel.this.pendingTaskInfo = null;
                    }
                }
                
                @Override
                public void onFailure(final Throwable t) {
                    Log.error("EyebrowsPanel", "applyStyle failure", t);
                    if (EyebrowsPanel.this.isPendingTask(beautifierTaskInfo)) {
                        EyebrowsPanel.this.pendingTaskInfo = null;
                    }
                }
                
                @Override
                public void onComplete() {
                    EyebrowsPanel.this.hideBusyIndicator();
                }
            });
        }
        catch (Throwable t) {
            Log.warn("EyebrowsPanel", "updatePreview", t);
            this.pendingTaskInfo = null;
        }
    }
    
    /**
     * True only when the template named a known pattern and the edit setting uses that same
     * pattern. For example, a template guid that maps to TAKEN_FEMALE counts only while the
     * setting's pattern guid also maps to TAKEN_FEMALE.
     */
    private boolean isKaiPatternApplied() {
        final DataEditCenter.EyebrowSetting setting = this.getEditData().getEyebrowSetting();
        return setting != null && this.kaiPattern != KaiPattern.NONE && this.kaiPattern == KaiPattern.fromId(this.getEditData().getEyebrowSetting().getPatternGuid());
    }
    
    /**
     * The stored session setting is used only on the first load; later calls start from defaults.
     * The mode is picked as in updatePatternModeValues: 3D first, then original or art design,
     * then default SKU or another SKU. Outside 3D and perfect mode, values pass through
     * skuUnit.adjustSeekValues, except on a first load with no reload pending. The chosen pair is
     * recorded for the mode, firstLoad is cleared and the sliders are set. For 3D, the shape comes
     * from the setting or the mask.
     */
    private void initSeekBarValues() {
        DataEditCenter.EyebrowSetting setting;
        if (this.firstLoad) {
            setting = StatusManager.getInstance().getImageStateInfo(this.getCurrentImageId()).getSessionState().getDataEditCenter().getEyebrowSetting();
        }
        else {
            setting = null;
        }
        final boolean is3d = ((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData()).getBrow3dInfo().isEnabled();
        SkuUnit2.SeekValues values;
        if (is3d) {
            values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((int)((setting != null) ? setting.getIntensity() : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity())).setShape((setting != null) ? setting.getShape3d() : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape()).build();
            this.putPatternModeValues(PatternMode.THREE_D, values.getIntensity(), values.getShape());
        }
        else if (this.isOriginalMode()) {
            if (this.isPerfectMode()) {
                values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((int)((setting != null) ? setting.getIntensity() : EyebrowsPanel.originalModeId)).setShape((setting != null) ? setting.getShape() : EyebrowsPanel.originalModeAltId).build();
                this.putPatternModeValues(PatternMode.PERFECT_USER, values.getIntensity(), values.getShape());
            }
            else {
                final SkuUnit2.SeekValues defaults = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((int)((setting != null) ? setting.getIntensity() : EyebrowsPanel.originalModeId)).setShape((setting != null) ? setting.getShape() : EyebrowsPanel.originalModeAltId).build();
                if (this.firstLoad && !this.needsReload) {
                    values = defaults;
                }
                else {
                    values = this.skuUnit.adjustSeekValues(defaults);
                }
                this.putPatternModeValues(PatternMode.SKU_USER, values.getIntensity(), values.getShape());
            }
        }
        else if (this.isPerfectMode()) {
            values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((int)((setting != null) ? setting.getIntensity() : EyebrowsPanel.artDesignModeId)).setShape((setting != null) ? setting.getShape() : EyebrowsPanel.artDesignModeAltId).build();
            this.putPatternModeValues(PatternMode.PERFECT_DESIGN, values.getIntensity(), values.getShape());
        }
        else {
            final SkuUnit2.SeekValues defaults = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((int)((setting != null) ? setting.getIntensity() : EyebrowsPanel.artDesignModeId)).setShape((setting != null) ? setting.getShape() : EyebrowsPanel.artDesignModeAltId).build();
            if (this.firstLoad && !this.needsReload) {
                values = defaults;
            }
            else {
                values = this.skuUnit.adjustSeekValues(defaults);
            }
            this.putPatternModeValues(PatternMode.SKU_DESIGN, values.getIntensity(), values.getShape());
        }
        this.firstLoad = false;
        this.colorSeekBar.setProgress(values.getIntensity());
        Completable completable;
        if (!is3d) {
            this.shapeSeekBar.setProgress(values.getShape());
            completable = Completable.complete();
        }
        else if (setting != null) {
            this.applyEditValues(setting.getShape3d(), setting.getArch(), setting.getThickness(), setting.getHorizontalOffset(), setting.getVerticalOffset(), setting.getPatternIndex(), setting.isSymmetric(), setting.isLockedSetting(), setting.getArchOffset(), setting.getThicknessOffset());
            completable = Completable.complete();
        }
        else {
            completable = this.loadMaskValues(false);
        }
        final SkuUnit2.SeekValues appliedValues = values;
        // Once any mask values are on the sliders, the chosen values are recorded again for the
        // mode of the selected pattern.
        this.addDisposable(completable.subscribe(() -> this.applySeekValues(appliedValues), io.reactivex.internal.functions.Functions.ERROR_CONSUMER));
    }
    
    private void applySeekValues(final SkuUnit2.SeekValues values) throws Exception {
        this.updatePatternModeValues((float)values.getIntensity(), (float)values.getShape());
    }
    
    /**
     * The key follows the pattern and the SKU. It is THREE_D for any 3D pattern; otherwise
     * PERFECT_USER or SKU_USER in original mode, and PERFECT_DESIGN or SKU_DESIGN in art design
     * mode, with the PERFECT variant for the default SKU. For example, a flat art-design pattern
     * on another SKU stores under SKU_DESIGN.
     */
    private void updatePatternModeValues(final float intensity, final float shape) {
        if (((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData()).getBrow3dInfo().isEnabled()) {
            this.putPatternModeValues(PatternMode.THREE_D, (int)intensity, (int)shape);
        }
        else if (this.isOriginalMode()) {
            this.putPatternModeValues(this.isPerfectMode() ? PatternMode.PERFECT_USER : PatternMode.SKU_USER, (int)intensity, (int)shape);
        }
        else {
            this.putPatternModeValues(this.isPerfectMode() ? PatternMode.PERFECT_DESIGN : PatternMode.SKU_DESIGN, (int)intensity, (int)shape);
        }
        new ArrayList<>().add(Integer.valueOf((int)intensity));
    }
    
    /**
     * Reads the stored pair for the current mode, or uses the mode defaults when reset is set or
     * no pair exists. In the two SKU modes, reset is not consulted and the stored pair goes
     * through skuUnit.adjustSeekValues. The result is recorded back. Flat patterns get both
     * sliders set and finish at once; 3D patterns continue in loadMaskValues, with reset passed as
     * applyDefaults.
     */
    private Completable restoreSeekValues(final boolean reset) {
        final boolean is3d = ((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData()).getBrow3dInfo().isEnabled();
        SkuUnit2.SeekValues values;
        if (is3d) {
            final EyebrowModePair pair = this.getPatternModeValues(PatternMode.THREE_D);
            values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity(reset ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity() : ((pair != null) ? pair.first : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity())).setShape(reset ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape() : ((pair != null) ? pair.second : YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape())).build();
            this.putPatternModeValues(PatternMode.THREE_D, values.getIntensity(), values.getShape());
        }
        else if (this.isOriginalMode()) {
            if (this.isPerfectMode()) {
                final EyebrowModePair pair = this.getPatternModeValues(PatternMode.PERFECT_USER);
                values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity(reset ? EyebrowsPanel.originalModeId : ((pair != null) ? pair.first : EyebrowsPanel.originalModeId)).setShape(reset ? EyebrowsPanel.originalModeAltId : ((pair != null) ? pair.second : EyebrowsPanel.originalModeAltId)).build();
                this.putPatternModeValues(PatternMode.PERFECT_USER, values.getIntensity(), values.getShape());
            }
            else {
                final EyebrowModePair pair = this.getPatternModeValues(PatternMode.SKU_USER);
                final SkuUnit2.SeekValues stored = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((pair != null) ? pair.first : EyebrowsPanel.originalModeId).setShape((pair != null) ? pair.second : EyebrowsPanel.originalModeAltId).build();
                values = this.skuUnit.adjustSeekValues(stored);
                this.putPatternModeValues(PatternMode.SKU_USER, values.getIntensity(), values.getShape());
            }
        }
        else if (this.isPerfectMode()) {
            final EyebrowModePair pair = this.getPatternModeValues(PatternMode.PERFECT_DESIGN);
            values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity(reset ? EyebrowsPanel.artDesignModeId : ((pair != null) ? pair.first : EyebrowsPanel.artDesignModeId)).setShape(reset ? EyebrowsPanel.artDesignModeAltId : ((pair != null) ? pair.second : EyebrowsPanel.artDesignModeAltId)).build();
            this.putPatternModeValues(PatternMode.PERFECT_DESIGN, values.getIntensity(), values.getShape());
        }
        else {
            final EyebrowModePair pair = this.getPatternModeValues(PatternMode.SKU_DESIGN);
            final SkuUnit2.SeekValues stored = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity((pair != null) ? pair.first : EyebrowsPanel.artDesignModeId).setShape((pair != null) ? pair.second : EyebrowsPanel.artDesignModeAltId).build();
            values = this.skuUnit.adjustSeekValues(stored);
            this.putPatternModeValues(PatternMode.SKU_DESIGN, values.getIntensity(), values.getShape());
        }
        if (!is3d) {
            this.colorSeekBar.setProgress(values.getIntensity());
            this.shapeSeekBar.setProgress(values.getShape());
            return Completable.complete();
        }
        // For 3D brows the color slider is set here only in perfect mode. In the other
        // cases loadMaskValues supplies the intensity.
        if (this.isPerfectMode()) {
            this.colorSeekBar.setProgress(values.getIntensity());
        }
        return this.loadMaskValues(reset);
    }
    
    /**
     * The new adapter is attached to the panel controller. Tapping a NONE item goes through
     * selectNone. Tapping a different COLOR item shows the sliders, moves the selection and
     * applies that palette.
     */
    private void createPaletteAdapter(final List<SkuUnit2.SkuItem2> paletteHolders) {
        this.paletteAdapter = new EyebrowsPaletteAdapter(this.getActivity(), paletteHolders);
        this.skuPanelController.attachWidget(this.paletteAdapter);
        this.paletteAdapter.setOnTriggerListener(EyebrowsPaletteAdapter.ViewType.NONE.ordinal(), c2 -> {
            this.selectNone(c2);
            return true;
        });
        this.paletteAdapter.setOnTriggerListener(EyebrowsPaletteAdapter.ViewType.COLOR.ordinal(), c2 -> {
            if (this.paletteAdapter.getSelectedPosition() != c2.getAdapterPosition()) {
                trackApply();
                this.showSeekBars();
                this.paletteAdapter.setSelectedPosition(c2.getAdapterPosition());
                this.selectPalette(((PaletteAdapterBase.PaletteItem)this.paletteAdapter.getSelectedItem()).getPaletteHolder());
            }
            return true;
        });
    }
    
    /**
     * Compares the palette list's selection with the tapped position, including when the tap came
     * from the pattern list's NONE item. It then selects that palette position with a committed
     * preview.
     */
    private void selectNone(final ItemHolderBase.BaseViewHolder c) {
        if (this.paletteAdapter.getSelectedPosition() != c.getAdapterPosition()) {
            trackApply();
            this.selectPaletteAt(c.getAdapterPosition(), true);
            this.updateTabVisibility();
        }
    }
    
    /**
     * The sliders return to the defaults for the 3D flag and the current mode. The palette list is
     * rebuilt from the SKU unit only when asked, and then position 0 is selected without a
     * preview.
     */
    private void resetToNone(final boolean is3d, final boolean reloadPalettes) {
        final SkuUnit2.SeekValues values = new SkuUnit2.SeekValues.SeekValuesBuilder().setIntensity(getDefaultIntensity(is3d, this.isOriginalMode())).setShape(getDefaultShape(is3d, this.isOriginalMode())).build();
        this.colorSeekBar.setProgress(values.getIntensity());
        this.shapeSeekBar.setProgress(values.getShape());
        if (reloadPalettes) {
            // The palette grid gets the rebuilt adapter at once, so selectPaletteAt works on the
            // new list.
            this.createPaletteAdapter(this.skuUnit.getPalettes());
            this.colorGridView.setAdapter(this.paletteAdapter);
        }
        this.selectPaletteAt(0, false);
    }
    
    /**
     * Moves the palette selection and starts the pattern reload, then resets the SKU unit to its
     * defaults. The pattern load finishes asynchronously, after the defaults have been applied.
     */
    private void selectPaletteAt(final int position, final boolean applyPreview) {
        this.reloadPatternsForPalette(position);
        this.applyDefaultSku(applyPreview);
    }
    
    /**
     * Sets the selection first, then fills a new pattern adapter on the background scheduler. On
     * the main thread, the first pattern is selected, needsReload is cleared and both grids are
     * scrolled.
     */
    private void reloadPatternsForPalette(final int position) {
        this.paletteAdapter.setSelectedPosition(position);
        this.initPatternAdapter();
        Single.fromCallable((Callable<List>)this::getPatternsForPalette).subscribeOn(AppSchedulers.BACKGROUND).flatMap((io.reactivex.functions.Function)((io.reactivex.functions.Function<List, SingleSource>)list -> this.updatePatternItems(list))).ignoreElement().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(RxActions.onComplete(() -> this.onPatternsLoadedForPalette(position)));
    }
    
    private List getPatternsForPalette() throws Exception {
        return this.paletteAdapter.getPatternsFor(this.skuUnit);
    }
    
    private SingleSource updatePatternItems(final List list) throws Exception {
        return this.patternAdapter.setPatterns(list);
    }
    
    private void onPatternsLoadedForPalette(final int position) throws Exception {
        this.patternAdapter.setSelectedPosition(0);
        this.needsReload = false;
        ItemScroller.scrollTo(this.colorGridView, position);
        ItemScroller.scrollTo(this.patternGridView, 0);
    }
    
    /**
     * After resetToDefault, the SKU unit's selected palette and pattern are pushed to Stylist and
     * saved. The preview, with the cache cleared first, runs only when applyPreview is set. The
     * sub panels and sliders are hidden in either case.
     */
    private void applyDefaultSku(final boolean applyPreview) {
        this.skuUnit.resetToDefault();
        Stylist.getInstance().setPalette(this.skuUnit.getSelectedPalette());
        Stylist.getInstance().setPattern(this.skuUnit.getSelectedPattern());
        this.saveMakeupState(this.skuUnit.getSelectedPattern().getGuid(), this.skuUnit.getSelectedPalette().getGuid());
        if (applyPreview) {
            Stylist.getInstance().clearCache();
            this.updatePreview(true, true);
        }
        this.onNoneSelected();
    }
    
    private void onNoneSelected() {
        this.hideSubPanels();
        this.hideSeekBars();
    }
    
    private void hideSeekBars() {
        this.colorSeekBar.setVisibility(View.INVISIBLE);
        this.shapeSeekBar.setVisibility(View.INVISIBLE);
    }
    
    private void showSeekBars() {
        this.colorSeekBar.setVisibility(View.VISIBLE);
        this.shapeSeekBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * With no pattern the sliders are hidden; otherwise the SKU unit decides which sliders to
     * show.
     */
    private void updateSeekBarVisibility() {
        if (this.skuUnit.getSelectedPattern() == SkuUnit2.PatternSku.NONE) {
            this.hideSeekBars();
        }
        else {
            this.skuUnit.showSliders();
        }
    }
    
    /**
     * The busy session covers the whole chain, the palette list and every nested pattern load, and
     * closes on success, error or disposal.
     */
    private Completable loadPaletteList(final boolean applyPreview, final boolean keepTab) {
        final BusySession busySession = this.showBusy();
        return Single.fromCallable((Callable<List>)this::getPaletteList).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).flatMapCompletable(list -> this.onPaletteListLoaded(applyPreview, keepTab, list)).doFinally(busySession::close);
    }
    
    private List getPaletteList() throws Exception {
        return this.skuUnit.getPalettes();
    }
    
    /**
     * Selects the SKU unit's palette, or position 0 if that palette is not in the list. An empty
     * list completes without loading patterns.
     */
    private CompletableSource onPaletteListLoaded(final boolean applyPreview, final boolean keepTab, final List list) throws Exception {
        this.createPaletteAdapter(list);
        this.colorGridView.setAdapter(this.paletteAdapter);
        this.selectPaletteItem(this.skuUnit.getSelectedPalette());
        if (this.paletteAdapter.getItemCount() > 0) {
            return this.initPalette(((PaletteAdapterBase.PaletteItem)this.paletteAdapter.getSelectedItem()).getPaletteHolder(), applyPreview, keepTab);
        }
        return Completable.complete();
    }
    
    /**
     * Uses the SKU unit's full pattern list, then reselects its pattern and applies it without
     * resetting values.
     */
    private void reloadPatterns() {
        this.patternAdapter.setPatterns(this.skuUnit.getPatterns()).ignoreElement().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(RxActions.onComplete(() -> {
            this.selectPatternItem((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData());
            this.applyPattern(this.skuUnit.getSelectedPattern(), false);
        }));
    }
    
    /**
     * Uses an identity comparison, so only the exact task object stored last counts, never an
     * equal one.
     */
    protected boolean isPendingTask(final BeautifierTaskInfo beautifierTaskInfo) {
        final BeautifierTaskInfo pendingTaskInfo = this.pendingTaskInfo;
        return pendingTaskInfo != null && pendingTaskInfo == beautifierTaskInfo;
    }
    
    /**
     * At palette position 0, the first pattern is selected without a lookup. An unknown guid falls
     * back to position 1 when the list has at least two items, and otherwise leaves the selection
     * alone. For example, a guid missing from a three-item list selects position 1.
     */
    private void selectPatternItem(final YMKPrimitiveData.Pattern pattern) {
        if (this.isColorTabSelected()) {
            this.patternAdapter.setSelectedPosition(0);
            return;
        }
        final String guid = pattern.getGuid();
        int position;
        if ((position = this.patternAdapter.indexOf(guid)) == -1) {
            if (this.patternAdapter.getItemCount() <= 1) {
                return;
            }
            position = 1;
        }
        this.patternAdapter.setSelectedPosition(position);
        this.scrollPatternIntoView(position);
    }
    
    /**
     * Scrolling is posted only for a position outside the visible range. The grid must use a
     * LinearLayoutManager.
     */
    private void scrollPatternIntoView(final int position) {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)this.patternGridView.getLayoutManager();
        final int first = linearLayoutManager.findFirstVisibleItemPosition();
        final int last = linearLayoutManager.findLastVisibleItemPosition();
        if (position < first || position > last) {
            this.patternGridView.post(() -> this.scrollPatternTo(position));
        }
    }
    
    private void scrollPatternTo(final int position) {
        this.patternGridView.scrollToPosition(position);
    }
    
    /**
     * A palette that is not in the list selects position 0.
     */
    private void selectPaletteItem(final SkuUnit2.SkuItem2 paletteHolder) {
        int position;
        if ((position = this.paletteAdapter.indexOf(paletteHolder)) == -1) {
            position = 0;
        }
        this.paletteAdapter.setSelectedPosition(position);
        this.scrollPaletteIntoView(position);
    }
    
    private void scrollPaletteIntoView(final int position) {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)this.colorGridView.getLayoutManager();
        final int first = linearLayoutManager.findFirstVisibleItemPosition();
        final int last = linearLayoutManager.findLastVisibleItemPosition();
        if (position < first || position > last) {
            this.colorGridView.post(() -> this.scrollPaletteTo(position));
        }
    }
    
    private void scrollPaletteTo(final int position) {
        this.colorGridView.scrollToPosition(position);
    }
    
    /**
     * Reads StatusManager's global edit data rather than this panel's. No eyebrow setting yields
     * an empty string.
     */
    private static String getCurrentPaletteGuid() {
        final DataEditCenter.EyebrowSetting setting = StatusManager.getInstance().getDataEditCenter().getEyebrowSetting();
        return (setting != null) ? setting.getPaletteGuid() : "";
    }
    
    /**
     * Logs and skips the save when the SKU unit or either of its selections is missing.
     */
    private void saveMakeupStateOnSeekBarChanged() {
        final SkuUnit2 skuUnit = this.skuUnit;
        if (skuUnit == null) {
            Log.debug("EyebrowsPanel", "[saveMakeupStateOnSeekBarChanged] SkuUnit is null!");
            return;
        }
        final SkuUnit2.PatternSku patternHolder = skuUnit.getSelectedPattern();
        final SkuUnit2.SkuItem2 paletteHolder = this.skuUnit.getSelectedPalette();
        if (patternHolder != null && paletteHolder != null) {
            this.saveMakeupState(patternHolder.getGuid(), paletteHolder.getGuid());
            return;
        }
        Log.debug("EyebrowsPanel", "[saveMakeupStateOnSeekBarChanged] patternHolder: " + patternHolder);
        Log.debug("EyebrowsPanel", "[saveMakeupStateOnSeekBarChanged] paletteHolder: " + paletteHolder);
    }
    
    /**
     * Missing or empty guids are rejected unless the palette selection is at position 0. Both
     * guids go to StatusManager before updateEditSetting rebuilds the setting from the sliders.
     */
    private boolean saveMakeupState(final String patternGuid, final String paletteGuid) {
        if ((patternGuid == null || paletteGuid == null || patternGuid.isEmpty() || paletteGuid.isEmpty()) && !this.isColorTabSelected()) {
            Log.debug("EyebrowsPanel", "[saveMakeupState]", new Throwable("patternGUID or paletteGUID is null. patternGUID: " + patternGuid + ",paletteGUID: " + paletteGuid));
            return false;
        }
        StatusManager.getInstance().setPatternGuid(patternGuid);
        StatusManager.getInstance().setPaletteGuid(paletteGuid);
        this.updateEditSetting();
        return true;
    }
    
    // Stores the slider values as the eyebrow setting; an empty setting while no palette is chosen.
    private void updateEditSetting() {
        final int intensity = this.colorSeekBar.getProgress();
        final int shape = this.shapeSeekBar.getProgress();
        // The color slider's value overwrites the first color's intensity in the list that
        // PanelDataCenter returns.
        final List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getPaletteColors((YMKPrimitiveData.PrimitiveColorPalette)this.skuUnit.getSelectedPalette().getPrimitive());
        if (!CollectionUtils.isEmpty(colors)) {
            colors.get(0).setIntensity(intensity);
        }
        final DataEditCenter editCenter = this.getEditData();
        DataEditCenter.EyebrowSetting setting;
        // A 3D pattern stores the arch, thickness and placement sliders converted back to raw
        // values with fromProgress, plus the cached mask fields. A flat pattern stores only
        // colors, intensity and shape.
        if (((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData()).getBrow3dInfo().isEnabled()) {
            setting = new DataEditCenter.EyebrowSetting(this.skuUnit.getSelectedPalette().getSkuGuid(), this.skuUnit.getSelectedPattern().getGuid(), this.skuUnit.getSelectedPalette().getGuid(), colors, intensity, ProgressConverter.fromProgress(this.archSlider.getProgress()), ProgressConverter.fromProgress(this.thicknessSlider.getProgress()), ProgressConverter.fromProgress(this.leftRightSlider.getProgress()), ProgressConverter.fromProgress(this.topBottomSlider.getProgress()), shape, this.patternIndex, this.archOffsetValue, this.thicknessOffset, this.isSymmetric, this.isLockedSetting);
        }
        else {
            setting = new DataEditCenter.EyebrowSetting(this.skuUnit.getSelectedPalette().getSkuGuid(), this.skuUnit.getSelectedPattern().getGuid(), this.skuUnit.getSelectedPalette().getGuid(), colors, intensity, shape);
        }
        if (this.isColorTabSelected()) {
            setting = new DataEditCenter.EyebrowSetting(SkuManager2.NO_SKU.getGuid(), SkuUnit2.PatternSku.NONE.getGuid(), SkuUnit2.SkuItem2.NONE.getGuid(), Collections.emptyList(), -1.0f, -1);
        }
        editCenter.setEyebrowSetting(setting);
    }
    
    private static void savePaletteGuid(final String guid) {
        StatusManager.getInstance().setPaletteGuid(guid);
    }
    
    private static void savePatternGuid(final String guid) {
        StatusManager.getInstance().setPatternGuid(guid);
    }
    
    /**
     * Perfect mode means the SKU unit holds its default SKU.
     */
    private boolean isPerfectMode() {
        return this.skuUnit.isDefaultSku();
    }
    
    /**
     * Original mode means the selected pattern's mode id equals ORIGINAL's; any other id counts as
     * art design.
     */
    private boolean isOriginalMode() {
        return ((YMKPrimitiveData.Pattern)this.skuUnit.getSelectedPattern().getPatternData()).getModeInfo().getModeId() == YMKPrimitiveData.EyebrowMode.ORIGINAL.getId();
    }
    
    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return this.skuPanelListener;
    }
    
    /**
     * With a stored setting, its intensity and shape fill the USER pairs when the pattern is
     * "Eyebrow_general" and the DESIGN pairs otherwise; the other side gets the static defaults.
     * The 3D pair takes the stored values only for a 3D setting. For example, a flat setting on
     * another pattern with intensity 60 stores 60 in PERFECT_DESIGN and SKU_DESIGN, while the USER
     * pairs keep the original defaults. Without a setting, all five keys get defaults.
     */
    private void fillPatternModeValues() {
        final boolean hasSetting = this.getEditData().getEyebrowSetting() != null;
        if (hasSetting) {
            final boolean equals = "Eyebrow_general".equals(this.getEditData().getEyebrowSetting().getPatternGuid());
            final boolean is3d = this.getEditData().getEyebrowSetting().is3d();
            final int intensity = (int)this.getEditData().getEyebrowSetting().getIntensity();
            int shape;
            if (is3d) {
                shape = this.getEditData().getEyebrowSetting().getShape3d();
            }
            else {
                shape = this.getEditData().getEyebrowSetting().getShape();
            }
            final EyebrowModePair userPair = new EyebrowModePair(equals ? intensity : EyebrowsPanel.originalModeId, equals ? shape : EyebrowsPanel.originalModeAltId);
            final EyebrowModePair designPair = new EyebrowModePair(equals ? EyebrowsPanel.artDesignModeId : intensity, equals ? EyebrowsPanel.artDesignModeAltId : shape);
            this.patternModeValues.put(PatternMode.PERFECT_USER, userPair);
            this.patternModeValues.put(PatternMode.PERFECT_DESIGN, designPair);
            this.patternModeValues.put(PatternMode.SKU_USER, userPair);
            this.patternModeValues.put(PatternMode.SKU_DESIGN, designPair);
            final int intensity3d = (!is3d) ? YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity() : intensity;
            int shape3d;
            if (!is3d) {
                shape3d = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape();
            }
            else {
                shape3d = shape;
            }
            final EyebrowModePair threeDPair = new EyebrowModePair(intensity3d, shape3d);
            this.patternModeValues.put(PatternMode.THREE_D, threeDPair);
        }
        else {
            final EyebrowModePair userPair = new EyebrowModePair(EyebrowsPanel.originalModeId, EyebrowsPanel.originalModeAltId);
            final EyebrowModePair designPair = new EyebrowModePair(EyebrowsPanel.artDesignModeId, EyebrowsPanel.artDesignModeAltId);
            this.patternModeValues.put(PatternMode.PERFECT_USER, userPair);
            this.patternModeValues.put(PatternMode.PERFECT_DESIGN, designPair);
            this.patternModeValues.put(PatternMode.SKU_USER, userPair);
            this.patternModeValues.put(PatternMode.SKU_DESIGN, designPair);
            final EyebrowModePair threeDPair = new EyebrowModePair(YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity(), YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dShape());
            this.patternModeValues.put(PatternMode.THREE_D, threeDPair);
        }
    }
    
    /**
     * Only keys already in the map are replaced. A fresh pair is stored each time, so the pairs
     * shared by fillPatternModeValues split apart on their first update.
     */
    private void putPatternModeValues(final PatternMode patternMode, final int intensity, final int shape) {
        if (this.patternModeValues.containsKey(patternMode)) {
            this.patternModeValues.put(patternMode, new EyebrowModePair(intensity, shape));
        }
    }
    
    /**
     * A missing key falls back to PERFECT_DESIGN's pair; the result is null only if the map is
     * empty.
     */
    private EyebrowModePair getPatternModeValues(final PatternMode patternMode) {
        if (this.patternModeValues.containsKey(patternMode)) {
            return this.patternModeValues.get(patternMode);
        }
        return this.patternModeValues.get(PatternMode.PERFECT_DESIGN);
    }
    
    /**
     * Resets the apply event before each user action is applied.
     */
    private static void trackApply() {
        YMKApplyBaseEvent.reset();
    }
    
    /**
     * On close, the view returns to COLOR unless the detail tabs are shown, and then tab
     * visibility is refreshed.
     */
    @Override
    protected void onPanelClosed() {
        super.onPanelClosed();
        Log.debug("EyebrowsPanel", "onFineTunePageClosed");
        if (!this.shouldShowDetailTabs()) {
            this.showTabCategory(TabCategory.COLOR);
        }
        this.updateTabVisibility();
    }
    
    /**
     * COLOR and PATTERN go through the feature tab unit, which indexes tabItems by ordinal; other
     * categories are selected directly.
     */
    private void showTabCategory(final TabCategory tabCategory) {
        switch (tabCategory) {
            case COLOR:
            case PATTERN: {
                this.featureTabUnit.selectTab(this.tabItems.get(tabCategory.ordinal()));
                break;
            }
            default: {
                this.selectTabCategory(tabCategory);
                break;
            }
        }
    }
    
    static {
        // Runs once when the class loads, so these defaults stay fixed afterwards.
        originalModeId = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultIntensity();
        originalModeAltId = YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefaultShape();
        artDesignModeId = YMKPrimitiveData.EyebrowMode.ART_DESIGN.getDefaultIntensity();
        artDesignModeAltId = YMKPrimitiveData.EyebrowMode.ART_DESIGN.getDefaultShape();
        kaiBrowIds = ImmutableSet.of("KAIDEL_20151217_BR_01", "KAIDEL_20151217_BR_02", "KAIDEL_20151217_BR_03", "KAIDEL_20151217_BR_04");
    }
    
    /**
     * first holds the intensity and second the shape.
     */
    public static class EyebrowModePair extends Pair<Integer, Integer>
    {
        public EyebrowModePair(final Integer intensity, final Integer shape) {
            super(intensity, shape);
        }
    }
    
    /**
     * USER or DESIGN follows the pattern's original or art design mode, PERFECT or SKU follows
     * whether the default SKU is held, and THREE_D covers every 3D pattern.
     */
    public enum PatternMode
    {
        PERFECT_USER, 
        PERFECT_DESIGN, 
        SKU_USER, 
        SKU_DESIGN, 
        THREE_D;
    }
    
    private enum KaiPattern
    {
        NONE("none"), 
        YOUTHFUL_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_01"), 
        TAKEN_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_02"), 
        TOP_MODEL_FEMALE("pattern_Eyebrow_KAI_DELUXE_151218_03"), 
        YOUTHFUL_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_01"), 
        TAKEN_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_02"), 
        TOP_MODEL_MALE("pattern_eyebrow_KAI_DELUXE_golden_160203_03");
        
        private final String mId;
        
        private KaiPattern(final String mId) {
            this.mId = mId;
        }
        
        /**
         * Matching ignores case. NONE is never matched by id, and an unknown or null id returns
         * NONE.
         */
        public static KaiPattern fromId(final String s) {
            for (final KaiPattern kaiPattern : values()) {
                if (kaiPattern != KaiPattern.NONE && kaiPattern.mId.equalsIgnoreCase(s)) {
                    return kaiPattern;
                }
            }
            return KaiPattern.NONE;
        }
    }
    
    /**
     * Ordinals double as positions in the category list, as flipper children and, for the first
     * two, as tabItems indexes. textRes is the label resource.
     */
    enum TabCategory
    {
        COLOR(R.string.general_category_color), 
        PATTERN(R.string.general_category_style), 
        ARCH(R.string.eyebrow_category_arch), 
        THICKNESS(R.string.eyebrow_category_thickness), 
        PLACEMENT(R.string.eyebrow_category_placement);
        
        public final int textRes;
        
        private TabCategory(final int textRes) {
            this.textRes = textRes;
        }
    }
}
