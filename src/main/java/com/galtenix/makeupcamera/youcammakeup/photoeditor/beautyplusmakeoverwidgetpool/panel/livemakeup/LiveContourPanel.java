/*
 * Runs a live face contour panel. Contour SKUs read from the database fill a palette list, and the
 * chosen palette feeds a pattern list. The chosen palette and pattern become a FaceContourSetting
 * that is applied to the camera. onCreateView must run before onActivityCreated, because the
 * adapters are wired into the rootView it inflates. Palette taps query pattern names and select
 * the first one; both that step and pattern taps call refreshContourPreview. refreshContourPreview
 * fetches palette colors, builds the setting, updates two seek bars, stores the setting in
 * ApplyEffectManager and applies it. The stored FACE_CONTOUR setting is shared state: it restores
 * the selections at start and supplies the untouched region and the intensity when a new setting
 * is built.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.FlingGestureListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraFaceContourPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.ItemHolderBase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour.FaceContourPanel;
import com.pf.common.utility.Log;
import com.pf.common.utility.CollectionUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.makeupcam.camera.FaceContourSetting;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LiveContourPanel extends BaseLiveMakeupPanel {

    /**
     * Set only in onCreateView; onActivityCreated and getRootView read it, so they rely on
     * inflation having happened first.
     */
    private View rootView;
    private RecyclerView paletteRecyclerView;
    private RecyclerView patternRecyclerView;
    private ContourPaletteAdapter paletteAdapter;
    private ContourPatternAdapter patternAdapter;
    /**
     * seekBarUnit carries highlight intensity and eyelashesUnit carries contour intensity. Both
     * are created in initSeekBars, which must run before any updateSeekBarProgress call
     * dereferences them.
     */
    private SeekBarUnit seekBarUnit;
    private SeekBarUnit eyelashesUnit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.panel_camera_livemakeup_contour, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        paletteRecyclerView = (RecyclerView) rootView.findViewById(R.id.cameraContourPaletteRecyclerView);
        patternRecyclerView = (RecyclerView) rootView.findViewById(R.id.cameraContourPatternRecyclerView);
        paletteAdapter = new ContourPaletteAdapter(getActivity());
        patternAdapter = new ContourPatternAdapter(this, patternRecyclerView);

        // A tap on a palette item selects it, then looks up the pattern names of that item's
        // palette guid. The result is delivered on the main thread because it updates adapters,
        // and the subscription is registered through addDisposable.
        paletteAdapter.setOnTriggerListener(ContourPaletteAdapter.ViewType.PALETTE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {

                paletteAdapter.setSelectedPosition(holder.getItemPosition());
                final SkuUnit2.SkuItem2 skuItem = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem();

                addDisposable(io.reactivex.Single.fromCallable(() -> PanelDataCenter.queryPatterns(skuItem.getPaletteGuid(), "", null, null).getNames())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<String>>() {
                            @Override
                            public void accept(List<String> patternIds) throws Exception {
                                applyPatternSkus(skuItem, patternIds);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                logPatternError(throwable);
                            }
                        }));

                return false;
            }

            // Wraps each pattern name with PERFECT_SKU and the panel's beauty mode, then selects
            // position 0 and previews it, so choosing a palette shows an effect at once. For
            // example, names [p1, p2] give two pattern items with p1 selected.
            private void applyPatternSkus(SkuUnit2.SkuItem2 skuItem, List patternIds) throws Exception {
                Collection<SkuUnit2.PatternSku> patternSkuList = new ArrayList<SkuUnit2.PatternSku>();

                for (String patternId : (List<String>) patternIds) {
                    patternSkuList.add(new SkuUnit2.PatternSku(SkuManager2.PERFECT_SKU, patternId, getBeautyMode()));
                }
                patternAdapter.setPatterns(patternSkuList);
                patternAdapter.setSelectedPosition(0);
                refreshContourPreview();
            }

            private void logPatternError(Throwable throwable) throws Exception {
                Log.e("ContourEffectPanel", "getPatternIdsSingle " + throwable);
            }

        });

        // The none item empties the pattern list and stores a null setting for FACE_CONTOUR. It
        // then applies a result built for the beauty mode with no contour settings added.
        paletteAdapter.setOnTriggerListener(ContourPaletteAdapter.ViewType.NONE.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                paletteAdapter.setSelectedPosition(holder.getItemPosition());
                patternAdapter.setPatterns(Collections.<SkuUnit2.PatternSku>emptyList());
                ApplyEffectManager.getInstance().putSetting(getBeautyMode(), (Object)null);
                ApplyEffectCtrl.ApplyResult applyResult = applyEffectCtrl
                        .newBuilder(getBeautyMode())
                        .build();
                camera.getApplyEffectCtrl().apply(applyResult);
                return false;
            }
        });

        // A pattern tap keeps the current palette and rebuilds the preview with the newly selected
        // pattern.
        patternAdapter.setOnTriggerListener(ContourPatternAdapter.ViewType.PATTERN.ordinal(), new ItemHolderBase.DeleteListener() {
            @Override
            public boolean onTrigger(ItemHolderBase.BaseViewHolder holder) {
                patternAdapter.setSelectedPosition(holder.getItemPosition());
                refreshContourPreview();
                return false;
            }
        });

        paletteRecyclerView.setAdapter(paletteAdapter);
        patternRecyclerView.setAdapter(patternAdapter);

        // Checks each SKU guid of the contour feature type for validity at the current time and
        // for a CONTOUR or HIGHLIGHT_CONTOUR subtype. Each palette id of a SKU that passes becomes
        // its own palette item, so a SKU with two palettes adds two consecutive items.
        List<String> nonRecommendSkuIds = new ArrayList<>(SkuDao.getSkuGuids(AppContext.getReadableDatabase(), getBeautyMode().getFeatureType().toString()));
        Collection<SkuUnit2.SkuItem2> skuItems = new ArrayList<SkuUnit2.SkuItem2>();
        for (String nonRecommendSkuId : nonRecommendSkuIds) {
            SkuMetadata sku = SkuDao.getValidSku(AppContext.getReadableDatabase(), nonRecommendSkuId, System.currentTimeMillis(), null);
            // A missing or invalid SKU, or one with a non-matching subtype, maps to an empty list,
            // so the loop below adds nothing for it.
            List<String> cProducts = sku == null || !SkuManager2.hasMatchingSubType(sku, Arrays.asList(getItemSubType(), ItemSubType.HIGHLIGHT_CONTOUR)) ? Collections.<String>emptyList()
                    : PanelDataCenter.getPaletteIds(nonRecommendSkuId, Collections.<ItemSubType>emptyList());
            if (!CollectionUtils.isEmpty(cProducts)) {
                for (String product : cProducts) {
                    skuItems.add(new SkuUnit2.SkuItem2(SkuUnit2.PatternSku.ROOT, new SkuUnit2.PatternSku(sku, nonRecommendSkuId, getBeautyMode()), sku,
                            sku.getType(), product, "", null, PanelDataCenter.getColors(PanelDataCenter.getPalette(product))));
                }
            }
        }
        paletteAdapter.updateItems(skuItems);
        // Seek bars must exist before the restore step below, because updateSeekBarProgress sets
        // their progress and visibility.
        initSeekBars();
        FaceContourSetting contourSetting = (FaceContourSetting) ApplyEffectManager.getInstance().getSetting(BeautyMode.FACE_CONTOUR);
        updatePaletteSelection(skuItems, contourSetting);

        // Restores only when a real palette item was matched (position 1 or more; 0 is the none
        // item and -1 means no match) and a setting is stored. The region matching the panel
        // subtype supplies the seek bar values and the palette id used for the pattern query.
        if (paletteAdapter.getSelectedPosition() > 0 && contourSetting != null) {
            final FaceContourSetting.Region subSetting;
            if (this.getItemSubType() == ItemSubType.HIGHLIGHT) {
                subSetting = contourSetting.getHighlight();

            } else {
                subSetting = contourSetting.getContour();
            }
            updateSeekBarProgress(subSetting.getColors(), contourSetting);
            addDisposable(io.reactivex.Single.fromCallable(() -> PanelDataCenter.queryPatterns(subSetting.getPaletteId(), "", null, null).getNames())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<String>>() {
                        @Override
                        public void accept(List<String> patternIds) throws Exception {
                            applyPatternList(subSetting, patternIds);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            logPatternError(throwable);
                        }
                    }));
        }
        this.updateCameraLiveState(true);

    }

    /**
     * Selects the pattern whose id equals the stored one instead of the first. indexOf returns -1
     * when it is absent, which equals RecyclerView.NO_POSITION, so then no pattern is selected. No
     * preview refresh is triggered here.
     */
    private void applyPatternList(FaceContourSetting.Region subSetting, List patternIds) throws Exception {
        Collection<SkuUnit2.PatternSku> patternSkuList = new ArrayList<SkuUnit2.PatternSku>();

        for (String product : (List<String>) patternIds) {
            patternSkuList.add(new SkuUnit2.PatternSku(SkuManager2.PERFECT_SKU, product, getBeautyMode()));
        }
        patternAdapter.setPatterns(patternSkuList);
        int patternSelection  = patternIds.indexOf(subSetting.getPatternId());
        patternAdapter.setSelectedPosition(patternSelection);
    }

    private void logPatternError(Throwable throwable) throws Exception {
        Log.e("ContourEffectPanel", "getPatternIdsSingle " + throwable);
    }

    /**
     * Picks the palette position from the stored setting. Nothing stored selects the none item
     * (0), and two regions sharing a palette id select that palette. A single-color region counts
     * only when its kind matches the panel subtype; anything else leaves no selection
     * (NO_POSITION).
     */
    private void updatePaletteSelection(Iterable<SkuUnit2.SkuItem2> paletteSkuItems, FaceContourSetting contourSetting) {
        if (contourSetting == null || (contourSetting.getHighlight() == null && contourSetting.getContour() == null)) {
            paletteAdapter.setSelectedPosition(0);
        } else {
            FaceContourSetting.Region highlight = contourSetting.getHighlight();
            FaceContourSetting.Region contour = contourSetting.getContour();
            if (highlight != null && contour != null && highlight.getPaletteId().equals( contour.getPaletteId())) {
                //highlight & contour belong to the same sku.
                paletteAdapter.setSelectedPosition(indexOfSku(paletteSkuItems, highlight.getPaletteId()));
            } else if (highlight != null && highlight.getColors().size() == 1 && getItemSubType() == ItemSubType.HIGHLIGHT) {
                paletteAdapter.setSelectedPosition(indexOfSku(paletteSkuItems, highlight.getPaletteId()));
            } else if (contour != null && contour.getColors().size() == 1 && getItemSubType() == ItemSubType.CONTOUR) {
                paletteAdapter.setSelectedPosition(indexOfSku(paletteSkuItems, contour.getPaletteId()));
            } else {
                paletteAdapter.setSelectedPosition(RecyclerView.NO_POSITION);
            }
        }
    }

    // palette positions start at 1; position 0 is the none item
    private static int indexOfSku(Iterable<SkuUnit2.SkuItem2> paletteSkuItems, String skuId) {
        // Counting starts at 1 to skip the none item. For example, items [A, B, C] and skuId B
        // return 2, and an unknown id returns -1.
        int index = 1;
        for (SkuUnit2.SkuItem2 item : paletteSkuItems) {
            if (item.getGuid().equals(skuId)) {
                return index;
            }
            index++;
        }
        return RecyclerView.NO_POSITION;
    }

    private void refreshContourPreview() {
        // Returns early only when both lists lack a selection.
        if (patternAdapter.getSelectedPosition() == RecyclerView.NO_POSITION && paletteAdapter.getSelectedPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        // Both ids are read before subscribing and passed into the callback, together with the
        // color copy.
        final String skuId = ((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getGuid();
        final String patternId = ((PatternItems.PatternItem) patternAdapter.getSelectedItem()).getPatternSku().getGuid();
        // initColor, a copy of the item's colours, is the same list object later passed to
        // mergeProductColors. buildContourData and the seek bars then receive that same object.
        final List<YMKPrimitiveData.ColorValues> initColor = new ArrayList<>(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getColors());

        // A failed color lookup is logged, as the pattern lookups are.
        addDisposable(io.reactivex.Single.fromCallable(() -> PanelDataCenter.getPaletteColors(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem().getPalette()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List productColors) throws Exception {
                        applyContourEffect(initColor, skuId, patternId, productColors);
                    }
                }, throwable -> Log.e("ContourEffectPanel", "getPaletteColors " + throwable)));
    }

    /**
     * Order matters here. buildContourData reads the previously stored setting for the untouched
     * region and the intensity, so it has to run before putSetting replaces that setting. The new
     * setting is stored before it is applied.
     */
    private void applyContourEffect(List initColor, String skuId, String patternId, List productColors) throws Exception {
        FaceContourPanel.mergeProductColors(initColor, productColors);
        FaceContourSetting contourSetting = buildContourData(skuId, patternId, initColor);
        updateSeekBarProgress(initColor, contourSetting);
        ApplyEffectCtrl.ApplyEffectBuilder builder = camera.getApplyEffectCtrl().newBuilder(BeautyMode.FACE_CONTOUR).faceContour(contourSetting);
        ApplyEffectManager.getInstance().putSetting(BeautyMode.FACE_CONTOUR, contourSetting);
        camera.getApplyEffectCtrl().apply(builder.build());
    }
    /**
     * Two colors mean a combined highlight-and-contour product: both regions are built from the
     * same list, with highlight given 0,0 and contour given 1,1. Otherwise only the region of the
     * panel subtype is replaced, and the other region keeps its stored value. An empty skuId
     * clears the replaced region.
     */
    public FaceContourSetting buildContourData(String skuId, String patternId, List<YMKPrimitiveData.ColorValues> initColor) {
        List<YMKPrimitiveData.ColorValues> colorValues = initColor;
        FaceContourSetting contourSetting = (FaceContourSetting) ApplyEffectManager.getInstance()
                .getSetting(BeautyMode.FACE_CONTOUR);
        FaceContourSetting.Region highlight = contourSetting == null ? null : contourSetting.getHighlight();
        FaceContourSetting.Region contour = contourSetting == null ? null : contourSetting.getContour();
        ItemSubType itemSubType = colorValues.size() == 2 ? ItemSubType.HIGHLIGHT_CONTOUR
                : getItemSubType();
        // For example, with highlight H stored, subtype CONTOUR and one color, the result keeps H
        // and gets a new contour region. A subtype outside these cases leaves both stored regions
        // unchanged.
        switch (itemSubType) {
            case HIGHLIGHT:
                highlight = TextUtils.isEmpty(skuId) ? null :
                        new FaceContourSetting.Region(patternId, skuId, colorValues, ItemSubType.HIGHLIGHT,0,0,true);
                break;
            case CONTOUR:
                contour = TextUtils.isEmpty(skuId) ? null :
                        new FaceContourSetting.Region(patternId, skuId, colorValues, ItemSubType.CONTOUR,0,0,true);
                break;
            case HIGHLIGHT_CONTOUR:
                highlight = TextUtils.isEmpty(skuId) ? null :
                        new FaceContourSetting.Region(patternId, skuId, colorValues, ItemSubType.HIGHLIGHT,0,0,true);
                contour = TextUtils.isEmpty(skuId) ? null :
                        new FaceContourSetting.Region(patternId, skuId, colorValues, ItemSubType.CONTOUR,1,1,true);
                break;
        }
        // The intensity is carried over from the stored setting, or is 50 when nothing is stored.
        return new FaceContourSetting.Builder()
                .setHighlight(highlight)
                .setContour(contour)
                .setIntensity(contourSetting != null ? contourSetting.getIntensity() : 50)
                .build();
    }

    /**
     * Creates both seek bars, then restores their progress from the stored setting. Each region is
     * read at its own color index.
     */
    private void initSeekBars() {
        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView()) {

            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                Log.d("ContourEffectPanel", "[onProgressChanged] progress:" + progress +
                        " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (fromUser) {
                    // Only changes flagged fromUser reach the camera: the highlight value goes in
                    // the first argument, and -1 goes in the contour slot.
                    CameraFaceContourPanel.applyContourValues(progress, -1, camera);
                }
            }
        };
        seekBarUnit.setTitle(R.string.beautifier_face_highlight);

        eyelashesUnit = new SeekBarUnit.SecondarySeekBar(getView()) {
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                Log.d("ContourEffectPanel", "[onProgressChanged] progress:" + progress +
                        " fromUser:" + fromUser + " isTracking:" + isTracking);
                if (fromUser) {
                    // Mirrors the highlight bar, with the contour value in the second argument and
                    // -1 in the first.
                    CameraFaceContourPanel.applyContourValues(-1, progress, camera);
                }
            }
        };
        eyelashesUnit.setTitle(R.string.beautifier_contour_face);
        FaceContourSetting contourSetting = (FaceContourSetting) ApplyEffectManager.getInstance().getSetting(BeautyMode.FACE_CONTOUR);

        if (contourSetting != null) {
            FaceContourSetting.Region highlight = contourSetting.getHighlight();
            FaceContourSetting.Region contour = contourSetting.getContour();
            // isValidPattern guards the get below, so an out-of-range color index leaves the bar
            // unchanged instead of throwing.
            if (highlight != null && isValidPattern(highlight)) {
                int color = ((YMKPrimitiveData.ColorValues) highlight.getColors().get(highlight.getColorIndex())).getIntensity();
                seekBarUnit.setProgress(color);
            }

            if (contour != null && isValidPattern(contour)) {
                int color = ((YMKPrimitiveData.ColorValues) contour.getColors().get(contour.getColorIndex())).getIntensity();
                eyelashesUnit.setProgress(color);
            }
        }
    }

    /**
     * True only for 0 <= index < size; for example, two colors accept indexes 0 and 1.
     */
    private static boolean isValidPattern(FaceContourSetting.Region subEffect) {
        return subEffect.getColorIndex() >= 0 && subEffect.getColorIndex() < subEffect.getColors().size();
    }

    /**
     * Two colors show both bars, with the first color on the highlight bar and the second on the
     * contour bar. Otherwise only the bar for the panel subtype is shown. Its value is taken at
     * the stored region's color index, so contourSetting and that region must be non-null and the
     * index must fall inside initColor. An empty list changes nothing.
     */
    private void updateSeekBarProgress(List<YMKPrimitiveData.ColorValues> initColor, FaceContourSetting contourSetting) {
        if (initColor.size() == 2) {
            seekBarUnit.setProgress(initColor.get(0).getIntensity());
            eyelashesUnit.setProgress(initColor.get(1).getIntensity());
            seekBarUnit.setVisibility(View.VISIBLE);
            eyelashesUnit.setVisibility(View.VISIBLE);
            return;
        }
        if (this.getItemSubType() == ItemSubType.HIGHLIGHT && !CollectionUtils.isEmpty(initColor)) {
            FaceContourSetting.Region highlight = contourSetting.getHighlight();
            seekBarUnit.setProgress(initColor.get(highlight.getColorIndex()).getIntensity());
            seekBarUnit.setVisibility(View.VISIBLE);
            eyelashesUnit.setVisibility(View.GONE);
        } else if( this.getItemSubType() == ItemSubType.CONTOUR && !CollectionUtils.isEmpty(initColor)) {
            FaceContourSetting.Region contour = contourSetting.getContour();
            eyelashesUnit.setProgress(initColor.get(contour.getColorIndex()).getIntensity());
            seekBarUnit.setVisibility(View.GONE);
            eyelashesUnit.setVisibility(View.VISIBLE);
        }
    }

    public void onFling(FlingGestureListener.Direction direction) {

    }

    public void onPanelReset() {

    }

    public boolean isPanelReady() {
        return true;
    }

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public String getLiveTag() {
        // The tag comes from the beauty mode's deep link type.
        return getBeautyMode().getDeepLinkType();
    }

    public View getExtraView() {
        return null;
    }

    public String getPanelTitle() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A usage event is sent on every resume, not just the first.
        new FeatureUsageEvent(YMKFeatures.EventFeature.FaceContourPattern).send();
    }

    private List<Integer> getPatternPositions() {
        final TemplateConsts.PatternPosition mainPosition = getItemSubType() == ItemSubType.HIGHLIGHT ?
                TemplateConsts.PatternPosition.HIGHLIGHT : TemplateConsts.PatternPosition.CONTOUR;
        int anotherPosition = TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
        return Arrays.asList(mainPosition.getValue(), anotherPosition);
    }

    /**
     * This subtype drives the SKU filter, the palette restore, the region replaced in
     * buildContourData and which seek bar is shown.
     */
    public ItemSubType getItemSubType() {
        return ItemSubType.CONTOUR;
    }
}
