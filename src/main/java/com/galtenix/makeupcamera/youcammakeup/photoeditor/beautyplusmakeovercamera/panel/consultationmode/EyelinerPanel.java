/*
 * Drives the eyeliner look on the live camera preview. The selected palette entry supplies the
 * color and the selected sub-state item supplies the line style. Both are packed with the resolved
 * color values into one apply request, which the camera's makeup controller runs to completion
 * before the live filter is returned. The palette list uses a live palette adapter for the
 * eye-line feature mode, and the panel's tryout listener sends an eyeliner tryout event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.cyberlink.clgpuimage.CLMakeupLiveFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.CameraBasePanel;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.BaseItemAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.common.PatternItems;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;
import java.util.concurrent.ExecutionException;

public final class EyelinerPanel extends OneBrandBasePanel {

    @Override
    public BeautyMode getBeautyMode() {
        return BeautyMode.EYE_LINES;
    }

    @Override
    protected CLMakeupLiveFilter applyLiveEffect() {
        CLMakeupLiveFilter liveEffect =
                liveCamera.getMakeupCtrl().getFilterHolder().getLiveFilter();
        // Without a live filter there is nothing to draw on, so no effect is built, and null tells
        // the caller that nothing was applied.
        if (liveEffect == null) {
            return null;
        }

        if (!isEffectReady()) {
            return null;
        }

        // The cast assumes the palette adapter's selected item is a palette entry, and the style
        // is read from the sub-state selection. Both lists must therefore have a selected item
        // before this runs.
        BaseItemAdapter.PaletteItem palette = (BaseItemAdapter.PaletteItem) paletteAdapter.getSelectedItem();

        final String colorGuid = palette.getGuid();
        final String styleGuid = ((PatternItems.Item) subState.getSelectedItem()).getGuid();

        YMKPrimitiveData.ColorValues colorValues = getColorValues(skuCtrl, getBeautyMode(), paletteAdapter);
        // A missing color is reported through the shared camera handler, and the effect is skipped
        // instead of being applied without a color.
        if (colorValues == null) {
            CameraBasePanel.onColorNotFound(liveCamera, getBeautyMode());
            return null;
        }

        ApplyEffectCtrl.ApplyEffectBuilder applyEffectBuilder = liveCamera.getMakeupCtrl().getApplyEffectCtrl().newBuilder(getBeautyMode())
                .setPatternGuid(styleGuid)
                .setPaletteGuid(colorGuid)
                .setColors(Collections.singletonList(colorValues));
        // The first effect parameter is stored for this beauty mode before building, so the panel
        // data matches what is about to be applied.
        PanelDataCenter.setEffectParam(getBeautyMode(), applyEffectBuilder.getEffectParam(0));
        ApplyEffectCtrl.ApplyResult applyResult = applyEffectBuilder.build();

        try {
            // get() blocks until the apply finishes, so the returned filter already carries the
            // new eyeliner. An interrupt or a failed apply is logged and returns null instead.
            liveCamera.getMakeupCtrl().applyEffect(applyResult).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.e("OneBrandEyelinerPanel", "", e);
            return null;
        }
        return liveEffect;
    }

    @Override
    protected boolean hasColorSelection() {
        // A color counts as chosen only when the adapter exists and its selected position is not
        // the live palette's none entry.
        return paletteAdapter!=null && !((OneBrandPaletteAdapter.LivePaletteAdapter)paletteAdapter).isNoneItem(paletteAdapter.getSelectedPosition());
    }

    @Override
    protected BaseItemAdapter<?,?> getSubMenuAdapter() {
        return new OneBrandPaletteAdapter.LivePaletteAdapter(getActivity(), SkuBeautyMode.FeatureMode.EYE_LINE);
    }

    @Override
    protected ColorEditData getEditCenterCtrl() {
        return LiveMakeupDataBuilder.buildEyeLines();
    }

    /**
     * One listener is kept per panel instance and handed out by getSkuPanelListener, so each
     * tryout from this panel reports the eyeliner feature.
     */
    SkuPanel.SkuPanelListener listener = new TryoutSkuPanelListener() {
        @Override
        public void onTryout() {
            new FeatureTryoutEvent(YMKFeatures.EventFeature.EyeLiner).send();
        }
    };
    @Override
    public SkuPanel.SkuPanelListener getSkuPanelListener() {
        return listener;
    }
}
