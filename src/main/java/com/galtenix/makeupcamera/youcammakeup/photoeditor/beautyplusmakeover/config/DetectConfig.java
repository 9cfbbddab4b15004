package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.config;

/**
 * What the engine detects a feature's area with: the hair dye finds the hair with its own model.
 */
public final class DetectConfig {
    public static volatile DetectConfig current = new DetectConfig("hair_segmentation");

    private final String hairDyeModel;

    public DetectConfig(String hairDyeModel) {
        this.hairDyeModel = hairDyeModel;
    }

    public String getHairDyeModel() {
        return hairDyeModel;
    }
}
