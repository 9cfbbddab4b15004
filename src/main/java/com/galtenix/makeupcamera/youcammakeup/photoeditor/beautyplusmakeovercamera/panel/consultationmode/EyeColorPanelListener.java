/*
 * Sku panel listener bound to an EyeColorPanel2 through panel.super(), whose onTryout sends a
 * FeatureTryoutEvent for the EyeColor feature.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.pf.ymk.model.YMKFeatures;

class EyeColorPanelListener extends OneBrandBasePanel.TryoutSkuPanelListener {

    EyeColorPanelListener(EyeColorPanel2 panel) {
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureTryoutEvent(YMKFeatures.EventFeature.EyeColor).send();
    }
}
