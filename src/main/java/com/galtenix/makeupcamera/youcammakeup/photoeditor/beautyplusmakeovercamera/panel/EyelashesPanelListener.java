/*
 * Tryout listener for the eyelash panel, bound to the given panel as the outer instance of the
 * panel's tryout class; each tryout sends an eyelashes feature-usage event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class EyelashesPanelListener extends CameraBasePanel.PanelTryoutListener {
    final CameraEyelashesPanel me;

    EyelashesPanelListener(CameraEyelashesPanel panel) {
        panel.super();
        me = panel;
    }

    @Override
    public void onTryout() {
        new FeatureUsageEvent(YMKFeatures.EventFeature.Eyelashes).send();
    }
}
