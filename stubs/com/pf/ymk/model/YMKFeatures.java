// Stand-in for the outside library com.pf.ymk.model: the feature names that analytics events carry.
package com.pf.ymk.model;

public final class YMKFeatures {

    public enum EventFeature {
        Unknown,
        Looks,
        LipColor,
        EyeShadow,
        EyeLiner,
        Eyelashes,
        FakeEyelashes,
        Eyebrows,
        Blush,
        Foundation,
        FaceContourPattern,
        FaceHighlight,
        EyeColor,
        HairDye,
        Wig,
        EyeWear,
        HairBand,
        Necklace,
        Earrings,
        Hat,
        FaceArt,
        Mustache,
        DoubleEyelid,
        TeethWhitener,
        SkinSmoothener,
        ShineRemoval,
        RedEyeRemoval,
        BlemishRemoval,
        EyeBagRemoval,
        EyeSparkle,
        EyeEnlarger,
        FaceReshaper,
        ContourNose;

        // The name events carry for the feature.
        public String getEventName() {
            return name();
        }
    }

    private YMKFeatures() {
    }
}
