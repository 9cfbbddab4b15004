// Stand-in for the outside library com.pf.ymk.model: the makeup and beautify features of the editor.
package com.pf.ymk.model;

import java.util.ArrayList;
import java.util.List;

public enum BeautyMode {
    UNDEFINED(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.Unknown, ""),
    LIP_STICK(SkuBeautyMode.FeatureType.LIPSTICK, MakeupMode.MOUTH, YMKFeatures.EventFeature.LipColor, "lipstick"),
    EYE_SHADOW(SkuBeautyMode.FeatureType.EYE_SHADOW, MakeupMode.EYE, YMKFeatures.EventFeature.EyeShadow, "eye_shadow"),
    EYE_LINES(SkuBeautyMode.FeatureType.EYE_LINER, MakeupMode.EYE, YMKFeatures.EventFeature.EyeLiner, "eye_liner"),
    EYE_LASHES(SkuBeautyMode.FeatureType.EYE_LASHES, MakeupMode.EYE, YMKFeatures.EventFeature.Eyelashes, "eye_lashes"),
    EYE_BROW(SkuBeautyMode.FeatureType.EYE_BROW, MakeupMode.EYE, YMKFeatures.EventFeature.Eyebrows, "eyebrows"),
    EYE_CONTACT(SkuBeautyMode.FeatureType.EYE_CONTACT, MakeupMode.EYE, YMKFeatures.EventFeature.EyeColor, "eye_contact"),
    DOUBLE_EYELID(SkuBeautyMode.FeatureType.DOUBLE_EYELID, MakeupMode.EYE, YMKFeatures.EventFeature.DoubleEyelid, "double_eyelid"),
    BLUSH(SkuBeautyMode.FeatureType.BLUSH, MakeupMode.FACE, YMKFeatures.EventFeature.Blush, "blush"),
    SKIN_TONER(SkuBeautyMode.FeatureType.SKIN_TONER, MakeupMode.FACE, YMKFeatures.EventFeature.Foundation, "skin_toner"),
    FACE_CONTOUR(SkuBeautyMode.FeatureType.FACE_CONTOUR, MakeupMode.FACE, YMKFeatures.EventFeature.FaceContourPattern, "face_contour"),
    FACE_ART(SkuBeautyMode.FeatureType.FACE_ART, MakeupMode.FACE, YMKFeatures.EventFeature.FaceArt, "face_art"),
    FACE_ART_LAYER_2(SkuBeautyMode.FeatureType.FACE_ART, MakeupMode.FACE, YMKFeatures.EventFeature.FaceArt, "face_art_layer_2"),
    MUSTACHE(SkuBeautyMode.FeatureType.MUSTACHE, MakeupMode.FACE, YMKFeatures.EventFeature.Mustache, "mustache"),
    HAIR_DYE(SkuBeautyMode.FeatureType.HAIR_DYE, MakeupMode.WIG, YMKFeatures.EventFeature.HairDye, "hair_dye"),
    WIG(SkuBeautyMode.FeatureType.WIG, MakeupMode.WIG, YMKFeatures.EventFeature.Wig, "wig"),
    EYE_WEAR(SkuBeautyMode.FeatureType.EYE_WEAR, MakeupMode.ACCESSORY, YMKFeatures.EventFeature.EyeWear, "eye_wear"),
    HAIR_BAND(SkuBeautyMode.FeatureType.HAIR_BAND, MakeupMode.ACCESSORY, YMKFeatures.EventFeature.HairBand, "hair_band"),
    NECKLACE(SkuBeautyMode.FeatureType.NECKLACE, MakeupMode.ACCESSORY, YMKFeatures.EventFeature.Necklace, "necklace"),
    EARRINGS(SkuBeautyMode.FeatureType.EARRINGS, MakeupMode.ACCESSORY, YMKFeatures.EventFeature.Earrings, "earrings"),
    HAT(SkuBeautyMode.FeatureType.HAT, MakeupMode.ACCESSORY, YMKFeatures.EventFeature.Hat, "hat"),
    TEETH_WHITENER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.TeethWhitener, "teeth_whitener"),
    SKIN_SMOOTHER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.SkinSmoothener, "skin_smoother"),
    SHINE_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.ShineRemoval, "shine_removal"),
    RED_EYE_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.RedEyeRemoval, "red_eye_removal"),
    BLEMISH_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.BlemishRemoval, "blemish_removal"),
    EYE_BAG_REMOVAL(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.EyeBagRemoval, "eye_bag_removal"),
    EYE_SPARKLE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.EyeSparkle, "eye_sparkle"),
    EYE_ENLARGER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.EyeEnlarger, "eye_enlarger"),
    FACE_RESHAPER(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.FaceReshaper, "face_reshaper"),
    CONTOUR_NOSE(SkuBeautyMode.FeatureType.UNDEFINED, MakeupMode.UNDEFINED, YMKFeatures.EventFeature.ContourNose, "contour_nose");

    private final SkuBeautyMode.FeatureType featureType;
    private final MakeupMode makeupMode;
    private final YMKFeatures.EventFeature eventFeature;
    private final String deepLinkType;

    BeautyMode(SkuBeautyMode.FeatureType featureType, MakeupMode makeupMode, YMKFeatures.EventFeature eventFeature, String deepLinkType) {
        this.featureType = featureType;
        this.makeupMode = makeupMode;
        this.eventFeature = eventFeature;
        this.deepLinkType = deepLinkType;
    }

    public SkuBeautyMode.FeatureType getFeatureType() {
        return featureType;
    }

    public MakeupMode getMakeupMode() {
        return makeupMode;
    }

    public YMKFeatures.EventFeature getEventFeature() {
        return eventFeature;
    }

    // Features sharing a makeup cache mode are cached together by the engine; one per feature here.
    public int getMakeupCacheMode() {
        return ordinal();
    }

    // SKU features load their SKU template before the panel shows.
    public boolean hasGeneralSetting() {
        return featureType != SkuBeautyMode.FeatureType.UNDEFINED;
    }

    // Makeup features always go into a saved look; the beautify tools only when changed.
    public boolean shouldBeSavedToLook() {
        return makeupMode != MakeupMode.UNDEFINED;
    }

    public String getDeepLinkType() {
        return deepLinkType;
    }

    // Deep links name a feature by its SKU type string; unknown or empty types give UNDEFINED.
    public static BeautyMode valueOfDeepLinkType(String type) {
        if (type == null || type.isEmpty()) {
            return UNDEFINED;
        }
        for (BeautyMode mode : values()) {
            if (mode.deepLinkType.equalsIgnoreCase(type) || mode.featureType.toString().equalsIgnoreCase(type)) {
                return mode;
            }
        }
        return UNDEFINED;
    }

    // The features that SKUs can be made for, in declaration order.
    public static List<BeautyMode> getSkuFeatures() {
        List<BeautyMode> result = new ArrayList<>();
        for (BeautyMode mode : values()) {
            if (mode.featureType != SkuBeautyMode.FeatureType.UNDEFINED) {
                result.add(mode);
            }
        }
        return result;
    }
}
