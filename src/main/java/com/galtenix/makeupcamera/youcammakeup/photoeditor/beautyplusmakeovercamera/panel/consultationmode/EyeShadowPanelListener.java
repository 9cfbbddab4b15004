/*
 * Sku panel listener bound to an EyeShadowPanel2 through panel.super(), whose onTryout sends a
 * FeatureTryoutEvent for the EyeShadow feature.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.pf.ymk.model.YMKFeatures;

class EyeShadowPanelListener extends OneBrandBasePanel.TryoutSkuPanelListener {

    EyeShadowPanelListener(EyeShadowPanel2 panel) {
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureTryoutEvent(YMKFeatures.EventFeature.EyeShadow).send();
    }
}
