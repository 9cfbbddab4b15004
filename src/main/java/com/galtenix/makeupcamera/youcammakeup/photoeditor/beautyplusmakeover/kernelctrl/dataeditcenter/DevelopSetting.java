package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

/**
 * How an image is developed before makeup: whether it is shown at full quality.
 */
public class DevelopSetting {
    private final boolean fullQuality;

    public DevelopSetting(boolean fullQuality) {
        this.fullQuality = fullQuality;
    }

    public boolean isFullQuality() {
        return this.fullQuality;
    }
}
