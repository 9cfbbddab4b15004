package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKFeatureEvent;
import com.pf.ymk.model.YMKFeatures;

/**
 * Try-out listener bound to a BlushPanel as its enclosing instance; it sends the Blush feature
 * event on start.
 */
class SkuListener extends BaseCameraPanel.PanelTryoutListener
{
    SkuListener(final BlushPanel panel) {
        panel.super();
    }

    @Override
    public void onStart() {
        new YMKFeatureEvent(YMKFeatures.EventFeature.Blush).send();
    }
}
