/*
 * Sends a FeatureUsageEvent tagged EyeShadow whenever onTryout is called. The constructor's
 * panel.super() binds this inner-class listener to the eye-shadow panel instance that owns it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class EyeShadowTryoutListener extends MultiBrandBasePanel.TryoutEventListener {

    EyeShadowTryoutListener(MultiBrandEyeShadowPanel panel) {
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureUsageEvent(YMKFeatures.EventFeature.EyeShadow).send();
    }
}
