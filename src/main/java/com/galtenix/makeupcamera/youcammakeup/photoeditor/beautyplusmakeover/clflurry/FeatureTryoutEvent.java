package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/** A makeup feature was tried on in a consultation panel. */
public class FeatureTryoutEvent extends BaseEvent {
    public FeatureTryoutEvent(YMKFeatures.EventFeature feature) {
        super("YMK_Feature_Tryout");
        put("feature", feature != null ? feature.name() : "");
    }
}
