/*
 * Sends a FeatureUsageEvent tagged FakeEyelashes whenever onTryout is called. The constructor's
 * panel.super() binds this inner-class listener to the eyelashes panel instance that owns it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.FeatureUsageEvent;
import com.pf.ymk.model.YMKFeatures;

class EyelashesTryoutListener extends MultiBrandBasePanel.TryoutEventListener {

    EyelashesTryoutListener(MultiBrandEyelashesPanel panel) {
        panel.super();
    }

    @Override
    public void onTryout() {
        new FeatureUsageEvent(YMKFeatures.EventFeature.FakeEyelashes).send();
    }
}
