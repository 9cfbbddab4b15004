/*
 * On start it loads the swatches for its beauty mode, marks the one matching the palette stored in
 * the edit data and sets the slider to the stored strength. Tapping a swatch, or releasing the
 * slider with one chosen, runs apply, which shows the swatch's colours in the tool view, stores a
 * colour edit at the slider's value and asks applyStyle to render it. apply shares the selected
 * swatch, the slider and the tool view with the listeners, so onActivityCreated sets all three
 * before the list can call it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyeshadow;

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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.EditingSessionPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.FeatureSwatches;
import com.pf.ymk.model.BeautyMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The eye shadow room of the editor: the colour items of the eye shadow SKUs, one swatch each.
 * The one tapped goes on the photo at the slider's strength and into the photo's history.
 */
public class EyeShadowPanel extends EditingSessionPanel {
    /**
     * The slider's starting value when no eye shadow edit is stored.
     */
    private static final int DEFAULT_INTENSITY = 50;

    private final List<FeatureSwatches.Swatch> swatches = new ArrayList<>();
    private FeatureSwatches.Swatch selected;
    private SeekBar intensityBar;
    private EyeShadowToolView toolView;

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_SHADOW;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.panel_eye_shadow, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolView = new EyeShadowToolView(this);
        // Cleared first so a second onActivityCreated doesn't list every swatch twice.
        swatches.clear();
        swatches.addAll(FeatureSwatches.load(getBeautyMode()));
        // Null when no eye shadow edit is stored: then no swatch is selected and the slider starts
        // at 50.
        DataEditCenter.ColorEditData edit = getEditData().getColorData(getBeautyMode());
        // The colour on the photo stays the chosen one, so the slider redraws it.
        for (FeatureSwatches.Swatch swatch : swatches) {
            if (edit != null && swatch.item.getItemGuid().equals(edit.getPaletteId())) {
                selected = swatch;
            }
        }
        intensityBar = findView(R.id.featureIntensitySeekBar);
        // A stored edit at intensity 30 puts the slider at 30, and the next apply stores 30 again
        // unless the user moves it.
        intensityBar.setProgress(edit != null ? edit.getIntensity() : DEFAULT_INTENSITY);
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // A new strength redraws the chosen colour.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (selected != null) {
                    apply(selected);
                }
            }
        });
        RecyclerView list = findView(R.id.featureItemList);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter holds this same swatch list and is handed apply as its callback for a chosen
        // swatch.
        list.setAdapter(new FeatureSwatches.Adapter(swatches, this::apply));
    }

    private void apply(FeatureSwatches.Swatch swatch) {
        selected = swatch;
        // The tool view shows the colours that go on.
        toolView.bindColors(swatch.colors);
        // The strength is read from the slider at this moment, and the edit is stored before the
        // request is built so the render carries it.
        DataEditCenter.ColorEditData edit = swatch.toEdit(intensityBar.getProgress());
        getEditData().setColorData(getBeautyMode(), edit);
        applyStyle(new Stylist.StylistRequest.StylistRequestBuilder(new DataEditCenter(getEditData()),
                BeautifierTaskInfo.builder().withDefaults().build()).build());
    }
}
