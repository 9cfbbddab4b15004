package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.render;

/**
 * How the live camera's makeup renderer draws: at full quality unless the device was measured to
 * be too slow for it.
 */
public final class RenderSettings {
    private final boolean lowQuality;

    private RenderSettings(boolean lowQuality) {
        this.lowQuality = lowQuality;
    }

    public static RenderSettings getDefault() {
        return new RenderSettings(com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraFeatureFlags.isLowEndDevice());
    }

    public boolean isLowQuality() {
        return lowQuality;
    }
}
