/*
 * Sends a FeatureUsageEvent tagged EyeLiner whenever onTryout is called. The constructor's
 * panel.super() binds this inner-class listener to the eyeliner panel instance that owns it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class EyelinerTryoutListener extends MultiBrandBasePanel.TryoutEventListener {

    EyelinerTryoutListener(MultiBrandEyelinerPanel panel) {
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureUsageEvent(YMKFeatures.EventFeature.EyeLiner).send();
    }
}
