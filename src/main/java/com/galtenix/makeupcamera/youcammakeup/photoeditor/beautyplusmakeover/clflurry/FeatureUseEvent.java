package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/** An accessory feature (earrings, eyewear...) was put on. */
public class FeatureUseEvent extends BaseEvent {
    public FeatureUseEvent(YMKFeatures.EventFeature feature) {
        super("YMK_Feature_Use");
        put("feature", feature != null ? feature.name() : "");
    }
}
