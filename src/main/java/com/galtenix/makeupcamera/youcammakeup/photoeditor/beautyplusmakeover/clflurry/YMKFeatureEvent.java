package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/** A makeup feature was applied in the photo editor. */
public class YMKFeatureEvent extends BaseEvent {
    public YMKFeatureEvent(YMKFeatures.EventFeature feature) {
        super("YMK_Feature_Apply");
        put("feature", feature != null ? feature.name() : "");
    }
}
