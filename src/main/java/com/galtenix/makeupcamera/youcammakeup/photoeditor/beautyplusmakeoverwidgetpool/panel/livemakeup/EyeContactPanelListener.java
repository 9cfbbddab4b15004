/*
 * Acts as the SKU panel listener for a LiveEyeContactPanel. The qualified super call ties it to
 * that panel as its enclosing instance. Each feature-use callback sends an eye color usage event.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class EyeContactPanelListener extends BaseLivePatternPanel.BasePanelListener {
    final LiveEyeContactPanel eyeContactPanel;

    EyeContactPanelListener(LiveEyeContactPanel eyeContactPanel) {
        eyeContactPanel.super();
        this.eyeContactPanel = eyeContactPanel;
    }

    @Override
    public void onFeatureUsed() {
        new FeatureUsageEvent(YMKFeatures.EventFeature.EyeColor).send();
    }
}
