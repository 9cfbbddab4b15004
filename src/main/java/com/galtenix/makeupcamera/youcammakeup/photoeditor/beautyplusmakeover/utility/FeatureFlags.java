package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

/**
 * Switches for behaviour that is being tried out, each fixed at its value for this build.
 */
public enum FeatureFlags {
    // The colour picker starts from the colours of the applied effect instead of the SKU's own.
    USE_EFFECT_COLORS(false),
    EFFECT_COLORS(false);

    private final boolean enabled;

    FeatureFlags(boolean enabledByDefault) {
        this.enabled = enabledByDefault;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
