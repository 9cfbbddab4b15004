package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareDaily;

/**
 * The skin care feature a product was shown for, as the events name it.
 */
public enum SkinCareFeatureName {
    ALL("all"), SPOT("spot"), WRINKLE("wrinkle"), TEXTURE("texture"), DARK_CIRCLE("dark_circle"), ACNE("acne");

    final String value;

    SkinCareFeatureName(String value) {
        this.value = value;
    }

    public static SkinCareFeatureName fromScore(SkinCareDaily.Score score) {
        return score != null ? valueOf(score.name()) : ALL;
    }
}
