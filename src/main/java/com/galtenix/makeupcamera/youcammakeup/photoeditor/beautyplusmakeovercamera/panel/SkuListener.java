/*
 * Tryout listener for the blush panel that reports a Blush feature-usage event on each tryout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class SkuListener extends CameraBasePanel.PanelTryoutListener
{
    SkuListener(final BlushPanel panel) {
        // This qualified superclass call makes the given panel the enclosing instance of the inner
        // listener.
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureUsageEvent(YMKFeatures.EventFeature.Blush).send();
    }
}
