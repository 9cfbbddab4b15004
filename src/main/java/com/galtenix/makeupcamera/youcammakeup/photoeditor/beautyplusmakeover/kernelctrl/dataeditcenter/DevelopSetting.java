package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

/**
 * How an image is developed before makeup: whether it is shown at full quality.
 */
public class DevelopSetting {
    // The process-wide setting: images are developed at normal quality unless asked otherwise.
    private static final DevelopSetting INSTANCE = new DevelopSetting(false);

    private final boolean fullQuality;

    public static DevelopSetting getInstance() {
        return INSTANCE;
    }

    public DevelopSetting(boolean fullQuality) {
        this.fullQuality = fullQuality;
    }

    public boolean isFullQuality() {
        return this.fullQuality;
    }

    /**
     * The setting as text: "full" or "normal".
     */
    public String getSetting() {
        return this.fullQuality ? "full" : "normal";
    }
}
