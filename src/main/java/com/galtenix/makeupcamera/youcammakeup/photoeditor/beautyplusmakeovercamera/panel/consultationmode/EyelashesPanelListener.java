/*
 * Sku panel listener bound to an EyelashesPanel through panel.super(), whose onTryout sends a
 * FeatureTryoutEvent for the FakeEyelashes feature.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureTryoutEvent;
import com.pf.ymk.model.YMKFeatures;

class EyelashesPanelListener extends OneBrandBasePanel.TryoutSkuPanelListener {

    EyelashesPanelListener(EyelashesPanel panel) {
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureTryoutEvent(YMKFeatures.EventFeature.FakeEyelashes).send();
    }
}
