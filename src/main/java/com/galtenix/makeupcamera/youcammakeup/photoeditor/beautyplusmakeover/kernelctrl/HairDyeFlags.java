package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

/**
 * Whether the current photo has a hair dye applied.
 */
public final class HairDyeFlags {
    private static volatile boolean hairDyeApplied;

    private HairDyeFlags() {
    }

    public static void setHairDyeApplied(boolean applied) {
        hairDyeApplied = applied;
    }
}
