/*
 * Builds the lipstick panel's colour grid from the SKU unit and turns taps and slider releases
 * into colour edit data, which is then rendered. onActivityCreated creates the SKU unit, the grid
 * view and the slider. prepare waits for the templates and then calls listPalettes, which a series
 * change in the SKU unit also calls again. A colour tap or a slider release goes through apply,
 * which writes the colour edit. The none row goes through removeLipstick, which clears it. Both
 * paths end in render, which syncs the series and asks the stylist for a new image from a copy of
 * the edit data.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.lipstick;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.Template;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.SeekBarUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;

/**
 * The lipstick room of the editor: the colours of the lipstick SKU, none first. The colour tapped
 * goes on the lips at the slider's strength and into the photo's history; none takes it off.
 */
public class LipstickPanel extends EditingSessionPanel {
    /**
     * Slider start value when the stored edit is null or its intensity is negative.
     */
    private static final int DEFAULT_INTENSITY = 50;

    /**
     * Holds the chosen SKU and its palettes. It is created in onActivityCreated, so prepare,
     * listPalettes and apply depend on that having run first.
     */
    private SkuUnit2 skuUnit;
    private SeekBarUnit seekBarUnit;
    private RecyclerView colorGridView;
    /**
     * Replaced by each listPalettes call and null until the first one, which isColorSelected
     * checks for.
     */
    private LipstickPaletteAdapter paletteAdapter;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_lipstick, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Another SKU chosen in the SKU panel lists its items.
        skuUnit = new SkuUnit2.SkuControllerBuilder(this).setSeriesChangeListener((unit, sku, apply) -> listPalettes()).build();
        // The grid view must be found before any listPalettes call, since that call sets the new
        // adapter on it.
        colorGridView = findView(R.id.colorGridView);
        DataEditCenter.ColorEditData edit = getEditData().getColorData(getBeautyMode());
        seekBarUnit = new SeekBarUnit.PrimarySeekBar(getView()) {
            // A new strength redraws the chosen colour once the slider is let go.
            @Override
            protected void onProgressChanged(int progress, boolean fromUser, boolean isTracking) {
                // Drags still in progress and changes set by code are ignored. With the none row
                // chosen nothing is applied, so moving the slider alone never puts lipstick back
                // on.
                if (fromUser && !isTracking && isColorSelected()) {
                    apply(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
                }
            }
        };
        seekBarUnit.setTitle(R.string.beautifier_color);
        // Example: a stored intensity of 70 starts the slider at 70, while a null edit or an
        // intensity of -1 starts it at 50.
        seekBarUnit.setProgress(edit != null && edit.getIntensity() >= 0 ? edit.getIntensity() : DEFAULT_INTENSITY);
    }

    // The lipstick SKU's items, none first; the item the edit has is shown chosen.
    @Override
    protected Completable prepare(Template template) {
        // The value emitted by prepareTemplates is not checked; the grid is rebuilt once it
        // arrives.
        return prepareTemplates(skuUnit).flatMapCompletable(found -> {
            listPalettes();
            return Completable.complete();
        });
    }

    private void listPalettes() {
        List<SkuUnit2.SkuItem2> items = new ArrayList<>();
        // The none item sits at index 0, and both isColorSelected and the fallback selection
        // depend on that.
        items.add(SkuUnit2.SkuItem2.none(skuUnit.getSku(), skuUnit.getSkuType()));
        items.addAll(skuUnit.getPalettes());
        paletteAdapter = new LipstickPaletteAdapter(getActivity(), items);
        // Choosing none marks that row and then clears the colour edit instead of applying an
        // item.
        paletteAdapter.setOnTriggerListener(LipstickPaletteAdapter.ViewType.NONE.ordinal(), holder -> {
            paletteAdapter.setSelectedPosition(holder.getItemPosition());
            removeLipstick();
            return true;
        });
        paletteAdapter.setOnTriggerListener(LipstickPaletteAdapter.ViewType.COLOR.ordinal(), holder -> {
            paletteAdapter.setSelectedPosition(holder.getItemPosition());
            // The item is read back from the adapter after the position is set, so the applied
            // item is the one now shown as selected.
            apply(((BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem()).getSkuItem());
            return true;
        });
        DataEditCenter.ColorEditData edit = getEditData().getColorData(getBeautyMode());
        // A missing edit, or a GUID that is not in the list, gives -1 and selects the none row.
        // For example, a stored GUID found at index 3 selects row 3.
        int position = edit != null ? SkuUnit2.indexOf(items, edit.getPaletteGuid()) : -1;
        paletteAdapter.setSelectedPosition(position >= 0 ? position : 0);
        colorGridView.setAdapter(paletteAdapter);
    }

    private boolean isColorSelected() {
        // Position 0 is the none row, so only positions above 0 count as a chosen colour.
        return paletteAdapter != null && paletteAdapter.getSelectedPosition() > 0;
    }

    private void apply(SkuUnit2.SkuItem2 item) {
        // The SKU unit is told the palette first, so the syncSeries call in render sees the new
        // choice.
        skuUnit.setPalette(item);
        List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getPaletteColors(item.getPrimitive());
        // When the primitive yields no colours, the item's own colours are used. The intensity is
        // the slider's current value, so a later slider release reapplies the colour at the new
        // strength.
        getEditData().setColorData(getBeautyMode(), new DataEditCenter.ColorEditData(item.getMetadata(),
                "", item.getGuid(), null, colors.isEmpty() ? item.getColors() : colors, seekBarUnit.getProgress()));
        render();
    }

    private void removeLipstick() {
        // A null colour edit is what takes the lipstick off the lips.
        getEditData().setColorData(getBeautyMode(), null);
        render();
    }

    private void render() {
        syncSeries(skuUnit);
        // The stylist gets a new DataEditCenter built from the edit data, together with default
        // task info.
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()),
                BeautifierTaskInfo.builder().withDefaults().build()).build());
    }
}
