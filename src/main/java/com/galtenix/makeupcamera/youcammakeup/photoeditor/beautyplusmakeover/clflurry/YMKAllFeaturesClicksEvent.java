package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.pf.ymk.model.YMKFeatures;

/** A feature entry of the makeup menu (a makeup feature or a promotion tile) was clicked. */
public final class YMKAllFeaturesClicksEvent extends BaseEvent {

    private YMKAllFeaturesClicksEvent(String feature) {
        super("YMK_All_Features_Clicks");
        put("feature", feature);
    }

    /** Menu entries that promote something other than a makeup feature. */
    public enum PromotionFeature {
        NAILS,
        FUN_CAM,
        COVER_GIRL
    }

    public static final class Builder {
        private final String feature;

        public Builder(YMKFeatures.EventFeature feature) {
            this.feature = feature != null ? feature.name() : "";
        }

        public Builder(PromotionFeature feature) {
            this.feature = feature.name();
        }

        public void send() {
            new YMKAllFeaturesClicksEvent(feature).send();
        }
    }
}
