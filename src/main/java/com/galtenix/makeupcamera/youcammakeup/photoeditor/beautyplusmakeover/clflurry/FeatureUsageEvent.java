/*
 * Builds a YMK_Feature_Usage analytics event naming the used feature; callers send it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/**
 * A makeup feature was used.
 */
public class FeatureUsageEvent extends BaseEvent {

    public FeatureUsageEvent(YMKFeatures.EventFeature feature) {
        super("YMK_Feature_Usage");
        // A null feature goes out as an empty name.
        put("feature", feature != null ? feature.name() : "");
    }
}
