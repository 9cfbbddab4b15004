/*
 * Tryout listener bound to an eye shadow panel as its enclosing instance that sends an eye shadow
 * feature usage event on each tryout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class EyeShadowPanelListener extends CameraBasePanel.PanelTryoutListener {

    EyeShadowPanelListener(EyeShadowPanel2 panel) {
        panel.super();
    }

    @Override
    public void onTryout() {
        (new FeatureUsageEvent(YMKFeatures.EventFeature.EyeShadow)).send();
    }

}
