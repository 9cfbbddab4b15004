package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/** A makeup feature was used (applied) in a panel. */
public class FeatureEvent extends BaseEvent {
    public FeatureEvent(YMKFeatures.EventFeature feature) {
        super("YMK_Feature");
        put("feature", feature != null ? feature.name() : "");
    }

    /** The names some callers send it with. */
    public void report() {
        send();
    }

    public void e() {
        send();
    }
}
