package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.facecontour;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.FeatureSwatches;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The face contour room of the editor: the colour items of the contour SKUs of the panel's sub
 * types, one swatch each. The one tapped goes on the photo at the slider's strength and into the
 * photo's history. The static helpers split a contour palette into its highlight and contour
 * colours for the camera's contour panels too.
 */
public class FaceContourPanel extends EditingSessionPanel {
    private static final int DEFAULT_INTENSITY = 50;

    // The SKU side of the panel: which sub types it lists.
    protected SkuUnit2 skuUnit;
    private final List<FeatureSwatches.Swatch> swatches = new ArrayList<>();
    private FeatureSwatches.Swatch selected;
    private SeekBar intensityBar;
    private FaceContourPanelViews views;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.FACE_CONTOUR;
    }

    @Override
    public ItemSubType getItemSubType() {
        return ItemSubType.CONTOUR;
    }

    // Contour kits that hold both colours are listed with the plain contours.
    @NonNull
    protected SkuUnit2.SkuControllerBuilder getSkuControllerBuilder() {
        return new SkuUnit2.SkuControllerBuilder(null).setItemSubTypes(ItemSubType.CONTOUR, ItemSubType.HIGHLIGHT_CONTOUR);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_face_contour, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        skuUnit = getSkuControllerBuilder().build();
        // The brand palette puts the first item of the list on.
        views = new FaceContourPanelViews(this) {
            @Override
            void onPerfectBrandPaletteClicked() {
                if (!swatches.isEmpty()) {
                    apply(swatches.get(0));
                }
            }
        };
        swatches.clear();
        for (FeatureSwatches.Swatch swatch : FeatureSwatches.load(getBeautyMode())) {
            if (SkuManager2.hasMatchingSubType(swatch.sku, skuUnit.getItemSubTypes())) {
                swatches.add(swatch);
            }
        }
        DataEditCenter.ColorEditData edit = getEditData().getColorData(getBeautyMode());
        // The colours on the photo stay the chosen ones, so the slider redraws them.
        for (FeatureSwatches.Swatch swatch : swatches) {
            if (edit != null && swatch.item.getItemGuid().equals(edit.getPaletteId())) {
                selected = swatch;
            }
        }
        intensityBar = findView(R.id.featureIntensitySeekBar);
        intensityBar.setProgress(edit != null ? edit.getIntensity() : DEFAULT_INTENSITY);
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // A new strength redraws the chosen colours.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selected != null) {
                    apply(selected);
                }
            }
        });
        RecyclerView list = findView(R.id.featureItemList);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new FeatureSwatches.Adapter(swatches, this::apply));
    }

    private void apply(FeatureSwatches.Swatch swatch) {
        selected = swatch;
        // The tool view shows the highlight and contour colours that go on.
        views.bindColors(swatch.colors);
        getEditData().setColorData(getBeautyMode(), swatch.toEdit(intensityBar.getProgress()));
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()),
                BeautifierTaskInfo.builder().withDefaults().build()).build());
    }

    // The sub type of the unit's SKU; a SKU that names none is a kit of both colours.
    public static ItemSubType getSubType(SkuUnit2 unit) {
        ItemSubType subType = unit.getSkuSeries().getSubType();
        return subType == ItemSubType.NONE ? ItemSubType.HIGHLIGHT_CONTOUR : subType;
    }

    // The strength the selected item starts at: its first colour's, or the default.
    public static int getDefaultIntensity(SkuUnit2 unit) {
        List<Integer> intensities = getDefaultIntensities(unit);
        return intensities.isEmpty() ? DEFAULT_INTENSITY : intensities.get(0);
    }

    public static List<Integer> getDefaultIntensities(SkuUnit2 unit) {
        List<Integer> intensities = new ArrayList<>();
        for (YMKPrimitiveData.ColorValues color : unit.getSelectedItem().getColors()) {
            intensities.add(color.getIntensity());
        }
        return intensities;
    }

    /**
     * Splits the palette's colours into one group per colour of the pattern (highlight first,
     * then contour), in order and of equal size; the last group takes what is left.
     */
    public static List<List<YMKPrimitiveData.ColorValues>> groupColors(List<YMKPrimitiveData.ColorValues> paletteColors, List<?> patternColors) {
        int groups = Math.max(1, patternColors != null ? patternColors.size() : 1);
        int size = Math.max(1, paletteColors.size() / groups);
        List<List<YMKPrimitiveData.ColorValues>> result = new ArrayList<>();
        for (int i = 0; i < groups; ++i) {
            int from = Math.min(paletteColors.size(), i * size);
            int to = i == groups - 1 ? paletteColors.size() : Math.min(paletteColors.size(), from + size);
            result.add(new ArrayList<>(paletteColors.subList(from, to)));
        }
        return result;
    }

    public static List<List<YMKPrimitiveData.ColorValues>> groupColorValues(List<YMKPrimitiveData.ColorValues> paletteColors, List<?> patternColors) {
        return groupColors(paletteColors, patternColors);
    }

    // With the SKU's colour indexes: one group per index, holding the palette colour at it.
    public static List<List<YMKPrimitiveData.ColorValues>> groupSelectedColors(List<YMKPrimitiveData.ColorValues> paletteColors, List<?> patternColors, List<Integer> indices) {
        List<List<YMKPrimitiveData.ColorValues>> result = new ArrayList<>();
        for (int index : indices) {
            List<YMKPrimitiveData.ColorValues> group = new ArrayList<>();
            if (index >= 0 && index < paletteColors.size()) {
                group.add(paletteColors.get(index));
            }
            result.add(group);
        }
        return result;
    }

    public static List<List<YMKPrimitiveData.ColorValues>> groupColorValuesByIndex(List<YMKPrimitiveData.ColorValues> paletteColors, List<?> subPaletteColors, List<Integer> indices) {
        return groupSelectedColors(paletteColors, subPaletteColors, indices);
    }

    // The colours the camera draws with: one group per palette of the pattern.
    public static List<List<YMKPrimitiveData.ColorValues>> buildLivePatterns(List<YMKPrimitiveData.ColorValues> colors, List<?> patternPalettes) {
        return groupColors(colors, patternPalettes);
    }

    // Only the option fields the SKU item names, in their order.
    public static List<List<YMKPrimitiveData.ColorValues>> buildLivePatterns(List<YMKPrimitiveData.ColorValues> colors, List<?> patternPalettes, List<Integer> optionFields) {
        return groupSelectedColors(colors, patternPalettes, optionFields);
    }

    // The product's own colours take the place of the initial ones, index by index.
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void mergeProductColors(List initColors, List productColors) {
        for (int i = 0; i < Math.min(initColors.size(), productColors.size()); ++i) {
            if (productColors.get(i) instanceof YMKPrimitiveData.ColorValues) {
                initColors.set(i, productColors.get(i));
            }
        }
    }
}
