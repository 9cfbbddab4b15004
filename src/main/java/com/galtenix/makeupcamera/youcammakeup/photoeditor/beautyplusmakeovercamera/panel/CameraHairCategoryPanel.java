/*
 * Drives a live-camera hair dye panel whose color picker edits either one selected palette or a
 * multi-color SKU set, and isSkuSetSkuSelected picks the branch in almost every method. For a SKU
 * set, edits live in the picker's DataEditCenter and are written back into the set's first pattern
 * metadata and into every entry's palette. For a single palette, colors go through the palette
 * adapter, ColorRecordStore and PanelDataCenter. Both paths end in an ApplyEffectCtrl builder
 * whose setting is saved with PanelDataCenter.saveLiveSetting before it is applied to the camera.
 * colorPickerUnit exists only after onActivityCreated has run initColorPicker.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.YmkDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSet;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetEntry;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.skuset.SkuSetSupportedPattern;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.VenusHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ConsultationFlags;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.palette.adapter.ColorPaletteAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerControl.ColorPickerCallbackBase;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.future.FutureUtils;
import com.pf.common.future.ResultCallback;
import com.pf.common.helper.ActivityHelper;
import com.pf.common.rx.RxActions;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.GsonUtils;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.HairDyeParameter;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class CameraHairCategoryPanel extends CameraHairPanel
{
	/**
	 * Assigned only in initColorPicker, so onSkuIdChanged, onSkuMetadataChanged, onPanelShow2 and
	 * the other methods that dereference it throw if they run before onActivityCreated.
	 */
	private ColorPickerUnit colorPickerUnit;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initColorPicker();
	}

	@Override
	public final View getRootView()
	{
		// Gives null while the fragment has no view, instead of throwing on findViewById.
		return getView() != null ? getView().findViewById(R.id.liveColorContainerView) : null;
	}

	@Override
	protected void onSkuIdChanged(String skuId)
	{
		this.colorPickerUnit.setSkuGuid(skuId);
	}

	private boolean isSkuSetSkuSelected()
	{
		// A SKU set shows up in the SKU list as one pseudo-SKU whose guid is the literal
		// "SKU_SET_SKU_ID". A missing SKU unit or no selection counts as single-palette mode.
		return this.skuUnit != null && this.skuUnit.getSelectedSku() != null && "SKU_SET_SKU_ID".equals(this.skuUnit.getSelectedSku().getSkuGuid());
	}

	private void initColorPicker()
	{
		// The picker calls this callback as the user edits, saves, resets, compares, uploads or
		// closes. As an anonymous class it reads the panel's adapters, seek bars and SKU unit
		// directly.
		this.colorPickerUnit = ColorPickerUnit.create(this, new ColorPickerCallbackBase()
		{
			// Hair dye setting to restore when a comparison ends.
			private AtomicReference<DataEditCenter.EditData2> savedSetting = new AtomicReference<>();

			@Override
			public void onColorsChanged(List<YMKPrimitiveData.ColorValues> makeupColor)
			{
				// In SKU-set mode, color edits reach the camera through onSave and the set's
				// pattern rather than by reapplying the SKU here.
				if (!isSkuSetSkuSelected())
				{
					applyCurrentSku();
				}
			}

			@Override
			public Completable onColorPicked()
			{
				if (isSkuSetSkuSelected())
				{
					return Completable.complete();
				}

				// getSelectedItem() is dereferenced without a check, so single-palette mode needs
				// a selected palette item here. The commit is marked per SKU and palette guid
				// before the colors are saved.
				SkuUnit2.SkuItem2 item = getPaletteAdapter().getSelectedItem().getSkuItem();
				ColorPickerState.getInstance().markCommitted(item.getSkuGuid(), item.getPaletteGuid());

				return buildColorApplyCompletable();
			}

			@Override
			public void onSave()
			{
				if (isSkuSetSkuSelected())
				{
					// The set is marked saved and the picker's hair dye data is applied to the
					// camera at once. The per-entry palette saves run on the background scheduler,
					// and the multi-color adapter refreshes on the main thread only after they
					// finish. updatePatternSetting runs synchronously, so it usually writes the
					// pattern before those saves complete.
					ColorPickerState.getInstance().saveSkuSet(skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId());
					DataEditCenter.EditData2 originalData = colorPickerUnit.getEditData().getHairDyeData();
					if (originalData != null)
					{
						addFuture(applyColorSetting(originalData));
					}

					buildSkuSetApplyCompletable()
							.subscribeOn(AppContext.BACKGROUND_SCHEDULER)
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(RxActions.of(() -> refreshMultiColorAdapter()));

					updatePatternSetting();
				}
				else
				{
					// In single-palette mode a save only writes the live hair dye colors into
					// ColorRecordStore.
					saveHairDyeSetting();
				}
			}

			private void refreshMultiColorAdapter() throws Exception {
				// The multi-color adapter can be null, so it is checked before the refresh.
				if (multiColorAdapter != null) {
					multiColorAdapter.refreshAll();
				}
			}

			@Override
			public void onClose()
			{
				if (isSkuSetSkuSelected())
				{
					if (multiColorAdapter != null) {
						multiColorAdapter.refreshAll();
					}
				}
				else
				{
					// Redraws the palette swatches so they match whatever the picker left
					// committed.
					paletteAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onReset()
			{
				if (isSkuSetSkuSelected())
				{
					// Rebuilds the edit data from the set's first pattern and hands it to the
					// picker before updatePatternSetting and the palette saves. Both of those read
					// colorPickerUnit.getEditData(), so they write the rebuilt values and not the
					// discarded edits.
					skuSetChanged = true ;
					BusySession session = startBusySession();
					DataEditCenter editCenter = buildEditCenter();
					applyEditCenter(editCenter);
					updatePatternSetting();
					ColorPickerState
							.getInstance()
							.clearSkuSet(skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId());

					// The busy session closes in doFinally on success and on error alike. Only on
					// success is the rebuilt hair dye data applied to the camera.
					addDisposable(
							buildSkuSetApplyCompletable()
									.observeOn(AndroidSchedulers.mainThread())
									.doFinally(session::close)
									.subscribe(() -> applyEditCenterColors(editCenter), e -> logSkuSetResetFailed(e))
					);
				}
				else
				{
					// With no ColorRecordStore record, buildEditCenter returns a fresh
					// DataEditCenter. The reset then stops early if there is no hair dye data or
					// no colors, leaving the picker untouched.
					DataEditCenter.EditData2 originalSetting1 = buildEditCenter().getHairDyeData();
					if (originalSetting1 == null)
					{
						return;
					}
					List<YMKPrimitiveData.ColorValues > makeupColors = originalSetting1.getColors();
					if (CollectionUtils.isEmpty(makeupColors))
					{
						return;
					}

					// The picker must hold the restored colors first, because
					// buildColorApplyCompletable copies colorPickerUnit.getColors() into the
					// selected palette item.
					applyPaletteColors(makeupColors);
					BusySession session = startBusySession();

					// The reset is marked before the save starts. On success, onColorsChanged
					// reapplies the current SKU with the restored colors.
					ColorPickerState.getInstance().markReset(originalSetting1.getSkuMetadata().getSkuGuid(), originalSetting1.getPaletteGuid());
					addDisposable(
							buildColorApplyCompletable()
									.observeOn(AndroidSchedulers.mainThread())
									.doFinally(session::close)
									.subscribe(() -> applyColorList(makeupColors), e -> logColorResetFailed(e)));
				}
			}

			private void applyEditCenterColors(DataEditCenter e)
					throws Exception {
				addFuture(applyColorSetting(e.getHairDyeData()));
				if (multiColorAdapter != null) {
					multiColorAdapter.refreshAll();
				}
			}

			private static void logSkuSetResetFailed(Throwable e) throws Exception {
				Log.e("CameraHairCategoryPanel", "[onReset] failed.", e);
			}

			private static void logColorResetFailed(Throwable e) throws Exception {
				Log.e("CameraHairCategoryPanel", "[onReset] failed.", e);
			}

			private void applyColorList(List<YMKPrimitiveData.ColorValues> c) throws Exception {
				onColorsChanged(c);
			}

			@Override
			public void onShowOriginal()
			{
				// Comparison shows the setting rebuilt by buildEditCenter, which is the recorded
				// palette colors or the set's pattern colors. The live data is stashed first so
				// onHideOriginal can put it back.
				DataEditCenter.EditData2 newSetting = buildEditCenter().getHairDyeData();
				if (newSetting != null)
				{
					savedSetting.set(LiveMakeupDataBuilder.getHairDyeData());
					addFuture(applyColorSetting(newSetting));
				}
			}

			@Override
			public void onHideOriginal()
			{
				DataEditCenter.EditData2 old = savedSetting.getAndSet(null);

				if (old != null)
				{
					addFuture(applyColorSetting(old));
				}
			}

			@Override
			public void onStartEditing()
			{
				// Qualified with the outer instance because this call sits inside the anonymous
				// callback.
				CameraHairCategoryPanel.this.startEditView();
			}

			@Override
			public Completable onUpload()
			{
				// Only SKU sets are uploaded; in single-palette mode the returned Completable
				// completes at once.
				if (isSkuSetSkuSelected())
				{
					SkuSet currentSet = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet();
					SkuSet.SkuSetInfo info = currentSet.getInfo();

					// Each emission of the set's entries is turned into one upload request. After
					// the response arrives, the set's stored picker state is cleared.
					return
							skuUnit.getSkuSetUnit()
									.getCurrentSkuSetLocked()
									.getItemsObservable()
									.observeOn(AndroidSchedulers.mainThread())
									.flatMap(entries -> buildSkuSetUploadSingle(currentSet, info, entries))
									.flatMapCompletable(response -> logSkuSetUploadResult(currentSet, response))
							;
				}

				return Completable.complete();
			}

			private SingleSource<? extends BaseResponse2> buildSkuSetUploadSingle(SkuSet currentSet, SkuSet.SkuSetInfo info, Collection<SkuSetEntry> entries) throws Exception {
				// One reference per entry, in iteration order, holding the entry's SKU id and
				// palette guid.
				List<SkuSetResponse.SkuSetRef> refs = new ArrayList();

				for (SkuSetEntry skuSetEntry : entries) {
					refs.add(new SkuSetResponse.SkuSetRef(skuSetEntry.getSkuId(), skuSetEntry.getPaletteGuid()));
				}

				List<SkuSetResponse.SkuSetPattern> patterns = new ArrayList();

				// One pattern record per supported pattern of the current set, carrying its
				// thumbnail, ombre range and line offset as floats, and its last-modified value.
				for (SkuSetSupportedPattern skuSetSupportedPattern : skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getPatterns()) {
					SkuSetSupportedPattern.PatternStyle s = skuSetSupportedPattern.getStyle();
					patterns.add(
							new SkuSetResponse.SkuSetPattern
									(skuSetSupportedPattern.getPatternGuid(),
											s.THUMBNAIL, Float.valueOf(s.OMBRE_RANGE).floatValue(), Float.valueOf(s.OMBRE_LINE_OFFSET).floatValue(), skuSetSupportedPattern.getLastModified()
									)
					);
				}

				SkuSetResponse.SkuSetItem item =
						new SkuSetResponse.SkuSetItem
								(currentSet.getId(),
										currentSet.getGuid(),
										info.NAME,
										info.THUMBNAIL,
										info.SHOPPING_URL,
										currentSet.getVendor(),
										currentSet.getCustomerId(),
										currentSet.getStartTime(),
										currentSet.getEndTime(), refs, patterns);


				// The item is serialized once for this debug line and again for the request body.
				Log.debug("CameraHairCategoryPanel", "Upload sku set: " + GsonUtils.GSON.toJson(item));
				return
						new NetworkCacheRequests.UploadSkuSet
								(GsonUtils.GSON.toJson(item),
										ConsultationFlags.flags.getEnvironment().name()).request();

			}

			private static CompletableSource logSkuSetUploadResult(SkuSet currentSet, BaseResponse2 r) throws Exception {
				// The status is only logged. The set's picker state is cleared whatever the status
				// is.
				Log.debug("CameraHairCategoryPanel", "Upload sku set: " + r.getStatus());
				ColorPickerState
						.getInstance()
						.clearSkuSet(currentSet.getId());
				return Completable.complete();
			}

			// Writes the picker colors into the selected palette item and refreshes that row. It
			// then moves the color seek bar to the intensity of the picker's selected color and
			// caches the palette before saving it. Example: intensities 40 and 70 with selected
			// index 1 set the bar to 70.
			Completable buildColorApplyCompletable()
			{
				if (paletteAdapter.hasSelectedItem())
				{
					paletteAdapter.getSelectedItem().setColors(colorPickerUnit.getColors());
					paletteAdapter.refreshItem(paletteAdapter.getSelectedPosition());
				}
				colorSeekBar.setProgress(colorPickerUnit.getColors().get(colorPickerUnit.getSelectedIndex()).getIntensity());
				YMKPrimitiveData.PrimitiveColorPalette palette = paletteAdapter.getSelectedItem().getSkuItem().getPalette();
				VenusHelper.getInstance().cachePalette(palette);
				return PanelDataCenter.savePaletteColors(getPaletteAdapter().getSelectedItem().getSkuItem().getPalette(), null, ApplyEffectManager.getInstance().getEffectSettings(), getBeautyMode());
			}

			Completable buildSkuSetApplyCompletable()
			{
				// Outside SKU-set mode there is nothing to save, so the Completable completes at
				// once.
				if (isSkuSetSkuSelected())
				{
					return
							skuUnit
									.getSkuSetUnit()
									.getCurrentSkuSetLocked()
									.getItemsObservable()
									.flatMapCompletable(collection -> buildPatternApplyCompletable(collection))
							;
				}

				return Completable.complete();
			}

			// Every entry's palette is overwritten with the same hair dye colors from the picker,
			// but only when the picker has a non-empty list. Completable.merge runs the saves
			// together and fails as soon as any one fails.
			private CompletableSource buildPatternApplyCompletable(Collection<SkuSetEntry> collection) throws Exception {
				List<CompletableSource> completableList = new ArrayList();
				for (SkuSetEntry skuSetEntry : collection) {
					YMKPrimitiveData.PrimitiveColorPalette palette = PanelDataCenter.getColorPalette(skuSetEntry.getPaletteGuid());
					DataEditCenter.EditData2 setting = colorPickerUnit.getEditData().getHairDyeData();
					if (!(setting == null || CollectionUtils.isEmpty(setting.getColors()))) {
						palette.setColors(setting.getColors());
					}
					completableList.add(PanelDataCenter.savePaletteColors(palette, null, null, getBeautyMode()));
				}
				return Completable.merge(completableList);
			}

			// SKU-set branch: returns the picker's edit data with its hair dye data replaced by a
			// fresh EditData2 built from the set's first pattern. With no pattern the picker data
			// comes back unchanged. The overall color and shine intensities come from the two seek
			// bars.
			DataEditCenter buildEditCenter()
			{
				if (isSkuSetSkuSelected())
				{
					DataEditCenter currentMakeupData = colorPickerUnit.getEditData();
					int finalColorIntensity = colorSeekBar.getProgress();
					int finalShineIntensity = shineSeekBar.getProgress();
					SkuSetUnit.SkuSetHolder currentSkuSet = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();
					SkuSetSupportedPattern currentPattern = currentSkuSet.getFirstPattern();
					if (currentPattern != null) {
						List<YMKPrimitiveData.ColorValues> colorValueList = SkuSetUnit.getPaletteColors(currentPattern);
						SkuMetadata skuMetadata = SkuSetUnit.getSkuMetadata(currentSkuSet);
						List<String> paletteGuids = SkuSetUnit.SkuSetHolder.getPaletteGuids(currentPattern);
						String activatedPattern = currentPattern.getPatternGuid();

						// Missing ombre values default to "0", which parses to 0.0f. A non-numeric
						// string makes Float.valueOf throw NumberFormatException.
						String ombreRange = (String) currentPattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
						if (ombreRange == null) {
							ombreRange = "0";
						}
						float fOmbreRangeValue = Float.valueOf(ombreRange);

						String ombreLineOffset = (String) currentPattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
						if (ombreLineOffset == null) {
							ombreLineOffset = "0";
						}
						final float fOmbreLineOffsetValue = Float.valueOf(ombreLineOffset).floatValue();
						DataEditCenter.ColorEditData newColorEditData = new DataEditCenter.ColorEditData(skuMetadata, activatedPattern, "", null, colorValueList, finalColorIntensity);
						newColorEditData.setSkuSetId(currentSkuSet.getSkuSet().getId());
						DataEditCenter.EditData2 paletteEdit = new DataEditCenter.EditData2(newColorEditData, finalShineIntensity);

						paletteEdit.setOmbreRange(fOmbreRangeValue);
						paletteEdit.setOmbreLineOffset(fOmbreLineOffsetValue);
						paletteEdit.setPaletteGuids(paletteGuids);
						// Two lists parallel to colorValueList, which updatePatternSetting indexes
						// alongside the palette guids. Example: colors (intensity 60, shine 20)
						// and (80, 30) give [60, 80] and [20, 30].
						paletteEdit.setColorIntensities(FluentIterable.from(colorValueList).transform(c
								-> colorValue2ColorIntensity(c)).toList());
						paletteEdit.setShineIntensities(FluentIterable.from(colorValueList).transform(c
								-> colorValue2ShineIntensity(c)).toList());

						currentMakeupData.setHairDyeData(paletteEdit);
					}
					return currentMakeupData;
				}

				// Single-palette branch: with no ColorRecordStore record for the selected palette,
				// it returns an empty DataEditCenter. Otherwise it starts from the live data
				// center and fills missing hair dye data from LiveMakeupDataBuilder.
				YMKPrimitiveData.PrimitiveColorPalette palette = getPaletteAdapter().getSelectedItem().getSkuItem().getPalette();

				ColorRecordStore.ColorRecord colorRecord =
						ColorRecordStore
								.getInstance()
								.findRecord(palette.getGuid(), "");
				if (colorRecord == null)
				{
					return new DataEditCenter();
				}

				DataEditCenter finalCenter = LiveMakeupDataBuilder.getDataEditCenter();

				finalCenter.setHairDyeData(finalCenter.getHairDyeData() != null ? finalCenter.getHairDyeData() : LiveMakeupDataBuilder.getHairDyeData());

				List<YMKPrimitiveData.ColorValues> colorValues = colorRecord.getColors();
				if (!CollectionUtils.isEmpty(colorValues) && finalCenter.getHairDyeData() != null)
				{
					DataEditCenter.EditData2 hairDyeSettings = finalCenter.getHairDyeData();
					hairDyeSettings.setColors(colorValues);
					// The overall intensity is the first recorded color's intensity. Example:
					// recorded intensities [55, 70] give 55.
					hairDyeSettings.setIntensity(colorValues.get(0).getIntensity());
					finalCenter.setHairDyeData(hairDyeSettings);
				}

				return finalCenter;
			}

			private static Integer colorValue2ColorIntensity(YMKPrimitiveData.ColorValues colorValue) {
				return colorValue.getIntensity();
			}

			private static Integer colorValue2ShineIntensity(YMKPrimitiveData.ColorValues colorValue) {
				return colorValue.getShineIntensity();
			}

			// Writes a record only when none exists for the live palette with the DEFAULT pattern,
			// so an existing DEFAULT record is never replaced here. The source is the palette's
			// other record if its color count matches the live colors, otherwise the live colors.
			// Either way, each saved color takes the live overall intensity.
			void saveHairDyeSetting()
			{
				DataEditCenter.EditData2 hairDyeSetting = LiveMakeupDataBuilder.getHairDyeData();
				if (hairDyeSetting == null)
				{
					Log.warn("CameraHairCategoryPanel", "hairDyeSetting is null.", new Throwable("hairDyeSetting is null"));
					return ;
				}
				if (!ColorRecordStore.getInstance().hasRecord(hairDyeSetting.getPaletteGuid(), YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid(), ""))
				{
					ColorRecordStore.ColorRecord colorRecord = ColorRecordStore.getInstance().findRecord(hairDyeSetting.getPaletteGuid(), "");
					ImmutableList.Builder<YMKPrimitiveData.ColorValues> builder = ImmutableList.builder();

					List<YMKPrimitiveData.ColorValues> colorValues;
					// Example: live intensity 65 and a 2-color record against 2 live colors save
					// the record's colors at 65. With 3 live colors, the 3 live colors are saved
					// at 65 instead.
					if (colorRecord == null || colorRecord.getColors().size() != hairDyeSetting.getColors().size())
					{
						colorValues = hairDyeSetting.getColors();
					}
					else
					{
						colorValues = colorRecord.getColors();
					}

					for (int i = 0; i < colorValues.size(); i++)
					{
						YMKPrimitiveData.ColorValues makeupColor = new YMKPrimitiveData.ColorValues(colorValues.get(i));
						makeupColor.setIntensity(((int) hairDyeSetting.getIntensity()));
						builder.add(makeupColor);
					}
					ColorRecordStore.ColorRecord record
							= new ColorRecordStore.ColorRecord.
							ColorRecordBuilder().setBeautyMode(getBeautyMode()).setPaletteGuid(hairDyeSetting.getPaletteGuid())
							.setPatternGuid(YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid())
							.setColors(builder.build()).build();
					ColorRecordStore.getInstance().save(record);
				}
			}

			// Rewrites the COLOR_REFERENCES metadata of the set's first pattern from the picker's
			// hair dye data. It needs that data, a set other than EMPTY, a first pattern and a
			// non-empty reference list already stored in that pattern.
			private void updatePatternSetting()
			{
				if (isSkuSetSkuSelected())
				{
					SkuSetUnit.SkuSetHolder currentSkuSetItem = skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();
					DataEditCenter.EditData2 newEditData = colorPickerUnit.getEditData().getHairDyeData();

					if (!(newEditData == null || currentSkuSetItem == SkuSetUnit.SkuSetHolder.EMPTY))
					{
						List<Map<SkuSetSupportedPattern.ColorReferenceKeys, String>> affiliatedPaletteSetting = new ArrayList();

						SkuSetSupportedPattern currentPattern = currentSkuSetItem.getFirstPattern();
						if (currentPattern != null) {
							String existingColorReferencesJson = (String) currentPattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.COLOR_REFERENCES);
							List<SkuSetSupportedPattern.ColorReference> references = (List) GsonUtils.GSON.
									fromJson(existingColorReferencesJson, new TypeToken<ArrayList<SkuSetSupportedPattern.ColorReference>>() {}.getType());

							if (!CollectionUtils.isEmpty(references)) {
								int i = 0;
								// Index i walks the palette guids, so the stored references and
								// both intensity lists need at least as many entries, or get(i)
								// throws. Example: guids [A, B], reference indices [0, 1],
								// intensities [60, 80] and shine [20, 30] give {A,0,60,20} and
								// {B,1,80,30}.
								while (i < newEditData.getPaletteGuids().size()) {
									String guid = (String) newEditData.getPaletteGuids().get(i);
									Map<SkuSetSupportedPattern.ColorReferenceKeys, String> reference = new EnumMap(SkuSetSupportedPattern.ColorReferenceKeys.class);
									reference.put(SkuSetSupportedPattern.ColorReferenceKeys.palette_guid, guid);
									reference.put(SkuSetSupportedPattern.ColorReferenceKeys.palette_color_index, String.valueOf(((SkuSetSupportedPattern.ColorReference) references.get(i)).paletteColorIndex));
									reference.put(SkuSetSupportedPattern.ColorReferenceKeys.color_intensity, String.valueOf(newEditData.getColorIntensities().get(i)));
									reference.put(SkuSetSupportedPattern.ColorReferenceKeys.shine_intensity, String.valueOf(newEditData.getShineIntensities().get(i)));

									affiliatedPaletteSetting.add(reference);
									i++;
								}

								SkuSetSupportedPattern updatePattern =
										new SkuSetSupportedPattern.Builder(currentSkuSetItem.getSkuSet().getId())
												.setPatternGuid(currentPattern.getPatternGuid())
												.setMetadata
														(PanelDataCenter.SkuSetPatterns.buildMetadata(currentPattern, String.valueOf(newEditData.getOmbreLineOffset()),
																String.valueOf(newEditData.getOmbreRange()), GsonUtils.GSON.toJson(affiliatedPaletteSetting, ArrayList.class)))
												.build();

								// The holder keeps only the updated pattern. It is persisted
								// asynchronously, and only success is logged.
								currentSkuSetItem.setPatterns(Collections.singletonList(updatePattern));

								PanelDataCenter.SkuSetPatterns.update(updatePattern).subscribe(RxActions.of(() -> logPatternUpdate()));
							}
						}
					}
				}
			}

			private static void logPatternUpdate() throws Exception {
				Log.debug("CameraHairCategoryPanel", "updateSkuSetSupportedPattern success.");
			}

			// Null colors apply the default effect and return an already-failed future. Otherwise
			// the hair dye parameters are built from the palette guids, colors, ombre values and
			// that palette's hair-type blend flag. The live setting is saved before the camera
			// applies it.
			private ListenableFuture<ApplyEffectCtrl.ApplyResult> applyColorSetting(DataEditCenter.EditData2 newSetting)
			{
				List<YMKPrimitiveData.ColorValues> makeupColors = newSetting.getColors();
				if (makeupColors == null)
				{
					applyDefaultEffect();
					return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
				}

				HairDyeParameter.Builder paramsBuilder = new HairDyeParameter.Builder();
				paramsBuilder
						.setColorSettings(HairDyeParameter.createColorSettings(newSetting.getPaletteGuids(), makeupColors))
						.setLineOffset(newSetting.getOmbreLineOffset())
						.setOmbreRange(newSetting.getOmbreRange())
						.setHairTypeBlend(ApplyEffectManager.getInstance().isHairTypeBlend(newSetting.getPaletteGuid()));
				// Keeps the picker in step with the applied colors; in SKU-set mode this call does
				// nothing.
				applyPaletteColors(makeupColors);
				ApplyEffectCtrl.ApplyEffectBuilder builder =
						camera
								.getApplyEffectCtrl()
								.newBuilder()
								.setBeautyMode(getBeautyMode())
								.setPaletteGuid(newSetting.getPaletteGuid())
								.setPatternGuid(newSetting.getPatternGuid())
								.setColors(makeupColors)
								.setSkuSetGuid(isSkuSetSkuSelected() ? skuUnit.getSkuSetUnit().getCurrentSkuSetLocked().getSkuSet().getId() : "")
								.setEffectSetting(paramsBuilder.build())
								.setApplyMode(effectStatus.getApplyMode());

				PanelDataCenter.saveLiveSetting(getBeautyMode(), builder.toSetting(0));

				ApplyEffectCtrl.ApplyResult result = builder.build();
				return camera.getApplyEffectCtrl().apply(result);
			}
		});

		this.colorPickerUnit.init();
		// Passed in shine-then-color order after init() has set up the picker.
		this.colorPickerUnit.setSeekBars(new SeekBarUnit[]{this.shineSeekBar, this.colorSeekBar});

		// Compact layout removes only the bottom margin of the menu container and keeps the other
		// three margins.
		if (ConsultationFlags.flags.isCompactLayout())
		{
			View slider = findView(R.id.liveCamMenuContainer);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.getLayoutParams();
			lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, 0);

			slider.setLayoutParams(lp);
		}
	}

	@Override
	void onSkuMetadataChanged(SkuMetadata skuMetadata)
	{
		this.colorPickerUnit.setSkuGuid(skuMetadata.getSkuGuid());
	}

	@Override
	protected void onPanelShow2()
	{
		// The picker stays disabled when the panel appears, until applyPaletteColors or
		// applyEditCenter supplies colors and enables it.
		this.colorPickerUnit.setEnabled(false);
	}

	@Override
	protected void onPanelHide2()
	{
		// On hide the picker is reloaded: SKU-set mode uses the live hair dye data. Consultation
		// mode and normal mode build edit data from the SKU unit and palette adapter.
		if (isSkuSetSkuSelected()) {
			DataEditCenter hairDyeMakeupData = LiveMakeupDataBuilder.getDataEditCenter();
			hairDyeMakeupData.setHairDyeData(LiveMakeupDataBuilder.getHairDyeData());
			applyEditCenter(hairDyeMakeupData);
		} else if (ConsultationFlags.flags.isConsultationMode()) {
			applyEditCenter(createConsultationEditData(this.skuUnit, getBeautyMode(), this.paletteAdapter));
		} else {
			applyEditCenter(createEditData(this.skuUnit, getBeautyMode(), this.paletteAdapter));
		}
	}

	@Override
	protected ListenableFuture<ApplyEffectCtrl.ApplyResult> hideCloseButton()
	{
		// Empty guids and an empty SKU set id are the defaults sent to the camera when a branch
		// does not set them.
		String paletteGuid = "";
		String patternGuid = "";
		String skuSetId = "";
		List<YMKPrimitiveData.ColorValues> finalColors = new ArrayList<>();
		List<String> affiliatedPalette = new ArrayList();
		HairDyeParameter.Builder paramsBuilder = new HairDyeParameter.Builder();

		boolean isSkuSetSkuSelected = isSkuSetSkuSelected();
		SkuSetUnit.SkuSetHolder currentSkuSetItem = null;
		if (isSkuSetSkuSelected)
		{
			currentSkuSetItem = this.skuUnit.getSkuSetUnit().getCurrentSkuSetLocked();
			skuSetId = currentSkuSetItem.getSkuSet().getId();

			SkuSetUnit.SkuSetHolder emptySkuSet = SkuSetUnit.SkuSetHolder.EMPTY;
			// Both ombre values stay 0 when the set is EMPTY or has no first pattern.
			float finalFirstParam = 0.0f;
			float finalSecondParam = 0.0f;

			if (currentSkuSetItem != emptySkuSet)
			{
				SkuSetSupportedPattern currentPattern = currentSkuSetItem.getFirstPattern();
				finalColors.addAll(SkuSetUnit.getPaletteColors(currentPattern));
				affiliatedPalette = SkuSetUnit.SkuSetHolder.getPaletteGuids(currentPattern);

				if (currentPattern != null)
				{
					patternGuid = currentPattern.getPatternGuid();

					String ombreRange = (String) currentPattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_RANGE);
					if (ombreRange == null) {
						ombreRange = "0";
					}
					finalFirstParam = Float.valueOf(ombreRange);

					String ombreLineOffset = (String) currentPattern.getMetadata().get(SkuSetSupportedPattern.MetadataKeys.OMBRE_LINE_OFFSET);
					if (ombreLineOffset == null) {
						ombreLineOffset = "0";
					}
					finalSecondParam = Float.valueOf(ombreLineOffset).floatValue();
				}
			}

			paramsBuilder
					.setColorSettings(HairDyeParameter.createColorSettings(affiliatedPalette, finalColors))
					.setLineOffset(finalSecondParam)
					.setOmbreRange(finalFirstParam);

		} else {

			// A selected position of -1 means no palette is chosen, so the default effect is
			// applied and an already-failed future is returned.
			if ((this.paletteAdapter == null || this.paletteAdapter.getSelectedPosition() == -1))
			{
				Log.e("CameraHairCategoryPanel", "[applyEffect] - " + (this.paletteAdapter == null ? "palette adapter is null" : "palette adapter position is invalid (-1)"));
				applyDefaultEffect();
				return Futures.immediateFailedFuture(new IllegalArgumentException("invalid activated position"));
			}

			paletteGuid = this.paletteAdapter.getSelectedItem().getGuid();
			SkuUnit2.SkuItem2 skuItem = this.paletteAdapter.getSelectedItem().getSkuItem();

			// Two-color palettes are applied as a pattern found by the palette guid. The pattern
			// palette's comma-separated color indices are parsed, so "0, 1" becomes [0, 1], and a
			// non-integer entry throws NumberFormatException.
			if (skuItem.getPalette().getColorCount() == 2)
			{
				finalColors.addAll(skuItem.getColors());
				YMKPrimitiveData.PrimitivePattern pattern = PanelDataCenter.findPattern(paletteGuid);
				List<Integer> colorIndices = skuItem.getColorIndices();
				YmkDatabase.PatternPaletteInfo.PatternPalette patternPalette = PanelDataCenter.getPatternPalette(pattern.getGuid(), skuItem.getPaletteGuid());
				List<Integer> affiliatedPaletteIndices = new ArrayList();
				String[] affiliatedPaletteItems = patternPalette.getColorIndices().split(",");
				for (String valueOf : affiliatedPaletteItems)
				{
					affiliatedPaletteIndices.add(Integer.valueOf(Integer.parseInt(valueOf.trim())));
				}
				float colorIntensity = pattern.getOmbreRange();
				float shineIntensity = pattern.getOmbreLineOffset();
				// -1 marks an unset ombre value, and then the builder's own default is kept.
				if (-1.0F != colorIntensity)
				{
					paramsBuilder.setOmbreRange(colorIntensity);
				}
				if (-1.0F != shineIntensity)
				{
					paramsBuilder.setLineOffset(shineIntensity);
				}
				paramsBuilder.setColorSettings(HairDyeParameter.createPatternColorSettings(Collections.singletonList(paletteGuid), colorIndices, affiliatedPaletteIndices));
				paramsBuilder.setHairTypeBlend(ApplyEffectManager.getInstance().isHairTypeBlend(paletteGuid));
				patternGuid = pattern.getGuid();
			}
			else
			{
				// A single-color palette uses one picked color with its intensity and shine
				// overridden by the two seek bars. A null pick applies the default effect and
				// returns a failed future.
				YMKPrimitiveData.ColorValues item = pickPrimitiveData(this.skuUnit, getBeautyMode(), this.paletteAdapter);
				if (item == null)
				{
					applyDefaultEffect();
					return Futures.immediateFailedFuture(new IllegalArgumentException("makeupColor == null"));
				}
				item.setIntensity(this.colorSeekBar.getProgress());
				item.setShineIntensity(this.shineSeekBar.getProgress());
				finalColors.add(item);
				paramsBuilder.setColorSettings(HairDyeParameter.createColorSettings(Collections.singletonList(paletteGuid), finalColors));
			}
		}
		ApplyEffectCtrl.ApplyEffectBuilder builder =
				this.camera
						.getApplyEffectCtrl()
						.newBuilder()
						.setBeautyMode(getBeautyMode())
						.setPaletteGuid(paletteGuid)
						.setPatternGuid(patternGuid)
						.setSkuSetGuid(skuSetId)
						.setColors(finalColors)
						.setEffectSetting(paramsBuilder.build())
						.setApplyMode(effectStatus.getApplyMode());

		// Both branches save the same live setting. When a set is selected, its SkuMetadata is
		// also stored for the beauty mode.
		if (currentSkuSetItem != null) {
			SkuMetadata finalSkuMetadata = SkuSetUnit.getSkuMetadata(currentSkuSetItem);
			PanelDataCenter.saveLiveSetting(getBeautyMode(), builder.toSetting(0));
			LiveMakeupDataBuilder.putSku(getBeautyMode(), finalSkuMetadata);
		} else {
			PanelDataCenter.saveLiveSetting(getBeautyMode(), builder.toSetting(0));
		}

		ApplyEffectCtrl.ApplyResult result = builder.build();

		ListenableFuture<ApplyEffectCtrl.ApplyResult> future = this.camera.getApplyEffectCtrl().apply(result);

		// Runs on the main thread after the apply future finishes. SKU-set mode reloads the picker
		// from live data; otherwise the picker takes the applied colors only while hidden, so an
		// open picker keeps its current colors.
		FutureUtils.addCallback(future, new ResultCallback<ApplyEffectCtrl.ApplyResult>()
		{
			@Override
			public void onComplete()
			{
				if (isSkuSetSkuSelected())
				{
					DataEditCenter hairDyeMakeupData = LiveMakeupDataBuilder.getDataEditCenter();
					hairDyeMakeupData.setHairDyeData(LiveMakeupDataBuilder.getHairDyeData());
					applyEditCenter(hairDyeMakeupData);
				}
				else if (!colorPickerUnit.isVisible())
				{
					applyPaletteColors(finalColors);
				}
			}
		}
				, CallingThread.MAIN);

		return future;
	}

	/**
	 * SKU-set mode leaves the picker alone. Otherwise a null or empty list disables the picker,
	 * and any colors are loaded into it and enable it.
	 */
	private void applyPaletteColors(List<YMKPrimitiveData.ColorValues> colorValues)
	{
		if (!isSkuSetSkuSelected())
		{
			if (!CollectionUtils.isEmpty(colorValues))
			{
				this.colorPickerUnit.setColors(colorValues);
				this.colorPickerUnit.setEnabled(true);
			}
			else
			{
				this.colorPickerUnit.setEnabled(false);
			}
		}
	}

	/**
	 * Used only in SKU-set mode. The picker is enabled only when there are hair dye palette guids
	 * and the multi-color adapter exists with a selection other than NONE.
	 */
	private void applyEditCenter(DataEditCenter editData)
	{
		if (isSkuSetSkuSelected())
		{
			this.colorPickerUnit.setDataEditCenter(editData);
			this.colorPickerUnit.setEnabled(
					editData.getHairDyeData() != null
					&& !CollectionUtils.isEmpty(editData.getHairDyeData().getPaletteGuids())
					&& this.multiColorAdapter != null
					&& !ColorPaletteAdapter.Item.NONE.equals(this.multiColorAdapter.getSelectedItem()));
		}
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.panel_unit_live_2gridview_camera_hair_category;
	}
}
