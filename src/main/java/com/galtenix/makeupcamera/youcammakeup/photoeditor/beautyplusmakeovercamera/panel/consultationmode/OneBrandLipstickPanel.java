/*
 * Runs the lipstick feature of the one-brand panel. createAdapter builds a
 * LipstickPaletteAdapter2, and setupPalette fills it from the selected SKU and binds it to the
 * category flipper. applyMakeup turns the palette selection in subType and the pattern selection
 * in intentState into a live-filter apply and waits for it to finish. Effect parameters are read
 * from and written back to PanelDataCenter under the LIP_STICK beauty mode.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.List;
import java.util.concurrent.ExecutionException;

public final class OneBrandLipstickPanel extends OneBrandBasePanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.LIP_STICK;
    }

    /**
     * Returns null when there is no live filter, the panel is not ready, no colour is selected or
     * the apply fails; otherwise returns the filter once the effect is in place.
     */
    @Override
    protected CLMakeupLiveFilter applyMakeup() {
        CLMakeupLiveFilter lipstickFilter = cameraCtrl.getApplyEffectCtrl().getRenderer().getMakeupLiveFilter();
        if (lipstickFilter == null || !isApplyReady()) {
            return null;
        }

        // Both casts assume these item types; subType supplies the palette guid, kept in
        // patternThumb, and intentState the pattern guid, kept in shade.
        BaseItemAdapter.PaletteItem paletteItem = (BaseItemAdapter.PaletteItem) subType.getSelectedItem();
        final PatternItems.PatternItem paletteViewHolder = (PatternItems.PatternItem) intentState.getSelectedItem();

        String patternThumb = paletteItem.getGuid();
        String shade = paletteViewHolder.getGuid();

        List<YMKPrimitiveData.ColorValues> colors
                = getSelectedColors(skuCtrl, getBeautyMode(), subType);

        // A null list means no usable colour, so handleNoColor is given the camera controller and
        // beauty mode and nothing is applied.
        if (colors == null) {
            CameraBasePanel.handleNoColor(cameraCtrl, getBeautyMode());
            return null;
        }

        // The request is used only as a key for PanelDataCenter.getParameters, whose result is
        // then set on the effect builder together with the same two guids.
        ApplyEffectCtrl.ApplyRequest request =
                new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPaletteGuid(patternThumb).setPatternGuid(shade).build();

        ApplyEffectCtrl.ApplyEffectBuilder applyEffectBuilder =
                cameraCtrl.getApplyEffectCtrl().newApplyBuilder()
                        .setBeautyMode(getBeautyMode())
                        .setPatternGuid(shade)
                        .setPaletteGuid(patternThumb)
                        .setColors(colors)
                        .setParameters(PanelDataCenter.getParameters(request));

        // The builder's first parameter is stored under the beauty mode before the effect is
        // built.
        PanelDataCenter.setParameter(getBeautyMode(), applyEffectBuilder.getParameter(0));

        ApplyEffectCtrl.ApplyResult applyResult = applyEffectBuilder.build();

        try {
            // get() blocks the calling thread until the apply completes; an interruption or a
            // failure inside the apply is logged and yields null.
            cameraCtrl.getApplyEffectCtrl().apply(applyResult).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("OneBrandLipstickPanel", "", e);
            return null;
        }
        return lipstickFilter;
    }

    /**
     * Reports a LipColor feature event through logEvent; the other callbacks come from
     * TryoutSkuPanelListener.
     */
    SkuPanel.SkuPanelListener skuListener = new OneBrandBasePanel.TryoutSkuPanelListener() {
        @Override
        public void logEvent() {
            new FeatureEvent(YMKFeatures.EventFeature.LipColor).report();
        }
    };

    @Override
    public SkuPanel.SkuPanelListener getSkuListener() {
        return skuListener;
    }

    /**
     * False when there is no subType; otherwise true when the selected position is not a colour
     * item. The cast throws ClassCastException unless subType is the LipstickPaletteAdapter2 that
     * createAdapter builds.
     */
    @Override
    protected boolean isColorDeselected() {
        return this.subType != null && !((OneBrandPaletteAdapter.LipstickPaletteAdapter2) subType).isColorItem(subType.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?, ?> createAdapter() {
        return new OneBrandPaletteAdapter.LipstickPaletteAdapter2(getActivity());
    }

    @Override
    protected ColorEditData getEditorModel() {
        return LiveMakeupDataBuilder.getLipstickEditData();
    }

    @Override
    void setupPalette() {
        // The SKU unit is attached before reset and setItems. Items come only from the currently
        // selected SKU guid; taps are listened to and the selection refreshed once the adapter is bound.
        SkuUnit skuUnit = new SkuUnit(skuCtrl.getFeatureType());
        skuUnit.attachWidget(subType);
        subType.reset();

        subType.setSkuItems(skuCtrl.getSkuItems(skuCtrl.getSelectedSkuGuid()));
        this.categoryFlipper.setAdapter(this.subType);
        registerColorListeners();
        refreshSelection();
    }
}
