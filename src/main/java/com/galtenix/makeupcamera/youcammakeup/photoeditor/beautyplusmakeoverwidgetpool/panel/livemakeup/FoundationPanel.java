/*
 * Live-camera foundation panel: applyEffect pairs the selected palette color with the default
 * skin-toner intensity and sends it to the camera, with no pattern GUID and no seek bars. The
 * index-0 build is saved as the last applied look before the full result is applied.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuPanel;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.futures.FutureUtils;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;

public final class FoundationPanel extends LiveMakeupPanel
{
    SkuPanel.SkuPanelListener skuCallback = new LiveMakeupPanel.BasePanelListener(){
        @Override
        public void sendEvent()
        {
            // The analytics event is Foundation, while the effect mode used below is SKIN_TONER.
            new FeatureEvent(YMKFeatures.EventFeature.Foundation).send();
        }
    };

    @Override
    public BeautyMode getBeautyMode()
    {
        return BeautyMode.SKIN_TONER;
    }

    @Override
    void applyEffect(){

        final int index = seekBarUnit.getSelectedIndex();
        final YMKPrimitiveData.ColorValues value = seekBarUnit.getColor(index);

        // When the applied skin-toner color equals the selected one, the applied instance is
        // reused; if both are null, the camera UI is shown and nothing is applied.
        YMKPrimitiveData.ColorValues tmp = ApplyEffectManager.getInstance().getAppliedColor(getBeautyMode());
        final YMKPrimitiveData.ColorValues colorValues = (tmp != null && tmp.equals(value)) ? tmp : value;

        if(colorValues == null){
            showCameraBackUi();
            return;
        }

        // Intensity is fixed at the SKIN_TONER default, replacing whatever value the chosen color
        // held.
        colorValues.setIntensity((int) ApplyEffectManager.getDefaultIntensity(BeautyMode.SKIN_TONER));

        // Unlike the eyebrow and eyelash panels, no pattern GUID is set, so only the palette GUID
        // and one color define the effect.
        final ApplyEffectCtrl.ApplyEffectBuilder effectBuilder = applyEffectCtrl.newBuilder(getBeautyMode())
            .setPaletteGuid(seekBarUnit.getPaletteGuid(index))
            .setColors(Collections.singletonList(colorValues));

        PanelDataCenter.saveLastApplied(getBeautyMode(), effectBuilder.buildWithIndex(0));

        final ApplyEffectCtrl.ApplyResult result = effectBuilder.build();

        // Result handling goes through eyelashesUnit, the same callback the other live panels
        // pass.
        FutureUtils.addCallback(
            camera.getApplyEffectCtrl().apply(result),
            eyelashesUnit,
            CallingThread.ANY);
    }

    @Override
    DataEditCenter.ColorEditData getEffectEditor(){
        return LiveMakeupDataBuilder.getFoundationData();
    }

    @Override
    public SkuPanel.SkuPanelListener getSkuCallback()
    {
        return skuCallback;
    }

    @Override
    protected void onModeChanged(final int parentId)
    {

    }

    @Override
    int getLayoutId()
    {
        return R.layout.panel_camera_livemakeup_foundation;
    }
}
