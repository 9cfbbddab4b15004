package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/** A feature (or the looks) of the editor was entered. */
public class YMKFeatureEnterEvent extends BaseEvent {
    public YMKFeatureEnterEvent(YMKFeatures.EventFeature feature) {
        super("YMK_Feature_Enter");
        put("feature", feature.getEventName());
    }
}
